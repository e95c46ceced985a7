/*
 * Ranking-list adapter with three row kinds chosen by each RankVO's typeShow: a section title, a
 * ranked teacher and a more row. It supplies the BaseListAdapter hooks that create a holder,
 * inflate the row layout, find its child views and bind data. Teacher rows also adjust their top
 * and bottom dividers based on the neighbouring rows, so consecutive teachers look like one
 * indented group.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.RankVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 排行榜适配器
 */
public class TransitionRankAdapter extends BaseListAdapter<RankVO, TransitionRankAdapter.ViewHolder> {

    /** 分割线左边距离 */
    private final int dividerLeftMargin = DensityUtil.dip2px(context, 12);
    /**
     * Field initializers run after the superclass constructor, so these conversions read the
     * inherited context field only once that constructor has finished.
     */
    private final int lastDividerHeight = DensityUtil.dip2px(context, 1);
    private final int dividerHeight = DensityUtil.dip2px(context, 0.5);

    public TransitionRankAdapter(Context context, ArrayList<RankVO> baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    public int getItemViewType(int position) {
        // ListView needs every returned type to be below getViewTypeCount, so typeShow values must
        // lie in 0 to 2.
        return items.get(position).typeShow;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    protected ViewHolder createViewHolder(RankVO vo) {
        // Type 2 has no case here; initItemView and bindItemView also do nothing for it.
        ViewHolder holder = null;
        switch (vo.typeShow) {
            case RankVO.TYPE_TITLE:
                holder = new TitleViewHolder();
                break;
            case RankVO.TYPE_TEACHER:
                holder = new TeacherViewHolder();
                break;
        }
        return holder;
    }

    @Override
    protected void initItemView(ViewHolder viewHolder, View view, RankVO vo) {
        // The holder passed in must match the row type, since each case casts it to the holder
        // that createViewHolder made for that type.
        switch (vo.typeShow) {
            case RankVO.TYPE_TITLE:
                TitleViewHolder vhTitle = (TitleViewHolder) viewHolder;
                vhTitle.titleText = (TextView) view.findViewById(R.id.tvTitle);
                break;
            case RankVO.TYPE_TEACHER:
                TeacherViewHolder vhTeacher = (TeacherViewHolder) viewHolder;
                vhTeacher.rankText = (TextView) view.findViewById(R.id.tvRank);
                vhTeacher.rankIcon = (ImageView) view.findViewById(R.id.ivRank);
                vhTeacher.avatarImage = (ImageView) view.findViewById(R.id.ivAvatar);
                vhTeacher.nameText = (TextView) view.findViewById(R.id.tvName);
                vhTeacher.flagNumText = (TextView) view.findViewById(R.id.tvFlagNum);
                vhTeacher.dividerTop = view.findViewById(R.id.vDivideTop);
                vhTeacher.dividerBottom = view.findViewById(R.id.vDivideBottom);
                break;
        }
    }

    @Override
    protected View createItemView(Context context, RankVO vo) {
        View view = null;
        switch (vo.typeShow) {
            case RankVO.TYPE_TITLE:
                view = View.inflate(this.context, R.layout.list_item_rank_title, null);
                break;
            case RankVO.TYPE_TEACHER:
                view = View.inflate(this.context, R.layout.list_item_rank_teacher, null);
                break;
            case RankVO.TYPE_MORE:
                view = View.inflate(this.context, R.layout.list_item_rank_more, null);
                break;
        }
        return view;
    }

    @Override
    protected void bindItemView(ViewHolder viewHolder, RankVO vo, int position) {
        switch (vo.typeShow) {
            case RankVO.TYPE_TITLE:
                TitleViewHolder vhTitle = (TitleViewHolder) viewHolder;
                vhTitle.titleText.setText(vo.topTitle);
                break;
            case RankVO.TYPE_TEACHER:
                TeacherViewHolder vhTeacher = (TeacherViewHolder) viewHolder;
                // Rank 1 shows the icon instead of a number. Other ranks show the number as text,
                // for example 3 becomes "3", and clear any background.
                if (vo.rank == 1) {
                    vhTeacher.rankText.setText(null);
                    vhTeacher.rankText.setVisibility(View.GONE);
                    vhTeacher.rankIcon.setVisibility(View.VISIBLE);
                } else {
                    vhTeacher.rankIcon.setVisibility(View.GONE);
                    vhTeacher.rankText.setVisibility(View.VISIBLE);
                    vhTeacher.rankText.setText("" + vo.rank);
                    vhTeacher.rankText.setBackgroundResource(0);
                }
                // context must be a BaseActivity here; its bLoadingLvImage flag and the list view
                // are passed to the loader along with a 120x120 thumbnail URL.
                AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(vo.teacherHeadPic, 120, 120),
                        vhTeacher.avatarImage, listView,
                        ((BaseActivity) context).bLoadingLvImage, true,
                        MyApplication.getInstance().getDefaultAvatar());
                vhTeacher.nameText.setText(vo.teacherName);
                vhTeacher.flagNumText.setText(vo.rankData);

                LinearLayout.LayoutParams params;
                // A teacher that follows another teacher hides its top divider, leaving only the
                // previous row's bottom divider between them. This reads the previous item, so a
                // teacher row expects a row before it.
                if (items.get(position - 1).typeShow == RankVO.TYPE_TEACHER) {
                    vhTeacher.dividerTop.setVisibility(View.GONE);
                } else {
                    vhTeacher.dividerTop.setVisibility(View.VISIBLE);
                    params = (LinearLayout.LayoutParams) vhTeacher.dividerTop.getLayoutParams();
                    params.leftMargin = 0;
                    vhTeacher.dividerTop.setLayoutParams(params);
                }
                params = (LinearLayout.LayoutParams) vhTeacher.dividerBottom.getLayoutParams();
                // Bottom divider: indented 12dp and 0.5dp high when another teacher follows;
                // otherwise flush left, 1dp high on the very last row and 0.5dp elsewhere.
                if ((position + 1) < items.size()
                        && items.get(position + 1).typeShow == RankVO.TYPE_TEACHER) {
                    params.leftMargin = dividerLeftMargin;
                    params.height = dividerHeight;
                } else {
                    params.leftMargin = 0;
                    if (position == (items.size() - 1)) {
                        params.height = lastDividerHeight;
                    } else {
                        params.height = dividerHeight;
                    }
                }
                // For the rows [title, teacher A, teacher B, more], A shows a flush top divider
                // and an indented thin bottom one, while B hides its top divider and gets a flush
                // thin bottom one.
                vhTeacher.dividerBottom.setLayoutParams(params);
                break;
        }
    }

    /**
     * Holder for title rows; only the title text view is cached.
     */
    static class TitleViewHolder extends ViewHolder {

        private TextView titleText;

        private TitleViewHolder() {}
    }

    /**
     * Holder for teacher rows, filled in initItemView and read in bindItemView.
     */
    static class TeacherViewHolder extends ViewHolder {

        private TextView rankText;
        private ImageView rankIcon;
        private ImageView avatarImage;
        private TextView nameText;
        private TextView flagNumText;
        private View dividerTop;
        private View dividerBottom;

        private TeacherViewHolder() {}
    }

    /**
     * Empty common base so the generic adapter can hold either holder type.
     */
    public static class ViewHolder {}
}
