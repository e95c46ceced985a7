/*
 * Shows the launch screen, starts background services, fetches base data and the start-up ad, then
 * routes to the guide, the main tabs or a deep-link target. A message with what 0 is posted 2
 * seconds after start. Its handler reads the ad cached under network_startAdver and either
 * schedules MSG_GO_NEXT after 1.5 seconds or shows the ad with a skip button and countdown.
 * MSG_GO_NEXT, the skip button and an ad tap all end in ensureLocation. The start-pic reply is
 * downloaded and written to the same cache key on a worker thread, so the ad shown depends on what
 * the cache held when the 2-second message fired.
 */
package com.galravo.enjoystudy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.service.HttpRequestService;
import com.galravo.enjoystudy.service.MyService;
import com.galravo.enjoystudy.service.PatchService;
import com.galravo.enjoystudy.vo.AdverVO;
import com.galravo.enjoystudy.vo.BaseResult;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheUtils;
import unnamed.ActivityLauncher;
import unnamed.ChannelUtil;
import unnamed.ChatUtils;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class SplashActivity extends BaseLocationActivity {
    /**
     * Set true once base data is parsed from a status 200 reply.
     */
    private boolean baseDataLoaded = false;
    private boolean navigated = false;
    private int splashDurationMs = 4000;
    private AsyncImgLoadEngine imageLoader;
    /**
     * Message code that sends the handler straight to ensureLocation; any other code runs the ad
     * branch.
     */
    private final int MSG_GO_NEXT = 111;
    private Handler handler;
    /**
     * Countdown images indexed by seconds left, 0 to 5, which is why countDownSec is clamped to 5
     * before indexing.
     */
    private final int[] countdownFrames = new int[] {R.drawable.start_miao_0,R.drawable.start_miao_1,R.drawable.start_miao_2,R.drawable.start_miao_3,R.drawable.start_miao_4,R.drawable.start_miao_5};
    private boolean adverClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView and the handler are inside the OutOfMemoryError guard; if it fires early,
        // handler stays null and scheduleStartup navigates at once.
        try {
            MyService.shouldFetch = true;

            setContentView(R.layout.activity_splash_new3);

            imageLoader = AsyncImgLoadEngine.getInstance();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (isFinishing()) {
                        return;
                    }
                    // Fresh message from this handler, used by every branch below to schedule
                    // MSG_GO_NEXT.
                    final Message tempMsg = obtainMessage();
                    if (msg.what == MSG_GO_NEXT) {
                        ensureLocation();
                    } else {
                        String adverJson = CacheUtils.getString(SplashActivity.this, "network_startAdver");
                        // No cached ad: proceed after another 1.5 seconds, about 3.5 seconds after
                        // start in total.
                        if(StringUtil.isEmpty(adverJson)){
                            tempMsg.what = MSG_GO_NEXT;

                            sendMessageDelayed(tempMsg, 1500);
                        }else{
                            final AdverVO vo = AdverVO.buildFromCacheJson(adverJson);
                            // A cached ad with showStartPic 0 or no picture URL takes the same
                            // 1.5-second path.
                            if (vo.showStartPic == 0 || StringUtil.isEmpty(vo.adverPicUrl)) {
                                tempMsg.what = MSG_GO_NEXT;
                                sendMessageDelayed(tempMsg, 1500);
                            }else{
                                ImageView iv_adver = (ImageView) findViewById(R.id.iv_adver);

                                // Running out of memory while loading the ad image is only logged;
                                // the rest of the ad screen is still set up.
                                try {
                                    imageLoader.loadImage(vo.adverPicUrl, iv_adver, R.drawable.translucent_background, null);
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }

                                iv_adver.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Taps do nothing when the ad has no link; otherwise
                                        // ensureLocation runs first, then the web page is opened
                                        // with the link.
                                        if (!StringUtil.isEmpty(vo.linkUrl)) {
                                            StaticLogUtils.onEvent(SplashActivity.this, "start_up","pic_click","type","2","value",vo.linkUrl);
                                            adverClicked = true;
                                            ensureLocation();
                                            Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                                            intent.putExtra("load_url", vo.linkUrl);
                                            startActivity(intent);
                                        }
                                    }
                                });

                                ImageView iv_pass = (ImageView) findViewById(R.id.iv_pass);
                                iv_pass.setVisibility(View.VISIBLE);
                                iv_pass.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StaticLogUtils.onEvent(SplashActivity.this, "start_up", "pass_click");
                                        ensureLocation();
                                    }
                                });

                                ImageView iv_adverSecond = (ImageView) findViewById(R.id.iv_adverSecond);
                                AnimationDrawable animDrawable = new AnimationDrawable();
                                // With countDownSec 0, the countdown is hidden and no MSG_GO_NEXT
                                // is scheduled, so leaving depends on the skip button or an ad
                                // tap.
                                if(vo.countDownSec==0){
                                    iv_adverSecond.setVisibility(View.INVISIBLE);
                                }else{
                                    if(vo.countDownSec>5){
                                        vo.countDownSec = 5;
                                    }
                                    // Frames run from countDownSec down to 0 at one second each;
                                    // for example, 3 yields images 3, 2, 1, 0, while MSG_GO_NEXT
                                    // fires after 3000 ms.
                                    for(int i=vo.countDownSec;i>=0;i--){
                                        animDrawable.addFrame(new BitmapDrawable(BitmapFactory.decodeResource(getResources(),countdownFrames[i])),1000);
                                    }
                                    // One-shot, so the countdown halts on its last frame instead
                                    // of looping.
                                    animDrawable.setOneShot(true);
                                    animDrawable.stop();
                                    iv_adverSecond.setImageDrawable(animDrawable);
                                    animDrawable.start();

                                    tempMsg.what = MSG_GO_NEXT;
                                    sendMessageDelayed(tempMsg, vo.countDownSec*1000);
                                }

                                findViewById(R.id.rl_adver).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
        } catch (OutOfMemoryError e) {
            LogUtil2.debug("SplashActivity", "OutOfMemoryError");
        }

        // Both services are started with flag 0 before any network request goes out.
        startService(new Intent(SplashActivity.this, HttpRequestService.class).putExtra("flag", 0));
        startService(new Intent(SplashActivity.this, PatchService.class).putExtra("flag", 0));

        // Base data is requested first, the 2-second splash message is scheduled next, and the
        // start-pic request follows; replies arrive in updateUi by request code.
        requestStartupData(0);
        scheduleStartup();
        requestStartupData(1);
        ChatUtils.autoLoginChat(SplashActivity.this);
        StaticLogUtils.uploadLogFileIfReady(MyApplication.getInstance());
    }

    /**
     * Deletes a download folder under the channel root path, then posts message 0 after 2 seconds,
     * which the handler treats as the ad check.
     */
    private void scheduleStartup(){
        try {
            // Any failure deleting this folder is ignored, so the step below always runs.
            MyApplication.getInstance().deleteRecursive(new File(ChannelUtil.getRootPath() + "/Download/.um/apk"));
        } catch (Exception e) {
            // cleanup failures are ignored
        }
        // No handler means the layout setup hit OutOfMemoryError, so the splash is skipped and
        // navigation runs right away.
        if (handler == null) {
            ensureLocation();
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessageDelayed(msg, 2000L);
    }

    /**
     * Can be reached several times (timer, skip, ad tap); once finish has been called, the
     * isFinishing check turns later calls into no-ops.
     */
    public void ensureLocation() {
        if (isFinishing()) {
            return;
        }
        // Until KEY_FIRST_IN_VERSION4 is true, the guide screen is shown instead of the main tabs.
        if (!PrefsUtils.getBoolean(this, "KEY_FIRST_IN_VERSION4")) {
            Intent intent = new Intent();
            intent.setClass(this, GuiderActivity.class);
            startActivity(intent);
            finish();
        } else {
            // When hasCheckCity is false, nothing is opened and the activity stays, though the
            // scheme handling below still runs.
            if (hasCheckCity()) {
                ActivityLauncher.openMainTab(this);
                // A logged-in user also gets the login flag stored and MyService started with flag
                // 0.
                if(isLogin()){
                    PrefsUtils.setLoginFlag(getApplicationContext(),true);
                    startService(new Intent(SplashActivity.this, MyService.class).putExtra("flag", 0));
                }
                finish();
            }
        }
        // Runs after the routing above, so a deep-link target opens on top of whatever was just
        // started.
        handleSchemeIntent();
    }

    public void handleSchemeIntent(){
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        try {
            // Only the fkls scheme is handled; a missing URI or an empty path is ignored.
            if (!TextUtils.isEmpty(scheme) && scheme.equals("fkls")) {
                if(uri == null || TextUtils.isEmpty(uri.getPath())){
                    return ;
                }

                // Path checks are substring tests and teacher is tested first, so a path
                // containing both words opens the teacher page.
                if(uri.getPath().contains("teacher")) {
                    String teacherid = uri.getQueryParameter("teacherID");
                    // A missing or non-numeric teacherID throws here and is swallowed by the catch
                    // below, so nothing opens.
                    ActivityLauncher.openTeacherDetail(SplashActivity.this, Integer.valueOf(teacherid));
                }else if(uri.getPath().contains("course")) {
                    // Both IDs must parse as longs, or the exception is swallowed and no course
                    // page opens.
                    long teacherID = Long.valueOf(uri.getQueryParameter("teacherID"));
                    long classCourseID = Long.valueOf(uri.getQueryParameter("classCourseID"));
                    startActivity(ActivityLauncher.buildCourseReportIntent(SplashActivity.this, teacherID, classCourseID, 0));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setLocation(BDLocation poiLocation) {
        // Copies the located city, latitude and longitude onto the application instance.
        super.setLocation(poiLocation);
        MyApplication.getInstance().emptyText = poiLocation.getCity();
        MyApplication.getInstance().latitude = poiLocation.getLatitude();
        MyApplication.getInstance().longitude = poiLocation.getLongitude();
    }

    /**
     * Code 0 asks for base data with productID 102 and code 1 for the start picture; both skip the
     * attached auth id and reply to updateUi under the same code.
     */
    protected void requestStartupData(int requestCode){
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        String url;
        switch (requestCode){
            case 0:
                url = host + "/v3/common/data/basedata";
                bundle.putString("productID", "102");
                request.setNeedAttachedAuthId(false);
                request.requestPost(url,0,bundle,null,handler);
                break;
            case 1:
                url = host + "/v3/common/data/startpic";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url,1,bundle,null,handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestCode, String url, Bundle params, String result, boolean needCache) {
        super.updateUi(baseResult, requestCode, url, params, result, needCache);
        if(isFinishing()){
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            switch (requestCode){
                case 0:
                    // Only a status 200 reply is parsed into the application and marks base data
                    // as loaded; other statuses are ignored silently.
                    if(json.optInt("status")==200) {
                        MyApplication.getInstance().parseBaseInfo(result);
                        MyApplication.getInstance().loadCurrentCity();
                        baseDataLoaded = true;
                    }
                    break;
                case 1:
                    if(json.optInt("status")==200) {
                        // Download and caching run on a separate thread rather than the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AdverVO adverVO = AdverVO.buildFromJson(json.optJSONObject("data"));
                                // The first picture is used, and the ad is cached only when
                                // loading returns a bitmap, so a failed download leaves the
                                // previous cache in place.
                                if(adverVO!=null && adverVO.pics!=null && adverVO.pics.size()>0){
                                    String imgUrl = adverVO.pics.get(0).picUrl;
                                    //加载图片并缓存
                                    try {
                                        Bitmap b = imageLoader.loadBitmap(imgUrl, (ImageView) null, null, 1f);
                                        if (b != null) {
                                            CacheUtils.putString(SplashActivity.this, "network_startAdver", AdverVO.toJson(adverVO, imgUrl));
                                        }
                                    } catch (OutOfMemoryError e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    // With no pictures, the ad is still cached, with an empty
                                    // image URL.
                                    CacheUtils.putString(SplashActivity.this, "network_startAdver", AdverVO.toJson(adverVO, ""));
                                }
                            }
                        }).start();
                    }
                    break;
            }
        } catch (JSONException e) {
            // A reply that is not JSON is only logged; navigation still follows the splash timer.
            e.printStackTrace();
        }

    }
}
