/*
 * Part of the donkingliang ImageSelector replacement (not served): the settings of one pick, started with
 * ImageSelector().a() (the builder) ... .a(activity, requestCode). The picked paths come back as RESULT_OK with
 * SELECT_RESULT (an ArrayList<String>). Members carry the names its callers use (their meaning beside each).
 * Cropping is not offered: the setting is kept, and a picked image comes back as it is.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SINGLE = "is_single";
    public static final String EXTRA_USE_CAMERA = "use_camera";
    public static final String EXTRA_SHOW_VIDEO = "show_video";

    /** builder */
    public Builder a() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera = true;
        private boolean crop;
        private boolean single;
        private boolean canPreview;
        private int maxSelectCount;
        private boolean showVideo;

        /** useCamera */
        public Builder e(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        /** setCrop */
        public Builder c(boolean crop) {
            this.crop = crop;
            return this;
        }

        /** canPreview (the album grid offers no preview; the setting is kept) */
        public Builder d(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        /** setMaxSelectCount (0: no limit) */
        public Builder a(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        /** show videos as well as images */
        public Builder a(boolean showVideo) {
            this.showVideo = showVideo;
            return this;
        }

        /** start */
        public void a(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
            intent.putExtra(EXTRA_SINGLE, single);
            intent.putExtra(EXTRA_USE_CAMERA, useCamera);
            intent.putExtra(EXTRA_SHOW_VIDEO, showVideo);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
