/*
 * Checks EndlessScrollListener's paging. A scroll near the end of a laid-out list asks onLoadMore
 * for the next page once, asks again only after the item count grows, and starts from page 2 again
 * after reset. list() builds a RecyclerView in a real activity with 100-pixel-high rows in a
 * 1000-pixel-high area and lays it out by hand, so the listener sees visible positions without any
 * frame being drawn.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EndlessScrollListenerTest {

    private final List<Integer> pages = new ArrayList<>();
    /**
     * Holds the item count the adapter reports; the test raises it to imitate a page having
     * loaded.
     */
    private int count = 10;

    private RecyclerView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        activity.setContentView(recyclerView);
        // Ten rows of 100 pixels fill the 1000-pixel height exactly, so the last of the 10 items
        // is on screen during the first scroll.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 100, 1000);
        return recyclerView;
    }

    @Test
    public void asksForTheNextPageOnceUntilTheListGrows() {
        RecyclerView recyclerView = list();
        EndlessScrollListener listener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
        // The offsets are only passed to the listener; the list itself does not move.
        listener.onScrolled(recyclerView, 0, 10);
        assertEquals(List.of(2), pages);
        listener.onScrolled(recyclerView, 0, 10);
        assertEquals("no new page while the last one brought nothing", List.of(2), pages);
        count = 15;
        // Growing the list from 10 to 15 items and notifying the adapter is what lets the next
        // scroll request page 3.
        recyclerView.getAdapter().notifyDataSetChanged();
        listener.onScrolled(recyclerView, 0, 10);
        assertEquals(List.of(2, 3), pages);
        // After reset(0, true, 1), the next scroll requests page 2 again, as the following
        // assertion shows.
        listener.reset(0, true, 1);
        listener.onScrolled(recyclerView, 0, 10);
        assertEquals(List.of(2, 3, 2), pages);
    }
}
