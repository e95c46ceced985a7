/*
 * Binds a list of CommentUser records into chat-bubble rows, one row per comment. getView reuses
 * each inflated row through the CommentViewHolder stored as the view's tag, then restyles the row
 * on every bind. Rows whose user id matches the logged-in user get the blue bubble and a fixed "我"
 * label; other rows get the white bubble and the student name. Comment and appended text go
 * through EmoticonHelper, and each tag string becomes a chip inside an AutoLineBreakLayout.
 * Avatars load through the shared AsyncImgLoadEngine instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CommentUser;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RatingView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentAdapter extends BaseAdapter {
    private PullListView listView;
    private Context context;
    private List<CommentUser> comments = new ArrayList<>();
    private AsyncImgLoadEngine imageLoader;

    /**
     * The caller's list is stored as given, not copied. getCount, getItem and every bind read that
     * same list, so later changes to it show up on the next refresh of the list.
     */
    public CommentAdapter(Context context, PullListView listview, List<CommentUser> commentTagVos) {
        this.context = context;
        this.listView = listview;
        this.comments = commentTagVos;
        imageLoader = AsyncImgLoadEngine.getInstance();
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
        // The id is just the position, so an item's id changes when comments are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // Views are found once per inflated row and kept in the holder, so a recycled row skips
        // both inflation and the findViewById lookups.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lesstion_feedback_chat_left_new, null);
            // 气泡背景
            holder.chatBackground = (LinearLayout) convertView.findViewById(R.id.chat_pop_bg);
            // 头像
            holder.iconView = (RoundAngleImageView) convertView.findViewById(R.id.icon);
            // 显示用户名
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            // 我的昵称
            holder.myNameView = (TextView) convertView.findViewById(R.id.my_name);

            // 评价星级
            holder.ratingView = (RatingView) convertView.findViewById(R.id.star);
            // 显示标签
            holder.labelsLayout = (AutoLineBreakLayout) convertView.findViewById(R.id.labels);
            // 文字评价
            holder.contentView = (TextView) convertView.findViewById(R.id.conment);
            // 追加评价
            holder.appendView = (TextView) convertView.findViewById(R.id.appendConment);
            // 底部留白
            holder.emptyBottomView = (TextView) convertView.findViewById(R.id.empty_bottom);

            holder.lineView = (View) convertView.findViewById(R.id.line);
            // The separator's layout background is captured once as a ConstantState. This lets
            // rows of other users restore it after a self row has painted it a solid color.
            // newDrawable gives each restore its own drawable instance. If the layout gives the
            // line no background, this is null and restored rows get none.
            holder.lineDefaultBackground = holder.lineView.getBackground() == null ? null : holder.lineView.getBackground().getConstantState();

            // 外围布局
            holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.lin_parent);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // 说话者为自己的时候
        if (("" + comments.get(position).userID).equals(MyApplication.getInstance().getUserInfo().userID)) {
            holder.nameView.setVisibility(View.GONE);
            holder.myNameView.setVisibility(View.VISIBLE);
            holder.myNameView.setText("我");
            holder.myNameView.setBackgroundResource(R.drawable.feedback_blue_bg);
            holder.chatBackground.setBackgroundResource(R.drawable.chat_blue_bg);
            holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.black_90));
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.myNameView.setVisibility(View.GONE);
            holder.nameView.setText(comments.get(position).studentName);
            holder.chatBackground.setBackgroundResource(R.drawable.chat_white_bg);
            // Undoes the black_90 color a self row may have left on this recycled separator.
            holder.lineView.setBackgroundDrawable(holder.lineDefaultBackground == null ? null : holder.lineDefaultBackground.newDrawable());
        }

        // Only the last row shows the bottom spacer; with 5 comments, only position 4 gets it.
        if (position == comments.size() - 1) {
            holder.emptyBottomView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyBottomView.setVisibility(View.GONE);
        }

        // default_head_square_64 is passed along with the URL and the view, so the loader has a
        // local head image to use for this row.
        imageLoader.loadImage(comments.get(position).headPic, holder.iconView, R.drawable.default_head_square_64, null);

        // The rating is reset to visible and rebound on every row, so a recycled row never shows
        // the previous comment's score.
        holder.ratingView.setVisibility(View.VISIBLE);
        holder.ratingView.setRate(comments.get(position).commentScore);// 评级

        // The separator shows when there is comment text, or when the text is empty but an
        // appended comment exists. It is hidden only when both are empty.
        if (!StringUtils.isEmpty(comments.get(position).commentText)) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(EmoticonHelper.getEmoticonText(context, comments.get(position).commentText));
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
            if(StringUtils.isEmpty(comments.get(position).commentAppend)){
                holder.lineView.setVisibility(View.GONE);
            }else{
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }

        if (!StringUtils.isEmpty(comments.get(position).commentAppend)) {
            holder.appendView.setVisibility(View.VISIBLE);
            // The colored span runs from 0 through the first ':'. That colon is inside the fixed
            // prefix, so the span always covers "追加评价:" (5 chars) whatever the appended text
            // contains. Emoticons are substituted after the span is set.
            final String appendComment = "追加评价:  " + comments.get(position).commentAppend;
            SpannableString spannableString = new SpannableString(appendComment);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_2897f2)), 0, appendComment.indexOf(":") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.appendView.setText(EmoticonHelper.getEmoticonText(context, spannableString));
        } else {
            holder.appendView.setVisibility(View.GONE);
        }

        // tagList has to be non-null because size() is called on it. Old chips are removed before
        // new ones are added, so a recycled row does not pile up tags. For example, 3 tags give 3
        // inflated feedback_lables chips, each with 8dp spacing on both axes.
        int tagSize = comments.get(position).tagList.size();
        if (tagSize > 0) {
            int horizontal_spacing = DensityUtil.dip2px(context, 8);
            int vertical_spacing = DensityUtil.dip2px(context, 8);
            holder.labelsLayout.removeAllViews();
            holder.labelsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tagSize; i++) {
                LinearLayout item_label = (LinearLayout) View.inflate(context, R.layout.feedback_lables, null);
                TextView tv_label = (TextView) item_label.findViewById(R.id.tv_commentTag);
                tv_label.setText(comments.get(position).tagList.get(i));
                holder.labelsLayout.addView(item_label, new AutoLineBreakLayout.LayoutParams(AutoLineBreakLayout.LayoutParams.WRAP_CONTENT, AutoLineBreakLayout.LayoutParams.WRAP_CONTENT, horizontal_spacing,
                        vertical_spacing));
            }
        } else {
            holder.labelsLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's views, plus the separator's original background state used to restore it.
     */
    class CommentViewHolder {
        LinearLayout chatBackground;
        LinearLayout parentLayout;
        RoundAngleImageView iconView;
        TextView nameView;
        TextView myNameView;
        RatingView ratingView;
        AutoLineBreakLayout labelsLayout;

        TextView contentView;
        TextView appendView;
        TextView emptyBottomView;
        View lineView;
        Drawable.ConstantState lineDefaultBackground;
    }

}
