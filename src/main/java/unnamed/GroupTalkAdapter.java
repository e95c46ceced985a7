/*
 * Lists group chats with an avatar, name, description, today's message-count text and member
 * count. It does this by filling BaseListAdapter's hooks: createItemView inflates one shared
 * layout, createViewHolder and initItemView capture its child views into a GroupTalkHolder, and
 * bindItemView writes a GroupTalkVO into them. The avatar is loaded through the shared
 * AsyncImgLoadEngine together with the PullListView. The context must therefore be a BaseActivity,
 * whose bLoadingLvImage flag is read on each bind.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 群聊适配器
 */
public class GroupTalkAdapter extends BaseListAdapter<GroupTalkVO, GroupTalkAdapter.GroupTalkHolder> {

    public GroupTalkAdapter(Context context, ArrayList<GroupTalkVO> baseVOs, PullListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected GroupTalkHolder createViewHolder(GroupTalkVO vo) {
        return new GroupTalkHolder();
    }

    @Override
    protected void initItemView(GroupTalkHolder viewHolder, View view, GroupTalkVO vo) {
        GroupTalkHolder myViewHolder = viewHolder;
        myViewHolder.avatar = (RoundAngleImageView) view.findViewById(R.id.iv_avatar);
        myViewHolder.groupTitle = (TextView) view.findViewById(R.id.tv_grouptalk_title);
        myViewHolder.groupContent = (TextView) view.findViewById(R.id.tv_grouptalk_content);
        myViewHolder.messageCount = (TextView) view.findViewById(R.id.tv_message);
        myViewHolder.memberCount = (TextView) view.findViewById(R.id.tv_member);
        // Keeps the row's root view in the holder alongside its child views.
        myViewHolder.itemView = view;
    }

    @Override
    protected View createItemView(Context context, GroupTalkVO vo) {
        return View.inflate(this.context, R.layout.list_item_group_talk, null);
    }

    @Override
    protected void bindItemView(GroupTalkHolder viewHolder, GroupTalkVO vo, int position) {
        // Requests a 120 by 120 thumbnail of the group picture. The cast throws ClassCastException
        // if the context is not a BaseActivity.
        AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(vo.groupHeadPic, 120, 120), viewHolder.avatar, listView, Boolean.valueOf(((BaseActivity)context).bLoadingLvImage),Boolean.valueOf(true), MyApplication.getInstance().getDefaultAvatar());
        viewHolder.groupTitle.setText(vo.groupName);
        viewHolder.groupContent.setText(vo.description);
        viewHolder.messageCount.setText(vo.todayMsgCountText);
        // userCount is turned into a string before it is passed as the format argument of
        // group_talk_user_count, so that resource must use a string placeholder.
        viewHolder.memberCount.setText(context.getString(R.string.group_talk_user_count, vo.userCount+""));
    }

    class GroupTalkHolder {
        private View itemView;
        private RoundAngleImageView avatar;
        private TextView groupTitle;
        private TextView groupContent;
        private TextView messageCount;
        private TextView memberCount;
    }
}
