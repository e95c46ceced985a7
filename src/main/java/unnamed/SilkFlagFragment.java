/*
 * Shows the flags a teacher has received in a pull-to-refresh list, lets the user delete one, and
 * sends the user to the send screen when the server allows it. setRequestType builds every request
 * and passes its type as the request code. updateUi receives the response and splits on that code:
 * code 0 is the list, handed to the base class and read through parseList, and code 1 is a delete,
 * which reloads the list on success. parseList keeps the latest response in flagListVO, and the
 * send-button handlers read it. The confirm dialog sets selectedFlag before the delete request
 * reads it. onResume reloads the list, and so does a broadcast with action
 * SILKFLAGFRAGMENTREFRESH.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.teacher.SilkFlagActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.SilkFlagListVO;
import com.galravo.enjoystudy.vo.SilkFlagVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SilkFlagFragment extends BasePullListFragment<SilkFlagVO>{

	/**
	 * Returns -1 when there are no arguments or no "teacherId" key, and that -1 is then sent as
	 * teacherID.
	 */
	public long getTeacherId(){
		long teacherId = -1;
		Bundle bundle = getArguments();
		if(bundle!=null){
			teacherId = bundle.getLong("teacherId", -1);
		}
		return teacherId;
	}
	
	/**
	 * Counted by the scroll listener set up in initView.
	 */
	public int scrollDownCount;
	public int scrollUpCount;
	/**
	 * Holds the most recent parsed list response and is null until one arrives, so each
	 * send-button path checks it before use.
	 */
	private SilkFlagListVO flagListVO;
	private int firstVisiblePos;
	private int lastVisiblePos;
	public boolean deleteSucceeded = false;
	private SilkFlagActivity silkActivity;
	private View footerView;
	
	public SilkFlagFragment() {
	}
	
	public static SilkFlagFragment newInstance() {
		return new SilkFlagFragment();
	}
	
	/**
	 * Rows ignore taps, and deleting a row goes through the adapter's action listener in
	 * createAdapter.
	 */
	@Override
	protected boolean isItemClickEnabled(){
		return false;
	}

	@Override
	protected void initView() {
		super.initView();
		initEmptyViewBackground();
		listView.setBackgroundColor(getResources().getColor(R.color.color_f4));
		listView.setSelector(R.color.transparent);
		
		if(getActivity()!=null){
			// The host is expected to be SilkFlagActivity, and any other host makes this cast
			// throw.
			silkActivity = (SilkFlagActivity)getActivity();
		}
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 1 (touch scroll) records the first data row with headers subtracted,
				// clamped at 0. State 0 (idle) compares the first data row with it. A fling (state
				// 2) is not counted.
				if(scrollState==0){
					// Example with one header row: a touch that starts at position 4 records 3,
					// and if the list settles at position 9 it records 8, and 8 > 3 counts as
					// down. Equal positions count as up.
					lastVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() ;
					if(lastVisiblePos>firstVisiblePos){
						scrollDownCount++;
					} else {
						scrollUpCount++;
					}
				}else if(scrollState==1){
					firstVisiblePos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount() ;
					if(firstVisiblePos < 0){
						firstVisiblePos = 0;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		
	}

	@Override
	protected void onListInit() {
		initListeners();
	}
	
	private void initEmptyViewBackground(){
		rootView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Does nothing until a list response has arrived. Unlike onSendClick, this path skips the
	 * authentication check and goes straight from the login check to the send screen.
	 */
	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		if(flagListVO!=null){
			if (flagListVO.showSendButton == 1) {
				if(activity.isLogin()){
					ActivityLauncher.openSendSilkFlag(getActivity(), getTeacherId(), flagListVO.price, "");
					
				}else{
					activity.redirectToLoginInput();
				}	
			} else {
				activity.showToast(flagListVO.btnHintText);
			}
		}
	}

	/**
	 * Returns false because this class starts its own loads from onResume and from the refresh
	 * receiver.
	 */
	@Override
	protected boolean shouldFetchData() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list on every resume, keeping the current page number.
		setRequestType(0);
	}

	private void initListeners(){
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	/**
	 * Type 0 posts the list request with teacherID and the current page. Type 1 sends a GET that
	 * deletes selectedFlag's bannerID, so selectedFlag must be set first. Any other type sends
	 * nothing.
	 */
	@Override
	protected void setRequestType(int type){
		String url = null;
		Bundle params = null;
		RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
		params = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (type) {
		case 0:
			url = activity.host + "/v3/student/teacher/bannerlist";
			params.putString("teacherID", getTeacherId()+"");
			params.putString("p", page+"");
			request.setShowLoading(false);
			request.requestPost(url, 0, params, null, handler);
			break;
		case 1:
			url = activity.host + "/v3/student/teacher/deleterecobanner";
			params.putInt("json_prefixtype", 1);
			params.putInt("json_prefixitemID", selectedFlag.bannerID);
			request.setShowLoading(false);
			request.requestGet(url, 1, params, null, handler);
			break;
		default:
			break;
		}
	}

	public SilkFlagVO selectedFlag;
	/**
	 * Sets the activity's rootLayout visibility before calling super.finishLoading.
	 */
	@Override
	public void finishLoading() {
		// The activity's rootLayout is shown only when at least one flag is listed. It is hidden
		// when the list is missing or empty.
		if (silkActivity != null && dataList.size() > 0) {
			silkActivity.rootLayout.setVisibility(View.VISIBLE);
		} else {
			if (silkActivity != null) {
				silkActivity.rootLayout.setVisibility(View.GONE);
			}
		}
		super.finishLoading();
		// Example: on the last page (hasMore false) with 6 rows, the "no more" footer is added
		// once, and the null check stops it from being added twice. With more pages, or with 5
		// rows or fewer, the footer is removed and the field cleared so it can be built again
		// later.
		if (!hasMore && dataList.size() > 5) {
			if (footerView == null) {
				createFooterView();
				listView.addFooterView(footerView);
			}
		} else {
			if (footerView != null) {
				listView.removeFootView(footerView);
				footerView = null;
			}
		}
	}
	
	@Override
	protected void updateUi(BaseResult result, int resCode, String resString,
			Bundle params, String resJson, boolean fromCache) {
		switch (resCode) {
		case 0:
			super.updateUi(result, resCode, resString, params, resJson, fromCache);
			break;
		// Delete response: status 200 reloads the list at the current page; any other status shows
		// the server's message. Malformed JSON is only printed.
		case 1:
			JSONObject json;
			try {
				json = new JSONObject(resJson);
				int status = json.optInt("status");
				if (status == 200) {
					deleteSucceeded = true;
					setRequestType(0);
				}else{
					showToast(json.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Besides returning the rows, this writes the price and flag count into the activity's header,
	 * for example price 10 becomes "每面价值10元", and enables its send button.
	 */
	@Override
	protected ArrayList<SilkFlagVO> parseList(JSONObject res) {
		flagListVO = new SilkFlagListVO();
		flagListVO =SilkFlagListVO.buildFromJson(res);
		
		if (silkActivity != null && flagListVO != null) {
			silkActivity.priceView.setText("每面价值"+ flagListVO.price + "元");
			silkActivity.countView.setText(flagListVO.bannerCount + "");
		}

		if (activity != null && silkActivity != null) {
			silkActivity.sendButton.setEnabled(true);
		}
		return flagListVO.flagList;
	}
	
	@Override
	protected BaseListAdapter<SilkFlagVO, ?> createAdapter(Context context,
			ArrayList<SilkFlagVO> datas, PullListView listView) {
		SilkFlagAdapter adapter = new SilkFlagAdapter(context, datas, listView);
		// Confirming dismisses the dialog, which arrives as the button's tag, stores the row as
		// selectedFlag and then sends the delete request. Cancel has no listener.
		adapter.setActionListener(new SilkFlagAdapter.OnItemActionListener() {
			
			@Override
			public void onItemAction(int position, final SilkFlagVO vo) {
					DialogUtils.createCancelableDialog(context, "提示", "您确定要删除对该老师赠送的锦旗？", "确定", "取消", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Object obj = v.getTag();
							if(obj instanceof Dialog){
								Dialog d = (Dialog)obj;
								d.dismiss();
							}
							selectedFlag = vo;
							setRequestType(1);
						}
					}, null);
			}
		});
		return adapter;
	}
	
	@Override
	protected void showEmptyView(int type) {
		super.showEmptyView(type);
		if (emptyView != null) {
		}
	}
	
	/**
	 * Builds the empty state from the shared empty layout and points its button at onSendClick, so
	 * an empty list can still lead to sending.
	 */
	@Override
	protected View createDefaultEmptyView() {
		View v = View.inflate(getActivity(), R.layout.layout_contactemptyview, null);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.layout_contactemptyview_iv_icon);
		ivIcon.setImageResource(R.drawable.empty_no_jinqi);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setText("还没有收到锦旗");
		TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
		tvContent.setText("你可以赠送锦旗表达对老师教学效果的认可");
		Button btnSearchTeacher = (Button) v.findViewById(R.id.btn_gotosearchteacher);
		btnSearchTeacher.setText("我要赠送");
		if (activity!=null) {
			btnSearchTeacher.setEnabled(true);
		}
		btnSearchTeacher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSendClick();
			}
		});
		return v;
	}
	
	/**
	 * Checks in order: no activity does nothing; not logged in goes to login; sending allowed but
	 * isAuthen not 1 opens a dialog whose confirm loads authenLink; sending allowed and
	 * authenticated opens the send screen with the teacher id and price; sending not allowed shows
	 * the server's hint, or a fixed toast when no response has arrived yet.
	 */
	public void onSendClick() {
		if(activity!=null){
			if(activity.isLogin()){
				if (flagListVO != null && flagListVO.showSendButton == 1) {
					if (flagListVO.isAuthen != 1) {
						DialogUtils.showFollowDialog(activity, "提示",
								flagListVO.authenHintText, "立即去特权认证", "取消", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (v.getTag() instanceof Dialog) {
											((Dialog)v.getTag()).dismiss();
											ActivityLauncher.openWebPage(activity, flagListVO.authenLink, "特权认证");
										}
									}
								}, null);
					} else {
						ActivityLauncher.openSendSilkFlag(getActivity(), getTeacherId(), flagListVO.price, "");
					}
				} else {
					if (flagListVO != null) {
						showToast(flagListVO.btnHintText);
					} else {
						showToast("您还没有上过张三的课程，暂时不能赠送哦");
					}
				}
			}else{
				activity.redirectToLoginInput();
			}
		
		   
		}
	}
	
	public boolean needRefresh = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered on the hosting activity, and onDestroy unregisters it from
		// that same activity.
		registerRefreshReceiver();
	}

	private void registerRefreshReceiver() {
		IntentFilter myFilter = new IntentFilter("SILKFLAGFRAGMENTREFRESH");
		getActivity().registerReceiver(refreshReceiver, myFilter);
	}
	
	@Override
	public void onDestroy() {
		if(refreshReceiver != null){
			// Unregisters before super.onDestroy, while getActivity still refers to the activity
			// the receiver was registered on.
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
	
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets to page 1 before reloading so the list is fetched from the start.
			if (intent != null && "SILKFLAGFRAGMENTREFRESH".equals(intent.getAction())) {
					page = 1;
					needRefresh = true;
					setRequestType(0);
			}
		}
	};
	
	/**
	 * Builds the end-of-list footer with its progress bar hidden and a grey 13sp hint.
	 * finishLoading adds it to the list.
	 */
	public void createFooterView() {
		footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view, null);
		footerView.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
		TextView textView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		textView.setTextColor(Color.parseColor("#9b9b9b"));
		textView.setTextSize(13f);
		textView.setText("没有更多了");
	}
}
