/*
 * Animates 22 card images inside this layout through a scripted intro and then lets the user pick
 * cards by touch. A linear progress animator calls setProgress, which samples a Timeline of
 * keyframes and moves every card by translation and rotation. Each keyframe pairs a from-pose list
 * and a to-pose list with a Transition2 that shapes the path and an Easing that shapes each card's
 * timing. When the intro animator ends touch is enabled, and a custom gesture listener turns taps,
 * double taps, long presses and drags into lift, return and fly animations. A chosen card flies
 * into targetRect, is hidden and reported through CardGroupListener. playOutro moves the remaining
 * cards down half a screen and hides the view, and reset hides and unselects every card for
 * another playIntro.
 */
package com.nortara.tarotcard.collect.view;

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
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Cards are plain children laid out at this view's top-left corner. Every later position comes
 * from translationX/Y and rotation, so pose coordinates are card centers in this view's space.
 */
public class CardGroupView extends FrameLayout {
    
    /**
     * Entrance easing: cards 0 to 9 count as already arrived, while cards 10 to 21 start one after
     * another in index order.
     */
    private Easing delayedEasing = new DelayedEasing(0.5F, 10);
    /**
     * Shuffles the card order on first use and keeps it, so every replay of the regroup step uses
     * the same order for this view.
     */
    private Easing staggerEasing = new StaggeredEasing(0.5F, false);
    /**
     * Last value passed to setProgress, from 0 to 1 over the whole timeline.
     */
    private float progress = 0;
    /**
     * Progress after which listener.onProgressReached fires; buildTimeline sets it one duration
     * unit before the end, 15/16 for the intro.
     */
    private float notifyProgress = 0;
    private List<RoundImageView> cards = new ArrayList<>();
    /**
     * Length in milliseconds for the next animator made by createProgressAnimator; buildTimeline
     * makes it 500 ms per keyframe unit and playOutro sets 500.
     */
    private long duration = 8000L;
    /**
     * Makes onProgressReached fire once per run; reset clears it.
     */
    private boolean notified = false;
    /**
     * Animators started through startAnimation that are still running; animatorListener adds and
     * removes them and isIdle reads the set. The progress animator is not tracked here.
     */
    private Set<Animator> runningAnimators = new HashSet<>();
    /**
     * Checked by onDown; the intro animator's end listener sets it true and reset sets it false.
     */
    private boolean touchEnabled = false;
    /**
     * How far liftCard moves a tapped card toward its own top edge, in pixels converted from 30 dp
     * once for the class.
     */
    private static final int liftDistance = DimenUtils.dpToPx(30);
    /**
     * Runs the delayed tap steps; onDown removes every pending callback and message on it before
     * handling a new press.
     */
    private Handler handler = new Handler();
    
    /**
     * Screen size, not this view's size, drives all card and pose geometry.
     */
    private int screenWidth;
    private int screenHeight;
    // 卡牌大小
    private int cardWidth;
    private int cardHeight;
    
    /**
     * Center of the circle that shiftedPoses lie on: the arc's top point moved down a quarter
     * screen, with the circle center one radius below that. onUp measures dropped cards from here.
     */
    private int centerX;
    private int centerY;
    /**
     * Equal to the arc radius; a card dropped farther than this plus touchRadius from the center
     * is sent to targetRect.
     */
    private float targetRadius;
    /**
     * Destination for chosen cards in this view's coordinates; when null, drags always snap back.
     */
    private RectF targetRect;
    
    /**
     * Each pose list holds 22 entries indexed by card, built once in initPositions and reused on
     * every playIntro.
     */
    private List<CardPose> bottomPoses;
    private List<CardPose> centerPoses;
    private List<CardPose> fanPoses;
    private List<CardPose> spreadPoses;
    private List<CardPose> arcPoses;
    private List<CardPose> shiftedPoses;
    private List<CardPose> lowerPoses;
    private Transition2 entranceTransition;
    private Transition2 rotateTransition;
    private Transition2 orbitTransition;
    private Transition2 arcTransition;
    /**
     * Sequence sampled by setProgress; replaced by buildTimeline and by playOutro.
     */
    private Timeline timeline;
    
    /**
     * Point of the card, three quarters across and down, that beginDrag brings under the finger;
     * also sizes the drop margin in onUp.
     */
    private int grabOffsetX;
    private int grabOffsetY;
    private GestureDetectorCompat gestureDetector;
    /**
     * Drives setProgress from 0 to 1; reused by playIntro, replaced by playOutro, which clears it
     * when it ends.
     */
    private ObjectAnimator progressAnimator;
    /**
     * Holds only animators started with notify true, the drag pick-up, so the next startAnimation
     * call cancels them.
     */
    private Animator currentAnimator;
    /**
     * Keeps runningAnimators in step with what is playing; cancel also ends an animator, so
     * cancelled ones are removed too.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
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
     * The lift animation while it runs; isIdle still counts the view as idle with only this
     * running, and onDown cancels it.
     */
    private Animator wobbleAnimator;
    /**
     * Card being lifted; onDown refuses presses on it.
     */
    private View animatingCard;
    /**
     * Last card-return animation while it runs; touchListener lets a new card be captured during
     * it even when not idle.
     */
    private Animator returnAnimator;
    /**
     * Tap flow set by onSingleTapUp: pressRunnable lifts and later flies the card, confirmRunnable
     * flies it at once on a second tap, resetRunnable puts it back. returnCard and flyToTarget
     * clear the last two.
     */
    private Runnable pressRunnable;
    private Runnable confirmRunnable;
    private Runnable resetRunnable;
    private CardGroupListener listener;
    
    public CardGroupView(Context context) {
        this(context, null);
    }
    
    public CardGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CardGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = AppUtils.getScreenWidth(context);
        screenHeight = AppUtils.getScreenHeight(context);
        
        // Seven and a half cards span the screen width and height follows a 0.576 width-to-height
        // ratio; a 1080 px screen gives 144 by 250 px.
        cardWidth = (int) (screenWidth / 7.5f);
        cardHeight = (int) (cardWidth / 0.576);
        
        // With a 144 by 250 card this is 108 by 187 px.
        grabOffsetX = (int) (3f * cardWidth / 4);
        grabOffsetY = (int) (3f * cardHeight / 4);
        
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        // The detector's own long press is off; TouchGestureListener posts its own, and
        // onSingleTapUp relies on the longPressed flag it sets.
        gestureDetector.setIsLongpressEnabled(false);
        
        // initPositions needs cardWidth and cardHeight, and the transitions it builds read
        // screenWidth and cardWidth in their field initializers, so this order must hold.
        initPositions();
        createCards(context);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops setProgress from running on a detached view.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }
    
    private void createCards(Context context) {
        // The loop index is also the index into every pose list and the Easing order.
        for (int i = 0; i < 22; i++) {
            RoundImageView imageView = new RoundImageView(context);
            imageView.setImageResource(R.drawable.j2);
            imageView.setOnTouchListener(touchListener);
            imageView.setShapeMode(1);
            imageView.setRadius(DimenUtils.dpToPx(4));
            imageView.setLayerType(LAYER_TYPE_HARDWARE, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LayoutParams(cardWidth, cardHeight));
            // Hidden until placeCard first positions it.
            imageView.setVisibility(View.GONE);
            cards.add(imageView);
            
            // Children draw in add order, so higher indices are on top.
            addView(imageView);
        }
    }
    
    /**
     * placeCard sets translation and rotation but never scale, so the scale left by flyToTarget is
     * undone here; the next setProgress overwrites the other transforms.
     */
    public void reset() {
        Iterator<RoundImageView> iter = cards.iterator();
        while (iter.hasNext()) {
            RoundImageView card = iter.next();
            card.setScaleX(1);
            card.setScaleY(1);
            card.setVisibility(View.GONE);
            // Unselected cards are moved by placeCard and accepted by touchListener again.
            card.setSelected(false);
        }
        notified = false;
        setTouchEnabled(false);
    }
    
    private void initPositions() {
        // Arc radius: 0.6 of screen width, 648 px on a 1080 px screen.
        int radius = (int) (screenWidth * 0.6f);
        centerX = screenWidth / 2;
        // Vertical middle below the status bar, plus the quarter-screen shift of shiftedPoses,
        // plus one radius.
        centerY = (screenHeight - DimenUtils.getStatusBarHeight(getContext())) / 2 + screenHeight / 4
                + radius;
        targetRadius = radius;
        int spreadRadius = cardHeight;
        
        // One Random per view, so the fan and spread layouts stay fixed for the view's lifetime.
        Random random = new Random();
        List<Float> rotations = new ArrayList<>();
        // Evenly spaced angles, 360/22 ≈ 16.4 degrees apart.
        for (int i = 0; i < 22; i++) {
            float rotation = 360f * i / 22;
            rotations.add(rotation);
        }
        // The same shuffled list feeds computeFan and jitterPoses, so each card starts from the
        // same base angle in fan and spread.
        Collections.shuffle(rotations, random);
        
        // All 22 entries are one CardPose object below the screen, tilted 70 degrees; sharing
        // works because transitions only write to their target pose.
        bottomPoses = new ArrayList<>(
                Collections.nCopies(22, new CardPose(centerX, screenHeight + cardHeight,
                        70.0f)));
        
        // Upright stack in the middle of the area below the status bar.
        centerPoses = new ArrayList<>(
                Collections.nCopies(22, new CardPose(centerX, (screenHeight - DimenUtils.getStatusBarHeight(getContext())) / 2, 0.0f)));
        
        // Ring of radius cardHeight around the middle, with position jitter of ±cardHeight/6 and
        // angle jitter of ±15 degrees.
        fanPoses = computeFan(centerX,
                (screenHeight - DimenUtils.getStatusBarHeight(getContext())) / 2,
                spreadRadius,
                cardHeight / 6,
                15.0f,
                rotations,
                random);
        
        // Looser ring: base angle jitter of ±360 degrees, position jitter of ±cardHeight/2, and
        // rotation within ±180 of the fan rotation.
        spreadPoses = jitterPoses(fanPoses,
                centerX,
                (screenHeight - DimenUtils.getStatusBarHeight(getContext())) / 2,
                spreadRadius,
                cardHeight / 2,
                180.0f,
                rotations,
                360.0f,
                random);
        
        // Cards along the top of a circle of this radius, from -33 to 33 degrees.
        arcPoses = computeArc(centerX,
                (screenHeight - DimenUtils.getStatusBarHeight(getContext())) / 2,
                radius,
                -33.0f,
                33.0f);
        
        // Arc moved down a quarter screen, where cards rest after the intro; lowerPoses moves it
        // another half screen for the outro.
        shiftedPoses = shiftPoses(arcPoses, screenHeight / 4);
        lowerPoses = shiftPoses(shiftedPoses, screenHeight / 2);
        
        entranceTransition = new EntranceTransition();
        rotateTransition = new RotationTransition();
        // Spirals around the middle, the same point the fan and spread circle around.
        orbitTransition = new SpiralTransition(centerX,
                (screenHeight - DimenUtils.getStatusBarHeight(getContext())) / 2);
        arcTransition = new ArcTransition(radius);
    }
    
    /**
     * Rebuilt on every playIntro; the pose lists are reused, only keyframes and timing are new,
     * and Timeline fills null easings and transitions with linear ones.
     */
    private void buildTimeline() {
        List<Keyframe2> keyframes = new ArrayList<>();
        // Durations are relative units. Cards rise from below into the center stack, then hold for
        // one unit.
        keyframes.add(new Keyframe2(4, bottomPoses, centerPoses, entranceTransition, delayedEasing));
        keyframes.add(new Keyframe2(1, centerPoses, centerPoses, null, null));
        // Center to fan with turns of at most 90 degrees, then three units spiralling from fan to
        // spread.
        keyframes.add(new Keyframe2(1, centerPoses, fanPoses, rotateTransition, null));
        keyframes.add(new Keyframe2(3, fanPoses, spreadPoses, orbitTransition, null));
        // Back to the center in shuffled staggered order, then hold for two units.
        keyframes.add(new Keyframe2(2, spreadPoses, centerPoses, rotateTransition, staggerEasing));
        keyframes.add(new Keyframe2(2, centerPoses, centerPoses, null, null));
        // Slide out along the arc circle, slowing at the end, then drop a quarter screen with a
        // small overshoot.
        keyframes.add(new Keyframe2(1,
                centerPoses,
                arcPoses,
                arcTransition,
                new InterpolatorEasing(new DecelerateInterpolator())));
        keyframes.add(new Keyframe2(2,
                arcPoses,
                shiftedPoses,
                null,
                new InterpolatorEasing(new OvershootInterpolator(1f))));
    
        // Sum of units: 4+1+1+3+2+2+1+2 = 16.
        int totalDuration = 0;
        for (Keyframe2 keyframe : keyframes) {
            totalDuration += keyframe.duration;
        }
        
        // One unit before the end: 15/16 = 0.9375, midway through the final drop.
        notifyProgress = (totalDuration - 1f) / totalDuration;
        // 500 ms per unit, so 16 units give 8000 ms.
        duration = (long) (8000f * totalDuration / 16);
        timeline = new Timeline(keyframes);
    }
    
    /**
     * The parameters centerX and centerY shadow the fields. Each card goes on the circle at its
     * angle from rotations, then position and angle are jittered.
     */
    private List<CardPose> computeFan(int centerX, int centerY, int spreadRadius, int jitterRange,
            float jitterDeg, List<Float> rotations, Random random) {
        List<CardPose> poses = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            CardPose pose = new CardPose();
            float rotation = rotations.get(i);
            
            // sin feeds x and cos feeds y, so angle 0 is straight down on screen and 90 is to the
            // right.
            pose.x = (int) (spreadRadius * Math.sin(Math.toRadians(rotation)) + centerX + 0.5);
            // Compound assignment casts back to int, so the float jitter is truncated toward zero.
            pose.x += jitterRange * (random.nextFloat() * 2 - 1);
            
            // 位置抖动
            pose.y = (int) (spreadRadius * Math.cos(Math.toRadians(rotation)) + centerY + 0.5);
            pose.y += jitterRange * (random.nextFloat() * 2 - 1);
            
            // 角度抖动
            pose.rotation = (float) Math.toDegrees(Math.atan2(pose.y - centerY, pose.x - centerX));
            // The rotation before jitter is the direction from the center as atan2 gives it,
            // measured from +x; a card straight below gets 90 degrees.
            pose.rotation += jitterDeg * (random.nextFloat() * 2 - 1);
            
            poses.add(pose);
        }
        return poses;
    }
    
    /**
     * Builds the spread from the fan: each base angle gets up to ±rotationJitter, the card goes on
     * the same circle, and its rotation is its fan rotation plus up to ±jitterDeg.
     */
    private List<CardPose> jitterPoses(List<CardPose> fanPoses, int centerX, int centerY,
            int spreadRadius, int jitterRange, float jitterDeg, List<Float> rotations,
            float rotationJitter, Random random) {
        List<CardPose> poses = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            CardPose fanPose = fanPoses.get(i);
            CardPose pose = new CardPose();
            // With rotationJitter 360 the angle can land anywhere on the circle.
            float jitteredRotation =
                    rotations.get(i) + rotationJitter * (random.nextFloat() * 2 - 1);
            pose.x = (int) (spreadRadius * Math.sin(Math.toRadians(jitteredRotation)) + centerX + 0.5);
            // 位置抖动
            pose.x += jitterRange * (random.nextFloat() * 2 - 1);
            pose.y = (int) (spreadRadius * Math.cos(Math.toRadians(jitteredRotation)) + centerY + 0.5);
            // 位置抖动
            pose.y += jitterRange * (random.nextFloat() * 2 - 1);
            // 角度抖动
            pose.rotation = fanPose.rotation + jitterDeg * (random.nextFloat() * 2 - 1);
            
            poses.add(pose);
        }
        return poses;
    }
    
    /**
     * Places 22 cards at equal angle steps on a circle whose top point is (centerX, centerY) and
     * whose center is radius below it; each card is rotated by its angle so it leans along the
     * arc.
     */
    private List<CardPose> computeArc(int centerX, int centerY, int radius, float startAngle,
            float endAngle) {
        List<CardPose> poses = new ArrayList<>();
        // 66/22 = 3 degrees per card.
        float angleStep = (endAngle - startAngle) / 22;
        for (int i = 0; i < 22; i++) {
            CardPose pose = new CardPose();
            // The half-step offset centers cards in the range: angles -31.5, -28.5 … 31.5.
            float rotation = startAngle + (i + 0.5f) * angleStep;
            pose.x = (int) (radius * Math.sin(Math.toRadians(rotation)) + centerX + 0.5);
            // 1 - cos keeps the arc's middle at centerY and lowers the ends; with radius 648 the
            // card at 31.5 degrees sits about 339 px right and 96 px below the top.
            pose.y = (int) (radius * (1 - Math.cos(Math.toRadians(rotation))) + centerY + 0.5);
            pose.rotation = rotation;
            poses.add(pose);
        }
        return poses;
    }
    
    /**
     * Copies each pose with y moved by shiftY into new objects, leaving the source list untouched.
     */
    private List<CardPose> shiftPoses(List<CardPose> poses, int shiftY) {
        List<CardPose> shifted = new ArrayList<>();
        
        for (int i = 0; i < 22; i++) {
            CardPose pose = poses.get(i);
            CardPose newPose = new CardPose();
            newPose.x = pose.x;
            newPose.y = pose.y + shiftY;
            newPose.rotation = pose.rotation;
            shifted.add(newPose);
        }
        return shifted;
    }
    
    /**
     * Starts the intro from progress 0; touch becomes enabled when the animator ends.
     */
    public void playIntro() {
        buildTimeline();
        // The end listener is attached once, when the animator is first made.
        if (progressAnimator == null) {
            progressAnimator = createProgressAnimator();
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    setTouchEnabled(true);
                }
            });
        } else {
            // end() jumps a running animation to its final value and fires its end callbacks
            // before the restart.
            progressAnimator.end();
        }
        progressAnimator.start();
    }
    
    /**
     * Moves the resting arc down half a screen in 500 ms, then hides the whole view.
     */
    public void playOutro() {
        duration = 500L;
        // No easing or transition, so Timeline fills in linear ones.
        timeline = new Timeline(Collections.singletonList(new Keyframe2(1, shiftedPoses, lowerPoses, null, null)));
        
        progressAnimator = createProgressAnimator();
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                // Cleared so the next playIntro builds a fresh animator with the touch-enabling
                // listener.
                progressAnimator = null;
            }
        });
        progressAnimator.start();
    }
    
    /**
     * ObjectAnimator finds setProgress by the property name at run time; the duration field is
     * read now, so it must be set before this call.
     */
    private ObjectAnimator createProgressAnimator() {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(this, "Progress", 0f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }
    
    private float getProgress() {
        return progress;
    }
    
    /**
     * Kept from code shrinking because ObjectAnimator calls it by reflection.
     */
    @Keep
    public void setProgress(float progress) {
        this.progress = progress;
        // Timeline returns its own reused list; it is only read here.
        List<CardPose> poses = timeline.sample(progress);
        for (int index = 0; index < poses.size(); index++) {
            placeCard(cards.get(index), poses.get(index));
        }
        // notified makes this fire once although progress keeps rising past the threshold.
        if (!notified && progress > notifyProgress) {
            notified = true;
            if (listener != null) {
                listener.onProgressReached();
            }
        }
        requestLayout();
    }
    
    /**
     * Pose x and y are card centers, so half the card size is subtracted to get the top-left
     * translation.
     */
    private void placeCard(AppCompatImageView cardView, CardPose pose) {
        // Selected cards have flown to the target and are left alone.
        if (cardView.isSelected()) {
            return;
        }
        if (!(cardView.getVisibility() == VISIBLE)) {
            cardView.setVisibility(VISIBLE);
        }
        cardView.setTranslationX(pose.x - cardWidth / 2);
        cardView.setTranslationY(pose.y - cardHeight / 2);
        cardView.setRotation(pose.rotation);
    }
    
    public void setOnCardGroupListener(CardGroupListener listener) {
        this.listener = listener;
    }
    
    /**
     * 设置是否允许操作卡牌
     * @param enable 是否允许
     */
    public void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
    }
    
    /**
     * 设置选中的卡牌对应的View的位置
     * @param rect rect
     */
    public void setTargetRectF(RectF rect) {
        // flyToTarget reads this without a null check, so a tap needs it set beforehand; onUp
        // checks it for null.
        targetRect = rect;
    }
    
    /**
     * Maps a keyframe's local progress to one card's progress; order is the card index and period
     * the card count.
     */
    private interface Easing {
        float ease(float progress, int order, int period);
    }
    
    private class LinearEasing implements Easing {
        @Override
        public float ease(float progress, int order, int period) {
            return progress;
        }
    }
    
    /**
     * Plays keyframes back to back; each one's share of total progress is its duration over the
     * sum.
     */
    private class Timeline {
        private List<Keyframe2> steps;
        private int totalDuration = 0;
        private List<CardPose> currentPoses;
        
        public Timeline(List<Keyframe2> steps) {
            // Null easing and transition are replaced in the Keyframe2 itself, so the defaults
            // stay for later samples.
            this.steps = steps;
            for (Keyframe2 keyframe : steps) {
                totalDuration += keyframe.duration;
                if (keyframe.easing == null) {
                    keyframe.easing = new LinearEasing();
                }
                if (keyframe.transition == null) {
                    keyframe.transition = new LinearTransition();
                }
            }
            // Needs at least one keyframe; currentPoses is written in place on each sample, so
            // callers always get the same list.
            int count = steps.get(0).fromPoses.size();
            currentPoses = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                currentPoses.add(new CardPose());
            }
        }
        
        public List<CardPose> sample(float progress) {
            advance(progress);
            return currentPoses;
        }
        
        private void advance(float progress) {
            // Finds the keyframe holding progress: progress 0.3 of 16 units is 4.8, ceil 5; after
            // the 4-unit entrance 1 remains, which fits the 1-unit hold, giving local progress
            // (4.8 - 4)/1 = 0.8.
            int totalProcessed = (int) Math.ceil(progress * totalDuration);
            int processed = 0;
            for (Keyframe2 keyframe : steps) {
                // <= puts an exact boundary in the earlier keyframe at local progress 1; progress
                // 0 gives 0 in the first.
                if (totalProcessed <= keyframe.duration) {
                    applyStep(keyframe,
                            (progress * totalDuration - processed) / keyframe.duration);
                    break;
                }
                
                totalProcessed -= keyframe.duration;
                processed += keyframe.duration;
            }
        }
        
        /**
         * Each card's pose comes from its own from and to entries and eased progress, and is
         * written into currentPoses.
         */
        private void applyStep(Keyframe2 keyframe, float progress) {
            for (int i = 0; i < keyframe.fromPoses.size(); i++) {
                keyframe.transition.apply(keyframe.fromPoses.get(i),
                        keyframe.toPoses.get(i),
                        keyframe.easing.ease(progress, i, keyframe.fromPoses.size()),
                        currentPoses.get(i));
            }
        }
    }
    
    /**
     * duration is in relative units, not milliseconds.
     */
    private class Keyframe2 {
        public int duration;
        public List<CardPose> fromPoses;
        public List<CardPose> toPoses;
        public CardGroupView.Transition2 transition;
        public CardGroupView.Easing easing;
        
        public Keyframe2(int duration, List<CardPose> fromPoses,
                List<CardPose> toPoses, CardGroupView.Transition2 transition, CardGroupView.Easing easing) {
            this.duration = duration;
            this.fromPoses = fromPoses;
            this.toPoses = toPoses;
            this.transition = transition;
            this.easing = easing;
        }
    }
    
    /**
     * Same curve for every card.
     */
    private class InterpolatorEasing implements Easing {
        private Interpolator interpolator;
        
        public InterpolatorEasing(Interpolator interpolator) {
            this.interpolator = interpolator;
        }
        
        @Override
        public float ease(float progress, int order, int period) {
            return interpolator.getInterpolation(progress);
        }
    }
    
    /**
     * Gives each card a window of the keyframe: windows start itemDelay apart in the chosen order
     * and last itemSpan, so the last one ends exactly at 1.
     */
    private class StaggeredEasing implements Easing {
        // 每个元素最大进度（按照比例缩小）
        private float span;
        // 是否顺序播放，否则随机播放
        private boolean ordered;
        // 调整播动画的顺序
        private List<Integer> order;
        
        public StaggeredEasing(float span) {
            this(span, true);
        }
        
        public StaggeredEasing(float span, boolean ordered) {
            this.span = span;
            this.ordered = ordered;
        }
        
        @Override
        public float ease(float progress, int order, int period) {
            // The order is built on first call from that call's period and cached for this
            // instance.
            if (this.order == null) {
                computeOrder(period);
            }
            // With 22 cards and span 0.5: itemDelay = 0.5/22 ≈ 0.0227 and itemSpan ≈ 0.5227; slot
            // 21 starts at ≈ 0.477 and reaches 1 at progress 1.
            float itemDelay = (1f - span) / period;
            float itemSpan = span + itemDelay;
            // this.order maps card index to start slot; the parameter order is the card index.
            float realProgress = progress - this.order.get(order) * itemDelay;
            if (realProgress < 0) {
                return 0f;
            } else if (realProgress / itemSpan <= 1) {
                return realProgress / itemSpan;
            } else {
                return 1f;
            }
        }
        
        private void computeOrder(int count) {
            order = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
            if (!ordered) {
                Collections.shuffle(order);
            }
        }
    }
    
    /**
     * Leaves the first delay cards at full progress, staggers the rest in index order over their
     * own count, then applies ease-in-out.
     */
    private class DelayedEasing extends StaggeredEasing {
        // 延迟的元素数量
        private int delay = 0;
        
        private Interpolator interpolator;
        
        public DelayedEasing(float span, int delay) {
            super(span);
            this.delay = delay;
            interpolator = new AccelerateDecelerateInterpolator();
        }
        
        @Override
        public float ease(float progress, int order, int period) {
            // With delay 10 and 22 cards, cards 0-9 get 1 and card 10 takes slot 0 of 12;
            // itemDelay = 0.5/12 ≈ 0.042, so card 21 starts at ≈ 0.458 of the keyframe.
            float delayedProgress =
                    order < delay ? 1f : super.ease(progress, order - delay, period - delay);
            return interpolator.getInterpolation(delayedProgress);
        }
    }
    
    /**
     * Writes the pose between from and to at eased progress into target; the implementations here
     * only read from and to, which lets pose lists share objects.
     */
    private interface Transition2 {
        void apply(CardPose from, CardPose to, float progress, CardPose target);
    }
    
    private class LinearTransition implements Transition2 {
        @Override
        public void apply(CardPose from, CardPose to, float progress, CardPose target) {
            // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
            target.x = (int) (from.x + (to.x - from.x) * progress + 0.5f);
            target.y = (int) (from.y + (to.y - from.y) * progress + 0.5f);
            target.rotation = from.rotation + (to.rotation - from.rotation) * progress;
        }
    }
    
    /**
     * Moves in a straight line but turns the short way.
     */
    private class RotationTransition implements Transition2 {
        @Override
        public void apply(CardPose from, CardPose to, float progress, CardPose target) {
            target.x = (int) (from.x + (to.x - from.x) * progress + 0.5f);
            target.y = (int) (from.y + (to.y - from.y) * progress + 0.5f);
            // One 180-degree adjustment at most: from 10 to 170 gives delta 160, turned into -20,
            // so the card ends at -10 rather than 170.
            float endRotation = to.rotation - from.rotation;
            if (endRotation < -90) {
                endRotation += 180;
            } else if (endRotation > 90) {
                endRotation -= 180;
            }
            target.rotation = from.rotation + endRotation * progress;
        }
    }
    
    /**
     * Entrance path in two phases, split at 10% of the card's eased progress.
     */
    private class EntranceTransition implements Transition2 {
        private float splitPoint = 0.1f;
        /**
         * Half the screen width; the sideways swing peaks at half of this.
         */
        private float offsetX = screenWidth / 2;
        /**
         * Loop radius, 24 px for a 144 px card.
         */
        private float loopRadius = cardWidth / 6;
        
        @Override
        public void apply(CardPose from, CardPose to, float progress, CardPose target) {
            if (progress <= splitPoint) {
                float aboveProgress = progress / splitPoint;
                // 2(1-a)a is 0 at both ends and 0.5 at a = 0.5, so cards swing sideways up to
                // screenWidth/4, 270 px on 1080, while rising and turning upright.
                target.x = (int) (from.x + offsetX * 2 * (1 - aboveProgress) * aboveProgress + 0.5f);
                target.y = (int) (from.y + (to.y - from.y) * aboveProgress + 0.5f);
                target.rotation =
                        from.rotation + (to.rotation - from.rotation) * aboveProgress;
            } else {
                // Bottom and center poses share centerX, so this phase starts where the first
                // ended.
                float belowProgress = (progress - splitPoint) / (1f - splitPoint);
                // At b = 0 and b = 1, sin(90°) = sin(450°) = 1 cancels the -loopRadius; at b = 0.5
                // the card is 2·loopRadius left of its spot, tracing a small loop.
                target.x = (int) (to.x + loopRadius * Math.sin(Math.toRadians(90 + belowProgress * 360))
                        - loopRadius);
                // Vertical amplitude is loopRadius/8, 3 px for a 24 px loop, so the loop is flat.
                target.y = (int) (to.y + loopRadius * Math.cos(Math.toRadians(90 + belowProgress * 360)) / 8);
                target.rotation = to.rotation;
            }
        }
    }
    /**
     * Moves a card around a fixed center by interpolating polar angle and distance, so it travels
     * along a spiral rather than a straight line.
     */
    private class SpiralTransition implements Transition2 {
        private int centerX;
        private int centerY;
        
        public SpiralTransition(int x, int y) {
            centerX = x;
            centerY = y;
        }
        
        @Override
        public void apply(CardPose from, CardPose to, float progress, CardPose target) {
            int fromDx = from.x - centerX;
            int fromDy = from.y - centerY;
            // atan2 with x first measures the angle from the downward y axis, matching the sin and
            // cos use below, so progress 0 and 1 give the end poses up to rounding.
            double fromDegree = Math.toDegrees(Math.atan2(fromDx, fromDy));
            double fromRadius = Math.sqrt(fromDx * fromDx + fromDy * fromDy);
            int toDx = to.x - centerX;
            int toDy = to.y - centerY;
            double toDegree = Math.toDegrees(Math.atan2(toDx, toDy));
            double toRadius = Math.sqrt(toDx * toDx + toDy * toDy);
            double degree = fromDegree + (toDegree - fromDegree) * progress;
            double radius = fromRadius + (toRadius - fromRadius) * progress;
            target.x = (int) (centerX + radius * Math.sin(Math.toRadians(degree)) + 0.5);
            target.y = (int) (centerY + radius * Math.cos(Math.toRadians(degree)) + 0.5);
            target.rotation = from.rotation + (to.rotation - from.rotation) * progress;
        }
    }
    
    /**
     * Swings cards out along the circle from the shared center pose; with from at the arc's top
     * point and to.rotation as the arc angle, progress 1 lands on computeArc's pose.
     */
    private class ArcTransition implements Transition2 {
        private boolean started = false;
        private int radius;
        
        public ArcTransition(int radius) {
            this.radius = radius;
        }
        
        @Override
        public void apply(CardPose from, CardPose to, float progress, CardPose target) {
            if (!started) {
                started = true;
            }
            float rotation;
            rotation = from.rotation + (to.rotation - from.rotation) * progress;
            // Same formulas as computeArc, using the interpolated angle.
            target.x = (int) (from.x + radius * Math.sin(Math.toRadians(rotation)) + 0.5);
            target.y = (int) (from.y + radius * (1 - Math.cos(Math.toRadians(rotation))) + 0.5);
            target.rotation = rotation;
        }
    }
    
    /**
     * x and y are the card's center in this view; rotation is in degrees.
     */
    private class CardPose {
        public int x;
        public int y;
        public float rotation;
    
        public CardPose() {
        }
        
        public CardPose(int x, int y, float rotation) {
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }
    }
    
    /**
     * Flags are reset in onDown for each gesture; pressedView is kept across gestures to recognise
     * a second tap on the same card.
     */
    private TouchGestureListener gestureListener =
            new TouchGestureListener() {
                private boolean doubleTapped;
                private boolean scrolled;
                private boolean longPressed;
                private boolean dragStarted;
                private View pressedView;
                
                @Override
                public boolean onDown(MotionEvent e) {
                    // Set by onDoubleTap, which the detector calls before onDown for the second
                    // press; that press is already handled.
                    if (doubleTapped) {
                        return true;
                    }
                    // Refuses presses before touch is enabled, while non-lift animations run, or
                    // on the card being lifted; false leaves the down unhandled.
                    if (!touchEnabled || !isIdle() || (animatingCard != null
                            && touchedView == animatingCard)) {
                        touchedView = null;
                        return false;
                    }
                    // Drops any pending lift or delayed fly; cancelling the lift makes liftCard
                    // put the card back.
                    handler.removeCallbacksAndMessages(null);
                    if (wobbleAnimator != null) {
                        wobbleAnimator.cancel();
                    }
                    // A second press on the last tapped card, after the double-tap window,
                    // confirms it.
                    if (pressedView != null && pressedView == touchedView
                            && confirmRunnable != null) {
                        confirmRunnable.run();
                        touchedView = null;
                        return false;
                    }
    
                    // Any other press returns the previously tapped card.
                    if (resetRunnable != null) {
                        resetRunnable.run();
                    }
                    // Flown cards cannot be grabbed again.
                    if (touchedView != null && touchedView.isSelected()) {
                        touchedView = null;
                        return false;
                    }
                    // Schedules the custom long press.
                    super.onDown(e);
                    scrolled = false;
                    longPressed = false;
                    dragStarted = false;
                    return true;
                }
    
                @Override
                public void onUp() {
                    if (doubleTapped) {
                        doubleTapped = false;
                    }
    
                    // Drag release: distance runs from the arc circle center to the card center.
                    if (scrolled) {
                        if (touchedView != null) {
                            double viewCenterX =
                                    touchedView.getTranslationX() + cardWidth / 2.0;
                            double viewCenterY =
                                    touchedView.getTranslationY() + cardHeight / 2.0;
                            double dx = viewCenterX - centerX;
                            double dy = viewCenterY - centerY;
                            double distance = Math.sqrt(dx * dx + dy * dy);
                            // Three quarters of the card diagonal, about 216 px for 144 by 250;
                            // with radius 648 a card must end more than about 864 px from the
                            // center, about 216 px beyond its arc spot.
                            double touchRadius =
                                    Math.sqrt(grabOffsetX * grabOffsetX + grabOffsetY * grabOffsetY);
                            // Without a target the card always goes back.
                            if (targetRect != null && distance > targetRadius + touchRadius) {
                                flyToTarget(touchedView);
                            } else {
                                if (touchedView != null) {
                                    returnCard(touchedView,
                                            initialRotation,
                                            initialTranslationX,
                                            initialTranslationY);
                                }
                            }
                        }
                    } else if (longPressed) {
                        // A long press without movement still turned and moved the card in
                        // beginDrag, so it is returned.
                        if (touchedView != null) {
                            returnCard(touchedView,
                                    initialRotation,
                                    initialTranslationX,
                                    initialTranslationY);
                        }
                    }
                }
    
                @Override
                public void onCancel() {
                    // Cancel returns the card to where it was pressed.
                    if (touchedView != null) {
                        returnCard(touchedView,
                                initialRotation,
                                initialTranslationX,
                                initialTranslationY);
                    }
                }
    
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The detector's long press is off, so it reports a tap even after the custom
                    // long press fired; longPressed filters that out.
                    if (longPressed || touchedView == null) {
                        return false;
                    }
    
                    // Remembered beyond this gesture so the next onDown can recognise a second
                    // tap.
                    pressedView = touchedView;
                    final View view = pressedView;
                    // Pose before lifting, for resetRunnable.
                    final float rotation = view.getRotation();
                    final float translationX = view.getTranslationX();
                    final float translationY = view.getTranslationY();
                    // Lifts the card, then sends it to the target 1 s later unless a new press
                    // clears the handler first.
                    pressRunnable = new Runnable() {
                        @Override
                        public void run() {
                            liftCard(view);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    flyToTarget(view);
                                }
                            }, 1000L);
                        }
                    };
                    confirmRunnable = new Runnable() {
                        @Override
                        public void run() {
                            flyToTarget(view);
                        }
                    };
                    resetRunnable = new Runnable() {
                        @Override
                        public void run() {
                            returnCard(view, rotation, translationX, translationY);
                        }
                    };
                    // Waits the double-tap timeout so onDoubleTap can cancel the lift and fly at
                    // once.
                    handler.postDelayed(pressRunnable, ViewConfiguration.getDoubleTapTimeout());
    
                    return true;
                }
                
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    doubleTapped = true;
                    // Only a double tap on the card from the first tap counts.
                    if (touchedView != null && touchedView == pressedView) {
                        handler.removeCallbacks(pressRunnable);
                        flyToTarget(touchedView);
                    }
                    return true;
                }
    
                @Override
                public void onLongPress(MotionEvent e) {
                    // Set before the null check so onSingleTapUp ignores this gesture's up.
                    longPressed = true;
                    if (e == null || touchedView == null) {
                        return;
                    }
    
                    // A pending lift is dropped once dragging starts.
                    handler.removeCallbacks(pressRunnable);
                    dragStarted = true;
                    beginDrag(touchedView, e);
                }
    
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    // super removes the pending long press message.
                    super.onScroll(e1, e2, distanceX, distanceY);
                    scrolled = true;
                    if (touchedView != null) {
                        handler.removeCallbacks(pressRunnable);
                        // The first scroll picks up the card unless a long press already did.
                        if (!dragStarted && touchedView != null) {
                            dragStarted = true;
                            beginDrag(touchedView, e1);
                        }
                        // distanceX and distanceY are previous minus current positions, so
                        // subtracting follows the finger.
                        touchedView.setTranslationX(touchedView.getTranslationX() - distanceX);
                        touchedView.setTranslationY(touchedView.getTranslationY() - distanceY);
                        return true;
                    }
                    return false;
                }
            };
    
    /**
     * Idle when nothing started through startAnimation is running, or only the lift animation is.
     */
    private boolean isIdle() {
        return runningAnimators.isEmpty() || (wobbleAnimator != null && runningAnimators.contains(wobbleAnimator) && runningAnimators.size() <= 1);
    }
    
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Selected cards are never captured.
            if (!view.isSelected()) {
                // Captures only the first card under an ACTION_DOWN while no gesture holds one,
                // and records its pose for onUp and onCancel.
                if ((returnAnimator != null || isIdle())
                        && event.getAction() == MotionEvent.ACTION_DOWN && touchedView == null) {
                    touchedView = view;
                    initialRotation = touchedView.getRotation();
                    initialTranslationX = touchedView.getTranslationX();
                    initialTranslationY = touchedView.getTranslationY();
                }
            }
            // Only records; the event is not consumed here.
            return false;
        }
    };
    /**
     * Card held by the current gesture; set by touchListener and cleared after up or cancel.
     */
    private View touchedView;
    private float initialRotation;
    private float initialTranslationX;
    private float initialTranslationY;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handleTouch runs first so onUp and onCancel still see touchedView, which is cleared only
        // after ACTION_UP or ACTION_CANCEL.
        gestureListener.handleTouch(event);
        boolean consume = gestureDetector.onTouchEvent(event);
        // Clearing lets touchListener capture a card on the next ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedView = null;
        }
        return consume;
    }
    
    /**
     * 150 ms linear return to a saved pose; it also ends any pending tap confirmation.
     */
    private void returnCard(View view, float initialRotation, float initialTranslationX,
            float initialTranslationY) {
        confirmRunnable = null;
        resetRunnable = null;
        PropertyValuesHolder rotateHolder = PropertyValuesHolder.ofFloat(View.ROTATION, initialRotation);
        PropertyValuesHolder translateXHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, initialTranslationX);
        PropertyValuesHolder translateYHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, initialTranslationY);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                rotateHolder,
                translateXHolder,
                translateYHolder);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Held while running so touchListener accepts a new card mid-return.
                returnAnimator = animation;
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                returnAnimator = null;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        // notify false: this does not cancel a pick-up in progress, and later animations do not
        // cancel it.
        startAnimation(animator, false);
    }
    
    /**
     * 200 ms flight into targetRect that straightens the card and scales it to the rect's size.
     */
    private void flyToTarget(final View view) {
        confirmRunnable = null;
        resetRunnable = null;
        PropertyValuesHolder rotateHolder =
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f);
        // Top-left translation that centers the unscaled card on the rect; scaling about the
        // default center pivot then fills it. For a rect spanning 100 to 388 and a 144 px card:
        // (100+388-144)/2 = 172 and scaleX = 288/144 = 2.
        PropertyValuesHolder translateXHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                (targetRect.left + targetRect.right - cardWidth) / 2);
        PropertyValuesHolder translateYHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                (targetRect.top + targetRect.bottom - cardHeight) / 2);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X,
                (targetRect.right - targetRect.left) / cardWidth);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                (targetRect.bottom - targetRect.top) / cardHeight);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                rotateHolder,
                translateXHolder,
                translateYHolder,
                scaleXHolder,
                scaleYHolder);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden and selected, so placeCard, touchListener and onDown ignore it until
                // reset.
                view.setVisibility(View.GONE);
                view.setSelected(true);
                if (listener != null) {
                    listener.onCardSelected(view);
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        startAnimation(animator, false);
    }
    
    /**
     * Moves the card liftDistance toward its own top edge over 150 ms.
     */
    private void liftCard(final View view) {
        final float rotation = view.getRotation();
        final float translationX = view.getTranslationX();
        final float translationY = view.getTranslationY();
        // Direction follows the card's rotation: at 30 degrees a 90 px lift moves 45 px right and
        // about 78 px up.
        final float toTranslationX = (float) (translationX + liftDistance * Math.sin(Math.toRadians(rotation)));
        final float toTranslationY =
                (float) (translationY - liftDistance * Math.cos(Math.toRadians(rotation)));
        PropertyValuesHolder translateXHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX, toTranslationX);
        PropertyValuesHolder translateYHolder =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY, toTranslationY);
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(view, translateXHolder, translateYHolder);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks the lift so onDown refuses this card while isIdle still allows other
                // presses.
                animatingCard = view;
                wobbleAnimator = animation;
            }
    
            @Override
            public void onAnimationEnd(Animator animation) {
                animatingCard = null;
                wobbleAnimator = null;
            }
            
            // onDown cancels the lift on any new press, and the card goes back to its pre-lift
            // pose; onAnimationEnd still runs afterwards and clears the markers.
            @Override
            public void onAnimationCancel(Animator animation) {
                returnCard(view, rotation, translationX, translationY);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        startAnimation(animator, false);
    }
    
    /**
     * 200 ms pick-up that turns the card upright and slides it so the grab point sits under
     * startEvent, in this view's coordinates.
     */
    private void beginDrag(View view, MotionEvent startEvent) {
        // Returns any tapped card still awaiting confirmation.
        if (resetRunnable != null) {
            resetRunnable.run();
        }
        // Offset from the current translation to event minus grabOffset; a touch at x 500 on a
        // card at translation 300 gives 500 - 300 - 108 = 92.
        final float xOffset = startEvent.getX() - view.getTranslationX() - grabOffsetX;
        final float yOffset = startEvent.getY() - view.getTranslationY() - grabOffsetY;
        final float fromRotation = view.getRotation();
        final float toRotation = 0f;
        final float rotationDelta = toRotation - fromRotation;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastFroProgress = 0f;
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Applies only the change since the last frame on top of current values, so moves
                // made by onScroll during these 200 ms are kept.
                float step = progress - lastFroProgress;
                lastFroProgress = progress;
                view.setRotation(view.getRotation() + rotationDelta * step);
                view.setTranslationX(view.getTranslationX() + xOffset * step);
                view.setTranslationY(view.getTranslationY() + yOffset * step);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        // notify true so any later startAnimation cancels the pick-up, leaving the card where it
        // got to.
        startAnimation(animator, true);
    }
    
    /**
     * Starts every card animation: cancels the previously tracked one, tracks this one if notify
     * is set, and registers it in runningAnimators.
     */
    private void startAnimation(final Animator animator, boolean notify) {
        if (currentAnimator != null) {
            // The field is cleared before cancel() because cancel runs the animator's listeners at
            // once, and one that starts another animation then finds nothing left to cancel.
            Animator cancelling = currentAnimator;
            currentAnimator = null;
            cancelling.cancel();
        }
        if (notify) {
            currentAnimator = animator;
        }
        // Added before start so onAnimationStart is seen.
        animator.addListener(animatorListener);
        animator.start();
    }
    
    /**
     * Gesture listener with its own long press timer and up and cancel hooks, which
     * GestureDetector does not report.
     */
    private static class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        private static final int tapTimeout = ViewConfiguration.getTapTimeout();
        
        /**
         * Bound to the looper of the thread that creates the listener.
         */
        private LongPressHandler handler = new LongPressHandler();
        /**
         * Copy of the most recent event, passed to onLongPress.
         */
        private MotionEvent lastEvent;
        
        @Override
        public boolean onDown(MotionEvent e) {
            handler.removeMessages(LongPressHandler.MSG_LONG_PRESS);
            // Down time uses the uptime base that sendEmptyMessageAtTime expects, so this fires
            // tap timeout plus long-press timeout after the press unless removed.
            handler.sendEmptyMessageAtTime(LongPressHandler.MSG_LONG_PRESS,
                    e.getDownTime() + tapTimeout + longPressTimeout);
            return true;
        }
    
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Movement cancels the long press; subclasses call super to keep that.
            handler.removeMessages(LongPressHandler.MSG_LONG_PRESS);
            return true;
        }
    
        /**
         * Called for every event of this view ahead of the detector.
         */
        public void handleTouch(MotionEvent event) {
            if (lastEvent != null) {
                // The previous copy is recycled before the next is taken, so only one is held.
                lastEvent.recycle();
            }
            lastEvent = MotionEvent.obtain(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:break;
                case MotionEvent.ACTION_UP:
                    onUp();
                    // A long press cannot fire after the finger lifts or the gesture is cancelled.
                    handler.removeMessages(LongPressHandler.MSG_LONG_PRESS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onCancel();
                    handler.removeMessages(LongPressHandler.MSG_LONG_PRESS);
                    break;
            }
        }
        
        /**
         * Hooks for subclasses, empty here.
         */
        public void onUp() {}
        
        public void onCancel() {}
        
        /**
         * Handles only MSG_LONG_PRESS.
         */
        private class LongPressHandler extends Handler {
            private static final int MSG_LONG_PRESS = 2;
            
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LONG_PRESS) {
                    onLongPress(lastEvent);
                }
            }
        }
    }
    
    /**
     * onProgressReached fires once per run near the end of the intro; onCardSelected receives each
     * card after it lands in targetRect and is hidden.
     */
    public interface CardGroupListener {
        void onProgressReached();
        void onCardSelected(View view);
    }
}
