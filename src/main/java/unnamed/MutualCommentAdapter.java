/*
 * Renders MutualCommentVO items as rows of an interaction-rating list, and reuses inflated rows
 * through a MutualCommentViewHolder kept in the view tag. Each bind shows a date header for the
 * first row or for any item with a courseDate. It then picks either a course icon with the course
 * title (type 2) or a teacher avatar with the teacher's name (any other type), and fills in the
 * time range and status text. Tapping a row opens the course comment screen for that item's
 * courseID.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.course.MutualCommentActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.MutualCommentVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 互动评价Adapter
 */
public class MutualCommentAdapter extends BaseAdapter {

    private ArrayList<MutualCommentVO> datas; // ListView数据源
    private BaseActivity activity;       // Activity上下文
    private PullListView listView;  // ListView 对象

    /**
     * Accepts only a MutualCommentActivity but stores it as a BaseActivity, which covers what
     * getView needs: a Context for inflation and the bLoadingLvImage value for image loading.
     */
    public MutualCommentAdapter(MutualCommentActivity context, ArrayList<MutualCommentVO> mDatas, PullListView mListView) {
        this.activity = context;
        this.datas = mDatas;
        this.listView = mListView;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list contents move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MutualCommentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MutualCommentViewHolder();
            convertView = View.inflate(activity, R.layout.item_list_mutualcomment, null);

            viewHolder.llTimeTitle = (LinearLayout) convertView.findViewById(R.id.ll_time_title);
            viewHolder.tvTitleTime = (TextView) convertView.findViewById(R.id.tv_title_time);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.rlStatus = (RelativeLayout) convertView.findViewById(R.id.rl_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MutualCommentViewHolder) convertView.getTag();
        }

        // Reset on every bind and never made visible here, so the status block stays hidden but
        // still takes up its layout space.
        viewHolder.rlStatus.setVisibility(View.INVISIBLE);
        final MutualCommentVO vo = datas.get(position);
        //日期
        viewHolder.llTimeTitle.setVisibility(View.GONE);
        // The header is hidden first, then shown for position 0 or a non-empty courseDate.
        // Position 0 with an empty date shows the header with empty text, while later rows with an
        // empty date drop it.
        if (position == 0 || !StringUtil.isEmpty(vo.courseDate)) {
            viewHolder.llTimeTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitleTime.setText(vo.courseDate);
        }
        // Type 2 uses the fixed bk drawable and the course title, and every other value loads the
        // teacher's head picture with default_avatar as the fallback.
        if (vo.type == 2) {
            viewHolder.ivIcon.setImageResource(R.drawable.bk);
            viewHolder.tvTitle.setText(vo.courseTitle);
        }else {
            //老师头像
            AsyncImgLoadEngine.getInstance().displayImageRes(vo.teacherHeadPic, viewHolder.ivIcon, listView, activity.bLoadingLvImage, true, R.drawable.default_avatar);
            viewHolder.tvTitle.setText(vo.teacherName);

        }
        //时间
        viewHolder.tvTime.setText(vo.timeRegion);
        viewHolder.tvStatus.setText(vo.statusText);
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {

            String emptyText = "";

            @Override
            public void onClick(View v) {
                // The 2 is passed unchanged to the launcher along with the captured item's
                // courseID, and the listener is recreated on each bind so it never refers to a
                // recycled row's old item.
                ActivityLauncher.openCourseCommentDefault(activity, 2, vo.courseID);
            }
        });
        return convertView;
    }

    static class  MutualCommentViewHolder {
        LinearLayout llTimeTitle;
        TextView tvTitleTime;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvStatus;
        ImageView ivStatus;
        TextView tvTime;
        RelativeLayout rlItem;
        RelativeLayout rlStatus;

        /**
         * Private, yet the enclosing adapter can still call it, because Java lets an outer class
         * use the private members of its nested classes.
         */
        private MutualCommentViewHolder() {}
    }
}
