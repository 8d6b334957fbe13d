/*
 * Part of the PickerView replacement (not served): builds an OptionsPickerView. Members carry the names its
 * callers use (their meaning beside each).
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final BasePickerView.PickerOptions options;
    private final OnOptionsSelectListener listener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.options = new BasePickerView.PickerOptions(context);
        this.listener = listener;
    }

    /** setCancelText */
    public OptionsPickerBuilder b(String text) {
        options.cancelText = text;
        return this;
    }

    /** setCancelColor */
    public OptionsPickerBuilder b(int color) {
        options.cancelColor = color;
        return this;
    }

    /** setSubmitText */
    public OptionsPickerBuilder a(String text) {
        options.submitText = text;
        return this;
    }

    /** setSubmitColor */
    public OptionsPickerBuilder a(int color) {
        options.submitColor = color;
        return this;
    }

    /** setTitleText */
    public OptionsPickerBuilder c(String text) {
        options.titleText = text;
        return this;
    }

    /** setTextColorCenter */
    public OptionsPickerBuilder l(int color) {
        options.textColorCenter = color;
        return this;
    }

    /** build */
    public OptionsPickerView<Object> a() {
        return new OptionsPickerView<>(options, listener);
    }
}
