/*
 * Part of the PickerView replacement (not served): the chosen position in each of the (up to) three lists.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
