/*
 * Shows one article as a feed card with a title, a formatted date, up to three images and a count
 * of further images. The images sit as one large image beside two stacked square ones. The
 * constructor inflates the layout, caches the child views and sets the image sizes once from the
 * screen width. bind then fills the views for each item and stores the item and its adapter
 * position. A tap marks the stored article visited, asks the adapter to redraw that position, logs
 * the click with the feed source's label and opens the gallery screen for the stored article id.
 */
package com.nortara.tarotcard.discovery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.discovery.DetailGalleryActivity;
import com.nortara.tarotcard.discovery.feed.ArticleItem;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;

public class ArticleCardView extends FrameLayout {
    private FrameLayout articleContainer;
    private TextView titleView;
    private TextView dateView;
    private TextView extraCountView;
    private CustomImageView imageView1;
    private CustomImageView imageView2;
    private CustomImageView imageView3;
    private int imageWidth;
    private int sideImageWidth;
    private int sideImageSize;
    /**
     * Copied from the bound item in bind, and sent as the extra article_id when the card is
     * tapped.
     */
    private String articleId;
    private ArticleItem article;
    /**
     * Adapter position of the bound item; it is rewritten on every bind because the same view is
     * reused for different positions.
     */
    private int position;
    private RecyclerView.Adapter adapter;
    private FeedSource source;

    public ArticleCardView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The one-argument constructor leaves adapter and source unset, and the click handler skips
     * the adapter redraw when adapter is null.
     */
    public ArticleCardView(Context context, RecyclerView.Adapter adapter, FeedSource source) {
        this(context);
        this.adapter = adapter;
        this.source = source;
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.cw, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        articleContainer = (FrameLayout) ViewUtils.findViewOfView(this, R.id.qx);
        articleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != article) {
                    article.setVisited(true);
                }
                if (null != adapter) {
                    adapter.notifyItemChanged(position);
                }
                Intent intent = new Intent(context, DetailGalleryActivity.class);
                intent.putExtra("article_id", articleId);
                // Logging and launching happen only when the view's context is an Activity;
                // otherwise a tap only marks the article visited and redraws it.
                if (context instanceof Activity) {
                    com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_click");
                    com.ihs.app.a.a_2.a("discovery_feed_click", "type", source.getLabel(), "kind", "article");
                    ActivityLauncher.launch((Activity) context, intent, 1300);
                }
            }
        });

        titleView = (TextView) ViewUtils.findViewOfView(this, R.id.i4);
        dateView = (TextView) ViewUtils.findViewOfView(this, R.id.hx);
        extraCountView = (TextView) ViewUtils.findViewOfView(this, R.id.hy);
        imageView1 = (CustomImageView) ViewUtils.findViewOfView(this, R.id.hz);
        imageView2 = (CustomImageView) ViewUtils.findViewOfView(this, R.id.i1);
        imageView3 = (CustomImageView) ViewUtils.findViewOfView(this, R.id.i0);

        // The row is 16:9; two square side images stack beside the main image
        float mousePictureWidth = (AppUtils.getScreenWidth(context) - getResources().getDimension(R.dimen.es) - getResources().getDimension(R.dimen.et));
        // For example, a 1080 px screen with 48 px of combined side margins gives a 1032 px wide
        // row that is 580.5 px high.
        float mousePictureHeight = 9f * mousePictureWidth / 16f;
        float space = getResources().getDimension(R.dimen.e_);

        // Each side square is half of the row height minus the gap between the two, so two squares
        // plus the gap fill the height. A 580.5 px row with a 6 px gap gives 287 px squares. Width
        // and size hold the same value.
        sideImageSize = sideImageWidth = (int) ((mousePictureHeight - space) / 2f);

        // The main image takes the rest of the row width, so 1032 - 287 - 6 = 739 px in the
        // example above.
        imageWidth = (int) (mousePictureWidth - sideImageWidth - space);
        imageView1.getLayoutParams().width = imageWidth;
        imageView1.getLayoutParams().height = (int) mousePictureHeight;
        // Uses the same width-to-height ratio as the layout params just set, 739 / 580.5 in the
        // example.
        imageView1.setRatio(imageWidth / mousePictureHeight);

        imageView2.getLayoutParams().width = sideImageWidth;
        imageView3.getLayoutParams().width = sideImageSize;
        // The +N count box gets the same size as one side square.
        extraCountView.getLayoutParams().width = sideImageSize;
        extraCountView.getLayoutParams().height = sideImageSize;
    }

    public void bind(ArticleItem item, int position) {
        this.position = position;
        article = item;

        // The color is set in both branches on every bind, so a recycled card never keeps the
        // color of its previous article.
        if (article.isVisited()) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c8));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c9));
        }

        articleId = article.getId();
        titleView.setText(article.getTitle());
        dateView.setText(DateUtils2.formatDate(article.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // Shows the image count minus two; for example, 5 images give +3.
        extraCountView.setText("+" + (article.getImageNum() - 2));

        imageView1.setCacheAfterDownload(true);
        // Each slot loads only if the list has that many images. Slots not loaded are hidden so
        // they show nothing from a previous bind.
        imageView1.setVisibility(article.getImages().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        imageView2.setVisibility(article.getImages().size() > 1 ? View.VISIBLE : View.INVISIBLE);
        imageView3.setVisibility(article.getImages().size() > 2 ? View.VISIBLE : View.INVISIBLE);
        // Each URL is resized to the pixel width of its own slot before it loads, and the article
        // id is passed with every load.
        if (article.getImages().size() > 0) {
            String url = DimenUtils.resizeImageUrl(article.getImages().get(0), imageWidth);
            imageView1.loadImageWithCache(url, articleId, null);
        }
        if (article.getImages().size() > 1) {
            String url = DimenUtils.resizeImageUrl(article.getImages().get(1), sideImageWidth);
            imageView2.loadImageWithCache(url, articleId, null);
        }
        if (article.getImages().size() > 2) {
            String url = DimenUtils.resizeImageUrl(article.getImages().get(2), sideImageSize);
            imageView3.loadImageWithCache(url, articleId, null);
        }
    }
}
