/*
 * Lists parents' comments on one teacher, page by page, under a header of summary scores and tags.
 * loadComments posts the teacher id and current page, and the reply returns to updateUi with flag
 * 0. On page 1 that reply clears the list and refills the header; every page appends its comments
 * and stores whether more pages exist. Pull-to-refresh resets to page 1 and load-more advances the
 * page, and each reply or failure ends in stopLoading to settle the list view.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.AllCourseCommentVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseCommentVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.roundprogressview.RoundProgressBar;
import com.galravo.enjoystudy.widget.StarCommentView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.DensityUtil;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;
import unnamed.StudentCommentAdapter;

/**
 * 家长评价
 *
 */
public class StudentCommentActivity extends BaseActivity implements PullListView.PullListViewListener{

    private TextView studentCountView; //几位学生评价了老师
    private TextView commentCountView; //几条评论

    private LinearLayout commentTypeLayout; //各种评论类型的条
    private AutoLineBreakLayout labelLayout; //标签layout
    private RoundProgressBar scoreProgress; //综合评分

    private PullListView listView;
    private StudentCommentAdapter commentAdapter;

    private AllCourseCommentVO commentInfo; //所有评论的信息

    private long teacherId; //老师id

    /**
     * Set from the reply's isMore flag; when false, load-more stops without a request.
     */
    private boolean hasMore = true; //是否有更多
    /**
     * Page sent as "p"; starts at 1, is raised before each load-more request and lowered again if
     * that reply cannot be parsed.
     */
    private int page = 1; //默认页

    /**
     * The adapter holds this same list, so it is cleared and appended in place and never
     * reassigned.
     */
    private List<CourseCommentVO> comments = new ArrayList<CourseCommentVO>(); //评论信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentcomment);
        // Defaults to 0 when the intent has no teacherId.
        teacherId = getIntent().getLongExtra("teacherId", 0);
        initView();
    }

    public void initView(){

        setNaviHeadTitle("家长评价");
        listView = (PullListView) findViewById(R.id.listview);
        initHeadView();

        commentAdapter = new StudentCommentAdapter(this, comments, listView);
        listView.setAdapter(commentAdapter);

        // Enables both pulls and automatic loading; the listener callbacks below drive paging.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);

        setPullListView(listView);
        showProgressBar();
        loadComments();
    }

    public void initHeadView(){

        View view = LayoutInflater.from(this).inflate(R.layout.layout_studentcomment_head, null);
        studentCountView = (TextView) view.findViewById(R.id.tv_studentcount);
        commentCountView = (TextView) view.findViewById(R.id.tv_commentcount);
        commentTypeLayout = (LinearLayout) view.findViewById(R.id.ll_commenttype);
        scoreProgress = (RoundProgressBar) view.findViewById(R.id.rpbScoreComprehensive);
        labelLayout = (AutoLineBreakLayout) view.findViewById(R.id.ab_label);

        listView.addHeaderView(view);
    }

    /**
     * 加载评论
     */
    public void loadComments(){

        // An exception while building or sending the request stops the spinners at once, since no
        // reply will arrive.
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = this.getParamsBundle();
            bundle.putString("teacherID", teacherId + "");
            bundle.putString("p", page + "");
            String url = this.host + "/v3/student/teacher/commentinfo";
            Handler handler = this.getDefaultNetworkHandler();
            request.setNeedAttachedAuthId(false);
            // Flag 0 is the only flag updateUi handles.
            request.requestPost(url, 0, bundle, null, handler);
        }catch (Exception e){
            hideProgressBar();
            stopLoading();
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {

        // Resetting hasMore lets paging resume after an earlier last page.
        hasMore = true;
        page = 1;
        loadComments();
    }

    @Override
    public void onLoadMore(int totalItemCount) {

        // Once the last page is known nothing is requested, but the footer is still settled.
        if(!hasMore){
            stopLoading();
            return;
        }

        // Paging only advances when a page has already loaded items; with an empty list it just
        // settles the footer.
        if(comments != null && comments.size() > 0){
            page++;
            loadComments();
        } else {
            stopLoading();
        }
    }

    public void stopLoading(){
        // Posted to the list view so the updates run later on its message queue; notifyLoadMore
        // gets the hasMore value current at that point.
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

    /**
     *  填充头部信息
     */
    public void fillHeader(){

        // Called only for page 1 replies; with no summary the header views are left as they were.
        if(commentInfo != null){

            studentCountView.setText(commentInfo.commentStudentNum + "位家长");
            commentCountView.setText(commentInfo.commentTotal + "次评价");

            //综合评分
            scoreProgress.setProgress((float) commentInfo.averageScore);

            //评分项
            if(commentInfo.scoreItemList != null && commentInfo.scoreItemList.size() > 0){
                commentTypeLayout.setVisibility(View.VISIBLE);
                // Old rows are removed first so a refresh does not stack a second set.
                commentTypeLayout.removeAllViews();

                View v;
                TextView name;
                StarCommentView star;
                TextView score;
                TextView level;
                TextView space;
                for(int i= 0; i< commentInfo.scoreItemList.size(); i++){
                    v = LayoutInflater.from(this).inflate(R.layout.layout_studentcommentstudenttype, null);
                    name = (TextView) v.findViewById(R.id.layout_studentcommentstyle_name); //名称
                    star = (StarCommentView) v.findViewById(R.id.layout_studentcommentstyle_star); //星级
                    score = (TextView) v.findViewById(R.id.layout_studentcommentstyle_score); //分数
                    level = (TextView) v.findViewById(R.id.layout_studentcommentstyle_level);//描述
                    space =(TextView) v.findViewById(R.id.space);
                    // The spacer is hidden only under the last row.
                    if(i==commentInfo.scoreItemList.size()-1)
                        space.setVisibility(View.GONE);
                    else
                        space.setVisibility(View.VISIBLE);
                    if(!StringUtil.isEmpty(commentInfo.scoreItemList.get(i).itemName)){
                        name.setText(commentInfo.scoreItemList.get(i).itemName);
                    }else {
                        name.setText("");
                    }
                    // Stars are the score minus 0.5, truncated toward zero: 4.5 gives 4, 4.0 gives
                    // 3 (3.5 truncated), 0.3 gives 0.
                    star.setCheck((int) (commentInfo.scoreItemList.get(i).score-0.5));
                    score.setText(commentInfo.scoreItemList.get(i).score + "分");
                    if(!StringUtil.isEmpty(commentInfo.scoreItemList.get(i).scoreDesc)){
                        level.setText(commentInfo.scoreItemList.get(i).scoreDesc);
                    }else{
                        level.setText("");
                    }
                    commentTypeLayout.addView(v);
                }
            }else{
                commentTypeLayout.setVisibility(View.GONE);
            }

            //标签集
            if(commentInfo.tagList != null && commentInfo.tagList.size() > 0){

                // Old tags are removed first, as with the score rows.
                labelLayout.removeAllViews();

                for(int i= 0; i< commentInfo.tagList.size(); i++){
                    // Each tag gets fresh layout params with 4dp and 6dp passed as spacing,
                    // converted to pixels for this screen's density.
                    AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            DensityUtil.dip2px(this, 4),
                            DensityUtil.dip2px(this, 6));
                    TextView textview = createTagView();
                    textview.setText(commentInfo.tagList.get(i).tagName);
                    labelLayout.addView(textview, lp);
                }
                labelLayout.setVisibility(View.VISIBLE);
            }else{
                labelLayout.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    public TextView createTagView(){
        TextView textview = new TextView(this);
        textview.setTextColor(getResources().getColor(R.color.yellow));
        textview.setTextSize(14);
        textview.setGravity(Gravity.CENTER);
        textview.setBackgroundResource(R.drawable.bg_label);
        textview.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 35));
        textview.setLayoutParams(layoutParams);
        return textview;
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean isCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, isCache);
        hideProgressBar();
        if(flag == 0) {
            try {
                JSONObject json = new JSONObject(jsonResult);

                if (json.optInt("status") == 200) {

                    // Page 1 replaces everything, so a refresh drops stale comments and the old
                    // summary before new data is added.
                    if(page == 1) {
                        comments.clear();
                        commentInfo = null;
                    }

                    JSONObject jsonObject = json.optJSONObject("data");

                    // More pages exist only when data is present and isMore is 1; any other value
                    // ends paging.
                    hasMore = (jsonObject != null && jsonObject.optInt("isMore") == 1);

                    if (jsonObject != null) {
                        commentInfo = AllCourseCommentVO.buildBeanFromJson(jsonObject);
                        // Only non-empty comment lists are appended.
                        if(commentInfo!=null&&commentInfo.courseCommentList!=null&& commentInfo.courseCommentList.size()>0)
                        comments.addAll(commentInfo.courseCommentList);
                    }

                    if(page == 1) {
                        fillHeader();
                    }

                    commentAdapter.notifyDataSetChanged();
                } else {
                    // A failed status shows the server message and ends paging until the next
                    // refresh.
                    showToast(json.optString("message"));
                    hasMore = false;
                }

            } catch (Exception e) {
                // If the reply cannot be parsed, the page counter steps back so the next load-more
                // asks for the same page again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                e.printStackTrace();
            }

            // Settles the pull indicators after success, error status or parse failure alike.
            stopLoading();
        }
    }

}
