/*
 * A loading dialog that the user cannot cancel, built from the dialog_loading layout, with a
 * message line that callers can change.
 */
package com.fentera.travelclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fentera.travelclient.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        // The layout must be set before initViews, since findViewById only searches the current
        // content; otherwise messageView stays null and setMessage throws.
        setContentView(R.layout.dialog_loading);
        initViews();
        // With cancel disabled, the back key and outside taps do not close it, so the caller must
        // dismiss it.
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        messageView = (TextView) findViewById(R.id.tvLoading);
    }
}
