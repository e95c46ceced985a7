/*
 * Binds a list of student comments about a teacher to reusable list rows for a list view. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and then
 * refills every field from the CommentVO at that position. Optional parts are explicitly shown or
 * hidden on each bind, so a recycled row never keeps the previous comment's state. These parts are
 * the comment texts, the divider, the "show more" area and the bottom spacer. A click on "show
 * more" logs an event and then hands the row's position and comment to the listener registered
 * through setOnShowMoreListener.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherDetailCommentListVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RatingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galravo.enjoystudy.R;

import java.util.LinkedList;

/**
 * Keeps a reference to the caller's comment list rather than a copy, so getCount and getItem
 * always read its current contents.
 */
public class TeacherCommentAdapter2 extends BaseAdapter {

    BaseActivity activity;
    AsyncImgLoadEngine imageLoader;// 获取单一实例
    /**
     * Row data, indexed by adapter position; it must be non-null, since getCount calls size() on
     * it directly.
     */
    private LinkedList<TeacherDetailCommentListVO.CommentVO> comments;

    public TeacherCommentAdapter2(BaseActivity context, PullListView listView, LinkedList<TeacherDetailCommentListVO.CommentVO> comments) {
        activity = context;
        this.listView = listView;
        this.comments = comments;
        imageLoader = AsyncImgLoadEngine.getInstance();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public TeacherDetailCommentListVO.CommentVO getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position doubles as the item id, so ids are not stable when comments are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the list has no recycled row to offer, so a row is inflated and
        // its children are looked up once; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.list_item_commentlist, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.iv_headPic);
            viewHolder.nameAndGrade = (TextView) convertView.findViewById(R.id.tv_studentNameAndGrade);
            viewHolder.hourCount = (TextView) convertView.findViewById(R.id.tv_studyhourcount);
            viewHolder.ratingView = (RatingView) convertView.findViewById(R.id.star);
            viewHolder.divider = convertView.findViewById(R.id.line);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.tv_studentComment);
            viewHolder.appendCommentText = (TextView) convertView.findViewById(R.id.tv_studentAppendComment);
            viewHolder.teacherCommentText = (TextView) convertView.findViewById(R.id.tv_teacherComment);
            viewHolder.showMoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_showMore);
            viewHolder.showMoreText = (TextView) convertView.findViewById(R.id.tv_showMore);
            viewHolder.spaceView = (TextView) convertView.findViewById(R.id.tv_space);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The placeholder is set before the asynchronous load, so a recycled row does not keep the
        // previous student's avatar while the new one loads.
        viewHolder.avatar.setImageResource(R.drawable.default_avatar);

        final TeacherDetailCommentListVO.CommentVO vo = comments.get(position);

        // Requests a 100 by 100 thumbnail of the student's picture, passing the list view and the
        // activity's bLoadingLvImage flag along to the loader.
        imageLoader.displayImageRes(BitmapUtil.getThumbnailUrl(vo.studentHeadPic, 100, 100), viewHolder.avatar, listView,
                activity.bLoadingLvImage, true, R.drawable.default_avatar);

        // The grade is appended with a middle dot only when it is non-empty, so a name "A" with
        // grade "B" shows "A·B", and with no grade just "A".
        String studentnameandgrade = vo.studentName;
        if (!StringUtil.isEmpty(vo.gradeName)) {
            studentnameandgrade += "·" + vo.gradeName;
        }
        viewHolder.nameAndGrade.setText(studentnameandgrade);
        // For example, a finishedHourCount of 12 renders "已学习12小时".
        viewHolder.hourCount.setText("已学习" + vo.finishedHourCount + "小时");
        viewHolder.ratingView.setRate((float) vo.studentScore);

        // Each text block is hidden when its content is empty, and made visible again otherwise,
        // because the view may have been hidden for an earlier comment.
        if (!StringUtil.isEmpty(vo.commentContent)) {
            viewHolder.commentText.setVisibility(View.VISIBLE);
            viewHolder.commentText.setText(EmoticonHelper.getEmoticonText(activity, vo.commentContent));
        } else {
            viewHolder.commentText.setVisibility(View.GONE);
        }

        if (StringUtil.isEmpty(vo.appendContent)) {
            viewHolder.appendCommentText.setVisibility(View.GONE);
        } else {
            viewHolder.appendCommentText.setVisibility(View.VISIBLE);
            StringBuilder studentAppendSb = new StringBuilder();
            studentAppendSb.append("追加评价: ").append(vo.appendContent);
            SpannableStringBuilder appendStyleText = new SpannableStringBuilder(studentAppendSb.toString());
            // The prefix "追加评价: " is exactly 6 characters (four characters, a colon and a space),
            // so range 0 to 6 colours the label and range 6 to the end colours the appended text.
            appendStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_576b95)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            appendStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_5)), 6, studentAppendSb.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.appendCommentText.setText(EmoticonHelper.getEmoticonText(activity, appendStyleText));
        }

        if (StringUtil.isEmpty(vo.teacherCommentContent)) {
            viewHolder.teacherCommentText.setVisibility(View.GONE);
        } else {
            viewHolder.teacherCommentText.setVisibility(View.VISIBLE);
            StringBuilder teacherText = new StringBuilder();
            teacherText.append("课程反馈: ").append(vo.teacherCommentContent);
            SpannableStringBuilder teacherStyleText = new SpannableStringBuilder(teacherText.toString());
            // The same 6-character split applies to "课程反馈: ", giving the label one colour and the
            // teacher's feedback another.
            teacherStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_576b95)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            teacherStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_5)), 6, teacherText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.teacherCommentText.setText(EmoticonHelper.getEmoticonText(activity, teacherStyleText));
        }

        // The divider is hidden only when all three texts are empty; any one present keeps it
        // visible.
        if (StringUtil.isEmpty(vo.commentContent) && StringUtil.isEmpty(vo.appendContent) && StringUtil.isEmpty(vo.teacherCommentContent)) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // The show-more area appears only when showMoreBtn equals 1. Its click listener is
        // replaced on every bind, so it always captures this row's position and comment.
        if (vo.showMoreBtn == 1) {
            viewHolder.showMoreLayout.setVisibility(View.VISIBLE);
            viewHolder.showMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StaticLogUtils.logEventWithTwoParams(activity, "teacher_evaluate", "all_list_click", "studentid", vo.studentID + "", "index", position + "");

                    // The listener field is read at click time, so a listener registered after the
                    // rows were bound still receives clicks.
                    if (showMoreListener != null) {
                        showMoreListener.onShowMore(position, vo);
                    }
                }
            });
        } else {
            viewHolder.showMoreLayout.setVisibility(View.GONE);
        }

        // The bottom spacer shows only on the last row; with 5 comments, only position 4 gets it.
        if (comments != null && comments.size() > 0 && position == comments.size() - 1) {
            viewHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.spaceView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Passed to the image loader together with each avatar request.
     */
    private PullListView listView;

    /**
     * Holds the row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        RoundedImageView avatar;//头像
        TextView nameAndGrade;//姓名和年级
        TextView hourCount;//已学习时长
        RatingView ratingView;//评分
        View divider;//分隔线
        TextView commentText;//学生评价
        TextView appendCommentText;//追加评价
        TextView teacherCommentText;//课程反馈
        LinearLayout showMoreLayout;//查看更多布局
        TextView showMoreText;//查看更多按钮
        TextView spaceView; //底部的空白View
    }

    /**
     * Optional; when it is null, show-more clicks are only logged.
     */
    private OnShowMoreListener showMoreListener;

    public void setOnShowMoreListener(OnShowMoreListener listener) {
        showMoreListener = listener;
    }

    /**
     * Receives the adapter position and the comment whose show-more control was tapped.
     */
    public interface OnShowMoreListener {
        void onShowMore(int position, TeacherDetailCommentListVO.CommentVO comment);
    }
}
