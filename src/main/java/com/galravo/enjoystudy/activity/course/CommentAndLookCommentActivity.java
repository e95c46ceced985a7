/*
 * Fetches the comment details for one course and then shows one of two fragments: a form for
 * writing a comment, or a read-only view of a comment that already exists. The course id comes
 * from the intent and is posted with request flag defaultFlag. The base class later passes the
 * response to updateUi, which uses that flag to recognise it. If studentCommentStatus in the
 * response data is 0 or absent, CourseCommentFragment is added, seeded with a CourseVO built from
 * the teacherInfo and courseInfo objects. Any other status adds CourseCommentFragment2, seeded
 * with a CommentDetailVO built from the same data. A status other than 200 only shows the server's
 * message.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentDetailVO;
import com.galravo.enjoystudy.vo.CourseVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CourseCommentFragment;
import unnamed.CourseCommentFragment2;
import unnamed.RequestNetworkProxy;

public class CommentAndLookCommentActivity extends BaseActivity{

	// 评论详情请求标识
	private final int defaultFlag = 0;
	
	private CourseCommentFragment2 commentDetailFragment;
	private CourseCommentFragment courseCommentFragment;
	private long courseId;
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentandlookcomment);
		
		// A missing extra gives 0, and that 0 is still sent to the server as the course id.
		courseId = getIntent().getLongExtra("courseID", 0l);
		
		loadCommentDetail(defaultFlag);
	}

	private void loadCommentDetail(int flag) {
		
		RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(this);
		Bundle params = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		String url = host + "/v3/student/teacher/viewcommentdetailv4";
		
		// The progress bar is hidden again only in updateUi, after the response has parsed as
		// JSON.
		showProgressBar();
		
		params.putString("courseID", courseId+"");
		// The flag travels with the request and comes back as requestFlag in updateUi, so the
		// response is matched to this call.
		mRequestNetworkProxy.requestPost(url, flag, params, null, handler);
		
		
	}
	
	
	@Override
	protected void updateUi(BaseResult br, int requestFlag, String requestUrl,
			Bundle params, String jsonString, boolean isLoadMore) {
		super.updateUi(br, requestFlag, requestUrl, params, jsonString, isLoadMore);
		try {
			JSONObject json = new JSONObject(jsonString);
			
			// The bar is hidden before the status is checked, so both the success branch and the
			// error-toast branch leave it cleared.
			hideProgressBar();
			
			if(json.optInt("status") == 200){
				
				switch (requestFlag) {
				case defaultFlag:
					JSONObject jobjData = json.optJSONObject("data");
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					
					
					// A missing studentCommentStatus defaults to 0, which selects the
					// comment-entry fragment.
					if(jobjData.optInt("studentCommentStatus", 0) == 0){
						// 评论
						
						courseCommentFragment = new CourseCommentFragment();
						Bundle bundle = new Bundle();
						JSONObject datajo = json.optJSONObject("data");
						CourseVO cvo = new CourseVO();
						// commentTips is copied only when the key exists; otherwise the CourseVO
						// keeps its own default.
						if(datajo!= null && datajo.has("commentTips")) cvo.commentTips = datajo.optString("commentTips");
						
						// Any teacherInfo or courseInfo object that is absent simply leaves those
						// CourseVO fields at their defaults.
						if(datajo != null){
							JSONObject jobj = datajo.optJSONObject("teacherInfo");
							if(jobj != null){
								cvo.teacherID = jobj.optLong("teacherID");
								cvo.teacherPhone = jobj.optString("phone");
								cvo.teacherHeadPic = jobj.optString("headPic");
								cvo.teacherName = jobj.optString("name");
								cvo.teacherScore = jobj.optDouble("score");
								cvo.teacherSex = jobj.optInt("sex");
							}
							JSONObject courseInfojo = datajo.optJSONObject("courseInfo");
							if(courseInfojo != null){
								cvo.courseID = courseInfojo.optLong("courseID");
								cvo.type = courseInfojo.optInt("type");
								cvo.courseDate = courseInfojo.optString("courseDate");
								cvo.courseTitle = courseInfojo.optString("courseTitle");
								cvo.timeRegion = courseInfojo.optString("timeRegion");
								cvo.address = courseInfojo.optString("address");
								cvo.complaintLinkUrl = courseInfojo.optString("complaintLinkUrl");
								cvo.subjectName = courseInfojo.optString("subjectName");
								cvo.subjectID = courseInfojo.optInt("subjectID");
								
								
							}
						}
						
						// The fragment receives the course id as a string under "courseID", and
						// isFromChat is fixed to false for this screen.
						bundle.putSerializable("cvo", cvo);
						bundle.putString("courseID", courseId+"" );
						bundle.putBoolean("isFromChat", false);

						courseCommentFragment.setArguments(bundle);
						// add (not replace) is used, so each successful response stacks another
						// fragment into rl_frame_main.
						fragmentTransaction.add(R.id.rl_frame_main, courseCommentFragment).commit();
						
					}else{
					
						commentDetailFragment = new CourseCommentFragment2();
						CommentDetailVO cdv = CommentDetailVO
								.buildBeanFromNestedJson(jobjData);
						Bundle bundle = new Bundle();
						bundle.putSerializable("commentDetailVO", cdv);
						bundle.putString("courseID", courseId+"" );
						// The detail is already parsed here and passed in, together with
						// isUnrequestData set to true.
						bundle.putBoolean("isUnrequestData", true);
	
						commentDetailFragment.setArguments(bundle);
						fragmentTransaction.add(R.id.rl_frame_main, commentDetailFragment).commit();
					
						
					}
					
					
					break;
				default:
					break;
				}
				
			}else{
				showToast(json.optString("message"));
			}
			
		} catch (JSONException e) {
			// A parse failure is only logged, and the progress bar shown in loadCommentDetail
			// stays visible.
			e.printStackTrace();
		}
	}
	
}
