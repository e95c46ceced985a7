/*
 * First step of rating a course. It shows the teacher's avatar, name, course type, time and
 * address from the CourseVO in the intent. Choosing a star count labels it and immediately opens
 * CourseComment2Activity with the score, course, position and isFromChat. On API 16 and above the
 * star view is used as a shared-element transition. Other actions: open the complaint page in a
 * web view, call the teacher after confirming, or tap the avatar to open a chat with the teacher.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.widget.StarCommentView;
import com.galravo.enjoystudy.widget.StarCommentView.SelectedChangedListener;
import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.ActivityLauncher;
import unnamed.DialogUtils;

public class CourseCommentActivity extends BaseActivity implements OnClickListener {
	CircleImageView avatar;//头像
	TextView teacherName;//老师名字
	TextView courseType;//课程类型
	TextView courseTime;//课程时间
	TextView courseAddress;//课程地址
	StarCommentView starComment;//评分控件
	TextView explainText;//解释文字
	CourseVO course;
	/**
	 * Stays −1 unless the intent supplies a position; it is only forwarded to the next screen.
	 */
	int position = -1;
	
	String complaintUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursecomment);
		findViewById(R.id.def_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		course = (CourseVO) getIntent().getSerializableExtra("cvo");
		position = getIntent().getIntExtra("position", -1);
		complaintUrl = getIntent().getStringExtra("complaintUrl");
		
		initViews();
		bindListeners();
	}
	
	private void bindListeners() {
		findViewById(R.id.tv_complaint).setOnClickListener(this);
		findViewById(R.id.tv_callPhone).setOnClickListener(this);
		LinearLayout ll_commentContent = (LinearLayout) findViewById(R.id.ll_commentContent);
		starComment.setOnSelectedChangedListener(new SelectedChangedListener() {
			@Override
			public void onSelectedChanged(View view, int selected) {
				// The explanation text stays hidden until the first star selection.
				if(explainText.getVisibility() != View.VISIBLE){
					explainText.setVisibility(View.VISIBLE);
				}
				// Same thresholds as the second screen: 1–2 poor, 3–4 medium, 5 good.
				if(selected < 3){
					explainText.setText(selected + "分 " + "差评");
				}else if(selected > 2 && selected < 5){
					explainText.setText(selected + "分 " + "中评");
				}else{
					explainText.setText(selected + "分 " + "好评");
				}
				
				Intent i = new Intent(CourseCommentActivity.this, CourseComment2Activity.class);
				i.putExtra("score", selected);
				i.putExtra("cvo", course);
				i.putExtra("position", position);
				i.putExtra("isFromChat", getIntent().getBooleanExtra("isFromChat", false));
				if(Build.VERSION.SDK_INT >=16){
					// The transition name "starShareName" links this star view to the view with
					// the same transition name in the started activity.
					ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(CourseCommentActivity.this, starComment, "starShareName");
					startActivity(i,activityOptionsCompat.toBundle());
				}else{
					startActivity(i);
				}
			}
		});
		
		avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chat is opened with type −1 and the teacher's id as a string.
				ActivityLauncher.openChatWithType(CourseCommentActivity.this, String.valueOf(course.teacherID), course.teacherName, -1);
			}
		});
	}

	private void initViews(){
		setNaviHeadTitle("评价");
		
		avatar = (CircleImageView) findViewById(R.id.iv_icon);
		teacherName = (TextView) findViewById(R.id.tv_name);
		courseType = (TextView) findViewById(R.id.tv_courseType);
		courseTime = (TextView) findViewById(R.id.tv_courseTime);
		courseAddress = (TextView) findViewById(R.id.tv_courseAddress);
		starComment = (StarCommentView) findViewById(R.id.star);
		explainText = (TextView) findViewById(R.id.tv_explain);
		
		AsyncImgLoadEngine imgLoad = AsyncImgLoadEngine.getInstance();
		if(course != null){
			imgLoad.loadImage(course.teacherHeadPic, avatar, R.drawable.circle_default_avater,null);
			teacherName.setText(course.teacherName);
			// Types 0 and 1 get fixed labels and type 2 shows the course title; any other value
			// leaves the text as the layout defines it.
			switch (course.type) {
			case 0:
				courseType.setText("体验课");
				break;
			case 1:
				courseType.setText("1对1课程");
				break;
			case 2:
				courseType.setText(course.courseTitle);
				break;
			}
			// Date and time region are joined with one space, for example "2-course-date
			// 10:00-12:00" style text built from the two fields.
			courseTime.setText(course.courseDate +" "+ course.timeRegion);
			courseAddress.setText(course.address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_complaint:
			//投诉
			Intent webViewIntent = new Intent(CourseCommentActivity.this, WebViewActivity.class);
			// complaintUrl comes straight from the intent extra and may be null if the caller did
			// not set it.
			webViewIntent.putExtra("load_url", complaintUrl);
			startActivity(webViewIntent);
			break;
		case R.id.tv_callPhone:
			//拨打电话
			DialogUtils.showFollowDialog(this, "提示", "是否确定拨打老师电话?\n"+course.teacherPhone, "立即拨打", "取消", new OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL);
					Uri data = Uri.parse("tel:" + course.teacherPhone);
					intent.setData(data);
					// ACTION_CALL needs the call permission. When it throws SecurityException,
					// ACTION_DIAL opens the dialer with the number filled in instead.
					try {
						startActivity(intent);
					} catch (SecurityException e) {
						startActivity(new Intent(Intent.ACTION_DIAL, data));
					}
					// The dialog is carried on the clicked button's tag and is dismissed after the
					// call intent is started.
					Dialog dialog = (Dialog)v.getTag();
					if(dialog != null){
						dialog.dismiss();
					}
				}
			}, null);
			break;
		}
	}
}
