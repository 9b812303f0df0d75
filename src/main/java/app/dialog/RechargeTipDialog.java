/*
 * Shows a recharge offer tip with two amounts highlighted in yellow. The close button backs out of
 * the host activity. Tapping the bottom container opens RechargeActivity and finishes the host
 * instead of backing out.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.main.recharge.RechargeActivity;

import app.ui.BaseFragment;

public class RechargeTipDialog extends BaseFragment {

    public TextView tipView;

    public static RechargeTipDialog newInstance(Bundle bundle) {
        RechargeTipDialog diag = new RechargeTipDialog();
        diag.setArguments(bundle);
        return diag;
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void onPermissionResult(int eventType, boolean paused) {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.ll_bottom_container:
                if (getActivity() != null) {
                    // RechargeActivity is opened with the fragment's context before finish, and
                    // only while the fragment is attached.
                    openActivity(getContext(), RechargeActivity.class);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public int getLayoutId() {
        return R.layout.slwujsj;
    }

    @Override
    public void initViews() {
        tipView = findView(R.id.tv_tip);
        findView(R.id.ll_bottom_container).setOnClickListener(this);
        findView(R.id.img_close).setOnClickListener(this);


        // The amounts are built into the text. The second span below is measured from the end of
        // the string, so it holds as long as the tail text stays the same.
        String hintStr = "Recharge " +1000+ " diamonds, login continuously for the next 5 days can receive" +" "+100+" diamonds per day";
        SpannableString string = new SpannableString(hintStr);
        int sCor = Color.parseColor("#FFF32E");
        // "Recharge " is 9 characters, so the span from 9 to 13 covers exactly "1000"; changing
        // the leading text or the amount shifts these fixed indices.
        string.setSpan(new ForegroundColorSpan(sCor), 9, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // highlights " 100" in front of the daily reward text
        string.setSpan(new ForegroundColorSpan(sCor), hintStr.length() - " 100 diamonds per day".length(), hintStr.length() - " diamonds per day".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tipView.setText(string);

    }

    @Override
    public void loadData() {


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
