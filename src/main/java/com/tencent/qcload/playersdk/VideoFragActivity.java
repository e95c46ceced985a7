/*
 * Full-screen activity that plays a course's videos: onCreate reads a serialized course and a
 * start index from the intent, turns each video into a list of its quality variants and hands the
 * nested lists to the player frame. Battery and connectivity receivers live from onStart to onStop
 * and pass battery state and network text to the player. On a mobile connection, a task delayed on
 * the shared handler pauses playback and asks whether to go on; with no connection a notice is
 * shown. The same handler re-applies the full-screen system UI flags whenever they change.
 */
package com.tencent.qcload.playersdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galravo.enjoystudy.vo.ClassCourseTimeVO;
import com.galravo.enjoystudy.vo.VideoVO;
import com.galravo.enjoystudy.R;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogUtils;
import unnamed.PlayerListener;

public class VideoFragActivity extends Activity {

    /**
     * Stays null when onCreate finishes early, before setContentView, so every later use checks it
     * for null.
     */
    private VideoRootFrame playerFrame;
    private boolean autoPlay = true;

    private ClassCourseTimeVO courseTime;
    /**
     * Position in the built outer list where playback starts, taken from the "index" extra, with 0
     * as the default.
     */
    private int startIndex;
    /**
     * Non-null exactly while registered; registerReceivers and unregisterReceivers use null as the
     * flag, so repeated onStart calls never register twice.
     */
    private BatteryReceiver batteryReceiver;
    private ConnectionChangeReceiver connectionReceiver;
    /**
     * Created near the end of onCreate on the main thread and still null if onCreate returned
     * early, which is why onDestroy checks it.
     */
    private Handler handler;
    /**
     * True while the mobile-data prompt is open, so another connectivity broadcast pauses playback
     * without stacking a second dialog; both dialog buttons reset it.
     */
    private boolean mobileWarningShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or requestWindowFeature
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for as long as this window is shown, so long playback does not
        // blank the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startIndex = getIntent().getIntExtra("index", 0);
        courseTime = (ClassCourseTimeVO) getIntent().getSerializableExtra("classCourseTimeVO");
        // The early return skips setContentView, leaving playerFrame and handler null for the rest
        // of the lifecycle.
        if (courseTime == null || courseTime.videoList == null || courseTime.videoList.size() <= 0) {
            Toast.makeText(this, "没有可播放的视频", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_vedio_frag);
        playerFrame = (VideoRootFrame) findViewById(R.id.player);
        List<Object> list = new ArrayList<Object>();
        playerFrame.setMenu(list);

        playerFrame.initStat(1251605893);
        List<List<VideoInfo>> allVideoInfo = buildVideoLists(courseTime.videoList);
        // The outer list has one slot per non-null VideoVO, so if every entry was null nothing is
        // played, although the screen stays open.
        if (allVideoInfo != null && allVideoInfo.size() > 0) {
            // Only the upper bound is checked; with 3 videos, index 3 shows the toast and closes
            // the screen, while 2 plays the last video.
            if (startIndex >= allVideoInfo.size()) {
                Toast.makeText(this, "当前播放列表不存在此视频", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            playerFrame.playVideo(startIndex, allVideoInfo);
            playerFrame.setListener(new PlayerListener() {
                @Override
                public void onReady() {
                    finish();
                }

                @Override
                public void onError(Exception err) {
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }

        handler = new Handler();
        // Hides the system bars right away; the listener below posts the same runnable again
        // whenever the visibility changes, for example when the user swipes the bars in, so they
        // are hidden once more on the next loop pass.
        handler.post(hideSystemUiRunnable);
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                handler.post(hideSystemUiRunnable);
            }
        });
    }

    Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            int uiOptions;
            // On API 19 and above the status bar is hidden with immersive behaviour; older
            // versions only hide the navigation bar.
            if (Build.VERSION.SDK_INT >= 19) {
                uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            }
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
        }
    };

    /**
     * Builds one inner list per non-null VideoVO, in input order, holding up to three variants in
     * the order playURL0, playURL1, playURL2 and skipping empty URLs; for example, URL0 and URL2
     * set gives two entries labelled 标清 and 超清. A video with no URL still adds an empty inner
     * list.
     */
    private List<List<VideoInfo>> buildVideoLists(ArrayList<VideoVO> videoInfos) {
        List<List<VideoInfo>> allVideoInfo = new ArrayList<List<VideoInfo>>();

        for (int i = 0; i < videoInfos.size(); i++) {
            VideoVO videoVO = videoInfos.get(i);
            if (videoVO == null)
                continue;

            List<VideoInfo> videoInfoList = new ArrayList<VideoInfo>();
            if (!TextUtils.isEmpty(videoVO.playURL0)) {
                VideoInfo videoInfo = createVideoInfo(videoVO.videoID, videoVO.videoName, videoVO.playURL0, "标清");
                videoInfoList.add(videoInfo);
            }
            if (!TextUtils.isEmpty(videoVO.playURL1)) {
                VideoInfo videoInfo = createVideoInfo(videoVO.videoID, videoVO.videoName, videoVO.playURL1, "高清");
                videoInfoList.add(videoInfo);
            }
            if (!TextUtils.isEmpty(videoVO.playURL2)) {
                VideoInfo videoInfo = createVideoInfo(videoVO.videoID, videoVO.videoName, videoVO.playURL2, "超清");
                videoInfoList.add(videoInfo);
            }

            allVideoInfo.add(videoInfoList);
        }

        return allVideoInfo;
    }

    /**
     * The type comes from the text after the last dot and is compared case-sensitively: "a/b.m3u8"
     * gives HLS and "a/b.mp4" gives MP4, while "a/b.MP4" or "a/b.mp4?t=1" leave videoType null. A
     * URL with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
     */
    private VideoInfo createVideoInfo(long itemId, String name, String playUrl, String description) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoId = itemId;
        videoInfo.playUrl = playUrl;
        videoInfo.videoName = name;
        videoInfo.description = description;

        String ext = playUrl.substring(playUrl.lastIndexOf("."));
        if (ext.equals(".m3u8")) {
            videoInfo.videoType = VideoInfo.VideoType.HLS;
        } else if (ext.equals(".mp4")) {
            videoInfo.videoType = VideoInfo.VideoType.MP4;
        }
        return videoInfo;
    }

    @Override
    public void onBackPressed() {
        // Releases the player before the default back handling finishes the activity; onDestroy
        // calls release again.
        if (playerFrame != null) {
            playerFrame.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (playerFrame != null) {
            playerFrame.release();
        }
        // The mobile-data warning posted by the connection receiver must not show once the
        // screen is gone.
        if (handler != null) {
            // A null token removes every pending callback on this handler, including queued
            // hideSystemUiRunnable posts.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are passed on to the player but not consumed, because the super result is
        // still returned.
        if (playerFrame != null && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            playerFrame.onVolumeButtonClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is reported as handled without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both actions are sticky broadcasts, so each receiver runs at once with the current
        // state, including the mobile-data check each time the screen becomes visible again.
        registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering in onStop pairs with onStart, so receivers never outlive the visible
        // period and an unregistered receiver is never unregistered again.
        unregisterReceivers();
    }

    private void registerReceivers() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, filter);
        }
        if (connectionReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            connectionReceiver = new ConnectionChangeReceiver();
            registerReceiver(connectionReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null for a type the device lacks, hence the null checks
            // below.
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (playerFrame != null) {
                // The player's network text is refreshed on every connectivity broadcast, before
                // any warning logic.
                playerFrame.setNetWorkText();
            }

            // A mobile connection triggers the warning even when Wi-Fi is also connected. A device
            // without mobile data (or Wi-Fi) has no info for that type.
            if ((mobNetInfo != null && mobNetInfo.isConnectedOrConnecting()) || (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting())) {
                // The check runs 3000 ms later and does not read the network state again; it acts
                // on what this broadcast saw.
                if (mobNetInfo != null && mobNetInfo.isConnectedOrConnecting()) {
                    // mobile连接上
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playerFrame != null) {
                                // Playback is paused on every run, even while a prompt is already
                                // open; only the dialog is guarded by the flag.
                                playerFrame.pauseWhenever();
                                if (!mobileWarningShown) {
                                    mobileWarningShown = true;
                                    DialogUtils.createDialogWithCancelable(VideoFragActivity.this,
                                            "", "正在计费移动网络下播放，是否继续播放\n", "继续播放", "关闭播放",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mobileWarningShown = false;
                                                    // The dialog is expected in the clicked view's tag;
                                                    // a null tag just skips the dismiss.
                                                    Dialog dialog = (Dialog) v.getTag();
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    // Continue resumes playback and leaves the activity
                                                    // open.
                                                    playerFrame.play();
                                                }
                                            },
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mobileWarningShown = false;
                                                    Dialog dialog = (Dialog) v.getTag();
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    // Close releases the player before finishing, so
                                                    // playback stops before the screen goes away.
                                                    playerFrame.release();
                                                    finish();
                                                }
                                            }, false);
                                }
                            }
                        }
                    }, 3000);
                }
            } else {
                // unconnected
                DialogUtils.createDialogWithCancelable(VideoFragActivity.this,
                        "", "没有找到网络，去设置一下吧\n", "知道了", "",
                        null, null, false);
            }
        }
    }

    /**
     * Passes the whole battery intent to the player frame, which reads the battery state from its
     * extras.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    if (playerFrame != null) {
                        playerFrame.updateBattery(intent);
                    }
                }
            }
        }
    }
}
