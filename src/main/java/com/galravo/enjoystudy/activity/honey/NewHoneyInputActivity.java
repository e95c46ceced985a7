/*
 * Lets the user write a text post of up to 2000 characters with up to nine pictures and publish
 * it, or edit an existing post passed in the intent as hvo. With no pictures the post is sent at
 * once. With pictures the page first fetches an upload token (task 1) and keeps pictures whose
 * path starts with http as they are. Local files are shrunk and re-saved on a background thread,
 * uploaded with UploadTask, and the post is then sent (task 2) with the combined picture URL list.
 * Both replies arrive in updateUi, keyed by task id, and a successful post is announced by a
 * broadcast before the page closes.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.ImageChooserHelper;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DynamicActions;
import unnamed.RequestNetworkProxy;
import unnamed.UploadTask;

/**
 * 新蜜内容输入页面
 */
public class NewHoneyInputActivity extends BaseActivity {

    private EditText inputEdit;// 输入框

    private TextView textCountView;// 提示输入字数框

    private TextView publishView;// 发布按钮

    private AutoLineBreakLayout imageContainer;// 图片选择器容器

    private ImageChooserHelper imageChooser;// 图片选择器

    /**
     * Stays -1 when the intent carries no tagID extra.
     */
    private long tagId;// 新蜜所属标签ID

    /**
     * Post being edited, taken from the hvo extra; null means a new post, which selects the create
     * endpoint and sends tagID, otherwise the edit endpoint with threadID.
     */
    private HoneyVO honey;

    private AsyncImgLoadEngine imgLoader;// 图片加载器


    // 七牛相关
    protected String hostUrl;

    /**
     * Filled from a successful task 1 reply and handed to UploadTask.
     */
    private String uploadToken;

    private String bucketName;

    /**
     * Null when publishing without pictures; copied into the broadcast HoneyVO after a successful
     * publish.
     */
    private ArrayList<String> selectedPics;// 上传成功后的已选图片列表

    /**
     * Any broadcast with the close action ends the page; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(android.content.Context context, Intent intent) {

            if (intent != null && "closeNewHoneyInputActivity".equals(intent.getAction())) {
                finish();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_new_honey_input);

        initViews();

        imgLoader = AsyncImgLoadEngine.getInstance();


        registerReceiver(closeReceiver,new IntentFilter("closeNewHoneyInputActivity"));
    }

    // 处理UI
    private void initViews() {

        setNaviHeadTitle("新内容");
        setNaviRightButton("确认发布");
        // Starts disabled; the text watcher enables it once the input is non-empty.
        setNaviRightButtonEnable(false);

        setOnNaviRightClickListener(new OnNaviRightClickListener() {

            @Override
            public void onNaviRightClick(MenuItem item) {
                // 发布
                final String content = inputEdit.getText().toString().trim();
                // The trimmed text is only used for this check, so input of only spaces is
                // rejected here even though it enables the button.
                if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空");
                } else {

                    // Disabled while the request runs; updateUi enables it again when any reply
                    // arrives.
                    setNaviRightButtonEnable(false);
                    // Any picture, even one that is already a remote URL, goes through the token
                    // request; task 1 then publishes directly when no local file remains.
                    if (getSelectedImagePaths().size() > 0) {
                        // 上传图片
                        requestUploadToken();
                    } else {
                        // A null list makes publishHoney leave out the picList field entirely.
                        publishHoney(null);
                    }
                }
            }
        });

        imageChooser = new ImageChooserHelper(this, false, new ImageChooserHelper.ImageChooserCallback() {

            @Override
            public void onImagesChosen(ArrayList<String> list) {
                // The container is cleared and the add button re-created before every chosen path
                // is re-added, so the chooser's list replaces the previous selection, which it
                // received through setSelectedPaths.
                addAddButton();
                for (int i = 0; i < list.size(); i++) {
                    addImageView(list.get(i));
                }
            }

            @Override
            public void onImageChosen(String path) {
                addImageView(path);
            }
        });
        // Nine matches the limit kept by the add button and the delete handlers below.
        imageChooser.setMaxCount(9);
        imageChooser.setShowCamera(true);

        inputEdit = (EditText) findViewById(R.id.editInput);
        textCountView = (TextView) findViewById(R.id.leftText);
        publishView = (TextView) findViewById(R.id.tv_publish_long_dynamic);

        // Caps the raw text at 2000 characters, which keeps the counter below from going negative.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});

        textCountView.setText("还可以输入2000字");

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Leading and trailing spaces are not counted: for "  ab " the trimmed length is
                // 2, so the counter shows 1998.
                int left = 2000 - s.toString().trim().length();
                if(left >= 0){
                    textCountView.setText("还可以输入" + left + "字");
                }
                //发布按钮相关
                if (mToolbar == null) {
                    // Fills the inherited toolbar field from the naviBar view when it is still
                    // empty and that view is a Toolbar.
                    View view = findViewById(R.id.naviBar);
                    if (view instanceof Toolbar) {
                        mToolbar = (Toolbar) view;

                    }
                }
                // Uses the untrimmed length, so any character, a space included, enables the
                // publish button.
                if (s.length() == 0) {
                    setNaviRightButtonEnable(false);
                } else {
                    setNaviRightButtonEnable(true);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent and its ancestors from intercepting this touch sequence, so
                // drags inside the text box stay with the text box.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch normally.
                return false;
            }
        });

        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    UserInfoVO vo = MyApplication.getInstance().getUserInfo();
                    // Stays 0 when the user ID is missing or not a number, and only a positive ID
                    // opens the capture page.
                    long userId = 0;
                    if (vo != null && !TextUtils.isEmpty(vo.userID)) {
                        try {
                            userId = Long.parseLong(vo.userID);
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                        if (userId > 0) {
                            ActivityLauncher.openLongDynamicCapture(NewHoneyInputActivity.this, userId);
                        }
                    }
                }

            }
        });

        // The add button must exist before loadIntentData adds pictures, because addImageView
        // inserts before the last child and looks up the add button by its id.
        imageContainer = (AutoLineBreakLayout) findViewById(R.id.imgContainer);
        addAddButton();//添加图片按钮
        loadIntentData();

    }

    private void loadIntentData() {

        // Defaults to -1 when no tag is supplied.
        tagId = getIntent().getLongExtra("tagID", -1);
        honey = (HoneyVO) getIntent().getSerializableExtra("hvo");
        if (honey != null) {
            // Setting the text fires the text watcher, which enables the publish button for a
            // non-empty post.
            inputEdit.setText(honey.content);

            if (honey.picList != null) {
                for (int i = 0; i < honey.picList.size(); i++) {
                    addImageView(honey.picList.get(i));
                }
            }
        }

    }

    /**
     * 返回选中的图片
     */
    private ArrayList<String> getSelectedImagePaths() {
        ArrayList<String> list = new ArrayList<String>();
        // Collects the path tags in on-screen order; the add button is given no tag here, so only
        // picture items are counted.
        for (int i = 0, n = imageContainer.getChildCount(); i < n; i++) {
            if(imageContainer.getChildAt(i).getTag() != null) {
                list.add((String)imageContainer.getChildAt(i).getTag());
            }
        }
        return list;
    }

    private void addAddButton() {
        // Removes the add button and every picture already shown, so callers must re-add any
        // pictures they want to keep.
        imageContainer.removeAllViews();
        View item = getLayoutInflater().inflate(R.layout.layout_image_item, null);
        // This fixed id lets addImageView and the delete handler find the add button to hide or
        // show it.
        item.setId(1193046);
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The child count includes the add button, so ten children means nine pictures.
                if (imageContainer.getChildCount() > 9) {
                    showToast("最多只能上传9张照片");
                }else {
                    // Passes the current pictures to the chooser so it starts from them;
                    // onImagesChosen later rebuilds the container from its result.
                    imageChooser.setSelectedPaths(getSelectedImagePaths());
                    imageChooser.openChooser();
                }
            }
        });
        // Five squares per row after a 24 dp margin: on a 1080 px wide screen where dip2px returns
        // 72, each is (1080 - 72) / 5 = 201 px.
        int imageWidth = (mScreenWidth - DensityUtil.dip2px(mApp, 24)) / 5;
        AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(imageWidth, imageWidth, 0, 0);

        imageContainer.addView(item, lp);
    }

    /**
     * 添加图片，并设置大小
     *
     * @param path 图片地址
     */
    protected void addImageView(final String path) {

        final View item = getLayoutInflater().inflate(R.layout.layout_image_item, null);
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        // The tag is the only place the path is kept, and getSelectedImagePaths reads it back from
        // here.
        item.setTag(path);
        int imageWidth = (mScreenWidth - DensityUtil.dip2px(mApp, 24)) / 5;

        AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(imageWidth, imageWidth, 0, 0);

        // Inserting at childCount - 1 keeps the add button last: a container holding only the add
        // button becomes picture, add button.
        imageContainer.addView(item, imageContainer.getChildCount() - 1, lp);

        ImageView iv = (ImageView) item.findViewById(R.id.iv_img);
        // A prefix of http also covers https; remote paths load by URL, any other path is treated
        // as a local file.
        if(path.startsWith("http") || path.startsWith("https")) {
            AsyncImgLoadEngine.getInstance().loadImage(path, iv, R.drawable.image_loading, null);
        } else {
            AsyncImgLoadEngine.getInstance().loadUriImage(Uri.fromFile(new File(path)), iv, R.drawable.image_loading, null, true);

        }
        ImageButton btnDel = (ImageButton) item.findViewById(R.id.btn_del);

        btnDel.setVisibility(View.VISIBLE);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                imageContainer.removeView(item);
                // Counted after the removal, so dropping from nine to eight pictures brings the
                // add button back.
                if (getSelectedImagePaths().size() < 9) {
                    imageContainer.findViewById(1193046).setVisibility(View.VISIBLE);
                }
            }
        });
        // The ninth picture hides the add button, so no more can be chosen until one is deleted.
        if (getSelectedImagePaths().size() >= 9) {
            imageContainer.findViewById(1193046).setVisibility(View.GONE);
        }
    }

    /**
     * 获取图片上传token
     */
    public void requestUploadToken(){
        showProgressBar();
        Bundle bundle=getParamsBundle();
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        String url = host+"/v3/common/qiniu/token_find";
        Handler handler=getDefaultNetworkHandler();

        // Task id 1 routes the token reply to case 1 in updateUi.
        request.requestPost(url, 1,bundle,null,handler);
    }

    /**
     * 更新UI
     */
    @Override
    protected void updateUi(BaseResult baseResult, int taskId, String url, Bundle paramsBundle, String result, boolean isCache) {
        super.updateUi(baseResult, taskId, url, paramsBundle, result, isCache);
        // Runs for every reply before the switch; a successful token reply disables the button
        // again while pictures are uploaded.
        setNaviRightButtonEnable(true);
        JSONObject json=null;
        try {
            // A reply that is not valid JSON leaves json as null.
            json=new JSONObject(result);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        switch (taskId){
            case 1:
                try {
                    if (json.optInt("status") == 200) {
                        setNaviRightButtonEnable(false);

                        // getString throws when token is missing, which is caught below and skips
                        // the upload.
                        uploadToken = json.optJSONObject("data").getString("token");
                        bucketName = json.optJSONObject("data").optString("bucketName");
                        hostUrl = json.optJSONObject("data").optString("hosturl");

                        ArrayList<String> list = new ArrayList<String>();
                        ArrayList<String> selectList = getSelectedImagePaths();
                        ArrayList<String> finalList = new ArrayList<String>();
                        for (int i = 0; i < selectList.size(); i++) {
                            String s = selectList.get(i);
                            if(s.startsWith("http") || s.startsWith("https")) {
                                finalList.add(s);
                            }else {
                                list.add(s);
                            }

                        }
                        // With only remote pictures nothing is uploaded; the progress bar stays
                        // visible until the task 2 reply.
                        if (list.size() == 0) {
                            publishHoney(finalList);

                        } else {
                            processImages(list,finalList);
                        }
                    } else {
                        hideProgressBar();
                        showToast(json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                // The progress bar shown by publishHoney is hidden on both the success and the
                // failure path.
                hideProgressBar();
                if(json.optInt("status") == 200){
                    // 发送广播，通知发布成功
                    Intent intent = new Intent("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
                    HoneyVO newHVO = new HoneyVO();
                    newHVO.tagID = tagId;
                    if(honey != null){
                        // threadID is set only when editing; a new post carries just the tag id.
                        newHVO.threadID = honey.threadID;
                    }
                    // Sends the untrimmed text, the same value that publishHoney sent.
                    newHVO.content = inputEdit.getText().toString();
                    newHVO.picList = selectedPics;
                    intent.putExtra("hvo", newHVO);
                    sendBroadcast(intent);
                    DynamicActions.refreshDynamics(this);
                    finish();
                }else{
                    showToast(json.optString("message"));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 新蜜以及编辑的接口
     * @param selectList 图片地址
     */
    protected void publishHoney(ArrayList<String> selectList) {
        String content = inputEdit.getText().toString();
        // Stored so the success broadcast in updateUi can carry the same picture list that was
        // sent.
        selectedPics=selectList;
        showProgressBar();
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle requestParam = getParamsBundle();
        Handler handler=getDefaultNetworkHandler();
        String url;
        // A null honey means a new post; otherwise the edit endpoint is used for the existing
        // thread.
        if(honey==null){
            url=host+"/v3/find/savethreadpost";
        }else {
            url=host+"/v3/find/savethreadedit";
        }

        JSONObject json=new JSONObject();
        try {
            if(honey==null){
              json.put("tagID",tagId);
            }else {
              json.put("threadID",honey.threadID);
            }
            json.put("content",content);
            JSONArray jsonPics=null;
            // A null list leaves picList out of the body, while an empty list would send an empty
            // array.
            if(selectList!=null){
              jsonPics=new JSONArray();
              for(int i=0;i<selectList.size();i++) {
                  jsonPics.put(selectList.get(i));
              }
                json.put("picList", jsonPics);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParam.putString("json_post_body", json.toString());
        // Task id 2 routes the reply to case 2 in updateUi.
        request.requestGet(url, 2, requestParam, null, handler);
    }


    /**
     * 处理图片，将图片进行压缩剪裁处理
     */
    private void processImages(final ArrayList<String> needUploadList, final ArrayList<String> noNeedUploadList) {
        // A Handler made with no looper argument runs its messages on the looper of the thread
        // that calls processImages, which is where the worker's results are handled.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    // what 1 is only sent after the loop ends, so the list is complete when
                    // uploadImages starts.
                    if (msg.what == 1) { // 处理完成
                        ArrayList<String> fixedPathList = (ArrayList<String>) msg.obj;
                        uploadImages(fixedPathList,noNeedUploadList);
                    } else {// 开始处理
                        showProgressBar();
                    }
                }
            }
        };

        // Filled only by the worker thread and read by the handler after the final message.
        final ArrayList<String> fixedPathList = new ArrayList<String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message msg = new android.os.Message();
                msg.obj = fixedPathList;
                msg.what = 0;
                // The what 0 message is sent first, so the progress bar shows before any decoding
                // starts.
                h.sendMessage(msg);
                for (int i = 0; i < needUploadList.size(); i++) {
                    String tag = needUploadList.get(i);
                    try {

                        AsyncImgLoadEngine.BitmapInfo bmpInfo=new AsyncImgLoadEngine.BitmapInfo();
                        // Decodes the local file bounded by the screen's width and height, so
                        // large photos are stored smaller before upload.
                        Bitmap b = BitmapUtil.decodeUriBitmap(NewHoneyInputActivity.this, Uri.fromFile(new File(tag)),getMyApplication().getScreenWidth(),  getMyApplication().getScreenHeight(), bmpInfo);
                        // A null bitmap or an I/O error skips that picture, so the fixed list can
                        // be shorter than needUploadList.
                        if(b!=null){
                            // The new file is named from the current time in milliseconds.
                            String path = BitmapUtil.saveBitmap(b, "" + System.currentTimeMillis());
                            fixedPathList.add(path);
                            // The bitmap is recycled once saved, since only the file path is
                            // needed afterwards.
                            b.recycle();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                android.os.Message msg1 = new android.os.Message();
                msg1.obj = fixedPathList;
                msg1.what = 1;
                h.sendMessage(msg1);
            }
        }).start();
    }

    /**
     * 上传图片的七牛接口
     */
    protected void uploadImages(ArrayList<String> fixedPathList, final ArrayList<String> noNeedUploadList) {
        ArrayList<Uri> list = new ArrayList<Uri>();
        for (int i = 0; i < fixedPathList.size(); i++) {
            // UploadTask takes file Uris, so each saved path is wrapped.
            list.add(Uri.fromFile(new File(fixedPathList.get(i))));
        }
        final ArrayList<String> finalList=new ArrayList<String>();
        UploadTask client = new UploadTask(
                NewHoneyInputActivity.this, list,
                new UploadTask.UploadCallback() {
                    @Override
                    public void onUploadStart() {
                        System.out.println("");
                    }

                    @Override
                    public void onUploadSuccess() {
                    }

                    @Override
                    public void onAllUploaded(ArrayList<String> urlList) {
                        if(noNeedUploadList!=null){
                            // Pictures that were already remote come first, followed by the newly
                            // uploaded ones.
                            finalList.addAll(noNeedUploadList);
                        }
                        // A publish request is sent only when at least one URL came back. None
                        // comes back when no new picture could be read, which ends the wait.
                        if(urlList.size()>0){
                            for(int j=0;j<urlList.size();j++){
                                // Each returned value is appended to hostUrl: with hostUrl "h/"
                                // and a returned "k" the stored URL is "h/k".
                                finalList.add(hostUrl+urlList.get(j));
                            }
                            publishHoney(finalList);
                        }else{
                            hideProgressBar();
                            showToast("上传失败");
                        }

                    }

                    @Override
                    public void onUploadFailed(Uri uri) {
                        // On failure the progress bar is hidden and the user is told; no publish
                        // request is sent.
                        hideProgressBar();
                        showToast("上传失败");

                    }

                }, uploadToken);
        client.upload();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageChooser != null) {
            // Forwards every activity result so the chooser can pick out its own camera or gallery
            // replies.
            imageChooser.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageChooser != null) {
            // Lets the chooser free what it holds before the page goes away.
            imageChooser.release();
        }
        if (closeReceiver!=null){
            // Pairs with the registration in onCreate; the field is set at construction, so this
            // branch always runs.
            unregisterReceiver(closeReceiver);
        }
    }


}
