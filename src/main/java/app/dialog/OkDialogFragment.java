/*
 * Shows a fixed screen whose only control is an OK button. A tap goes back through the host
 * activity's back handling when the fragment is attached. The fragment reads no arguments,
 * requests no permissions and loads no data.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import com.tortaren.chat.R;

import app.ui.BaseFragment;

public class OkDialogFragment extends BaseFragment implements View.OnClickListener {

    public static OkDialogFragment newInstance() {
        OkDialogFragment fragment = new OkDialogFragment();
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
        if (view.getId() == R.id.tv_ok) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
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
        return R.layout.lrulwyznnxpqyyrwpxjdszwiyt;
    }

    @Override
    public void initViews() {
        findView(R.id.tv_ok).setOnClickListener(this);
    }
}
