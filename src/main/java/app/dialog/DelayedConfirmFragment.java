/*
 * Shows a dialog whose three buttons all just leave the page, while a callback scheduled in
 * initViews separately launches a web page from the two strings read in readArguments.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import app.ui.BaseFragment;
import com.tortaren.chat.R;
import com.tortaren.chat.main.WebPageActivity;

public class DelayedConfirmFragment extends BaseFragment {

    public String startData;
    public String startDataOne;

    /**
     * Takes the caller's bundle as is; it should carry the start_act_data and start_act_data_one
     * keys that readArguments reads, otherwise both fields stay null.
     */
    public static DelayedConfirmFragment newInstance(Bundle args) {
        DelayedConfirmFragment fragment = new DelayedConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {

    }
    @Override
    public void readArguments(Bundle args) {
        if (args != null) {
            startData = args.getString("start_act_data");
            startDataOne = args.getString("start_act_data_one");
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.tv_confirm:
            // Confirm and close share one branch, and it does the same back press as cancel, so no
            // button records a choice.
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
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
        return R.layout.qunjqytzyfplqm;
    }

    @Override
    public void initViews() {
        findView(R.id.tv_confirm).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);

        // Opens the page one second after the dialog is shown
        findView(R.id.img_close).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Arguments go in the order startDataOne then startData; the fields are read when
                // the callback runs, so they hold whatever readArguments stored by then.
                WebPageActivity.start(context, startDataOne, startData);
            }
        }, 1000L);
    }
}
