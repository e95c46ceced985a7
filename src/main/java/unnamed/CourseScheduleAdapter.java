/*
 * Fills a ListView with course schedule rows from a list of CourseScheduleVO, each showing an
 * icon, a title, a time range, a status label and an alert marker. getView recycles rows through a
 * holder kept in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CourseScheduleVO;
import com.galravo.enjoystudy.R;

import java.util.List;

/**
 * 课程表的adapter
 */
public class CourseScheduleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Handed to AsyncImgLoadEngine with each avatar request.
	 */
	private ListView listView;
	/**
	 * getCount and getItem read it without a null check, so it must be non-null.
	 */
	private List<CourseScheduleVO> scheduleList;

	public CourseScheduleAdapter(Context context,ListView listview,List<CourseScheduleVO> courseScheduleVOs) {
		this.context = context;
		this.listView = listview;
		this.scheduleList = courseScheduleVOs;
	}

	@Override
	public int getCount() {
		return scheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseScheduleViewHolder holder;
		// Inflates the row layout on first use and caches its child views; recycled rows reuse the
		// stored holder.
		if (convertView == null) {
			holder = new CourseScheduleViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_courseandcomment, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(holder);
		} else {
			holder = (CourseScheduleViewHolder) convertView.getTag();
		}
		if(null != scheduleList && scheduleList.size() > 0){
			CourseScheduleVO vo = scheduleList.get(position);
			// Type 2 rows show a fixed drawable and courseTitle; other types show the teacher
			// avatar and "teacherName  subject".
			if(vo.type == 2){
				holder.icon.setImageResource(R.drawable.bk);
				holder.title.setText(vo.courseTitle);
			}else{
				if(!StringUtil.isEmpty(vo.teacherHeadPic)){
					// The cast requires the context to be a BaseActivity; its bLoadingLvImage flag
					// and the app's default avatar are passed to the loader.
					BaseActivity ba = (BaseActivity)this.context;
					AsyncImgLoadEngine.getInstance().displayImage(vo.teacherHeadPic,holder.icon,listView,ba.bLoadingLvImage,true,MyApplication.getInstance().getDefaultAvatar());
				}else{
					holder.icon.setImageResource(R.drawable.default_avatar);
				}
				holder.title.setText(vo.teacherName + "  " +  vo.subject);
			}
			holder.time.setText(vo.timeRegion);
			
			/** 0待授课，1出发，2已到达，3完成，4取消 **/
			switch (vo.status) {
				// A status outside these five cases leaves the text from the view's previous
				// binding.
				case CourseScheduleVO.DAISHOUKE://待授课
					holder.status.setText("待授课");
					break;
				case CourseScheduleVO.YICHUFA://已出发
					holder.status.setText("已出发");
					break;
				case CourseScheduleVO.YIDAODA://已到达
					holder.status.setText("已到达");
					break;
				case CourseScheduleVO.SHOUKEWANCHENG://授课完成
					holder.status.setText("授课完成");
					break;
				case CourseScheduleVO.QUXIAO://取消
					holder.status.setText("取消");
					break;
				default:
					break;
			}
			
			// INVISIBLE keeps the icon's space, so the row layout does not shift with isShowAlert.
			if(vo.isShowAlert == 1){
				holder.statusIcon.setVisibility(View.VISIBLE);
			}else{
				holder.statusIcon.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	class CourseScheduleViewHolder {
		ImageView icon;  //头像
		ImageView statusIcon;  //课程状态icon
		TextView title;  //标题
		TextView time;   //时间段
		TextView status; //课程状态
	}
}
