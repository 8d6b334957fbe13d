/*
 * Replacement for the lzy ImagePicker library (not served): the picker's settings, shared by ImageGridActivity and
 * ImagePreviewDelActivity. Setters carry the names its callers use (their meaning beside each). Cropping is not
 * offered: the crop settings are kept, and a picked image comes back as it is.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";
    public static final String EXTRA_TAKE = "TAKE";

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean saveRectangle;
    private int outPutX = 800;
    private int outPutY = 800;
    private int focusWidth = 280;
    private int focusHeight = 280;
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();

    public static synchronized ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Style, crop, save-rectangle, focus and output settings are only stored and have no getters
     * here. The library offers getters so its crop screen can read them.
     */
    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    /** setShowCamera */
    public void c(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** setCrop */
    public void b(boolean crop) {
        this.crop = crop;
    }

    /** setSaveRectangle */
    public void a(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /** setMultiMode */
    public void d(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** setSelectLimit */
    public void a(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** setFocusWidth */
    public void d(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    /** setFocusHeight */
    public void e(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    /** setOutPutX */
    public void b(int outPutX) {
        this.outPutX = outPutX;
    }

    /** setOutPutY */
    public void c(int outPutY) {
        this.outPutY = outPutY;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }
}
