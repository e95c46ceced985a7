/*
 * Shows the feedback for one lesson: teacher and student comments, tags, the student's star rating
 * and a bottom button to rate or to append a comment. The courseType argument picks one of two
 * display modes: 2 uses the pull-to-refresh comment list with the teacher comment as a list
 * header, and any other value builds chat bubbles inside the scroll view. Course data comes from
 * the fragment arguments, from network responses handled in updateUi, from the course-detail
 * broadcast and from comment screens returning through onActivityResult, and these paths end by
 * updating courseDetail and calling renderCourseView. One-to-one data is first copied into a
 * ClassCourseTimeVO so rendering reads one model, while one2OneCourse is kept for the avatar and
 * teacher-name fields. bindViews must run before any rendering because it looks up every view the
 * render methods touch.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseTimeVO;
import com.galravo.enjoystudy.vo.CommentUser;
import com.galravo.enjoystudy.vo.CourseEvaluationResultVO;
import com.galravo.enjoystudy.vo.One2OneCourseDetailVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.MyScrollView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RatingView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFeedbackFragment extends BaseFragment {

    private LinearLayout mainParent;
    private MyScrollView scrollView;
    /**
     * Raw one-to-one detail, kept next to courseDetail because the bubbles read teacherHeadPic,
     * teacherName and studentHeadPic from it, and loadCourseFromBundle does not copy those fields.
     */
    private One2OneCourseDetailVO one2OneCourse;
    private long courseId;
    /**
     * 2 selects the class-course list mode; every other value is handled as one-to-one throughout
     * the fragment.
     */
    private int courseType;
    private LinearLayout bottomLayout;
    private TextView commentTextView;                           //  评价
    /**
     * Model read by every render method for both course types; when it is null, renderCourseView
     * only clears the scroll content.
     */
    private ClassCourseTimeVO courseDetail;
    /**
     * Filled only by the flag 1 response in updateUi.
     */
    private ShareVO shareInfo;
    private SwipeRefreshLayout refreshLayout;
    /**
     * These values double as the flag passed to requestPost and the case matched in updateUi, so
     * requestCourseInfo, updateUi and these fields must stay in step.
     */
    private final int refreshTypeClass = 0;
    public final int refreshTypeOne2One = 2;
    /**
     * Request codes let onActivityResult tell an appended comment apart from a first evaluation.
     */
    private final int requestCodeAppend = 100;
    private final int requestCodeEvaluate = 101;
    /**
     * Held so the close-dialog broadcast can dismiss the bonus dialog opened after a first
     * evaluation.
     */
    private Dialog rewardDialog;

    private LinearLayout emptyLayout;                           //布局中空白布局
    private View emptyTextView;
    private ImageView emptyIcon;
    private TextView titleView;
    private TextView contentView;
    private Button emptyButton;

    private PullListView commentListView;
    private CommentAdapter commentAdapter;
    /**
     * Shared with commentAdapter; renderCourseView clears and refills this same instance instead
     * of replacing it, so the adapter keeps seeing the current data.
     */
    private ArrayList<CommentUser> commentUsers = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void asyncLoadData() {
        super.asyncLoadData();
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_lessondetails_feedback2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        courseType = bundle.getInt("courseType");
        courseId = bundle.getLong("courseId");
        // Arguments must be read before bindViews, which picks the display mode from courseType,
        // and views must be bound before renderCourseView touches them.
        loadCourseFromBundle(bundle);
        bindViews();
        renderCourseView();
    }

    /**
     * For courseType 2 the ClassCourseTimeVO is taken as is, and a missing entry leaves
     * courseDetail null. Otherwise the one-to-one fields are copied into a fresh
     * ClassCourseTimeVO; if the One2OneCourseDetailVO entry is missing, one2OneCourse becomes null
     * while courseDetail keeps its previous value.
     */
    private void loadCourseFromBundle(Bundle bundle) {
        if (courseType == 2) {
            courseDetail = (ClassCourseTimeVO) bundle.getSerializable("ClassCourseTimeVO");
            // Copies courseType onto the model so it matches the mode this fragment was opened in.
            if (courseDetail != null)
                courseDetail.courseType = courseType;

        } else {
            one2OneCourse = (One2OneCourseDetailVO) bundle.getSerializable("One2OneCourseDetailVO");
            if (one2OneCourse != null) {
                // Only the status and comment fields are carried over; head pictures and the
                // teacher name stay on one2OneCourse.
                courseDetail = new ClassCourseTimeVO();
                courseDetail.courseType = courseType;
                courseDetail.courseID = one2OneCourse.courseID;
                courseDetail.status = one2OneCourse.status;
                courseDetail.statusText = one2OneCourse.statusText;
                courseDetail.commentStatusText = one2OneCourse.commentStatusText;
                courseDetail.teacherCommentStatus = one2OneCourse.teacherCommentStatus;
                courseDetail.studentCommentStatus = one2OneCourse.studentCommentStatus;
                courseDetail.teacherCommentContent = one2OneCourse.teacherCommentContent;
                courseDetail.studentCommentContent = one2OneCourse.studentCommentContent;
                courseDetail.studentCommentAppendContent = one2OneCourse.studentCommentAppendContent;
                courseDetail.studentScore = one2OneCourse.studentScore;
                courseDetail.tagList = one2OneCourse.tagList;
                courseDetail.commentDesc = one2OneCourse.commentDesc;
                courseDetail.isCommentCourse = one2OneCourse.isCommentCourse;
            }
        }
    }

    /**
     * Looks up the views, wires the refresh gestures, chooses list or scroll mode from courseType
     * and registers courseReceiver, which onDestroy unregisters.
     */
    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl);
        refreshLayout.setColorSchemeResources(R.color.font_blue,
                R.color.font_blue,
                R.color.font_blue,
                R.color.font_blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh reloads with the request type matching the mode: 0 for class
                // courses, 2 for one-to-one.
                if (courseType == 2) {
                    requestCourseInfo(refreshTypeClass);
                } else {
                    requestCourseInfo(refreshTypeOne2One);
                }

            }
        });

        scrollView = (MyScrollView) getView().findViewById(R.id.scrollView);
        // Enables the swipe gesture only while the scroll view sits at its top, so pulling down in
        // the middle of the content scrolls instead of refreshing.
        scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
            @Override
            public void onLeaveTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onReachTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
            }
        });

        initListView();

        // Class-course mode disables the outer SwipeRefreshLayout and relies on the list's own
        // pull-to-refresh, which requests type 0.
        if (courseType == 2) {
            refreshLayout.setEnabled(false);
            scrollView.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
            commentListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (courseType == 2) {
                        requestCourseInfo(refreshTypeClass);
                    }
                }
            });
        } else {
            scrollView.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.GONE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.receiver.course.detail");
        intentFilter.addAction("intent.action.receiver.bonus.course.comment.closedialog");
        // Registered on the activity field with a broadcast permission, so only senders holding
        // that permission reach courseReceiver.
        activity.registerReceiver(courseReceiver, intentFilter, "com.galravo.enjoystudy.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        mainParent = (LinearLayout) getView().findViewById(R.id.lin_main_parent);
        bottomLayout=(LinearLayout)getView().findViewById(R.id.lin_bottom);
        commentTextView = (TextView) getView().findViewById(R.id.tv_comment);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.lin_empty);
        emptyTextView = getView().findViewById(R.id.tv_empty_se);
        bindEmptyViews();
    }

    /**
     * The list is set up for pull-to-refresh only: load-more and auto-load are off, and dividers
     * are transparent with zero height.
     */
    private void initListView() {
        commentListView = (PullListView) getView().findViewById(R.id.lv);
        commentListView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        commentListView.setDividerHeight(0);
        commentListView.setPullLoadEnable(false);
        commentListView.setPullRefreshEnable(true);
        commentListView.supportAutoLoad(false);
        setPullListView(commentListView);

        commentAdapter = new CommentAdapter(activity, commentListView, commentUsers);
        commentListView.setAdapter(commentAdapter);

    }

    private void bindEmptyViews() {
        emptyIcon = (ImageView) getView().findViewById(R.id.iv_empty_icon);
        titleView = (TextView) getView().findViewById(R.id.tvTitle);
        contentView = (TextView) getView().findViewById(R.id.tvContent);
        emptyButton = (Button) getView().findViewById(R.id.btn_empty);
    }

    /**
     * Posts one of three requests, each starting from getParamsBundle; the flag handed to
     * requestPost equals refreshType and comes back as flag in updateUi. Cases 0 and 2 send the
     * courseId argument and turn off setNeedAttachedAuthId, while case 1 sends
     * courseDetail.courseID and only when courseDetail is non-null. Any other refreshType sends
     * nothing.
     */
    protected void requestCourseInfo(int refreshType) {

        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        String url;
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (refreshType) {
            case 0:
                //课时详情（班课）
                url = activity.host + "/v3/student/course/courseinfoclass";
                bundle.putString("courseID", String.valueOf(courseId));
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, handler);
                break;
            case 1:
                //获取分享数据
                url = activity.host + "/v3/common/data/share";
                bundle.putString("type", "1");
                if (courseDetail != null)
                    bundle.putString("courseID", String.valueOf(courseDetail.courseID));
                request.requestPost(url, refreshType, bundle, null, handler);
                break;
            case 2:
                //1对1
                url = activity.host + "/v3/student/course/courseinfoone";
                bundle.putString("courseID", String.valueOf(courseId));
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 2, bundle, null, getDefaultNetworkHandler());
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);
            refreshLayout.setRefreshing(false);
            switch (flag) {
                case 0: {
                    //刷新ClassCourseTimeVO
                    if (json.optInt("status") == 200) {
                        courseDetail = ClassCourseTimeVO.buildFromJson(json.optJSONObject("data"));
                        courseDetail.courseType = courseType;
                        renderCourseView();
                    } else {
                        showToast(json.optString("message"));
                        stopListRefresh();
                    }
                }
                break;
                case 1: {
                    //加载分享出去的信息
                    if (json.optInt("status") == 200) {
                        // Keeps only the shareNode object found under data.
                        shareInfo = ShareVO.buildFromJson(json.optJSONObject("data").optJSONObject("shareNode"));

                    }
                }
                break;
                case refreshTypeOne2One: {
                    //one2One
                    if (json.optInt("status") == 200) {
                        // Wraps the new one-to-one detail in a Bundle to reuse
                        // loadCourseFromBundle's conversion into courseDetail; a status other than
                        // 200 changes nothing.
                        one2OneCourse = One2OneCourseDetailVO.buildFromjson(json.optJSONObject("data"));
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("One2OneCourseDetailVO", one2OneCourse);
                        loadCourseFromBundle(bundle1);
                        renderCourseView();
                    }
                }
                break;
            }
        } catch (JSONException e) {
            refreshLayout.setRefreshing(false);
            stopListRefresh();
            e.printStackTrace();
        }
    }

    /**
     * Acts only while emptyTextView is visible, which showNoFeedback ensures by making it visible
     * first; otherwise the call does nothing. It turns fill-viewport off, and renderCourseView
     * turns it back on.
     */
    public void showEmptyMessage(String str) {
        if (emptyTextView.getVisibility() == View.VISIBLE) {
            scrollView.setFillViewport(false);
            emptyIcon.setImageResource(R.drawable.empty_no_class);
            titleView.setText(str);
            contentView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the content from courseDetail. mainParent is cleared first so repeated renders do
     * not stack bubbles. One-to-one mode adds the bubbles and a 10dp blank spacer; class mode
     * refreshes the list data, the teacher header and the empty state, then stops the pull
     * refresh.
     */
    public void renderCourseView()  {
        scrollView.setFillViewport(true);
        mainParent.removeAllViews();
        if (courseDetail != null) {

            updateBottomButton();

            if (courseType != 2) {
                // 班课没有聊天气泡
                addTeacherChatBubble();
                if (mainParent != null) {
                    TextView tx = new TextView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 10));
                    tx.setLayoutParams(params);
                    mainParent.addView(tx);
                }

            } else {

                // Copies studentCommentList into the adapter's list item by item; a null or empty
                // source leaves it empty.
                commentUsers.clear();
                if (courseDetail.studentCommentList != null && courseDetail.studentCommentList.size() > 0) {
                    for (int i = 0; i < courseDetail.studentCommentList.size(); i++) {
                        commentUsers.add(courseDetail.studentCommentList.get(i));
                    }
                }
                // With a teacher comment the empty state is not touched here;
                // addTeacherCommentHeader hides it when it adds the header.
                if (courseDetail.teacherCommentStatus == 1) {
                    if (commentListView.mHeaderView == null) {
                        addTeacherCommentHeader();
                    }
                } else {
                    // Without a teacher comment, an empty comment list shows the no-feedback
                    // message; otherwise the empty view is hidden.
                    if (commentUsers.size() <= 0) {
                        showNoFeedback();
                    } else
                        hideEmptyView();
                }

                commentAdapter.notifyDataSetChanged();
                stopListRefresh();
            }
        }
    }

    private void stopListRefresh() {
        commentListView.stopRefresh();
    }

    /**
     * Chooses the one-to-one layout: the teacher bubble followed by the student bubble when both
     * statuses are 1, the student bubble alone, or the no-feedback message when neither is 1. The
     * teacher bubble reads avatar, text and name from one2OneCourse, so it must be non-null here.
     */
    private void addTeacherChatBubble() {
        if(courseDetail.teacherCommentStatus == 1) {
            //显示老师的反馈
            View view = activity.getLayoutInflater().inflate(R.layout.lesstion_feedback_chat_left_new, null);
            LinearLayout lin_parent = (LinearLayout) view.findViewById(R.id.lin_parent);
            RoundAngleImageView icon = (RoundAngleImageView) view.findViewById(R.id.icon);
            LinearLayout chat_pop_bg = (LinearLayout) view.findViewById(R.id.chat_pop_bg);
            TextView conment = (TextView) view.findViewById(R.id.conment);
            AutoLineBreakLayout labels = (AutoLineBreakLayout) view.findViewById(R.id.labels);
            TextView appendConment = (TextView) view.findViewById(R.id.appendConment);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView myname = (TextView) view.findViewById(R.id.my_name);
            RatingView star = (RatingView) view.findViewById(R.id.star);

            View line = view.findViewById(R.id.line);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Indents the comment text 10dp and hides the divider line, which the student version
            // of this layout keeps.
            params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
            conment.setLayoutParams(params);
            line.setVisibility(View.GONE);

            lin_parent.setVisibility(View.VISIBLE);
            AsyncImgLoadEngine.getInstance().loadImage(one2OneCourse.teacherHeadPic, icon, R.drawable.default_head_square_64, null);
            chat_pop_bg.setBackgroundResource(R.drawable.chat_pink_bg);
            conment.setText(EmoticonHelper.getEmoticonText(activity, "" + one2OneCourse.teacherCommentContent));
            name.setVisibility(View.GONE);
            myname.setVisibility(View.VISIBLE);
            myname.setBackgroundResource(R.drawable.feedback_red_bg);
            // appendTeacherSuffix needs a non-null name, so teacherName must be set on
            // one2OneCourse.
            myname.setText(appendTeacherSuffix(one2OneCourse.teacherName));
            labels.setVisibility(View.GONE);
            appendConment.setVisibility(View.GONE);
            star.setVisibility(View.GONE);

            hideEmptyView();
            mainParent.addView(view);
            //已经评论过显示评论
            if (courseDetail.studentCommentStatus == 1) {
                addStudentChatBubble();
            }
        } else if (courseDetail.studentCommentStatus == 1) {
            addStudentChatBubble();
        } else {
            showNoFeedback();
        }
    }

    /**
     * Shows a bottom action only when status is 3: the rating button while studentCommentStatus is
     * 0, the append button when a comment exists but no appended text, and nothing once appended
     * text exists. isCommentCourse 0 then hides it regardless, and any other status hides it as
     * well.
     */
    private void updateBottomButton() {

        if (courseDetail.status == 3) {
            if (courseDetail.studentCommentStatus == 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                commentTextView.setVisibility(View.VISIBLE);
                commentTextView.setText("评价并打分");
                commentTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Logging is wrapped so a logging failure cannot stop the comment
                            // screen from opening.
                            StaticLogUtils.logPageEvent(activity, "course_detail", "evaluate_click");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The result comes back to onActivityResult under requestCodeEvaluate.
                        ActivityLauncher.openCourseComment2(activity, CourseFeedbackFragment.this, true, courseDetail.courseID, requestCodeEvaluate);
                    }
                });
            } else {
                // Hides the empty text view once the student has commented.
                emptyTextView.setVisibility(View.GONE);
                // studentCommentAppendContent must be non-null here, since length() is called on
                // it.
                if (courseDetail.studentCommentAppendContent.length() > 0) {
                    commentTextView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentTextView.setVisibility(View.VISIBLE);
                    commentTextView.setText("追加评价");
                    commentTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                StaticLogUtils.logPageEvent(activity, "course_detail", "evaluate_append_click");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The result comes back to onActivityResult under requestCodeAppend.
                            ActivityLauncher.openAddCourseComment(getActivity(), CourseFeedbackFragment.this, courseDetail.courseID, 0, requestCodeAppend);
                        }
                    });
                }
            }
            if (courseDetail.isCommentCourse==0){
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCodeAppend) {
            //追加评价
            if (data == null) return;
            String commentAppendContent = data.getStringExtra("commentText");
            if (StringUtil.isNotEmpty(commentAppendContent)) {
                // Replaces the appended text only when the returned text is non-empty, so the next
                // updateBottomButton hides the append button.
                courseDetail.studentCommentAppendContent = data.getStringExtra("commentText");
            }

            activity.sendBroadcast(new Intent().setAction("android.intent.receiver.action.REFRESHCOURSE"));
        } else if (requestCode == requestCodeEvaluate) {
            //第一次评价
            if (data == null) return;
            // The rating arrives as an int extra, 0 when absent, widened to float; for example an
            // extra of 4 gives 4.0f, which replaces studentScore and broadcasts a list refresh,
            // while 0 leaves the score alone.
            float star = data.getIntExtra("star", 0);
            String comment = data.getStringExtra("comment");
            String dataJson = data.getStringExtra("json");
            ArrayList<String> list = data.getStringArrayListExtra("taglist");
            // Marks the student as having commented even when comment and tags come back empty, so
            // the next render offers appending instead of rating.
            courseDetail.studentCommentStatus = 1;
            if (star > 0) {
                courseDetail.studentScore = star;
                //刷新列表中的星
                activity.sendBroadcast(new Intent().setAction("CoursingListFragmentrefreshData"));
            }

            if (StringUtil.isNotEmpty(comment)) {
                courseDetail.studentCommentContent = comment;
            }
            if (list != null && list.size() > 0) {
                courseDetail.tagList = list;
            }

            activity.sendBroadcast(new Intent().setAction("android.intent.receiver.action.REFRESHCOURSE"));
            // The optional json extra decides whether the bonus dialog opens; it opens only when
            // showReward is 1, and is stored so courseReceiver can close it later.
            if (!TextUtils.isEmpty(dataJson)) {
                try {
                    JSONObject dataObj = new JSONObject(dataJson);
                    CourseEvaluationResultVO courseEvaluationResultVO = CourseEvaluationResultVO.buildBeanFromJSon(dataObj);
                    if (courseEvaluationResultVO != null && courseEvaluationResultVO.showReward == 1) {
                        rewardDialog = DialogUtils.showBonusDialog(activity, courseEvaluationResultVO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }
        renderCourseView();
    }

    //只有正在显示时才刷新
    public void reloadFromBundle(Bundle bundle) {

        // When skipped, courseDetail keeps its old value and nothing re-applies the update later.
        if (this.isVisible()) {
            loadCourseFromBundle(bundle);
            renderCourseView();
        }
    }

    /**
     * Handles two actions: a course-detail update, repacked under the Bundle key that
     * loadCourseFromBundle expects for the current courseType, and a close request for the bonus
     * dialog, which is dismissed and cleared only while showing.
     */
    BroadcastReceiver courseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("intent.action.receiver.course.detail")) {
                    Bundle bundle = new Bundle();
                    if (courseType == 2) {
                        bundle.putSerializable("ClassCourseTimeVO", intent.getSerializableExtra("ClassCourseTimeVO"));
                    } else
                        bundle.putSerializable("One2OneCourseDetailVO", intent.getSerializableExtra("One2OneCourseDetailVO"));
                    reloadFromBundle(bundle);
                } else if(intent.getAction().equals("intent.action.receiver.bonus.course.comment.closedialog")) {
                    if(rewardDialog != null && rewardDialog.isShowing()) {
                        rewardDialog.dismiss();
                        rewardDialog = null;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through getActivity(), pairing with the registration made on activity in
        // bindViews.
        if (getActivity() != null && courseReceiver != null)
            getActivity().unregisterReceiver(courseReceiver);
    }

    /**
     * Builds the student bubble in mainParent: avatar from one2OneCourse, which must be non-null,
     * the name shown as "我", then comment text, tag chips, appended text and star rating from
     * courseDetail, and finally hides the empty view.
     */
    public void addStudentChatBubble() {
        View view = activity.getLayoutInflater().inflate(R.layout.lesstion_feedback_chat_left_new, null);
        LinearLayout lin_parent = (LinearLayout) view.findViewById(R.id.lin_parent);
        RoundAngleImageView icon = (RoundAngleImageView) view.findViewById(R.id.icon);
        LinearLayout chat_pop_bg = (LinearLayout) view.findViewById(R.id.chat_pop_bg);
        TextView conment = (TextView) view.findViewById(R.id.conment);
        AutoLineBreakLayout labels = (AutoLineBreakLayout) view.findViewById(R.id.labels);
        TextView appendConment = (TextView) view.findViewById(R.id.appendConment);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView myname = (TextView) view.findViewById(R.id.my_name);
        RatingView star = (RatingView) view.findViewById(R.id.star);
        View line = view.findViewById(R.id.line);
        lin_parent.setVisibility(View.VISIBLE);
        AsyncImgLoadEngine.getInstance().loadImage(one2OneCourse.studentHeadPic, icon, R.drawable.default_head_square_64, null);
        myname.setVisibility(View.VISIBLE);
        myname.setBackgroundResource(R.drawable.feedback_blue_bg);
        myname.setText("我");
        name.setVisibility(View.GONE);
        chat_pop_bg.setBackgroundResource(R.drawable.chat_blue_bg);
        line.setBackgroundColor(activity.getResources().getColor(R.color.black_90));
        // Without main comment text the text view is hidden, and the divider too when there is no
        // appended text either.
        if (StringUtil.isEmpty(courseDetail.studentCommentContent + "")) {
            conment.setVisibility(View.GONE);
            if (StringUtil.isEmpty(courseDetail.studentCommentAppendContent))
                line.setVisibility(View.GONE);
        } else {
            conment.setVisibility(View.VISIBLE);
            conment.setText(EmoticonHelper.getEmoticonText(activity, "" + courseDetail.studentCommentContent));
        }
        if (courseDetail.tagList != null && courseDetail.tagList.size() > 0) {
            // Old chips are removed before one chip per tag is added with 8dp horizontal and
            // vertical spacing, so a re-render does not duplicate tags.
            labels.removeAllViews();
            labels.setVisibility(View.VISIBLE);
            int horizontal_spacing = DensityUtil.dip2px(activity, 8);
            int vertical_spacing = DensityUtil.dip2px(activity, 8);
            for (int i = 0; i < courseDetail.tagList.size(); i++) {
                View tagView = View.inflate(activity, R.layout.feedback_lables, null);
                TextView tv_commentTag = (TextView) tagView.findViewById(R.id.tv_commentTag);
                tv_commentTag.setText(courseDetail.tagList.get(i));
                labels.addView(tagView, new AutoLineBreakLayout.LayoutParams(AutoLineBreakLayout.LayoutParams.WRAP_CONTENT,
                        AutoLineBreakLayout.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
            }
        } else {
            labels.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(courseDetail.studentCommentAppendContent)) {
            appendConment.setVisibility(View.GONE);
        } else {
            appendConment.setVisibility(View.VISIBLE);
            // The colored span runs from 0 to just past the first ':' so it covers only the label;
            // in "追加评价:" the colon sits at index 4, giving the range 0 to 5, and any colon inside
            // the appended text comes later and is not matched.
            String appendComment = "追加评价:" + "  " + courseDetail.studentCommentAppendContent;
            SpannableString spannableString = new SpannableString(appendComment);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_2897f2)),
                    0, appendComment.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            appendConment.setText(EmoticonHelper.getEmoticonText(activity, spannableString));
        }
        star.setVisibility(View.VISIBLE);
        star.setRate((float) courseDetail.studentScore);
        mainParent.addView(view);
        hideEmptyView();
    }

    /**
     * Class-course counterpart of the teacher bubble: same layout and styling, but the data comes
     * from courseDetail, a null teacherName becomes an empty string, and the view becomes a list
     * header instead of going into mainParent.
     */
    public void addTeacherCommentHeader() {

       View teacherConmentHeaderView= activity.getLayoutInflater().inflate(R.layout.lesstion_feedback_chat_left_new, null);
            LinearLayout lin_parent = (LinearLayout) teacherConmentHeaderView.findViewById(R.id.lin_parent);
            RoundAngleImageView icon = (RoundAngleImageView) teacherConmentHeaderView.findViewById(R.id.icon);
            LinearLayout chat_pop_bg = (LinearLayout) teacherConmentHeaderView.findViewById(R.id.chat_pop_bg);
            TextView conment = (TextView) teacherConmentHeaderView.findViewById(R.id.conment);
            AutoLineBreakLayout labels = (AutoLineBreakLayout) teacherConmentHeaderView.findViewById(R.id.labels);
            TextView appendConment = (TextView) teacherConmentHeaderView.findViewById(R.id.appendConment);
            TextView name = (TextView) teacherConmentHeaderView.findViewById(R.id.name);
            TextView myname = (TextView) teacherConmentHeaderView.findViewById(R.id.my_name);
            RatingView star = (RatingView) teacherConmentHeaderView.findViewById(R.id.star);

            View line = teacherConmentHeaderView.findViewById(R.id.line);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, 0, 0);
            conment.setLayoutParams(params);
            line.setVisibility(View.GONE);

            lin_parent.setVisibility(View.VISIBLE);
            AsyncImgLoadEngine.getInstance().loadImage(courseDetail.teacherHeadPic, icon, R.drawable.default_head_square_64, null);
            chat_pop_bg.setBackgroundResource(R.drawable.chat_pink_bg);
            conment.setText(EmoticonHelper.getEmoticonText(activity, "" + courseDetail.teacherCommentContent));
            name.setVisibility(View.GONE);
            myname.setVisibility(View.VISIBLE);
            myname.setBackgroundResource(R.drawable.feedback_red_bg);
            myname.setText(appendTeacherSuffix(courseDetail.teacherName!=null?courseDetail.teacherName:""));
            labels.setVisibility(View.GONE);
            appendConment.setVisibility(View.GONE);
            star.setVisibility(View.GONE);

        commentListView.addHeaderView(teacherConmentHeaderView);

            hideEmptyView();

    }
    /**
     * Appends "老师" unless the name already ends with it: "X" becomes "X老师", "X老师" stays the same,
     * and an empty name becomes "老师". name must be non-null because endsWith is called on it.
     */
    private String appendTeacherSuffix(String name){

        if (!name.endsWith("老师")){
            name +="老师";
        }
        return name;
    }

    /**
     * Makes both empty views visible before calling showEmptyMessage, whose visibility check would
     * otherwise skip the update.
     */
    public void showNoFeedback() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.VISIBLE);
        String text = "暂时没有反馈";
        showEmptyMessage(text);
    }

    public void hideEmptyView() {
        emptyLayout.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }
}
