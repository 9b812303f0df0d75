/*
 * Shows a single add-friend button and, when it is tapped, decides whether the signed-in user may
 * go ahead or must first see a tip, a VIP offer or a recharge page. Every check reads
 * UserManager's current user and its appConfigVos. The only other state is targetUserId, which is
 * set from outside through setTargetUserId. When every gate passes, the fragment does not add
 * anyone itself: it posts a TitleItem carrying targetUserId on the default EventBus, and whatever
 * subscribes to that event does the rest.
 */
package com.tortaren.chat.friend;

import android.os.Bundle;
import android.view.View;

import app.chat.list.TitleItem;
import app.ui.BaseFragment;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import org.greenrobot.eventbus.EventBus;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.tbpgizvtzszu;
    }

    @Override
    public void readArguments(Bundle bundle) {

    }

    /**
     * The arguments bundle is empty and readArguments ignores it. The target id travels only
     * through setTargetUserId, so it is not part of the fragment's arguments.
     */
    public static AddFriendFragment newInstance() {
        Bundle args = new Bundle();
        AddFriendFragment fragment = new AddFriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        // Only this one view is wired, with the fragment itself as the listener; its clicks are
        // handled by the tv_addFriend case in onViewClick.
        findView(R.id.tv_addFriend).setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }


    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addFriend:
                // First gate: sex 1 with is_zhubo other than 2 never reaches the payment checks or
                // the event. It only opens the Tip page, with the fixed message under the
                // hy_pk_tiprelease key.
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                } else {
                    // Balance checks run only when the app config is loaded, is_zhubo is not 2 and
                    // sex is 2. In every other case control falls through to the event post below.
                    if (UserManager.getInstance().appConfigVos != null) {
                        if (UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                            if (UserManager.getInstance().getUser().getSex() == 2) {
                                /**
                                 * 1、VIP+钻石付费模式下：有无钻石在此判断
                                 *
                                 * */
                                if (UserManager.getInstance().appConfigVos.getPayment_model() == 1 || UserManager.getInstance().appConfigVos.getPayment_model() == 2) {
                                    // Payment models 1 and 2 compare the diamond balance against
                                    // chat_up_fee; models 3 and 4 compare y_coin, and any other
                                    // model skips the check. For example, with fee 10 and 4
                                    // diamonds, a non-VIP user gets the VIP page and a VIP user
                                    // gets the diamond recharge page.
                                    if (UserManager.getInstance().getUser().getDiamond() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                        if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("start_act_data_one", "");
                                            bundle.putString("start_act_data_two", "Only VIP users can make a friend");
                                            // Both outcome pages are started for result with
                                            // request code 2048; no result handling appears in
                                            // this fragment.
                                            FragmentHostActivity.startPageForResult(getContext(),
                                                    FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                            FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeDimond,
                                                    bundle, 2048);

                                        }
                                        // Returning here means an insufficient balance never posts
                                        // the TitleItem, whichever page was opened.
                                        return;
                                    }
                                    /**
                                     * 2、金币付费模式下:有无钱在此判断
                                     *
                                     * */
                                } else if (UserManager.getInstance().appConfigVos.getPayment_model() == 3 || UserManager.getInstance().appConfigVos.getPayment_model() == 4) {
                                    // Same shape as the diamond branch, but the balance is y_coin
                                    // and the recharge page is RechargeCoin. A balance equal to
                                    // the fee passes, because only strictly less blocks.
                                    if (UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                        if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("start_act_data_one", "");
                                            bundle.putString("start_act_data_two", "Only VIP can make a friend");
                                            FragmentHostActivity.startPageForResult(getContext(),
                                                    FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                            FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeCoin,
                                                    bundle, 2048);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // targetUserId must be set through setTargetUserId before the click, otherwise
                    // the posted TitleItem carries null.
                    EventBus.getDefault().post(new TitleItem(targetUserId));
                }
                break;
        }
    }

    //targetUserId
    public String targetUserId;

    public void setTargetUserId(String userId) {
        this.targetUserId = userId;
    }

}
