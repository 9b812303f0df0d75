/*
 * Lets the signed-in user view and edit their profile. initView wires each editable cell to
 * widgetClick, and initData and onUserInfoEvent fill the cells from the user cached by
 * UserManager. Edits return through the inline input panel, the picture picker or the date page,
 * and all of them end in saveProfileField. A picked photo is first sent by uploadPhoto, whose
 * returned URL is kept in avatarUrl before the save. A successful save patches the cached user and
 * stores it back, and any failure opens a tip page.
 */
package com.tortaren.chat.main.profile;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import app.chat.list.EmptyModel;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.FileSource;
import app.ui.BaseActivity;
import app.util.DateUtils;
import app.util.KeyboardUtil;
import app.util.ToastUtils;
import app.ui.list.comment.CommentView;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.friend.FragmentHostActivity.PageType;
import com.tortaren.chat.widget.HeaderLayout;
import com.tortaren.chat.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the input panel's listener; the empty overrides below take no action on this screen.
 */
public class ProfileEditActivity extends BaseActivity implements CommentView.CommentViewListener {

    public CommentView commentPresenter;
    public ConstraintLayout rootLayout;

    public TitleBar header;
    public HeaderLayout photoCell, nicknameCell, signCell, idCell, genderCell, ageCell, heightCell, weightCell,
            purposeCell, expectationCell;

    /**
     * avatarUrl holds the URL from the last successful upload and photoPath the local file it came
     * from. Neither is cleared, so once a photo is uploaded every later save also sends the
     * avatar.
     */
    public String avatarUrl, photoPath;
    /**
     * View id of the text cell whose input panel was opened last; onCommentSubmitted passes it on
     * to pick the server field. It starts at 0, which matches no case in saveProfileField.
     */
    public int pendingCellId;

    @Override
    public void initView() {
        // The decor flags and transparent status bar let the layout draw under the status bar;
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        header = findView(R.id.navigation_header_container);
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoCell = findView(R.id.cell_photo);
        nicknameCell = findView(R.id.cell_nickname);
        signCell = findView(R.id.cell_sign);
        // idCell is filled in bindUser but, unlike the cells below, gets no click listener, so the
        // id cannot be edited here.
        idCell = findViewById(R.id.cell_id);
        genderCell = findView(R.id.cell_gender);

        ageCell = findView(R.id.cell_age);
        heightCell = findView(R.id.cell_height);
        weightCell = findView(R.id.cell_weight);
        expectationCell = findView(R.id.cell_expectation);
        purposeCell = findView(R.id.cell_purpose);

        photoCell.setOnClickListener(this);
        nicknameCell.setOnClickListener(this);
        signCell.setOnClickListener(this);
        heightCell.setOnClickListener(this);
        weightCell.setOnClickListener(this);
        ageCell.setOnClickListener(this);
        expectationCell.setOnClickListener(this);
        purposeCell.setOnClickListener(this);
        genderCell.setOnClickListener(this);

        // The input panel is attached to the root layout and reports submitted text back to this
        // activity through onCommentSubmitted.
        commentPresenter = new CommentView(this);
        rootLayout = findView(R.id.root);
        commentPresenter.init(rootLayout, rootLayout);
        commentPresenter.setUpCommentViewListener(this);
    }

    @Override
    public void initData() {
        UserProfile user = UserManager.getInstance().getUser();
        bindUser(user);
    }

    /**
     * Copies every shown field from the given profile into the cells, and a null profile leaves
     * them unchanged. Sex 1 shows as Female and any other value as Male, and numbers are shown
     * with String.valueOf, so a height of 175 shows as 175.
     */
    public final void bindUser(UserProfile user) {
        if (user == null) {
            return;
        }
        // The placeholder stays in the photo cell until Glide finishes loading the avatar.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.nvujdrxslwezdrxtfz);
        Glide.with(this).load(user.getAvatar())
                .apply(options)
                .into(photoCell.posterImage);
        nicknameCell.setSubTitle(user.getNickname());
        signCell.setSubTitle(user.getIntroduction());
        heightCell.setSubTitle(String.valueOf(user.getHeight()));
        weightCell.setSubTitle(String.valueOf(user.getWeight()));
        purposeCell.setSubTitle(user.getDating_purpose());
        expectationCell.setSubTitle(user.getExpectation());
        idCell.setSubTitle(user.getUser_id());
        genderCell.setSubTitle(user.getSex() == 1 ? "Female" : "Male");
        ageCell.setSubTitle(String.valueOf(user.getAge()));
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.enviudeqzxobbpspemaveqdqcj;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21: picture picker, 2048/4097: birthday picker
        if (requestCode == 21) {
            PictureBean picture = null;
            // The picker returns its result as a parcelable under picture_result; without it
            // nothing changes and no upload starts.
            if (data != null && (picture = (PictureBean) data.getParcelableExtra("picture_result")) != null) {
                // A cropped picture is read from its file path and an uncropped one from its URI.
                // Either way photoPath ends up as a file path, which uploadPhoto then reads.
                if (picture.isCut()) {
                    photoCell.posterImage.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
                    photoPath = picture.getPath();
                } else {
                    photoCell.posterImage.setImageURI(picture.getUri());
                    photoPath = picture.getUri().getPath();
                }
                uploadPhoto();
            }
        } else if (requestCode == 2048 && resultCode == 4097) {
            if (data != null) {
                String date = data.getStringExtra("date");
                String age = data.getStringExtra("age");
                ageCell.setSubTitle(age);
                // The date arrives as yyyy.MM.dd, and the parsed value is divided by 1000 and sent
                // as text, so 946684800000 becomes 946684800. The age text put in the cell just
                // above is what the success handler later parses into the cached user.
                saveProfileField(DateUtils.parseTime(date, "yyyy.MM.dd") / 1000L + "", R.id.cell_age);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy, so onUserInfoEvent is only delivered while
        // this activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the cells can be updated directly. The event carries no
     * data, and the profile is read again from UserManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel model) {
        bindUser(UserManager.getInstance().getUser());
    }

    /**
     * Posts the file at photoPath as the file parameter. Success counts only when the parsed
     * response has a non-empty origin URL. That URL is kept, and saveProfileField runs with a null
     * value so only user_id and avatar are sent.
     */
    public final void uploadPhoto() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("file", new File(photoPath));
        HttpClient.post("https://api.service.example/tool/upload_photos", apiRequest, new ApiCallback() {
            @Override
            public void success(String jsonString) {
                FileSource source = ResponseParser.getUploadImageResultVos(jsonString);
                // A missing source or an empty origin is handled like a transport error: the tip
                // page opens and avatarUrl keeps its earlier value.
                if (source == null || source.getOrigin() == null || source.getOrigin().length() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                    FragmentHostActivity.startPage(ProfileEditActivity.this, PageType.Tip, bundle);
                } else {
                    avatarUrl = source.getOrigin();
                    saveProfileField(null, 0);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                FragmentHostActivity.startPage(ProfileEditActivity.this, PageType.Tip, bundle);
            }
        });
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onFacePositionChanged(int width, int height, IRtcEngineEventHandler.AgoraFacePositionInfo[] infoArr) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage fileMessage, RtmChannelMember fromMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage imageMessage, RtmChannelMember fromMember) {

    }

    @Override
    public void onWarning(String msg) {

    }

    @Override
    public void onAudioStateChanged(int rtpNum, boolean speakPhoneState) {

    }

    @Override
    public void onPanelResize(int offsetX, int y) {

    }

    @Override
    public void widgetClick(View v) {
        // Text cells record pendingCellId and then open the input panel prefilled with the current
        // cached value. Photo, gender and age open other pages instead and leave pendingCellId as
        // it was.
        switch (v.getId()) {
            case R.id.cell_photo:
                PictureSelector mediaHelper = PictureSelector.create(this, 21);
                // Request code 21 ties the picker's result to onActivityResult; the arguments ask
                // for a cropped 200 by 200 picture at a 1:1 aspect.
                mediaHelper.selectPicture(true, 200, 200, 1, 1);
                break;
            case R.id.cell_gender:
                // Gender is changed on a separate page and is not handled by saveProfileField.
                FragmentHostActivity.startPage(this, PageType.SexChange);
                break;
            case R.id.cell_nickname:
                pendingCellId = R.id.cell_nickname;
                commentPresenter.showInput("Nick name", UserManager.getInstance().getUser().getNickname());
                break;
            case R.id.cell_sign:
                pendingCellId = R.id.cell_sign;
                commentPresenter.showInput("Introduction", UserManager.getInstance().getUser().getIntroduction());
                break;
            case R.id.cell_age:
                // onActivityResult accepts a chosen date only for request 2048 with result code
                // 4097.
                FragmentHostActivity.startPageForResult(this, PageType.Date, 2048);
                break;
            case R.id.cell_height:
                pendingCellId = R.id.cell_height;
                commentPresenter.showInput("Height", String.valueOf(UserManager.getInstance().getUser().getHeight()));
                break;
            case R.id.cell_weight:
                pendingCellId = R.id.cell_weight;
                commentPresenter.showInput("Weight", String.valueOf(UserManager.getInstance().getUser().getWeight()));
                break;
            case R.id.cell_expectation:
                pendingCellId = R.id.cell_expectation;
                commentPresenter.showInput("Expectation", UserManager.getInstance().getUser().getExpectation());
                break;
            case R.id.cell_purpose:
                pendingCellId = R.id.cell_purpose;
                commentPresenter.showInput("Dating purpose", UserManager.getInstance().getUser().getDating_purpose());
                break;
        }
    }

    @Override
    public void onCommentPanelShown() {

    }

    @Override
    public void onCommentPanelHidden() {

    }

    @Override
    public void onCommentSubmitted(String comment) {
        // pendingCellId still holds the cell chosen in widgetClick, so the submitted text maps to
        // that cell's field.
        saveProfileField(comment, pendingCellId);
    }

    /**
     * Builds one save request with user_id always, the one field picked by cellId when value is
     * non-null, and avatar whenever avatarUrl is set. A null value with cellId 0 is the
     * avatar-only save used after an upload, and a cellId that matches no case sends no text
     * field.
     */
    public final void saveProfileField(final String value, final int cellId) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        if (value != null) {
            switch (cellId) {
                case R.id.cell_age:
                    apiRequest.addParam("birthday", value);
                    break;
                case R.id.cell_expectation:
                    apiRequest.addParam("expectation", value);
                    break;
                case R.id.cell_height:
                    apiRequest.addParam("height", value);
                    break;
                case R.id.cell_nickname:
                    apiRequest.addParam("nickname", value);
                    break;
                case R.id.cell_purpose:
                    apiRequest.addParam("dating_purpose", value);
                    break;
                case R.id.cell_sign:
                    apiRequest.addParam("introduction", value);
                    break;
                case R.id.cell_weight:
                    apiRequest.addParam("weight", value);
                    break;
            }
        }
        if (avatarUrl != null) {
            apiRequest.addParam("avatar", avatarUrl);
        }
        HttpClient.post("https://api.service.example/user/save_profile", apiRequest, new ApiCallback() {
            @Override
            public void success(String jsonString) {
                // On success the panel's keyboard is hidden, the cached user is patched with the
                // same value, and the result is stored back below.
                ToastUtils.showToast("save success", 2);
                KeyboardUtil.hideKeyboard(commentPresenter);
                UserProfile user = UserManager.getInstance().getUser();
                if (value != null) {
                    switch (cellId) {
                        case R.id.cell_age:
                            // Age comes from the cell text set in onActivityResult, not from
                            // value, which holds the birthday as divided by 1000.
                            user.setAge(Integer.parseInt(ageCell.getSubTitle().toString()));
                            break;
                        case R.id.cell_expectation:
                            user.setExpectation(value);
                            break;
                        case R.id.cell_height:
                            // Height and weight go to the server as typed text, so a value such as
                            // 175.5 is still sent even though it leaves the cached number
                            // unchanged.
                            try {
                                user.setHeight(Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                // Not a whole number, so the cached height is left as it was.
                            }
                            break;
                        case R.id.cell_nickname:
                            user.setNickname(value);
                            break;
                        case R.id.cell_purpose:
                            user.setDating_purpose(value);
                            break;
                        case R.id.cell_sign:
                            user.setIntroduction(value);
                            break;
                        case R.id.cell_weight:
                            try {
                                user.setWeight(Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                // Not a whole number, so the cached weight is left as it was.
                            }
                            break;
                    }
                }
                // The cached avatar is set to the uploaded URL, and only when both an uploaded
                // URL and a local path exist.
                if (avatarUrl != null) {
                    if (photoPath != null) {
                        user.setAvatar(avatarUrl);
                    }
                }
                // Writes the patched profile back into UserManager, the same source that bindUser
                // and the input prefills read from.
                UserManager.getInstance().setUser(user);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                // Every failed save, whether of text, birthday or avatar, shows the same tip. The
                // cells keep what they already showed, so the age cell may still show the new age.
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "save profile failed, try again later");
                FragmentHostActivity.startPage(ProfileEditActivity.this, PageType.Tip, bundle);
            }

            @Override
            public void onFinshed() {
            }
        });
    }
}
