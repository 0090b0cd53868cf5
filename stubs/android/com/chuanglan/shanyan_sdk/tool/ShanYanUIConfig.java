// Stand-in for the Shanyan one-key login SDK's ShanYanUIConfig (com.chuanglan.shanyan_sdk.tool): the authorisation page's look.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in page draws the number, the login button, the privacy line and the custom views;
 * the settings for what it does not draw (sizes, offsets, slogan) are accepted and left unused.
 */
public class ShanYanUIConfig {
    public final String logBtnText;
    public final int logBtnTextColor;
    public final Drawable logBtnImgPath;
    public final int numberColor;
    public final boolean privacyState;
    public final String privacyText;
    public final List<CustomView> customViews;

    public static class CustomView {
        public final View view;
        public final boolean isFinish;
        public final ShanYanCustomInterface listener;

        CustomView(View view, boolean isFinish, ShanYanCustomInterface listener) {
            this.view = view;
            this.isFinish = isFinish;
            this.listener = listener;
        }
    }

    private ShanYanUIConfig(Builder b) {
        logBtnText = b.logBtnText;
        logBtnTextColor = b.logBtnTextColor;
        logBtnImgPath = b.logBtnImgPath;
        numberColor = b.numberColor;
        privacyState = b.privacyState;
        privacyText = b.privacyText;
        customViews = b.customViews;
    }

    public static class Builder {
        private String logBtnText = "本机号码一键登录";
        private int logBtnTextColor = 0xFFFFFFFF;
        private Drawable logBtnImgPath;
        private int numberColor = 0xFF333333;
        private boolean privacyState;
        private String privacyText = "";
        private final List<CustomView> customViews = new ArrayList<>();

        public Builder setNavColor(int color) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setLightColor(boolean light) { return this; }
        public Builder setAuthNavTransparent(boolean transparent) { return this; }
        public Builder setDialogDimAmount(float amount) { return this; }
        public Builder setLogoWidth(int width) { return this; }
        public Builder setLogoHeight(int height) { return this; }
        public Builder setLogoOffsetY(int offset) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setNumFieldHeight(int height) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setNumberBold(boolean bold) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganTextSize(int size) { return this; }
        public Builder setSloganOffsetX(int offset) { return this; }
        public Builder setSloganOffsetY(int offset) { return this; }
        public Builder setLogBtnTextSize(int size) { return this; }
        public Builder setLogBtnWidth(int width) { return this; }
        public Builder setLogBtnHeight(int height) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder setPrivacyOffsetX(int offset) { return this; }
        public Builder setPrivacyOffsetY(int offset) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setPrivacySmhHidden(boolean hidden) { return this; }
        public Builder setCheckBoxWH(int width, int height) { return this; }
        public Builder setcheckBoxOffsetXY(int x, int y) { return this; }
        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) { return this; }
        public Builder setCheckedImgPath(Drawable drawable) { return this; }
        public Builder setUncheckedImgPath(Drawable drawable) { return this; }

        public Builder setNumberColor(int color) {
            numberColor = color;
            return this;
        }

        public Builder setLogBtnText(String text) {
            if (text != null && !text.isEmpty()) logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            logBtnImgPath = drawable;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        /**
         * The name and url are dropped in this stub, so no agreement link appears on the page; the
         * Shanyan SDK shows the name as a link to the url within the privacy line.
         */
        public Builder setAppPrivacyOne(String name, String url) { return this; }

        /**
         * The five texts are joined as they are, so this stub's privacy line holds no agreement
         * names; in the Shanyan SDK these texts sit between the carrier's and the app's agreement
         * names.
         */
        public Builder setPrivacyText(String text1, String text2, String text3, String text4, String text5) {
            privacyText = text1 + text2 + text3 + text4 + text5;
            return this;
        }

        public Builder addCustomView(View view, boolean isFinish, boolean type, ShanYanCustomInterface listener) {
            customViews.add(new CustomView(view, isFinish, listener));
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
