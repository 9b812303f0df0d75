/*
 * Shows a small dialog screen that saves, as the current user's profile change, the sex value it
 * was given in its arguments. readArguments fills title and sex from the bundle, initViews wires
 * the close, cancel and confirm views to onViewClick, and loadData puts the title on screen.
 * Confirm runs saveSex, which posts the change, reloads the user's info and then leaves the
 * screen; close and cancel finish the host activity without saving.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.list.PlaceholderModel;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.ui.BaseFragment;
import app.util.ToastUtils;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import org.greenrobot.eventbus.EventBus;

public class SexEditFragment extends BaseFragment {

    public TextView titleView;
    public TextView cancelView;
    public TextView confirmView;

    public String title;
    public String sex;

    /**
     * The bundle should carry the title under "hy_pk_datarelease" and the sex under
     * "start_act_data", the keys readArguments reads.
     */
    public static SexEditFragment newInstance(Bundle args) {
        SexEditFragment properties = new SexEditFragment();
        properties.setArguments(args);
        return properties;
    }

    @Override
    public void readArguments(Bundle arguments) {
        // With a null bundle both fields stay null: the layout keeps its own title and saveSex
        // passes null as the sex value.
        if (arguments != null) {
            title = arguments.getString("hy_pk_datarelease");
            sex = arguments.getString("start_act_data");
        }
    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are requested, so onPermissionResult has nothing to handle.
        return new String[0];
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isAllGranted) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ltgajpamwxhjinbfjopn;
    }

    @Override
    public void initViews() {

        titleView = findView(R.id.tv_title);
        cancelView = findView(R.id.tv_cancel);
        confirmView = findView(R.id.tv_confirm);

        findView(R.id.img_close).setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onViewClick(View v) {
        int resId = v.getId();
        if (resId == R.id.img_close || resId == R.id.tv_cancel) {
            // getActivity returns null once the fragment is detached, so finish is only called
            // while it is attached.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (resId == R.id.tv_confirm) {
            saveSex();
        }
    }

    /*
    * 修改用户信息
    * */
    public final void saveSex() {

        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("sex", sex);

        HttpClient.post("https://api.service.example/user/save_profile", request, new ApiCallback() {
            @Override
            public void success(String responseStr) {
                // The event is posted only if this reload succeeds; the screen is left right away
                // without waiting for it.
                UserManager.getInstance().requestMineUserInfo(new ApiCallback() {
                    @Override
                    public void onFinshed() {
                        super.onFinshed();
                    }

                    @Override
                    public void success(String response) {
                        EventBus.getDefault().post(new PlaceholderModel());
                    }

                });
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }


            // The body is empty and super is not called.
            @Override
            public void onFinshed() {
            }

            // The screen stays open after a failure, with the server's message shown in a short
            // toast.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                ToastUtils.showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }
}
