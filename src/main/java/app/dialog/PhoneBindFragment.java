/*
 * Binds a phone number to the current user through two requests: sendCode asks the server to text
 * a code, and verifyCode submits the number together with that code. Clicks are routed through
 * onViewClick, which checks the number before either request and checks the code before verifying.
 * The countdown field is shared by sendCode and onCountEvent. sendCode shows its starting value
 * and disables the button, and onCountEvent counts it down on each EventBus event. The fragment
 * only receives those events between onResume and onPause.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;

import java.util.Locale;

import app.adapter.Placeholder;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.ui.BaseFragment;
import app.util.ToastUtils;
import app.http.HttpClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Binds a phone number. The number must be exactly 10 characters, the code request starts a
 * 60-step countdown driven by the Placeholder tick, and the code must be exactly 4 characters.
 */
public class PhoneBindFragment extends BaseFragment {

    private TextView getCodeButton;
    private TextView submitButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Counter shown on the get-code button while a request is pending; it is reset to 60 on
     * reaching zero, so the next request starts from the full value.
     */
    private int countdown = 60;


    @Override
    public int getLayoutId() {
        return R.layout.fiars;
    }

    public static PhoneBindFragment newInstance(Bundle args) {
        PhoneBindFragment fragment = new PhoneBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {

    }

    @Override
    public void initViews() {
        phoneInput = findView(R.id.et_number);
        codeInput = findView(R.id.et_verify);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit as soon as any code is typed, because the length is only checked
                // on click; three characters enable the button, but clicking then shows the
                // wrong-code toast.
                submitButton.setEnabled(codeInput.getText().toString().length() > 0);
            }
        });
        getCodeButton = findView(R.id.tv_get_code);
        submitButton = findView(R.id.tv_ok);
        // Starts disabled because the code field is empty at this point.
        submitButton.setEnabled(false);
        findView(R.id.img_close).setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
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
        // Stays false on every path that fails the phone check, and the shared toast after the
        // switch depends on that.
        boolean isSuccess = false;
        switch (view.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return;
            case R.id.tv_get_code:
                isSuccess = isPhoneValid();
                if (isSuccess) {
                    sendCode();
                }
                break;
            case R.id.tv_ok:
                isSuccess = isPhoneValid();
                if (isSuccess) {
                    // With a valid number and a 3-character code, isSuccess is already true, so
                    // only the wrong-code toast appears and not the phone toast.
                    if (isCodeValid()) {
                        verifyCode();
                    } else {
                        ToastUtils.showToast("Wrong Verify Code", 4);
                    }
                }
                break;
            default:
                return;
        }
        if (!isSuccess) {
            ToastUtils.showToast("Wrong Phone Number", 4);
        }
    }

    private void sendCode() {
        // Disabling the button is what lets onCountEvent start counting; the first label reads
        // "60s" from this format.
        getCodeButton.setEnabled(false);
        getCodeButton.setText(String.format(Locale.getDefault(), "%02ds", countdown));
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        // A fixed country value, sent the same way in both requests.
        apiRequest.addParam("phone_country", "91");
        apiRequest.addParam("phone_number", phoneInput.getText().toString());
        HttpClient.request("https://api.service.example/tool/send_sms", apiRequest, new ApiCallback() {
            @Override
            public void success(String response) {
                ToastUtils.showToast("OTP Sending", 4);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtils.showToast("Error，try later", 4);
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    private boolean isPhoneValid() {
        // Counts characters only: any 10 characters pass, digits or not, while a 9- or
        // 11-character entry fails.
        return phoneInput.getText().toString().length() == 10;
    }

    private void verifyCode() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        apiRequest.addParam("phone_country", "91");
        apiRequest.addParam("phone_number", phoneInput.getText().toString());
        apiRequest.addParam("code", codeInput.getText().toString());
        HttpClient.request("https://api.service.example/tool/verify_sms", apiRequest, new ApiCallback() {
            @Override
            public void success(String response) {
                ToastUtils.showToast("Binding Success", 4);
                // Refreshes the cached user info after binding; the null callback means nothing
                // here waits for that refresh.
                UserManager.getInstance().requestMineUserInfo(null);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                ToastUtils.showToast("Error，try later", 4);
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    private boolean isCodeValid() {
        return codeInput.getText().toString().length() == 4;
    }

    /**
     * Each Placeholder tick removes one step, so 60 events pass from the request until the button is
     * re-enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder event) {
        // Ticks only count while the button is disabled, which means only while a code request is
        // pending.
        if (!getCodeButton.isEnabled()) {
            countdown--;
            // Starting at 60, the 59th event leaves 1 and shows "01s"; the 60th event reaches 0,
            // which resets the counter and restores "Get Code".
            if (countdown <= 0) {
                countdown = 60;
                getCodeButton.setEnabled(true);
                getCodeButton.setText("Get Code");
            } else {
                getCodeButton.setText(String.format(Locale.getDefault(), "%02ds", countdown));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so ticks are missed while the fragment is
        // paused and the countdown stops with them.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
