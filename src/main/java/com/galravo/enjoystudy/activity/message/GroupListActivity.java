/*
 * Shows the user's group chats as a list to pick one for forwarding, filled first from the local
 * chat database and then, while a stored "insertgroup" flag reads false, from the server's group
 * list. The groups list is shared by reference with GroupListAdapter, so both loads change it in
 * place and the network path calls notifyDataSetChanged afterwards. The server reply comes back
 * through updateUi with the request code 0 used in requestGroupList. Picking a row builds a
 * ConversationVO, hands it to ForwardActivity and closes this screen. In share mode, back presses,
 * paging and group clicks are also logged.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ConversationVO;
import com.galravo.enjoystudy.vo.GroupVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatDbUtils;
import unnamed.GroupListAdapter;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;

public class GroupListActivity extends BaseActivity
{
	/**
	 * Backing list handed to the adapter; it is cleared and refilled rather than replaced, so the
	 * adapter keeps seeing the same object.
	 */
	private ArrayList<GroupVO> groups = new ArrayList<GroupVO>();
	private ListView listView;
	private GroupListAdapter groupAdapter;
	private boolean shareMode = false;// 转发模式
	/**
	 * Counts of finished scroll gestures as classified in onScrollStateChanged; they are reported
	 * only when leaving the screen in share mode.
	 */
	private int pageUpCount;// 上翻页次数
	private int pageDownCount;// 下翻页次数
	/**
	 * Row positions with list headers subtracted; firstVisiblePos holds the position at the moment
	 * a drag began.
	 */
	private int firstVisiblePos;// 列表第一个可见项
	private int lastVisiblePos;// 列表最后一个可见项

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		initView();
	}

	@Override
	public void onLeftNaviBtnClick(View v)
	{
		// The logs run before the super call, which may close the screen; unlike onBackPressed,
		// this path also logs a back_click event.
		if (shareMode)
		{
			StaticLogUtils.logEventWithParam(this,
					"share_conversation_list_create_group",
					"back_click",
					"sharetype", "0");

			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list_create_group",
					"page_up",
					"cnt",
					pageUpCount + "",
					"sharetype", "0");

			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list_create_group",
					"page_down",
					"cnt",
					pageDownCount + "",
					"sharetype", "0");
		}

		super.onLeftNaviBtnClick(v);
	}

	@Override
	public void onBackPressed()
	{
		// Hardware back reports only the two page counters, without a back_click event.
		if (shareMode)
		{
			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list_create_group",
					"page_up",
					"cnt",
					pageUpCount + "",
					"sharetype", "0");

			StaticLogUtils.logEventWithTwoParams(this,
					"share_conversation_list_create_group",
					"page_down",
					"cnt",
					pageDownCount + "",
					"sharetype", "0");
		}

		super.onBackPressed();
	}

	public void initView()
	{
		setNaviHeadTitle("选择群聊");

		// Local rows are loaded before the adapter is built, so the list first shows the groups
		// cached in the database.
		loadLocalGroups();
		listView = (ListView) findViewById(R.id.activity_grouplist_listView);
		groupAdapter = new GroupListAdapter(GroupListActivity.this, groups, listView);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GroupVO groupVO = groups.get(position);
				if (groupVO != null)
				{
					if (shareMode)
					{
						StaticLogUtils.logEventWithTwoParams(GroupListActivity.this,
								"share_conversation_list_create_group",
								"group_click",
								"groupid",
								groupVO.groupId,
								"sharetype", "0");
					}

					ConversationVO conversationVO = new ConversationVO();
					conversationVO.isGroup = true;
					conversationVO.isShowTitle = 0;
					conversationVO.count = groupVO.userCount;
					conversationVO.id = groupVO.groupId;
					conversationVO.name = groupVO.groupName;
					conversationVO.title = "";
					conversationVO.url = groupVO.groupImg;
					// CLEAR_TOP with SINGLE_TOP reuses a ForwardActivity already in the task
					// instead of stacking a new one, and finish() drops this picker from the back
					// stack.
					Intent intent = new Intent();
					intent.putExtra("conversationVO", conversationVO);
					intent.setClass(GroupListActivity.this, ForwardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					GroupListActivity.this.finish();
				}
			}
		});
		// The server list is fetched only while this flag reads false; a status-200 reply in
		// updateUi writes the same key as true through putNickBoolean.
		if (!PrefsUtils.getCircleBoolean(this,
				"insertgroup"))
		{
			showProgressBar();
			requestGroupList();
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// A drag start records the first visible data row, with headers excluded and
				// clamped at 0. When scrolling stops, a first visible row beyond that start counts
				// as page up, otherwise as page down. Example: a drag starts at row 3 and stops
				// with row 12 first visible, so pageUpCount grows by one.
				if (shareMode)
				{
					if (scrollState == SCROLL_STATE_IDLE)
					{
						lastVisiblePos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
						int idleFirstPos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
						if (idleFirstPos > firstVisiblePos)
						{
							pageUpCount++;
						}
						else
						{
							pageDownCount++;
						}
					}
					else if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
					{
						firstVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
						if (firstVisiblePos < 0)
						{
							firstVisiblePos = 0;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
	}

	/**
	 * 从数据库获取群聊列表数据
	 */
	public void loadLocalGroups()
	{
		// Clearing first makes repeated calls replace rows rather than append them.
		groups.clear();
		ArrayList<GroupVO> groupVOs = ChatDbUtils.getGroups();
		// A null or empty result from the database leaves groups empty.
		if (groupVOs != null && groupVOs.size() > 0)
		{
			for (int i = 0; i < groupVOs.size(); i++)
			{
				GroupVO groupVO = groupVOs.get(i);
				// A stored member count of zero or less is treated as missing and replaced with
				// ChatDbUtils.countGroupMembers for that group.
				if (groupVO.userCount <= 0)
				{
					groupVO.userCount = ChatDbUtils.countGroupMembers(groupVO.groupId);
				}
			}
			groups.addAll(groupVOs);
		}
	}

	/**
	 * 请求群聊列表
	 */
	protected void requestGroupList()
	{
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		String url = host + "/v3/message/grouplist";
		Bundle requestParam = getParamsBundle();
		// Request code 0 is echoed back as the method argument of updateUi, where it selects the
		// parsing branch.
		request.requestPost(url, 0, requestParam, null, getDefaultNetworkHandler());
	}

	@Override
	protected void updateUi(BaseResult baseResult, int method, String url,
			Bundle params, String result, boolean debug)
	{
		super.updateUi(baseResult, method, url, params, result, debug);
		// The progress bar is hidden for every response, error replies included, before the
		// request code is checked.
		hideProgressBar();
		switch (method)
		{
			case 0:
				try
				{
					JSONObject json = new JSONObject(result);
					// Any status other than 200 only shows the server message; the rows loaded
					// from the database stay.
					if (json.optInt("status") == 200)
					{
						// The flag is written as soon as the status is 200, before the body is
						// read, so it is set even when data or groupList is absent.
						PrefsUtils.putNickBoolean(MyApplication.getInstance(),
								"insertgroup", true);
						json = json.optJSONObject("data");
						if (json != null)
						{
							JSONArray groupList = json.optJSONArray("groupList");
							if (groupList != null)
							{
								// A present groupList fully replaces the local rows, even when it
								// is empty, and each row is written back to the database.
								// getString and getInt throw on a missing key, so one incomplete
								// row ends the loop before the shown rows are replaced.
								ArrayList<GroupVO> parsed = new ArrayList<GroupVO>();
								for (int i = 0, c = groupList.length(); i < c; i++)
								{
									json = groupList.getJSONObject(i);
									GroupVO vo = new GroupVO();
									// hxGroupid feeds both groupId and hxGroupId, so the id later
									// put into the conversation and the id saved to the database
									// are the same value.
									vo.groupId = json.getString("hxGroupid");
									vo.groupName = json.getString("groupName");
									vo.groupImg = json.getString("groupHeadPic");
									vo.userCount = json.getInt("userCount");
									vo.hxGroupId = json.getString("hxGroupid");
									vo.isOwner = json.getInt("isOwner") == 1;
									vo.isShow = json.getInt("isShow") == 1;
									vo.hxGroupId = json.getString("hxGroupid");
									// 保存到数据库
									ChatDbUtils.saveGroupWithCount(this, vo.hxGroupId, vo.groupImg, vo.groupName, vo.userCount);
									parsed.add(vo);
								}
								groups.clear();
								groups.addAll(parsed);
								groupAdapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						showToast(json.optString("message"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
		}
	}
}
