/*
 * Shows the current user's id and password in two text views and lets the user copy either one to
 * the clipboard, or close the screen through the activity's back handling. initViews binds the two
 * text views and registers this fragment as click listener for both copy buttons and the close
 * icon. loadData fills the text from UserManager's current user, so it relies on initViews having
 * run first.
 */
package app.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import app.ui.BaseFragment;
import app.util.ToastUtils;

public class AccountInfoFragment extends BaseFragment {

    /**
     * Bound in initViews. loadData writes into it, and the user-id copy branch reads its text
     * back.
     */
    public TextView userIdView;
    public TextView passwordView;

    /**
     * Attaches an empty Bundle, so readArguments has nothing to read.
     */
    public static AccountInfoFragment newInstance() {
        Bundle bundle = new Bundle();
        AccountInfoFragment fragment = new AccountInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    @Override
    public void onViewClick(View view) {
        // Dispatches on the clicked view's id. The close icon goes back, and each copy button
        // copies its text view's current text as plain text, then shows a toast. Any other id, or
        // a detached fragment, does nothing.
        int id = view.getId();
        if (id != R.id.img_close) {
            if (id != R.id.tv_password_copy) {
                if (id == R.id.tv_userid_copy && getActivity() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", this.userIdView.getText());
                    // If the clipboard service is unavailable, the click ends silently with no
                    // toast.
                    if (clipboard == null) {
                        return;
                    }
                    clipboard.setPrimaryClip(clipData);
                    ToastUtils.showToast("copy success", 2);
                }
            } else if (getActivity() != null) {
                ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData2 = ClipData.newPlainText("Label", this.passwordView.getText());
                if (clipboard2 == null) {
                    return;
                }
                clipboard2.setPrimaryClip(clipData2);
                ToastUtils.showToast("copy success", 2);
            }
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        // Both values come from the user object held at load time. Nothing in this class updates
        // them afterwards.
        this.userIdView.setText(UserManager.getInstance().getUser().getUser_id());
        this.passwordView.setText(UserManager.getInstance().getUser().getPassword());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fzb;
    }

    @Override
    public void initViews() {
        userIdView = findView(R.id.tv_userid_content);
        passwordView = findView(R.id.tv_password_content);
        findView(R.id.tv_userid_copy).setOnClickListener(this);
        findView(R.id.tv_password_copy).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

    }
}
