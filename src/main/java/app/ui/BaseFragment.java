/*
 * Base fragment that inflates the layout returned by getLayoutId and, once the view exists, calls
 * readArguments, initViews and loadData in that order. Subclasses therefore read their arguments
 * before binding views, and bind views before any data is loaded. It also serves as a click
 * listener that forwards every click to onViewClick. Permission results are reduced to one granted
 * flag through BaseActivity.allGranted. rootView and context are set only by the lifecycle, so
 * findView works only after onCreateView and context only after onAttach.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of every page: inflates getLayoutId, then reads the arguments, binds the views and loads
 * the data; clicks go to onViewClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public View rootView;
    public Context context;

    public abstract int getLayoutId();

    public abstract String[] getPermissions();

    public abstract void onPermissionResult(int requestCode, boolean granted);

    public abstract void readArguments(Bundle args);

    public abstract void initViews();

    public abstract void loadData();

    public abstract void onViewClick(View v);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Never cleared in this class, so after detaching it still holds the last attached
        // context.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the adding of this view to the container to the fragment machinery,
        // which attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments returns null when no arguments were set, so every readArguments
        // implementation must accept null.
        readArguments(getArguments());
        initViews();
        loadData();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The per-permission results are collapsed into one boolean by BaseActivity.allGranted
        // before the subclass sees them.
        onPermissionResult(requestCode, BaseActivity.allGranted(grantResults));
    }

    public boolean hasPermissions() {
        // requireContext throws when the fragment is not attached, so call this only while
        // attached.
        return BaseActivity.hasPermissions(requireContext(), getPermissions());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked: a wrong T fails with ClassCastException where the result is
        // assigned, and an id absent from rootView yields null.
        return (T) rootView.findViewById(id);
    }

    public void openActivity(Context context, Class<?> cls) {
        openActivity(context, cls, null);
    }

    /**
     * The context only builds the Intent; the launch goes through the fragment's own
     * startActivity, so the fragment must be attached to an activity.
     */
    public void openActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
