/*
 * Shows a prompt with a close icon and an OK button. Close goes back through the activity's back
 * handling. OK starts ApplyHostActivity and finishes the current activity, so it is not left
 * behind the new screen. Both handlers do nothing when the fragment is detached, and no arguments,
 * permissions or data are used.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortaren.chat.R;
import com.tortaren.chat.main.profile.ApplyHostActivity;

import app.ui.BaseFragment;

public class HomeRedirectFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Sets no arguments bundle, and readArguments ignores whatever it receives.
     */
    public static HomeRedirectFragment newInstance() {
        HomeRedirectFragment fragment = new HomeRedirectFragment();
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
        int id = view.getId();
        if (id == R.id.img_close) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.tv_ok) {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), ApplyHostActivity.class));
                getActivity().finish();
            }
        }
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
        return R.layout.naeklcwzgpcdvzss;
    }

    @Override
    public void initViews() {
        findView(R.id.tv_ok).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

    }
}
