/*
 * Shows a group's avatar, name and QR code from the GroupDetailVO passed in the groupDetailVO
 * extra, and saves the card as a PNG when the right navigation button is pressed. onCreate binds
 * the views before initData, because showGroupInfo writes into them, and installs the save
 * listener last. Saving renders the container layout into a timestamped file under the SD card
 * root and, on success, asks the gallery to index it.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.GroupDetailVO;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

import unnamed.DateUtils;
import unnamed.ImageCachePath;
import unnamed.StaticLogUtils;

public class GroupQRCodeActivity extends BaseActivity
{
	private LinearLayout container;
	private RoundedImageView headImage;
	private TextView nameView;
	private ImageView qrCodeView;
	private GroupDetailVO groupDetail;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_qrcode);
		initViews();
		initData();
		setSaveListener();
	}
	
	@Override
	public void onLeftNaviBtnClick(View v)
	{
		super.onLeftNaviBtnClick(v);
		StaticLogUtils.logEventWithParam(this,
				"contacts_group_detail_qrcode",
				"back_click",
				"iscreate", "" + GroupDetailActivity.isOwner);
	}
	
	private void initViews(){
		container = (LinearLayout) findViewById(R.id.ll_qrcode);
		headImage = (RoundedImageView) findViewById(R.id.riv_group_head_pic);
		nameView = (TextView) findViewById(R.id.tv_group_name);
		qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
	}
	
	private void initData(){
		setNaviHeadTitle("群二维码名片");
		setNaviLeftButton(R.drawable.back_icon);
		setNaviRightButton("保存");
		
		Intent dataIntent = getIntent();
		if (dataIntent != null) {
			// With no Intent or no extra, groupDetail stays null and showGroupInfo leaves the
			// views as laid out.
			groupDetail = (GroupDetailVO) dataIntent.getSerializableExtra("groupDetailVO");
		}
		
		showGroupInfo();
	}
	
	private void setSaveListener(){
		setOnNaviRightClickListener(new BaseActivity.OnNaviRightClickListener() {
			@Override
			public void onNaviRightClick(MenuItem item) {
				StaticLogUtils.logEventWithParam(GroupQRCodeActivity.this,
						"contacts_group_detail_qrcode",
						"save_click",
						"iscreate", "" + GroupDetailActivity.isOwner);
				
				String qrCodeDir = BitmapUtil.SDCARD_ROOT + "/crazy_teacher/";
				// The name carries the time to the second, so two saves within one second target
				// the same path, which is deleted and created again first.
				String qrCodeFilepath = qrCodeDir + "QRCode" + DateUtils.getCurrentTime("yyyyMMddHHmmss") + ".png";
				try
				{
					File qrCodeFileDir = new File(qrCodeDir);
					if (!qrCodeFileDir.exists())
					{
						qrCodeFileDir.mkdirs();
					}

					File qrCodeFile = new File(qrCodeFilepath);
					if (qrCodeFile.exists())
					{
						qrCodeFile.delete();
					}
					qrCodeFile.createNewFile();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				boolean saveResult = BitmapUtil.saveViewAsImage(container, qrCodeFilepath);
				if (saveResult)
				{
					// The gallery is refreshed only for a successful save, so a failed file is
					// never indexed.
					ImageCachePath.refreshGallery(GroupQRCodeActivity.this, qrCodeFilepath);
					showToast("保存成功");
				}
				else
				{
					showToast("保存失败");
				}
			}
		});
	}
	
	/**
	 * 显示群信息
	 */
	private void showGroupInfo() {
		if (groupDetail != null) {
			AsyncImgLoadEngine.getInstance().loadImage(groupDetail.groupHeadPic, headImage, R.drawable.default_head_square_100, null);
			nameView.setText(groupDetail.groupName);
			AsyncImgLoadEngine.getInstance().loadImage(groupDetail.qrcodePic, qrCodeView, 0, null);
		}
	}
}
