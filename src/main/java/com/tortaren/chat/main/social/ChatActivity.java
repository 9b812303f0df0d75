package com.tortaren.chat.main.social;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import app.audio.mp3.Mp3Recorder;
import app.http.HttpClient;
import app.chat.call.AnchorChatStarter;
import app.adapter.Placeholder;
import app.chat.list.ChatMessageAdapter;
import app.chat.list.EmojiAdapter;
import app.chat.list.MessageItem;
import app.chat.list.OptionItem;
import app.chat.list.StringPair;
import app.chat.list.TitleItem;
import app.chat.list.TopicListFragment;
import app.log.AppLog;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedRtmMessage;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.ChatConversation;
import app.chat.api.model.ChatGift;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.ChatMessageBean;
import app.chat.api.model.FileSource;
import app.chat.api.model.GiftItem;
import app.chat.api.model.GiftSendResult;
import app.chat.api.model.IncomeRecord;
import app.chat.api.model.MediaItem;
import app.chat.api.model.RtmChatManager;
import app.chat.api.model.TopicPayload;
import app.ui.BaseActivity;
import app.ui.GlideImageEngine;
import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.KeyboardUtil;
import app.util.MessageCache;
import app.util.RtmImageUtils;
import app.dialog.CommentFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.AddFriendFragment;
import com.tortaren.chat.friend.ContainerActivity;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.profile.AnchorStatsActivity;
import com.tortaren.chat.main.profile.UserProfileActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.fragment.app.FragmentTransaction;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Every send and receive path works on the one messages list that ChatMessageAdapter also holds.
 * Each path appends one bean and then notifies the adapter at index messages.size() - 1, so the
 * list and the adapter must change together and in that order. Receive callbacks post to the UI
 * thread before they do this. The RTC callbacks that BaseActivity declares are overridden with
 * empty bodies further down.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Static, so every instance of the screen shares it. loadEmojis clears it before refilling it,
     * so opening the screen again does not duplicate entries. EmojiAdapter receives this same
     * list, and the emoji click handler reads it by adapter position, so list order and grid order
     * match.
     */
    public static ArrayList<String> emojis = new ArrayList<>();
    /**
     * 48 code points, all above 0xFFFF. codePointToString turns each into a two-char surrogate
     * pair, so appending one emoji grows the input's String length by 2. With the six-column grid
     * built in initViews they fill 8 rows.
     */
    public static int[] emojiCodePoints = {
            0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605,
            0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60C,
            0x1F60D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F613,
            0x1F614, 0x1F616, 0x1F618, 0x1F61A, 0x1F61C,
            0x1F61D, 0x1F61E, 0x1F620, 0x1F621, 0x1F622,
            0x1F623, 0x1F624, 0x1F625, 0x1F628, 0x1F629,
            0x1F62A, 0x1F62B, 0x1F62D, 0x1F630, 0x1F631,
            0x1F632, 0x1F633, 0x1F634, 0x1F635, 0x1F637,
            0x1F638, 0x1F639, 0x1F63A, 0x1F63B, 0x1F63C,
            0x1F63D, 0x1F63E, 0x1F63F};

    public RecyclerView messageList;
    public ChatMessageAdapter messageAdapter;
    public LottieAnimationView phoneAnimation;
    public TextView messageTip;
    public LinearLayout topicLayout;
    public RecyclerView emojiList;
    public EmojiAdapter emojiAdapter;
    public ImageView inputButton;
    public ImageView backgroundImage;
    public CircleImageView otherAvatar;
    public TextView heartbeatText;
    public FrameLayout incomeLayout;
    public TextView totalText;
    public CircleImageView selfAvatar;
    /**
     * Taken from MainApplication in initViews. clientListener is registered on it there and
     * unregistered in onDestroy. sendToPeer uses its send options, and the peer branch of
     * initViews reads and then empties its offline-message store.
     */
    public RtmChatManager chatManager;
    public RtmClient rtmClient;
    public RtmClientListener clientListener;
    /**
     * Set only by joinChannel when chatMode is false, and cleared by leaveChannel. In peer mode it
     * stays null, so sendToChannel and getChannelMemberList belong to the channel branches of the
     * chatMode checks only.
     */
    public RtmChannel channel;
    /**
     * Profile of the chat partner. It is filled from UserManager's cache in initViews, or after
     * requestOtherUserInfo returns. It can be null until then, which is why the intimacy gates
     * test it and the call buttons take a retry path when it is missing.
     */
    public CachedUserInfo otherUser;
    /**
     * Raw text of the intent extra messagecontent. initViews parses it only to choose the
     * postLogChat type; initData sends the unparsed text unchanged as an RTM message.
     */
    public String initialMessage;
    /**
     * AddFriendFragment placed in the layout under R.id.lock. initViews hides it at once.
     * Afterwards clearPlaceholderNow shows it and hideLockFragment hides it, as decided by the
     * balance rules in initViews and onResume and by onAddFriendEvent.
     */
    public AddFriendFragment lockFragment;
    // ticks counted by the count event while recording; sent as the voice length
    public int pendingCount;
    /**
     * Height of the input container with no keyboard or panel open. keepScreenOn records it, and
     * animateInputHeight lowers it whenever the container measures smaller. Every panel or
     * keyboard height is added to it: a 756 px keyboard over a 150 px base gives a 906 px
     * container.
     */
    public int keyboardBaseHeight;
    public VideoView videoView;
    /**
     * Keyboard height seen on the previous global layout pass. Each pass compares its new value
     * with this one to tell a rising keyboard from a falling one, then overwrites it.
     */
    public int keyboardHeight;
    /**
     * URL of the voice clip to play. onSoundClick sets it from the tapped message's resource just
     * before startPlayback reads it.
     */
    public String audioUrl;
    /**
     * The root of the layout. The reward labels are added to it through a cast to RelativeLayout,
     * and the keyboard listener measures the window through it.
     */
    public View rootView;
    /**
     * Lottie view of the voice row tapped last. onSoundClick cancels the previous view's animation
     * before storing the new one and starting it.
     */
    public LottieAnimationView voiceAnimation;
    public TabLayout tabLayout;
    public LinearLayout inputContainer;
    public ViewPager viewPager;
    /**
     * Set when the emoji or topic panel opens while the keyboard is being hidden. The keyboard
     * listener then sees the height fall and calls wrapInputHeight. That call consumes the flag
     * and returns once, so the panel keeps the height it was just given instead of collapsing to
     * wrap content.
     */
    public boolean emojiPending;
    public FragmentPagerAdapter pagerAdapter;
    /**
     * True while the 250 ms animation started by tapping the message input is running.
     * animateInputHeight returns at once while it is set, so the keyboard listener cannot start a
     * competing 55 ms animation until onAnimationEnd clears the flag.
     */
    public boolean keyboardAnimating;
    public TextView titleText;
    public TextView infoText;
    public EditText messageInput;
    public Button voiceButton;
    public LinearLayout recordLayout;
    public LinearLayout recordCancelLayout;
    public ImageView volumeImage;
    public TextView sendButton;
    public ImageView phoneButton;
    public ImageView personButton;
    public ImageView bigImage;
    public final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Parallel to topicTitles. loadTopics appends a title and its fragment at the same index. The
     * pager adapter reads this list for its count and its pages, while the tab loops read the
     * titles at the same index.
     */
    public List<TopicListFragment> topics = new ArrayList<>();
    public List<String> topicTitles = new ArrayList<>();
    /**
     * Backing list of messageAdapter. Every append is followed by
     * notifyItemInserted(messages.size() - 1) and a scroll to that index; the reload in
     * onMessageEvent uses notifyDataSetChanged instead.
     */
    public List<ChatMessageBean> messages = new ArrayList<>();
    /**
     * True for a one-to-one chat with targetUserId, false for a channel named channelName. It is
     * read from the intent extra chatMode, defaulting to true, and checked on every send and in
     * onDestroy.
     */
    public boolean chatMode = true;
    /**
     * Own id, taken from the intent extra userId. It becomes the account of every bean this screen
     * sends and the source id of voice, picture and gift messages.
     */
    public String userId = "";
    /**
     * Filled only in peer mode, from the intent extra targetName. In channel mode it stays empty,
     * so the peer callbacks that compare against it never match.
     */
    public String targetUserId = "";
    public String channelName = "";
    /**
     * Starts at 1 in channel mode. It is replaced by the size of the member list once the join
     * succeeds, and moves by one on each join or leave callback; updateMemberTitle shows it.
     */
    public int memberCount = 1;
    /**
     * Counts every Placeholder event. The check runs before the increment, so for sex 2 users the
     * tip is hidden from the seventh event on: events one to six see values 0 to 5, and the
     * seventh sees 6.
     */
    public int eventCount = 0;
    /**
     * Created anew on each press of the voice button. It writes to a file named from the current
     * time in milliseconds plus .mp3 in the external storage root. audioFileName keeps that name
     * so that release can delete or upload the same file.
     */
    public Mp3Recorder recorder = null;
    public String audioFileName = null;
    /**
     * Set on each move event of a recording gesture. It is true when the finger is at or above the
     * voice button's top edge and false when it is back inside. Release reads it to choose between
     * delete and upload.
     */
    public Boolean recordCancelled = false;
    /**
     * True from the press of the voice button until its release, so only Placeholder events that
     * arrive during a recording raise pendingCount.
     */
    public boolean counting = false;
    /**
     * The VideoView is used as the player for voice messages; initVideoView attaches this listener
     * to it.
     */
    public VideoView.OnStateChangeListener videoStateListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            switch (playState) {
                // On play state 5 the adapter's selection is reset to -1 and cancelAnimation() is called on
                // voiceAnimation, the row that was tapped last.
                case 5:
                    messageAdapter.selectedPosition = -1;
                    voiceAnimation.cancelAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    public static enum MessageType {
        normal,
        gift,
        sayhi
    }

    /**
     * Character.toChars yields one char for code points up to 0xFFFF and a surrogate pair above
     * that. For 0x1F601 it yields 0xD83D and 0xDE01, so the returned String has length 2.
     */
    public static String codePointToString(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        return new String(chars);
    }

    /**
     * Asks the joined channel for its members. The callback arrives off the UI thread, so the
     * count and the title are updated through runOnUiThread. On failure only a log line is
     * written, and memberCount keeps its earlier value, which is 1 right after initViews.
     */
    private void getChannelMemberList() {
        channel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberCount = rtmChannelMembers.size();
                        updateMemberTitle();
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "failed to get channel members, err: " + errorInfo.getErrorCode());
            }
        });
    }

    /**
     * The format resource takes the channel name as its first argument and the member count as its
     * second, so the two values must stay in that order.
     */
    public final void updateMemberTitle() {
        titleText.setText(String.format(getString(R.string.amvrjllhvqvpg), this.channelName, this.memberCount));
    }

    /**
     * Requests page 1 of the user's stats list and shows the income of its first record as a
     * dollar sign followed by the raw value, for example $12.5. A null or empty list shows $0.0.
     * onResume calls this every time the screen comes back, and totalText is null-checked before
     * each write.
     */
    public final void loadIncomeStats() {
        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("page", 1);
        HttpClient.post("https://api.service.example/anchor/statsListNew",
                request, new ApiCallback() {
                    @Override
                    public void onError(int err, String msg) {
                        super.onError(err, msg);
                    }

                    @Override
                    public void success(String jsonData) {
                        List<IncomeRecord> base = ResponseParser.getAnchorStatListVos(jsonData);
                        if (base != null && base.size() > 0) {
                            IncomeRecord record = base.get(0);
                            if (totalText != null) {
                                totalText.setText(String.format(Locale.getDefault(), "$%s", record.getIncome()));
                            }
                        } else if (totalText != null) {

                            totalText.setText("$0.0");
                        }

                    }

                    @Override
                    public void onFinshed() {

                    }

                });
    }

    /**
     * Fetches the topic list and, for each item in order, appends its title and a
     * TopicListFragment. notifyDataSetChanged makes the TabLayout, which initViews set up with the
     * pager, rebuild its tabs from the adapter, and that drops custom tab views. The loop below
     * therefore reapplies the tab layout, styles tab 0 as selected and sets every title. A null or
     * empty reply changes nothing.
     */
    public final void loadTopics() {

        ApiRequest request = new ApiRequest();
        HttpClient.get("https://api.service.example/tool/getTopic",
                request, new ApiCallback() {
                    @Override
                    public void success(String jsonData) {
                        TopicPayload base = ResponseParser.getTopics(jsonData);
                        if (base != null && base.getList() != null && base.getList().size() > 0) {
                            for (int i = 0; i < base.getList().size(); i++) {
                                TopicPayload.Content item = (TopicPayload.Content) base.getList().get(i);
                                topicTitles.add(item.getTitle());
                                TopicListFragment fragment = TopicListFragment.newInstance(item);

                                topics.add(fragment);
                            }
                            pagerAdapter.notifyDataSetChanged();
                            // size comes from the adapter, which reads topics, and topicTitles
                            // grew in step with topics, so topicTitles.get(i) is the title for tab
                            // i.
                            for (int i = 0, size = pagerAdapter.getCount(); i < size; i++) {
                                TabLayout.Tab tab = tabLayout.getTabAt(i);
                                if (tab != null) {
                                    tab.setCustomView(R.layout.tme);
                                }

                                if (tab != null && tab.getCustomView() != null) {
                                    TextView tvTitle = tab.getCustomView().findViewById(R.id.tv_title);
                                    if (i == 0) {
                                        tvTitle.setSelected(true);
                                        tvTitle.setTextColor(Color.parseColor("#8F4CFF"));
                                        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.yetqxwr));
                                    }
                                    tvTitle.setText(topicTitles.get(i));
                                }
                            }
                        }


                    }
                });
    }

    /**
     * Plays the clip at audioUrl. release() runs first, so a clip that is still playing stops
     * before the new URL is set. A null or empty audioUrl leaves the player untouched.
     */
    public final void startPlayback() {
        if (audioUrl != null && audioUrl.length() > 0) {
            videoView.release();
            videoView.setUrl(audioUrl);
            AppLog.verbose("hhms", "startPlay  " + audioUrl);
            videoView.start();
        }

    }

    /**
     * Returns the first non-null path in this order: compressed, cropped, the Android Q copy,
     * real, original, then the plain path. If all of them are null it returns an empty string. The
     * picker is opened with compression and a 100 KB minimum, so a small image can lack a
     * compressed path and falls through to the later fields.
     */
    public final String getMediaPath(LocalMedia media) {
        if (media.getCompressPath() != null)
            return media.getCompressPath();

        if (media.getCutPath() != null)
            return media.getCutPath();

        if (media.getAndroidQToPath() != null)
            return media.getAndroidQToPath();

        if (media.getRealPath() != null)
            return media.getRealPath();

        if (media.getOriginalPath() != null)
            return media.getOriginalPath();

        if (media.getPath() != null)
            return media.getPath();

        return "";
    }

    /**
     * RTC engine callbacks that BaseActivity declares. This screen overrides them with empty
     * bodies, as it does onWarning below, so face position, audio state and stats events cause
     * nothing here.
     */
    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {
    }

    @Override
    public void onAudioStateChanged(int uid, boolean muted) {
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
    }

    /**
     * Broadcasts one message to the joined channel; channel must be non-null, which holds only
     * after joinChannel in channel mode. Success is ignored. On failure, error codes 1 and 2 pass
     * one shared string to showMessage on the UI thread, and every other code is dropped.
     */
    public final void sendToChannel(RtmMessage message) {
        channel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void responseInfo) {

            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (errorCode) {
                            case 1:
                            case 2:
                                showMessage(getString(R.string.toqlcptihntqb));
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads a finished recording. Only when the server answers with both base_url and origin
     * non-empty does it build an mp3 ChatMessage whose resource is the two joined, for example
     * base X/ and origin a.mp3 give X/a.mp3. duration is the count of events seen while recording
     * and travels as the message description, so 7 becomes the text 7. Upload errors and
     * incomplete replies open a Tip page instead.
     */
    public final void uploadVoice(File file, int duration) {

        ApiRequest request = new ApiRequest();

        request.addParam("file", file);
        HttpClient.post("https://api.service.example/tool/upload_photos",
                request, new ApiCallback() {
                    @Override
                    public void onError(int err, String msg) {
                        super.onError(err, msg);
                        AppLog.verbose("soundhh", "mp3:::err" + err + msg);
                        Bundle bundle = new Bundle();
                        bundle.putString("hy_pk_tiprelease", "send voice fail ," + msg);
                        FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                    }

                    @Override
                    public void success(String jsonData) {
                        FileSource fileSource = ResponseParser.getUploadImageResultVos(jsonData);
                        if (fileSource == null || fileSource.getBase_url() == null || fileSource.getBase_url().length() <= 0 || fileSource.getOrigin() == null || fileSource.getOrigin().length() <= 0) {

                            Bundle bundle = new Bundle();
                            bundle.putString("hy_pk_tiprelease", "send voice fail, please try again");
                            FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                        } else {
                            AppLog.verbose("soundhh", "mp3:::" + fileSource.getBase_url() + fileSource.getOrigin());
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setMessageType(ChatMessage.MessageType.mp3);
                            chatMessage.setSecondType(ChatMessage.CallSecondType.sending);
                            chatMessage.setMessageSource(ChatMessage.MessageSource.message);
                            chatMessage.setMessageDes(duration + "");
                            chatMessage.sourceUserId = userId;
                            chatMessage.targetUserId = targetUserId;
                            chatMessage.messageResouce = fileSource.getBase_url() + fileSource.getOrigin();
                            // A one-element array lets the anonymous callbacks replace the
                            // serialized text. onFinshed serializes chatMessage again because
                            // success may have changed isGift, messageResouce and earned after the
                            // first toString.
                            final String[] text = {chatMessage.toString()};
                            UserManager.getInstance().postLogChat(targetUserId, 1, text[0], new ApiCallback() {

                                @Override
                                public void success(String jsonData) {
                                    // The log reply can change the message before it is sent. A
                                    // reply type above 1 marks it as a gift, a non-empty resource
                                    // URL replaces the uploaded one, and positive intimacy, income
                                    // and reward values refresh the header and add a floating
                                    // label.
                                    int type = ResponseParser.getReplyType(jsonData);
                                    if (type > 1) {
                                        chatMessage.isGift = true;
                                    } else {
                                        chatMessage.isGift = false;
                                    }
                                    String url = ResponseParser.getReplyResource(jsonData);
                                    if (url != null && url.length() > 0) {
                                        chatMessage.messageResouce = url;
                                    }
                                    double heart = ResponseParser.getReplyIntimacy(jsonData);
                                    if (heart > 0 && heartbeatText != null) {
                                        // Formatted with the default locale to two decimals, so
                                        // intimacy 3.456 shows as 3.46°C, or 3,46°C where the
                                        // locale uses a decimal comma. Values of zero or below
                                        // leave the old text.
                                        heartbeatText.setText(String.format(Locale.getDefault(), "%.2f°C", heart));
                                    }
                                    double money = ResponseParser.getReplyTotalIncome(jsonData);
                                    if (money > 0 && totalText != null) {
                                        // Income from the reply is shown with two decimals and no
                                        // currency sign, for example 12.5 becomes 12.50; zero or
                                        // below keeps the previous text.
                                        totalText.setText(String.format(Locale.getDefault(), "%.2f", money));
                                    }
                                    double reward = ResponseParser.getReplyReward(jsonData);
                                    if (reward > 0) {
                                        // earned stores the reward multiplied by the configured
                                        // rate, and the floating label shows the same product. A
                                        // reward of 10 at a rate of 0.012 is stored as 0.12 and
                                        // shown as +0.12.
                                        chatMessage.earned = UserManager.getInstance().appConfigVos.getRate_inr_to_usd() * reward;
                                        final TextView[] textView = {new TextView(ChatActivity.this)};
                                        textView[0].setText(String.format(Locale.getDefault(), "+%.2f", reward * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                                        textView[0].setTextColor(Color.parseColor("#f8ff43"));
                                        textView[0].setTextSize(27);
                                        textView[0].setTypeface(Typeface.DEFAULT_BOLD);
                                        textView[0].setGravity(Gravity.CENTER);
                                        textView[0].setBackground(getResources().getDrawable(R.drawable.bjjlotvmzdrbydlniua));
                                        textView[0].setPadding(DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2), DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2));
                                        // The label is positioned inside rootView, which must be a
                                        // RelativeLayout for the cast below. It is aligned to
                                        // incomeLayout's top, start and end and moved 30 dp down
                                        // from its top, so it appears over the income badge.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.topMargin = DeviceInfo.dpToPx(30);
                                        params.addRule(RelativeLayout.ALIGN_TOP, incomeLayout.getId());
                                        params.addRule(RelativeLayout.ALIGN_START, incomeLayout.getId());
                                        params.addRule(RelativeLayout.ALIGN_END, incomeLayout.getId());
                                        textView[0].setLayoutParams(params);
                                        ((RelativeLayout) rootView).addView(textView[0]);
                                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView[0], "alpha", 1f, 0.8f, 0.5f, 0f);//1s后透明度变为0

                                        // With a single target value the animator starts from the
                                        // current translationY, which is 0, and ends at -50
                                        // pixels, so the label rises 50 px while it fades.
                                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(textView[0], "translationY", -50);

                                        AnimatorSet animatorSet = new AnimatorSet();
                                        animatorSet.playTogether(alphaAnimator, translateAnimator);//一起执行
                                        // The AnimatorSet's duration overrides both children, so
                                        // the fade and the rise each take 1000 ms.
                                        animatorSet.setDuration(1000);

                                        animatorSet.start();
                                        animatorSet.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                textView[0] = null;
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                    }
                                }

                                // In the callback's onFinshed hook the message is committed. It is
                                // serialized again, wrapped in an RTM text message, appended to
                                // messages, stored through MessageCache.addSentMessage, announced
                                // with an OptionItem for targetUserId and finally sent to the peer
                                // or to the channel.
                                @Override
                                public void onFinshed() {
                                    super.onFinshed();
                                    text[0] = chatMessage.toString();
                                    RtmMessage message = rtmClient.createMessage();
                                    message.setText(text[0]);
                                    ChatMessageBean messageBean = new ChatMessageBean(userId, message, true);
                                    messages.add(messageBean);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                    messageList.scrollToPosition(messages.size() - 1);
                                    MessageCache.addSentMessage(targetUserId, userId, message);
                                    EventBus.getDefault().post(new OptionItem(targetUserId));
                                    if (chatMode) {
                                        sendToPeer(message);
                                    } else {
                                        sendToChannel(message);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Overload that takes a File, separate from Context.deleteFile(String). It deletes only an
     * existing regular file and returns false for null, a directory or a missing path. The voice
     * release handler uses it to discard cancelled recordings.
     */
    public boolean deleteFile(File file) {
        if (file != null && file.isFile() && file.exists())
            return file.delete();
        return false;
    }

    /**
     * Collapses the input container back to wrap content. If emojiPending is set, the call only
     * clears the flag and leaves the height alone. That way the first keyboard-closing layout pass
     * after a panel opens keeps the panel's height, and the next call collapses it.
     */
    public final void wrapInputHeight(int keyboardHeight) {
        if (emojiPending) {
            emojiPending = false;
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        inputContainer.setLayoutParams(params);
    }

    /**
     * Sends one message to targetUserId with the manager's send options. Both outcomes post the
     * same first-message log with from_user and to_user and no callback: success posts straight
     * from the SDK callback, and failure posts from the UI thread.
     */
    public final void sendToPeer(RtmMessage message) {
        rtmClient.sendMessageToPeer(targetUserId, message, chatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void responseInfo) {
                ApiRequest request = new ApiRequest();
                request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
                request.addParam("to_user", targetUserId);
                HttpClient.post("https://api.service.example/log/firstMessage",
                        request, null);

            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                errorInfo.getErrorCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ApiRequest request = new ApiRequest();
                        request.addParam("from_user", UserManager.getInstance().getUser().getUser_id());
                        request.addParam("to_user", targetUserId);
                        HttpClient.post("https://api.service.example/log/firstMessage",
                                request, null);
                    }
                });
            }
        });
    }

    @Override
    public void onWarning(String text) {
    }

    /**
     * Returns the background of the first message already in the list from the same account, so
     * one sender keeps a single background across rows. With no earlier message, including an
     * empty list, it picks a random entry from MessageCache.backgroundIds.
     */
    public final int getBackgroundFor(String account) {
        for (int i = 0; i < messages.size(); i++) {
            if (account.equals(messages.get(i).getAccount())) {
                return messages.get(i).getBackground();
            }
        }
        return MessageCache.backgroundIds[MessageCache.random.nextInt(MessageCache.backgroundIds.length)];
    }

    /**
     * Animates the input container in 55 ms to keyboardHeight plus keyboardBaseHeight, through the
     * inputHeight property. ObjectAnimator resolves that property by reflection to setInputHeight,
     * which is what the lint suppression concerns. The method returns at once while
     * keyboardAnimating is set, hides both panels, and lowers keyboardBaseHeight when the
     * container measures smaller. An 800 px keyboard over a 120 px base gives a target of 920 px.
     */
    @SuppressLint("AnimatorKeep")
    public final void animateInputHeight(int keyboardHeight) {
        if (keyboardAnimating) return;
        if (inputContainer.getHeight() < keyboardBaseHeight) {
            keyboardBaseHeight = inputContainer.getHeight();
        }
        emojiList.setVisibility(View.GONE);
        topicLayout.setVisibility(View.GONE);
        AnimatorSet animatorSet = new AnimatorSet();
        // With only one value given, ofInt starts from the current getInputHeight() result, which
        // is -2 while the container is at WRAP_CONTENT.
        animatorSet.playTogether(ObjectAnimator.ofInt(this, "inputHeight", keyboardHeight + keyboardBaseHeight));
        animatorSet.setDuration(55).start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }


            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Applies the gates, the contact filter and the block-word masking, then logs and sends a
     * normal text message the same way uploadVoice sends voice. For sex 2 users whose is_zhubo is
     * not 2, payment models 1 and 2 require diamond of at least chat_up_fee, models 3 and 4
     * require y_coin of at least chat_up_fee, and other models pass. Sex 1 users whose is_zhubo is
     * not 2 are stopped with a Tip page. Any gate that stops the send opens a page and returns.
     */
    public final void sendTextMessage(String text) {
        if (UserManager.getInstance().getUser().getSex() == 2 && UserManager.getInstance().getUser().getIs_zhubo() != 2
                && UserManager.getInstance().appConfigVos != null) {
            int paymentModel = UserManager.getInstance().appConfigVos.getPayment_model();
            // Under model 3 or 4 with too little y_coin, a non-VIP user is sent to the VIP page. A
            // VIP user goes to diamond recharge if diamond is under 10, and to coin recharge
            // otherwise. For example, a VIP with y_coin 5, fee 20 and diamond 30 opens
            // RechargeCoin.
            if (paymentModel != 1 && paymentModel != 2) {
                if ((paymentModel == 3 || paymentModel == 4)
                        && UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                    if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("start_act_data_one", "");
                        bundle.putString("start_act_data_two", "Only VIP can send a message");
                        FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                        return;
                    }
                    Bundle bundle;
                    FragmentHostActivity.PageType pageType;
                    if (UserManager.getInstance().getUser().getDiamond() < 10) {
                        bundle = new Bundle();
                        bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                        pageType = FragmentHostActivity.PageType.RechargeDimond;
                    } else {
                        bundle = new Bundle();
                        bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                        pageType = FragmentHostActivity.PageType.RechargeCoin;
                    }
                    FragmentHostActivity.startPageForResult(this, pageType, bundle, 2048);
                    return;
                }
            } else if (UserManager.getInstance().getUser().getDiamond() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data_one", "");
                    bundle.putString("start_act_data_two", "Only VIP users can send a message");
                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.RechargeDimond, bundle, 2048);
                return;
            }
        }
        if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            Bundle bundle = new Bundle();
            bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
            FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
            return;
        }
        // 8 or 10 digit numbers look like phone contacts
        Pattern pattern = Pattern.compile("^(\\d{8}|\\d{10})$");
        Matcher matcher = pattern.matcher(text);
        // The whole text must consist of digits only to match. 12345678 and 1234567890 are refused
        // with a Tip page and nothing is sent, while 123456789 or 1234 5678 go through. The check
        // runs on the text before block words are masked.
        if (matcher.matches()) {
            Bundle bundle = new Bundle();
            bundle.putString("hy_pk_tiprelease", "Please don't add the third party contact information such as WhatsApp in the chat process, so as to avoid being cheated, so as to avoid money loss. Chat on the platform is safe.");
            FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);

        } else {
            // Each block word is used as a regular expression by replaceAll, so hello foo with the
            // block word foo becomes hello ***. A word that is not a valid pattern throws inside
            // the try. Words applied before it stay masked, and the text is sent with the
            // remaining words unmasked.
            try {
                if (UserManager.getInstance().appConfigVos != null) {
                    if (UserManager.getInstance().appConfigVos.getBlock_word() != null && UserManager.getInstance().appConfigVos.getBlock_word().size() > 0) {
                        for (String space : UserManager.getInstance().appConfigVos.getBlock_word()) {
                            text = text.replaceAll(space, "***");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A normal message carries the typed text as its description and, unlike the voice,
            // picture and gift messages, sets no source or target user id.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setMessageDes(text);
            chatMessage.setMessageType(ChatMessage.MessageType.normal);
            chatMessage.setSecondType(ChatMessage.CallSecondType.none);
            chatMessage.setMessageSource(ChatMessage.MessageSource.message);
            final String[] str_text = {chatMessage.toString()};
            UserManager.getInstance().postLogChat(targetUserId, 1, str_text[0], new ApiCallback() {

                @Override
                public void success(String jsonData) {
                    // Same reply handling as in uploadVoice. For example, a reply type of 1 keeps
                    // isGift false, and a reward of 0 skips the floating label.
                    int type = ResponseParser.getReplyType(jsonData);
                    if (type > 1) {
                        chatMessage.isGift = true;
                    } else {
                        chatMessage.isGift = false;
                    }
                    String url = ResponseParser.getReplyResource(jsonData);
                    if (url != null && url.length() > 0) {
                        chatMessage.messageResouce = url;
                    }
                    double heart = ResponseParser.getReplyIntimacy(jsonData);
                    if (heart > 0 && heartbeatText != null) {
                        heartbeatText.setText(String.format(Locale.getDefault(), "%.2f°C", heart));
                    }
                    double money = ResponseParser.getReplyTotalIncome(jsonData);
                    if (money > 0 && totalText != null) {
                        totalText.setText(String.format(Locale.getDefault(), "%.2f", money));
                    }
                    double reward = ResponseParser.getReplyReward(jsonData);
                    if (reward > 0) {
                        chatMessage.earned = UserManager.getInstance().appConfigVos.getRate_inr_to_usd() * reward;
                        final TextView[] textView = {new TextView(ChatActivity.this)};
                        textView[0].setText(String.format(Locale.getDefault(), "+%.2f", reward * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                        textView[0].setTextColor(Color.parseColor("#f8ff43"));
                        textView[0].setTextSize(27);
                        textView[0].setTypeface(Typeface.DEFAULT_BOLD);
                        textView[0].setGravity(Gravity.CENTER);
                        textView[0].setBackground(getResources().getDrawable(R.drawable.bjjlotvmzdrbydlniua));
                        textView[0].setPadding(DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2), DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = DeviceInfo.dpToPx(30);
                        params.addRule(RelativeLayout.ALIGN_TOP, incomeLayout.getId());
                        params.addRule(RelativeLayout.ALIGN_START, incomeLayout.getId());
                        params.addRule(RelativeLayout.ALIGN_END, incomeLayout.getId());
                        textView[0].setLayoutParams(params);
                        ((RelativeLayout) rootView).addView(textView[0]);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView[0], "alpha", 1f, 0.8f, 0.5f, 0f);//1s后透明度变为0

                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(textView[0], "translationY", -50);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(alphaAnimator, translateAnimator);//一起执行
                        animatorSet.setDuration(1000);

                        animatorSet.start();
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                textView[0] = null;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                }

                @Override
                public void onFinshed() {
                    super.onFinshed();
                    str_text[0] = chatMessage.toString();
                    RtmMessage message = rtmClient.createMessage();
                    message.setText(str_text[0]);
                    ChatMessageBean messageBean = new ChatMessageBean(userId, message, true);
                    messages.add(messageBean);
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    messageList.scrollToPosition(messages.size() - 1);
                    MessageCache.addSentMessage(targetUserId, userId, message);
                    EventBus.getDefault().post(new OptionItem(targetUserId));
                    if (chatMode) {
                        sendToPeer(message);
                    } else {
                        sendToChannel(message);
                    }
                }
            });
        }
    }

    public final void showMessage(String msg) {
    }

    /**
     * Follows the uploadVoice pattern for a picture. It uploads the file, requires non-empty
     * base_url and origin, builds a picture ChatMessage with the two joined as its resource and no
     * description, logs it with postLogChat type 1 and commits it in onFinshed. The gallery branch
     * of onActivityResult calls it once for each selected item.
     */
    public final void uploadPicture(String path) {
        File file = new File(path);
        ApiRequest request = new ApiRequest();

        request.addParam("file", file);
        HttpClient.post("https://api.service.example/tool/upload_photos",
                request, new ApiCallback() {
                    @Override
                    public void onError(int err, String msg) {
                        super.onError(err, msg);
                        Bundle bundle = new Bundle();
                        bundle.putString("hy_pk_tiprelease", "upload pic fail ," + msg);
                        FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);

                    }

                    @Override
                    public void success(String jsonData) {
                        FileSource fileSource = ResponseParser.getUploadImageResultVos(jsonData);
                        if (fileSource == null || fileSource.getBase_url() == null || fileSource.getBase_url().length() <= 0 || fileSource.getOrigin() == null || fileSource.getOrigin().length() <= 0) {

                            Bundle bundle = new Bundle();
                            bundle.putString("hy_pk_tiprelease", "upload pic fail, please try again");
                            FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                        } else {
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setMessageType(ChatMessage.MessageType.picture);
                            chatMessage.setSecondType(ChatMessage.CallSecondType.sending);
                            chatMessage.setMessageSource(ChatMessage.MessageSource.message);
                            chatMessage.sourceUserId = userId;
                            chatMessage.targetUserId = targetUserId;
                            chatMessage.messageResouce = fileSource.getBase_url() + fileSource.getOrigin();
                            final String[] text = {chatMessage.toString()};
                            UserManager.getInstance().postLogChat(targetUserId, 1, text[0], new ApiCallback() {

                                @Override
                                public void success(String jsonData) {
                                    // Same reply handling as the other senders: a reply type of 2
                                    // marks this picture as a gift, and a non-empty reply URL
                                    // replaces the uploaded address before the message is sent.
                                    int type = ResponseParser.getReplyType(jsonData);
                                    if (type > 1) {
                                        chatMessage.isGift = true;
                                    } else {
                                        chatMessage.isGift = false;
                                    }
                                    String url = ResponseParser.getReplyResource(jsonData);
                                    if (url != null && url.length() > 0) {
                                        chatMessage.messageResouce = url;
                                    }
                                    double heart = ResponseParser.getReplyIntimacy(jsonData);
                                    if (heart > 0 && heartbeatText != null) {
                                        heartbeatText.setText(String.format(Locale.getDefault(), "%.2f°C", heart));
                                    }
                                    double money = ResponseParser.getReplyTotalIncome(jsonData);
                                    if (money > 0 && totalText != null) {
                                        totalText.setText(String.format(Locale.getDefault(), "%.2f", money));
                                    }
                                    double reward = ResponseParser.getReplyReward(jsonData);
                                    if (reward > 0) {
                                        chatMessage.earned = UserManager.getInstance().appConfigVos.getRate_inr_to_usd() * reward;
                                        final TextView[] textView = {new TextView(ChatActivity.this)};
                                        textView[0].setText(String.format(Locale.getDefault(), "+%.2f", reward * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                                        textView[0].setTextColor(Color.parseColor("#f8ff43"));
                                        textView[0].setTextSize(27);
                                        textView[0].setTypeface(Typeface.DEFAULT_BOLD);
                                        textView[0].setGravity(Gravity.CENTER);
                                        textView[0].setBackground(getResources().getDrawable(R.drawable.bjjlotvmzdrbydlniua));
                                        textView[0].setPadding(DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2), DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2));
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.topMargin = DeviceInfo.dpToPx(30);
                                        params.addRule(RelativeLayout.ALIGN_TOP, incomeLayout.getId());
                                        params.addRule(RelativeLayout.ALIGN_START, incomeLayout.getId());
                                        params.addRule(RelativeLayout.ALIGN_END, incomeLayout.getId());
                                        textView[0].setLayoutParams(params);
                                        ((RelativeLayout) rootView).addView(textView[0]);
                                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView[0], "alpha", 1f, 0.8f, 0.5f, 0f);//1s后透明度变为0

                                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(textView[0], "translationY", -50);

                                        AnimatorSet animatorSet = new AnimatorSet();
                                        animatorSet.playTogether(alphaAnimator, translateAnimator);//一起执行
                                        animatorSet.setDuration(1000);

                                        animatorSet.start();
                                        animatorSet.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                textView[0] = null;
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFinshed() {
                                    super.onFinshed();
                                    text[0] = chatMessage.toString();
                                    RtmMessage message = rtmClient.createMessage();
                                    message.setText(text[0]);
                                    ChatMessageBean messageBean = new ChatMessageBean(userId, message, true);
                                    messages.add(messageBean);
                                    messageAdapter.notifyItemInserted(messages.size() - 1);
                                    messageList.scrollToPosition(messages.size() - 1);
                                    MessageCache.addSentMessage(targetUserId, userId, message);
                                    EventBus.getDefault().post(new OptionItem(targetUserId));
                                    if (chatMode) {
                                        sendToPeer(message);
                                    } else {
                                        sendToChannel(message);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Releasing the player after super.finish() stops any voice clip that is still playing; the
     * null check guards the case where no player exists.
     */
    @Override
    public void finish() {
        super.finish();
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Getter paired with setInputHeight for the ObjectAnimator property inputHeight. It reports
     * the layout parameter rather than the measured height, so it returns -2 while the container
     * is at WRAP_CONTENT.
     */
    public int getInputHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
        return params.height;
    }

    /**
     * This empty array is what img_picture passes to requestPermissions when hasPermissions()
     * reports false.
     */
    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    /**
     * Sets the base class's touchIntercepted flag and then builds the screen. initData reads
     * fields that initViews sets, such as rtmClient, messageAdapter and messageList.
     */
    @Override
    public void initView() {
        touchIntercepted = true;
        initViews();
    }

    @Override
    public void initData() {
        // a message handed over by the caller is shown and sent right away
        if (initialMessage != null && initialMessage.length() > 0) {
            // initialMessage is sent as given, without postLogChat, because initViews already
            // logged it with a type taken from its parsed content. Like the other sends, it is
            // appended, cached, announced and then delivered by peer or by channel.
            RtmMessage message = rtmClient.createMessage();
            message.setText(initialMessage);
            ChatMessageBean messageBean = new ChatMessageBean(userId, message, true);
            messages.add(messageBean);
            messageAdapter.notifyItemInserted(messages.size() - 1);
            messageList.scrollToPosition(messages.size() - 1);
            MessageCache.addSentMessage(targetUserId, userId, message);
            EventBus.getDefault().post(new OptionItem(targetUserId));
            if (chatMode) {
                sendToPeer(message);
            } else {
                sendToChannel(message);
            }
        }
        // Scrolls to the newest of the messages that initViews loaded from the cache and the
        // offline store, then starts the topic request.
        messageList.scrollToPosition(messages.size() - 1);
        loadTopics();
    }

    @Override
    public int getLayoutId() {
        return R.layout.amdcpyytcgwoxojabu;
    }

    /**
     * Base-class hook. It records the input container's current height as keyboardBaseHeight, the
     * baseline that every panel and keyboard height is added to.
     */
    @Override
    public void keepScreenOn() {
        super.keepScreenOn();
        keyboardBaseHeight = inputContainer.getHeight();
    }

    /**
     * Handles three result sources. Request 203 is read as a crop result and sent as an RTM image
     * message. Request 2048 with result 4097 carries a gift to send. Request 188 with RESULT_OK is
     * the gallery picker that img_picture opened. All other combinations are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final String path = result.getUri().getPath();
                // A cropped image becomes an RtmImageMessage built from the local path. It skips
                // the gates and the postLogChat step of the other senders and is not stored
                // through MessageCache. The bean keeps the path as its cache file, so the row can
                // later load the image locally.
                RtmImageUtils.createImageMessage(MainApplication.getAppContext(), rtmClient, path, new ResultCallback<RtmImageMessage>() {
                    @Override
                    public void onSuccess(final RtmImageMessage responseInfo) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatMessageBean messageBean = new ChatMessageBean(userId, responseInfo, true);
                                messageBean.setCacheFile(path);
                                messages.add(messageBean);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                messageList.scrollToPosition(messages.size() - 1);
                                if (chatMode) {
                                    sendToPeer(responseInfo);
                                } else {
                                    sendToChannel(responseInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ErrorInfo errorInfo) {

                    }
                });
            } else if (resultCode == 204) {
                // With result code 204 the crop result's error is printed and nothing is sent.
                result.getError().printStackTrace();
            }
        } else if (requestCode == 2048) {
            // Request code 2048 is used for the VIP, recharge, intimacy and gift pages. Only
            // result 4097 is acted on, and only when it carries a non-null Serializable gift
            // extra.
            if (resultCode == 4097) {
                GiftItem gift = (GiftItem) data.getSerializableExtra("gift");
                if (gift != null) {
                    ApiRequest request = new ApiRequest();
                    request.addParam("from_user", userId);
                    request.addParam("to_user", targetUserId);
                    request.addParam("gift_id", gift.getGift_id());
                    request.addParam("source", "1");
                    // The gift is first recorded through the gift send request with source 1. Only
                    // a reply with status 1 goes on; anything else, including a reply that does
                    // not parse, opens a Tip page.
                    HttpClient.get("https://api.service.example/gift/send",
                            request, new ApiCallback() {
                                @Override
                                public void onError(int err, String msg) {
                                    super.onError(err, msg);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("hy_pk_tiprelease", msg);
                                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                                }

                                @Override
                                public void success(String jsonData) {
                                    GiftSendResult sendResult = ResponseParser.getSendGiftRecordVos(jsonData);
                                    if (sendResult == null || sendResult.getStatus() != 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("hy_pk_tiprelease", "Bad network, try again later");
                                        FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                                    } else {
                                        // The gift message carries the gift image URL as its
                                        // resource, the gift's name in extra and the server's send
                                        // id as messageId. It is logged with postLogChat type 2
                                        // rather than 1.
                                        ChatMessage chatMessage = new ChatMessage();
                                        chatMessage.setMessageType(ChatMessage.MessageType.gift);
                                        chatMessage.setSecondType(ChatMessage.CallSecondType.sending);
                                        chatMessage.setMessageSource(ChatMessage.MessageSource.message);
                                        chatMessage.sourceUserId = userId;
                                        chatMessage.targetUserId = targetUserId;
                                        chatMessage.messageResouce = gift.getUrl();
                                        chatMessage.extra = gift.getName();
                                        chatMessage.messageId = sendResult.getSend_gift_id();
                                        final String[] messagestring = {chatMessage.toString()};
                                        UserManager.getInstance().postLogChat(targetUserId, 2, messagestring[0], new ApiCallback() {

                                            @Override
                                            public void success(String jsonData) {
                                                // Same reply handling as the text sender. A reply
                                                // that leaves a gift with type 1 turns isGift off,
                                                // and the sent message then carries that value.
                                                int type = ResponseParser.getReplyType(jsonData);
                                                if (type > 1) {
                                                    chatMessage.isGift = true;
                                                } else {
                                                    chatMessage.isGift = false;
                                                }
                                                String url = ResponseParser.getReplyResource(jsonData);
                                                if (url != null && url.length() > 0) {
                                                    chatMessage.messageResouce = url;
                                                }
                                                double heart = ResponseParser.getReplyIntimacy(jsonData);
                                                if (heart > 0 && heartbeatText != null) {
                                                    heartbeatText.setText(String.format(Locale.getDefault(), "%.2f°C", heart));
                                                }
                                                double money = ResponseParser.getReplyTotalIncome(jsonData);
                                                if (money > 0 && totalText != null) {
                                                    totalText.setText(String.format(Locale.getDefault(), "%.2f", money));
                                                }
                                                double reward = ResponseParser.getReplyReward(jsonData);
                                                if (reward > 0) {
                                                    chatMessage.earned = UserManager.getInstance().appConfigVos.getRate_inr_to_usd() * reward;
                                                    final TextView[] textView = {new TextView(ChatActivity.this)};
                                                    textView[0].setText(String.format(Locale.getDefault(), "+%.2f", reward * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                                                    textView[0].setTextColor(Color.parseColor("#f8ff43"));
                                                    textView[0].setTextSize(27);
                                                    textView[0].setTypeface(Typeface.DEFAULT_BOLD);
                                                    textView[0].setGravity(Gravity.CENTER);
                                                    textView[0].setBackground(getResources().getDrawable(R.drawable.bjjlotvmzdrbydlniua));
                                                    textView[0].setPadding(DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2), DeviceInfo.dpToPx(5), DeviceInfo.dpToPx(2));
                                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    params.topMargin = DeviceInfo.dpToPx(30);
                                                    params.addRule(RelativeLayout.ALIGN_TOP, incomeLayout.getId());
                                                    params.addRule(RelativeLayout.ALIGN_START, incomeLayout.getId());
                                                    params.addRule(RelativeLayout.ALIGN_END, incomeLayout.getId());
                                                    textView[0].setLayoutParams(params);
                                                    ((RelativeLayout) rootView).addView(textView[0]);
                                                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(textView[0], "alpha", 1f, 0.8f, 0.5f, 0f);//1s后透明度变为0

                                                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(textView[0], "translationY", -50);

                                                    AnimatorSet animatorSet = new AnimatorSet();
                                                    animatorSet.playTogether(alphaAnimator, translateAnimator);//一起执行
                                                    animatorSet.setDuration(1000);

                                                    animatorSet.start();
                                                    animatorSet.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            textView[0] = null;
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animation) {

                                                        }
                                                    });

                                                }
                                            }

                                            @Override
                                            public void onFinshed() {
                                                super.onFinshed();
                                                messagestring[0] = chatMessage.toString();
                                                RtmMessage message = rtmClient.createMessage();
                                                message.setText(messagestring[0]);
                                                ChatMessageBean messageBean = new ChatMessageBean(userId, message, true);
                                                messages.add(messageBean);
                                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                                messageList.scrollToPosition(messages.size() - 1);
                                                MessageCache.addSentMessage(targetUserId, userId, message);
                                                EventBus.getDefault().post(new OptionItem(targetUserId));
                                                if (chatMode) {
                                                    sendToPeer(message);
                                                } else {
                                                    sendToChannel(message);
                                                }

                                            }
                                        });
                                        // Own user info is refreshed as soon as the log request
                                        // starts, not after it finishes, so a changed balance is
                                        // fetched without waiting for the message to be sent.
                                        UserManager.getInstance().requestMineUserInfo(null);
                                    }
                                }

                                @Override
                                public void onFinshed() {

                                }
                            });
                }
            }
        } else if (requestCode == 188 && resultCode == RESULT_OK) {
            // Each selected item is uploaded separately through uploadPicture, using the first
            // available path from getMediaPath; the picker is opened with a limit of one item.
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setUrl(media.getPath());

                String picturePath = getMediaPath(media);

                uploadPicture(picturePath);
            }
        }
    }

    /**
     * The event's title carries a user id. Only an event for the current target refreshes that
     * user's info and hides the lock fragment. It is delivered on the main thread, and only while
     * the activity is registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFriendEvent(TitleItem item) {
        if (item.getTitle() != null && item.getTitle().equals(targetUserId)) {
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(targetUserId), null);
            hideLockFragment();
        }
    }

    /**
     * super.onClick runs before this switch. The ids handled here are the emoji, gift, input,
     * picture and topic buttons; widgetClick holds the cases for the other views.
     */
    @Override
    public void onClick(View sender) {
        super.onClick(sender);
        switch (sender.getId()) {
            case R.id.img_emoji: {
                // The panel height reuses the keyboard height stored by the global layout
                // listener, or 252 dp before any keyboard has been measured. At density 3 with a
                // 150 px base that gives 756 + 150 = 906 px.
                int keyh = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                        .getInt("sp_hiyou_user_keyboard_height", 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                params.height = (keyh > 0 ? keyh : DeviceInfo.dpToPx(252)) + keyboardBaseHeight;
                inputContainer.setLayoutParams(params);
                // Opening a panel leaves voice mode: the input button is deactivated and the send
                // button takes the voice button's place.
                if (inputButton.isActivated()) {
                    inputButton.setActivated(false);
                    voiceButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);

                }
                // A second tap while the emoji panel is visible switches back to typing. Focus is
                // requested first and the keyboard is shown 100 ms later. Otherwise emojiPending
                // is set before the keyboard is hidden, so the resulting height drop does not
                // collapse the panel, and the topic panel is closed.
                if (emojiList.getVisibility() == View.VISIBLE) {
                    messageInput.setFocusable(true);
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    messageInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showSoftInput(messageInput, 1);
                        }
                    }, 100);
                } else {
                    emojiPending = true;

                    topicLayout.setVisibility(View.GONE);
                    emojiList.setVisibility(View.VISIBLE);
                    hideKeyboard();
                }
                if (messageList != null) {
                    if (messages.size() > 0) {
                        messageList.smoothScrollToPosition(messages.size() - 1);
                    }
                }
                break;

            }
            // Users who are neither VIP nor is_zhubo 2 are sent to a VIP page opened without a
            // result. Everyone else opens the gift page for result 2048, and the gift they choose
            // comes back to onActivityResult.
            case R.id.img_gift: {
                UserManager.getInstance().postLog("send_gift", targetUserId, null);
                if (UserManager.getInstance().getUser().getIs_vip() != 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data", targetUserId);
                    bundle.putString("start_act_data_two", "Only VIP can send the Gift");
                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bundle);

                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data", targetUserId);
                FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.Gift, bundle, 2048);
                break;
            }
            // Activated means voice mode. Entering it swaps the send button for the voice button,
            // collapses any open panel through wrapInputHeight and hides the keyboard. Leaving it
            // restores the send button and brings the keyboard back after 100 ms.
            case R.id.img_input: {
                inputButton.setActivated(!inputButton.isActivated());
                if (inputButton.isActivated()) {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                    if (topicLayout.getVisibility() == View.VISIBLE) {
                        wrapInputHeight(0);
                    }
                    topicLayout.setVisibility(View.GONE);
                    if (emojiList.getVisibility() == View.VISIBLE) {
                        wrapInputHeight(0);
                    }
                    emojiList.setVisibility(View.GONE);
                    hideKeyboard();
                } else {
                    voiceButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    messageInput.setFocusable(true);
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    messageInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showSoftInput(messageInput, 1);
                        }
                    }, 100);
                }
                break;
            }
            // Sex 1 users whose is_zhubo is not 2 get a Tip page. Sex 2 users whose is_zhubo is
            // not 2 face the balance gate of their payment model and then an intimacy gate. All
            // other users, and payment models outside 1 to 4, reach the picker directly.
            case R.id.img_picture: {
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);

                    break;
                }
                if (UserManager.getInstance().getUser().getSex() == 2 && UserManager.getInstance().getUser().getIs_zhubo() != 2
                        && UserManager.getInstance().appConfigVos != null) {
                    int paymentModel = UserManager.getInstance().appConfigVos.getPayment_model();
                    if (paymentModel != 1 && paymentModel != 2) {
                        if (paymentModel == 3 || paymentModel == 4) {
                            if (UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "");
                                    bundle.putString("start_act_data_two", "Only VIP can send a message");
                                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                    break;
                                }
                                Bundle bundle;
                                FragmentHostActivity.PageType pageType;
                                if (UserManager.getInstance().getUser().getDiamond() < 10) {
                                    bundle = new Bundle();
                                    pageType = FragmentHostActivity.PageType.RechargeDimond;
                                    bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                } else {
                                    pageType = FragmentHostActivity.PageType.RechargeCoin;
                                    bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                }
                                FragmentHostActivity.startPageForResult(this, pageType, bundle, 2048);
                                break;
                            }
                            // A partner whose intimacy is below chat_pic_intimate blocks pictures.
                            // Intimacy 2.5 against a threshold of 5 shows a text with 2.50°C and
                            // 5.00°C and opens the Intimacy page. While otherUser is still null
                            // this check is skipped.
                            if (otherUser != null && UserManager.getInstance().appConfigVos != null
                                    && otherUser.getUser_info().getIntimate() < UserManager.getInstance().appConfigVos.getChat_pic_intimate()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("start_act_data_one", String.format(Locale.getDefault(), "Your honey grade with this girl is %.2f°C, Only %.2f°C can send her a picture, message can increase the honey grade quickly", otherUser.getUser_info().getIntimate(), UserManager.getInstance().appConfigVos.getChat_pic_intimate()));
                                FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.Intimacy, bundle, 2048);
                                break;
                            }
                        }
                    } else {
                        // Under models 1 and 2, too few diamonds send a VIP to diamond recharge
                        // and a non-VIP to the VIP page; with enough diamonds the intimacy check
                        // below still applies.
                        if (UserManager.getInstance().getUser().getDiamond() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                            Bundle bundle;
                            FragmentHostActivity.PageType pageType;
                            if (UserManager.getInstance().getUser().getIs_vip() == 1) {
                                bundle = new Bundle();
                                pageType = FragmentHostActivity.PageType.RechargeDimond;
                                bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                            } else {
                                pageType = FragmentHostActivity.PageType.VideoOpenVIP;
                                bundle = new Bundle();
                                bundle.putString("start_act_data_one", "");
                                bundle.putString("start_act_data_two", "Only VIP users can send a message");
                            }
                            FragmentHostActivity.startPageForResult(this, pageType, bundle, 2048);
                            break;
                        }
                        if (otherUser != null && UserManager.getInstance().appConfigVos != null
                                && otherUser.getUser_info().getIntimate() < UserManager.getInstance().appConfigVos.getChat_pic_intimate()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("start_act_data_one", String.format(Locale.getDefault(), "Your honey grade with this girl is %.2f°C, Only %.2f°C can send her a picture, message can increase the honey grade quickly", otherUser.getUser_info().getIntimate(), UserManager.getInstance().appConfigVos.getChat_pic_intimate()));
                            FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.Intimacy, bundle, 2048);
                            break;
                        }
                    }
                }
                // The picker allows exactly one image. It compresses to quality 30 except for
                // files under 100 KB and returns under request code 188. The portrait orientation
                // is written to the picker's shared config after the launch call.
                if (hasPermissions()) {
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideImageEngine.getInstance())
                            .isCompress(true)
                            .compressQuality(30)// 图片压缩后输出质量
                            .minimumCompressSize(100)// 小于100kb的图片不压缩
                            .maxSelectNum(1)
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .forResult(188);
                    PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    ActivityCompat.requestPermissions(this, getNeededPermissions(), 100);
                }

                break;
            }
            // Mirrors the emoji case for the topic panel, with the same height rule and voice-mode
            // exit. A second tap returns to the keyboard. The first tap sets emojiPending, closes
            // the emoji panel, shows the topics and hides the keyboard.
            case R.id.img_topic: {
                int keyh = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                        .getInt("sp_hiyou_user_keyboard_height", 0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                params.height = (keyh > 0 ? keyh : DeviceInfo.dpToPx(252)) + keyboardBaseHeight;
                inputContainer.setLayoutParams(params);
                if (inputButton.isActivated()) {
                    inputButton.setActivated(false);
                    voiceButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);

                }
                if (topicLayout.getVisibility() == View.VISIBLE) {
                    messageInput.setFocusable(true);
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    messageInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showSoftInput(messageInput, 1);
                        }
                    }, 100);
                } else {
                    emojiPending = true;
                    emojiList.setVisibility(View.GONE);
                    topicLayout.setVisibility(View.VISIBLE);
                    hideKeyboard();
                }
                if (messageList != null) {
                    if (messages.size() > 0) {
                        messageList.smoothScrollToPosition(messages.size() - 1);
                    }
                }
                break;

            }
            default:
                break;
        }
    }

    public void onClickFinish(View view) {
        finish();
    }

    /**
     * Every Placeholder event adds one to pendingCount while a recording is running. The voice
     * length that uploadVoice sends is therefore the number of events between press and release,
     * so 5 events give 5. Events are received only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder placeholder) {
        if (counting) {

            pendingCount++;
        }
        if (eventCount > 5) {
            if (UserManager.getInstance().getUser().getSex() == 2) {
                messageTip.setVisibility(View.GONE);
            }
        }
        eventCount++;
    }

    /**
     * Only channel mode has a channel to leave; the client listener registered in initViews is
     * removed in both modes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!chatMode) {
            leaveChannel();
        }
        chatManager.unregisterListener(clientListener);
    }

    /**
     * The base class's image and file callbacks are left empty here; channel images are handled by
     * ChannelListener and peer images by ClientListener.
     */
    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember fromMember) {
    }

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember fromMember) {
    }

    /**
     * A checked OptionItem reloads the whole list from MessageCache for targetUserId, resets that
     * conversation's unread count to 0 and jumps to the last row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionItem optionItem) {
        if (optionItem.isChecked()) {
            messages.clear();
            ChatConversation conversation = MessageCache.getConversation(targetUserId);
            if (conversation != null) {
                conversation.unreadCount = 0;
                messages.addAll(conversation.getMessageBeanList());
                messageAdapter.notifyDataSetChanged();
                messageList.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * first is the user id and second the display name; only a matching id renames the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteNameEvent(StringPair stringPair) {
        if (stringPair.getFirst() != null && stringPair.getFirst().equals(targetUserId)) {
            titleText.setText(stringPair.getSecond());
        }
    }

    /**
     * Repeats the lock decision from initViews on every resume, posted to the main looper so the
     * fragment transaction runs after this callback returns. For sex 2 users whose is_zhubo is not
     * 2, with the config loaded: models 3 and 4 hide the lock when y_coin covers chat_up_fee or
     * the user is VIP, and show it otherwise. Models 1 and 2 hide it only when diamond covers the
     * fee; other models leave it as it is. All other users get it hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserManager.getInstance().appConfigVos != null && UserManager.getInstance().getUser().getIs_zhubo() != 2 && UserManager.getInstance().getUser().getSex() == 2) {
            int paymentModel = UserManager.getInstance().appConfigVos.getPayment_model();
            switch (paymentModel) {
                case 3:
                case 4: {
                    if (UserManager.getInstance().getUser().getY_coin() >= UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLockFragment();
                            }
                        });
                    } else {
                        if (UserManager.getInstance().getUser().getIs_vip() == 1) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLockFragment();
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    clearPlaceholderNow();
                                }
                            });

                        }
                    }
                    break;
                }
                case 1:
                case 2: {
                    // Example: a fee of 20 with 15 diamonds shows the lock, and after a recharge
                    // to 25 the next resume hides it.
                    if (UserManager.getInstance().getUser().getDiamond() >= UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLockFragment();
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                clearPlaceholderNow();
                            }
                        });
                    }
                    break;
                }

            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    hideLockFragment();
                }
            });
        }
        // Income stats reload on every resume, so a balance changed on another page shows up here.
        loadIncomeStats();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means every subscriber, including the count
        // events that time recordings, runs only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Puts the chosen topic's text into the input, replacing whatever was typed, and moves the
     * caret to the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicEvent(MessageItem messageItem) {
        if (messageItem.getMessage() != null) {
            messageInput.setText(messageItem.getMessage());
            messageInput.setSelection(messageInput.getText().toString().length());

        }
    }

    /**
     * Setter behind the inputHeight animation, called once per animation frame. It applies the
     * height, forces a layout pass and keeps the last message in view.
     */
    public void setInputHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
        params.height = height;
        inputContainer.setLayoutParams(params);
        inputContainer.requestLayout();
        if (messageList != null) {
            if (messages.size() > 0) {
                messageList.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the transaction go through even when it runs after the
     * activity's state has been saved, as the posted Runnables from onResume and initViews can.
     * The hide plays the two custom animations.
     */
    public final void hideLockFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(8194);
        transaction.setCustomAnimations(R.anim.kqaqjgwysahnrghhgpiqmpymsbhr, R.anim.smslzgmomzam);
        transaction.hide(lockFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates the channel named channelName with a new ChannelListener and joins it. A null
     * channel or a failed join shows a message and finishes the activity. A successful join asks
     * for the member list, which sets memberCount and the title.
     */
    public final void joinChannel() {
        channel = rtmClient.createChannel(channelName, new ChannelListener());
        if (channel == null) {
            showMessage(getString(R.string.fllgjxfvaqzy));
            finish();
            return;
        }

        Log.e("channel", "" + channel);

        channel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void volue) {

                Log.i(TAG, "join channel success");
                getChannelMemberList();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(TAG, "join channel failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(getString(R.string.fllgjxfvaqzy));
                        finish();
                    }
                });
            }
        });
    }

    public final void initViews() {
        // On API 21 and later the layout extends under the status bar, and the bar colour is set
        // to 0, which is fully transparent in ARGB.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(0);
        }
        initVideoView();

        inputContainer = findView(R.id.input_container);
        backgroundImage = findView(R.id.img_bg_placeholder);
        inputButton = findView(R.id.img_input);
        inputButton.setOnClickListener(this);
        recordLayout = findView(R.id.ll_record);
        recordCancelLayout = findView(R.id.ll_record_cancel);
        volumeImage = findView(R.id.img_volume);

        voiceButton = findView(R.id.tv_sound);
        // hold to record a voice message, slide up to cancel
        voiceButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gates below run on every touch event but open their pages only on
                // ACTION_DOWN. They return true, so the whole gesture is consumed and no recording
                // starts.
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                        FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                    }
                    return true;
                }
                if (UserManager.getInstance().getUser().getSex() == 2 && UserManager.getInstance().getUser().getIs_zhubo() != 2
                        && UserManager.getInstance().appConfigVos != null) {
                    int paymentModel = UserManager.getInstance().appConfigVos.getPayment_model();
                    if (paymentModel != 1 && paymentModel != 2) {
                        if (paymentModel == 3 || paymentModel == 4) {
                            if (UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("start_act_data_one", "");
                                        bundle.putString("start_act_data_two", "Only VIP can send a message");
                                        FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                    }
                                    return true;
                                }
                                Bundle bundle;
                                FragmentHostActivity.PageType pageType;
                                // VIP users short on y_coin go to diamond recharge when diamond is
                                // under 10 and to coin recharge otherwise. Events other than a
                                // press return true without opening anything.
                                if (UserManager.getInstance().getUser().getDiamond() < 10) {
                                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                                        return true;
                                    }
                                    bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                    pageType = FragmentHostActivity.PageType.RechargeDimond;
                                } else {
                                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                                        return true;
                                    }
                                    bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                    pageType = FragmentHostActivity.PageType.RechargeCoin;
                                }
                                FragmentHostActivity.startPageForResult(ChatActivity.this, pageType, bundle, 2048);
                                return true;
                            }
                            // Voice messages use the picture threshold chat_pic_intimate, and the
                            // blocked text uses the picture wording.
                            if (otherUser != null && UserManager.getInstance().appConfigVos != null
                                    && otherUser.getUser_info().getIntimate() < UserManager.getInstance().appConfigVos.getChat_pic_intimate()) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("start_act_data_one", String.format(Locale.getDefault(), "Your honey grade with this girl is %.2f°C, Only %.2f°C can send her a picture, message can increase the honey grade quickly", otherUser.getUser_info().getIntimate(), UserManager.getInstance().appConfigVos.getChat_pic_intimate()));
                                    FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.Intimacy, bundle, 2048);
                                }
                                return true;
                            }
                        }
                    } else {
                        if (UserManager.getInstance().getUser().getDiamond() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                            if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "");
                                    bundle.putString("start_act_data_two", "Only VIP users can send a message");
                                    FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                }
                                return true;
                            }
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Bundle bundle = new Bundle();
                                bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.RechargeDimond, bundle, 2048);
                            }
                            return true;
                        }
                        if (otherUser != null && UserManager.getInstance().appConfigVos != null
                                && otherUser.getUser_info().getIntimate() < UserManager.getInstance().appConfigVos.getChat_pic_intimate()) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Bundle bundle = new Bundle();
                                bundle.putString("start_act_data_one", String.format(Locale.getDefault(), "Your honey grade with this girl is %.2f°C, Only %.2f°C can send her a picture, message can increase the honey grade quickly", otherUser.getUser_info().getIntimate(), UserManager.getInstance().appConfigVos.getChat_pic_intimate()));
                                FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.Intimacy, bundle, 2048);
                            }
                            return true;
                        }
                    }
                }
                // A press starts a new recorder and resets the count. If recorder.start() throws,
                // the stack trace is printed and counting stays true.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    audioFileName = DateUtils.currentTimeMillis() + ".mp3";
                    recorder = new Mp3Recorder(new File(Environment.getExternalStorageDirectory(), audioFileName));
                    try {
                        counting = true;
                        pendingCount = 0;

                        recorder.start();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppLog.verbose("soundhh", "按下");
                    v.setPressed(true);
                }
                // Release or cancel stops the recorder and the counting. A cancel event, or a last
                // move that left the finger above the button, deletes the file; otherwise the file
                // is uploaded with pendingCount as its length. Both record overlays are hidden
                // either way.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    recorder.stop();
                    counting = false;

                    if (recordCancelled || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        deleteFile(new File(Environment.getExternalStorageDirectory(), audioFileName));
                    } else {

                        uploadVoice(new File(Environment.getExternalStorageDirectory(), audioFileName), pendingCount);


                    }

                    AppLog.verbose("soundhh", "抬起");
                    recordCancelLayout.setVisibility(View.INVISIBLE);
                    recordLayout.setVisibility(View.INVISIBLE);
                }
                // The volume picks one of six drawables by the upper bounds 300, 700, 1000, 2000,
                // 3000 and 4000. A volume of 850 falls in the third band, and 4000 or more keeps
                // the previous image.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setPressed(true);
                    int volume = recorder.getVolume();
                    AppLog.verbose("soundhh", "移动volume:::" + volume);
                    if (volume < 300) {
                        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.lnengofeuxikqxap);
                        volumeImage.setImageDrawable(drawable);
                    } else if (volume < 700) {
                        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.wdlgdqfjmwvjbqjivzuefz);
                        volumeImage.setImageDrawable(drawable);
                    } else if (volume < 1000) {
                        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.yuy);
                        volumeImage.setImageDrawable(drawable);
                    } else if (volume < 2000) {
                        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.nvyzpomyhicufa);
                        volumeImage.setImageDrawable(drawable);
                    } else if (volume < 3000) {
                        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.fblwntminmxutgkmcwahzni);
                        volumeImage.setImageDrawable(drawable);
                    } else if (volume < 4000) {
                        Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.vdsa);
                        volumeImage.setImageDrawable(drawable);
                    }
                    // getY is relative to the button, so any value above 0 means the finger is
                    // below its top edge and the recording stays armed. 0 or less arms the cancel
                    // and swaps the overlays.
                    if (event.getY() > 0) {
                        //移动取消，判断移动坐标
                        recordCancelled = false;
                        AppLog.verbose("soundhh", "进入");
                        recordLayout.setVisibility(View.VISIBLE);
                        recordCancelLayout.setVisibility(View.INVISIBLE);
                    } else {
                        recordCancelled = true;
                        AppLog.verbose("soundhh", "离开");
                        recordLayout.setVisibility(View.INVISIBLE);
                        recordCancelLayout.setVisibility(View.VISIBLE);
                    }

                }


                // Returning false after the recording work lets the button's own touch handling,
                // such as its pressed state, carry on with the event.
                return false;
            }
        });


        otherAvatar = findView(R.id.img_other);
        selfAvatar = findView(R.id.img_self);
        heartbeatText = findView(R.id.tv_heartbeat);
        incomeLayout = findView(R.id.fl_income);
        totalText = findView(R.id.tv_total);
        incomeLayout.setOnClickListener(this);
        // The income badge is shown only for users whose is_zhubo is 2; its click opens
        // AnchorStatsActivity through widgetClick.
        if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
            incomeLayout.setVisibility(View.VISIBLE);
        }
        findView(R.id.ll_heartbeat).setOnClickListener(this);

        rootView = findView(R.id.rootView);
        // detects the soft keyboard from the visible window frame and resizes the input area
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                rootView.getWindowVisibleDisplayFrame(r);

                // Keyboard height = root view height − bottom of the visible frame − navigation
                // bar height, for example 2340 − 1500 − 126 = 714 px. A rise stores the value for
                // the panels and animates the input area up. A drop calls wrapInputHeight, and an
                // equal value does nothing. Each pass keeps the new value in keyboardHeight.
                int screenHeight = r.bottom;

                int keyboardHei = rootView.getRootView().getHeight() - screenHeight - CommentFragment.getNavigationBarHeight(MainApplication.getInstance());
                if (keyboardHei > keyboardHeight) {
                    MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                            .putInt("sp_hiyou_user_keyboard_height", keyboardHei).apply();
                    animateInputHeight(keyboardHei);
                    AppLog.verbose("xiuxiu", keyboardHei + "");
                } else if (keyboardHei < keyboardHeight) {
                    wrapInputHeight(keyboardHeight);
                }
                keyboardHeight = keyboardHei;
            }
        });

        rootView.setOnClickListener(this);


        // The tip is shown on the first visit only, because the flag is written true right after
        // this check whatever happens. Its text depends on sex and comes from the app config,
        // which is fetched first when it is not yet loaded.
        boolean has = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getBoolean("hy_pk_has_show_message_tiprelease", false);
        messageTip = findView(R.id.tv_message_tip);
        if (has) {
            messageTip.setVisibility(View.GONE);
        } else {
            if (UserManager.getInstance().appConfigVos != null) {
                if (UserManager.getInstance().getUser().getSex() == 1) {
                    messageTip.setText(UserManager.getInstance().appConfigVos.getTopic_tip().getGirl());
                } else {
                    messageTip.setText(UserManager.getInstance().appConfigVos.getTopic_tip().getBoy());
                }
            } else {
                UserManager.getInstance().requestAppConfig(new ApiCallback() {
                    @Override
                    public void success(String jsonData) {
                        if (UserManager.getInstance().getUser().getSex() == 1) {
                            messageTip.setText(UserManager.getInstance().appConfigVos.getTopic_tip().getGirl());
                        } else {
                            messageTip.setText(UserManager.getInstance().appConfigVos.getTopic_tip().getBoy());
                        }
                    }
                });
            }


        }
        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                .putBoolean("hy_pk_has_show_message_tiprelease", true).apply();
        // Emojis are loaded before the adapter is built, so it starts with the full list in a
        // six-column grid.
        loadEmojis();
        emojiList = findView(R.id.rc_emoji);
        emojiList.setLayoutManager(new GridLayoutManager(this, 6));
        emojiAdapter = new EmojiAdapter(emojis);
        // Appends the tapped emoji to the current text and moves the caret to the new end.
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String emoji = emojis.get(position);
                messageInput.setText(messageInput.getText().toString() + emoji);
                messageInput.setSelection(messageInput.getText().toString().length());

            }
        });
        emojiList.setAdapter(emojiAdapter);
        topicLayout = findView(R.id.ll_topic);
        viewPager = findView(R.id.vp);
        tabLayout = findView(R.id.view_tabs);
        // The adapter reads topics directly, so it has no pages until loadTopics fills the list
        // and calls notifyDataSetChanged.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return topics.size();
            }

            @Override
            public Fragment getItem(int position) {
                return topics.get(position);
            }
        };
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // topics is still empty at this point, so this loop finds no tabs on the first build;
        // loadTopics repeats the same styling once the data arrives.
        for (int i = 0, size = pagerAdapter.getCount(); i < size; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.tme);
            }

            if (tab != null && tab.getCustomView() != null) {
                TextView tvTitle = tab.getCustomView().findViewById(R.id.tv_title);
                if (i == 0) {
                    tvTitle.setSelected(true);
                    tvTitle.setTextColor(Color.parseColor("#8F4CFF"));
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.yetqxwr));
                }
                tvTitle.setText(topicTitles.get(i));
            }
        }
        // Selecting a tab switches its title to the highlight colour and moves the pager to it,
        // and unselecting switches the title back. Both states use the same text size dimension.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title).setSelected(false);
                    TextView tvText = tab.getCustomView().findViewById(R.id.tv_title);
                    tvText.setTextColor(Color.parseColor("#3C3C3C"));
                    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.yetqxwr));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab != null && tab.getCustomView() != null) {
                    tab.getCustomView().findViewById(R.id.tv_title).setSelected(true);
                    TextView tvText = tab.getCustomView().findViewById(R.id.tv_title);
                    tvText.setTextColor(Color.parseColor("#8F4CFF"));
                    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.yetqxwr));
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }
        });
        // The client listener is registered before the intent is read, so peer messages and
        // connection changes reach this screen from the start; onDestroy removes it.
        chatManager = MainApplication.getInstance().getRtmEngine();
        rtmClient = chatManager.getRtmClient();
        clientListener = new ClientListener();
        chatManager.registerListener(clientListener);
        Intent intent = getIntent();
        // Intent extras: chatMode, userId, targetName (the peer id in peer mode, the channel name
        // in channel mode) and messagecontent.
        chatMode = intent.getBooleanExtra("chatMode", true);
        userId = intent.getStringExtra("userId");
        String targetName = intent.getStringExtra("targetName");
        initialMessage = intent.getStringExtra("messagecontent");
        // Only an initial message that parses is logged. A gift whose extra is chatup uses log
        // type 3, any other gift uses type 2, and every other message uses type 1. The send itself
        // happens in initData.
        ChatMessage initial = ResponseParser.getMessage(initialMessage);
        if (initial != null) {
            if (initial.getMessageType() == ChatMessage.MessageType.gift) {
                if (initial.getExtra().equals("chatup")) {
                    UserManager.getInstance().postLogChat(targetName, 3, initialMessage, null);
                } else {
                    UserManager.getInstance().postLogChat(targetName, 2, initialMessage, null);
                }
            } else {
                UserManager.getInstance().postLogChat(targetName, 1, initialMessage, null);
            }
        }
        // targetName is stored under the add-friend preference key in both modes.
        MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                .putString("hy_pk_add_friend_user_idrelease", targetName).apply();
        // The lock fragment starts hidden, and the later decisions show or hide it.
        lockFragment = (AddFriendFragment) getSupportFragmentManager().findFragmentById(R.id.lock);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(lockFragment);
        transaction.commit();
        phoneButton = findViewById(R.id.nav_phone);
        phoneButton.setOnClickListener(this);
        personButton = findViewById(R.id.nav_person);
        personButton.setOnClickListener(this);
        findView(R.id.img_gift).setOnClickListener(this);
        findView(R.id.img_videochat).setOnClickListener(this);
        findView(R.id.img_picture).setOnClickListener(this);
        findView(R.id.img_emoji).setOnClickListener(this);
        findView(R.id.img_topic).setOnClickListener(this);
        phoneAnimation = findView(R.id.hall_phone);
        phoneAnimation.setOnClickListener(this);
        // Sex 1 users whose is_zhubo is not 2 lose all three call entry points.
        if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
            phoneButton.setVisibility(View.GONE);
            findView(R.id.img_videochat).setVisibility(View.GONE);
            phoneAnimation.setVisibility(View.GONE);
        }
        Glide.with(MainApplication.getAppContext()).load(UserManager.getInstance().getUser().getAvatar()).into(selfAvatar);
        titleText = findViewById(R.id.nav_title);
        infoText = findView(R.id.nav_info);
        // Peer mode fills the header from the cached profile first and refreshes it from the
        // server afterwards. The heartbeat text is set only when the cached nickname is non-null.
        // Online status 0 puts Offline before the distance, and any other status puts Online.
        if (chatMode) {
            targetUserId = targetName;
            lockFragment.setTargetUserId(targetUserId);
            final CachedUserInfo[] userInfo = {UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(targetUserId))};
            if (userInfo[0] != null) {
                otherUser = userInfo[0];
                if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getNickname() != null) {
                    heartbeatText.setText(String.format(Locale.getDefault(), "%.2f°C", userInfo[0].getUser_info().getIntimate()));
                }
                if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getNickname() != null) {
                    titleText.setText(userInfo[0].getUser_info().getNickname());
                }
                if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getOnline_status() == 0) {
                    infoText.setText("Offline" + userInfo[0].getUser_info().getDistance());
                } else if (userInfo[0].getUser_info() != null) {
                    infoText.setText("Online" + userInfo[0].getUser_info().getDistance());
                }
                if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getAvatar() != null
                        && userInfo[0].getUser_info().getAvatar().length() > 0) {
                    Glide.with(MainApplication.getAppContext()).load(userInfo[0].getUser_info().getAvatar()).into(otherAvatar);
                    RequestOptions options = new RequestOptions().priority(Priority.HIGH);
                    // The background loads the same avatar with !20-20 appended to its URL, at
                    // high priority and with a cross-fade.
                    RequestBuilder<Drawable> builder = Glide.with(this).load(userInfo[0].getUser_info().getAvatar() + "!20-20").apply(options);
                    builder.transition(DrawableTransitionOptions.withCrossFade());
                    builder.into(backgroundImage);
                }
                // Makes the same lock decision as onResume, but only when a cached profile exists;
                // each branch is posted to the main looper.
                if (UserManager.getInstance().appConfigVos != null && UserManager.getInstance().getUser().getIs_zhubo() != 2 && UserManager.getInstance().getUser().getSex() == 2) {
                    int paymentModel = UserManager.getInstance().appConfigVos.getPayment_model();
                    switch (paymentModel) {
                        case 3:
                        case 4: {
                            if (UserManager.getInstance().getUser().getY_coin() >= UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLockFragment();
                                    }
                                });
                            } else {
                                if (UserManager.getInstance().getUser().getIs_vip() == 1) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLockFragment();
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearPlaceholderNow();
                                        }
                                    });
                                }
                            }
                            break;
                        }
                        case 1:
                        case 2: {
                            if (UserManager.getInstance().getUser().getDiamond() >= UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLockFragment();
                                    }
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        clearPlaceholderNow();
                                    }
                                });
                            }
                            break;
                        }
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideLockFragment();
                        }
                    });
                }
            }
            // The server refresh updates the title, the status line and both images, but not the
            // heartbeat text.
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(targetUserId), new ApiCallback() {
                @Override
                public void success(String jsonData) {
                    userInfo[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(targetUserId));
                    if (userInfo[0] != null) {
                        otherUser = userInfo[0];
                        if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getNickname() != null) {
                            titleText.setText(userInfo[0].getUser_info().getNickname());
                        }
                        if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getOnline_status() == 0) {
                            infoText.setText("Offline" + userInfo[0].getUser_info().getDistance());
                        } else {
                            infoText.setText("Online" + userInfo[0].getUser_info().getDistance());
                        }
                        if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getAvatar() != null
                                && userInfo[0].getUser_info().getAvatar().length() > 0) {
                            Glide.with(MainApplication.getAppContext()).load(userInfo[0].getUser_info().getAvatar()).into(otherAvatar);
                            RequestOptions options = new RequestOptions().priority(Priority.HIGH);
                            RequestBuilder<Drawable> builder = Glide.with(ChatActivity.this).load(userInfo[0].getUser_info().getAvatar() + "!20-20").apply(options);
                            builder.transition(DrawableTransitionOptions.withCrossFade());
                            builder.into(backgroundImage);
                        }
                    }
                }
            });
            // Cached messages come first, then the offline messages held by the RTM manager. The
            // offline store for this peer is emptied afterwards, so those messages are not added
            // twice on a later open. The OptionItem then tells other subscribers that the
            // conversation changed.
            ChatConversation conversation = MessageCache.getConversation(targetUserId);
            if (conversation != null) {
                conversation.unreadCount = 0;
                messages.addAll(conversation.getMessageBeanList());
            }
            ChatConversation offlineConversation = new ChatConversation(targetUserId, chatManager);
            messages.addAll(offlineConversation.getMessageBeanList());
            chatManager.removeAllOfflineMessages(targetUserId);
            EventBus.getDefault().post(new OptionItem());
        } else {
            // Channel mode uses targetName as the channel name and starts the join; targetUserId
            // stays empty.
            channelName = targetName;
            memberCount = 1;
            joinChannel();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageAdapter = new ChatMessageAdapter(this, targetUserId, messages, new ChatMessageAdapter.MessageListener() {
            @Override
            public void onItemClick(ChatMessageBean messageBean) {
                // Only users whose is_vip is exactly 0 are sent to the VIP page; any other value
                // does nothing here.
                if (UserManager.getInstance().getUser().getIs_vip() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data", targetUserId);
                    bundle.putString("start_act_data_two", "Only VIP Can see the secret");
                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.RechargeVIP5, bundle);
                }
            }

            @Override
            public void onSoundClick(ChatMessageBean messageBean, LottieAnimationView lottieAnimationView) {
                RtmMessage message = messageBean.getMessage();
                // For type 1 messages that parse, the clip URL is taken from the message's
                // resource. The previous row's animation is cancelled before the tapped row's
                // animation starts.
                if (message.getMessageType() == 1) {
                    ChatMessage bean = ResponseParser.getMessage(message.getText());
                    if (bean != null) {
                        audioUrl = bean.getMessageResouce();
                        startPlayback();
                        if (voiceAnimation != null) {
                            voiceAnimation.cancelAnimation();
                        }
                        voiceAnimation = lottieAnimationView;
                        voiceAnimation.playAnimation();
                    }
                }
            }

            @Override
            public void onAvatarClick(ChatMessageBean messageBean) {
                // Avatar and tip taps both act as a tap on the phone button, so they pass through
                // the call gates in widgetClick.
                widgetClick(phoneButton);
            }

            @Override
            public void onTipClick(ChatMessageBean messageBean) {
                widgetClick(phoneButton);
            }

            @Override
            public void onCallClick(ChatMessageBean messageBean) {
                // Opens the profile of the account that sent the tapped message.
                final String account = messageBean.getAccount();

                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", account);
                openActivity(UserProfileActivity.class, bundle);
            }

            @Override
            public void onRowClick(ChatMessageBean clicked) {
                // Any row tap closes both panels and the keyboard, just as a touch on the list
                // does.
                emojiPending = false;

                if (emojiList != null) {
                    if (emojiList.getVisibility() == View.VISIBLE) {
                        wrapInputHeight(0);
                    }
                    emojiList.setVisibility(View.GONE);
                }
                if (topicLayout != null) {
                    if (topicLayout.getVisibility() == View.VISIBLE) {
                        wrapInputHeight(0);
                    }
                    topicLayout.setVisibility(View.GONE);
                }
                hideKeyboard();
                // Type 4 rows are fetched by their media id. A row with a cached file loads locally;
                // otherwise the image is downloaded, the path is stored on the row for next time,
                // and the result is shown on the UI thread. A failed download shows nothing.
                if (clicked.getMessage().getMessageType() == 4) {
                    if (!TextUtils.isEmpty(clicked.getCacheFile())) {
                        Glide.with(MainApplication.getAppContext()).load(clicked.getCacheFile()).into(bigImage);
                        bigImage.setVisibility(View.VISIBLE);
                    } else {
                        RtmImageUtils.downloadImageFile(MainApplication.getAppContext(), rtmClient, rtmClient.createImageMessageByMediaId(((CachedRtmMessage) clicked.getMessage()).mediaId),
                                new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String responseInfo) {
                                        clicked.setCacheFile(responseInfo);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Glide.with(ChatActivity.this).load(responseInfo).into(bigImage);
                                                bigImage.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(ErrorInfo errorInfo) {

                                    }
                                });
                    }
                } else {
                    clicked.getMessage().getMessageType();
                }

            }

            @Override
            public void onCallInviteClick(ChatMessageBean messageBean) {
                // Own messages, VIP users and is_zhubo 2 users get a full-screen preview with the
                // message resource as the only item and downloading disabled. Everyone else is
                // sent to the VIP page for result 2048.
                if (messageBean.isBeSelf() || UserManager.getInstance().getUser().getIs_vip() == 1 || UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                    ChatMessage bean = ResponseParser.getMessage(messageBean.getMessage().getText());
                    if (bean != null) {
                        List<LocalMedia> selectList = new ArrayList<>();
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(bean.getMessageResouce());
                        selectList.add(localMedia);
                        PictureSelector.create(ChatActivity.this)
                                .themeStyle(R.style.picture_default_style)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideImageEngine.getInstance())
                                .openExternalPreview(0, selectList);
                        PictureSelectionConfig.getInstance().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data", targetUserId);
                    bundle.putString("start_act_data_one", "");
                    bundle.putString("start_act_data_two", getResources().getString(R.string.dotqhwq));
                    FragmentHostActivity.startPageForResult(ChatActivity.this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                }

            }

            @Override
            public void onPictureClick(ChatMessageBean messageBean) {
                // 判断跳转 coingame
                if (UserManager.getInstance().gameConfigVos != null && UserManager.getInstance().gameConfigVos.getSwitchX() == 1) {
                    // The game switch must be 1 and there must be at least one default room. The
                    // first room id is passed as both the first and second arguments of placeCall,
                    // after the partner's id is stored in preferences. Nothing happens if the
                    // activity is finishing, if otherUser is null, or if the switch is 1 but no
                    // rooms exist.
                    List<String> defaultRoom = UserManager.getInstance().gameConfigVos.getDefault_room();
                    if (defaultRoom.size() > 0) {
                        String roomId = defaultRoom.get(0);
                        if (!isFinishing() && otherUser != null) {
                            MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).edit()
                                    .putString("hy_pk_user_idrelease", otherUser.getUser_info().getUser_id()).apply();
                            placeCall(roomId, roomId, 0);
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "Game Has over, join next Time");
                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                }
            }

            @Override
            public void onGiftClick(ChatMessageBean messageBean) {
                if (messageBean.getMessage().getMessageType() == 1) {
                    RtmMessage message = messageBean.getMessage();
                    ChatMessage bean = ResponseParser.getMessage(message.getText());
                    if (bean == null) {
                        return;
                    }
                    // Only a chat-up gift message reacts. The first offered gift whose image
                    // equals the message's resource becomes the selection. If none matches, the
                    // earlier selection is kept and the ChatUp page still opens.
                    if (bean.getMessageType() != ChatMessage.MessageType.gift || !bean.getExtra().equals("chatup")) {
                        return;
                    }
                    // preselect the chat-up gift shown in the message, if it is still offered
                    for (ChatGift gift : UserManager.getInstance().getChatGiftVosArrayList()) {
                        if (gift.getImage().equals(bean.getMessageResouce())) {
                            UserManager.getInstance().setSelectChatGift(gift);
                            break;
                        }
                    }
                    ContainerActivity.startPage(ChatActivity.this, ContainerActivity.ContainerType.ChatUp);
                }
            }
        });
        messageList = findViewById(R.id.message_list);
        // Touching the list closes both panels and the keyboard, then returns false so scrolling
        // and row clicks still work.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiPending = false;
                if (emojiList != null) {
                    if (emojiList.getVisibility() == View.VISIBLE) {
                        wrapInputHeight(0);
                    }
                    emojiList.setVisibility(View.GONE);
                }
                if (topicLayout != null) {
                    if (topicLayout.getVisibility() == View.VISIBLE) {
                        wrapInputHeight(0);
                    }
                    topicLayout.setVisibility(View.GONE);
                }
                hideKeyboard();
                return false;
            }
        });
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);


        messageInput = findViewById(R.id.message_edittiext);
        // The input starts unfocusable, so the first tap reaches the click handler, which animates
        // the input area up before the keyboard appears. Once the field is focusable, widgetClick
        // ignores further taps on it.
        messageInput.setFocusable(false);
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                //回车键事件
                if (KeyEvent.KEYCODE_ENTER == i && KeyEvent.ACTION_DOWN == keyEvent.getAction()) {
                    // Only the key-down of Enter sends; the key-up does not.
                    widgetClick(sendButton);
                }
                return false;// 继续传播事件
            }
        });
        messageInput.setOnClickListener(this);
        sendButton = findViewById(R.id.send_btn);
        bigImage = findViewById(R.id.big_image);
    }

    /**
     * Rebuilds the static list from the code points in order, 48 entries in all. It clears the
     * list first, so repeated calls do not add duplicates.
     */
    public final void loadEmojis() {
        emojis.clear();
        for (int i = 0; i < emojiCodePoints.length; i++) {
            emojis.add(codePointToString(emojiCodePoints[i]));
        }
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.big_image: {
                // Tapping the enlarged image closes it.
                bigImage.setVisibility(View.GONE);
                break;
            }
            case R.id.fl_income: {
                openActivity(AnchorStatsActivity.class);
                break;
            }
            case R.id.hall_phone:
            case R.id.img_videochat:
            case R.id.nav_phone: {
                // Call buttons: sex 1 users whose is_zhubo is not 2 get a Tip page, and every
                // other user logs call_start first.
                if (UserManager.getInstance().getUser().getSex() == 1 && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);

                    return;
                }
                UserManager.getInstance().postLog("call_start", targetUserId, null);
                // Without a profile the user sees a network tip while the profile is restored from
                // the cache or requested again, so the call needs another tap.
                if (otherUser == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease", "Bad network, try again later");
                    FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                    final CachedUserInfo[] userInfo = {UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(targetUserId))};
                    if (userInfo[0] != null) {
                        otherUser = userInfo[0];
                        if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getAvatar() != null) {
                            titleText.setText(userInfo[0].getUser_info().getNickname());
                        }
                        if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getOnline_status() == 0) {
                            infoText.setText("Offline" + userInfo[0].getUser_info().getDistance());
                        } else {
                            infoText.setText("Online" + userInfo[0].getUser_info().getDistance());
                        }

                    } else {
                        UserManager.getInstance().requestOtherUserInfo(String.valueOf(targetUserId), new ApiCallback() {
                            @Override
                            public void success(String jsonData) {
                                userInfo[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(targetUserId));
                                if (userInfo[0] != null) {
                                    otherUser = userInfo[0];
                                    if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getAvatar() != null) {
                                        titleText.setText(userInfo[0].getUser_info().getNickname());
                                    }
                                    if (userInfo[0].getUser_info() != null && userInfo[0].getUser_info().getOnline_status() == 0) {
                                        infoText.setText("Offline" + userInfo[0].getUser_info().getDistance());
                                    } else {
                                        infoText.setText("Online" + userInfo[0].getUser_info().getDistance());
                                    }

                                }
                            }
                        });
                    }
                    return;
                }
                // is_zhubo 2 users send an invitecall message unless an invite to this target is
                // already recorded. The message is appended and sent directly, without
                // postLogChat. Both outcomes then continue to AnchorChatStarter below.
                if (UserManager.getInstance().getUser().getIs_zhubo() == 2) {
                    if (UserManager.getInstance().alreadyInvite(targetUserId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hy_pk_tiprelease", "Video call already Send, waiting to be answered，You can send another after 3 minites");
                        FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Tip, bundle);
                    } else {
                        UserManager.getInstance().putInviteId(otherUser.getUser_info().getUser_id());
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.setMessageType(ChatMessage.MessageType.invitecall);
                        chatMessage.setSecondType(ChatMessage.CallSecondType.sending);
                        chatMessage.setMessageSource(ChatMessage.MessageSource.message);
                        chatMessage.sourceUserId = UserManager.getInstance().getUser().getUser_id();
                        chatMessage.targetUserId = targetUserId;
                        final String text = chatMessage.toString();
                        RtmMessage message = rtmClient.createMessage();
                        message.setText(text);
                        ChatMessageBean messageBean = new ChatMessageBean(userId, message, true);
                        messages.add(messageBean);
                        messageAdapter.notifyItemInserted(messages.size() - 1);
                        messageList.scrollToPosition(messages.size() - 1);
                        MessageCache.addSentMessage(targetUserId, userId, message);
                        EventBus.getDefault().post(new OptionItem(targetUserId));
                        if (chatMode) {
                            sendToPeer(message);
                        } else {
                            sendToChannel(message);
                        }
                    }


                } else if (UserManager.getInstance().alreadySaw(otherUser.getUser_info().getUser_id()) && otherUser != null
                        && UserManager.getInstance().appConfigVos != null
                        && otherUser.getUser_info().getIntimate() < UserManager.getInstance().appConfigVos.getVideo_need_intimate()) {
                    // Users for whom alreadySaw is true and whose intimacy is below
                    // video_need_intimate are stopped. For example, 1.2 against 3 opens the
                    // Intimacy page showing 1.20°C and 3.00°C.
                    Bundle bundle = new Bundle();
                    bundle.putString("start_act_data_one", String.format(Locale.getDefault(), "Your honey grade with this girl is %.2f°C, Only %.2f°C can send her a chat call, message can increase the honey grade quickly", otherUser.getUser_info().getIntimate(), UserManager.getInstance().appConfigVos.getVideo_need_intimate()));
                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.Intimacy, bundle, 2048);
                    return;
                }
                // Every call path that was not stopped above ends here, including the is_zhubo 2
                // branch.
                AnchorChatStarter starter = new AnchorChatStarter();
                starter.setActivity(this);
                starter.start(targetUserId);
                break;
            }
            case R.id.ll_heartbeat: {
                Bundle bundle = new Bundle();
                bundle.putString("start_act_data", targetUserId);
                FragmentHostActivity.startPage(ChatActivity.this, FragmentHostActivity.PageType.Heartbeat, bundle);
                break;
            }
            case R.id.message_edittiext: {
                if (messageInput.hasFocusable()) {
                    return;
                }
                // The first tap on the input animates the container over 250 ms with deceleration
                // to the stored keyboard height plus keyboardBaseHeight, and animateInputHeight is
                // blocked meanwhile. The field is then made focusable and the keyboard is shown
                // 150 ms later.
                keyboardAnimating = true;
                int keyh = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE)
                        .getInt("sp_hiyou_user_keyboard_height", 0);
                int height = (keyh > 0 ? keyh : DeviceInfo.dpToPx(252)) + keyboardBaseHeight;
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator objectAnimator = ObjectAnimator
                        .ofInt(this, "inputHeight", height);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                animatorSet.playTogether(objectAnimator);
                animatorSet.setDuration(250).start();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        keyboardAnimating = false;
                    }


                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                messageInput.setFocusable(true);
                messageInput.setFocusableInTouchMode(true);
                messageInput.requestFocus();
                messageInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtil.showSoftInput(messageInput, 1);
                    }
                }, 150);
                break;
            }
            case R.id.nav_backIcon: {
                finish();
                break;
            }
            case R.id.nav_person: {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_user_idrelease", targetUserId);
                openActivity(UserProfileActivity.class, bundle);
                break;
            }
            case R.id.send_btn: {
                // Empty text does nothing, but whitespace-only text is not empty and goes on.
                // Users of either sex whose is_zhubo is not 2 pass this balance gate before
                // sendTextMessage applies its own. The input is cleared only when the text reaches
                // sendTextMessage.
                String text = messageInput.getText().toString();
                if (!text.equals("")) {
                    if (UserManager.getInstance().appConfigVos != null && UserManager.getInstance().getUser().getIs_zhubo() != 2) {
                        int paymentModel = UserManager.getInstance().appConfigVos.getPayment_model();
                        if (paymentModel != 1 && paymentModel != 2) {
                            if ((paymentModel == 3 || paymentModel == 4)
                                    && UserManager.getInstance().getUser().getY_coin() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                                if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "");
                                    bundle.putString("start_act_data_two", "Only VIP can send a message");
                                    FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                    return;
                                }
                                Bundle bundle;
                                FragmentHostActivity.PageType pageType;
                                if (UserManager.getInstance().getUser().getDiamond() < 10) {
                                    bundle = new Bundle();
                                    pageType = FragmentHostActivity.PageType.RechargeDimond;
                                    bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                } else {
                                    pageType = FragmentHostActivity.PageType.RechargeCoin;
                                    bundle = new Bundle();
                                    bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                                }
                                FragmentHostActivity.startPageForResult(this, pageType, bundle, 2048);
                                return;
                            }
                        } else if (UserManager.getInstance().getUser().getDiamond() < UserManager.getInstance().appConfigVos.getChat_up_fee()) {
                            if (UserManager.getInstance().getUser().getIs_vip() != 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("start_act_data_one", "");
                                bundle.putString("start_act_data_two", "Only VIP users can send a message");
                                FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.VideoOpenVIP, bundle, 2048);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("start_act_data_one", "Only sufficient balance send a message");
                            FragmentHostActivity.startPageForResult(this, FragmentHostActivity.PageType.RechargeDimond, bundle, 2048);
                            return;
                        }
                    }
                    sendTextMessage(text);
                    messageInput.setText("");
                }
                break;

            }
            default:
                break;
        }
    }

    public final void initVideoView() {
        videoView = new VideoView<>(this);
        // Looping is off, so each voice clip plays once.
        videoView.setLooping(false);

        videoView.addOnStateChangeListener(videoStateListener);
    }

    public final void leaveChannel() {
        // Leaves the channel without a callback, releases it and clears the field, so a second
        // call does nothing.
        if (channel != null) {
            channel.leave(null);
            channel.release();
            channel = null;
        }
    }

    public final void clearPlaceholderNow() {
        // Shows the lock fragment, using commitAllowingStateLoss for the same reason as
        // hideLockFragment.
        getSupportFragmentManager().beginTransaction().show(lockFragment).commitAllowingStateLoss();
    }

    /**
     * Channel callbacks arrive off the UI thread, so every handler that touches views or messages
     * goes through runOnUiThread. Images from any member are appended. Text is appended only when
     * it parses and its source is message.
     */
    public class ChannelListener implements RtmChannelListener {

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onFileMessageReceived(final RtmFileMessage rtmFileMessage, final RtmChannelMember fromMember) {
        }

        @Override
        public void onImageMessageReceived(final RtmImageMessage rtmImageMessage, final RtmChannelMember fromMember) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String account = fromMember.getUserId();
                    Log.i(TAG, "onMessageReceived account = " + account + " msg = " + rtmImageMessage);
                    ChatMessageBean messageBean = new ChatMessageBean(account, rtmImageMessage, false);
                    messageBean.setBackground(getBackgroundFor(account));
                    messages.add(messageBean);
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    messageList.scrollToPosition(messages.size() - 1);
                }
            });
        }

        /**
         * The member count from this callback is ignored; memberCount changes only through the
         * join and leave callbacks.
         */
        @Override
        public void onMemberCountUpdated(int i) {

        }

        @Override
        public void onMemberJoined(final RtmChannelMember member) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Joins and leaves each move the count by one on the UI thread before the
                    // title is redrawn.
                    memberCount++;
                    updateMemberTitle();
                }
            });
        }

        @Override
        public void onMemberLeft(final RtmChannelMember member) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    memberCount--;
                    updateMemberTitle();
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String account = fromMember.getUserId();
                    Log.i(TAG, "onMessageReceived account = " + account + " msg = " + message);
                    // Type 1 messages that fail to parse, or whose source is not message, are
                    // dropped without being cached.
                    if (message.getMessageType() == 1) {
                        ChatMessage bean = ResponseParser.getMessage(message.getText());
                        if (bean != null && bean.getMessageSource() == ChatMessage.MessageSource.message) {
                            ChatMessageBean messageBean = new ChatMessageBean(account, message, false);
                            messageBean.setBackground(getBackgroundFor(account));
                            messages.add(messageBean);
                            messageAdapter.notifyItemInserted(messages.size() - 1);
                            messageList.scrollToPosition(messages.size() - 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Peer and connection callbacks for the whole RTM client, registered in initViews. Every
     * handler that touches the UI moves to the UI thread first.
     */
    public class ClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // State 5 sets result 1 and finishes the screen, state 4 only passes a string
                    // to showMessage, and all other states are ignored.
                    switch (state) {
                        case 5:
                            showMessage(getString(R.string.ovrfluhxwpozf));
                            setResult(1);
                            finish();
                            break;
                        case 4:
                            showMessage(getString(R.string.hshbnydivpake));
                            break;
                    }
                }
            });
        }

        @Override
        public void onFileMessageReceivedFromPeer(final RtmFileMessage rtmFileMessage, String s) {
        }

        @Override
        public void onImageMessageReceivedFromPeer(final RtmImageMessage rtmImageMessage, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Images from the open conversation's peer are appended, and images from
                    // anyone else go to MessageCache under that sender. In channel mode
                    // targetUserId is empty, so every peer image is cached.
                    if (peerId.equals(targetUserId)) {
                        ChatMessageBean messageBean = new ChatMessageBean(peerId, rtmImageMessage, false);
                        messageBean.setBackground(getBackgroundFor(peerId));
                        messages.add(messageBean);
                        messageAdapter.notifyItemInserted(messages.size() - 1);
                        messageList.scrollToPosition(messages.size() - 1);
                    } else {
                        MessageCache.addMessage(peerId, rtmImageMessage);
                    }
                }
            });
        }

        @Override
        public void onMediaDownloadingProgress(final RtmMediaOperationProgress progress, final long requestId) {
        }

        @Override
        public void onMediaUploadingProgress(final RtmMediaOperationProgress progress, final long requestId) {
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (message.getMessageType() == 1) {
                        ChatMessage bean = ResponseParser.getMessage(message.getText());
                        // A text message is shown only when it parses, its source is message or
                        // videoserver, and it is either a normal message with a non-empty
                        // description or one of the seven other listed types. A normal message
                        // with empty text is dropped, and messages from other peers are neither
                        // shown nor cached here.
                        if (bean != null && (bean.getMessageSource() == ChatMessage.MessageSource.message || bean.getMessageSource() == ChatMessage.MessageSource.videoserver) && (bean.getMessageType() == ChatMessage.MessageType.normal && bean.getMessageDes().length() > 0 || bean.getMessageType() == ChatMessage.MessageType.gift || bean.getMessageType() == ChatMessage.MessageType.picture || bean.getMessageType() == ChatMessage.MessageType.video || bean.getMessageType() == ChatMessage.MessageType.whatsapp ||
                                bean.getMessageType() == ChatMessage.MessageType.game || bean.getMessageType() == ChatMessage.MessageType.invitecall || bean.getMessageType() == ChatMessage.MessageType.mp3)) {
                            if (peerId.equals(targetUserId)) {
                                ChatMessageBean messageBean = new ChatMessageBean(peerId, message, false);
                                messageBean.setBackground(getBackgroundFor(peerId));
                                messages.add(messageBean);
                                messageAdapter.notifyItemInserted(messages.size() - 1);
                                messageList.scrollToPosition(messages.size() - 1);
                            }
                        }

                    }
                }
            });
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
        }

        @Override
        public void onTokenExpired() {
        }
    }
}
