/*
 * Draws a circular progress ring: a light grey full circle with a coloured arc on top that starts
 * at twelve o'clock and sweeps clockwise for the current fraction. onSizeChanged fits the ring to
 * the view, and onDraw paints both arcs with one shared Paint. animateToPercent either sets the
 * fraction at once or animates it up from zero over one second.
 */
package com.nortara.tarotcard.horoscope.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.DimenUtils;

public class ProgressIconView extends View {
    private RectF bounds;
    private Paint paint;
    private float radius;
    private float percent;
    private boolean animating = false;

    public ProgressIconView(Context context) {
        this(context, null);
    }

    public ProgressIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The starting fraction, so the ring shows 40 percent until a new value is set.
        percent = 0.4f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cX = w / 2f;
        float cY = h / 2f;
        // The radius is half the smaller side minus a 4 dp margin; for example, a 100 by 60 px
        // view gives a centre at (50,30) and a radius of 30 px minus that margin.
        radius = cX > cY ? cY : cX;
        radius -= DimenUtils.dpToPx(4.0F);
        bounds = new RectF(cX - radius, cY - radius, cX + radius, cY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(0xFFE8E8E8);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a quarter of the radius, so the ring grows thicker as the view grows
        // larger.
        paint.setStrokeWidth(radius * 0.25f);
        canvas.drawArc(bounds, 0, 360, false, paint);

        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(getResources().getColor(R.color.eh));
        // An angle of -90 degrees is the top of the circle, and the sweep is percent times 360;
        // for example, 0.4 draws a 144 degree arc clockwise.
        canvas.drawArc(bounds, -90, percent * 360, false, paint);
    }

    /**
     * percent is a fraction of the full ring, where 1 means a whole circle. While an animation
     * runs, further animated calls are ignored, but a call without animation still sets the value
     * at once.
     */
    public void animateToPercent(float percent, boolean animate) {
        if (animate) {
            if (animating) return;
            animating = true;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, percent).setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // The animated fraction, from 0 to 1, times the target gives the value to
                    // draw; for example, a fraction of 0.5 toward a target of 0.8 draws 0.4 of the
                    // ring.
                    float animationValue = animation.getAnimatedFraction();

                    setPercent(animationValue * percent);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the guard so the next animated call can start.
                    animating = false;
                }
            });
            valueAnimator.start();
        } else {
            setPercent(percent);
        }
    }

    private void setPercent(float percent) {
        this.percent = percent;
        // Schedules a redraw so that onDraw picks up the new fraction.
        invalidate();
    }
}
