/*
 * Builds the path of a log file on external storage and creates its directory if needed. On
 * Android 10 and later the directory is the app's external Documents/log folder; before that it is
 * a folder named after the log file, inside a package-named folder at the storage root.
 */
package app.util2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * <pre>
 *     desc   : 日志文件
 * </pre>
 */
public class LogFileResolver {

    public static String getRtmLogFilePath(Context ctx) {
        return getLogFilePath(ctx, "agora-rtm.log");
    }

    /**
     * Returns the path of the given log file, or an empty string when its directory cannot be created.
     */
    public static String getLogFilePath(Context context, String logFile) {
        File logFilePath;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            logFilePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "log");
        } else {
            // For agora-rtm.log the directory is <storage>/<package>/agora-rtm.log and the result
            // is <storage>/<package>/agora-rtm.log/agora-rtm.log; mkdir creates only the last
            // segment, so the package folder must already exist.
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + context.getPackageName() + File.separator + logFile;
            logFilePath = new File(externalPath);
            if(!logFilePath.exists()) {
                if(!logFilePath.mkdir()) {
                    // Setting this to null skips the second mkdir, and new File(null, logFile)
                    // then gives a path relative to the working directory instead of an empty
                    // string.
                    logFilePath = null;
                }
            }
        }

        if(logFilePath != null && !logFilePath.exists()) {
            if(!logFilePath.mkdir()) {
                return "";
            }
        }
        return new File(logFilePath, logFile).getAbsolutePath();
    }
}
