/*
 * Draws the drawable bw turned 90 degrees, inset 50dp on each side. Over it, a gray-white-gray
 * band spins about a point 24dp below the centre, once every 3 seconds. Both are drawn into one
 * offscreen layer, and the band uses SRC_IN, so the band shows only where the bitmap has pixels,
 * as a sweeping shine. The animator starts in init and runs until detach. onSizeChanged supplies
 * the width and height that onDraw uses.
 */
package com.nortara.tarotcard.luckynumber.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.BitmapDecoder;
import com.nortara.tarotcard.util.DimenUtils;

public class LuckyNumberHexagonView extends View {
    private Bitmap bitmap;
    private Rect bounds;
    private Paint bitmapPaint;

    private Paint gradientPaint;
    private ValueAnimator animator;
    /**
     * Current band angle in degrees, from 0 to 360, set by the animator.
     */
    private int rotation;

    /**
     * Cached by onSizeChanged and zero before the first layout.
     */
    private int width;
    private int height;

    public LuckyNumberHexagonView(Context context) {
        super(context);
        init();
    }

    public LuckyNumberHexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LuckyNumberHexagonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bitmap = BitmapDecoder.rotate(BitmapDecoder.toBitmap(VectorDrawableCompat.create(getResources(), R.drawable.bw, null)), 90);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect(0, 0, 0, 0);

        // The gradient spans y 0 to 100 px and repeats. Within each 100 px it goes gray to white
        // at 0.4, stays white to 0.6, then back to gray. The band is thus brightest 40 to 60 px
        // into each period, and since the shader follows the canvas matrix the stripes turn with
        // the band.
        Shader shader = new LinearGradient(0, 0, 0, 100, new int[]{
                0xFF979797,
                0xFFFFFFFF,
                0xFFFFFFFF,
                0xFF979797
        }, new float[]{0f, 0.4f, 0.6f, 1f}, Shader.TileMode.REPEAT);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setShader(shader);
        // SRC_IN keeps the gradient only where the layer already holds bitmap pixels, scaled by
        // their alpha. Without it the whole band would be painted.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        gradientPaint.setXfermode(porterDuffXfermode);

        // Moves linearly from 0 to 360 over 3000 ms and repeats forever, so at 750 ms rotation is
        // 90. Each update stores the angle and invalidates to trigger onDraw.
        animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer isolates the bitmap so SRC_IN blends against it alone and not the content
        // behind the view. restore then composites the layer back.
        canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0xff, Canvas.ALL_SAVE_FLAG);

        // At density 2 with a 400 by 400 px view, the bitmap is scaled into 100..300 on both axes.
        bounds.set(DimenUtils.dpToPx(50), DimenUtils.dpToPx(50), width - DimenUtils.dpToPx(50), height - DimenUtils.dpToPx(50));
        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);

        // The pivot is centred horizontally and 24dp below the middle. The band spans 7dp to 40dp
        // below the middle, so it spins roughly about its own centre.
        canvas.rotate(rotation, width * 0.5f, height * 0.5f + DimenUtils.dpToPx(24));
        canvas.drawRect(0, height * 0.5f + DimenUtils.dpToPx(7),width, height * 0.5f + DimenUtils.dpToPx(40), gradientPaint);
        canvas.rotate(-rotation, width * 0.5f, height * 0.5f + DimenUtils.dpToPx(24));
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator so it no longer invalidates this view once it has left the
        // window.
        animator.cancel();
    }
}
