// Stand-in for 7moor's customer-service chat entry: records the chat a user starts and opens nothing (no chat server here).
package com.m7.imkfsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class KfStartHelper {
    public interface OnUnReadCountListener { void onUnReadCount(int count); }

    private static String[] lastChat;

    /** Test hook, not in the SDK: {accessId, userName, userId} of the latest chat started, or null. */
    public static String[] getLastChat() { return lastChat == null ? null : lastChat.clone(); }

    /** The chat screen would be opened from this activity, and notifyIntent opened from message notifications. */
    public static KfStartHelper getInstance(Activity activity, Intent notifyIntent) { return new KfStartHelper(); }

    private KfStartHelper() {}

    public void initSdkChat(String accessId, String userName, String userId) {
        lastChat = new String[]{accessId, userName, userId};
    }

    /** No chat server is reachable, so no message is unread: answers 0 on the main looper. */
    public void getUnReadCount(OnUnReadCountListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnReadCount(0));
    }
}
