/*
 * Shows a video call confirmation dialog in which close or cancel go back, while confirm shows a
 * toast and finishes the host activity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import app.ui.BaseFragment;
import app.util.ToastUtils;
import com.tortaren.chat.R;

public class VideoCallFragment extends BaseFragment {

    public static VideoCallFragment newInstance(Bundle args) {
        VideoCallFragment fragment = new VideoCallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int row, boolean selected) {

    }

    @Override
    public void readArguments(Bundle arguments) {
    }

    /**
     * Close and cancel leave through onBackPressed and return early, so the check below sees only
     * other views.
     */
    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.img_close || id == R.id.tv_cancel) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }
        if (id == R.id.tv_confirm) {
            // Confirm shows a toast, then closes the host with finish() instead of going back.
            ToastUtils.showToast("Video Calling...", 1);
            if (getActivity() != null) {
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
        return R.layout.hlciiuxxuqrtgcoou;
    }

    @Override
    public void initViews() {
        // All three buttons route to onViewClick, with this fragment as their listener;
        // readArguments and loadData are empty, so the dialog reads no arguments and loads no
        // data.
        findView(R.id.tv_confirm).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

}
