/*
 * Collects a text problem report with optional images and sends it, together with the OS release
 * and device model, as a JSON body to the feedback endpoint. On commit, any selected images are
 * first uploaded by the image container. Its upload-over callback stores the returned URLs and
 * then triggers the same request that the no-image path sends at once. The server reply is handled
 * in updateUi, which closes the screen on status 200. Back navigation asks for confirmation once
 * any text or extra image is present, and destruction deletes the container's uploaded local files
 * in the background.
 */
package com.galravo.enjoystudy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import android.os.AsyncTask;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ShakefeedbackVO;
import com.galravo.enjoystudy.widget.ImageChooseContainerLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DialogUtils;
import unnamed.DynamicTextHelper;
import unnamed.FileUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

public class ShakeFeedbackActivity extends BaseActivity{
    /**
     * Holds the device and app details captured in fillDeviceInfo; only systemInfo and devicesInfo
     * go into the request body, while appInfo is only displayed.
     */
    private ShakefeedbackVO feedbackVO = new ShakefeedbackVO();

    private TextView inputNumberView;
    private EditText contentEditText;
    private ImageChooseContainerLayout imageContainer;
    private TextView systemInfoView;
    private TextView devicesInfoView;
    private TextView appInfoView;
    private Button commitButton;

    /**
     * URLs returned by the image upload; stays null when committing without images, in which case
     * no picList is sent.
     */
    private ArrayList uploadedUrls;
    private String imagePath;
    /**
     * Key read in initViews to fetch an optional starting image path from the intent.
     */
    public static String imagePathExtra;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_feedback);
        initViews();
        fillDeviceInfo();
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        StaticLogUtils.onEvent(this, "user_center_setup_feedback", "back_click");
        onBackPressed();
    }

    private void initViews() {
        // Uses the caller-supplied title when it is non-empty, otherwise the default
        // shake-feedback title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setNaviHeadTitle(getIntent().getStringExtra("title"));
        }else {
            setNaviHeadTitle("摇一摇反馈问题");
        }
        inputNumberView = (TextView)findViewById(R.id.tvInputTextNumber);
        contentEditText = (EditText)findViewById(R.id.etContent);
        imageContainer = (ImageChooseContainerLayout)findViewById(R.id.ablImgContainer);
        systemInfoView = (TextView)findViewById(R.id.tvSystemInfo);
        appInfoView = (TextView)findViewById(R.id.tvAppInfo);
        devicesInfoView = (TextView)findViewById(R.id.tvDevicesInfo);
        commitButton = (Button)findViewById(R.id.btnCommit);


        // Runs once the container finishes uploading the selected images; the URLs must be stored
        // before requestFeedback runs so they end up in picList.
        imageContainer.setUploadOverListener(new ImageChooseContainerLayout.UploadOverListener() {
            @Override
            public void onUploadOver(ArrayList urls) {
                ShakeFeedbackActivity.this.uploadedUrls = urls;
                requestFeedback(101);
            }
        });

        // A passed image is placed in the container straight away and also recorded in
        // mPathDelete.
        imagePath = getIntent().getStringExtra(imagePathExtra);
        if(imagePath!=null){
            imageContainer.addImageViewToContainer(imagePath);
            imageContainer.mPathDelete = imagePath;
        }
    }

    private void fillDeviceInfo() {
        feedbackVO.appInfo = "v"+ AppUtils.getVersionName(this);
        feedbackVO.systemInfo = "android "+android.os.Build.VERSION.RELEASE;
        feedbackVO.devicesInfo = android.os.Build.MODEL;
        feedbackVO.devicesVersionCode = android.os.Build.VERSION.RELEASE;

        systemInfoView.setText("系统信息:  "+feedbackVO.systemInfo);
        appInfoView.setText("应用信息:  "+feedbackVO.appInfo);
        devicesInfoView.setText("设备型号:  "+feedbackVO.devicesInfo);

        // Ties the content box to the counter view with a 1000-character limit.
        DynamicTextHelper.bindInputCounter(contentEditText, inputNumberView, 1000);


    }


    /**
     * With images selected, only the upload is started here and the request follows from the
     * upload-over listener; otherwise the request is sent at once.
     */
    public void onClickCommit(View view){
        if(imageContainer.getSelectedImages()!=null && imageContainer.getSelectedImages().size()>0){
            imageContainer.updateImgs();
        }else{
            requestFeedback(101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers results arriving before initViews has set up the container; every
        // request code is forwarded.
        if(imageContainer!=null){
            imageContainer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup is queued before the container is destroyed; the file deletion itself runs later
        // on a background thread.
        cleanupUploadedImages();
        super.onDestroy();

        if(imageContainer!=null){
            imageContainer.onDestroy();
        }
    }

    /**
     * Deletes every local file the container lists in mUploadOverLocalPath off the main thread,
     * skipping the loop when that list is null or empty.
     */
    private void cleanupUploadedImages(){
        new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object[] params) {
                if(imageContainer.mUploadOverLocalPath!=null && imageContainer.mUploadOverLocalPath.size()>0){
                    for(int i=0;i<imageContainer.mUploadOverLocalPath.size();i++){
                        FileUtil.deleteFile(imageContainer.mUploadOverLocalPath.get(i));
                    }
                }
                return null;
            }
        }.execute(new Object[0]);
    }

    /**
     * Only request code 101 builds a request; any other code does nothing.
     */
    protected void requestFeedback(int requestCode){
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        String url;
        switch (requestCode){
            case 101:
                showProgressBar();
                // Trimmed, so input made only of spaces is sent as an empty string.
                String content = contentEditText.getText().toString().trim();

                showProgressBar();
                url = host + "/v3/common/data/feedback";
                JSONObject json = new JSONObject();

                // A JSONException while building the body is only logged, and whatever fields were
                // already added are still sent.
                try{
                    json.put("content", content);
                    json.put("systemInfo", feedbackVO.systemInfo);
                    json.put("deviceModel", feedbackVO.devicesInfo);

                    // Example: two uploaded URLs produce a picList with two entries in upload
                    // order; with none, the key is omitted.
                    if (uploadedUrls!=null && uploadedUrls.size()>0) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i< uploadedUrls.size(); i++) {
                            jsonArray.put(uploadedUrls.get(i));
                        }
                        json.put("picList", jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The JSON body travels in the params bundle under json_post_body, and the reply
                // comes back to updateUi with code 101.
                bundle.putString("json_post_body", json.toString());
                request.requestGet(url,requestCode,bundle,null,handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestCode, String url, Bundle params, String result, boolean needCache) {
        super.updateUi(baseResult, requestCode, url, params, result, needCache);
        if(this == null || isFinishing()){
            return;
        }

        // The progress bar is hidden for any reply, successful or not, before parsing.
        hideProgressBar();

        try {
            JSONObject json = new JSONObject(result);
            switch (requestCode){
                case 101:
                    // Status 200 shows the server message and closes the screen; any other status
                    // shows the message and keeps the input for another try.
                    if (json.optInt("status")==200){
                        showToast(json.optString("message"));
                        finish();
                    }else
                    {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed is only logged, leaving the screen open.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking when the text is empty and the image container holds at most one
        // child view; otherwise it confirms first.
        if(contentEditText.getText().toString().length()<=0 && imageContainer.getChildCount()<=1){
            this.finish();
        }else{

            DialogUtils.showFollowDialog(this,"提示","退出此次编辑?","退出",
                    "取消",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is read from the clicked view's tag, so the helper must
                            // set it there for dismiss to work.
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                            ShakeFeedbackActivity.this.finish();
                        }
                    },null);

        }
    }
}
