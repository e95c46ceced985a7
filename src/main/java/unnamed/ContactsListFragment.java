/*
 * Shows the user's contacts in a pull-to-refresh list grouped under first-letter headings. At
 * setup it first fills the list from the last response saved in preferences, then asks the server
 * for a fresh copy. A response is handed to parseContactsList, which rebuilds the shared
 * contactsItems list in place, saves the raw JSON for the next launch and writes each contact to
 * the local chat database on background threads. A pull-to-refresh or a broadcast with the action
 * "NOTICE_UPDATE_DATA_ACTION" starts the same request again. A header row opens search, group
 * creation and the group list, and a scroll listener logs paging events.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.message.ContactsSearchActivity;
import com.galravo.enjoystudy.activity.message.MyGroupListActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsListFragment extends BaseFragment implements PullListView.PullListViewListener {
	private PullListView listView;
	private SelectableContactsAdapter adapter;
	/**
	 * Flat list backing the adapter: each letter heading is a String followed by that letter's
	 * ContactsVO rows, e.g. ["A", vo1, vo2, "B", vo3]. It is public and is also passed whole to
	 * the search screen.
	 */
	public ArrayList<Object> contactsItems;
	private LinearLayout searchLayout;
	private TextView searchTextView;
	private LinearLayout createGroupLayout;
	private LinearLayout myGroupLayout;
	private View headerView;
	private BroadcastReceiver updateReceiver;
	/**
	 * Raw JSON of the last successful response, read from preferences so the list has content
	 * before the network answers.
	 */
	private String cachedJson;

	@Override
	public int getFragmentContentViewId() {
		return R.layout.layout_contactslist;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Everything in setupListView depends on the host activity, so setup is skipped when it is
		// absent.
		if (activity != null) {
			setupListView();
		}
	}

	/**
	 * The order matters: contactsItems must exist before the adapter wraps it, and listView must
	 * be found before initHeaderView adds the header and scroll listener to it.
	 */
	public void setupListView() {
		contactsItems = new ArrayList<Object>();
		listView = (PullListView) this.getView().findViewById(R.id.layout_contactslist_pullListView);
		// The server returns the whole list in one response, so only pull-to-refresh is enabled
		// and load-more stays off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(false);
		listView.setPullListViewListener(this);
		initHeaderView();
		adapter = new SelectableContactsAdapter(getActivity(), listView, contactsItems);
		listView.setAdapter(adapter);
		setItemClickListener();
		// Any broadcast matching the filter below triggers a full reload; the receiver is
		// unregistered in onDestroy.
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				requestContactsList();
			}
		};

		IntentFilter updateContactsIntentFilter = new IntentFilter("NOTICE_UPDATE_DATA_ACTION");
		getActivity().registerReceiver(updateReceiver, updateContactsIntentFilter);
		// 先用缓存的通讯录数据填充列表
		cachedJson = PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(), "key_contactslist_data");
		if (!StringUtil.isEmpty(cachedJson)) {
			parseContactsList(cachedJson);
		}
		// Runs even when the cache filled the list; the fresh response replaces the cached rows
		// because parsing clears the list first.
		requestContactsList();
	}

	@Override
	public void asyncLoadData() {
		super.asyncLoadData();

	}

	public void requestContactsList() {
		if (activity != null) {
			// Requests only for a logged-in user; any exception while building or sending is
			// printed and swallowed.
			if (activity == null || (activity != null && activity.isLogin())) {
				try {
					RequestNetworkProxy request = new RequestNetworkProxy(this.getActivity());
					String url = activity.host + "/v3/message/contactslist";
					Bundle requestParam = activity.getParamsBundle();
					// Flag 0 and the activity's common parameters go with the POST; the base
					// fragment's default handler receives the result.
					request.requestPost(url, 0, requestParam, null, this.getDefaultNetworkHandler());
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	}

	public void initHeaderView() {
		headerView = LayoutInflater.from(activity).inflate(R.layout.layout_search, null);
		searchLayout = (LinearLayout) headerView.findViewById(R.id.ll_search);
		searchTextView = (TextView) headerView.findViewById(R.id.tv_search);
		createGroupLayout = (LinearLayout) headerView.findViewById(R.id.llCreateGroupChat);
		myGroupLayout = (LinearLayout) headerView.findViewById(R.id.llMyGroupChat);

		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactsListFragment.this.getActivity(), ContactsSearchActivity.class);
				// The search screen gets the same mixed list, headings included, so it can search
				// locally.
				intent.putExtra("local_data", contactsItems);
				startActivity(intent);
				StaticLogUtils.logPageEvent(activity, "contacts", "searchbar_click");
			}
		});

		createGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.openContactSelectByType(ContactsListFragment.this.getActivity(), 1);
				StaticLogUtils.logPageEvent(activity, "contacts", "group_click");
			}
		});

		myGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ContactsListFragment.this.getActivity(), MyGroupListActivity.class);
				startActivity(intent);
				StaticLogUtils.logPageEvent(activity, "contacts", "create_group_click");
			}
		});

		listView.addHeaderView(headerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the first visible item is compared with the one recorded
				// when the drag began: a drag from item 5 that stops at item 12 logs page_up, and
				// anything else logs page_down, both with the running stop count as cnt.
				if (scrollState == SCROLL_STATE_IDLE) { //滑动停止
					scrollPageCount++;
					// Header rows are subtracted so positions count list items, not the search
					// header.
					lastVisibleIndex = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
					int firstVisibleIndex = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
					HashMap<String, String> map = new HashMap<>();
					map.put("cnt", "" + scrollPageCount);
					LogUtil2.debug("TAG_DOT", lastFirstPosition + ":" + lastVisibleIndex + ":" + scrollPageCount);
					if (firstVisibleIndex > lastFirstPosition) {
						StaticLogUtils.logEventWithMap(activity, "contacts", "page_up", map);
					} else StaticLogUtils.logEventWithMap(activity, "contacts", "page_down", map);
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) { //拖动着滚轮
					lastFirstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
					// While the header is still on screen the adjusted index is negative, so it is
					// clamped to 0.
					if (lastFirstPosition < 0) lastFirstPosition = 0;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Shared between scroll callbacks: the drag start position, the last visible item and the
	 * number of scroll stops so far.
	 */
	private int lastFirstPosition;
	private int lastVisibleIndex;
	private int scrollPageCount;

	public void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Only contact rows react; heading strings and anything else at the tapped
				// position are ignored.
				if (obj != null && obj instanceof ContactsVO) {
					ContactsVO cvo = (ContactsVO) obj;
					// userType 0 opens the contact detail page; any other value opens the teacher
					// detail page.
					if (cvo.userType == 0) ActivityLauncher.openContactDetail(activity, cvo.contactsId);
					else ActivityLauncher.openTeacherDetail(activity, cvo.contactsId);
					StaticLogUtils.logEventWithParam(activity, "contacts", "contacts_click", "contactsid", "" + cvo.contactsId);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		requestContactsList();
	}

	/**
	 * Left empty because load-more is disabled in setupListView.
	 */
	@Override
	public void onLoadMore(int type) {

	}

	@Override
	public void onDestroy() {
		try {
			// Wrapped because unregisterReceiver throws if the receiver was never registered, as
			// happens when setup was skipped for a missing activity.
			getActivity().unregisterReceiver(updateReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * Only a response with status 200 changes the list; any other status shows the server's
	 * message and keeps the current rows. stopListRefresh runs in both cases, but not when the
	 * JSON cannot be parsed.
	 */
	public void parseContactsList(String jsonResult) {
		if (activity != null) {
			activity.hideProgressBar();
		}
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (json.optInt("status") == 200) {
				// The whole raw response is saved so the next setup can show it immediately.
				PrefsUtils.putCircleString(MyApplication.getInstance(), "key_contactslist_data", jsonResult);
				JSONObject jsonObject = json.getJSONObject("data");
				final JSONArray jsonList = jsonObject.getJSONArray("charList");
				final int len = jsonList.length();
				// Cleared before rebuilding so a repeated response replaces the rows instead of
				// appending a second copy.
				contactsItems.clear();
				for (int index = 0; index < len; index++) {
					JSONObject jsonItem = jsonList.getJSONObject(index);
					String firstChar = jsonItem.getString("firstChar");
					final JSONArray contactsList = jsonItem.getJSONArray("contactsList");
					// The heading goes in before its contacts so the adapter sees it directly
					// above them.
					contactsItems.add(firstChar);
					for (int i = 0; i < contactsList.length(); i++) {
						ContactsVO uio = new ContactsVO();
						JSONObject jsonUser = contactsList.getJSONObject(i);
						uio.contactsId = jsonUser.optLong("contactID");
						uio.userHeadPic = jsonUser.optString("userHeadPic");
						uio.userName = jsonUser.optString("userName");
						uio.callName = jsonUser.optString("callName");
						uio.school = jsonUser.optString("school");
						uio.grade = jsonUser.optString("grade");
						uio.typeIconUrl = jsonUser.optString("typeIconUrl");
						uio.userType = jsonUser.optInt("userType");
						// Only the value 1 counts as authenticated; a missing field reads as 0.
						uio.isAuthened = jsonUser.optInt("isAuthened") == 1;
						uio.firstChar = firstChar;
						contactsItems.add(uio);
					}

					// 在后台线程把联系人存入本地数据库
					new Thread() {
						@Override
						public void run() {
							try {
								for (int i = 0; i < contactsList.length(); i++) {
									JSONObject jsonUser = contactsList.getJSONObject(i);
									ConnectVO contactsVO = new ConnectVO();
									contactsVO._id = "" + jsonUser.optLong("contactID");
									contactsVO.headIcon = jsonUser.optString("userHeadPic");
									contactsVO.identity = jsonUser.optString("callName");
									contactsVO.nickName = jsonUser.optString("userName");
									contactsVO.userType = jsonUser.optInt("userType");
									contactsVO.memoName = jsonUser.optString("memoName");
									contactsVO.memoNamePY = jsonUser.optString("memoNamePY");
									contactsVO.contactName = jsonUser.optString("contactName");
									contactsVO.contactNamePY = jsonUser.optString("contactNamePY");
									contactsVO.phoneHidden = jsonUser.optString("phoneHidden");
									ChatDbUtils.saveConnect(activity, contactsVO);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				// Called once after the whole list is rebuilt, on the thread that parsed it.
				adapter.notifyDataSetChanged();
			} else {
				showToast(json.optString("message"));
			}
			stopListRefresh();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		// Every result is parsed as a contacts list, since this fragment sends only that one
		// request.
		parseContactsList(jsonResult);
	}

	public void stopListRefresh() {
		// Posted to the list view so the reset runs on its UI thread, whichever thread called it.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(false);
			}
		});
	}

	/**
	 * Hides the progress bar and ends the pull-to-refresh animation so the list is not left in its
	 * loading state.
	 */
	public void onRequestFailed() {
		if (activity != null) {
			activity.hideProgressBar();
			stopListRefresh();
		}
	}
}
