/*
 * Shown after a new card is collected: it reads card_id, places an ad view in a container, and on
 * the button or back opens the detail screen with the same card_id and finishes. The ad view is
 * built in loadAd and released in onDestroy before super.onDestroy.
 */
package com.nortara.tarotcard.collect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.util.AppUtils;

import net.vallara.ads.base.ContainerView;
import net.vallara.ads.expressad.AcbExpressAdView;

public class CollectDoneActivity extends StatusBarActivity {
    private int cardId;
    private AcbExpressAdView adView;
    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ak);
        overridePendingTransition(R.anim.r, R.anim.o);
        // -1 if the extra is absent; it is passed on unchanged to the detail screen.
        cardId = getIntent().getIntExtra("card_id", -1);

        findViewById(R.id.dq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
                finish();
            }
        });

        adContainer = (FrameLayout) findViewById(R.id.aj);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        releaseAd();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the detail screen, never to the previous screen.
        openDetail();
        finish();
    }

    private void openDetail() {
        Intent intent = new Intent(CollectDoneActivity.this, CollectDetailActivity.class);
        intent.putExtra("card_id", cardId);
        startActivity(intent);
    }

    private void loadAd() {
        com.ihs.app.a.a_2.a("schedule_should_display", "position", "collect_get_new");

        // Any earlier ad view is handled as in releaseAd before it is replaced.
        if (adView != null) {
            adView.a();
        }
        // Two builders map the same view ids onto two layouts; the second is registered under its
        // own "facebooknative" key.
        ContainerView.a_2 builder = new ContainerView.a_2(R.layout.da);
        builder
                .e(R.id.p3)
                .d(R.id.j6)
                .b(R.id.o)
                .a(R.id.ve)
                .f(R.id.ua)
                .c(R.id.dj);

        // Separate layout used for Facebook native ads
        ContainerView.a_2 builderFb = new ContainerView.a_2(R.layout.db);
        builderFb
                .e(R.id.p3)
                .d(R.id.j6)
                .b(R.id.o)
                .a(R.id.ve)
                .f(R.id.ua)
                .c(R.id.dj);

        adView = new AcbExpressAdView(this, "Schedule", "Schedule");
        adView.setAutoSwitchAd(3);
        adView.setCustomLayout(builder);
        adView.a("facebooknative", builderFb);
        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void a(AcbExpressAdView expressAdView) {
                AppUtils.logAdDisplay();
                com.ihs.app.a.a_2.a("schedule_display", "position", "collect_get_new");
            }

            @Override
            public void b(AcbExpressAdView expressAdView) {
                com.ihs.app.a.a_2.a("schedule_click", "position", "collect_get_new");
            }
        });
        // Clears the container so it holds only the new ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    private void releaseAd() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (adView != null) {
            adView.a();
            // Set to null so a later loadAd or release skips it.
            adView = null;
        }
    }
}
