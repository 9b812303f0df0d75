/*
 * Collects free-text feedback from the signed-in user and posts it with the user's id. A text
 * watcher caps the field at 500 characters and keeps a live length counter. When widgetClick
 * receives the tv_ok view, it reads the field and hands the text to submitFeedback, which rejects
 * empty text before sending. The remaining overrides are empty BaseActivity callbacks.
 */
package com.tortaren.chat.main.social;

import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.ui.BaseActivity;
import app.util.ToastUtils;

import app.http.HttpClient;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.widget.TitleBar;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

public class FeedbackActivity extends BaseActivity {
    public TitleBar header;
    public EditText inputEditText;
    public TextView countView;

    @Override
    public int getLayoutId() {
        return R.layout.mohxvqdsnifzf;
    }

    @Override
    public void initView() {
        // Lays the content out under the status bar and makes the bar transparent.
        // setStatusBarColor exists only from API 21 (LOLLIPOP), so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        header = findView(R.id.navigation_header_container);
        header.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        countView = findView(R.id.tv_current_position);
        inputEditText = findView(R.id.inputComment);
        // Only afterTextChanged does any work. By then the edit is applied, so the whole current
        // text can be measured and trimmed in one place.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Feedback is limited to 500 characters
                if (text.length() > 500) {
                    // Calling setText from inside afterTextChanged runs this watcher again on the
                    // 500-character text. That nested pass is under the limit, so it stops there.
                    // For example, pasting 520 characters makes the outer pass trim to 500 and the
                    // inner pass show "500".
                    text = text.substring(0, 500);
                    inputEditText.setText(text);
                }
                // Both branches show the text length, and an empty field shows "0".
                if (text != null && text.length() > 0) {
                    countView.setText(text.length()+"");
                }else{
                    countView.setText("0");
                }
            }
        });
    }

    /**
     * Rejects null or empty content with a toast and sends nothing. Whitespace-only text has
     * length above zero, so it is sent. On success only a toast appears: the screen stays open and
     * the field keeps its text. Errors go to ApiCallback's default onError handling.
     */
    public final void submitFeedback(String content) {
        if (content == null|| content.length() <= 0 ) {
            ToastUtils.showToast("You need to wirte something", 0);
            return;
        }
        ApiRequest request = new ApiRequest();
        // getUser() is dereferenced directly, so a user must be loaded in UserManager before
        // submitting.
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("content", content);
        HttpClient.request("https://api.chatservice.example/log/feedback", request, new ApiCallback() {
            @Override
            public void success(String response) {
                ToastUtils.showToast("Feedback success", 0);
            }

            @Override
            public void onError(int error, String msg) {
                super.onError(error, msg);
            }

            @Override
            public void onFinshed() {
            }
        });
    }

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void widgetClick(View view) {
        // Only the tv_ok view triggers a submit, using the field's current, already trimmed text.
        int id = view.getId();
        if (id == R.id.tv_ok) {
            submitFeedback(inputEditText.getEditableText().toString());
        }
    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

    }

    @Override
    public void onAudioStateChanged(int i, boolean b) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {

    }

    @Override
    public void onFacePositionChanged(int i, int i1, IRtcEngineEventHandler.AgoraFacePositionInfo[] agoraFacePositionInfos) {

    }

    @Override
    public void onWarning(String channelID) {

    }

    @Override
    public void initData() {

    }
}
