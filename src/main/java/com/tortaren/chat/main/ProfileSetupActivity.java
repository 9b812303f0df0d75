/*
 * Lets a new or existing user set a nickname, avatar, sex and birthday, then saves them and opens
 * the main page. initView wires the views and builds the policy links. initData seeds an
 * 18-year-old default birthday and takes the nickname hint from the current user. onActivityResult
 * takes picked images and ages back from other screens; a picked image is uploaded at once and its
 * returned URL kept in avatarUrl. Tapping confirm validates the nickname, registers first if no
 * user exists, then saveProfile posts the collected fields.
 */
package com.tortaren.chat.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ui.BaseActivity;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.FileSource;
import app.log.AppLog;
import app.util.DateUtils;
import app.http.HttpClient;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.widget.HeaderLayout;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置个人信息
 */
public class ProfileSetupActivity extends BaseActivity {
    public ImageView posterImage;
    public ImageView cameraImage;
    public CardView cardHeader;
    public EditText nameEdit;
    public TextView maleText;
    public TextView femaleText;
    public HeaderLayout ageCell;
    public TextView policyText;
    public TextView confirmText;

    public ProgressBar progressBar;

    /**
     * Values gathered for saveProfile: nickname is filled on confirm, avatarUrl only after a
     * successful upload, age is the display string shown in the age cell and birthday is in
     * seconds.
     */
    public String nickname;
    public String avatarUrl;
    public String picturePath;
    public String age;
    public long birthday;
    /**
     * Starts empty so the hint and the confirm fallback have a value before any user is known;
     * replaced by the current or newly logged-in user's nickname.
     */
    public String defaultNickname = "";
    @Override
    public void onWarning(String warn) {}
    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {}
    @Override
    public void onPermissionsResult(int requestCode, boolean granted) {}
    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {}
    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initView() {
        // On Lollipop and later the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        cardHeader = findView(R.id.cv_header);
        posterImage = findView(R.id.poster_image);
        cameraImage = findView(R.id.img_camera);
        // The camera badge stays hidden until an image has been picked in onActivityResult.
        cameraImage.setVisibility(View.INVISIBLE);
        nameEdit = findView(R.id.et_name);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While the field has focus the hint is cleared; on losing focus the default
                // nickname shows again, which is also the value confirm falls back to when the
                // field is empty.
                if (view == nameEdit && b){
                    nameEdit.setHint("");
                }else {
                    nameEdit.setHint(defaultNickname);
                }
            }
        });
        maleText = findView(R.id.tv_male);
        femaleText = findView(R.id.tv_female);
        ageCell = findView(R.id.cell_age);
        policyText = findView(R.id.tv_policy);

        // The span offsets are tied to this exact English text: 31 to 45 covers "User Agreement"
        // and 50 to 64 covers "Privacy Policy" in the 64-character string, so changing the wording
        // means recounting them. If the config is not loaded yet it is requested and the same
        // links are built on success.
        if (UserManager.getInstance().appConfigVos != null) {
            String tempStr = "By continuing you agree to the User Agreement And Privacy Policy";
            SpannableString format = new SpannableString(tempStr);
            format.setSpan(new URLSpan(UserManager.getInstance().appConfigVos.getUser_agreement()), 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            format.setSpan(new URLSpan(UserManager.getInstance().appConfigVos.getPrivacy_policy()), 50, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setText(format);
            policyText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // 请求app配置
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String data) {
                    // Built only if the request actually filled the config; otherwise no links are
                    // set on the policy text.
                    if (UserManager.getInstance().appConfigVos != null) {
                        String tempStr = "By continuing you agree to the User Agreement And Privacy Policy";
                        SpannableString format = new SpannableString(tempStr);
                        format.setSpan(new URLSpan(UserManager.getInstance().appConfigVos.getUser_agreement()), 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        format.setSpan(new URLSpan(UserManager.getInstance().appConfigVos.getPrivacy_policy()), 50, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        policyText.setText(format);
                        policyText.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }

        confirmText = findView(R.id.tv_confirm);
        progressBar = findView(R.id.phngzpppocvymqinael);

        // onClick handles the two sex options; the other ids are handled in widgetClick.
        cardHeader.setOnClickListener(this);
        nameEdit.setOnClickListener(this);
        posterImage.setOnClickListener(this);
        // Male is preselected, so a sex value is sent even if the user never taps either option.
        maleText.setSelected(true);
        maleText.setOnClickListener(this);
        femaleText.setSelected(false);
        femaleText.setOnClickListener(this);
        ageCell.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Keeps the nickname hint in step with a login that completes while this screen is open.
        UserManager.getInstance().registerUserListener(userListener);

        //默认18岁
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. The default birthday is today's month and
        // day 18 years back, parsed as yyyy.MM.dd and divided by 1000 so it is sent in seconds
        // rather than milliseconds.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        age = "18";
        birthday = DateUtils.parseTime(String.format(Locale.getDefault(), "%d.%d.%d",
                year - 18, month, day), "yyyy.MM.dd") / 1000L;

        // Uses nameEdit, so it depends on initView having run first.
        UserProfile currentUser = UserManager.getInstance().getUser();
        if (currentUser != null) {
            defaultNickname = currentUser.getNickname();
        }
        nameEdit.setHint(defaultNickname);
    }

    /**
     * Login callbacks may arrive off the main thread, so the hint update is posted with
     * runOnUiThread.
     */
    public final UserManager.UserListener userListener = new UserManager.UserListener() {
        @Override
        public void onUserLogin(UserProfile user) {
            runOnUiThread(() -> {
                defaultNickname = user.getNickname();
                nameEdit.setHint(defaultNickname);
            });
        }

        @Override
        public void onUserLogout() {

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.lrixaoaplecdl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21 matches the request code passed to PictureSelector.create in widgetClick.
        if (requestCode  == 21) {
            // 图片选择结果回调
            if (data == null) return;
            PictureBean media = data.getParcelableExtra("picture_result");
            if (media == null) return;
            // A cropped result is decoded from its file path; an uncropped one is shown from its
            // URI, and in both cases the path is kept for the upload.
            if (media.isCut()) {
                posterImage.setImageBitmap(BitmapFactory.decodeFile(media.getPath()));
                picturePath = media.getPath();

            } else {
                posterImage.setImageURI(media.getUri());
                picturePath = media.getUri().getPath();
            }
            cameraImage.setVisibility(View.VISIBLE);

            // Upload starts right away; avatarUrl is set only when the server returns a non-empty
            // origin URL, and saveProfile sends whatever avatarUrl holds when confirm is pressed.
            uploadPhoto();

        } else if (requestCode == 2048 && resultCode == 4097) {
            // 设置年龄页返回结果
            if (data == null) return;
            // 2048 is the code used when opening the Date page, and the result counts only with
            // result code 4097. The age string updates the cell subtitle; the birthday changes
            // only when a date came back in yyyy.MM.dd form, and is stored as seconds.
            String date = data.getStringExtra("date");
            this.age = data.getStringExtra("age");
            ageCell.setSubTitle(this.age);
            if (date != null) {
                birthday = DateUtils.parseTime(date, "yyyy.MM.dd") / 1000L;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Selecting one sex option deselects the other, so exactly one stays selected.
        switch (view.getId()) {
            case R.id.tv_male:
                maleText.setSelected(true);
                femaleText.setSelected(false);
                break;
            case R.id.tv_female:
                maleText.setSelected(false);
                femaleText.setSelected(true);
                break;
        }
    }

    /**
     * 跳转到主界面
     */
    public void goToMainPage() {
        AppLog.debug("OEIWL", "goToMainPage start");
        // finish removes this screen, so going back from the main page does not return to profile
        // setup.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 保存用户信息
     */
    public final void saveProfile() {

        // Reads user_id from the current user, so one must exist; widgetClick calls this only once
        // a user exists or registration returned one.
        ApiRequest request = new ApiRequest();

        AppLog.debug("OEIWL", "save User start");
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        AppLog.debug("OEIWL", "user_id"+UserManager.getInstance().getUser().getUser_id());
        request.addParam("nickname", nickname);
        request.addParam("avatar", avatarUrl);
        // Male selected is sent as 2, otherwise 1.
        request.addParam("sex", maleText.isSelected() ? 2 : 1);
        request.addParam("birthday", birthday);
        progressBar.setVisibility(View.VISIBLE);
        HttpClient.post("https://api.chatapp.example/user/save_profile", request, new ApiCallback() {
            @Override
            public void success(String data) {
                // Marks registration as done in preferences before refreshing the user info.
                MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", MODE_PRIVATE).edit().
                        putBoolean("sp_hiyou_already_registerrelease", true).apply();
                progressBar.setVisibility(View.GONE);
                // The main page is opened from onFinshed of this refresh rather than from its
                // success body, which is empty.
                UserManager.getInstance().requestMineUserInfo(new ApiCallback() {
                    @Override
                    public void success(String data) {

                    }
                    @Override
                    public void onFinshed() {
                        super.onFinshed();
                        runOnUiThread(() -> {
                            // 跳转到主页
                            goToMainPage();
                            confirmText.setEnabled(true);
                        });
                    }
                });
            }

            @Override
            public void onFinshed() {}

            @Override
            public void onError(int code, String msg) {
                // On failure the spinner is hidden, confirm is re-enabled and the server message
                // is shown on a tip page.
                super.onError(code, msg);
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    confirmText.setEnabled(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", msg);
                    FragmentHostActivity.startPage(ProfileSetupActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                });
            }
        });
    }

    /**
     * 上传头像
     */
    public final void uploadPhoto() {
        // picturePath must be set first, as onActivityResult does before calling this.
        ApiRequest request = new ApiRequest();
        request.addParam("file",new File(picturePath));
        HttpClient.post("https://api.chatapp.example/tool/upload_photos", request, new ApiCallback() {
            @Override
            public void success(String data) {
                FileSource record = ResponseParser.getUploadImageResultVos(data);
                // A missing record or an empty origin URL counts as failure and shows a tip,
                // leaving avatarUrl unchanged.
                if (record == null || record.getOrigin() == null || record.getOrigin().length() <= 0) {
                    runOnUiThread(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                        FragmentHostActivity.startPage(ProfileSetupActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                    });
                } else {
                    avatarUrl = record.getOrigin();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                runOnUiThread(() -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "upload pic fail ," + message);
                    FragmentHostActivity.startPage(ProfileSetupActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                });
            }
        });
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Disabled first so repeated taps cannot start a second save or registration; the
                // failure paths and the final navigation re-enable it.
                confirmText.setEnabled(false);
                nickname = nameEdit.getText().toString();
                // An empty field falls back to the default nickname; only when that is also empty
                // is the user asked to enter one.
                if (nickname.length() <= 0){
                    nickname = defaultNickname;
                }
                if (nickname.length() <= 0) {
                    // nickname 没有设置
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("hy_pk_tiprelease", "Please setting a nickname");
                    FragmentHostActivity.startPage(this, FragmentHostActivity.PageType.Tip, bundle1);
                    confirmText.setEnabled(true);
                    return;
                }
                // Without a current user an account is registered first, and saveProfile runs only
                // if registration returns a user.
                if (UserManager.getInstance().getUser() != null) {
                    saveProfile();
                } else {
                    UserManager.getInstance().register(new UserManager.UserCallBack() {
                        @Override
                        public void onResult(UserProfile user) {
                            if (user != null) {
                                // 更新用户信息
                                saveProfile();
                            } else {
                                onRegisterFailed();
                            }

                        }

                        @Override
                        public void onError() {
                            onRegisterFailed();
                        }
                    });
                }
                break;

            // Request code 21 is read back in onActivityResult.
            case R.id.poster_image:
                // 自定义裁剪参数
                 PictureSelector.create(this, 21)
                        .selectPicture(true, 200, 200, 1, 1);
                break;

            // Opens the Date page with request code 2048, answered in onActivityResult.
            case R.id.cell_age:
                // 设置年龄
                FragmentHostActivity.startPageForResult(ProfileSetupActivity.this, FragmentHostActivity.PageType.Date, 2048);
                break;
            case R.id.et_name:
                // Tapping an empty field clears the hint, as gaining focus does.
                if (nameEdit.getText().toString().length() <= 0){
                    nameEdit.setHint("");
                }
                break;
        }
    }

    /**
     * Called from registration callbacks, so UI work goes through runOnUiThread; re-enabling
     * confirm lets the user retry.
     */
    private void onRegisterFailed() {
        runOnUiThread(() -> {
            confirmText.setEnabled(true);
            Bundle bundle = new Bundle();
            bundle.putString("hy_pk_tiprelease", "register fail, please try again");
            FragmentHostActivity.startPage(ProfileSetupActivity.this, FragmentHostActivity.PageType.Tip, bundle);
        });
    }

}
