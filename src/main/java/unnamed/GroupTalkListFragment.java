/*
 * Shows a paged list of the groups that belong to a contact, whose id comes from the fragment
 * arguments. setRequestType posts the page request with that contact id and the page number,
 * parseList turns the "groupList" array into GroupTalkVO rows, and GroupTalkAdapter renders them.
 * The request is sent again on every onResume. Tapping a row opens the group chat for members or
 * the group intro otherwise, and it stores the row index. A receiver registered in initView and
 * unregistered in onDestroyView then flips that row's membership flag when a join or leave
 * broadcast arrives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupTalkListFragment extends BasePullListFragment<GroupTalkVO> {
	public static GroupTalkListFragment newInstance() {
		GroupTalkListFragment fragment = new GroupTalkListFragment();
		return fragment;
	}

	private int unusedType = 0;
	/**
	 * -1 means no row has been tapped yet. The receiver checks the bounds first, so -1 or an index
	 * past a shrunken list leaves every row untouched.
	 */
	private int selectedPosition = -1;// 记录我当前选中的群的下标
	/**
	 * Returns -1 when there are no arguments or no "teacherId" key, and that -1 is still sent to
	 * the server as the contactID string "-1".
	 */
	public long getTeacherId() {
		long teacherId=-1;
		Bundle arguments = getArguments();
		if (arguments!=null) {
			teacherId = arguments.getLong("teacherId",-1);
		}
		return teacherId;
	}
	@Override
	protected void initView() {
		super.initView();
		// Registered before any row can be tapped and paired with the unregister in onDestroyView,
		// so join and leave broadcasts only reach a live view.
		getActivity().registerReceiver(userChangeReceiver, new IntentFilter("changeuser.action"));
		loadData();
		rootView.findViewById(R.id.rightBtnText).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onRightNaviBtnClick(arg0);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		setRequestType(type);
	}

	@Override
	public boolean shouldFetchData() {
		return false;
	}
	@Override
	protected void onItemClicked(int position) {
		super.onItemClicked(position);
		if (dataList != null && dataList.size() > 0) {
			if (StringUtil.isEmpty(dataList.get(position).HxGroupid)) {
				return;
			}
			GroupTalkVO groupVO = dataList.get(position);
			selectedPosition  = position;
			if (groupVO.isGroupUser == 1) { // 当是群成员的时候跳入群聊列表
				String groupId = groupVO.groupID + "";
				String hxGroupId = groupVO.HxGroupid;
				Intent intent = new Intent(activity, ChatActivity.class);// 这只跳到群聊列表
				// Chat type 2 together with the two ids tells ChatActivity to open a group
				// conversation, and its result comes back under request code 101.
				intent.putExtra("chatType", 2);
				if (!TextUtils.isEmpty(groupId)) {
					intent.putExtra("groupId", groupId);
				}
				if (!TextUtils.isEmpty(hxGroupId)) {
					intent.putExtra("hxGroupId", hxGroupId);
				}
				startActivityForResult(intent,101);

			} else {
				// Non-members go to the group intro with request code 1000. That is the same value
				// the receiver treats as a join.
				ActivityLauncher.openGroupIntro(activity, groupVO, 1000);
			}
		}
		
		
		
	}
	private void loadData(){
		setNaviHeadTitle("他的群聊");
	}
	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
	}
	@Override
	public String getTitle() {
		return "他的群聊";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void setRequestType(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = "";
		switch (requestType) {
		case 0:
			url = activity.host+"/v3/message/contactsgrouplist";
			bundle.putString("contactID", getTeacherId()+"");
			bundle.putString("p", page + "");
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 0, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	public void finishLoading() {
		super.finishLoading();
	}

	@Override
	protected ArrayList<GroupTalkVO> parseList(JSONObject json) {
		ArrayList<GroupTalkVO> groupTalkVOs = null;
		JSONArray datas = json.optJSONArray("groupList");
		if (datas != null && datas.length() > 0) {
			groupTalkVOs = new ArrayList<GroupTalkVO>();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject jobjTemp = datas.optJSONObject(i);
				GroupTalkVO temp = GroupTalkVO.bulidFromJson(jobjTemp);
				groupTalkVOs.add(temp);
			}
		}
		return groupTalkVOs;
	}

	@Override
	protected BaseListAdapter<GroupTalkVO, ?> createAdapter(Context context, ArrayList<GroupTalkVO> baseVOs, PullListView listview) {
		return new GroupTalkAdapter(context, baseVOs, listview);
	}

	/**
	 * Reloads the current request type whenever an "update.groupinfo.action" broadcast is
	 * delivered to it.
	 */
	private BroadcastReceiver groupInfoReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null) {
				if ("update.groupinfo.action".equals(intent.getAction())) {
					setRequestType(type);
				}
			}
		}
	};

	/**
	 * 加入或退出群聊后更新所选群的成员状态
	 */
	private class UserChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if ("changeuser.action".equals(intent.getAction())) {
					// This local type shadows the fragment's type field. 1000 marks the stored row
					// as joined (1), 1001 marks it as left (0), and any other value is ignored.
					int type = intent.getIntExtra("type",0);
					if (type == 1000) { // 加入群聊
						if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
							dataList.get(selectedPosition).isGroupUser = 1;
							adapter.notifyDataSetChanged();
						}
					} else if (type == 1001) { // 退出群聊
						if (selectedPosition >= 0 && selectedPosition < dataList.size()) {
							dataList.get(selectedPosition).isGroupUser = 0;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	}
	private BroadcastReceiver userChangeReceiver = new UserChangeReceiver();
	@Override
	public void onDestroyView() {
		// unregisterReceiver throws when the receiver isn't registered, so the exception is
		// swallowed to let the view teardown finish.
		if (userChangeReceiver!=null) {
			try{
				getActivity().unregisterReceiver(userChangeReceiver);
			}catch(Exception e){
				
			}
		}
		super.onDestroyView();
	}
}
