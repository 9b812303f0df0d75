/*
 * Shows the intimacy level between the signed-in user and another user whose id arrives in the
 * arguments. loadData starts the intimacy request and draws the signed-in user's avatar. It then
 * draws the other user's avatar from the cached profile, and again once a fresh profile request
 * succeeds. The intimacy response fills four title views and adds one centred text row per
 * privilege string to privilegeContainer. readArguments must run before loadData because both
 * requests use userId, and initViews must run before any response arrives because the callbacks
 * write into its views.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.IntimacyInfo;
import app.http.HttpClient;
import app.ui.BaseFragment;
import com.bumptech.glide.Glide;

public class IntimacyDialog extends BaseFragment {
    /**
     * Id of the other user, read from the "start_act_data" argument; it stays null when no
     * arguments were given.
     */
    public String userId;
    public static IntimacyDialog newInstance(Bundle bundle) {
        IntimacyDialog fragment = new IntimacyDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_intimacy;
    }

    @Override
    public void readArguments(Bundle bundle) {
        if(bundle!=null){
            userId=bundle.getString("start_act_data");
        }
    }

    public CircleImageView selfAvatar;
    public CircleImageView otherAvatar;
    public TextView titleText1,titleText2,titleText3,titleText4;
    public LinearLayout privilegeContainer;

    @Override
    public void initViews() {
        selfAvatar= findView(R.id.img_self);
        otherAvatar= findView(R.id.img_other);

        titleText1= findView(R.id.tv_title1);
        titleText2= findView(R.id.tv_title2);
        titleText3= findView(R.id.tv_title3);
        titleText4= findView(R.id.tv_title4);

        privilegeContainer= findView(R.id.ll_v);


    }

    @Override
    public void loadData() {
        loadIntimacy();

        Glide.with(MainApplication.getAppContext())
                .load(UserManager.getInstance().getUser().getAvatar())
                .into(selfAvatar);

        // A one-element array lets the anonymous callback below replace the cached profile, since
        // a captured local must be effectively final.
        final CachedUserInfo[] cachedUserInfos = {UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId))};
        // The avatar is loaded only when the cache holds a profile with a non-empty avatar URL, so
        // an empty cache leaves otherAvatar as laid out.
        if (cachedUserInfos[0] != null && cachedUserInfos[0].getUser_info()!=null&&cachedUserInfos[0].getUser_info().getAvatar()!=null&&cachedUserInfos[0].getUser_info().getAvatar().length()>0) {
            Glide.with(MainApplication.getAppContext()).load(cachedUserInfos[0].getUser_info().getAvatar()).into(otherAvatar);
        }
        UserManager.getInstance().requestOtherUserInfo(String.valueOf(userId), new ApiCallback() {
            @Override
            public void success(String data) {
                // After the request succeeds, the profile is read back from the UserManager cache
                // rather than parsed from data, so it shows whatever requestOtherUserInfo stored
                // there.
                cachedUserInfos[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(userId));

                if (cachedUserInfos[0] != null&& cachedUserInfos[0].getUser_info()!=null&&cachedUserInfos[0].getUser_info().getAvatar()!=null&&cachedUserInfos[0].getUser_info().getAvatar().length()>0) {
                    Glide.with(MainApplication.getAppContext()).load(cachedUserInfos[0].getUser_info().getAvatar()).into(otherAvatar);
                }
            }
        });
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

    }

    public final void loadIntimacy() {
        ApiRequest apiRequest = new ApiRequest();
        // from_user is the signed-in user and to_user is the id read from the arguments.
        apiRequest.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("to_user", userId);

        HttpClient.get("https://api.service.example/user/getIntimacy", apiRequest, new ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
            }

            @Override
            public void success(String data) {

                // A null or empty body ends the callback with the views unchanged. ResponseParser
                // may still return null for a non-empty body, which is checked next.
                if (data == null || data.length() <= 0) {
                    return;
                }

                IntimacyInfo intimacyInfo = ResponseParser.getIntimacyVos(data);
               if(intimacyInfo!=null) {
                   titleText1.setText(intimacyInfo.getTitle1());
                   titleText2.setText(intimacyInfo.getTitle2());
                   titleText3.setText(intimacyInfo.getTitle3());
                   titleText4.setText(intimacyInfo.getTitle4());

                   // Each privilege string becomes its own full-width, wrap-height TextView
                   // appended to privilegeContainer. Nothing here removes earlier rows, so each
                   // successful load adds another set. Example: a list of two strings adds two
                   // rows.
                   if (intimacyInfo.getPrivilege() != null && intimacyInfo.getPrivilege().size() > 0) {
                       for (String privilege : intimacyInfo.getPrivilege()) {
                           TextView textView = new TextView(getContext());
                           textView.setText(privilege);
                           textView.setTextColor(Color.parseColor("#646464"));
                           textView.setTextSize(13);
                           textView.setGravity(Gravity.CENTER);
                           textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                           privilegeContainer.addView(textView);

                       }
                   }
               }
            }
        });
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public void onPermissionResult(int index, boolean state) {

    }
}
