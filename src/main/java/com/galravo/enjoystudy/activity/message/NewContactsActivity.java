/*
 * Searches contacts by a typed key through the contactssearch endpoint and lists the results with
 * load-more paging; tapping a result opens a teacher or contact detail page. A search starts from
 * the search button or the keyboard search action with page 1, and onLoadMore advances the page
 * while isMore is non-zero. updateUi drops any response whose page differs from the current one,
 * then clears the list on page 1 or appends to it. Emptying the input clears the results and
 * resets paging. The page and isMore fields are shared by the listeners, searchContacts and
 * updateUi.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ContactsAdapter;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class NewContactsActivity extends BaseActivity implements PullListView.PullListViewListener{
	private ContactsAdapter adapter;
	private ArrayList<ContactsVO> contacts;
	private PullListView listView;
	private TextView emptyTip;
	private EditText searchInput;
	/**
	 * isMore value from the last response: 0 ends paging and hides the footer, and any other value
	 * allows another load-more.
	 */
	private int isMore = 0;
	/**
	 * Page sent as json_prefixp; updateUi compares it with the page echoed in the request data to
	 * discard stale replies and clears the list when it is 1.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constacts_search);
		initViews();
	}

	@Override
	public void onLeftNaviBtnClick(View view) {
		super.onLeftNaviBtnClick(view);
		StaticLogUtils.logEventWithParam(this, "contacts_search", "back_click", "type", "1");
	}
	
	private void initViews() {
		searchInput = (EditText)findViewById(R.id.et_search);
		
		// tv_cancle acts as the search button; an empty key sends no request, but the click is
		// still logged with that empty value.
		findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = searchInput.getText().toString();
				if(!StringUtil.isEmpty(key)) {
					showProgressBar();
					page = 1;
					searchContacts(key);
				}
				StaticLogUtils.logEventWithTwoParams(NewContactsActivity.this, "contacts_search", "search_click", "type", "1", "value", key);
			}
		});
		findViewById(R.id.ll_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyTip = (TextView)findViewById(R.id.noneTip);
		
		contacts = new ArrayList<ContactsVO>();
		listView = (PullListView) this.findViewById(R.id.listview);
		// Only load-more is turned on for this list; results change through new searches.
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(true);
		listView.setPullLoadEnable(true);
		listView.setPullListViewListener(this);
		adapter = new ContactsAdapter(this, listView, contacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ContactsVO uservo = (ContactsVO) parent.getItemAtPosition(position);
                if (uservo != null) {
                	// userType 1 opens the teacher detail page; any other value, including a
                	// missing field read as 0, opens the contact detail page.
                	if (uservo.userType == 1) {
		                ActivityLauncher.openTeacherDetail(NewContactsActivity.this, uservo.contactsId);	
                	} else {
		                ActivityLauncher.openContactDetail(NewContactsActivity.this, uservo.contactsId);	
                	}
                }
            }
        });
		setupSearchInput();
	}
	
	private void setupSearchInput() {
		searchInput.setHint("请输入姓名或手机号");

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both this method and afterTextChanged react to an empty input: this one hides
				// the empty tip and the footer, and afterTextChanged resets page and isMore.
				// Typing text never starts a search by itself.
				if(s.length() == 0){
					emptyTip.setVisibility(View.GONE);
					contacts.clear();
					adapter.notifyDataSetChanged();
					listView.notifyLoadMore(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String key = searchInput.getText().toString();
				if (StringUtil.isEmpty(key)) {
					page = 1;
					contacts.clear();
					isMore = 0;
					adapter.notifyDataSetChanged();
					stopListRefreshing();
				}
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action runs with or without a KeyEvent, and IME_NULL only with one. Returning false leaves the
				// default editor handling in place.
				if (actionId==EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && null != event)) {
					String key = searchInput.getText().toString();
					if(!StringUtil.isEmpty(key)) {
						showProgressBar();
						page = 1;
						searchContacts(key);
					}
				}
				return false;
			}
			
		});
	}
	
	/**
	 * The key and page go in as json_prefix parameters with request code 0; updateUi reads both
	 * back from the request data.
	 */
	protected void searchContacts(String key) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		String url = host + "/v3/message/contactssearch";
		Bundle requestParam = getParamsBundle();
		requestParam.putString("json_prefixkey", key);
		requestParam.putInt("json_prefixp", page);
		request.requestGet(url, 0, requestParam, null,
				getDefaultNetworkHandler());
	}
	
	@Override
	protected void updateUi(BaseResult bd, int requestcode, String uri,
			Bundle requestData, String jsonResult, boolean needCache) {
		super.updateUi(bd, requestcode, uri, requestData, jsonResult, needCache);
		// Stale replies are skipped without hiding the progress bar. Example: the user has loaded
		// page 2 and searches again, which sets page to 1; the late page-2 reply carries
		// json_prefixp 2, not 1, and is dropped.
		if (requestData.getInt("json_prefixp") != page) {
			return;
		}
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (json.optInt("status") == 200) {
				if(page == 1){
					contacts.clear();
				}
				JSONArray contactsList = json.getJSONObject("data").getJSONArray("contactsList");
				// data was already found by getJSONObject above, so optJSONObject here returns it;
				// a missing isMore gives 0 and ends paging.
				isMore = json.optJSONObject("data").optInt("isMore");
				for(int j = 0; j < contactsList.length(); j++){
					ContactsVO uio = new ContactsVO();
					JSONObject jsonUser = contactsList.getJSONObject(j);
					uio.contactsId = jsonUser.optLong("contactID");
					uio.userHeadPic = jsonUser.optString("userHeadPic");
					uio.userName = jsonUser.optString("userName");
					uio.callName = jsonUser.optString("callName");
					uio.school = jsonUser.optString("school");
					uio.grade = jsonUser.optString("grade");
					uio.typeIconUrl = jsonUser.optString("typeIconUrl");
					uio.userType = jsonUser.optInt("userType");
					contacts.add(uio);
				}
				
				adapter.notifyDataSetChanged();
				if(contacts.size() > 0) {
					emptyTip.setVisibility(View.GONE);
				} else {
					emptyTip.setVisibility(View.VISIBLE);
					// The tip uses the key stored with the request rather than the current input,
					// so it names the search that produced the empty result.
					String key = requestData.getString("json_prefixkey");
					emptyTip.setText(String.format("搜索不到“%s”", key));
				}
			} else {
				showToast(json.optString("message"));
			}
			// Runs after a 200 or non-200 reply but not after a JSON failure, because it sits
			// inside the try.
			stopListRefreshing();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// The soft keyboard is hidden before the base finish runs.
		hideSoftInput();
		super.finish();
	}
	
	@Override
	public void onRefresh() {
		if(searchInput != null) {
			page = 1;
			String key = searchInput.getText().toString();
			// A blank key sends nothing; otherwise the search restarts at page 1, which clears the
			// list in updateUi.
			if(!StringUtil.isBlank(key)) {
				searchContacts(key);
			}
		}
	}

	@Override
	public void onLoadMore(int position) {
		// With isMore 0 the footer is just stopped. Example: page 1 arrived with isMore 1, so
		// load-more sets page to 2 and requests it.
		if(isMore == 0) {
			stopListRefreshing();
		} else {
			if(searchInput != null) {
				// The page advances only when the key is not blank.
				String key = searchInput.getText().toString();
				if(!StringUtil.isBlank(key)) {
					++page;
					searchContacts(key);
				} else {
					stopListRefreshing();
				}
			}
		}
	}
	
	private void stopListRefreshing() {
		// Posted to the list view's queue so the calls run on its UI thread; the footer stays
		// available while isMore is non-zero.
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(isMore == 0 ? false : true);
			}
		});
	}
}
