/*
 * Part of the RollViewPager replacement (not served): a row of dots, one per page, the current one in the focus
 * colour.
 */
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class ColorPointHintView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int focusColor;
    private final int normalColor;
    private final int radius;
    private final int space;
    private int count;
    private int current;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        space = radius * 2;
    }

    public void initView(int count) {
        this.count = count;
        current = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count <= 1 ? 0 : count * radius * 2 + (count - 1) * space;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(radius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1) return;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(radius + i * (radius * 2 + space), radius, radius, paint);
        }
    }
}
