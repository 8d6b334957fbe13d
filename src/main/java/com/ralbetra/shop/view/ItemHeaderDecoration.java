package com.ralbetra.shop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbetra.shop.data.bean.ClassifyTitleBean;
import com.ralbetra.shop.listener.CheckListener;

import java.util.List;

/**
 * Sticky group header of the category list: while a group is scrolled under the top edge, its name
 * is drawn in a bar there. When the group at the top changes, the listener hears its position
 * (the group's tag) with checked = false, so the title list can follow.
 */
public class ItemHeaderDecoration extends RecyclerView.ItemDecoration {

    /** Tag of the group shown at the top; the title list sets it when the user picks a group. */
    private static String currentTag = "0";

    private final List<ClassifyTitleBean> data;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int barHeight;
    private final int textPadding;
    private CheckListener checkListener;

    public ItemHeaderDecoration(Context context, List<ClassifyTitleBean> data) {
        this.data = data;
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        barHeight = (int) (36 * density);
        textPadding = (int) (12 * density);
        barPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context != null ? context.getResources().getDisplayMetrics() : null));
    }

    public static void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (data == null || data.isEmpty() || !(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (position < 0 || position >= data.size()) {
            return;
        }
        ClassifyTitleBean bean = data.get(position);
        String tag = bean.getTag();
        if (!TextUtils.isEmpty(tag) && !TextUtils.equals(tag, currentTag)) {
            currentTag = tag;
            if (checkListener != null) {
                try {
                    checkListener.onChecked(Integer.parseInt(tag), false);
                } catch (NumberFormatException ignored) {
                    // A tag that is not a position moves nothing.
                }
            }
        }
        View child = parent.findViewHolderForLayoutPosition(position) != null
                ? parent.findViewHolderForLayoutPosition(position).itemView : null;
        // The bar shows only once the group's own title has gone under the top edge.
        if (child == null || child.getTop() >= 0 || TextUtils.isEmpty(bean.getCategoryName())) {
            return;
        }
        int top = parent.getPaddingTop();
        int bottom = top + barHeight;
        // The next group pushes the bar up as it arrives.
        if (child.getBottom() < bottom) {
            bottom = child.getBottom();
            top = bottom - barHeight;
        }
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, barPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = top + (barHeight - fm.bottom - fm.top) / 2f;
        c.drawText(bean.getCategoryName(), parent.getPaddingLeft() + textPadding, baseline, textPaint);
    }
}
