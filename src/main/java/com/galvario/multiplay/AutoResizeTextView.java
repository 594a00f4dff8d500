/*
 * Shrinks the text size one pixel at a time until the measured text fits between the compound
 * paddings, or until the 8 px floor is reached. Both a text change and a size change rerun the
 * fit, and the size is only ever lowered.
 */
package com.galvario.multiplay;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits the view's width. It never
 * grows the text again: setTextSize sets the starting size before a new text.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0, so resizeText returns early and the later
        // onSizeChanged call does the fit.
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w);
    }

    private void resizeText(int viewWidth) {
        int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0 || getText() == null) {
            return;
        }
        // Trial sizes go on this copy, so the view's own paint stays untouched until a size is
        // chosen.
        TextPaint paint = new TextPaint(getPaint());
        String text = getText().toString();
        float size = paint.getTextSize();
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size < getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
