/*
 * Checks that an image sent by a peer appears in the chat, opens full size when tapped, and hides
 * again when the full-size view is tapped. A 40 by 40 PNG is written to the chat's cache directory
 * and uploaded through the peer's RTM client. Only in the upload's success callback is the
 * resulting image message sent to the current user.
 */
package com.tortaren.chat;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.social.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmRequestId;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void imageFromPeerOpensBig() throws Exception {
        MainActivity main = (MainActivity) AppRun.start();
        String me = UserManager.getInstance().getUser().getUser_id();
        MessagesTabTest.Peer asha = new MessagesTabTest.Peer("11325");
        ChatActivity chat = ChatTest.openFromMessages(main, asha, me, "A photo for you");
        // A real PNG file is needed, because the peer's client uploads from this path before it
        // can build an image message.
        File file = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload is asynchronous and the send happens only in onSuccess. onFailure does
        // nothing, so a failed upload shows only as the wait below timing out.
        asha.client.createImageMessageByUploading(file.getPath(), new RtmRequestId(), new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(RtmImageMessage image) {
                asha.client.sendMessageToPeer(me, image, null, null);
            }

            @Override
            public void onFailure(ErrorInfo error) {
            }
        });
        // Polls the newest message in the chat until its type reads 4, for up to five seconds.
        AppRun.until(() -> chat.messages.get(chat.messages.size() - 1).getMessage().getMessageType() == 4, 5000);
        // The tall layout binds every message row, so child index messages.size() - 1 is the
        // newest message's row.
        ChatTest.rows(chat);
        chat.messageList.getChildAt(chat.messages.size() - 1).performClick();
        AppRun.until(() -> chat.bigImage.getVisibility() == View.VISIBLE, 5000);
        chat.bigImage.performClick();
        // A tap on the full-size view hides it straight away, without any wait.
        assertEquals(View.GONE, chat.bigImage.getVisibility());
    }
}
