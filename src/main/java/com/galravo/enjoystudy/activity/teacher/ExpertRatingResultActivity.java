/*
 * Displays one expert's rating of a teacher, decoded from a JSON string in the "json" intent
 * extra. onCreate looks up the views first, then parses the JSON into an ExpertRatingResultVO.
 * Only a non-null result is bound to the avatar, name, description, comment text and comment
 * image. A null result or a JSON parse error shows a toast and closes the screen.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtil;

/**
 * @ClassName: ExpertRatingResultActivity
 * @Description: 专家评级结果界面
 */
public class ExpertRatingResultActivity extends BaseActivity {

	private TeacherDetailVO.ExpertRatingResultVO ratingResult;
	private CircleImageView headImage;
	private TextView nameText;
	private TextView schoolText;
	private TextView commentText;
	private ImageView commentImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_rating_result);
		initViews();
		try {
			JSONObject json;
			json = new JSONObject(getIntent().getStringExtra("json"));

			ratingResult = TeacherDetailVO.ExpertRatingResultVO.buildFromJson(json);
			if (checkResultValid()) {
				bindResult();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			checkResultValid();
		}
	}

	/**
	 * Returns false after showing a toast and calling finish when no result was parsed; onCreate
	 * then skips binding.
	 */
	private boolean checkResultValid() {
		if (ratingResult == null) {
			showToast("数据异常");
			finish();
			return false;
		}
		return true;
	}

	private void initViews() {
		setNaviHeadTitle("专家评级结果");
		headImage = (CircleImageView) findViewById(R.id.civ_head_img);
		nameText = (TextView) findViewById(R.id.tv_name);
		schoolText = (TextView) findViewById(R.id.tv_school);
		commentText = (TextView) findViewById(R.id.tv_expert_comment);
		commentImage = (ImageView) findViewById(R.id.iv_expert_comment_img);
	}

	public void bindResult() {
		if (ratingResult == null) {
			return;
		}
		AsyncImgLoadEngine asyncImgLoadEngine = AsyncImgLoadEngine.getInstance();
		// The avatar is requested as a square thumbnail 60 dp wide, converted to pixels (for
		// example 120 by 120 at density 2), with default_avatar as its placeholder. The comment
		// image loads from its full URL with placeholder resource 0.
		int imageSize = DensityUtil.dip2px(this, 60);
		asyncImgLoadEngine.loadImage(BitmapUtil.getThumbnailUrl(ratingResult.specialistHeadPic, imageSize, imageSize),
				headImage, R.drawable.default_avatar, null);
		nameText.setText(ratingResult.specialistName);
		schoolText.setText(ratingResult.specialistDesc);
		commentText.setText(ratingResult.specialistComment);
		asyncImgLoadEngine.loadImage(ratingResult.specialistCommentPic, commentImage, 0, null);
	}
}
