/*
 * Lists teachers as fixed-height rows, each showing a rounded avatar, name, score and
 * finished-hours text. Each row's child views are reused through a TeacherHolder kept in the row
 * tag. Avatar thumbnails are requested at a size worked out once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class TeacherAdapter extends BaseAdapter {

	Context context;
	private ArrayList<TeacherVO> teachers;
	private AsyncImgLoadEngine imageLoader;
	private int avatarSize;

	public TeacherAdapter(Context ctx,
			ArrayList<TeacherVO> teacherVOs) {
		this.context = ctx;
		this.teachers = teacherVOs;
		imageLoader = AsyncImgLoadEngine.getInstance();
		// 40dp converted to pixels once and used for both the thumbnail width and height.
		avatarSize = DensityUtil.dip2px(ctx, 40);
	}
	

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The deprecation warning is suppressed for the FILL_PARENT constant used below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TeacherHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.contactdetail_teacheritem, null);
			holder = new TeacherHolder();
			// Every new row gets the full parent width and a fixed 101dp height, set before the
			// holder lookups.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(context, 101));
			convertView.setLayoutParams(lp);
			holder.avatarView = ((RoundAngleImageView) convertView
					.findViewById(R.id.iv_teacherIcon));
			holder.nameText = ((TextView) convertView
					.findViewById(R.id.tv_teacherName));
			holder.scoreText = ((TextView) convertView
					.findViewById(R.id.tv_teacherScore));
			holder.descText = (TextView) convertView
					.findViewById(R.id.tv_xxDesc);
			convertView.setTag(holder);
		} else {
			holder = (TeacherHolder) convertView.getTag();
		}

		TeacherVO vo = teachers.get(position);

		// Reset to the default image first, so a recycled row does not show the previous teacher's
		// avatar while the new one loads.
		holder.avatarView.setImageResource(R.drawable.circle_default_avater);
		imageLoader.loadImage(
				BitmapUtil.getThumbnailUrl(vo.teacherHeadPic, avatarSize, avatarSize),
				holder.avatarView, R.drawable.circle_default_avater,
				null);
		holder.nameText.setText(vo.teacherName);
		// For example, a score of 4.8 shows as "4.8分".
		holder.scoreText.setText(vo.score + "分");
		holder.descText.setText(vo.hourCountFinishText);

		return convertView;
	}

	static class TeacherHolder {
		RoundAngleImageView avatarView;
		TextView nameText;
		TextView scoreText;
		TextView descText;
	}
}
