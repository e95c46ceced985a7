/*
 * Shows a teacher's star-level page from a TeacherDetailVO passed serialized in the intent. It
 * sets the level slogan, one inflated row per level description, the teacher's name, the level
 * followed by 星, and a round avatar loaded as a thumbnail. When the extra is missing, the layout
 * is shown with nothing filled in.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.DensityUtil;

public class TeacherRankActivity extends BaseActivity {
	private TeacherDetailVO teacherDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_rank);
		teacherDetail = (TeacherDetailVO) this.getIntent().getSerializableExtra("teacherDetailVO");
		if (teacherDetail != null) {
			showTeacherRank();
		}
	}

	private void showTeacherRank() {
		this.setNaviHeadTitle("教师星级");
		TextView tv = (TextView) this.findViewById(R.id.descTxt);
		tv.setText(teacherDetail.levelWindowInfo.levelSlogan);

		LinearLayout levelDescListView = (LinearLayout) this.findViewById(R.id.levelDescListView);
		// Rows are added in list order, one inflated row per description string. An empty list
		// adds no rows.
		for (int i = 0; i < teacherDetail.levelWindowInfo.levelDescList.size(); i++) {
			String text = teacherDetail.levelWindowInfo.levelDescList.get(i);
			View v = getLayoutInflater().inflate(R.layout.item_teacher_level, null);
			TextView tv1 = (TextView) v.findViewById(R.id.tv);
			tv1.setText(text);
			levelDescListView.addView(v);
		}

		TextView tv1 = (TextView) this.findViewById(R.id.nameTxt);
		tv1.setText(teacherDetail.teacherName);
		TextView tv2 = (TextView) this.findViewById(R.id.rankValTxt);
		tv2.setText(teacherDetail.level + "星");

		// 80 dp is converted to pixels for this screen and used for both thumbnail sides, so the
		// request asks for a square image. The default avatar is used as the placeholder.
		int dip_80 = DensityUtil.dip2px(this, 80);
		CircleImageView iv = (CircleImageView) this.findViewById(R.id.head_img);
		AsyncImgLoadEngine.getInstance().loadImage(
				BitmapUtil.getThumbnailUrl(teacherDetail.headPic, dip_80, dip_80), iv, R.drawable.default_avatar, null);
	}
}
