/*
 * Draws a circular progress ring: a faint full circle as the track, and a white arc over it whose
 * length is the stored fraction of 360 degrees. setPercent stores the fraction and invalidates, so
 * the next draw shows it.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nortara.tarotcard.util.DimenUtils;

public class ProgressView extends View {
    private float percent = 0;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth()/2f;
        float cy = getHeight()/2f;
        // Half the smaller side minus 2dp keeps the ring inside the view; a 100×80 view gives a
        // radius of 40 minus 2dp, and the stroke is 10% of the radius.
        float radius = (cx > cy ? cy : cx) - DimenUtils.dpToPx(2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x33979797);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.1f*radius);

        // A fraction of 0.25 sweeps 90 degrees, drawn clockwise from −90, the top of the circle.
        float sweepAngle = 360f*percent;
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(rectF, 0, 360, false, paint);

        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(Color.WHITE);
        canvas.drawArc(rectF, -90, sweepAngle, false, paint);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
