// Stand-in for the Umeng analytics SDK (com.umeng.analytics): events and pages are written to the log; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum PageMode { AUTO }

    private static PageMode pageMode;

    /**
     * The mode only shows in log lines here, whereas Umeng's AUTO mode collects activity pages by
     * itself.
     */
    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + (label == null ? "" : " [" + label + "]"));
    }

    public static void onPageStart(String page) {
        record("page start " + page);
    }

    public static void onPageEnd(String page) {
        record("page end " + page);
    }

    private static void record(String what) {
        Log.i("MobclickAgent", what + " (pages " + pageMode + ")");
    }
}
