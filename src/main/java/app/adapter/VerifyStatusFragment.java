/*
 * Shows a verification result screen whose icon, title and button label are set by setStatus from
 * a status code. The button's action depends on the stored status: status 3 posts a CodeLabel
 * event on EventBus, any other value finishes the host activity. No permissions are requested, and
 * data loading and argument reading have empty bodies.
 */
package app.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BaseFragment;
import com.tortaren.chat.R;
import org.greenrobot.eventbus.EventBus;

public class VerifyStatusFragment extends BaseFragment {

    private ImageView iconView;
    private TextView titleView;
    private TextView confirmView;

    /**
     * Defaults to 0 until setStatus runs, so a button tap before then takes the finish branch.
     */
    private int status;

    @Override
    public int getLayoutId() {
        return R.layout.vxobdkvpkwccpvyzxikoiqebbqpe;
    }

    @Override
    public void initViews() {
        iconView = findView(R.id.img_icon);
        titleView = findView(R.id.tv_title);
        confirmView = findView(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionResult(int index, boolean isVisibleToUser) {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }


    @Override
    public void onViewClick(View v) {
        // Only tv_confirm is handled; clicks from other views fall through with no action.
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (status == 3) {
                    // posted on the shared event bus
                    EventBus.getDefault().post(new CodeLabel(0, 0, ""));
                } else {
                    // getActivity() is null once the fragment is detached, so the check keeps a
                    // late tap from throwing.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                break;
        }
    }

    /**
     * Touches the views directly, so call it only after initViews. Values outside 0–3 are stored
     * but leave the views as they were.
     */
    public void setStatus(int status) {
    	this.status = status;
        switch (status) {
            // Statuses 0 and 1 share the same in-review display.
            case 0:
            case 1:
                iconView.setImageDrawable(context.getDrawable(R.drawable.vcgygqhfh));
                titleView.setText("In Review");
                confirmView.setText("Ok");
                break;
            case 2:
                iconView.setImageDrawable(context.getDrawable(R.drawable.xljmoersl));
                titleView.setText("Verify Complete");
                confirmView.setText("Ok");
                break;
            case 3:
                iconView.setImageDrawable(context.getDrawable(R.drawable.ocqehjdgjhjfjrjf));
                titleView.setText("Reject");
                confirmView.setText("Resubmit");
                break;
        }
    }
}
