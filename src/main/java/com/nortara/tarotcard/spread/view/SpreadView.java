/*
 * Lays out a tarot spread as card image views that keep the spread's aspect ratio, reveals them
 * one at a time, then flips them all face up in a staggered animation. setSpreadItem creates one
 * hidden card view per placement. onMeasure and onSizeChanged then turn the spread's own
 * coordinates into pixels through widthScale and heightScale. Each showNextCard call makes the
 * next card visible and moves a spinning bordered title box onto the following slot, reporting
 * that slot's rectangle to a listener. Once cards are shown, startTurnAnimation drives
 * setTurnAnimationProgress to swap each card from its back image to its face.
 */
package com.nortara.tarotcard.spread.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.spread.model.CardPlacement;
import com.nortara.tarotcard.spread.model.Spread;
import com.nortara.tarotcard.spread.model.SpreadCardInfo;
import com.nortara.tarotcard.spread.model.SpreadResult;
import com.nortara.tarotcard.view.RoundImageView;
import com.nortara.tarotcard.view.StreamerBorderLayout;

import java.util.ArrayList;
import java.util.List;

public class SpreadView extends FrameLayout {
    /**
     * Placement centres, card size and radius are in the spread's own units, not pixels. It stays
     * null until setSpreadItem, and measuring and size handling skip their spread-based work while
     * it is null.
     */
    private Spread spreadItem;
    /**
     * Unscaled pixel size of the border box. The box keeps this size and is scaled with
     * setScaleX/Y to match scaledCardWidth and scaledCardHeight.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Card size in pixels after applying widthScale and heightScale; it is recomputed on each size
     * change.
     */
    private int scaledCardWidth;

    private int scaledCardHeight;

    /**
     * Last slot rectangle in the parent's coordinates, passed to ShowNextCardListener.
     */
    private RectF cardRect;

    private float cardRotation;

    /**
     * Card ids and directions for the flip. They are indexed in step with cardViews, so this must
     * hold at least as many cards as there are views.
     */
    private SpreadResult cardData;

    private StreamerBorderLayout streamerLayout;
    /**
     * Holds one view per placement, in placement order. setSpreadItem keeps its size equal to the
     * placement count, which onSizeChanged relies on when indexing it.
     */
    private List<RoundImageView> cardViews = new ArrayList<>();
    /**
     * Pixels per spread unit on each axis. They stay 1 until the first size change made with a
     * spread set.
     */
    private float widthScale = 1;
    private float heightScale = 1;
    /**
     * Number of cards revealed, which is also the index of the next slot the border box marks.
     */
    private int shownCount = 0;

    private ShowNextCardListener showNextCardListener;
    private AllCardsShownListener allShownListener;

    private TextView titleView;

    /**
     * Length of one card's flip in ms. The next card starts staggerDelay ms before this one
     * finishes.
     */
    private long flipDuration = 500;
    private long staggerDelay = 200;
    /**
     * Total turn time. getTurnAnimationDuration sets it before the animator starts, and every
     * progress update reads it.
     */
    private long turnDuration;

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Cards are rotated and translated, so clipping is turned off to keep drawing the parts
        // that fall outside their bounds.
        setClipChildren(false);
        initViews(context);
    }

    /**
     * Builds the border box around centred title text. It starts at the fixed card size at the
     * origin and is positioned only once a spread is set and sized.
     */
    private void initViews(Context context) {

        cardWidth = getResources().getDimensionPixelSize(R.dimen.fp);
        cardHeight = getResources().getDimensionPixelSize(R.dimen.fn);

        titleView = new TextView(context);
        titleView.setText(R.string.ab);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fo));
        titleView.setLineSpacing(0f, 1.2f);
        titleView.setGravity(Gravity.CENTER);
        streamerLayout = new StreamerBorderLayout(context);
        streamerLayout.addView(titleView, new FrameLayout.LayoutParams(cardWidth, cardHeight));
        addView(streamerLayout, new FrameLayout.LayoutParams(cardWidth, cardHeight));
    }

    // Shrinks one dimension so the view keeps the spread's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 300x500 spread has ratio 0.6. In a 1080x1920 container (ratio 0.5625) the
        // width is kept and the height becomes 1080 / 0.6 = 1800. A 1200x1800 container keeps its
        // height and gets width 1800 * 0.6 = 1080. The original measure modes are kept.
        if (null != spreadItem) {
            int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
            int containerHeight = MeasureSpec.getSize(heightMeasureSpec);
            int measuredWidth;
            int measuredHeight;
            float ratio = spreadItem.getWidth() * 1f / spreadItem.getHeight();
            if ((containerWidth * 1.0f / containerHeight) > ratio) {
                measuredWidth = (int) (containerHeight * ratio + 0.5f);
                measuredHeight = containerHeight;
            } else {
                measuredWidth = containerWidth;
                measuredHeight = (int) (containerWidth / ratio + 0.5f);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.getMode(widthMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (spreadItem == null) {
            return;
        }
        widthScale = width * 1f / spreadItem.getWidth();
        heightScale = height * 1f / spreadItem.getHeight();

        scaledCardWidth = (int) (spreadItem.getCardWidth() * widthScale + 0.5f);
        scaledCardHeight = (int) (spreadItem.getCardHeight() * heightScale + 0.5f);
        updateStreamerLayout(shownCount);
        for (int index = 0; index < spreadItem.getPlacements().size(); index++) {
            RoundImageView cardView = cardViews.get(index);
            cardView.getLayoutParams().width = scaledCardWidth;
            cardView.getLayoutParams().height = scaledCardHeight;
            CardPlacement placement = spreadItem.getPlacements().get(index);
            // Placements give card centres; subtracting half the card size gives the top-left
            // corner, which becomes the translation from this view's origin.
            float viewX = (placement.getCenterX() - spreadItem.getCardWidth() / 2f) * widthScale;
            float viewY = (placement.getCenterY() - spreadItem.getCardHeight() / 2f) * heightScale;
            cardView.setTranslationX(viewX);
            cardView.setTranslationY(viewY);
            cardView.setRotation(placement.getDegrees());
            // The corner radius is given per 1000 px of view width.
            cardView.setRadius(spreadItem.getCardRadius() * width / 1000f);
        }
        // Layout params were changed during a size change, so a new layout pass is requested on a
        // later loop turn rather than from inside this callback.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Returns false once every card is visible. Otherwise it reveals the next card and moves the
     * border box to the slot after it, or hides the box. It notifies allShownListener when that
     * was the last card.
     */
    public boolean showNextCard() {
        if (shownCount == cardViews.size())
            return false;
        cardViews.get(shownCount++).setVisibility(View.VISIBLE);
        updateStreamerLayout(shownCount);
        if (shownCount == cardViews.size() && allShownListener != null)
            allShownListener.onAllCardsShown();
        return true;
    }

    public int getResidueCardCount() {
        return cardViews.size() - shownCount;
    }

    /**
     * Reuses existing card views. It adds hidden ones with the back image, or removes views from
     * the front of the list, to match the placement count. Going from 5 to 3 placements removes
     * the views that were at indices 0 and 1.
     */
    public void setSpreadItem(Spread item) {
        spreadItem = item;
        final int newCount = spreadItem.getPlacements().size();
        int oriCount = cardViews.size();
        if (newCount > oriCount) {
            for (int addCount = 0; addCount < newCount - oriCount; addCount++) {
                RoundImageView cardView = new RoundImageView(getContext());
                cardView.setImageResource(R.drawable.j2);
                cardView.setVisibility(GONE);
                cardViews.add(cardView);
                addView(cardView);
            }
        } else if (newCount < oriCount) {
            for (int removeCount = 0; removeCount < oriCount - newCount; removeCount++) {
                removeView(cardViews.remove(0));
            }
        }
        // Newly added cards are drawn above the border box, so the box is raised back on top.
        streamerLayout.bringToFront();
        shownCount = 0;
        requestLayout();
    }

    // Moves the highlight border onto the next card slot, or hides it when all cards are shown
    private void updateStreamerLayout(int index) {
        // After the last reveal, index equals the card count, so no slot remains to mark.
        if (index == cardViews.size()) {
            streamerLayout.setVisibility(GONE);
            streamerLayout.stopSpin();
        } else {
            streamerLayout.setVisibility(VISIBLE);
            streamerLayout.startSpin();
            CardPlacement placement = spreadItem.getPlacements().get(index);
            // The box keeps its unscaled size and scales around its centre, the default pivot.
            // Placing its unscaled centre on the slot centre therefore puts the scaled box over
            // the slot.
            streamerLayout.setTranslationX(placement.getCenterX() * widthScale - cardWidth / 2f);
            streamerLayout.setTranslationY(placement.getCenterY() * heightScale - cardHeight / 2f);
            streamerLayout.setScaleX(scaledCardWidth * 1f / cardWidth);
            streamerLayout.setScaleY(scaledCardHeight * 1f / cardHeight);
            streamerLayout.setRotation(placement.getDegrees());
            // Counter-rotates the text so it stays upright inside the rotated box.
            titleView.setRotation(-placement.getDegrees());

            float viewX = (placement.getCenterX() - spreadItem.getCardWidth() / 2f) * widthScale;
            float viewY = (placement.getCenterY() - spreadItem.getCardHeight() / 2f) * heightScale;

            // getLeft and getTop shift the rectangle from this view's coordinates to the parent's.
            cardRect = new RectF(
                    getLeft() + viewX,
                    getTop() + viewY,
                    getLeft() + viewX + scaledCardWidth,
                    getTop() + viewY + scaledCardHeight
            );
            cardRotation = placement.getDegrees();
            if (showNextCardListener != null)
                showNextCardListener.onCardShown(
                        cardRect,
                        cardRotation);
        }
    }

    /**
     * The animator runs from 0 to 1 over the total turn time, and each fraction is turned into
     * per-card flip state. Cards use hardware layers only while it runs, and the caller's listener
     * is attached after the internal one.
     */
    public void startTurnAnimation(SpreadResult cardData, Animator.AnimatorListener animatorListener) {
        this.cardData = cardData;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setTurnAnimationProgress((float) valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (View cardView : cardViews) {
                    cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (View cardView : cardViews) {
                    cardView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });
        animator.addListener(animatorListener);
        // getTurnAnimationDuration also stores turnDuration, which setTurnAnimationProgress needs,
        // so it must run before start.
        animator.setDuration(getTurnAnimationDuration());
        animator.start();
    }

    // Each card starts flipping (flipDuration - staggerDelay) after the previous one;
    // the back is shown during the first half of the flip, the face during the second.
    private void setTurnAnimationProgress(float value) {
        float curTime = turnDuration * value;
        for (int index = 0; index < cardViews.size(); index++) {
            SpreadCardInfo cardInfo = cardData.getCards().get(index);
            CardPlacement placement = spreadItem.getPlacements().get(index);
            AppCompatImageView cardView = cardViews.get(index);
            // A direction above 1 draws the card upside down by adding 180 degrees to its slot
            // rotation.
            if (cardInfo.getDirection() > 1)
                cardView.setRotation(placement.getDegrees() + 180);
            else
                cardView.setRotation(placement.getDegrees());

            // Example with 500 ms flips, 200 ms stagger and three cards: the total is 1100 ms and
            // card 2 flips from 600 to 1100 ms. At 700 ms it shows the back at rotationY 36. At
            // 900 ms it shows the face at 90 * (1.2 - 1) - 90 = -72, reaching 0 at the end.
            if ((index * (flipDuration - staggerDelay) + flipDuration) <= curTime) {
                cardView.setImageResource(DrawableIds.getFirstIcon(cardInfo.getCardId()));
                cardView.setRotationY(0);
            } else if (index * (flipDuration - staggerDelay) >= curTime) {
                cardView.setImageResource(R.drawable.j2);
                cardView.setRotationY(0);
            } else {
                float turnTime = curTime - index * (flipDuration - staggerDelay);
                if (turnTime < flipDuration / 2f) {
                    cardView.setImageResource(R.drawable.j2);
                    cardView.setRotationY(90 * turnTime / (flipDuration / 2f));
                } else {
                    cardView.setImageResource(DrawableIds.getFirstIcon(cardInfo.getCardId()));
                    cardView.setRotationY(90 * (turnTime / (flipDuration / 2f) - 1f) - 90);
                }
            }
        }
    }

    private long getTurnAnimationDuration() {
        // One stagger plus one step per card: three cards with the defaults give 200 + 300 * 3 =
        // 1100 ms, so the last card, starting at 600 ms, ends exactly at 1100.
        turnDuration = staggerDelay + (flipDuration - staggerDelay) * cardViews.size();
        return turnDuration;
    }

    public void setOnShowAllCardFinishListener(AllCardsShownListener listener) {
        allShownListener = listener;
    }

    public void setOnShowNextCardListener(ShowNextCardListener listener) {
        showNextCardListener = listener;
    }

    public interface ShowNextCardListener {
        void onCardShown(RectF cardRect, float cardRotation);
    }

    public interface AllCardsShownListener {
        void onAllCardsShown();
    }
}
