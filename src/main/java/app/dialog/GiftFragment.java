/*
 * Lets the user pick a gift from a server-loaded list shown in a 4-column grid, alongside their
 * diamond balance. The adapter reports taps into selectedIndex, and the add button checks that
 * gift's price against the balance. If the balance is short, the add button opens diamond recharge
 * for result 2048. Otherwise it returns the gift to the host activity under result code 4097 and
 * closes. The fragment is registered on EventBus from onCreate to onDestroy, and each EmptyModel
 * event refreshes the shown balance.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortaren.chat.R;
import com.tortaren.chat.account.UserManager;
import app.chat.api.model.UserProfile;
import com.tortaren.chat.friend.FragmentHostActivity;

import app.ui.BaseFragment;
import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.GiftItem;
import app.chat.list.EmptyModel;
import app.http.HttpClient;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftFragment extends BaseFragment {

    /**
     * Kept as passed to readArguments and forwarded unchanged to the recharge page.
     */
    public Bundle pageArgs;
    public RecyclerView giftList;
    public ArrayList<GiftItem> gifts = new ArrayList<>();
    public GiftAdapter giftAdapter;
    public TextView coinText;
    public TextView addButton;
    /**
     * Index into gifts of the chosen gift. It starts at 0, so the first gift is used if none was
     * tapped.
     */
    public int selectedIndex = 0;


    public static GiftFragment newInstance(Bundle bundle) {
        GiftFragment giftFragment = new GiftFragment();
        giftFragment.setArguments(bundle);
        return giftFragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        this.pageArgs = bundle;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.tv_add) {
            // While no gifts are loaded, the button does nothing.
            if (gifts == null || gifts.size() <= 0) {
                return;
            }

            GiftItem gift = gifts.get(selectedIndex);

            // For example, a balance of 50 against a price of 100 opens recharge with request code
            // 2048 and returns nothing.
            if(UserManager.getInstance().getUser().getDiamond()<gift.getPrice()){
                FragmentHostActivity.startPageForResult(getContext(), FragmentHostActivity.PageType.RechargeDimond, pageArgs, 2048);
                return;
            }

            if (getActivity() != null) {
                Intent data = new Intent();
                // The gift goes back as the "gift" extra. setResult has to come before the back
                // press that closes the page, or the result is lost.
                data.putExtra("gift", gift);
                getActivity().setResult(4097, data);
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void loadData() {
        loadGifts();
        refreshCoins(UserManager.getInstance().getUser());
    }

    @Override
    public int getLayoutId() {
        return R.layout.clhtbxlvinexowhewbyhwpzsogj;
    }

    @Override
    public void initViews() {
        giftList = findView(R.id.rc_view);
        coinText = findView(R.id.tv_coin_number);
        addButton = findView(R.id.tv_add);
        addButton.setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        giftList.setLayoutManager(gridLayoutManager);
        giftAdapter = new GiftAdapter(gifts);
        giftAdapter.setOnGiftClickListener(new GiftAdapter.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(int pos) {
                selectedIndex = pos;
            }
        });
        giftList.setAdapter(giftAdapter);
    }

    /**
     * Returns early on a null user. The number shown is read again from UserManager, not from the
     * argument.
     */
    public final void refreshCoins(UserProfile user) {
        if (user == null) {
            return;
        }
        coinText.setText(String.valueOf(UserManager.getInstance().getUser().getDiamond()));
    }

    public void loadGifts() {
        HttpClient.get("https://api.app-backend.example/gift/list", new ApiRequest(), new ApiCallback() {
            @Override
            public void success(String ret) {
                ArrayList<GiftItem> items = ResponseParser.getGiftList(ret);
                // New gifts are appended to the existing list. A null or empty result leaves the
                // grid as it was.
                if (items != null && items.size() > 0) {
                    gifts.addAll(items);
                    giftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                super.onError(errorCode, error);
            }

            @Override
            public void onFinshed() {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registering here and unregistering in onDestroy bound the period in which
        // onUserInfoEvent receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it updates coinText. Only the event's arrival matters; its
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoEvent(EmptyModel event) {
        refreshCoins(UserManager.getInstance().getUser());
    }
}
