/*
 * Static helpers that store and read small values in Android SharedPreferences, spread over
 * separate named files such as nick_name, circle_values, guide, secret and dynamic. The class
 * keeps no state of its own: every method asks the given Context or Application for the file by
 * name on each call, and the platform hands back the same cached instance for a name. Writers use
 * commit, which writes synchronously and reports success, but only the putCircle methods return
 * that result. A value is read back only by a getter using the same file, key and type.
 * StaticLogUtils keeps its log file path and session id in circle_values through these helpers.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galravo.enjoystudy.base.MyApplication;

import java.util.Map;

/**
 * 数据存储工具类
 */
public class PrefsUtils {

    // 个人信息
    /**
     * 保存cookie信息
     *
     * @param application 上下文
     * @param value       值
     */
    public static void saveCookie(Application application, String value) {

        // Mode 0 is Context.MODE_PRIVATE. The cookie shares the nick_name file with the putNick
        // and getNick values, so a set_cookie key written by one of those helpers would replace
        // it.
        SharedPreferences nickNameSharedPreferences = application.getSharedPreferences("nick_name", 0);

        SharedPreferences.Editor editor = nickNameSharedPreferences.edit();

        editor.putString("set_cookie", value);

        // commit blocks until the write reaches disk. Its boolean result is dropped here, so the
        // caller never learns that a save failed.
        editor.commit();

    }

    /**
     * 取cookie数据
     *
     * @param application 上下文
     * @return 值
     */
    public static String getCookie(Application application) {

        SharedPreferences nickNameSharedPreferences = application.getSharedPreferences("nick_name", 0);

        // Returns the empty string, not null, when nothing has been saved, so an unsaved cookie
        // reads the same as one saved as empty.
        String value = nickNameSharedPreferences.getString("set_cookie", "");

        return value;

    }

    //用户输入

    /**
     * 保存用户频道信息
     *
     * @param application 上下文
     * @param value       值
     */
    public static void saveUserChannel(Application application, String value) {

        SharedPreferences user_input_memo = application.getSharedPreferences(
                "user_input_memo", 0);
        SharedPreferences.Editor editor = user_input_memo.edit();
        // The key is spelled user_chanel, and getUserChannel must use the identical spelling or it
        // reads the default.
        editor.putString("user_chanel", value);
        editor.commit();

    }

    /**
     * 取用户频道数据
     *
     * @param application 上下文
     * @return 值
     */
    public static String getUserChannel(Application application) {

        SharedPreferences user_input_memo = application.getSharedPreferences(
                "user_input_memo", 0);
        // Defaults to the empty string when nothing has been saved.
        String value = user_input_memo.getString("user_chanel", "");

        return value;

    }

    //用户引导

    /**
     * 保存引导标志
     *
     * @param application 上下文
     * @param value       值
     */
    public static void saveGuideFlag(Application application, String value) {
        SharedPreferences sharedPreferences = application
                .getSharedPreferences("guide", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a String in the guide file, which also holds the boolean coupon_click flag
        // under a different key.
        editor.putString("guide_flag", value);
        editor.commit();
    }

    /**
     * 保存是否点击过优惠券
     */
    public static void saveCouponClicked(Context context, boolean clicked) {
        // Takes any Context, unlike the Application-only methods, and writes to the same guide
        // file as saveGuideFlag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("guide", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("coupon_click", clicked);
        editor.commit();
    }

    /**
     * 是否点击过优惠券
     */
    public static boolean isCouponClicked(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("guide", 0);
        // Defaults to false, so a user who has never clicked reads as not clicked.
        return sharedPreferences.getBoolean("coupon_click", false);
    }

    /**
     * 存储String数据
     */
    public static boolean putCircleString(Context cxt, String key, String obj) {
        // Writes into circle_values, which also holds the long and boolean values and the log path
        // used by StaticLogUtils. The caller picks the key, so storing a String under a key that
        // holds another type replaces that value.
        SharedPreferences sharedPreferences = cxt.getSharedPreferences(
                "circle_values", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, obj);
        // Returns true only if commit wrote the change to disk.
        return editor.commit();
    }

    /**
     * 获取String数据
     */
    public static String getCircleString(Context cxt, String key) {
        SharedPreferences sp = cxt.getSharedPreferences("circle_values", 0);
        // Returns null, not the empty string, for a missing key; getCircleStringOrEmpty reads the
        // same file with an empty default. Reading a key saved as another type throws
        // ClassCastException.
        return sp.getString(key, null);
    }

    /**
     * 存储long数据
     */
    public static boolean putCircleLong(Context cxt, String key, long obj) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("circle_values", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, obj);
        return editor.commit();
    }

    /**
     * Returns every entry in circle_values with its stored type. The map can mix String, Long and
     * Boolean values, including loginFlag from setLoginFlag and LOG_FILE_PATH from StaticLogUtils.
     */
    public static Map<String, ?> getAllCircleValues(Application context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("circle_values", 0);
        return mSharedPreferences.getAll();
    }

    /**
     * 获取long数据
     */
    public static long getCircleLong(Context cxt, String key) {
        SharedPreferences sp = cxt.getSharedPreferences("circle_values", 0);
        // Returns 0 for a missing key, which a caller cannot tell apart from a stored zero.
        return sp.getLong(key, 0L);
    }

    /**
     * 存储 int数据
     */
    public static void putNickInt(Application appApplication, String key,
                           int value) {
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        // Uses the same file, key and int type as saveNickInt, so the two are interchangeable. The
        // result of commit is dropped.
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * 获取int数据
     */
    public static int getNickInt(Application appApplication, String key) {
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        // Defaults to 0; getNickIntOrDefault lets the caller choose the default instead.
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * 存储boolean数据
     */
    public static boolean putCircleBoolean(Context cxt, String key, boolean obj) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("circle_values", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, obj);
        return editor.commit();
    }

    public static boolean getCircleBoolean(Context cxt, String key) {
        SharedPreferences sharedPreferences = cxt.getSharedPreferences("circle_values", 0);
        // Defaults to false for a missing key.
        return sharedPreferences.getBoolean(key, false);
    }

    // Names the callers use for the circle store.
    public static String getString(Context cxt, String key) { return getCircleString(cxt, key); }
    /**
     * Each alias forwards to the circle_values method of the same type, so getString returns null
     * for a missing key, not the empty string.
     */
    public static boolean putString(Context cxt, String key, String obj) { return putCircleString(cxt, key, obj); }
    public static boolean getBoolean(Context cxt, String key) { return getCircleBoolean(cxt, key); }
    public static boolean putBoolean(Context cxt, String key, boolean obj) { return putCircleBoolean(cxt, key, obj); }
    // Set by SplashActivity when a logged-in user starts the app.
    public static void setLoginFlag(Context cxt, boolean isLogin) { putCircleBoolean(cxt, "loginFlag", isLogin); }

    /**
     * 获取布尔值，没有则默认为提供值
     */
    public static boolean getNickBooleanOrDefault(Application appApplication,
                                                  String key, boolean defaultValue) {
        // Reads nick_name with a default chosen by the caller. For example,
        // getNickBooleanOrDefault(app, k, true) returns true until putNickBoolean(app, k, false)
        // has run.
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean getNickBoolean(Application appApplication, String key) {
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        // Same as getNickBooleanOrDefault with false as the default.
        return sharedPreferences.getBoolean(key, false);
    }

    public static void saveSecretInfo(Application application, String value) {
        // Uses a file of its own with a single fixed key, so each save replaces the previous
        // value.
        SharedPreferences sharedPreferences = application
                .getSharedPreferences("secret", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("secret_info", value);
        editor.commit();
    }

    public static String getSecretInfo(Application application) {

        SharedPreferences sharedPreferences = application
                .getSharedPreferences("secret", 0);
        // Returns the empty string when nothing has been saved.
        String value = sharedPreferences.getString("secret_info", "");
        return value;
    }

    /**
     * Same effect as putNickInt: same file, key and type.
     */
    public static void saveNickInt(Application appApplication, String key,
                            int number) {
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, number);
        editor.commit();
    }

    public static int getNickIntOrDefault(Application appApplication, String key,
                                   int defaultValue) {
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * 存储boolean数据
     */
    public static void putNickBoolean(Application appApplication, String key,
                                      boolean value) {
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("nick_name", Context.MODE_PRIVATE);
        // The value is read back through getNickBoolean or getNickBooleanOrDefault.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 获取String数据
     */
    public static String getCircleStringOrEmpty(Application appApplication,
                                                String key) {
        // Unlike getCircleString, this defaults to the empty string. StaticLogUtils reads
        // LOG_FILE_PATH and KEY_SESSION_ID through it, so a missing path arrives as an empty
        // string and a missing session is appended as nothing.
        SharedPreferences sharedPreferences = appApplication
                .getSharedPreferences("circle_values", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    // 强制评论

    public static void saveForceComment(Context context, boolean force) {
        // Kept in a file of its own, force_comment, under one boolean key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("force_comment", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("forcecomment", force);
        editor.commit();
    }

    public static boolean isForceComment(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("force_comment", 0);
        // Returns false until saveForceComment(context, true) has run.
        return sharedPreferences.getBoolean("forcecomment",false);
    }

    /**
     * 获取boolean数据
     */
    public static boolean getConfigBoolean(Context ctx, String putKey, boolean defaultValue) {
        // Reads the config_key file with the default the caller gives.
        SharedPreferences sp = ctx.getSharedPreferences("config_key", 0);
        return sp.getBoolean(putKey, defaultValue);
    }

    public static boolean anyBooleanSet() {
        // Gets the file through the application singleton rather than a Context argument, so it
        // needs no Context from the caller.
        SharedPreferences sharedPreferences = MyApplication.getInstance()
                .getSharedPreferences("SP_NAME_DOT_COURSE", Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        if (all != null) {
            // Values that are not Boolean are skipped. For example, {a=false, b="x", c=true}
            // returns true on reaching c, while a file with no entries returns false.
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    boolean bool = (boolean) entry.getValue();
                    if (bool) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The putDynamic and getDynamic methods fix the file name to dynamic and delegate to the
     * generic InSp helpers below.
     */
    public static void putDynamicLong(Context context, String key, long value) {
        putLongInSp(context, "dynamic", key, value);
    }

    public static void putDynamicBoolean(Context context, String key, boolean value) {
        putBooleanInSp(context, "dynamic", key, value);
    }

    public static void putDynamicInt(Context context, String key, int value) {
        putIntInSp(context, "dynamic", key, value);
    }

    public static void putDynamicString(Context context, String key, String value) {
        putStringInSp(context, "dynamic", key, value);
    }

    public static long getDynamicLong(Context context, String key, long defaultValue) {
        return getLongInSp(context, "dynamic", key, defaultValue);
    }

    public static boolean getDynamicBoolean(Context context, String key, boolean defaultValue) {
        return getBooleanInSp(context, "dynamic", key, defaultValue);
    }

    public static int getDynamicInt(Context context, String key, int defaultValue) {
        return getIntInSp(context, "dynamic", key, defaultValue);
    }

    public static String getDynamicString(Context context, String key, String defaultValue) {
        return getStringInSp(context, "dynamic", key, defaultValue);
    }

    /**
     * Each generic writer takes the file name as a parameter, opens it in private mode and writes
     * with commit, dropping its result.
     */
    public static void putLongInSp(Context context, String spName, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        sp.edit().putLong(key, value).commit();
    }

    public static void putBooleanInSp(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        sp.edit().putBoolean(key, value).commit();
    }

    public static void putIntInSp(Context context, String spName, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        sp.edit().putInt(key, value).commit();
    }

    public static void putStringInSp(Context context, String spName, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Each generic getter returns the caller's default when the key is absent; a key stored as a
     * different type throws ClassCastException.
     */
    public static long getLongInSp(Context context, String spName, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        return sp.getLong(key, defaultValue);
    }

    public static boolean getBooleanInSp(Context context, String spName, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        return sp.getBoolean(key, defaultValue);
    }

    public static int getIntInSp(Context context, String spName, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        return sp.getInt(key, defaultValue);
    }

    public static String getStringInSp(Context context, String spName, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, 0);
        return sp.getString(key, defaultValue);
    }
}
