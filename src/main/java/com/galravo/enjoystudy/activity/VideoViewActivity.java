/*
 * Plays the video at the URL passed as the url intent extra in a landscape VideoView with standard
 * media controls. When the device needs it or lacks a permanent menu key, an on-screen back image
 * is shown. An empty URL shows a toast and skips playback.
 */
package com.galravo.enjoystudy.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.DeviceUtil;
import unnamed.StringUtil;

public class VideoViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_video);
        initViews();
    }

    private VideoView videoView;
    private String videoUrl;
    public void initViews(){
        videoView = (VideoView)findViewById(R.id.video_player);
        if (DeviceUtil.needsBackButton() || !ViewConfiguration.get(this).hasPermanentMenuKey()) {
            ImageView iv = (ImageView)findViewById(R.id.ivBack);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        videoUrl = getIntent().getStringExtra("url");
        if(StringUtil.isEmpty(videoUrl)){
            showToast("未找到视频源");
        }else{
            playVideo();
        }
    }

    /**
     * Playback starts right after the URI is set, and startPlayback hides the progress bar before
     * calling start, so the bar is not kept up while the stream buffers.
     */
    public void playVideo(){
        showProgressBar();
        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        startPlayback();
    }

    public void startPlayback() {
        hideProgressBar();
        videoView.start();
    }

    /**
     * Any message, whatever its what value, calls startPlayback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startPlayback();
        }
    };
}
