/*
 * A feed row that shows an article with a single cover image. It works the same way as the
 * three-image row: initView inflates layout cm, sizes the cover and attaches a click handler, and
 * bind stores the article, its id and its position for that handler. On a click the article is
 * marked visited, the adapter rebinds that position so the title turns colour c8, and the detail
 * screen opens when the context is an Activity.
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

public class ArticleItemView extends FrameLayout {

    private CustomImageView coverView;
    private TextView titleView;
    private TextView dateView;
    private FrameLayout container;

    private String articleId;

    /**
     * Set by bind. It defaults to 0 until the first bind, so the rebind always targets the row
     * last bound here.
     */
    private int position = 0;

    private RecyclerView.Adapter adapter;

    private FeedSource source;

    private ArticleItem article;

    public ArticleItemView(Context context) {
        super(context);
        initView(context);
    }

    public ArticleItemView(Context context, RecyclerView.Adapter adapter, FeedSource source) {
        this(context);
        this.adapter = adapter;
        this.source = source;
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.cm, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        container = (FrameLayout) ViewUtils.findViewOfView(this, R.id.qx);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is marked before notifyItemChanged so the rebound row reads it as
                // visited.
                if (article != null) {
                    article.setVisited(true);
                }
                if (adapter != null) {
                    //change style
                    adapter.notifyItemChanged(position);
                }
                Intent intent = new Intent(context, DetailArticleActivity.class);
                intent.putExtra("article_id", articleId);

                // The launch needs an Activity. With any other context the click only updates the
                // visited state.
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
        // This is the three-image width formula with dpToPx(3) added before dividing by 3. With a
        // 1080 px screen, es and et at 30 px, and 3 dp equal to 9 px, the result is (1080 - 30.24
        // - 30 + 9 - 30) / 3 = 332.92, which truncates to 332 px.
        int imageWidth = (int) ((AppUtils.getScreenWidth(getContext())
                - AppUtils.getScreenWidth(getContext()) * 0.028f -
                getResources().getDimension(
                        R.dimen.es) + DimenUtils.dpToPx(3) - getResources().getDimension(R.dimen.et)) / 3f);
        coverView = (CustomImageView) ViewUtils.findViewOfView(this, R.id.b3);
        ViewGroup.LayoutParams lp = coverView.getLayoutParams();
        lp.width = imageWidth;
    }

    /**
     * Both colour branches set a value, so a recycled row never keeps the previous colour.
     * getImages() must hold at least one entry.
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
        coverView.setCacheAfterDownload(true);
        coverView.loadImageWithCache(
                DimenUtils.resizeImageUrl(data.getImages().get(0), 300), articleId, null);
    }

}
