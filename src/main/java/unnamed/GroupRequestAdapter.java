/*
 * Shows join requests for a group, one row each, with the applicant's avatar, name, call name,
 * status text and request message. A pending request (status 0) shows agree and ignore buttons
 * whose clicks go to the GroupRequestListener with the request and its position; a handled request
 * hides them and shows a result label instead. The listener is set separately through setListener
 * and is null until then, in which case the buttons do nothing. Row views are cached in a
 * GroupRequestViewHolder stored as the recycled view's tag.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.GroupRequestVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import java.util.List;

public class GroupRequestAdapter extends BaseAdapter {
	private BaseActivity activity;

	private List<GroupRequestVO> requests;
	private GroupRequestListener listener;
	private AsyncImgLoadEngine imageLoader =AsyncImgLoadEngine.getInstance();
	private PullListView listView;


	/**
	 * Called from a pending row's buttons; position is the adapter position at the time the row
	 * was bound.
	 */
	public interface GroupRequestListener {
		public void onAgreeClick(GroupRequestVO request, int position);

		public void onIgnoreClick(GroupRequestVO request, int position);
	}

	public GroupRequestAdapter(BaseActivity context,List<GroupRequestVO> data,PullListView mListView) {
		this.activity = context;
		this.requests = data;
		this.listView=mListView;
	}


	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupRequestViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GroupRequestViewHolder();
			convertView = View.inflate(activity, R.layout.item_list_grouprequest, null);
			viewHolder. avatarView = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder. nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.descView = (TextView) convertView
					.findViewById(R.id.tv_desc);
			viewHolder.statusView = (TextView) convertView
					.findViewById(R.id.tv_status);
			viewHolder.passView = (TextView) convertView
					.findViewById(R.id.tv_pass);
			viewHolder.typeNameView=(TextView) convertView
					.findViewById(R.id.tv_typeName);
			viewHolder.ignoreView = (TextView) convertView
					.findViewById(R.id.tv_ignore);
			viewHolder.resultView = (TextView) convertView
					.findViewById(R.id.tv_result);
			viewHolder.requestMsgView=(TextView)convertView
					.findViewById(R.id.tv_requestMsg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupRequestViewHolder) convertView.getTag();
		}

		// Declared final so the click listeners below capture the request bound to this row.
		final GroupRequestVO vo = requests.get(position);

		// INVISIBLE rather than GONE keeps the hidden views' space in the row for both pending and
		// handled requests.
		if(vo.status==0){
			viewHolder.passView.setVisibility(View.VISIBLE);
			viewHolder.ignoreView.setVisibility(View.VISIBLE);
			viewHolder.resultView.setVisibility(View.INVISIBLE);
			// New listeners are attached on each bind, replacing those from the row's previous
			// request when the view is recycled.
			viewHolder.passView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAgreeClick(vo, position);
					}
				}
			});

			viewHolder.ignoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onIgnoreClick(vo,position);
					}
				}
			});
		}
		else{
			viewHolder.passView.setVisibility(View.INVISIBLE);
			viewHolder.ignoreView.setVisibility(View.INVISIBLE);
			viewHolder.resultView.setVisibility(View.VISIBLE);
			// Status 1 shows the approved text and 2 shows the ignored text; no other status sets
			// a label here.
			if(vo.status==1){
				viewHolder.resultView.setText("已通过");
			}
			else if(vo.status==2){
				viewHolder.resultView.setText("已忽略");
			}
		}
		// Loads the avatar with default_avatar as placeholder, passing the list view and the
		// activity's bLoadingLvImage flag to the loader.
		imageLoader.displayImageRes(vo.userHeadPic, viewHolder.avatarView, listView,
				Boolean.valueOf(activity.bLoadingLvImage), Boolean.valueOf(true),R.drawable.default_avatar);

		viewHolder.nameView.setText(vo.userName);
		viewHolder.typeNameView.setText(vo.callName);
		viewHolder.statusView.setText(vo.statusText);
		viewHolder.requestMsgView.setText(vo.applyReson);
		// An empty reason shows 无 (none), overwriting the text set just above.
		if(StringUtil.isEmpty(vo.applyReson)){
			viewHolder.requestMsgView.setText("无");
		}else {
			viewHolder.requestMsgView.setText(vo.applyReson);
		}
		return convertView;
	}

	public void setListener(GroupRequestListener listener) {
		this.listener = listener;
	}

	public static class GroupRequestViewHolder {
		RoundAngleImageView avatarView;
		TextView nameView;
		TextView typeNameView;
		TextView descView;
		TextView statusView;
		public TextView passView;
		public TextView ignoreView;
		public TextView resultView;
		public TextView requestMsgView;
	}
}
