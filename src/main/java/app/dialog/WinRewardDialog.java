/*
 * Shows a won reward as "x" followed by the start_act_data argument. Close and confirm both set
 * result code 4098 on the host, back out, and post a LabelHolder event carrying the same text on
 * the default EventBus.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;

import app.chat.list.LabelHolder;
import app.ui.BaseFragment;

import java.util.Locale;
import org.greenrobot.eventbus.EventBus;

public class WinRewardDialog extends BaseFragment {

    public TextView winView;

    public String rewardText;

    public static WinRewardDialog newInstance(Bundle bundle) {
        WinRewardDialog diag = new WinRewardDialog();
        diag.setArguments(bundle);
        return diag;
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                rewardText = savedInstanceState.getString("start_act_data");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onPermissionResult(int eventType, boolean paused) {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
            // Falls through, so both buttons behave the same.
            case R.id.tv_confirm:
                if (getActivity() != null) {
                    getActivity().setResult(4098);
                    getActivity().onBackPressed();

                    // Posted after backing out, and only while the fragment is attached to an
                    // activity.
                    EventBus.getDefault().post(new LabelHolder(rewardText));
                }
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.xapaffqkzhplgquhky;
    }

    @Override
    public void initViews() {
        winView = findView(R.id.tv_win);

        findView(R.id.tv_confirm).setOnClickListener(this);

        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A reward text of "50" is shown as "x50".
        winView.setText(String.format(Locale.getDefault(), "x%s", rewardText));
    }

}
