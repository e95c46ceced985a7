/*
 * Binds class-course rows into a list, reusing rows through a cached view holder. Each row shows
 * the title and a begin-to-end date range. It shows the discounted or regular hourly price, the
 * total hours and a status text. The adapter-wide classCourseType picks the label of the apply
 * button. Tapping a row opens the course report for that row's teacher and class course through
 * ActivityLauncher.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class ClassCourseAdapter extends BaseAdapter {

    private ArrayList<ClassCourseVO> courses;
    Context context;
    /**
     * This value is fixed for the adapter's lifetime. Only the value 2 is acted on; any other
     * value keeps the layout's own apply label.
     */
    private int classCourseType;

    public ClassCourseAdapter(Context ctx,ArrayList<ClassCourseVO> vos, int classCourseType) {
        courses = vos;
        context = ctx;
        this.classCourseType = classCourseType;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassCourseViewHolder holder;
        // A null convertView means a new row: inflate it and cache its child views in a holder.
        // Otherwise the holder stored in the tag is reused, which skips the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.classcourse_item, null);
            holder = new ClassCourseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassCourseViewHolder) convertView.getTag();
        }

        final ClassCourseVO vo = courses.get(position);

        holder.titleView.setText(vo.courseTitle);
        // The begin time is shown as a full date and the end time only as month and day, joined by
        // "-".
        holder.timeView.setText(TimeUtils.formatFullDate(vo.beginTime) + "-" +
                TimeUtils.formatMonthDay(vo.endTime));
        // A discount greater than zero selects discountPrice; zero or a negative discount falls
        // back to price. Both get the per-hour unit suffix.
        if (vo.discount > 0) {
            holder.priceView.setText(vo.discountPrice + "元/小时");
        } else {
            holder.priceView.setText(vo.price + "元/小时");
        }

        holder.hourCountView.setText("(共" + vo.totalHourCount + "小时)");
        holder.statusView.setText(vo.currentStatusText);

        // No else branch is needed because every row of this adapter shares the same
        // classCourseType, so recycled rows already carry the same label and color.
        if (classCourseType == 2) {
            holder.applyView.setText("查看详情");
            holder.applyView.setTextColor(context.getResources().getColor(R.color.color_48));
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a BaseActivity for this cast to succeed. The null check that
                // follows only covers a null context.
                BaseActivity ba = (BaseActivity) context;
                if(ba!=null){
                    // Passes the row's teacherID and classCourseID with a fixed last argument of
                    // 0.
                    ActivityLauncher.openCourseReportWithType(ba, vo.teacherID, vo.classCourseID, 0);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the seven child views of one inflated row, so binding a recycled row needs no further
     * lookups.
     */
    static class ClassCourseViewHolder {
        TextView titleView;
        TextView timeView;
        TextView priceView;
        TextView hourCountView;
        TextView statusView;
        TextView applyView;
        LinearLayout itemLayout;

        public ClassCourseViewHolder(View convertView) {
            bindViews(convertView);
        }

        private void bindViews(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_classCourseTitle);
            timeView = (TextView) convertView.findViewById(R.id.tv_classCourseTime);
            priceView = (TextView) convertView.findViewById(R.id.tv_classCoursePrice);
            hourCountView = (TextView) convertView.findViewById(R.id.tv_classCourseTimeCount);
            statusView = (TextView) convertView.findViewById(R.id.tv_classCourseStatus);
            applyView = (TextView) convertView.findViewById(R.id.tv_classCourseApply);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_itemView);
        }
    }
}
