/*
 * Shows a three-column grid of recommended users fetched for the signed-in user and lets them
 * greet everyone shown with one tap. loadRecommend fills recommendList, which the adapter holds by
 * reference, so replacing its contents and notifying the adapter is how new data appears. greetAll
 * reads the same list, so it only greets users from the last successful load, and the page leaves
 * right after sending without waiting for the reply.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.UserProfile;
import app.ui.BaseFragment;
import app.http.HttpClient;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public UserAdapter adapter;
    /**
     * Mutated in place by loadRecommend so the adapter, which received this same instance, sees
     * the changes.
     */
    public ArrayList<UserProfile> recommendList = new ArrayList<>();

    public static RecommendFragment newInstance() {
        Bundle args = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {

    }
    @Override
    public void readArguments(Bundle args) {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_say_hi:
                // The greeting request is only sent here; the back press follows immediately, so
                // its callbacks may run after the page is gone.
                greetAll();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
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
        loadRecommend();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rcfpvvzyjosnah;
    }

    @Override
    public void initViews() {
        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        adapter = new UserAdapter(recommendList);
        adapter.setOnUserClickListener(new UserAdapter.OnUserClickListener() {
            @Override
            public void onUserClicked(int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        findView(R.id.tv_say_hi).setOnClickListener(this);
    }

    /**
     * Uses adapter in its success callback, so it must run after initViews has created the
     * adapter.
     */
    public final void loadRecommend() {
        ApiRequest request = new ApiRequest();
        // The userId and sex sent here are the current user's.
        request.addParam("userId", UserManager.getInstance().getUser().getUser_id());
        request.addParam("sex", UserManager.getInstance().getUser().getSex());
        HttpClient.request("https://api.service.example/home/recommend", request, new ApiCallback() {
            @Override
            public void success(String result) {
                ArrayList<UserProfile> items = ResponseParser.get(result);
                // A null parse result leaves the current list untouched; a non-null one, even an
                // empty one, replaces it entirely.
                if (items != null) {
                    recommendList.clear();
                    recommendList.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    public final void greetAll() {
        // With nothing loaded there is no one to greet, so no request is made.
        if (recommendList == null || recommendList.size() <= 0) {
            return;
        }

        ApiRequest request = new ApiRequest();
        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());

        // Comma-separated ids of all recommended users
        String users = "";
        // Each id gets a trailing comma, so ids 7 and 9 produce 7,9, with a comma after the last
        // id as well.
        for (UserProfile item : recommendList) {
            users += String.format("%s,", item.getUser_id());
        }
        request.addParam("to_user", users);

        // This call goes through HttpClient.send rather than request, and nothing is done on
        // success.
        HttpClient.send("https://api.service.example/home/greet", request, new ApiCallback() {
            @Override
            public void success(String result) {

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }
}
