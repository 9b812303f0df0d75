/*
 * A bottom input bar built in code from an EditText and a send icon, hidden until showInput is
 * called. init pins the bar to the bottom of a ConstraintLayout and registers it as a global
 * layout listener on root. onGlobalLayout infers the keyboard height as the gap between the root
 * view's height and the bottom of the visible window frame. Each change in that gap goes to the
 * listener through onPanelResize. A fall from above a quarter of the root height to at most a
 * quarter is taken as the keyboard closing, and it hides the bar. setNotView suspends this
 * tracking.
 */
package app.ui.list.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.KeyboardUtil;

/**
 * Text input bar at the bottom of a screen: shown with a hint and a text, it hands the text to
 * its listener on send and hides itself when the keyboard closes.
 */
public class CommentView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface CommentViewListener {
        void onCommentPanelShown();

        void onCommentPanelHidden();

        void onCommentSubmitted(String comment);

        void onPanelResize(int offsetX, int y);
    }

    public EditText input;
    public View root;
    public CommentViewListener listener;
    /**
     * The last measured gap in pixels, starting at 0. It is compared with each new measurement so
     * that unchanged layouts are skipped.
     */
    public int keyboardHeight;
    public boolean notView;

    public CommentView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 8dp converted to pixels with the current density; for example, 24 px at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        input = new EditText(activity);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView send = new ImageView(activity);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the text exactly as typed, including an empty string; the field is not
                    // cleared here.
                    listener.onCommentSubmitted(input.getText().toString());
                }
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * Adds the bar to the bottom of parent and watches root's visible frame for the keyboard.
     */
    public void init(ConstraintLayout parent, View root) {
        // A width of 0 combined with start and end constraints stretches the bar across the whole
        // parent.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        parent.addView(this, lp);
        this.root = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setUpCommentViewListener(CommentViewListener listener) {
        this.listener = listener;
    }

    public void showInput(String title, CharSequence text) {
        setVisibility(VISIBLE);
        input.setHint(title);
        input.setText(text);
        // Puts the cursor after the prefilled text.
        input.setSelection(input.length());
        input.requestFocus();
        // Posted so the keyboard is requested only after the focus request has been handled on the
        // message queue.
        input.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        if (listener != null) {
            listener.onCommentPanelShown();
        }
    }

    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        // Only a visible bar reports onCommentPanelHidden, so repeated hide calls notify the
        // listener once.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onCommentPanelHidden();
            }
        }
    }

    /**
     * While the screen is not in view the bar is closed and keyboard changes are ignored.
     */
    public void setNotView(boolean notView) {
        this.notView = notView;
        if (notView) {
            hide();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (notView) {
            return;
        }
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int rootHeight = root.getRootView().getHeight();
        // For example, a 2000 px root view with a visible frame ending at 1300 gives a 700 px gap.
        int height = rootHeight - frame.bottom;
        if (height == keyboardHeight) {
            return;
        }
        // Uses the previous height. With a 2000 px root the threshold is 500, so a drop from 700
        // to 0 hides the bar, while a rise from 0 to 700 only reports the resize.
        boolean wasOpen = keyboardHeight > rootHeight / 4;
        keyboardHeight = height;
        if (listener != null) {
            listener.onPanelResize(0, height);
        }
        if (wasOpen && height <= rootHeight / 4) {
            hide();
        }
    }
}
