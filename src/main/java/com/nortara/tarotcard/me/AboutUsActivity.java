/*
 * Shows an about screen with the version text from c.f() and a feedback row that opens an email
 * composer addressed to the fy string resource. The back image closes the screen, and onCreate and
 * finish each set a transition pair so that both opening and closing are animated.
 */
package com.nortara.tarotcard.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.ihs.app.c.c;

public class AboutUsActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        // Called after setContentView so this screen's own opening transition uses these
        // animations.
        overridePendingTransition(R.anim.m, R.anim.o);
        setSystemUiMode(1);
        setupViews();
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() so that this pair replaces the default closing animation.
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    private void setupViews() {

        AppCompatImageView backImg = (AppCompatImageView) findViewById(R.id.vv);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView versionText = (TextView) findViewById(R.id.l);
        versionText.setText(c.f());

        RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.i);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI targets email apps, and ActivityLauncher starts
                // the resulting intent.
                Uri senderUri = Uri.parse("mailto:" + getString(R.string.fy));
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, senderUri);
                ActivityLauncher.launch(AboutUsActivity.this, feedbackIntent);
            }
        });

    }
}
