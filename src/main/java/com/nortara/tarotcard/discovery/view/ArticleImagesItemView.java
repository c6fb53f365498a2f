/*
 * A feed row that shows an article with three cover images. initView inflates layout co, sets each
 * cover to the same computed width and attaches a click handler to the container. The adapter
 * calls bind for each position to fill in the title, date and images. The click handler reads the
 * article, articleId and position that the latest bind stored. It marks the article visited, asks
 * the adapter to rebind that position so the title colour changes, and then opens the detail
 * screen.
 */
package com.nortara.tarotcard.discovery.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.discovery.DetailArticleActivity;
import com.nortara.tarotcard.discovery.feed.ArticleItem;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;

public class ArticleImagesItemView extends FrameLayout {

    private CustomImageView coverView;
    private CustomImageView coverView2;
    private CustomImageView coverView3;
    private TextView titleView;
    private TextView dateView;
    private FrameLayout container;

    private String articleId;

    /**
     * The adapter position from the last bind. The click handler passes it to notifyItemChanged so
     * that only this row is rebound.
     */
    private int position = 0;

    /**
     * Set only by the three-argument constructor. When it is null, a click skips the rebind.
     */
    private RecyclerView.Adapter adapter;

    private FeedSource source;

    private ArticleItem article;

    public ArticleImagesItemView(Context context) {
        super(context);
        initView(context);
    }

    public ArticleImagesItemView(Context context, RecyclerView.Adapter adapter, FeedSource source) {
        this(context);
        this.adapter = adapter;
        this.source = source;
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.co, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        container = (FrameLayout) ViewUtils.findViewOfView(this, R.id.qx);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the notify call, so the rebind it triggers sees
                // isVisited() as true and picks colour c8.
                if (article != null) {
                    article.setVisited(true);
                }
                if (adapter != null) {
                    //change style
                    adapter.notifyItemChanged(position);
                }
                Intent intent = new Intent(context, DetailArticleActivity.class);
                intent.putExtra("article_id", articleId);

                // ActivityLauncher.launch takes an Activity, so the detail screen opens only from
                // an Activity context. Any other context just marks the item visited.
                if (context instanceof Activity) {
                    com.melrovik.fcmbehavior.BehaviorLog.a("discovery_feed_click");
                    com.ihs.app.a.a_2.a("discovery_feed_click", "type", source.getLabel(),
                            "kind", "article");
                    ActivityLauncher.launch((Activity) context, intent, 1200);
                }

            }
        });

        titleView = (TextView) ViewUtils.findViewOfView(this, R.id.ba);
        dateView = (TextView) ViewUtils.findViewOfView(this, R.id.b2);
        // Each cover gets one third of the screen width minus 0.028 of that width and the es and
        // et dimensions. For example, a 1080 px screen with both dimensions at 30 px gives (1080 -
        // 30.24 - 30 - 30) / 3 = 329.92, which truncates to 329 px.
        int imageWidth = (int) ((AppUtils.getScreenWidth(getContext())
                - AppUtils.getScreenWidth(getContext()) * 0.028f -
                getResources().getDimension(
                        R.dimen.es) - getResources().getDimension(R.dimen.et)) / 3f);
        coverView = (CustomImageView) ViewUtils.findViewOfView(this, R.id.b6);
        // The width is written into each cover's existing LayoutParams before the view has been
        // laid out, so the first layout pass picks it up.
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = imageWidth;
        coverView2 = (CustomImageView) ViewUtils.findViewOfView(this, R.id.b5);
        lp = coverView2.getLayoutParams();
        lp.width = imageWidth;
        coverView3 = (CustomImageView) ViewUtils.findViewOfView(this, R.id.b7);
        lp = coverView3.getLayoutParams();
        lp.width = imageWidth;
    }

    /**
     * Replaces every field the click handler reads, so a recycled row never opens the previous
     * article. getImages() must hold at least three entries because indexes 0 to 2 are read
     * directly.
     */
    public void bind(ArticleItem data, int position) {
        this.position = position;
        article = data;
        if (data.isVisited()) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c8));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c9));
        }
        articleId = data.getId();
        titleView.setText(data.getTitle());
        dateView.setText(
                DateUtils2.formatDate(data.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // Only the first cover uses the cached load keyed by the article id. The other two are
        // loaded with setImageRemote.
        coverView.setCacheAfterDownload(true);
        coverView.loadImageWithCache(
                DimenUtils.resizeImageUrl(data.getImages().get(0), 300), articleId, null);
        coverView2.setImageRemote(DimenUtils.resizeImageUrl(data.getImages().get(1), 300));
        coverView3.setImageRemote(DimenUtils.resizeImageUrl(data.getImages().get(2), 300));
    }

}
