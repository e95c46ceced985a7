/*
 * Lists group announcements, each row showing a title and a digest, by filling the hooks of
 * BaseListAdapter. createItemView inflates the row layout, createViewHolder and initItemView build
 * a holder for the row's two TextViews, and bindItemView copies a VO's title and digest into it.
 * Every row uses the same layout, so the VO passed to the creation hooks is not read.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.vo.AnncVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 群公告适配器
 */
public class AnnouncementAdapter extends BaseListAdapter<AnncVO, AnnouncementAdapter.AnnouncementHolder> {

    public AnnouncementAdapter(Context context, ArrayList<AnncVO> baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected AnnouncementHolder createViewHolder(AnncVO vo) {
        return new AnnouncementHolder();
    }

    @Override
    protected void initItemView(AnnouncementHolder viewHolder, View view, AnncVO vo) {
        AnnouncementHolder myViewHolder = viewHolder;
        myViewHolder.digest = (TextView) view.findViewById(R.id.tv_group_notice_desc);
        myViewHolder.title = (TextView) view.findViewById(R.id.tv_group_notice_title);
    }

    @Override
    protected View createItemView(Context context, AnncVO vo) {
        // Inflates with the adapter's own context field rather than the context argument.
        return View.inflate(this.context, R.layout.list_item_group_notice, null);
    }

    @Override
    protected void bindItemView(AnnouncementHolder viewHolder, AnncVO vo, int position) {
        viewHolder.title.setText(vo.title);
        viewHolder.digest.setText(vo.digest);
    }

    public static class AnnouncementHolder {
        private TextView title;
        private TextView digest;
    }
}
