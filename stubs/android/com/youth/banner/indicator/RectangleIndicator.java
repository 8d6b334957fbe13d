/*
 * Part of the youth Banner replacement (not served): a row of small rectangles, one per page, the current one in
 * the selected colour.
 */
package com.youth.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RectangleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    private int normalColor = 0x88FFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    private int normalWidth = dp(10);
    private int selectedWidth = dp(10);
    private final int height = dp(3);
    private final int space = dp(4);

    public RectangleIndicator(Context context) {
        this(context, null);
    }

    public RectangleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here the page count arrives only through this call, whereas in the youth Banner library the
     * banner itself passes the count and the current page to its indicator as its pages change.
     */
    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setWidths(int normalWidth, int selectedWidth) {
        this.normalWidth = normalWidth;
        this.selectedWidth = selectedWidth;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count <= 1 ? 0 : (count - 1) * (normalWidth + space) + selectedWidth;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) return;
        float left = 0;
        for (int i = 0; i < count; i++) {
            int w = i == current ? selectedWidth : normalWidth;
            paint.setColor(i == current ? selectedColor : normalColor);
            canvas.drawRect(left, 0, left + w, height, paint);
            left += w + space;
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
