/*
 * Builds the screen in code, with the spin view filling a FrameLayout. On a visit where the model
 * says to show the guide, a translucent black layer is stacked on top and the guide count is
 * raised. The spin view then gets mode 1 with the guide or 2 without it, together with the
 * intent's source extra, which defaults to 0.
 */
package com.melrovik.luckyspin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hosts the lucky spin. The first three visits show the guide layer over the wheel; an ad shown
 * after a spin holds the result overlay until this screen resumes.
 */
public class LuckySpinActivity extends Activity {

    private LuckySpinView spinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        spinView = new LuckySpinView(this);
        root.addView(spinView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        HoroscopeModel model = RatingStore.getInstance().model;
        int mode = 2;
        if (model.shouldShowGuide()) {
            // The visit is counted before the guide shows, so leaving the screen early still uses
            // it up.
            model.incrementGuideViewCount();
            mode = 1;
            View guideLayer = new View(this);
            // An alpha of 153 out of 255 gives 60% black.
            guideLayer.setBackgroundColor(Color.argb(153, 0, 0, 0));
            root.addView(guideLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            spinView.setGuideViewBlackLayerView(guideLayer);
        }
        setContentView(root);

        spinView.setTapToHOmeBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        spinView.setStateAndMode(getIntent().getIntExtra("intent_source", 0), mode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        spinView.resumePendingFeedback();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open result overlay. The screen itself closes only when no overlay
        // was shown.
        if (!spinView.dismissFeedbackIfShown()) {
            super.onBackPressed();
        }
    }
}
