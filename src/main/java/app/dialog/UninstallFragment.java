/*
 * Shows a final dialog whose OK and close buttons both run the same teardown: the current user is
 * removed through UserManager, the message cache is cleared and every activity on the app's stack
 * is finished.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.ui.ActivityStack;
import app.ui.BaseFragment;
import app.util.MessageCache;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

public class UninstallFragment extends BaseFragment {

    public static UninstallFragment newInstance() {
        return new UninstallFragment();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {

    }
    @Override
    public void readArguments(Bundle args) {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.wgrskzmohlnifzrzhwekbbd;
    }

    @Override
    public void initViews() {
        findView(R.id.tv_ok).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
            case R.id.tv_ok:
                // User state and cache are cleared first, then the screens are closed; no button
                // dismisses this dialog without running the teardown.
                UserManager.getInstance().uninstallUser();
                MessageCache.clear();
                ActivityStack.finishAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
