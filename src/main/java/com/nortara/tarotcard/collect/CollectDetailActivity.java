/*
 * Shows the card collection as a three-column grid below a header row, which offers free draws,
 * and a separator that shows the collected count. Two overlay animations run over this grid. When
 * the screen starts with a "card_id" extra, that card is first listed as not collected, a
 * full-size copy flies into its grid cell, and the grid is then rebuilt with the card unlocked.
 * Tapping a collected card grows a detail panel out of its cell, and closing the panel plays the
 * same animation backwards. The animatorSet field is non-null only while one of these animations
 * runs. The header entry either opens the draw screen directly or first shows an ad and opens the
 * draw screen only if the ad was rewarded.
 */
package com.nortara.tarotcard.collect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.ads.AdManager;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.collect.adapter.KeywordAdapter;
import com.nortara.tarotcard.collect.flexbox.FlexibleFlexboxLayoutManager;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.util.ActivityLauncher;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectDetailActivity extends StatusBarActivity {

    /**
     * Pixel sizes used by populateCards: edgeMargin is the space at the outer grid edges, gapSize
     * is the space between columns and below each card, and cardInset is the space above each
     * card.
     */
    private int edgeMargin = DimenUtils.dpToPx(8);
    private int gapSize = DimenUtils.dpToPx(1);
    private int cardInset = DimenUtils.dpToPx(18);
    private TextView countText;
    private FrameLayout flyingCard;
    private ImageView revealImage;
    private ConstraintLayout revealLayout;
    private LottieAnimationView lottieView;
    private View overlayView;
    private LayoutInflater inflater;
    private ScrollLockLayoutManager layoutManager;
    private RecyclerView cardList;
    private View headerView;
    private View separatorView;
    private List<Item> items = new ArrayList<>();
    private CardAdapter adapter;
    private FrameLayout detailCard;
    private View lastClickedView;
    private ConstraintLayout detailPanel;
    private View descriptionView;
    private LinearLayout bottomSheet;
    private AppCompatTextView nameText;
    private RecyclerView infoList;
    private KeywordAdapter infoAdapter;
    private ImageView detailIcon;
    /**
     * Scroll distance in pixels over which the header content fades in; initCardList sets it.
     */
    private float scrollThreshold;
    private ProgressBar loadingBar;
    private ViewGroup freeEntryContent;
    private View headerShade;
    private View headerContent;
    private View backButton;
    /**
     * The reveal or detail animation that is running, or null when none runs; hideDetail uses it
     * as a busy flag.
     */
    private AnimatorSet animatorSet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aj);

        // -1 when no card was passed; then no reveal runs and populateCards leaves no card out.
        final int cardId = getIntent().getIntExtra("card_id", -1);

        inflater = LayoutInflater.from(this);

        // initViews must run before populateCards, which uses the adapter and countText that
        // initViews creates.
        initViews();

        // The passed card is listed as not collected here so it can be revealed; zoomIntoCard
        // rebuilds the list with it unlocked once its animation ends.
        populateCards(cardId);

        // Posted so the grid cells and the overlays have been laid out and have sizes before they
        // are measured.
        cardList.post(new Runnable() {
            @Override
            public void run() {
                // Give the overlay cards the padding and margins of a grid cell, scaled to their own size.
                View view = cardList.findViewWithTag(cardId >= 0 ? cardId : 0);
                // Each ratio is cell size over overlay size, so dividing a cell's padding by it
                // scales the padding up. A 100 px wide cell and a 300 px wide overlay give 1/3, so
                // 6 px of cell padding becomes 18 px, which looks like 6 px again once the overlay
                // is scaled down to the cell.
                float scaleX = view.getWidth() * 1f / flyingCard.getWidth();
                float scaleY = view.getHeight() * 1f / flyingCard.getHeight();

                View card = findViewById(R.id.cw);
                card.setPadding(
                        (int) (view.getPaddingLeft() * (1 / scaleX)),
                        (int) (view.getPaddingTop() * (1 / scaleY)),
                        (int) (view.getPaddingRight() * (1 / scaleX)),
                        (int) (view.getPaddingBottom() * (1 / scaleY))
                );
                ((ViewGroup.MarginLayoutParams) flyingCard.getLayoutParams()).leftMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin * (1 / scaleX));
                ((ViewGroup.MarginLayoutParams) flyingCard.getLayoutParams()).topMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin * (1 / scaleY));
                ((ViewGroup.MarginLayoutParams) flyingCard.getLayoutParams()).rightMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin * (1 / scaleX));
                ((ViewGroup.MarginLayoutParams) flyingCard.getLayoutParams()).bottomMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin * (1 / scaleY));
                // Setting the same layout params again makes the changed margins take effect.
                flyingCard.setLayoutParams(flyingCard.getLayoutParams());

                // The detail card gets its own ratios because showDetail also scales it down to a
                // cell.
                float scaleX2 = view.getWidth() * 1f / detailCard.getWidth();
                float scaleY2 = view.getHeight() * 1f / detailCard.getHeight();
                detailCard.setPadding(
                        (int) (view.getPaddingLeft() * (1 / scaleX2)),
                        (int) (view.getPaddingTop() * (1 / scaleY2)),
                        (int) (view.getPaddingRight() * (1 / scaleX2)),
                        (int) (view.getPaddingBottom() * (1 / scaleY2)));
                ((ViewGroup.MarginLayoutParams) detailCard.getLayoutParams()).leftMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin * (1 / scaleX2));
                ((ViewGroup.MarginLayoutParams) detailCard.getLayoutParams()).topMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin * (1 / scaleY2));
                ((ViewGroup.MarginLayoutParams) detailCard.getLayoutParams()).rightMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin * (1 / scaleX2));
                ((ViewGroup.MarginLayoutParams) detailCard.getLayoutParams()).bottomMargin = (int) (((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin * (1 / scaleY2));
                detailCard.setLayoutParams(detailCard.getLayoutParams());
            }
        });

        if (cardId >= 0) {
            if (cardId < 3) {
                cardList.scrollToPosition(0);
            } else {
                // Card i sits at adapter position i + 2, after the header and separator, so
                // position cardId - 1 holds the card one grid row above it. For card 7 this
                // scrolls to position 6 (card 4), which leaves card 7 in the next row. The first
                // three cards have no row above them, so the list goes to the top.
                cardList.scrollToPosition(cardId - 3 + 2);
            }
            // This runnable is queued after the first one, so the overlays already carry the cell
            // padding when zoomIntoCard measures them.
            cardList.post(new Runnable() {
                @Override
                public void run() {
                    revealLayout.setVisibility(View.VISIBLE);
                    // The reveal overlay shows the same front image as this card's grid cell.
                    revealImage.setImageResource(DrawableIds.getFirstIcon(cardId));
                    zoomIntoCard(cardList.findViewWithTag(cardId));
                }
            });
        }

        // While collecting is locked, the prompt covers the screen. Cancelling closes this screen;
        // accepting opens the draw screen with "first" set and closes this one.
        if (!CollectManager.isCollectUnlocked()) {
            new CollectPromptDialog(this, new CollectListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onResult(boolean success) {
                    CollectManager.logEvent("collect_entry_start_click", "type", "my_collection");
                    Intent intent = new Intent(CollectDetailActivity.this, CollectCardActivity.class);
                    intent.putExtra("first", true);
                    ActivityLauncher.launch(CollectDetailActivity.this, intent);
                    finish();
                }
            }).show();

            com.ihs.app.a.a_2.a("collect_entry_start_show", "type", "my_collection");
        }
    }

    /**
     * Rebuilds the adapter rows: a full-width header, a full-width separator, then one single-span
     * row for each collect state, in order. The card at ignoreCard is shown and counted as not
     * collected; pass -1 to leave none out.
     */
    private void populateCards(int ignoreCard) {
        items.clear();
        items.add(new Item(CardType.HEAD, 3, null));
        items.add(new Item(CardType.SEPARATOR, 3, null));
        // Horizontal offsets per column are read as left = horizontalSpacings[col] and right =
        // horizontalSpacings2[col + 1]. With edgeMargin 8 and gapSize 1 the three columns get
        // 8/-2, 3/3 and -2/8, since integer division turns -6/3 into -2. Adjacent offsets then sum
        // to the 1 px gap, the outer edges get 8, and each column loses the same 6 px, which keeps
        // cell widths equal.
        int[] horizontalSpacings = new int[]{
                edgeMargin, (gapSize + edgeMargin) /3, (gapSize * 2 - edgeMargin)/ 3, 0
        };
        int[] horizontalSpacings2 = new int[] {
                0, (gapSize * 2 - edgeMargin) / 3, (gapSize + edgeMargin) / 3, edgeMargin
        };
        // Collected flags indexed by card id; the list size is the total number of cards.
        List<Boolean> list = CollectManager.getCollectStates();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            boolean collect = i != ignoreCard && list.get(i);
            if (collect) {
                count++;
            }
            Item item = new Item(CardType.CARD, 1, collect);
            // Top is always cardInset and bottom is always gapSize; only the horizontal offsets
            // depend on the column.
            item.setPadding2(horizontalSpacings[i % 3], cardInset, horizontalSpacings2[i % 3 + 1], gapSize);
            // cardIndex becomes the card id passed to bind, which is also the view tag that
            // onCreate searches for.
            item.cardIndex = i;
            items.add(item);
        }
        // A full refresh is used because both the row count and any card's state may have changed.
        adapter.notifyDataSetChanged();
        // Shows the collected count against the total.
        countText.setText(getString(R.string.av, count, list.size()));

        // The flag is set before the dialog is shown, so the completion dialog appears only once;
        // dismissing it opens the gemstone screen.
        if (count >= list.size() && !CollectManager.isCompleteDialogShown()) {
            CollectManager.setCompleteDialogShown(true);
            Dialog dialog = new CollectCompleteDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GemstoneManager.openGemstone(CollectDetailActivity.this, 14, null);
                }
            });
            dialog.show();
        }
    }

    /**
     * Looks up the fixed views and builds the header and separator rows, so both exist before the
     * adapter asks for them.
     */
    private void initViews() {
        // Pushes the top bar below the status bar.
        findViewById(R.id.vz).setPadding(0, DimenUtils.getStatusBarHeight(this), 0, 0);

        backButton = findViewById(R.id.vv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerShade = findViewById(R.id.s8);
        headerShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes the click so it doesn't reach the views below.
            }
        });

        // The separator row is built once here, and the adapter reuses it for its single position;
        // countText inside it shows the collected count.
        separatorView = inflater.inflate(R.layout.ct, null);
        separatorView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(55)));
        countText = separatorView.findViewById(R.id.s6);

        initFreeEntry();
        initCardList();
        initInfoPanel();
        initRevealPanel();
    }

    /**
     * Builds the header row. With no free draws left, it shows the video entry text and the
     * R.id.dx view; otherwise it shows how many free draws remain, with that number highlighted.
     */
    private void initFreeEntry() {

        headerView = inflater.inflate(R.layout.cs, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = headerView.findViewById(R.id.e_);

        // Read once here, so the click handler keeps whichever mode the header was built in.
        final int freeDrawCount = CollectManager.getFreeDrawCount();
        if (freeDrawCount <= 0) {
            com.ihs.app.a.a_2.a("collect_video_entry_show", "type", "my_collection");
            textView.setText(R.string.ax);
            headerView.findViewById(R.id.dx).setVisibility(View.VISIBLE);
        } else {
            com.ihs.app.a.a_2.a("collect_free_entry_show", "type", "my_collection");
            AppUtils.setEnglishLocale(this);
            String string = getString(R.string.aw, freeDrawCount);
            String string2 = getResources().getQuantityString(R.plurals.a, freeDrawCount, string);
            // The formatted count is located inside the plural sentence, so the color and bold
            // spans cover only the count text and not the rest of the sentence.
            int pos = string2.indexOf(string);
            int end = pos + string.length();

            SpannableString spannable = new SpannableString(string2);
            spannable.setSpan(new ForegroundColorSpan(0xFFFEE785), pos, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), pos, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannable);
            headerView.findViewById(R.id.dx).setVisibility(View.GONE);
        }

        headerContent = headerView.findViewById(R.id.e8);
        freeEntryContent = headerView.findViewById(R.id.dw);

        loadingBar = headerView.findViewById(R.id.lw);
        headerView.findViewById(R.id.dy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible loading bar means an ad request is in progress, so further taps are
                // ignored.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (freeDrawCount <= 0) {
                    CollectManager.logEvent("collect_video_entry_click","type", "my_collection");
                    requestFreeCards();
                } else {
                    CollectManager.logEvent("collect_free_entry_click","type", "my_collection");
                    Intent intent = new Intent(CollectDetailActivity.this, CollectCardActivity.class);
                    ActivityLauncher.launch(CollectDetailActivity.this, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sets up the three-span grid. Each row takes the span size stored on its Item, so the header
     * and separator fill a whole row and each card takes one column.
     */
    private void initCardList() {
        cardList = findViewById(R.id.qd);
        adapter = new CardAdapter();
        cardList.setAdapter(adapter);
        layoutManager = new ScrollLockLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).spanSize;
            }
        });
        cardList.setLayoutManager(layoutManager);
        cardList.addItemDecoration(new SpacingDecoration());
        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        // For example, a 1920 px screen, a dimension of 200 and a status bar of 70 give 1920 / 1.4
        // = 1371.4, minus 270, so about 1101 px of scrolling before the header is fully shown.
        scrollThreshold = AppUtils.getScreenHeight(this) / 1.4f - getResources().getDimension(R.dimen.c8) - DimenUtils.getStatusBarHeight(this);
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fade the header in as the top of the list scrolls away.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Once the header row has scrolled off entirely, the top bar is shown at full
                // opacity.
                if (firstVisibleItemPosition > 0) {
                    headerShade.setAlpha(1f);
                    headerContent.setAlpha(1f);
                } else if (firstVisibleItemPosition == 0) {
                    // f is how far the header row has scrolled up, as a fraction of
                    // scrollThreshold. With a threshold of 1000 px and a top of -500, f is 0.5 and
                    // the content alpha is 1 - (1 - 0.5)^2 = 0.75. The shade stays hidden until f
                    // passes 1.
                    float f = -layoutManager.findViewByPosition(0).getTop() / scrollThreshold;
                    if (f <= 1f) {
                        headerShade.setAlpha(0f);
                        headerContent.setAlpha(decelerateInterpolator.getInterpolation(f));
                    } else {
                        headerShade.setAlpha(1f);
                        headerContent.setAlpha(1f);
                    }
                }
            }
        });
    }

    /**
     * Looks up the detail panel. Tapping the panel's background closes it, while taps on the sheet
     * and the card are swallowed so they never reach the panel's own listener.
     */
    private void initInfoPanel() {
        detailPanel = findViewById(R.id.ch);
        detailPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetail();
            }
        });
        descriptionView = findViewById(R.id.ci);
        bottomSheet = findViewById(R.id.cd);
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes the click so the panel stays open.
            }
        });
        nameText = findViewById(R.id.cj);
        infoList = findViewById(R.id.cg);
        // This local manager belongs to the keyword list; inside this method it shadows the grid's
        // layoutManager field.
        FlexibleFlexboxLayoutManager layoutManager = new FlexibleFlexboxLayoutManager(this);
        layoutManager.d(2);
        infoList.setLayoutManager(layoutManager);
        infoAdapter = new KeywordAdapter(this);
        infoList.setAdapter(infoAdapter);
        detailIcon = findViewById(R.id.ce);
        detailCard = findViewById(R.id.cf);
        detailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes the click so the panel stays open.
            }
        });
    }

    /**
     * Looks up the reveal overlay used by zoomIntoCard. The overlay and the flying card take
     * clicks, so nothing below them reacts during the animation.
     */
    private void initRevealPanel() {
        revealLayout = findViewById(R.id.cy);
        revealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks clicks while the reveal animation runs.
            }
        });
        overlayView = findViewById(R.id.cz);
        revealImage = findViewById(R.id.cv);
        flyingCard = findViewById(R.id.d0);
        flyingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks clicks while the reveal animation runs.
            }
        });
        lottieView = findViewById(R.id.cx);
    }

    /**
     * Locks the screen while an ad is requested: it hides the entry, shows the spinner, disables
     * the back button and stops grid scrolling. The null check covers calls made before
     * initFreeEntry has set the views.
     */
    private void setLoading(boolean loading) {
        if (freeEntryContent == null || loadingBar == null) {
            return;
        }
        if (loading) {
            freeEntryContent.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            backButton.setEnabled(false);
            layoutManager.setScrollEnabled(false);
        } else {
            freeEntryContent.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            backButton.setEnabled(true);
            layoutManager.setScrollEnabled(true);
        }
    }

    /**
     * Without a network, a toast is shown and nothing else happens. Otherwise loading is turned on
     * and the ad is shown; finishing always clears loading, and a rewarded finish also opens the
     * draw screen and closes this one.
     */
    private void requestFreeCards() {
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(getString(R.string.gc));
            return;
        }
        setLoading(true);
        AdManager.getInstance().show(this, new AdManager.AdListener2() {
            @Override
            public void onDisplayed() {
                com.ihs.app.a.a_2.a("tiger_display", "position", "my_collection");
                com.melrovik.fcmbehavior.BehaviorLog.a("tiger_display");
            }

            @Override
            public void onFinished(boolean rewarded) {
                setLoading(false);
                if (rewarded) {
                    CollectManager.logEvent("collect_free_time_get", "type","my_collection");
                    Intent intent = new Intent(CollectDetailActivity.this, CollectCardActivity.class);
                    ActivityLauncher.launch(CollectDetailActivity.this, intent);
                    finish();
                }
            }

            @Override
            public void onClicked() {
                com.ihs.app.a.a_2.a("tiger_click", "position", "my_collection");
            }

            @Override
            public void onLoaded(boolean clicked) {
                // Loading is only cleared here when the ad loaded. Otherwise it is cleared in
                // onFinished.
                if (clicked) {
                   setLoading(false);
                }
            }
        });
        com.ihs.app.a.a_2.a("tiger_should_display", "position", "my_collection");
        com.melrovik.fcmbehavior.BehaviorLog.a("tiger_should_display");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail panel. With the panel closed, back is ignored while
        // setLoading has the back button disabled.
        if (detailPanel.getVisibility() == View.VISIBLE) {
            hideDetail();
        } else {
            if (backButton.isEnabled()) {
              super.onBackPressed();
            }
        }
    }

    /**
     * Plays the reveal. The ring and centre icon fade out first. Then the full-size flying card
     * shrinks and moves into the grid cell while the dark overlay fades, and then the Lottie
     * animation plays. At the end the overlay is hidden and the grid is rebuilt with no card left
     * out, so the revealed card shows as collected.
     */
    private void zoomIntoCard(View view) {
        // Transforms are cleared first because getLocationOnScreen reflects translation and scale,
        // and the offsets below must be measured from the untransformed position.
        flyingCard.setTranslationY(0);
        flyingCard.setTranslationX(0);
        flyingCard.setScaleX(1f);
        flyingCard.setScaleY(1f);

        int[] cardPosition = new int[2];
        view.getLocationOnScreen(cardPosition);
        int[] containerPosition = new int[2];
        flyingCard.getLocationOnScreen(containerPosition);

        // The offsets move the card's centre onto the cell's centre; a cell centred at y 900 and a
        // card centred at y 600 give a translation of 300.
        float translationY = cardPosition[1] + view.getHeight() / 2f - (containerPosition[1] + flyingCard.getHeight() / 2f);
        float translationX = cardPosition[0] + view.getWidth() / 2f - (containerPosition[0] + flyingCard.getWidth() / 2f);
        // These scale ratios shrink the card to the cell's size, matching the padding set up in
        // onCreate.
        float scaleX1 = view.getWidth() * 1f / flyingCard.getWidth();
        float scaleY1 = view.getHeight() * 1f / flyingCard.getHeight();

        overlayView.setAlpha(1f);
        ObjectAnimator a1 = ObjectAnimator.ofPropertyValuesHolder(flyingCard,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY1),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY));
        a1.setDuration(1200);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(overlayView, View.ALPHA, 0f);
        a2.setDuration(1200);

        // Lottie progress runs from a quarter to the end over 1875 ms.
        ValueAnimator a3 = ValueAnimator.ofFloat(0.25f, 1f);
        a3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lottieView.setProgress((Float) animation.getAnimatedValue());
            }
        });
        a3.setDuration(1875);

        View iconRing = findViewById(R.id.co);
        View iconPivot = findViewById(R.id.cm);

        ObjectAnimator a4 = ObjectAnimator.ofFloat(iconPivot, View.ALPHA, 1f, 0f);
        ObjectAnimator a5 = ObjectAnimator.ofFloat(iconRing, View.ROTATION, 0f, 30f);
        ObjectAnimator a6 = ObjectAnimator.ofFloat(iconRing, View.ALPHA, 1f, 0f);
        AnimatorSet s1 = new AnimatorSet();
        s1.playTogether(a4, a5, a6);
        s1.setDuration(1000);

        animatorSet = new AnimatorSet();
        // Sequence: s1 runs first (1000 ms), then a1 together with a2 (1200 ms), then a3.
        animatorSet.play(a1).with(a2).before(a3).after(s1);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field marks that no animation is running, so hideDetail works
                // again.
                animatorSet = null;
                revealLayout.setVisibility(View.INVISIBLE);
                populateCards(-1);
            }
        });
        animatorSet.start();
    }

    /**
     * Opens or closes the detail panel with one animator set. The card is first placed exactly
     * over the clicked view at that view's size, the description is made transparent, and the
     * sheet is pushed down by its own height. The set then animates all three back to their
     * resting state. With hide true the same values run in reverse, and the panel becomes
     * invisible at the end.
     */
    private void showDetail(View view, boolean hide) {
        // Stored so that hideDetail can shrink the card back into the same cell.
        lastClickedView = view;

        detailCard.setTranslationY(0);
        detailCard.setTranslationX(0);
        detailCard.setScaleX(1f);
        detailCard.setScaleY(1f);

        int[] cardPosition = new int[2];
        view.getLocationOnScreen(cardPosition);
        int[] containerPosition = new int[2];
        detailCard.getLocationOnScreen(containerPosition);

        float translationY = cardPosition[1] + view.getHeight() / 2f - (containerPosition[1] + detailCard.getHeight() / 2f);
        float translationX = cardPosition[0] + view.getWidth() / 2f - (containerPosition[0] + detailCard.getWidth() / 2f);
        detailCard.setTranslationY(translationY);
        detailCard.setTranslationX(translationX);
        float scaleX = view.getWidth() * 1f / detailCard.getWidth();
        float scaleY = view.getHeight() * 1f / detailCard.getHeight();

        detailCard.setScaleX(scaleX);
        detailCard.setScaleY(scaleY);

        descriptionView.setAlpha(0f);
        bottomSheet.setTranslationY(bottomSheet.getHeight());

        ObjectAnimator a1 = ObjectAnimator.ofPropertyValuesHolder(detailCard,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
        ObjectAnimator a2 = ObjectAnimator.ofFloat(descriptionView, View.ALPHA, 1f);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(bottomSheet, View.TRANSLATION_Y, 0f);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(a1, a2, a3);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet = null;
                // Only a closing run hides the panel; an opening run leaves it visible.
                if (hide) {
                    detailPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        animatorSet.setDuration(300);
        if (hide) {
            // Run the opening animation backwards to close the panel.
            animatorSet.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1f - input;
                }
            });
        }
        animatorSet.start();
    }

    /**
     * Ignored while any animation runs, so a close cannot start during an opening or during the
     * reveal.
     */
    private void hideDetail() {
        if (animatorSet != null) {
            return;
        }
        showDetail(lastClickedView, true);
    }



    private enum CardType {
        HEAD,
        SEPARATOR,
        CARD,
    }

    /**
     * One adapter row. For CARD rows, data holds a Boolean that says whether the card is
     * collected; the header and separator rows hold null. The padding values become the row's item
     * offsets.
     */
    private static class Item {
        CardType type;
        int spanSize;
        Object data;

        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;
        int cardIndex;

        public Item(CardType type, int spanSize, Object data) {
            this.type = type;
            this.spanSize = spanSize;
            this.data = data;
        }

        /**
         * Sets all four item offsets in left, top, right, bottom order.
         */
        public void setPadding2(int l, int t, int r, int b) {
            paddingLeft = l;
            paddingTop = t;
            paddingRight = r;
            paddingBottom = b;
        }
    }

    /**
     * Applies each row's stored padding as its item offsets.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition returns -1 for a view with no adapter position, and -1 would
            // fail in items.get.
            if (pos >= 0) {
                rect.left = items.get(pos).paddingLeft;
                rect.top = items.get(pos).paddingTop;
                rect.right = items.get(pos).paddingRight;
                rect.bottom = items.get(pos).paddingBottom;
            }
        }
    }

    /**
     * Grid layout manager whose vertical scrolling can be turned off; setLoading turns it off
     * while an ad is requested.
     */
    private static class ScrollLockLayoutManager extends GridLayoutManager {

        private boolean scrollEnabled = true;

        public ScrollLockLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public void setScrollEnabled(boolean b) {
            scrollEnabled = b;
        }

        @Override
        public boolean canScrollVertically() {
            // Returning false stops vertical scrolling of the grid.
            return scrollEnabled && super.canScrollVertically();
        }
    }

    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one card cell. bind stores the card id and collected state that the click listener
     * reads later, because the holder is reused for other positions.
     */
    private class CardViewHolder extends SimpleViewHolder {

        private View ownedBadge;
        private View lockedBadge;
        private View ownedIndicator;
        private AppCompatTextView cardName;
        private AppCompatImageView cardFront;
        private AppCompatImageView cardIcon;
        private int cardId;
        private View cardBackground;
        private boolean unlocked;

        public CardViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A collected card fills the detail panel with its name, keywords and icon and
                    // grows the panel from this cell; an uncollected card only shows a toast
                    // naming it.
                    if (unlocked) {

                        com.ihs.app.a.a_2.a("collect_deck_info");

                        detailPanel.setVisibility(View.VISIBLE);
                        nameText.setText(CollectManager.getCardName(cardId));
                        infoAdapter.setItems(CollectManager.getCardKeywords(cardId));
                        detailIcon.setImageResource(DrawableIds.getFirstIcon(cardId));
                        showDetail(cardBackground, false);
                    } else {
                        ToastUtils.showToast(getString(R.string.at, cardName.getText()));
                    }
                }
            });
            ownedBadge = itemView.findViewById(R.id.s8);
            cardBackground = itemView.findViewById(R.id.cq);
            lockedBadge = itemView.findViewById(R.id.ct);
            ownedIndicator = itemView.findViewById(R.id.d5);
            cardFront = itemView.findViewById(R.id.cl);
            cardIcon = itemView.findViewById(R.id.cs);
            cardName = itemView.findViewById(R.id.cu);
        }

        /**
         * A collected card shows the owned badge and indicator and its name at full opacity. An
         * uncollected card shows the lock, hides the owned badge while keeping its space, and
         * shows its name at quarter opacity. The tag on cardBackground lets onCreate find this
         * cell by card id.
         */
        public void bind(int cardId, boolean unlocked) {
            this.cardId = cardId;
            this.unlocked = unlocked;
            cardBackground.setTag(cardId);
            cardFront.setImageResource(DrawableIds.getFirstIcon(cardId));
            cardIcon.setImageResource(DrawableIds.getSecondIcon(cardId));
            cardName.setText(CollectManager.getCardName(cardId));
            if (unlocked) {
                ownedBadge.setVisibility(View.VISIBLE);
                cardBackground.setBackgroundResource(R.drawable.b3);
                lockedBadge.setVisibility(View.GONE);
                ownedIndicator.setVisibility(View.VISIBLE);
                cardName.setAlpha(1f);
            } else {
                ownedBadge.setVisibility(View.INVISIBLE);
                cardBackground.setBackgroundResource(R.drawable.b2);
                lockedBadge.setVisibility(View.VISIBLE);
                ownedIndicator.setVisibility(View.GONE);
                cardName.setAlpha(0.25f);
            }
        }
    }

    /**
     * The view type is the CardType ordinal. The header and separator types reuse the single views
     * built in initFreeEntry and initViews, and every other type inflates a new card cell.
     */
    private class CardAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == CardType.HEAD.ordinal()) {
                return new SimpleViewHolder(headerView);
            } else if (viewType == CardType.SEPARATOR.ordinal()) {
                return new SimpleViewHolder(separatorView);
            } else {
                return new CardViewHolder(inflater.inflate(R.layout.cr, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, int position) {
            // Only card rows need binding; the header and separator views are filled elsewhere.
            if (holder instanceof CardViewHolder) {
                Item item = items.get(position);
                ((CardViewHolder) holder).bind(item.cardIndex, (boolean) item.data);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type.ordinal();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
