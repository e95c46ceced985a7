/*
 * Lists the comments returned for a student and teacher pair, using the IDs and the student name
 * passed in the intent. The list loads once on creation and again on each pull-to-refresh, both
 * sending the same request, while loading more pages is switched off. Replies land in updateUi,
 * which refills the list and then stops the list's refresh indicators.
 */
package com.galravo.enjoystudy.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TeacherDetailCommentListVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestNetworkProxy;
import unnamed.TeacherCommentAdapter;

public class StudentAllCommentActivity extends BaseActivity implements PullListView.PullListViewListener {

    private PullListView listView;
    private TeacherCommentAdapter adapter;

    private String studentId;
    private String teacherId;
    private String studentName;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<TeacherDetailCommentListVO.CommentVO> commentList =new ArrayList<TeacherDetailCommentListVO.CommentVO>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_studentallcomment);

        initViews();
    }

    /**
     * The intent extras must be read before the first request because they are sent as its
     * parameters; a missing studentName shows as null in the title.
     */
    public void initViews(){
        studentId = getIntent().getStringExtra("studentID");
        teacherId = getIntent().getStringExtra("teacherID");
        studentName = getIntent().getStringExtra("studentName");
        setNaviHeadTitle(studentName+"的评论");
        listView = (PullListView)findViewById(R.id.lv_comment);
        // Pull-to-refresh is on and load-more and auto-load are off, so only onRefresh triggers
        // further requests.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setPullListViewListener(this);

        listView.supportAutoLoad(false);
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDividerHeight(0);
        adapter = new TeacherCommentAdapter(this,listView,commentList);
        listView.setAdapter(adapter);
        requestComments(0);
    }

    @Override
    public void onRefresh() {
        this.requestComments(0);
    }

    @Override
    public void onLoadMore(int type) {

    }

    /**
     * Only code 0 is handled; it posts studentID and teacherID to the comment list endpoint.
     */
    private void requestComments(int requestCode) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        String url;
        switch (requestCode) {
            case 0:
                url = host + "/v3/student/teacher/stucommentlistv4";

                bundle.putString("studentID", studentId);
                bundle.putString("teacherID", teacherId);
                request.requestPost(url, requestCode, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateListViewWhenIdle() {
        super.updateListViewWhenIdle();
        // The null check covers an idle update arriving before initViews creates the adapter.
        if(adapter != null)adapter.notifyDataSetChanged();
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestCode, String url, Bundle params, String result, boolean needCache) {
        super.updateUi(baseResult, requestCode, url, params, result, needCache);
        try {
            // Hidden before parsing, so a bad reply still clears it.
            hideProgressBar();

            JSONObject json = new JSONObject(result);
            switch (requestCode){
                case 0:
                    if(json.optInt("status")==200){
                        JSONObject jsonData = json.optJSONObject("data");
                        if(jsonData !=null){

                            JSONArray commentArray = jsonData.optJSONArray("courseCommentList");
                            // The list is replaced only when the reply has at least one comment;
                            // an empty or missing array keeps the previous comments on screen.
                            if(commentArray != null && commentArray.length()>0){
                                commentList.clear();
                                for (int i = 0; i < commentArray.length(); i++) {
                                    TeacherDetailCommentListVO.CommentVO commentVO = TeacherDetailCommentListVO.CommentVO.buildFromJson(commentArray.optJSONObject(i));
                                    commentList.add(commentVO);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A JSONException skips the rest of the parse but still falls through to stop the
            // refresh indicators.
            e.printStackTrace();
        }

        stopListRefreshing();
    }

    private void stopListRefreshing(){
        // Posted to the list view, so the indicator changes run on its message queue after the
        // current UI work.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(false);
            }
        });
    }
}
