/*
 * Shows the topic strings passed to newInstance as a tappable list, and posts a MessageItem with
 * the chosen topic on the default EventBus. newInstance stores the payload in the arguments.
 * readArguments appends its list to items, initViews builds the adapter over that same list, and
 * loadData shows or hides the empty-state layout based on the list size. loadData reads
 * noDataLayout, so it needs initViews to have run first.
 */
package app.chat.list;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.api.model.TopicPayload;
import app.ui.BaseFragment;

import com.tortaren.chat.R;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

public class TopicListFragment extends BaseFragment {

    TopicAdapter topicAdapter;
    RecyclerView recyclerView;
    LinearLayout noDataLayout;

    /**
     * Uses addAll, which appends, so each readArguments call adds the payload's topics again.
     */
    private ArrayList<String> items = new ArrayList<>();
    public static TopicListFragment newInstance(TopicPayload.Content content) {
        Bundle args = new Bundle();
        // Stored under "start_act_data", the key readArguments reads back, so the two keys must
        // match.
        args.putSerializable("start_act_data", content);
        TopicListFragment f = new TopicListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean result) {

    }

    @Override
    public void readArguments(Bundle bundle) {
        if (bundle != null) {
            // A missing key yields null, which leaves items empty so loadData shows the no-data
            // layout.
            TopicPayload.Content topics = (TopicPayload.Content) bundle.get("start_act_data");
            if(topics != null) {
                items.addAll(topics.getList());
            }
        }
    }

    @Override
    public void onViewClick(View view) {
    }

    @Override
    public String[] getPermissions() {
        // An empty array means no permissions are requested, so onPermissionResult has nothing to
        // handle.
        return new String[0];
    }

    @Override
    public void loadData() {
        // For example, three topics hide the no-data layout, and zero topics show it.
        noDataLayout.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_list;
    }

    @Override
    public void initViews() {
        noDataLayout = findView(R.id.ll_no_data);
        recyclerView = findView(R.id.rc_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same items list that readArguments fills, not a copy.
        topicAdapter = new TopicAdapter(items);
        topicAdapter.setListener(new TopicAdapter.TopicClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the same items list the adapter displays, so it matches the
                // tapped row.
                String topic = items.get(position);
                EventBus.getDefault().post(new MessageItem(topic));
            }
        });
        recyclerView.setAdapter(topicAdapter);
    }

}
