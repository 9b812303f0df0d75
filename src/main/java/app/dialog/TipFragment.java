/*
 * Shows a confirm prompt whose message comes from the start_act_data_one argument. readArguments
 * stores it, and loadData writes it into the text view bound in initViews. Confirm sets result
 * code 4098 and finishes the host activity, while cancel or close goes back without setting a
 * result here.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;

import app.ui.BaseFragment;

public class TipFragment extends BaseFragment {

    public String tipMessage;
    public TextView tipView;

    public static TipFragment newInstance(Bundle bundle) {
        TipFragment tipFragment = new TipFragment();
        tipFragment.setArguments(bundle);
        return tipFragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            // A missing bundle leaves tipMessage null, which the TextView shows as empty text.
            this.tipMessage = bundle.getString("start_act_data_one");
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id != R.id.img_close && id != R.id.tv_cancel) {
            if (id == R.id.tv_confirm && getActivity() != null) {
                // 4098 is the only result code set in this class, so a caller can tell confirm
                // apart from cancel or close.
                getActivity().setResult(4098);
                getActivity().finish();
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
        this.tipView.setText(this.tipMessage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vutnlxmyawgd;
    }

    @Override
    public void initViews() {
        tipView = findView(R.id.tv_tip);
        findView(R.id.tv_confirm).setOnClickListener(this);
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
