/*
 * Shows each TeacherVO as one teacher row through the hooks of BaseListAdapter. createItemView
 * inflates the row layout, createViewHolder makes an empty holder, initItemView fills the holder
 * with the row's text and image views, and bindItemView fills those views from one teacher.
 * Binding rewrites every shown field, the price icon included, so a reused row never keeps another
 * teacher's values.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class TeacherListAdapter4 extends BaseListAdapter<TeacherVO, TeacherListAdapter4.ViewHolder> {

    private final int avatarSize = DensityUtil.dip2px(context, 27);
    public boolean loadingImage;
    private final int smallSpacing = DensityUtil.dip2px(context, 6);
    private final int largeSpacing = DensityUtil.dip2px(context, 13);

    @Override
    protected ViewHolder createViewHolder(TeacherVO vo) {
        return new ViewHolder();
    }

    public TeacherListAdapter4(Context context, ArrayList<TeacherVO> baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    static class ViewHolder {
        private RoundAngleImageView avatar;
		// 老师名字
		private TextView name;
		// 老师擅长科目
		private TextView subject;
		//老师课程价格 
		private TextView cost;
		//开课节数
		private TextView teacherTime;
		//等级
		private TextView grade;
		//师龄
		private TextView teacherYear;
		// 学生数量
		private TextView studentNum;
		// 综合评分
		private TextView scoreAll;
    }

	@Override
	protected void initItemView(ViewHolder viewHolder, View root, TeacherVO vo) {
		viewHolder.avatar = (RoundAngleImageView) root.findViewById(R.id.iv_dynamicIcon);
		
		viewHolder.name = (TextView) root.findViewById(R.id.tvName);
		// 老师擅长科目
		viewHolder.subject = (TextView) root.findViewById(R.id.tvSubject);
		// 老师课程价格 
		viewHolder.cost = (TextView) root.findViewById(R.id.tvCost);
		//开课节数
		viewHolder.teacherTime = (TextView) root.findViewById(R.id.tvTeacherTime);
		//等级
		viewHolder.grade = (TextView) root.findViewById(R.id.tvGrade);
		// 师龄
		viewHolder.teacherYear = (TextView) root.findViewById(R.id.tvTeacherYear);
		// 学生数量
		viewHolder.studentNum = (TextView) root.findViewById(R.id.tvStudentNum);
		// 综合评分
		viewHolder.scoreAll = (TextView) root.findViewById(R.id.tvScoreAll);
		
	}
	@Override
	protected View createItemView(Context ctx, TeacherVO vo) {
		// Inflates with the adapter's own context field; the ctx argument is not used.
		return View.inflate(context, R.layout.list_item_teacher, null);
	}

	@Override
	protected void bindItemView(ViewHolder viewHolder, TeacherVO vo, int position) {
		// Requests a 120x120 thumbnail of the head picture, passing the list view, the activity's
		// bLoadingLvImage flag and the app's default avatar; the cast means context must be a
		// BaseActivity.
		AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(vo.teacherHeadPic, 120, 120),
				viewHolder.avatar, listView, ((BaseActivity) context).bLoadingLvImage, true, MyApplication.getInstance()
						.getDefaultAvatar());
		
		viewHolder.name.setText(vo.teacherName);
		viewHolder.subject.setText(vo.subjects);
		viewHolder.teacherTime.setText(vo.courseCountText);
		// Level, teaching years and student count are placed between fixed Chinese prefixes and
		// suffixes; for example, a schoolAge of 5 becomes the years prefix, then 5, then the years
		// suffix.
		viewHolder.grade.setText("疯狂" + vo.level + "星");
		viewHolder.teacherYear.setText("教龄" + vo.schoolAge + "年");
		viewHolder.studentNum.setText("学生" + vo.commentStudentNum + "人");
		viewHolder.cost.setText(vo.priceDesc);
		viewHolder.scoreAll.setText(vo.commentScoreText);
		// Only isOpenClass 1 puts the class icon left of the price; any other value clears all
		// compound drawables, which a reused row needs.
		if (vo.isOpenClass == 1) {
			viewHolder.cost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_course, 0, 0, 0);// 设置左图标
		} else {
			viewHolder.cost.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}	
	}
}
