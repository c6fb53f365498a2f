/*
 * Hosts a DetailGalleryLayout for the article id passed in the launching intent and closes when
 * the layout's toolbar back action fires. It inherits swipe-back handling from
 * BaseDiscoveryActivity and exposes that class's touch-interception switch publicly.
 */
package com.nortara.tarotcard.discovery;

import android.os.Bundle;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.discovery.view.DetailGalleryLayout;
import com.nortara.tarotcard.util.ViewUtils;

public class DetailGalleryActivity extends BaseDiscoveryActivity {

    private static final String TAG = DetailGalleryActivity.class.getSimpleName();

    private String articleId;
    private int startSource = 0;
    private DetailGalleryLayout galleryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.au);
        overridePendingTransition(R.anim.r, R.anim.o);

        articleId = getIntent().getStringExtra("article_id");
        startSource = getIntent().getIntExtra("start_source", 0);

        galleryLayout = (DetailGalleryLayout) ViewUtils.findViewOfActivity(this, R.id.i2);
        galleryLayout.setArticleId(articleId);
        galleryLayout.setOnToolBarBackClickListener(new DetailGalleryLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the base finish, so this pair replaces the one the base class just set;
        // EventTracker.showAd is then given false and the label for leaving an article.
        overridePendingTransition(R.anim.o, R.anim.s);

        EventTracker.getInstance().showAd(false, "article_back");
    }

    /**
     * Overridden only to widen access from protected to public.
     */
    @Override
    public void setTouchIntercept(boolean touchIntercept) {
        super.setTouchIntercept(touchIntercept);
    }

}
