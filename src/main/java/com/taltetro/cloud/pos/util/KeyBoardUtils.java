/*
 * Hides or shows the soft keyboard for a given Activity through the system InputMethodManager.
 */
package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils   {
    /**
     * 关闭软键盘
     */
    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            // Passes the decor view's window token, so the keyboard is hidden for the whole window
            // rather than for one view.
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * 打开软键盘
     */
    public static void showKeyBoard(Activity context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Flag 0 requests a plain show, with editText as the view that receives the input.
            imm.showSoftInput(editText, 0);
        }

    }


}
