/*
 * Shows one course's evaluation screen, with a teacher's comment, the user's own comment (with
 * stars, score and tags) and a share action. When the host activity is created, initViews reads
 * the course id from the arguments. It then either binds a CommentDetailVO passed in those
 * arguments or posts a request for one, and it always posts a second request for share data.
 * updateUi handles each reply by its token: token 0 fills commentDetail and calls
 * bindCommentDetail, and token 1 fills shareInfo, which the share click reads. bindCommentDetail
 * shows or hides each section from status flags.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentDetailVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.ExpandGridView;
import com.galravo.enjoystudy.widget.StarCommentView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseCommentFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "courseID" argument and sent as the "courseID" parameter of both requests, so
     * initViews must set it before either request is posted.
     */
    private String courseId;
    /**
     * Comes either from the arguments or from a token-0 reply; null makes bindCommentDetail hide
     * the whole screen.
     */
    private CommentDetailVO commentDetail;

    private LinearLayout teacherCommentLayout;
    private ImageView teacherHeadIcon;
    private TextView teacherName;
    private TextView teacherComment;

    private LinearLayout studentCommentLayout;
    private ImageView studentHeadIcon;
    private TextView studentName;
    private TextView studentComment;
    private TextView studentAppendComment;
    private TextView scoreText;
    private StarCommentView starView;
    private TextView scoreView;

    private ExpandGridView tagGridView;
    /**
     * The adapter keeps this same list, so it is changed in place and never replaced.
     */
    private List<String> tagList = new ArrayList<String>();
    private LabelAdapter tagAdapter;

    private TextView shareView;

    private LinearLayout rootLayout;

    /**
     * Stays null until a token-0-independent share reply (token 1) succeeds; until then the share
     * click does nothing.
     */
    private ShareVO shareInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_lookcoursecomment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initViews calls getView(),
        // which returns the inflated layout only after onCreateView has returned.
        initViews();
    }

    public void initViews() {
        setNaviLeftButton(R.drawable.back_icon);
        setNaviHeadTitle("课程评价");
        Bundle b = getArguments();
        // getArguments() is used without a null check, so the fragment must always be created with
        // an arguments Bundle.
        courseId = b.getString("courseID");

        teacherCommentLayout = (LinearLayout) getView().findViewById(R.id.ll_teachercomment);
        studentCommentLayout = (LinearLayout) getView().findViewById(R.id.ll_studentcomment);
        teacherHeadIcon = (ImageView) getView().findViewById(R.id.iv_teacherheadicon);
        teacherName = (TextView) getView().findViewById(R.id.tv_teachername);
        teacherComment = (TextView) getView().findViewById(R.id.tv_teachercomment);
        studentHeadIcon = (ImageView) getView().findViewById(R.id.iv_studentheadicon);
        studentName = (TextView) getView().findViewById(R.id.tv_studentname);
        studentComment = (TextView) getView().findViewById(R.id.tv_studentcomment);
        studentAppendComment = (TextView) getView().findViewById(R.id.tv_studentappendcomment);
        scoreText = (TextView) getView().findViewById(R.id.tv_scoretext);
        starView = (StarCommentView) getView().findViewById(R.id.star);
        scoreView = (TextView) getView().findViewById(R.id.tv_score);
        shareView = (TextView) getView().findViewById(R.id.tv_share);
        rootLayout = (LinearLayout) getView().findViewById(R.id.activity_lookcoursecomment_ll);
        tagGridView = (ExpandGridView) getView().findViewById(R.id.gv_labellist);
        // The adapter is bound to the still-empty tagList; tags appear later when
        // bindCommentDetail fills that list.
        tagAdapter = new LabelAdapter(activity, tagList);
        tagGridView.setAdapter(tagAdapter);

        // When true, the caller already has the comment data, so no comment request is made; the
        // flag defaults to false, which fetches it.
        boolean isUnrequestData = b.getBoolean("isUnrequestData", false);
        if (isUnrequestData) {
            commentDetail = (CommentDetailVO) b.getSerializable("commentDetailVO");
            bindCommentDetail();
        } else {
            requestCommentDetail();
        }
        // Share data is fetched on both paths, so the share button can work even when the comment
        // data came from the arguments.
        requestShareInfo();
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps made before the share reply arrives, or after it failed, are ignored.
                if (shareInfo != null) {
                    DialogUtils.showShareDialog(activity, activity.mScreenWidth, shareInfo.title, shareInfo.desc,
                            shareInfo.imgUrl, shareInfo.link, null, null, null, false, null);
                }
            }
        });
    }

    /**
     * 获取评论详情
     */
    public void requestCommentDetail() {
        // The progress bar shown here is hidden in updateUi when the reply arrives, or in the
        // catch if posting throws.
        try {
            activity.showProgressBar();
            RequestNetworkProxy requestNetProxy = new RequestNetworkProxy(activity);
            Bundle params = getParamsBundle();
            params.putString("courseID", courseId);
            String url = activity.host + "/v3/student/course/coursecommentinfov4";
            Handler handler = getDefaultNetworkHandler();
            requestNetProxy.setNeedAttachedAuthId(false);
            // Token 0 is what updateUi checks to route this reply to the comment-detail branch.
            requestNetProxy.requestPost(url, 0, params, null, handler);
        } catch (Exception e) {
            activity.hideProgressBar();
            e.printStackTrace();
        }

    }

    /**
     * 获取（课程）分享信息
     */
    public void requestShareInfo() {
        try {
            RequestNetworkProxy requestNetProxy = new RequestNetworkProxy(activity);
            Bundle params = getParamsBundle();
            params.putString("courseID", courseId);
            params.putString("type", "1");
            String url = activity.host + "/v3/common/data/share";
            Handler handler = getDefaultNetworkHandler();
            requestNetProxy.setNeedAttachedAuthId(false);
            // Token 1 routes this reply to the share branch of updateUi; no progress bar is shown
            // for it.
            requestNetProxy.requestPost(url, 1, params, null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUi(BaseResult result, int totken, String url, Bundle params, String json,
                            boolean fromCache) {
        super.updateUi(result, totken, url, params, json, fromCache);
        // The progress bar is hidden for every reply, including the share reply that never showed
        // it.
        activity.hideProgressBar();
        if (totken == 0) {
            try {
                JSONObject sonOutside = new JSONObject(json);
                // Only a status of 200 counts as success; any other status shows the server's
                // "message" as a toast and leaves the current data unchanged.
                if (sonOutside.optInt("status") == 200) {
                    JSONObject data = sonOutside.optJSONObject("data");
                    // A successful reply with no "data" object keeps the previous commentDetail,
                    // which may still be null, and bindCommentDetail then hides the screen.
                    if (data != null) {
                        commentDetail = CommentDetailVO.buildBeanFromJson(data);
                    }
                    bindCommentDetail();
                } else {
                    showToast(sonOutside.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (totken == 1) {
            try {
                JSONObject sonOutside = new JSONObject(json);
                if (sonOutside.optInt("status") == 200) {
                    JSONObject innerSon = sonOutside.optJSONObject("data");
                    if (innerSon != null) {
                        // optJSONObject returns null when "shareNode" is missing, and that null is
                        // passed on to ShareVO.buildFromJson.
                        JSONObject last = innerSon.optJSONObject("shareNode");
                        shareInfo = ShareVO.buildFromJson(last);
                    }
                } else {
                    showToast(sonOutside.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds commentDetail to the views; it can run twice if called from both the arguments path
     * and a reply, and each run resets every visibility it touches.
     */
    public void bindCommentDetail() {
        if (commentDetail == null) {
            rootLayout.setVisibility(View.GONE);
        } else {
            // A teacher status of 1 shows the teacher section; any other value hides it. Its name
            // and text rows are hidden one by one when their strings are empty.
            if (commentDetail.teacherCommentStatus == 1) {
                AsyncImgLoadEngine.getInstance().loadImage(
                        BitmapUtil.getThumbnailUrl(commentDetail.teacherHeadPic, 100, 100),
                        teacherHeadIcon, R.drawable.default_avatar, null);
                if (!StringUtil.isEmpty(commentDetail.teacherName)) {
                    teacherName.setText(commentDetail.teacherName + "的评价");
                    teacherName.setVisibility(View.VISIBLE);
                } else {
                    teacherName.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(commentDetail.teacherCommentContent)) {
                    teacherComment.setText(commentDetail.teacherCommentContent);
                    teacherComment.setVisibility(View.VISIBLE);
                } else {
                    teacherComment.setVisibility(View.GONE);
                }
                teacherCommentLayout.setVisibility(View.VISIBLE);
            } else {
                teacherCommentLayout.setVisibility(View.GONE);
            }

            // A student status of 1 shows the user's own comment; its avatar comes from the
            // logged-in user, not from commentDetail.
            if (commentDetail.studentCommentStatus == 1) {
                // When no user is logged in, the avatar view keeps whatever image it already had.
                if (MyApplication.getInstance().userInfo != null) {
                    AsyncImgLoadEngine.getInstance().loadImage(
                            BitmapUtil.getThumbnailUrl(MyApplication.getInstance().userInfo.headPic, 100, 100),
                            studentHeadIcon, R.drawable.default_avatar, null);
                }
                studentName.setText("我的评价");
                if (!StringUtil.isEmpty(commentDetail.studentCommentContent)) {
                    studentComment.setText(commentDetail.studentCommentContent);
                    studentComment.setVisibility(View.VISIBLE);
                } else {
                    studentComment.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(commentDetail.studentCommentAppendContent)) {
                    studentAppendComment.setText("[追加] " + commentDetail.studentCommentAppendContent);
                    studentAppendComment.setVisibility(View.VISIBLE);
                } else {
                    studentAppendComment.setVisibility(View.GONE);
                }
                // The star index is one less than the score, truncated by the int cast. For
                // example, a score of 5 checks index 4, and a score of 3 checks index 2.
                starView.setCheck((int) (commentDetail.score - 1));
                scoreView.setText(commentDetail.score + "分");
                // An empty or missing tag list hides the grid but leaves old tags in tagList,
                // which does not matter while the grid is hidden.
                if (commentDetail.tagList != null && commentDetail.tagList.size() > 0) {
                    // Tags replace the contents of the list the adapter holds.
                    tagList.clear();
                    tagList.addAll(commentDetail.tagList);
                    tagAdapter.notifyDataSetChanged();
                    tagGridView.setVisibility(View.VISIBLE);
                } else {
                    tagGridView.setVisibility(View.GONE);
                }
                studentCommentLayout.setVisibility(View.VISIBLE);
            } else {
                studentCommentLayout.setVisibility(View.GONE);
            }
            // The root is shown only after both sections are bound, even if both of them end up
            // hidden.
            rootLayout.setVisibility(View.VISIBLE);
        }
    }
}
