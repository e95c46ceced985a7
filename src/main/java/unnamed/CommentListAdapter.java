/*
 * Lists student comments with an avatar, name, comment text and an optional appended comment.
 * getView recycles rows through a CommentItemHolder kept in the view tag and loads the avatar
 * thumbnail through the shared AsyncImgLoadEngine. It clears or hides each field whose value is
 * empty, so a recycled row never shows text from its previous item. The context must be a
 * BaseActivity, because its bLoadingLvImage flag is passed to the image engine.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.StudentCommentVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private List<StudentCommentVO> comments;
    private PullListView listView;
	private Context context;
	public CommentListAdapter(Context context,List<StudentCommentVO> studentCommentVOs,PullListView listview) {
		comments=studentCommentVOs;
		this.listView = listview;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemHolder holder;
		if (convertView == null) {
			holder = new CommentItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_allcomment, null);
			holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.studentName = (TextView) convertView
					.findViewById(R.id.tv_studentname);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.tv_studentcomment);
			holder.appendContent= (TextView) convertView
					.findViewById(R.id.tv_studentrecomment);
			convertView.setTag(holder);
		} else {
			holder = (CommentItemHolder) convertView.getTag();
		}
		if (comments != null && comments.size() > 0) {
			if (!StringUtil.isEmpty(comments.get(position).studentHeadPic)) {
                // This cast throws ClassCastException if the adapter was built with any other
                // Context.
                BaseActivity ba = ((BaseActivity)this.context);
                // Requests a 120 by 120 thumbnail URL for the head picture. It passes the engine
                // the PullListView, the activity's bLoadingLvImage flag and the application's
                // default avatar as the fallback image.
                AsyncImgLoadEngine.getInstance().displayImage(BitmapUtil.getThumbnailUrl(comments.get(position).studentHeadPic, 120, 120), holder.headView, listView, Boolean.valueOf(ba.bLoadingLvImage),Boolean.valueOf(true), MyApplication.getInstance().getDefaultAvatar());
			} else {
				// An empty or null head picture shows the bundled default avatar directly, without
				// calling the engine.
				holder.headView.setImageResource(R.drawable.default_avatar);
			}
			if (!StringUtil.isEmpty(comments.get(position).studentName)) {
				holder.studentName.setText(comments.get(position).studentName);
			}else {
				holder.studentName.setText("");
			}
			if (!StringUtil.isEmpty(comments.get(position).studentCommentContent)) {
				// A non-empty comment gets the parent-review label as a prefix, e.g. "Good"
				// becomes "[家长评价] Good".
				holder.commentContent.setText("[家长评价] "+comments.get(position).studentCommentContent);
			}else {
				holder.commentContent.setText("");
			}

			if(!StringUtil.isEmpty(comments.get(position).studentCommentAppendContent)){
				holder.appendContent.setVisibility(View.VISIBLE);
				holder.appendContent.setText("[追加评价] " + comments.get(position).studentCommentAppendContent);
			}
			else
			{
				// GONE rather than INVISIBLE, so a row without an appended comment leaves no space
				// for it.
				holder.appendContent.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	class CommentItemHolder {
		ImageView headView;
		TextView studentName;
		TextView commentContent;
        TextView appendContent;  //添加的评价内容

	}
}
