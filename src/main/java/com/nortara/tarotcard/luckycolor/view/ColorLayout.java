/*
 * Builds a square scene of twelve gradient balls and three outer balls as BallView children, all
 * positioned from the view width, with a central radial gradient drawn over them. startAnimation
 * spins and fades the twelve balls while a delayed animator fades in the central gradient,
 * stepping through the colour list. When both end, the three outer balls loop forever, turning and
 * pulsing. The colour list must hold at least one item before the view is sized, because
 * onSizeChanged reads its last item. The outer AnimatorSet is kept so that resizing and detaching
 * can cancel it and reattaching can restart it.
 */
package com.nortara.tarotcard.luckycolor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nortara.tarotcard.luckycolor.model.ColorItem;

import java.util.ArrayList;
import java.util.List;

public class ColorLayout extends FrameLayout {

    /**
     * Filled only by setColorItemList. It is read during sizing for the outer colour and on every
     * frame of the colour animation.
     */
    private List<ColorItem> colorItems;

    private GradientDrawable backgroundGradient;

    /**
     * Specs and views are matched by index: getItemAnimator pairs ballViews.get(i) with
     * ballSpecs.get(i), so both lists must keep the same length and order.
     */
    private List<BallSpec> ballSpecs;
    private List<BallView> ballViews;

    /**
     * Uses the same index pairing, which startOuterAnimations also applies to its three-row alpha
     * and scale tables.
     */
    private List<BallSpec> outerSpecs;
    private List<BallView> outerViews;

    /**
     * Null until the first animation sequence ends, and set back to null when a resize rebuilds
     * the children.
     */
    private AnimatorSet outerSet;

    private OnColorStartShowListener startListener;

    public ColorLayout(Context context) {
        this(context, null);
    }

    public ColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        colorItems = new ArrayList<>();

        backgroundGradient = new GradientDrawable();
        backgroundGradient.setShape(GradientDrawable.OVAL);
        backgroundGradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        backgroundGradient.setGradientCenter(0.35f, 0.34f);

        ballSpecs = new ArrayList<>();
        // Each ball has two gradient stops at alpha 230. A sweep of 900 degrees is two and a half
        // turns, and a negative sweep turns the other way.
        ballSpecs.add(new BallSpec(7f, 64f, 142f, 178f, Color.argb(230, 98, 189, 216), Color.argb(230, 51, 136, 175), 225f, 900f));
        ballSpecs.add(new BallSpec(40f, 47f, 240f, 150f, Color.argb(230, 245, 150, 144), Color.argb(230, 232, 93, 87), 315f, 900f));
        ballSpecs.add(new BallSpec(25f, 46f, 180f, 161f, Color.argb(230, 176, 230, 223), Color.argb(230, 120, 201, 187), 225f, -900f));
        ballSpecs.add(new BallSpec(30f, 45f, 148f, 197f, Color.argb(230, 240, 173, 179), Color.argb(230, 221, 117, 124), 180f, 900f));
        ballSpecs.add(new BallSpec(19f, 26f, 184f, 199f, Color.argb(230, 174, 141, 206), Color.argb(230, 118, 84, 160), 180f, 900f));
        ballSpecs.add(new BallSpec(12f, 23f, 210f, 198f, Color.argb(230, 244, 204, 47), Color.argb(230, 229, 157, 21), 300f, -900f));
        ballSpecs.add(new BallSpec(25f, 45f, 234f, 207f, Color.argb(230, 98, 189, 216), Color.argb(230, 51, 136, 175), 36f, 900f));
        ballSpecs.add(new BallSpec(7f, 17f, 194f, 197f, Color.argb(230, 214, 224, 230), Color.argb(230, 174, 189, 200), 90f, 900f));
        ballSpecs.add(new BallSpec(30f, 35f, 190f, 225f, Color.argb(230, 244, 243, 229), Color.argb(230, 230, 227, 199), 120f, -900f));
        ballSpecs.add(new BallSpec(12f, 30f, 203f, 210f, Color.argb(230, 249, 211, 219), Color.argb(230, 241, 167, 180), 60f, -900f));
        ballSpecs.add(new BallSpec(28f, 45f, 215f, 234f, Color.argb(230, 244, 185, 47), Color.argb(230, 229, 132, 21), 60f, -900f));
        ballSpecs.add(new BallSpec(12f, 64f, 241f, 192f, Color.argb(230, 214, 94, 214), Color.argb(230, 174, 48, 173), 0f, -900f));
        ballViews = new ArrayList<>();

        outerSpecs = new ArrayList<>();
        // Centred at 187.5, half of the 375-unit layout, and spaced 120 degrees apart. Their
        // colours are zero here because onSizeChanged fills them from the colour list.
        outerSpecs.add(new BallSpec(30f, 25f, 187.5f, 187.5f, 0, 0, 0f, 360f));
        outerSpecs.add(new BallSpec(35f, 20f, 187.5f, 187.5f, 0, 0, 120f, 360f));
        outerSpecs.add(new BallSpec(30f, 25f, 187.5f, 187.5f, 0, 0, 240f, 360f));
        outerViews = new ArrayList<>();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides take the smaller offered size, each keeping its original mode, so the view is
        // square. The rest of the class relies on this and scales everything, vertical positions
        // included, by the width alone.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measureSize = Math.min(widthSize, heightSize);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(measureSize, widthMode),
                MeasureSpec.makeMeasureSpec(measureSize, heightMode)
        );
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change tears down the outer loop and all children and rebuilds them at the
        // new scale, so no stale or duplicate views remain. The outer loop stays stopped until
        // startOuterAnimations runs again.
        if (outerSet != null) {
            outerSet.cancel();
            outerSet = null;
        }
        ballViews.clear();
        outerViews.clear();
        removeAllViews();

        for (int i = 0; i < ballSpecs.size(); ++i) {
            BallSpec ball = ballSpecs.get(i);
            // Worked example at w = 750 for the first spec: radius 14, margin 128, centre (284,
            // 356), size 284 and translation (142, 214). The child's centre lands on the spec
            // centre, and the ball, drawn at the child's right edge, sits 128 from it.
            float ballRadius = ball.radius * w;
            float margin = ball.margin * w;
            float translateX = ball.centerX * w;
            float translateY = ball.centerY * w;
            int size = (int) ((ballRadius + margin) * 2);
            float angle = ball.angle;

            BallView ballView = new BallView(getContext());
            ballView.setAngle(angle);
            ballView.setBallRadius(ballRadius);
            ballView.setColors(new int[]{ball.startColor, ball.endColor});
            // Subtracting radius plus margin, which is half the child size, puts the child's own
            // centre, its rotation pivot, on the spec centre.
            ballView.setTranslationX(translateX - ballRadius - margin);
            ballView.setTranslationY(translateY - ballRadius - margin);
            // The child is rotated to the start angle while BallView counter-rotates its drawing
            // by the same angle, so the ball is placed without turning its highlight.
            ballView.setRotation(angle);
            ballViews.add(ballView);
            addView(ballView, new LayoutParams(size, size));
        }

        for (int i = 0; i < outerSpecs.size(); ++i) {
            BallSpec ball = outerSpecs.get(i);
            float ballRadius = ball.radius * w;
            float margin = ball.margin * w;
            float translateX = ball.centerX * w;
            float translateY = ball.centerY * w;
            int size = (int) ((ballRadius + margin) * 2);
            float angle = ball.angle;

            BallView ballView = new BallView(getContext());
            ballView.setAngle(angle);
            ballView.setBallRadius(ballRadius);
            // "#RRGGBB" becomes "FFRRGGBB", which only fits into a long before the cast to an ARGB int
            ballView.setColors(new int[]{
                    (int) Long.parseLong(colorItems.get(colorItems.size() - 1).getRgbd().replace("#", "FF"), 16),
                    (int) Long.parseLong(colorItems.get(colorItems.size() - 1).getRgbd().replace("#", "FF"), 16)
            });
            ballView.setTranslationX(translateX - ballRadius - margin);
            ballView.setTranslationY(translateY - ballRadius - margin);
            ballView.setRotation(angle);
            // Outer balls stay invisible until startOuterAnimations gives them their alpha.
            ballView.setAlpha(0);
            outerViews.add(ballView);
            addView(ballView, new LayoutParams(size, size));
        }

        // 0.14666666 equals 55/375, which keeps the central gradient on the same 375-unit scale.
        // The bounds are centred at w/2 on both axes and rounded to the nearest pixel by adding
        // 0.5 before truncation.
        float backgroundRadius = 0.14666666f * w;
        backgroundGradient.setGradientRadius(backgroundRadius);
        backgroundGradient.setBounds(
                (int) (w / 2f - backgroundRadius + 0.5f),
                (int) (w / 2f - backgroundRadius + 0.5f),
                (int) (w / 2f + backgroundRadius + 0.5f),
                (int) (w / 2f + backgroundRadius + 0.5f)
        );

        // The children were added while the view was being laid out, so the layout request is
        // posted to run afterwards and have them measured and placed.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an outer loop that was cancelled on detach, or one that was built while
        // detached. The isStarted check keeps it from being started twice.
        if (outerSet != null && !outerSet.isStarted()) {
            outerSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (outerSet != null) {
            outerSet.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The central gradient is drawn after the children, so it covers the balls beneath it.
        super.dispatchDraw(canvas);
        backgroundGradient.draw(canvas);
    }

    /**
     * Both animators end together at 5500 ms: the ball animator lasts 5500 ms, and the colour
     * animator waits 4400 ms and then runs for 1100 ms. The outer loop is started from the set's
     * end callback.
     */
    public void startAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(getItemAnimator(), getColorAnimator());
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startOuterAnimations();
            }
        });
        set.start();
    }

    private Animator getColorAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                ColorItem startItem;
                ColorItem endItem;
                float mixProgress;

                // With n items, progress is split into n - 1 equal segments. The segment index
                // picks the pair to blend and the fractional part is the blend amount. For 3 items
                // at progress 0.75, 0.75 * 2 = 1.5, so items 1 and 2 are blended half and half.
                if (colorItems.size() > 1) {
                    mixProgress = progress * (colorItems.size() - 1) % 1;
                    float indexProgress = progress;
                    // At progress 1 the index would be n - 1 and get(index + 1) would run past the
                    // end. The index is therefore held on the last pair, with the blend set fully
                    // to its second item.
                    if (progress >= 1) {
                        indexProgress = 0.99f;
                        mixProgress = 1;
                    }

                    int index = (int) ((colorItems.size() - 1) * indexProgress);
                    startItem = colorItems.get(index);
                    endItem = colorItems.get(index + 1);
                } else {
                    // With a single item both ends are the same colour, so the blend has no effect
                    // and only the alpha changes.
                    startItem = colorItems.get(0);
                    endItem = colorItems.get(0);
                    mixProgress = progress;
                }

                int startLColor = (int) Long.parseLong(startItem.getRgbl().replace("#", "FF"), 16);
                int startDColor = (int) Long.parseLong(startItem.getRgbd().replace("#", "FF"), 16);
                int endLColor = (int) Long.parseLong(endItem.getRgbl().replace("#", "FF"), 16);
                int endDColor = (int) Long.parseLong(endItem.getRgbd().replace("#", "FF"), 16);

                // The light colour becomes the inner gradient stop and the dark colour the outer
                // one. Each channel is interpolated linearly, and alpha rises from 0 to 255 with
                // progress so the gradient fades in.
                backgroundGradient.setColors(new int[]{
                        Color.argb(
                                (int) (progress * 255),
                                (int) (Color.red(startLColor) * (1 - mixProgress) + Color.red(endLColor) * mixProgress),
                                (int) (Color.green(startLColor) * (1 - mixProgress) + Color.green(endLColor) * mixProgress),
                                (int) (Color.blue(startLColor) * (1 - mixProgress) + Color.blue(endLColor) * mixProgress)
                        ),
                        Color.argb(
                                (int) (progress * 255),
                                (int) (Color.red(startDColor) * (1 - mixProgress) + Color.red(endDColor) * mixProgress),
                                (int) (Color.green(startDColor) * (1 - mixProgress) + Color.green(endDColor) * mixProgress),
                                (int) (Color.blue(startDColor) * (1 - mixProgress) + Color.blue(endDColor) * mixProgress)
                        )
                });

                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Notifies the registered listener, if any, when this animator reports its start.
                if (ColorLayout.this.startListener != null) {
                    ColorLayout.this.startListener.onColorStart();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // 4400 ms is 0.8 of the 5500 ms ball animation, so the colour fade-in begins just as the
        // balls begin fading out.
        animator.setStartDelay(4400);
        animator.setDuration(1100);
        return animator;
    }

    private Animator getItemAnimator() {
        final float rotateProgress = 0.8f;
        final float fadeProgress = 0.2f;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                for (int i = 0; i < ballViews.size(); ++i) {
                    BallSpec item = ballSpecs.get(i);
                    View ballView = ballViews.get(i);

                    // Rotation runs from the spec's start angle through its whole sweep. For the
                    // first spec, progress 0.5 gives 225 + 450 = 675 degrees.
                    float rotation = item.angle + item.sweep * progress;
                    // Alpha stays at 1 for the first 80% of the run, then falls linearly to 0 over
                    // the last 20%. Progress 0.9 gives 1 - 0.1 / 0.2 = 0.5.
                    float alpha = progress < rotateProgress ? 1 : 1 - (progress - rotateProgress) / fadeProgress;
                    ballView.setRotation(rotation);
                    ballView.setAlpha(alpha);
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(5500);
        return animator;
    }

    private void startOuterAnimations() {
        // Both tables have three rows, one per outer ball by index. The aAngle values are applied
        // as each outer ball's alpha.
        float[] aAngle = new float[] {0.3f, 0.25f, 0.2f};
        float[][] aScale = new float[][] {
                {1.0f, 1.20f, 1.25f, 1.25f, 1.20f, 1.10f, 1.15f, 1.26f, 1.25f, 1.15f, 1.00f},
                {1.0f, 1.10f, 1.20f, 1.15f, 1.10f, 1.00f, 1.10f, 1.20f, 1.10f, 1.10f, 1.00f},
                {1.0f, 1.25f, 1.15f, 1.20f, 1.20f, 1.16f, 1.15f, 1.14f, 1.00f, 1.10f, 1.00f}
        };
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < outerViews.size(); i++) {
            BallSpec spec = outerSpecs.get(i);
            View ballView = outerViews.get(i);
            ballView.setAlpha(aAngle[i]);

            // Eleven scale keyframes spread over 12000 ms give ten steps of 1200 ms. Each row
            // starts and ends at 1.0, and the rotation ends a full turn from where it began, so
            // each repeat continues without a visible jump.
            ObjectAnimator ba = ObjectAnimator.ofPropertyValuesHolder(
                    ballView,
                    PropertyValuesHolder.ofFloat(View.ROTATION, spec.angle, spec.angle + 360),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, aScale[i]),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, aScale[i])
            );
            ba.setInterpolator(new LinearInterpolator());
            ba.setRepeatCount(ValueAnimator.INFINITE);
            ba.setDuration(12000);
            animators.add(ba);
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        outerSet = set;
        // If the view is detached at this point, onAttachedToWindow starts the stored set later.
        if (isAttachedToWindow()) {
            set.start();
        }
    }

    /**
     * Copies the items into the layout's own list without rebuilding anything, so the outer balls
     * pick up a new last item only at the next size change.
     */
    public void setColorItemList(List<ColorItem> colorItemList) {
        colorItems.clear();
        colorItems.addAll(colorItemList);
    }

    public void setOnColorStartShowListener(OnColorStartShowListener listener) {
        startListener = listener;
    }

    /**
     * Radius is the ball size and margin is the distance from the rotation centre to the ball
     * centre. centerX and centerY locate that rotation centre, the two colours are the gradient
     * stops, angle is the starting rotation and sweep is the degrees added over the ball
     * animation.
     */
    private static class BallSpec {
        private float radius;
        private float margin;
        private float centerX;
        private float centerY;
        private int startColor;
        private int endColor;
        private float angle;
        private float sweep;

        // Dimensions are given on a 375-unit layout and stored as fractions of the view width
        public BallSpec(float radius, float margin, float x, float y, int startColor, int endColor, float angle, float sweep) {
            this.radius = radius / 375f;
            this.margin = margin / 375f;
            this.centerX = x / 375f;
            this.centerY = y / 375f;
            this.startColor = startColor;
            this.endColor = endColor;
            this.angle = angle;
            this.sweep = sweep;
        }
    }

    /**
     * Called when the colour animator signals its start.
     */
    public interface OnColorStartShowListener {
        void onColorStart();
    }
}
