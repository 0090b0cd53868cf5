/*
 * Shows a seven-character code as seven single-character boxes fed by one EditText with its cursor
 * hidden. After every text change the watcher stores the text and tells the listener whether the
 * code is complete. It then copies each character into its box and blanks the boxes past the end.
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

public class InputBikeCodeView extends RelativeLayout {

    /**
     * The array size and the loops all use this value, but exactly seven boxes are looked up, so
     * it must match the layout's et0 to et6.
     */
    private static int codeLength = 7; // 单车码默认长度为7
    private EditText[] codeViews;
    private EditText rootEditText;
    /**
     * 输入完成触发的回调
     */
    private InputBikeCodeListener listener;
    /**
     * 输入框内容
     */
    private String editContent;

    public InputBikeCodeView(Context context) {
        this(context, null);
    }

    public InputBikeCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputBikeCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_input_bike_code, this);
        codeViews = new EditText[codeLength];
        codeViews[0] = (EditText) findViewById(R.id.et0);
        codeViews[1] = (EditText) findViewById(R.id.et1);
        codeViews[2] = (EditText) findViewById(R.id.et2);
        codeViews[3] = (EditText) findViewById(R.id.et3);
        codeViews[4] = (EditText) findViewById(R.id.et4);
        codeViews[5] = (EditText) findViewById(R.id.et5);
        codeViews[6] = (EditText) findViewById(R.id.et6);

        // All typing goes into this one field; hiding its cursor leaves the boxes as the only
        // visible input.
        rootEditText = (EditText) findViewById(R.id.edit_text_view);
        rootEditText.setCursorVisible(false);
        rootEditText.setFocusable(true);
        rootEditText.setFocusableInTouchMode(true);
        // Focus is requested so that keyboard input lands in the hidden field instead of the
        // boxes.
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
                // Until the first text change editContent is null, so getEditContent returns null
                // before anything is typed.
                editContent = rootEditText.getText().toString();
                if (listener != null) {
                    // The check uses >= rather than ==, so a 9-character entry still counts as
                    // complete and all 9 characters are passed on, while the boxes show only the
                    // first 7.
                    if (editContent.length() >= codeLength) {
                        listener.onCodeComplete(editContent);
                    } else {
                        // This also fires on every deletion, including when the text is cleared to
                        // empty.
                        listener.onCodeIncomplete();
                    }
                }
                // 改变文本框显示内容的方法
                for (int i = 0; i < codeLength; i++) {
                    // For "AB1", boxes 0 to 2 show A, B and 1, and boxes 3 to 6 are blanked.
                    if (i < editContent.length()) {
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
     */
    public void setInputCompleteListener(InputBikeCodeListener listener) {
        // With no listener set, text changes still update the boxes and nothing else.
        this.listener = listener;
    }

    /**
     * 获取输入框中的内容
     */
    public String getEditContent() {
        return editContent;
    }

    /**
     * 清除单车码的内容
     */
    public void clearCode() {
        for (int i = 0; i < codeLength; i++) {
            codeViews[i].setText("");
        }
        // setText(null) leaves the field empty and fires the watcher, so editContent becomes ""
        // and the listener receives onCodeIncomplete.
        rootEditText.setText(null);
    }

    public EditText getRootEditText() {
        // Text set through this field also passes through the watcher, so the boxes and the
        // listener stay in step.
        return rootEditText;
    }

    /**
     * 输入完成的回调
     */
    public interface InputBikeCodeListener {

        /**
         * 内容输入完成
         *
         * @param bikeNum 已输入车牌
         */
        void onCodeComplete(String bikeNum);

        /**
         * 内容未输入完成（可在此关闭指示器）
         */
        void onCodeIncomplete();
    }

}
