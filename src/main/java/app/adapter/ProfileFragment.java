/*
 * Drives the profile screen. `initViews` looks up the views, builds the horizontal photo strip and
 * registers this fragment as click handler, and `loadData` fetches anchor statistics and fills the
 * views through `bindUser`. Adding photos runs `onAddClick`, then the picker with request code
 * 188, then `onActivityResult`, then `uploadPhoto` for each picked file, then `saveImage` with the
 * returned origin URL. The do-not-disturb switch calls `saveDisturb`, which reverts the switch if
 * the save fails. The `photos` list is shared with `PhotoGridAdapter`, and `initViews` must run
 * before `bindUser` because `bindUser` uses those views and the adapter. The fragment is
 * registered with EventBus from `onCreate` to `onDestroy`, so user-change events rebind the
 * screen.
 */
package app.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorStat;
import app.chat.api.model.FileSource;
import app.chat.api.model.MediaItem;
import app.chat.list.EmptyModel;
import app.ui.BaseFragment;
import app.ui.GlideImageEngine;
import app.util.DeviceInfo;
import app.util.ToastUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.profile.AboutActivity;
import com.tortaren.chat.main.profile.AnchorStatsActivity;
import com.tortaren.chat.main.profile.ApplyHostActivity;
import com.tortaren.chat.main.profile.ProfileEditActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.profile.WalletActivity;
import com.tortaren.chat.main.social.CallRecordActivity;
import com.tortaren.chat.main.social.FeedbackActivity;
import com.tortaren.chat.main.social.FollowListActivity;
import com.tortaren.chat.main.social.TagSelectActivity;
import com.tortaren.chat.widget.AspectRatioFrameLayout;
import com.tortaren.chat.widget.HeaderLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ProfileFragment extends BaseFragment {

    public HeaderLayout cellHomepage;
    public ConstraintLayout mineCenterInfo;
    public ImageView imgZhubo;
    public CircleImageView posterImage;
    public TextView nameText;
    public TextView idText;
    public TextView copyIdText;
    public ImageView vipIcon;
    public TextView timeLeftText;
    public RecyclerView recyclerView;
    public AspectRatioFrameLayout joinClubLayout;
    public TextView joinClubText;
    public HeaderLayout cellCallRecord;
    public HeaderLayout cellDisturb;
    public Switch disturbSwitch;
    public TextView disturbText;
    public HeaderLayout cellMyFavourite;
    public HeaderLayout cellFollow;
    public HeaderLayout cellFeedback;
    public HeaderLayout cellAuth;
    public HeaderLayout cellAccount;
    public HeaderLayout cellWallet;
    public HeaderLayout cellMyAlbum;
    public HeaderLayout cellAlbumPrivacy;
    public HeaderLayout cellSetting;
    public HeaderLayout cellTask;
    public LinearLayout anchorStatLayout;
    public HeaderLayout cellStat;
    public HeaderLayout cellService;

    public TextView earningsText;
    public TextView callsText;
    public TextView timeAmountText;
    public TextView rateText;
    public TextView messageText;
    public TextView chatUpText;

    /**
     * Shared by reference with `photoAdapter`. New picks are inserted at index 0, and `bindUser`
     * fills it from the server only while it is empty.
     */
    public ArrayList<MediaItem> photos = new ArrayList<>();
    public PhotoGridAdapter photoAdapter;

    // Picks the best available local file path of a selected media item
    public final String getMediaPath(LocalMedia media) {
        // The checks run from compressed path, to cut path, to Android Q copy, to real path, to
        // original path, to path. For an item with no compressed or cut path but a real path, the
        // real path is returned. If every path is null, the result is an empty string.
        if (media.getCompressPath() != null) {
            return media.getCompressPath();
        }
        if (media.getCutPath() != null) {
            return media.getCutPath();
        }
        if (media.getAndroidQToPath() != null) {
            return media.getAndroidQToPath();
        }
        if (media.getRealPath() != null) {
            return media.getRealPath();
        }
        if (media.getOriginalPath() != null) {
            return media.getOriginalPath();
        }
        if (media.getPath() != null) {
            return media.getPath();
        }
        return "";
    }

    @Override
    public void readArguments(Bundle arguments) {
    }

    @Override
    public void onViewClick(View v) {
        // Assigned only in branches that then call `openActivity`. Those branches return early
        // when the fragment has no activity, so `aClass` is never read unassigned.
        Class<?> aClass;
        switch (v.getId()) {
            case R.id.cell_homepage:
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    // Passes the current user's own id, so the opened profile page shows this
                    // user.
                    bundle.putString("hy_pk_user_idrelease",
                            UserManager.getInstance().getUser().getUser_id());
                    openActivity(getContext(), UserProfileActivity.class, bundle);
                }
                break;
            case R.id.cell_Service: {
                // The service link joins the configured customer-service prefix with fixed text,
                // the app version, the device model, the user id and the nickname. If the config
                // has not been loaded yet, it is requested and the same link is built in the
                // callback. If the config is still null after that, nothing opens.
                if (UserManager.getInstance().appConfigVos != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format(Locale.getDefault(), "%slshq,%s,%s,ID:%s,Name:%s",
                            UserManager.getInstance().appConfigVos.getCustomer_service(),
                            DeviceInfo.getAppVersionName(),
                            Build.MODEL,
                            UserManager.getInstance().getUser().getUser_id(),
                            UserManager.getInstance().getUser().getNickname()
                    )));
                    startActivity(intent);
                } else {
                    UserManager.getInstance().requestAppConfig(new ApiCallback() {
                        @Override
                        public void success(String content) {
                            if (UserManager.getInstance().appConfigVos != null) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(String.format(Locale.getDefault(), "%slshq,%s,%s,ID:%s,Name:%s",
                                        UserManager.getInstance().appConfigVos.getCustomer_service(),
                                        DeviceInfo.getAppVersionName(),
                                        Build.MODEL,
                                        UserManager.getInstance().getUser().getUser_id(),
                                        UserManager.getInstance().getUser().getNickname()
                                )));
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            break;
            case R.id.mine_center_info:
                if (getActivity() != null)
                    aClass = ProfileEditActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);
                break;
            case R.id.tv_copy_id:
                if (getActivity() != null)
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.AccountInfo);
                break;

            case R.id.tv_join_club:
                if (getContext() != null) {
                    // Started with request code 2048. `onActivityResult` here acts only on 188, so
                    // the returned result is not handled in this class.
                    FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeVIP5, 2048);
                }
                break;
            case R.id.cell_auth:
                if (getActivity() != null)
                    aClass = ApplyHostActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);
                break;
            case R.id.cell_Wallet:
                if (getActivity() != null)
                    aClass = WalletActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);
                break;
            case R.id.cell_Account:
                if (getActivity() != null)
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.AccountInfo);
                break;
            case R.id.cell_task:
                // Unlike the other branches, this one does not check for a null context before
                // starting the page.
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP6);
                break;
            case R.id.cell_stat:
                if (getActivity() != null)
                    openActivity(getActivity(), AnchorStatsActivity.class);
                break;
            case R.id.cell_Call_Record:
                if (getActivity() != null)
                    aClass = CallRecordActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);
                break;
            case R.id.cell_Setting:
                if (getActivity() != null)
                    aClass = AboutActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);
                break;
            case R.id.cell_MyFavourite:
                if (getActivity() != null)
                    aClass = TagSelectActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);

                break;
            case R.id.cell_follow:
                if (getActivity() != null)
                    aClass = FollowListActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);

                break;
            case R.id.cell_feedback:
                if (getActivity() != null)
                    aClass = FeedbackActivity.class;
                else
                    return;
                openActivity(getActivity(), aClass);
                break;
            case R.id.switch_disturb:
                // By the time this click handler runs, the `Switch` has already toggled itself. A
                // checked switch therefore saves 2 and an unchecked one saves 1, the same mapping
                // `bindUser` reads back.
                if (disturbSwitch.isChecked()) {
                    disturbText.setText("Open");
                    saveDisturb(2);
                } else {
                    disturbText.setText("Closed");
                    saveDisturb(1);
                }
                break;
            default:
                break;
        }
    }

    public final void bindUser(UserProfile user) {
        // A null user leaves every view unchanged.
        if (user == null) {
            return;
        }
        if (getContext() != null) {
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.nvujdrxslwezdrxtfz);
            Glide.with(getContext())
                    .load(user.getAvatar())
                    .apply(options)
                    .into(posterImage);
        }
        // Filling only an empty list keeps repeated binds, such as those from `onUserInfoEvent`,
        // from duplicating photos or dropping ones added locally.
        if (photos.size() <= 0) {
            photos.addAll(user.getPhotos());
            photoAdapter.notifyDataSetChanged();
        }

        nameText.setText(user.getNickname());
        idText.setText(String.format(Locale.getDefault(), "ID :%s", user.getUser_id()));
        // Only `disturb` equal to 2 counts as checked, and any other value shows "Closed".
        disturbSwitch.setChecked(user.getDisturb() == 2);
        if (disturbSwitch.isChecked()) {
            disturbText.setText("Open");
        } else {
            disturbText.setText("Closed");
        }
        // `is_zhubo` equal to 2 takes priority over VIP status. It hides the VIP icon, the time
        // left and the join-club block, and shows the `imgZhubo` badge.
        if (user.getIs_zhubo() == 2) {
            vipIcon.setVisibility(View.INVISIBLE);
            mineCenterInfo.setSelected(true);
            timeLeftText.setVisibility(View.INVISIBLE);
            imgZhubo.setVisibility(View.VISIBLE);
            joinClubLayout.setVisibility(View.GONE);
        } else {
            mineCenterInfo.setSelected(false);
            imgZhubo.setVisibility(View.GONE);
            // Here any nonzero `is_vip` counts as VIP, while the photo-upload gate and
            // `LockedPhotoAdapter` test for exactly 1. For a non-VIP user whose `sex` is not 1,
            // `joinClubLayout` keeps whatever visibility it already had.
            if (user.getIs_vip() == 0) {
                vipIcon.setVisibility(View.INVISIBLE);
                mineCenterInfo.setActivated(false);
                timeLeftText.setVisibility(View.INVISIBLE);
                if (user.getSex() == 1) {
                    joinClubLayout.setVisibility(View.GONE);
                }
            } else {
                vipIcon.setVisibility(View.VISIBLE);
                mineCenterInfo.setActivated(true);
                timeLeftText.setVisibility(View.VISIBLE);
                joinClubLayout.setVisibility(View.GONE);
            }
        }

        // The wallet cell and the auth/stat group use the same condition with opposite results.
        // For `sex` 1 or `is_zhubo` 2, the wallet is hidden and auth plus the stats are shown, and
        // otherwise the reverse.
        if (user.getIs_zhubo() == 2 || user.getSex() == 1) {
            cellWallet.setVisibility(View.GONE);
        } else {
            cellWallet.setVisibility(View.VISIBLE);
        }
        if(user.getSex() == 1 || user.getIs_zhubo() == 2){
            cellAuth.setVisibility(View.VISIBLE);
            anchorStatLayout.setVisibility(View.VISIBLE);
        } else {
            cellAuth.setVisibility(View.GONE);
            anchorStatLayout.setVisibility(View.GONE);
        }
    }

    public final void saveImage(String url) {
        // The server receives the URL as a one-element JSON array: a URL u becomes ["u"].
        ArrayList<String> images = new ArrayList<>();
        images.add(url);

        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("images", new Gson().toJson(images));
        HttpClient.post("https://api.chat.example/tool/save_image", request, new ApiCallback() {
            @Override
            public void success(String content) {
                ToastUtils.showToast("save OK", 0);
            }

            @Override
            public void onError(int code, String error) {
                // On failure the superclass handling runs first, then a Tip page shows the
                // server's error text.
                super.onError(code, error);
                Bundle b = new Bundle();
                b.putString("hy_pk_tiprelease", "upload pic fail, " + error);
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
            }
        });
    }

    /**
     * Sends only the user id and the new `disturb` value.
     */
    public final void saveDisturb(int disturb) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("disturb", disturb);
        HttpClient.post("https://api.chat.example/user/save_profile", request, new ApiCallback() {
            @Override
            public void success(String content) {
                ToastUtils.showToast("save success", 2);
                // The cached user is updated only after the server accepts the change, then
                // written back through `setUser`.
                UserProfile user = UserManager.getInstance().getUser();
                user.setDisturb(disturb);
                UserManager.getInstance().setUser(user);
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                // The switch had already flipped on click, so the failure flips it back and
                // re-syncs the label to the restored state.
                disturbSwitch.setChecked(!disturbSwitch.isChecked());
                disturbText.setText(disturbSwitch.isChecked() ? "Open" : "Closed");
                Bundle b = new Bundle();
                b.putString("hy_pk_tiprelease", "save failed, try again later");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    @Override
    public String[] getPermissions() {
        // Used both by `hasPermissions` before opening the picker and by `requestPermissions` with
        // request code 100.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void loadData() {
        // The stats request is asynchronous, so `bindUser` fills the profile views right away and
        // the stats texts are filled when the response arrives.
        loadAnchorStats();
        bindUser(UserManager.getInstance().getUser());
    }

    @Override
    public int getLayoutId() {
        return R.layout.lrlxhdqygbuhgjdofmbcw;
    }

    @Override
    public void initViews() {
        cellHomepage = findView(R.id.cell_homepage);
        mineCenterInfo = findView(R.id.mine_center_info);
        imgZhubo = findView(R.id.img_zhubo);
        posterImage = findView(R.id.poster_image);
        nameText = findView(R.id.tv_name);
        idText = findView(R.id.tv_id);
        copyIdText = findView(R.id.tv_copy_id);
        vipIcon = findView(R.id.icon_vip);
        timeLeftText = findView(R.id.tv_time_left);
        joinClubLayout = findView(R.id.sfl_join_club);
        joinClubText = findView(R.id.tv_join_club);

        cellCallRecord = findView(R.id.cell_Call_Record);
        cellDisturb = findView(R.id.cell_disturb);
        disturbSwitch = findView(R.id.switch_disturb);
        disturbText = findView(R.id.tv_disturb);
        cellMyFavourite = findView(R.id.cell_MyFavourite);

        cellFollow = findView(R.id.cell_follow);
        cellFeedback = findView(R.id.cell_feedback);
        cellAuth = findView(R.id.cell_auth);
        cellAccount = findView(R.id.cell_Account);
        cellWallet = findView(R.id.cell_Wallet);
        cellMyAlbum = findView(R.id.cell_MyAlbum);
        cellAlbumPrivacy = findView(R.id.cell_AlbumPrivacy);
        cellSetting = findView(R.id.cell_Setting);
        cellTask = findView(R.id.cell_task);

        anchorStatLayout = findView(R.id.ll_anchor_stat);
        cellStat = findView(R.id.cell_stat);

        earningsText = findView(R.id.tv_earnings_amount);
        callsText = findView(R.id.tv_calls_amount);
        timeAmountText = findView(R.id.tv_time_amount);
        rateText = findView(R.id.tv_rate_amount);
        messageText = findView(R.id.tv_message_amount);
        chatUpText = findView(R.id.tv_chatup_amount);

        cellService = findView(R.id.cell_Service);
        // Only hides the service cell when `is_pay_user` is not 2. Nothing here shows it again
        // later.
        if(UserManager.getInstance().getUser().getIs_pay_user() != 2){
            cellService.setVisibility(View.GONE);
        }

        recyclerView = findView(R.id.rc_view);
        // Horizontal and not reversed, so index 0, where new picks go, is the leftmost photo.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        photoAdapter = new PhotoGridAdapter(photos);
        photoAdapter.setOnPhotoGridClickListener(new PhotoGridAdapter.OnPhotoGridClickListener() {
            @Override
            public void onAddClick() {
                // Users who are neither VIP (`is_vip` 1) nor `is_zhubo` 2 are sent to the VIP page
                // with a message instead of the picker.
                if (UserManager.getInstance().getUser().getIs_vip() != 1
                        && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    Bundle b = new Bundle();
                    b.putString("start_act_data_two", "Only VIP users can upload photoes");
                    FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeVIP5,
                            b, 2048);
                    return;
                }
                if (hasPermissions()) {
                    // The result comes back to `onActivityResult` with request code 188. Up to 9
                    // images can be picked, and compression is enabled so `getMediaPath` can
                    // prefer the compressed file.
                    PictureSelector.create(ProfileFragment.this)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideImageEngine.getInstance())
                            .isCompress(true)
                            .compressQuality(30)// Picture compression quality
                            .minimumCompressSize(100)
                            .maxSelectNum(9)// Maximum number of images that can be selected
                            .minSelectNum(1)
                            .imageSpanCount(4)// Grid count per row
                            .forResult(188);
                    // Sets portrait orientation on the picker's shared config singleton after
                    // launching it.
                    PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    // The outcome arrives in `onPermissionResult` with code 100. The picker is not
                    // reopened automatically, so the user must tap again.
                    requestPermissions(getPermissions(), 100);
                }
            }

            @Override
            public void onPhotoClick(int position) {
                // Wraps every photo URL as a `LocalMedia`, so the preview can swipe through the
                // whole strip. The tapped position indexes this list in the same order as
                // `photos`.
                List<LocalMedia> gallery = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    MediaItem item = photos.get(i);
                    LocalMedia media = new LocalMedia();
                    media.setPath(item.getUrl());
                    gallery.add(media);
                }
                PictureSelector.create(ProfileFragment.this)
                        .themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideImageEngine.getInstance())
                        .openExternalPreview(position, gallery);
                PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        });
        recyclerView.setAdapter(photoAdapter);

        cellHomepage.setOnClickListener(this);
        mineCenterInfo.setOnClickListener(this);
        copyIdText.setOnClickListener(this);
        joinClubText.setOnClickListener(this);
        cellAuth.setOnClickListener(this);
        cellWallet.setOnClickListener(this);
        cellMyAlbum.setOnClickListener(this);
        cellAlbumPrivacy.setOnClickListener(this);
        cellSetting.setOnClickListener(this);
        cellAccount.setOnClickListener(this);
        cellTask.setOnClickListener(this);
        cellStat.setOnClickListener(this);
        cellCallRecord.setOnClickListener(this);
        cellDisturb.setOnClickListener(this);
        disturbSwitch.setOnClickListener(this);
        cellMyFavourite.setOnClickListener(this);
        cellFollow.setOnClickListener(this);
        cellFeedback.setOnClickListener(this);
        cellService.setOnClickListener(this);
        // The task cell is shown only when the config's `exchange_vip` is 1. If the config is
        // missing it is fetched first, and a fetch that leaves it null hides the cell.
        if (UserManager.getInstance().appConfigVos != null) {
            if (UserManager.getInstance().appConfigVos.getExchange_vip() == 1) {
                cellTask.setVisibility(View.VISIBLE);
            } else {
                cellTask.setVisibility(View.GONE);
            }
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String content) {
                    if (UserManager.getInstance().appConfigVos != null
                            && UserManager.getInstance().appConfigVos.getExchange_vip() == 1) {
                        cellTask.setVisibility(View.VISIBLE);
                    } else {
                        cellTask.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public final void uploadPhoto(String filepath) {
        // The file is sent as the `file` parameter of the request.
        File file = new File(filepath);
        ApiRequest request = new ApiRequest();
        request.addParam("file", file);
        HttpClient.post("https://api.chat.example/tool/upload_photos", request, new ApiCallback() {
            @Override
            public void success(String content) {
                FileSource result = ResponseParser.getUploadImageResultVos(content);
                // A null result, null origin or empty origin all count as failure. Only a
                // non-empty origin URL is passed on to `saveImage`.
                if (result != null && result.getOrigin() != null && result.getOrigin().length() > 0) {
                    saveImage(result.getOrigin());
                } else {
                    Bundle b = new Bundle();
                    b.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
                }
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                Bundle b = new Bundle();
                b.putString("hy_pk_tiprelease", "upload pic fail ," + error);
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
            }
        });
    }

    public void loadAnchorStats(){
        ApiRequest request = new ApiRequest();
        // Requested for every user, though `bindUser` shows the stats layout only for `sex` 1 or
        // `is_zhubo` 2.
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        HttpClient.post("https://api.chat.example/anchor/stats", request, new ApiCallback() {
            @Override
            public void success(String content) {
                AnchorStat anchorStat = ResponseParser.getAnchorStat(content);
                // An unparsable response leaves the stats texts as they were. Each value is shown
                // with %s, so earnings of 12.5 would read "$12.5".
                if (anchorStat != null) {
                    earningsText.setText(String.format(Locale.getDefault(),
                            "$%s", anchorStat.getIncome_usd()));
                    callsText.setText(String.format(Locale.getDefault(),
                            "%s", anchorStat.getCalls()));
                    timeAmountText.setText(String.format(Locale.getDefault(),
                            "%s", anchorStat.getVideo_total_time()));
                    rateText.setText(String.format(Locale.getDefault(),
                            "%s", anchorStat.getCall_conn_rate()));
                    messageText.setText(String.format(Locale.getDefault(),
                            "%s", anchorStat.getChat_up_message()));
                    chatUpText.setText(String.format(Locale.getDefault(),
                            "%s", anchorStat.getChat_up_gift()));
                }
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);

            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        // Any request code other than 100 also shows the tip, even when granted.
        if (requestCode != 100 || !granted) {
            Bundle b = new Bundle();
            b.putString("hy_pk_tiprelease", "You need give the permission, when do this job");
            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> mediaArrays = PictureSelector.obtainMultipleResult(data);
                    // Each pick is inserted at index 0, so picks A then B show as B, A. Each
                    // upload starts on its own, and the local path is shown at once whatever the
                    // upload's outcome.
                    for (LocalMedia media : mediaArrays) {
                        MediaItem item = new MediaItem();
                        item.setUrl(media.getPath());
                        //upload photo
                        uploadPhoto(getMediaPath(media));
                        photos.add(0, item);
                        photoAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in `onDestroy`, so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because `bindUser` changes views. The event's payload is
     * ignored and the cached user is read instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel model){
        bindUser(UserManager.getInstance().getUser());
    }
}
