/*
 * Second step of rating a course. It receives a CourseVO, a list position and a star score, and
 * lets the student pick up to six tags for that score and write up to 1000 characters. On first
 * window focus the incoming score is applied to the star view; that fires the selection listener,
 * which labels the score and builds the tag chips. Share data is requested at startup (flag 1),
 * and the share button appears only once that succeeds. Submitting (flag 0) sends the score, text
 * and comma-joined tag ids. On success it broadcasts the result with the position, then opens
 * either the teacher chat or the main tabs, depending on isFromChat.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.ScoreTag;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.StarCommentView;
import com.galravo.enjoystudy.widget.StarCommentView.SelectedChangedListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class CourseComment2Activity extends BaseActivity implements OnClickListener {
	CourseVO course;
	int position;
	
	//标签关于控件
	TextView starNumberText;//评论分数
	StarCommentView starComment;//评分控件
	AutoLineBreakLayout labelsLayout;
	TextView shareButton;//分享
	ShareVO share;
	//输入内容关于控件
	TextView inputTextNumber;//可以输入的字数
	EditText commentContent;
	/**
	 * onWindowFocusChanged runs every time the window regains focus, so this flag limits applying
	 * the intent's score to the first time only.
	 */
	private boolean scoreApplied = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment2);
		findViewById(R.id.def_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		course = (CourseVO)getIntent().getSerializableExtra("cvo");
		// Defaults to -1 when absent; it is only echoed back in the success broadcast.
		position = getIntent().getIntExtra("position", -1);
		
		initViews();
		bindListeners();
	}
	
	private void initViews(){
		
		setNaviHeadTitle("评价");
		setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//标签关于初始化
		starNumberText = (TextView) findViewById(R.id.tv_starNumber);
		starComment = (StarCommentView) findViewById(R.id.star);
		labelsLayout = (AutoLineBreakLayout) findViewById(R.id.labels);
		shareButton = (TextView) findViewById(R.id.tv_share);

		
		starComment.setOnSelectedChangedListener(new SelectedChangedListener() {
			@Override
			public void onSelectedChanged(View view, int selected) {
				// Clearing first drops the previous score's chips and their selection, so changing
				// the star count resets the chosen tags.
				labelsLayout.removeAllViews();
				// Scores 1–2 are labelled poor, 3–4 medium and 5 good; for example, selected 4
				// fails the first test and passes the second, giving "中评".
				if(selected < 3){
					starNumberText.setText("您的评分 "+selected+"分"+" 差评");
				}else if(selected > 2 && selected < 5){
					starNumberText.setText("您的评分 "+selected+"分"+" 中评");
				}else{
					starNumberText.setText("您的评分 "+selected+"分"+" 好评");
				}
				// Two columns with three 15dp gaps. Example: with a 1000px layout and 15dp = 45px,
				// width = (1000 − 135) / 2 = 432px. getWidth is 0 before layout, which is why the
				// score is applied only once the window has focus.
				int width =  (labelsLayout.getWidth() - DensityUtil.dip2px(CourseComment2Activity.this, 15)*3)/2;
				int height = DensityUtil.dip2px(CourseComment2Activity.this, 35);
				int dip_15 = DensityUtil.dip2px(CourseComment2Activity.this, 15);
				// The app-wide tag map is keyed by star count; a score with no entry shows no
				// chips.
				List<ScoreTag> scoreTags = MyApplication.getInstance().scoreTags.get(selected);
				if(scoreTags == null) return;
				int size = 0;
				// At most the first six tags are shown.
				size = scoreTags.size() > 6 ? 6 : scoreTags.size();
				
				for (int i = 0; i < size; i++) {
					final RelativeLayout item_label = (RelativeLayout) View.inflate(CourseComment2Activity.this,R.layout.comment_label, null);
					final TextView tv_label = (TextView) item_label.findViewById(R.id.tv_label);
					tv_label.setText(scoreTags.get(i).tagName);
					// The tag id is stored on the chip so the submit step can read it back from
					// every selected child.
					item_label.setTag(scoreTags.get(i).tagID);
					item_label.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view's selected state is the only record of the choice;
							// sendRequest(0) reads it.
							if(v.isSelected()){
								v.setSelected(false);
								tv_label.setTextColor(getResources().getColor(R.color.color_505355));
								tv_label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							}else{
								v.setSelected(true);
								tv_label.setTextColor(getResources().getColor(R.color.font_blue));
								tv_label.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.i_pitch), null, null, null);
							}
						}
					});
					
					labelsLayout.addView(item_label, new AutoLineBreakLayout.LayoutParams(width, height, dip_15, dip_15));
				}
			}
		});
		
		//输入内容关于初始化
		inputTextNumber = (TextView) findViewById(R.id.tv_inputTextNumber);
		commentContent = (EditText) findViewById(R.id.et_commentContent);
		// Together with the counter in bindListeners, this caps the comment at 1000 characters.
		commentContent.setFilters(new InputFilter[] { emFilter, new StringUtil.MaxLengthFilter(1000)});
		commentContent.setOnTouchListener(new OnTouchListener() {							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // On touch down, the ancestor four levels up is told not to intercept, so
				 // vertical drags scroll the text field rather than the page; touch up releases
				 // it. Returning false lets the EditText still handle the event.
				 switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                View scrollPanel = (View) v.getParent().getParent().getParent().getParent();
		                v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
		                break;
		            case MotionEvent.ACTION_UP:
		            	v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
		                break;
				 }
				 return false;
			}
		});
		
		//网络获取后，然后关于分享展示
		sendRequest(1);
		
	}	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//仅在首次获得焦点时设置传入的评分
		if (!scoreApplied) {
			// Stars are counted from 1 and setCheck takes an index, hence the −1; a missing score
			// becomes −1.
			starComment.setCheck(getIntent().getIntExtra("score", 0)-1);
			scoreApplied = true;
		}
	}
	
	//对一些控件进行监听
	private void bindListeners() {
		shareButton.setOnClickListener(this);
		findViewById(R.id.tv_commit).setOnClickListener(this);
		commentContent.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count: for example, 12 characters entered shows "还可以输入988字".
				inputTextNumber.setText("还可以输入"+(1000 - s.toString().length())+"字");
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	//根据request值往服务器提交请求。
	private void sendRequest(int request) {
		RequestNetworkProxy requestProxy = new RequestNetworkProxy(this);
		Bundle paramsBundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url;
		// The request code is also the flag that updateUi switches on: 0 submits the comment, 1
		// fetches share data.
		switch (request) {
		case 0:
			//课程评价v4
			showProgressBar();
			url = host + "/v3/student/course/savecoursecommentv4";
			if(course != null){
				paramsBundle.putLong("json_prefixcourseID", course.courseID);
			}
			
			paramsBundle.putString("json_prefixcommentText", commentContent.getText().toString().trim());
			paramsBundle.putInt("json_prefixscore", starComment.getStar());
			// Selected chips with tag ids 3 and 7 give "3,7"; with none selected, an empty string
			// is sent.
			StringBuilder tagIds = new StringBuilder();
			for(int i=0;i<labelsLayout.getChildCount() ;i++){
				View v = labelsLayout.getChildAt(i);
				if(v.isSelected()){ 
					if(tagIds.length() > 0){
						tagIds.append(",");
					}
					tagIds.append(v.getTag().toString());
				}
			}
			paramsBundle.putString("json_prefixtagIds", tagIds.toString());
			// The submit uses requestGet, while the share fetch below uses requestPost.
			requestProxy.requestGet(url, request, paramsBundle, null, handler);
			break;
		case 1:
			//分享
			url = host + "/v3/common/data/share";
			paramsBundle.putString("type", "1");
			if(course != null){
				paramsBundle.putString("courseID", String.valueOf(course.courseID));
			}
			requestProxy.requestPost(url, request, paramsBundle, null, handler);			
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult br, int requestFlag, String requestUrl,
			Bundle params, String jsonString, boolean isLoadMore) {
		super.updateUi(br, requestFlag, requestUrl, params, jsonString, isLoadMore);
		try {
			JSONObject json = new JSONObject(jsonString);
			hideProgressBar();
			if(json.optInt("status") == 200){
				switch (requestFlag) {
				case 0:
					showToast("评价提交成功");					
					Intent i = new Intent("intent.action.receiver.comment");
					// params is the bundle that was sent, so the broadcast repeats exactly the
					// submitted score, tags and text.
					i.putExtra("score", params.getInt("json_prefixscore"));
					i.putExtra("tagIds", params.getString("json_prefixtagIds"));
					i.putExtra("commentText", params.getString("json_prefixcommentText"));
					i.putExtra("position", position);
					sendBroadcast(i);
					// Both branches broadcast the response data under "json" and differ only in
					// the action name and the next screen: the teacher's chat, or the main tab
					// activity.
					if(getIntent().getBooleanExtra("isFromChat", false))
					{
						String action = "intent.action.receiver.bonus.course.comment.chat";
		                String dataJson = json.optString("data");
		    			Intent intent = new Intent(action);
		    			intent.putExtra("json", dataJson);
		    			sendBroadcast(intent);
						ActivityLauncher.openChatWithTypeAndMobile(this, course.teacherID+"", course.teacherName, 1, false);
					}else
					{
						String action = "intent.action.receiver.bonus.course.comment";
		                String dataJson = json.optString("data");
		    			Intent intent = new Intent(action);
		    			intent.putExtra("json", dataJson);
		    			sendBroadcast(intent);
		    			startActivity(new Intent(this, MainFrameTabActivity.class));
					}
					break;
				case 1:
					JSONObject data = json.optJSONObject("data");
					// The share data is kept for the share click; the button is revealed only
					// after this succeeds.
					share = ShareVO.buildFromJson(data.optJSONObject("shareNode"));
					shareButton.setVisibility(View.VISIBLE);
					break;
				}
			}else{
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// Scores of 4 or less need confirmation in a dialog, while 5 submits at once. The
			// dialog's label uses the same thresholds: 3–4 medium, 1–2 poor.
			if(starComment.getStar()<=4){
				DialogUtils.showFollowDialog(this, "提示", "您正在为"+course.teacherName+"老师打"+starComment.getStar()+"分【"+(starComment.getStar()>2 ? "中评" : "差评")+"】,确认提交吗?", "确定", "取消", new OnClickListener() {	
					@Override
					public void onClick(View v) {
						// The dialog arrives on the clicked view's tag and is dismissed before the
						// request is sent.
						if(v.getTag() instanceof Dialog){
							((Dialog)v.getTag()).dismiss();
						}
						sendRequest(0);
					}
				}, null);
			}else{
				sendRequest(0);
			}
			break;
		case R.id.tv_share:
			// share is null until the share request has succeeded, so an earlier click does
			// nothing.
			if (share != null) {
				DialogUtils.showScoreShareDialog(CourseComment2Activity.this, mScreenWidth, share.title, share.desc,share.imgUrl, share.link, null, null);
			}
			break;
		}
	}
}
