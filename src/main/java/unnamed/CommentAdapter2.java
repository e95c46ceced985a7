/*
 * Binds a list of CommentVONew objects to comment rows for a PullListView, and reuses each
 * inflated row through a CommentViewHolder kept in the view's tag. getView fills in the avatar,
 * nickname, an optional quote block, the comment text and a timestamp. It also wires two taps: the
 * avatar opens the commenter's contact detail, and the comment text hands the item and its
 * position to the OnCommentReplyListener supplied by the caller. The Context must be a
 * BaseActivity, because both avatar loading and the avatar click cast it to one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CommentVONew;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.List;

/**
 * 评论adatper
 */
public class CommentAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Assigned by reference, not copied, so the adapter reads the caller's list directly and sees
     * its later changes once the adapter is notified.
     */
    private List<CommentVONew> comments;
    /**
     * Used only as an argument to the image loader with each avatar view.
     */
    private PullListView listView;
    /**
     * onReply is invoked without a null check, so this must be non-null whenever comment text can
     * be tapped.
     */
    private OnCommentReplyListener listener;


    public CommentAdapter2(Context context, List<CommentVONew> commentvos, PullListView listview, OnCommentReplyListener listener) {
        this.comments = commentvos;
        this.listView = listview;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated, its child
        // views are looked up once, and they are cached in the tag so later binds skip
        // findViewById.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_comment, null);

            holder.headImg = (ImageView) convertView.findViewById(R.id.item_list_blogdetail_comment_headImg);
            holder.nickName = (TextView) convertView.findViewById(R.id.item_list_blogdetail_comment_nickNameTxt);
            holder.quoteLayout = (LinearLayout) convertView.findViewById(R.id.item_list_blogdetail_comment_yinyongll);
            holder.quoteTitle = (TextView) convertView.findViewById(R.id.yinyongTxt);
            holder.quoteText = (TextView) convertView.findViewById(R.id.yinyongTxt2);
            holder.replyText = (TextView) convertView.findViewById(R.id.item_list_blogdetail_comment_replyTxt);
            holder.createTime = (TextView) convertView.findViewById(R.id.item_list_blogdetail_comment_createtimeTxt);
            convertView.setTag(holder);

        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        if (comments != null && comments.size() > 0) {
            final CommentVONew commentVO = comments.get(position);
            // 设置用户头像
            if (!StringUtil.isEmpty(commentVO.userHeadPic)) {
                // Requests a 120 by 120 thumbnail URL rather than the full picture, with the
                // default head icon as the fallback resource.
                String url = BitmapUtil.getThumbnailUrl(commentVO.userHeadPic, 120, 120);
                // Throws ClassCastException if the adapter was built with a Context that is not a
                // BaseActivity.
                BaseActivity ba = (BaseActivity) context;
                AsyncImgLoadEngine.getInstance().displayImageRes(url, holder.headImg, listView, ba.bLoadingLvImage, true, R.drawable.icon_user_head_icon_default);
            } else
                holder.headImg.setImageResource(R.drawable.icon_user_head_icon_default);

            // 用户昵称设置
            if (!StringUtil.isEmpty(commentVO.userName))
                holder.nickName.setText(commentVO.userName);
            else
                holder.nickName.setText("");



            //引用
            if (commentVO.haveQuoteComment == 1) {
                holder.quoteLayout.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(commentVO.quoteCommentTitle))
                    holder.quoteTitle.setText(commentVO.quoteCommentTitle);
                else
                    holder.quoteTitle.setText("");
                if (!StringUtil.isEmpty(commentVO.quoteCommentText))
                    holder.quoteText.setText(commentVO.quoteCommentText);
                else
                    holder.quoteText.setText("");
            } else {
                // Hiding the block is enough for rows without a quote, since the quote texts may
                // still hold a recycled row's values but are not visible.
                holder.quoteLayout.setVisibility(View.GONE);
            }

            // 评论
            if (!StringUtil.isEmpty(commentVO.commentText))
                holder.replyText.setText(commentVO.commentText);
            else {
                // Each text field is written in both branches, so a recycled row never shows the
                // previous item's text.
                holder.replyText.setText("");
            }
            // 评论日期
            String time = "";
            if (!StringUtil.isEmpty(commentVO.commentDate)) {
                time = commentVO.commentDate;
            }
            // Date and time are joined with two spaces: date D and time T give "D  T", a time
            // alone gives "  T" with leading spaces, and neither leaves the field empty.
            if (!StringUtil.isEmpty(commentVO.commentTime)) {
                time = time + "  " + commentVO.commentTime;
            }
            if (!StringUtil.isEmpty(time)) {
                holder.createTime.setText(time);
            } else {
                holder.createTime.setText("");
            }
            // Listeners are replaced on every bind, so they capture the current commentVO and
            // position rather than those of the row's earlier item.
            holder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openContactDetail((BaseActivity) context, commentVO.contactID);
                }
            });
            holder.replyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bound item together with its adapter position so the listener
                    // knows which comment the reply targets.
                    listener.onReply(commentVO, position);
                }
            });

        }

        return convertView;
    }

    /**
     * Holds the cached child views of one inflated row, and as an inner class it keeps a reference
     * to its adapter instance.
     */
    class CommentViewHolder {
        ImageView headImg;
        TextView nickName;
        LinearLayout quoteLayout;
        TextView quoteTitle;
        TextView quoteText;
        TextView replyText;
        TextView createTime;
    }

    public interface OnCommentReplyListener {
        void onReply(CommentVONew v, int position);
    }
}
