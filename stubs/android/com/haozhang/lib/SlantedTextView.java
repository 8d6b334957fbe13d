/*
 * Replacement for the SlantedTextView library (not served): a corner label, a band of the slanted length drawn
 * across the top-right corner of the view with the text along it. a(String) sets the text and f(int) the band's
 * length in pixels, the names its callers use.
 */
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text = "";
    private int slantedLength;

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bandPaint.setColor(0xFFFF5F47);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        slantedLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    }

    /** setText */
    public SlantedTextView a(String text) {
        this.text = text != null ? text : "";
        invalidate();
        return this;
    }

    public String getText() {
        return text;
    }

    /** setSlantedLength */
    public SlantedTextView f(int length) {
        slantedLength = length;
        invalidate();
        return this;
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
        return this;
    }

    public SlantedTextView setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        int inner = Math.max(0, Math.min(w, h) - slantedLength);
        int outer = Math.min(w, h);
        // the band between the two diagonals of the top-right corner
        band.reset();
        band.moveTo(w - outer, 0);
        band.lineTo(w - inner, 0);
        band.lineTo(w, inner);
        band.lineTo(w, outer);
        band.close();
        canvas.drawPath(band, bandPaint);
        float mid = (inner + outer) / 2f;
        canvas.save();
        canvas.translate(w - mid / 2f, mid / 2f);
        canvas.rotate(45);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, 0, -(fm.ascent + fm.descent) / 2f, textPaint);
        canvas.restore();
    }
}
