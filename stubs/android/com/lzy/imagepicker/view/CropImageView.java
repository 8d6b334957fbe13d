/*
 * Part of the lzy ImagePicker replacement (not served): only the crop frame shapes that the picker's settings name.
 */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
