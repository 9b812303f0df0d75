/*
 * Logs messages at error, verbose or debug grade to Logcat, to a text file on external storage, or
 * to both. The choice comes from the static enabled flag and level, which setConfig sets. File
 * output goes through writeLog. It formats one line with a timestamp, the calling thread id, the
 * upper-cased grade and the tag, then posts that line as a Message to one shared LogWriter
 * handler. LogWriter picks a fresh numbered file when it is built and appends each message on its
 * Looper's thread, in the order the messages were posted.
 */
package app.log;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppLog {
    /**
     * Master switch checked first by error, verbose and debug; false drops every message, whatever
     * level holds.
     */
    public static boolean enabled;
    /**
     * 1 sends to Logcat only, 2 to the file only, 3 to both; any other value, including the
     * default 0, logs nothing even when enabled is true.
     */
    public static int level;
    /**
     * Built lazily by ensureHandler; writeLog dereferences it without a check, so it must be set
     * before writeLog is called directly.
     */
    public static LogWriter handler;
    /**
     * Created on the first writeLog and used only inside that synchronized method, which keeps
     * concurrent callers off this non-thread-safe formatter.
     */
    public static SimpleDateFormat dateFormat;

    public static void error(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (level == 1 || level == 3) {
            if (tag != null && msg != null)
                Log.e(tag, "error = " + msg);
        }
        if (level == 2 || level == 3) {
            // The handler is created before the null check, so a call with a null tag or message
            // still builds LogWriter and its file at level 2 or 3.
            ensureHandler();
            if (tag != null && msg != null)
                writeLog("Error", tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (level == 1 || level == 3) {
            if (tag != null && msg != null)
                Log.v(tag, msg);
        }
        if (level == 2 || level == 3) {
            ensureHandler();
            if (tag != null && msg != null)
                writeLog("Verbose", tag, msg);
        }
    }

    public static synchronized void writeLog(String flag, String tag, String msg) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        }
        // Resulting line looks like "<date> [Thread-12] ERROR MyTag : text", where the date
        // follows the pattern above, with milliseconds after a colon.
        String dateStr = dateFormat.format(Calendar.getInstance().getTime());
        long currThreadId = Thread.currentThread().getId();
        String levelStr = flag.toUpperCase();
        // obtainMessage takes a Message from the handler's pool; sendMessage queues it for
        // handleMessage on the handler's Looper thread.
        Message msgWrap = handler.obtainMessage();
        msgWrap.obj = dateStr + " [Thread-" + currThreadId + "] " + levelStr + " "
                + tag + " : " + msg;
        handler.sendMessage(msgWrap);
    }

    /**
     * Handler's no-arg constructor binds LogWriter to the calling thread's Looper and throws if
     * that thread has none, so the first call that builds it must come from a thread with a
     * Looper.
     */
    public static void ensureHandler() {
        if (handler == null)
            handler = new LogWriter();
    }

    public static class LogWriter extends Handler {
        /**
         * Static, so the numbering carries over to any later LogWriter in the same process, and
         * the next search starts from the last index used.
         */
        public static int fileNameIndex;

        /**
         * Opened on the first handled message in append mode, and reset to null after a failed
         * write so the next message reopens the file.
         */
        public FileOutputStream stream = null;
        public File logFile = null;

        public LogWriter() {
            super();
            initLogFile();
        }

        @Override
        public void handleMessage(Message msg) {
            // If initLogFile found no mounted storage or createLogFile returned null, every
            // message is dropped here.
            if (logFile == null)
                return;
            try {
                if (stream == null) {
                    stream = new FileOutputStream(logFile, true);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            String msgStr = (String) msg.obj;
            // Two newlines leave a blank line between entries; getBytes uses the platform default
            // charset.
            msgStr += "\n\n";
            byte[] data = msgStr.getBytes();
            try {
                stream.write(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    stream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                // Nulling the stream makes the next message reopen logFile in append mode instead
                // of writing to a closed stream.
                stream = null;
            }
        }

        // Picks the first acc-log[-n].txt name in the directory that does not exist yet.
        public final File createLogFile(String dir) {
            // Example: with acc-log.txt and acc-log-1.txt present and fileNameIndex at 0, the loop
            // bumps the index to 1, then 2, and creates acc-log-2.txt. Returns null if creation
            // throws.
            do {
                StringBuffer sb = new StringBuffer();
                sb.append(dir);
                sb.append("/acc-log");
                if (fileNameIndex != 0) {
                    sb.append("-");
                    sb.append(fileNameIndex);
                }
                sb.append(".txt");
                File newFile = new File(sb.toString());
                if (!newFile.exists()) {
                    try {
                        newFile.createNewFile();
                        return newFile;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    fileNameIndex++;
                }
            } while (true);
        }

        public final boolean initLogFile() {
            if (isStorageReady()) {
                File logDir = getLogDir();
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                // Returns true whenever storage is mounted, even when createLogFile gave null.
                logFile = createLogFile(logDir.getAbsolutePath());
                return true;
            } else {
                logFile = null;
                return false;
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    public static boolean isStorageReady() {
        return isExternalStorageMounted();
    }

    public static File createLogDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The directory is the external storage root plus /app/kk-acc-log, created along with any
        // missing parents.
        path += "/app/kk-acc-log";
        File result = new File(path);
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    public static void debug(String TAG, String msg) {

        if (!enabled) {
            return;
        }
        if (level == 1 || level == 3) {
            if (TAG != null && msg != null)
                Log.d(TAG, msg);
        }
        if (level == 2 || level == 3) {
            ensureHandler();
            if (TAG != null && msg != null)
                writeLog("Debug", TAG, msg);
        }
    }

    public static void setConfig(boolean enable, int level) {
        enabled = enable;
        AppLog.level = level;
    }

    public static File getLogDir() {
        return createLogDir();
    }

}
