package com.tortaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.call.VideoCallActivity;
import com.tortaren.chat.call.VideoCallActivity2;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.chat.home.ui.NearbyUsersFragment;
import app.http.LogSettings;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import server.ServerStandIn;

/** Helpers of the call tests: a second logged-in user, a purchase a test may make, screens opened as Android would. */
final class CallRun {

    private CallRun() {
    }


    /** A second logged-in user: its own RTM client (invitations it gets are kept) and RTC engine. */
    static class Peer implements RtmClientListener, RtmCallEventListener {
        final List<RemoteInvitation> invited = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();
        final RtmClient rtm;
        RtcEngine rtc;

        Peer(String userId) {
            rtm = RtmClient.createInstance(MainApplication.getAppContext(), "", this);
            rtm.getRtmCallManager().setEventListener(this);
            rtm.login("", userId, null);
        }

        void answer() {
            rtm.getRtmCallManager().acceptRemoteInvitation(invited.get(invited.size() - 1), null);
        }

        LocalInvitation invite(String userId) {
            LocalInvitation invitation = rtm.getRtmCallManager().createLocalInvitation(userId);
            invitation.setContent("ch" + userId);
            rtm.getRtmCallManager().sendLocalInvitation(invitation, null);
            return invitation;
        }

        void join(String channel, int uid) {
            rtc = RtcEngine.create(MainApplication.getAppContext(), "", new IRtcEngineEventHandler() { });
            rtc.joinChannel("", channel, "", uid);
        }

        @Override public synchronized void onRemoteInvitationReceived(RemoteInvitation invitation) { invited.add(invitation); }
        @Override public void onRemoteInvitationAccepted(RemoteInvitation invitation) { }
        @Override public void onRemoteInvitationRefused(RemoteInvitation invitation) { }
        @Override public void onRemoteInvitationCanceled(RemoteInvitation invitation) { events.add("canceled"); }
        @Override public void onRemoteInvitationFailure(RemoteInvitation invitation, int code) { }
        @Override public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) { }
        @Override public void onLocalInvitationAccepted(LocalInvitation invitation, String response) { }
        @Override public void onLocalInvitationRefused(LocalInvitation invitation, String response) { events.add("refused"); }
        @Override public void onLocalInvitationCanceled(LocalInvitation invitation) { }
        @Override public void onLocalInvitationFailure(LocalInvitation invitation, int code) { }
        @Override public void onConnectionStateChanged(int state, int reason) { }
        @Override public void onMessageReceived(RtmMessage message, String peerId) { events.add(message.getText()); }
        @Override public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) { }
        @Override public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) { }
        @Override public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long id) { }
        @Override public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long id) { }
        @Override public void onTokenExpired() { }
        @Override public void onPeersOnlineStatusChanged(java.util.Map<String, Integer> map) { }
    }

    /**
     * AppRun.until, with the main clock moving 20 ms a step: a view that asks for layout holds the main queue
     * behind a barrier until the next frame, and frames come only as the clock moves.
     */
    static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        AppRun.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** Posts a form to the server stand-in as another client would, and returns its answer. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Runs `steps` with the phone offline: the app's requests go to a closed local port, and back to the server after. */
    static void offline(Runnable steps) throws Exception {
        String base = System.getProperty("api.base");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.base", "http://localhost:" + closed.getLocalPort());
        }
        try {
            steps.run();
        } finally {
            System.setProperty("api.base", base);
        }
    }

    /** Turns the app's HTTP log on, empty: `sent` counts from here. */
    static void logRequests() {
        LogSettings.enabled = true;
        ShadowLog.clear();
    }

    /** How many requests to that path the app has sent (and had answered) since logRequests. */
    static long sent(String path) {
        return ShadowLog.getLogsForTag("HttpClient").stream().filter(log -> log.msg.contains(path)).count();
    }

    /** Buys a plan for the signed-in user as a test may: an order on the server, marked paid, then the user reloaded. */
    static void buy(String feeTypeId) throws Exception {
        String body = post("/pay/create", "user_id=" + UserManager.getInstance().getUser().getUser_id() + "&fee_type_id=" + feeTypeId);
        Matcher order = Pattern.compile("\"order_no\":\"([^\"]+)\"").matcher(body);
        assertTrue(order.find() && ServerStandIn.markPaid(order.group(1)));
        boolean[] done = {false};
        UserManager.getInstance().requestMineUserInfo(new app.chat.api.ApiCallback() {
            @Override
            public void success(String data) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0], 30000);
    }

    static ActivityController<? extends Activity> last;

    /** Waits until the app starts a screen that matches, and returns its intent (others started meanwhile are dropped). */
    static Intent started(Activity from, Predicate<Intent> wanted) {
        Intent[] found = {null};
        List<String> others = new ArrayList<>();
        try {
            waitFor(() -> {
                for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                    found[0] = wanted.test(i) ? i : null;
                    others.add(i.getComponent() + " " + i.getSerializableExtra("type"));
                }
                return found[0] != null;
            }, 30000);
        } catch (AssertionError e) {
            throw new AssertionError("started instead: " + others, e);
        }
        return found[0];
    }

    /** Waits for the page of that type (FragmentHostActivity/ContainerActivity "type"). */
    static Intent startedPage(Activity from, Object type) {
        return started(from, i -> type.equals(i.getSerializableExtra("type")));
    }

    /** Waits until the app starts an activity of that type, and starts it as Android would (call with the choreographer paused: the ring animations never end). */
    static Activity await(Activity from, Class<? extends Activity> type) {
        return build(started(from, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())));
    }

    static Activity build(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            last = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().visible();
            return last.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String textsOf(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView()).toString();
    }

    static MainActivity start() {
        ShadowChoreographer.setPaused(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return (MainActivity) AppRun.start();
    }

    /** The phone icon on the home list card of the named user. */
    static View phoneOnCard(MainActivity main, String name) {
        Fragment nearby = main.nearbyFragment.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = ((NearbyUsersFragment) nearby).recyclerView;
        waitFor(() -> list.getChildCount() > 0, 30000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (AppRun.texts(card).contains(name)) {
                return card.findViewById(R.id.img_phone);
            }
        }
        throw new AssertionError(name + " not on the list");
    }

    /** Calls the named anchor from its home card and, once the peer answers and joins, returns the call screen. */
    static VideoCallActivity2 connect(MainActivity main, Peer peer, String name, int uid) {
        phoneOnCard(main, name).performClick();
        ShadowChoreographer.setPaused(true);
        VideoCallActivity dial = (VideoCallActivity) await(main, VideoCallActivity.class);
        try {
            waitFor(() -> !peer.invited.isEmpty(), 30000);
        } catch (AssertionError e) {
            throw new AssertionError(textsOf(dial) + " inviting=" + dial.localInviting + " diamond="
                    + UserManager.getInstance().getUser().getDiamond() + " next=" + shadowOf(dial).peekNextStartedActivity(), e);
        }
        assertTrue(textsOf(dial).contains(name));
        peer.answer();
        VideoCallActivity2 call = (VideoCallActivity2) await(dial, VideoCallActivity2.class);
        peer.join(peer.invited.get(0).getContent(), uid);
        waitFor(() -> call.connected, 30000);
        return call;
    }

    /** The page type of the FragmentHostActivity/ContainerActivity that `from` started last. */
    static Object page(Activity from) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next == null ? null : next.getSerializableExtra("type");
    }


    /** The page types of every page started since the last look, in order (the pages started for a result are dropped too). */
    static List<Object> pages(Activity from) {
        List<Object> types = new ArrayList<>();
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            types.add(intent.getSerializableExtra("type"));
        }
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            continue;
        }
        return types;
    }
}
