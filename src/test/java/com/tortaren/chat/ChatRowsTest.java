/*
 * Checks media rows in the chat: a picture tap gated to the VIP page, a voice row that plays its
 * file, and a second login with the same user id that ends the chat. The peer sends a picture
 * message and an mp3 message built by media(), each pointing at a file served by the server from
 * ServerStandIn.start(). The test then works through the bound view holders at positions 1 and 2.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.chat.api.model.ChatMessage;
import app.chat.list.ChatMessageAdapter;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * Builds a message of the given type whose messageResouce is the file URL. The source, second
     * type and description are fixed, so only the type and URL vary between the two rows.
     */
    static ChatMessage media(ChatMessage.MessageType type, String url) {
        ChatMessage message = new ChatMessage();
        message.setMessageType(type);
        message.setMessageSource(ChatMessage.MessageSource.message);
        message.setSecondType(ChatMessage.CallSecondType.none);
        message.setMessageDes("3");
        message.messageResouce = url;
        return message;
    }

    @Test
    public void pictureNeedsVipVoicePlaysRemoteLoginEndsChat() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        MessagesTabTest.Peer asha = new MessagesTabTest.Peer("11325");
        ChatActivity chat = ChatTest.openFromMessages(main, asha, me, "Hello there");
        // Returns the server's base URL, and the file URLs below are built on it.
        String base = ServerStandIn.start();
        asha.send(me, media(ChatMessage.MessageType.picture, base + "/files/avatar.png"));
        asha.send(me, media(ChatMessage.MessageType.mp3, base + "/files/video.mp4"));
        // Three messages: the opening text from openFromMessages, then the picture, then the voice
        // message, in the order they were sent.
        AppRun.until(() -> chat.messages.size() == 3, 5000);
        ChatTest.rows(chat);
        // Positions 1 and 2 follow that send order, and both holders exist only because
        // ChatTest.rows laid out every row.
        ChatMessageAdapter.MessageViewHolder picture = (ChatMessageAdapter.MessageViewHolder) chat.messageList.findViewHolderForAdapterPosition(1);
        ChatMessageAdapter.MessageViewHolder voice = (ChatMessageAdapter.MessageViewHolder) chat.messageList.findViewHolderForAdapterPosition(2);

        picture.leftImage.performClick();
        // The user has bought nothing, so tapping the picture opens the VIP page instead of
        // showing it.
        assertEquals("VideoOpenVIP", ChatTest.pageOf(shadowOf(chat).getNextStartedActivity()));

        // the device plays the file: Robolectric's media player is told its length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/files/video.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voice.soundLeftContainer.performClick();
        // The tap records which file is playing and which row's animation runs, so a later tap can
        // stop the right one.
        assertEquals(base + "/files/video.mp4", chat.audioUrl);
        assertEquals(voice.soundLeftAnimation, chat.voiceAnimation);
        AppRun.until(() -> chat.videoView.isPlaying(), 3000);

        // the same user logging in elsewhere ends the chat
        new MessagesTabTest.Peer(me);
        AppRun.until(chat::isFinishing, 3000);
        assertEquals(1, shadowOf(chat).getResultCode());
    }
}
