/*
 * Binds SilkFlagVO entries into list rows showing a student's avatar, name with hours studied,
 * grade, school, an emoticon-rendered comment and a flag control. The flag control is visible only
 * when the entry's studentID matches the logged-in user's userID from MyApplication. Its clicks
 * are forwarded, with the row position and item, to an optional OnItemActionListener registered
 * through setActionListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.SilkFlagVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

public class SilkFlagAdapter extends BaseListAdapter<SilkFlagVO, SilkFlagAdapter.SilkFlagViewHolder> {

    /**
     * Read at click time, so a listener set after rows are bound still receives clicks; while it
     * is null, clicks do nothing.
     */
    private OnItemActionListener actionListener;

    static class SilkFlagViewHolder {
        private ImageView avatarView;
        private TextView flagView;
        private TextView nameView;
        private TextView gradeView;
        private TextView schoolView;
        private TextView commentView;

    }

    public SilkFlagAdapter(Context context, ArrayList<SilkFlagVO> baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected SilkFlagViewHolder createViewHolder(SilkFlagVO vo) {
        return new SilkFlagViewHolder();
    }

    @Override
    protected void initItemView(SilkFlagViewHolder viewHolder, View view, SilkFlagVO vo) {
        viewHolder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        viewHolder.flagView = (TextView) view.findViewById(R.id.tv_pennants_silkflag);
        viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
        viewHolder.gradeView = (TextView) view.findViewById(R.id.tv_grade);
        viewHolder.schoolView = (TextView) view.findViewById(R.id.tv_school);
        viewHolder.commentView = (TextView) view.findViewById(R.id.tv_silk_flag_comment);
    }

    @Override
    protected View createItemView(Context c, SilkFlagVO vo) {
        View root_view = View.inflate(context, R.layout.list_item_silk_flag, null);

        return root_view;
    }

    @Override
    protected void bindItemView(SilkFlagViewHolder viewHolder, SilkFlagVO vo, int position) {
        // The avatar thumbnail URL asks for 70dp by 70dp converted to pixels, with default_avatar
        // passed as the placeholder resource.
        AsyncImgLoadEngine.getInstance().loadImage(
                BitmapUtil.getThumbnailUrl(vo.studentHeadPic, DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 70)),
                viewHolder.avatarView,
                R.drawable.default_avatar,
                null);
        // With finishCourseCount 12, the student name is followed by " (已学习12小时)".
        viewHolder.nameView.setText(vo.studentName + new StringBuilder(" (已学习").append(vo.finishCourseCount).append("小时)").toString());
        // Grade and school are hidden when empty. Visibility is set in both branches so a reused
        // row does not keep an earlier item's state.
        if (StringUtil.isEmpty(vo.gradeName)) {
            viewHolder.gradeView.setVisibility(View.GONE);
        } else {
            viewHolder.gradeView.setText(vo.gradeName);
            viewHolder.gradeView.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isEmpty(vo.school)) {
            viewHolder.schoolView.setVisibility(View.GONE);
        } else {
            // The school gets a trailing "·" only when a grade is also present, so school S with
            // grade G shows "S·".
            if (StringUtil.isEmpty(vo.gradeName)) {
                viewHolder.schoolView.setText(vo.school);
            } else {
                viewHolder.schoolView.setText(vo.school + "·");
            }
            viewHolder.schoolView.setVisibility(View.VISIBLE);
        }

        viewHolder.commentView.setText(EmoticonHelper.getEmoticonText(context, vo.content));

        // the flag is only shown on the current user's own entries
        String currentUserId;
        // Missing user info yields an empty id. A null userID hides the flag before contentEquals
        // could be called on null.
        if (MyApplication.getInstance().getUserInfo() == null) {
            currentUserId = "";
        } else {
            currentUserId = MyApplication.getInstance().getUserInfo().userID;
        }
        if (currentUserId == null) {
            viewHolder.flagView.setVisibility(View.GONE);
        } else if (currentUserId.contentEquals(vo.studentID + "")) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flagView.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so the captured position and vo always refer
        // to the item currently in this row.
        viewHolder.flagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (actionListener != null) {
                    actionListener.onItemAction(position, vo);
                }
            }
        });
    }

    /**
     * Callback for taps on the flag control, receiving the bound position and item.
     */
    public interface OnItemActionListener {

        void onItemAction(int position, SilkFlagVO vo);
    }

    public void setActionListener(OnItemActionListener listener) {
        actionListener = listener;
    }


}
