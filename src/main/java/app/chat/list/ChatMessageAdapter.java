/*
 * Binds chat messages to RecyclerView rows, where every row inflates one layout holding every kind
 * of bubble for both the incoming and outgoing side. Each bind first hides all bubbles. It then
 * shows only the one chosen by the RTM message type, the ChatMessage type parsed from its text and
 * whether the current user sent it. Taps on parts of a row go to a MessageListener with that row's
 * ChatMessageBean, guarded by a one-second timestamp kept per holder. The holder fills both users'
 * avatars and names once from UserManager, fetching missing data asynchronously. Call-invite rows
 * count down by rebinding themselves every second, and voice rows animate only at the last tapped
 * position.
 */
package app.chat.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.ApiCallback;
import app.chat.api.ResponseParser;
import app.chat.api.model.CachedUserInfo;
import app.chat.api.model.ChatMessage;
import app.chat.api.model.ChatMessageBean;
import app.chat.api.model.WhatsappInfo;
import app.util.DateUtils;
import app.util.DeviceInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.rishabhharit.roundedimageview.RoundedImageView;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtm.RtmMessage;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Adapter over a caller-owned list: getItemCount and bindMessage read mMsgList directly, so
 * changes the caller makes to that list need the usual notify calls before RecyclerView sees them.
 * Only one view type is used, since onCreateViewHolder ignores viewType and every layout variant
 * lives inside the same inflated row.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {
    public LayoutInflater mInflater;
    /**
     * Id of the chat partner, handed to every new MessageViewHolder so it can look up that user's
     * cached profile and avatar.
     */
    public String otherUserId;

    public List<ChatMessageBean> mMsgList;
    /**
     * Receives every row tap; each click handler checks it for null first, so a null listener
     * turns all taps into no-ops.
     */
    public MessageListener mMessageListener;

    /**
     * Adapter position of the voice message last tapped, or -1 before any tap; mp3 binds compare
     * against it to decide whether the sound animation plays or is cancelled.
     */
    public int selectedPosition=-1;

    /**
     * Stores the list and listener by reference; the layout inflater is taken from the context
     * once and reused for every row.
     */
    public ChatMessageAdapter(Context context, String userId, List<ChatMessageBean> msgList, MessageListener listener) {
        // The context is cast to Activity, so passing any other Context type fails here with
        // ClassCastException.
        this.mInflater = ((Activity) context).getLayoutInflater();
        this.otherUserId = userId;
        this.mMsgList = msgList;
        this.mMessageListener = listener;
    }

    /**
     * RecyclerView calls this for new and recycled holders alike; all work is delegated to
     * bindMessage.
     */
    @Override
    public void onBindViewHolder(ChatMessageAdapter.MessageViewHolder holder, final int position) {
        bindMessage(holder, position);
    }


    /**
     * Rebuilds one row from scratch: reset visibility and any pending countdown, attach click
     * handlers capturing this position and message, show the bubble for the message's kind and
     * side, then pick the left or right half of the row. Because holders are recycled, every step
     * must leave the views in a state that depends only on this message.
     */
    public final void bindMessage(final MessageViewHolder holder, final int position) {
        // A recycled holder still shows whatever bubble its previous message used, so every
        // optional view is hidden before one is turned back on below.
        holder.leftGiftLayout.setVisibility(View.GONE);
        holder.rightMessage.setVisibility(View.GONE);
        holder.rightGiftLayout.setVisibility(View.GONE);
        holder.leftMessage.setVisibility(View.GONE);
        holder.rightImage.setVisibility(View.GONE);
        holder.leftImage.setVisibility(View.GONE);
        holder.rightImagePlaceholder.setVisibility(View.GONE);
        holder.leftImagePlaceholder.setVisibility(View.GONE);
        holder.callLeftText.setVisibility(View.GONE);
        holder.callLeftTip.setVisibility(View.GONE);
        holder.leftTip.setVisibility(View.GONE);
        holder.rightTip.setVisibility(View.GONE);
        holder.callRightText.setVisibility(View.GONE);
        holder.callInviteLeftContainer.setVisibility(View.GONE);
        holder.whatsappLeftContainer.setVisibility(View.GONE);
        holder.gameLeftContainer.setVisibility(View.GONE);
        holder.chatupRightContainer.setVisibility(View.GONE);
        holder.chatupLeftContainer.setVisibility(View.GONE);
        holder.tipRightContainer.setVisibility(View.GONE);
        holder.callInviteRightContainer.setVisibility(View.GONE);
        holder.soundLeftContainer.setVisibility(View.GONE);
        holder.soundRightContainer.setVisibility(View.GONE);
        // A countdown Runnable from an earlier bind may still be queued on either timer view;
        // removing it from both stops a recycled row from rebinding itself for a message it no
        // longer shows.
        if(holder.callInviteTick!=null){
            holder.callInviteOtherTime.removeCallbacks(holder.callInviteTick);
            holder.callInviteSelfTime.removeCallbacks(holder.callInviteTick);
            holder.callInviteTick=null;
        }

        // Captured in every listener below, so a tap reports the message that was bound here, not
        // whatever the row shows later.
        final ChatMessageBean msgBean = mMsgList.get(position);

        // Tap on the whole row goes to onRowClick. lastClickTime is shared by all views of this
        // holder, so a tap within 1000 ms of any earlier accepted tap on the same row is dropped.
        // For example, a tap at t=5000 ms is accepted and one at t=5800 is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onRowClick(msgBean);
                }
            }
        });

        // Both gift layouts and both chatup containers report through onGiftClick, with the same
        // one-second guard as the row tap.
        holder.leftGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onGiftClick(msgBean);
                }
            }
        });

        holder.rightGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onGiftClick(msgBean);
                }
            }
        });
        holder.chatupLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onGiftClick(msgBean);
                }
            }
        });

        holder.chatupRightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onGiftClick(msgBean);
                }
            }
        });

        // Either avatar tap goes to onCallClick with this row's message.
        holder.leftHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onCallClick(msgBean);
                }
            }
        });

        holder.rightHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onCallClick(msgBean);
                }
            }
        });


        // Taps on the full-size picture on either side go to onCallInviteClick, not
        // onPictureClick.
        holder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onCallInviteClick(msgBean);
                }
            }
        });

        holder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onCallInviteClick(msgBean);
                }
            }
        });



        // The call status text on both sides reports through onTipClick, the same callback the
        // clickable "Call back now" span uses.
        holder.callRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onTipClick(msgBean);
                }
            }
        });

        holder.callLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onTipClick(msgBean);
                }
            }
        });


        // Unlock tap on a WhatsApp bubble. When the user's is_vip is anything other than 0, the
        // row is rebound instead of reporting the tap. The rebind redraws the number: the full
        // number appears only when is_vip is exactly 1, and the unlock view is disabled in that
        // case.
        holder.whatsappUnlockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               if(UserManager.getInstance().getUser().getIs_vip()!=0){
                   // Uses the position captured at bind time, so it refreshes whatever item sits
                   // at that index when the tap happens.
                   notifyItemChanged(position);
                   return;
               }
               if (mMessageListener != null) {

                   if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                       return;
                   }
                   holder.lastClickTime = System.currentTimeMillis(); // double click protection

                   mMessageListener.onItemClick(msgBean);
               }

            }
        });



        // The game bubble reports through onPictureClick.
        holder.gameLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onPictureClick(msgBean);
                }
            }

        });


        // The incoming call-invite bubble reports through onAvatarClick; the outgoing invite
        // bubble gets no handler here.
        holder.callInviteLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                        return;
                    }
                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onAvatarClick(msgBean);
                }
            }
        });


        // Voice taps record this row as selectedPosition and pass the Lottie view to the listener,
        // which can start it directly. They do not check the one-second guard, so repeated voice
        // taps all go through, but each one stamps lastClickTime and blocks other taps on the row
        // for a second.
        holder.soundLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    selectedPosition=position;

                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onSoundClick(msgBean, holder.soundLeftAnimation);
                }
            }
        });



        // Same as the incoming voice handler, but passes the right-side animation view.
        holder.soundRightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mMessageListener !=null){

                    selectedPosition=position;

                    holder.lastClickTime = System.currentTimeMillis(); // double click protection

                    mMessageListener.onSoundClick(msgBean, holder.soundRightAnimation);
                }
            }
        });

        RtmMessage rtmMsg = msgBean.getMessage();
        // Only RTM type 1 carries displayable content. Type 4 and every other type leave all
        // bubbles hidden from the reset above, so such a row shows only the empty left or right
        // frame.
        switch (rtmMsg.getMessageType()) {
            case 1: // text message


                boolean isBeSelf = msgBean.isBeSelf();
                // Incoming messages (not sent by the current user) fill the left-side views; the
                // else branch mirrors this for the right side.
                if(!isBeSelf){
                    //来的消息

                    ResponseParser responseParser=null;
                    // The RTM text is turned into a ChatMessage; its type and second type choose
                    // the bubble below.
                    ChatMessage message = responseParser.getMessage(rtmMsg.getText());

                    // A null result leaves the row with no bubble; the break exits the outer
                    // switch, so the left/right layout visibility at the end of the method still
                    // runs.
                    if(message==null){
                        break;
                    }
                    switch (message.getMessageType()){
                        // Plain text bubble. The reward tip appears only for a specific
                        // combination: the current user's is_zhubo is 2 and sex is 1, and the
                        // cached partner's sex is 2.
                        case normal:{
                            holder.leftMessage.setVisibility(View.VISIBLE);
                            holder.leftMessage.setText(message.getMessageDes());
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2) {
                                holder.leftTip.setVisibility(View.VISIBLE);
                                // The amount is chat_up_got_inr multiplied by rate_inr_to_usd with
                                // two decimals. For example 10 × 0.012 gives "reply+$0.12".
                                holder.leftTip.setText(String.format(Locale.getDefault(),"reply+$%.02f", UserManager.getInstance().appConfigVos.getChat_up_got_inr() * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                                // The icon is fixed at 15 dp square with a 2 dp gap, because
                                // setCompoundDrawables uses the bounds exactly as set.
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.zmqujaeprropyki);
                                drawable.setBounds(0, 0, DeviceInfo.dpToPx(15), DeviceInfo.dpToPx(15));
                                holder.leftTip.setCompoundDrawablePadding(DeviceInfo.dpToPx(2));
                                holder.leftTip.setCompoundDrawables(drawable,null,null,null);

                            }
                        }break;

                        // A chatup gift, drawn at full opacity while still pending and at 60% once
                        // it has reached a final state.
                        case gift:{
                            switch (message.getSecondType()){

                                // none falls through to the pending cases, so a gift with no state
                                // is drawn as pending.
                                case none:

                                case sending:
                                case during:
                                    holder.chatupLeftContainer.setAlpha(1);
                                    holder.chatupLeftContainer.setVisibility(View.VISIBLE);
                                    // getExtra() is dereferenced without a null check here, unlike
                                    // the outgoing text branch, so pending gifts are expected to
                                    // carry an extra. The value "chatup2" shows a bundled drawable
                                    // instead of loading the resource URL.
                                    if(message.getExtra().equals("chatup2")){

                                        holder.chatupLeftImage.setImageDrawable(MainApplication.getAppContext().getDrawable(R.drawable.ubeacslxytbfluwyktof));

                                    }else {
                                        Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()).into(holder.chatupLeftImage);
                                    }
                                    holder.leftTip.setVisibility(View.VISIBLE);
                                    holder.leftTip.setText("reply the message to recieve");
                                    // Clears any icon left on leftTip by a reward tip from an
                                    // earlier bind of this recycled holder. Hiding the view in the
                                    // reset does not remove compound drawables.
                                    holder.leftTip.setCompoundDrawables(null,null,null,null);
                                    break;

                                // Finished gifts (received, rejected or timed out) are shown
                                // dimmed with the loaded image and no tip text.
                                case recieved:
                                case rejected:
                                case overtime:

                                    holder.chatupLeftContainer.setAlpha(0.6f);
                                    holder.chatupLeftContainer.setVisibility(View.VISIBLE);

                                    Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()).into(holder.chatupLeftImage);
                                    break;
                            }


                        }break;

                        // Call record bubble. A rejected call is shown as a red "Missed Call";
                        // every other second type is shown as a grey "Call ended".
                        case video:{
                            holder.callLeftText.setVisibility(View.VISIBLE);
                            if(message.getSecondType()== ChatMessage.CallSecondType.rejected){
                                // Extra call-back prompt, only when the partner's cached sex is 1.
                                // It is skipped when the partner's profile was not yet cached at
                                // holder creation.
                                if(holder.otherUserInfo!=null && holder.otherUserInfo.getUser_info().getSex()==1){

                                    holder.callLeftTip.setVisibility(View.VISIBLE);
                                    String tip="";
                                    // nextInt(9) yields 0 to 8, so the switch value runs from 3 to
                                    // 11. Each bind may pick a different sentence, and the text
                                    // can change whenever the row is rebound.
                                    switch (new Random().nextInt(9)+3){
                                        case 0:
                                            tip = String.format(Locale.getDefault(),"%s %s from %s %s just wanted to meet you ",
                                                    holder.otherUserInfo.getUser_info().getOccupation(), holder.otherUserInfo.getUser_info().getNickname(),
                                                    holder.otherUserInfo.getUser_info().getCountry(), holder.otherUserInfo.getUser_info().getRegion());
                                            break;
                                        case 1:
                                            tip = String.format(Locale.getDefault(),"Would you like to speak to %s %s of %s %s ",
                                                    holder.otherUserInfo.getUser_info().getOccupation(), holder.otherUserInfo.getUser_info().getNickname(),
                                                    holder.otherUserInfo.getUser_info().getCountry(), holder.otherUserInfo.getUser_info().getRegion());
                                            break;
                                        case 2:

                                            tip = String.format(Locale.getDefault(),"%s, a %s just from %s %s area, has a good impression on you! ",
                                                    holder.otherUserInfo.getUser_info().getNickname(), holder.otherUserInfo.getUser_info().getOccupation(),
                                                    holder.otherUserInfo.getUser_info().getCountry(), holder.otherUserInfo.getUser_info().getRegion());

                                            break;

                                        case 3:
                                            tip = "I feel lost and lonely in a strange town alone.";
                                            break;
                                        case 4:
                                            tip ="I've always been petrified of being alone.";
                                            break;
                                        case 5:
                                            tip="Never in her life had she felt so alone, so abandoned.";
                                            break;
                                        case 6:
                                            tip="I am lonely and I am hurting.";
                                            break;
                                        case 7:
                                            tip="Since had you, my life is on longer lonely.";
                                            break;
                                        case 8:
                                            tip="I am lonely without you.";
                                            break;
                                        case 9:
                                            tip ="You are not alone, we are here with you.";
                                            break;
                                        case 10:
                                            tip ="I was so lonely till you came to me.";
                                            break;
                                        case 11:
                                            tip ="See you are not alone.";
                                            break;
                                    }
                                    // The clickable span covers only the appended ">>Call back
                                    // now", from tip.length() to the end. For a 24-character tip
                                    // that is characters 24 to 39. The span reports through
                                    // onTipClick with the usual one-second guard.
                                    String tipText=tip+">>Call back now";
                                    SpannableString spannedString = new SpannableString(tipText);
                                    // SPAN_EXCLUSIVE_EXCLUSIVE stops the clickable range from
                                    // spreading to text inserted at either edge.
                                    spannedString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {

                                            if(mMessageListener !=null){

                                                if (System.currentTimeMillis() - holder.lastClickTime <= 1000) { // 1 second
                                                    return;
                                                }
                                                holder.lastClickTime = System.currentTimeMillis(); // double click protection

                                                mMessageListener.onTipClick(msgBean);
                                            }
                                        }
                                    }, tip.length(), tipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    holder.callLeftTip.setText(spannedString);

                                    // 如果您需要超链接的功能，则必须要添加下面这行代码,不然不能实现点击事件
                                    holder.callLeftTip.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                // The missed-call icon keeps its intrinsic minimum size, unlike
                                // the reward-tip icon, which is forced to 15 dp.
                                holder.callLeftText.setText("Missed Call");
                                holder.callLeftText.setTextColor(Color.parseColor("#EE5656"));
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.gztfoshb);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                holder.callLeftText.setCompoundDrawables(drawable,null,null,null);
                            }else {
                                holder.callLeftText.setText("Call ended");
                                holder.callLeftText.setTextColor(Color.parseColor("#A0A0A0"));
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.axkrsuydkfcovtpe);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                holder.callLeftText.setCompoundDrawables(drawable,null,null,null);
                            }

                        }break;

                        // Picture bubble with two layers: a small variant of the image loads at
                        // high priority into the placeholder view, and the full image cross-fades
                        // in over it in leftImage.
                        case picture:{
                            holder.leftImagePlaceholder.setVisibility(View.VISIBLE);
                            holder.leftImage.setVisibility(View.VISIBLE);

                            RequestOptions options = new RequestOptions().priority(Priority.HIGH)
                                    .placeholder(R.drawable.qbvmipckwimhltcteqvhlquth);
                            // The placeholder view loads the same address with a suffix appended,
                            // falling back to a bundled drawable until it arrives.
                            Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()+"!20-20").apply(options).into(holder.leftImagePlaceholder);

                            RequestBuilder<Drawable> builder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce());
                            builder.transition(DrawableTransitionOptions.withCrossFade());
                            builder.into(holder.leftImage);


                            // Same reward-tip rule and amount as the text bubble.
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2) {

                                holder.leftTip.setVisibility(View.VISIBLE);
                                holder.leftTip.setText(String.format(Locale.getDefault(),"reply+$%.02f", UserManager.getInstance().appConfigVos.getChat_up_got_inr() * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.zmqujaeprropyki);
                                drawable.setBounds(0, 0, DeviceInfo.dpToPx(15), DeviceInfo.dpToPx(15));
                                holder.leftTip.setCompoundDrawablePadding(DeviceInfo.dpToPx(2));
                                holder.leftTip.setCompoundDrawables(drawable,null,null,null);

                            }

                        }break;


                        // The contact card is parsed from the message description; if parsing
                        // yields null, no WhatsApp bubble is shown.
                        case whatsapp:{
                            WhatsappInfo whatsappInfo =  responseParser.getWhatsapp(message.getMessageDes());
                            if(whatsappInfo!=null){
                                holder.whatsappLeftContainer.setVisibility(View.VISIBLE);
                                // Only an is_vip of exactly 1 reveals the whole number.
                                if(UserManager.getInstance().getUser().getIs_vip()==1){
                                    holder.whatsappLeftNumber.setText(whatsappInfo.getWhatsapp());
                                }else {
                                    // Other users see six asterisks followed by the number from
                                    // index 6 on; "9876543210" shows as "******3210". This expects
                                    // at least six characters.
                                    holder.whatsappLeftNumber.setText(String.format(Locale.getDefault(),"******%s",whatsappInfo.getWhatsapp().substring(6)));
                                }

                            }

                        }break;
                        // Call invitation that stays open for 180 seconds after the server
                        // received it. Once that has passed the bubble is deactivated and reads
                        // "End".
                        case invitecall:{
                            holder.callInviteLeftContainer.setVisibility(View.VISIBLE);
                            // Elapsed time in whole seconds, truncated by integer division. Both
                            // timestamps are treated as milliseconds.
                            if((DateUtils.currentTimeMillis()-rtmMsg.getServerReceivedTs())/1000>=180){
                                holder.callInviteLeftContainer.setActivated(false);
                                holder.callInviteOtherTime.setText("End");
                            }else {
                                holder.callInviteLeftContainer.setActivated(true);
                                // Remaining seconds, for example 180 − 42 = 138 when the invite
                                // arrived 42.7 s ago.
                                holder.callInviteOtherTime.setText(""+(180-(DateUtils.currentTimeMillis()-(rtmMsg.getServerReceivedTs()))/1000));
                                // The tick just rebinds the row. Each rebind removes the previous
                                // tick, recomputes the remaining time and posts a new tick, which
                                // produces a once-per-second countdown until the 180-second check
                                // switches the row to "End" and stops posting.
                                holder.callInviteTick = new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.v("zxcv",DateUtils.currentTimeSeconds()+"::::"+rtmMsg.getServerReceivedTs());
                                        // Looked up at run time rather than captured, because the
                                        // row may have moved or been removed since it was bound;
                                        // NO_POSITION means it is gone and nothing is refreshed.
                                        int currentPosition = holder.getAdapterPosition();
                                        if(currentPosition != RecyclerView.NO_POSITION){
                                            notifyItemChanged(currentPosition);
                                        }
                                    }
                                };
                                // Posted on the same view the next bind removes it from; both must
                                // stay in step or old ticks keep firing.
                                holder.callInviteOtherTime.postDelayed(holder.callInviteTick,1000);
                            }



                        }break;
                        // The game bubble has no per-message content; it is only made visible.
                        case game:{
                            holder.gameLeftContainer.setVisibility(View.VISIBLE);
                        }break;

                        case mp3:{
                            //播放动画
                            if(position==selectedPosition){
                                // Only the row matching selectedPosition animates, so tapping
                                // another voice message stops this one on its next rebind.
                                holder.soundLeftAnimation.playAnimation();
                            }else{
                                holder.soundLeftAnimation.cancelAnimation();
                            }

                            // The description holds the clip length shown with a trailing double
                            // quote, for example "5\"".
                            holder.soundLeftContainer.setVisibility(View.VISIBLE);
                            if(message.getMessageDes()!=null && message.getMessageDes().length()>0){
                                holder.soundLeftText.setText(String.format(Locale.getDefault(),"%s\"", message.getMessageDes()));
                                // The description must parse as a number, since Float.valueOf
                                // throws on anything else.
                                float wid = Float.valueOf(message.getMessageDes());
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.soundLeftText.getLayoutParams(); //取控件textView当前的布局参数
                                // The bubble widens with the clip: 3 dp per unit plus 10 dp, so
                                // "5" gives dpToPx(25).
                                params.width = DeviceInfo.dpToPx(wid*3+10);
                                holder.soundLeftText.setLayoutParams(params);
                            }
                            // Same reward-tip rule as the incoming text bubble.
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2) {

                                holder.leftTip.setVisibility(View.VISIBLE);
                                holder.leftTip.setText(String.format(Locale.getDefault(),"reply+$%.02f", UserManager.getInstance().appConfigVos.getChat_up_got_inr() * UserManager.getInstance().appConfigVos.getRate_inr_to_usd()));
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.zmqujaeprropyki);
                                drawable.setBounds(0, 0, DeviceInfo.dpToPx(15), DeviceInfo.dpToPx(15));
                                holder.leftTip.setCompoundDrawablePadding(DeviceInfo.dpToPx(2));
                                holder.leftTip.setCompoundDrawables(drawable,null,null,null);

                            }
                        }
                    }
                }else{

                    //发出的消息

                    ResponseParser responseParser=null;
                    // Outgoing messages go through the same parsing, and a null result likewise
                    // leaves the row empty.
                    ChatMessage message = responseParser.getMessage(rtmMsg.getText());

                    if(message==null){
                        break;
                    }
                    switch (message.getMessageType()){

                        // Outgoing text. The "earned" line needs both the reward condition and a
                        // positive earned value, for example 0.5 shows "earned $0.50". The
                        // attached gift image depends only on isGift.
                        case normal:{
                            holder.rightMessage.setVisibility(View.VISIBLE);
                            holder.rightMessage.setText(message.getMessageDes());
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2
                                    ) {
                                if(message.earned>0){
                                    holder.rightTip.setVisibility(View.VISIBLE);
                                    holder.rightTip.setText(String.format(Locale.getDefault(),"has replied the message, earned $%.2f",message.earned));
                                }

                            }

                            if(message.isGift){
                                holder.tipRightContainer.setVisibility(View.VISIBLE);

                                // This branch checks getExtra() for null before comparing.
                                // "chatup2" loads a suffixed variant with a bundled placeholder;
                                // any other extra loads the plain resource URL.
                                if(message.getExtra()!=null && message.getExtra().equals("chatup2")){

                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.ubeacslxytbfluwyktof);

                                    RequestBuilder<Drawable> tipBuilder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()+"!90-90");
                                    tipBuilder.transition(DrawableTransitionOptions.withCrossFade());
                                    tipBuilder.apply(options).into(holder.tipRightImage);
                                }else {
                                    RequestBuilder<Drawable> tipBuilder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce());
                                    tipBuilder.transition(DrawableTransitionOptions.withCrossFade());
                                    tipBuilder.into(holder.tipRightImage);
                                }
                            }
                        }break;

                        // Outgoing chatup gift, same state rules as the incoming one but without
                        // the reply prompt.
                        case gift:{
                            switch (message.getSecondType()){
                                case none:

                                case sending:
                                case during:
                                    holder.chatupRightContainer.setAlpha(1);
                                    holder.chatupRightContainer.setVisibility(View.VISIBLE);
                                    // As on the left, getExtra() is dereferenced without a null
                                    // check for pending gifts.
                                    if(message.getExtra().equals("chatup2")){

                                        holder.chatupRightImage.setImageDrawable(MainApplication.getAppContext().getDrawable(R.drawable.ubeacslxytbfluwyktof));

                                    }else {
                                        Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()).into(holder.chatupRightImage);
                                    }
                                    break;

                                case recieved:
                                case rejected:
                                case overtime:

                                    holder.chatupRightContainer.setAlpha(0.6f);
                                    holder.chatupRightContainer.setVisibility(View.VISIBLE);

                                   Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()).into(holder.chatupRightImage);
                                    break;
                            }


                        }break;

                        // Outgoing picture, loaded in the same two layers as the incoming one.
                        case picture:{

                            holder.rightImagePlaceholder.setVisibility(View.VISIBLE);
                            holder.rightImage.setVisibility(View.VISIBLE);

                            RequestOptions options = new RequestOptions().priority(Priority.HIGH)
                                    .placeholder(R.drawable.qbvmipckwimhltcteqvhlquth);
                            Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()+"!20-20").apply(options).into(holder.rightImagePlaceholder);

                            RequestBuilder<Drawable> builder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce());
                            builder.transition(DrawableTransitionOptions.withCrossFade());
                            builder.into(holder.rightImage);


                            // Earned line shown under the same rule as outgoing text.
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2
                                    ) {
                                if(message.earned>0){
                                    holder.rightTip.setVisibility(View.VISIBLE);
                                    holder.rightTip.setText(String.format(Locale.getDefault(),"has replied the message, earned $%.2f",message.earned));
                                }

                            }

                            // Unlike outgoing text and voice, the gift image here is shown only
                            // when the reward condition also holds, and it always loads the
                            // unsuffixed resource URL.
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2
                                     ) {

                                if(message.isGift) {
                                    holder.tipRightContainer.setVisibility(View.VISIBLE);
                                    RequestBuilder<Drawable> tipBuilder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce());
                                    tipBuilder.transition(DrawableTransitionOptions.withCrossFade());
                                    tipBuilder.into(holder.tipRightImage);

                                }
                            }
                        }break;
                        // Outgoing call invitation, with the same 180-second window and
                        // self-rescheduling tick as the incoming one, but posted on
                        // callInviteSelfTime.
                        case invitecall:{
                            holder.callInviteRightContainer.setVisibility(View.VISIBLE);
                            if((DateUtils.currentTimeMillis()-rtmMsg.getServerReceivedTs())/1000>=180){
                                holder.callInviteRightContainer.setActivated(false);
                                holder.callInviteSelfTime.setText("End");
                            }else {
                                holder.callInviteRightContainer.setActivated(true);
                                holder.callInviteSelfTime.setText(""+(180-(DateUtils.currentTimeMillis()-(rtmMsg.getServerReceivedTs()))/1000));
                                // This tick is stored in the same holder field as the incoming
                                // one, so the reset at the top of the bind clears whichever one is
                                // pending.
                                holder.callInviteTick = new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.v("zxcv",DateUtils.currentTimeSeconds()+"::::"+rtmMsg.getServerReceivedTs());
                                        int currentPosition = holder.getAdapterPosition();
                                        if(currentPosition != RecyclerView.NO_POSITION){
                                            notifyItemChanged(currentPosition);
                                        }
                                    }
                                };
                                holder.callInviteSelfTime.postDelayed(holder.callInviteTick,1000);
                            }

                        }break;

                        // Outgoing call record, with the same rejected-versus-other split as the
                        // incoming one but never the call-back prompt.
                        case video:{
                             holder.callRightText.setVisibility(View.VISIBLE);
                            if(message.getSecondType()== ChatMessage.CallSecondType.rejected){
                                holder.callRightText.setText("Missed Call");
                                holder.callRightText.setTextColor(Color.parseColor("#EE5656"));
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.gztfoshb);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                holder.callRightText.setCompoundDrawables(drawable,null,null,null);
                            }else {
                                holder.callRightText.setText("Call ended");
                                holder.callRightText.setTextColor(Color.parseColor("#A0A0A0"));
                                Drawable drawable = MainApplication.getAppContext().getResources().getDrawable(R.drawable.axkrsuydkfcovtpe);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                holder.callRightText.setCompoundDrawables(drawable,null,null,null);
                            }

                        }break;

                        // Outgoing voice: same animation choice and width formula as the incoming
                        // one, plus the earned line and gift image used by outgoing text.
                        case mp3:{
                            //播放动画
                            if(position==selectedPosition){
                                holder.soundRightAnimation.playAnimation();
                            }else{
                                holder.soundRightAnimation.cancelAnimation();
                            }

                            holder.soundRightContainer.setVisibility(View.VISIBLE);
                            if(message.getMessageDes()!=null && message.getMessageDes().length()>0){
                                holder.soundRightText.setText(String.format(Locale.getDefault(),"%s\"", message.getMessageDes()));
                                float wid = Float.valueOf(message.getMessageDes());
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.soundRightText.getLayoutParams(); //取控件textView当前的布局参数
                                // Clip length "12" gives 12 × 3 + 10 = 46 dp.
                                params.width = DeviceInfo.dpToPx(wid*3+10);
                                holder.soundRightText.setLayoutParams(params);
                            }
                            if (UserManager.getInstance().getUser().getIs_zhubo() == 2
                                    && UserManager.getInstance().getUser().getSex() == 1
                                    && holder.otherUserInfo != null && holder.otherUserInfo.getUser_info().getSex() == 2
                            ) {
                                if(message.earned>0){
                                    holder.rightTip.setVisibility(View.VISIBLE);
                                    holder.rightTip.setText(String.format(Locale.getDefault(),"has replied the message, earned $%.2f",message.earned));
                                }

                            }
                            if(message.isGift){
                                holder.tipRightContainer.setVisibility(View.VISIBLE);

                                if(message.getExtra()!=null && message.getExtra().equals("chatup2")){

                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.ubeacslxytbfluwyktof);

                                    RequestBuilder<Drawable> tipBuilder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce()+"!90-90");
                                    tipBuilder.transition(DrawableTransitionOptions.withCrossFade());
                                    tipBuilder.apply(options).into(holder.tipRightImage);
                                }else {
                                    RequestBuilder<Drawable> tipBuilder = Glide.with(MainApplication.getAppContext()).load(message.getMessageResouce());
                                    tipBuilder.transition(DrawableTransitionOptions.withCrossFade());
                                    tipBuilder.into(holder.tipRightImage);
                                }
                            }
                        }
                    }

                }



                break;

            // Only re-hides the two text views, which the reset already hid; no bubble is shown
            // for this type.
            case 4: // image message

                holder.rightMessage.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);

                break;

            default:
                break;
        }


        // Runs for every message type, including the early breaks taken on a null parse, so both
        // halves of the row are always decided here.
        boolean isVip = (UserManager.getInstance().getUser().getIs_vip() == 1);
        // The unlock control is disabled only for an is_vip of exactly 1, matching when the full
        // number is shown.
        holder.whatsappUnlockText.setEnabled(isVip?false:true);
        // Only one half of the row is visible at a time, so bubbles set up on the other side stay
        // hidden even if they were made visible.
        holder.rightLayout.setVisibility(msgBean.isBeSelf() ? View.VISIBLE : View.GONE);
        holder.leftLayout.setVisibility(msgBean.isBeSelf() ? View.GONE : View.VISIBLE);


    }


    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    @Override
    public ChatMessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                   int viewType) {
        // Every holder gets the same partner id, so all rows share one conversation partner's
        // profile and avatar.
        View view = mInflater.inflate(R.layout.qpfy, viewGroup, false);
        return new MessageViewHolder(view,otherUserId);
    }

    /**
     * Callbacks for taps inside a row, each handed the message of the tapped row. Several names do
     * not match the view that triggers them: avatars call onCallClick, pictures call
     * onCallInviteClick and the game bubble calls onPictureClick.
     */
    public interface MessageListener {
        void onItemClick(ChatMessageBean messageBean);

        /**
         * Also receives the tapped side's animation view, so the listener can start it without
         * waiting for a rebind.
         */
        void onSoundClick(ChatMessageBean messageBean, LottieAnimationView lottieAnimationView);

        void onAvatarClick(ChatMessageBean messageBean);
        void onTipClick(ChatMessageBean messageBean);
        void onCallClick(ChatMessageBean messageBean);  //点击头像
        void onRowClick(ChatMessageBean messageBean);  //点击整行
        void onCallInviteClick(ChatMessageBean messageBean);  //点击图片
        void onPictureClick(ChatMessageBean messageBean); //点击游戏消息盒子
        void onGiftClick(ChatMessageBean messages); //点击gift item盒子
    }

    /**
     * Caches every view of the all-in-one row and loads both users' avatars and names at creation
     * time rather than per bind. Its otherUserInfo is then read during every bind of this holder.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
       /**
        * Time of the last accepted tap on any view of this holder, in System.currentTimeMillis
        * units; 0 lets the first tap through.
        */
       public long lastClickTime=0;
        public CircleImageView leftHead;    // 左边角色头像
        public CircleImageView rightHead;   // 右边角色头像

        public LinearLayout soundLeftContainer;   // 左边收到语音消息
        public TextView soundLeftText;
        public LinearLayout soundRightContainer;   // 右边发出语音消息
        public TextView soundRightText;
        public RelativeLayout leftLayout;  // 左边消息模块
        public RelativeLayout rightLayout; // 右边消息模块
        public TextView leftMessage;      // 左边消息文本
        public TextView rightMessage;     // 右边消息文本

        public LinearLayout whatsappLeftContainer;         // whatsapp信息模块
        public CircleImageView whatsappLeftHead;    // whatsapp头像
        public TextView whatsappLeftName;    // whatsapp名称
        public TextView whatsappLeftNumber;    // whatsapp号码
        public TextView whatsappUnlockText;    // 解锁提示

        public RelativeLayout leftGiftLayout;  // 左边礼物模块
        public RelativeLayout rightGiftLayout; // 右边礼物模块

        public LinearLayout chatupLeftContainer;   // 左边收到chatup礼物
        public LinearLayout chatupRightContainer;   // 右边发出chatup礼物
        public LinearLayout tipRightContainer;   // 右边补充的tip模块
        public ImageView tipRightImage;  //右边补充的tip礼物

        public RoundedImageView leftImage; //左边图片
        public RoundedImageView leftImagePlaceholder;    //左边模糊图片
        public RoundedImageView rightImage; //右边图片
        public RoundedImageView rightImagePlaceholder;    //右边模糊图片

        public ImageView chatupLeftImage; //左边chatup图片
        public ImageView chatupRightImage; //右边chatup图片


        public TextView callLeftText; //左边视频消息文本
        public TextView callLeftTip; //左边视频消息提示

        public TextView leftTip; //左边补充的tip
        public TextView rightTip; //右边补充的tip


        public TextView callRightText; //右边视频消息文本

        public LinearLayout gameLeftContainer;         // 游戏内容模块
        public LottieAnimationView soundLeftAnimation;          // 语音动画
        public LottieAnimationView soundRightAnimation;          // 语音动画
        /**
         * Partner profile cached for this holder. It stays null when no partner id was given or
         * nothing was cached yet, and then every reward-tip and call-back check fails. The
         * asynchronous request below may fill it in later.
         */
        public CachedUserInfo otherUserInfo;

        public LinearLayout callInviteRightContainer;   // 右边呼叫消息模块
        public CircleImageView callInviteSelfHead;    // 自己头像
        public TextView callInviteSelfName;    // 自己名称
        public TextView callInviteSelfTime;    // 时间
        public LinearLayout callInviteLeftContainer;         // 呼叫模块
        public CircleImageView callInviteOtherHead;    // 对方头像
        public TextView callInviteOtherName;    // 对方名称
        public TextView callInviteOtherTime;    // 时间
        /**
         * Pending countdown posted by the last call-invite bind, or null. bindMessage removes it
         * before rebinding so that only one tick per holder is ever queued.
         */
        public Runnable callInviteTick;
        public MessageViewHolder(View itemView, String otherUserID) {
            super(itemView);
            // Several lookups below are kept only in locals or discarded. Only the fields are used
            // by bindMessage.
            tipRightContainer=itemView.findViewById(R.id.item_chatup_tip_r);
            tipRightImage=itemView.findViewById(R.id.img_chatup_tip_r);
            chatupRightContainer=itemView.findViewById(R.id.item_chatup_r);
            chatupRightImage=itemView.findViewById(R.id.img_chatup_r);
            TextView tvChatupR = itemView.findViewById(R.id.tv_chatup_r);

            callInviteRightContainer=itemView.findViewById(R.id.ll_callInvite_r);
            callInviteSelfHead=itemView.findViewById(R.id.head_callInvite_self);
            callInviteSelfName=itemView.findViewById(R.id.tv_name_callInvite_self);
            callInviteSelfTime=itemView.findViewById(R.id.tv_time_callInvite_self);

            chatupLeftContainer=itemView.findViewById(R.id.item_chatup_l);
            chatupLeftImage=itemView.findViewById(R.id.img_chatup_l);
            TextView tvChatupL = itemView.findViewById(R.id.tv_chatup_l);
            leftHead = itemView.findViewById(R.id.item_header_l);
            leftMessage = itemView.findViewById(R.id.item_msg_l);
            rightHead = itemView.findViewById(R.id.item_header_r);
            rightMessage = itemView.findViewById(R.id.item_msg_r);
            leftLayout = itemView.findViewById(R.id.item_layout_l);
            rightLayout = itemView.findViewById(R.id.item_layout_r);
            leftGiftLayout = itemView.findViewById(R.id.item_gift_l);
            rightGiftLayout = itemView.findViewById(R.id.item_gift_r);

            ImageView leftGiftImage = itemView.findViewById(R.id.img_gift_l);
            ImageView rightGiftImage = itemView.findViewById(R.id.img_gift_r);
            TextView thisTextRight = itemView.findViewById(R.id.tv_this_r);
            TextView forYouTextRight = itemView.findViewById(R.id.tv_for_you_r);
            TextView giftNameRight = itemView.findViewById(R.id.tv_gift_name_r);
            TextView thisTextLeft = itemView.findViewById(R.id.tv_this_l);
            TextView forYouTextLeft = itemView.findViewById(R.id.tv_for_you_l);
            TextView giftNameLeft = itemView.findViewById(R.id.tv_gift_name_l);
            TextView giftStateRight = itemView.findViewById(R.id.gift_state_r);
            TextView giftStateLeft = itemView.findViewById(R.id.gift_state_l);

            TextView leftSloganText = itemView.findViewById(R.id.tv_gift_slogan_l);
            TextView rightSloanText = itemView.findViewById(R.id.tv_gift_slogan_r);



            itemView.findViewById(R.id.gift_line_r);

            leftImage = itemView.findViewById(R.id.item_image_l);
            leftImagePlaceholder = itemView.findViewById(R.id.item_image_l_placeholder);
            rightImage = itemView.findViewById(R.id.item_image_r);
            rightImagePlaceholder = itemView.findViewById(R.id.item_image_r_placeholder);

            callRightText=itemView.findViewById(R.id.tv_call_r);
            callLeftText=itemView.findViewById(R.id.tv_call_l);
            callLeftTip=itemView.findViewById(R.id.tv_call_l_tip);

            leftTip=itemView.findViewById(R.id.tv_l_tip);
            rightTip=itemView.findViewById(R.id.tv_r_tip);

            whatsappLeftContainer = itemView.findViewById(R.id.item_whatsapp_l);        // whatsapp模块
            gameLeftContainer = itemView.findViewById(R.id.item_game_l);        // 游戏模块
            callInviteLeftContainer=itemView.findViewById(R.id.ll_callInvite_l);

            whatsappLeftHead=itemView.findViewById(R.id.head_whatsapp_l);
            whatsappLeftName=itemView.findViewById(R.id.tv_name_whatsapp_l);
            whatsappLeftNumber=itemView.findViewById(R.id.tv_number_whatsapp_l);
            whatsappUnlockText=itemView.findViewById(R.id.tv_unlock_whatsapp_l);

            callInviteOtherHead=itemView.findViewById(R.id.head_callInvite_other);
            callInviteOtherName=itemView.findViewById(R.id.tv_name_callInvite_other);
            callInviteOtherTime=itemView.findViewById(R.id.tv_time_callInvite_other);

            soundRightContainer=itemView.findViewById(R.id.item_sound_r);
            soundRightText=itemView.findViewById(R.id.tv_sound_r);
            soundLeftContainer=itemView.findViewById(R.id.item_sound_l);
            soundLeftText=itemView.findViewById(R.id.tv_sound_l);
            soundLeftAnimation=itemView.findViewById(R.id.lottie_sound_l);
            soundRightAnimation=itemView.findViewById(R.id.lottie_sound_r);

            // Own avatar and nickname come from UserManager right away when its info is ready.
            // Otherwise they are requested and filled in on success, with a placeholder image
            // shown meanwhile.
            if(UserManager.getInstance().isInfoReady()){
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.nvujdrxslwezdrxtfz);

                Glide.with(MainApplication.getAppContext()).load(UserManager.getInstance().getUser().getAvatar()).apply(options).into(rightHead);
                Glide.with(MainApplication.getAppContext()).load(UserManager.getInstance().getUser().getAvatar()).apply(options).into(callInviteSelfHead);
                callInviteSelfName.setText(String.format(Locale.getDefault(),"%s",UserManager.getInstance().getUser().getNickname()));
            }else {

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.nvujdrxslwezdrxtfz);

               // The success callback reads the user again from UserManager rather than parsing
               // the response, so it relies on the request having updated that shared state.
               UserManager.getInstance().requestMineUserInfo(new ApiCallback() {
                   @Override
                   public void success(String response) {


                       Glide.with(MainApplication.getAppContext()).load(UserManager.getInstance().getUser().getAvatar()).apply(options).into(rightHead);
                       Glide.with(MainApplication.getAppContext()).load(UserManager.getInstance().getUser().getAvatar()).apply(options).into(callInviteSelfHead);
                       callInviteSelfName.setText(String.format(Locale.getDefault(),"%s",UserManager.getInstance().getUser().getNickname()));
                   }
               });

            }


            // Without a partner id the holder keeps no partner profile, and left-side avatars and
            // names stay as laid out.
            if(otherUserID==null){
                return;
            }

            // Cache first: when a profile is cached, the partner's avatar goes to the row avatar,
            // the WhatsApp card and the call-invite card, and the nickname fills both cards.
            // Nothing is filled if the cached entry lacks user info or an avatar.
            otherUserInfo=UserManager.getInstance().fetchCachedOtherUserInfo(otherUserID);
            if(otherUserInfo!=null){
                if(otherUserInfo.getUser_info()!=null && otherUserInfo.getUser_info().getAvatar()!=null){

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.nvujdrxslwezdrxtfz);
                    Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).apply(options).into(leftHead);
                    Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).apply(options).into(whatsappLeftHead);
                    Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).apply(options).into(callInviteOtherHead);
                    whatsappLeftName.setText(otherUserInfo.getUser_info().getNickname());
                    callInviteOtherName.setText(String.format(Locale.getDefault(),"%s",otherUserInfo.getUser_info().getNickname()));

                }


            }else {

                // On a cache miss the profile is requested and the views are filled once the cache
                // is re-read on success. Rows bound before that callback saw a null otherUserInfo.
                UserManager.getInstance().requestOtherUserInfo(otherUserID,new ApiCallback() {
                    @Override
                    public void success(String response) {

                        // Re-reading the cache assigns the holder field, so later binds of this
                        // holder see the profile and can show reward tips.
                        otherUserInfo=UserManager.getInstance().fetchCachedOtherUserInfo(otherUserID);
                        if(otherUserInfo!=null && otherUserInfo.getUser_info()!=null && otherUserInfo.getUser_info().getAvatar()!=null){

                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.nvujdrxslwezdrxtfz);

                            Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).apply(options).into(leftHead);
                            Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).apply(options).into(whatsappLeftHead);
                            Glide.with(MainApplication.getAppContext()).load(otherUserInfo.getUser_info().getAvatar()).apply(options).into(callInviteOtherHead);
                            whatsappLeftName.setText(otherUserInfo.getUser_info().getNickname());
                            callInviteOtherName.setText(String.format(Locale.getDefault(),"%s",otherUserInfo.getUser_info().getNickname()));

                        }
                    }
                });


            }


        }
    }
}
