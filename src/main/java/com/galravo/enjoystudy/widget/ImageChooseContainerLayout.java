/*
 * Shows chosen images as square tiles in a line-wrapping layout, ahead of an entry tile that opens
 * the image chooser. Each image tile's tag holds its local path or remote URL, and
 * getSelectedImages reads those tags back in display order. updateImgs first fetches an upload
 * token, then splits the selection into remote URLs, which are kept as they are, and local files.
 * Local files are decoded and saved again on a background thread, then uploaded.
 * UploadOverListener receives the kept URLs followed by hosturl plus each uploaded result. The
 * host must be a BaseActivity and must forward onActivityResult and onDestroy.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.ImageChooserHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.FileUtil;
import unnamed.QiniuUploader;
import unnamed.RequestNetworkProxy;
import unnamed.ResultCallback;
import unnamed.StaticLogUtils;

public class ImageChooseContainerLayout extends AutoLineBreakLayout {

	/**
	 * Fixed id that lets findViewById find the entry tile to hide or show it as the image count
	 * changes.
	 */
	private static final int entryViewID = 0x123456;
	private BaseActivity mActivity;
	private ImageChooserHelper mChooseHelper;

	/**
	 * Upper limit on image tiles, also passed to the chooser in init.
	 */
	private int mSelectPhontMaxCount = 5;
	private int mSelectIndex;
	/**
	 * Tiles per row: each image tile's side is (screen width − 10 dp) / mLowCount.
	 */
	private int mLowCount = 4;
	private int dp_5,dp_2,dp_10;
	private UploadOverListener uploadOverListener; //上传完成的监听回调

	private String mToken;
	private String mHosturl;

	private static final int HTTP_ACTION_QINIU_TOKEN = 19010355;//获取图片token

	private boolean isShowTxtAtEnd = false;//后面是否显示“上传更多截图”

	/**
	 * Number of non-image children kept after the images. Inserting at getChildCount() −
	 * mUnimageCount keeps them at the end, and the same difference gives the image count.
	 */
	private int mUnimageCount = 1;//不是图片的选择框个数
	public boolean isDeleteFirstImg = false;//第一张图片是否可删除

	

	

	public ImageChooseContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a BaseActivity; any other context throws ClassCastException here.
		mActivity = (BaseActivity) context;
		init();
	}
	
	/**
	 * This constructor also calls init() to build the entry tile and chooser helper, while the
	 * other constructor leaves dp_5, dp_2 and dp_10 at 0.
	 */
	public ImageChooseContainerLayout(Context context){
		super(context);
		mActivity = (BaseActivity) context;
		dp_5 = DensityUtil.dip2px(mActivity, 5);
		dp_2 = DensityUtil.dip2px(mActivity, 2);
		dp_10 = DensityUtil.dip2px(mActivity, 10);
		if(isShowTxtAtEnd){
			mUnimageCount = 2;
		}
		init();
	}
	
	
	
	
	public interface UploadOverListener{
		public void onUploadOver(ArrayList urllist);
	}
	
	public  void setUploadOverListener(UploadOverListener uploadOverListener){
		this.uploadOverListener = uploadOverListener;
	}
	
	public void onDestroy() {
		if (mChooseHelper != null) {
			mChooseHelper.release();
		}
	}

	private void init() {
		if (mActivity == null) {
			return;
		}

		restImageContainer();

		mChooseHelper = new ImageChooserHelper(mActivity, false,
				new ImageChooserHelper.ImageChooserCallback() {
					@Override
					public void onImageChosen(String path) {
						addImageViewToContainer(path);

					}

					@Override
					public void onImagesChosen(ArrayList<String> paths) {
						// 如更改选择图片，删除原有节点
						restImageContainer();

						for (int i = 0; i < paths.size(); i++) {

							addImageViewToContainer(paths.get(i));
						}

					}

				});

		mChooseHelper.setMaxCount(getSelectPhontMaxCount());
		
		mChooseHelper.setCropEnabled(false);
	}

	public void addImageViewToContainer(String path) {
		if (!TextUtils.isEmpty(path)) {
			
			final View v = mActivity.getLayoutInflater().inflate(R.layout.layout_image_item_new_feedback, null);
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					//点击图片后可以预览图片
					ActivityLauncher.showImagePreview(mActivity, getSelectedImages(), getSelectedImageIndex((String) v.getTag()), false, false, false);
				}
			});
			
			v.setTag(path);
			// Example: screen width 1080 px and 10 dp = 30 px give (1080 − 30) / 4 = 262 px per
			// side.
			int d = (mActivity.mScreenWidth - DensityUtil.dip2px(mActivity, 10)) / mLowCount;
			LayoutParams lp = new AutoLineBreakLayout.LayoutParams(d, d, 0, 0);
			// With only the entry tile present, the index is 1 − 1 = 0, so the image goes in front
			// of the entry tile.
			addView(v, getChildCount() - mUnimageCount, lp);
			android.widget.ImageView iv = (android.widget.ImageView) v.findViewById(R.id.iv_img);
			iv.setImageResource(R.drawable.image_loading);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();

			// Remote URLs load directly; any other path is treated as a local file.
			if (path.startsWith("http") || path.startsWith("https")) {

			AsyncImgLoadEngine.getInstance().loadImage(path, iv, R.drawable.image_loading, null);
			} else {
				AsyncImgLoadEngine.getInstance().loadUriImage(Uri.fromFile(new File(path)), iv, R.drawable.image_loading, null, true);
			}

			final ImageButton btnDel = (ImageButton) v.findViewById(R.id.btn_del);
			// After the insert, 2 children means this is the first image (image plus entry tile),
			// so it gets no delete button unless isDeleteFirstImg is set.
			if((!isDeleteFirstImg)&&(getChildCount() == 2)){
				//不出现删除第一张图片，第一张图片不显示删除图标
			}else{
			btnDel.setTag("" + (getChildCount() - 1));
			btnDel.setVisibility(View.VISIBLE);
			btnDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v1) {

					// Removing the tile also drops its tag from getSelectedImages, and the entry
					// tile comes back once the count is under the limit.
					removeView(v);
					if (getChildCount() - mUnimageCount < getSelectPhontMaxCount()) {

						findViewById(entryViewID).setVisibility(View.VISIBLE);

					}

				}
			});
			}

			// Example with a limit of 5: the fifth image makes 6 children, 6 − 1 = 5 ≥ 5, so the
			// entry tile is hidden.
			if (getChildCount() - mUnimageCount >= getSelectPhontMaxCount()) {
				findViewById(entryViewID).setVisibility(View.GONE);
			}

		}

	}

	protected void restImageContainer() {
		this.removeAllViews();

		final View v = mActivity.getLayoutInflater().inflate(R.layout.layout_image_item_new_feedback, null);
		v.setId(entryViewID);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getChildCount() - mUnimageCount > getSelectPhontMaxCount()) {
					mActivity
							.showToast("最多只能上传" + getSelectPhontMaxCount() + "张照片");
				} else {
					// Passes the current paths to the chooser. The option listener then logs which
					// choice was made: 0 take photo, 1 album, 2 cancel.
					mChooseHelper.chooseImages(getSelectedImages());
					//上传照片回调，日志统计
					mChooseHelper.setOnChooseOptionListener(new ImageChooserHelper.OnChooseOptionListener() {
						
						@Override
						public void onOptionClick(int index) {
							if(index == 2){
								//取消
								StaticLogUtils.logPageEvent(mActivity, "contacts_group_detail_notice_create","text_uppic_cancel_click");
							}else{
								if(index == 0){
									//拍照
									StaticLogUtils.logPageEvent(mActivity, "contacts_group_detail_notice_create","text_uppic_take_photo_click");
								}else if(index == 1){
									//相册
									StaticLogUtils.logPageEvent(mActivity, "contacts_group_detail_notice_create","text_uppic_album_click");
								}
							}
						}
					});

				}

			}
		});

		// The entry tile's size always uses 4 per row, not mLowCount.
		int d = (mActivity.mScreenWidth - DensityUtil.dip2px(mActivity.mApp, 10)) / 4;
		LayoutParams lp = new AutoLineBreakLayout.LayoutParams(d, d, 0, 0);
		addView(v, lp);
		
		if(isShowTxtAtEnd){
			TextView tv = new TextView(mActivity);
			tv.setText("上传更多截图");
			tv.setTextColor(mActivity.getResources().getColor(R.color.font_55));
			tv.setTextSize(12);
			tv.setGravity(Gravity.BOTTOM|Gravity.LEFT);
			tv.setPadding(dp_5, dp_2, 0, 0);
			addView(tv, lp);
		}

	}

	

	public int getSelectPhontMaxCount() {
		return mSelectPhontMaxCount;
	}

	/**
	 * Only image tiles carry a tag, so the entry tile and the optional text are skipped and the
	 * list follows display order.
	 */
	public ArrayList<String> getSelectedImages() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0, n = getChildCount(); i < n; i++) {
			if (getChildAt(i).getTag() != null) {
				list.add((String) getChildAt(i).getTag());
			}
		}

		return list;
	}
	
	/**
	 * Images come before the non-image children, so the child index matches the position in
	 * getSelectedImages. The result falls back to 0 when no tag matches.
	 */
	public int getSelectedImageIndex(String tag) {
		if(!TextUtils.isEmpty(tag)){
			for (int i = 0, n = getChildCount(); i < n; i++) {
				if (getChildAt(i).getTag() != null) {
					if(tag.equals((String)getChildAt(i).getTag())){
						return i;
					}
				}
			}
		}
		
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mChooseHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取七牛token后压缩并上传已选图片
	 */
	public void updateImgs() {
		getQiniuToken();
	}
	/**
	 * Shows the progress bar and posts for an upload token without the auth id. The response
	 * reaches updateUi with HTTP_ACTION_QINIU_TOKEN as its flag.
	 */
	private void getQiniuToken() {
		mActivity.showProgressBar();
		Bundle bundle = mActivity.getParamsBundle();
		RequestNetworkProxy request = new RequestNetworkProxy(mActivity);
		String url = mActivity.host + "/v3/common/qiniu/token_entimg";
		Handler handler = mActivity.getDefaultNetworkHandler(true, new ResultCallback() {

			@Override
			public void onResult(int flag, String result) {
				updateUi(flag, result);
			}
		});
		request.setNeedAttachedAuthId(false);
		request.requestPost(url, HTTP_ACTION_QINIU_TOKEN, bundle, null, handler);
	}
	
	
	
	/**
	 * The url parameter carries the response body, which is parsed as JSON. Any status other than
	 * 200 hides the progress bar and shows the server's message.
	 */
	protected void updateUi(int flag,String url){
		try {
			JSONObject json = new JSONObject(url);
			switch (flag) {
			case HTTP_ACTION_QINIU_TOKEN:
				// 上传图片,先上传到七牛上，获得七牛的返回地址
				int status = json.optInt("status");
				if (status == 200) {
					// A missing "token" throws JSONException, which is printed and hides the
					// progress bar, so the listener is not called.
					mToken = json.optJSONObject("data").getString("token");
					mHosturl = json.optJSONObject("data").optString("hosturl");
					
					ArrayList<String> list = new ArrayList<String>();
					ArrayList<String> seletList = getSelectedImages();
					ArrayList<String> finalList = new ArrayList<String>();
					
					for (int i = 0; i < seletList.size(); i++) {
						String s = seletList.get(i);
						// URLs already on a server go straight to the final list; only local files
						// are compressed and uploaded.
						if (s.startsWith("http") || s.startsWith("https")) {
							finalList.add(s);
						} else {
							list.add(s);
						}
					}
					
					StartCompressUploadImages(list,finalList);
					
				} else {
					mActivity.hideProgressBar();
					mActivity.showToast(json.optString("message"));
				}

				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mActivity.hideProgressBar();
		}
	}
	
	
	
	/**
	 * When a local path equals this value, that source file is deleted after its copy has been
	 * saved.
	 */
	public String mPathDelete;
	//压缩图片
	private void StartCompressUploadImages(final ArrayList<String> needUploadList,final ArrayList<String> noNeedUploadList) {
		// The Handler is bound to the calling thread's looper. what 0 shows the progress bar; what
		// 1 carries the saved paths into uploadImages.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg != null) {
					if (msg.what == 1) {
						//其他的不需要压缩的保持原样
						ArrayList<String> list = (ArrayList<String>) msg.obj;
						uploadImages(list,noNeedUploadList);
					} else {
						mActivity.showProgressBar();
					}

				}

			}
		};
		final ArrayList<String> fixedPathList = new ArrayList<String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = fixedPathList;
				msg.what = 0;
				h.sendMessage(msg);

				for (int i = 0; i < needUploadList.size(); i++) {
					String tag = needUploadList.get(i);
					try {
						AsyncImgLoadEngine.BitmapInfo bmpInfo = new AsyncImgLoadEngine.BitmapInfo();
						// Decodes each file scaled to the screen size and saves it under a
						// timestamp name. Files that fail are skipped, so the output list may be
						// shorter than the input.
						Bitmap b = BitmapUtil.decodeUriBitmap(mActivity, Uri.fromFile(new File(tag)),
								mActivity.getMyApplication().getScreenWidth(), mActivity.getMyApplication().getScreenHeight(), bmpInfo);

						if (b != null) {
							String path = BitmapUtil.saveBitmap(b, "" + System.currentTimeMillis());
							
							
							if(tag != null &&tag.equals(mPathDelete)){
								//要删除，删除本地图片
								FileUtil.deleteFile(tag);
							}
							
							fixedPathList.add(path);
							b.recycle();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// A fresh Message is needed because a Message that has been sent must not be
				// reused.
				msg = new Message();
				msg.obj = fixedPathList;
				msg.what = 1;
				h.sendMessage(msg);
			}
		}).start();
	}
	public ArrayList<String> mUploadOverLocalPath;//上传的本地压缩图片地址
	protected void uploadImages(final ArrayList<String> fixedPathList,final ArrayList<String> noNeedUploadList) {
		// Keeps the compressed local paths in a public field so callers can reach them after the
		// upload.
		mUploadOverLocalPath = new ArrayList<String>();
		for(int i = 0;i<fixedPathList.size();i++){
			mUploadOverLocalPath.add(fixedPathList.get(i));
		}
		final ArrayList<String> finalList = new ArrayList<String>();
		QiniuUploader uploader = new QiniuUploader(mActivity, mUploadOverLocalPath,
				new QiniuUploader.UploadListener() {

					@Override
					public void onUploadStart() {
						System.out.println("");
					}

					@Override
					public void onUploadFinshed(ArrayList<String> urlList) {

						// Builds the result as the kept remote URLs first, then mHosturl plus each
						// uploaded entry.
						if (noNeedUploadList != null) {
							finalList.addAll(noNeedUploadList);
						}

						if (urlList.size() > 0) {
							for (int i = 0; i < urlList.size(); i++) {
								finalList.add(mHosturl + urlList.get(i));
							}
						}
						
						if(uploadOverListener != null){
							uploadOverListener.onUploadOver(finalList);
						}

					}

					@Override
					public void onItemFinished() {

					}

					@Override
					public void onItemFailed(String uri) {
						mActivity.hideProgressBar();

					}
				}, mToken);
		
		uploader.uploadImages("feedback");

	}

}
