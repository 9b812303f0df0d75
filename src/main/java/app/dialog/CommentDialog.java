/*
 * Shows a video's cover image and a text line taken from the arguments, lets the user pick tags
 * fetched from the server and type a comment, then submits both. readArguments fills three fields,
 * initViews finds the views and wires the tag layout and buttons, and loadData reads those fields
 * into the views and starts the tag request. Tag clicks collect titles in selectedTags, which the
 * confirm button joins and sends with the typed text; a user whose VIP flag is not 1 is sent to a
 * recharge page instead.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.widget.FlowLayout;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.http.HttpClient;
import app.chat.api.ResponseParser;
import app.chat.api.model.VideoTag;
import app.ui.BaseFragment;
import app.util.ToastUtils;

import java.util.ArrayList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class CommentDialog extends BaseFragment {
    private ImageView headerImage;
    private TextView durationText;
    private EditText reasonInput;

    private FlowLayout tagLayout;
    private ArrayList<VideoTag> videoTags = new ArrayList<>();
    /**
     * Holds titles, not VideoTag objects, because the flow layout reports the clicked item's text;
     * entries stay in click order.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();

    private String videoId;
    private String subtitleOne;
    private String description;

    public static CommentDialog newInstance(Bundle args) {
        CommentDialog fragment = new CommentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(@Nullable Bundle args) {
        if (args == null) {
            return;
        }

        // A null Bundle or a missing key leaves these null; subtitleOne is later loaded as the
        // header image source and description is shown as plain text.
        videoId = args.getString("start_act_data");
        subtitleOne = args.getString("start_act_data_one");
        description = args.getString("start_act_data_two");
    }

    @Override
    public int getLayoutId() {
        return R.layout.jmauhsznwcz;
    }

    @Override
    public void initViews() {
        durationText = findView(R.id.tv_duration);
        reasonInput = findView(R.id.et_reason);

        tagLayout = findView(R.id.fl_tag);
        // Android uses the first state set that matches, so the empty set, which matches every
        // state, has to come last; activated tags get the first color and all others the second.
        int[] colors = new int[]{Color.parseColor("#FF8A6B"), Color.parseColor("#A0A0A0")}; //设置状态改变的颜色值
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_activated}; //激活状态
        states[1] = new int[]{};//默认状态
        ColorStateList colorList = new ColorStateList(states, colors);
        tagLayout.setItemTextColor(colorList);
        tagLayout.setItemBackground(R.drawable.ehumuzipgtglxjmcatbux);
        tagLayout.setTextClickListener(new FlowLayout.OnTextClickListener() {
            @Override
            public void onTextClick(String obj) {
                // Each title is kept at most once. Clicking a selected title removes it from
                // the list, and clicking an unselected title adds it to the end.
                if (!selectedTags.remove(obj)) {
                    selectedTags.add(obj);
                }
            }
        });

        headerImage = findView(R.id.img_header);

        findView(R.id.img_close).setOnClickListener(this);
        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onPermissionResult(int which, boolean isChecked) {

    }

    @Override
    public void loadData() {
        durationText.setText(description);

        // 封面图
        RequestOptions options = new RequestOptions().error(R.drawable.nvujdrxslwezdrxtfz);
        Glide.with(this).load(subtitleOne).apply(options).into(headerImage);

        loadVideoTags(new ApiCallback() {
            @Override
            public void success(@NonNull String response) {
                ArrayList<VideoTag> tags = ResponseParser.getVideoTagList(response);
                // A null or empty parse result leaves videoTags and the layout as they were, so
                // the user may have no tags to choose from.
                if (tags != null && tags.size() > 0) {
                    videoTags = tags;

                    ArrayList<String> tagsTitles = new ArrayList<>();
                    for (VideoTag tag : videoTags) {
                        tagsTitles.add(tag.getTitle());
                    }
                    tagLayout.setItems(tagsTitles);
                }
            }
        });
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.img_close) {
            if (getActivity() == null) {
                return;
            }
            getActivity().onBackPressed();
        } else if (id == R.id.tv_confirm) {
            // Any value other than 1 counts as non-VIP; the dialog stays open and nothing is
            // submitted. The message travels under the same key this dialog reads as its own
            // description.
            if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                Bundle data = new Bundle();
                data.putString("start_act_data_two", "Only VIP can make a Comment");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeVIP5, data);
                return;
            }

            // Titles are joined in click order, e.g. selecting Funny then Cute gives "Funny,Cute";
            // with no selection the string is empty.
            String tagsStr = TextUtils.join(",", selectedTags);
            submitComment(reasonInput.getText().toString(), tagsStr, new ApiCallback() {
                @Override
                public void success(@NonNull String response) {
                    ToastUtils.showToast("Submitted OK", 0);
                }
            });

            // The request is only started here, not awaited: the screen closes at once, and the
            // success toast comes later from the callback.
            if (getActivity() == null) {
                return;
            }
            getActivity().onBackPressed();
        }
    }

    public final void loadVideoTags(final ApiCallback callback) {
        ApiRequest request = new ApiRequest();

        HttpClient.get("https://api.videochat.example/video/tag", request, callback);
    }

    public final void submitComment(String comment, String tagsStr, final ApiCallback callback) {
        // Null or empty input falls back to the fixed text so the request always carries content;
        // whitespace-only input is sent as typed.
        if (comment == null || comment.length() <= 0) {
            comment = "Nice";
        }

        ApiRequest request = new ApiRequest();
        // videoId comes from the arguments; the comma-joined tag titles are sent under
        // video_tag_id.
        request.addParam("video_id", videoId);
        request.addParam("content", comment);
        request.addParam("video_tag_id", tagsStr);

        HttpClient.get("https://api.videochat.example/video/comment", request, callback);
    }
}
