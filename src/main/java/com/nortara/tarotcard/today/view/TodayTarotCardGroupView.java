/*
 * Lays out and animates 22 tarot card views, then lets the user pick one by tap, double tap, long
 * press or drag. Fixed position lists are computed once from the screen size. buildSequence chains
 * them into weighted Steps, and an ObjectAnimator drives setProgress from 0 to 1, which samples a
 * CardSequence and moves each card to its sampled position. When that pass ends, touch is enabled:
 * the per-card touch listener only records which card was hit, and this view's onTouchEvent feeds
 * a GestureDetectorCompat plus a manual long press that wobble, drag, restore or move the card
 * into targetRect. Short gesture animators are tracked in runningAnimators, which decides whether
 * a new press is accepted.
 */
package com.nortara.tarotcard.today.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.today.TodayTarotActivity;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TodayTarotCardGroupView extends FrameLayout {

    /**
     * Distance a tapped card rises along its own upward direction in wobbleCard, 30 dp converted
     * to pixels once for the class.
     */
    private static final int FLIP_DISTANCE = DimenUtils.dpToPx(30);

    private static final String LOG_TAG = "TodayTarotCardGroupView";

    public TodayTarotCardGroupView(Context context) {
        this(context, null);
    }

    public TodayTarotCardGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodayTarotCardGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sizes come from the screen rather than this view's measured size, so card sizes and
        // positions follow the screen whatever size the view is laid out at.
        width = AppUtils.getScreenWidth(context);
        height = AppUtils.getScreenHeight(context);

        // Example: a 1080 px wide screen gives cardWidth 144 and touchOffsetX 108; cardHeight is
        // cardWidth divided by the ratio, and touchOffsetY is three quarters of it.
        cardWidth = (int) (width / 7.5f);
        cardHeight = (int) (cardWidth / AppUtils.getDimensionRatio(context));
        touchOffsetX = (int) (cardWidth * 3.0f / 4);
        touchOffsetY = (int) (cardHeight * 3.0f / 4);

        // The detector's own long press is off; CardGestureListener posts its own LONG_PRESS
        // message from onDown and hands the latest event to onLongPress.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        // Must run after the sizes above: WobbleMotion reads width and cardWidth in its field
        // initializers, and the position lists use cardHeight.
        computePositions();
        initCards(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the progress animator so it no longer calls setProgress after the view leaves the
        // window; gesture animators are not cancelled here.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    private void initCards(Context context) {
        // Create card views

        zoomWidth = context.getResources().getDimension(R.dimen.fy);
        // Default target size from resources; setZoomSize can replace it before setTargetCenter
        // builds targetRect.
        zoomHeight = context.getResources().getDimension(R.dimen.fx);

        // One view per slot in each position list, so card i always takes entry i of the sampled
        // positions. Views are added in order, so the last one is drawn on top and is what
        // getTopCard returns.
        for (int i = 0; i < 22; i++) {
            TodayCardView cardView = new TodayCardView(context);
            cardView.setImageResource(R.drawable.j2);
            cardView.setOnTouchListener(cardTouchListener);
            // A hardware layer lets the per-frame translation and rotation changes reuse the
            // rendered card instead of redrawing its image.
            cardView.setLayerType(LAYER_TYPE_HARDWARE, null);
            cardView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cardView.setLayoutParams(new LayoutParams(cardWidth, cardHeight));
            // Hidden until applyPosition first places it, so cards do not show at the top-left
            // corner before the animation starts.
            cardView.setVisibility(GONE);
            cardViews.add(cardView);
            addView(cardView);
        }
    }

    private void computePositions() {
        // 60% of the screen width, e.g. 648 px on a 1080 px screen; it is both the fan's arc
        // radius and DeckMotion's swing radius.
        int radius = (int) (width * 0.6f);

        int centerX = width / 2;
        // Half the height left after the status bar; used as the y of the stack point and of the
        // circle and arc origins.
        int statusBarOffset = (height - DimenUtils.getStatusBarHeight(getContext())) / 2;
        // centerY lies radius below the top of the shifted fan (arc origin plus height/4), so
        // (centerX, centerY) is the center of the circle the shifted fan sits on; onUpEvent
        // measures drags from it.
        int centerY = height / 4 + statusBarOffset + radius;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;

        int stackMargin = cardHeight;
        int shuffleSpread = cardHeight / 6;
        int positionCount = 22;

        // One Random feeds the angle shuffle and all jitter, so each view gets its own layout; the
        // lists are built once per view and reused by every pass.
        Random random = new Random();
        List<Float> angles = new ArrayList<>();
        // 22 evenly spaced angles about 16.4 degrees apart, shuffled so cards next to each other
        // in the stack fly out in unrelated directions.
        for (int i = 0; i < positionCount; i++) {
            angles.add(i * 360.0f / positionCount);
        }
        Collections.shuffle(angles, random);

        // nCopies repeats one CardPosition object for all 22 slots; motions only read their from
        // and to positions and write into CardSequence's own buffer, so the shared object is never
        // changed. Offscreen is below the bottom edge, tilted 70 degrees.
        offscreenPositions = new ArrayList<>(Collections.nCopies(positionCount,
                new CardPosition(centerX, height + cardHeight, 70)));
        stackPositions = new ArrayList<>(Collections.nCopies(positionCount,
                new CardPosition(centerX, statusBarOffset, 0)));
        // Inner circle of radius cardHeight around the stack point, with up to cardHeight/6 px of
        // position jitter and up to 15 degrees of rotation jitter.
        circlePositions = randomCirclePositions(centerX, statusBarOffset, stackMargin, shuffleSpread, 15, angles,
                random);
        // Same radius as the inner circle but with up to cardHeight/2 px of jitter, up to 360
        // degrees of angle jitter and up to 180 degrees of rotation jitter relative to each inner
        // card.
        outerCirclePositions = deriveOuterPositions(circlePositions, centerX, statusBarOffset, stackMargin,
                cardHeight / 2, 180, angles, 360, random);
        // Fan from -33 to 33 degrees on a circle of the view's radius; shiftedArc is the same fan
        // moved down height/4, lowerArc another height/2 further down.
        arcPositions = arcPositions(centerX, statusBarOffset, radius, -33, 33);
        shiftedArcPositions = shiftPositions(arcPositions, height / 4);
        lowerArcPositions = shiftPositions(shiftedArcPositions, height / 2);

        // Motions are created once here; DeckMotion keeps a one-time flag, so its first-apply
        // actions happen only once per view.
        spreadMotion = new WobbleMotion();
        linearMotion = new LinearMotion();
        orbitMotion = new OrbitMotion(centerX, statusBarOffset);
        deckMotion = new DeckMotion(radius);
    }

    private void buildSequence() {
        List<Step> steps = new ArrayList<>();
        // Shuffle mode prepends the show: rise from offscreen into the stack with a wobble, hold,
        // burst out to the inner circle, orbit to the outer positions, gather back into the stack,
        // hold. Both modes then deal the stack into the fan and drop it by height/4 with
        // overshoot.
        if (mode == CardMode.SHUFFLE_MODE) {
            steps.add(new Step(4, offscreenPositions, stackPositions, spreadMotion, shuffleEasing));
            steps.add(new Step(1, stackPositions, stackPositions, null, null));
            steps.add(new Step(1, stackPositions, circlePositions, linearMotion, null));
            steps.add(new Step(3, circlePositions, outerCirclePositions, orbitMotion, null));
            steps.add(new Step(2, outerCirclePositions, stackPositions, linearMotion, fanEasing));
            steps.add(new Step(2, stackPositions, stackPositions, null, null));
        }
        steps.add(new Step(1, stackPositions, arcPositions, deckMotion,
                new InterpolatorEasing(new DecelerateInterpolator())));
        steps.add(new Step(2, arcPositions, shiftedArcPositions, null,
                new InterpolatorEasing(new OvershootInterpolator(1))));

        // frameCount values are weights, not real frames. Shuffle mode totals 4+1+1+3+2+2+1+2 =
        // 16, giving completionThreshold 15/16 = 0.9375 and duration 16/16*8000 = 8000 ms; normal
        // mode totals 3, giving 2/3 and 1500 ms. Either way one unit lasts 500 ms.
        int totalFrames = 0;
        for (Step step : steps) {
            totalFrames += step.frameCount;
        }
        completionThreshold = (totalFrames - 1f) / totalFrames;
        duration = (long) (totalFrames / 16f * 8000f);
        sequence = new CardSequence(steps);
    }

    private List<CardPosition> randomCirclePositions(int centerX, int centerY, int circleRadius,
                                                     int radiusShift, float radiusVariation,
                                                     List<Float> angles, Random random) {
        List<CardPosition> result = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            CardPosition pos = new CardPosition();
            float angle = angles.get(i);
            // Angle is measured from the +y axis: sin drives x and cos drives y, so angle 0 lands
            // straight below the center. Adding the float jitter to the int field truncates the
            // sum back to int.
            pos.x = (int) (circleRadius * Math.sin(Math.toRadians(angle)) + centerX + 0.5);
            pos.x += ((random.nextFloat() * 2 - 1) * radiusShift);
            pos.y = (int) (circleRadius * Math.cos(Math.toRadians(angle)) + centerY + 0.5);
            pos.y += ((random.nextFloat() * 2 - 1) * radiusShift);
            // atan2(dy, dx) gives the direction from the center to the card in degrees, so each
            // card starts turned outward before the rotation jitter.
            pos.rotation = (float) Math.toDegrees(
                    Math.atan2(pos.y - centerY, pos.x - centerX));
            pos.rotation += (random.nextFloat() * 2 - 1) * radiusVariation;
            result.add(pos);
        }
        return result;
    }

    private List<CardPosition> deriveOuterPositions(List<CardPosition> innerPositions, int centerX,
                                                    int centerY, int circleRadius, int radiusShift,
                                                    float radiusVariation, List<Float> angles,
                                                    float angleVariation, Random random) {
        List<CardPosition> result = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            CardPosition inner = innerPositions.get(i);
            CardPosition pos = new CardPosition();
            // Each outer card starts from the same shuffled angle as its inner card, so index i
            // pairs the two lists for OrbitMotion.
            float angle = angles.get(i) + (random.nextFloat() * 2 - 1) * angleVariation;
            pos.x = (int) (circleRadius * Math.sin(Math.toRadians(angle)) + centerX + 0.5);
            pos.x += ((random.nextFloat() * 2 - 1) * radiusShift);
            pos.y = (int) (circleRadius * Math.cos(Math.toRadians(angle)) + centerY + 0.5);
            pos.y += ((random.nextFloat() * 2 - 1) * radiusShift);
            pos.rotation = inner.rotation + (random.nextFloat() * 2 - 1) * radiusVariation;
            result.add(pos);
        }
        return result;
    }

    private List<CardPosition> arcPositions(int centerX, int centerY, int arcRadius,
                                            float startAngle, float endAngle) {
        List<CardPosition> result = new ArrayList<>();
        // Example: -33 to 33 over 22 cards gives 3 degree steps and card angles -31.5, -28.5, ...
        // 31.5, each centered in its slot by the +0.5.
        float angleStep = (endAngle - startAngle) / 22.0f;

        for (int i = 0; i < 22; i++) {
            CardPosition pos = new CardPosition();
            float angle = startAngle + (i + 0.5f) * angleStep;
            pos.x = (int) (arcRadius * Math.sin(Math.toRadians(angle)) + centerX + 0.5);
            // 1 - cos keeps the middle card at centerY and lowers the outer ones, so the fan
            // curves down at both ends; rotation equals the angle so each card tilts with its
            // place on the curve.
            pos.y = (int) (arcRadius * (1 - Math.cos(Math.toRadians(angle))) + centerY + 0.5);
            pos.rotation = angle;
            result.add(pos);
        }

        return result;
    }

    /**
     * Copies source into new objects moved down by distance; only the first 22 entries are read.
     */
    private List<CardPosition> shiftPositions(List<CardPosition> source, int distance) {
        List<CardPosition> shifted = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            CardPosition position = source.get(i);
            CardPosition targetPosition = new CardPosition();
            shifted.add(targetPosition);
            targetPosition.x = position.x;
            targetPosition.y = position.y + distance;
            targetPosition.rotation = position.rotation;
        }
        return shifted;
    }

    public void startAnimation() {
        if (com.ihs.app.c.c.a()) {
            com.ihs.app.a.a_2.a("pv_daily_animation");
        }
        // Marks the source as animation for the pass; the end listener below sets drag and
        // DeckMotion sets deck.
        TodayTarotActivity.setSourcePosition("animation");

        // Sequence and duration are rebuilt from the current mode on every call, before the
        // animator is made, because createProgressAnimator reads duration.
        buildSequence();
        // The animator and its end listener are made once; touchEnabled turns true only when a
        // pass reaches its end. On later calls the previous pass is ended before restarting.
        if (progressAnimator == null) {
            progressAnimator = createProgressAnimator();
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    TodayTarotActivity.setSourcePosition("drag");
                    setTouchEnabled(true);
                }
            });
        } else {
            progressAnimator.end();
        }
        progressAnimator.start();
    }

    public void resetCardPositions() {
        // Snaps every card to the stack point without animation; applyPosition also makes them
        // visible and skips selected cards.
        for (int i = 0; i < stackPositions.size(); i++) {
            applyPosition(cardViews.get(i), stackPositions.get(i));
        }
    }

    public void startQuickShuffle() {
        // One 500 ms step moving the fan from shiftedArc down to lowerArc. The new animator
        // replaces progressAnimator and has no end listener, so it does not change touchEnabled.
        duration = 500;
        sequence = new CardSequence(Arrays.asList(new Step(1, shiftedArcPositions, lowerArcPositions, null, null)));
        progressAnimator = createProgressAnimator();
        progressAnimator.start();
    }

    private ObjectAnimator createProgressAnimator() {
        // ObjectAnimator finds setProgress by the name "Progress" through reflection, and @Keep
        // stops code shrinking from removing it. The linear interpolator keeps progress
        // proportional to time, so timing within a step comes only from each Step's easing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Progress", 0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private float getProgress() {
        return progress;
    }

    @Keep
    public void setProgress(float progress) {
        this.progress = progress;
        // sample returns CardSequence's shared buffer, rewritten on each call, so the positions
        // are applied right away rather than kept.
        List<CardPosition> positions = sequence.sample(progress);
        for (int i = 0; i < positions.size(); i++) {
            AppCompatImageView cardView = cardViews.get(i);
            applyPosition(cardView, positions.get(i));
        }
        // Fires once, during the last weight unit: with 16 units, after progress passes 0.9375.
        // listenerNotified is never reset, so later passes do not fire it again.
        if (!listenerNotified && progress > completionThreshold) {
            listenerNotified = true;
            if (listener != null) {
                listener.onReadyToPick();
            }
        }
        requestLayout();
    }

    private void applyPosition(AppCompatImageView cardView, CardPosition pos) {
        if (cardView.getVisibility() != VISIBLE) {
            cardView.setVisibility(VISIBLE);
        }
        // A selected card has moved into the target; returning keeps the sequence from pulling it
        // back.
        if (cardView.isSelected()) {
            return;
        }
        // Cards are laid out at the top-left corner, so subtracting half the card size makes pos
        // the card's center.
        cardView.setTranslationX(pos.x - cardWidth / 2);
        cardView.setTranslationY(pos.y - cardHeight / 2);
        cardView.setRotation(pos.rotation);
    }

    public void setOnCardGroupListener(CardGroupListener listener) {
        this.listener = listener;
    }

    public CardMode getMode() {
        return mode;
    }

    public void setMode(CardMode mode) {
        this.mode = mode;
    }

    public TodayCardView getTopCard() {
        // The last card added is drawn above the others.
        return cardViews.get(cardViews.size() - 1);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setZoomSize(float width, float height) {
        zoomWidth = width;
        zoomHeight = height;
    }

    public void setTargetCenter(int centerX, int centerY) {
        // Builds a rect of zoom size centered on the given point. Example: zoomWidth 300 and
        // centerX 540 give left = (int)(540 - 150.25) = 389 and right 689.
        int left = (int) (centerX - ((zoomWidth + 0.5f) / 2));
        int top = (int) (centerY - ((zoomHeight + 0.5f) / 2));
        targetRect = new RectF(left, top, left + zoomWidth, top + zoomHeight);
    }

    private void startDrag(final View view, final MotionEvent event) {
        // A card still in a tapped state is snapped back first.
        if (restoreRunnable != null) {
            restoreRunnable.run();
        }

        // The deltas bring the card to rotation 0 with its top-left at the touch point minus
        // touchOffset, so the finger ends three quarters of the way across and down the card.
        final float rotationDelta = 0 - view.getRotation();
        final float xDelta = event.getX() - view.getTranslationX() - touchOffsetX;
        final float yDelta = event.getY() - view.getTranslationY() - touchOffsetY;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float accumulated = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Only the change since the last frame is added, so finger movement that onScroll
                // adds to the translation at the same time is kept rather than overwritten.
                float progressDelta = progress - accumulated;
                accumulated = progress;

                view.setRotation(view.getRotation() + rotationDelta * progressDelta);
                view.setTranslationX(view.getTranslationX() + xDelta * progressDelta);
                view.setTranslationY(view.getTranslationY() + yDelta * progressDelta);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        // true makes this the exclusive animator; the next startAnimator call cancels it if it is
        // still running.
        startAnimator(animator, true);
    }

    private void restoreCard(View view, float rotation, float translateX, float translateY) {
        // Dropping both runnables stops a pending tap from later selecting or restoring this card.
        selectRunnable = null;
        restoreRunnable = null;

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ROTATION, rotation),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translateX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translateY));
        // moveAnimator is non-null while the card returns; cardTouchListener still records a new
        // card during that time even when canInteract is false.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                moveAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moveAnimator = null;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        startAnimator(animator, false);
    }

    private void moveToTarget(final TodayCardView view) {
        selectRunnable = null;
        restoreRunnable = null;

        // Rotation 0, a translation that puts the unscaled card's center on the rect center, and a
        // scale that fills the rect. Example: a 300 px wide rect and cardWidth 144 give SCALE_X of
        // about 2.08.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ROTATION, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                        (targetRect.left + targetRect.right - cardWidth) / 2),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        (targetRect.top + targetRect.bottom - cardHeight) / 2),
                PropertyValuesHolder.ofFloat(View.SCALE_X,
                        (targetRect.right - targetRect.left) / cardWidth),
                PropertyValuesHolder.ofFloat(View.SCALE_Y,
                        (targetRect.bottom - targetRect.top) / cardHeight));
        // Once selected, the card is skipped by applyPosition and cardTouchListener, and onDown
        // rejects presses on it.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setSelected(true);
                if (listener != null) {
                    listener.onCardSelected(view);
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        startAnimator(animator, false);
    }

    private void wobbleCard(final TodayCardView view) {
        final float rotation = view.getRotation();
        final float startX = view.getTranslationX();
        final float startY = view.getTranslationY();
        // Moves FLIP_DISTANCE along the card's own up direction: rotation 0 moves straight up,
        // rotation 90 moves right by the same distance.
        final float endX = (float) (startX + FLIP_DISTANCE * Math.sin(Math.toRadians(rotation)));
        final float endY = (float) (startY - FLIP_DISTANCE * Math.cos(Math.toRadians(rotation)));

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY));
        animator.addListener(new AnimatorListenerAdapter() {
            // A cancel, such as the one from a new press in onDown, animates the card back to
            // where the wobble started; the cancel is followed by onAnimationEnd, which clears the
            // fields below.
            @Override
            public void onAnimationCancel(Animator animation) {
                restoreCard(view, rotation, startX, startY);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Set only while the wobble runs: canInteract lets touches through during it, and
                // onDown rejects presses on this card.
                flippingCard = view;
                flipAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flippingCard = null;
                flipAnimator = null;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        startAnimator(animator, false);
    }

    private void startAnimator(Animator animator, boolean manageExclusive) {
        // The field is cleared before cancel, so listeners run by the cancel find it already null;
        // only animators started with manageExclusive true are ever cancelled here.
        if (currentAnimator != null) {
            Animator oldAnimator = currentAnimator;
            currentAnimator = null;
            oldAnimator.cancel();
        }
        if (manageExclusive) {
            currentAnimator = animator;
        }
        // Every animator is tracked in runningAnimators from start to end (end also follows a
        // cancel), which canInteract reads.
        animator.addListener(animatorTracker);
        animator.start();
    }

    private boolean canInteract() {
        // True when nothing tracked is running, or when the single running animator is the wobble.
        // progressAnimator is never tracked; touchEnabled gates the main pass instead.
        return runningAnimators.isEmpty() || flipAnimator != null
                && runningAnimators.contains(flipAnimator) && runningAnimators.size() <= 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Order matters here. onUpEvent must see selectedCard before it is cleared below on
        // ACTION_UP or ACTION_CANCEL.
        gestureListener.handleTouchEvent(event);
        boolean result = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            selectedCard = null;
        }
        return result;
    }

    /**
     * onReadyToPick fires once near the end of the first pass; onCardSelected fires when a card
     * finishes moving into targetRect.
     */
    public interface CardGroupListener {

        void onReadyToPick();

        void onCardSelected(TodayCardView card);

    }

    /**
     * Read by buildSequence when startAnimation runs; changing it later has no effect until the
     * next start.
     */
    public enum CardMode {
        SHUFFLE_MODE,
        NORMAL_MODE
    }

    /**
     * Writes the position for phase into target; p1 and p2 are shared list entries and are only
     * read.
     */
    private interface Motion {

        void apply(CardPosition p1, CardPosition p2, float phase, CardPosition target);

    }

    private interface Easing {

        /**
         * Reshape the phase parameter.
         *
         * @param phase Input phase, ranged [0, 1].
         * @param index Card index.
         * @param total Total card count.
         * @return Easing result.
         */
        float ease(float phase, int index, int total);

    }

    /**
     * Linear interpolation with rounding; CardSequence uses it for a Step with no motion.
     */
    private class DirectMotion implements Motion {

        @Override
        public void apply(CardPosition p1, CardPosition p2, float phase, CardPosition target) {
            target.x = (int) (p1.x + (p2.x - p1.x) * phase + 0.5f);
            target.y = (int) (p1.y + (p2.y - p1.y) * phase + 0.5f);
            target.rotation = p1.rotation + (p2.rotation - p1.rotation) * phase;
        }

    }

    private class IdentityEasing implements Easing {

        @Override
        public float ease(float phase, int index, int total) {
            return phase;
        }

    }

    private class InterpolatorEasing implements Easing {

        private Interpolator interpolator;

        public InterpolatorEasing(Interpolator interpolator) {
            this.interpolator = interpolator;
        }

        @Override
        public float ease(float phase, int index, int total) {
            return interpolator.getInterpolation(phase);
        }

    }

    /**
     * Staggers cards in time: each card starts step = (1 - spread)/total after the one before it
     * in order and takes stride = spread + step to finish. Example: spread 0.5 and 22 cards give
     * step of about 0.0227; the first card moves over phase 0 to 0.523, the last over 0.477 to 1.
     */
    private class StaggerEasing implements Easing {

        private float spread;
        private boolean shuffled;
        private List<Integer> shuffledOrder;

        public StaggerEasing(float spread) {
            this(spread, true);
        }

        public StaggerEasing(float spread, boolean shuffled) {
            this.spread = spread;
            this.shuffled = shuffled;
        }

        @Override
        public float ease(float phase, int index, int total) {
            // The order is built on first use and reused by every later pass, so the stagger order
            // stays fixed for the view's life, sized by the first call's total.
            if (shuffledOrder == null) {
                buildOrder(total);
            }
            float step = (1 - spread) / total;
            float stride = spread + step;
            float value = phase - shuffledOrder.get(index) * step;
            if (value < 0) {
                return 0;
            } else {
                value = value / stride;
                return value <= 1 ? value : 1;
            }
        }

        private void buildOrder(int total) {
            shuffledOrder = new ArrayList<>(total);
            for (int i = 0; i < total; i++) {
                shuffledOrder.add(i);
            }
            // With shuffled false the order is randomized; with true, cards go in index order.
            // fanEasing passes false and DelayedEasing passes true.
            if (!shuffled) {
                Collections.shuffle(shuffledOrder);
            }
        }

    }

    /**
     * The first delayCount cards count as done (value 1); the rest are staggered among themselves,
     * and every result then passes through an accelerate-decelerate curve. With 10 of 22, cards 0
     * to 9 are at the destination from the start and cards 10 to 21 stagger over 12 slots.
     */
    private class DelayedEasing extends StaggerEasing {

        private int delayCount = 0;
        private Interpolator accelerator;

        public DelayedEasing(float spread, int delayCount) {
            super(spread);
            this.delayCount = delayCount;
            accelerator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public float ease(float phase, int index, int total) {
            float before = index < delayCount ? 1 : super.ease(phase, index - delayCount, total - delayCount);
            return accelerator.getInterpolation(before);
        }

    }

    /**
     * Maps overall progress to one Step and a phase inside it, writing card positions into a
     * reused buffer.
     */
    private class CardSequence {

        private List<Step> steps;
        private List<CardPosition> currentPositions;
        private int totalDuration = 0;

        public CardSequence(List<Step> steps) {
            this.steps = steps;
            // Fills DirectMotion and IdentityEasing into null fields, changing the Step objects
            // passed in.
            for (Step step : steps) {
                totalDuration += step.frameCount;
                if (step.motion == null) {
                    step.motion = new DirectMotion();
                }
                if (step.easing == null) {
                    step.easing = new IdentityEasing();
                }
            }
            // The card count comes from the first step, so the steps list must not be empty;
            // get(0) throws on an empty list.
            int cardCount = steps.get(0).fromPositions.size();
            currentPositions = new ArrayList<>(cardCount);
            for (int i = 0; i < cardCount; i++) {
                currentPositions.add(new CardPosition());
            }
        }

        public List<CardPosition> sample(float progress) {
            applyProgress(progress);
            return currentPositions;
        }

        private void applyProgress(float progress) {
            // Picks the step whose range holds progress, a boundary counting toward the earlier
            // step. Example with weights 1 and 2 (total 3): progress 0.5 gives ceil(1.5) = 2,
            // skips step one since 2 > 1, and runs step two at phase (1.5 - 1)/2 = 0.25; progress
            // 1 runs step two at phase 1. If no step matches, the buffer keeps its last values.
            int remainingFrames = (int) Math.ceil(totalDuration * progress);
            int accumulate = 0;

            for (Step step : steps) {
                if (remainingFrames <= step.frameCount) {
                    float stepPhase = (progress * totalDuration - accumulate) / step.frameCount;
                    applyStep(step, stepPhase);
                    break;
                }
                remainingFrames -= step.frameCount;
                accumulate += step.frameCount;
            }
        }

        private void applyStep(Step step, float stepPhase) {
            // Each card's phase goes through the easing first, so a staggered easing moves cards
            // at different times within one step.
            for (int i = 0; i < step.fromPositions.size(); i++) {
                step.motion.apply(step.fromPositions.get(i), step.toPositions.get(i),
                        step.easing.ease(stepPhase, i, step.fromPositions.size()),
                        currentPositions.get(i));
            }
        }

    }

    /**
     * One segment of the sequence: frameCount is its weight in the total, and card i moves from
     * fromPositions[i] to toPositions[i].
     */
    private class Step {

        public int frameCount;
        public List<CardPosition> fromPositions;
        public List<CardPosition> toPositions;
        public Motion motion;
        public Easing easing;

        public Step(int frameCount, List<CardPosition> fromPositions, List<CardPosition> toPositoins,
                    Motion motion, Easing easing) {
            this.frameCount = frameCount;
            this.fromPositions = fromPositions;
            this.toPositions = toPositoins;
            this.motion = motion;
            this.easing = easing;
        }
    }

    /**
     * Card center in pixels and rotation in degrees.
     */
    private class CardPosition {

        public int x;
        public int y;
        public float rotation;

        public CardPosition() {
        }

        public CardPosition(int x, int y, float rotation) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }
    }

    /**
     * Up to threshold (0.1) the card rises from p1 to p2 while swinging sideways on the parabola
     * centerOffset*2*(1-s)*s, which peaks at width/4 when s is 0.5. After that it circles around
     * p2 once, x offset running from 0 to -2*wobbleRadius and back, y squeezed to an eighth,
     * ending exactly on p2 at phase 1.
     */
    private class WobbleMotion implements Motion {

        private float threshold = 0.1f;
        /**
         * These initializers read the outer width and cardWidth when the motion is constructed,
         * using integer division.
         */
        private float centerOffset = width / 2;
        private float wobbleRadius = cardWidth / 6;

        @Override
        public void apply(CardPosition p1, CardPosition p2, float phase, CardPosition target) {
            if (phase <= threshold) {
                float step = phase / threshold;
                target.x = (int) (p1.x + centerOffset * 2 * (1 - step) * step + 0.5f);
                target.y = (int) (p1.y + (p2.y - p1.y) * step + 0.5f);
                target.rotation = p1.rotation + (p2.rotation - p1.rotation) * step;
            } else {
                float step = (phase - threshold) / (1 - threshold);
                target.x = (int) (p2.x + wobbleRadius
                        * Math.sin(Math.toRadians(90 + step * 360)) - wobbleRadius);
                target.y = (int) (p2.y + wobbleRadius
                        * Math.cos(Math.toRadians(90 + step * 360)) / 8);
                target.rotation = p2.rotation;
            }
        }

    }

    private class LinearMotion implements Motion {

        @Override
        public void apply(CardPosition p1, CardPosition p2, float phase, CardPosition target) {
            target.x = (int) (p1.x + (p2.x - p1.x) * phase + 0.5f);
            target.y = (int) (p1.y + (p2.y - p1.y) * phase + 0.5f);
            // Wraps the turn into ±90 degrees, so a card turns the short way modulo 180. Example:
            // 0 to 170 becomes a turn of -10, ending at -10 rather than 170.
            float rotationDelta = p2.rotation - p1.rotation;
            if (rotationDelta < -90) {
                rotationDelta += 180;
            } else if (rotationDelta > 90) {
                rotationDelta -= 180;
            }
            target.rotation = p1.rotation + rotationDelta * phase;
        }

    }

    /**
     * Interpolates angle and distance around (centerX, centerY), so cards sweep around the stack
     * point while moving outward instead of moving straight.
     */
    private class OrbitMotion implements Motion {

        private int centerX;
        private int centerY;

        public OrbitMotion(int centerX, int centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        @Override
        public void apply(CardPosition p1, CardPosition p2, float phase, CardPosition target) {
            // atan2(dx, dy) measures the angle from the +y axis, matching the sin for x and cos
            // for y used below and in randomCirclePositions.
            double angle1 = Math.toDegrees(Math.atan2(p1.x - centerX, p1.y - centerY));
            double radius1 = Math.sqrt((p1.x - centerX) * (p1.x - centerX)
                    + (p1.y - centerY) * (p1.y - centerY));
            double angle2 = Math.toDegrees(Math.atan2(p2.x - centerX, p2.y - centerY));
            double radius2 = Math.sqrt((p2.x - centerX) * (p2.x - centerX)
                    + (p2.y - centerY) * (p2.y - centerY));
            double angle = angle1 + (angle2 - angle1) * phase;
            double radius = radius1 + (radius2 - radius1) * phase;
            target.x = (int) (radius * Math.sin(Math.toRadians(angle)) + centerX + 0.5f);
            target.y = (int) (radius * Math.cos(Math.toRadians(angle)) + centerY + 0.5f);
            target.rotation = p1.rotation + (p2.rotation - p1.rotation) * phase;
        }

    }

    /**
     * Swings each card from its start point along a circle of the given radius while turning it,
     * using the same formula as arcPositions. From the stack at (centerX, statusBarOffset, 0),
     * phase 1 lands each card on its fan position.
     */
    private class DeckMotion implements Motion {

        private int radius;
        private boolean deckLogged = false;

        public DeckMotion(int radius) {
            this.radius = radius;
        }

        @Override
        public void apply(CardPosition p1, CardPosition p2, float phase, CardPosition target) {
            // The flag makes the block run on the first sampled frame of the deal and never again
            // for this view.
            if (!deckLogged) {
                deckLogged = true;
                if (com.ihs.app.c.c.a()) {
                    com.ihs.app.a.a_2.a("pv_daily_deck");
                }
                TodayTarotActivity.setSourcePosition("deck");
            }
            float angle = p1.rotation + (p2.rotation - p1.rotation) * phase;
            target.x = (int) (radius * Math.sin(Math.toRadians(angle)) + p1.x + 0.5f);
            target.y = (int) (radius * (1 - Math.cos(Math.toRadians(angle))) + p1.y + 0.5f);
            target.rotation = angle;
        }

    }

    /**
     * Base listener that adds a manual long press and up/cancel hooks; the anonymous subclass
     * below holds the card logic.
     */
    private static class CardGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Bound to the looper of the thread that builds the view, so onLongPress runs on that
         * thread.
         */
        private class LongPressHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LONG_PRESS:
                        // Passes the latest event copied in handleTouchEvent, so a drag started by
                        // long press uses the finger's current position.
                        onLongPress(lastEvent);
                        break;
                }
            }
        }

        private static final int LONG_PRESS = 2;
        private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
        private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

        private LongPressHandler longPressHandler = new LongPressHandler();
        private MotionEvent lastEvent;

        @Override
        public boolean onDown(MotionEvent e) {
            longPressHandler.removeMessages(LONG_PRESS);
            // The long press fires at down time + tap timeout + long press timeout, on the uptime
            // clock that sendEmptyMessageAtTime expects, unless a scroll, up or cancel removes it
            // first.
            longPressHandler.sendEmptyMessageAtTime(LONG_PRESS, e.getDownTime()
                    + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            longPressHandler.removeMessages(LONG_PRESS);
            return true;
        }

        public void handleTouchEvent(MotionEvent event) {
            // onTouchEvent calls this before the detector, so lastEvent is the current event when
            // the detector calls back; a new copy is obtained for every event.
            lastEvent = MotionEvent.obtain(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    onUpEvent();
                    longPressHandler.removeMessages(LONG_PRESS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onCancelEvent();
                    longPressHandler.removeMessages(LONG_PRESS);
                    break;
            }
        }

        /**
         * Hooks for the subclass, run before the pending long press is removed.
         */
        public void onUpEvent() {
        }

        public void onCancelEvent() {
        }

    }

    /**
     * Center and radius of the circle the shifted fan lies on; onUpEvent measures drag distance
     * against them.
     */
    private int centerX;
    private int centerY;
    private float radius;

    private int width;
    private int height;
    private int cardWidth;
    private int cardHeight;

    private List<CardPosition> offscreenPositions;
    private List<CardPosition> stackPositions;
    private List<CardPosition> circlePositions;
    private List<CardPosition> outerCirclePositions;
    private List<CardPosition> arcPositions;
    private List<CardPosition> shiftedArcPositions;
    private List<CardPosition> lowerArcPositions;

    private Motion spreadMotion;
    private Motion linearMotion;
    private Motion orbitMotion;
    private Motion deckMotion;

    /**
     * Kept for the view's life, so their lazily built stagger orders are reused across passes.
     */
    private Easing shuffleEasing = new DelayedEasing(0.5f, 10);
    private Easing fanEasing = new StaggerEasing(0.5f, false);

    private CardSequence sequence;
    private ObjectAnimator progressAnimator;

    private float progress = 0.0f;
    /**
     * Progress above which onReadyToPick fires; set by buildSequence.
     */
    private float completionThreshold = 0.0f;

    private List<TodayCardView> cardViews = new ArrayList<>();
    /**
     * Replaced by buildSequence and startQuickShuffle before each animator is created.
     */
    private long duration = 8000;
    private boolean listenerNotified = false;
    private CardGroupListener listener;
    private GestureDetectorCompat gestureDetector;
    private CardMode mode = CardMode.NORMAL_MODE;
    /**
     * Card under the finger for the current gesture: set by cardTouchListener on ACTION_DOWN,
     * cleared by onTouchEvent on up or cancel, or by onDown when a press is rejected.
     */
    private TodayCardView selectedCard;
    /**
     * Animators between start and end; canInteract treats anything but the wobble as busy.
     */
    private Set<Animator> runningAnimators = new HashSet<>();
    private Animator currentAnimator;
    private Animator flipAnimator;
    private Animator moveAnimator;
    /**
     * False until a startAnimation pass ends.
     */
    private boolean touchEnabled = false;
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Runs the tap wobble and its delayed selection; onDown removes everything pending on it.
     */
    private Handler handler = new Handler();
    private Runnable flipRunnable;
    private Runnable selectRunnable;
    private Runnable restoreRunnable;
    /**
     * Pose of selectedCard at ACTION_DOWN, used to put it back after a drag, a long press or a
     * cancel.
     */
    private float originalRotation;
    private float originalTranslationX;
    private float originalTranslationY;
    private TodayCardView flippingCard;
    private float zoomWidth;
    private float zoomHeight;
    private RectF targetRect;

    private AnimatorListenerAdapter animatorTracker = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            runningAnimators.add(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            runningAnimators.remove(animation);
        }

    };
    /**
     * Returns false so the card never consumes the event; it goes on to lower cards and then to
     * this view's onTouchEvent. The topmost card under the finger sees it first and claims
     * selectedCard, so lower cards find it set and are skipped.
     */
    private OnTouchListener cardTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isSelected() && (moveAnimator != null || canInteract())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && selectedCard == null) {
                    selectedCard = (TodayCardView) v;
                    originalRotation = selectedCard.getRotation();
                    originalTranslationX = selectedCard.getTranslationX();
                    originalTranslationY = selectedCard.getTranslationY();
                }
            }
            return false;
        }

    };
    private CardGestureListener gestureListener = new CardGestureListener() {

        private boolean doubleTapped;
        private boolean longPressed;
        private boolean longPressDragStarted;
        private boolean scrolled;
        private TodayCardView pressedCard;

        @Override
        public boolean onDown(MotionEvent e) {
            // onDoubleTap sets doubleTapped just before the detector calls onDown for the second
            // press, so that press is accepted without resetting the gesture state.
            if (doubleTapped) {
                return true;
            }

            // Rejected presses return false, so this view declines the gesture and gets no further
            // events from it.
            if (!touchEnabled || !canInteract() || (flippingCard != null && selectedCard == flippingCard)) {
                selectedCard = null;
                return false;
            }

            // Drops pending wobble and delayed move runnables. Cancelling the wobble runs
            // restoreCard through its cancel listener, which also clears selectRunnable and
            // restoreRunnable, so the checks below see them only when no wobble was running.
            handler.removeCallbacksAndMessages(null);
            if (flipAnimator != null) {
                flipAnimator.cancel();
            }

            // Pressing the card tapped last while its selectRunnable is still set moves it
            // straight to the target and ends this gesture.
            boolean handleNextMove = pressedCard != null && pressedCard == selectedCard;
            if (handleNextMove && selectRunnable != null) {
                selectRunnable.run();
                selectedCard = null;
                return false;
            }

            // Any other press snaps the previously tapped card back.
            if (restoreRunnable != null) {
                restoreRunnable.run();
            }
            if (selectedCard != null && selectedCard.isSelected()) {
                selectedCard = null;
                return false;
            }
            // super schedules the long press; the flags start clean for the new gesture.
            super.onDown(e);
            scrolled = false;
            longPressed = false;
            longPressDragStarted = false;
            return true;
        }

        @Override
        public void onUpEvent() {
            if (doubleTapped) {
                doubleTapped = false;
            }

            // Example, width 1080 and cardHeight 240: radius 648 and touchRadius sqrt(108² + 180²)
            // ≈ 210, so the card's center must end more than about 858 px from (centerX, centerY),
            // and targetRect must be set, for the card to be picked; otherwise it goes back.
            if (scrolled) {
                if (selectedCard != null) {
                    double distance = Math.sqrt(
                            ((selectedCard.getTranslationX() + cardWidth / 2.0) - centerX)
                                    * ((selectedCard.getTranslationX() + cardWidth / 2.0) - centerX)
                                    + ((selectedCard.getTranslationY() + cardHeight / 2.0) - centerY)
                                    * ((selectedCard.getTranslationY() + cardHeight / 2.0) - centerY));
                    double touchRadius = Math.sqrt(touchOffsetX * touchOffsetX + touchOffsetY * touchOffsetY);
                    if (targetRect != null && distance > radius + touchRadius) {
                        moveToTarget(selectedCard);
                    } else if (selectedCard != null) {
                        restoreCard(selectedCard, originalRotation, originalTranslationX, originalTranslationY);
                    }
                }
            } else if (longPressed) {
                if (selectedCard != null) {
                    restoreCard(selectedCard, originalRotation, originalTranslationX, originalTranslationY);
                }
            }
        }

        @Override
        public void onCancelEvent() {
            if (selectedCard != null) {
                restoreCard(selectedCard, originalRotation, originalTranslationX, originalTranslationY);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps after a long press or off any card are ignored.
            if (longPressed || selectedCard == null) {
                return false;
            }

            pressedCard = selectedCard;
            final TodayCardView card = pressedCard;
            // These locals capture the pose at tap time and shadow the fields of the same names.
            final float originalRotation = card.getRotation();
            final float originalTranslationX = card.getTranslationX();
            final float originalTranslationY = card.getTranslationY();
            // Wobbles the card now, then moves it to the target 1000 ms later unless onDown clears
            // the handler first.
            flipRunnable = new Runnable() {

                @Override
                public void run() {
                    wobbleCard(card);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            moveToTarget(card);
                        }

                    }, 1000);
                }

            };
            selectRunnable = new Runnable() {

                @Override
                public void run() {
                    moveToTarget(card);
                }

            };
            restoreRunnable = new Runnable() {

                @Override
                public void run() {
                    restoreCard(card, originalRotation, originalTranslationX, originalTranslationY);
                }

            };
            // Waits the double-tap timeout so a second tap can remove this in onDoubleTap and
            // select the card at once.
            handler.postDelayed(flipRunnable, ViewConfiguration.getDoubleTapTimeout());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTapped = true;
            // selectedCard is already set for the second press, because the card touch listener
            // runs before this view's onTouchEvent.
            if (selectedCard != null && selectedCard == pressedCard) {
                handler.removeCallbacks(flipRunnable);
                moveToTarget(selectedCard);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Set even when no card is held, so the following tap up is not treated as a tap.
            longPressed = true;

            // e is lastEvent, which is null until an event has passed through handleTouchEvent.
            if (e == null || selectedCard == null) {
                return;
            }

            handler.removeCallbacks(flipRunnable);
            longPressDragStarted = true;
            startDrag(selectedCard, e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // super removes the pending long press.
            super.onScroll(e1, e2, distanceX, distanceY);
            scrolled = true;

            if (selectedCard == null) {
                return false;
            }

            handler.removeCallbacks(flipRunnable);

            // The first scroll starts a drag from the down event, pulling the card under the
            // finger; later scrolls only move it.
            if (!longPressDragStarted && selectedCard != null) {
                longPressDragStarted = true;
                startDrag(selectedCard, e1);
            }

            // distanceX and distanceY are last minus current position, so subtracting them makes
            // the card follow the finger.
            selectedCard.setTranslationX(selectedCard.getTranslationX() - distanceX);
            selectedCard.setTranslationY(selectedCard.getTranslationY() - distanceY);
            return true;
        }

    };

}
