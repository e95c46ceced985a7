/*
 * Renders a teacher's student comments, one row per comment, from a list held by reference. Each
 * row shows a default avatar replaced by a loaded thumbnail, the student name with an optional
 * grade, study hours, and a rating. It also shows up to three optional text blocks: the comment,
 * an appended comment, and the teacher's feedback, each hidden when empty. The two prefixed blocks
 * color their label and body separately with spans, and all blocks pass through the emoticon
 * helper. A divider appears only when at least one block has text, and a spacer appears only under
 * the last row.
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

import java.util.List;

public class TeacherCommentAdapter extends BaseAdapter {
    BaseActivity activity;
    AsyncImgLoadEngine imageLoader;
    private PullListView listView;
    private List<TeacherDetailCommentListVO.CommentVO> comments;

    @Override
    public Object getItem(int position) {
        // Same result as getComment, which callers can use to get the typed object without a cast.
        return getComment(position);
    }

    public TeacherCommentAdapter(BaseActivity activity, PullListView listView, List<TeacherDetailCommentListVO.CommentVO> comments) {
        this.activity = activity;
        this.listView = listView;
        this.comments = comments;
        imageLoader = AsyncImgLoadEngine.getInstance();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public TeacherDetailCommentListVO.CommentVO getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // All child views are looked up once and cached in the tag, so recycled rows reuse
            // them.
            convertView = View.inflate(activity, R.layout.list_item_commentlist, null);
            vh = new ViewHolder();
            vh.avatarImage = (RoundedImageView) convertView.findViewById(R.id.iv_headPic);
            vh.nameText = (TextView) convertView.findViewById(R.id.tv_studentNameAndGrade);
            vh.hourText = (TextView) convertView.findViewById(R.id.tv_studyhourcount);
            vh.ratingView = (RatingView) convertView.findViewById(R.id.star);
            vh.divider = (View) convertView.findViewById(R.id.line);
            vh.commentText = (TextView) convertView.findViewById(R.id.tv_studentComment);
            vh.appendText = (TextView) convertView.findViewById(R.id.tv_studentAppendComment);
            vh.teacherReplyText = (TextView) convertView.findViewById(R.id.tv_teacherComment);
            vh.showMoreLayout = (LinearLayout) convertView.findViewById(R.id.ll_showMore);
            vh.showMoreText = (TextView) convertView.findViewById(R.id.tv_showMore);
            vh.spaceView = (TextView) convertView.findViewById(R.id.tv_space);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // 加载头像
        vh.avatarImage.setImageResource(R.drawable.default_avatar);
        final TeacherDetailCommentListVO.CommentVO vo = comments.get(position);
        // The default avatar is set before the request so a recycled row does not briefly show the
        // previous student's picture. A 100×100 thumbnail is requested, with the list view and the
        // activity's bLoadingLvImage flag passed to the loader.
        imageLoader.displayImageRes(BitmapUtil.getThumbnailUrl(vo.studentHeadPic, 100, 100), vh.avatarImage, listView, activity.bLoadingLvImage, true, R.drawable.default_avatar);
        String studentnameandgrade = vo.studentName;
        // For example, name 小明 and grade 初二 give 小明·初二; an empty grade leaves just the name.
        if (!StringUtil.isEmpty(vo.gradeName)) {
            studentnameandgrade = studentnameandgrade + "·" + vo.gradeName;
        }
        vh.nameText.setText(studentnameandgrade);
        vh.hourText.setText("已学习" + vo.finishedHourCount + "小时");
        vh.ratingView.setRate((float) vo.studentScore);
        if (!StringUtil.isEmpty(vo.commentContent)) {
            vh.commentText.setVisibility(View.VISIBLE);
            vh.commentText.setText(EmoticonHelper.getEmoticonText(activity, vo.commentContent));
        } else {
            vh.commentText.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(vo.appendContent)) {
            vh.appendText.setVisibility(View.GONE);
        } else {
            vh.appendText.setVisibility(View.VISIBLE);
            // The label 追加评价 plus a colon and a space is exactly 6 characters. The spans below
            // rely on that length.
            StringBuilder studentAppendSb = new StringBuilder().append("追加评价: ").append(vo.appendContent);
            SpannableStringBuilder appendStyleText = new SpannableStringBuilder(studentAppendSb.toString());
            // Characters 0–6 take the label color and 6 to the end take the body color. If the
            // label text changes, the hard-coded 6 must change with it, or the colors split in the
            // wrong place.
            appendStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_576b95)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            appendStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_5)), 6, studentAppendSb.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vh.appendText.setText(EmoticonHelper.getEmoticonText(activity, appendStyleText));
        }
        if (StringUtil.isEmpty(vo.teacherCommentContent)) {
            vh.teacherReplyText.setVisibility(View.GONE);
        } else {
            vh.teacherReplyText.setVisibility(View.VISIBLE);
            // 课程反馈 plus a colon and a space is also 6 characters, which matches the split offset
            // used in the next spans.
            StringBuilder teacherText = new StringBuilder().append("课程反馈: ").append(vo.teacherCommentContent);
            SpannableStringBuilder teacherStyleText = new SpannableStringBuilder(teacherText.toString());
            teacherStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_576b95)), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            teacherStyleText.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_5)), 6, teacherText.toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vh.teacherReplyText.setText(EmoticonHelper.getEmoticonText(activity, teacherStyleText));
        }
        // The divider separates the header from the text blocks, so it is dropped when all three
        // blocks are empty.
        if (StringUtil.isEmpty(vo.commentContent) && StringUtil.isEmpty(vo.appendContent) && StringUtil.isEmpty(vo.teacherCommentContent)) {
            vh.divider.setVisibility(View.GONE);
        } else {
            vh.divider.setVisibility(View.VISIBLE);
        }
        // Only the final row shows the spacer. Every other row hides it explicitly, because
        // recycled views may have shown it before.
        if (comments != null && comments.size() > 0 && position == comments.size() - 1) {
            vh.spaceView.setVisibility(View.VISIBLE);
        } else {
            vh.spaceView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        RoundedImageView avatarImage;
        TextView nameText;
        TextView hourText;
        RatingView ratingView;
        View divider;
        TextView commentText;
        TextView appendText;
        TextView teacherReplyText;
        LinearLayout showMoreLayout;
        TextView showMoreText;
        TextView spaceView;

        private ViewHolder() {}
    }
}
