/*
 * Plays a gift animation and closes itself after a fixed number of event-bus ticks. initViews
 * loads a Lottie animation from the selected chat gift's zip URL, or from a built-in URL when no
 * gift is selected, and starts it. The fragment stays subscribed from onCreate to onDestroy, so
 * ticks also count while it is paused or stopped, and each Placeholder event counts down until the
 * page sets a result and goes back.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;

import app.adapter.Placeholder;
import app.ui.BaseFragment;
import com.airbnb.lottie.LottieAnimationView;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftAnimFragment extends BaseFragment {

    public LottieAnimationView animationView;

    /**
     * Ticks left before closing; starting at 3, three events bring it to zero and the fourth event
     * is the one that closes the page.
     */
    public int countdown = 3;

    public static GiftAnimFragment newInstance(Bundle args) {
        GiftAnimFragment fragment = new GiftAnimFragment();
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

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.wlugji;
    }

    @Override
    public void initViews() {
        animationView = findView(R.id.animation_view);
        if (null != UserManager.getInstance().getSelectChatGift()) {
            animationView.setAnimationFromUrl(UserManager.getInstance().getSelectChatGift().getZip());
        }else {
            animationView.setAnimationFromUrl("https://img.cdn.example/assets/gift/0701/hello-4/hello-4.zip");
        }
        animationView.playAnimation();
    }

    // Closes the page once the countdown has run out
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder event) {
        if (countdown == 0) {
            if (getActivity() != null) {
                // The result code is set before the back press so it is already in place if the
                // back press finishes the activity.
                getActivity().setResult(4102);
                getActivity().onBackPressed();
            }
        } else {
            countdown--;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
