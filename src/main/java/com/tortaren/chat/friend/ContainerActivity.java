/*
 * Hosts one fragment, chosen by a ContainerType passed in the launch intent, so callers open gift,
 * add-friend, nearby, no-face, zhubo and chat-up panels through one activity. A static startPage
 * puts the type under "type" and an optional bundle under "arg". onRestoreState reads them back
 * into pageType and args, and initView then creates the matching fragment, adds it to fl_content
 * and keeps it in currentFragment. Back presses and taps on the root view go through
 * closeFragment, which hides that fragment and, for NoFace, sets a result code before the activity
 * finishes.
 */
package com.tortaren.chat.friend;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.AddFriendDialog;
import app.dialog.GiftAnimFragment;
import app.dialog.GiftFragment;
import app.dialog.HomeRedirectFragment;
import app.dialog.OkDialogFragment;
import app.dialog.RecommendFragment;
import app.ui.BaseActivity;
import app.ui.BaseFragment;

import com.tortaren.chat.R;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 封装对话框需要用到的页面
 */
public class ContainerActivity extends BaseActivity {

    /**
     * Set only in initView. closeFragment hides this same instance, so the two must stay in step.
     */
    public BaseFragment currentFragment;

    /**
     * Each constant maps to one fragment in initView's switch; a new constant needs a case there
     * or no fragment is added.
     */
    public enum ContainerType {
        Gift,
        AddFriend,
        NearBy,
        NoFace,
        Zhubo,
        ChatUp,
    }

    public ContainerType pageType;
    /**
     * Optional extras for the fragment. Only Gift and ChatUp pass them on, and the overloads
     * without a bundle leave this null.
     */
    public Bundle args;

    /**
     * A null context returns without starting anything. Any other context must be an Activity,
     * because of the cast. Above API 23 the page starts with a scene transition; the result comes
     * back under requestCode on every API level.
     */
    public static void startPage(Context context, ContainerType type, Bundle bundle, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("arg", bundle);
        if (Build.VERSION.SDK_INT > 23) {
            ((Activity) context).startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the bundle overload but with no "arg" extra, so args stays null in the started
     * activity.
     */
    public static void startPage(Context context, ContainerType type, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("type", type);
        if (Build.VERSION.SDK_INT > 23) {
            ((Activity) context).startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fire-and-forget variant: there is no request code, so no result set by closeFragment is
     * delivered back. Below API 24 the context is not cast, so it need not be an Activity.
     */
    public static void startPage(Context context, ContainerType type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("type", type); //当前页面的类型 由ContainerType定义
        if (Build.VERSION.SDK_INT > 23) {
            context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public final void closeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The close transition and the custom animations are set on the same transaction, using
        // the same animation pair that initView opens with.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

        transaction.setCustomAnimations(R.anim.kqaqjgwysahnrghhgpiqmpymsbhr, R.anim.smslzgmomzam);
        // Only NoFace reports back, with result code 4050, which a caller that started the page
        // for result can check. Other types leave the result unset.
        switch (pageType) {
            case NoFace:
                this.setResult(4050);
                break;
            default:
                break;
        }
        // The fragment is hidden, not removed. The activity itself is closed by the caller, as
        // onBackPressed does right after.
        transaction.hide(currentFragment);
        transaction.commit();
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        Intent data = getIntent();
        // The type and bundle are read from the launch intent, not from savedInstanceState, so a
        // recreated activity shows the same page again. Enum constants are Serializable, which is
        // why the cast from bundle.get works.
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            this.pageType = (ContainerType) bundle.get("type");
            this.args = bundle.getBundle("arg");
        }
    }

    @Override
    public void onBackPressed() {
        // Zero animations here and in finish suppress the window transition, leaving only the
        // fragment's custom animation.
        overridePendingTransition(0, 0);
        // closeFragment must run before super.onBackPressed so that the result code is set before
        // the activity finishes.
        closeFragment();
        super.onBackPressed();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionsResult(int requestCode, boolean val) {

    }

    @Override
    public void initView() {

        this.setScreenRoate(true);
        //设置透明后，布局延伸到状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        FrameLayout container = findView(R.id.fl_content);
        BaseFragment target;
        // Needs pageType to have been read by onRestoreState already. Every case adds, shows and
        // records its fragment, and all of it is committed once at the end.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(R.anim.kqaqjgwysahnrghhgpiqmpymsbhr, R.anim.smslzgmomzam);
        switch (pageType) {
            case Gift:
                target = GiftFragment.newInstance(args);
                transaction.add(R.id.fl_content, target);
                transaction.show(target);
                currentFragment = target;
                break;
            case AddFriend:
                target = AddFriendDialog.newInstance();
                transaction.add(R.id.fl_content, target);
                transaction.show(target);
                currentFragment = target;
                break;
            case NearBy:
                target = RecommendFragment.newInstance();
                transaction.add(R.id.fl_content, target);
                transaction.show(target);
                currentFragment = target;
                break;
            case NoFace:
                target = OkDialogFragment.newInstance();
                transaction.add(R.id.fl_content, target);
                transaction.show(target);
                currentFragment = target;
                break;
            case Zhubo:
                target = HomeRedirectFragment.newInstance();
                transaction.add(R.id.fl_content, target);
                transaction.show(target);
                currentFragment = target;
                break;
            case ChatUp:
                target = GiftAnimFragment.newInstance(args);
                transaction.add(R.id.fl_content, target);
                transaction.show(target);
                currentFragment = target;
                break;
            default:
                break;
        }
        transaction.commit();
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ycnsiqsjpgpubgmndtdjpl;
    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onWarning(String warn) {

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            // A tap on the root view closes the page the same way as the back key, including the
            // NoFace result.
            case R.id.root:
                onBackPressed();
                break;
        }
    }
}
