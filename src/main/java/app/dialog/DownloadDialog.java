/*
 * Offers an app update and either opens the store page or downloads the update in place while
 * showing progress. Two channel codes are sent to the store listing. Other channels need storage
 * permissions, then start the download through dialogManager and reveal the progress views.
 * Progress arrives as ProgressInfo events on EventBus, which this fragment receives only between
 * onStart and onStop.
 */
package app.dialog;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortaren.chat.R;
import com.tortaren.chat.friend.FragmentHostActivity;
import com.tortaren.chat.main.MainApplication;

import app.chat.api.model.ProgressInfo;
import app.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadDialog extends BaseFragment implements View.OnClickListener {

    /**
     * The given arguments pass through the setArguments override below.
     */
    public static DownloadDialog newInstance(Bundle arguments) {
        DownloadDialog dialog = new DownloadDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            boolean forceUpgrade = arguments.getBoolean("hy_pk_need_force_upgraderelease");
            String versionUpgrade = arguments.getString("hy_pk_upgrade_versionrelease");
        }
    }
    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        if (arguments != null) {
            boolean forceUpgrade = arguments.getBoolean("hy_pk_need_force_upgraderelease");
            String versionUpgrade = arguments.getString("hy_pk_upgrade_versionrelease");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cpiaunowtiiehgjlkj;
    }

    @Override
    public void initViews() {
        progressText = findView(R.id.tv_download_progress);
        progressBar = findView(R.id.pb_download_progress);
        confirmButton = findView(R.id.tv_confirm);
        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The channel is read on every tap, so the choice between store and direct
                // download is made at tap time.
                String channel = MainApplication.getInstance().getChannel();
                // These channels are updated through the store page instead of a direct download
                if (channel.equals("C10001")||channel.equals("C10002")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tortaren.chat"));
                    // resolveActivity returns null when no app can handle the view intent;
                    // startActivity is skipped in that case and a toast is shown instead.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "You don't have an app market installed, not even a browser!", Toast.LENGTH_SHORT).show();
                    }
                } else if (hasPermissions()) {
                    // Disabling confirm keeps further taps from starting a second download while
                    // progress is shown.
                    confirmButton.setEnabled(false);
                    MainApplication.getInstance().dialogManager.startDownload();
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                } else {
                    // Request code 100 is the one onPermissionResult checks; a grant starts
                    // nothing by itself, so the download begins on the next confirm tap.
                    requestPermissions(getPermissions(), 100);
                }
                break;
        }
    }

    /**
     * Last percentage received from a progress event.
     */
    public int progress;
    public ProgressBar progressBar;
    public TextView confirmButton;
    public TextView progressText;

    @Override
    public String[] getPermissions() {
        // The storage read and write permissions that must be granted before a direct download
        // starts.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isOk) {
        // A denial, or a result for any other request code, opens a Tip page asking for the
        // permission.
        if (requestCode != 100 || !isOk) {
            Bundle b = new Bundle();
            b.putString("hy_pk_tiprelease", "You need give the permission, when do this job");
            FragmentHostActivity.startPage(getContext(), FragmentHostActivity.PageType.Tip, b);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on the main thread so it can touch the views; the null checks cover events that arrive
     * before initViews has bound them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(ProgressInfo info) {
        progress = info.getProgress();
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            // A ProgressInfo with progress 42 sets the bar to 42 and the text to "42%".
            progressText.setText(String.valueOf(progress + "%"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keep each registration paired;
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
