/*
 * Shows a confirm-or-cancel prompt inside the BaseFragment host. Confirming opens RechargeActivity
 * and closes the host activity; cancel or the close icon go back instead.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import com.tortaren.chat.R;
import com.tortaren.chat.main.profile.RechargeActivity;

import app.ui.BaseFragment;

public class ExchangeConfirmDialog extends BaseFragment {


    public static ExchangeConfirmDialog newInstance(Bundle bundle) {
        ExchangeConfirmDialog fragment = new ExchangeConfirmDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_exchange_confirm;
    }

    @Override
    public void readArguments(Bundle bundle) {

    }

    @Override
    public void initViews() {
        // All three controls use the fragment itself as listener, so every tap arrives in
        // onViewClick.
        findView(R.id.tv_confirm).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                // RechargeActivity is started first and the host activity is then finished, so the
                // prompt does not stay behind it. getActivity is null once the fragment is
                // detached, hence the check.
                openActivity(getContext(), RechargeActivity.class);

                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.tv_cancel:
            // Cancel and the close icon share one path: onBackPressed lets the host decide how to
            // dismiss.
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onPermissionResult(int index, boolean state) {

    }
}
