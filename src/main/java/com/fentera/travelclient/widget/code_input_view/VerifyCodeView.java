/*
 * Shows a four-digit verification code as four single-character boxes driven by one EditText with
 * its cursor hidden. After each text change the watcher saves the text and reports complete or
 * incomplete to the listener, then mirrors each character into its box and blanks the rest.
 * clearCode empties both the boxes and the field.
 */
package com.fentera.travelclient.widget.code_input_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fentera.travelclient.R;

public class VerifyCodeView extends RelativeLayout {

    /**
     * The array size and the loops use this value, but exactly four boxes are looked up, so it
     * must match the layout's et0 to et3.
     */
    private static int codeLength = 4; // 获取验证码默认为4位
    private EditText[]  codeViews;
    private EditText    rootEditText;
    /**
     * 输入完成触发的回调
     */
    private VerifyCodeListener    listener;
    /**
     * 输入框内容
     */
    private String editContent;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_verify_code, this);
        codeViews = new EditText[codeLength];
        codeViews[0] = (EditText) findViewById(R.id.et0);
        codeViews[1] = (EditText) findViewById(R.id.et1);
        codeViews[2] = (EditText) findViewById(R.id.et2);
        codeViews[3] = (EditText) findViewById(R.id.et3);

        // This field takes all input, while the four boxes only display it.
        rootEditText = (EditText) findViewById(R.id.edit_text_view);
        rootEditText.setCursorVisible(false);
        // Unlike the bike-code view, focusability is not set here, so this relies on the layout's
        // settings for the field.
        rootEditText.requestFocus();
        setupTextWatcher();


    }

    /**
     * 设置文本变化监听
     */
    private void setupTextWatcher(){
        rootEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // editContent stays null until the first change, so getEditContent can return
                // null.
                editContent = rootEditText.getText().toString();
                if (listener != null){
                    // Input longer than four characters still counts as complete: "12345" is
                    // passed on whole, but only 1 to 4 appear in the boxes.
                    if (editContent.length() >= codeLength) {
                        listener.onCodeComplete(editContent);
                    } else {
                        listener.onCodeIncomplete();
                    }
                }
                // 改变文本框显示内容的方法
                for(int i=0;i<codeLength;i++){
                    if (i < editContent.length()) {
                        // For "73", boxes 0 and 1 show 7 and 3, and boxes 2 and 3 are blanked.
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    /**
     * 设置回调
     * */
    public void setInputCompleteListener(VerifyCodeListener listener) {
        // Without a listener, changes only refresh the boxes.
        this.listener = listener;
    }

    /**
     * 获取输入框中的内容
     * */
    public String getEditContent(){
        return editContent;
    }

    /**
     * 清除验证码的内容
     * */
    public void clearCode() {
        for (int i = 0; i < codeLength; i++) {
            codeViews[i].setText("");
        }
        // Clearing the field fires the watcher with empty text, which sets editContent to "" and
        // calls onCodeIncomplete.
        rootEditText.setText(null);
    }

    /**
     * 输入完成的回调
     * */
    public interface VerifyCodeListener {

        /* 内容输入完成
        * @param code 已输入验证码
        * */
        void onCodeComplete(String code);

        /**
         * 内容未输入完成（可在此关闭指示器）
         * */
        void onCodeIncomplete();
    }

}
