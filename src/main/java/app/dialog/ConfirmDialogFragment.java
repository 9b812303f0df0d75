/*
 * Shows a confirmation panel whose tip text comes from the "start_act_data_one" argument:
 * readArguments reads it and loadData displays it. Confirm finishes the host activity with result
 * code 4098. Cancel and the close icon go back through onBackPressed instead, so a caller can tell
 * the two outcomes apart by the result.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;

import app.ui.BaseFragment;

public class ConfirmDialogFragment extends BaseFragment {

    private String extraData;
    private TextView tipView;

    @Override
    public int getLayoutId() {
        return R.layout.ikdwzslvg;
    }

    public static ConfirmDialogFragment newInstance(Bundle args) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        if (args != null) {
            // Bundle.getString returns null when the key is absent, so the tip then shows no text.
            extraData = args.getString("start_act_data_one");
        }
    }

    @Override
    public void initViews() {
        tipView = findView(R.id.tv_tip);
        findView(R.id.tv_confirm).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        // Needs initViews to have run first, because tipView is assigned there.
        tipView.setText(extraData);
    }

    @Override
    public void onPermissionResult(int request, boolean succeed) {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                if (getActivity() != null) {
                    // The result is set before finish so that it is delivered with the closing
                    // activity.
                    getActivity().setResult(4098);
                    getActivity().finish();
                }
                break;
            case R.id.img_close:
            case R.id.tv_cancel:
                if (getActivity() != null) {
                    // Close and cancel share this path and set no result of their own.
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
