package app.chat.call;

import android.app.Activity;
import android.content.Intent;

import app.ui.ActivityStack;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.VideoCallActivity;

/**
 * Opens the dial screen as caller (role 0) for one peer, on a channel named after the caller.
 */
public class AnchorChatStarter {

    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void start(String peerId) {
        // Only one call screen at a time; a call screen that hands over removes itself first.
        if (ActivityStack.hasCallActivity()) {
            return;
        }
        Intent intent = new Intent(activity, VideoCallActivity.class);
        intent.putExtra("key-calling-channel", UserManager.getInstance().getUser().getUser_id());
        intent.putExtra("key-calling-peer", peerId);
        intent.putExtra("key-calling-role", 0);
        activity.startActivity(intent);
    }
}
