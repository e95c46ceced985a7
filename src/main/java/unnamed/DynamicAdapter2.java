/*
 * Shows a teacher's dynamic posts in a list. Each row has an avatar, a name, a subtitle, a date,
 * the text, like and comment counts, and up to three photo thumbnails. getView builds or reuses
 * the row holder and fills the shared parts and the photo strip; bindDynamic fills the parts that
 * depend on the type passed to the constructor. A tap on the like count is forwarded to the
 * OnUpClickListener set through setClickListener. tagId, set through setTagId, is sent when a row
 * opens the post detail and stays 0 until it is set.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class DynamicAdapter2 extends BaseAdapter {

	/**
	 * Upper limit on photo thumbnails per row.
	 */
	private final int maxImageCount = 3;
	private AsyncImgLoadEngine imageLoader;
	private BaseActivity activity;
	private ArrayList<TeacherDetailVO.TeacherDynamicVO> dynamics;
	private int type;
	private OnUpClickListener upClickListener;
	private PullListView listView;
	private long tagId;

	public DynamicAdapter2(BaseActivity activity,
			ArrayList<TeacherDetailVO.TeacherDynamicVO> dynamics, PullListView listView, int type) {
		imageLoader = AsyncImgLoadEngine.getInstance();
		this.activity = activity;
		this.dynamics = dynamics;
		this.listView = listView;
		this.type = type;
	}

	/**
	 * 设置标签Id
	 * 
	 * @param tagId
	 */
	public void setTagId(long tagId) {
		// Read only when a row is tapped, so a later call also affects rows already on screen.
		this.tagId = tagId;
	}

	/**
	 * 设置点击监听事件
	 * 
	 * @param onAdaterClickListener
	 */
	public void setClickListener(OnUpClickListener onAdaterClickListener) {
		upClickListener = onAdaterClickListener;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DynamicHolder holder;
		if (convertView == null) {
			holder = new DynamicHolder();
			// inflateItemView also keeps the inflated view in the holder, and bindDynamic needs
			// that view to attach the row click handler.
			convertView = holder.inflateItemView();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_dynamicIcon);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_teacherName);
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.upCountText = (TextView) convertView
					.findViewById(R.id.tv_upCount);
			holder.messageCountText = (TextView) convertView
					.findViewById(R.id.tv_messageCount);
			holder.topicDateText = (TextView) convertView
					.findViewById(R.id.tv_time_topic);
			holder.imageLayout = (AutoLineBreakLayout) convertView
					.findViewById(R.id.dynamicImg);
			convertView.setTag(holder);
		} else {
			holder = (DynamicHolder) convertView.getTag();
		}

		final TeacherDetailVO.TeacherDynamicVO vo = dynamics.get(position);

		// Every listener here is attached again on each bind, so it captures this row's post and
		// position and not those of an earlier use of the recycled row.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityLauncher.openContactDetail(activity, vo.contactID);
			}
		});

		holder.descText.setText(vo.content);
		holder.upCountText.setText(String.valueOf(vo.upCount));
		holder.upCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no listener set, the tap does nothing.
				if (upClickListener != null) {
					upClickListener.onUpClick(position, vo);
				}
			}
		});

		// isUped 1 shows the i_praise_2 icon; any other value shows i_praise.
		if (vo.isUped == 1) {// 已点赞
			holder.upCountText.setCompoundDrawablesWithIntrinsicBounds(activity
					.getResources().getDrawable(R.drawable.i_praise_2), null,
					null, null);
		} else {
			holder.upCountText.setCompoundDrawablesWithIntrinsicBounds(activity
					.getResources().getDrawable(R.drawable.i_praise), null,
					null, null);
		}

		holder.messageCountText.setText(String.valueOf(vo.commentCount));

		bindDynamic(holder, vo);
		// Cleared first because a recycled row still holds the previous post's thumbnails.
		holder.imageLayout.removeAllViews();
		// Shows at most maxImageCount photos, so a post with 5 pictures shows the first 3. vo.pics
		// must not be null.
		for (int i = 0; i < Math.min(vo.pics.size(), maxImageCount); i++) {

			final int selectIndex = i;
			View view = View.inflate(activity, R.layout.item_imageview_honey,
					null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Thumbnails are requested at 160 by 160 and placed in 79dp square cells, with two
			// further 5dp values in the layout params.
			String imgUrl = BitmapUtil.getThumbnailUrl(vo.pics.get(i), 160, 160);
			imageLoader.loadImage(imgUrl, iv, R.drawable.default_avatar, null);
			holder.imageLayout.addView(view, new AutoLineBreakLayout.LayoutParams(DensityUtil.dip2px(
					activity, 79), DensityUtil.dip2px(activity, 79), DensityUtil.dip2px(
					activity, 5), DensityUtil.dip2px(activity, 5)));
			// Opens PhotoViewActivity with the post's whole picture list and the tapped index, so
			// photos beyond the three shown are passed along too.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, PhotoViewActivity.class);
					i.putExtra("imgUrlList", vo.pics);
					i.putExtra("selectIndex", selectIndex);
					activity.startActivity(i);
				}
			});
		}

		return convertView;
	}

	class DynamicHolder {
		ImageView avatar;
		TextView nameText;
		TextView typeText;
		TextView dateText;
		TextView topicDateText;
		TextView descText;
		TextView upCountText;
		TextView messageCountText;
		AutoLineBreakLayout imageLayout;
		protected View itemView;

		/**
		 * Inflates only once per holder and returns the same view on later calls. Returns null
		 * when there is no activity.
		 */
		public View inflateItemView() {
			if (itemView == null && activity != null) {
				itemView = LayoutInflater.from(activity).inflate(
						R.layout.item_teacherdetail_dynamic, null);
			}
			return itemView;
		}
	}

	private void bindDynamic(final DynamicHolder viewHolder,
			final TeacherDetailVO.TeacherDynamicVO vo) {

		if (viewHolder != null && vo != null) {

			// Type 2 shows the teacher's name, an empty subtitle and the plain date view. Any
			// other type shows the poster's name, callName and grade as the subtitle, and the
			// topic date view instead. Both branches load a 40dp avatar and, on a row tap, open
			// the post detail with tagId and threadID.
			if (type == 2) {
				String imgUrl = BitmapUtil.getThumbnailUrl(vo.userHeadPic,
						DensityUtil.dip2px(activity, 40),
						DensityUtil.dip2px(activity, 40));
				imageLoader.displayImageRes(imgUrl, viewHolder.avatar,
						listView, Boolean.valueOf(activity.bLoadingLvImage),
						Boolean.valueOf(true), R.drawable.default_avatar);

				viewHolder.nameText.setText(vo.teacherName);
				viewHolder.typeText.setText("");

				setViewVisible(viewHolder.topicDateText, false);
				setViewVisible(viewHolder.dateText, true);
				viewHolder.dateText.setText(vo.threadDate + " "
						+ vo.threadTime);

				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityLauncher.openHoneyDetail(activity, tagId,
								vo.threadID);
					}
				});

			} else {
				String imgUrl = BitmapUtil.getThumbnailUrl(vo.userHeadPic,
						DensityUtil.dip2px(activity, 40),
						DensityUtil.dip2px(activity, 40));
				imageLoader.displayImageRes(imgUrl, viewHolder.avatar,
						listView, Boolean.valueOf(activity.bLoadingLvImage),
						Boolean.valueOf(true), R.drawable.default_avatar);

				viewHolder.nameText.setText(vo.userName);
				viewHolder.typeText.setText(vo.callName
						+ "  " + vo.grade);

				setViewVisible(viewHolder.topicDateText, true);
				setViewVisible(viewHolder.dateText, false);
				viewHolder.topicDateText.setText(vo.threadDate
						+ " " + vo.threadTime);

				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActivityLauncher.openHoneyDetail(activity, tagId,
								vo.threadID);
					}
				});
			}
		}
	}

	/**
	 * Ignores null views. false maps to GONE, so hidden views take no space.
	 */
	protected void setViewVisible(View v, boolean visible) {
		if (v != null) {
			if (visible) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 点赞事件监听
	 * 
	 */
	public interface OnUpClickListener {

		public void onUpClick(int position, TeacherDetailVO.TeacherDynamicVO vo);
	}
}
