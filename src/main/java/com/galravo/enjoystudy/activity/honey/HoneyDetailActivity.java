/*
 * Shows one thread in full: a header with author, text, picture wall, time, comment count and
 * praise count, above a paged, pull-to-refresh list of comments. A logged-in user can post a
 * comment, reply to a comment or toggle praise. All three network requests answer through
 * updateUi, which tells them apart by request id: 0 loads the detail page by page, 1 saves praise
 * and 2 saves a comment. onCreate registers a receiver for edits made on the input screen, and
 * onDestroy unregisters it. Any local change sets dataChanged, so finish broadcasts the thread's
 * current state under the "datachange" action.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentVONew;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.vo.ThreadInfoVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CommentAdapter2;
import unnamed.RequestNetworkProxy;
import unnamed.DensityUtil;
import unnamed.ActivityLauncher;
import unnamed.StringUtil;

/**
 * 小蜜详情页
 */
public class HoneyDetailActivity extends BaseActivity implements
        KeyboardListenRelativeLayout.OnKeyboardStateChangedListener,
        PullListView.PullListViewListener, CommentAdapter2.OnCommentReplyListener {

    private PullListView listView; // 评论列表
    private CommentAdapter2 adapter; // 评论列表适配器

    /**
     * Read from the "honeyID" extra and 0 when absent. It is only passed on as tagID when the
     * editor is opened.
     */
    private long honeyId; // 类型id
    /**
     * Read from the "threadID" extra and 0 when absent. Every request sends it.
     */
    private long threadId; // 帖子id

    // 头部
    private ThreadInfoVO threadInfo; // 话题信息
    /**
     * Root layout that reports soft keyboard show and hide to onKeyboardStateChanged.
     */
    private KeyboardListenRelativeLayout keyboardLayout;
    private RoundAngleImageView headImage; // 头像
    private TextView nameText; // 姓名
    private TextView tagText; // 标签
    private TextView subjectText; // 科目
    private TextView contentText; // 内容
    private AutoLineBreakLayout imageWall; // 图片墙
    private TextView timeText; // 发布时间
    private TextView commentCountText; // 评论数
    private TextView praiseText; // 赞

    private LinearLayout inputLayout; // 输入评论layout
    private LinearLayout cancelLayout; // 取消发表layout
    private TextView sendText; // 发送评论
    private EditText commentEdit; // 评论输入框
    private TextView inputCommentText; // 点击后显示评论输入框

    /**
     * Set from the server's isMore flag on each detail response. When it is false, onLoadMore
     * stops without a request, and stopListLoading passes it to the list footer.
     */
    private boolean hasMore = true;
    /**
     * Backing list shared with the adapter. It is cleared for page 1, appended to for later pages,
     * and comments returned by a post are inserted at the front.
     */
    private List<CommentVONew> comments = new ArrayList<CommentVONew>();
    /**
     * Sent as "p". onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int pageNum = 1; // 分页参数
    /**
     * -1 means a plain comment. Any other value is the id of the comment being replied to, and
     * sendComment sends it as quoteCommentID.
     */
    private long quoteCommentId = -1;
    /**
     * Chosen as the opposite of threadInfo.isUped before the request. It is copied into threadInfo
     * only after a successful response.
     */
    private int upState; // 话题赞状态
    /**
     * Row index handed over by the adapter through onReply.
     */
    private int replyPosition; // 被回复评论位置
    /**
     * Set after a successful praise or comment, or after an edit broadcast. finish checks it.
     */
    private boolean dataChanged = false; // 数据有变化

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_hostdetail);

        // The receiver listens only for this action string, which the input screen broadcasts
        // after an edit.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
        // From Android 13, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(inputReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older versions, the permission argument limits delivery to senders that hold that
            // permission.
            registerReceiver(inputReceiver, myIntentFilter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Views must be found before setupClickListeners attaches listeners to them.
        initViews();
        setupClickListeners();
    }

    public void initViews() {
        setNaviHeadTitle("详情");
        // Both ids are read before any request, because loadThreadDetail at the end of this method
        // sends threadId.
        honeyId = getIntent().getLongExtra("honeyID", 0);
        threadId = getIntent().getLongExtra("threadID", 0);

        keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.activity_honeydetail_keyboard);
        keyboardLayout.setOnKeyboardStateChangedListener(this);
        listView = (PullListView) findViewById(R.id.activity_honeydetail_listview);
        inputCommentText = (TextView) findViewById(R.id.activity_honeydetail_inputcomment);
        praiseText = (TextView) findViewById(R.id.activity_honeydetail_praiseTxt);
        cancelLayout = (LinearLayout) findViewById(R.id.clear);
        sendText = (TextView) findViewById(R.id.send);
        inputLayout = (LinearLayout) findViewById(R.id.activity_hostdetail_ll);
        commentEdit = (EditText) findViewById(R.id.edit);
        // The header is added to listView here, before the adapter is attached.
        initHeadView();
        // Passing this as the reply listener lets list rows call onReply below.
        adapter = new CommentAdapter2(this, comments, listView, this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);
        setPullListView(listView);
        showProgressBar();
        // With pageNum 1, this request fetches both the thread header and the first page of
        // comments.
        loadThreadDetail();
    }

    public void setupClickListeners() {
        // 显示评论输入框
        inputCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the input for a plain comment. quoteCommentId is reset to -1 so that an
                // earlier reply target is not reused, and the bottom bar is hidden while typing.
                if (isLogin()) {
                    inputLayout.setVisibility(View.VISIBLE);
                    showSoftInput();
                    commentEdit.requestFocus();
                    quoteCommentId = -1;
                    commentEdit.setText("");
                    commentEdit.setHint("写下你的看法");
                    findViewById(R.id.activity_honeydetail_linearlayout).setVisibility(View.GONE);
                } else {
                    redirectToLoginInput();
                }
            }
        });

        // Hides the keyboard and the input and clears the draft. quoteCommentId is left as it is,
        // because the next opening sets it again.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消发表
                hideSoftInput();
                inputLayout.setVisibility(View.GONE); // 输入框
                commentEdit.setHint("写下你的看法");
                commentEdit.setText("");
                findViewById(R.id.activity_honeydetail_linearlayout).setVisibility(View.VISIBLE);
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked. Empty text asks for content, and more than 500
                // characters shows the range message. For example, "  hi  " trims to "hi" with
                // length 2 and passes.
                if (StringUtil.isEmpty(commentEdit.getText().toString().trim())) {
                    showToast("请写下你的看法");
                    return;
                } else {
                    if (commentEdit.getText().toString().trim().length() < 1
                            || commentEdit.getText().toString().trim().length() > 500) {
                        showToast("评论为1-500字");
                        return;
                    }
                }
                hideSoftInput();
                inputLayout.setVisibility(View.GONE); // 输入框
                findViewById(R.id.activity_honeydetail_linearlayout).setVisibility(View.VISIBLE);
                // The trimmed text is sent. quoteCommentId, set when the input was opened, decides
                // whether the request is a reply.
                sendComment(commentEdit.getText().toString().trim());
            }

        });
        // isUped 1 gives upState 0, and isUped 0 gives upState 1. Any other value leaves upState
        // as it was. Nothing happens until threadInfo has loaded.
        praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 赞
                if (isLogin()) {
                    if (threadInfo != null) {
                        if (threadInfo.isUped == 1) // 已经赞的 置为未赞
                        {
                            upState = 0;
                        } else if (threadInfo.isUped == 0) // 未赞的置为已赞
                        {
                            upState = 1;
                        }
                        sendPraise();
                    }
                } else {
                    redirectToLoginInput();
                }
            }
        });

    }

    /**
     * Sends request id 2 as a GET. The progress bar is hidden in updateUi, or here if building the
     * request throws.
     */
    public void sendComment(String comment) {
        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            bundle.putLong("json_prefixthreadID", threadId);
            bundle.putString("json_prefixcommentText", comment);
            // quoteCommentID is added only when replying, so a plain comment carries just the
            // thread id and the text.
            if (quoteCommentId != -1) {
                bundle.putLong("json_prefixquoteCommentID", quoteCommentId);
            }

            String url = host + "/v3/student/course/savecoursecommentv4";

            request.requestGet(url, 2, bundle, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();

        }
    }

    /**
     * Sends request id 1. threadInfo stays unchanged until updateUi sees a success status.
     */
    public void sendPraise() {
        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            bundle.putLong("json_prefixthreadID", threadId);
            bundle.putInt("json_prefixisUp", upState);

            String url = host + "/v3/find/savethreadup";
            request.requestGet(url, 1, bundle, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * 创建话题头部
     */
    public void initHeadView() {
        // The header is inflated without a parent and added as a list header below, so it scrolls
        // with the comments.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_honeydetail_head, null);
        headImage = (RoundAngleImageView) headView.findViewById(R.id.iv_head);
        // Once threadInfo has loaded, tapping the avatar opens the author's contact page by
        // contactID.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (threadInfo != null) {
                    ActivityLauncher.openContactDetail(HoneyDetailActivity.this, threadInfo.contactID);
                }
            }
        });
        nameText = (TextView) headView.findViewById(R.id.tv_name);
        tagText = (TextView) headView.findViewById(R.id.tv_tag);
        subjectText = (TextView) headView.findViewById(R.id.tv_subject);
        contentText = (TextView) headView.findViewById(R.id.tv_content);
        imageWall = (AutoLineBreakLayout) headView.findViewById(R.id.rl_imagewall);
        commentCountText = (TextView) headView.findViewById(R.id.tv_commentcount);
        timeText = (TextView) headView.findViewById(R.id.tv_time);
        listView.addHeaderView(headView);
    }

    /**
     * 加载话题详情
     */
    public void loadThreadDetail() {
        // Posts request id 0. Both parameters are sent as strings, and pageNum selects which page
        // of comments is returned.
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            bundle.putString("threadID", "" + threadId);
            bundle.putString("p", "" + pageNum);

            String url = host + "/v3/find/threaddetail";
            request.requestPost(url, 0, bundle, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            // On an exception, the progress bar and the pull indicators are reset here.
            hideProgressBar();
            stopListLoading();
            e.printStackTrace();
        }
    }

    /**
     * 键盘visiable状态改变
     */
    @Override
    public void onKeyboardStateChanged(int state) {
        // When the keyboard hides with an empty draft, the reply state is reset and the input is
        // closed. A non-empty draft keeps the input open. The bottom bar is shown again in both
        // cases.
        if (KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE == state) // hidden 收起
        {
            if (StringUtil.isEmpty(commentEdit.getText().toString().trim())) {
                quoteCommentId = -1;
                commentEdit.setText("");
                commentEdit.setHint("写下你的看法");
                inputLayout.setVisibility(View.GONE); // 输入框
            }
            findViewById(R.id.activity_honeydetail_linearlayout).setVisibility(View.VISIBLE);

        } else if (KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW == state) // displayed
        {
            // The bottom bar is hidden while the keyboard is up, so only the input row shows.
            findViewById(R.id.activity_honeydetail_linearlayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1. updateUi clears comments when pageNum is 1, so the list is
        // replaced rather than appended.
        hasMore = true;
        pageNum = 1;
        loadThreadDetail();
    }

    @Override
    public void onLoadMore(int page) {
        // The page argument is not used; the activity's own pageNum is. If no more pages exist, or
        // nothing has loaded yet, only the indicators are stopped. For example, after page 1
        // returns isMore=1, pageNum becomes 2.
        if (!hasMore) {
            stopListLoading();
        } else {
            if (comments == null || comments.size() <= 0) {
                stopListLoading();
            } else {
                pageNum++;
                loadThreadDetail();
            }
        }
    }

    public void stopListLoading() {
        // Posted to the list's message queue, so it runs on the UI thread. It stops both the
        // refresh and load-more indicators, sets the refresh label and updates the footer from
        // hasMore.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(hasMore);
            }
        });
    }

    @Override
    protected void updateUi(BaseResult resultDO, int requestId, String url, Bundle params,
            String jsonString, boolean fromCache) {
        super.updateUi(resultDO, requestId, url, params, jsonString, fromCache);
        // The progress bar is hidden for every request id before the result is handled.
        hideProgressBar();
        if (requestId == 0) // 加载详情
        {
            try {
                // hasMore is cleared before parsing, so an error status or a parse failure leaves
                // load-more off.
                hasMore = false;
                JSONObject json = new JSONObject(jsonString);
                if (json.optInt("status") == 200) {
                    JSONObject object = json.optJSONObject("data");
                    // A deleted thread shows a toast and closes. finish still broadcasts if
                    // earlier actions set dataChanged.
                    if (object.optInt("isDeleted") == 1) // 已删除
                    {
                        showToast("亲，该贴已被删除");
                        finish();
                    } else {
                        // Page 1 replaces the list and later pages append to it. A refresh clears
                        // and then refills; loading page 2 only appends.
                        if (pageNum == 1) {
                            comments.clear();
                        }
                        hasMore = object.optInt("isMore") == 1 ? true : false;
                        // The header is rebuilt and rebound on every page that carries threadInfo,
                        // not only on the first page.
                        JSONObject threadjson = object.optJSONObject("threadInfo");
                        if (threadjson != null) {
                            threadInfo = ThreadInfoVO.buildBeanFromJson(threadjson);
                        }
                        bindThreadInfo();
                        JSONArray commentArr = object.optJSONArray("commentList");
                        if (commentArr != null && commentArr.length() > 0) {
                            for (int i = 0; i < commentArr.length(); i++) {
                                CommentVONew commentVO = CommentVONew.buildFromJson(commentArr
                                        .optJSONObject(i));
                                comments.add(commentVO);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(json.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after every outcome, exception included, so the pull indicators always stop.
            stopListLoading();
        } else if (requestId == 1) // 点赞
        {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.optInt("status") == 200) {
                    if (threadInfo != null) {
                        // Adjusts the count by the confirmed action. For example, with upCount 5
                        // and isUped 0, a tap sets upState 1, and success gives upCount 6, isUped
                        // 1 and the filled icon.
                        if (upState == 1) // up+1
                        {
                            threadInfo.upCount++;
                        } else if (upState == 0) // up-1
                        {
                            threadInfo.upCount--;
                        }

                        threadInfo.isUped = upState;

                    }
                    praiseText.setText("" + threadInfo.upCount);
                    if (threadInfo.isUped == 1) {
                        // 0-未赞  1-已赞
                        praiseText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.i_praise_2), null, null, null);
                    } else {
                        praiseText.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.i_praise), null, null, null);
                    }
                    // Marks the thread changed so that finish reports the new praise state.
                    dataChanged = true;
                } else {
                    showToast(json.optString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestId == 2) { // 回复评论
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.optInt("status") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    // If the thread was deleted while the comment was being written, the screen
                    // closes.
                    if (data.optInt("threadIsDel") == 1) {
                        showToast("亲，该帖子已删除");
                        finish();
                    } else if (data.optInt("threadIsDel") == 1) {
                        showToast("亲，引用评论已删除");
                        comments.remove(replyPosition);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Comments returned in commentList are put in front of the list, and
                        // commentCount grows by their number. For example, a count of 10 with one
                        // returned comment shows "评论（11）".
                        JSONArray commentArr = data.optJSONArray("commentList");
                        if (commentArr != null && commentArr.length() > 0) {
                            ArrayList<CommentVONew> comms = new ArrayList<CommentVONew>();
                            for (int i = 0; i < commentArr.length(); i++) {
                                CommentVONew commentVO = CommentVONew.buildFromJson(commentArr
                                        .optJSONObject(i));
                                comms.add(commentVO);
                            }
                            if (comms != null && comms.size() > 0) {
                                comments.addAll(0, comms);
                                if (threadInfo != null) {
                                    threadInfo.commentCount = threadInfo.commentCount + comms.size();
                                    commentCountText.setText("评论（" + threadInfo.commentCount + "）");
                                }
                            }
                        }
                    }
                    // Set on any success status, even when commentList is empty.
                    dataChanged = true;
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(json.optString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills the header from threadInfo. Each text field falls back to empty text, so values from
     * an earlier bind are cleared.
     */
    public void bindThreadInfo() {
        if (threadInfo != null) {
            // 编辑
            if (MyApplication.getInstance().userInfo != null
                    && threadInfo != null
                    && (threadInfo.contactID + "").equals(MyApplication.getInstance().userInfo.userID)) {
                setNaviRightButton("编辑");
            }

            if (!StringUtil.isEmpty(threadInfo.userHeadPic)) {
                // Loads a 120×120 thumbnail of the avatar. The processor returns the bitmap
                // unchanged.
                AsyncImgLoadEngine.getInstance().loadImage(
                        BitmapUtil.getThumbnailUrl(threadInfo.userHeadPic, 120, 120),
                        headImage, R.drawable.icon_user_head_icon_default,
                        new AsyncImgLoadEngine.BitmapProcessor() {

                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                return bitmap;
                            }
                        });
            } else {
                headImage.setImageResource(R.drawable.icon_user_head_icon_default);
            }
            if (!StringUtil.isEmpty(threadInfo.userName)) {
                nameText.setText(threadInfo.userName);
            } else {
                nameText.setText("");
            }
            if (!StringUtil.isEmpty(threadInfo.callName)) {
                tagText.setText(threadInfo.callName);
            } else {
                tagText.setText("");
            }
            if (!StringUtil.isEmpty(threadInfo.grade)) {
                subjectText.setText(threadInfo.grade);
            } else {
                subjectText.setText("");
            }
            if (!StringUtil.isEmpty(threadInfo.content)) {
                contentText.setText(threadInfo.content);
            } else {
                contentText.setText("");
            }
            if (threadInfo.picList != null && threadInfo.picList.size() > 0) {
                imageWall.setVisibility(View.VISIBLE);
                // The picture wall is rebuilt from scratch on each bind, so rebinding after each
                // page load does not duplicate pictures.
                imageWall.removeAllViews();

                // 设置图片
                int w = DensityUtil.dip2px(mApp, 70);
                int space = DensityUtil.dip2px(mApp, 5);
                AutoLineBreakLayout.LayoutParams param = new AutoLineBreakLayout.LayoutParams(w, w,
                        space, space);

                for (int i = 0; i < threadInfo.picList.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    AsyncImgLoadEngine.getInstance().loadImage(
                            BitmapUtil.getThumbnailUrl(threadInfo.picList.get(i), w, w), imageView,
                            R.drawable.image_loading, null);
                    // The index is stored as a string tag and parsed back on click as selectIndex,
                    // so the photo viewer opens at the tapped picture. For example, the third
                    // picture has the tag "2".
                    imageView.setTag("" + i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(HoneyDetailActivity.this, PhotoViewActivity.class);
                            intent.putStringArrayListExtra("imgUrlList",
                                    (ArrayList<String>) threadInfo.picList);
                            intent.putExtra("selectIndex", Integer.parseInt(((String) imageView
                                    .getTag())));
                            intent.putExtra("isSimpleShow", false);
                            startActivity(intent);
                        }
                    });
                    imageWall.addView(imageView, param);
                }
            } else {
                imageWall.setVisibility(View.GONE);
            }
            // The result is the date, two spaces, then the time, and either part may be missing. A
            // time without a date gives a leading double space.
            String timeStr = "";
            if (!StringUtil.isEmpty(threadInfo.threadDate)) {
                timeStr = threadInfo.threadDate;
            }
            if (!StringUtil.isEmpty(threadInfo.threadTime)) {
                timeStr += "  " + threadInfo.threadTime;
            }
            timeText.setText(timeStr);
            commentCountText.setText("评论（" + threadInfo.commentCount + "）");
            praiseText.setText("" + threadInfo.upCount);
            // The icon matches isUped, the same way as after a praise response.
            if (threadInfo.isUped == 1) {
                // 0-未赞 1-已赞
                praiseText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.i_praise_2), null, null, null);
            } else {
                praiseText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.i_praise), null, null, null);
            }

        }
    }

    /**
     * 评论列表回复
     */
    @Override
    public void onReply(CommentVONew comment, int position) {
        // Opens the input as a reply. The draft is cleared, the hint names the comment's author,
        // and quoteCommentId is set so that sendComment adds quoteCommentID.
        inputLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.activity_honeydetail_linearlayout).setVisibility(View.GONE);
        showSoftInput();
        commentEdit.setText("");
        commentEdit.setHint("回复：" + comment.userName);
        commentEdit.requestFocus();
        quoteCommentId = comment.commentID;
        replyPosition = position;
    }

    /**
     * 接收小蜜界面编辑完成信息
     */
    private BroadcastReceiver inputReceiver = new BroadcastReceiver() {

        // Copies the pictures and content from the "hvo" extra into threadInfo, rebinds the header
        // and marks the thread changed.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "com.galravo.enjoystudy.base.activity.NewHoneyInputActivity".equals(intent
                            .getAction())) {
                HoneyVO vo = (HoneyVO) intent.getSerializableExtra("hvo");
                if (vo != null) {
                    threadInfo.picList = vo.picList;
                    threadInfo.content = vo.content;
                    bindThreadInfo();
                    dataChanged = true;
                }

            }
        }

    };

    /**
     * bindThreadInfo shows this button only to the thread's owner. The edit carries the current
     * pictures and content, honeyId as tagID and threadId. Edits come back through inputReceiver.
     */
    @Override
    public void onRightNaviBtnClick(View v) {
        // 跳转至编辑页面
        if (threadInfo != null) {
            HoneyVO vo = new HoneyVO();
            vo.picList = threadInfo.picList;
            vo.tagID = honeyId;
            vo.threadID = threadId;
            vo.content = threadInfo.content;
            ActivityLauncher.openHoneyInput(this, vo);
        }

    }

    @Override
    protected void onDestroy() {
        // 清除广播
        if (inputReceiver != null) {
            // Any exception from unregistering is ignored, so destruction always reaches
            // super.onDestroy.
            try {
                unregisterReceiver(inputReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // 通过广播通知数据变化
        if (dataChanged) {
            Intent intent = new Intent("datachange");
            if (threadInfo != null) {
                intent.putExtra("threadID", threadId);
                intent.putExtra("content", threadInfo.content);
                intent.putStringArrayListExtra("picList", (ArrayList<String>) threadInfo.picList);
                intent.putExtra("commentCount", threadInfo.commentCount);
                intent.putExtra("isUped", threadInfo.isUped);
                intent.putExtra("upCount", threadInfo.upCount);
            }
            sendBroadcast(intent); // 发送广播
        }
        super.finish();
    }

}
