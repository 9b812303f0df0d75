/*
 * Shows the user's chat conversations from a local list that the ConversationAdapter renders and
 * that is seeded from MessageCache when the views are set up. Three sources change it: row taps
 * (open chat, view profile, delete), toolbar buttons (clear all, toggle edit mode, open friends),
 * and incoming events, where EventBus OptionItem events move a conversation to the top, StringPair
 * events redraw a renamed row, and RTM text messages add or bump a conversation. Deletes and
 * clears update both the local list and MessageCache, then post an OptionItem. The EventBus
 * subscription starts in onCreate and the RTM listener in initViews; both are released in
 * onDestroy.
 */
package app.chat.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.api.ResponseParser;
import app.chat.api.model.ChatConversation;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.ChatMessageBean;
import app.chat.api.model.RtmChatManager;
import app.ui.BaseFragment;
import app.util.MessageCache;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.profile.UserProfileActivity;
import com.tortaren.chat.main.social.ChatActivity;
import com.tortaren.chat.main.social.FriendTabsActivity;
import com.tortaren.chat.widget.ChatRecyclerView;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationListFragment extends BaseFragment {

    public ChatRecyclerView recyclerView;
    public TextView editButton;
    public ImageView cleanButton;
    public ImageView friendButton;
    public LinearLayout emptyView;

    public ConversationAdapter adapter;
    public RtmChatManager rtmManager;
    public RtmClientListener rtmListener;

    /**
     * The adapter renders from this list, so every change here is followed by a notify call before
     * the RecyclerView lays out again.
     */
    public List<ChatConversation> conversations = new ArrayList<>();

    /**
     * Mirrored into adapter.blocked whenever it flips; it starts false, so the list opens in
     * normal mode.
     */
    public boolean editMode = false; // 编辑模式

    @Override
    public int getLayoutId() {
        return R.layout.hzbehwtgas;
    }

    @Override
    public void initViews() {
        // 查找控件
        editButton      = findView(R.id.nav_edit);
        // The three nav ids registered here are the ones onViewClick switches on.
        editButton.setOnClickListener(this);
        cleanButton     = findView(R.id.nav_clean);
        cleanButton.setOnClickListener(this);
        friendButton    = findView(R.id.nav_friend);
        friendButton.setOnClickListener(this);
        emptyView       = findView(R.id.ll_no_data);

        // 获取有记录的会话列表
        conversations.addAll(MessageCache.getConversations());

        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ConversationAdapter(conversations);
        adapter.setListener(new ConversationAdapter.ConversationClickListener() {
            @Override
            public void onItemClick(int position) {
                ChatConversation item = conversations.get(position);
                // Mutates the conversation object itself, then notifyItemChanged redraws only this
                // row so its unread count shows as cleared before the chat opens.
                item.unreadCount = 0; // 消除未读
                adapter.notifyItemChanged(position);

                // 进入聊天室
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // ChatActivity is opened in chat mode with the other party's account as targetName
                // and the signed-in user's id as userId.
                intent.putExtra("chatMode", true);
                intent.putExtra("targetName", item.getAccountOther());
                intent.putExtra("userId", UserManager.getInstance().getUser().getUser_id());
                startActivity(intent);
            }

            @Override
            public void onAvatarClick(int position) {
                // 查看用户资料
                ChatConversation item = conversations.get(position);
                Bundle bundle = new Bundle();
                // The profile screen receives the other party's account under this bundle key.
                bundle.putString("hy_pk_user_idrelease", item.getAccountOther());
                openActivity(getContext(), UserProfileActivity.class, bundle);
            }

            @Override
            public void onDeleteClick(int position) {
                // 删除会话
                ChatConversation item = conversations.remove(position);

                // The cached list is edited as well, since initViews seeds the screen from
                // MessageCache and saveConversations below persists that cached list.
                MessageCache.getConversations().remove(item);
                recyclerView.reset();
                // A full refresh is used because the removal shifts every later position;
                // updateEmptyView then shows the placeholder if this was the last conversation.
                adapter.notifyDataSetChanged();
                updateEmptyView();

                // 发送会话变更事件
                EventBus.getDefault().post(new OptionItem());

                // 立即更新本地会话历史
                MessageCache.saveConversations();
            }
        });
        recyclerView.setAdapter(adapter);

        // 获取RTM消息接收通道
        rtmManager = MainApplication.getInstance().getRtmEngine();
        rtmManager.getRtmClient();
        rtmListener = new RtmEventListener();
        // Paired with unregisterListener in onDestroy; the listener's callbacks change this
        // fragment's list, so it must not keep running after the fragment is gone.
        rtmManager.registerListener(rtmListener);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.nav_clean: // 清空会话
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("All messages are about to be cleared");
                // Runs only on Confirm: empties the on-screen list first, then the whole message
                // cache, then announces the change; Cancel just closes the dialog.
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        conversations.clear();
                        adapter.notifyDataSetChanged();
                        updateEmptyView();

                        // 清空消息缓存数据
                        MessageCache.clear();

                        // 发送会话变更事件
                        EventBus.getDefault().post(new OptionItem());
                    }
                });

                builder.setNegativeButton("Cancel", null);
                builder.show();
                break;
            case R.id.nav_edit: // 切换编辑模式
                // Each tap flips the mode; the label shows what the next tap will do, and the full
                // rebind lets every row pick up adapter.blocked.
                editMode = !editMode;
                editButton.setText(editMode ? "Done" : "Edit");
                adapter.blocked = editMode;
                adapter.notifyDataSetChanged();
                break;
            case R.id.nav_friend: // 进入好友列表
                openActivity(getContext(), FriendTabsActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are requested for this screen.
        return new String[] {

        };
    }

    @Override
    public void loadData() {
        // Rebinds against whatever conversations currently holds and syncs the placeholder;
        // nothing is fetched here.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * 更新空数据布局的可见性
     */
    public final void updateEmptyView() {
        // INVISIBLE rather than GONE keeps the placeholder's space in the layout while
        // conversations exist; with zero conversations it is shown.
        int visibility = conversations.size() > 0 ? View.INVISIBLE : View.VISIBLE;
        emptyView.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, the same window in which the @Subscribe
        // methods below can run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops RTM callbacks from reaching this fragment's list after it is destroyed.
        rtmManager.unregisterListener(rtmListener);
    }

    /**
     * 会话更新事件回调，将对应会话移到列表顶部
     * @param selectedItem  携带对方账号的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OptionItem selectedItem) {
        if (selectedItem.getName() != null) {
            //定义是否要在原有列表里面移动一个数据
            int move=-1;
            // The scan has no break, so if the account appears more than once the last match wins.
            for(int i=0;i<conversations.size();i++)
            {
                if(conversations.get(i).getAccountOther().equals(selectedItem.getName()))
                {
                    move=i;
                }
            }

            if(move!=-1)
            {
                // Example: list [A, B, C] with an event for C gives move = 2; the row at index 2
                // is removed and the cache's current conversation for C is inserted at index 0,
                // giving [C, A, B]. The count is unchanged, so the placeholder is left alone.
                ChatConversation item = conversations.remove(move);//移动数据
                ChatConversation conversation = MessageCache.getConversation(selectedItem.getName());//获取置顶信息
                conversations.add(0,conversation);

                adapter.notifyDataSetChanged();
            }
            else
            {
                // The account was not listed, so the cache's conversation is added on top and the
                // list grows by one, which is why the placeholder is re-evaluated here.
                ChatConversation conversation = MessageCache.getConversation(selectedItem.getName());//获取置顶信息
                conversations.add(0,conversation);

                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * 用户备注名修改事件回调
     * @param stringPair 携带对方账号的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteNameEvent(StringPair stringPair) {
        if (stringPair.getFirst() != null) {
            // Every row whose account equals the event's first value is rebound so it redraws
            // after the note name change.
            for(ChatConversation bean : conversations)
            {
                if(bean.getAccountOther().equals(stringPair.getFirst()))
                {
                    // indexOf returns the first element equal to bean, which is this element
                    // unless an earlier one compares equal.
                    int index=conversations.indexOf(bean);
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Receives RTM peer messages for this screen; only onMessageReceived does anything, the
     * remaining callbacks are empty.
     */
    public class RtmEventListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(int i, int i1) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }

        @Override
        public void onMessageReceived(final RtmMessage rtmMessage, final String peerId) { // 接收普通消息
            // 切换到主线程处理
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The work is posted to the main looper because RecyclerView data must change
                    // on the UI thread; only message type 1 is handled, and any other type passes
                    // through with no effect.
                    if (rtmMessage.getMessageType() == 1) { // 处理文本内容
                        ChatMessage message = ResponseParser.getMessage(rtmMessage.getText());
                        // Text that cannot be parsed yields null and the message is dropped.
                        if (message == null) {
                            return;
                        }
                        // Only messages whose source is message or videoserver can create or bump
                        // a conversation.
                        if ((message.getMessageSource() != ChatMessage.MessageSource.message
                                && message.getMessageSource() != ChatMessage.MessageSource.videoserver)){
                            return;
                        }

                        // Allowed kinds are normal with a non-empty description, gift, picture,
                        // video, whatsapp, game, invitecall and mp3. For example, a normal message
                        // with an empty description is dropped, while a gift passes whatever its
                        // description.
                        if (!(message.getMessageType() == ChatMessage.MessageType.normal && message.getMessageDes().length() > 0)
                                && !(message.getMessageType() == ChatMessage.MessageType.gift)
                                && !(message.getMessageType() == ChatMessage.MessageType.picture)
                                && !(message.getMessageType() == ChatMessage.MessageType.video)
                                && !(message.getMessageType() == ChatMessage.MessageType.whatsapp)
                                && !(message.getMessageType() == ChatMessage.MessageType.game)
                                && !(message.getMessageType() == ChatMessage.MessageType.invitecall)
                                && !(message.getMessageType() == ChatMessage.MessageType.mp3))
                        {
                            return;
                        }

                        // 判断列表中是否已有对应对话
                        int existIndex = -1; // 标记对话索引
                        // Same last-match scan as onMessageEvent, keyed on the sender's peer id.
                        for (int i = 0; i < conversations.size(); i++) {
                            if (conversations.get(i).getAccountOther().equals(peerId)) {
                                existIndex = i;
                            }
                        }

                        if (existIndex != -1) { // 已有对话

                            // 暂存对话对象，方便设置属性
                            ChatConversation conversation = conversations.remove(existIndex);

                            new ChatMessageBean(peerId, rtmMessage, false);
                            // The message is stored in the cache under the sender's id before the
                            // conversation is put back at index 0.
                            MessageCache.addMessage(peerId, rtmMessage);

                            // 将会话移到顶部
                            conversations.add(0, conversation);

                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            return;
                        }

                        // 新建对话: the cache makes the conversation (one message, one unread) and the row shows that same object
                        MessageCache.addMessage(peerId, rtmMessage);
                        // This must run after addMessage so that getConversation finds the entry
                        // the cache just created for this peer.
                        conversations.add(0, MessageCache.getConversation(peerId));

                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }
            });
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }
    }
}
