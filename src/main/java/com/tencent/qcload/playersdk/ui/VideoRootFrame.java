/*
 * A FrameLayout that works as a full video player screen: it inflates its layout, wires the title
 * bar, previous/next buttons, lock button, volume and brightness bars and stream selector, and
 * hosts a PlayerHost that renders into a SurfaceView. Playback starts through playVideo or
 * play(List), which pick a stream index from preferences, fill the content fields and call
 * preparePlayer. Switching stream, moving to another video or an audio capability change all go
 * through releasePlayer and then preparePlayer, so the saved position and history carry over.
 * Touches on the root view toggle the controls, seek on horizontal drags and change brightness or
 * volume on vertical drags near the edges. Playback state callbacks drive the loading indicator,
 * the resume dialog and auto-advance, and are forwarded to an optional PlayerListener.
 */
package com.tencent.qcload.playersdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.enjoystudy.base.MyApplication;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;
import com.galravo.enjoystudy.R;
import com.tencent.qcload.playersdk.util.VideoInfo;
import com.tencent.qcload.playersdk.view.AnimatedImageView;
import com.tencent.qcload.playersdk.view.VerticalSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DialogUtils;
import unnamed.EventLogger;
import unnamed.ExtractorRendererBuilder;
import unnamed.HlsRendererBuilder;
import unnamed.ItemClickListener;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PlayerHost;
import unnamed.PlayerListener;
import unnamed.PrefsUtils;
import unnamed.StatisticsReporter;
import unnamed.StreamSelectAdapter;
import unnamed.UserAgentHelper;

/**
 * One object receives handler messages, surface lifecycle events, player events and audio
 * capability changes, so all of them read and write the same playback fields below.
 */
public class VideoRootFrame extends FrameLayout implements
        Handler.Callback, SurfaceHolder.Callback, View.OnClickListener,
        PlayerHost.Id3MetadataListener, PlayerHost.VideoSizeListener, PlayerHost.PlaybackStateListener,
        AudioCapabilitiesReceiver.Listener {

    /**
     * Milliseconds the media controller stays visible after show; the same delay hides the title
     * bar and the previous/next buttons.
     */
    public static final int DEFAULT_SHOW_TIME = 10000;
    /**
     * Delay in milliseconds after a touch ends or a volume drag stops before WHAT_FADE_OUT hides
     * the volume and brightness bars.
     */
    private static final int FADE_TIME_OUT = 1500;
    /**
     * Cap on the brightness change per accepted move step: the vertical delta is halved and then
     * clamped, so a 30 px upward step gives 15 and is cut to 5.
     */
    private static final int MAX_VOLUME_CHANGE_ABS_PERCENT = 5;
    /**
     * Message code that handleMessage turns into hideVolumeOrBrightness; it is removed before each
     * re-send so only the latest timer fires.
     */
    private static final int WHAT_FADE_OUT = 9001;
    private AnimatedImageView batteryImage;
    SeekBar brightnessController;
    private Context context;
    /**
     * VideoInfo Fields.
     */
    private String contentDes;
    private String contentTitle;
    /**
     * Chooses the renderer builder in getRendererBuilder; it must be set before preparePlayer
     * runs.
     */
    private VideoInfo.VideoType contentType;
    /**
     * Parsed from the chosen stream's playUrl; preparePlayer also reports its path to the
     * statistics reporter.
     */
    private Uri contentUri;
    /**
     * State Controllers.
     */
    private boolean shouldSeekToHistory;
    /**
     * Set by preparePlayer and by surfaceDestroyed while playing; surfaceCreated reads it to
     * restart playback once a surface exists again.
     */
    private boolean needResume;
    /**
     * Set when a new PlayerHost is built so prepare() runs once for it and not again on later
     * preparePlayer calls.
     */
    private boolean playerNeedsPrepare;
    /**
     * Position in milliseconds stored by releasePlayer and passed to the next PlayerHost's seekTo,
     * so a stream switch continues at the same time; next and previous reset it to 0.
     */
    private long playerPosition;
    /**
     * Stored by setMenu; nothing shown here reads it.
     */
    private List<Object> titleMenus;
    private boolean titleBarInit = false;

    private Animation animHide;

    /**
     * Shared reporter singleton; preparePlayer turns reporting on and the state-4 branch of
     * onStateChanged turns it off after its report.
     */
    private StatisticsReporter statisticsUtil = StatisticsReporter.getInstance();
    private PlayerHost player;
    private EventLogger eventLogger;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private TextView dateTextView;
    /**
     * Written by the volume gestures, the mute click and syncVolume to record whether the volume
     * box should be shown.
     */
    private boolean showBox = true;

    public VideoRootFrame(Context context) {
        super(context);
        init(context);
    }

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoRootFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Created with this view as its callback, so messages are handled by handleMessage.
     */
    private Handler mInnerHandler = new Handler(this);
    /**
     * Raw stream volume index shown by the horizontal volume SeekBar, not a percentage.
     */
    int currentVolume;


    private VerticalSeekBar mVolumeBar;
    private View mVolumeBarWrapper;
    private View mVolumeBarWrapperWrapper;
    private VerticalSeekBar mBrightnessBar;
    private View mBrightnessBarWrapper;
    private ImageView mVolumeIcon;
    /**
     * Volume as 0–100, updated by drags and by onVolumeChange; a value of 0 makes the float
     * overload fall back to the live system volume.
     */
    private float mCurrentVolumePercent;
    /**
     * Holds a fraction between 0.01 and 1 once set; while it is 0, onBrightnessChange starts from
     * the window's own brightness.
     */
    private float mCurrentBrightnessPercent;
    private AudioManager audioManager;
    /**
     * Only while this is true does mVolumeSeekListener write the bar's progress to AudioManager;
     * otherwise a setProgress call changes only the display.
     */
    private boolean mVolumeDragging;
    private boolean mVolumeOrBrightnessChange;
    /**
     * When true the root touch listener consumes every event without acting on it.
     */
    private boolean isLock = false;

    /**
     * Translates the vertical volume bar's 0–100 progress into the stream volume index and keeps
     * the icon in step.
     */
    private VerticalSeekBar.OnSeekListener mVolumeSeekListener = new VerticalSeekBar.OnSeekListener() {
        @Override
        public void onStopDrag(VerticalSeekBar seekBar) {
            // Ending a drag restarts the fade timer, so the bar stays visible for FADE_TIME_OUT
            // after the finger lifts.
            mInnerHandler.removeMessages(WHAT_FADE_OUT);
            mInnerHandler.sendEmptyMessageDelayed(WHAT_FADE_OUT, FADE_TIME_OUT);
            mVolumeDragging = false;
        }

        @Override
        public void onStartDrag(VerticalSeekBar seekBar) {
            showBox = true;
            mVolumeDragging = true;
        }

        @Override
        public void onProgressChanged(
                VerticalSeekBar seekBar, int progress, boolean fromUser) {
            // Mute follows any progress change, including programmatic ones, and the icon click
            // reads it to choose between muting and restoring.
            mute = progress <= 0;
            if (mVolumeDragging) {
                // With a maximum of 15 and progress 50 the index is 7; progress 5 gives 0, so the
                // branch below sets 1 instead, which means a non-zero bar never silences the
                // stream.
                float maxVolume = audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mCurrentVolumePercent = progress;
                int volume = (int) (progress * maxVolume / 100.0);

                if (volume > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            volume, 0);
                } else if (progress > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1,
                            0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                            0);
                }

            }
            // Runs for every progress change, dragged or not, so the icon always matches the bar.
            updateVolumeIcon(progress);
        }
    };

    private boolean mute = false;
    /**
     * Raw volume index restored when unmuting; defaults to 5 if nothing was muted first.
     */
    private int mSavedVolume = 5;

    /**
     * Toggles mute: muting saves the current index and zeroes both bar and stream; unmuting
     * restores the saved index and its matching bar percentage.
     */
    private View.OnClickListener mVolumeIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBox = false;
            if (!mute) {
                // Saved before zeroing so the unmute branch can return to it.
                mSavedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolumeBar.setProgress(0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Converts the saved index back to a percentage, for example 5 of 15 gives 33.
                mVolumeBar.setProgress((int) (mSavedVolume * 100.0 / maxVolume));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
            }
        }
    };
    private ImageView iv_forward_back;
    private TextView tv_network_type;
    private ImageView ibtn_lock_screen;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private VideoControllerView mediaController;
    RelativeLayout titleBar;
    /**
     * Outer list is the playlist and indexed by mVideoIndex; each inner list holds the alternative
     * streams of one video and is indexed by index.
     */
    private List<List<VideoInfo>> mVideosList;
    private int mVideoIndex;
    LinearLayout player_select_stream_container;
    private List<VideoInfo> videoInfos;
    /**
     * 视频左侧返回键
     */
    private ImageView iv_video_back;
    /**
     * 视频的标题
     */
    private TextView tv_video_title;
    /**
     * Fed every event from the root touch listener; only a double tap acts, toggling between pause
     * and play. The listener ignores the returned values and always returns true itself.
     */
    private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (player != null) {
                if (player.getPlayer().isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    });


    private RelativeLayout root;
    private boolean isShowDialog = false;


    /**
     * Shared by every instance. Each show of the controls increments it and the delayed hide
     * runnable captures the value, so only the runnable from the most recent show hides anything.
     */
    private static int hideTime = 0;

    /**
     * Called from every constructor; it must finish before any play method, because those use the
     * views and the audio manager found here.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.qcloud_player_video_root, this);
        iv_video_back = (ImageView) findViewById(R.id.iv_video_back);
        tv_video_title = (TextView) findViewById(R.id.tv_video_title);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setVisibility(VISIBLE);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        prev = ((ImageView) findViewById(R.id.prev));
        next = ((ImageView) findViewById(R.id.next));

        // Plays the previous video when one exists, then refreshes which arrow buttons are
        // visible.
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCanPlayPre()) {
                    playPreVideo();
                }

                updatePreNextButton();
            }
        });

        // Plays the next video when one exists, then refreshes the arrow buttons.
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCanPlayNext()) {
                    playNextVideo();
                }
                updatePreNextButton();
            }
        });

        mVolumeBar = (VerticalSeekBar) findViewById(R.id.controller_volume);
        mVolumeBar.setOnSeekBarChangeListener(mVolumeSeekListener);
        mVolumeIcon = (ImageView) findViewById(R.id.controller_volume_icon);
        mVolumeIcon.setOnClickListener(mVolumeIconClickListener);
        mVolumeBarWrapper = findViewById(R.id.controller_volume_layout);
        mBrightnessBar = (VerticalSeekBar) findViewById(R.id.controller_brightness);
        mBrightnessBarWrapper = findViewById(R.id.controller_brightness_layout);
        mVolumeBarWrapperWrapper = findViewById(R.id.controller_volume_layout_wrapper);

        player_select_stream_container = (LinearLayout) findViewById(R.id.qcloud_player_select_stream_container);
        /**
         * Media Controller.
         */
        mediaController = new VideoControllerView(context);
        mediaController.setAnchorView(videoFrame);
        mediaController.setMediaPlayerControlCallback(new VideoControllerView.MediaPlayerControlCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }

            @Override
            public void onSelectStreamClick() {
                // The stream selector only opens when the current video has more than one stream.
                if (videoInfos == null || videoInfos.size() <= 1) {
                    return;
                }

                if (player_select_stream_container.getVisibility() == GONE) {
                    player_select_stream_container.setVisibility(VISIBLE);
                } else {
                    player_select_stream_container.setVisibility(GONE);
                }
            }

            @Override
            public void onTimeUpdate() {
                updateDate();
            }
        });

        root = (RelativeLayout) findViewById(R.id.root);
        ibtn_lock_screen = (ImageView) findViewById(R.id.ibtn_lock_screen);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Built with this view as listener; onAudioCapabilitiesChanged below rebuilds the player
        // when capabilities change.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
        // Surface lifecycle callbacks attach and detach the player's output surface.
        surfaceView.getHolder().addCallback(this);

        adjustPanel = (RelativeLayout) findViewById(R.id.adjust_display_panel);
        iv_forward_back = (ImageView) findViewById(R.id.iv_forward_back);
        batteryImage = (AnimatedImageView) findViewById(R.id.image_battery);
        tv_network_type = (TextView) findViewById(R.id.tv_network_type);

        dateTextView = (TextView) findViewById(R.id.tv_system_time);

        /**
         * 整个平面的触摸监听.
         */
        root.setOnTouchListener(new OnTouchListener() {
            float downX;
            float downY;
            float moveX;
            float moveY;
            float deltaX;
            float deltaY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While locked, every touch is consumed and nothing below runs, including the
                // gesture detector.
                if (isLock) {
                    return true;
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        // Each touch-down flips the controls and closes the quality and stream
                        // panels if they are open.
                        toggleControlsVisibility();

                            /*
                             * 隐藏画质选择页面
						     */
                        LinearLayout controlPanel = (LinearLayout) findViewById(R.id.qcloud_player_settings_container);
                        if (controlPanel != null && controlPanel.getVisibility() == VISIBLE) {
                            controlPanel.setVisibility(GONE);
                        }

                            /*
                             * 隐藏切换码率选择页面
						     */
                        LinearLayout controlPanel1 = (LinearLayout) findViewById(R.id.qcloud_player_select_stream_container);
                        if (controlPanel1 != null && controlPanel1.getVisibility() == VISIBLE) {
                            controlPanel1.setVisibility(GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger restarts the fade timer for the volume and brightness
                        // bars and hides the seek panel.
                        mInnerHandler.removeMessages(WHAT_FADE_OUT);
                        mInnerHandler.sendEmptyMessageDelayed(WHAT_FADE_OUT, FADE_TIME_OUT);
                        mVolumeDragging = false;

                        view.performClick();
                        adjustPanel.setVisibility(GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        TextView curTextView = (TextView) findViewById(R.id.current_num);
                        TextView totalTextView = (TextView) findViewById(R.id.total_num);
                        moveX = motionEvent.getX();
                        moveY = motionEvent.getY();
                        deltaX = moveX - downX;
                        deltaY = moveY - downY;

                        // Small moves are ignored: under 25 px horizontally and 50 px vertically.
                        // For example deltaX 20 and deltaY 40 does nothing, while deltaX 30
                        // counts.
                        if (!(Math.abs(deltaX) > 25 || Math.abs(deltaY) > 50)) {
                            break;
                        }
                        adjustPanel.setVisibility(VISIBLE);
                        // The origin moves to the accepted point, so each later step is measured
                        // from here and one long drag triggers repeated steps.
                        downX = moveX;
                        downY = moveY;
                        // The larger axis decides whether the step seeks or adjusts brightness or
                        // volume.
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            // 向右
                            if (deltaX > 0) {
                                iv_forward_back.setImageResource(R.drawable.kuaijin);
                                // One controller step per accepted move; the panel then shows the
                                // new current and total times.
                                mediaController.goforword();
                            } else {
                                iv_forward_back.setImageResource(R.drawable.kuaitui);
                                mediaController.gobackword();
                            }
                            totalTextView.setText(mediaController.getEndTime());
                            curTextView.setText(mediaController.getMCurrentTime());
                        } else {
                            // Vertical steps hide the seek panel; the zone is chosen from the x
                            // positions as fractions of this view's width.
                            adjustPanel.setVisibility(GONE);
                            float maxWidth = VideoRootFrame.this.getWidth();
                            float rateX1 = downX / maxWidth;
                            float rateX2 = moveX / maxWidth;

                            // Upward movement gives a negative deltaY and therefore a positive
                            // percent.
                            float percent = (-deltaY) / 2;
                            if (Math.abs(percent) > MAX_VOLUME_CHANGE_ABS_PERCENT) {
                                if (percent > 0) {
                                    percent = MAX_VOLUME_CHANGE_ABS_PERCENT;
                                } else {
                                    percent = -MAX_VOLUME_CHANGE_ABS_PERCENT;
                                }
                            }

                            // Left 30% of the width adjusts brightness, right 30% adjusts volume,
                            // and the middle does nothing; for a width of 1000 an x of 850 gives
                            // 0.85 and counts as volume.
                            if (rateX1 > 0 && rateX1 < 0.3 && rateX2 > 0 && rateX2 < 0.3) {

                                onBrightnessChange(percent);
                            } else if (rateX1 > 0.7 && rateX1 < 1 && rateX2 > 0.7 && rateX2 < 1) {

                                // Only the direction is used here: a finger moving up raises the
                                // volume by one system step.
                                onVolumeChange(deltaY < 0);
                            }
                        }

                        break;
                }
                // Every event also goes to the gesture detector for double-tap detection;
                // returning true keeps the rest of the gesture coming to this listener.
                mGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        /**
         * 设置音量.
         */
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The horizontal volume bar works in raw stream indices, so its maximum is the stream
        // maximum rather than 100.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar volumeController = (SeekBar) findViewById(R.id.qcloud_player_volume_controller);
        volumeController.setMax(maxVolume);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeController != null) {
            volumeController.setProgress(currentVolume);
        }
        volumeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the bar position directly as the stream volume index.
                currentVolume = seekBar.getProgress();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /**
         * 设置亮度.
         */
        brightnessController = (SeekBar) findViewById(R.id.qcloud_player_brightness_controller);
        // The system brightness setting is 0–255; it is scaled to a 0–1 fraction and then to 0–100
        // progress, so 128 gives 50. If the setting is missing, 0.01 gives progress 1.
        brightnessController.setMax(100);
        float brightness = 0.01f;
        try {
            brightness = ((float) Settings.System.getInt(context
                    .getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS)) / 255;
        } catch (Settings.SettingNotFoundException e
                ) {
            e.printStackTrace();
        }
        brightnessController.setProgress((int) (brightness * 100));
        brightnessController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change sets the window brightness through setBrightness.
                setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sets the network label once at creation; setNetWorkText is public so it can be refreshed
        // later.
        setNetWorkText();

        // Shrinks a view to nothing around its centre over 600 ms; fillAfter keeps it at zero size
        // until hideProgressBar removes it.
        animHide = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animHide.setDuration(600);
        animHide.setInterpolator(new AccelerateDecelerateInterpolator());
        animHide.setFillAfter(true);


        titleBar.setVisibility(VISIBLE);
        // Back releases the player first, so history is saved and the cache cleared, and then
        // finishes the host only when the context is an Activity.
        iv_video_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (context instanceof Activity) {
                    releasePlayer();
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });

        /**
         * 锁屏
         * */
        ibtn_lock_screen.setImageResource(R.drawable.unlock);
        // Toggles the lock state, which decides whether the root touch listener reacts.
        ibtn_lock_screen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isLock) {
                    unLockScreen();
                } else {
                    lockScreen();
                }

            }
        });

    }

    private RelativeLayout adjustPanel;
    private ImageView prev;
    private ImageView next;

    /**
     * INVISIBLE keeps the buttons' space in the layout. This needs mVideosList set by playVideo,
     * because isCanPlayNext reads its size.
     */
    public void updatePreNextButton() {
        if (isCanPlayNext()) {
            next.setVisibility(VISIBLE);
        } else {
            next.setVisibility(INVISIBLE);
        }

        if (isCanPlayPre()) {
            prev.setVisibility(VISIBLE);
        } else {
            prev.setVisibility(INVISIBLE);
        }
    }

    /**
     * Starts from the remembered fraction or from the window value (a negative window value is
     * treated as 0.5), adds percent/100 and clamps to 0.01–1. For example 0.5 plus a step of 5
     * gives 0.55.
     */
    private void onBrightnessChange(float percent) {
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        WindowManager.LayoutParams lps = window.getAttributes();
        float _brightness = lps.screenBrightness < 0 ? 0.5f : lps.screenBrightness;
        mCurrentBrightnessPercent = (mCurrentBrightnessPercent > 0) ?
                mCurrentBrightnessPercent : _brightness;
        _brightness = mCurrentBrightnessPercent + percent / 100;
        if (_brightness > 1) {
            _brightness = 1;
        } else if (_brightness < 0.01f) {
            _brightness = 0.01f;
        }
        mCurrentBrightnessPercent = _brightness;
        lps.screenBrightness = _brightness;
        window.setAttributes(lps);
        updateBrightnessBar((int) (_brightness * 100));
    }

    /**
     * Moves the system volume one step, then reads the new index back and shows it. For example 7
     * of 15 raised to 8 gives 53 on the bar.
     */
    private void onVolumeChange(boolean increase) {

        if (!increase) {
            decreaseVolume();
        } else {
            increaseVolume();
        }

        // Cleared before the bar update so the listener only redraws and does not write the
        // percentage back as a volume.
        mVolumeDragging = false;
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float newPercent = (float) (oldVolume * 100.0 / maxVolume);
        mCurrentVolumePercent = newPercent;
        Log.d("zhangsan", "zhangsan : " + newPercent + "  " + oldVolume + "  " + maxVolume);
        // Clamps the percentage into the bar's 0–100 range before it is displayed.
        if (newPercent > 100) {
            newPercent = 100;
        } else if (newPercent < 0) {
            newPercent = 0;
        }
        updateVolumeBar((int) newPercent);
        updateVolumeIcon((int) newPercent);
    }


    /**
     * Percentage-based volume change: it sets dragging so that updateVolumeBar's setProgress goes
     * through the listener and writes the system volume. For example 40 plus 5 gives 45.
     */
    private void onVolumeChange(float percent) {
        mVolumeDragging = true;
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolumePercent = (mCurrentVolumePercent > 0) ? mCurrentVolumePercent
                : (float) (oldVolume * 100.0 / maxVolume);

        float newPercent = mCurrentVolumePercent + percent;
        if (newPercent > 100) {
            newPercent = 100;
        } else if (newPercent < 0) {
            newPercent = 0;
        }
        showBox = true;
        updateVolumeBar((int) newPercent);
    }


    /**
     * Hides both adjustment bars; used by the fade message and by lockScreen.
     */
    private void hideVolumeOrBrightness() {
        if (mVolumeBarWrapper != null) {
            mVolumeBarWrapper.setVisibility(View.GONE);
        }
        if (mBrightnessBarWrapper != null) {
            mBrightnessBarWrapper.setVisibility(View.GONE);
        }

    }

    /**
     * Maps the type string from NetworkUtil to a label; any type other than the three known ones
     * clears the label.
     */
    public void setNetWorkText() {
        String type = NetworkUtil.getNetworkType(context);
        if (type.equals("mobile")) {
            tv_network_type.setText("3G");
        } else if (type.equals("wifi")) {
            tv_network_type.setText("WIFI");
        } else if (type.equals("none")) {
            tv_network_type.setText("DISCONNECT");
        } else {
            tv_network_type.setText("");
        }
    }


    /**
     * Picks the normal volume icon for a positive value and the mute icon otherwise.
     */
    public void updateVolumeIcon(int value) {
        if (mVolumeIcon != null && value > 0) {
            mVolumeIcon.setImageResource(R.drawable.aphone_play_volume_icon_small);
        } else {
            mVolumeIcon.setImageResource(R.drawable.aphone_play_volume_icon_mute);
        }

    }


    /**
     * Shows only the volume bar. The setProgress call reaches mVolumeSeekListener, which changes
     * system volume only while mVolumeDragging is true.
     */
    public void updateVolumeBar(int value) {
        mBrightnessBarWrapper.setVisibility(View.GONE);
        mVolumeBarWrapper.setVisibility(View.VISIBLE);
        mVolumeBar.setProgress(value);
    }

    /**
     * Shows only the brightness bar and sets its 0–100 progress.
     */
    public void updateBrightnessBar(int value) {
        mVolumeBarWrapper.setVisibility(View.GONE);
        mBrightnessBarWrapper.setVisibility(View.VISIBLE);
        mBrightnessBar.setProgress(value);
    }

    /**
     * Clamps progress to 0–100 and applies it as a window brightness fraction, so 75 becomes 0.75;
     * this affects only this window, not the system setting.
     */
    private void setBrightness(int brightness) {
        if (brightness < 0) {
            brightness = 0;
        }

        if (brightness > 100) {
            brightness = 100;
        }
        Activity activity = (Activity) context;
        if (activity != null) {
            WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
            layout.screenBrightness = (1.0f * brightness) / 100;
            activity.getWindow().setAttributes(layout);
            if (brightnessController != null)
                brightnessController.setProgress(brightness);
        }
    }


    /**
     * 音量变大
     */
    private void increaseVolume() {
        // A single system step up on the music stream with no system UI flag.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, 0);
    }

    /**
     * 音量变小
     */
    private void decreaseVolume() {
        // A single system step down on the music stream with no system UI flag.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, 0);
    }

    /**
     * 播放器.
     */
    private void preparePlayer() {
        if (player == null) {
            player = new PlayerHost(getRendererBuilder(
                    contentType, contentUri));
            player.addPlaybackListener(this);
            player.addId3Listener(this);
            player.addVideoSizeListener(this);
            // The seek is issued before prepare so the new player starts at the position saved by
            // releasePlayer.
            player.seekTo(playerPosition);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayer());
            mediaController.setEnabled(true);
            mediaController.setChangeSrcBtnText(contentDes);
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addPlaybackListener(eventLogger);
            player.addCaptionListener(eventLogger);
            player.addInfoListener(eventLogger);

            ListView srcs = (ListView) findViewById(R.id.qcloud_player_select_streams_list);
            // The list highlights the current stream index; a tap goes to onChooseSrc with that
            // row's position.
            StreamSelectAdapter adapter = new StreamSelectAdapter(context, R.layout.qcloud_player_select_streams_list_item, videoInfos, index, new ItemClickListener() {
                @Override
                public void onClick(android.view.View view, int position) {
                    onChooseSrc(position);
                }
            });
            srcs.setAdapter(adapter);
        }
        if (playerNeedsPrepare) {
            // prepare runs once per PlayerHost; later calls only rebind the surface and resume.
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
        // If no surface exists yet, surfaceCreated uses this flag to start playback once one
        // appears.
        needResume = true;
        statisticsUtil.setNeedReport(true);
        StatisticsReporter.getInstance().reportEvent(
                contentUri.getPath(),
                1);
    }

    /**
     * Selected stream within videoInfos; saved under "video_index" so the same quality is reused
     * for later videos.
     */
    private int index = 0;

    /**
     * Choosing the current stream only closes the list and shows a toast. Any other choice is
     * saved, loads that stream's fields and rebuilds the player; releasePlayer keeps the position,
     * so playback continues at the same time.
     */
    private void onChooseSrc(int position) {
        if (position == index) {
            if (player_select_stream_container != null && player_select_stream_container.getVisibility() == VISIBLE) {
                player_select_stream_container.setVisibility(GONE);
            }
            Toast.makeText(context, "您选择的码率和当前码率相同哦", Toast.LENGTH_SHORT).show();
            return;
        }

        index = position;
        saveIndex();
        // Cleared so the rebuilt player does not offer the resume dialog again.
        shouldSeekToHistory = false;
        contentType = videoInfos.get(position).videoType;
        contentUri = Uri.parse(videoInfos.get(position).playUrl);
        contentDes = videoInfos.get(position).description;
        contentTitle = videoInfos.get(position).videoName;

        tv_video_title.setText(contentTitle);

        releasePlayer();
        preparePlayer();

        if (player_select_stream_container != null && player_select_stream_container.getVisibility() == VISIBLE) {
            player_select_stream_container.setVisibility(GONE);
        }

        titleBarInit = false;
    }

    /**
     * Saves the position for the next player and the history keyed by the first stream's videoId,
     * so every quality of one video shares a single history entry.
     */
    private void releasePlayer() {
        if (player != null) {
            playerPosition = player.getCurrentPosition();
            if (videoInfos != null && videoInfos.size() > 0) {
                // History is saved before release, because saveHistory reads the position and
                // duration from the live player.
                saveHistory("" + videoInfos.get(0).videoId);
            }
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
        // The cache is cleared even when no player existed.
        clearCache();
    }

    /**
     * Deletes the entries directly inside the external cache's video_cache folder; File.delete
     * does not remove a subfolder that still has files in it.
     */
    private void clearCache() {
        File file = new File(context.getExternalCacheDir()
                + File.separator + "video_cache");
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    // Internal methods

    private PlayerHost.RendererBuilder getRendererBuilder(
            VideoInfo.VideoType videoType, Uri contentUri) {
        // The user agent is built from the app name for both renderer builders.
        String userAgent = UserAgentHelper.getUserAgent(getContext(), getResources().getString(R.string.app_name));
        PlayerHost.RendererBuilder rendererBuilder;
        // MP4 uses the extractor builder. HLS uses HlsRendererBuilder with the URI as a string.
        // Any other type throws. The message prints the field contentType, which every caller
        // shown passes as videoType.
        switch (videoType) {
            case MP4:
                rendererBuilder = new ExtractorRendererBuilder(getContext(), userAgent, contentUri);
                break;
            case HLS:
                rendererBuilder = new HlsRendererBuilder(getContext(),
                        userAgent, contentUri.toString());
                break;
            default:
                throw new IllegalStateException("Unsupported type: "
                        + contentType);
        }
        return rendererBuilder;

    }

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {

    }

    /**
     * Hides every control and the open panels and sets the lock flag, so root touches are then
     * ignored until the lock button is pressed again.
     */
    private void lockScreen() {
        player_select_stream_container.setVisibility(View.GONE);
        hideVolumeOrBrightness();
        ibtn_lock_screen.setImageResource(R.drawable.lock);
        isLock = true;
        mediaController.hide();
        titleBar.setVisibility(View.GONE);
        next.setVisibility(GONE);
        prev.setVisibility(GONE);
    }

    /**
     * Shows the controls again and schedules the same counter-guarded hide as
     * toggleControlsVisibility.
     */
    private void unLockScreen() {
        mediaController.show(DEFAULT_SHOW_TIME);
        ibtn_lock_screen.setImageResource(R.drawable.unlock);
        isLock = false;
        titleBar.setVisibility(View.VISIBLE);
        updatePreNextButton();
        hideTime++;
        postDelayed(new Runnable() {
            // Captures the counter after this call's increment; a later show changes hideTime, so
            // this runnable then does nothing.
            int savedHideTime = hideTime;

            @Override
            public void run() {
                if (savedHideTime == hideTime) {
                    VideoRootFrame.this.titleBar.setVisibility(View.GONE);
                    next.setVisibility(GONE);
                    prev.setVisibility(GONE);
                }
            }
        }, DEFAULT_SHOW_TIME);
    }

    /**
     * Hides all controls if the controller is showing, otherwise shows them for DEFAULT_SHOW_TIME.
     * A NullPointerException, such as updatePreNextButton running before playVideo has set
     * mVideosList, is caught and printed.
     */
    private void toggleControlsVisibility() {
        try {
            if (mediaController.isShowing()) {
                mediaController.hide();
                titleBar.setVisibility(View.GONE);
                next.setVisibility(GONE);
                prev.setVisibility(GONE);
                player_select_stream_container.setVisibility(GONE);

            } else {
                mediaController.show(DEFAULT_SHOW_TIME);
                titleBar.setVisibility(View.VISIBLE);
                updatePreNextButton();
                hideTime++;
                postDelayed(new Runnable() {
                    int savedHideTime = hideTime;

                    @Override
                    public void run() {
                        if (savedHideTime == hideTime) {
                            VideoRootFrame.this.titleBar.setVisibility(View.GONE);
                            next.setVisibility(GONE);
                            prev.setVisibility(GONE);
                            player_select_stream_container.setVisibility(GONE);
                        }

                    }
                }, DEFAULT_SHOW_TIME);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    // VideoSizeListener

    @Override
    public void onVideoSizeChanged(int width, int height,
                                   int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Aspect ratio is width times the pixel ratio over height: 1920×1080 with ratio 1 gives
        // about 1.78. A height of 0 falls back to 1 so the division never runs.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : width * pixelWidthHeightRatio / height);

    }

    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reattaches the new surface and restarts playback if it was playing when the old surface
        // was destroyed or if preparePlayer ran without a surface.
        if (player != null) {
            player.setSurface(holder.getSurface());
            if (needResume) {
                player.getPlayer().start();
                needResume = false;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // The surface is cleared with a blocking call, so the player has stopped using it
            // before the destroy callback returns.
            player.blockingClearSurface();
            if (player.getPlayer().isPlaying()) {
                player.getPlayer().pause();
                // Remembers whether playback was running so surfaceCreated restarts only in that
                // case.
                needResume = true;
            } else {
                needResume = false;
            }
        }
    }

    // On Screen Text.
    @Override
    public void onCues(List<Cue> cues) {
    }

    // AudioCapabilitiesReceiver.Listener implementation
    @Override
    public void onAudioCapabilitiesChanged(
            AudioCapabilities audioCapabilities) {
        // A missing player or a real change rebuilds the player with the new capabilities;
        // otherwise the player is just marked as in the foreground.
        boolean audioCapabilitiesChanged = !audioCapabilities
                .equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (player != null) {
            player.setBackgrounded(false);
        }

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * True while another playlist entry follows mVideoIndex; needs mVideosList to be set.
     */
    private boolean isCanPlayNext() {
        int index = mVideoIndex + 1;
        return index < mVideosList.size();
    }

    private boolean isCanPlayPre() {
        int index = mVideoIndex - 1;
        return index >= 0;
    }

    /**
     * 播放后一个视频
     */
    public void playNextVideo() {
        releasePlayer();
        mVideoIndex += 1;
        // Reset after releasePlayer, which had just stored the old video's position, so the next
        // video starts from 0.
        playerPosition = 0;
        if (mVideoIndex < mVideosList.size()) {
            shouldSeekToHistory = false;
            play(mVideosList.get(mVideoIndex));
        } else {//当前播放的object索引超过数组的标号.结束所有播放
            if (listener != null) {
                listener.onReady();
            }
        }

    }

    /**
     * 播放前一个视频
     */
    public void playPreVideo() {
        // Mirrors playNextVideo: below index 0, onReady is called instead of playing.
        releasePlayer();
        mVideoIndex -= 1;
        playerPosition = 0;
        if (mVideoIndex >= 0) {
            shouldSeekToHistory = false;
            play(mVideosList.get(mVideoIndex));
        } else {//当前播放的object索引超过数组的标号.结束所有播放
            if (listener != null) {
                listener.onReady();
            }
        }
    }

    /**
     * Saves the position only when more than 10 s remain: with 600000 ms total, 595000 ms is not
     * saved, so the earlier stored value stays.
     */
    public void saveHistory(String videoID) {
        if (player != null) {
            long current = player.getCurrentPosition();
            long total = player.getDuration();
            if (total - current > 10 * 1000) {
                PrefsUtils.putCircleLong(MyApplication.getInstance(), videoID, current);
            }
        }

    }

    /**
     * Returns the stored position in milliseconds for this video id.
     */
    public long readHistory(String videoID) {
        long current = PrefsUtils.getCircleLong(MyApplication.getInstance(), videoID);
        return current;
    }


    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {


        // Playback state 5 advances to the next video and asks the controller to seek to 0.
        if (playbackState == 5) {
            playNextVideo();
            seekTo(0);

        } else if (playbackState == 4) {
            hideProgressBar();
            ibtn_lock_screen.setVisibility(View.VISIBLE);
            toggleControlsVisibility();
            StatisticsReporter
                    .getInstance()
                    .reportEvent(
                            contentUri.getPath(),
                            2);
            statisticsUtil.setNeedReport(false);

        } else if (playbackState == 2 && playWhenReady) {
            //断点续播
            if (videoInfos != null && videoInfos.size() > 0 && shouldSeekToHistory) {
                long postion = readHistory("" + videoInfos.get(0).videoId);
                seekToLastHis(postion);
            }

        } else if (playbackState == 3) {
            showProgressBar();
        }
        // States 4 and 5 are shifted to 5 and 6 and 1–3 pass through unchanged, matching the codes
        // getCurrentStatus returns apart from its paused case.
        if (listener != null) {
            listener.onProgress(
                    playbackState >= 4 ? playbackState + 1
                            : playbackState);
        }
    }

    @Override
    public void onError(Exception e) {
        Log.d("zhangsan", "zhangsan " + e);
        if (listener != null) {
            // Errors are only logged and forwarded; the player is not released here.
            listener.onError(e);
        }
    }

    /**
     * Duration in whole seconds; 0 when no player exists.
     */
    public int getDuration() {
        return player == null ? 0 : (int) (player.getPlayer().getDuration() / 1000);
    }

    public int getCurrentTime() {
        // Current position in whole seconds; 0 when no player exists.
        return player == null ? 0 : (int) (player.getPlayer().getCurrentPosition() / 1000);
    }

    /**
     * Maps player states 1–3 to the same codes, 5 to 6, and 4 to 5 when playing or 4 when paused;
     * no player or any other state gives 1.
     */
    public int getCurrentStatus() {
        int state = 1;
        if (player == null) {
            return state;
        }

        int status = player.getPlaybackState();
        switch (status) {
            case 1:
                state = 1;
                break;
            case 2:
                state = 2;
                break;
            case 3:
                state = 3;
                break;
            case 5:
                state = 6;
                break;
            case 4:
                if (player.getPlayer().isPlaying()) {
                    state = 5;
                } else {
                    state = 4;
                }
                break;
            default:
                state = 1;
                break;
        }
        return state;
    }

    public void pause() {
        // Pauses only when playing; pauseWhenever below pauses regardless.
        if (player != null && player.getPlayer().isPlaying()) {
            player.getPlayer().pause();
        }
    }

    public void pauseWhenever() {
        if (player != null) {
            player.getPlayer().pause();
        }
    }

    public void play() {
        if (player != null && !player.getPlayer().isPlaying()) {
            // Resumes through play-when-ready rather than starting the underlying player directly.
            player.setPlayWhenReady(true);
        }
    }

    public void seekTo(int pos) {
        if (mediaController != null) {
            // Takes seconds and passes milliseconds to the controller, so 90 becomes 90000.
            mediaController.seekTo(pos * 1000);
        }
    }

    public boolean isFullScreen() {
        // Returns true whenever a player exists.
        return (player != null);
    }

    public void initStat(int appid) {
        statisticsUtil.init(context, appid);
    }

    public void enableStat(boolean enable) {
        statisticsUtil.setNeedReport(enable);
    }

    public void release() {
        releasePlayer();
    }

    private PlayerListener listener;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * @param videoIndex 当前开始播放的视频下标.
     * @param videosList 当前播放视频的数据源.
     */
    public void playVideo(int videoIndex, List<List<VideoInfo>> videosList) {
        mVideoIndex = videoIndex;
        mVideosList = videosList;
        if (mVideoIndex < mVideosList.size()) {
            shouldSeekToHistory = true;
            play(videosList.get(mVideoIndex));
        }
    }

    private void saveIndex() {
        // The flag records that a preferred stream index has been stored at least once.
        PrefsUtils.putNickBoolean(MyApplication.getInstance(), "video_index_flag", true);
        PrefsUtils.putNickInt(MyApplication.getInstance(), "video_index", index);
    }

    public void play(List<VideoInfo> infos) {
        // videoInfos is replaced before the empty check, so a null or empty list leaves it null or
        // empty and plays nothing.
        videoInfos = infos;
        if (infos == null || infos.size() == 0) {
            return;
        }

        //判断是否具有标志位
        boolean isOldhasIndex = PrefsUtils.getNickBoolean(MyApplication.getInstance(), "video_index_flag");
        if (isOldhasIndex) {
            //旧数据有记忆码率的keyword
            index = PrefsUtils.getNickInt(MyApplication.getInstance(), "video_index");
            // A stored index beyond this video's streams is clamped and saved: stored 3 with 2
            // streams becomes 1.
            if (index >= infos.size()) {
                index = infos.size() - 1;
                saveIndex();
            }
        } else {
            //没有旧记忆，那么按照最后一个码率播放
            index = infos.size() - 1;
            saveIndex();
        }

        VideoInfo info = infos.get(index);
        contentType = info.videoType;
        contentUri = Uri.parse(info.playUrl);
        contentDes = info.description;
        contentTitle = info.videoName;
        tv_video_title.setText(contentTitle);

        // Needs mVideosList, which only playVideo sets.
        updatePreNextButton();

        preparePlayer();
    }

    /**
     * Formats milliseconds as mm:ss with both parts padded to two digits; minutes do not roll into
     * hours, so 3725000 gives 62:05.
     */
    private String parseTime(long millionSecond) {
        long seconds = millionSecond / 1000;
        long minutes = seconds / 60;
        long second = seconds % 60;

        StringBuffer sb = new StringBuffer();

        if (0 <= minutes && minutes < 10) {
            sb.append("0" + minutes + ":");
        } else if (minutes >= 10) {
            sb.append("" + minutes + ":");
        }

        if (0 <= second && second < 10) {
            sb.append("0" + second);
        } else if (second >= 10) {
            sb.append("" + second);
        }


        return sb.toString();
    }

    /**
     * Non-positive positions are ignored. Otherwise playback pauses and a single dialog is shown,
     * guarded by isShowDialog: one button restarts from 0, the other jumps to the saved time. Each
     * button reads its Dialog from the view tag to dismiss it.
     */
    public void seekToLastHis(final long playerPosition) {
        if (playerPosition > 0) {
            pauseWhenever();
            if (isShowDialog == false) {
                isShowDialog = true;
                DialogUtils.createDialogWithCancelable(context, "", "记忆您上次播放到" + parseTime(playerPosition) + "\n",
                        "从头开始", "跳转播放", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isShowDialog = false;
                                Dialog dialog = (Dialog) view.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                seekTo(0);
                                play();
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                isShowDialog = false;
                                Dialog dialog = (Dialog) view.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // seekTo expects seconds, so the milliseconds are divided by 1000
                                // and any fraction of a second is dropped.
                                seekTo((int) (playerPosition / 1000));
                                play();
                            }
                        }, false);
            }

        }
    }

    private void updateVideoView() {
    }

    public void setMenu(List<Object> menus) {
        this.titleMenus = menus;
    }

    public void toggleFullScreen() {
        if (player != null) {

        }
    }

    /**
     * Sets the content from the first stream without touching index or the title; startPlay then
     * builds the player.
     */
    public void setContentUri(List<VideoInfo> infos) {
        videoInfos = infos;
        if (infos == null || infos.size() == 0) {
            return;
        }
        contentType = infos.get(0).videoType;
        contentUri = Uri.parse(infos.get(0).playUrl);
        contentDes = infos.get(0).description;
    }

    public void startPlay() {
        preparePlayer();
    }

    public VideoControllerView getController() {
        return mediaController;
    }

    public int getVideoIndex() {
        return index;
    }

    /**
     * Reads level, scale and status from a battery intent; level becomes a percentage, for example
     * 45 of 50 gives 90, and stays -1 when either extra is missing.
     */
    public void updateBattery(Intent intent) {
        if (intent == null || batteryImage == null) {
            return;
        }
        int rawlevel = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        int status = intent.getIntExtra("status", -1);
        int level = -1;
        if (rawlevel >= 0 && scale > 0) {
            level = Math.round(rawlevel * 100.0f / scale);
        }

        // The icon is chosen from the status first, so the level is applied to the drawable that
        // is now shown.
        batteryImage.setImageResource(getIcon(status));
        batteryImage.getDrawable().setLevel(level);

        LogUtil.log("Battery:" + level);
        LogUtil.log("Battery Status" + status);

    }

    /**
     * Charging gets the charge icon; discharging, full and not-charging share the normal icon; any
     * other status gets the unknown icon.
     */
    private int getIcon(int status) {
        return status == BatteryManager.BATTERY_STATUS_CHARGING ?
                R.drawable.stat_sys_battery_charge :
                (status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL ||
                        status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)

                        ? R.drawable.stat_sys_battery
                        : R.drawable.stat_sys_battery_unknown;
    }

    /**
     * Shows the time in 12-hour form with an AM/PM marker in US locale, for example 03:07 PM.
     */
    protected void updateDate() {
        if (dateTextView != null) {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
            String dateStr = format.format(date);
            dateTextView.setText(dateStr);
        }
    }

    /**
     * Adds the loading view to root only when it is not already there, centres it and starts its
     * frame animation; tapping it hides it.
     */
    private void showProgressBar() {
        if (root != null) {
            View container = root.findViewById(R.id.progressLoading);

            if (container == null) {
                View view = View.inflate(context, R.layout.custom_progress, null);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                root.addView(view, rlp);

                View loadingView = findViewById(R.id.progressLoading);
                ImageView iv = (ImageView) findViewById(R.id.prsImageView);
                // The frame animation is started only if it is not already running.
                AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
                if (ad != null) {
                    if (!ad.isRunning()) {
                        ad.start();
                    }
                }
                loadingView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideProgressBar();
                    }
                });
            }
        }


    }

    /**
     * Scales the loading view away and removes it from root when the animation ends; cancelling
     * first and replacing the listener keeps one removal bound to the current view.
     */
    private void hideProgressBar() {
        if (root != null) {
            final View view = root.findViewById(R.id.progressLoading);
            if (view != null) {
                animHide.cancel();
                animHide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        root.removeView(view);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(animHide);
            }
        }
    }


    /**
     * Called when the hardware volume keys change the volume, so the bar and icon show the new
     * value.
     */
    public void onVolumeButtonClick() {
        syncVolume(true);

    }

    /**
     * Reads the system volume as a percentage, for example 9 of 15 gives 60, and updates the mute
     * flag, bar and icon; when showing the box it also restarts the fade timer.
     */
    private void syncVolume(boolean showBox) {
        this.showBox = showBox;
        if (showBox) {
            mVolumeBarWrapper.setVisibility(View.VISIBLE);
            mInnerHandler.removeMessages(WHAT_FADE_OUT);
            mInnerHandler.sendEmptyMessageDelayed(WHAT_FADE_OUT, FADE_TIME_OUT);
        }

        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int value = (int) (nowVolume * 100.0 / maxVolume);
        mute = nowVolume == 0;
        if (mVolumeBar != null) {
            mVolumeBar.setProgress((int) value);
        }

        updateVolumeIcon(value);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other codes lets the Handler pass them to its own handleMessage.
        boolean ret = true;
        switch (msg.what) {
            case WHAT_FADE_OUT:
                hideVolumeOrBrightness();
                break;
            default:
                ret = false;
        }
        return ret;
    }
}
