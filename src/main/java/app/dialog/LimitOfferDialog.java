/*
 * Shows a limited-time offer panel. loadData fills the product and price labels from the offer
 * cached on UserManager, and fetches it first through requestPromo when nothing is cached. The
 * countdown is driven by Placeholder events from EventBus, which arrive only between onResume and
 * onPause; each event redraws minutes and seconds read from UserManager. Clicking the button
 * stores the offer's fields in shared preferences and opens the Payway page. If the offer is still
 * missing, the click fetches it and refreshes the labels instead. The close button triggers the
 * activity's back press.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.friend.FragmentHostActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.BaseFragment;
import app.adapter.Placeholder;
import app.chat.api.ApiCallback;

/**
 * @describe 限时优惠弹框
 */
public class LimitOfferDialog extends BaseFragment {
    /**
     * Bound in initViews; onCountEvent checks the two timer views for null before writing to them.
     */
    public TextView minuteText;
    public TextView secondText;
    public TextView productText;
    public TextView priceText;


    /**
     * 实例化fragment
     *
     * @return 一个配置好的fragment
     */
    public static LimitOfferDialog newInstance(Bundle bundle) {
        LimitOfferDialog fragment = new LimitOfferDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPermissionResult(int position, boolean isShow) {

    }

    @Override
    public void readArguments(Bundle bundle) {

    }

    /**
     * 重写点击事件
     */
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                if(null != getActivity()){
                    getActivity().onBackPressed();
                }
                break;
            // The preference values are written before startPage, so they are already in place
            // when the Payway page opens.
            case R.id.rl_btn:
                if(UserManager.getInstance().limitOfferVos != null){
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_desrelease",UserManager.getInstance().limitOfferVos.getTitle()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_pricerelease", UserManager.getInstance().limitOfferVos.getSubtitle()).apply();
                    // The pay type is always stored as 0, and the product id is a fixed tag for
                    // this offer.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putInt("hy_pk_pay_typerelease",0).apply();
                    // The fee type id is turned into a string by concatenating it with an empty
                    // string.
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_type_idrelease",""+UserManager.getInstance().limitOfferVos.getFee_type_id()).apply();
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit().putString("hy_pk_pay_gp_idrelease","hiyou_limit").apply();
                    FragmentHostActivity.startPage(getActivity(), FragmentHostActivity.PageType.Payway);
                }else {
                    // With no cached offer, this click does not navigate: it only requests the
                    // promo and updates the labels, so a second click is needed to reach payment.
                    UserManager.getInstance().requestPromo(new ApiCallback() {
                        @Override
                        public void success(String body) {
                            productText.setText(UserManager.getInstance().limitOfferVos.getTitle());
                            priceText.setText(UserManager.getInstance().limitOfferVos.getSubtitle());
                        }
                    });
                }
                break;
        }
    }

    /**
     * 重写接收消息事件，计时器
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder event) {
        if (null != minuteText) {
            // %02d pads to two digits, so a count of 5 shows as 05; Locale.getDefault() decides
            // which digits are used.
            minuteText.setText(String.format(Locale.getDefault(), "%02d", UserManager.getInstance().getCountMinute()));
        }
        if (null != secondText) {
            secondText.setText(String.format(Locale.getDefault(), "%02d", UserManager.getInstance().getCountSecond()));
        }
    }

    /**
     * 获取权限
     */
    @Override
    public String[] getPermissions() {
        // No permissions are requested, so onPermissionResult has nothing to handle.
        return new String[0];
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // Uses the cached offer when it exists; otherwise the labels stay as laid out until
        // requestPromo reports success.
        if(UserManager.getInstance().limitOfferVos != null){
           productText.setText(UserManager.getInstance().limitOfferVos.getTitle());
            priceText.setText(UserManager.getInstance().limitOfferVos.getSubtitle());
        }else {
            UserManager.getInstance().requestPromo(new ApiCallback() {
                @Override
                public void success(String body) {
                    productText.setText(UserManager.getInstance().limitOfferVos.getTitle());
                    priceText.setText(UserManager.getInstance().limitOfferVos.getSubtitle());
                }
            });
        }
    }

    /**
     * 获取layoutid
     */
    @Override
    public int getLayoutId() {
        return R.layout.gnbs;
    }

    /**
     * 初始化views
     */
    @Override
    public void initViews() {
        minuteText = findView(R.id.tv_minite);
        secondText = findView(R.id.tv_second);
        productText = findView(R.id.tv_product);
        priceText = findView(R.id.tv_price);

        // Both views route their clicks to onViewClick, which switches on the view id.
        findView(R.id.rl_btn).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);
    }


    /**
     * 实现订阅功能
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregister in onPause, so count events reach the
        // fragment only while it is resumed. EventBus throws if the same subscriber registers
        // twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    /**
     * 取消订阅功能
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
