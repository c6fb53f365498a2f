/*
 * Loads a horoscope for one period, or shows one passed in directly, and lays its sections out as
 * rows in a RecyclerView with a loading and error overlay. loadHoroscope shows the loading state
 * and runs a query. A result that has sections goes to HoroscopeAdapter.setData, which copies the
 * sections into horoscopes and calls buildItems to fill items, the row list the adapter reads.
 * getItemViewType turns each row into a RowType ordinal, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills the holder and sets its padding. For the TODAY period, rating
 * rows use date, forceRefresh and todayCached to choose between storing ratings through LuckySpin
 * and reading back the stored values.
 */
package com.nortara.tarotcard.horoscope.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.ResourceIds;
import com.nortara.tarotcard.api.MyHoroscopeQuery;
import com.nortara.tarotcard.horoscope.HoroscopeActivity;
import com.nortara.tarotcard.horoscope.model.Horoscope;
import com.nortara.tarotcard.horoscope.model.HoroscopePeriod;
import com.nortara.tarotcard.horoscope.model.HoroscopeSection;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;
import com.nortara.tarotcard.view.LoadingLayout;
import com.nortara.tarotcard.view.ShareBannerView;
import com.melrovik.luckyspin.LuckySpin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HoroscopeView extends FrameLayout {

    private static final String EMPTY_TEXT = "";
    /**
     * Sections of the horoscope now shown; setData replaces them as a whole, and buildItems and
     * hasItems read them.
     */
    private List<HoroscopeSection> horoscopes = new ArrayList<>();
    /**
     * Rows for the adapter, in order: every section, then a RowType.SHARE marker when the host is
     * HoroscopeActivity. getItemCount and both bind paths index into this list.
     */
    private List<Object> items = new ArrayList<>();
    private HoroscopeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    /**
     * Stays null when the view is built from a Horoscope; every TODAY branch compares against it,
     * so none of them run in that case.
     */
    private HoroscopePeriod period;
    private String shareUrl;
    /**
     * Content id of the shown horoscope; renderRatings compares it with the stored today id, and
     * the share banner receives it.
     */
    private String date;
    /**
     * Set in onDetachedFromWindow and never cleared, so any query result that arrives later is
     * dropped.
     */
    private boolean detached = false;
    /**
     * When true, the next TODAY rating render stores fresh ratings even if the content id matches;
     * that render clears it.
     */
    private boolean forceRefresh = false;
    /**
     * True when today's content id was already stored; renderRatings then reads the saved ratings
     * instead of writing new ones.
     */
    boolean todayCached = false;

    /**
     * Ordinals serve as RecyclerView view types, and SHARE is also placed in items as a marker
     * row, so creation and binding must both map types through ordinal().
     */
    private enum RowType {
        BASE,
        HEADLINE,
        PARAGRAPH,
        COMPATIBILITY,
        SHARE,
        NONE
    }

    /**
     * Only builds the views; the caller must call loadHoroscope to fetch content.
     */
    public HoroscopeView(Context context, HoroscopePeriod period) {
        super(context);
        setupWithPeriod(context, period);
    }

    /**
     * initViews must run before setData because it creates the adapter. The context must be an
     * Activity, since the adapter casts it to get a LayoutInflater.
     */
    public HoroscopeView(Context context, Horoscope horoscope) {
        super(context);
        initViews(context);
        adapter.setData(horoscope);
    }

    private void setupWithPeriod(Context context, HoroscopePeriod period) {
        this.period = period;
        initViews(context);
    }

    /**
     * Inflates into this view and creates the adapter. Tapping the error state retries
     * loadHoroscope with no callback.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dt, this);
        loadingLayout = (LoadingLayout) ViewUtils.findViewOfView(this, R.id.iz);
        loadingLayout.setOnClickErrorListener(new LoadingLayout.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                loadHoroscope(null);
            }
        });
        recyclerView = (RecyclerView) ViewUtils.findViewOfView(this, R.id.iy);
        // With no item animator, notifyDataSetChanged redraws rows in place without change
        // animations.
        recyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HoroscopeAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);
    }

    /**
     * Clears items first, so with no sections the list ends up empty and gets no share row.
     * Example: three sections inside HoroscopeActivity give four rows, and the last one is SHARE.
     */
    private void buildItems() {
        int size = horoscopes.size();
        items.clear();
        if (size <= 0) {
            return;
        }
        for (int index = 0; index < size; index++) {
            items.add(horoscopes.get(index));
        }

        if (getContext() instanceof HoroscopeActivity) {
            items.add(RowType.SHARE);
        }
    }

    /**
     * Rebinds every row from the current items without rebuilding them.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The flag is used up by the next rating render for the TODAY period.
     */
    public void setForceRefresh() {
        forceRefresh = true;
    }

    public interface ResultCallback {
        void onResult(boolean success, HoroscopePeriod period, Horoscope horoscope);
    }

    /**
     * The content is shown only when the result has at least one section; otherwise the loading
     * state stays. When the view is still attached, the callback runs on success and on failure
     * and receives the result as given.
     */
    public void loadHoroscope(final ResultCallback callback) {
        showLoading();
        new MyHoroscopeQuery(period, new MyHoroscopeQuery.HoroscopeCallback() {
            @Override
            public void onResult(boolean success, Horoscope horoscope) {
                // Views must not be touched after detach, because onDetachedFromWindow sets
                // recyclerView to null.
                if (detached) {
                    return;
                }
                if (success) {
                    if (horoscope != null && horoscope.getSections().size() > 0) {
                        showContent();
                        adapter.setData(horoscope);
                    }
                } else {
                    showError();
                }

                if (callback != null) {
                    callback.onResult(success, period, horoscope);
                }
            }
        }).execute();
    }

    /**
     * Hides the list while loading; showContent is the only path that makes it visible again.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The list stays hidden from showLoading; only the overlay changes, and a tap on it retries.
     */
    private void showError() {
        loadingLayout.showError();
    }

    private void showContent() {
        loadingLayout.stopLoading();
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * True only when row 0 is the first visible row and its top edge sits at 0. Example: a scroll
     * of a few pixels still leaves row 0 first, but its top is negative, so the result is false.
     */
    public boolean isAtTop() {
        boolean r = false;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        if (firstItem == 0) {
            View topChild = layoutManager.findViewByPosition(0);
            if (topChild.getTop() == 0) {
                r = true;
            }
        }
        return r;
    }

    /**
     * Adds 20dp of bottom padding; with clipping off, rows can draw into the padding while the
     * last row can still scroll above it.
     */
    public void applyBottomPadding() {
        recyclerView.setPadding(0, 0, 0, DimenUtils.dpToPx(20));
        recyclerView.setClipToPadding(false);
    }

    /**
     * Counts sections, not rows, so the SHARE marker alone never makes this true.
     */
    public boolean hasItems() {
        return horoscopes.size() > 0;
    }

    /**
     * Reads and writes the outer view's fields (items, horoscopes, period, date, shareUrl), so
     * outer and adapter state are one shared set.
     */
    private class HoroscopeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        /**
         * The five star views in a rating row; a rating of n tints the first n of them.
         */
        private final int[] starIds = {R.id.to, R.id.tp, R.id.tq, R.id.tr, R.id.ts};

        public HoroscopeAdapter(Context context) {
            this.context = context;
            // The cast requires an Activity context.
            inflater = ((Activity)context).getLayoutInflater();
        }

        /**
         * shareUrl and date are set before the rows are rebuilt, so that the notify-triggered
         * binds see the new values. playLottie runs only when the host is HoroscopeActivity.
         */
        public void setData(Horoscope horoscope) {
            shareUrl = horoscope.getShareUrl();
            date = horoscope.getContentId();

            horoscopes.clear();
            horoscopes.addAll(horoscope.getSections());
            buildItems();
            notifyDataSetChanged();

            if (context instanceof HoroscopeActivity) {
                ((HoroscopeActivity) context).playLottie();
            }
        }

        /**
         * Builds one child row per rating entry. For TODAY it also decides whether the ratings are
         * cached, and it can drop the first entry.
         */
        private void renderRatings(ViewGroup container, Map<String, Integer> ratings) {
            container.removeAllViews();
            Iterator<Map.Entry<String, Integer>> it = ratings.entrySet().iterator();

            // index counts only the rows added; the skipped entry does not advance it, so the
            // first shown row still gets the first-row margin.
            int index = 0;
            boolean skipFirst = false;
            // Today's ratings are restored when the same content was already shown, otherwise stored anew
            if (HoroscopePeriod.TODAY.equals(period)) {
                // This check runs on every bind of a rating row. The first bind of new content
                // stores its id and the ratings; a later rebind of the same content, for example
                // after scrolling, finds a match and reads the stored values back.
                if (TextUtils.equals(date, AppUtils.getTodayContentId()) && !forceRefresh) {
                    todayCached = true;
                    if (context instanceof HoroscopeActivity) {
                        ((HoroscopeActivity)context).showRatingStars();
                    }
                } else {
                    AppUtils.setTodayContentId(date);
                    forceRefresh = false;
                    todayCached = false;
                }
            }

            // Row order follows the map's own entry order, which also decides which entry counts
            // as first.
            while(it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();

                // The first rating entry is not shown for today's horoscope
                if (!skipFirst && HoroscopePeriod.TODAY.equals(period) && index == 0) {
                    skipFirst = true;
                    continue;
                }
                String key = entry.getKey();
                int value = entry.getValue();
                // When cached, the shown value is whatever LuckySpin.getRating returns for the
                // key, given the incoming value. Otherwise the incoming value is stored under the
                // key.
                if (HoroscopePeriod.TODAY.equals(period)) {
                    if (todayCached) {
                        value = LuckySpin.getRating(key, value);
                    } else {
                        LuckySpin.setRating(key, value);
                    }
                }
                // Inflated without a parent; the layout params are supplied at addView.
                LinearLayout viewContainer= (LinearLayout) inflater.inflate(R.layout.d1, null);
                TextView titleView = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.tu);
                titleView.setText(key);
                // Tints one star per rating point; stars past the value keep their layout default.
                for (int starIndex = 0; starIndex < value; starIndex++) {
                    AppCompatImageView star = (AppCompatImageView) ViewUtils.findViewOfView(viewContainer, starIds[starIndex]);
                    star.setColorFilter(0xffffd135);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The top margin is 6dp for the first shown row and 12dp for the others. Example:
                // three rows get 6dp, 12dp and 12dp.
                lp.setMargins(0, DimenUtils.dpToPx(index==0? 1+5 : 10+2), 0, DimenUtils.dpToPx(0));
                container.addView(viewContainer, lp);
                index++;
            }
        }

        /**
         * Adds one row per entry. The value is used as an index into three ResourceIds arrays, for
         * the image, its background and the label string. Only the first row hides its splitter.
         */
        private void renderMatches(ViewGroup container, Map<String, Integer> matches) {
            container.removeAllViews();
            Iterator<Map.Entry<String, Integer>> it = matches.entrySet().iterator();
            boolean isFirst = true;

            while(it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                String key = entry.getKey();
                int value = entry.getValue();

                RelativeLayout viewContainer= (RelativeLayout) inflater.inflate(R.layout.cz, null);
                TextView titleView = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.n1);
                titleView.setText(key);

                AppCompatImageView image = (AppCompatImageView) ViewUtils.findViewOfView(viewContainer, R.id.my);
                image.setImageResource(ResourceIds.backgroundIds[value]);
                image.setBackgroundResource(ResourceIds.iconSizeIds[value]);

                TextView titleView2 = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.n0);
                // Uppercases with the default locale.
                titleView2.setText(getResources().getString(ResourceIds.themeIconIds[value]).toUpperCase());

                ImageView splitterView = (ImageView) ViewUtils.findViewOfView(viewContainer, R.id.mz);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);

                if (isFirst) {
                    splitterView.setVisibility(View.GONE);
                    isFirst = false;
                }
                container.addView(viewContainer, lp);
            }
        }

        /**
         * Each map becomes one row: one key gives a single-cell layout, two keys give a two-cell
         * layout, and any other count adds nothing. The first added candidate, at index 0, hides
         * its border and gets a 4dp top margin.
         */
        private void renderTable(ViewGroup container, List<Map<String, String>> table) {
            container.removeAllViews();

            for (int index = 0; index < table.size(); index++) {
                Map<String, String> map = table.get(index);
                FrameLayout viewContainer = null;
                if (map.keySet().size() == 1) {
                    viewContainer = (FrameLayout) inflater.inflate(R.layout.d7, null);
                    TextView viewTitle = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.uk);
                    TextView viewValue = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.ug);
                    for (String key : map.keySet()) {
                        String value = map.get(key);
                        viewTitle.setText(key);
                        viewValue.setText(value);
                    }
                } else if (map.keySet().size() == 2) {
                    viewContainer = (FrameLayout) inflater.inflate(R.layout.d8, null);
                    TextView viewTitle1 = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.ul);
                    TextView viewValue1 = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.uh);
                    TextView viewTitle2 = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.um);
                    TextView viewValue2 = (TextView) ViewUtils.findViewOfView(viewContainer, R.id.ui);

                    int i = 0;
                    // Cell order follows the map's keySet iteration; the first key fills the left
                    // pair of views.
                    for (String key : map.keySet()) {
                        String value = map.get(key);
                        if (i == 0) {
                            viewTitle1.setText(key);
                            viewValue1.setText(value);
                        } else {
                            viewTitle2.setText(key);
                            viewValue2.setText(value);
                        }
                        i++;
                    }
                }

                if (viewContainer != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    if (index == 0) {
                        View borderView = ViewUtils.findViewOfView(viewContainer, R.id.uj);
                        borderView.setVisibility(View.GONE);
                        lp.setMargins(0, DimenUtils.dpToPx(2+2), 0, 0);
                    }

                    container.addView(viewContainer, lp);
                }
            }
        }

        /**
         * The percent is passed as a fraction; for example, 75 animates to 0.75 and the label
         * reads "75%".
         */
        private void bindCompatibility(RecyclerView.ViewHolder holder, HoroscopeSection section) {
            CompatibilityViewHolder vh = (CompatibilityViewHolder)holder;
            vh.progressIcon.animateToPercent(((float)section.getPercent() / 100), true);
            vh.titleView.setText(section.getPercent() + "%");
            vh.titleView.setTextColor(ContextCompat.getColor(context, R.color.eh));
            vh.valueView.setText(String.valueOf(section.getText()));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == HoroscopeView.RowType.HEADLINE.ordinal()) {
                return new HeadlineViewHolder(inflater.inflate(R.layout.cx, viewGroup, false));
            } else if (viewType == HoroscopeView.RowType.PARAGRAPH.ordinal()) {
                return new ParagraphViewHolder(inflater.inflate(R.layout.d0, viewGroup, false));
            } else if (viewType == HoroscopeView.RowType.SHARE.ordinal()) {
                return new ShareViewHolder(inflater.inflate(R.layout.d2, viewGroup, false));
            } else if (viewType == HoroscopeView.RowType.COMPATIBILITY.ordinal()) {
                return new CompatibilityViewHolder(inflater.inflate(R.layout.cu, viewGroup, false));
            } else {
                return new BaseViewHolder(inflater.inflate(R.layout.cq, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Every holder extends BaseViewHolder, so this cast holds for any row type.
            ViewGroup container = ((BaseViewHolder)holder).container;

            Object object = items.get(i);
            if (object == null) {
                return;
            }

            if (object instanceof HoroscopeSection) {
                // -1 means no top padding chosen yet; after the branches it becomes eu for row 0
                // or eg otherwise. The bottom padding defaults to eb unless a branch changes it.
                int paddingTop = -1;
                int paddingBottom = (int) getResources().getDimension(R.dimen.eb);

                HoroscopeSection section = (HoroscopeSection) object;

                if (section.getType().equals(HoroscopeSection.SectionType.HEADLINE)) {
                    HeadlineViewHolder vh = (HeadlineViewHolder) holder;
                    vh.headlineView.setText(section.getText());

                    // Headlines have no bottom padding; their top padding depends on whether they
                    // are the first row.
                    paddingTop = i == 0 ? (int) getResources().getDimension(R.dimen.er) : (int) getResources().getDimension(R.dimen.ea);
                    paddingBottom = 0;
                } else if (section.getType().equals(HoroscopeSection.SectionType.PARAGRAPH)) {
                    TextView paragraphView = ((ParagraphViewHolder) holder).paragraphView;
                    paddingTop = i == 0 ? (int) getResources().getDimension(R.dimen.eh) : (int) getResources().getDimension(R.dimen.ea);
                    paragraphView.setText(section.getText());
                    DimenUtils.applyTextStyle(getContext(), paragraphView);
                } else if (section.getType().equals(HoroscopeSection.SectionType.RATING)) {
                    paddingTop = (int) getResources().getDimension(R.dimen.eb);
                    // The ratings are drawn into the generic container, which is cleared first, so
                    // rebinding does not duplicate rows.
                    renderRatings(container, section.getRatings());
                    paddingBottom = (int) getResources().getDimension(R.dimen.eb) ;
                } else if (section.getType().equals(HoroscopeSection.SectionType.MATCHES)) {
                    // MATCHES sets no top padding, so it takes the fallback. Example: at position
                    // 2 it gets eg on top and 0 at the bottom.
                    renderMatches(container, section.getMatches());
                    paddingBottom = 0;
                } else if (section.getType().equals(HoroscopeSection.SectionType.TABLE)) {
                    renderTable(container, section.getTable());
                    // A table row gets no top padding but keeps the default eb at the bottom.
                    paddingTop = 0;
                } else if (section.getType().equals(HoroscopeSection.SectionType.COMPATIBILITY)) {
                    paddingTop = i == 0 ? (int) getResources().getDimension(R.dimen.eu) : (int) getResources().getDimension(R.dimen.eb);
                    bindCompatibility(holder, section);
                    paddingBottom = 0 ;
                }

                if (i == 0) {
                    if (paddingTop < 0) {
                        paddingTop = (int) getResources().getDimension(R.dimen.eu);
                    }
                } else {
                    if (paddingTop < 0) {
                        paddingTop = (int) getResources().getDimension(R.dimen.eg);
                    }
                }
                // Every section row gets left padding es and right padding et.
                container.setPadding((int) getResources().getDimension(R.dimen.es), paddingTop, (int) getResources().getDimension(R.dimen.et), paddingBottom);
            } else if (object instanceof RowType && ((RowType)object).equals(RowType.SHARE)) {
                ShareViewHolder vh = (ShareViewHolder) holder;
                if (!TextUtils.isEmpty(shareUrl)) {
                    vh.shareBanner.setShareInfo("horoscope", "zodiac-signs", null, HoroscopeView.this.date);
                    vh.shareBanner.setShareUrl(shareUrl);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object object = items.get(position);
            if (object instanceof HoroscopeSection) {
                HoroscopeSection section = (HoroscopeSection) object;
                if (section.getType().equals(HoroscopeSection.SectionType.HEADLINE)) {
                    return HoroscopeView.RowType.HEADLINE.ordinal();
                } else if (section.getType().equals(HoroscopeSection.SectionType.PARAGRAPH)) {
                    return HoroscopeView.RowType.PARAGRAPH.ordinal();
                } else if (section.getType().equals(HoroscopeSection.SectionType.COMPATIBILITY)) {
                    return HoroscopeView.RowType.COMPATIBILITY.ordinal();
                }
                return HoroscopeView.RowType.BASE.ordinal();
            } else if (object instanceof RowType) {
                return ((RowType)object).ordinal();
            }
            // Any item that is neither a section nor a RowType gets NONE, which is inflated with
            // the generic layout.
            return HoroscopeView.RowType.NONE.ordinal();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (recyclerView != null) {
            recyclerView.removeAllViews();
            recyclerView = null;
        }
    }

    /**
     * onBindViewHolder reads container for every row, so each layout inflated for a holder must
     * contain this view.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public BaseViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) ViewUtils.findViewOfView(itemView, R.id.qx);
        }
    }

    private class HeadlineViewHolder extends BaseViewHolder {
        public TextView headlineView;

        public HeadlineViewHolder(View itemView) {
            super(itemView);
            headlineView = (TextView) ViewUtils.findViewOfView(itemView, R.id.io);
        }
    }

    private class ParagraphViewHolder extends BaseViewHolder {
        public TextView paragraphView;

        public ParagraphViewHolder(View itemView) {
            super(itemView);
            paragraphView = (TextView) ViewUtils.findViewOfView(itemView, R.id.oq);
        }
    }

    /**
     * Holds the progress icon that is animated to the section's percent and the two text views
     * that bindCompatibility fills.
     */
    private class CompatibilityViewHolder extends BaseViewHolder {
        public ProgressIconView progressIcon;
        public TextView titleView;
        public TextView valueView;

        public CompatibilityViewHolder(View itemView) {
            super(itemView);
            progressIcon = (ProgressIconView) ViewUtils.findViewOfView(itemView, R.id.eq);
            titleView = (TextView) ViewUtils.findViewOfView(itemView, R.id.er);
            valueView = (TextView) ViewUtils.findViewOfView(itemView, R.id.eu);
        }
    }

    /**
     * Holds the banner that the SHARE row fills with the share info and URL.
     */
    private class ShareViewHolder extends BaseViewHolder {
        public ShareBannerView shareBanner;

        public ShareViewHolder(View itemView) {
            super(itemView);
            shareBanner = (ShareBannerView) ViewUtils.findViewOfView(itemView, R.id.sg);
        }
    }
}
