/*
 * Shows the topics of a DynamicTopicListVO as rows holding a cover image sized to the screen
 * width, an optional intro, and formatted view and comment counts; tapping a row opens that
 * topic's detail. Rows are recycled through a DynamicTopicViewHolder kept in the view tag, so each
 * bind rewrites visibility, size and margin. getCount and getItem read the same list and treat
 * missing data as an empty list.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.DynamicTopicListVO;
import com.galravo.enjoystudy.vo.DynamicTopicVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galravo.enjoystudy.R;

/** 动态话题列表 */
public class DynamicTopicListAdapter extends BaseAdapter {
	private BaseActivity activity;
	private PullListView listView;
	private DynamicTopicListVO topicData;
	
	public DynamicTopicListAdapter(BaseActivity activity, PullListView listView, DynamicTopicListVO topicData) {
		this.activity = activity;
		this.listView = listView;
		this.topicData = topicData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicTopicViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_dynamic_topic, null);
			holder = new DynamicTopicViewHolder();
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.coverImage = (RoundedImageView) convertView.findViewById(R.id.riv_image);
			holder.descLayout = (LinearLayout) convertView.findViewById(R.id.ll_desc);
			holder.introText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.viewCountText = (TextView) convertView.findViewById(R.id.tv_view_count);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.tv_comment_count);
			convertView.setTag(holder);
		} else {
			holder = (DynamicTopicViewHolder) convertView.getTag();
		}
		
		final DynamicTopicVO vo = (DynamicTopicVO) getItem(position);
		if (vo!=null) {
			// The default 16:9 applies unless the item supplies both ratios as positive values. A
			// zero or negative ratio keeps the default, which also keeps the division below from
			// using zero.
			int widthRatio = 16; // 水平缩放
			int heightRatio = 9; // 垂直缩放
			if (vo.widthRatio > 0 && vo.heightRatio > 0) { // 采用数据给定的图片缩放比率
				widthRatio = vo.widthRatio;
				heightRatio = vo.heightRatio;
			}
			int screenWidth = DensityUtil.getScreenWidth(activity);
			int rivImageWidth = screenWidth - DensityUtil.dip2px(activity, 20); // 边距10
			// For example, on a 1080px screen where 20dp is 60px, the width is 1020 and 16:9 gives
			// 1020*9/16 = 573.75, truncated to 573.
			int rivImageHeight = (int) (rivImageWidth * heightRatio * 1.0f / widthRatio);
			LinearLayout.LayoutParams rivImageLayoutParams = (LinearLayout.LayoutParams) holder.coverImage.getLayoutParams();
			rivImageLayoutParams.width = rivImageWidth;
			rivImageLayoutParams.height = rivImageHeight;
			holder.coverImage.setLayoutParams(rivImageLayoutParams);
			AsyncImgLoadEngine.getInstance().displayImageRes(BitmapUtil.getThumbnailUrl(vo.imageUrl, rivImageWidth, rivImageHeight), holder.coverImage, listView, activity.bLoadingLvImage, false, R.drawable.default_teacher_detail);
			
			// The intro is hidden when it is null or empty, so rows without one collapse that
			// space.
			if (!TextUtils.isEmpty(vo.intro)) {
				holder.introText.setVisibility(View.VISIBLE);
				holder.introText.setText(vo.intro);
			} else {
				holder.introText.setVisibility(View.GONE);
			}
			holder.viewCountText.setText(StringUtil.formatCount(vo.viewCount));
			holder.commentCountText.setText(StringUtil.formatCount(vo.commentCount));
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openDynamicTopicDetail(activity, vo);
				}
			});
		}
		
		LinearLayout.LayoutParams llDescLayoutParams = (LinearLayout.LayoutParams) holder.descLayout.getLayoutParams();
		// Only the last row gets a 10dp bottom margin; other rows are reset to 0 because a
		// recycled row may have been the last one before. This runs even when the item is null.
		if (position == getCount() - 1) {
			llDescLayoutParams.bottomMargin = DensityUtil.dip2px(activity, 10);
		} else {
			llDescLayoutParams.bottomMargin = 0;
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		// Returns 0 when the list data or its topic list is null.
		if (topicData!=null && topicData.topicList!=null) {
			return topicData.topicList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (topicData!=null && topicData.topicList!=null) {
			return topicData.topicList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the topic list changes.
		return position;
	}
	
	class DynamicTopicViewHolder {
		LinearLayout rootLayout;
		RoundedImageView coverImage;
		LinearLayout descLayout;
		TextView introText;
		TextView viewCountText;
		TextView commentCountText;
	}
}
