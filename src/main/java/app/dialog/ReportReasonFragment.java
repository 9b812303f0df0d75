/*
 * Sends a report made of a chosen category and a free-text message, then leaves the screen. The
 * confirm button calls submitIssue, which maps the checked radio button to a type id and posts it
 * with the current user id and the text. Backing out happens in the request's onFinshed callback.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.ui.BaseFragment;
import app.http.HttpClient;

public class ReportReasonFragment extends BaseFragment {

    private RadioGroup optionGroup;
    private EditText reasonInput;
    private TextView confirmButton;

    @Override
    public int getLayoutId() {
        return R.layout.crericprdtuazxyqxcafwmkz;
    }

    public static ReportReasonFragment newInstance(Bundle args) {
        ReportReasonFragment fragment = new ReportReasonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {

    }

    @Override
    public void initViews() {
        optionGroup = findView(R.id.radio_button_group);
        reasonInput = findView(R.id.et_reason);
        confirmButton = findView(R.id.tv_confirm);
        // Clicks on the text field are routed to onViewClick, where their case does nothing.
        reasonInput.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onPermissionResult(int request, boolean succeed) {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.et_reason:
                break;
            case R.id.tv_confirm:
                submitIssue();
                break;
        }
    }

    private void submitIssue() {
        int checkedId = optionGroup.getCheckedRadioButtonId();
        // Stays "0" when no button is checked, because getCheckedRadioButtonId then gives -1; any
        // id not listed below also keeps it.
        String type = "0";
        switch (checkedId) {
            case R.id.radioButton1:
                type = "1";
                break;
            case R.id.radioButton2:
                type = "2";
                break;
            case R.id.radioButton3:
                type = "3";
                break;
        }
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("type_id", type);
        // The message is sent as typed and may be empty.
        apiRequest.addParam("message", reasonInput.getText().toString());
        HttpClient.request("https://api.service.example/tool/pay_issues", apiRequest, new ApiCallback() {
            @Override
            public void success(String response) {

            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }

            @Override
            public void onFinshed() {
                // success does nothing and onError only calls the default, so leaving the screen
                // depends on this callback alone.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
