/*
 * Shows a comment section that mixes five kinds of row: teacher feedback, student comment, a
 * more-comments count, an added comment and a divider. CommentVO.typeShow chooses the kind for
 * each item. createItemView picks the layout, createViewHolder picks the matching
 * CommentShowHolder subclass, and initItemView looks up that layout's child views into it. All
 * three use the same switch on typeShow, so they must stay in step when a type is added.
 * getItemViewType reports typeShow, so the list only reuses a recycled view for a row of the same
 * kind.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.CommentVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.StarCommentView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 评论适配器
 */
public class CommentShowAdapter extends BaseListAdapter<CommentVO, CommentShowAdapter.CommentShowHolder> {

    public CommentShowAdapter(Context context, ArrayList<CommentVO> baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected CommentShowHolder createViewHolder(CommentVO vo) {
        // Any typeShow not matched below leaves holder null.
        CommentShowHolder holder = null;
        switch (vo.typeShow) {
            case CommentVO.TYPE_TEACHER_FEEDBACK:
                holder = new TeacherCommentHolder();
                break;
            case CommentVO.TYPE_STUDENT_COMMENT:
                holder = new StudentCommentHolder();
                break;
            case CommentVO.TYPE_MORE:
                holder = new MoreCommentHolder();
                break;
            case CommentVO.TYPE_ADD_COMMENT:
                holder = new AddCommentHolder();
                break;
            case CommentVO.TYPE_DIVIDE:
                holder = new DivideHolder();
                break;
        }
        return holder;
    }

    @Override
    protected void initItemView(CommentShowHolder viewHolder, View view, CommentVO vo) {
        // TYPE_DIVIDE has no case here because DivideHolder has no fields to fill.
        switch (vo.typeShow) {
            case CommentVO.TYPE_TEACHER_FEEDBACK:
                TeacherCommentHolder holderTeacher = (TeacherCommentHolder) viewHolder;
                holderTeacher.teacherTitle = (TextView) view.findViewById(R.id.tvTitle);
                holderTeacher.teacherDate = (TextView) view.findViewById(R.id.tvDate);
                holderTeacher.teacherContent = (TextView) view.findViewById(R.id.tvContent);
                break;
            case CommentVO.TYPE_STUDENT_COMMENT:
                StudentCommentHolder holderStudent = (StudentCommentHolder) viewHolder;
                holderStudent.studentStar = (TextView) view.findViewById(R.id.tvStar);
                holderStudent.studentDate = (TextView) view.findViewById(R.id.tvDateStudent);
                holderStudent.studentContent = (TextView) view.findViewById(R.id.tvContentStudent);
                holderStudent.starView = (StarCommentView) view.findViewById(R.id.starView);
                break;
            case CommentVO.TYPE_MORE:
                MoreCommentHolder holderMore = (MoreCommentHolder) viewHolder;
                holderMore.commentNum = (TextView) view.findViewById(R.id.tvCommentNum);
                break;
            case CommentVO.TYPE_ADD_COMMENT:
                AddCommentHolder holderAdd = (AddCommentHolder) viewHolder;
                holderAdd.addDate = (TextView) view.findViewById(R.id.tvDateAdd);
                holderAdd.addContent = (TextView) view.findViewById(R.id.tvContentAdd);
                break;
        }
    }

    @Override
    protected View createItemView(Context context, CommentVO vo) {
        // Inflates with the adapter's own context field; an unmatched typeShow returns null.
        View view = null;
        switch (vo.typeShow) {
            case CommentVO.TYPE_TEACHER_FEEDBACK:
                view = View.inflate(this.context, R.layout.list_item_comment_show_teacher, null);
                break;
            case CommentVO.TYPE_STUDENT_COMMENT:
                view = View.inflate(this.context, R.layout.list_item_comment_show_student, null);
                break;
            case CommentVO.TYPE_MORE:
                view = View.inflate(this.context, R.layout.list_item_comment_show_more, null);
                break;
            case CommentVO.TYPE_ADD_COMMENT:
                view = View.inflate(this.context, R.layout.list_item_comment_show_add, null);
                break;
            case CommentVO.TYPE_DIVIDE:
                view = View.inflate(this.context, R.layout.list_item_comment_show_divide, null);
                break;
        }
        return view;
    }

    @Override
    protected void bindItemView(CommentShowHolder viewHolder, CommentVO vo, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // items is the list held by BaseListAdapter. Because the type equals typeShow, a recycled
        // view always comes from a row of the same kind, so a teacher layout is never handed to a
        // student item.
        return items.get(position).typeShow;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires each value from getItemViewType to lie in 0 to getViewTypeCount() - 1,
        // so the five TYPE_ constants must fall in 0..4. Adding a row type means raising this
        // count as well.
        return 5;
    }

    /**
     * 老师评论
     */
    static class TeacherCommentHolder extends CommentShowHolder {
        private TextView teacherTitle;
        private TextView teacherDate;
        private TextView teacherContent;
    }

    /**
     * 学生评论
     */
    static class StudentCommentHolder extends CommentShowHolder {
        private TextView studentStar;
        private TextView studentDate;
        private TextView studentContent;
        private StarCommentView starView;
    }

    /**
     * 评论数量
     */
    static class MoreCommentHolder extends CommentShowHolder {
        private TextView commentNum;
    }

    /**
     * 添加评论
     */
    static class AddCommentHolder extends CommentShowHolder {
        private TextView addDate;
        private TextView addContent;
    }

    /**
     * 评论分割
     */
    static class DivideHolder extends CommentShowHolder {
    }

    /**
     * An empty base type that lets BaseListAdapter hold any of the five holder kinds. The casts in
     * initItemView rely on createViewHolder having built the subclass for the same typeShow.
     */
    public static class CommentShowHolder {
    }
}
