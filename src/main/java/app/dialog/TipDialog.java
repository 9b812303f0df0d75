/*
 * Displays a message passed in the arguments under the key hy_pk_tiprelease and closes on OK or
 * the close icon.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.BaseFragment;

import com.tortaren.chat.R;

public class TipDialog extends BaseFragment {

    public String tipText;

    public TextView tipView;

    public TipDialog() {

    }

    public static TipDialog newInstance(Bundle data) {

        TipDialog fragment = new TipDialog();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onPermissionResult(int state, boolean isVisible) {

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // initViews displays whatever tipText holds. Without this key it stays null, and the
            // TextView shows no text.
            tipText = savedInstanceState.getString("hy_pk_tiprelease");
        }

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.img_close:
            case R.id.tv_ok: {

                // Both buttons set result 4098 before going back, so the caller sees the same code
                // whichever one was tapped.
                if (getActivity() != null) {
                    getActivity().setResult(4098);
                    getActivity().onBackPressed();
                }

                break;
            }
            default: {
                break;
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
        return R.layout.ovvanfxyoixfchqbnsx;
    }

    @Override
    public void initViews() {

        tipView = findView(R.id.tv_tip);
        tipView.setText(tipText);


        findView(R.id.tv_ok).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
