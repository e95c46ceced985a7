/*
 * Shows the account balance and a paged bill list from the listv4 endpoint, with recharge and
 * withdraw buttons in the list header, and logs analytics events for clicks and scroll direction.
 * requestBills runs on create, on pull-to-refresh and load-more, on a "with_draw_successful"
 * broadcast, and when the recharge screen returns RESULT_OK. updateUi handles flag 0 responses: it
 * refreshes the header, appends bills and chooses a footer hint. page and hasMore are shared
 * between the list callbacks and updateUi, and the withdrawUrl from the last response is what the
 * withdraw button opens in a web view.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillNewVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountBalanceAdapter;
import unnamed.ActivityLauncher;
import unnamed.DialogUtils;
import unnamed.StaticLogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.SimpleHttpClient;
import unnamed.StringUtil;

/**
 * 账户余额界面
 */
public class AccountBalanceActivity extends BaseActivity implements PullListView.PullListViewListener {
	
	//-----------------------widget------------------------------
	private PullListView listView;
	/**
	 * Built over bills, so updateUi changes that list and then notifies the adapter.
	 */
	private AccountBalanceAdapter adapter;
	private TextView balanceText, balanceCentsText, warnText;
	/**
	 * Holds the current footer hint, or null when none is attached. showFooterHint replaces the
	 * reference with a newly inflated view.
	 */
	private View footerView;
	/**
	 * Loaded in initView before initHeaderView applies it to the balance texts. Reversing that
	 * order would apply a null typeface.
	 */
	private Typeface balanceTypeface ;

	//-----------------------data--------------------------------
	private String withdrawUrl ;
	/**
	 * Made visible when the first flag 0 response is handled, whatever its status.
	 */
	private LinearLayout listContainer;
	/**
	 * Set from "isMore" inside the data object. 0 stops load-more, and 1 keeps it enabled through
	 * notifyLoadMore.
	 */
	private int hasMore = 0;
	private int page = 1;
	private List<BillNewVO> bills = new ArrayList<BillNewVO>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountbalance);
		initView();
	}
	@Override
	public void onLeftNaviBtnClick(View v) {
		try {
			StaticLogUtils.logPageEvent(this, "user_center_account", "back_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The logging exception is caught, so the base back handling still runs.
		super.onLeftNaviBtnClick(v);
	}
	@SuppressWarnings("deprecation")
	public void initView() {
		setNaviHeadTitle("账户余额");
		setNaviRightButton("联系客服");
		balanceTypeface = Typeface.createFromAsset(getAssets(), "fonts/DINCond-Bold.otf");

		listContainer = (LinearLayout)findViewById(R.id.ll_listview);
		listView = (PullListView) findViewById(R.id.activity_accountbalance_pullListView);

		// 列表页头部
		initHeaderView();
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		// Only counts scroll direction for analytics. Its state lives in the anonymous listener's
		// own fields.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				// isScrolling is true only during SCROLL_STATE_TOUCH_SCROLL. Flings and idle set
				// it false, so row changes after the finger lifts are not counted.
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					//当滑动状态改变时触发
					if(scrollState==SCROLL_STATE_TOUCH_SCROLL)  {
						//正在滑动
						isScrolling=true;
					}else{
						//停止滑动
						isScrolling=false;
					}
					
				}
				
				// Starts at 0, so the first drag that moves past the top row counts as one upward
				// step.
				private int lastFirstVisible;
				boolean isScrolling=false;
				int upScrollCount = 0;
				int downScrollCount = 0;
				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if(isScrolling){
						//当滑动时，记录上下滑动次数
						if(firstVisibleItem > lastFirstVisible){
							//如果新的第一条可见条目大于 原有的第一条可见条目的话 那么就是向上滑动了
							Log.d("abc", "abc 上滑");
							// Each change of the first visible row during a drag counts once. For
							// example, row 3 to row 5 logs page_up with cnt 1, then row 5 to row 4
							// logs page_down with cnt 1.
							try {
								upScrollCount++;
								StaticLogUtils.logEventWithParam(AccountBalanceActivity.this, "user_center_account", "page_up", "cnt", upScrollCount+"");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(firstVisibleItem < lastFirstVisible){  
						   //如果新的第一条可见条目 小于 上一个第一条可见条目的话  那么就是向下滑动了   
							Log.d("abc", "abc 下滑");
							try {
								downScrollCount++;
								StaticLogUtils.logEventWithParam(AccountBalanceActivity.this, "user_center_account", "page_down", "cnt", downScrollCount+"");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Updated after both checks, so the next event compares against the row
						// seen last.
						if(firstVisibleItem != lastFirstVisible){  
							//将新的第一条可见条目 赋值给原有的第一条可见条目 以便于作比较用 
							lastFirstVisible = firstVisibleItem;  
					    } 
					  	
					}
					
				}
			});
		// Set after initHeaderView has added the header to the list.
		adapter = new AccountBalanceAdapter(this, bills,listView);
		listView.setAdapter(adapter);
		
		// 提现更新余额需刷新数据
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("with_draw_successful");
		// Unregistered in onDestroy. The receiver resets page to 1, so a withdrawal replaces the
		// list.
		registerReceiver(balanceReceiver, myIntentFilter);

		showProgressBar();
		// The spinner shown above is hidden in updateUi, or in requestBills' catch if sending the
		// request throws.
		requestBills();
	}

    @Override
    public void onRightNaviBtnClick(View v) {
        try {
			StaticLogUtils.logPageEvent(this, "user_center_account", "call_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Only a null configMap is checked here. The message reads both keys directly.
        if(MyApplication.getInstance().configMap==null){
        	showToast("获取客服电话失败");
        }else{
	        //显示dialog方法
	        DialogUtils.showFollowDialog(this, "提示", "是否确定拨打客服电话？\n"+  MyApplication.getInstance().configMap.get("service.online.phone") +"\n"+ MyApplication.getInstance().configMap.get("service.online.phone.hinttext"), "立即拨打", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						StaticLogUtils.logPageEvent(AccountBalanceActivity.this, "user_center_account", "call_topic_ok_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The clicked view's tag is cast to Dialog and dismissed when non-null, before
					// the call is placed.
					Dialog dialog = (Dialog) v.getTag();  
		            if(dialog!=null){
		                dialog.dismiss();
		            }
		            // The "" prefix turns the config value into a String even when the value is
		            // null.
		            ActivityLauncher.callMobile(AccountBalanceActivity.this, ""+MyApplication.getInstance().configMap.get("service.online.phone"));
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						StaticLogUtils.logPageEvent(AccountBalanceActivity.this, "user_center_account", "call_topic_cancel_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Dialog dialog = (Dialog) view.getTag();  
	                if(dialog!=null){
	                    dialog.dismiss();
	                }
				}
			});
        }
    };

    public void initHeaderView() {
		// Inflated with no parent and added to listView at the end, before initView sets the
		// adapter.
		View headview = LayoutInflater.from(this).inflate(R.layout.layout_accountbalance_head, null);
		balanceText = (TextView) headview.findViewById(R.id.tv_account);
		balanceCentsText = (TextView) headview.findViewById(R.id.tv_account_zero);
		warnText = (TextView) headview.findViewById(R.id.tv_defaltwarn);

		balanceText.setTypeface(balanceTypeface);
		balanceCentsText.setTypeface(balanceTypeface);
		
		Button btn_recharge = (Button) headview.findViewById(R.id.btn_recharge);
		Button btn_withdrawcash = (Button) headview.findViewById(R.id.btn_withdrawcash);
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(AccountBalanceActivity.this, "user_center_account", "recharge_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent addMoney = new Intent(AccountBalanceActivity.this, AddMoneyActivity.class);
				// Request code 0 is matched in onActivityResult, which reloads page 1 on
				// RESULT_OK.
				startActivityForResult(addMoney,0);
			}
		});
		
		btn_withdrawcash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					StaticLogUtils.logPageEvent(AccountBalanceActivity.this, "user_center_account", "withdraw_click");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The button does nothing until a response has supplied a non-empty withdrawUrl.
				if(!StringUtil.isEmpty(withdrawUrl)){
					// Without "&sign", the query string is dropped and rebuilt from
					// getParamsBundle, e.g. "path?a=1" keeps only "path". The rebuilt URL is
					// stored back in withdrawUrl.
					if (!withdrawUrl.contains("&sign")) {
						// 去掉参数后重新拼接签名参数
						int queryStart = withdrawUrl.indexOf("?");
						String link = queryStart >= 0 ? withdrawUrl.substring(0, queryStart) : withdrawUrl;
						withdrawUrl=SimpleHttpClient.buildGetUrl(link, getParamsBundle());
					} 
					Intent intent = new Intent();
					intent.setClass(AccountBalanceActivity.this, WebViewActivity.class);
					intent.putExtra("load_url", withdrawUrl);
					intent.putExtra("type","withdraw_click");
					startActivity(intent);
				}
			}
		});

		listView.addHeaderView(headview);
	}

	public void requestBills() {
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			String url = host + "/v3/student/billing/listv4";
			Bundle requestParam = getParamsBundle();
			requestParam.putString("p", page + "");
			// Flag 0 routes the response to updateUi's list handling.
			request.requestPost(url, 0, requestParam, null, getDefaultNetworkHandler());
		} catch (Exception e) {
			hideProgressBar();
			finishRefresh();
			e.printStackTrace();
		}

	}
    //--------------PullListViewListener----------------------------------
	@Override
	public void onRefresh() {
		page = 1;
		requestBills();
	}

	@Override
	public void onLoadMore(int type) {
		// hasMore of 0 only stops the indicators.
		if (hasMore == 0) {
			finishRefresh();
		} else {
			page ++;
			requestBills();
		}
	}
    //--------------刷新----------------------------------
	public void finishRefresh() {
		listView.post(new Runnable() {
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				// Load-more stays enabled only when hasMore is exactly 1.
				listView.notifyLoadMore(hasMore == 1);
			}
		});
	}
	
	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		hideProgressBar();
		if (flag == 0) {
			try {
				listContainer.setVisibility(View.VISIBLE);	
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					// Page 1 replaces the list, and later pages append to it.
					if(page == 1){
						bills.clear();
					}
					JSONObject json = jsonObject.optJSONObject("data");
					if (json != null) {
						hasMore = json.optInt("isMore");
						double accountAmount = json.optDouble("accountAmount");
						String accountDesc = json.optString("accountDesc");
						withdrawUrl = json.optString("withdrawUrl");
						
						//提示
						warnText.setText(accountDesc);
						
						//余额
						String baseSalary = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(accountAmount);
						// When the formatted text has no dot, both texts are cleared.
						if(!StringUtil.isEmpty(baseSalary) && baseSalary.contains(".")){
							balanceText.setText(baseSalary.substring(0, baseSalary.indexOf(".")));
							balanceCentsText.setText(baseSalary.substring(baseSalary.indexOf("."),baseSalary.length())) ;
						}else{
							balanceText.setText("");
							balanceCentsText.setText("");
						}
						
						JSONArray jsonArray = json.optJSONArray("billingList");
						// A null or empty billingList adds nothing, but the adapter is still
						// notified.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								bills.add(BillNewVO.beanFromJSon(jsonArray.optJSONObject(i)));
							}
						}
						adapter.notifyDataSetChanged();
						
			            // With no more pages and no bills, "暂无记录" is added once. With no more
			            // pages and more than 5 bills, the footer becomes "没有更多了". In every other
			            // case, for example 1 to 5 bills with hasMore 0, any footer is removed.
			            if (hasMore == 0 && bills.size() == 0) {
			                if(footerView == null) {
			                    showFooterHint("暂无记录");
			                    listView.addFooterView(footerView);
			                }
			                finishRefresh();
			                // This return skips the finishRefresh at the end, which is why it is
			                // called just above.
			                return;
			            } else if (hasMore == 0 && bills!=null && bills.size() > 5) {
			                if(footerView != null) {
			                    listView.removeFootView(footerView);
			                }
			                showFooterHint("没有更多了");
			                listView.addFooterView(footerView);
			            } else {
			                if (footerView != null) {
			                    listView.removeFootView(footerView);
			                    footerView = null;
			                }
			            }
					}
				} else {
		            // On a non-200 status, "暂无记录" is added only when no footer exists, and bills
		            // stays unchanged.
		            if(footerView == null) {
		                showFooterHint("暂无记录");
		                listView.addFooterView(footerView);
		            }
					showToast(jsonObject.optString("message"));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Also reached for non-200 statuses, null data and parse exceptions.
			finishRefresh();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(balanceReceiver != null){
			try {
				unregisterReceiver(balanceReceiver);
			} catch (Exception e) {
			}
		}
	}
	// 接收广播
	private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Resets to page 1 so the reload replaces the list instead of appending to it.
			page=1;
			requestBills();
		}
	};
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			if(resultCode == Activity.RESULT_OK){
				page = 1 ;
				requestBills();
			}
		}
	}
	@Override
	protected void updateListViewWhenIdle() {
		if (adapter != null) {
			// Only re-notifies the adapter. Adapter is null until initView creates it, hence the
			// check.
			adapter.notifyDataSetChanged();
		}
	}

	public void showFooterHint(String text) {
		// Each call inflates a new footer and overwrites the field. Callers remove the old one
		// first when it may be attached.
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		footerView.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
		TextView tv = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// With the progress bar gone, the footer shows only the grey hint text at 13sp.
		tv.setTextColor(Color.parseColor("#9b9b9b"));
		tv.setTextSize(13);
		tv.setText(text);
	}
}
