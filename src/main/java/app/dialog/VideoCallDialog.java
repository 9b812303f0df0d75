/*
 * Shows another user's profile as a video call offer and starts the call when the current user
 * qualifies. loadOtherUser takes the target id from preferences, fills the views from the cached
 * profile or fetches it first, and schedules an automatic close. The call button then checks VIP
 * status, whether the profile is loaded, and the diamond balance against the video price, in that
 * order. Only when all pass does it hand off to AnchorChatStarter. Vibration and ringing are
 * stopped through stopAlerts whenever the page pauses, stops, is destroyed, closes itself or
 * starts the call.
 */
package app.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import app.chat.call.AnchorChatStarter;
import app.chat.api.ApiCallback;
import app.chat.api.model.CachedUserInfo;
import app.ui.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class VideoCallDialog extends BaseFragment implements View.OnClickListener {

    /**
     * Both are set by loadOtherUser; a null otherUser means the profile has not loaded, which the
     * call button treats as a network problem.
     */
    public String otherUserId;
    public CachedUserInfo otherUser;
    public TextView nameView;
    public TextView ageView;
    public TextView countryView;
    public ImageView avatarView;

    public static VideoCallDialog newInstance(Bundle arguments) {
        VideoCallDialog dialog = new VideoCallDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ljuykwqgckzuywkvrkwftxyp;
    }

    @Override
    public void initViews() {
        nameView = findView(R.id.tv_name);
        ageView = findView(R.id.tv_age);
        countryView = findView(R.id.tv_country);
        avatarView = findView(R.id.img_poster);
        ImageView headerPlaceholderView = findView(R.id.img_header_placeholder);
        findView(R.id.img_close).setOnClickListener(this);
        findView(R.id.call).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.call:
                // The call_start log is posted on every tap, before any check decides whether the
                // call actually starts.
                UserManager.getInstance().postLog("call_start", otherUserId, null);
                // Non-VIP users are sent to the VIP page with the target id and a reason string,
                // and none of the later checks run.
                if (UserManager.getInstance().getUser().getIs_vip() == 0) {
                    Bundle b = new Bundle();
                    b.putString("start_act_data", otherUserId);
                    b.putString("start_act_data_two", "Only VIP can make Video Call");
                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP5, b);
                } else if (otherUser == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "Bad network, try again later");
                    FragmentHostActivity.startPage(VideoCallDialog.this.getContext(), FragmentHostActivity.PageType.Tip, bundle);
                    loadOtherUser();
                } else if (UserManager.getInstance().getUser().getDiamond() < Integer.valueOf(otherUser.getUser_info().getVideo_price())) {
                    Bundle b = new Bundle();
                    b.putString("start_act_data", otherUser.getUser_info().getUser_id());
                    b.putString("start_act_data_one", "Only sufficient balance \n can make chat call");
                    FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeDimond, b, 2048);
                } else {
                    // The host activity is cast to FragmentHostActivity, so this page must be
                    // shown inside one. Alerts are stopped before the host finishes.
                    AnchorChatStarter starter = new AnchorChatStarter();
                    starter.setActivity(((FragmentHostActivity) getActivity()));
                    starter.start(otherUserId);
                    if (getActivity() != null) {
                        stopAlerts();
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        loadOtherUser();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isOk) {
    }

    /**
     * Both are released and set to null by stopAlerts.
     */
    public Vibrator vibrator;
    public MediaPlayer player;

    /**
     * Setting the field to null makes later calls no-ops, since stopAlerts runs from several
     * lifecycle methods.
     */
    public final void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }


    /**
     * Called from onPause, onStop, onDestroy, the auto-close timer and the call start; clearing
     * both fields lets repeated calls pass through harmlessly.
     */
    public final void stopAlerts() {
        stopVibration();
        if (player != null && player.isPlaying()) {  //停止振动和响铃
            player.stop();
            player.release();
            player = null;
        }
    }

    public void loadOtherUser() {
        // The target id defaults to "" when none is stored, and the cache is looked up with
        // whatever string is found.
        otherUserId = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease",Context.MODE_PRIVATE).getString("hy_pk_user_target_idrelease","");
        otherUser = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(otherUserId));
        //初始化基本信息
        if (otherUser != null) {
            // On the cached path, views are filled only when the nickname is present, with a
            // fallback drawable if the avatar fails to load.
            if (otherUser.getUser_info() != null && otherUser.getUser_info().getNickname() != null) {
                nameView.setText(otherUser.getUser_info().getNickname());
                ageView.setText(otherUser.getUser_info().getAge()+"");
                countryView.setText(otherUser.getUser_info().getCountry());
                RequestOptions options = new RequestOptions().error(R.drawable.nvujdrxslwezdrxtfz);
                Glide.with(this).load(otherUser.getUser_info().getAvatar()).apply(options).into(avatarView);
            }
        } else {
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(otherUserId), new ApiCallback() {
                @Override
                public void success(String message) {
                    otherUser = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(otherUserId));
                    // On the fetched path the guard is the avatar instead, and no fallback image
                    // is applied.
                    if (otherUser != null && otherUser.getUser_info() != null && otherUser.getUser_info().getAvatar() != null) {
                        nameView.setText(otherUser.getUser_info().getNickname());
                        ageView.setText(otherUser.getUser_info().getAge() + "");
                        countryView.setText(otherUser.getUser_info().getCountry());
                        Glide.with(VideoCallDialog.this).load(otherUser.getUser_info().getAvatar()).into(avatarView);
                    }
                }
            });
        }
        // Close the dialog automatically after the configured number of seconds
        if (countryView != null) {
            // The config gives the delay in seconds: a value of 15 posts the close 15000 ms later,
            // and with no config it is 10 seconds, or 10000 ms. Each run of this method posts
            // another timer, including the retry from the call button.
            int delay = UserManager.getInstance().appConfigVos != null ? UserManager.getInstance().appConfigVos.getClose_video_pop() : 10;
            countryView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAlerts();
                    // Skips the back press when the activity is gone or already finishing, for
                    // example after the call start has finished it.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().onBackPressed();
                    }
                }
            }, delay*1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAlerts();
    }

    /**
     * Leaving the screen silences any ringing or vibration at once, before the stop and destroy
     * calls repeat the same cleanup.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAlerts();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAlerts();
    }
}
