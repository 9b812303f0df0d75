package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ResponseParser;
import app.chat.api.model.ChatConversation;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.ChatMessageBean;
import app.chat.api.model.CachedUserInfo;
import app.util2.DateFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.RtmMessage;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the conversation list: each row shows the other user's avatar, name and VIP badge,
 * the unread count, and a preview and time of the last message. It reads the list passed to the
 * constructor directly, so changes to that list show after the adapter is notified.
 */
public class ConversationAdapter extends RecyclerView.Adapter {
    private List<ChatConversation> conversations;
    private ConversationClickListener listener;
    /**
     * When true, row taps are ignored, but avatar and delete taps still go through.
     */
    public boolean blocked = false;

    public void setListener(ConversationClickListener listener) {
        this.listener = listener;
    }

    public ConversationAdapter(List<ChatConversation> conversations) {
        this.conversations = conversations;
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
        return new ConversationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConversationHolder conversationHolder = (ConversationHolder) holder;
        ChatConversation conversation = conversations.get(position);

        // Clear the avatar first so a recycled row doesn't keep showing the previous
        // conversation's picture while the new one loads.
        conversationHolder.avatar.setImageDrawable(null);

        // array so the request callback can store the fetched info
        CachedUserInfo[] cachedUserInfo = {UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(conversation.getAccountOther()))};
        // User info is already cached, so bind it now. Name and VIP badge are set only when both
        // user_info and its avatar are non-null.
        if (cachedUserInfo[0] != null) {
            if (cachedUserInfo[0].getUser_info() != null && cachedUserInfo[0].getUser_info().getAvatar() != null) {
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_avatar);
                // The default avatar drawable is the placeholder shown while the image loads.
                Glide.with(MainApplication.getAppContext()).load(cachedUserInfo[0].getUser_info().getAvatar()).apply(requestOptions).into(conversationHolder.avatar);
                //昵称
                conversationHolder.nameText.setText((cachedUserInfo[0].getUser_info().getRemark_name() != null && cachedUserInfo[0].getUser_info().getRemark_name().length()>0) ? cachedUserInfo[0].getUser_info().getRemark_name() :cachedUserInfo[0].getUser_info().getNickname());
                //VIP
                if (cachedUserInfo[0].getUser_info().getIs_vip() ==  1) {
                    conversationHolder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    conversationHolder.vipIcon.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // Nothing is cached yet. On success the callback reads the info back from the cache,
            // then binds avatar, name and VIP into this same holder.
            UserManager.getInstance().requestOtherUserInfo(String.valueOf(conversation.getAccountOther()), new ApiCallback() {
                @Override
                public void success(String data) {
                    cachedUserInfo[0] = UserManager.getInstance().fetchCachedOtherUserInfo(String.valueOf(conversation.getAccountOther()));
                    if (cachedUserInfo[0].getUser_info() != null && cachedUserInfo[0].getUser_info().getAvatar() != null) {

                        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_avatar);
                        Glide.with(MainApplication.getAppContext()).load(cachedUserInfo[0].getUser_info().getAvatar()).apply(requestOptions).into(conversationHolder.avatar);
                        //昵称
                        conversationHolder.nameText.setText((cachedUserInfo[0].getUser_info().getRemark_name() != null && cachedUserInfo[0].getUser_info().getRemark_name().length()>0) ? cachedUserInfo[0].getUser_info().getRemark_name() :cachedUserInfo[0].getUser_info().getNickname());
                        //VIP
                        if (cachedUserInfo[0].getUser_info().getIs_vip() ==  1) {
                            conversationHolder.vipIcon.setVisibility(View.VISIBLE);
                        } else {
                            conversationHolder.vipIcon.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            });
        }

        // The message tip icon is always hidden in this list.
        conversationHolder.messageTip.setVisibility(View.GONE);

        // The badge appears only for a positive count. INVISIBLE rather than GONE keeps the row
        // layout the same with or without unread messages.
        if (conversation.unreadCount > 0) {
            conversationHolder.unreadCountText.setVisibility(View.VISIBLE);
            // Uses the default locale, so the digits follow the device's number format.
            conversationHolder.unreadCountText.setText(String.format(Locale.getDefault(), "%d", conversation.unreadCount));
        } else {
            conversationHolder.unreadCountText.setVisibility(View.INVISIBLE);
        }

        // The preview comes only from the last entry of the message bean list. When that list is
        // null or empty, time and preview text are not set in this bind.
        if (!(conversation.getMessageBeanList() == null || conversation.getMessageBeanList().size() <= 0)) {
            ChatMessageBean chatMessageBean = conversation.getMessageBeanList().get(conversation.getMessageBeanList().size() - 1);
            RtmMessage message = chatMessageBean.getMessage();

            // The bean's own timestamp is used when positive. Otherwise the time falls back to the
            // server-received timestamp of the RTM message.
            if (chatMessageBean.timets > 0) {
                conversationHolder.timeText.setText(DateFormatter.format(chatMessageBean.timets, "HH:mm"));
            } else {
                conversationHolder.timeText.setText(DateFormatter.format(message.getServerReceivedTs(), "HH:mm"));
            }

            // Only this message type is parsed for a preview. For other types, or when parsing
            // returns null, the preview text is not set here.
            if (message.getMessageType() == 1) {//text message
                ChatMessage chatMessage = ResponseParser.getMessage(message.getText());
                if (chatMessage != null) {
                    // Message types without a case here leave the preview text unchanged.
                    switch (chatMessage.getMessageType()) {
                        case normal:
                            conversationHolder.messageText.setText(chatMessage.getMessageDes());
                            break;
                        case picture:
                            conversationHolder.messageText.setText("[picture]");
                            break;
                        case gift:
                            conversationHolder.messageText.setText("[Received a gift message]");
                            break;
                        case invitecall:
                            conversationHolder.messageText.setText("[call me]");
                            break;
                        case mp3:
                            conversationHolder.messageText.setText("[voice]");
                            break;
                        case video:
                            conversationHolder.messageText.setText("[chat call]");
                            break;
                        case whatsapp:
                            conversationHolder.messageText.setText("[whatsapp]");
                            break;
                        case game:
                            conversationHolder.messageText.setText("[game invite]");
                            break;
                    }
                }

            }

        }


        // Each handler uses the position captured at bind time. A tap within 1000 ms of the last
        // accepted tap on the same row is dropped. Delete, avatar and row taps share one
        // lastClickTime, so they throttle each other.
        conversationHolder.deleteText.setOnClickListener(v -> {
            if (listener != null) {
                if (System.currentTimeMillis() - conversationHolder.lastClickTime <= 1000) return;
                conversationHolder.lastClickTime = System.currentTimeMillis();
                listener.onDeleteClick(position);
            }
        });


        conversationHolder.avatar.setOnClickListener(view -> {
            if(listener != null){
                if (System.currentTimeMillis() - conversationHolder.lastClickTime <= 1000) return;
                conversationHolder.lastClickTime = System.currentTimeMillis();
                listener.onAvatarClick(position);
            }
        });

        holder.itemView.setOnClickListener(v -> {

            // Checked before the throttle, so taps ignored while blocked don't update
            // lastClickTime.
            if(blocked == true) {
                return;
            }

            if (listener != null) {
                if (System.currentTimeMillis() - conversationHolder.lastClickTime <= 1000) return;
                conversationHolder.lastClickTime = System.currentTimeMillis();
                listener.onItemClick(position);
            }
        });


    }

    class ConversationHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final TextView unreadCountText;
        private final ImageView messageTip;
        private final TextView nameText;
        private final TextView timeText;
        private final TextView messageText;
        private final TextView deleteText;
        /**
         * Time of the last accepted tap on this row, shared by all its click handlers. It lives on
         * the holder, so it carries over when the holder is rebound.
         */
        private long lastClickTime = 0;
        private final ImageView vipIcon;

        public ConversationHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.poster_image);
            unreadCountText = itemView.findViewById(R.id.tv_message_count);
            messageTip = itemView.findViewById(R.id.img_message_tip);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            messageText = itemView.findViewById(R.id.tv_message);
            deleteText = itemView.findViewById(R.id.tv_delete);
            vipIcon = itemView.findViewById(R.id.icon_vip);
        }
    }

    /**
     * Every callback receives the adapter position the row had when it was bound.
     */
    public interface ConversationClickListener {
        void onItemClick(int position);
        void onAvatarClick(int position);
        void onDeleteClick(int position);
    }
}
