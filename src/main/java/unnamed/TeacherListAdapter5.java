/*
 * RecyclerView adapter that shows a list of teachers, one item_teacher_list row per entry.
 * onCreateViewHolder inflates a row and caches its child views in a TeacherListViewHolder.
 * onBindViewHolder fills those views from the item at that position: cover thumbnail, price,
 * super-teacher badge, name, gender icon, statistics text, short intro and a circular avatar.
 * Image loading goes through the shared AsyncImgLoadEngine, which receives thumbnail URLs sized by
 * BitmapUtil.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 老师列表适配器
 */
public class TeacherListAdapter5 extends RecyclerView.Adapter
{

    private Context context;
    /**
     * Backing list. getItemCount reports its size, and bindTeacher indexes it directly by adapter
     * position.
     */
    private ArrayList<TeacherlistVO.TeacherItem> teachers = new ArrayList<TeacherlistVO.TeacherItem>();
    private LayoutInflater inflater;
    /**
     * Pixel size passed to BitmapUtil.getThumbnailUrl for the cover image request.
     */
    private int imageWidth;
    private int imageHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTeacherViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns TeacherListViewHolder
        // instances.
        bindTeacher((TeacherListViewHolder) holder, position);
    }


    //--------------------------------------------------------- 视图方法 begin

    public TeacherListViewHolder createTeacherViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the layout_ attributes on the row's root in the
        // XML are not applied.
        TeacherListViewHolder tViewHolder = new TeacherListViewHolder(inflater.inflate(R.layout.item_teacher_list, null));
        return tViewHolder;
    }

    public void bindTeacher(TeacherListViewHolder holder, int position) {
        TeacherlistVO.TeacherItem teacher = teachers.get(position);
        TeacherListViewHolder vHolder = holder;
        // A null item leaves the recycled holder's views as they were last bound.
        if (teacher != null) {
            AsyncImgLoadEngine.getInstance().loadImage(
                    BitmapUtil.getThumbnailUrl(teacher.photoUrl, imageWidth, imageHeight),
                    vHolder.bgImage,
                    R.drawable.default_teacher_detail, null);

            // An empty price description hides the price view; otherwise the view is shown again,
            // which matters because a recycled holder may come from a row that hid it.
            if (StringUtil.isEmpty(teacher.priceDesc)) {
                vHolder.priceText.setVisibility(View.GONE);
            } else {
                vHolder.priceText.setVisibility(View.VISIBLE);
                vHolder.priceText.setText(teacher.priceDesc);
            }
            //老师Logo处理
            if (teacher.isSuperTeacher == 1) {
                // Only isSuperTeacher equal to 1 shows the badge; every other value takes the else
                // branch and hides it.
                vHolder.badgeImage.setVisibility(View.VISIBLE);
            } else {
                vHolder.badgeImage.setVisibility(View.GONE);
            }
            vHolder.teacherNameText.setText(teacher.teacherName);
            // Gender text "男" (male) selects the male icon; any other string selects the female
            // icon.
            if (teacher.gender.equals("男")) {
                vHolder.sexIcon.setImageResource(R.drawable.i_man);
            } else {
                vHolder.sexIcon.setImageResource(R.drawable.i_woman);
            }

            // The distance and count fields arrive as ready-made display strings and are set
            // without formatting.
            vHolder.distanceText.setText(teacher.distance);
            vHolder.studentCountText.setText(teacher.studentCountDesc);
            vHolder.teachTimeText.setText(teacher.hourCountDesc);
            vHolder.praiseText.setText(teacher.goodCommentCountDesc);

            vHolder.memoText.setText(teacher.briefIntro);

            // The avatar is requested at 45dp square, converted to pixels for the current screen,
            // with the application's default avatar as the placeholder.
            AsyncImgLoadEngine.getInstance().displayCircleImage(
                    BitmapUtil.getThumbnailUrl(
                            teacher.teacherHeadPic,
                            DensityUtil.dip2px(context, 45),
                            DensityUtil.dip2px(context, 45)),
                    vHolder.avatarImage,
                    true,
                    MyApplication.getInstance().getDefaultAvatar(),
                    true);
        }
    }

    //--------------------------------------------------------- 视图方法 end

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    /**
     * ViewHolder
     */
    public static class TeacherListViewHolder extends RecyclerView.ViewHolder {

        public ImageView bgImage;
        public TextView priceText;

        public ImageView badgeImage;

        public TextView teacherNameText;

        public ImageView sexIcon;

        public TextView distanceText;
        public TextView studentCountText;
        public TextView teachTimeText;
        public TextView praiseText;
        public TextView memoText;

        public CircleImageView avatarImage;

        /**
         * Looks up each child view once per inflated row, so binding needs no findViewById calls.
         */
        public TeacherListViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.iv_teacher_bg);
            priceText = (TextView) itemView.findViewById(R.id.tv_price_desc);
            badgeImage = (ImageView) itemView.findViewById(R.id.iv_super_teacher_icon);

            teacherNameText = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_teacher_sex);
            distanceText = (TextView) itemView.findViewById(R.id.tv_teacher_distance);
            studentCountText = (TextView) itemView.findViewById(R.id.tv_student_count);
            teachTimeText = (TextView) itemView.findViewById(R.id.tv_teach_time);
            praiseText = (TextView) itemView.findViewById(R.id.tv_teach_praise);
            memoText = (TextView) itemView.findViewById(R.id.tv_teacher_memo);

            avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_teacher_avatar);
        }
    }

}
