/*
 * Renders the feed of posts held in dynamicData.threadList, one recycled row per post. getView
 * fills the shared header (avatar, name, badges, city, subject, time, share/delete/more actions),
 * hands the body to bindLongDynamicView when vo.type is 1 and to bindShortDynamicView otherwise,
 * then calls bindInteractionArea for likes, best users and comments. bindTopicHeader runs for
 * every row but shows the current-topic banner only on position 0. Post actions go to the
 * DynamicActionCallback from setDynamicInterface, read at click time, while profile, web page,
 * image preview and topic screens are opened directly through ActivityLauncher.
 */
package unnamed;

import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.DynamicListVO;
import com.galravo.enjoystudy.vo.DynamicVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class DynamicListAdapter extends BaseAdapter{
	private BaseActivity activity;
	private PullListView listView;
	
	/**
	 * Holds the thread list and the current-topic data; getCount and getItem read threadList,
	 * bindTopicHeader reads curTopicInfo and showPastTopic.
	 */
	private DynamicListVO dynamicData;
	/**
	 * Passed to ExpandableTextView together with the row position, so expand state is kept by
	 * position outside the recycled views.
	 */
	private SparseBooleanArray collapsedStatus;
	
	/**
	 * When 0, the first row gets the larger top margin; the value is also passed to subject text
	 * building and to the user-dynamics screen.
	 */
	private int dynamicType;
	
	private DynamicActions.DynamicActionCallback dynamicInterface;
	
	/**
	 * May be called after rows are bound: every listener reads this field when tapped, so earlier
	 * rows use the new callback too.
	 */
	public void setDynamicInterface(DynamicActions.DynamicActionCallback mDynamicInterface) {
		this.dynamicInterface = mDynamicInterface;
	}

	public DynamicListAdapter(BaseActivity activity, PullListView listView, DynamicListVO data, SparseBooleanArray mCollapsedStatus, int dynamicType)
	{
		this.activity = activity;
		this.listView = listView;
		this.dynamicData = data;
		this.collapsedStatus = mCollapsedStatus;
		this.dynamicType = dynamicType;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		// Each inflated row gets its holder once and keeps it in the tag; recycled rows reuse it,
		// so every view state below must be set on every bind.
		if(convertView == null)
		{
			convertView = View.inflate(activity, R.layout.item_dynamic, null);
			holder = new ViewHolder();
			bindHolderViews(convertView, holder);
			convertView.setTag(holder); 
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final DynamicVO vo = (DynamicVO)getItem(position);
		
		if(vo != null)
		{
			// Ordinary rows get 25dp; only the first row of a type-0 list gets 65dp. Set on every
			// bind because a recycled view may have shown position 0 before.
			int marginTop = DensityUtil.dip2px(activity, 25);
			if(dynamicType == 0 && position == 0)
			{
				marginTop = DensityUtil.dip2px(activity, 65);
			}
			
			// The cast requires rootLayout's parent in item_dynamic to be a LinearLayout; the
			// existing params object is changed in place.
			LayoutParams llLayoutParams = (LayoutParams)holder.rootLayout.getLayoutParams();
			llLayoutParams.topMargin = marginTop;
			
			//昵称最大宽度
			holder.nameText.setMaxWidth(DynamicActions.getNameMaxWidth(activity, vo));
			
			//分享
			if(vo.isShare == 1)
			{
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.shareLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StaticLogUtils.onEvent(activity, "student_thread_list", "share_click");
						if(dynamicInterface != null)
						{
							dynamicInterface.onShareClick(v, position, vo);
						}
					}
				});
			}
			else
			{
				holder.shareLayout.setVisibility(View.GONE);
				holder.shareLayout.setOnClickListener(null);
			}
			
			// The avatar thumbnail is requested at 32dp by 32dp converted to px.
			String headImgUrl = BitmapUtil.getThumbnailUrl(vo.userHeadPic,DensityUtil.dip2px(activity, 32),DensityUtil.dip2px(activity, 32));
			AsyncImgLoadEngine.getInstance().displayImageRes(headImgUrl, holder.headImage, listView, activity.bLoadingLvImage, false, R.drawable.default_head_square_64);
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Opens the poster's dynamics with this list's dynamicType.
					ActivityLauncher.openUserDynamicsWithType(activity, vo.posterId,dynamicType);
				}
			});
			
			//昵称
			holder.nameText.setText(vo.userName);
			
			//教师/认证板块
			
			if(vo.isAuthened == 1)
			{
				// Badge only for authenticated users; userType 1 gets the teacher flag, every
				// other type the student flag.
				holder.authenIcon.setVisibility(View.VISIBLE);
				if(vo.userType == 1)
				{
					holder.authenIcon.setImageResource(R.drawable.icon_teacher_privilege_flag);
				}
				else
				{
					holder.authenIcon.setImageResource(R.drawable.icon_student_identify_flag);
				}
			}
			else
			{
				holder.authenIcon.setVisibility(View.GONE);
			}
			
			if(vo.isMyFollow == 1)
			{
				holder.concernIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.concernIcon.setVisibility(View.GONE);
			}
			
			//城市
			holder.cityText.setText(vo.city);
			
			//科目
 			holder.subjectText.setText(DynamicActions.getSubjectText(vo, dynamicType));
			
 			//分类型
 			
 			if(vo.type == 1)
 			{
 				// Only type 1 uses the long-form card; every other value, unknown ones included,
 				// is bound as a short post.
 				bindLongDynamicView(holder, vo);
 			}
 			else
 			{
 				bindShortDynamicView(holder, vo, position);
 			}
 			
			//发布时间
			holder.timeText.setText(StringUtil.formatTime(vo.postTime));
			
			//删除
			if(vo.isPoster == 1)
			{
				// Delete is offered only when isPoster is 1; the callback receives the row
				// position and the post.
				holder.deleteText.setVisibility(View.VISIBLE);
				holder.deleteText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dynamicInterface != null)
						{
							dynamicInterface.onDeleteClick(v, position, vo);
						}
					}
				});
			}
			else
			{
				holder.deleteText.setVisibility(View.GONE);
			}
			
			//更多
			holder.moreLayout.setOnClickListener(new DynamicActions.DynamicPopupClickListener(holder.moreIcon, activity, position, vo, dynamicInterface));
			
			//点赞/评论区
			bindInteractionArea(holder,vo,position);
		}
		
		// Runs even when vo is null, so position 0 still gets its banner and divider state.
		bindTopicHeader(holder, position);
		
		return convertView;
	}


	@Override
	public int getCount()
	{
		return (dynamicData != null && dynamicData.threadList != null)?dynamicData.threadList.size():0;
	}
	
	@Override
	public Object getItem(int position)
	{
		return (dynamicData != null && dynamicData.threadList != null)?dynamicData.threadList.get(position):null;
	}
	
	@Override
    public long getItemId(int position) 
	{

		return position;
	}
	
	/**
	 * Caches every view of item_dynamic once per inflated row so binding doesn't repeat
	 * findViewById.
	 */
	class ViewHolder
	{
		LinearLayout rootLayout;
		
		RelativeLayout shareLayout;
		
		RoundAngleImageView headImage;
		
		TextView nameText;
		
		ImageView authenIcon;
		
		ImageView concernIcon;
		
		TextView cityText;
		
		TextView subjectText;
		
		LinearLayout nativeDynamicLayout;
		
		ExpandableTextView expandableText;
		
		AutoLineBreakLayout imageLayout;
		
		LinearLayout longDynamicLayout;
		
		ImageView essenceIcon;
		
		LinearLayout longNoPictureLayout;
		
		ImageView longNoPictureIcon;
		
		TextView longNoPictureTitle;
		
		TextView longNoPictureDesc;
		
		LinearLayout longHavePictureLayout;
		
		ImageView longHavePictureIcon;
		
		TextView longHavePictureTitle;
		
		TextView longHavePictureDesc;
		
		TextView timeText;
		
		TextView deleteText;
		
		RelativeLayout moreLayout;
		
		ImageView moreIcon;
		
		LinearLayout upCommentContainer;
		
		TextView upUserListText;
		
		View upDivider;
		
		TextView bestUserListText;
		
		View bestDivider;
		
		LinearLayout commentLayout;
		
		View divider;
		
		RelativeLayout topicLayout;
		
		RoundedImageView topicImage;
		
		RelativeLayout pastTopicLayout;
		
		TextView topicButtonText;
	}
	
	/**
	 * 绑定布局中的视图到holder
	 * @param convertView 布局根节点
	 * @param holder 布局view holder
	 */
	private void bindHolderViews(View convertView, ViewHolder holder)
	{
		// Each cast must match the view type that item_dynamic declares for the id, or a
		// ClassCastException is thrown when a new row is inflated.
		holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll);
		
		holder.shareLayout = (RelativeLayout)convertView.findViewById(R.id.rl_share);
		
		holder.headImage = (RoundAngleImageView)convertView.findViewById(R.id.raiv_head);
		
		holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
		
		holder.authenIcon = (ImageView)convertView.findViewById(R.id.iv_authened);
		
		holder.concernIcon = (ImageView)convertView.findViewById(R.id.iv_beconcerned);
		
		holder.cityText = (TextView)convertView.findViewById(R.id.tv_city);
		
		holder.subjectText = (TextView)convertView.findViewById(R.id.tv_subject);
		
		holder.nativeDynamicLayout = (LinearLayout)convertView.findViewById(R.id.ll_native_dynamic);
		
		holder.expandableText = (ExpandableTextView)convertView.findViewById(R.id.etv_spread);
		
		holder.imageLayout = (AutoLineBreakLayout)convertView.findViewById(R.id.albl_dynamic_img);
		
		holder.longDynamicLayout = (LinearLayout)convertView.findViewById(R.id.ll_long_dynamic);
		
		holder.essenceIcon = (ImageView)convertView.findViewById(R.id.iv_essence);
		
		holder.longNoPictureLayout = (LinearLayout)convertView.findViewById(R.id.ll_long_dynamic_no_picture);
		
		holder.longNoPictureIcon = (ImageView)convertView.findViewById(R.id.iv_long_dynamic_no_picture);
		
		holder.longNoPictureTitle = (TextView)convertView.findViewById(R.id.tv_long_dynamic_no_picture_title);
		
		holder.longNoPictureDesc = (TextView)convertView.findViewById(R.id.tv_long_dynamic_no_picture_desc);
		
		holder.longHavePictureLayout = (LinearLayout)convertView.findViewById(R.id.ll_long_dynamic_have_picture);
		
		holder.longHavePictureIcon = (ImageView)convertView.findViewById(R.id.iv_long_dynamic_have_picture);
		
		holder.longHavePictureTitle = (TextView)convertView.findViewById(R.id.tv_long_dynamic_have_picture_title);
		
		holder.longHavePictureDesc = (TextView)convertView.findViewById(R.id.tv_long_dynamic_have_picture_desc);

		holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
		
		holder.deleteText = (TextView)convertView.findViewById(R.id.tv_delete);
		
		holder.moreLayout = (RelativeLayout)convertView.findViewById(R.id.rl_more);
		
		holder.moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
		
		holder.upCommentContainer = (LinearLayout)convertView.findViewById(R.id.ll_up_and_comment_container);
		
		holder.upUserListText = (TextView)convertView.findViewById(R.id.tv_up_user_list);
		
		holder.upDivider = (View)convertView.findViewById(R.id.v_divider_up_user_list);
		
		holder.bestUserListText = (TextView)convertView.findViewById(R.id.tv_best_user_list);
		
		holder.bestDivider = (View)convertView.findViewById(R.id.v_divider_best_user_list);
		
		holder.commentLayout = (LinearLayout)convertView.findViewById(R.id.ll_comment);
		
		holder.divider = (View)convertView.findViewById(R.id.v_divider);
		
		holder.topicLayout = (RelativeLayout)convertView.findViewById(R.id.rl_dynamic_topic);
		
		holder.topicImage = (RoundedImageView)convertView.findViewById(R.id.riv_image);
		
		holder.pastTopicLayout = (RelativeLayout)convertView.findViewById(R.id.rl_past_dynamic_topic_list);
		
		holder.topicButtonText = (TextView)convertView.findViewById(R.id.tv_button);
	}
	
	/**
	 * 绑定长文动态视图到holder
	 * @param holder 布局view holder
	 * @param vo 单条动态vo
	 */
	private void bindLongDynamicView(ViewHolder holder, final DynamicVO vo)
	{
		// Long and short bodies share the row: this method shows the long one and hides the short
		// one, and bindShortDynamicView does the reverse.
		holder.nativeDynamicLayout.setVisibility(View.GONE);
		holder.longDynamicLayout.setVisibility(View.VISIBLE);
		
		if(vo.isBest == 1)
		{
			holder.essenceIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.essenceIcon.setVisibility(View.GONE);
		}

		// The picture card is used whenever picUrl is non-empty; both cards open
		// threadDetailH5Url.
		if(!TextUtils.isEmpty(vo.picUrl))
		{
			holder.longHavePictureLayout.setVisibility(View.VISIBLE);
			holder.longNoPictureLayout.setVisibility(View.GONE);
			
			holder.longHavePictureLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openWebPage(activity, vo.threadDetailH5Url, "");
				}
			});
		
			int screenWidth = DensityUtil.getScreenWidth(activity);
			// Width is the screen width less 60dp and two 0.5dp edges, height is 9/16 of it
			// truncated: a 1000px width gives 562px (562.5). The thumbnail is requested at the
			// same size.
			int ivLongDynamicHavePictureWidth = screenWidth - DensityUtil.dip2px(activity, 60) - DensityUtil.dip2px(activity, 0.5) * 2;
			int ivLongDynamicHavePictureHeight = (int) (ivLongDynamicHavePictureWidth * 9 * 1.0f / 16);
			
			LayoutParams ivLongDynamicHavePictureLayoutParams = (LayoutParams)holder.longHavePictureIcon.getLayoutParams();
			ivLongDynamicHavePictureLayoutParams.width = ivLongDynamicHavePictureWidth;
			ivLongDynamicHavePictureLayoutParams.height = ivLongDynamicHavePictureHeight;
			
			String longDynamicImgUrl = BitmapUtil.getThumbnailUrl(vo.picUrl, ivLongDynamicHavePictureWidth, ivLongDynamicHavePictureHeight);
			AsyncImgLoadEngine.getInstance().displayImageRes(longDynamicImgUrl, holder.longHavePictureIcon, listView, activity.bLoadingLvImage, false, R.drawable.default_teacher_detail);
			
			// With a title the summary gets 2 lines, without one it gets 3.
			if(!TextUtils.isEmpty(vo.title))
			{
				holder.longHavePictureTitle.setVisibility(View.VISIBLE);
				holder.longHavePictureTitle.setText(vo.title);
				holder.longHavePictureDesc.setMaxLines(2);
			}
			else
			{
				holder.longHavePictureTitle.setVisibility(View.GONE);
				holder.longHavePictureDesc.setMaxLines(3);
			}
			
			holder.longHavePictureDesc.setText(vo.summary);
		}
		else
		{
			holder.longHavePictureLayout.setVisibility(View.GONE);
			holder.longNoPictureLayout.setVisibility(View.VISIBLE);
			
			holder.longNoPictureLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openWebPage(activity, vo.threadDetailH5Url, "");
				}
			});
			
			if(!TextUtils.isEmpty(vo.title))
			{
				holder.longNoPictureTitle.setVisibility(View.VISIBLE);
				holder.longNoPictureTitle.setText(vo.title);
				holder.longNoPictureDesc.setMaxLines(2);
			}
			else
			{
				holder.longNoPictureTitle.setVisibility(View.GONE);
				holder.longNoPictureDesc.setMaxLines(3);
			}
			
			holder.longNoPictureDesc.setText(vo.summary);
			
			// The no-picture card always shows the bundled default icon.
			AsyncImgLoadEngine.getInstance().loadImageRes(holder.longNoPictureIcon, R.drawable.dynamic_icon_long_dynamic_default);
		}
	}
	
	private void bindShortDynamicView(ViewHolder holder, final DynamicVO vo, final int position)
	{
		holder.nativeDynamicLayout.setVisibility(View.VISIBLE);
		holder.longDynamicLayout.setVisibility(View.GONE);
		
		// A null picList counts as no pictures.
		int picListSize = vo.picList == null? 0:vo.picList.size();
		
		// Stays 0 unless isBest is 1, and goes to buildIconText with the content.
		int bestIconResId = 0;
		if(vo.isBest == 1)
		{
			bestIconResId = R.drawable.dynamic_icon_essence;
		}
		holder.expandableText.setText(activity,DynamicActions.buildIconText(activity, vo.content, bestIconResId),collapsedStatus, position,vo.topicList);
		//加长按
		holder.expandableText.setOnLongClickListener(activity,vo.content);

		// Replaced on each bind; on expand start it forwards the shrink flag with this position
		// and post to onPraiseStateChanged, and the end event is ignored.
		holder.expandableText.setOnExpandStateChangeListener2(new ExpandableTextView.OnExpandStateChangeListener2() {
			@Override
			public void onExpandStart(TextView textView, boolean isShrink) {
				if(dynamicInterface != null)
				{
					dynamicInterface.onPraiseStateChanged(isShrink, position, vo);
				}
			}
			@Override
			public void onExpandEnd(TextView textView, boolean isShrink) {
			}
		});

		
		// A recycled row still holds the previous post's image views, so they are removed before
		// new ones are added.
		holder.imageLayout.removeAllViews();
		
		if(picListSize == 0)
		{
			holder.imageLayout.setVisibility(View.GONE);
		}
		else
		{
			holder.imageLayout.setVisibility(View.VISIBLE);
			
			int imgWidth;
			LayoutParams alblDynamicImgLayoutParams = null;
			
			// One image is 163dp in a wrap-content container; four images are 79dp in a container
			// only as wide as two images plus three 5dp gaps, e.g. 2*79 + 3*5 = 173dp in px; any
			// other count is 79dp with wrap-content.
			if(picListSize == 1)
			{
				imgWidth = DensityUtil.dip2px(activity, 163);
				alblDynamicImgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			else if(picListSize == 4)
			{
				imgWidth = DensityUtil.dip2px(activity, 79);
				int alblDynamicImgWidth = imgWidth * 2 + DensityUtil.dip2px(activity, 5) * 3;
				alblDynamicImgLayoutParams = new LayoutParams(alblDynamicImgWidth, LayoutParams.WRAP_CONTENT);
			}
			else
			{
				imgWidth = DensityUtil.dip2px(activity, 79);
				alblDynamicImgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			
			if(alblDynamicImgLayoutParams != null)
			{
				// New params replace the old ones on each bind, with a 10dp top margin.
				alblDynamicImgLayoutParams.topMargin = DensityUtil.dip2px(activity, 10);
				holder.imageLayout.setLayoutParams(alblDynamicImgLayoutParams);
			}
			
			// Each thumbnail is square at imgWidth; selectIndex keeps the loop index so the
			// preview opens at the tapped image.
			for(int i = 0; i < picListSize; i ++)
			{
				final int selectIndex = i;
				ImageView iv = new ImageView(activity);
				iv.setScaleType(ScaleType.CENTER_CROP);
				String imgUrl = BitmapUtil.getThumbnailUrl(vo.picList.get(i), imgWidth, imgWidth);
				AsyncImgLoadEngine.getInstance().displayImageRes(imgUrl, iv, listView, activity.bLoadingLvImage, false, R.drawable.default_gray);
				holder.imageLayout.addView(iv, new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 5)));
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The cast requires picList to be an ArrayList at runtime.
						ActivityLauncher.showImagePreview(activity, (ArrayList<String>) vo.picList, selectIndex, false, false, false);
					}
				});
			}
		}
	}
	
	/**
	 * 绑定话题区
	 * @param holder 布局view holder
	 * @param position 第几个项目
	 */
	private void bindTopicHeader(ViewHolder holder, int position)
	{
		// The banner shows only on the first row when curTopicInfo exists with a positive topicId;
		// the row divider is hidden while it shows and restored otherwise.
		if(position == 0 && dynamicData != null && dynamicData.curTopicInfo != null && dynamicData.curTopicInfo.topicId > 0)
		{
			holder.divider.setVisibility(View.GONE);
			holder.topicLayout.setVisibility(View.VISIBLE);
			
			// The past-topic entry shows only when showPastTopic is 1.
			if(1 == dynamicData.showPastTopic)
			{
				holder.pastTopicLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.pastTopicLayout.setVisibility(View.GONE);
			}
			
			int screenWidth = DensityUtil.getScreenWidth(activity);
			// The banner is the screen width less 20dp wide and 9/16 of that high, truncated:
			// 1060px wide gives 596px (596.25). The container and the image both get this size.
			int rivImageWidth = screenWidth - DensityUtil.dip2px(activity, 20);
			int rivImageHeight = (int) (rivImageWidth * 9 * 1.0f / 16);
			
			LayoutParams rlDynamicTopicLayoutParams = (LayoutParams)holder.topicLayout.getLayoutParams();
			rlDynamicTopicLayoutParams.width = rivImageWidth;
			rlDynamicTopicLayoutParams.height = rivImageHeight;
			
			RelativeLayout.LayoutParams rivImageLayoutParams = (RelativeLayout.LayoutParams)holder.topicImage.getLayoutParams();
			rivImageLayoutParams.width = rivImageWidth;
			rivImageLayoutParams.height = rivImageHeight;
			
			String topicImgUrl = BitmapUtil.getThumbnailUrl(dynamicData.curTopicInfo.imageUrl, rivImageWidth, rivImageHeight);
			AsyncImgLoadEngine.getInstance().displayImageRes(topicImgUrl, holder.topicImage, listView, activity.bLoadingLvImage, false, R.drawable.default_teacher_detail);
			
			// These listeners read dynamicData.curTopicInfo when tapped, not when bound.
			holder.topicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ActivityLauncher.openDynamicTopicDetail(activity, dynamicData.curTopicInfo);
				}
			});
			
			holder.pastTopicLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ActivityLauncher.openDynamicTopicList(activity);
				}
			});
			
			holder.topicButtonText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ActivityLauncher.openDynamicTopicInput(activity, dynamicData.curTopicInfo);
				}
			});
		}
		else
		{
			holder.divider.setVisibility(View.VISIBLE);
			holder.topicLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 绑定点赞区/评论区
	 * @param holder 布局view holder
	 * @param vo 单条动态vo
	 * @param position 第几个项目
	 */
	private void bindInteractionArea(ViewHolder holder, final DynamicVO vo, final int position)
	{
		// Null lists count as empty.
		int upUserListSize = vo.upUserList == null? 0:vo.upUserList.size();
		int bestUserListSize = vo.bestUserList == null? 0:vo.bestUserList.size();
		int commentListSize = vo.commentList == null? 0:vo.commentList.size();
		
		// First pass, from list sizes: the likes divider shows when best users or comments follow;
		// the best-user divider only when comments follow; the container hides when all three are
		// empty.
		if(upUserListSize > 0 && (bestUserListSize > 0 || commentListSize > 0))
		{
			holder.upDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.upDivider.setVisibility(View.GONE);
		}
		
		if(bestUserListSize > 0 && commentListSize > 0)
		{
			holder.bestDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bestDivider.setVisibility(View.GONE);
		}
		
		if(upUserListSize == 0 && bestUserListSize == 0 && commentListSize == 0)
		{
			holder.upCommentContainer.setVisibility(View.GONE);
		}
		else
		{
			holder.upCommentContainer.setVisibility(View.VISIBLE);
		}
		
		// The visibility these text views end up with after binding is what the second pass below
		// reads.
		DynamicTextHelper.bindUpUserListWithFlags(activity, holder.upUserListText, vo.upUserList, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}
		});
		
		DynamicTextHelper.bindBestUserList(activity, holder.bestUserListText, vo.bestUserList, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
			}
		});
		
		// Cleared first because a recycled row keeps the previous post's comment views.
		holder.commentLayout.removeAllViews();
		
		if(commentListSize == 0)
		{
			holder.commentLayout.setVisibility(View.GONE);
		}
		else
		{
			holder.commentLayout.setVisibility(View.VISIBLE);
		
			for(int i = 0; i < commentListSize; i ++)
			{
				final DynamicVO.CommentVO commentVO = vo.commentList.get(i);
				
				final int commentIndex = i;
				
				// Each comment's tap reports the row position, the comment's index and the post.
				TextView tv = DynamicTextHelper.bindDynamicComment(activity, commentVO, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dynamicInterface != null)
						{
							dynamicInterface.onCommentClick(v, position, commentIndex, vo);
						}
					}
				},new ClickableSpan() {
					@Override
					public void onClick(View widget) {
					}
				}
				,new ClickableSpan() {
					@Override
					public void onClick(View widget) {
					}
				});
				LayoutParams tvCommentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				holder.commentLayout.addView(tv,tvCommentLayoutParams);
			}
		}
		
		//根据各区域实际显示状态再次调整分割线和容器
		if(holder.upUserListText.getVisibility() == View.VISIBLE
				&& (holder.bestUserListText.getVisibility() == View.VISIBLE || holder.commentLayout.getVisibility() == View.VISIBLE))
		{
			holder.upDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.upDivider.setVisibility(View.GONE);
		}
		
		if(holder.bestUserListText.getVisibility() == View.VISIBLE && holder.commentLayout.getVisibility() == View.VISIBLE)
		{
			holder.bestDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bestDivider.setVisibility(View.GONE);
		}
		
		if(holder.upUserListText.getVisibility() == View.VISIBLE
				|| holder.bestUserListText.getVisibility() == View.VISIBLE
				|| holder.commentLayout.getVisibility() == View.VISIBLE)
		{
			holder.upCommentContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.upCommentContainer.setVisibility(View.GONE);
		}
	}
	
}
