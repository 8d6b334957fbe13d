/*
 * Part of the JVerification stand-in (not served): the look of the sign-in page, kept as given (the page is never
 * shown here, one-key sign-in being unavailable).
 */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> settings;
    private final List<View> customViews;

    private JVerifyUIConfig(Builder builder) {
        settings = Collections.unmodifiableMap(new LinkedHashMap<>(builder.settings));
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    /** a setting by its setter name, e.g. "setLogBtnText" (several values come as a List) */
    public Object get(String name) {
        return settings.get(name);
    }

    public List<View> getCustomViews() {
        return customViews;
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final List<View> customViews = new ArrayList<>();

        private Builder put(String name, Object... values) {
            settings.put(name, values.length == 1 ? values[0] : Arrays.asList(values));
            return this;
        }

        public Builder setAuthBGImgPath(String v0) {
            return put("setAuthBGImgPath", v0);
        }

        public Builder setNavColor(int v0) {
            return put("setNavColor", v0);
        }

        public Builder setNavText(String v0) {
            return put("setNavText", v0);
        }

        public Builder setNavTextColor(int v0) {
            return put("setNavTextColor", v0);
        }

        public Builder setNavReturnImgPath(String v0) {
            return put("setNavReturnImgPath", v0);
        }

        public Builder setLogoHidden(boolean v0) {
            return put("setLogoHidden", v0);
        }

        public Builder setLogoWidth(int v0) {
            return put("setLogoWidth", v0);
        }

        public Builder setLogoHeight(int v0) {
            return put("setLogoHeight", v0);
        }

        public Builder setNumberColor(int v0) {
            return put("setNumberColor", v0);
        }

        public Builder setNumberTextBold(boolean v0) {
            return put("setNumberTextBold", v0);
        }

        public Builder setLogBtnText(String v0) {
            return put("setLogBtnText", v0);
        }

        public Builder setLogBtnTextColor(int v0) {
            return put("setLogBtnTextColor", v0);
        }

        public Builder setLogBtnWidth(int v0) {
            return put("setLogBtnWidth", v0);
        }

        public Builder setLogBtnHeight(int v0) {
            return put("setLogBtnHeight", v0);
        }

        public Builder setPrivacyStatusBarColorWithNav(boolean v0) {
            return put("setPrivacyStatusBarColorWithNav", v0);
        }

        public Builder setLogBtnImgPath(String v0) {
            return put("setLogBtnImgPath", v0);
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            return put("setAppPrivacyTwo", v0, v1);
        }

        public Builder setUncheckedImgPath(String v0) {
            return put("setUncheckedImgPath", v0);
        }

        public Builder setCheckedImgPath(String v0) {
            return put("setCheckedImgPath", v0);
        }

        public Builder setPrivacyCheckboxHidden(boolean v0) {
            return put("setPrivacyCheckboxHidden", v0);
        }

        public Builder setSloganTextColor(int v0) {
            return put("setSloganTextColor", v0);
        }

        public Builder setLogoOffsetY(int v0) {
            return put("setLogoOffsetY", v0);
        }

        public Builder setLogoImgPath(String v0) {
            return put("setLogoImgPath", v0);
        }

        public Builder setNumFieldOffsetY(int v0) {
            return put("setNumFieldOffsetY", v0);
        }

        public Builder setSloganOffsetY(int v0) {
            return put("setSloganOffsetY", v0);
        }

        public Builder setLogBtnOffsetY(int v0) {
            return put("setLogBtnOffsetY", v0);
        }

        public Builder setNumberSize(int v0) {
            return put("setNumberSize", v0);
        }

        public Builder setPrivacyState(boolean v0) {
            return put("setPrivacyState", v0);
        }

        public Builder setNavTransparent(boolean v0) {
            return put("setNavTransparent", v0);
        }

        public Builder setPrivacyOffsetY(int v0) {
            return put("setPrivacyOffsetY", v0);
        }

        public Builder setPrivacyCheckboxSize(int v0) {
            return put("setPrivacyCheckboxSize", v0);
        }

        public Builder setPrivacyTextCenterGravity(boolean v0) {
            return put("setPrivacyTextCenterGravity", v0);
        }

        public Builder setAppPrivacyOne(String v0, String v1) {
            return put("setAppPrivacyOne", v0, v1);
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            return put("setAppPrivacyColor", v0, v1);
        }

        public Builder setPrivacyText(String v0, String v1, String v2, String v3) {
            return put("setPrivacyText", v0, v1, v2, v3);
        }

        public Builder setDialogTheme(int v0, int v1, int v2, int v3, boolean v4) {
            return put("setDialogTheme", v0, v1, v2, v3, v4);
        }

        public Builder setLoadingView(View view, Animation animation) {
            return put("setLoadingView", view, animation);
        }

        /**
         * The finish flag and the click callback are dropped and only the view is kept, so a click
         * never reaches the callback, unlike the JVerification SDK, which calls it when the view
         * on its sign-in page is clicked and closes that page when the flag is set.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        /**
         * The callback is dropped here too, while the SDK calls it when the navigation view is
         * clicked.
         */
        public Builder addNavControlView(View view, JVerifyUIClickCallback callback) {
            customViews.add(view);
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
