/*
 * Runs a random-match screen. It shows the user's avatar and an online count. A start button
 * checks the user's sex, getIs_zhubo(), diamond balance and VIP/payment model, then either opens a
 * tip or recharge page or begins a search. A search runs repeated 3-second countdown rounds; for
 * sex 2 users each round asks the server for an online anchor and starts a chat with the first id
 * returned. setState drives all visibility from three statuses, and countdownTimers is the shared
 * record of live rounds that the back button and onDestroy clear. The EventBus subscription is
 * registered in onCreate and unregistered in onDestroy.
 */
package app.anchor.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.RequestBuilder;

import app.adapter.Placeholder;
import app.chat.list.EmptyModel;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.AnchorInfo;
import app.ui.BaseFragment;
import app.util.DeviceInfo;
import app.cache.PreloadManager;
import app.chat.call.AnchorChatStarter;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.main.MainActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.friend.FragmentHostActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Random;

import app.http.HttpClient;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class RandomMatchFragment extends BaseFragment {

    // Callbacks of the timer are posted to the main thread
    public final CountDownTimer startCountdown(long total,long step,final Runnable tick,final Runnable finish){

        // The handler is bound to the main looper, so tick and finish run on the UI thread where
        // they touch views; a null runnable is simply skipped.
        final Handler handler = new Handler(Looper.getMainLooper());
        final CountDownTimer timer = new CountDownTimer(total, step) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tick != null){
                    handler.post(tick);
                }
            }

            @Override
            public void onFinish() {
                if (finish != null){
                    handler.post(finish);
                }
            }
        };
        // The timer is already running when returned, and the caller owns cancelling it. Example:
        // total 3000 and step 30 give about 100 onTick calls, then one onFinish.
        timer.start();
        return timer;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wcdtpvxjkcdgfwfjyrwfl;
    }
    /**
     * These view fields stay null until initViews runs; setState tests titleText to detect that.
     */
    public TextView sloganNormalText;
    public TextView titleText;
    public CircleImageView headerImage;
    public RelativeLayout matchingAnimLayout;
    public TextView startMatchButton;
    public TextView onlineText;
    public TextView matchTipText;
    public TextView onlineCountText;
    public TextView sloganSearchingText;
    public TextView matchingCountText;
    public TextView matchingCountTipText;
    public ImageView backIcon;
    public FrameLayout matchingBgLayout;
    public ConstraintLayout rootLayout;
    @Override
    public void initViews() {
        // All lookups must happen before the setState call below, because setState dereferences
        // every one of these fields once titleText is set.
        rootLayout = findView(R.id.root);
        headerImage = findView(R.id.civ_header);
        onlineLayout = findView(R.id.cl_online);
        titleText = findView(R.id.tv_title);
        sloganNormalText = findView(R.id.tv_slogan_normal);
        matchingAnimLayout = findView(R.id.av_matching);
        startMatchButton = findView(R.id.tv_startmatch);
        matchTipText = findView(R.id.tv_matchtip);
        onlineText = findView(R.id.tv_online);
        onlineCountText = findView(R.id.tv_online_count);
        sloganSearchingText = findView(R.id.tv_slogan_searching);
        matchingCountText = findView(R.id.tv_matchingcount);
        matchingCountTipText = findView(R.id.tv_matchingcount_tip);
        backIcon = findView(R.id.nav_backIcon);
        matchingBgLayout = findView(R.id.fl_matching_bg);

        // Starts in the idle layout; the button and back icon then route their clicks to
        // onViewClick through this fragment as listener.
        setState(MatchStatus.STARTMATCH);

        startMatchButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Loads the current user's avatar with a placeholder colour and high priority,
        // cross-fading into headerImage.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.lgj).priority(Priority.HIGH);
        RequestBuilder<Drawable> thumb = Glide.with(MainApplication.getAppContext()).load(UserManager.getInstance().getUser().getAvatar()).apply(requestOptions);
        thumb.transition( DrawableTransitionOptions.withCrossFade());
        thumb.into(headerImage);

        // The count fetched here is later overwritten by onCountEvent with a random value from 800
        // to 999.
        requestOnlineCount();
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Returns to idle and cancels every pending round. Clearing the list also makes any
            // in-flight anchor reply return early, because its timer is no longer contained.
            case R.id.nav_backIcon: {
                setState(MatchStatus.STARTMATCH);
                for (CountDownTimer it: countdownTimers){
                    if (it != null){
                        it.cancel();
                    }
                }
                countdownTimers.clear();
            }break;

            case R.id.tv_startmatch:
                // The order of checks matters: a sex 1 user whose getIs_zhubo() is not 2 goes to
                // the tip page before any balance check is made.
                if (UserManager.getInstance().getUser().getSex()==1 &&
                        UserManager.getInstance().getUser().getIs_zhubo()!=2){
                    Bundle bundle = new Bundle();
                    bundle.putString("hy_pk_tiprelease","At present,authentication is required to become an anchor");
                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                    return;}
                // With 10 or fewer diamonds and getIs_zhubo() not 2, no search starts; for
                // example, 10 diamonds blocks and 11 passes.
                if (UserManager.getInstance().getUser().getDiamond()<=10&&
                        UserManager.getInstance().getUser().getIs_zhubo()!=2){

                    // Under payment model 1 or 4, a non-VIP user is sent to the VIP page with
                    // request code 0x800. Otherwise, including when appConfigVos is null, the
                    // diamond recharge page opens.
                    if (UserManager.getInstance().appConfigVos!= null
                                    && (UserManager.getInstance().appConfigVos.getPayment_model() == 1
                            || UserManager.getInstance().appConfigVos.getPayment_model() == 4)) {
                        int i = UserManager.getInstance().getUser().getIs_vip();
                        if (i==0 && UserManager.getInstance().getUser().getIs_zhubo()!=2){
                            Bundle bundle =new Bundle();
                            bundle.putString("start_act_data_two", "Only VIP users can matching girl");
                            FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeVIP5, bundle, 0x800);
                            return;
                        }
                    }

                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.RechargeDimond);
                    return;
                }

                // Only users who passed every check reach this point; the layout switches to
                // searching before the first round's timer starts.
                setState(MatchStatus.SEARCHING);
                startMatchCountdown();

                break;
        }
    }

    @Override
    public void onPermissionResult(int status, boolean show) {

    }


    public void requestOnlineCount(){

        ApiRequest request = new ApiRequest();
        // Only the success callback is handled, so a failed request leaves the previous count text
        // in place.
        HttpClient.request("https://api.chatserver.example/statistic/total_online", request, new ApiCallback() {
            @Override
            public void success(String response) {

                String onlineString = ResponseParser.getOnlineNumber(response);
                onlineCountText.setText(onlineString);
            }
        });
    }
    /**
     * Same reset as the back button, exposed for callers outside this fragment: idle layout, every
     * timer cancelled, list emptied.
     */
    public void resetToStartMatch() {
        setState(MatchStatus.STARTMATCH);
        for (CountDownTimer it : countdownTimers) {
            it.cancel();
        }
        countdownTimers.clear();
    }
    /**
     * Set by onResume and cleared by onPause; onCountEvent spawns floating avatars only while it
     * is true.
     */
    public boolean resumed;
    /**
     * Filled by refreshMatchButton from the random-anchor reply and sampled by onCountEvent; it is
     * null until the first reply arrives.
     */
    public ArrayList<AnchorInfo> anchors;
    public final void requestOnlineAnchor(String id,ApiCallback callback){
        ApiRequest request = new ApiRequest();
        // The peer value is sent exactly as given; startMatchCountdown passes an empty string.
        request.addParam("peer",id);
        HttpClient.request("https://api.chatserver.example/user/getOnlineAnchor", request, callback);

    }
    public final void requestRandomAnchor(ApiCallback callback){
        HttpClient.request("https://api.chatserver.example/user/randomAnchor", new ApiRequest(), callback);
    }
    public ConstraintLayout onlineLayout;
    /**
     * Has no effect until initViews has run. Each call first cancels all PreloadManager work, then
     * shows or hides the fixed set of views for the state.
     */
    public void setState(MatchStatus state) {
        if (titleText == null) {
            return;
        }
        PreloadManager.getInstance(getContext()).cancelAll();
        switch (state) {
            // Idle shows the title, start button, tip and online block, and hides the searching
            // texts, back icon and matching background.
            case STARTMATCH:
                titleText.setVisibility(View.VISIBLE);
                sloganNormalText.setVisibility(View.INVISIBLE);
                startMatchButton.setVisibility(View.VISIBLE);
                matchTipText.setVisibility(View.VISIBLE);
                onlineCountText.setVisibility(View.VISIBLE);
                onlineText.setVisibility(View.VISIBLE);
                onlineLayout.setVisibility(View.VISIBLE);

                sloganSearchingText.setVisibility(View.INVISIBLE);
                matchingCountText.setVisibility(View.INVISIBLE);
                matchingCountTipText.setVisibility(View.INVISIBLE);
                backIcon.setVisibility(View.INVISIBLE);
                matchingBgLayout.setVisibility(View.INVISIBLE);
                break;
            // SEARCHING and MATCHING differ only in matchingBgLayout, which becomes visible in
            // MATCHING once a round's countdown ends.
            case SEARCHING:
                titleText.setVisibility(View.INVISIBLE);
                sloganNormalText.setVisibility(View.INVISIBLE);
                startMatchButton.setVisibility(View.INVISIBLE);
                matchTipText.setVisibility(View.INVISIBLE);
                onlineCountText.setVisibility(View.INVISIBLE);
                onlineText.setVisibility(View.INVISIBLE);
                onlineLayout.setVisibility(View.INVISIBLE);

                sloganSearchingText.setVisibility(View.VISIBLE);
                matchingCountText.setVisibility(View.VISIBLE);
                matchingCountTipText.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                matchingBgLayout.setVisibility(View.INVISIBLE);

                break;

            case MATCHING:
                titleText.setVisibility(View.INVISIBLE);
                sloganNormalText.setVisibility(View.INVISIBLE);
                startMatchButton.setVisibility(View.INVISIBLE);
                matchTipText.setVisibility(View.INVISIBLE);
                onlineCountText.setVisibility(View.INVISIBLE);
                onlineText.setVisibility(View.INVISIBLE);
                onlineLayout.setVisibility(View.INVISIBLE);

                sloganSearchingText.setVisibility(View.VISIBLE);
                matchingCountText.setVisibility(View.VISIBLE);
                matchingCountTipText.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);
                matchingBgLayout.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }
    }
    /**
     * Starts one search round: resets the visible count to "0" and runs a 3000 ms countdown
     * ticking every 30 ms, about 100 ticks. The timer goes into countdownTimers so the back button
     * and leaving the tab can cancel it.
     */
    public final void startMatchCountdown() {

        // Each round restarts the shown count at "0". count is a one-element array so the
        // anonymous tick runnable can change it.
        matchingCountText.setText("0");
        final int[] count = {0};
        // Holds this round's timer so a late reply can tell whether the round was cancelled.
        final CountDownTimer[] self = new CountDownTimer[1];
       // The timer is stored in self[0] and added to the list in one expression, so both callbacks
       // compare against the same reference.
       countdownTimers.add(self[0] = startCountdown(3000L, 30L, new Runnable() {
            @Override
            public void run() {
                // Only sex 2 users see the count rise here, by 0 to 4 per tick; about 100 ticks
                // average roughly 200. Sex 1 counts advance in onCountEvent instead.
                if (UserManager.getInstance().getUser().getSex()==2){
                    Random random = new Random();
                    count[0] +=random.nextInt(5);
                    matchingCountText.setText(count[0]+"");
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Random random = new Random();
                // Once the countdown ends, the matching background shows. For users other than sex
                // 2 nothing is requested, and the screen stays in MATCHING until back is pressed.
                setState(MatchStatus.MATCHING);
                if (UserManager.getInstance().getUser().getSex()==2) {
                    requestOnlineAnchor("", new ApiCallback() {
                        @Override
                        public void success(String result) {
                            // A reply for a round whose timer was removed from the list, by back,
                            // resetToStartMatch or onDestroy, is dropped. This prevents a call
                            // from starting after the search was left.
                            if (!countdownTimers.contains(self[0])) {
                                return;
                            }
                            ArrayList<String> onlines = ResponseParser.getOnlineAnchor(result);
                            if (onlines != null && onlines.size()>0){
                                // Only the first returned id is used, and the chat starter is
                                // given the hosting activity cast to MainActivity.
                                String onlineId = onlines.get(0);
                                AnchorChatStarter starter = new AnchorChatStarter();
                                starter.setActivity((MainActivity) getActivity());
                                starter.start(onlineId);
                                // After starting the chat, the screen returns to idle; the
                                // finished timer stays in the list until the next clear.
                                setState(MatchStatus.STARTMATCH);
                            }else{
                                // A null or empty list starts another round, which adds another
                                // timer. Rounds repeat every 3 seconds until an anchor is returned
                                // or the list is cleared.
                                startMatchCountdown();
                            }
                        }
                    });
                }
           }
        }));
    }

    /**
     * Holds every timer started by startMatchCountdown, including finished ones until a clear.
     * Membership in this list decides whether a late anchor reply is acted on.
     */
    public ArrayList<CountDownTimer> countdownTimers = new ArrayList<>();
    public final void addFloatingAvatar(String imageUrl){
        // A new avatar view is built on each call from the fragment's context and added to
        // rootLayout for one animation.
        CircleImageView imageView = new CircleImageView(context);
        imageView.setBorderColor(getResources().getColor(R.color.white));
        imageView.setBorderWidth(2);

        RequestOptions requestOptions = new RequestOptions().placeholder(R.color.lgj).priority(Priority.HIGH);
        RequestBuilder<Drawable> thumb = Glide.with(MainApplication.getAppContext())
                .load(imageUrl+"!40-40").apply(requestOptions);
        thumb.transition( DrawableTransitionOptions.withCrossFade());
        thumb.into(imageView);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(DeviceInfo.dpToPx(45),DeviceInfo.dpToPx(45));

        Random random = new Random();
        // v and vv, each 0 to 239, set both the side and the size of the offset. An even value
        // offsets from the top or left, an odd one from the bottom or right, each by value plus 40
        // dp. Example: v 57 gives a bottom margin of 97 dp, and vv 120 gives a left margin of 160
        // dp.
        int v = random.nextInt(240);
        int vv = random.nextInt(240);

        // The constraints name matchingAnimLayout's id while the view is added to rootLayout.
        // ConstraintLayout resolves such ids only among children of the same layout.
        int id = matchingAnimLayout.getId();

        // Constrain the avatar on all four sides to the matching area
        lp.startToStart  = (id);
        lp.endToEnd = (id);
        lp.topToTop = (id);
        lp.bottomToBottom = (id);


        if (v%2==0){
            lp.topMargin = (DeviceInfo.dpToPx( v+40));
        }else {
            lp.bottomMargin = (DeviceInfo.dpToPx( v+40));
        }
        if (vv%2==0){
            lp.leftMargin = (DeviceInfo.dpToPx(vv+40));
        }else{
            lp.rightMargin = (DeviceInfo.dpToPx(vv+40));
        }

        imageView.setLayoutParams(lp);
        rootLayout.addView(imageView);

        final AnimatorSet selectAnim = new AnimatorSet();
        Random r = new Random();
        // Each avatar animates for 3000 to 4999 ms.
        final int duration = r.nextInt(2000)+3000;
        int type = r.nextInt(2);
        // The 0.1 scale applies only until the animator starts, since its first keyframe is 0.5.
        imageView.setScaleX(0.1f);
        imageView.setScaleY(0.1f);
        // The peak scale is 1.2 when v plus vv is divisible by 3, otherwise 1.0. Keyframes run
        // 0.5, 1.0, peak, peak, 0.3. Example: 57 plus 120 is 177, divisible by 3, so the peak is
        // 1.2.
        float sc = (v+vv)%3==0?1.2f:1.0f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView,"scaleX",0.5f,1.0f,sc,sc,0.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView,"scaleY",0.5f,1.0f,sc,sc,0.3f);


        // Type 0 always bounces; type 1 bounces only when the duration exceeds 4000 ms and
        // otherwise accelerates.
        switch (type){
            case 0:
                scaleX.setInterpolator(new BounceInterpolator());
                scaleY.setInterpolator(new BounceInterpolator());
                break;
            case 1:
                if (duration>4000){
                    scaleX.setInterpolator(new BounceInterpolator());
                    scaleY.setInterpolator(new BounceInterpolator());
                }else{
                    scaleX.setInterpolator(new AccelerateInterpolator());
                    scaleY.setInterpolator(new AccelerateInterpolator());
                }
                break;
        }
            selectAnim.playTogether(
                    scaleX,scaleY
            );

            selectAnim.setDuration(duration);
            selectAnim.start();
        final ImageView[] temp = new ImageView[]{imageView};
            // The end callback removes the view from rootLayout, so avatars do not pile up. The
            // temp array lets the anonymous listener clear its reference.
            selectAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootLayout.removeView(temp[0]);
                    temp[0] = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });




    }

    /**
     * Does nothing before initViews has set startMatchButton. It fires two independent requests
     * that later refresh anchors and the header avatar. It then sets the button text at once from
     * the cached user, before the user info reply arrives.
     */
    public void refreshMatchButton() {
        if (startMatchButton != null) {
            requestRandomAnchor(new ApiCallback() {
                @Override
                public void success(String result) {
                    anchors = ResponseParser.getRandomAnchor(result);

                }
            });
            //同步用户信息
            UserManager.getInstance().requestMineUserInfo(new ApiCallback() {
                @Override
                public void success(String result) {
                    // When the user info reply succeeds, the header avatar is reloaded so it
                    // reflects the synced user.
                    RequestOptions requestOptions = new RequestOptions().placeholder(R.color.lgj).priority(Priority.HIGH);
                    RequestBuilder<Drawable> thumb = Glide.with(MainApplication.getAppContext())
                            .load(UserManager.getInstance().getUser().getAvatar()).apply(requestOptions);
                    thumb.transition( DrawableTransitionOptions.withCrossFade());
                    thumb.into(headerImage);
                }
            });

            // Users shown "Start Match" are those with getIs_zhubo() of 2, sex 1, or sex 2 with
            // more than 10 diamonds; a sex 2 user with 10 diamonds sees "Recharge now".
            if (UserManager.getInstance().getUser().getIs_zhubo() == 2 ||
                    UserManager.getInstance().getUser().getSex() == 1 ||
                    (UserManager.getInstance().getUser().getSex() == 2 && UserManager.getInstance().getUser().getDiamond() > 10)) {
                startMatchButton.setText("Start Match");
                matchTipText.setText("Click the button, match you with the current online girl");  //点击按钮,为您匹配当前在线的女孩
            } else {
                startMatchButton.setText("Recharge now");
                matchTipText.setText("Only sufficient balance can make video call");
            }
        }
    }



    /**
     * Runs on the main thread for each Placeholder event on the default bus; the parameter is
     * unused and only selects the event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountEvent(Placeholder userInfoRefresh) {
      if (anchors != null && anchors.size()>0 && resumed){
          Random r = new Random();
          // Spawns 2 to 4 avatars picked with replacement from anchors, so the same avatar can
          // appear more than once.
          int count = r.nextInt(3)+2;
          for (int i =0;i<count;i++){
              int index = r.nextInt(anchors.size());
              addFloatingAvatar(anchors.get(index).getAvatar());
          }
      }

        Random random = new Random();
        int base = 800;
        // Each event replaces the online count with a random value from 800 to 999, hiding the
        // value from requestOnlineCount.
        int count = random.nextInt(200)+base;
        if (onlineCountText!= null){
            onlineCountText.setText(count+"");
        }

        // For sex 1 users the matching count rises by one per event. The current text is parsed,
        // and startMatchCountdown resets it to "0" each round.
        if (UserManager.getInstance().getUser().getSex()==1){
            if (matchingCountText != null){
                int temp = Integer.parseInt(matchingCountText.getText().toString())+1;
                matchingCountText.setText(temp+"");
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel event){
    }

    public void onFirstVisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so events reach this fragment for
        // its whole created lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling every timer stops later callbacks from touching views of a
        // destroyed fragment; clearing the list also drops pending anchor replies.
        EventBus.getDefault().unregister(this);
        for (CountDownTimer it : countdownTimers) {
            if (it != null) {
                it.cancel();
            }
        }
        countdownTimers.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops new floating avatars while the fragment is not in the foreground.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables floating avatars from onCountEvent.
        resumed = true;
    }


}
