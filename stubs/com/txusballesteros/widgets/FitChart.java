/*
 * Replacement for com.txusballesteros.widgets.FitChart of the FitChart library (no registry serves
 * it), written from the app's callers: a ring whose values are drawn one after another as
 * coloured arcs from the top, clockwise, on a scale of 0 to the maximum value (a full ring).
 */
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FitChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final List<FitChartValue> values = new ArrayList<>();
    private float maxValue = 100f;

    public FitChart(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValues(Collection<FitChartValue> values) {
        this.values.clear();
        this.values.addAll(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0)
            return;

        float stroke = size / 10f;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        ring.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);

        // The empty ring behind the values.
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0f, 360f, false, paint);

        if (maxValue <= 0f)
            return;

        float start = -90f;
        float drawn = 0f;
        for (FitChartValue value : values) {
            // Arcs stop at the full ring; a total above the maximum is not drawn past it.
            float sweep = Math.min(Math.max(value.getValue(), 0f) / maxValue * 360f, 360f - drawn);
            if (sweep <= 0f)
                continue;
            paint.setColor(value.getColor());
            canvas.drawArc(ring, start + drawn, sweep, false, paint);
            drawn += sweep;
        }
    }
}
