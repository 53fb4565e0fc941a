/*
 * Focuses an EditText immediately, then asks the input method to show the soft keyboard 300 ms
 * later on the view's UI thread.
 */
package com.health.client.common.healthCare;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 界面显示后让输入框获得焦点并弹出软键盘
 */
public class PerformInputAfter {

    private static final long DELAY = 300;

    public static void start(final EditText editText) {
        editText.requestFocus();
        // showSoftInput only works for the focused view once it is attached to a shown window, so
        // the request is delayed rather than made together with requestFocus.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, DELAY);
    }
}
