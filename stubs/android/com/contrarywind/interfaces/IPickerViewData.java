/*
 * Part of the stand-in for the PickerView library (not served): an item that a picker shows by its text.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
