/*
 * Shows a video-call tip with a title taken from its arguments and three texts filled from the
 * watch_video_tips section of the app config. If UserManager already holds the config, the texts
 * are set straight away; otherwise the config is requested first. In both paths the update is
 * posted to tipOneView, so it runs on the UI thread. The ok button opens the RechargeVIP5 page
 * with a fixed message.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;

import app.chat.api.ApiCallback;
import app.chat.api.model.AppConfig.WatchVideoTips;
import app.ui.BaseFragment;

public class VideoTipDialog extends BaseFragment {

    public TextView tipOneView;
    public TextView tipTwoView;
    public TextView okButton;
    public TextView titleView;

    /**
     * Set only by readArguments from start_act_data; if that is absent, the title view is given
     * null and shows no text.
     */
    public String titleText;

    public static VideoTipDialog newInstance(Bundle bundle) {
        VideoTipDialog diag = new VideoTipDialog();
        diag.setArguments(bundle);
        return diag;
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                titleText = savedInstanceState.getString("start_act_data");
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
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.tv_ok:
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data_two", "Only VIP users can make More Video Call");
                // This dialog is not closed here.
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP5, bundle);
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.gvawvafddgdkfqrnkbsrwjyn;
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.tv_title);
        // Relies on readArguments having run before initViews, since titleText is read only once,
        // here.
        titleView.setText(titleText);

        tipOneView = findView(R.id.tv_tip1);
        tipTwoView = findView(R.id.tv_tip2);

        okButton = findView(R.id.tv_ok);
        okButton.setOnClickListener(this);

        findView(R.id.img_close).setOnClickListener(this);
    }

    @Override
    public void loadData() {

        if (UserManager.getInstance().appConfigVos != null) {
            tipOneView.post(new Runnable() {
                @Override
                public void run() {
                    WatchVideoTips model = UserManager.getInstance().appConfigVos.getWatch_video_tips();
                    // A config without watch_video_tips leaves the layout's default texts in
                    // place.
                    if (model != null) {
                        tipOneView.setText(model.getRun_out());
                        tipTwoView.setText(model.getInfo());
                        okButton.setText(model.getGuide());
                    }

                }
            });
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String data) {
                    tipOneView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read back from UserManager after success, so this depends on the
                            // request having stored appConfigVos there.
                            WatchVideoTips model = UserManager.getInstance().appConfigVos.getWatch_video_tips();
                            if (model != null) {
                                tipOneView.setText(model.getRun_out());
                                tipTwoView.setText(model.getInfo());
                                okButton.setText(model.getGuide());
                            }

                        }
                    });
                }

            });
        }
    }

}
