/*
 * Lets the signed-in user pick tags from a server-provided list and saves the choice. loadTags
 * fills the shared tags list, which TagAdapter shows in a two-column grid and which holds the
 * selection state. When tv_ok is clicked, widgetClick reads the selected items, joins their ids
 * with commas and calls saveTags. A successful save shows a toast and closes the screen.
 */
package com.tortaren.chat.main.social;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.TagItem;
import app.chat.list.TagAdapter;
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

import java.util.ArrayList;
import java.util.Locale;

public class TagSelectActivity extends BaseActivity {
    public TitleBar header;
    public TagAdapter tagAdapter;
    public RecyclerView topicRecycler;
    /**
     * Backing list shared with TagAdapter. It is filled in place by loadTags.
     */
    public ArrayList<TagItem> tags = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.dbaeifqn;
    }

    @Override
    public void initView() {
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
        topicRecycler = findView(R.id.rc_topic);
        topicRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        tagAdapter = new TagAdapter(tags);
        // The click listener does nothing. The selection is read from the adapter only when tv_ok
        // is pressed.
        tagAdapter.setOnTagClickListener(new TagAdapter.TagClickListener() {
            @Override
            public void onTagClick(int position) {

            }
        });
        topicRecycler.setAdapter(tagAdapter);
        // Registers the activity as the click listener for tv_ok. widgetClick is where that view
        // is handled.
        findView(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void widgetClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_ok) {
            // The size check also protects the join below. With no items, tagIds would stay "" and
            // substring(1) would throw StringIndexOutOfBoundsException.
            if (tagAdapter.getSelectedItems().size() > 0) {
                String tagIds = "";
                for (TagItem tagItem : tagAdapter.getSelectedItems()) {
                    // Each id is appended after a comma, starting from "". Ids 3 and 7 therefore
                    // give ",3,7", and the leading comma is cut before sending.
                    tagIds = String.format(Locale.getDefault(), "%s,%s", tagIds, tagItem.getId());
                }
                // Cutting off the first character leaves the comma-separated ids, for example
                // "3,7".
                saveTags(tagIds.substring(1));
            } else {
                ToastUtils.showToast("You should choose at least one option", 1);
            }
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
        loadTags();

    }

    public final void loadTags() {
        ApiRequest request = new ApiRequest();
        HttpClient.request("https://api.chatservice.example/user/getTags", request, new ApiCallback() {
            @Override
            public void success(String response) {
                ArrayList<TagItem> tagVosList = ResponseParser.getTagVosList(response);
                if (tagVosList != null) {
                    // Parsed tags are appended to the existing list rather than replacing it. A
                    // null parse result leaves the grid unchanged.
                    tags.addAll(tagVosList);
                    tagAdapter.notifyDataSetChanged();
                }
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

    /**
     * Sends the user id and the joined tag ids. getUser() is dereferenced directly, so a user must
     * be loaded in UserManager.
     */
    public final void saveTags(String tagId) {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("tag_id", tagId);
        HttpClient.request("https://api.chatservice.example/user/saveTags", request, new ApiCallback() {
            @Override
            public void success(String response) {
                ToastUtils.showToast("save success",1);
                // The screen closes only after a successful save. On error it stays open with the
                // selection intact, so the user can press tv_ok again.
                finish();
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
        // Names storage read and write as this screen's needed permissions.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
