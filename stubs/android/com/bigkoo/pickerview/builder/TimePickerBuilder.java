/*
 * Part of the PickerView replacement (not served): builds a TimePickerView. Members carry the names its callers
 * use (their meaning beside each).
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final BasePickerView.PickerOptions options;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, false, false, false};
    private String[] labels;
    private Calendar date;
    private Calendar start;
    private Calendar end;
    private boolean centerLabel = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.options = new BasePickerView.PickerOptions(context);
        this.listener = listener;
    }

    /** setType: which of year, month, day, hours, minutes, seconds are shown */
    public TimePickerBuilder a(boolean[] type) {
        this.type = type;
        return this;
    }

    /** setCancelText */
    public TimePickerBuilder b(String text) {
        options.cancelText = text;
        return this;
    }

    /** setSubmitText */
    public TimePickerBuilder a(String text) {
        options.submitText = text;
        return this;
    }

    /** setTitleText */
    public TimePickerBuilder c(String text) {
        options.titleText = text;
        return this;
    }

    /** setOutSideCancelable */
    public TimePickerBuilder c(boolean cancelable) {
        options.cancelable = cancelable;
        return this;
    }

    /** isCyclic */
    public TimePickerBuilder b(boolean cyclic) {
        options.cyclic = cyclic;
        return this;
    }

    /** setTitleColor */
    public TimePickerBuilder f(int color) {
        options.titleColor = color;
        return this;
    }

    /** setSubmitColor */
    public TimePickerBuilder b(int color) {
        options.submitColor = color;
        return this;
    }

    /** setCancelColor */
    public TimePickerBuilder c(int color) {
        options.cancelColor = color;
        return this;
    }

    /** setDate */
    public TimePickerBuilder a(Calendar date) {
        this.date = date;
        return this;
    }

    /** setRangDate */
    public TimePickerBuilder a(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /** setLabel */
    public TimePickerBuilder a(String year, String month, String day, String hours, String minutes, String seconds) {
        this.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    /** isCenterLabel: labels after every item or only beside the chosen one (this replacement shows them on every item) */
    public TimePickerBuilder e(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    /** build */
    public TimePickerView a() {
        return new TimePickerView(options, listener, type, labels, date, start, end);
    }
}
