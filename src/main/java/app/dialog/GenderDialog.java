/*
 * Shows a two-option gender picker, preselected from the current user's sex. When the user taps
 * the option that is not selected, it opens the Sex page with a confirmation prompt and the chosen
 * code, then closes itself. initViews sets the starting selection and routes the close button and
 * both options to onViewClick. Tapping the option that is already selected does nothing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;

import app.ui.BaseFragment;

public class GenderDialog extends BaseFragment {

    public TextView maleView;
    public TextView femaleView;

    public static GenderDialog newInstance(Bundle bundle) {
        GenderDialog diag = new GenderDialog();
        diag.setArguments(bundle);
        return diag;
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void onPermissionResult(int eventType, boolean paused) {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // Guarded because the fragment may be detached when the click arrives;
                // onBackPressed on the host closes this page.
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();
                break;
            case R.id.tv_male:
                // Returning here keeps a tap on the current value from opening the confirmation
                // page again.
                if (maleView.isSelected()) {
                    return;
                }
                maleView.setSelected(true);
                femaleView.setSelected(false);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_datarelease", "Are you sure?");
                // "2" is sent for male and "1" for female, the same coding initViews reads.
                bundle.putString("start_act_data", "2");
                // The Sex page is started before this one backs out, and it is still started if
                // the activity is already gone.
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Sex, bundle);
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();
                break;
            case R.id.tv_female:
                if (femaleView.isSelected()) {
                    return;
                }
                maleView.setSelected(false);
                femaleView.setSelected(true);
                Bundle femaleBundle = new Bundle();
                femaleBundle.putString("hy_pk_datarelease", "Are you sure?");
                femaleBundle.putString("start_act_data", "1");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Sex, femaleBundle);
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.xayn;
    }

    @Override
    public void initViews() {
        maleView = findView(R.id.tv_male);
        femaleView = findView(R.id.tv_female);

        // sex 1 selects the female option
        if (UserManager.getInstance().getUser().getSex() == 1) {
            maleView.setSelected(false);
            femaleView.setSelected(true);
        } else {
            // Any sex value other than 1, including 0, preselects male.
            maleView.setSelected(true);
            femaleView.setSelected(false);
        }


        // Both options use this fragment as their listener, so their taps go through onViewClick.
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);

        findView(R.id.img_close).setOnClickListener(this);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
