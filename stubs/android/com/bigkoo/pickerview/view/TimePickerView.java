/*
 * Part of the PickerView replacement (not served): a date/time picker with a wheel per shown field
 * (year, month, day, hours, minutes, seconds), kept within the range.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    private final Calendar start;
    private final Calendar end;
    private final Calendar chosen;
    private final WheelColumn[] wheels = new WheelColumn[6];
    private final int[] firstValue = new int[6];

    public TimePickerView(PickerOptions options, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          Calendar date, Calendar start, Calendar end) {
        super(options);
        this.listener = listener;
        this.type = type;
        this.labels = labels;
        this.start = start;
        this.end = end;
        this.chosen = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        clamp();
    }

    @Override
    protected View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 6; i++) {
            if (!type[i]) continue;
            final int index = i;
            WheelColumn wheel = new WheelColumn(context);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                chosen.set(FIELDS[index], firstValue[index] + newVal);
                clamp();
                refresh();
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        refresh();
        return row;
    }

    private void clamp() {
        if (start != null && chosen.before(start)) chosen.setTimeInMillis(start.getTimeInMillis());
        if (end != null && chosen.after(end)) chosen.setTimeInMillis(end.getTimeInMillis());
    }

    private void refresh() {
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            int field = FIELDS[i];
            int min = chosen.getActualMinimum(field);
            int max = chosen.getActualMaximum(field);
            if (field == Calendar.YEAR) {
                min = start != null ? start.get(Calendar.YEAR) : chosen.get(Calendar.YEAR) - 100;
                max = end != null ? end.get(Calendar.YEAR) : chosen.get(Calendar.YEAR) + 100;
            }
            firstValue[i] = min;
            List<String> texts = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                int shown = field == Calendar.MONTH ? v + 1 : v;
                texts.add(shown + (labels != null && labels[i] != null ? labels[i] : ""));
            }
            wheels[i].setItems(texts, options.cyclic);
            wheels[i].setValue(chosen.get(field) - min);
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) listener.onTimeSelect(chosen.getTime(), v);
    }
}
