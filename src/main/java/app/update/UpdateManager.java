/*
 * Checks the server for a newer app version, opens an update page, then downloads and installs the
 * new APK. checkUpdate sends the installed version name, the parsed reply lands in versionInfo,
 * and handleVersionResult answers the caller with "1" or "0" and records downloadUrl and
 * forceUpgrade. prepareDownload clears an earlier file and starts DownloadThread, which streams
 * the APK into the external download folder and posts ProgressInfo events on EventBus. At end of
 * stream it messages the handler, so installApk runs on the handler's thread. These fields are
 * shared by the caller, the network callback and the download thread, so downloadUrl must be set
 * before a download starts.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.chat.api.ApiCallback;
import app.chat.api.ApiRequest;
import app.chat.api.ResponseParser;
import app.chat.api.model.ProgressInfo;
import app.chat.api.model.VersionInfo;
import app.ui.ActivityStack;
import app.util.ToastUtils;

import app.http.HttpClient;

import com.tortaren.chat.friend.FragmentHostActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

    public Context context;
    public String downloadDir;
    public String downloadUrl;
    public File apkFile;
    public boolean showTip;
    /**
     * Percentage from 0 to 100, updated only when the server reports a content length; it keeps
     * its last value between downloads.
     */
    public int progress;
    public boolean forceUpgrade;
    public VersionInfo versionInfo;
    /**
     * Set true by startDownload and reset to false in the download thread's finally block,
     * whatever the outcome.
     */
    public Boolean downloading = false;

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the UpdateManager. Message 1 arrives after every read and is ignored. Message 2
     * marks the end of the stream and starts the installer on that thread rather than on the
     * download thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    // download finished
                    try {
                        installApk();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.context = context;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * showTip chooses between an immediate page or toast and a quiet page opened after 1500 ms.
     * The answer arrives later through callback; this is returned only for chaining.
     */
    public UpdateManager checkUpdate(boolean showTip, ApiCallback callback) {
        this.showTip = showTip;
        requestVersionInfo(callback);
        return this;
    }

    public final void startDownload() {
        downloading = true;
        new DownloadThread().start();
    }

    /**
     * The callback receives "1" when an upgrade exists, and "0" when none does or the request
     * fails.
     */
    public final void requestVersionInfo(ApiCallback callback) {
        ApiRequest request = new ApiRequest();
        request.addParam("version_name", getVersionName(context));
        request.addParam("platform", "android");
        HttpClient.request("https://api.chatapp.example/tool/version", request, new ApiCallback() {

            @Override
            public void onError(int code, String failMsg) {
                // A failed request is reported to the caller in the same way as no update.
                super.onError(code, failMsg);
                if(callback != null) {
                    callback.success("0");
                }

            }

            @Override
            public void success(String info) {
                // If parsing yields null, handleVersionResult does nothing and the caller's
                // callback is not invoked.
                versionInfo = ResponseParser.getUploadVersionVos(info);
                handleVersionResult(callback);
            }
        });
    }

    public boolean fileExists(String apkName) {
        boolean status;
        try {
            File file = new File(apkName);
            if (file.exists()) {
                status = true;
            } else {
                status = false;
            }
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * Joins "app_", the installed version name and "1.apk", so version 2.3 gives "app_2.31.apk".
     * Download and cleanup both call this, so they address the same file. Returns "" without a
     * context.
     */
    public final String buildApkName() {
        if (context != null) {
            return "app_" + getVersionName(context) + "1.apk";
        }
        return "";
    }

    public final void handleVersionResult(ApiCallback callback) {
        if (versionInfo != null) {
            // Only a value of 2 means a newer version exists; every other value is treated as
            // current.
            if (versionInfo.getNeed_to_upgrade() == 2) {
                if(callback != null) {
                    callback.success("1");
                }

                // The Update page reads the force flag and the download URL from these bundle
                // keys. The same values are kept in fields for the download and installApk.
                final Bundle bundle = new Bundle();
                bundle.putBoolean("hy_pk_need_force_upgraderelease", versionInfo.getForce_upgrade() == 1);
                bundle.putString("hy_pk_upgrade_versionrelease", versionInfo.getDownload_url());
                forceUpgrade = versionInfo.getForce_upgrade() == 1;
                downloadUrl = versionInfo.getDownload_url();
                if (showTip) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentHostActivity.startPage(context, FragmentHostActivity.PageType.Update, bundle);
                        }
                    });
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentHostActivity.startPage(context, FragmentHostActivity.PageType.Update, bundle);
                        }
                    }, 1500);
                }
            } else {
                if(callback != null) {
                    callback.success("0");
                }

                if (showTip) {
                    ToastUtils.showToast("Version is the newest now", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    /**
     * Needs the apkFile written by a finished DownloadThread; when that file is missing it shows
     * the "Download Failed" tip page instead.
     */
    public final void installApk() {
        if (apkFile != null && apkFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, "com.tortaren.app.fileProvider", apkFile);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(install);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (forceUpgrade) {
                ActivityStack.finishAll();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("hy_pk_tiprelease", "Download Failed");
            FragmentHostActivity.startPage(context, FragmentHostActivity.PageType.Tip, bundle);
        }
    }

    /**
     * Uses the same path DownloadThread writes to and deletes a leftover file from an earlier run.
     * The download starts whether or not such a file was found.
     */
    public void prepareDownload() {
        String path = Environment.getExternalStorageDirectory() + "/download/" + buildApkName();
        if (fileExists(path)) {
            downloadDir = Environment.getExternalStorageDirectory() + "/" + "download";
            apkFile = new File(downloadDir, buildApkName());
            if (apkFile.exists()) {
                apkFile.delete();
            }
        }
        startDownload();
    }

    public class DownloadThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Nothing is downloaded unless external storage is mounted; in that case the
                // thread only clears the downloading flag.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downloadDir = Environment.getExternalStorageDirectory() + "/" + "download";
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Asking for identity encoding keeps the body uncompressed, so
                    // getContentLength matches the bytes read and the percentage comes out right;
                    // without a length (-1) progress is left unchanged.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    int contentLength = conn.getContentLength();
                    is = conn.getInputStream();
                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    apkFile = new File(downloadDir, buildApkName());
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    int numread;
                    // read returns -1 at end of stream, and Math.max keeps that from lowering
                    // count. For a 2,000,000 byte file, after 500,000 bytes progress is (500000 /
                    // 2000000) * 100 = 25. The float cast avoids integer division, which would
                    // stay 0 until the end.
                    do {
                        numread = is.read(buf);
                        count += Math.max(numread, 0);
                        if (contentLength > 0) {
                            progress = (int) (((float) count / contentLength) * 100);
                        }
                        EventBus.getDefault().post(new ProgressInfo(progress));
                        handler.sendEmptyMessage(1);
                        if (numread <= 0) {
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (true);
                    fos.close();
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("hy_pk_tiprelease", "Download Failed");
                        FragmentHostActivity.startPage(context, FragmentHostActivity.PageType.Tip, bundle);
                    }
                });
            } finally {
                // Closes the streams again in case the loop threw; closing an already closed
                // stream has no effect. The downloading flag is reset on every path.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
                downloading = false;
            }
        }

        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
