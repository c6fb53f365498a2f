/*
 * Shows three cards as a swipeable carousel: the selected card sits in the centre, scaled up and
 * opaque, with the other two peeking out at ±offsetX and faded to minAlpha. Horizontal drags go
 * from onTouchEvent through a GestureDetector into moveCards, which shifts each CardSlot by hand.
 * A card that would leave the row turns BEHIND and crosses under the others in the opposite
 * direction. Releasing the finger, or any side change, calls animateSelection, which settles every
 * card into the rest layout for selectedIndex and then reports the index to the
 * OnSelectedListener. selectedIndex is the one piece of state that the layout, animation and
 * getter methods all read.
 */
package com.nortara.tarotcard.today.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TodayCardHeaderView extends FrameLayout {
    /**
     * Fallback sizes in pixels when the layout gives none; the centre card is enlarged by scaling,
     * here 94.5 / 84 = 1.125 wide and 174 / 150 = 1.16 high.
     */
    private static final float DEFAULT_SELECTED_WIDTH = DimenUtils.dpToPx(94.5f);
    private static final float DEFAULT_SELECTED_HEIGHT = DimenUtils.dpToPx(174);
    private static final float DEFAULT_CARD_WIDTH = DimenUtils.dpToPx(84);
    private static final float DEFAULT_CARD_HEIGHT = DimenUtils.dpToPx(150);

    /**
     * Holds exactly three slots created in addCards; every index in this class, including
     * selectedIndex, refers to this list order, not to screen position.
     */
    private List<CardSlot> cards;

    private OnSelectedListener listener;
    private GestureDetector gestureDetector;
    /**
     * When false, touches go to the normal FrameLayout handling and the cards cannot be dragged.
     */
    private boolean allowChange = true;

    private float selectedWidth;
    private float selectedHeight;
    private float cardWidth;
    private float cardHeight;
    /**
     * Fraction of a side card's width hidden behind the centre card at rest.
     */
    private float peekRatio;

    /**
     * Distance from the centre to each side card at rest; every translation, scale, alpha and Z
     * value while dragging is measured against it.
     */
    private float offsetX;

    private float minAlpha = 0.7f;
    private float maxAlpha = 1f;

    private int selectedIndex;

    public TodayCardHeaderView(Context context) {
        this(context, null);
    }

    public TodayCardHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TodayCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by plain styleable index, so these numbers must keep matching the
        // order in R.styleable.TodayCardHeaderView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TodayCardHeaderView, defStyleAttr, 0);
        selectedWidth = a.getDimension(4, DEFAULT_SELECTED_WIDTH);
        selectedHeight = a.getDimension(3, DEFAULT_SELECTED_HEIGHT);
        cardWidth = a.getDimension(1, DEFAULT_CARD_WIDTH);
        cardHeight = a.getDimension(0, DEFAULT_CARD_HEIGHT);

        peekRatio = a.getFloat(2, 0.3f);

        // Defaults to 1, the middle card, which addCards adds last so that it draws on top.
        selectedIndex = a.getInt(5, 1);
        a.recycle();

        // With the defaults, 84 × 0.7 + (94.5 − 84) / 2 = 58.8 + 5.25 = 64.05 dp, which leaves 30%
        // of a side card showing beyond the enlarged centre card.
        offsetX = cardWidth * (1 - peekRatio) + (selectedWidth - cardWidth) / 2;

        addCards();
        // Wraps an out-of-range attribute value into the three slots, so 4 becomes 1.
        selectedIndex = selectedIndex % cards.size();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distanceX as the previous position minus the current
                // one, so negating it gives the finger's movement: positive when dragging right.
                moveCards(-distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are not handled here; the release snap in onTouchEvent settles the cards.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        applyLayout();
        // Runs after the constructor returns, so a listener set right after construction still
        // receives the starting index.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSelected(selectedIndex);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowChange) {
            switch (event.getAction()) {
                // Releasing or cancelling snaps the cards to the nearest rest layout with a 300 ms
                // animation.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The snap starts before the detector sees the release, so it begins from
                    // wherever the last scroll left the cards.
                    animateSelection(true);
                    break;
            }
            gestureDetector.onTouchEvent(event);
            // Returning true for every event, ACTION_DOWN included, is what keeps the move and up
            // events coming to this view.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void addCards() {
        cards = new ArrayList<>();
        cards.add(createCard());
        cards.add(createCard());
        cards.add(createCard());
        // The selected card is added last so it draws above the other two before any Z translation
        // or bringToFront changes the order.
        addView(cards.get(0).view);
        addView(cards.get(2).view);
        addView(cards.get(1).view);
    }

    /**
     * Puts the cards in the rest layout for selectedIndex without animation; it does not reset
     * CardSide.
     */
    private void applyLayout() {
        cards.get(getLeftIndex()).view.setTranslationX(-offsetX);
        cards.get(getRightIndex()).view.setTranslationX(offsetX);

        cards.get(getLeftIndex()).view.setAlpha(minAlpha);
        cards.get(getRightIndex()).view.setAlpha(minAlpha);

        cards.get(selectedIndex).view.setAlpha(maxAlpha);
        cards.get(selectedIndex).view.setScaleX(selectedWidth / cardWidth);
        cards.get(selectedIndex).view.setScaleY(selectedHeight / cardHeight);
    }

    private CardSlot createCard() {
        TodayCardView view = new TodayCardView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every card is laid out at the small size and centred, so the selected card is enlarged
        // only by scale and never by a new layout pass.
        LayoutParams params = new LayoutParams((int) cardWidth, (int) cardHeight);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);

        return new CardSlot(view, CardSide.FRONT);
    }

    /**
     * Stops at the first slot whose side flips; the slots after it are not moved this time, and
     * the zero-length animateSelection snaps all three to the rest layout instead.
     */
    private void moveCards(float delta) {
        for (CardSlot card : cards) {
            if (moveSlot(card, delta)) {
                animateSelection(false);
                break;
            }
        }
    }

    /**
     * Returns true only when the slot passed the edge and changed side. In that case the slot is
     * not moved, and the caller must snap the layout.
     */
    private boolean moveSlot(CardSlot slot, float delta) {
        float nextTrans = slot.nextTranslation(delta);

        // For example, dragging right moves the right card past +offsetX at once. It turns BEHIND
        // and then travels left at double speed until it passes −offsetX, where it turns FRONT
        // again.
        if (Math.abs(nextTrans) > offsetX) {
            slot.toggleSide();
            return true;
        }

        // A FRONT card that comes within half of offsetX of the centre becomes the selection, so
        // the next snap settles on it. BEHIND cards crossing the centre never take the selection.
        if (Math.abs(nextTrans) < offsetX / 2 && slot.side == CardSide.FRONT) {
            cards.get(selectedIndex).selected = false;
            selectedIndex = cards.indexOf(slot);
            slot.selected = true;

            // Without translationZ, drawing order is the only way to put the new selection above
            // the others.
            if (!AppUtils.isAtLeastLollipop) {
                slot.view.bringToFront();
            }
        }

        slot.view.setTranslationX(nextTrans);

        if (slot.side == CardSide.FRONT) {
            // Scale falls off linearly from the centre: at nextTrans 0 the width scale is 1.125,
            // at offsetX / 2 it is 1.0625, and at offsetX it is 1. BEHIND cards keep whatever
            // scale they had.
            slot.view.setScaleX(1 + (selectedWidth / cardWidth - 1) * ((offsetX - Math.abs(nextTrans)) / offsetX));
            slot.view.setScaleY(1 + (selectedHeight / cardHeight - 1) * ((offsetX - Math.abs(nextTrans)) / offsetX));
        }

        // Z and alpha are computed from the translation that was just applied, so the two setters
        // must come after setTranslationX.
        if (AppUtils.isAtLeastLollipop) slot.view.setTranslationZ(slot.computeZ());
        slot.view.setAlpha(slot.computeAlpha());

        return false;
    }

    /**
     * Animates the left, centre and right slots of the current selectedIndex to their rest values
     * together. When it ends, it raises the selected card and calls the view's listener. The
     * optional extra listener is attached after the internal one.
     */
    private void animateSelection(boolean animate, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(createLeftAnimator(), createCenterAnimator(), createRightAnimator());
        // Zero gives an instant snap, used in the middle of a drag; 300 ms is used on release and
        // on programmatic selection.
        animatorSet.setDuration(animate ? 300 : 0);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Keeps the selected card on top in drawing order, which pre-Lollipop devices
                // depend on since they have no Z values.
                cards.get(selectedIndex).view.bringToFront();
                if (TodayCardHeaderView.this.listener != null) {
                    TodayCardHeaderView.this.listener.onSelected(selectedIndex);
                }
            }
        });

        if (listener != null) {
            animatorSet.addListener(listener);
        }

        animatorSet.start();
    }

    private void animateSelection(boolean animate) {
        animateSelection(animate, null);
    }

    private ObjectAnimator createCenterAnimator() {
        CardSlot center = cards.get(selectedIndex);

        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("TranslationX", center.view.getTranslationX(), 0);
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("ScaleX", center.view.getScaleX(), selectedWidth / cardWidth);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("ScaleY", center.view.getScaleY(), selectedHeight / cardHeight);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("Alpha", center.view.getAlpha(), maxAlpha);

        if (AppUtils.isAtLeastLollipop) {
            // The centre rests at Z 100 and the side cards at 50, matching the ends of computeZ
            // for FRONT cards.
            PropertyValuesHolder z = PropertyValuesHolder.ofFloat("TranslationZ", center.view.getTranslationZ(), 100f);
            return ObjectAnimator.ofPropertyValuesHolder(center.view, translation, z, sx, sy, alpha);
        } else {
            return ObjectAnimator.ofPropertyValuesHolder(center.view, translation, sx, sy, alpha);
        }

    }

    private ObjectAnimator createLeftAnimator() {
        int leftIndex = getLeftIndex();
        CardSlot left = cards.get(leftIndex);

        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("TranslationX", left.view.getTranslationX(), -offsetX);
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("ScaleX", left.view.getScaleX(), 1);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("ScaleY", left.view.getScaleY(), 1);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("Alpha", left.view.getAlpha(), minAlpha);

        if (AppUtils.isAtLeastLollipop) {
            PropertyValuesHolder z = PropertyValuesHolder.ofFloat("TranslationZ", left.view.getTranslationZ(), 50f);
            return ObjectAnimator.ofPropertyValuesHolder(left.view, translation, z, sx, sy, alpha);
        } else {
            return ObjectAnimator.ofPropertyValuesHolder(left.view, translation, sx, sy, alpha);
        }
    }

    private ObjectAnimator createRightAnimator() {
        int rightIndex = getRightIndex();
        CardSlot right = cards.get(rightIndex);

        PropertyValuesHolder translation = PropertyValuesHolder.ofFloat("TranslationX", right.view.getTranslationX(), offsetX);
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("ScaleX", right.view.getScaleX(), 1);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("ScaleY", right.view.getScaleY(), 1);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("Alpha", right.view.getAlpha(), minAlpha);

        if (AppUtils.isAtLeastLollipop) {
            PropertyValuesHolder z = PropertyValuesHolder.ofFloat("TranslationZ", right.view.getTranslationZ(), 50f);
            return ObjectAnimator.ofPropertyValuesHolder(right.view, translation, z, sx, sy, alpha);
        } else {
            return ObjectAnimator.ofPropertyValuesHolder(right.view, translation, sx, sy, alpha);
        }
    }

    /**
     * Enlarges the centre card by a further 20% from its current scale and slides both side cards
     * to the centre. The side cards stay fully opaque until the last 1% of the duration, then
     * vanish, so they end hidden behind the centre card. The caller's listener is attached as is.
     */
    public void playHighlight(long duration, Animator.AnimatorListener listener) {
        CardSlot centerCard = cards.get(selectedIndex);
        int leftIndex = getLeftIndex();
        CardSlot leftCard = cards.get(leftIndex);
        int rightIndex = getRightIndex();
        CardSlot rightCard = cards.get(rightIndex);

        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("ScaleX", centerCard.view.getScaleX(), centerCard.view.getScaleX()
                * 1.2f);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("ScaleY", centerCard.view.getScaleY(), centerCard.view.getScaleY()
                * 1.2f);

        ObjectAnimator highlightCenter = ObjectAnimator.ofPropertyValuesHolder(centerCard.view, sx, sy);

        PropertyValuesHolder innerBlink = PropertyValuesHolder.ofKeyframe("alpha",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.99f, 1f),
                Keyframe.ofFloat(1f, 0f));
        PropertyValuesHolder centerLeft = PropertyValuesHolder.ofFloat("TranslationX", leftCard.view.getTranslationX(), 0);
        PropertyValuesHolder centerRight = PropertyValuesHolder.ofFloat("TranslationX", rightCard.view.getTranslationX(), 0);

        ObjectAnimator animLeft = ObjectAnimator.ofPropertyValuesHolder(leftCard.view, innerBlink, centerLeft);
        ObjectAnimator animRight = ObjectAnimator.ofPropertyValuesHolder(rightCard.view, innerBlink, centerRight);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(highlightCenter, animLeft, animRight);
        animatorSet.setDuration(duration);
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    public TodayCardView getCardView(int index) {
        // Wraps the index, so 3 returns the first card.
        int idx = index % cards.size();
        return cards.get(idx).view;
    }

    public void setImageDrawableRes(int[] drawableRes) {
        setImageDrawables(drawableRes, new boolean[] {true, true, true});
    }

    /**
     * drawableRes wraps by modulo, so one resource fills all three cards, but isFaceUp is indexed
     * directly and needs at least three entries.
     */
    public void setImageDrawables(int[] drawableRes, boolean[] isFaceUp) {
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).view.setFaceImage(drawableRes[i % drawableRes.length], isFaceUp[i]);
        }
    }

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setAllowChange(boolean allowChange) {
        this.allowChange = allowChange;
    }

    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
        cards.get(getLeftIndex()).view.setAlpha(this.minAlpha);
        cards.get(getRightIndex()).view.setAlpha(this.minAlpha);
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
        cards.get(selectedIndex).view.setAlpha(this.maxAlpha);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Wraps the index, then starts the 300 ms snap on a later UI pass rather than right away.
        selectedIndex = index % cards.size();

        post(new Runnable() {
            @Override
            public void run() {
                animateSelection(true);
            }
        });
    }

    public void selectIndex(int index, Animator.AnimatorListener listener) {
        // Unlike setSelectedIndex, this stores the index without wrapping and starts the animation
        // immediately.
        selectedIndex = index;
        animateSelection(true, listener);
    }

    public int getLeftIndex() {
        // Adding the size keeps the modulo operand non-negative: with selectedIndex 0, (0 − 1 + 3)
        // % 3 = 2.
        return (selectedIndex - 1 + cards.size()) % cards.size();
    }

    public int getRightIndex() {
        return (selectedIndex + 1) % cards.size();
    }

    public List<View> getCardViewList() {
        List<View> cardViews = new ArrayList<>();
        for (CardSlot slot : cards) {
            cardViews.add(slot.view);
        }
        return cardViews;
    }

    public void setImageUrls(String url1, String url2, String url3) {
        // Transition names go by list index, not by current screen position.
        ViewUtils.setTransitionName(cards.get(0).view, url1);
        ViewUtils.setTransitionName(cards.get(1).view, url2);
        ViewUtils.setTransitionName(cards.get(2).view, url3);
    }

    public interface OnSelectedListener {
        void onSelected(int selectedIndex);
    }

    private enum CardSide {
        /**
         * direction multiplies the drag delta in nextTranslation: FRONT cards follow the finger,
         * BEHIND cards move against it.
         */
        BEHIND(-1), FRONT(1);

        CardSide(int direction) {
            this.direction = direction;
        }

        public int direction;
    }

    private class CardSlot {
        public TodayCardView view;
        public CardSide side;
        public boolean selected = false;

        public CardSlot(TodayCardView view, CardSide side) {
            this.view = view;
            this.side = side;
        }

        /**
         * A BEHIND card moves twice as far as the drag, so it crosses 2 × offsetX in the time the
         * incoming FRONT card moves offsetX to the centre.
         */
        public float nextTranslation(float delta) {
            // accelerate
            if (side == CardSide.BEHIND) {
                return view.getTranslationX() + side.direction * 2 * delta;
            } else {
                return view.getTranslationX() + side.direction * delta;
            }
        }

        private float computeZ() {
            if (side == CardSide.BEHIND) {
                // BEHIND cards rise from Z 0 at the centre to 50 at either edge, while FRONT cards
                // fall from 100 to 50, so a card passing behind always stays below the front ones.
                return (50f * Math.abs(view.getTranslationX()) / offsetX);
            } else {
                return 100f - (50f * Math.abs(view.getTranslationX()) / offsetX);
            }
        }

        private float computeAlpha() {
            if (side == CardSide.BEHIND) {
                return minAlpha;
            } else {
                // Fades linearly with distance: with the defaults, halfway to the edge gives 1 −
                // 0.3 × 0.5 = 0.85.
                return maxAlpha - (maxAlpha - minAlpha) * Math.abs(view.getTranslationX()) / offsetX;
            }
        }

        public void toggleSide() {
            side = (side == CardSide.FRONT ? CardSide.BEHIND : CardSide.FRONT);
        }

    }
}
