/*
 * Shows a teacher's paged list of posts in a pull-to-refresh list and lets a logged-in user toggle
 * an "up" on a post or comment on it from a bottom input bar with an emoticon panel.
 * onActivityCreated wires the list, the adapter callbacks and a broadcast receiver, then
 * loadData(0) fetches the first page. Every server reply comes back through updateUi, which
 * dispatches on the request flag: 0 for the list, 1 for an up, 2 for a comment. The adapter
 * callbacks set selectedPosition, selectedCommentIndex and replyCommentId before a request, and
 * updateUi reads them and resets them after a success. The input bar's visibility depends on a
 * scroll snapshot held in savedFirstVisiblePosition and savedFirstVisibleTop.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TeacherDynamicCommentVO;
import com.galravo.enjoystudy.vo.TeacherDynamicVONew;
import com.galravo.enjoystudy.vo.UpUserVO;
import com.galravo.enjoystudy.widget.ListViewExtraFooter;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the input bar's button clicks through onClick and the list's refresh and load-more
 * requests through onRefresh and onLoadMore.
 */
public class TeacherDynamicFragment extends BaseFragment implements View.OnClickListener, PullListView.PullListViewListener {

    /**
     * Created lazily by getInstance, so every caller gets the same fragment object until it is
     * destroyed.
     */
    private static TeacherDynamicFragment instance;
    /**
     * Index into dynamicList of the post that the pending up or comment targets. It starts at 0
     * and is set to -1 after a successful up or comment, and sendComment refuses to send while it
     * is -1.
     */
    private int selectedPosition;
    /**
     * Index into the selected post's commentList of the comment being replied to; -1 means the
     * reply goes to the post itself.
     */
    private int selectedCommentIndex;
    /**
     * Comment ID sent as the quoted comment; -1 means none, and postComment only sends it when it
     * is greater than 0.
     */
    public long replyCommentId;
    /**
     * Set in onAttach only when the host is a TeacherDetailActivityNew and null otherwise, so
     * every use checks it first.
     */
    TeacherDetailActivityNew teacherActivity;

    private TeacherDynamicAdapter adapter;
    private PullListView listView;
    /**
     * Made visible after a load that leaves dynamicList empty, and invisible otherwise.
     */
    View emptyView;

    private LinearLayout bottomLayout;
    private LinearLayout inputBarLayout;
    private RelativeLayout messageLayout;
    private PasteEditText messageEdit;
    private ImageView emoticonsNormalIcon;
    private ImageView emoticonsCheckedIcon;
    private Button sendButton;
    private LinearLayout moreLayout;
    private LinearLayout faceContainer;
    private ViewPager expressionPager;
    private LinearLayout dotLayout;
    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryLayout;
    private View overlayerView;

    /**
     * The adapter holds this same list, so updateUi changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<TeacherDynamicVONew> dynamicList;

    /**
     * 1-based page number. onRefresh resets it to 1, onLoadMore increments it, and a failed page
     * load steps it back.
     */
    private int pageNumber = 1;
    private long teacherId;
    private String teacherName;
    private String teacherHeadPic;
    /**
     * The server's "isMore" value. It is -1 before any reply; 0 stops load-more and 1 allows it.
     */
    private int hasMore = -1;

    /**
     * Shared with the adapter and cleared together with dynamicList when page 1 loads.
     */
    private SparseBooleanArray upedStates = new SparseBooleanArray();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View localView = inflater.inflate(R.layout.fragment_teacher_dynamic, container, false);
        return localView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the listView calls below, because it is what assigns listView and the
        // input-bar views.
        initViews();
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullLoadEnable(true);
        listView.setPullListViewListener(this);
        // Hides the input bar once the list has moved away from a snapshot position recorded when
        // the bar opens or by onScroll.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide the input bar once the list has been scrolled away from the saved position
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Compares against the snapshot taken in showInputBar or onScroll; landing on
                    // another first row counts as scrolled away.
                    int firstVisiblePositionNew = listView.getFirstVisiblePosition();
                    if (firstVisiblePositionNew != savedFirstVisiblePosition && bottomLayout.getVisibility() == View.VISIBLE) {
                        hideInputBar();
                        emoticonShown = false;
                    } else {
                        View firstVisiableItemView = listView.getListViewChildAt(0);
                        if (firstVisiableItemView != null) {
                            int topNew = firstVisiableItemView.getTop();
                            // For example, a saved top of 0 and a new top of -80 gives a diff of
                            // 80, which is over 50 and hides the bar; a 30 px nudge keeps it open.
                            int diff = savedFirstVisibleTop - topNew;
                            if (Math.abs(diff) > 50 && bottomLayout.getVisibility() == View.VISIBLE) {
                                hideInputBar();
                                emoticonShown = false;
                            }
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View v = listView.getListViewChildAt(0);
                if(v != null) {
                    int top = v.getTop();
                    // Records a snapshot only while both fields are still 0. A real snapshot of
                    // position 0 with top 0 looks the same, so it is replaced on the next scroll.
                    if (savedFirstVisiblePosition == 0 && savedFirstVisibleTop == 0) {
                        savedFirstVisiblePosition = firstVisibleItem;
                        savedFirstVisibleTop = top;
                    }
                }
            }
        });

        // A broadcast with either action reloads the current page through refreshReceiver.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
        myIntentFilter.addAction("datachange");
        // Unregistered in onDestroyView.
        getActivity().registerReceiver(refreshReceiver, myIntentFilter);

        dynamicList = new ArrayList<>();
        // teacherName and teacherHeadPic come from the arguments read in onAttach, which runs
        // before this method.
        adapter = new TeacherDynamicAdapter(activity, dynamicList, listView, teacherName, teacherHeadPic, upedStates);
        adapter.setClickListener(new TeacherDynamicAdapter.DynamicClickListener() {


            @Override
            public void onMoreClick(int position, TeacherDynamicVONew dynamicVO) {
                if (dynamicVO != null) {
                    if (!activity.isLogin()) {
                        gotoLogin();
                    } else {
                        selectedPosition = position;
                        if (dynamicVO.isUped == 1) {
                            dynamicVO.isUped = 0;
                        } else {
                            dynamicVO.isUped = 1;
                        }
                        postUp(dynamicVO.threadID, dynamicVO.isUped);
                    }
                }
            }

            @Override
            public void onCommentClick(int position, int index) {
                if (!activity.isLogin()) {
                    gotoLogin();
                } else {
                    selectedPosition = position;
                    selectedCommentIndex = index;
                    String hintName = "";
                    // Compares the logged-in user's ID string with the comment author's userId
                    // converted to a string.
                    if (selectedCommentIndex > -1 && !MyApplication.getInstance().userInfo.userID.equals(String.valueOf(dynamicList.get(position).commentList.get(index).userId))) {
                        TeacherDynamicCommentVO choosedComment = dynamicList.get(position).commentList.get(index);
                        replyCommentId = choosedComment.commentID;
                        hintName = choosedComment.userName;
                    } else {
                        hintName = teacherName;
                        // The early return leaves selectedPosition and selectedCommentIndex set
                        // but does not open the input bar.
                        if(index > -1 && MyApplication.getInstance().userInfo.userID.equals(String.valueOf(dynamicList.get(position).commentList.get(index).userId))){
                            return;
                        }
                        replyCommentId = -1;
                    }
                    messageEdit.setHint("回复"+hintName+"：");
                    messageEdit.setText("");
                    showInputBar();
                    messageEdit.requestFocus();
                    // Posted so the soft keyboard is requested after the focus request above has
                    // been handled.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run(){
                            activity.showSoftInput();
                        }
                    });
                }
            }

            @Override
            public void onExpandChanged(boolean expanded, int position) {

                // Bounds check: a position equal to the list size or larger is ignored.
                if (dynamicList != null && dynamicList.size() >= position + 1) {
                    if (!expanded) {
                        listView.setSelectionFromTop(dynamicList.get(position).expandFirstVisiblePosition, dynamicList.get(position).scrollTop);
                    } else {
                        View firstChildView = listView.getListViewChildAt(0);
                        int currentScrollTop = 0;
                        if (firstChildView != null) {
                            currentScrollTop = firstChildView.getTop() - listView.getPaddingTop();
                        }
                        dynamicList.get(position).scrollTop = currentScrollTop;
                        dynamicList.get(position).expandFirstVisiblePosition = listView.getFirstVisiblePosition();
                    }
                }
            }

        });
        listView.setAdapter(adapter);

        // Hidden again in updateUi or in its parse-failure path.
        activity.showProgressBar();
        loadData(0);
    }

    /**
     * First visible row when the input bar opened, or the one recorded by onScroll; compared in
     * onScrollStateChanged.
     */
    private int savedFirstVisiblePosition;

    /**
     * Top pixel of that row, used for the 50 px movement check.
     */
    private int savedFirstVisibleTop;

    @Override
    public void onResume() {
        super.onResume();

        // Binds the emoticon pages to messageEdit on every resume; onPause recycles them, so the
        // two calls stay paired.
        EmoticonHelper.getInstance().initExpression(getActivity(), expressionPager, dotLayout, categoryScroll, categoryLayout, messageEdit);
    }

    @Override
    public void onPause() {
        super.onPause();
        EmoticonHelper.getInstance().recycle();
    }

    @Override
    protected void updateListViewWhenIdle() {
        // Null check covers calls made before onActivityCreated has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Becomes true when the emoticon panel opens, and false on the scroll-away and send paths.
     * hideInputBar alone leaves it unchanged.
     */
    public boolean isEmoticonShown() {
        return emoticonShown;
    }

    /**
     * Takes the scroll snapshot at the moment the bar opens, so the scroll listener measures
     * movement from here. Also recolors the host's status bar and hides its bottom bar.
     */
    public void showInputBar() {
        bottomLayout.setVisibility(View.VISIBLE);
        savedFirstVisiblePosition = listView.getFirstVisiblePosition();
        View firstView = listView.getListViewChildAt(0);
        savedFirstVisibleTop = firstView != null ? firstView.getTop() : 0;
        if (teacherActivity != null) {
            teacherActivity.setStatusBarColor(getResources().getColor(R.color.font_blue));
        }
        if (teacherActivity != null) {
            teacherActivity.hideBottomBar();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing teacherId defaults to 0, which is then sent as the teacherID of the list
            // request.
            teacherId = bundle.getLong("teacherId", 0);
            teacherName = bundle.getString("teacherName");
            teacherHeadPic = bundle.getString("teacherHeadPic");
        }
        if (activity instanceof TeacherDetailActivityNew) {
            this.teacherActivity = (TeacherDetailActivityNew) activity;
        }
    }

    /**
     * Must run after the view exists, because each lookup goes through getView().
     */
    private void initViews() {
        emptyView = getView().findViewById(R.id.emptyView);
        listView = (PullListView) getView().findViewById(R.id.lv_dynamic);
        initBottomViews();
    }

    /**
     * Looks up the input-bar views, attaches the listeners and ends with hideInputBar, so the bar
     * starts hidden.
     */
    private void initBottomViews() {
        bottomLayout = (LinearLayout) getView().findViewById(R.id.ll_bottom);
        inputBarLayout = (LinearLayout) getView().findViewById(R.id.ll_bottom_input_bar);
        messageLayout = (RelativeLayout) getView().findViewById(R.id.rl_message);
        messageEdit = (PasteEditText) getView().findViewById(R.id.et_message);

        emoticonsNormalIcon = (ImageView) getView().findViewById(R.id.iv_emoticons_normal);
        emoticonsCheckedIcon = (ImageView) getView().findViewById(R.id.iv_emoticons_checked);

        sendButton = (Button) getView().findViewById(R.id.btn_send);
        moreLayout = (LinearLayout) getView().findViewById(R.id.ll_more);
        faceContainer = (LinearLayout) getView().findViewById(R.id.ll_face_container);
        expressionPager = (ViewPager) getView().findViewById(R.id.vp_expression);
        dotLayout = (LinearLayout) getView().findViewById(R.id.ll_dot);
        categoryScroll = (HorizontalScrollView) getView().findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) getView().findViewById(R.id.ll_category);
        overlayerView = getView().findViewById(R.id.v_overlayer);
        // 设置listener

        emoticonsNormalIcon.setOnClickListener(this);
        emoticonsCheckedIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        emoticonsNormalIcon.setVisibility(View.VISIBLE);
        emoticonsCheckedIcon.setVisibility(View.GONE);

        messageLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        messageLayout.requestFocus();
        // Focus changes swap the background of messageEdit, while a tap swaps the background of
        // messageLayout and closes the emoticon panel.
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        messageEdit.setBackgroundResource(R.drawable.input_bar_bg_active);
                    } else {
                        messageEdit.setBackgroundResource(R.drawable.input_bar_bg_normal);
                    }
            }
        });
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            }
        });

        // Pressing back while the keyboard is up closes the whole input bar, not only the
        // keyboard.
        messageEdit.setEditTextImeBackListener(new PasteEditText.ImeBackListener() {
            @Override
            public void onImeBack(EditText ctrl, String text) {
                hideInputBar();
            }
        });

        hideInputBar();
    }

    public View getMoreLayout() {
        return moreLayout;
    }

    /**
     * Always asks the host to show its bottom bar. The remaining steps run only when the bar is
     * not already GONE, so repeated calls do no extra work.
     */
    public void hideInputBar() {
        if (teacherActivity != null) {
            teacherActivity.showBottomBar();
        }
        if (bottomLayout.getVisibility() != View.GONE) {
            bottomLayout.setVisibility(View.GONE);

            // hide soft input
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses messageEdit's window token to dismiss the keyboard from the window that holds
            // the input.
            imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

            moreLayout.setVisibility(View.GONE);
            emoticonsCheckedIcon.setVisibility(View.GONE);
            emoticonsNormalIcon.setVisibility(View.VISIBLE);
            faceContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Estimates the scroll distance as the first visible position times the first child's height,
     * minus that child's top. For example, position 4 with 200 px rows and top 0 gives 800.
     * This assumes rows of equal height.
     */
    public int getScrollOffset() {
        int scrollTop = 0;
        if (listView != null) {
            View c = listView.getListViewChildAt(0); //this is the first visible row
            // Returns 0 when the list has no child views yet.
            if (c == null) return 0;
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();
            scrollTop = -top + firstVisiblePosition * c.getHeight();
        }
        return scrollTop;
    }

    public static TeacherDynamicFragment getInstance() {
        // onDestroy clears this field, so a later call builds a new fragment.
        if (instance == null) {
            instance = new TeacherDynamicFragment();
        }
        return instance;
    }

    @Override
    public void onRefresh() {
        // Page 1 makes updateUi clear the list and replace its contents rather than append.
        pageNumber = 1;
        loadData(0);
    }

    @Override
    public void onLoadMore(int resultCount) {
        // Only an explicit 0 stops load-more; -1, before any reply, still advances the page.
        if (hasMore == 0) {
            stopListViewRefresh();
        } else {
            pageNumber++;
            loadData(0);
        }
    }

    private void stopListViewRefresh() {
        // Posted to the list view so the footer and header update on the UI thread, after work
        // already queued there.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                if (hasMore == 1) {
                    listView.stopLoadMore();
                    // In this branch hasMore is 1, so load-more stays enabled.
                    listView.notifyLoadMore(hasMore == 0 ? false : true);
                } else if (dynamicList.size() > 5) {
                    listView.stopLoadMore(ListViewExtraFooter.STATE_FOOT_HIT_REFERSH);
                    listView.notifyLoadMore(true);
                } else {
                    listView.notifyLoadMore(false);
                }
                listView.setRefreshTime("刚刚");
            }
        });
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle params, String resultStr, boolean isFromCache) {
        super.updateUi(baseResult, flag, url, params, resultStr, isFromCache);
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject(resultStr);
            switch (flag) {
                case 0:
                    activity.hideProgressBar();
                    if (resultJson.optInt("status") == 200) {
                        // The first page replaces the list; later pages are appended after the
                        // existing items.
                        if (pageNumber == 1) {
                            dynamicList.clear();
                            upedStates.clear();
                        }
                        JSONObject dataObj = resultJson.optJSONObject("data");
                        hasMore = dataObj.optInt("isMore");
                        JSONArray jsonArray = dataObj.optJSONArray("threadList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TeacherDynamicVONew dynamicVONew = TeacherDynamicVONew.buildFromJson(jsonArray.optJSONObject(i));
                            dynamicList.add(dynamicVONew);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A failed page rolls back, so the next load-more asks for the same page
                        // again. For example, if page 3 fails, pageNumber returns to 2 and the
                        // next load-more requests 3.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        showToast(resultJson.optString("message"));
                    }
                    stopListViewRefresh();
                    if (dynamicList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    break;

                case 1:
                    activity.hideProgressBar();
                    if (resultJson.optInt("status") == 200) {
                        JSONObject dataObj = resultJson.optJSONObject("data");
                        if (dataObj != null && selectedPosition > -1) {
                            TeacherDynamicVONew vo = dynamicList.get(selectedPosition);
                            // Replaces the post's up-user list with the server's list; an empty or
                            // missing array leaves it empty.
                            vo.upUserList.clear();
                            JSONArray jsonArray = dataObj.optJSONArray("upUserList");
                            if(jsonArray!=null&&jsonArray.length()>0) {
                                ArrayList<UpUserVO> upUserVOs = new ArrayList<>();
                                for (int i=0;i<jsonArray.length();i++) {
                                    UpUserVO upUserVO = UpUserVO.buildFromJson(jsonArray.optJSONObject(i));
                                    upUserVOs.add(upUserVO);
                                }
                                if(null!=upUserVOs&&upUserVOs.size()>0) {
                                    vo.upUserList.addAll(upUserVOs);
                                }
                            }
                        }
                        // Clears the selection, so sending a comment needs a new tap on a post or
                        // comment first.
                        selectedPosition = -1;
                        selectedCommentIndex = -1;
                        replyCommentId = -1;
                        adapter.notifyDataSetChanged();
                    } else {
                        // Undoes the local toggle made in onMoreClick, because the server rejected
                        // it.
                        if (selectedPosition > -1) {
                            TeacherDynamicVONew vo = dynamicList.get(selectedPosition);
                            vo.isUped = vo.isUped == 1 ? 0 : 1;
                            adapter.notifyDataSetChanged();
                        }
                        showToast(resultJson.optString("message"));
                    }
                    break;

                case 2:
                    activity.hideProgressBar();
                    if (resultJson.optInt("status") == 200) {
                        JSONObject dataObj = resultJson.optJSONObject("data");
                        if (dataObj != null && selectedPosition > -1) {
                            TeacherDynamicVONew vo = dynamicList.get(selectedPosition);
                            // When the quoted comment has been deleted on the server, it is
                            // removed from the local list and no new comment is added.
                            if (dataObj.optInt("quoteCommentIsDel") == 1) {
                                showToast("亲，引用评论已删除");
                                if (selectedCommentIndex > -1) {
                                    vo.commentList.remove(selectedCommentIndex);
                                }
                            } else {
                                JSONArray jsonArray = dataObj.optJSONArray("commentList");
                                if(jsonArray!=null&&jsonArray.length()>0) {
                                    ArrayList<TeacherDynamicCommentVO> commentVOs = new ArrayList<>();
                                    for (int i=0;i<jsonArray.length();i++) {
                                        TeacherDynamicCommentVO commentVO = TeacherDynamicCommentVO.buildFromJson(jsonArray.optJSONObject(i));
                                        // A comment with no userId but a positive contactId takes
                                        // contactId as its userId.
                                        if(commentVO.userId==0&&commentVO.contactId>0) {
                                            commentVO.userId = commentVO.contactId;
                                        }
                                        // A quoting comment takes its quoted user's name from the
                                        // locally selected comment; the server data is not used
                                        // for this.
                                        if(commentVO.haveQuoteComment==1&&selectedCommentIndex>-1) {
                                            commentVO.quoteCommentUserName = vo.commentList.get(selectedCommentIndex).userName;
                                        }
                                        commentVOs.add(commentVO);
                                    }
                                    if(null!=commentVOs&&commentVOs.size()>0) {
                                        // New comments are appended after the post's existing
                                        // ones.
                                        vo.commentList.addAll(commentVOs);
                                    }
                                }
                            }
                        }
                        selectedPosition = -1;
                        selectedCommentIndex = -1;
                        replyCommentId = -1;
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the selection stays set, so the next send targets the same
                        // post and quote.
                        showToast(resultJson.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            activity.hideProgressBar();
            stopListViewRefresh();
            showToast("数据解析失败");
            e.printStackTrace();
        }

    }

    public void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Sends with flag 2, so updateUi case 2 handles the reply. The quote ID is only added when it
     * is greater than 0, so -1 sends none. An exception hides the progress bar again.
     */
    public void postComment(long threadID, long commentId, String commentText) {
        try {
            activity.showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            Bundle params = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            params.putLong("json_prefixthreadID", threadID);
            if (commentId > 0) {
                params.putLong("json_prefixquoteCommentID", commentId);
            }
            params.putString("json_prefixcommentText", commentText);
            String url = activity.host + "/v3/find/savethreadcomment";
            request.requestGet(url, 2, params, null, handler);
        } catch (Exception e) {
            activity.hideProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * isUp is the state after the local toggle in onMoreClick. The request uses flag 1, which
     * updateUi case 1 handles.
     */
    public void postUp(long threadID, int isUp) {
        try {
            activity.showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            Bundle params = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            params.putLong("json_prefixthreadID", threadID);
            params.putInt("json_prefixisUp", isUp);
            String url = activity.host + "/v3/find/savethreadup";
            request.requestGet(url, 1, params, null, handler);
        } catch (Exception e) {
            activity.hideProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_emoticons_normal: // 点击显示表情框
                moreLayout.setVisibility(View.VISIBLE);

                emoticonsNormalIcon.setVisibility(View.GONE);
                emoticonsCheckedIcon.setVisibility(View.VISIBLE);

                faceContainer.setVisibility(View.VISIBLE);

                activity.hideSoftInput();
                emoticonShown = true;
                break;
            case R.id.iv_emoticons_checked: // 点击隐藏表情框
                moreLayout.setVisibility(View.GONE);
                emoticonsNormalIcon.setVisibility(View.VISIBLE);
                emoticonsCheckedIcon.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
                break;
            case R.id.btn_send: // 发送评论
                if (!activity.isLogin()) {
                    gotoLogin();
                } else {
                    String user_message = messageEdit.getText().toString();
                    sendComment(user_message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only flag 0 is handled: it posts the teacher ID and the current page without the auth ID.
     * Any other flag builds the request objects and sends nothing.
     */
    protected void loadData(int requestFlag) {
        RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        Bundle params = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestFlag) {
            case 0:
                params.putString("teacherID", String.valueOf(teacherId));
                params.putString("p", String.valueOf(pageNumber));
                String url = activity.host + "/v3/student/teacher/threadlist";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, params, null, handler);
                break;
        }

    }

    /**
     * Public and also read through isEmoticonShown.
     */
    public boolean emoticonShown = false;

    private void sendComment(String user_message) {
        // Empty or whitespace-only text is ignored silently.
        if(user_message.trim().length()>0) {
            // selectedPosition is -1 after a successful up or comment, so the user must tap a post
            // or comment again before sending.
            if (selectedPosition == -1) {
                showToast("请选择");
            } else {
                // Closes the bar and clears the text before the request, so a failed send loses
                // the typed text.
                emoticonShown = false;
                activity.hideSoftInput();
                hideInputBar();
                messageEdit.setText("");
                // replyCommentId decides whether the comment quotes another comment.
                postComment(dynamicList.get(selectedPosition).threadID,replyCommentId,user_message);
            }
        }
    }

    /**
     * Registered in onActivityCreated for the same two actions checked here.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新界面的逻辑
            if (intent != null && ("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity".equals(intent.getAction()) || "datachange".equals(intent.getAction()))) {
                loadData(0);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            // Unregisters the receiver and sets the field to null, so a second onDestroyView skips
            // this.
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance only when it is this fragment, so a newer instance held in
        // the field is left in place.
        if (instance == this) {
            instance = null;
        }
    }
}
