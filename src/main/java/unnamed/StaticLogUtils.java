/*
 * Collects analytics events as lines of name=value pairs joined by '&', buffers them in memory,
 * appends them in batches to a log file in app storage, and starts LogUploadService to send the
 * file once it has enough lines. Each public log method builds a pagename and event prefix.
 * enqueueLog then adds shared device and user fields and queues the line under lock, and every
 * flushThreshold lines the queue is written out and the file's line count is checked against
 * uploadThreshold. All state is static, and the file path is saved under LOG_FILE_PATH in
 * circle_values so a later run keeps appending to the same file.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.service.LogUploadService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticLogUtils {
    /**
     * Starts as the files directory with a trailing slash. createLogFile, flushLogsToFile and
     * uploadLogFileIfReady replace it with the full path of the .log file, and uploadLogFile
     * refuses to run until it ends in .log.
     */
    public static String logDir = StoragePathsAndRatings.filesDir + "/";

    /**
     * Replaced together with logDir so the zip has the same base name as the log.
     */
    public static String zipFilePath = StoragePathsAndRatings.filesDir + "/log.zip";

    /**
     * Monitor guarding the queue during enqueue, and the line count and files during counting and
     * clearing. Java monitors are reentrant, so countLogLines can take it again while enqueueLog
     * already holds it.
     */
    public static Object lock = new Object();

    /**
     * Cached number of lines in the log file. -1 means never counted, and countLogLines re-reads
     * the file whenever the value is 0 or less.
     */
    public static int logLineCount = -1;

    /**
     * Lines the file must hold before an upload starts; initServerHost sets it to 1 for test
     * hosts.
     */
    private static int uploadThreshold = 100;

    /**
     * Number of queued lines that triggers a write to disk.
     */
    private static int flushThreshold = 20;

    /**
     * Lines waiting to be written, each already carrying the common fields.
     */
    private static ArrayList<StringBuffer> pendingLogs = new ArrayList<>();

    public static void initServerHost(Context context) {
        UrlConfig config = UrlConfig.getInstance(context);
        // If UrlConfig returns null, the threshold and prefix keep their current values.
        if (config != null) {
            String host = config.getApiHost();
            // The ternary applies to the whole || expression, so the test is true only when the
            // host is non-empty and contains one of the two test hosts. In that case a single line
            // in the file is enough to start an upload, and logs go under the test prefix.
            if (TextUtils.isEmpty(host) || !(host.contains("test.api.learnapp.example") || host.contains("192.168.0.229"))?false:true) {
                uploadThreshold = 1;
                LogUploader.logKeyPrefix = "app/logs/student_test/";
            } else {
                uploadThreshold = 100;
                LogUploader.logKeyPrefix = "app/logs/student/";
            }
        }
    }

    /**
     * These four are filled on the first logged line and then reused for the rest of the process.
     */
    private static String userAgent;

    private static String deviceId;

    private static String appVersion;

    private static String channel;

    public static void logPageEvent(Context context, String pageName, String event) {
        if (context == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Page name and event are appended as given; enqueueLog adds the common fields after them.
        sb.append("pagename=").append(pageName).append("&").append("event=").append(event);
        enqueueLog(sb, context);
    }

    public static void logEventWithParam(Context context, String pageName, String eventId, String paramName1, String paramValue1) {
        if (context == null) {
            return;
        }
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put(paramName1, paramValue1);
        logEventWithMap(context, pageName, eventId, temp);
    }

    public static void logEventWithTwoParams(Context context, String pageName, String eventId, String paramName1, String paramValue1, String paramName2, String paramValue2) {
        if (context == null) {
            return;
        }
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put(paramName1, paramValue1);
        // If both parameter names are equal, the second value replaces the first in the map, so
        // only one pair reaches the line.
        temp.put(paramName2, paramValue2);
        logEventWithMap(context, pageName, eventId, temp);
    }

    public static void logEventWithThreeParams(Context context, String pageName, String eventId, String paramName1, String paramValue1, String paramName2, String paramValue2, String paramName3, String paramValue3) {
        if (context == null) {
            return;
        }
        HashMap<String, String> temp = new HashMap<String, String>();
        temp.put(paramName1, paramValue1);
        temp.put(paramName2, paramValue2);
        temp.put(paramName3, paramValue3);
        logEventWithMap(context, pageName, eventId, temp);
    }

    /**
     * parasMap and its keys must be non-null. A null value makes JSONObject.put drop that key.
     * Output looks like "pagename=P&event=E&param={"k":"v"}", followed by the common fields.
     */
    public static void logEventWithMap(Context context, String pageName, String event, HashMap<String, String> parasMap) {
        if (context == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        JSONObject json = new JSONObject();
        // An entry whose put throws JSONException is skipped after its stack trace is printed; the
        // other keys still reach the line.
        for (Iterator<?> iter = parasMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            try {
                json.put(key.toString(), value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sb.append("pagename=").append(pageName).append("&").append("event=").append(event).append("&").append("param=").append(json.toString());
        enqueueLog(sb, context);
    }

    // Other names the callers use for the loggers above.
    public static void onEvent(Context c, String page, String event) { logPageEvent(c, page, event); }
    /**
     * Each alias only forwards, so it keeps the null-context check and output format of its
     * target. onEventWithValue, logParamEvent and the one-pair logEvent all produce the same line
     * as logEventWithParam.
     */
    public static void onEvent(Context c, String page, String event, String k1, String v1) { logEventWithParam(c, page, event, k1, v1); }
    public static void onEvent(Context c, String page, String event, String k1, String v1, String k2, String v2) { logEventWithTwoParams(c, page, event, k1, v1, k2, v2); }
    public static void onEventWithValue(Context c, String page, String event, String k1, String v1) { logEventWithParam(c, page, event, k1, v1); }
    public static void logEvent(Context c, String page, String event, String k1, String v1) { logEventWithParam(c, page, event, k1, v1); }
    public static void logEvent(Context c, String page, String event, String k1, String v1, String k2, String v2) { logEventWithTwoParams(c, page, event, k1, v1, k2, v2); }
    public static void logEvent(Context c, String page, String event, HashMap<String, String> params) { logEventWithMap(c, page, event, params); }
    public static void logEventParams(Context c, String page, String event, HashMap<String, String> params) { logEventWithMap(c, page, event, params); }
    public static void logParamEvent(Context c, String page, String event, String k1, String v1) { logEventWithParam(c, page, event, k1, v1); }

    public static void flushLogsToFile() {
        // Returns without touching the file when nothing is queued.
        if (pendingLogs.isEmpty()) {
            return;
        }
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File fileLog = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/crazyteacher");
            if (!fileLog.exists()) {
                fileLog.mkdirs();
            }

            File f;
            // Reloads the saved path on every flush so a file created in an earlier run is reused.
            // An empty value, or a path whose file no longer exists, leads to a new file.
            logDir = PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(), "LOG_FILE_PATH");

            if (StringUtil.isEmpty(logDir)) {
                f = createLogFile();
            } else {
                f = new File(logDir);
                if (!f.exists()) {
                    f = createLogFile();
                }
            }
            // Counts the lines already in the file before appending, so logLineCount covers the
            // whole file and not just this batch.
            if (logLineCount < 0) {
                countLogLines();
            }
            // The true flag opens the file in append mode, so earlier batches are kept.
            fw = new FileWriter(f.getAbsolutePath(), true);
            bw = new BufferedWriter(fw);
            for (int i = 0; i < pendingLogs.size(); i++) {
                StringBuffer log = pendingLogs.get(i);
                try {
                    bw.write(log.toString());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Lines already written are dropped from the queue; the rest stay pending.
                    pendingLogs.subList(0, i).clear();
                    // The finally block still closes the writer, which flushes the lines written
                    // before the failure; logLineCount has already been raised for them.
                    return;
                }
                bw.newLine();
                // The lines already in the file were counted above, so this adds each line written.
                if (logLineCount < 0)
                    logLineCount = 1;
                else {
                    logLineCount++;
                }
            }
            // The queue is cleared only after every line is written, so an IOException thrown
            // before this point leaves it intact for the next flush.
            pendingLogs.clear();
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter also closes the FileWriter it wraps, so fw is closed
            // directly only when bw was never created.
            try {
                if (bw != null) {
                    bw.close();
                } else if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void enqueueLog(StringBuffer logString, Context context) {
        // The common fields, including the timestamp, are added before the lock is taken, so they
        // reflect the moment the event was logged.
        appendCommonFields(logString);
        LogUtil2.debug("StaticLogUtils", "printLogToFile,line value:" + logString);
        synchronized (lock) {
            pendingLogs.add(logString);
            // With the default thresholds, the 20th queued line triggers a write. Starting from an
            // empty file, the fifth such write brings the count to 100 and starts an upload,
            // unless LogUploadService is already running.
            if (pendingLogs.size() >= flushThreshold) {
                flushLogsToFile();
                if (!isServiceRunning(context, LogUploadService.class.getName())
                        && countLogLines() >= uploadThreshold) {
                    uploadLogFile(context);
                }
            }
        }
    }

    private static File createLogFile() {
        // The file name is the MD5 of the current time in milliseconds joined with the device id
        // and serial, so each newly created file gets a new name.
        String tmpName = System.currentTimeMillis() + AppUtils.getDeviceId(MyApplication.getInstance()) + AppUtils.getDeviceSerial();
        String md5Name = CryptoUtils.md5(tmpName);
        logDir = StoragePathsAndRatings.filesDir + "/";
        String tmprtFile = logDir + md5Name;
        // logDir ends as base + hash + .log and zipFilePath as base + hash + .zip; for hash abc
        // these are files/abc.log and files/abc.zip.
        logDir = tmprtFile + ".log";
        zipFilePath = tmprtFile + ".zip";
        File file = new File(logDir);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The path is saved to LOG_FILE_PATH only when the file did not exist yet. A failed
        // createNewFile is ignored and the path is still saved.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
            PrefsUtils.putCircleString(MyApplication.getInstance(), "LOG_FILE_PATH", logDir);
        }
        return file;
    }

    private static void appendCommonFields(StringBuffer target) {
        MyApplication myApp = MyApplication.getInstance();
        String cityId = "";
        // cityId and userId stay empty when there is no current city or user, and those empty
        // strings also go into the sign.
        if (MyApplication.getInstance().city != null) {
            cityId = "" + MyApplication.getInstance().city.cityID;
        }
        if (deviceId == null) deviceId = AppUtils.getDeviceId(myApp);
        if (userAgent == null) userAgent = AppUtils.getUserAgent(myApp);
        if (appVersion == null) appVersion = AppUtils.getVersionName(myApp);
        if (channel == null) channel = ChannelUtil.getChannel(myApp);
        String userId = "";
        if (MyApplication.getInstance().userInfo != null) userId = MyApplication.getInstance().userInfo.userID;
        // Fields follow the caller's part in a fixed order. sr is height*width, for example
        // 1920*1080, and sign is the MD5 of userId, cityId and deviceId joined with no separator.
        target.append("&").append("timestamp").append("=").append(System.currentTimeMillis())
                .append("&").append("userid").append("=").append(userId)
                .append("&").append("cityid").append("=").append(cityId)
                .append("&").append("os").append("=").append("android")
                .append("&").append("osver").append("=").append(Build.VERSION.RELEASE)
                .append("&").append("sr").append("=").append(myApp.getScreenHeight() + "*" + myApp.getScreenWidth())
                .append("&").append("net").append("=").append(NetworkUtil.getNetworkType(myApp))
                .append("&").append("brand").append("=").append(Build.BRAND)
                .append("&").append("deviceid").append("=").append(deviceId)
                .append("&").append("appver").append("=").append(appVersion)
                .append("&").append("channel").append("=").append(channel)
                .append("&").append("clientfrom").append("=").append("s")
                .append("&").append("opt").append("=").append(NetworkUtil.getOperator(myApp))
                .append("&").append("model").append("=").append(AppUtils.getDeviceModel())
                .append("&").append("session").append("=").append(PrefsUtils.getCircleStringOrEmpty(myApp, "KEY_SESSION_ID"))
                .append("&").append("sign").append("=").append(CryptoUtils.md5(userId + cityId + deviceId));
    }

    public static int countLogLines() {
        // Returns the cached count when it is positive. Otherwise the count is reset to 0 and the
        // lines of the file at logDir are counted; it stays 0 if the file cannot be opened.
        if (logLineCount <= 0) {
            logLineCount = 0;
            synchronized (lock) {
                FileReader fr = null;
                try {
                    fr = new FileReader(logDir);
                    BufferedReader br = new BufferedReader(fr);
                    try {
                        while (br.readLine() != null) {
                            logLineCount++;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return logLineCount;
    }

    public static void clearLogFiles() {
        synchronized (lock) {
            File f = new File(logDir);
            if (f.exists()) {
                f.delete();
            }
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            // Setting 0 rather than -1 still makes the next countLogLines re-read the file,
            // because it recounts for any value of 0 or less.
            logLineCount = 0;
        }
    }

    public static long getZipFileSize() {
        File fp = new File(zipFilePath);
        // File.length returns 0 when the zip does not exist.
        return fp.length();
    }

    public static void uploadLogFile(Context context) {
        if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            // Refuses to upload while logDir still holds the initial directory path, which does
            // not end in .log.
            if (!logDir.endsWith(".log")) {
                LogUtil2.error("StaticLogUtils", "BaseConst.PATH_RAM_FILES.equals(LOG_FILE_PATH) or LOG_FILE_PATH.endsWith(.log)");
                return;
            }
            File fp = new File(logDir);
            // Directories and empty files are not uploaded.
            if (fp == null || fp.isDirectory() || fp == null || fp.length() <= 0) {
                return;
            }
            LogUtil2.debug("StaticLogUtils", "---postFileToServer---");
            // A running upload service is stopped before a new one is launched.
            if (isServiceRunning(context, LogUploadService.class.getName())) {
                LogUploadService.shutdown(context);
                LogUtil2.info("StaticLogUtils", "stopService firstly!");
            }
            LogUploadService.launch(context);
        }
    }

    public static void uploadLogFileIfReady(Context context) {
        if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            // Unlike uploadLogFile, this reloads the saved path and assigns it to logDir, even
            // when it is empty.
            String LOG_FILE_PATH = PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(), "LOG_FILE_PATH");
            logDir = LOG_FILE_PATH;
            if (TextUtils.isEmpty(LOG_FILE_PATH)) {
                return;
            }
            if (!LOG_FILE_PATH.endsWith(".log")) {
                LogUtil2.error("StaticLogUtils", "LOG_FILE_PATH.endsWith(.log)");
                return;
            }
            File fp = new File(LOG_FILE_PATH);
            // Also rejects a missing file, and the length check refuses a path that is only .log
            // with no base name.
            if (fp == null || fp.isDirectory() || !fp.exists() || fp == null || fp.length() <= 0
            || LOG_FILE_PATH.length() - 4 <= 0) {
                return;
            }
            // Builds the zip path by replacing the four-character .log suffix, so files/abc.log
            // becomes files/abc.zip.
            zipFilePath = LOG_FILE_PATH.substring(0, LOG_FILE_PATH.length() - 4) + ".zip";
            LogUtil2.debug("StaticLogUtils", "---postFileToServer---");
            if (isServiceRunning(context, LogUploadService.class.getName())) {
                LogUploadService.shutdown(context);
                LogUtil2.info("StaticLogUtils", "stopService firstly!");
            }
            LogUploadService.launch(context);
        }
    }

    private static boolean isServiceRunning(Context context, String service_Name) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Walks every running service the ActivityManager reports and matches on the full
            // class name.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if (serviceInfo != null && service_Name.equals(serviceInfo.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }
}
