/*
 * Shows the student's balance, pending course hours and pending amount in a list header, with a
 * paged list of bill entries below, all filled from one paged billing endpoint. onResume,
 * pull-to-refresh, load-more and a "with_draw_successful" broadcast all call requestBills, and
 * updateUi handles that response under flag 0. The withdraw button posts a separate request,
 * handled under flag 1, which opens either the bank-card binding screen or the amount-entry
 * screen. page and isMore are shared between the list callbacks and updateUi: page 1 clears the
 * bill list before appending, and isMore decides whether load-more fetches another page.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillListAdapter;
import unnamed.RequestNetworkProxy;

/**
 * 账户页面
 */
public class AccountActivity extends BaseActivity implements PullListView.PullListViewListener {
    /**
     * The header added by initHeaderView holds the balance texts, and the rows come from adapter
     * over bills.
     */
    private PullListView listView;
    private BillListAdapter adapter;
    /**
     * Taken from the top-level "isMore" of the last list response. 0 means no further page, so
     * onLoadMore only stops the loading indicators.
     */
    protected int isMore = 0;
    /**
     * One-based page number, sent as "p". onResume and onRefresh reset it to 1, so the next
     * response clears bills.
     */
    private int page = 1;
    /**
     * The adapter is built over this same list, so updateUi changes it in place and then notifies
     * the adapter.
     */
    private ArrayList<BillVO> bills;
    private TextView amountText, amountCentsText,courseCountText,waitAmountText,waitCentsText;
    private View emptyView;
    /**
     * Filled from the withdraw-check response (flag 1) and passed on as the "balance" extra.
     */
    private double maxAmount;
    private boolean isBinding;
    private String bankCardShortName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume from page 1, which clears the list first.
        page = 1;
        requestBills(0);
    }

    private void initView() {
        setNaviHeadTitle("账户");
        setNaviRightButton("客服");
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("with_draw_successful");
        // Unregistered in onDestroy. Each matching broadcast requests the list again at the
        // current page.
        registerReceiver(balanceReceiver, myIntentFilter);
        
        listView = (PullListView) findViewById(R.id.lv);
        // initHeaderView reassigns these three fields with the header's views, so updateUi writes
        // to the header copies.
        waitAmountText = (TextView)findViewById(R.id.tv_waitmoney_count);
        waitCentsText = (TextView)findViewById(R.id.tv_waitmoney_f);
        courseCountText = (TextView) findViewById(R.id.tv_courseCount);
        bills = new ArrayList<BillVO>();
        // Needs listView assigned first, and it adds the header before the adapter is set.
        initHeaderView();
        adapter = new BillListAdapter(this,bills,listView);
        listView.setAdapter(adapter);
        
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullListViewListener(this);
        
        // Stays visible until updateUi hides it. The first request is sent from onResume, which
        // runs after onCreate.
        showProgressBar();
    }

    private void initHeaderView(){
        View headerView = View.inflate(this, R.layout.account_header, null);
        amountText = (TextView)headerView.findViewById(R.id.tv_money_count);
        amountCentsText = (TextView)headerView.findViewById(R.id.tv_money_f);
        waitAmountText = (TextView)headerView.findViewById(R.id.tv_waitmoney_count);
        waitCentsText = (TextView)headerView.findViewById(R.id.tv_waitmoney_f);
        courseCountText = (TextView) headerView.findViewById(R.id.tv_courseCount);
        listView.addHeaderView(headerView);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregisterReceiver is ignored, so teardown continues.
        if(balanceReceiver != null){
            try {
                unregisterReceiver(balanceReceiver);
            } catch (Exception e) {
            }
        }
    }

    /*提现*/
    public void onTiXianClick(View v) {
        // Hidden again in updateUi when the flag 1 response arrives.
        showProgressBar();
        //判断是否绑定银行卡，未绑定跳转至绑定页面
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url = host + "/v3/student/billing/withdraw";
        // The request below uses flag 1, so updateUi's second case handles the answer. Auth id
        // attachment is turned off here, as it is for the list request.
        request.setNeedAttachedAuthId(false);
        // 1 判断是否绑定银行卡
        request.requestPost(url, 1, bundle, null, handler);
    }

    /*充值*/
    public void onRechargeClick(View v) {
        Intent addMoney = new Intent(AccountActivity.this, AddMoneyActivity.class);
        startActivity(addMoney);
    }

    /*历史账单*/
    public void onHistoryBillClick(View v) {
        Intent historyBill = new Intent(AccountActivity.this, HistoryBillActivity.class);
        startActivity(historyBill);
    }

    @Override
    public void onRefresh() {
        // Back to page 1, so the response clears bills before the new rows are added.
        page = 1;
        requestBills(0);
    }

    @Override
    public void onLoadMore(int type) {
        // isMore of 0 means the server reported no more pages, so only the indicators are stopped.
        if (isMore == 0) {
            finishRefresh();
        } else {
            page ++;
            requestBills(0);
        }
    }

    private void finishRefresh() {
        // Queued on the list's UI thread. notifyLoadMore receives true whenever isMore is nonzero.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(isMore != 0);
            }
        });
    }

    protected void requestBills(int requestType){
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        // Only type 0 sends anything, and every caller in this class passes 0.
        switch (requestType) {
        case 0:
            // Sent as text, e.g. page 2 becomes "2".
            bundle.putString("p", page + "");
            String url = host + "/v3/student/billing/list";
            request.setNeedAttachedAuthId(false);
            request.requestPost(url, 0, bundle, null, handler);
            break;
        default:
            break;
        }
    }
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        // Hidden for both flags before parsing starts.
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
            case 0:
                 hideProgressBar();
                 // A non-200 status keeps the current list and shows the server's message.
                 // finishRefresh runs in both cases.
                 if (json.optInt("status") == 200) {
                     // Clearing only on page 1 makes page 1 replace the list and later pages
                     // append to it.
                     if(page == 1){
                         bills.clear();
                     }
                     JSONObject dataJson = json.optJSONObject("data");
                     // Locale.US keeps "." as the decimal separator, so the split below works,
                     // e.g. 1234.5 becomes "1234.50".
                     String accountAmount = String.format(Locale.US, "%.2f", dataJson.optDouble("accountAmount"));
                     // Broadcasts the formatted balance with send_type 9 on the
                     // "intent.action.update_userdata" action.
                     sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", accountAmount).putExtra("send_type", 9));
                     //待消费课时
                     String waitCourseHour = dataJson.optString("waitCourseHour");
                     // Kept as the raw server string, not formatted like the balance.
                     String waitUseAmount = dataJson.optString("waitUseAmount");
                     isMore = json.optInt("isMore");
                     // Each item is converted by BillVO.buildFromJson and appended after any rows
                     // already in the list.
                     JSONArray billArray = dataJson.optJSONArray("billingList");
                     for(int i = 0 ; i < billArray.length();i++){
                         bills.add(BillVO.buildFromJson(billArray.optJSONObject(i)));
                     }
                     //刷新数据
                     if(accountAmount.contains(".")){
                         amountText.setText(accountAmount.substring(0,accountAmount.lastIndexOf(".")));
                         amountCentsText.setText(accountAmount.substring(accountAmount.lastIndexOf("."), accountAmount.length()));
                     } else {
                         amountText.setText(accountAmount);
                         amountCentsText.setText(".00");
                     }
                     //待使用 课时
                     courseCountText.setText(waitCourseHour);
                     //待使用金额
                     if(waitUseAmount.contains(".")){
                         waitAmountText.setText(waitUseAmount.substring(0,waitUseAmount.lastIndexOf(".")));
                         waitCentsText.setText(waitUseAmount.substring(waitUseAmount.lastIndexOf("."), waitUseAmount.length()));
                     }else{
                         waitAmountText.setText(waitUseAmount);
                         waitCentsText.setText(".00");
                     }
                   //刷新list视图
                     adapter.notifyDataSetChanged();
                     // On an empty result, the ViewStub is inflated when the lookup still finds it
                     // and the view is kept in emptyView. Later results only change its
                     // visibility, and a non-empty result hides it with INVISIBLE.
                     if(bills.size() == 0){
                         View v = findViewById(R.id.empty);
                         if (v != null) {
                             emptyView = ((ViewStub) v).inflate();
                         }
                         if(emptyView != null){
                             emptyView.setVisibility(View.VISIBLE);
                         }
                     }else{
                         if(emptyView != null){
                             emptyView.setVisibility(View.INVISIBLE);
                         }
                     }
                 } else {
                     showToast(json.optString("message"));
                 }
                 // Stops the refresh and load-more indicators after both successful and failed
                 // list responses.
                 finishRefresh();
                break;
            case 1:
                if (json.optInt("status") == 200) {
                    JSONObject jsonData = json.optJSONObject("data");
                    if (jsonData != null) {
                        // Counts as bound only when "isBinding" equals 1.
                        isBinding = jsonData.optInt("isBinding") == 1;
                        // getDouble throws JSONException when "maxAmount" is missing or not
                        // numeric. The catch below then leaves the user on this screen.
                        maxAmount = jsonData.getDouble("maxAmount");
                        bankCardShortName = jsonData.optString("bankcard");
                        // Unbound users go to the first bank-card binding step. Bound users go to
                        // amount entry with maxAmount and the card's short name.
                        if(!isBinding){
                            Intent i = new Intent();
                            i.setClass(this, AddBankCardStep1Activity.class);
                            startActivity(i);
                        }else{
                            Intent i = new Intent();
                            i.setClass(this, WithDrawInputAmountActivity.class);
                            i.putExtra("balance", maxAmount);
                            i.putExtra("bankCardShortName", bankCardShortName);
                            startActivity(i);
                        }
                    }
                } else {
                    showToast(json.optString("message"));
                }
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and nothing is shown to the user.
            e.printStackTrace();
        }
    }
    
    //接收广播-----------提现后更新余额-----------------
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Reloads at the current page, because page is not reset here.
            requestBills(0);
        }
    };
    /**
     * Used as the default number. It is replaced whenever configMap contains
     * "service.online.phone".
     */
    String servicePhone = "4000000000";
    @Override
        public void onRightNaviBtnClick(View v) {
            String message = "咨询投诉请拨打客服电话（9:00-22:00）";
            // Config values override the default hint and phone. servicePhone is a field, so a
            // config number stays for later clicks.
            if(MyApplication.getInstance().configMap.containsKey("service.online.phone.hinttext")){
                message = MyApplication.getInstance().configMap.get("service.online.phone.hinttext");
            };  
            if(MyApplication.getInstance().configMap.containsKey("service.online.phone")){
                 servicePhone = MyApplication.getInstance().configMap.get("service.online.phone");
            };
            new AlertDialog.Builder(AccountActivity.this)
            .setTitle("拨打客服电话")
            .setMessage(message)
            .setPositiveButton("呼出",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL needs the CALL_PHONE permission. If it throws SecurityException,
                    // ACTION_DIAL opens the dialer with the number instead of calling.
                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+servicePhone));
                    try {
                        startActivity(intent);
                    } catch (SecurityException e) {
                        startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+servicePhone)));
                    }
                    dialog.dismiss();
                }
            })  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
                .create().show();
        };
}
