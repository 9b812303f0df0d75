/*
 * Soft keyboard helpers: one shows the keyboard for a view through the InputMethodManager when
 * that service exists, and the other delegates to CommentView.hide.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui.list.comment.CommentView;

public class KeyboardUtil {

    public static void showSoftInput(View view, int flags) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }

    public static void hideKeyboard(CommentView commentView) {
        commentView.hide();
    }
}
