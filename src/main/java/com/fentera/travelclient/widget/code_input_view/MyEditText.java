/*
 * An EditText that keeps the caret pinned after the last character and ignores a touch-down
 * arriving within 500 ms of the previous one.
 */
package com.fentera.travelclient.widget.code_input_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    
    private long lastTouchTime = 0;
    
    public MyEditText(Context context) {
        super(context);
    }
    
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection or caret move is replaced by a caret at the end, so text can only be added
        // or removed from the end.
        setSelection(getText().length());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long currentTouchTime = System.currentTimeMillis();
                // Each swallowed tap still updates the timestamp. Downs at 1000, 1300 and 1700 ms:
                // the first passes, the second is swallowed, and so is the third, since 400 < 500.
                // Steady rapid tapping is ignored until a 500 ms gap occurs.
                if (currentTouchTime - lastTouchTime < 500) { // 防抖动，如果两次点击中低于500ms，则取消此次点击事件
                    lastTouchTime = currentTouchTime;
                    return true;
                }
                // Only ACTION_DOWN reads or writes the timestamp; every other action goes straight
                // to the superclass.
                lastTouchTime = currentTouchTime;
        }
        return super.onTouchEvent(event);
    }

}
