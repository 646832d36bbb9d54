/*
 * Number-pad keyboard that writes digits into a target EditText instead of the inherited display,
 * which is hidden. Touching the target opens the pad. Digits stop at six characters, delete
 * removes the last one, and confirm hides the pad.
 */
package com.brivofen.nfc.ui.widget;

import android.app.Activity;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivofen.nfcload.ui.widget.KeyBoard;

/**
 * 密码键盘，按键输入到 target(最多6位)，按"确定"收起；点按 target 时显示
 */
public class SecureKeyboard extends KeyBoard {
    private final EditText target;

    public SecureKeyboard(Activity activity, LinearLayout container, EditText target) {
        super(activity, container, null);
        this.target = target;
        display.setVisibility(View.GONE);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !isShowing()) {
                    show();
                }
                // Returning false leaves the touch to the EditText, so its own focus and cursor
                // handling still run.
                return false;
            }
        });
    }

    @Override
    protected void onDigit(String digit) {
        if (target.length() < 6) {
            target.append(digit);
        }
    }

    @Override
    protected void onDelete() {
        Editable text = target.getText();
        // The length check makes delete do nothing on an empty field.
        if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
        }
    }

    @Override
    protected void onConfirm() {
        hide();
    }
}
