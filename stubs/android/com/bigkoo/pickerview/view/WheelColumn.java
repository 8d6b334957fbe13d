/*
 * Part of the PickerView replacement (not served): one wheel, a NumberPicker over a list of texts.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

class WheelColumn extends NumberPicker {
    WheelColumn(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** shows the texts, keeping the chosen index within them */
    void setItems(List<String> items, boolean cyclic) {
        int keep = getValue();
        setDisplayedValues(null);
        setMinValue(0);
        if (items.isEmpty()) {
            setMaxValue(0);
            setDisplayedValues(new String[]{""});
        } else {
            setMaxValue(items.size() - 1);
            String[] shown = items.toArray(new String[0]);
            // an empty text would leave the picker's number in view
            for (int i = 0; i < shown.length; i++) if (shown[i].isEmpty()) shown[i] = " ";
            setDisplayedValues(shown);
        }
        setValue(Math.max(0, Math.min(keep, getMaxValue())));
        setWrapSelectorWheel(cyclic);
    }
}
