/*
 * Checks hold-to-record voice messages in the chat. The touch helper sends single-pointer events
 * at x 10 to the voice button: first with too little intimacy, which opens the Intimacy page, then
 * a slide up that cancels, then a plain hold and release that sends. Intimacy is raised between
 * those steps by posting a gift to the server and refreshing the cached peer info that the chat
 * reads.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.chat.api.ResponseParser;
import app.chat.api.model.ChatMessage;
import server.ServerStandIn;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static void touch(View button, int action, float y) {
        // The down time and event time are both now. The y coordinate is relative to the button,
        // so a negative y is above it.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void holdToRecordSendsVoiceSlideUpCancels() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        MessagesTabTest.Peer asha = new MessagesTabTest.Peer("11325");
        ChatActivity chat = ChatTest.openFromMessages(main, asha, me, "Hello there");
        AppRun.until(() -> chat.otherUser != null, 5000);
        // The input toggle swaps the text field for the voice button.
        chat.findViewById(R.id.img_input).performClick();
        assertEquals(View.VISIBLE, chat.voiceButton.getVisibility());

        // too little intimacy for voice: the Intimacy page
        ChatTest.buy(me, "22");
        AppRun.until(() -> UserManager.getInstance().getUser().getDiamond() == 500, 5000);
        touch(chat.voiceButton, MotionEvent.ACTION_DOWN, 10);
        assertEquals("Intimacy", ChatTest.pageOf(shadowOf(chat).getNextStartedActivity()));
        // Releases the press so the button is back in its idle state before the next hold.
        touch(chat.voiceButton, MotionEvent.ACTION_UP, 10);

        // an earlier gift warms the pair up
        HttpURLConnection gift = (HttpURLConnection) new URL(ServerStandIn.start() + "/gift/send").openConnection();
        gift.setDoOutput(true);
        // A gift posted to the server raises the pair's intimacy, which the next step waits for.
        gift.getOutputStream().write(("from_user=" + me + "&to_user=11325&gift_id=4").getBytes());
        assertEquals(200, gift.getResponseCode());
        UserManager.getInstance().requestOtherUserInfo("11325", null);
        // Waits until the refreshed cache shows an intimacy of at least 5.
        AppRun.until(() -> UserManager.getInstance().fetchCachedOtherUserInfo("11325").getUser_info().getIntimate() >= 5, 5000);
        // The chat keeps its own reference to the peer's info, so it is swapped for the refreshed
        // one by hand.
        chat.otherUser = UserManager.getInstance().fetchCachedOtherUserInfo("11325");

        // slide up while holding: cancelled, nothing sent
        touch(chat.voiceButton, MotionEvent.ACTION_DOWN, 10);
        // Moving to y -50, above the button, while still pressed marks the recording as cancelled,
        // so the release sends nothing.
        touch(chat.voiceButton, MotionEvent.ACTION_MOVE, -50);
        touch(chat.voiceButton, MotionEvent.ACTION_UP, -50);
        AppRun.until(() -> true, 0);
        assertEquals(0, asha.received.size());

        // hold and release: the recording is uploaded and sent as a voice message
        touch(chat.voiceButton, MotionEvent.ACTION_DOWN, 10);
        // Writes 64 zero bytes at the path named by chat.audioFileName under external storage, so
        // the release has a file to upload.
        Files.write(new File(Environment.getExternalStorageDirectory(), chat.audioFileName).toPath(), new byte[64]);
        touch(chat.voiceButton, MotionEvent.ACTION_MOVE, 10);
        touch(chat.voiceButton, MotionEvent.ACTION_UP, 10);
        AppRun.until(() -> asha.received.size() == 1, 5000);
        ChatMessage voice = ResponseParser.getMessage(asha.received.get(0));
        assertEquals(ChatMessage.MessageType.mp3, voice.getMessageType());
        // A send that is allowed opens no gate page.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
