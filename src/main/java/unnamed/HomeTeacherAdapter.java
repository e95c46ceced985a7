/*
 * Builds the rows of a home-screen list from one HomeTeacherVO. Position 0 is a sliding topic
 * banner, then comes a teacher section header, teacher rows that each show two threads, a student
 * section header and student rows, plus a final shop block with three promo tiles when isShowShop
 * is set. getCount, getItemViewType and getSectionStart share the same position arithmetic, built
 * on teacherRowCount and studentRowCount, and getView relies on it to pick a layout and to turn a
 * position into list indices. Pixel sizes are derived once in the constructor from dip values and
 * the activity's screen width, and the view holders read them later. Clicks go through
 * ActivityLauncher to feeds, thread details, user pages, web pages or screens chosen by parsing a
 * link.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.DynamicTopicVO;
import com.galravo.enjoystudy.vo.HomeTeacherVO;
import com.galravo.enjoystudy.widget.SlidingBanner;
import com.galravo.enjoystudy.R;

/**
 * Adapter over a live HomeTeacherVO rather than a copy of its lists. List sizes are read again on
 * every getCount, getItemViewType and getView call, so changes to the lists only appear once the
 * ListView queries the adapter again.
 */
public class HomeTeacherAdapter extends BaseAdapter{

	/**
	 * Pixel sizes computed once in the constructor. DynamicViewHolder, BlockViewHolder and the
	 * image loader read them as layout sizes and thumbnail request sizes.
	 */
	private int itemMargin,sideMargin,avatarSize,topicGap,
	iconPaddingWidth,iconPaddingHeight,dynamicImageWidth,dynamicImageHeight,shopImageWidth;
	/**
	 * Supplies mScreenWidth, bLoadingLvImage and resources, and is the context passed to every
	 * ActivityLauncher call.
	 */
	private BaseActivity activity;
	private HomeTeacherVO homeTeacher;
	private LayoutInflater inflater;
	private AsyncImgLoadEngine imageLoader;
	/**
	 * Handed to the image loader and to the topic banner; the adapter itself never reads it.
	 */
	private ListView listView;
	
	public HomeTeacherAdapter(BaseActivity activity,HomeTeacherVO homeTeacher,ListView listView){
		this.activity = activity;
		this.homeTeacher = homeTeacher;
		this.listView = listView;
		// Each dip2px call turns a dip value into pixels for this device, so all later arithmetic
		// is in pixels.
		this.itemMargin = DensityUtil.dip2px(activity, 7);
		this.sideMargin = DensityUtil.dip2px(activity, 27);
		this.avatarSize = DensityUtil.dip2px(activity, 16);
		this.topicGap = DensityUtil.dip2px(activity, 10);
		this.iconPaddingWidth = DensityUtil.dip2px(activity, 5);
		this.iconPaddingHeight = DensityUtil.dip2px(activity, 8);
		// sideMargin must already be set here. Two covers share the screen width less that margin:
		// on a 1080px screen at density 3, (1080-81)/2 = 499.
		dynamicImageWidth = (activity.mScreenWidth-sideMargin)/2;
		// Integer division happens before the multiply, so the result is slightly under a true 4:3
		// ratio: 499/4 = 124, then 124*3 = 372.
		dynamicImageHeight = dynamicImageWidth / 4 * 3;
		int dip_6 = DensityUtil.dip2px(activity, 6);
		shopImageWidth = (activity.mScreenWidth-dip_6)/2;
		inflater = LayoutInflater.from(activity);
		// One shared loader instance serves every row, so the holders do not create their own.
		imageLoader = AsyncImgLoadEngine.getInstance();
	}

	@Override
	public int getCount() {
		// There are three fixed rows (topic, teacher header, student header), one row per pair of
		// threads in each list, and one more for the shop. With 3 teacher threads, 4 student
		// threads and the shop shown, that is 3+2+2+1 = 8.
		int count = 3+studentRowCount()+teacherRowCount();
		if(homeTeacher.isShowShop){
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound from homeTeacher by position, so this returns only a fresh placeholder.
		return new Object();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * View type codes shared by getItemViewType, getSectionStart, getView and the BlockViewHolder
	 * constructor; all five must stay distinct.
	 */
	private final int TYPE_TEACHER_HEADER = 0,TYPE_STUDENT_HEADER = 1,TYPE_TOPIC = 2,TYPE_ITEM = 3,TYPE_SHOP = 4;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Topic, header and shop rows are inflated anew on every call. Only item rows try to reuse
		// convertView.
		if(getItemViewType(position)==TYPE_TOPIC){
			convertView = inflater.inflate(R.layout.item_hometeacher_topic, null);
			BlockViewHolder holder = new BlockViewHolder(convertView,TYPE_TOPIC);
			setupTopicBlock(holder);
		}else if(getItemViewType(position)==TYPE_TEACHER_HEADER){
			convertView = inflater.inflate(R.layout.hometeacher_dynamic, null);
			BlockViewHolder holder = new BlockViewHolder(convertView,TYPE_TEACHER_HEADER);
			// The same drawable is passed as both the image and the fallback, so the title shows
			// even before loading completes.
			imageLoader.loadImageResId(R.drawable.hometeacher_teacherdynamic_title, holder.titleImage, R.drawable.hometeacher_teacherdynamic_title,null);
			// Opens the dynamic feed with type 0; the student header below opens it with 1.
			holder.moreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openDynamicFeed(activity, 0);
				}
			});
			// With no teacher threads the header's content area is collapsed. Otherwise its top
			// divider is hidden, because the topic block sits directly above.
			if(homeTeacher.teacherThreadList.size()==0){
				holder.contentLayout.setVisibility(View.GONE);
			}else{
				holder.topLine.setVisibility(View.GONE);
			}
		}else if(getItemViewType(position)==TYPE_STUDENT_HEADER){
			convertView = inflater.inflate(R.layout.hometeacher_dynamic, null);
			BlockViewHolder holder = new BlockViewHolder(convertView,TYPE_STUDENT_HEADER);
			imageLoader.loadImageResId(R.drawable.hometeacher_studentdynamic_title, holder.titleImage, R.drawable.hometeacher_studentdynamic_title,null);
			holder.moreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openDynamicFeed(activity, 1);
				}
			});
			if(homeTeacher.studentThreadList.size()==0){
				holder.contentLayout.setVisibility(View.GONE);
			}else{
				// The student header shows a top divider only when teacher rows sit above it to
				// separate from.
				if(homeTeacher.teacherThreadList.size()!=0){
					holder.topLine.setVisibility(View.VISIBLE);
				}else{
					holder.topLine.setVisibility(View.GONE);
				}
			}
		}else if(getItemViewType(position)==TYPE_ITEM){
			DynamicViewHolder dynamic;
			// A recycled view may come from any of the row layouts, so it is reused only when its
			// tag holds a DynamicViewHolder. Otherwise a fresh item layout is inflated and tagged.
			if(convertView==null||convertView.getTag()==null || !(convertView.getTag()instanceof DynamicViewHolder)){
				convertView = inflater.inflate(R.layout.item_hometeacher_dynamic,null);
				dynamic = new DynamicViewHolder(convertView);
				convertView.setTag(dynamic);
			}else{
				dynamic = (DynamicViewHolder)convertView.getTag();
			}
			// Any item row before the student header belongs to the teacher section.
			if(position<getSectionStart(TYPE_STUDENT_HEADER)){
				int offsetposition = position - getSectionStart(TYPE_TEACHER_HEADER);
				// Each row shows two threads. The first teacher row is one past the header, giving
				// offset 1 and index 0, and the row after that has offset 2 and index 2. With 3
				// teacher threads, positions 2 and 3 read indices 0–1 and 2–3.
				int index = offsetposition*2 - 2;
				HomeTeacherVO.TeacherThreadVO vo1=null,vo2 = null;
				// When the list length is odd, get(index+1) throws on the last row. The exception
				// is swallowed, vo2 stays null, and bind hides the second cell.
				try{
					vo1 = homeTeacher.teacherThreadList.get(index);
					vo2 = homeTeacher.teacherThreadList.get(index+1);
				}catch(Exception e){
				}
				dynamic.bind(vo1, vo2);
				// When there are no student threads and no shop, the student header is the final
				// row, so the last teacher row sits at getCount()-2 and draws the closing divider.
				if(homeTeacher.studentThreadList.size()==0&&!homeTeacher.isShowShop&&position == getCount()-2){
					dynamic.bottomLine.setVisibility(View.VISIBLE);
				}else{
					dynamic.bottomLine.setVisibility(View.GONE);
				}
			}else{
				// Same pairing as the teacher section, counted from the student header: the row
				// just after it reads indices 0 and 1.
				int offsetposition = position - getSectionStart(TYPE_STUDENT_HEADER);
				int index = offsetposition*2 - 2;
				HomeTeacherVO.StudentThreadVO vo1=null,vo2 = null;
				try{
					vo1 = homeTeacher.studentThreadList.get(index);
					vo2 = homeTeacher.studentThreadList.get(index+1);
				}catch(Exception e){
				}
				dynamic.bind(vo1, vo2);
				// Without a shop, the last student row is the final list row and draws the closing
				// divider.
				if(!homeTeacher.isShowShop&&position == getCount()-1){
					dynamic.bottomLine.setVisibility(View.VISIBLE);
				}else{
					dynamic.bottomLine.setVisibility(View.GONE);
				}
			}
		}else if(getItemViewType(position)==TYPE_SHOP){
			convertView = inflater.inflate(R.layout.item_hometeacher_shop,null);
			BlockViewHolder holder = new BlockViewHolder(convertView,TYPE_SHOP);
			// The shop title is loaded here, while setupShopBlock fills the three tiles using the
			// sizes set in the holder constructor.
			imageLoader.loadImageResId(R.drawable.hometeacher_shopping_title, holder.shopTitleImage, R.drawable.hometeacher_shopping_title,null);
			setupShopBlock(holder);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position that is not one of the fixed rows is a thread row.
		int type = TYPE_ITEM;
		if(position == 0){
			type =  TYPE_TOPIC;
		}else if(position == 1){
			type =  TYPE_TEACHER_HEADER;
		}else if(position == teacherRowCount()+2){
			type =  TYPE_STUDENT_HEADER;
		}else if(homeTeacher.isShowShop&&position==getCount()-1){
			type =  TYPE_SHOP;
		}
		return type;
	}

	public int getSectionStart(int itemType){
		// Only the two header types have a section start. Any other type returns -1.
		int start = -1;
		switch(itemType){
			case TYPE_TEACHER_HEADER:
				start = 1;
				break;
			case TYPE_STUDENT_HEADER:
				start = teacherRowCount()+2;
				break;
		}
		return start;
	}
	
	private int teacherRowCount(){
		// Adding 1 before halving rounds up, so an odd thread gets its own row: 3 threads give 2
		// rows, 0 give 0.
		return (homeTeacher.teacherThreadList.size()+1)/2;
	}
	
	private int studentRowCount(){
		return (homeTeacher.studentThreadList.size()+1)/2;
	}
	/**
	 * holder缓存block的所有组件
	 */
	class BlockViewHolder{
		LinearLayout contentLayout;
		TextView moreText;
		ImageView titleImage;
		RelativeLayout moreLayout;
		View topLine;
		
		//Topic
		FrameLayout topicBlock;
		SlidingBanner slidingBanner;
		View topicBottomLine;
		
		//Head Shop Block
		RelativeLayout shopMoreLayout;
		ImageView shopTitleImage;
		
		LinearLayout shopLayout;
		RelativeLayout integralBlock;
		ImageView integralImage;
		TextView integralHint;
		
		RelativeLayout luckDrawBlock;
		ImageView luckDrawImage;
		TextView luckDrawTitle,luckDrawHint;
		
		RelativeLayout goodsBlock;
		TextView goodsTitle,goodsHint;
		ImageView goodsImage;
		/**
		 * Looks up only the views that exist in the layout for the given type. Fields belonging to
		 * the other layouts stay null, so callers must use only the group matching the type they
		 * passed.
		 */
		public BlockViewHolder(View view, int itemViewType){
			switch(itemViewType){
			case TYPE_TEACHER_HEADER:
			case TYPE_STUDENT_HEADER:
				this.titleImage = (ImageView)view.findViewById(R.id.iv_title);
				this.moreText = (TextView)view.findViewById(R.id.tv_more);
				this.contentLayout = (LinearLayout)view.findViewById(R.id.ll_content);
				this.moreLayout = (RelativeLayout)view.findViewById(R.id.rl_more);
				this.topLine = view.findViewById(R.id.topLine);
				break;
			case TYPE_TOPIC:
				topicBlock = (FrameLayout) view.findViewById(R.id.fl_blockTopic);
				slidingBanner = (SlidingBanner) view.findViewById(R.id.slidingBanner);
				topicBottomLine = view.findViewById(R.id.topicBottomLine);
				// Each banner page is 87.5% of the screen width less the gap, and its height is a
				// third of that. On a 1080px screen with a 30px gap: 1050*0.875 gives 918 wide and
				// 306 high.
				final int topicItemWidth = (int) ((activity.mScreenWidth-topicGap)*0.875);
				final int topicItemHeight = topicItemWidth/3;
				slidingBanner.setItemSize(topicItemWidth, topicItemHeight);
				// The banner's own height is pinned to one page height so the row does not grow
				// beyond its pages.
				slidingBanner.getLayoutParams().height = topicItemHeight;
				slidingBanner.setInterceptViewGroup(listView);
				slidingBanner.setOnRefreshItemUIListener(new SlidingBanner.OnRefreshItemUIListener() {

					@Override
					public View createItemView(Object vo) {
						View itemView = inflater.inflate(R.layout.item_teacherhome_topic, null);
						if(vo instanceof HomeTeacherVO.TopicVO){
							final HomeTeacherVO.TopicVO topic = (HomeTeacherVO.TopicVO) vo;
							ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
							iv.getLayoutParams().height = topicItemHeight;
							iv.getLayoutParams().width = topicItemWidth;
							TextView tv_recommendCount = (TextView) itemView.findViewById(R.id.tv_recommendCount);
							iv.setScaleType(ScaleType.CENTER_CROP);
							// The thumbnail is requested at exactly the page size, and the image
							// is centre-cropped to fill it.
							imageLoader.displayImageRes(BitmapUtil.getThumbnailUrl(topic.imageURL, topicItemWidth,topicItemHeight), iv,listView, activity.bLoadingLvImage,false,R.drawable.moren);
							// The topic's comment count followed by a discussion label.
							tv_recommendCount.setText(topic.commentCount+"讨论");
							iv.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The detail screen receives a DynamicTopicVO carrying only
									// the topic id and name.
									DynamicTopicVO topicVO = new DynamicTopicVO();
									topicVO.topicId = topic.topicId;
									topicVO.name = topic.name;
									ActivityLauncher.openDynamicTopicDetail(activity, topicVO);
								}
							});
						}
						return itemView;
					}
				});
				break;
			case TYPE_SHOP:
				shopMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_shopMore);
				shopMoreLayout.setClickable(false);
				shopTitleImage = (ImageView) view.findViewById(R.id.iv_shopTitle);
				
				shopLayout = (LinearLayout) view.findViewById(R.id.ll_shop);
				integralBlock = (RelativeLayout) view.findViewById(R.id.rl_blockIntergal);
				integralImage = (ImageView) view.findViewById(R.id.iv_intergal);
				integralHint = (TextView) view.findViewById(R.id.tv_intergalHint);
				
				luckDrawBlock = (RelativeLayout) view.findViewById(R.id.rl_blockLuckDraw);
				luckDrawImage = (ImageView) view.findViewById(R.id.iv_luckDraw);
				luckDrawTitle = (TextView) view.findViewById(R.id.tv_luckDrawTitle);
				luckDrawHint = (TextView) view.findViewById(R.id.tv_luckDrawHint);
				
				goodsBlock = (RelativeLayout) view.findViewById(R.id.rl_blockGoods);
				goodsTitle = (TextView) view.findViewById(R.id.tv_goodsTitle);
				goodsHint = (TextView) view.findViewById(R.id.tv_goodsHint);
				goodsImage = (ImageView) view.findViewById(R.id.iv_goods);
				
				// The shop row height is 4/5 of half the screen width, in integer steps: 1080/2 =
				// 540, 540/5 = 108, 108*4 = 432.
				shopLayout.getLayoutParams().height = activity.mScreenWidth/2/5*4;
				// 432/30 truncates to 14 first, then 14*17.6 = 246.4 gives 246. The width is
				// 246/11*20 = 22*20 = 440.
				int img_intergalHeight = (int) (shopLayout.getLayoutParams().height/30*17.6);
				integralImage.getLayoutParams().height = img_intergalHeight;
				integralImage.getLayoutParams().width = img_intergalHeight/11*20;
				
				// The lottery and goods images both use height/30*13.4 for width and half the row
				// height: 14*13.4 gives 187 wide, 216 high.
				luckDrawImage.getLayoutParams().width = (int) (shopLayout.getLayoutParams().height/30*13.4);
				luckDrawImage.getLayoutParams().height = shopLayout.getLayoutParams().height/2;
				
				LayoutParams layoutParams = luckDrawTitle.getLayoutParams();
				LayoutParams layoutParams1 = luckDrawHint.getLayoutParams();
				LayoutParams layoutParams2 = goodsTitle.getLayoutParams();
				LayoutParams layoutParams3 = goodsHint.getLayoutParams();
				// All four tile texts get the space left in half the screen after avatarSize and
				// the lottery image width: 540-48-187 = 305. setTextFitWidth later shrinks text
				// against this width.
				int textWidth = activity.mScreenWidth/2-avatarSize-luckDrawImage.getLayoutParams().width;
				layoutParams3.width = textWidth;
				layoutParams2.width = textWidth;
				layoutParams1.width = textWidth;
				layoutParams.width = textWidth;
				
				goodsImage.getLayoutParams().width = (int) (shopLayout.getLayoutParams().height/30*13.4);
				goodsImage.getLayoutParams().height = shopLayout.getLayoutParams().height/2;
				break;
			}
		}
	}
	
	private void setupTopicBlock(BlockViewHolder holder){
		// An empty topic list collapses the whole banner block and its divider.
		if(homeTeacher.topicList.size()!=0){
			holder.topicBlock.setVisibility(View.VISIBLE);
			holder.slidingBanner.setAdapter(homeTeacher.topicList);
			// The banner's bottom divider appears only when both thread lists are empty and no
			// thread rows follow.
			if(homeTeacher.teacherThreadList.size()==0&&homeTeacher.studentThreadList.size()==0){
				holder.topicBottomLine.setVisibility(View.VISIBLE);
			}else{
				holder.topicBottomLine.setVisibility(View.GONE);
			}
		}else{
			holder.topicBottomLine.setVisibility(View.GONE);
			holder.topicBlock.setVisibility(View.GONE);
		}
		holder.slidingBanner.setOnSlidingChangedListener(new SlidingBanner.OnSlidingChangedListener() {
			
			@Override
			public void onOverViewRestored(TextView tv) {
				// The text comparison keeps repeated callbacks during one drag from reloading the
				// drawable and resetting the same text. The two handlers swap between the
				// swipe-left prompt with a left icon and the release prompt with a right arrow.
				if(!tv.getText().toString().equals("左滑查看全部")){
					tv.setText("左滑查看全部");
					Drawable img = activity.getResources().getDrawable(R.drawable.icon_hometeacher_left);
					// setCompoundDrawables draws nothing for a drawable without bounds, so bounds
					// are set first. The icon goes in the top slot, above the text.
					img.setBounds(0, 0, iconPaddingWidth, iconPaddingHeight);
					tv.setCompoundDrawables(null, img, null, null);
				}
			}
			
			@Override
			public void onOverViewTriggered(TextView tv) {
				if(!tv.getText().toString().equals("松开查看全部")){
					tv.setText("松开查看全部");
					Drawable img = activity.getResources().getDrawable(R.drawable.icon_hometeacher_arrow_right);
					img.setBounds(0, 0, iconPaddingWidth, iconPaddingHeight);
					tv.setCompoundDrawables(null, img, null, null);
				}
			}
			
			@Override
			public void onLastItemReached() {
				// Reaching the last banner item opens the full topic list.
				ActivityLauncher.openDynamicTopicList(activity);
			}
		});
	}
	
	private void setupShopBlock(BlockViewHolder holder){
		//积分商城
		imageLoader.displayImageRes(BitmapUtil.getThumbnailUrl(homeTeacher.pointsShop.imgUrl, holder.integralImage.getLayoutParams().width,holder.integralImage.getLayoutParams().height), holder.integralImage, listView,activity.bLoadingLvImage,false,R.drawable.transparent_bg);
		holder.integralHint.setText(homeTeacher.pointsShop.subTitle);
		holder.integralBlock.setClickable(true);
		holder.integralBlock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For linkType 0 the URL opens as a plain web page; an empty URL does nothing.
				if(homeTeacher.pointsShop.linkType==0){
					if(StringUtil.isNotEmpty(homeTeacher.pointsShop.linkUrl)){
						ActivityLauncher.openWebPage(activity, homeTeacher.pointsShop.linkUrl, "");
					}
				}else{
					if(StringUtil.isNotEmpty(homeTeacher.pointsShop.linkUrl)){
						// Any other linkType is matched against in-app links. A teacher-detail
						// link opens the teacher screen and a rank link opens the popularity
						// ranking.
						if(homeTeacher.pointsShop.linkUrl.contains("app://tutorapp.example/teacher/detail")){
							try{
								int lastIndex = homeTeacher.pointsShop.linkUrl.lastIndexOf("=");
								// The id is whatever follows the last '=' in the link; a link
								// ending in "id=42" opens teacher 42. A non-numeric tail throws,
								// is printed, and nothing opens.
								long teacherId = Long.parseLong(homeTeacher.pointsShop.linkUrl.substring(lastIndex+1));
								ActivityLauncher.openTeacherDetail(activity, teacherId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if(homeTeacher.pointsShop.linkUrl.contains("app://tutorapp.example/teacher/rank")){
							try{
								int lastIndex = homeTeacher.pointsShop.linkUrl.lastIndexOf("=");
								int typeId = Integer.parseInt(homeTeacher.pointsShop.linkUrl.substring(lastIndex+1));
								ActivityLauncher.openPopularityRank(activity,typeId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							// For the points shop tile only, an in-app link that matches neither
							// pattern is opened through openRedPacketWebPage with the
							// "teacher_home_click" source tag.
							ActivityLauncher.openRedPacketWebPage(activity, homeTeacher.pointsShop.linkUrl,"",true,-1,"teacher_home_click");
						}
					}
				}
			}
		});
		//幸运大抽奖
		imageLoader.displayImageRes(BitmapUtil.getThumbnailUrl(homeTeacher.lottery.imgUrl, holder.luckDrawImage.getLayoutParams().width,holder.luckDrawImage.getLayoutParams().height), holder.luckDrawImage, listView,activity.bLoadingLvImage,false,R.drawable.transparent_bg);
		// setTextFitWidth measures against the 305px-style widths set in the holder constructor,
		// so the title and hint shrink their font rather than wrap or clip.
		setTextFitWidth(holder.luckDrawTitle, homeTeacher.lottery.title);
		setTextFitWidth(holder.luckDrawHint, homeTeacher.lottery.subTitle);
		holder.luckDrawBlock.setClickable(true);
		holder.luckDrawBlock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routes the same way as the points shop tile. An in-app link matching neither
				// pattern does nothing here.
				if(homeTeacher.lottery.linkType==0){
					if(StringUtil.isNotEmpty(homeTeacher.lottery.linkUrl)){
						ActivityLauncher.openWebPage(activity, homeTeacher.lottery.linkUrl, "");
					}
				}else{
					if(StringUtil.isNotEmpty(homeTeacher.lottery.linkUrl)){
						if(homeTeacher.lottery.linkUrl.contains("app://tutorapp.example/teacher/detail")){
							try{
								int lastIndex = homeTeacher.lottery.linkUrl.lastIndexOf("=");
								long teacherId = Long.parseLong(homeTeacher.lottery.linkUrl.substring(lastIndex+1));
								ActivityLauncher.openTeacherDetail(activity, teacherId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if(homeTeacher.lottery.linkUrl.contains("app://tutorapp.example/teacher/rank")){
							try{
								int lastIndex = homeTeacher.lottery.linkUrl.lastIndexOf("=");
								int typeId = Integer.parseInt(homeTeacher.lottery.linkUrl.substring(lastIndex+1));
								ActivityLauncher.openPopularityRank(activity,typeId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		//T恤
		imageLoader.displayImageRes(BitmapUtil.getThumbnailUrl(homeTeacher.tShirt.imgUrl, holder.goodsImage.getLayoutParams().width,holder.goodsImage.getLayoutParams().height), holder.goodsImage, listView,activity.bLoadingLvImage,false,R.drawable.transparent_bg);
		setTextFitWidth(holder.goodsTitle, homeTeacher.tShirt.title);
		setTextFitWidth(holder.goodsHint, homeTeacher.tShirt.subTitle);
		holder.goodsBlock.setClickable(true);
		holder.goodsBlock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same routing as the lottery tile, using the tShirt data.
				if(homeTeacher.tShirt.linkType==0){
					if(StringUtil.isNotEmpty(homeTeacher.tShirt.linkUrl)){
						ActivityLauncher.openWebPage(activity, homeTeacher.tShirt.linkUrl, "");
					}
				}else{
					if(StringUtil.isNotEmpty(homeTeacher.tShirt.linkUrl)){
						if(homeTeacher.tShirt.linkUrl.contains("app://tutorapp.example/teacher/detail")){
							try{
								int lastIndex = homeTeacher.tShirt.linkUrl.lastIndexOf("=");
								long teacherId = Long.parseLong(homeTeacher.tShirt.linkUrl.substring(lastIndex+1));
								ActivityLauncher.openTeacherDetail(activity, teacherId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if(homeTeacher.tShirt.linkUrl.contains("app://tutorapp.example/teacher/rank")){
							try{
								int lastIndex = homeTeacher.tShirt.linkUrl.lastIndexOf("=");
								int typeId = Integer.parseInt(homeTeacher.tShirt.linkUrl.substring(lastIndex+1));
								ActivityLauncher.openPopularityRank(activity,typeId);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
	
	
	class DynamicViewHolder{

		public View container, containerTwo, bottomLine;
		public TextView titleView, nameView, praiseView, titleViewTwo, nameViewTwo, praiseViewTwo;
		public ImageView coverImage, avatarImage, coverImageTwo, avatarImageTwo;
		
		public DynamicViewHolder(View view){
			// A single LayoutParams object is given to both cover images, so both always share the
			// same size and margins.
			LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(dynamicImageWidth,dynamicImageHeight);
			// A horizontal margin of itemMargin on each side of every cover; the vertical margins
			// stay 0.
			imageLp.setMargins(itemMargin, 0, itemMargin, 0);
			container = view.findViewById(R.id.ll_dynamicONE);
			titleView = (TextView)view.findViewById(R.id.tv_dynamicTitle);
			nameView = (TextView)view.findViewById(R.id.tv_name);
			praiseView = (TextView)view.findViewById(R.id.tv_praiseCount);
			coverImage = (ImageView)view.findViewById(R.id.iv_dynamicIcon);
			avatarImage = (ImageView)view.findViewById(R.id.iv_icon);
			coverImage.setLayoutParams(imageLp);
			
			containerTwo = view.findViewById(R.id.ll_dynamicTWO);
			titleViewTwo = (TextView)view.findViewById(R.id.tv_dynamicTitleTWO);
			nameViewTwo = (TextView)view.findViewById(R.id.tv_nameTWO);
			praiseViewTwo = (TextView)view.findViewById(R.id.tv_praiseCountTWO);
			coverImageTwo = (ImageView)view.findViewById(R.id.iv_dynamicIconTWO);
			avatarImageTwo = (ImageView)view.findViewById(R.id.iv_iconTWO);
			coverImageTwo.setLayoutParams(imageLp);
			bottomLine = view.findViewById(R.id.ll_dynamicBottomLine);
		}
		
		/**
		 * The first argument decides the branch. vo2 is shown only if it has the same type as vo,
		 * and a null or unknown vo hides both cells.
		 */
		public void bind(Object vo,Object vo2){
			if(vo!=null&&vo instanceof HomeTeacherVO.TeacherThreadVO){
				final HomeTeacherVO.TeacherThreadVO teacherThreadVO = (HomeTeacherVO.TeacherThreadVO) vo;
				coverImage.setScaleType(ScaleType.CENTER_CROP);
				// Cover thumbnails are requested at the cover size computed in the constructor,
				// and avatars at avatarSize. The application's default image and avatar are used
				// as placeholders.
				imageLoader.displayImage(BitmapUtil.getThumbnailUrl(teacherThreadVO.picURL, dynamicImageWidth,dynamicImageHeight), coverImage, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultImage());
				if(!StringUtil.isEmpty(teacherThreadVO.content)){
					titleView.setText(EmoticonHelper.getEmoticonText(activity, teacherThreadVO.content));
				}else{
					titleView.setText("");
				}
				imageLoader.displayImage(BitmapUtil.getThumbnailUrl(teacherThreadVO.headPic, avatarSize, avatarSize), avatarImage, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultAvatar());
				nameView.setText(teacherThreadVO.teacherName);
				// Counts below 10000 are shown as is. Larger counts are divided by 10000 with
				// integer division and given the ten-thousand suffix, so 25300 shows as 2 with the
				// suffix.
				praiseView.setText(teacherThreadVO.upCount<10000?String.valueOf(teacherThreadVO.upCount):teacherThreadVO.upCount/10000+"万");
				container.setClickable(true);
				container.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A thread of type 1 opens its H5 page in a web view. Any other type opens
						// the native detail screen by thread id.
						if(teacherThreadVO.type ==1){
							ActivityLauncher.openWebPage(activity, teacherThreadVO.threadDetailH5URL, "");
						}else{
							ActivityLauncher.openDynamicDetail(activity, teacherThreadVO.threadID);
						}
					}
				});
				// The avatar and name both open the teacher's own dynamics page.
				avatarImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityLauncher.openUserDynamics(activity, teacherThreadVO.teacherId);
					}
				});
				nameView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityLauncher.openUserDynamics(activity, teacherThreadVO.teacherId);
					}
				});
				
				// The second cell is filled exactly like the first, from vo2.
				if(vo2!=null&&vo2 instanceof HomeTeacherVO.TeacherThreadVO){
					containerTwo.setVisibility(View.VISIBLE);
					final HomeTeacherVO.TeacherThreadVO teacherThreadVOTWO = (HomeTeacherVO.TeacherThreadVO) vo2;
					coverImageTwo.setScaleType(ScaleType.CENTER_CROP);
					imageLoader.displayImage(BitmapUtil.getThumbnailUrl(teacherThreadVOTWO.picURL, dynamicImageWidth,dynamicImageHeight), coverImageTwo, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultImage());
					if(!StringUtil.isEmpty(teacherThreadVOTWO.content)){
						titleViewTwo.setText(EmoticonHelper.getEmoticonText(activity, teacherThreadVOTWO.content));
					}else{
						titleViewTwo.setText("");
					}
					imageLoader.displayImage(BitmapUtil.getThumbnailUrl(teacherThreadVOTWO.headPic, avatarSize, avatarSize), avatarImageTwo, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultAvatar());
					nameViewTwo.setText(teacherThreadVOTWO.teacherName);
					praiseViewTwo.setText(teacherThreadVOTWO.upCount<10000?String.valueOf(teacherThreadVOTWO.upCount):teacherThreadVOTWO.upCount/10000+"万");
					containerTwo.setClickable(true);
					containerTwo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(teacherThreadVOTWO.type ==1){
								ActivityLauncher.openWebPage(activity, teacherThreadVOTWO.threadDetailH5URL, "");
							}else{
								ActivityLauncher.openDynamicDetail(activity, teacherThreadVOTWO.threadID);
							}
						}
					});
					avatarImageTwo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityLauncher.openUserDynamics(activity, teacherThreadVOTWO.teacherId);
						}
					});
					nameViewTwo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityLauncher.openUserDynamics(activity, teacherThreadVOTWO.teacherId);
						}
					});
				}else{
					// INVISIBLE, unlike GONE, keeps the empty cell's space, so a lone first thread
					// keeps its half-width position.
					containerTwo.setVisibility(View.INVISIBLE);
				}
			}else if(vo!=null&&vo instanceof HomeTeacherVO.StudentThreadVO){
				final HomeTeacherVO.StudentThreadVO studentThreadVO = (HomeTeacherVO.StudentThreadVO) vo;
				coverImage.setScaleType(ScaleType.CENTER_CROP);
				imageLoader.displayImage(BitmapUtil.getThumbnailUrl(studentThreadVO.picURL, dynamicImageWidth,dynamicImageHeight), coverImage, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultImage());
				if(!StringUtil.isEmpty(studentThreadVO.content)){
					titleView.setText(EmoticonHelper.getEmoticonText(activity, studentThreadVO.content));
				}else{
					titleView.setText("");
				}
				imageLoader.displayImage(BitmapUtil.getThumbnailUrl(studentThreadVO.headPic, avatarSize, avatarSize), avatarImage, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultAvatar());
				nameView.setText(studentThreadVO.studentName);
				praiseView.setText(studentThreadVO.upCount<10000?String.valueOf(studentThreadVO.upCount):studentThreadVO.upCount/10000+"万");
				container.setClickable(true);
				container.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(studentThreadVO.type ==1){
							ActivityLauncher.openWebPage(activity, studentThreadVO.threadDetailH5URL, "");
						}else{
							ActivityLauncher.openDynamicDetailWithType(activity, studentThreadVO.threadID, 1);
						}
					}
				});
				avatarImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityLauncher.openUserDynamicsWithType(activity, studentThreadVO.studentId, 1);
					}
				});
				nameView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityLauncher.openUserDynamicsWithType(activity, studentThreadVO.studentId, 1);
					}
				});
				
				if(vo2!=null&&vo2 instanceof HomeTeacherVO.StudentThreadVO){
					containerTwo.setVisibility(View.VISIBLE);
					final HomeTeacherVO.StudentThreadVO studentThreadVOTWO = (HomeTeacherVO.StudentThreadVO) vo2;
					coverImageTwo.setScaleType(ScaleType.CENTER_CROP);
					imageLoader.displayImage(BitmapUtil.getThumbnailUrl(studentThreadVOTWO.picURL, dynamicImageWidth,dynamicImageHeight), coverImageTwo, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultImage());
					if(!StringUtil.isEmpty(studentThreadVOTWO.content)){
						titleViewTwo.setText(EmoticonHelper.getEmoticonText(activity, studentThreadVOTWO.content));
					}else{
						titleViewTwo.setText("");
					}
					imageLoader.displayImage(BitmapUtil.getThumbnailUrl(studentThreadVOTWO.headPic, avatarSize, avatarSize), avatarImageTwo, listView, activity.bLoadingLvImage,false, MyApplication.getInstance().getDefaultAvatar());
					nameViewTwo.setText(studentThreadVOTWO.studentName);
					praiseViewTwo.setText(studentThreadVOTWO.upCount<10000?String.valueOf(studentThreadVOTWO.upCount):studentThreadVOTWO.upCount/10000+"万");
					containerTwo.setClickable(true);
					containerTwo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(studentThreadVOTWO.type ==1){
								ActivityLauncher.openWebPage(activity, studentThreadVOTWO.threadDetailH5URL, "");
							}else{
								ActivityLauncher.openDynamicDetailWithType(activity, studentThreadVOTWO.threadID, 1);
							}
						}
					});
					
					avatarImageTwo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityLauncher.openUserDynamicsWithType(activity, studentThreadVOTWO.studentId, 1);
						}
					});
					nameViewTwo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityLauncher.openUserDynamicsWithType(activity, studentThreadVOTWO.studentId, 1);
						}
					});
				}else{
					containerTwo.setVisibility(View.INVISIBLE);
				}
			}else{
				// Neither cell is shown when there is no usable first thread, for instance when
				// the computed index is past the list end.
				hideItem();
			}
		}
		
		public void hideItem(){
			container.setVisibility(View.GONE);
			containerTwo.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 针对有的字文字超过位置时，将字体缩小
	 */
	private void setTextFitWidth(TextView tv,String string){
		// Uses the explicit pixel width set in the holder constructor; the view's measured width
		// is not consulted.
		int width = tv.getLayoutParams().width;
		int stringWidth = (int) tv.getPaint().measureText(string);
		if(stringWidth>width){
			int difWidth = stringWidth-width;
			// The overflow is spread per character and rounded up, then one extra pixel is
			// subtracted. With a 300px width and a 10-character string measuring 325px: 25/10 = 2,
			// the remainder 5 makes it 3, and the font shrinks by 4px.
			int difXpCount = difWidth/string.length();
			if(difWidth%string.length()>0){
				difXpCount++;
			}
			// getTextSize returns pixels, so the new size is set in pixel units too.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()-(difXpCount+1));
		}
		tv.setText(string);
	}
}
