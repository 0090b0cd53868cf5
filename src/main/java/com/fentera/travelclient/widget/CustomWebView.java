/*
 * A WebView in which every constructor passes the given Context through createCompatContext before
 * reaching the superclass. Below API 23 that helper swaps in a context created from an empty
 * Configuration.
 */
package com.fentera.travelclient.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义Webview，API 23以下使用新的配置Context
 * */
public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        // The helper is static because nothing may run on the instance before the super call.
        super(createCompatContext(context));
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(createCompatContext(context), attrs, defStyle);
    }

    private static Context createCompatContext(Context context) {
        // On API 23 and above the caller's context is passed through unchanged.
        if (Build.VERSION.SDK_INT < 23) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
