/*
 * Shows a teacher ranking list with two row layouts: a top layout for position 0 and a regular one
 * for the rest. Rank and student count are drawn in two bundled fonts loaded once in the
 * constructor. The first three rows get a distinct border and rank color, and a student comment
 * with an all-comments link when a comment exists. The last row of a list longer than three shows
 * a bottom tip. A row tap goes to the optional listener with the position and item. The
 * all-comments link opens the comment screen itself and logs an event that carries the type given
 * to the constructor.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.TeacherRankVO;
import com.galravo.enjoystudy.widget.PullListView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class TeacherRankAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The empty list is replaced by the constructor argument, so the starting value only matters
     * until the constructor assigns it.
     */
    private ArrayList<TeacherRankVO> teacherList = new ArrayList<>();
    private PullListView listView;
    private OnItemClickListener listener;
    private final Typeface boldTypeface;
    private final Typeface regularTypeface;
    private int type;

    public TeacherRankAdapter(Activity activity, PullListView listView, ArrayList<TeacherRankVO> teacherList, int type) {
        this.teacherList = teacherList;
        this.activity = activity;
        this.listView = listView;
        // Fonts are created from assets once per adapter and shared by all rows, instead of being
        // loaded again on each bind.
        boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/DINCond-Bold.otf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/dinregular.otf");
        this.type = type;
    }

    @Override
    public int getCount() {
        return teacherList.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the only row of type 0, so it alone uses the top layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, so the list only
        // passes a recycled view to rows of the same layout.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // This local variable hides the type field, which is why the click handler below names the
        // field through TeacherRankAdapter.this.
        int type = getItemViewType(position);
        final TeacherRankVO vo = (TeacherRankVO) getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = View.inflate(activity, R.layout.rankcourse_item_top, null);
                    break;
                case 1:
                    convertView = View.inflate(activity, R.layout.rankcourse_item, null);
                    break;
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置字体
        holder.rankText.setText(vo.rank + "");
        // Concatenating with an empty string gives setText a String whatever the field's type. An
        // int argument would select the resource-id overload instead.
        holder.studentCountText.setText(vo.studentCount + "");
        holder.rankText.setTypeface(boldTypeface);
        holder.studentCountText.setTypeface(regularTypeface);


        // Loads headPic into the round icon, with the square default head image as the
        // placeholder.
        AsyncImgLoadEngine.getInstance().loadImage(vo.headPic, holder.headIcon, R.drawable.default_head_square_64, null);
        holder.teacherNameText.setText(vo.teacherName);
        holder.subjectText.setText(vo.subjectNames);
        // For example, ranks at positions 0, 1 and 2 get the highlight border and rank color.
        // Position 3 onward takes the else branch, which also hides both comment views, since a
        // recycled top-three row may have shown them.
        if (position < 3) {
            holder.headIcon.setBorderColor(activity.getResources().getColor(R.color.color_aed1ef));
            holder.rankText.setTextColor(activity.getResources().getColor(R.color.color_fc6f1a));
            if (StringUtil.isNotEmpty(vo.commentContent)) {
                holder.commentText.setVisibility(View.VISIBLE);
                holder.commentText.setTextColor(activity.getResources().getColor(R.color.color_55));
                holder.allCommentText.setVisibility(View.VISIBLE);
                holder.commentText.setText(EmoticonHelper.getEmoticonText(activity, "学生评价：" + vo.commentContent));
                holder.allCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the teacher's comment screen with 5.0 as the last argument, then
                        // logs the click with the teacher id and the adapter's type.
                        ActivityLauncher.openTeacherComment(activity, vo.teacherID, 5.0);
                        StaticLogUtils.logEventWithTwoParams(activity, "teacher_home_hot_teacher_list", "teacher_info_click", "teacherid", "" + vo.teacherID, "type", "" + TeacherRankAdapter.this.type);
                    }
                });
            } else {
                holder.commentText.setVisibility(View.GONE);
                holder.allCommentText.setVisibility(View.GONE);
            }
        } else {
            holder.headIcon.setBorderColor(activity.getResources().getColor(R.color.color_d9dce4));
            holder.rankText.setTextColor(activity.getResources().getColor(R.color.color_3f5177));
            holder.commentText.setVisibility(View.GONE);
            holder.allCommentText.setVisibility(View.GONE);
        }
        // For example, with 5 rows only position 4 shows the tip and image. Lists of three or
        // fewer rows never show them.
        if (position == getCount() - 1 && getCount() > 3) {
            holder.bottomTipsText.setVisibility(View.VISIBLE);
            holder.bottomThumbImage.setVisibility(View.VISIBLE);
        } else {
            holder.bottomTipsText.setVisibility(View.GONE);
            holder.bottomThumbImage.setVisibility(View.GONE);
        }
        // The listener is attached to the row's parent layout and rebuilt on each bind, so the
        // captured position and item belong to the row now shown.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(position, vo);
                }
            }
        });
        return convertView;
    }

    // 设置监听器
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    // 定义监听接口
    public interface OnItemClickListener{
        public void onItemClick(int position, TeacherRankVO vo);
    }

    /**
     * The same holder fits both layouts because the lookups use the same ids in both. All fields
     * are bound in one step when the holder is created.
     */
    public static class ViewHolder {
        TextView rankText;
        CircleImageView headIcon;
        TextView teacherNameText;
        TextView subjectText;
        TextView studentCountText;
        TextView commentText;
        TextView bottomTipsText;
        ImageView bottomThumbImage;
        TextView allCommentText;
        LinearLayout parentLayout;

        public ViewHolder(View convertView) {
            bindViews(convertView);
        }

        private void bindViews(View convertView) {
            this.rankText = (TextView) convertView.findViewById(R.id.rankNumber);
            this.headIcon = (CircleImageView) convertView.findViewById(R.id.teacher_icon);
            this.teacherNameText = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            this.subjectText = (TextView) convertView.findViewById(R.id.tv_teacher_subject);
            this.studentCountText = (TextView) convertView.findViewById(R.id.tv_student_number);
            this.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
            this.bottomTipsText = (TextView) convertView.findViewById(R.id.tv_bottom_tips);
            this.bottomThumbImage = (ImageView) convertView.findViewById(R.id.tv_bottom_th);
            this.allCommentText = (TextView) convertView.findViewById(R.id.tv_all_comment);
            this.parentLayout = (LinearLayout) convertView.findViewById(R.id.lin_parent);
        }
    }
}
