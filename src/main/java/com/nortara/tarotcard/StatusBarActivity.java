package com.nortara.tarotcard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.dialog.RatingDialog;
import com.nortara.tarotcard.iap.SubscriptionManager;
import com.nortara.tarotcard.util.AppUtils;

/**
 * Base activity whose content is laid out under the status bar. systemUiMode 1 selects the
 * dark-icons or dimmed-bar look, and any other value the default look.
 */
public class StatusBarActivity extends com.ihs.app.framework.a.b_2 {
    private int systemUiMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applySystemUi();
    }

    /**
     * The layout flags are always applied. With light-status-bar support, mode 1 adds dark icons.
     * With only color support, mode 1 instead tints the bar black at alpha 51/255, about 20%.
     */
    private void applySystemUi() {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (AppUtils.isAtLeastMarshmallow) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(0);
            if (systemUiMode == 1) {
                uiFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
        } else if (AppUtils.isAtLeastLollipop){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (systemUiMode == 1) {
                getWindow().setStatusBarColor(Color.argb(51, 0, 0, 0));
            } else {
                getWindow().setStatusBarColor(0);
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Applies the new mode at once, so it can be called after onCreate.
     */
    public void setSystemUiMode(int systemUiMode) {
        this.systemUiMode = systemUiMode;
        applySystemUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The premium request codes all post onPremiumPageClosed 300 ms later on the main looper
        // rather than running it inline. Unlisted codes are ignored.
        switch (requestCode) {
            case 100:
            case 101:
            case 102:
            case 200:
            case 201:
            case 300:
            case 400:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionManager.onPremiumPageClosed(StatusBarActivity.this);
                    }
                }, 300);
                break;

            case 500:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionManager.onPremiumPageClosed(StatusBarActivity.this);
                    }
                }, 300);
                break;

            case 600:
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubscriptionManager.onPremiumPageClosed(StatusBarActivity.this);
                    }
                }, 300);
                break;

            case 800:
                // share_end is tracked only when the rating dialog is not shown.
                if (!RatingDialog.showIfAllowed(this)) {
                    EventTracker.getInstance().showAd(true, "share_end");
                }
                break;
        }
    }

}
