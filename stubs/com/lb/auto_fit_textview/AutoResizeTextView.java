// Stand-in for the AutoResizeTextView of the auto_fit_textview library (com.lb.auto_fit_textview),
// which no registry here serves: a TextView that shrinks its text size, step by step from the size
// it was given down to a minimum, until the text fits its bounds.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            fitText(w, h);
    }

    private void fitText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (maxTextSize <= 0 || availableWidth <= 0 || availableHeight <= 0)
            return;

        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= availableHeight)
                break;
            size -= 1f;
        }
        size = Math.max(size, Math.min(minTextSize, maxTextSize));
        if (size != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
