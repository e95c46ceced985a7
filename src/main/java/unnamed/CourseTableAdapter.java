/*
 * Lists today's classes and then tomorrow's as one flat list. Each non-empty section's first row
 * carries a section header. An empty section becomes one placeholder row that shows a no-class
 * note and a section poem. getCount rebuilds classInfos from courseTable on every call, putting
 * null where a placeholder row goes. getView reads rows from classInfos by position. Tapping a
 * class row opens its detail page through ActivityLauncher.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseTableVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class CourseTableAdapter extends BaseAdapter {

	private BaseActivity activity;
	/**
	 * Both todayClassInfos and tomorrowClassInfos are read on every count and bind, so both lists
	 * must be non-null.
	 */
	private CourseTableVO courseTable;
	/**
	 * The flattened row list in display order, where null marks an empty section's placeholder. It
	 * is only valid after the latest getCount call.
	 */
	private ArrayList<CourseTableVO.ClassInfo> classInfos;
	private PullListView listView;

	public CourseTableAdapter(BaseActivity context, CourseTableVO vo, PullListView mListView) {
		activity = context;
		courseTable = vo;
		listView = mListView;
		classInfos = new ArrayList<>();
	}

	/**
	 * Today rows come first, then tomorrow rows, and each empty section adds one null. Today 2 and
	 * tomorrow 0 give [a, b, null] with count 3. Today 0 and tomorrow 3 give [null, x, y, z] with
	 * count 4.
	 */
	@Override
	public int getCount() {
		int count =0;
		// 每次重新生成条目列表
		classInfos.clear();
		
		if (courseTable.todayClassInfos.size() > 0) {
			count = count + courseTable.todayClassInfos.size();
			for (int i = 0; i < courseTable.todayClassInfos.size(); i++) {
				classInfos.add(courseTable.todayClassInfos.get(i));
			}
		}else{
			count = count +1;
			classInfos.add(null);
		}

		if (courseTable.tomorrowClassInfos.size() > 0) {
			count = count + courseTable.tomorrowClassInfos.size();
			for (int i = 0; i < courseTable.tomorrowClassInfos.size(); i++) {
				classInfos.add(courseTable.tomorrowClassInfos.get(i));
			}
		}else{
			count = count + 1;
			classInfos.add(null);
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item; getView reads rows from classInfos directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// With no classes today, row 0 is today's placeholder.
		if (courseTable.todayClassInfos.size() == 0 && position == 0) {
			convertView = createEmptyView(position);
			
		} else if ( position+1 > courseTable.todayClassInfos.size() && courseTable.tomorrowClassInfos.size() == 0) {
			// With no classes tomorrow, any row past today's entries is tomorrow's placeholder.
			// With 2 classes today, row 2 is that placeholder.
			convertView = createEmptyView(position);

			
		} else {
			
			CourseTableViewHolder viewHolder;
			// Placeholder views carry no holder tag, so the instanceof test keeps them from being
			// reused as class rows and a new row is inflated in their place.
			if (convertView != null && convertView.getTag() instanceof CourseTableViewHolder) {
				viewHolder = (CourseTableViewHolder) convertView.getTag();
			} else {
				viewHolder = new CourseTableViewHolder();
				convertView = View.inflate(activity, R.layout.item_list_mutualcomment, null);

				viewHolder.timeTitleLayout = (LinearLayout) convertView.findViewById(R.id.ll_time_title);
				viewHolder.timeTitleView = (TextView) convertView.findViewById(R.id.tv_title_time);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.statusIconView = (ImageView) convertView.findViewById(R.id.iv_status);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				convertView.setTag(viewHolder);
			}

			// The header is hidden first so a recycled row that once carried a header loses it,
			// unless a branch below shows it again.
			viewHolder.timeTitleLayout.setVisibility(View.GONE);
			
			// Row 0 reaching this point means today has classes, so it takes today's header.
			// Tomorrow's first row is at index todaySize. When today is empty it is at row 1
			// instead, because today's placeholder fills row 0.
			if(position==0){
				viewHolder.timeTitleLayout.setVisibility(View.VISIBLE);
				viewHolder.timeTitleView.setText("今日课程");
			}else if(position ==  courseTable.todayClassInfos.size() || (courseTable.todayClassInfos.size() ==0 && position == 1)){
				viewHolder.timeTitleLayout.setVisibility(View.VISIBLE);
				viewHolder.timeTitleView.setText("明日课程");
			}

			// Never null here, because both placeholder positions were handled above.
			final CourseTableVO.ClassInfo  info = classInfos.get(position);
			// Class-course entries show a fixed icon and the course title. Other types load the
			// teacher's 120x120 thumbnail, falling back to the default avatar, and show the
			// teacher name and subject.
			if(info.type==CourseTableVO.COURSETYPE_CLASSCOURSE){
				viewHolder.iconView.setImageResource(R.drawable.bk);
				viewHolder.titleView.setText(info.courseTitle);
			}else{
				AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(info.teacherHeadPic, 120, 120), viewHolder.iconView, listView, activity.bLoadingLvImage, true, BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.default_avatar));
				viewHolder.titleView.setText(info.teacherName + "  " + info.subject);
			}

			viewHolder.timeView.setText(info.timeRegion);
			
			// Status codes 0 to 4 map to fixed labels; any other value leaves the text as it was.
			switch (info.status) {
			case 0:
				//待授课
				viewHolder.statusView.setText("待授课");
				break;
			case 1:
				//已出发
				viewHolder.statusView.setText("已出发");
				break;
			case 2:
				//已到达
				viewHolder.statusView.setText("已到达");
				break;
			case 3:
				//授课完成
				viewHolder.statusView.setText("授课完成");
				break;
			case 4:
				//取消
				viewHolder.statusView.setText("取消");
				break;
			default:
				break;
			}
			
			if(info.isShowAlert==1){
				viewHolder.statusIconView.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the alert icon's space, so row layout stays the
				// same with or without an alert.
				viewHolder.statusIconView.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityLauncher.openCourseDetail(activity, info.type, info.courseID);
				}
			});
		}

		return convertView;
		
	}
	
	/**
	 * Inflates a new placeholder each time, with no recycling. Position 0 gives today's texts and
	 * any other position gives tomorrow's, matching the two placeholder cases in getView.
	 */
	private View createEmptyView(int position) {
		View convertView = View.inflate(activity, R.layout.item_list_empty_coursetable, null);
		TextView tag = (TextView) convertView.findViewById(R.id.tag);
		TextView tv_shi = (TextView) convertView.findViewById(R.id.tv_shi);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title_time);
		if(position==0){
			tv_title.setText("今日课程");
			tag.setText("今日无课");
			tv_shi.setText("\""+courseTable.todayClassEmptyPoem+"\"");
		}else {
			tv_title.setText("明日课程");
			tag.setText("明日无课");
			tv_shi.setText("\""+courseTable.tomorrowClassEmptyPoem+"\"");
		}
		return convertView;
	}

	static class CourseTableViewHolder {
		LinearLayout timeTitleLayout;
		TextView timeTitleView;
		ImageView iconView;
		TextView titleView;
		TextView statusView;
		ImageView statusIconView;
		TextView timeView;
		RelativeLayout itemLayout;
	}

}
