// Stand-in for the Shanyan one-key login SDK's OneKeyLoginManager (com.chuanglan.shanyan_sdk): this phone's own number, read from the SIM, signs the user in.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.nio.charset.StandardCharsets;

/**
 * Codes: 1022 init / prefetch ok, 1023 no number on this phone, 1000 page shown or token issued,
 * 1011 the user left the page, 1002 used before init. The token is this phone's number in Base64,
 * for the backend stand-in to resolve. The authorisation page is a dialog over the resumed activity.
 */
public class OneKeyLoginManager {
    public static final String LOGIN_BUTTON_TAG = "shanyan_login_button";

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Activity resumed;
    private ShanYanUIConfig uiConfig;
    private Dialog authPage;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void init(Context ctx, String appId, final InitListener listener) {
        context = ctx.getApplicationContext();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityResumed(Activity activity) { resumed = activity; }
                @Override public void onActivityPaused(Activity activity) { if (resumed == activity) resumed = null; }
                @Override public void onActivityCreated(Activity activity, Bundle state) { }
                @Override public void onActivityStarted(Activity activity) { }
                @Override public void onActivityStopped(Activity activity) { }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { }
            });
        }
        // appId is ignored and success is reported without any check, whereas the SDK registers
        // the app with its service.
        handler.post(() -> listener.getInitStatus(1022, "{\"innerDesc\":\"初始化成功\"}"));
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String number = phoneNumber();
        handler.post(() -> {
            if (context == null) listener.getPhoneInfoStatus(1002, "{\"innerDesc\":\"未初始化\"}");
            else if (number == null) listener.getPhoneInfoStatus(1023, "{\"innerDesc\":\"未获取到本机号码\"}");
            else listener.getPhoneInfoStatus(1022, "{\"innerDesc\":\"预取号成功\"}");
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        // The landscape config is dropped, whereas the SDK uses it when the page shows in
        // landscape.
        uiConfig = portrait;
    }

    public void openLoginAuth(final boolean isFinish, final OpenLoginAuthListener openListener,
                              final OneKeyLoginListener loginListener) {
        handler.post(() -> {
            String number = phoneNumber();
            if (context == null) {
                openListener.getOpenLoginAuthStatus(1002, "{\"innerDesc\":\"未初始化\"}");
            } else if (number == null || resumed == null) {
                openListener.getOpenLoginAuthStatus(1023, "{\"innerDesc\":\"未获取到本机号码\"}");
            } else {
                showAuthPage(resumed, number, isFinish, loginListener);
                openListener.getOpenLoginAuthStatus(1000, "{\"innerDesc\":\"授权页拉起成功\"}");
            }
        });
    }

    public void finishAuthActivity() {
        if (authPage != null) {
            authPage.setOnCancelListener(null);
            authPage.dismiss();
            authPage = null;
        }
    }

    private void showAuthPage(final Activity activity, final String number, final boolean isFinish,
                              final OneKeyLoginListener loginListener) {
        finishAuthActivity();
        ShanYanUIConfig config = uiConfig != null ? uiConfig : new ShanYanUIConfig.Builder().build();
        RelativeLayout page = new RelativeLayout(activity);
        for (final ShanYanUIConfig.CustomView custom : config.customViews) {
            if (custom.view.getParent() != null) ((ViewGroup) custom.view.getParent()).removeView(custom.view);
            page.addView(custom.view);
            if (custom.listener != null) {
                custom.view.setOnClickListener(v -> {
                    custom.listener.onClick(activity, v);
                    if (custom.isFinish) finishAuthActivity();
                });
            }
        }
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView numberView = new TextView(activity);
        numberView.setText(number.length() == 11 ? number.substring(0, 3) + "****" + number.substring(7) : number);
        numberView.setTextColor(config.numberColor);
        final Button login = new Button(activity);
        login.setTag(LOGIN_BUTTON_TAG);
        login.setText(config.logBtnText);
        login.setTextColor(config.logBtnTextColor);
        if (config.logBtnImgPath != null) login.setBackground(config.logBtnImgPath);
        final CheckBox agree = new CheckBox(activity);
        agree.setChecked(config.privacyState);
        agree.setText(config.privacyText);
        column.addView(numberView);
        column.addView(login);
        column.addView(agree);
        RelativeLayout.LayoutParams centre = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centre.addRule(RelativeLayout.CENTER_IN_PARENT);
        page.addView(column, centre);

        login.setOnClickListener(v -> {
            if (!agree.isChecked()) {
                Toast.makeText(activity, "请勾选同意服务条款", Toast.LENGTH_SHORT).show();
                return;
            }
            String token = Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            loginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
            if (isFinish) finishAuthActivity();
        });
        // A dialog over the current activity, whereas the SDK opens its own authorisation
        // activity; finishAuthActivity closes only this dialog.
        authPage = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        authPage.setContentView(page);
        authPage.setOnCancelListener(d -> {
            authPage = null;
            loginListener.getOneKeyLoginStatus(1011, "{\"innerDesc\":\"用户取消登录\"}");
        });
        authPage.show();
    }

    /** The SIM's line number, or null when there is none or it may not be read. */
    private String phoneNumber() {
        if (context == null) return null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reads the SIM's line number, whereas the SDK gets the number through the mobile
            // operator's network.
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) return null;
            number = number.replaceAll("[^0-9]", "");
            if (number.startsWith("86") && number.length() == 13) number = number.substring(2);
            return number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
