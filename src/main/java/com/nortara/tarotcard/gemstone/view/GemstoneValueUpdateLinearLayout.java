package com.nortara.tarotcard.gemstone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The value row of GemstoneValueView. A band of light sweeps across it as the progress runs from
 * 0 to 1.5; a highlighted row shines brighter.
 */
public class GemstoneValueUpdateLinearLayout extends LinearLayout {

    private final Paint shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean highlighted;
    private float progress;

    public GemstoneValueUpdateLinearLayout(Context context) {
        this(context, null);
    }

    public GemstoneValueUpdateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setProgress(boolean highlighted, float progress) {
        this.highlighted = highlighted;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (progress <= 0 || progress >= 1.5f || getWidth() == 0) {
            return;
        }
        // The band is half the width wide; its centre runs from -0.25 to 1.25 of the width.
        float center = (progress - 0.25f) * getWidth();
        float half = getWidth() / 4f;
        int shine = highlighted ? Color.argb(160, 255, 255, 255) : Color.argb(80, 255, 255, 255);
        shinePaint.setShader(new LinearGradient(center - half, 0, center + half, 0,
                new int[]{Color.TRANSPARENT, shine, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), shinePaint);
    }
}
