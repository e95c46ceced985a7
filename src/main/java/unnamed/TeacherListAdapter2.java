/*
 * Binds teacher cards into an UltimateRecyclerView through the library's header-less adapter, one
 * card per TeacherItem in the list passed to the constructor. The constructor works out a 16:9
 * photo size from the screen width. TeacherViewHolder uses that size to set the photo's bounds and
 * to move the info panels so they overlap the photo's bottom edge, and updateItemView uses it to
 * request a thumbnail. onBindViewHolder passes each position to bindItem, which skips positions
 * past the data. updateItemView then fills the card and wires taps on the stat blocks to
 * explanation dialogs built from the TargetDesc given to setTargetDesc.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateUnHeaderViewAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TeacherListAdapter2 extends UltimateUnHeaderViewAdapter {

	/**
	 * updateItemView casts this to BaseActivity to read bLoadingLvImage, so binding with any other
	 * kind of Context throws ClassCastException.
	 */
	private Context context;
	private ArrayList<TeacherlistVO.TeacherItem> teachers;
	/**
	 * Used together with subjectName in the heading on card 0. setCity changes only cards bound
	 * after the call; nothing here rebinds cards already shown.
	 */
	private String city;//城市
	private String subjectName;//科目
	private UltimateRecyclerView recyclerView;

	/**
	 * Only setFooterState reads this flag, so it must be set before that call to take effect.
	 */
	public boolean showFooter = false;// 为true时显示footer
	AsyncImgLoadEngine imgLoader;

	/**
	 * Both sizes are fixed at construction: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px of
	 * height after integer division.
	 */
	private int screenWidth ;  //教师头像图片大小动态设置
	private int imageHeight ;
	/**
	 * Null until setTargetDesc is called. While it is null, the four stat-block taps do nothing.
	 */
	private TeacherlistVO.TargetDesc teacherDesc ;

	private TeacherClickListener itemClickListener;
	public interface TeacherClickListener {
		void onItemClick(int position, TeacherlistVO.TeacherItem item);
	}

	/**
	 * The cast assumes the holder came from one of this adapter's createViewHolder methods.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((TeacherViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder createHolder(View view) {
		return createViewHolder(view);
	}

	@Override
	public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
		return createViewHolder(parent);
	}

	public TeacherListAdapter2(Context context,
			ArrayList<TeacherlistVO.TeacherItem> baseVOs, String city, String subjectName,UltimateRecyclerView mRecyclerView) {
		this.context = context;
		this.teachers = baseVOs;
		this.city = city ;
		this.subjectName = subjectName ;
		recyclerView = mRecyclerView;
		imgLoader = AsyncImgLoadEngine.getInstance();

		//根据屏幕宽度设置教师头像大小，高宽比9:16
		screenWidth = DensityUtil.getScreenWidth(context);
		imageHeight = screenWidth * 9 / 16;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setTargetDesc(TeacherlistVO.TargetDesc targetDesc) {
		this.teacherDesc = targetDesc;
	}

	/**
	 * Wraps a view that is not a teacher card: with isItem false, the holder looks up no children
	 * and only sets match-parent width and wrap-content height.
	 */
	public TeacherViewHolder createViewHolder(View view) {
		return new TeacherViewHolder(view, false);
	}

	/**
	 * Inflates a full teacher card. isItem true makes the holder find every child view and size
	 * the photo and panels.
	 */
	public TeacherViewHolder createViewHolder(ViewGroup parent) {
		View itemView = View.inflate(context,
				R.layout.item_one2one_teacher_list, null);
		TeacherViewHolder viewHolder = new TeacherViewHolder(itemView, true);
		return viewHolder;
	}

	@Override
	public int getDataCount() {
		return teachers.size();
	}

	/**
	 * Visibility follows the showFooter field, not isMore, so set showFooter before calling.
	 * isMore only switches between the spinner with loading text and the "no more" text. Nothing
	 * happens while getFooterView() returns null.
	 */
	public void setFooterState(boolean isMore){
		if (getFooterView() != null){
			if (showFooter) {
				getFooterView().setVisibility(View.VISIBLE);
			} else {
				getFooterView().setVisibility(View.GONE);
			}
			// The footer background is set again on every call, whether the footer is visible or
			// hidden.
			getFooterView().setBackgroundColor(context.getResources().getColor(R.color.color_f4));
			// The gray color and 13sp size set in this branch stay on the text view. The loading
			// branch below changes only the spinner and the text.
			if (!isMore) {
				getFooterView().findViewById(R.id.xlistview_footer_progressbar) .setVisibility(View.GONE);
				TextView tv = (TextView) getFooterView() .findViewById(R.id.xlistview_footer_hint_textview);
				tv.setTextColor(Color.parseColor("#9b9b9b"));
				tv.setTextSize(13);
				tv.setText("没有更多了");
			} else {
				getFooterView().findViewById(R.id.xlistview_footer_progressbar) .setVisibility(View.VISIBLE);
				((TextView) getFooterView() .findViewById(R.id.xlistview_footer_hint_textview)).setText("正在加载");
			}
		}
	}

	public void bindItem(TeacherViewHolder holder, int position) {
		// Positions at or past the item count return early. Positions that are inside the count
		// but past the data, such as extra rows the library adds, also bind nothing.
		if (position >= getItemCount()) {
			return;
		}
		if (position < teachers.size()) {
			updateItemView(holder, teachers.get(position), position);
		}
	}

	protected void updateItemView(TeacherViewHolder viewHolder,final TeacherlistVO.TeacherItem vo,final int position) {
		LogUtil.log("wangjianwei updateItemView bLoadingLvImage:"
				+ ((BaseActivity) context).bLoadingLvImage);

		// Only card 0 shows the city and subject heading. Every card sets its visibility, because
		// a recycled holder may have been card 0 before. Tapping the heading opens a dialog with
		// fixed text about the default sort rules.
		if (position == 0) {
			viewHolder.cityAddrLayout.setVisibility(View.VISIBLE);
			viewHolder.cityAddrText.setText(city+"·"+this.subjectName+"老师");

			viewHolder.cityAddrText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showFollowDialog(context, "默认排序规则", "1、1对1教师列表首先按照本月积分正序排列开通1对1课程的老师和新老师(30天内新注册的且无任何授课记录),其次排列仅有班课上课记录的老师\n" +
							"2、班课教师列表首先按照本月积分正序排列有班课开课记录的老师,其次排列新老师和有班课开课记录但已开通的班课暂不可报名的老师",
							"确定", "", null, null);
				}
			});
		} else {
			viewHolder.cityAddrLayout.setVisibility(View.GONE);
		}

		// The thumbnail is requested at screenWidth by imageHeight. An OutOfMemoryError during the
		// request is printed, and binding continues with the remaining fields.
		try {
			imgLoader.displayCircleImage(BitmapUtil.getThumbnailUrl(vo.photoUrl,screenWidth,imageHeight),
					viewHolder.teacherBg, ((BaseActivity) context).bLoadingLvImage,
					MyApplication.getInstance().getDefaultTeacherBg(), false);
		}catch (OutOfMemoryError err){
			err.printStackTrace() ;
		}

		// Whole prices print without a fraction: 120.0 gives "120", while 120.5 fails the
		// comparison and prints as "120.5". The empty-string prefix makes setText take a String,
		// not an int that it would treat as a resource id.
		int price = (int)vo.price;
		if ( price == vo.price){
			viewHolder.priceDescText.setText(""+price) ;
		}else{
			viewHolder.priceDescText.setText(""+vo.price);
		}

		// This one typeface is shared by the price, distance, student count, hours, rebuy rate and
		// level texts of the card.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.otf");
		viewHolder.priceDescText.setTypeface(tf);

		// A teaching age of 3 shows "3年教龄"; zero or less hides the label.
		if (vo.schoolAge > 0) {
			viewHolder.teachingAgeText.setText(vo.schoolAge + "年教龄");
			viewHolder.teachingAgeText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.teachingAgeText.setVisibility(View.GONE);
		}

		// Only modes 1 and 2 map to a label. Any other mode hides the view, so a recycled card
		// does not keep a stale label.
		if (vo.teachMode == 1) {
			viewHolder.teachingWayText.setText(context.getString(R.string.teacher_come));
			viewHolder.teachingWayText.setVisibility(View.VISIBLE);
		} else if (vo.teachMode == 2) {
			viewHolder.teachingWayText.setText(context.getString(R.string.student_come));
			viewHolder.teachingWayText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.teachingWayText.setVisibility(View.GONE);
		}

		// 是否超级教师
		viewHolder.superTeacherIcon.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.listItemLayout2.getLayoutParams();
		// Both branches set the same 5 dp left margin, so only the icon's visibility depends on
		// isSpecialRec.
		if (vo.isSpecialRec == 1) {
			viewHolder.superTeacherIcon.setVisibility(View.VISIBLE);
			layoutParams.leftMargin = DensityUtil.dip2px(context, 5);
			viewHolder.listItemLayout2.setLayoutParams(layoutParams);
		} else {
			layoutParams.leftMargin = DensityUtil.dip2px(context, 5);
			viewHolder.listItemLayout2.setLayoutParams(layoutParams);
			viewHolder.superTeacherIcon.setVisibility(View.GONE);
		}

		// Names of six or more characters are cut to their first six: a seven-character name loses
		// its last character, and a six-character name is unchanged.
		if (!StringUtil.isEmpty(vo.teacherName)&&vo.teacherName.length()>=6){
			String name = vo.teacherName.substring(0,6);
			viewHolder.teacherNameText.setText(name);
		}else {
			viewHolder.teacherNameText.setText(vo.teacherName);
		}

		// Only sex 1 and sex 2 show an icon; any other value hides it.
		if (vo.sex == 1) {
			viewHolder.sexIcon.setVisibility(View.VISIBLE);
			viewHolder.sexIcon.setImageResource(R.drawable.i_man);
		} else if (vo.sex == 2) {
			viewHolder.sexIcon.setVisibility(View.VISIBLE);
			viewHolder.sexIcon.setImageResource(R.drawable.i_woman);
		} else {
			viewHolder.sexIcon.setVisibility(View.GONE);
		}

		// The memo block hides only when both the intro and the distance are empty. If just one is
		// present, the other's text view is set to its empty or null value.
		if (TextUtils.isEmpty(vo.briefIntro) && TextUtils.isEmpty(vo.distance)) {
			viewHolder.memoLayout.setVisibility(View.GONE);
		} else {
			viewHolder.memoLayout.setVisibility(View.VISIBLE);
			viewHolder.memoText.setText(vo.briefIntro);
			viewHolder.distanceText.setText(vo.distance);
			viewHolder.distanceText.setTypeface(tf);
		}

		// As with the price, the empty-string prefix keeps the int count from being read as a
		// resource id.
		viewHolder.studentCountText.setText("" + vo.studentCount);
		viewHolder.studentCountText.setTypeface(tf);

		// Same whole-number rule as the price: 12.0 hours shows "12" and 12.5 shows "12.5".
		int hourCount = (int)vo.hourCount;
		if (hourCount == vo.hourCount){
			viewHolder.teachTimeText.setText(""+hourCount);
		}else {
			viewHolder.teachTimeText.setText(""+vo.hourCount);
		}

		viewHolder.teachTimeText.setTypeface(tf);

		// The fraction is scaled and truncated, not rounded: 0.857 shows "85%". Its decimal form is
		// scaled, so 0.29 shows "29%"; a missing rate (NaN) shows "0%".
		viewHolder.rebuyRateText.setText((Double.isNaN(vo.stuRebuyRate) || Double.isInfinite(vo.stuRebuyRate) ? 0
				: new BigDecimal(String.valueOf(vo.stuRebuyRate)).movePointRight(2).intValue()) + "%");
		viewHolder.rebuyRateText.setTypeface(tf);

		// The string conversion matters here too, because setText with a bare int would look up a
		// resource.
		viewHolder.levelText.setText(""+ vo.level);
		viewHolder.levelText.setTypeface(tf);

		// teacherDesc is read when the tap happens, not when the card is bound, so calling
		// setTargetDesc after binding still feeds these dialogs.
		viewHolder.levelLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (teacherDesc != null)
				DialogUtils.createDialogWithIcon(context,
						"星级",
						R.drawable.xingji, teacherDesc.levelDesc  + "", "知道了","", null, null);
			}
		});

		viewHolder.teachTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (teacherDesc != null)
				DialogUtils.createDialogWithIcon(context,
						"授课时长",
						R.drawable.shouke, teacherDesc.hourDesc  + "", "知道了","", null, null);
			}


		});

		viewHolder.studentCountLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (teacherDesc != null)
				DialogUtils.createDialogWithIcon(context,
						"在读学生数",
						R.drawable.zaidu, teacherDesc.stuCountDesc + "", "知道了","", null, null);
			}
		});

		viewHolder.rebuyRateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (teacherDesc != null)
				DialogUtils.createDialogWithIcon(context,
						"学生续读率",
						R.drawable.xudu, teacherDesc.stuRebuyRateDesc + "", "知道了","", null, null);
			}
		});

		// position and vo are captured at bind time, so a tap reports the item this card was last
		// bound to.
		viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The adapter has no header row, so position is the item's index.
					itemClickListener.onItemClick(position, vo);
				}
			}
		});
	}

	public void setOnItemClickListener(TeacherClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * An inner class rather than a static one, because its constructor reads the adapter's
	 * context, screenWidth and imageHeight. The adapter's constructor sets all three before any
	 * holder can be created.
	 */
	public class TeacherViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout listItemLayout , listItemLayout2 , itemLayout;
		public RoundAngleImageView teacherBg;
		public ImageView superTeacherIcon;
		public TextView teachingAgeText, teachingWayText, priceDescText,
							teacherNameText;
		public ImageView sexIcon;
		public TextView distanceText;
		public TextView studentCountText, teachTimeText, rebuyRateText, levelText;
		public View courseCountLine;
		public TextView memoText;
		private LinearLayout memoLayout;
		private LinearLayout cityAddrLayout;
		private LinearLayout priceDescLayout;
		private LinearLayout levelLayout, studentCountLayout,
				teachTimeLayout, rebuyRateLayout;
		private TextView cityAddrText;

		/**
		 * When isItem is false, every view field stays null, so such a holder must never reach
		 * updateItemView.
		 */
		public TeacherViewHolder(View itemView, boolean isItem) {
			super(itemView);
			if (isItem) {
				cityAddrLayout = (LinearLayout) itemView.findViewById(R.id.ll_teacher_city_addr);
				cityAddrText = (TextView) itemView.findViewById(R.id.tv_teacher_city_addr);
				this.listItemLayout = (RelativeLayout) itemView.findViewById(R.id.item_teacher_list_rl);
				this.listItemLayout2 = (RelativeLayout) itemView.findViewById(R.id.item_teacher_list_rl2);
				this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_itemView);
				this.teacherBg = (RoundAngleImageView) itemView.findViewById(R.id.iv_teacher_bg);
				this.superTeacherIcon = (ImageView) itemView.findViewById(R.id.iv_super_teacher_icon);
				this.teachingAgeText = (TextView) itemView.findViewById(R.id.tv_teaching_age);
				this.teachingWayText = (TextView) itemView.findViewById(R.id.tv_teaching_way);
				this.priceDescText = (TextView) itemView.findViewById(R.id.tv_price_desc);
				this.teacherNameText = (TextView) itemView.findViewById(R.id.tv_teacher_name);
				this.sexIcon = (ImageView) itemView.findViewById(R.id.iv_teacher_sex);
				this.distanceText = (TextView) itemView.findViewById(R.id.tv_teacher_distance);
				this.studentCountText = (TextView) itemView.findViewById(R.id.tv_student_count);
				this.teachTimeText = (TextView) itemView.findViewById(R.id.tv_teach_time);
				this.rebuyRateText = (TextView) itemView.findViewById(R.id.tv_stuRebuyRateDesc);
				this.levelText = (TextView) itemView.findViewById(R.id.tv_teacher_level);
				this.levelLayout = (LinearLayout) itemView.findViewById(R.id.ll_teacher_level);
				this.studentCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_student_count);
				this.teachTimeLayout = (LinearLayout) itemView.findViewById(R.id.ll_teach_time);
				this.rebuyRateLayout = (LinearLayout) itemView.findViewById(R.id.ll_stuRebuyRateDesc);
				this.courseCountLine = (View) itemView.findViewById(R.id.line_teacher_coursecount);
				this.memoText = (TextView) itemView.findViewById(R.id.tv_teacher_memo);

				//根据图片大小适配头像显示
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth,imageHeight);
				teacherBg.setLayoutParams(lp);
				teacherBg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				//根据图片大小适配教师信息显示
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) listItemLayout2.getLayoutParams();
				// The panels start above the photo's bottom edge so they overlap it. With a 607 px
				// photo at density 3, this panel's top margin is about 607 - 75 = 532 px, and the
				// one below it is about 607 - 60 = 547 px.
				layoutParams2.topMargin = imageHeight - DensityUtil.dip2px(context, 25);
				listItemLayout2.setLayoutParams(layoutParams2);

				RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) listItemLayout.getLayoutParams();
				layoutParams.topMargin =  imageHeight - DensityUtil.dip2px(context, 20) ;
				listItemLayout.setLayoutParams(layoutParams);

				this.memoLayout = (LinearLayout) itemView.findViewById(R.id.ll_teacher_memo);
				this.priceDescLayout = (LinearLayout) itemView.findViewById(R.id.ll_price_desc);
			} else {
				itemView.setLayoutParams(new RecyclerView.LayoutParams( ListView.LayoutParams.MATCH_PARENT,
								ListView.LayoutParams.WRAP_CONTENT));
			}
		}
	}
}
