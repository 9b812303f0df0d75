/*
 * Shows another user beside that user's current guardian, with the diamond amount needed to become
 * the new guardian. readArguments takes the other user's id and the guardian record from the
 * arguments, and refreshInfo, called from loadData, fills avatars and names from those fields. The
 * other user's info comes from the user cache, or from a request when it is not cached. Confirm
 * ends the host activity with result code 4206, while either cancel button only goes back.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.chat.api.ApiCallback;
import app.chat.api.model.AnchorInfo;
import app.chat.api.model.CachedUserInfo;
import app.ui.BaseFragment;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.Locale;

public class GuardianDialog extends BaseFragment {


    public String otherUserId;
    /**
     * Guardian record supplied by the caller; its avatar, nickname and spend are shown and feed
     * the tip amount.
     */
    public AnchorInfo guardianInfo;
    public CachedUserInfo otherUserInfo;

    public CircleImageView otherAvatar;
    public TextView otherNickname;

    public CircleImageView guardianAvatar;
    public TextView guardianName;

    public TextView tipText;


    public static GuardianDialog newInstance(Bundle data) {

        GuardianDialog fragment = new GuardianDialog();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onPermissionResult(int state, boolean isVisible) {

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            otherUserId = savedInstanceState.getString("start_act_data");
            guardianInfo = (AnchorInfo) savedInstanceState.getSerializable("start_act_data_one");
        }

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {

            // Both cancel buttons share one action; tv_cancel2 is the one made visible when
            // is_zhubo is 2.
            case R.id.tv_cancel:
            case R.id.tv_cancel2:

                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }

                break;
            case R.id.tv_confirm: {

                if (getActivity() != null) {
                    // Code 4206 tells the caller the user confirmed; finish() ends the host
                    // activity instead of stepping back.
                    getActivity().setResult(4206);

                    getActivity().finish();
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

        refreshInfo();

    }

    @Override
    public int getLayoutId() {
        return R.layout.gizhlms;
    }

    @Override
    public void initViews() {

        otherAvatar = findView(R.id.img_other);
        otherNickname = findView(R.id.tv_other);

        guardianAvatar = findView(R.id.img_guardian);
        guardianName = findView(R.id.name_guardian);

        tipText = findView(R.id.tv_tip);

        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_cancel2).setOnClickListener(this);
        findView(R.id.tv_confirm).setOnClickListener(this);

    }

    public void refreshInfo() {

        // With is_zhubo == 2 the cancel/confirm pair and the tip are hidden and only tv_cancel2
        // remains.
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            findView(R.id.tv_cancel).setVisibility(View.GONE);
            findView(R.id.tv_confirm).setVisibility(View.GONE);
            findView(R.id.tv_cancel2).setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        }

        otherUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(otherUserId));

        if (otherUserInfo != null) {

            // Avatar and nickname are set together and only when the avatar URL is non-empty, so a
            // user without an avatar gets no nickname either.
            if (otherUserInfo.getUser_info() != null &&
                    otherUserInfo.getUser_info().getAvatar() != null && otherUserInfo.getUser_info().getAvatar().length() > 0) {
                Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).into(otherAvatar);
                otherNickname.setText(otherUserInfo.getUser_info().getNickname());
            }

        } else {

            // Not cached yet: request it and fill the views once it arrives
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(otherUserId), new ApiCallback() {
                @Override
                public void success(String s) {

                    otherUserInfo = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(otherUserId));
                    if (otherUserInfo != null) {
                        if (otherUserInfo.getUser_info() != null &&
                                otherUserInfo.getUser_info().getAvatar() != null) {
                            Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).into(otherAvatar);
                            otherNickname.setText(otherUserInfo.getUser_info().getNickname());
                        }

                    }

                }

            });

        }

        if (guardianInfo != null) {

            Glide.with(MainApplication.getAppContext()).load(guardianInfo.getAvatar()).into(guardianAvatar);
            guardianName.setText(guardianInfo.getNickname());
        }


        // Uses only info that was already cached when this runs; the request callback above fills
        // the avatar and nickname but not this tip.
        if (otherUserInfo != null && otherUserInfo.getUser_info() != null && guardianInfo != null) {

            // The amount is guardian spend minus the other user's spend plus one, e.g. 500 and 120
            // give 381.00.
            tipText.setText(String.format(Locale.getDefault(), "Gift of %.2f diamond can be his guardian",
                    Double.valueOf(guardianInfo.getSpend() - otherUserInfo.getUser_info().getSpend() + 1.0)));
        }

    }

}
