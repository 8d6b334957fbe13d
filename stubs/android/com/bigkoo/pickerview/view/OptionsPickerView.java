/*
 * Part of the PickerView replacement (not served): a picker of up to three linked lists (the second and third
 * follow the choice in the one before). Items show IPickerViewData's text, else toString(). setPicker is a(..).
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private List<? extends T> options1 = Collections.emptyList();
    private List<? extends List<? extends T>> options2;
    private List<? extends List<? extends List<? extends T>>> options3;
    private final int[] chosen = new int[3];
    private final WheelColumn[] wheels = new WheelColumn[3];

    public OptionsPickerView(PickerOptions options, OnOptionsSelectListener listener) {
        super(options);
        this.listener = listener;
    }

    /** setPicker */
    public void a(List<? extends T> options1, List<? extends List<? extends T>> options2,
                  List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1 != null ? options1 : Collections.<T>emptyList();
        this.options2 = options2;
        this.options3 = options3;
        chosen[0] = chosen[1] = chosen[2] = 0;
        refresh();
    }

    @Override
    protected View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            final int index = i;
            WheelColumn wheel = new WheelColumn(context);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                chosen[index] = newVal;
                for (int j = index + 1; j < 3; j++) chosen[j] = 0;
                refresh();
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        refresh();
        return row;
    }

    private List<? extends T> level(int i) {
        if (i == 0) return options1;
        if (i == 1) return options2 != null && chosen[0] < options2.size() ? options2.get(chosen[0]) : null;
        if (options3 == null || chosen[0] >= options3.size()) return null;
        List<? extends List<? extends T>> second = options3.get(chosen[0]);
        return second != null && chosen[1] < second.size() ? second.get(chosen[1]) : null;
    }

    private void refresh() {
        if (wheels[0] == null) return;
        for (int i = 0; i < 3; i++) {
            List<? extends T> items = level(i);
            wheels[i].setVisibility(items == null ? View.GONE : View.VISIBLE);
            if (items == null) continue;
            List<String> texts = new ArrayList<>();
            for (T item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
            wheels[i].setItems(texts, options.cyclic);
            wheels[i].setValue(Math.min(chosen[i], wheels[i].getMaxValue()));
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], v);
    }
}
