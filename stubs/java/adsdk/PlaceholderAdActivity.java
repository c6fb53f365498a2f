// Stand-in for the ad SDKs' full-screen ad activities (interstitials and rewarded videos): a screen that
// says "Ad", with a close control. Tapping the ad reports a click; Close or Back ends the ad.
package adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

public class PlaceholderAdActivity extends Activity {
    private int showId;
    private PlaceholderAd.Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        showId = getIntent().getIntExtra(PlaceholderAd.EXTRA_SHOW_ID, 0);
        listener = PlaceholderAd.listenerOf(showId);
        if (listener == null) {
            // The show this screen belonged to is gone (the process was restarted).
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        View ad = PlaceholderAd.label(this, "Ad", Color.rgb(0x45, 0x5A, 0x64), 48);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked();
            }
        });
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (savedInstanceState == null) {
            listener.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null && isFinishing()) {
            PlaceholderAd.endShow(showId);
            listener.onClosed();
        }
    }
}
