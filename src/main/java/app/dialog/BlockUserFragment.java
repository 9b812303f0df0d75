/*
 * Presents a block confirmation for one user: the target id comes from the fragment arguments and
 * may be replaced by a stored id in loadData, and a tap on the block button posts a relation
 * change from the signed-in user to that id. Cancel just leaves the page, while the request's
 * callbacks report the outcome and leave the page once the request finishes.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.ui.BaseFragment;
import app.util.ToastUtils;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

public class BlockUserFragment extends BaseFragment implements View.OnClickListener {

    public String userId;

    /**
     * Stores the id under the same key that readArguments reads back, so the two key strings must
     * stay in step.
     */
    public static BlockUserFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("hy_pk_user_idrelease", userId);
        BlockUserFragment fragment = new BlockUserFragment();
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
            case R.id.tv_block:
                blockUser();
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
        // The stored preference wins whenever it holds the key; the argument value is only the
        // default, so a saved id replaces whatever newInstance passed.
        userId = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                .getString("hy_pk_user_idrelease", userId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.qsihl;
    }

    @Override
    public void initViews() {
        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_block).setOnClickListener(this);
    }

    public final void blockUser() {
        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
        request.addParam("to_user", userId);
        request.addParam("is_blacklist", 2);

        HttpClient.request("https://api.service.example/user/relation", request, new ApiCallback() {
            @Override
            public void success(String s) {
                ToastUtils.showToast("block success", 2);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // On failure a separate Tip page is opened with the failure text in its bundle, in
                // addition to whatever the base onError does.
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "block fail, try again later");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
            }

            @Override
            public void onFinshed() {
                // The page is left from onFinshed, not from success or onError, and only while the
                // fragment is still attached to an activity.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
