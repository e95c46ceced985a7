/*
 * Binds the user's course list rows. Each row shows a badge for live or re-buyable courses, a live
 * icon, the title and the teacher name. It also shows either the next lesson time or a note that
 * the lesson is not yet scheduled. For scheduled courses with hours it shows a progress bar whose
 * label is moved to sit centered over the current progress point, clamped to the bar's ends. The
 * bar width is taken as the screen width minus 40dp. Tapping the badge passes the course to the
 * listener supplied at construction, except for live courses.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.CourseNewVO;
import com.galravo.enjoystudy.R;

import java.util.List;

/**
 * 课程列表适配器
 */
public class CourseListAdapter2 extends BaseAdapter {

    private BaseActivity activity;
    // 课程列表
    private List<CourseNewVO> courses;
    /**
     * Read once from the activity at construction and used to work out the progress bar width for
     * label placement.
     */
    private int screenWidth;
    /**
     * Invoked from the badge click without a null check, so it must be non-null whenever a
     * non-live badge can be tapped.
     */
    private OnCourseClickListener listener;
    

    /**
     * @param courses  课程列表
     */
    public CourseListAdapter2(BaseActivity activity, List<CourseNewVO> courses,OnCourseClickListener listener) {
        this.activity = activity;
        this.courses = courses;
        this.screenWidth = activity.mScreenWidth;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CourseListViewHolder holder;

        // 初始化ViewHolder
        if (convertView == null) {
            // A new row fills a fresh holder with every child view and stores it in the tag;
            // recycled rows fetch it back instead.
            holder = new CourseListViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_list_course, null);
            // 列表ItemLayout
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item);
            //续报按钮
            holder.resubmitView = (TextView) convertView.findViewById(R.id.tv_resubmit);
            // 标题
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_courseTitle);
            // 老师
            holder.teacherView = (TextView) convertView
                    .findViewById(R.id.tv_teacherName);
            // 下节课时间
            holder.nextCourseView = (TextView) convertView
                    .findViewById(R.id.tv_nextCourse);
            // 进度
            holder.progressLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_progress);
            holder.progressView = (TextView) convertView
                    .findViewById(R.id.tv_progress);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.my_progress);

            holder.startDateView = (TextView) convertView
                    .findViewById(R.id.tv_startDate);
            holder.endDateView = (TextView) convertView
                    .findViewById(R.id.tv_endDate);
            holder.spaceView = (TextView) convertView.findViewById(R.id.tv_space);

            holder.liveIcon = (ImageView) convertView.findViewById(R.id.iv_zhiboke);
            convertView.setTag(holder);
        } else {
            holder = (CourseListViewHolder) convertView.getTag();
        }

        // Every branch below rewrites visibility and text, so a recycled row keeps nothing from
        // the course it showed before.
        if (courses != null && courses.size() > 0) {
            final CourseNewVO vo = courses.get(position);

            // A live course whose live flag is on (courseType 3, isLiving 1) shows the live label,
            // even if it is also re-buyable. Otherwise reBuyAble 1 shows the re-buy label, and any
            // other case hides the badge.
            if(vo.courseType==3&&vo.isLiving==1){
                holder.resubmitView.setText("直播中");
                holder.resubmitView.setVisibility(View.VISIBLE);
            }else if(vo.reBuyAble==1){
                holder.resubmitView.setText("我要续报");
                holder.resubmitView.setVisibility(View.VISIBLE);
            }else {
                holder.resubmitView.setVisibility(View.GONE);
            }
            if(vo.courseType==3){
                //直播课显示
                holder.liveIcon.setVisibility(View.VISIBLE);
            }else {
                holder.liveIcon.setVisibility(View.GONE);
            }

            // 课程名
            holder.titleView.setText(vo.courseTitle);
            // 老师名
            String name = vo.teacherName;
            // The teacher suffix is appended only to a non-empty name that lacks it. For example
            // "X" becomes "X老师", while "X老师" stays the same.
            if (!StringUtil.isEmpty(name) && !name.contains("老师")) {
                name += "老师";
            }
            holder.teacherView.setText(name);
            
            // The default background is set on every bind because the unscheduled branch below
            // replaces it. Without this reset, a recycled row would keep the unscheduled
            // background.
            holder.itemLayout.setBackgroundResource(R.drawable.state_list_item8);

            // 下节课时间
            if (vo.arranged == 0) {
                // 待排课
                holder.nextCourseView.setText("待老师排课");
                holder.itemLayout
                        .setBackgroundResource(R.drawable.state_list_item10);
                holder.nextCourseView.setVisibility(View.VISIBLE);
            } else {
                // For a scheduled course, the next lesson line is hidden when the course is
                // finished or either next-lesson time is 0. Otherwise it shows the formatted time
                // range.
                if (vo.isFinshed == 1) {
                    // 结课
                    holder.nextCourseView.setVisibility(View.GONE);
                } else if (vo.nextCourseStartTime == 0
                        || vo.nextCourseEndTime == 0) {
                    // 下课时间为空
                    holder.nextCourseView.setVisibility(View.GONE);
                } else {
                    holder.nextCourseView.setText(DateUtils.formatNextLesson(
                            vo.nextCourseStartTime, vo.nextCourseEndTime));
                    holder.nextCourseView.setVisibility(View.VISIBLE);
                }
            }
            


            // 如果未排课或总课时为0，则不显示进度
            if (vo.arranged == 0 || vo.totalHour <= 0) {
                holder.progressLayout.setVisibility(View.GONE);
            } else {
                // 显示进度
                holder.progressLayout.setVisibility(View.VISIBLE);

                // 总课时
                int total = (int) (vo.totalHour * 100);
                // 已上课时
                int cur = (int) (vo.finishedHour * 100);
                // 当已上课时小于总课时的1%时,按1%显示
                int min = total / 100;
                // Hours are scaled by 100 into ints so that fractional hours fit the ProgressBar.
                // For example, totalHour 12.5 and finishedHour 0 give total 1250, cur 0 and min
                // 12, so cur is raised to 12. When total is below 100, min would be 0, and it is
                // forced to 1 so some progress still shows.
                if (min == 0) {
                    min = 1;
                }
                if (cur < min) {
                    cur = min;
                }

                // Max and progress use the same scale, so the bar fills by the ratio cur/total.
                holder.progressBar.setMax(total);
                holder.progressBar.setProgress(cur);

                // 进度的位置
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.progressView
                        .getLayoutParams();
                String text;
                // A finished course shows the all-done text in place of the finished/total hour
                // count.
                if (vo.isFinshed == 1) {
                    text = "全部结束";
                } else {
                    text = StringUtil.formatDecimal("" + vo.finishedHour) + "/"
                            + StringUtil.formatDecimal("" + vo.totalHour) + "小时";
                }


                // 当前进度的宽值
                float pWdith = (screenWidth - DensityUtil.dip2px(activity, 40))
                        * (1f * cur / total);
                // 进度字的宽度
                float textWidth = holder.progressView.getPaint().measureText(text);
                // 除于2
                float wdithHalf = textWidth / 2f;

                // 当前移动的宽值<进度字的宽度/2，则不动
                if (pWdith < wdithHalf) {
                    // The progress point sits left of half the label width, so the label is pinned
                    // to the left edge.
                    layoutParams.leftMargin = 0;
                } else {
                    // 当前移动的宽值+进度字的宽度/2> 进度条宽度，则移动到最后
                    if (pWdith + wdithHalf > screenWidth
                            - DensityUtil.dip2px(activity, 40)) {
                        // A centered label would run past the bar's right end, so it is pinned
                        // flush right: bar width minus text width.
                        layoutParams.leftMargin = (int) (screenWidth
                                - DensityUtil.dip2px(activity, 40) - textWidth);
                    } else {
                        // Centers the label over the progress point. For example, a 1080px screen
                        // with 40dp = 120px gives a bar of 960px. Half progress gives pWdith 480,
                        // and a 100px label then gets margin 430. With pWdith 20 the margin is
                        // pinned to 0; with pWdith 940 it is pinned to 960 - 100 = 860.
                        layoutParams.leftMargin = (int) (pWdith - wdithHalf);
                    }
                }

                // The margin is changed on the existing params object, which is assigned back so
                // the new position takes effect.
                holder.progressView.setLayoutParams(layoutParams);
                holder.progressView.setText(text);

                // 课程开始时间
                holder.startDateView.setText(DateUtils.formatTime(
                        vo.courseStartTime, "yyyy年M月d日"));
                // 课程结束时间
                holder.endDateView.setText(DateUtils.formatTime(vo.courseEndTime,
                        "yyyy年M月d日"));

            }

            // 列表最后一个Item显示底部Padding
            if (position == courses.size() - 1) {
                // Only the last row shows the bottom spacer. Earlier rows hide it, which also
                // resets recycled rows that were once last.
                holder.spaceView.setVisibility(View.VISIBLE);
            } else {
                holder.spaceView.setVisibility(View.GONE);
            }

            // A new click handler is attached on every bind so that it captures this row's course,
            // not one left from a recycled row.
            holder.resubmitView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Live courses (courseType 3) ignore badge taps, so their live label is not
                    // clickable.
                    if(vo!=null && vo.courseType!=3)
                        listener.onCourseClick(vo);
                }
            });
        }


        return convertView;
    }

    /**
     * Holds the child views of one course row, filled once when the row is inflated.
     */
    class CourseListViewHolder {
        RelativeLayout itemLayout;
        // 课程标题
        TextView titleView;
        //续报按钮
        TextView resubmitView;
        // 老师
        TextView teacherView;
        // 未排课或者下节课时间
        TextView nextCourseView;
        // 进度布局，未排课或总课时为0时隐藏
        RelativeLayout progressLayout;
        // 进度文字
        TextView progressView;
        ProgressBar progressBar;
        // 开始时间
        TextView startDateView;
        // 截至时间
        TextView endDateView;
        // 底部间隔
        TextView spaceView;

        //直播课图标
        ImageView liveIcon;
    }


    /**
     * Receives the course whose re-buy badge was tapped.
     */
    public interface OnCourseClickListener{

        public void onCourseClick(CourseNewVO vo);
    }
}
