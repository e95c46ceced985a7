/*
 * Shows a teacher's comments in a paged pull-to-refresh list, with a tag list taken from page 1.
 * onAttach reads the teacher, student, comment index and single-student mode from the arguments.
 * onActivityCreated builds the list and requests page 1. updateUi receives each response, using
 * the page type as the request code. In single-student mode a successful first-page response
 * triggers a request for that student's comments, which are spliced in at studentCommentIndex,
 * after which the list scrolls there once. The pull-to-refresh and load-more callbacks move
 * pageIndex, and finishRefresh sets the footer state from hasMore and the list size.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TeacherDetailCommentListVO;
import com.galravo.enjoystudy.vo.TeacherDetailCommentListVO.CommentVO;
import com.galravo.enjoystudy.vo.TeacherDetailCommentListVO.TagVO;
import com.galravo.enjoystudy.widget.ListViewExtraFooter;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCommentFragment extends BaseFragment implements PullListView.PullListViewListener {


	/**
	 * Shared static instance, cleared in onDestroy only when the fragment being destroyed is the
	 * one stored.
	 */
	private static TeacherCommentFragment instance;
	private long teacherId;
	private long studentId;
	private double score;
	private PullListView commentListView;
	private LinkedList<CommentVO> commentList;
	TeacherCommentAdapter2 commentAdapter;
	private ArrayList<TagVO> tagList;
	View emptyView;
	/**
	 * One-based page number sent as "p". Load-more raises it, and a failed later page lowers it
	 * again.
	 */
	private int pageIndex;
	private final int pageTypeFirst = 1;//第一页的listview,包含了tag列表
	private final int pageTypeStudent = 2;//单个学生的评价列表
	private boolean loading = false;
	private int studentCommentIndex = 0;//正在查看详情的那个评价的index
	/**
	 * -1 until the first response arrives, then the server's isMore value. Only 0 stops onLoadMore
	 * from requesting another page.
	 */
	private int hasMore;
	private boolean singleStudentMode = false;//是否正在查看某条评价的详情页
	
	public TeacherCommentFragment() {
		studentCommentIndex = 0;
		studentId = -1;
		hasMore = -1;
		singleStudentMode = false;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_teacher_comment, container, false);
        return fragView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
	    
		setNaviLeftBackButton();
		setNaviHeadTitle("评价");
    	
    	emptyView = getView().findViewById(R.id.emptyView);
    	commentListView = (PullListView) getView().findViewById(R.id.lv_comment);
		commentListView.setPullRefreshEnable(true);
		commentListView.setPullLoadEnable(true);
		commentListView.setPullListViewListener(this);
		commentListView.supportAutoLoad(true);
		commentListView.setSelector(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		commentListView.setDividerHeight(0);
		
		tagList = new ArrayList<TagVO>();
		commentList = new LinkedList<TeacherDetailCommentListVO.CommentVO>();
		commentAdapter = new TeacherCommentAdapter2(activity, commentListView, commentList);
		commentAdapter.setOnShowMoreListener(new TeacherCommentAdapter2.OnShowMoreListener() {
			@Override
			public void onShowMore(int position, CommentVO item) {

				// Opens the student's full comment list, passing both ids as strings.
				ActivityLauncher.openStudentAllComments(activity, item.studentID + "", teacherId + "", item.studentName);
			}
		});
		commentListView.setAdapter(commentAdapter);
		// The progress bar is hidden again in updateUi when any response arrives.
		activity.showProgressBar();
		pageIndex = 1;
		requestComments(pageTypeFirst, -1);
		commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch that starts at data row 2 and settles at row 7 counts as down, and a
				// touch that ends where it started counts as up. Flings are not counted.
				if(scrollState==0){
					lastVisiblePos = commentListView.getFirstVisiblePosition() - commentListView.getHeaderViewsCount() ;
					if(lastVisiblePos>firstVisiblePos){
						scrollDownCount++;
					} else {
						scrollUpCount++;
					}
				}else if(scrollState==1){
					firstVisiblePos = commentListView.getFirstVisiblePosition() - commentListView.getHeaderViewsCount() ;
					if(firstVisiblePos < 0){
						firstVisiblePos = 0;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
    }
    
    private int lastVisiblePos;
    private int firstVisiblePos;
	public int scrollDownCount;
	public int scrollUpCount;
	
    private void finishRefresh(){
    	// Posted so the list's footer state is set on its UI thread after the current work. When
    	// hasMore is not 1, which includes -1 before any response, more than 5 comments leaves
    	// load-more enabled with the footer in its hint state, and 5 or fewer turns load-more off.
    	commentListView.post(new Runnable() {
			@Override
			public void run() {
				commentListView.stopRefresh();
				if(hasMore==1){
					commentListView.stopLoadMore();
					commentListView.notifyLoadMore(hasMore != 0);
				}else{
					if (commentList.size() > 5) {
						commentListView.stopLoadMore(ListViewExtraFooter.STATE_FOOT_HIT_REFERSH);
						commentListView.notifyLoadMore(true);
					}else{
						commentListView.notifyLoadMore(false);
					}
				}
				commentListView.setRefreshTime("刚刚");
			}
		});
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// getArguments must be non-null here. A missing teacherId or score reads as 0, a missing
    	// studentId as -1.
    	Bundle bundle = getArguments();
    	teacherId = bundle.getLong("teacherId");
    	studentId = bundle.getLong("studentId", -1);
    	score = bundle.getDouble("score");
    	studentCommentIndex = bundle.getInt("loadStudentCommentIndex", 0);
    	singleStudentMode = bundle.getBoolean("isSingleStudentComment", false);
    }
    
    /**
     * Estimates the scroll distance in pixels by assuming every row is as tall as the first
     * visible child. Example: position 3, height 200, top -50 gives 50 + 600 = 650. Returns 0 when
     * there is no list or no visible child.
     */
    public int getListScrollOffset() {
    	int top = 0;
    	int offset = 0;
    	if(commentListView!=null){
    		View v = commentListView.getListViewChildAt(0);
    		if (v != null) {
    			int firstVisPos = commentListView.getFirstVisiblePosition();
    			int childHeight = v.getHeight();
    			top = v.getTop();
    			offset = (-top) + firstVisPos * childHeight;
    		}
    	}
    	return offset;
    }
    
	/**
	 * 请求接口获取评论数据
	 */
	private void requestComments(int pagetype ,long studentId) {
		// Sends nothing once the activity is gone or finishing. The first-page type sends
		// pageIndex, while the student type sends no page and uses the studentId parameter rather
		// than the field.
		if(getActivity()!=null && !getActivity().isFinishing()){
			RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
			String url = null;
			Bundle params = getParamsBundle();
			Handler handler = getDefaultNetworkHandler();
			switch (pagetype) {
			case pageTypeFirst:// 评论列表
				url = activity.host + "/v3/student/teacher/commentlistv4";
				params.putString("teacherID", String.valueOf(teacherId));	// 老师ID
				params.putString("p", String.valueOf(pageIndex));	// 页号
				request.requestPost(url, pagetype, params, null, handler);
				break;
			case pageTypeStudent:// 单个学生的评论列表
				url = activity.host + "/v3/student/teacher/stucommentlistv4";
				params.putString("studentID", String.valueOf(studentId));	// 学生ID
				params.putString("teacherID", String.valueOf(teacherId));	// 老师ID
				request.requestPost(url, pagetype, params, null, handler);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every response hides the progress bar before being parsed.
	 */
	@Override
	protected void updateUi(BaseResult result, int resCode, String resString, Bundle params, String resJson, boolean fromCache) {
		super.updateUi(result, resCode, resString, params, resJson, fromCache);
		try {
			activity.hideProgressBar();
			JSONObject dataObj = null;
			JSONObject jsonObject = new JSONObject(resJson);

			if(resCode == pageTypeFirst){
				
				//评价列表
				if (jsonObject.optInt("status") == 200) {
					dataObj = jsonObject.optJSONObject("data");
					// A successful response without data still stops the refresh spinner, but
					// leaves the lists and the empty view unchanged.
					if(dataObj==null){
						finishRefresh();
						return;
					}
					hasMore = dataObj.optInt("isMore");
					
					JSONArray tagArray = dataObj.optJSONArray("tagList");
					JSONArray commentArray = dataObj.optJSONArray("courseCommentList");
					
					// Page 1 replaces both tags and comments, and later pages only append
					// comments.
					if (pageIndex == 1) {

						tagList.clear();
						commentList.clear();

						if (tagArray != null) {
							for (int i = 0; i < tagArray.length(); i++) {
								TagVO tagVO = TagVO.buildFromJson(tagArray.optJSONObject(i));
								tagList.add(tagVO);
							}
						}
						
					}
					
					if (commentArray != null) {
						for (int i = 0; i < commentArray.length(); i++) {
							CommentVO commentVO = CommentVO.buildFromJson(commentArray.optJSONObject(i));
							commentList.add(commentVO);
						}
					}
					commentAdapter.notifyDataSetChanged();
					// Chains the student request after the list is filled, so the splice index
					// refers to the loaded comments.
					if(singleStudentMode){
						requestComments(pageTypeStudent,studentId);
					}
					
				} else {
					// Rolls the page back so the next load-more asks for the same page again.
					if (pageIndex > 1) {
						pageIndex--;
					}
					showToast(jsonObject.optString("message"));
				}
				
				if (commentList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.INVISIBLE);
				}
				finishRefresh();
				
			} else if(resCode == pageTypeStudent){
				
				//增加的单个学生的评价
				loading = false;
				if (jsonObject.optInt("status") == 200) {
					dataObj = jsonObject.optJSONObject("data");
					JSONArray commentArray = dataObj.optJSONArray("courseCommentList");
					
					LinkedList<CommentVO> tempCommentVOs = new  LinkedList<TeacherDetailCommentListVO.CommentVO>();
					if (commentArray != null) {
						
						for (int i = 0; i < commentArray.length(); i++) {
							CommentVO commentVO = CommentVO.buildFromJson(commentArray.optJSONObject(i));
							// Only the last of the student's comments gets a divider line.
							if(i==commentArray.length()-1){
								commentVO.isShowLine = true;
							}else{
								commentVO.isShowLine = false;
							}
							tempCommentVOs.add(commentVO);
						}
						
						// Example: 10 comments, studentCommentIndex 3, 4 student comments
						// returned: row 3 is removed, the 4 are inserted at rows 3 to 6, giving
						// 13, and row 3 loses its show-more button and line. An index equal to the
						// size appends without removing, and a larger index splices nothing.
						if(!tempCommentVOs.isEmpty() && studentCommentIndex <= commentList.size()){
						if(commentList.size()>studentCommentIndex){
							commentList.remove(studentCommentIndex);
						}
						commentList.addAll(studentCommentIndex, tempCommentVOs);
						commentList.get(studentCommentIndex).showMoreBtn = 0;
						commentList.get(studentCommentIndex).isShowLine = false;
						}
						
						commentAdapter.notifyDataSetChanged();
						if(singleStudentMode && studentCommentIndex>=0){
							// Turning the mode off keeps later first-page responses from
							// requesting the student's comments again, and the jump happens only
							// once.
							singleStudentMode = false;
							commentListView.setSelectionFromTop(studentCommentIndex +2, 0);
						}
					}
					
				} else {
					showToast(jsonObject.optString("message"));
				}
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();			
			// Parse errors from either request type still stop the refresh and load-more
			// indicators.
			finishRefresh();
		}
	}
    
	/**
	 * Every caller gets the same static fragment until it is destroyed.
	 */
	public static TeacherCommentFragment getInstance() {
		if (instance == null) {
			instance = new TeacherCommentFragment();
		}
		return instance;
	}

	@Override
	public void onRefresh() {
		// Page 1 makes updateUi clear the old rows when the response arrives.
		pageIndex = 1;
		requestComments(pageTypeFirst,-1);
	}

	@Override
	public void onLoadMore(int type) {
		// hasMore of -1, before any response, still requests the next page.
		if (hasMore == 0) {
			finishRefresh();
		} else {
			pageIndex++;
			requestComments(pageTypeFirst,-1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The identity check keeps a newer stored instance from being cleared by an older
		// fragment's destruction.
		if (instance == this) {
			instance = null;
		}
	}
}
