/*
 * Shows one group announcement, chosen by the anncId and groupId extras, and lets a manager delete
 * it, switch whether it shows in the chat, or open its editor. requestData sends one of three
 * POSTs tagged with a request code (0 detail, 1 delete, 2 show or hide), and updateUi receives
 * that code back as method to pick its branch. The screen listens for the
 * action.change.groupnotice broadcast and refetches the detail when one arrives without notify set
 * to false. It also sends that broadcast itself after a delete or a visibility change, so other
 * screens can update.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.AnncDetailVO;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;

/**
 * 群公告详情页面
 * 
 */
public class GroupNoticeDetailActivity extends BaseActivity
{
	private RelativeLayout showInGroupLayout;
	private LinearLayout editLayout;
	private TextView titleView;
	private TextView descView;
	private AutoLineBreakLayout imageContainer;
	private ImageView toggleView;
	private String groupId, anncId;
	/**
	 * Copied from detail.status once loaded; it is also sent as optype, so it must hold the new
	 * state before requestData(2) runs.
	 */
	private int showStatus = 0;// 是否展示在聊天界面（0:否；1:是）
	private AnncDetailVO detail;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_notice_detail);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.change.groupnotice");
		// This registration is undone in onDestroy and, after a successful delete, in updateUi.
		registerReceiver(changeReceiver, intentFilter);
		requestData(0);
	}
	
	public void initView()
	{			
		// Both ids are read before any request because every request sends them; a missing extra
		// turns anncId + "" into the text null.
		anncId = getIntent().getStringExtra("anncId");
		groupId = getIntent().getStringExtra("groupId");
		
		setNaviHeadTitle("公告详情");
		setNaviLeftButton(R.drawable.back_icon);
		
		toggleView = (ImageView) findViewById(R.id.iv_toggle);
		showInGroupLayout = (RelativeLayout) findViewById(R.id.rl_notice_show_in_group);
		descView = (TextView) findViewById(R.id.tv_group_notice_desc);
		titleView = (TextView) findViewById(R.id.tv_group_notice_title);
		editLayout = (LinearLayout) findViewById(R.id.ll_edit_group_notice);
		imageContainer = (AutoLineBreakLayout) findViewById(R.id.imgContainer);
	}
	
	/**
	 * 切换公告状态
	 */
	private void toggleShowStatus()
	{
		// The state and the switch icon flip before the request is sent, and updateUi flips them
		// back if the server refuses; a value other than 0 or 1 changes nothing and sends nothing.
		if (showStatus == 0) {// 不展示
			showStatus = 1;
			toggleView.setImageResource(R.drawable.switch_1);			
			requestData(2);
		} 
		else if (showStatus == 1) {// 展示
			showStatus = 0;
			toggleView.setImageResource(R.drawable.switch_2);	
			requestData(2);
		}
	}

	/**
	 * 发起公告相关请求（详情、删除、展示或隐藏）
	 */
	protected void requestData(int method)
	{
		showProgressBar();
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		String url = "";
		Bundle requestParam = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (method)
		{
			case 0:// 获取公告详情
				url = host + "/v3/message/anncview";
				requestParam.putString("groupid", groupId);
				requestParam.putString("anncid", anncId + "");
				request.setUseCache(false);
				request.requestPost(url, 0, requestParam, null, handler);
				break;
			case 1:// 删除公告
				url = host + "/v3/message/anncdelete";
				requestParam.putString("groupid", groupId);
				requestParam.putString("anncid", anncId + "");
				request.setUseCache(false);
				request.requestPost(url, 1, requestParam, null, handler);
				break;
			case 2:// 展示、隐藏
				url = host + "/v3/message/anncshoworhide";
				requestParam.putString("groupid", groupId);
				requestParam.putString("anncid", anncId + "");
				// optype carries the state after the toggle, e.g. switching a hidden notice on
				// sends optype 1.
				requestParam.putString("optype", showStatus + "");
				request.setUseCache(false);
				request.requestPost(url, 2, requestParam, null, handler);
				break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int method, String url,
			Bundle params, String result, boolean debug)
	{
		super.updateUi(baseResult, method, url, params, result, debug);
		try
		{			
			// The body is parsed before the switch, so an unparsable reply skips every branch,
			// hideProgressBar included.
			JSONObject json = new JSONObject(result);
			switch (method)
			{
				case 0:
					hideProgressBar();
					if (json.optInt("status") == 200)
					{
						// The announcement sits under data.anncInfo, and the view is filled only
						// when buildFromJson returns an object.
						JSONObject data = json.optJSONObject("data").optJSONObject("anncInfo");
						detail = AnncDetailVO.buildFromJson(data);
						if (detail != null)
						{							
							showDetail();
						}
					} 
					else
					{						
						showToast(json.optString("message"));
					}
					break;
				case 1:
					hideProgressBar();
					if (json.optInt("status") == 200)
					{						
						showToast(json.optString("message"));
						
						// 从列表中删除当前公告
						unregisterReceiver(changeReceiver);	
						// The receiver is removed before broadcasting so this screen does not
						// refetch the deleted notice; the later unregister in onDestroy then
						// throws and is caught there.
						sendBroadcast(new Intent("action.change.groupnotice"));
						finish();
					}
					else 
					{						
						showToast(json.optString("message"));
					}
					break;
				case 2:
					hideProgressBar();
					if (json.optInt("status") == 200)
					{						
						// 通知列表页改变公告的显示状态
						sendBroadcast(new Intent("action.change.groupnotice").putExtra("notify", false));
						
						showToast(json.optString("message"));
					}
					else 
					{						
						// On refusal the flip made in toggleShowStatus is undone, restoring both
						// the value and the icon.
						showStatus = showStatus == 1 ? 0 : 1;
						toggleView.setImageResource(showStatus == 1 ? R.drawable.switch_1 : R.drawable.switch_2);
						showToast(json.optString("message"));
					}
					break;
			}
		}
		catch (JSONException e)
		{			
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示数据
	 */
	private void showDetail(){
		// 显示主体文本
		titleView.setText(detail.title);
		descView.setText(detail.content);
		
		// 显示操作按钮
		if (detail.isManager == 1){
			setNaviRightButton(R.drawable.delete_notice);
			setOnNaviRightClickListener(new BaseActivity.OnNaviRightClickListener() {
				@Override
				public void onNaviRightClick(MenuItem item)
				{	
					// 删除公告提示
					DialogUtils.showFollowDialog(GroupNoticeDetailActivity.this, "提示", "确认删除当前公告吗？",
							"确定", "取消", new View.OnClickListener() {										
								@Override
								public void onClick(View v)
								{
									// The clicked button's tag is cast to the Dialog that holds
									// it, so the dialog closes before the delete request starts.
									Dialog dialog = (Dialog)v.getTag();
									dialog.dismiss();	
									requestData(1);
								}
							}, new View.OnClickListener() {										
								@Override
								public void onClick(View v)
								{
									Dialog dialog = (Dialog)v.getTag();
									dialog.dismiss();
								}
							});
				}
			});
			
			showInGroupLayout.setVisibility(View.VISIBLE);
			
			// The server's status seeds showStatus, so later toggles start from the stored state.
			showStatus = detail.status;
			if (showStatus == 1) {
				toggleView.setImageResource(R.drawable.switch_1);
			} 
			else {				
				toggleView.setImageResource(R.drawable.switch_2);
			}
			toggleView.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {										
					toggleShowStatus();
				}
			});
			
			editLayout.setVisibility(View.VISIBLE);
			editLayout.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// Only TYPE_CONTENT and TYPE_LINK open an editor; a click on any other type
					// does nothing.
					if (detail.type == AnncDetailVO.TYPE_CONTENT) {
						ActivityLauncher.openContentNoticeEdit(GroupNoticeDetailActivity.this, groupId, 2, detail);
					} 
					else if (detail.type == AnncDetailVO.TYPE_LINK) {
						ActivityLauncher.openLinkNoticeEdit(GroupNoticeDetailActivity.this, groupId, 2, detail);
					}
				}
			});
		}
		
		// Old images are removed first because a refetch after a broadcast calls showDetail again
		// on the same container.
		imageContainer.removeAllViews();
		if (detail.picList != null && detail.picList.size() > 0) {
			for (String pic : detail.picList) {
				addImageItem(pic);
			}
		}
	}
	
	/**
	 * Returns the position of selectUri in uriList, or 0 when the list is null, empty or lacks it;
	 * e.g. [a, b, c] with c gives 2, with d gives 0.
	 */
	private int indexOfPicture(ArrayList<String> uriList, String selectUri) {
		int selectIndex = 0;
		if (uriList != null && uriList.size() > 0) {
			if (uriList.contains(selectUri)) {				
				selectIndex = uriList.indexOf(selectUri);
			}
		}
		return selectIndex;
	}
	
	protected void addImageItem(final String filePath)
	{
		View item = getLayoutInflater().inflate(R.layout.layout_image_item_new, null);
		item.setOnClickListener(new View.OnClickListener() {								
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(GroupNoticeDetailActivity.this, PhotoViewActivity.class);
				// The viewer gets the full picture list plus the clicked index, found from the
				// path stored in the view's tag.
				intent.putStringArrayListExtra("imgUrlList", detail.picList);
				intent.putExtra("selectIndex", indexOfPicture(detail.picList,(String)v.getTag()));
				intent.putExtra("isSimpleShow", false);
				intent.putExtra("bitmap", "");
				startActivity(intent);	
			}
		});
		item.setTag(filePath);		
		// 计算比例
		int width = mScreenWidth - DensityUtil.dip2px(mApp, 30);
		int height = width * 9 / 16;
		AutoLineBreakLayout.LayoutParams p = new AutoLineBreakLayout.LayoutParams(width, height, 0, 0);
		imageContainer.addView(item, imageContainer.getChildCount(), p);
		ImageView imageView = (ImageView) item.findViewById(R.id.iv_img);
		imageView.setImageResource(R.drawable.image_loading);
		// Paths beginning with http go to the network loader; anything else is read as a local
		// file path.
		if (filePath.startsWith("http") || filePath.startsWith("https")) {
			AsyncImgLoadEngine.getInstance().loadImage(filePath, imageView,
					R.drawable.image_loading, null);
		} else {
			AsyncImgLoadEngine.getInstance().loadUriImage(Uri.fromFile(new File(filePath)), imageView,
					R.drawable.image_loading, null, true);
		}
	}
	
	private BroadcastReceiver changeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{			
			if (intent != null && "action.change.groupnotice".equals(intent.getAction()))
			{
				// notify defaults to true, so broadcasts from other screens refetch, while this
				// screen's own visibility broadcast passes false and is skipped.
				boolean notify = intent.getBooleanExtra("notify", true);
				if (notify) {					
					requestData(0);
				}
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		try
		{
			// unregisterReceiver throws for a receiver that is not registered, as after a
			// successful delete; the catch lets super.onDestroy still run.
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		catch (Exception e)
		{			
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
