/*
 * Shows one article fetched by id as a scrolling list: a cover image, the title, the date, then
 * the article's paragraphs and images, with a banner ad pinned below. readIntent and initViews
 * must run before loadArticle, because the network callback fills articles and displayItems, and
 * ArticleAdapter reads both along with article, coverRatio and articleId. The scroll listener
 * turns scrollOffset into the fading and sliding of the title bar over the cover.
 * dispatchTouchEvent sorts each gesture into a touchMode and either hands it to the list or, for a
 * pull-down at the top, to onTouchEvent, which scales the cover up until resetCoverScale animates
 * it back.
 */
package com.nortara.tarotcard.discovery;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ads.EventTracker;
import com.nortara.tarotcard.api.ArticleContentConnection;
import com.nortara.tarotcard.discovery.feed.ArticleDetail;
import com.nortara.tarotcard.discovery.feed.ArticleParagraph;
import com.nortara.tarotcard.discovery.text.HtmlSpanParser;
import com.nortara.tarotcard.discovery.text.HtmlTag;
import com.nortara.tarotcard.discovery.text.TextSegment;
import com.nortara.tarotcard.discovery.view.CustomImageView;
import com.nortara.tarotcard.discovery.view.ImageLoadingLayout;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DateUtils2;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.ShareBannerView;
import com.nortara.tarotcard.view.ShareIconView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.vallara.ads.expressad.AcbExpressAdView;

public class DetailArticleActivity extends BaseDiscoveryActivity {
    private final static String TAG = "DetailArticleActivity";

    private List<ContentItem> articles; // all segments of article
    private List<Object> displayItems; // items to show
    private HtmlSpanParser textParser;
    private ArticleAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FrameLayout topContainer, headerContainer, contentContainer, adContainer;
    private TextView titleView;
    private RecyclerView recyclerView;
    private View titleBar;
    private AppCompatImageView backButton;
    private ShareIconView shareIconView;
    private ShareBannerView shareBannerView;
    private LoadingLayout loadingLayout;
    private String articleId;
    private ArticleDetail article;
    private AcbExpressAdView adView;

    private int startSource = 0;
    private int scrollOffset = 0;
    private int maxScrollOffset = 0; // max scroll offset reached
    /**
     * Cached height of each bound item, indexed by adapter position; entries are added or replaced
     * only from the post in onBindViewHolder.
     */
    private List<Integer> itemHeights = new ArrayList<>();

    /**
     * Width-to-height ratio of the cover, kept at 2.0 until the loaded article supplies its own.
     */
    private double coverRatio = 2.0;
    /**
     * Cover height in pixels from computeCoverHeight; stays 0 until an article is shown, and is
     * the pivot and base for the pull-down scaling.
     */
    private int coverHeight = 0;
    private int titleBarHeight = 0;

    private int touchMode = 0;// 0 - unknown, 1 - scroll text, 2 - pull cover down, 3 - horizontal scroll, 4 - touch on back or share button
    private float downX, downY;
    private long pendingStartTime = -1;
    private long pendingEndTime = -1;

    private boolean isDestroyed = false;
    private boolean hasScrolled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        overridePendingTransition(R.anim.m, R.anim.o);

        readIntent();
        initViews();
        loadArticle();

        // Looked up after initViews because the else branch below changes the margins of
        // headerContainer, which initViews assigns.
        topContainer = (FrameLayout) ViewUtils.findViewOfActivity(this, R.id.b8);
        topContainer.setBackgroundColor(0xFFFFFFFF);
        // Before Lollipop the whole top container is padded clear of the status and navigation
        // bars; from Lollipop on only the header is pushed below the status bar.
        if(!AppUtils.isAtLeastLollipop){
            topContainer.setPadding(0, DimenUtils.getStatusBarHeight(this),0,DimenUtils.getNavBarHeight(this));
        } else {
            ((FrameLayout.LayoutParams)headerContainer.getLayoutParams()).setMargins(0, DimenUtils.getStatusBarHeight(this),0,0);
        }
        loadAd();
    }

    private void loadAd() {
        com.ihs.app.a.a_2.a("snake_should_display", "position", "article_banner");
        if(adView != null){
            adView.a();
        }
        // Both container layouts are set up with the same five view ids in the same order; the
        // larger one becomes the custom layout and the smaller one is registered under two further
        // keys.
        net.vallara.ads.base.ContainerView.a_2 largerContainerLayout = new net.vallara.ads.base.ContainerView.a_2(R.layout.dg);
        largerContainerLayout
                .d(R.id.j6)
                .b(R.id.o)
                .a(R.id.ve)
                .f(R.id.ua)
                .c(R.id.dj);
        net.vallara.ads.base.ContainerView.a_2 smallContainerLayout=new net.vallara.ads.base.ContainerView.a_2(R.layout.df);
        smallContainerLayout
                .d(R.id.j6)
                .b(R.id.o)
                .a(R.id.ve)
                .f(R.id.ua)
                .c(R.id.dj);
        adView = new AcbExpressAdView(this, "Snake", "Snake");
        adView.setAutoSwitchAd(1);
        
        adView.setCustomLayout(largerContainerLayout);
        adView.a("facebooknative", smallContainerLayout);
        adView.a("facebooknativebanner", smallContainerLayout);

        adView.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void a(AcbExpressAdView expressAdView) {
                AppUtils.logAdDisplay();
                com.ihs.app.a.a_2.a("snake_display", "position", "article_banner");

            }

            @Override
            public void b(AcbExpressAdView expressAdView) {
                com.ihs.app.a.a_2.a("snake_click", "position", "article_banner");
            }
        });
        adView.a(new AcbExpressAdView.PrepareListener() {
            @Override
            public void a(AcbExpressAdView expressAdView, float width) {
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(0, 0, 0, adContainer.getLayoutParams().height);
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }

            @Override
            public void a(AcbExpressAdView expressAdView, net.vallara.ads.common.i.AcbError error) {
                com.ihs.commons.f.e.b(TAG,"express prepare failed. "+error.toString());
            }
        });
    }


    @Override
    public void finish() {
        // The exit transition has to be set after super.finish() for the closing animation to take
        // effect.
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
        EventTracker.getInstance().showAd(false, "article_back");
    }

    /**
     * start_source defaults to 0; only the value 1 opens the gemstone screen at start.
     */
    private void readIntent(){
        articleId = getIntent().getStringExtra("article_id");
        startSource = getIntent().getIntExtra("start_source", 0);
        if(startSource == 1){
            GemstoneManager.openGemstoneOnStart(this);
        }
        articles = new ArrayList<>();
        displayItems = new LinkedList<>();
        textParser = new HtmlSpanParser(this);
    }

    private void initViews(){
        adContainer = (FrameLayout)findViewById(R.id.aj);
        backButton = (AppCompatImageView)ViewUtils.findViewOfActivity(this, R.id.vv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerContainer = (FrameLayout)ViewUtils.findViewOfActivity(this, R.id.vt);
        titleView = (TextView)ViewUtils.findViewOfActivity(this, R.id.w4);
        titleBar = ViewUtils.findViewOfActivity(this, R.id.f7);
        titleBar.setBackgroundColor(Color.BLACK);
        shareIconView = (ShareIconView)ViewUtils.findViewOfActivity(this, R.id.w3);
        shareIconView.setActivity(this);
        shareIconView.setDefaultShareResource(R.drawable.cz);
        shareIconView.setFacebookShareResource(R.drawable.cy);
        loadingLayout = (LoadingLayout) ViewUtils.findViewOfActivity(this, R.id.b9);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                loadArticle();
            }
        });
        recyclerView = (RecyclerView) ViewUtils.findViewOfActivity(this, R.id.b_);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ArticleAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);
        // Keeps scrollOffset as the pixel distance scrolled from the top and derives the title
        // bar's state from it on every scroll event.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dx != 0 || dy != 0){
                    hasScrolled = true;
                }

                // Scroll distance at which the cover is fully hidden behind the title bar; with
                // coverHeight 600 and titleBarHeight 150 it is 450.
                int maxAlphaOffset = coverHeight - titleBarHeight;
                // While the cover is still attached, the offset is read exactly from its top edge;
                // once it has scrolled away, that view may be gone, so the offset is accumulated
                // from dy instead.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    scrollOffset = - layoutManager.findViewByPosition(0).getTop();
                    if (scrollOffset >= maxAlphaOffset) {
                        titleView.setAlpha(1);
                        titleBar.setAlpha(1);
                        titleBar.setTranslationY(-maxAlphaOffset);
                        setTitleAlpha(0);
                    } else if (scrollOffset > 0) {// title fades in during the last 50px before the cover is gone
                        // With maxAlphaOffset 450 and scrollOffset 425, the title alpha is (425 -
                        // 400) / 50 = 0.5, the bar alpha is 425 / 450 ≈ 0.94 and the other two
                        // header views get about 0.06.
                        if(scrollOffset >= maxAlphaOffset - 50){
                            titleView.setAlpha((float) (scrollOffset - (maxAlphaOffset - 50)) / 50f);
                        } else {
                            titleView.setAlpha(0f);
                        }
                        titleBar.setAlpha( (float)scrollOffset / (float)maxAlphaOffset );
                        titleBar.setTranslationY(-scrollOffset);
                        setTitleAlpha(1 - titleBar.getAlpha());
                    } else {
                        titleView.setAlpha(0);
                        titleBar.setAlpha(0);
                        titleBar.setTranslationY(0);
                        setTitleAlpha(1);
                    }
                } else {
                    scrollOffset += dy;
                    titleView.setAlpha(1);
                    titleBar.setAlpha(1);
                    titleBar.setTranslationY(-maxAlphaOffset);
                    setTitleAlpha(0);
                }

                // maxScrollOffset only grows, recording the deepest point reached in the article.
                if(scrollOffset > maxScrollOffset){
                    maxScrollOffset = scrollOffset;
                }
            }
        });
        shareBannerView = (ShareBannerView) ViewUtils.findViewOfActivity(this, R.id.sg);
        contentContainer = (FrameLayout) ViewUtils.findViewOfActivity(this, R.id.sa);
    }

    /**
     * Header views R.id.vw and R.id.vx get the opposite alpha of the title bar, so they fade out
     * as the bar fades in.
     */
    private void setTitleAlpha(float alpha){
        findViewById(R.id.vw).setAlpha(alpha);
        findViewById(R.id.vx).setAlpha(alpha);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch over the back or share button forces mode 4 on every event, so the gesture goes
        // straight to the normal view hierarchy.
        if (ViewUtils.isPointInView(backButton, ev.getRawX(), ev.getRawY()) || ViewUtils.isPointInView(shareIconView, ev.getRawX(), ev.getRawY())) {
            touchMode = 4;
        }
        switch (ev.getAction()){
            // ACTION_DOWN falls through into the delta code on purpose; dx and dy are both 0
            // there, so the ratio is NaN, neither test is true, and no mode is chosen until the
            // first move.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // The direction is picked only once per gesture, and only when it did not start
                // inside the content container or the ad. |dy| greater than |dx| means a vertical
                // scroll, which becomes a pull-down when the list is at the very top and the
                // finger moves down. A rightward horizontal move gives mode 3, and a leftward one
                // leaves the mode at 0.
                if(touchMode == 0 && !ViewUtils.isPointInView(contentContainer, downX,downY) && !ViewUtils.isPointInView(adContainer, downX, downY)){
                    // When dx is 0 and dy is not, the ratio is Infinity, so a purely vertical move
                    // counts as a scroll.
                    if (Math.abs(dy)/Math.abs(dx) > 1) {
                        touchMode = 1;
                        if(scrollOffset == 0 && dy > 0){
                            touchMode = 2;
                        }
                    } else if (dx > 0){
                        touchMode = 3;
                    }
                }
                // If the finger goes back above its start point during a pull, the list is put
                // back in place and the rest of the gesture scrolls the text.
                if(touchMode == 2 && dy <= 0){
                    recyclerView.setTranslationY(0);
                    touchMode = 1;
                } else if(touchMode == 1 && scrollOffset == 0 && dy > 0){
                    // 从上滚动回来, 从这里重新开始下拉
                    downY = ev.getRawY();
                    touchMode = 2;
                }
                break;
        }
        // Every branch clears touchMode on ACTION_UP, so the next gesture is classified afresh.
        if(touchMode == 2){// 下拉手势
            // During a pull the event goes to this activity's own onTouchEvent and is consumed, so
            // the RecyclerView never sees it and does not scroll.
            onTouchEvent(ev);
            touchMode = ev.getAction() == MotionEvent.ACTION_UP ? 0 : touchMode;
            return true;
        } else if(touchMode == 1){
            touchMode = ev.getAction() == MotionEvent.ACTION_UP ? 0 : touchMode;
            return recyclerView.dispatchTouchEvent(ev);
        } else {
            touchMode = ev.getAction() == MotionEvent.ACTION_UP ? 0 : touchMode;
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works only once the list has items. Mode 2 is entered only at scrollOffset 0, so child 0
        // is the cover view.
        if(adapter.getItemCount() > 0 && recyclerView.getChildAt(0) != null){
            switch (event.getAction()){
                case MotionEvent.ACTION_MOVE:
                    float y = event.getRawY();
                    // The pull is damped to a quarter of the finger travel: 200px of movement
                    // gives dy 50, and with coverHeight 540 the scale is (540 + 50) / 540 ≈ 1.09.
                    float dy = (y - downY) / 4;
                    float scale = ((float) coverHeight + dy) / (float) coverHeight;
                    recyclerView.getChildAt(0).setPivotX(recyclerView.getChildAt(0).getWidth() / 2);
                    // The pivot sits on the cover's bottom edge at its horizontal centre, so the
                    // cover grows upward and sideways while the whole list slides down by dy.
                    recyclerView.getChildAt(0).setPivotY(coverHeight);
                    recyclerView.getChildAt(0).setScaleX(scale);
                    recyclerView.getChildAt(0).setScaleY(scale);
                    recyclerView.setTranslationY(dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    resetCoverScale();
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Animates the cover back to scale 1 and the list back to translation 0 together over 150 ms;
     * the property names resolve to the views' setScaleX, setScaleY and setTranslationY.
     */
    private void resetCoverScale(){
        AnimatorSet animSet = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(recyclerView.getChildAt(0), "ScaleX", 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(recyclerView.getChildAt(0), "ScaleY", 1f);
        ObjectAnimator transX = ObjectAnimator.ofFloat(recyclerView, "TranslationY", 0f);
        animSet.play(transX).with(scaleX).with(scaleY);
        animSet.setDuration(150);
        animSet.start();
    }

    /**
     * Also used as the retry action of the error view, so each retry shows the spinner again and
     * starts a new request.
     */
    private void loadArticle(){
        showLoading();
        new ArticleContentConnection(new ArticleContentConnection.ArticleContentCallback() {
            @Override
            public void onArticleContentResult(boolean isSuccess,
                                               ArticleDetail article) {
                // A result that arrives after onDestroy is dropped, because the views it would
                // touch have been released.
                if(isDestroyed){
                    return;
                }
                if (isSuccess) {
                    showArticle(article);
                } else {
                    showError();
                }
            }
        }, articleId).execute();
    }

    private void showArticle(ArticleDetail article){
        // A null article or one with no paragraphs returns before any view or state changes.
        if(article == null || article.getParagraphs().size() <= 0){
            return;
        }
        showContent();

        int statusBarHeight = DimenUtils.getStatusBarHeight(this);
        // Uses the header's measured height, plus the status bar from Lollipop on where the header
        // sits below it, so the header must already be laid out when the result arrives.
        titleBarHeight = headerContainer.getHeight() + (AppUtils.isAtLeastLollipop ? statusBarHeight : 0);
        titleView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));
        titleView.setAlpha(0);
        titleView.setVisibility(View.VISIBLE);
        if(AppUtils.isAtLeastLollipop){
            titleView.setPadding(DimenUtils.dpToPx(50), statusBarHeight, DimenUtils.dpToPx(50), 0);
        }
        titleView.setText(article.getTitle());
        findViewById(R.id.vx).setVisibility(View.VISIBLE);
        shareIconView.setVisibility(View.VISIBLE);
        shareIconView.setShareUrl(article.getShareUrl());
        shareIconView.setShareInfo("read", articleId, "article", null);
        shareBannerView.setShareUrl(article.getShareUrl());
        shareBannerView.setShareInfo("read", articleId, "article", null);
        coverRatio = article.getCoverWhRatio();
        // Called with zero margins, so the cover uses the full screen width; the title bar is then
        // sized to the cover's height.
        coverHeight = computeCoverHeight(coverRatio, 0, 0);
        titleBar.getLayoutParams().height = coverHeight;
        this.article = article;
        // The list is rebuilt on every successful load, so a retry does not add duplicate
        // paragraphs.
        articles.clear();
        for(ArticleParagraph p : article.getParagraphs()){
            articles.add(new ContentItem(textParser, p));
        }
        refreshItems();
    }

    /**
     * The adapter reads displayItems, while articles keeps the full set of parsed segments.
     */
    private void refreshItems(){
        displayItems.clear();
        displayItems.addAll(articles);
    }

    private void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
        recyclerView.setVisibility(View.GONE);
    }

    private void showError(){
        loadingLayout.showError();
    }

    private void showContent(){
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Height is screen width minus margins divided by the ratio, capped at three quarters of the
     * screen height: a 1080px wide screen at ratio 2.0 gives 540, while ratio 0.5 gives 2160,
     * which is capped to 1440 on a 1920px tall screen.
     */
    private int computeCoverHeight(double ratio, int topMargin, int bottomMargin){
        int height  = (int)(((float) AppUtils.getScreenWidth(this) - (float) topMargin - (float)bottomMargin) / ratio);
        int maxHeight = AppUtils.getScreenHeight(this) * 3 / 4;

        return (height > maxHeight ? maxHeight : height);
    }

    /**
     * Positions 0 to 2 are always the cover, title and date; position 3 and later map to
     * displayItems at index position - 3.
     */
    private class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private LayoutInflater inflater;

        public ArticleAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any unknown view type falls back to a paragraph row.
            if (viewType == ViewType.PARAGRAPH.ordinal()) {
                return new ParagraphViewHolder(inflater.inflate(R.layout.cn, parent, false));
            } else if (viewType == ViewType.IMAGE.ordinal()) {
                return new ImageViewHolder(inflater.inflate(R.layout.cl, parent, false));
            } else if (viewType == ViewType.TITLE.ordinal()) {
                return new TitleViewHolder(inflater.inflate(R.layout.cp, parent, false));
            } else if (viewType == ViewType.DATE.ordinal()) {
                return new DateViewHolder(inflater.inflate(R.layout.ck, parent, false));
            } else if (viewType == ViewType.COVER.ordinal()) {
                return new CoverViewHolder(inflater.inflate(R.layout.cj, parent, false));
            } else {
                return new ParagraphViewHolder(inflater.inflate(R.layout.cn, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final View itemView = holder.itemView;
            if(position == 0){
                CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
                final ImageLoadingLayout loading = coverViewHolder.coverLoading;
                CustomImageView coverImage = coverViewHolder.coverImage;

                coverImage.setRatio((float) coverRatio);
                coverImage.setUseCacheBlurBitmap(true);
                // The cached blurred bitmap is used and the progress overlay is shown only after
                // onBlurred. Progress arrives as a percentage, so 40 becomes 0.4.
                coverImage.loadImageWithCache(article.getCoverImageUrl(), articleId, new CustomImageView.ImageLoadListener() {

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBlurred() {
                        loading.setVisibility(View.VISIBLE);
                        loading.setProgress(0);
                    }

                    @Override
                    public void onProgress(int progress) {
                        loading.setProgress((float) progress / 100);
                    }
                });
            } else if(position == 1){
                ((TitleViewHolder) holder).titleView.setText(article.getTitle());
            } else if(position == 2){
                ((DateViewHolder) holder).dateView.setText(DateUtils2.formatDate(article.getCreateTime(), "yyyy-MM-dd HH:mm"));
            } else {
                int index = position - 3;
                if(displayItems.get(index) instanceof ContentItem) {
                    ContentItem item = (ContentItem) displayItems.get(index);
                    if (item.getType().equals(ContentType.PARAGRAPH)) {
                        TextView textView = ((ParagraphViewHolder) holder).paragraphView;
                        textView.setText(item.getText());

                        DimenUtils.applyTextStyle(DetailArticleActivity.this, textView);
                        int bottomMargin = DimenUtils.dpToPx(16);
                        // The last item gets 16dp and every other item 12dp; H1 and H2 headings
                        // are then tightened to 6dp so they sit close to the text they head.
                        if (getItemCount() - 1 == position) {
                            bottomMargin = DimenUtils.dpToPx(16);
                        } else {
                            bottomMargin = DimenUtils.dpToPx(12);
                        }

                        switch (item.getParagraphStyle()) {
                            case H1:
                                bottomMargin = DimenUtils.dpToPx(6);
                                break;
                            case H2:
                                bottomMargin = DimenUtils.dpToPx(6);
                                break;
                            default:
                                break;
                        }
                        // The margin is written back through setLayoutParams, because recycled
                        // views may still hold the margin of another paragraph.
                        RecyclerView.LayoutParams layoutParam = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                        layoutParam.bottomMargin = bottomMargin;
                        holder.itemView.setLayoutParams(layoutParam);
                    } else {
                        bindImageBlock(holder, item.getBlock());
                    }
                }
            }
            // The height is read in a post because the view has not been laid out while it is
            // being bound. A position equal to the list size appends, a smaller one overwrites,
            // and one further on is skipped so the list never gets gaps.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (position == itemHeights.size()) {
                        itemHeights.add(position, itemView.getHeight());
                    } else if (position < itemHeights.size()) {
                        itemHeights.set(position, itemView.getHeight());
                    }
                }
            });
        }

        /**
         * Images are sized from the paragraph's own width-to-height ratio, and the caption row is
         * hidden when the caption is null or empty, so a recycled holder never shows an old
         * caption.
         */
        private void bindImageBlock(RecyclerView.ViewHolder holder, final ArticleParagraph p){
            ImageViewHolder viewHolder = (ImageViewHolder)holder;
            viewHolder.image.setRatio((float)p.getWhRatio());
            viewHolder.image.setImageRemote(p.getUrl());
            String caption = p.getCaption();
            if(!TextUtils.isEmpty(caption)){
                viewHolder.caption.setText(caption);
                viewHolder.caption.setVisibility(View.VISIBLE);
            } else {
                viewHolder.caption.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            int count = displayItems.size();
            // An empty article yields no rows at all, not even the cover; five segments give 8
            // rows.
            return count > 0 ? count + 3 : 0;// cover, title, date
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return ViewType.COVER.ordinal();
            } else if(position == 1){
                return ViewType.TITLE.ordinal();
            } else if(position == 2){
                return ViewType.DATE.ordinal();
            }
            // Every entry of displayItems is cast to ContentItem, and anything that is not a
            // paragraph is drawn as an image.
            ContentItem c = (ContentItem) displayItems.get(position - 3);
            if(c.getType().equals(ContentType.PARAGRAPH)){
                return ViewType.PARAGRAPH.ordinal();
            } else {
                return ViewType.IMAGE.ordinal();
            }
        }
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        public ImageLoadingLayout coverLoading;
        public CustomImageView coverImage;

        public CoverViewHolder(View view){
            super(view);
            coverImage = (CustomImageView)ViewUtils.findViewOfView(view, R.id.b0);
            coverLoading = (ImageLoadingLayout)ViewUtils.findViewOfView(view, R.id.b1);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleViewHolder(View view){
            super(view);
            titleView = (TextView) view;
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;

        public DateViewHolder(View view){
            super(view);
            dateView = (TextView) view;
        }
    }

    private class ParagraphViewHolder extends RecyclerView.ViewHolder {
        public TextView paragraphView;

        public ParagraphViewHolder(View view){
            super(view);
            paragraphView = (TextView) view;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public CustomImageView image;
        public TextView caption;

        public ImageViewHolder(View itemView){
            super(itemView);
            image = (CustomImageView)ViewUtils.findViewOfView(itemView, R.id.b3);
            caption = (TextView)ViewUtils.findViewOfView(itemView, R.id.b4);
        }
    }

    private enum ViewType{
        COVER, TITLE, DATE, PARAGRAPH, IMAGE
    }

    private enum ContentType{
        PARAGRAPH, IMAGE
    }

    /**
     * Wraps one ArticleParagraph. Paragraph types are parsed into spanned text once, when the item
     * is built; image types keep only the source block. A null block leaves the type, text and
     * block all null.
     */
    private class ContentItem{
        private ArticleParagraph block;
        private CharSequence text;
        private List<TextSegment> paragraphs;
        private ContentType type;

        public ContentItem(HtmlSpanParser parser, ArticleParagraph block){
            if(block != null){
                this.block = block;
                if(block.getType().equals(ArticleParagraph.ParagraphType.PARAGRAPH)){
                    type = ContentType.PARAGRAPH;
                    paragraphs = parser.parseFirstItem(block.getContent());
                    text = parser.buildSpanned(paragraphs).getText();
                } else {
                    type = ContentType.IMAGE;
                }
            }
        }

        public ArticleParagraph getBlock(){
            return block;
        }

        public CharSequence getText(){
            return text;
        }

        public ContentType getType(){
            return type;
        }

        /**
         * Reads the tag of the first parsed segment, so it is only meaningful for paragraph items.
         */
        public HtmlTag getParagraphStyle(){
            return paragraphs.get(0).getTag();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so that a network result still in flight is ignored by the callback in
        // loadArticle.
        isDestroyed = true;
        if(recyclerView != null){
            recyclerView.removeAllViews();
            recyclerView = null;
        }
        articles.clear();

        // The ad container is emptied and the ad view reference is dropped.
        adContainer.removeAllViews();
        if(adView != null){
            adView.a();
            adView = null;
        }
    }
}
