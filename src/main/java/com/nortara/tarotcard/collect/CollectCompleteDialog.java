/*
 * Plays the animation shown once the card collection is complete and marks that completion. It
 * inflates fifteen card views and flies them from one shared start pose to one shared end pose,
 * each starting at a randomly staggered time. It then drops a light sprite into the last card and
 * slides the surrounding texts and that card into their final positions. FrameScheduler turns the
 * single animator fraction into one ViewFrame per card, using a MotionCurve for the pose and a
 * TimingCurve for each card's delay. applyFrame copies each frame onto the view at the same list
 * index.
 */
package com.nortara.tarotcard.collect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.feedback.DrawableIds;
import com.nortara.tarotcard.gemstone.GemstoneManager;
import com.nortara.tarotcard.util.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectCompleteDialog extends Dialog {
    private ViewGroup cardContainer;
    /**
     * Card views in inflation order; index i pairs with frame i from the scheduler, and the last
     * entry is the card kept visible and lit at the end.
     */
    private List<View> cardViews = new ArrayList<>();

    /**
     * Built in onCreate after the cards exist, because its start and end frame lists are sized
     * from cardViews.
     */
    private FrameScheduler scheduler;

    public CollectCompleteDialog(Context context) {
        super(context, R.style.h8);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Logged at construction, so it fires even if the dialog is never shown.
        CollectManager.logEvent("collect_complete");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c1);

        cardContainer = findViewById(R.id.qw);

        findViewById(R.id.dq).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        TextView title = findViewById(R.id.e3);
        String titleString = getContext().getString(R.string.b0);
        String highlightString = getContext().getString(R.string.b1);
        SpannableString span = new SpannableString(titleString);
        Drawable vipIcon = ContextCompat.getDrawable(getContext(), R.drawable.k1);
        // Without the icon the title is shown unstyled; with it, the "+++" marker is replaced by
        // the icon and the highlight substring is made white and bold.
        if (vipIcon != null) {
            vipIcon.setBounds(0, 0, DimenUtils.dpToPx(13), DimenUtils.dpToPx(14));
            ImageSpan imageSpan = new ImageSpan(vipIcon, ImageSpan.ALIGN_BASELINE);
            span.setSpan(imageSpan, titleString.indexOf("+++"), titleString.indexOf("+++") + "+++".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.WHITE), titleString.indexOf(highlightString), titleString.indexOf(highlightString) + highlightString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), titleString.indexOf(highlightString), titleString.indexOf(highlightString) + highlightString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        title.setText(span);

        // Cards must be added before the scheduler is set up, because the frame lists copy
        // cardViews.size().
        addCardViews();
        setupScheduler();

        // Deferred through the container's message queue, so the animation starts after the
        // content has been attached rather than inside onCreate.
        cardContainer.post(new Runnable() {
            @Override public void run() {
                runAnimation();
            }
        });

        // The reward claim and the completion flag happen on creation, independent of the
        // animation finishing.
        GemstoneManager.claimReward(14);
        CollectManager.setCollectComplete(true);
    }

    private void addCardViews() {
        LayoutInflater inflater = getLayoutInflater();
        // Walks icon indices 21 down to 0 and skips each i with i % 3 == 2 (20, 17, ..., 2),
        // leaving 15 cards ordered 21, 19, 18, 16, ..., 1, 0; the last card therefore shows icon
        // 0.
        for (int i = 21; i >= 0; i--) {
            if (i % 3 == 2) {
                continue;
            }

            View cardView = inflater.inflate(R.layout.be, cardContainer, false);
            AppCompatImageView spriteView = cardView.findViewById(R.id.cl);
            spriteView.setImageResource(DrawableIds.getFirstIcon(i));
            // A hardware layer lets the per-frame translation, scale and rotation changes be
            // composited without redrawing the card content.
            cardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Hidden until applyFrame first positions it, so no card appears at its plain layout
            // position.
            cardView.setVisibility(View.GONE);
            cardViews.add(cardView);
            cardContainer.addView(cardView);
        }
    }

    private void setupScheduler() {
        List<FrameGroup> groups = new ArrayList<>();
        // One group with count 1: every progress value maps straight onto it, so the scheduler's
        // group weighting has no effect here.
        groups.add(new FrameGroup(1,
                createStartFrames(),
                createEndFrames(),
                new EasedMotion(),
                new StaggeredTiming(0.1f)
        ));
        scheduler = new FrameScheduler(groups);
    }

    private List<ViewFrame> createStartFrames() {
        // Every card starts with its center offset (408dp, 284dp) from its layout origin, at 60%
        // scale and rotated 17 degrees; the list repeats one instance, which the motion curves
        // only read.
        ViewFrame startFrame = new ViewFrame(DimenUtils.dpToPx(408), DimenUtils.dpToPx(284), 0.6f, 0.6f, 17);
        return new ArrayList<>(Collections.nCopies(cardViews.size(), startFrame));
    }

    private List<ViewFrame> createEndFrames() {
        // Every card ends at full scale and no rotation, with its center offset (140dp, 170dp).
        ViewFrame endFrame = new ViewFrame(DimenUtils.dpToPx(140), DimenUtils.dpToPx(170), 1f, 1f, 0);
        return new ArrayList<>(Collections.nCopies(cardViews.size(), endFrame));
    }

    /**
     * Chains three stages: the 1700 ms card flight, then the light sprite dropping into the last
     * card (600 ms after a 500 ms delay), then a 1000 ms slide of the texts and the last card
     * while the Lottie view plays.
     */
    private void runAnimation() {
        final AppCompatImageView lightView = new AppCompatImageView(getContext());
        lightView.setLayoutParams(new FrameLayout.LayoutParams(DimenUtils.dpToPx(98), DimenUtils.dpToPx(240)));
        lightView.setImageResource(R.drawable.jg);
        // Starts one full height above its own position, so it enters the last card from above
        // once it is added.
        lightView.setTranslationY(-DimenUtils.dpToPx(240));

        ValueAnimator moveAnimator = ValueAnimator.ofFloat(0, 1);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Returns the same reused list on each call, filled in place, so frames must be
                // applied before the next update overwrites them.
                List<ViewFrame> frames = scheduler.computeFrames(value);
                for (int i = 0; i < frames.size(); i++) {
                    applyFrame(cardViews.get(i), frames.get(i));
                }
                // Forces a layout pass, which gives newly visible cards their real width and
                // height for the centering offset in applyFrame.
                cardContainer.requestLayout();
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // Only the last card stays visible; all others are hidden once the flight ends.
                for (int i = 0; i < cardViews.size() - 1; i++) {
                    cardViews.get(i).setVisibility(View.GONE);
                }
                // The card layout's root has to be a ViewGroup for the light sprite to be added as
                // its child.
                ViewGroup lastCardView = (ViewGroup) cardViews.get(cardViews.size() - 1);
                lastCardView.addView(lightView);
            }
        });
        moveAnimator.setDuration(1700);

        // A single-value ObjectAnimator starts from the property's current value, so the light
        // moves from -240dp to 158dp.
        ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(lightView, View.TRANSLATION_Y, DimenUtils.dpToPx(158));
        lightAnimator.setStartDelay(500);
        lightAnimator.setDuration(600);

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(moveAnimator).before(lightAnimator);

        AnimatorSet animatorSet2 = new AnimatorSet();
        Animator tips1 = ObjectAnimator.ofFloat(findViewById(R.id.fx), View.TRANSLATION_Y, -DimenUtils.dpToPx(136));
        Animator title = ObjectAnimator.ofFloat(findViewById(R.id.e4), View.TRANSLATION_Y, 0f);
        Animator shinyStar = ObjectAnimator.ofFloat(findViewById(R.id.e3), View.TRANSLATION_Y, 0f);
        Animator shinyAnim = ObjectAnimator.ofFloat(findViewById(R.id.e5), View.TRANSLATION_Y, 0f);
        Animator tips2 = ObjectAnimator.ofFloat(findViewById(R.id.e6), View.TRANSLATION_Y, -DimenUtils.dpToPx(360));
        // Moves the one remaining card up by 220dp together with the texts.
        Animator lastCard = ObjectAnimator.ofFloat(cardViews.get(cardViews.size() - 1), View.TRANSLATION_Y, -DimenUtils.dpToPx(220));
        animatorSet2.playTogether(tips1, title, shinyStar, shinyAnim, tips2, lastCard);
        animatorSet2.setDuration(1000);
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            // The Lottie view R.id.e5 starts playing when this slide begins, while its translation
            // is animated in the same set.
            @Override public void onAnimationStart(Animator animation) {
                LottieAnimationView shiny = findViewById(R.id.e5);
                shiny.playAnimation();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // animatorSet1 runs the flight and then the light, and animatorSet2 starts only after both
        // have finished.
        animatorSet.play(animatorSet1).before(animatorSet2);
        animatorSet.start();
    }

    /**
     * Positions a card so that its center, not its top-left corner, sits at the frame's offset; a
     * card that has not yet been laid out has zero width and height, so its first frame is off by
     * half its size until the next layout.
     */
    private void applyFrame(View view, ViewFrame frame) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        view.setTranslationX(frame.posX - view.getWidth() / 2f);
        view.setTranslationY(frame.posY - view.getHeight() / 2f);
        view.setScaleX(frame.scaleX);
        view.setScaleY(frame.scaleY);
        view.setRotation(frame.rotation);
    }

    /**
     * Pose of one card: center offset in pixels, scale factors and rotation in degrees.
     */
    private class ViewFrame {
        public int posX;
        public int posY;
        public float scaleX;
        public float scaleY;
        public float rotation;

        public ViewFrame() {
        }

        public ViewFrame(int posX, int posY, float scaleX, float scaleY, float rotation) {
            this.posX = posX;
            this.posY = posY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
        }
    }

    /**
     * Frames for one share of overall progress: count is its weight among the groups, both frame
     * lists follow card order and must match in length, and a null motion or timing becomes linear
     * in the scheduler.
     */
    private class FrameGroup {
        public int count;
        public List<ViewFrame> startFrames;
        public List<ViewFrame> endFrames;
        public MotionCurve motion;
        public TimingCurve timing;

        public FrameGroup(int count, List<ViewFrame> startFrames, List<ViewFrame> endFrames,
                          MotionCurve motion, TimingCurve timing) {
            this.count = count;
            this.startFrames = startFrames;
            this.endFrames = endFrames;
            this.motion = motion;
            this.timing = timing;
        }
    }

    // Maps overall progress onto the group it falls in, weighted by each group's count.
    private class FrameScheduler {
        private List<FrameGroup> groups;
        private List<ViewFrame> frames;
        private int totalCount = 0;

        /**
         * Sums the group weights and fills in missing curves; groups must be non-empty, because
         * the output size comes from the first group.
         */
        public FrameScheduler(List<FrameGroup> groups) {
            this.groups = groups;

            for (FrameGroup group : groups) {
                totalCount += group.count;

                if (group.motion == null) {
                    group.motion = new LinearMotion();
                }

                if (group.timing == null) {
                    group.timing = new LinearTiming();
                }
            }

            int size = groups.get(0).startFrames.size();
            this.frames = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Output frames are allocated once here and overwritten on every computeFrames
                // call.
                frames.add(new ViewFrame());
            }
        }

        public List<ViewFrame> computeFrames(float progress) {
            distributeProgress(progress);
            return frames;
        }

        private void distributeProgress(float progress) {
            // Finds the group whose cumulative weight covers progress; for example, with weights 1
            // and 2 (total 3) and progress 0.5, target = ceil(1.5) = 2, the first group is passed
            // with accumulate 1, and the second group gets (1.5 - 1) / 2 = 0.25.
            int target = (int) Math.ceil(totalCount * progress);
            int accumulate = 0;
            for (FrameGroup group : groups) {
                if (target <= group.count) {
                    // Rescales overall progress into the group's own 0..1 range; progress 0 gives
                    // target 0 and lands in the first group.
                    float groupProgress = (progress * totalCount - accumulate) / group.count;
                    applyGroup(group, groupProgress);
                    break;
                }

                target -= group.count;
                accumulate += group.count;
            }
        }

        /**
         * Each card index gets its own timing-adjusted progress, and the motion curve writes the
         * resulting pose into the shared frame at that index.
         */
        private void applyGroup(FrameGroup group, float progress) {
            for (int i = 0; i < group.startFrames.size(); i++) {
                group.motion.interpolate(
                        group.startFrames.get(i),
                        group.endFrames.get(i),
                        group.timing.getProgress(progress, i, group.startFrames.size()),
                        frames.get(i)
                );
            }
        }
    }

    private interface MotionCurve {
        void interpolate(ViewFrame start, ViewFrame end, float progress, ViewFrame out);
    }

    private interface TimingCurve {
        float getProgress(float progress, int index, int count);
    }

    private class LinearMotion implements MotionCurve {
        @Override
        public void interpolate(ViewFrame start, ViewFrame end, float progress, ViewFrame out) {
            // Adding 0.5 before the int cast rounds non-negative positions to the nearest pixel.
            out.posX = (int) (start.posX + progress * (end.posX - start.posX) + 0.5f);
            out.posY = (int) (start.posY + progress * (end.posY - start.posY) + 0.5f);
            out.scaleX = start.scaleX + progress * (end.scaleX - start.scaleX);
            out.scaleY = start.scaleY + progress * (end.scaleY - start.scaleY);
            out.rotation = start.rotation + progress * (end.rotation - start.rotation);
        }
    }

    /**
     * Moves x at a constant rate while y follows an easing curve, so cards travel along a bend
     * rather than a straight line.
     */
    private class EasedMotion implements MotionCurve {
        private Interpolator xInterpolator = new LinearInterpolator();
        /**
         * A cubic Bezier with control points (0.05, 0.5) and (0, 1) makes y cover most of its
         * distance early and settle slowly.
         */
        private Interpolator yInterpolator = PathInterpolatorCompat.create(0.05f, 0.5f, 0f, 1f);

        @Override
        public void interpolate(ViewFrame start, ViewFrame end, float progress, ViewFrame out) {
            out.posX = (int) (start.posX + (end.posX - start.posX) * xInterpolator.getInterpolation(progress) + 0.5f);
            out.posY = (int) (start.posY + (end.posY - start.posY) * yInterpolator.getInterpolation(progress) + 0.5f);
            // Scale and rotation stay linear in progress.
            out.scaleX = start.scaleX + (end.scaleX - start.scaleX) * progress;
            out.scaleY = start.scaleY + (end.scaleY - start.scaleY) * progress;
            out.rotation = start.rotation + (end.rotation - start.rotation) * progress;
        }
    }

    /**
     * Default timing: returns progress unchanged for every item.
     */
    private class LinearTiming implements TimingCurve {
        @Override
        public float getProgress(float progress, int index, int count) {
            return progress;
        }
    }

    // Starts each item a little later than the previous one, by its position in the order list.
    private class StaggeredTiming implements TimingCurve {
        /**
         * Permutation of slots, built from the first count seen and kept for the object's life, so
         * each card keeps its slot across frames.
         */
        private List<Integer> order;
        private float offset;
        private boolean shuffle;
        private Interpolator interpolator;

        public StaggeredTiming(float offset) {
            this(offset, true);
        }

        public StaggeredTiming(float offset, boolean shuffle) {
            this.offset = offset;
            this.shuffle = shuffle;
            this.interpolator = new AccelerateInterpolator(0.8f);
        }

        @Override
        public float getProgress(float progress, int index, int count) {
            if (order == null) {
                buildOrder(count);
            }

            // The stagger term grows with progress through AccelerateInterpolator(0.8), which is
            // progress^1.6, shrinking the per-slot duration and so the start delays as the
            // animation runs.
            float stagger  = offset + 0.8f * interpolator.getInterpolation(progress);
            float duration = (1 - stagger) / count;

            float span  = stagger + duration;

            // For example, with 15 cards at progress 0.5: 0.5^1.6 ≈ 0.33, stagger ≈ 0.364,
            // duration ≈ 0.042 and span ≈ 0.406; slot 5 starts at ≈ 0.212 and returns ≈ (0.5 -
            // 0.212) / 0.406 ≈ 0.71.
            float timeStart = order.get(index) * duration;

            // Before its start the card holds the start pose; at progress 1 the stagger is 0.9 and
            // the last slot's start plus span equals exactly 1, so every card reaches the end pose
            // when the animator ends.
            if (progress < timeStart) {
                return 0f;
            } else {
                return Math.min((progress - timeStart) / span, 1f);
            }
        }

        private void buildOrder(int n) {
            order = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                order.add(i);
            }

            if (shuffle) {
                // Uses the default random source, so the card order differs each time the dialog
                // is created.
                Collections.shuffle(order);
            }
        }
    }
}
