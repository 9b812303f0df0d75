/*
 * Lets the user report another user: it shows that user's avatar and id, takes a reason from a
 * radio group and posts it with the signed-in user's id. The target id and avatar URL come from
 * the arguments but are replaced by stored preference values when those exist. loadData uses the
 * views that initViews finds, so initViews has to run first, and the report request ends by
 * leaving the page.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.ui.BaseFragment;
import com.bumptech.glide.Glide;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReportFragment extends BaseFragment implements View.OnClickListener {

    public CircleImageView posterImage;
    public TextView idText;
    /**
     * Holds the three reason buttons; submitReport maps the checked one to a reason code.
     */
    public RadioGroup reasonGroup;

    public String userId;
    public String avatarUrl;

    /**
     * Writes the two keys that readArguments and loadData read, so the key strings must match in
     * all three places.
     */
    public static ReportFragment newInstance(String userId, String avatarUrl) {
        Bundle args = new Bundle();
        args.putString("hy_pk_user_idrelease", userId);
        args.putString("hy_pk_user_avatarrelease", avatarUrl);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {

    }
    @Override
    public void readArguments(Bundle args) {
        if (args != null) {
            userId = args.getString("hy_pk_user_idrelease");
            avatarUrl = args.getString("hy_pk_user_avatarrelease");
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.tv_report:
                submitReport();
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        // Preferences take priority here; the argument values are only the defaults, so an id
        // saved earlier shows up even when another was passed in.
        userId = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                .getString("hy_pk_user_idrelease", userId);
        avatarUrl = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                .getString("hy_pk_user_avatarrelease", avatarUrl);

        // Uses posterImage and idText, which stay null until initViews has run.
        Glide.with(this).load(avatarUrl).into(posterImage);
        idText.setText("ID:" + userId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xwcsj;
    }

    @Override
    public void initViews() {
        posterImage = findView(R.id.img_poster);
        idText = findView(R.id.tv_id);
        reasonGroup = findView(R.id.radio_button_group);

        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_report).setOnClickListener(this);
    }

    public final void submitReport() {
        // Defaults to 0, which is sent when no radio button is checked (the group then returns -1)
        // or an unlisted one is; checking radioButton2, for example, sends 2.
        String reason = "0";
        int checkedId = reasonGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.radioButton1:
                reason = "1";
                break;
            case R.id.radioButton2:
                reason = "2";
                break;
            case R.id.radioButton3:
                reason = "3";
                break;
            default:
                break;
        }

        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", userId);
        request.addParam("reason", reason);

        HttpClient.request("https://api.service.example/tool/report", request, new ApiCallback() {
            @Override
            public void success(String s) {

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                // Leaving happens only in onFinshed; success and onError do not close the page
                // themselves.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
