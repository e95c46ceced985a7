/*
 * Drives a teacher search list that mixes three row kinds chosen by TeacherSearchedVO.viewType: 0
 * is a group header, 1 a no-results tip and 2 a teacher row. The kind decides which layout
 * createItemView inflates, which views initItemView stores in the shared TeacherViewHolder, and
 * what bindItemView fills. getItemViewType and getViewTypeCount report these kinds to the list, so
 * rows are reused only for items of the same kind. The class extends the raw BaseListAdapter, so
 * every hook casts its Object arguments.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherSearchedVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * Description: 老师搜索适配器
 */
public class TeacherSearchAdapter extends BaseListAdapter {
    public TeacherSearchAdapter(Context context, ArrayList baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected void initItemView(Object holder_, View convertView, Object vo_) {
        TeacherViewHolder holder = (TeacherViewHolder) holder_;
        TeacherSearchedVO vo = (TeacherSearchedVO) vo_;

        // Only the fields for the row's kind are looked up. Kind 1 has no bound views, so its
        // holder stays empty.
        switch (vo.viewType) {
            case 0:
                holder.headTitleView = (TextView) convertView.findViewById(R.id.headTitleView);
                break;
            case 2:
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatarView);
                holder.sexView = (ImageView) convertView.findViewById(R.id.sexView);
                holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                holder.subjectView = (TextView) convertView.findViewById(R.id.subjectView);
                holder.separatorLine = convertView.findViewById(R.id.sepLine);
                break;
        }
    }

    @Override
    protected View createItemView(Context c, Object vo_) {
        View convertView = null;
        TeacherSearchedVO vo = (TeacherSearchedVO) vo_;
        // Any viewType other than 0, 1 or 2 leaves convertView null, and null is returned.
        switch (vo.viewType) {
            case 0:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_head_titile, null);
                break;
            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searched_none_tip, null);
                break;
            case 2:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searched_teacher, null);
                break;
        }
        return convertView;
    }

    @Override
    protected void bindItemView(Object holder_, Object vo_, int position) {
        TeacherViewHolder holder = (TeacherViewHolder) holder_;
        TeacherSearchedVO vo = (TeacherSearchedVO) vo_;
        switch (vo.viewType) {
            case 0:
                holder.headTitleView.setText(vo.groupTitle);
                break;
            case 2:
                // 设置老师头像
                BaseActivity act = (BaseActivity) context;
                // The cast above requires context to be a BaseActivity. Its bLoadingLvImage flag
                // is passed to the image engine together with the list view, and the thumbnail URL
                // is built for 120 by 120 with icon_user_head_icon_default passed as the resource.
                AsyncImgLoadEngine.getInstance().displayImageRes(
                        BitmapUtil.getThumbnailUrl(
                                vo.teacherHeadPic, 120,
                                120), holder.avatarView, listView,
                        act.bLoadingLvImage, true, R.drawable.icon_user_head_icon_default);
                // 设置老师性别头像
                if (vo.sex == 1) {
                    holder.sexView.setImageResource(R.drawable.man);
                } else if (vo.sex == 2) {
                    holder.sexView.setImageResource(R.drawable.woman);
                } else {
                    // Sex values other than 1 and 2 clear the icon, so a reused row does not show
                    // the previous teacher's symbol.
                    holder.sexView.setImageDrawable(null);
                }
                // 设置老师名称和教授科目
                holder.nameView.setText(vo.teacherName);
                holder.subjectView.setText(vo.subjects);
                // 设置分割线
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.separatorLine.getLayoutParams();
                if (vo.isGroupLast) {//该组的最后一位
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(DensityUtil.dip2px(context, 15), 0, 0, 0);
                }
                // Setting the params back on the view is what makes the changed margins take
                // effect.
                holder.separatorLine.setLayoutParams(layoutParams);
                break;
        }
    }

    @Override
    protected Object createViewHolder(Object vo) {
        return new TeacherViewHolder();
    }

    @Override
    public int getItemViewType(int position) {
        TeacherSearchedVO vo = (TeacherSearchedVO) getItem(position);
        return vo.viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public static class TeacherViewHolder {
        public ImageView avatarView;
        public ImageView sexView;
        public TextView nameView;
        public TextView subjectView;
        public TextView headTitleView;
        public View separatorLine;
    }
}
