/*
 * Shows a purchase sheet for a VIP, coin or diamond item and takes payment either through a
 * server-created web order or through Google Play Billing. initViews reads the item's description,
 * price, type and product ids from shared preferences, loadData fetches the available payment
 * methods into payWays, and tapping a row calls pay(). pay() either hands off to willBuy, which
 * connects the BillingClient if needed before queryProducts and buyProduct launch the Play flow,
 * or posts an order to the server and opens the returned URL. Play results come back to
 * onPurchasesUpdated and go through handlePurchase. A successful acknowledge or consume posts a
 * PayEvent, which onPayEvent, registered between onStart and onStop, answers by finishing the host
 * activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;
import com.tortaren.chat.main.WebPageActivity;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.IconItem;
import app.log.AppLog;
import app.event.PayEvent;
import app.adapter.PaymentItemAdapter;
import app.ui.BaseFragment;
import app.util.DeviceInfo;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import app.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * The fragment is its own PurchasesUpdatedListener, so the BillingClient built in onCreate reports
 * every Play purchase result to onPurchasesUpdated here. The progress bar is shown when a payment
 * starts and hidden by the result paths that follow.
 */
public class PayFragment extends BaseFragment implements View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Replaced in initViews by the stored fee type id and sent as fee_type_id in every server
     * order, including the report orders posted from the Play paths.
     */
    public String feeTypeId = "";
    /**
     * The Play product id. pay() passes it to willBuy for the GooglePlay method and also for the
     * fallback after a server order fails, whichever method was picked.
     */
    public String gpId = "";
    public String payDesc = "";
    public String payDesc2 = "";
    public String payPrice = "";
    /**
     * fromUser goes out as from_user in every order and in postLog. actData is sent only as the
     * remark of the web-payment order. Neither is shown on screen.
     */
    public String fromUser = "";
    public String actData;

    public ImageView itemImage;
    public TextView tv_cost, tv_gift, pay_tip;
    public RecyclerView rc_view;
    public PaymentItemAdapter payWayAdapter;
    public ProgressBar bar;

    /**
     * Holds 0, 1 or 2 from preferences. It picks the label and image, the postLog event name and
     * the SKU type in the server-error fallback. It also decides whether handlePurchase
     * acknowledges (0) or consumes (any other value).
     */
    public int payType;
    /**
     * Stays null until the app config yields a non-empty Facebook id in onCreate. Every analytics
     * block checks it first, so with no id neither the Facebook nor the AppsFlyer pay events are
     * sent.
     */
    public AppEventsLogger logger;
    public BillingClient billingClient;
    /**
     * Set to true by a successful setup in onCreate or willBuy, and to false on disconnect.
     * willBuy reads it to decide whether to reconnect before querying.
     */
    public boolean billingConnected = false;

    /**
     * Backing list shared with payWayAdapter. loadPayWays appends to it, and pay, queryProducts,
     * willBuy and buyProduct index it with the adapter's selected position.
     */
    public ArrayList<IconItem> payWays;

    public PayFragment() {
        // The list is created here, before initViews hands this same instance to the adapter, so
        // later addAll calls show up in the list without handing the adapter a new list.
        payWays = new ArrayList<>();
    }

    public static PayFragment newInstance(Bundle args) {
        // The purchase details used later are read from shared preferences in initViews, not from
        // these arguments.
        PayFragment fragment = new PayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sgyypzjrvtvpd;
    }

    @Override
    public String[] getPermissions() {
        // The payment sheet needs no runtime permissions, so an empty array is returned.
        return new String[0];
    }

    @Override
    public void initViews() {


        itemImage = findView(R.id.img_item);
        // Every purchase detail comes from the same private preferences file. Missing string keys
        // give an empty string, and a missing payType gives 0, which selects the VIP display and
        // the acknowledge path.
        payDesc = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("hy_pk_pay_desrelease", "");
        payDesc2 = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("hy_pk_pay_des2release", "");
        payPrice = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("hy_pk_pay_pricerelease", "");
        payType = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getInt("hy_pk_pay_typerelease", 0);
        feeTypeId = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("hy_pk_pay_type_idrelease", "");
        gpId = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("hy_pk_pay_gp_idrelease", "");

        actData = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("start_act_data", "");
        fromUser = MainApplication.getAppContext().getSharedPreferences("sp_hiyou_userrelease", Context.MODE_PRIVATE).getString("start_act_data_one", "");

        pay_tip = findView(R.id.pay_tip);

        // The Customer Service link needs app config. If the config is not loaded yet, it is
        // requested and the same link is built in the success callback. If the config is still
        // null there, the tip keeps its layout text.
        if (UserManager.getInstance().appConfigVos != null) {
            String text = "Customer Service";
            SpannableString ss = new SpannableString(text);
            // The link target is the customer-service prefix from config followed by app version,
            // device model, user id and nickname, comma-separated. LinkMovementMethod makes the
            // span tappable, so a tap opens that URL through the URLSpan.
            ss.setSpan(new URLSpan(String.format(java.util.Locale.getDefault(), "%shiyou,%s,%s,ID:%s,Name:%s", UserManager.getInstance().appConfigVos.getCustomer_service(), DeviceInfo.getAppVersionName(), Build.MODEL, UserManager.getInstance().getUser().getUser_id(), UserManager.getInstance().getUser().getNickname())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pay_tip.setText(ss);
            pay_tip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String data) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        String text = "Customer Service";
                        SpannableString ss = new SpannableString(text);
                        ss.setSpan(new URLSpan(String.format(java.util.Locale.getDefault(), "%shiyou,%s,%s,ID:%s,Name:%s", UserManager.getInstance().appConfigVos.getCustomer_service(), DeviceInfo.getAppVersionName(), Build.MODEL, UserManager.getInstance().getUser().getUser_id(), UserManager.getInstance().getUser().getNickname())), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        pay_tip.setText(ss);
                        pay_tip.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
        }

        bar = findView(R.id.phngzpppocvymqinael);
        // The bar appears only if the payment list is still empty 200 ms after setup. A list that
        // arrives within that time never shows it, which avoids a brief flash.
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (payWays.size()<=0){
                    bar.setVisibility(View.VISIBLE);
                }
            }
        },200);

        rc_view = findView(R.id.rc_view);
        rc_view.setLayoutManager(new LinearLayoutManager(context));
        // The adapter holds the payWays list object itself, so the notifyDataSetChanged after
        // addAll in loadPayWays is enough to show new rows.
        payWayAdapter = new PaymentItemAdapter(payWays, payPrice);
        // Selecting a row starts payment at once. pay() reads the choice back through
        // getSelectedPosition rather than using this position argument.
        payWayAdapter.setListener(new PaymentItemAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                bar.setVisibility(View.VISIBLE);
                pay();
            }
        });
        rc_view.setAdapter(payWayAdapter);

        tv_cost = findView(R.id.tv_cost);
        tv_gift = findView(R.id.tv_gift);

        findView(R.id.img_close).setOnClickListener(this);
        // tv_pay does not start a purchase. onViewClick sends it to the PayError page.
        findView(R.id.tv_pay).setOnClickListener(this);

        // The gift line is shown only when a second description is stored. Otherwise it is removed
        // from the layout.
        if (payDesc2.length() > 0) {
            tv_gift.setVisibility(View.VISIBLE);
            tv_gift.setText(payDesc2);
        } else {
            tv_gift.setVisibility(View.GONE);
        }

        // payType picks the label and icon: 0 shows VIP(desc), 1 shows Coin(desc) and 2 shows
        // Diamond(desc). Any other value leaves both views as laid out. For example, payType 1
        // with payDesc "100" shows Coin(100).
        switch (payType) {
            case 0:
                if (payDesc != null) {
                    tv_cost.setText(String.format(Locale.getDefault(), "VIP(%s)", payDesc));
                }
                itemImage.setImageDrawable(MainApplication.getAppContext().getResources().getDrawable(R.drawable.bildlpcorcoiqmowhralbb));
                break;

            case 1:
                if (payDesc != null) {
                    tv_cost.setText(String.format(Locale.getDefault(), "Coin(%s)", payDesc));
                }
                itemImage.setImageDrawable(MainApplication.getAppContext().getResources().getDrawable(R.drawable.gaudhtpbluuquow));
                break;

            case 2:
                if (payDesc != null) {
                    tv_cost.setText(String.format(Locale.getDefault(), "Diamond(%s)", payDesc));
                }
                itemImage.setImageDrawable(MainApplication.getAppContext().getResources().getDrawable(R.drawable.ftpj));
                break;
        }
    }

    @Override
    public void loadData() {

        // Only the payment method list is fetched here, because the purchase details were already
        // read in initViews.
        loadPayWays();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                if (getActivity() != null) {
                    // Closing goes through onBackPressed, so the host activity applies its usual
                    // back handling instead of being finished directly.
                    getActivity().onBackPressed();
                }
                break;

            case R.id.tv_pay:
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.PayError);
                break;

            default:
                break;
        }
    }

    /**
     * Starts a payment with the row chosen in the adapter. An empty list sends the user to a tip
     * page. Otherwise it logs the choice, shows the bar and branches on the platform: GooglePlay
     * goes to willBuy, and anything else creates a server order whose returned URL opens in
     * WebPageActivity.
     */
    public final void pay() {

        if (payWays == null || payWays.size() <= 0) {
            Bundle bundle = new Bundle();
            bundle.putString("hy_pk_tiprelease", "No Pay way selected ,wait a minite");
            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
            return;
        }

        // An exception anywhere in this setup, such as a selected position outside payWays, is
        // caught at the end and only printed.
        try {
            final IconItem waye = payWays.get(payWayAdapter.getSelectedPosition());
            if (waye == null) {
                Bundle bundle = new Bundle();
                bundle.putString("hy_pk_tiprelease", "Please select a pay waye");
                FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                return;
            }

            // The postLog event name follows payType: 0 gives vip_pay_type, 1 gives
            // diamond_pay_type and 2 gives coin_pay_type. Any other value logs nothing.
            switch (payType) {
                case 0:
                    UserManager.getInstance().postLog("vip_pay_type", fromUser, waye.getPay_platform_id() + "");
                    break;

                case 1:
                    UserManager.getInstance().postLog("diamond_pay_type", fromUser, waye.getPay_platform_id() + "");
                    break;

                case 2:
                    UserManager.getInstance().postLog("coin_pay_type", fromUser, waye.getPay_platform_id() + "");
                    break;

                default:
                    break;
            }

            bar.setVisibility(View.VISIBLE);
            // Both pay_start events, Facebook and AppsFlyer, go out only when the Facebook logger
            // exists, and each is tagged with the method name.
            if (logger != null) {
                Bundle params = new Bundle();
                params.putString("fb_content_type", waye.getName());
                logger.logEvent("pay_start", params);

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_content_type", waye.getName());
                AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "pay_start", eventValues);
            }

            // The platform name is the receiver of equals, so a null name throws here and ends in
            // the catch below.
            if (waye.getPay_platform().equals("GooglePlay")) {
                // Play purchases started from this branch always use the inapp type, whatever
                // payType is. Only the server-error fallback switches to subs.
                willBuy(gpId, "inapp");
            } else {
                // The order carries the user, fee type, method name and id, app channel, actData
                // as remark and fromUser.
                ApiRequest request = new ApiRequest();
                request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
                request.addParam("fee_type_id", feeTypeId);
                request.addParam("pay_type", waye.getName());
                request.addParam("channel_code", MainApplication.getInstance().getChannel());
                request.addParam("pay_platform_id", waye.getPay_platform_id());
                request.addParam("remark", actData);
                request.addParam("from_user", fromUser);

                HttpClient.post("https://api.paydemo.example/pay/create", request, new ApiCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // The existing comment already names the fallback. The type chosen is subs
                        // for payType 0 and inapp otherwise, so a failed VIP order, for example,
                        // queries gpId as a subscription.
                        super.onError(code, message);
                        // fall back to Google Play billing
                        willBuy(gpId, payType == 0 ? "subs" : "inapp");
                    }

                    @Override
                    public void onFinshed() {

                    }

                    @Override
                    public void success(final String data) {

                        // pay_start_success is logged as soon as the server accepts the order,
                        // before its URL is checked.
                        if (logger != null) {
                            Bundle params = new Bundle();
                            params.putString("fb_content_type", waye.getName());
                            logger.logEvent("pay_start_success", params);

                            Map<String, Object> eventValues = new HashMap<String, Object>();
                            eventValues.put("af_content_type", waye.getName());
                            AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "pay_start_success", eventValues);
                        }

                        // bar.post moves the URL handling onto the UI thread, so the page start
                        // and view updates happen there whichever thread delivered the response.
                        bar.post(new Runnable() {
                            @Override
                            public void run() {

                                String url = ResponseParser.getPayUrl(data);
                                String orderId = ResponseParser.getOrderId(data);
                                // A null or empty URL counts as a failed order and the user is
                                // told to try another method. Either way the bar is hidden after
                                // the outcome is handled.
                                if (url != null && url.length() > 0) {
                                    WebPageActivity.start(getContext(), url, orderId);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("hy_pk_tiprelease", "Payment failed, try other way");
                                    FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                                }

                                bar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart pairs with unregistering in onStop, so a PayEvent posted while
        // the fragment is stopped is not delivered to onPayEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserManager.getInstance().resumBeat();

        // The Facebook logger is created only when config has a non-empty fb id. If config is
        // missing it is requested and the same check runs on success, so the logger may appear
        // only after the user has already started paying.
        if (UserManager.getInstance().appConfigVos != null) {
            if (UserManager.getInstance().appConfigVos.getFb_id() != null && UserManager.getInstance().appConfigVos.getFb_id().length() > 0) {
                FacebookSdk.setApplicationId(UserManager.getInstance().appConfigVos.getFb_id());
                logger = AppEventsLogger.newLogger(context);
            }
        } else {
            UserManager.getInstance().requestAppConfig(new ApiCallback() {
                @Override
                public void success(String data) {
                    if (UserManager.getInstance().appConfigVos != null) {
                        if (UserManager.getInstance().appConfigVos.getFb_id() != null && UserManager.getInstance().appConfigVos.getFb_id().length() > 0) {
                            FacebookSdk.setApplicationId(UserManager.getInstance().appConfigVos.getFb_id());
                            logger = AppEventsLogger.newLogger(context);
                        }
                    }
                }
            });
        }

        // The billing library requires pending purchases to be enabled before build. Pending
        // purchases then arrive with state 2, which handlePurchase only logs.
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.enablePendingPurchases();
        // This fragment, as PurchasesUpdatedListener, is handed to the builder. Its onPurchasesUpdated override below is
        // where the builder's purchase callbacks are handled.
        builder.setListener(this);
        billingClient = builder.build();

        AppLog.debug("BHlZt", "startconnection:::");

        // The connection starts at creation so willBuy can usually query at once. A result other
        // than 0 (OK) leaves billingConnected false, and willBuy then reconnects on demand.
        billingClient.startConnection(new BillingClientStateListener() {
            // billing setup finished
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == 0) {
                    billingConnected = true;
                    AppLog.debug("BHlZt", "onBillingSetupFinished:" + "OK");
                } else {
                    AppLog.debug("BHlZt", "onBillingSetupFinished:" + "NOOK" + billingResult.getDebugMessage());
                }
            }

            // billing service disconnected
            @Override
            public void onBillingServiceDisconnected() {
                billingConnected = false;
            }
        });
    }

    // purchases updated; response code 0 is OK, 1 is user canceled
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The bar is hidden on every result because the Play flow has ended. Each purchase is
        // handled only for result 0 with a non-null list. Cancel and other codes are only logged,
        // so the screen stays open for another try.
        AppLog.debug("BHlZt", "onPurchasesUpdated:::");
        bar.setVisibility(View.INVISIBLE);
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            AppLog.debug("BHlZt", "onPurchasesUpdated:::" + "OK");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            AppLog.debug("BHlZt", "onPurchasesUpdated:::" + "USER_CANCELED");
        } else {
            AppLog.debug("BHlZt", "onPurchasesUpdated:::" + "other_error");
        }
    }

    /**
     * Acts only on purchases that are purchased and not yet acknowledged. An already acknowledged
     * purchase, or any state other than 1 and 2, passes through with only the entry log.
     */
    public void handlePurchase(Purchase purchase) {
        AppLog.debug("BHlZt", "handlePurchase:::");
        // purchase state 1 is purchased, 2 is pending
        if (purchase.getPurchaseState() == 1) {
            AppLog.debug("BHlZt", "handlePurchase:::" + "PURCHASED");
            if (!purchase.isAcknowledged()) {
                purchase.getSkus();

                // payType 0 builds its params with AcknowledgePurchaseParams and reports to purchaseListener; every
                // other payType uses ConsumeParams and a fresh ConsumeListener. Both paths send
                // verifyPurchase first, without waiting for it, and both post PayEvent only on
                // result 0.
                if (payType == 0) {
                    AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
                    params.setPurchaseToken(purchase.getPurchaseToken());
                    AppLog.debug("BHlZt", "handlePurchase:::" + "PURCHASED:::" + "SUBS:::" + "PurchaseToken");
                    AppLog.debug("BHlZt", "handlePurchase:::" + "PURCHASED:::" + "SUBS:::" + "PurchaseJson");
                    verifyPurchase(purchase.getOriginalJson());
                    billingClient.acknowledgePurchase(params.build(), purchaseListener);

                } else {
                    ConsumeParams.Builder params = ConsumeParams.newBuilder();
                    params.setPurchaseToken(purchase.getPurchaseToken());
                    AppLog.debug("BHlZt", "handlePurchase:::" + "PURCHASED:::" + "INAPP:::" + "PurchaseToken");
                    AppLog.debug("BHlZt", "handlePurchase:::" + "PURCHASED:::" + "INAPP:::" + "PurchaseJson");
                    verifyPurchase(purchase.getOriginalJson());
                    // Consuming frees the in-app product to be bought again. The acknowledge path
                    // for payType 0 keeps the purchase owned instead.
                    billingClient.consumeAsync(params.build(), new ConsumeListener());
                }
            }
        } else if (purchase.getPurchaseState() == 2) {
            AppLog.debug("BHlZt", "handlePurchase:::" + "PENDING");
        }
    }

    /**
     * One shared listener serves every acknowledge. A non-zero result posts no event, so the sheet
     * stays open and no error is shown.
     */
    public AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

            if (billingResult.getResponseCode() == 0) {
                EventBus.getDefault().post(new PayEvent());
            }
        }
    };

    /**
     * A new instance is made for each consume. Result 0 posts the PayEvent that makes onPayEvent
     * close the screen. Any other result is dropped silently.
     */
    public class ConsumeListener implements ConsumeResponseListener {
        public ConsumeListener() {
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, @NonNull String purchaseToken) {

            if (billingResult.getResponseCode() == 0) {

                EventBus.getDefault().post(new PayEvent());
            }
        }
    }

    /**
     * 加载支付渠道
     */
    public final void loadPayWays() {

        // Fetches the methods for this app channel. A non-null parsed list is appended to payWays
        // rather than replacing it, and a null parse or a network error leaves the list as it was.
        ApiRequest request = new ApiRequest();
        request.addParam("channel_code", MainApplication.getInstance().getChannel());

        HttpClient.get("https://api.paydemo.example/tool/get_pay_type", request, new ApiCallback() {
            @Override
            public void success(String data) {
                ArrayList<IconItem> temp = ResponseParser.getPayway(data);
                if (temp != null) {
                    payWays.addAll(temp);
                    payWayAdapter.notifyDataSetChanged();

                    // Hides the bar only if the delayed check in initViews has already shown it.
                    // If the list arrives first, that check finds it non-empty and never shows the
                    // bar.
                    if (bar.getVisibility() == View.VISIBLE) {
                        bar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinshed() {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void readArguments(Bundle extras) {

    }

    @Override
    public void onPermissionResult(int type, boolean done) {

    }

    /**
     * A purchase starts only for a returned entry whose getSku() equals productId exactly. If the list
     * has no such entry, the user gets the tip and a report order with remark "errNotFindSku".
     */
    public final void queryProducts(String productId, String skuType) {
        AppLog.debug("BHlZt", "queryProducts:::" + productId);
        // The query asks for this one id only, but the loop still matches by exact equality and
        // returns after the first match, so buyProduct runs at most once per query.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        AppLog.debug("BHlZt", "onSkuDetailsResponse:::");

                        // Only a 0 result with a non-null list counts as success. An OK result
                        // with a null list takes the failure branch like any error code.
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                            AppLog.debug("BHlZt", "onSkuDetailsResponse:::" + "OK");

                            for (SkuDetails skuDetails : skuDetailsList) {
                                AppLog.debug("BHlZt", "onSkuDetailsResponse:::" + "skuDetails:::" + skuDetails.getOriginalJson());
                                String sku = skuDetails.getSku();
                                if (productId.equals(sku)) {
                                    buyProduct(skuDetails);
                                    return;
                                }
                            }

                            bar.setVisibility(View.INVISIBLE);
                            Bundle bundle = new Bundle();
                            bundle.putString("hy_pk_tiprelease", "Google Payment Init Failure ,Please Open Google Store And Try Again.");
                            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);

                            // The report order is posted with a null callback, so its outcome is
                            // ignored. An exception, for example from an invalid selected
                            // position, only skips the report after the tip has been shown.
                            try {
                                IconItem waye = payWays.get(payWayAdapter.getSelectedPosition());
                                ApiRequest request = new ApiRequest();
                                request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
                                request.addParam("fee_type_id", feeTypeId);
                                request.addParam("pay_type", waye.getName());
                                request.addParam("channel_code", MainApplication.getInstance().getChannel());
                                request.addParam("pay_platform_id", waye.getPay_platform_id());
                                request.addParam("remark", "errNotFindSku");
                                request.addParam("from_user", fromUser);
                                HttpClient.post("https://api.paydemo.example/pay/create", request, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppLog.debug("BHlZt", "onSkuDetailsResponse:::" + "Fail");
                            bar.setVisibility(View.INVISIBLE);
                            Bundle bundle = new Bundle();
                            bundle.putString("hy_pk_tiprelease", "Google Payment Init Failure ,Please Open Google Store And Try Again.");
                            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);

                            try {
                                IconItem waye = payWays.get(payWayAdapter.getSelectedPosition());
                                ApiRequest request = new ApiRequest();
                                request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
                                request.addParam("fee_type_id", feeTypeId);
                                request.addParam("pay_type", waye.getName());
                                request.addParam("channel_code", MainApplication.getInstance().getChannel());
                                request.addParam("pay_platform_id", waye.getPay_platform_id());
                                // The remark is "err" followed by billingResult.getDebugMessage(), so the server
                                // can tell this failure apart from "errNotFindSku" and "s".
                                request.addParam("remark", "err" + billingResult.getDebugMessage());
                                request.addParam("from_user", fromUser);
                                HttpClient.post("https://api.paydemo.example/pay/create", request, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

            }
        });
    }

    /**
     * Queries productId at once when connected. Otherwise it opens a new connection and queries
     * from its success callback. A failed setup posts a report order with remark "err" plus the
     * debug message, then shows the tip.
     */
    public final void willBuy(String productId, String skuType) {
        AppLog.debug("BHlZt", "willBuy:::" + productId);
        if (billingConnected) {
            AppLog.debug("BHlZt", "clienthasconnected:::");
            queryProducts(productId, skuType);
        } else {
            AppLog.debug("BHlZt", "clientnotconnected:::");
            AppLog.debug("BHlZt", "startconnection:::");
            billingClient.startConnection(new BillingClientStateListener() {

                // billing setup finished
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == 0) {
                                billingConnected = true;
                                AppLog.debug("BHlZt", "onBillingSetupFinished:" + "OK");
                                queryProducts(productId, skuType);
                            } else {
                                try {
                                    AppLog.debug("BHlZt", "onBillingSetupFinished:" + "NOOK" + billingResult.getDebugMessage());
                                    IconItem waye = payWays.get(payWayAdapter.getSelectedPosition());
                                    ApiRequest request = new ApiRequest();
                                    request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
                                    request.addParam("fee_type_id", feeTypeId);
                                    request.addParam("pay_type", waye.getName());
                                    request.addParam("channel_code", MainApplication.getInstance().getChannel());
                                    request.addParam("pay_platform_id", waye.getPay_platform_id());
                                    request.addParam("remark", "err" + billingResult.getDebugMessage());
                                    request.addParam("from_user", fromUser);
                                    HttpClient.post("https://api.paydemo.example/pay/create", request, null);

                                    // bar.post moves the bar change and the tip page onto the UI
                                    // thread. The report order above is sent before this, from the
                                    // setup callback itself.
                                    bar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bar.setVisibility(View.INVISIBLE);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("hy_pk_tiprelease", "Google Payment Init Failure ,Please Open Google Store And Try Again.");
                                            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, bundle);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                }

                // billing service disconnected
                @Override
                public void onBillingServiceDisconnected() {
                    billingConnected = false;
                }
            });
        }
    }

    /**
     * Launches the Play purchase sheet for the matched SkuDetails and attaches the user id as the
     * account id. context must be an Activity, or the cast throws before the try.
     */
    public final void buyProduct(SkuDetails skuDetails) {
        AppLog.debug("BHlZt", "buyProduct:::");
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        params.setObfuscatedAccountId(UserManager.getInstance().getUser().getUser_id());
        params.setSkuDetails(skuDetails);
        BillingFlowParams purchaseParams = params.build();
        BillingResult responseCode = billingClient.launchBillingFlow((Activity) context, purchaseParams);

        // A report order with remark "s" is posted whatever the launch returned. pay_start_success
        // is logged only when the launch result is 0 and the Facebook logger exists.
        try {
            IconItem waye = payWays.get(payWayAdapter.getSelectedPosition());
            ApiRequest request = new ApiRequest();
            request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
            request.addParam("fee_type_id", feeTypeId);
            request.addParam("pay_type", waye.getName());
            request.addParam("channel_code", MainApplication.getInstance().getChannel());
            request.addParam("pay_platform_id", waye.getPay_platform_id());
            request.addParam("remark", "s");
            request.addParam("from_user", fromUser);
            HttpClient.post("https://api.paydemo.example/pay/create", request, null);

            if (responseCode.getResponseCode() == 0) {
                if (logger != null) {
                    Bundle start_params = new Bundle();
                    start_params.putString("fb_content_type", waye.getName());
                    logger.logEvent("pay_start_success", start_params);

                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("af_content_type", waye.getName());
                    AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "pay_start_success", eventValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the raw purchase JSON with the user id to the server. The outcome is only logged, so
     * handlePurchase's acknowledge or consume goes ahead whether or not this request succeeds.
     */
    public final void verifyPurchase(String purchaseJson) {

        AppLog.debug("BHlZt", "verifyGp:" + "Start:::");

        ApiRequest request = new ApiRequest();
        request.addParam("user_id", UserManager.getInstance().getUser().getUser_id());
        request.addParam("purchase", purchaseJson);
        HttpClient.post("https://api.paydemo.example/pay.GooglePlay/notice", request, new ApiCallback() {
            @Override
            public void success(String data) {
                AppLog.debug("BHlZt", "verifyGp:" + "Success:::" + data);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                AppLog.debug("BHlZt", "verifyGp:" + "Error:::" + code + ":::" + message);
            }

            @Override
            public void onFinshed() {
                super.onFinshed();
                AppLog.debug("BHlZt", "verifyGp:" + "Finish");
            }
        });
    }
}
