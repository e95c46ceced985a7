/*
 * Listens to the accelerometer and reacts to a strong shake that lasts at least half a second. It
 * vibrates, captures the current activity's screen and saves it as a PNG in the background, then
 * shows a dialog that can open the feedback screen with that screenshot. register, refresh and
 * unregister start and stop listening according to a stored on/off preference, which defaults to
 * on. onSensorChanged tracks the shake with shaking and lastShakeTime. capturing and the dialog's
 * showing state stop a second feedback from starting while one is still in progress.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Android代码：摇一摇反馈功能
 * 
 */
public class ShakeFeedback implements SensorEventListener {
    /** 传感器管理类 */
    private SensorManager sensorManager;
    /** 震动器 */
    private Vibrator vibrator;
    /** 是否处于监听状态 */
    private boolean listening;
    /** 是否处于摇一摇状态 */
    private boolean shaking;
    /** 如果正在摇一摇，上一次摇一摇的时间戳 */
    private long lastShakeTime;
    /** 反馈提示框 */
    private Dialog feedbackDialog;
    /** 当前所在的Activity */
    private BaseActivity activity;
    /** 是否已产生反馈行为 */
    private boolean capturing;
    /**标识摇一摇反馈开关**/
    protected boolean shakeFeedbackEnabled;
    /**截屏保存路径**/
    private String screenshotPath;
    
    /**
     * 摇一摇反馈功能
     * @param context 当前所在的Activity
     */
    public ShakeFeedback(BaseActivity context) {
        // A null context leaves activity null until register() receives a BaseActivity; until then
        // register() skips its login check.
        if (context != null) {
            this.activity = context;
        }
        // The preference defaults to true when it has never been stored.
        shakeFeedbackEnabled = PrefsUtils.getNickBooleanOrDefault(MyApplication.getInstance(), "KEY_SHAKE_FEEDBACK_SWITCH", true);

    }
    
    /*
     * 截屏
     */
    private Bitmap captureScreen() {
        View cv = activity.getWindow().getDecorView();
        cv.buildDrawingCache();
        Bitmap bmp = null;
        // 获取状态栏高度
        Rect frame = new Rect();
        // The top of the visible display frame is the height taken up by the status bar.
        cv.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int width;
        int height;
        // 获取屏幕长和高
        Display display = activity.getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // 允许当前窗口保存缓存信息
        cv.setDrawingCacheEnabled(true);
        try {
            bmp = cv.getDrawingCache();
            // A second read of the drawing cache is tried once before giving up with null.
            if (bmp == null) {
                bmp = cv.getDrawingCache();
                if (bmp == null) {
                    return null;
                }
            }
            // 去掉状态栏
            bmp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, bmp.getHeight() - statusBarHeight);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // 销毁缓存信息
        cv.destroyDrawingCache();
        return bmp;
    }
    
    /**
     * 保存图片，完成后通知监听者
     */
    private static void saveBitmap(final Bitmap bitmap, final String strFileName, final OnSaveOverListener onSaveOverListener) {
        // Writes the file on a background thread. onPostExecute then calls the listener on the
        // main thread, whether the write succeeded, failed or was skipped.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                
                FileOutputStream fos = null;
                // A null bitmap or an empty name writes nothing, but the listener is still called.
                if (bitmap == null || TextUtils.isEmpty(strFileName)) {
                    return null;
                }
                try {
                    fos = new FileOutputStream(strFileName);
                    if (null != fos) {
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                onSaveOverListener.onSaveOver();
            }
        }.execute(new Object[0]);
    }
    
    /**
     * Uses the app's external DCIM directory when the SD card is available, and its internal files
     * directory otherwise. If that directory is null it uses StoragePathsAndRatings.cacheDir
     * instead. The file is named after the current time in milliseconds.
     */
    private String generateScreenshotPath() {
        File path = null;
        if (AppUtils.isSdcardAvailable()) {
            path = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        } else {
            path = activity.getFilesDir();
        }
        return null == path ? StoragePathsAndRatings.cacheDir + "/" + System.currentTimeMillis() + ".png" : path.getParent() + "/" + path.getName() + "/" + System.currentTimeMillis() + ".png";
    }

    public void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Pattern: wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate 200 ms. The -1 means the
        // pattern does not repeat.
        vibrator.vibrate(new long[] {500, 200, 500, 200}, -1);
    }
    
    public void refresh(Activity context) {
        // Re-reads the switch so a change made in settings is applied when this is called.
        shakeFeedbackEnabled = PrefsUtils.getNickBooleanOrDefault(MyApplication.getInstance(), "KEY_SHAKE_FEEDBACK_SWITCH", true);

        if (shakeFeedbackEnabled) {
            register(context);
        } else {
            unregister();
        }
    }
    
    /**
     * 解除监听
     */
    public void unregister() {
        // The listening flag makes repeated unregister calls harmless.
        if (sensorManager != null && listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        float[] values = event.values;
        long currentTime = System.currentTimeMillis();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // A reading above 19 m/s² on any axis, about twice gravity, counts as shaking.
            if (Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math.abs(values[2]) > 19) {
                if (!shaking) {
                    lastShakeTime = currentTime;
                    shaking = true;
                } else {
                    // lastShakeTime is set only when a shake starts, e.g. strong readings at 0 and
                    // 300 ms do nothing, and one at 600 ms triggers feedback and resets the state.
                    if (currentTime - lastShakeTime >= 500) { // 限制摇一摇的时间
                        shaking = false;
                        // Feedback starts only when no feedback dialog is showing and no earlier
                        // capture is still being saved.
                        if (((feedbackDialog == null || !feedbackDialog.isShowing()) && !capturing)) { //防止重复反馈
                            capturing = true;
                            vibrate();
                            Bitmap screen = captureScreen();
                            if (screen == null) {
                                // A null path makes saveBitmap skip writing, but the dialog still
                                // appears and the feedback screen is opened without a screenshot.
                                screenshotPath = null;
                            } else {
                                screenshotPath = generateScreenshotPath();
                            }
                            // The progress bar stays up until the save callback hides it.
                            activity.showProgressBar();
                            saveBitmap(screen, screenshotPath, new OnSaveOverListener() {
                                
                                @Override
                                public void onSaveOver() {
                                    activity.hideProgressBar();
                                    // Cleared on the main thread once saving ends, which allows
                                    // the next shake to start feedback again.
                                    capturing = false;
                                    feedbackDialog = DialogUtils.createFollowDialog(activity, true, 3, "摇一摇反馈功能", 0, "您启用了摇一摇反馈功能，" + "点击上传问题后，当前页面截图及您的问题描述等相关信息将自动上传，"
                                            + "技术大牛会火速为您解决。" + "\n如果您有什么好的建议，也可以通过这种方式告诉我们，也许下一个版本就会出现这个功能。" + "\n如果您不需要此功能，可以在\"我-设置\"中关闭。",
                                            "立即反馈问题", "取消", new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Dismisses the dialog stored in the clicked view's
                                                    // tag, if there is one.
                                                    Dialog dialog = (Dialog) v.getTag();
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    // screenshotPath is read when the button is clicked,
                                                    // so the value used is the one from the capture that
                                                    // produced this dialog.
                                                    ActivityLauncher.openShakeFeedback(activity,screenshotPath, null);
                                                }
                                            }, null, true);
                                }
                            });
                        }
                    }
                }
            } else {
                // A calm reading ends the shake only once 1000 ms have passed since it started, so
                // short dips between strong readings keep it going.
                if (currentTime - lastShakeTime >= 1000) {
                    shaking = false;
                }
            }
        }
    }

    /**
     * 注册摇一摇监听
     * @param context
     */
    public void register(Activity context) {
        // Returns early when the known activity is not logged in, or when already registered. With
        // no activity set yet, the login check is skipped.
        if ((this.activity != null && !this.activity.isLogin()) || listening) {
            return;
        }
        // The passed context is adopted only when no activity is held yet and it is a
        // BaseActivity.
        if (this.activity == null && context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
        shakeFeedbackEnabled = PrefsUtils.getNickBooleanOrDefault(MyApplication.getInstance(), "KEY_SHAKE_FEEDBACK_SWITCH", true);

        if (shakeFeedbackEnabled) {
            if (sensorManager == null) {
                // The sensor manager is looked up once, from the first context passed in.
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            }
            // 摇一摇反馈功能是否开启
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            // Marks registration so later register calls return early and unregister knows to
            // release the listener.
            listening = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }
    
    /**
     * Called on the main thread once saving finishes or is skipped.
     */
    public interface OnSaveOverListener {
        
        public void onSaveOver();
    }
    
}
