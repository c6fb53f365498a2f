/*
 * Full-screen entry screen that shows how many free draws remain and, when tapped, opens the
 * collect screen on top of MainActivity. Showing the screen and tapping it are both logged to
 * analytics. The count text is rebuilt whenever a new intent arrives, and back presses do nothing.
 */
package com.nortara.tarotcard.collect;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.nortara.tarotcard.MainActivity;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.util.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CollectPushActivity extends StatusBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.al);
        // Filled right after the layout is set, because it looks up R.id.ve in that layout.
        showFreeDrawCount();

        findViewById(R.id.dq).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.o).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FirebaseAnalytics.getInstance(CollectPushActivity.this).logEvent("collect_activity_click", null);
                CollectManager.logEvent("collect_free_entry_click", "type", "activity");
                Intent mainIntent = new Intent(CollectPushActivity.this, MainActivity.class);
                mainIntent.putExtra("start_source", 7);
                Intent collectIntent = new Intent(CollectPushActivity.this, CollectCardActivity.class);
                collectIntent.putExtra("start_source", 1);
                // Launching both intents together puts MainActivity under CollectCardActivity in
                // the back stack, so leaving the collect screen returns to the main screen; this
                // activity then finishes.
                startActivities(new Intent[] { mainIntent, collectIntent });
                finish();
            }
        });

        FirebaseAnalytics.getInstance(this).logEvent("collect_activity_show", null);
        com.ihs.app.a.a_2.a("collect_free_entry_show", "type", "activity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the free draw count when the running instance receives a new intent.
        showFreeDrawCount();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    private void showFreeDrawCount() {
        AppUtils.setEnglishLocale(this);
        TextView freeTimes = findViewById(R.id.ve);
        // The count is formatted on its own first and then embedded in the plural string chosen by
        // the same count, so indexOf can find the number and color it and make it bold.
        String numberString = getString(R.string.aw, CollectManager.getFreeDrawCount());
        String formatString = getResources().getQuantityString(R.plurals.b, CollectManager.getFreeDrawCount(), numberString);
        int start = formatString.indexOf(numberString);
        int end = start + numberString.length();
        SpannableString span = new SpannableString(formatString);
        span.setSpan(new ForegroundColorSpan(0xFFFEE785), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        freeTimes.setText(span);
    }
}
