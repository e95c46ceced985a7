/*
 * Screen for writing a post of up to 2000 characters with up to nine images and emoticons,
 * optionally tied to a topic passed in the launching intent. Publishing runs as a chain. With no
 * images the text is sent at once. Otherwise an upload token is requested, local images are
 * downscaled on a worker thread and uploaded, and their returned names plus any remote URLs go
 * into the final publish request. Both server replies arrive in updateUi, told apart by request
 * codes 1001 and 1002. Selected images exist only as tagged child views of the image layout, which
 * getSelectedImagePaths reads back whenever the list is needed.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.utils.ImageChooserHelper;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.DynamicTopicVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.DensityUtil;
import unnamed.DynamicActions;
import unnamed.LogUtil2;
import unnamed.QiniuUploader;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class DynamicInputActivity extends BaseActivity
{
	// 根布局
	private LinearLayout rootLayout;
	/**
	 * Shows the formatted topic name above the input; it is visible only in topic mode, and its
	 * measured height is then taken off the input's height.
	 */
	private TextView dynamicTopicView;
	// 输入框
	private CustomEditText contentEditText;
	// 词数
	private TextView wordCountView;
	// 图片布局
	private AutoLineBreakLayout imageLayout;
	// 操作按钮容器
	private LinearLayout buttonBar;
	
	//长动态
	private RelativeLayout longDynamicButton;
	// 图片按钮
	private RelativeLayout imageButton;
	// 表情按钮
	private RelativeLayout emoticonButton;
	/**
	 * Icon and label of the emoticon button. updateEmoticonButton swaps them between the keyboard
	 * and emoticon states, so the button names the mode a tap will switch to.
	 */
	private ImageView emoticonIcon;
	private TextView emoticonText;
	
	// 表情容器
	private LinearLayout expressionContainer;
	// 表情viewPager
	private ViewPager expressionPager;
	// 表情包分类标识
	private LinearLayout dotLayout;
	// 表情包分类滚动栏
	private HorizontalScrollView categoryScroll;
	// 表情包分类容器
	private LinearLayout categoryLayout;
	
	// 图片选择器
	private ImageChooserHelper imageChooser;
	// 上传图片host
	private String uploadHost;
	// 上传token
	private String uploadToken;
	// bucketName
	private String bucketName;
	
	private DynamicTopicVO topicInfo;
	// 置换表情标识
	private boolean pasteFlag = false;
	/**
	 * Read from the intent. Topic mode needs this flag, a non-null topicInfo and a non-empty topic
	 * name, both in initNaviAndInput and in publishPost.
	 */
	private boolean hasTopic = false;
	
	// 广播接收器，用来关闭该Activity
	private BroadcastReceiver closeReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the close action finishes the screen; the filter registered in
			// registerCloseReceiver already limits delivery to that action.
			if (intent != null)
			{
				String action = intent.getAction();
				if ("closeDynamicInputActivity".equals(action))
				{
					finish();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_input);
		
		// 注册广播
		registerCloseReceiver();
		
		// 绑定View
		bindViews();
		// 初始化导航栏和输入框
		initNaviAndInput();
		// 设置监听器
		setupListeners();
	}
	
	/**
	 * The emoticon pages are rebuilt on every resume and released on every pause in onPause, so
	 * the panel's resources are held only while the screen is in front.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// 初始化表情
		EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout, categoryScroll, categoryLayout,
				contentEditText, 3);
	}
	
	@Override
    protected void onPause()
    {
	    super.onPause();
	    // 回收表情资源用
	    EmoticonHelper.getInstance().recycle();
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (imageChooser != null)
		{
			imageChooser.release();
		}
		
		// Balances the registerReceiver call made in onCreate.
		if (closeReceiver != null)
		{
			unregisterReceiver(closeReceiver);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back is consumed here and routed to onBackPressed, which only finishes; returning true
		// stops the default key handling.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			onBackPressed();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onLeftNaviBtnClick(View view)
	{
		StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "back_click");
		onBackPressed();
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards picker and camera results so imageChooser can deliver paths through the
		// callbacks set up in setupListeners.
		if (imageChooser != null)
		{
			imageChooser.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 注册广播，供关闭该Activity用
	 */
	private void registerCloseReceiver()
	{
		IntentFilter filter = new IntentFilter("closeDynamicInputActivity");
		registerReceiver(closeReceiver, filter);
	}
	
	/**
	 * 绑定View
	 */
	private void bindViews()
	{
		rootLayout = (LinearLayout) findViewById(R.id.ll);
		dynamicTopicView = (TextView) findViewById(R.id.tv_dynamic_topic);
		contentEditText = (CustomEditText) findViewById(R.id.et);
		wordCountView = (TextView) findViewById(R.id.tv_word_count);
		imageLayout = (AutoLineBreakLayout) findViewById(R.id.albl);
		buttonBar = (LinearLayout) findViewById(R.id.ll_button_bar);
		longDynamicButton = (RelativeLayout) findViewById(R.id.rl_btn_long_dynamic);
		imageButton = (RelativeLayout) findViewById(R.id.rl_btn_image);
		emoticonButton = (RelativeLayout) findViewById(R.id.rl_btn_emoticon);
		emoticonIcon = (ImageView) findViewById(R.id.iv_btn_emoticon);
		emoticonText = (TextView) findViewById(R.id.tv_btn_emoticon);
		
		// 表情包相关的控件
		expressionContainer = (LinearLayout) findViewById(R.id.ll_expression_container);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
		categoryLayout = (LinearLayout) findViewById(R.id.ll_category);
	}
	
	/**
	 * 初始化导航栏和输入框
	 */
	private void initNaviAndInput()
	{
		// 初始化标题和右边按钮字段
		setNaviHeadTitle("动态发布");
		setNaviRightButton("发布");
		
		Intent dataIntent = getIntent();
		if (dataIntent != null)
		{
			hasTopic = dataIntent.getBooleanExtra("isDynamicTopic", false);
			topicInfo = (DynamicTopicVO) dataIntent.getSerializableExtra("dynamicTopicInfo");
		}
		
		LinearLayout.LayoutParams etLayoutParams = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
		// Topic mode hides the long-post entry and puts the topic text at the top of the input
		// area.
		if (hasTopic && topicInfo != null && !TextUtils.isEmpty(topicInfo.name))
		{
			longDynamicButton.setVisibility(View.GONE);
			dynamicTopicView.setVisibility(View.VISIBLE);
			dynamicTopicView.setText(EmoticonHelper.getEmoticonText(this, StringUtil.formatTopic(topicInfo.name, true)));
			// measure(0, 0) passes UNSPECIFIED specs, so the text view reports its natural height
			// before layout. The input then gets 95dp minus that height; at density 2 with a 40px
			// topic line, that is 190 - 40 = 150px.
			dynamicTopicView.measure(0, 0);
			int tvDynamicTopicHeight = dynamicTopicView.getMeasuredHeight();
			etLayoutParams.topMargin = 0;
			etLayoutParams.height = DensityUtil.dip2px(this, 95) - tvDynamicTopicHeight;
		}
		else
		{
			longDynamicButton.setVisibility(View.VISIBLE);
			dynamicTopicView.setVisibility(View.GONE);
			// Without a topic the input keeps a 10dp top margin and a fixed 100dp height.
			etLayoutParams.topMargin = DensityUtil.dip2px(this, 10);
			etLayoutParams.height = DensityUtil.dip2px(this, 100);
		}
	}
	
	/**
	 * 设置监听器等事件
	 */
	private void setupListeners()
	{
		// Starts disabled because the input is empty; updatePublishButton enables it once trimmed
		// text exists.
		setNaviRightButtonEnable(false);
		setOnNaviRightClickListener(new OnNaviRightClickListener()
		{
			@Override
			public void onNaviRightClick(MenuItem item)
			{
				StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "publish_click");
				hideSoftInput();
				hideEmoticonContainer();
				
				String content = contentEditText.getText().toString().trim();
				// The check uses trimmed text, so input made only of spaces or line breaks is
				// refused here as well.
				if (TextUtils.isEmpty(content))
				{
					showToast("内容不能为空");
				}
				else
				{
					// The button is disabled while the request is in flight to block a second
					// submit. updatePublishButton enables it again after a network error, a refusal or a
					// failed image upload.
					setNaviRightButtonEnable(false);
					// Any selected image, local or remote, goes through the token request;
					// updateUi later splits local paths from remote URLs.
					if (getSelectedImagePaths().size() > 0)
					{
						requestUploadToken();
					}
					else
					{
						publishPost(null);
					}
				}
			}
		});
		
		imageChooser = new ImageChooserHelper(this, false, new ImageChooserHelper.ImageChooserCallback()
		{
			@Override
			public void onPathSelected(String path)
			{
				addSelectedImage(path);
			}
			
			@Override
			public void onPathsSelected(ArrayList<String> pathList)
			{
				// A multi-select result replaces the whole list. addAddImageButton clears every
				// child and re-adds only the add tile, and then each path is inserted in front of
				// it.
				addAddImageButton();
				for (int i = 0; i < pathList.size(); i++)
				{
					addSelectedImage(pathList.get(i));
				}
			}
		});
		
		// The limit of nine matches the checks in addSelectedImage, the delete handler and
		// AddImageClickListener.
		imageChooser.setMaxCount(9);
		imageChooser.setMultiSelect(Boolean.valueOf(true));
		imageChooser.setActionCallback(new ImageChooserHelper.ActionCallback()
		{
			@Override
			public void onCancel()
			{
				StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "cancel_click");
			}
			
			@Override
			public void onTakePhoto()
			{
				StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "take_photo_click");
			}
			
			@Override
			public void onAlbum()
			{
				StaticLogUtils.logEventWithParam(DynamicInputActivity.this, "publish_thread", "album_click", "type",
						"2");
			}
		});
		
		// 设置文案
		wordCountView.setText(String.format(getResources().getString(R.string.word_count_hint),
				Integer.valueOf(2000)));
		// 设置输入框hint提示语，最长为2000字
		contentEditText.setHint("请输入想说的内容");
		// The length filter caps raw characters at 2000, while the counter counts trimmed text, so
		// leading and trailing spaces still use up the cap.
		contentEditText.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(2000)
		});
		contentEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// 设置文案
				int size = 2000 - s.toString().trim().length();
				// The remaining count is 2000 minus the trimmed length, so typing "hello" shows
				// 1995. A negative result leaves the label unchanged.
				if (size >= 0)
				{
					wordCountView.setText(String.format(getResources().getString(R.string.word_count_hint),
							Integer.valueOf(size)));
				}
				// Runs on every edit, so the publish button follows whether trimmed content
				// exists.
				updatePublishButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// onPaste sets pasteFlag before the clipboard text is inserted; the whole text is
				// then re-rendered with emoticon spans and the cursor moved to the end. The flag
				// must be cleared first, because setText fires this watcher again and the cleared
				// flag ends that second pass.
				if (pasteFlag)
				{
					pasteFlag = false;
					contentEditText.setText(EmoticonHelper.getEmoticonText(DynamicInputActivity.this, s.toString()));
					contentEditText.setSelection(s.toString().length());
				}
			}
		});
		
		contentEditText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "text_click");
				}
				// Stops the enclosing container from taking over drags inside the input. Returning
				// false lets the EditText still handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// 显示软键盘
				showKeyboardInput();
				
				return false;
			}
		});
		
		contentEditText.setCallback(new CustomEditText.TextMenuCallback()
		{
			@Override
			public void onSelectAll(EditText editText)
			{
				
			}
			
			@Override
			public void onCut(EditText editText)
			{
				
			}
			
			@Override
			public void onCopy(EditText editText)
			{
				
			}
			
			@Override
			public void onPaste(EditText editText)
			{
				// 表情置换
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Only a paste with clipboard text sets the flag, so afterTextChanged re-renders
				// only in that case.
				if (clip != null && clip.getText() != null)
				{
					pasteFlag = true;
				}
			}
		});
		
		// Tapping outside the input closes both the keyboard and the emoticon panel.
		rootLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideSoftInput();
				hideEmoticonContainer();
			}
		});
		
		longDynamicButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// Opens the long-post capture only for a logged-in user whose id parses to a
				// positive number. A non-numeric id leaves uid at 0, so nothing opens.
				if(isLogin()){
					StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "long_thread_click");
					UserInfoVO userInfoVO = MyApplication.getInstance().getUserInfo();
					long uid = 0;
					if (userInfoVO != null
							&& !TextUtils.isEmpty(userInfoVO.userID))
					{
						try
						{
							uid = Long.parseLong(userInfoVO.userID);
						}
						catch (NumberFormatException e)
						{
						}
						if (uid > 0)
						{
							ActivityLauncher.openLongDynamicCapture(DynamicInputActivity.this, uid);
						}
					}
				}
			}
		});
		
		imageButton.setOnClickListener(new AddImageClickListener());
		
		emoticonButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button toggles: with the panel open it returns to the keyboard, otherwise it
				// opens the panel.
				if (isEmoticonPanelVisible())
				{
					// 显示软键盘
					showKeyboardInput();
					StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "input_text_click");
				}
				else
				{
					StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "add_emoji_click");
					// 显示表情面板
					showEmoticonPanel();
				}
			}
		});
		
		// Makes the add-image tile the image layout's only child; every selected image is later
		// inserted in front of it.
		addAddImageButton();
	}
	
	/**
	 * 发布接口
	 */
	private void publishPost(List<String> imageList)
	{
		String content = contentEditText.getText().toString().trim();
		// Uses the same topic condition as initNaviAndInput, so the posted text carries the
		// formatted topic the user saw above the input.
		if (hasTopic && topicInfo != null && !TextUtils.isEmpty(topicInfo.name))
		{
			content = StringUtil.formatTopic(topicInfo.name, true) + content;
		}
		if (mRequestNetworkProxy == null)
		{
			mRequestNetworkProxy = new RequestNetworkProxy(this);
		}
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("content", content);
			// picList is written only when a list is given; a text-only post passes null, and the
			// key is left out.
			if (imageList != null)
			{
				JSONArray picListJsonArray = new JSONArray();
				for (int i = 0; i < imageList.size(); i++)
				{
					picListJsonArray.put(imageList.get(i));
				}
				obj.put("picList", picListJsonArray);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The JSON body travels in the parameter bundle under json_post_body; the reply comes back
		// to updateUi with request code 1002.
		bundle.putString("json_post_body", obj.toString());
		String url = host + "/v3/find/savethreadpost";
		mRequestNetworkProxy.requestGet(url, 1002, bundle, null, handler);
	}
	
	private void requestUploadToken()
	{
		showProgressBar();
		
		if (mRequestNetworkProxy == null)
		{
			mRequestNetworkProxy = new RequestNetworkProxy(this);
		}
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = host + "/v3/common/qiniu/token_find";
		// The reply comes back to updateUi with request code 1001; the progress bar shown above is
		// hidden there.
		mRequestNetworkProxy.requestPost(url, 1001, bundle, null, handler);
	}
	
	@Override
	protected void updateUi(BaseResult retObj, int method, String url, Bundle parametersBundle, String firstLevel,
			boolean isCache)
	{
		super.updateUi(retObj, method, url, parametersBundle, firstLevel, isCache);
		// The progress bar is hidden for both request codes; compressAndUpload shows it again
		// while images are processed.
		hideProgressBar();
		try
		{
			JSONObject json = new JSONObject(firstLevel);
			switch (method)
			{
				case 1001:
					if (json.optInt("status") == 200)
					{
						JSONObject dataJsonObject = json.optJSONObject("data");
						if (dataJsonObject != null)
						{
							// getString throws when token is missing, which jumps to the
							// JSONException catch. bucketName and hosturl fall back to empty
							// strings when absent.
							uploadToken = dataJsonObject.getString("token");
							bucketName = dataJsonObject.optString("bucketName");
							uploadHost = dataJsonObject.optString("hosturl");
							
							List<String> imageList = getSelectedImagePaths();
							List<String> uploadImageList = new ArrayList<String>();
							List<String> noNeedUploadImageList = new ArrayList<String>();
							for (int i = 0; i < imageList.size(); i++)
							{
								String imagePath = imageList.get(i);
								// Paths starting with http are treated as remote and go straight
								// into the final list; any other path is a local file that must be
								// compressed and uploaded.
								if (!imagePath.startsWith("http") && !imagePath.startsWith("https"))
								{
									uploadImageList.add(imagePath);
								}
								else
								{
									noNeedUploadImageList.add(imagePath);
								}
							}
							
							// When every image is already remote, the upload step is skipped and
							// publishing happens now.
							if (uploadImageList.size() == 0)
							{
								publishPost(noNeedUploadImageList);
							}
							else
							{
								// 压缩并上传
								compressAndUpload(uploadImageList, noNeedUploadImageList);
							}
						}
					}
					else
					{
						// On a non-200 status the server message is shown and the button is
						// enabled again for a retry.
						showToast(json.optString("message"));
						updatePublishButton();
					}
					break;
				case 1002:
					// A 200 status refreshes the dynamic feed and closes this screen; any other
					// status shows the message and enables publishing again.
					if (json.optInt("status") == 200)
					{
						// 刷新动态首页内容
						DynamicActions.refreshDynamics(this);
						finish();
					}
					else
					{
						showToast(json.optString("message"));
						updatePublishButton();
					}
					break;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handleNetworkConnectionError()
	{
		super.handleNetworkConnectionError();
		// Enables publishing again after a failed connection, since the click handler disabled it.
		updatePublishButton();
	}
	
	/**
	 * 更新发布按钮状态
	 */
	private void updatePublishButton()
	{
		// The button is enabled exactly when trimmed text is non-empty; images alone never enable
		// publishing.
		String content = contentEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(content))
		{
			setNaviRightButtonEnable(true);
		}
		else
		{
			setNaviRightButtonEnable(false);
		}
	}
	
	/**
	 * 获取已选择的图片
	 * 
	 * @return
	 */
	private List<String> getSelectedImagePaths()
	{
		List<String> imageList = new ArrayList<String>();
		int childCount = imageLayout.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			// Only image tiles are given a tag here, namely their path; the add-image tile gets
			// none in addAddImageButton and is skipped. The result keeps the on-screen order.
			if (imageLayout.getChildAt(i).getTag() != null)
			{
				imageList.add((String) imageLayout.getChildAt(i).getTag());
			}
		}
		
		return imageList;
	}
	
	/**
	 * 添加添加图片按钮
	 */
	private void addAddImageButton()
	{
		// Removes the image tiles too, so a caller that wants to keep selections must add them
		// again afterwards, as onPathsSelected does.
		imageLayout.removeAllViews();
		
		final View itemView = getLayoutInflater().inflate(R.layout.layout_homework_image_item, null);
		ImageView iv = (ImageView) itemView.findViewById(R.id.iv_img);
		// The fixed id lets addSelectedImage and the delete handler find this tile with
		// findViewById to hide or show it.
		itemView.setId(AddImageClickListener.ID);
		itemView.setOnClickListener(new AddImageClickListener());
		
		// Fits four tiles per row across the screen width less 10dp. A 1080px screen at density 3
		// gives (1080 - 30) / 4 = 262px after truncation, and the add tile's image is 10dp smaller
		// at 232px.
		int imgWidth = (int) ((DensityUtil.getScreenWidth(DynamicInputActivity.this) - DensityUtil.dip2px(
				DynamicInputActivity.this, 10)) * 1f / 4);
		RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		ivLayoutParams.width = imgWidth - DensityUtil.dip2px(DynamicInputActivity.this, 10);
		ivLayoutParams.height = imgWidth - DensityUtil.dip2px(DynamicInputActivity.this, 10);
		iv.setLayoutParams(ivLayoutParams);
		
		AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
		imageLayout.addView(itemView, lp);
	}
	
	private void addSelectedImage(final String path)
	{
		if (!TextUtils.isEmpty(path))
		{
			final View itemView = getLayoutInflater().inflate(R.layout.layout_homework_image_item, null);
			itemView.setTag(path);
			itemView.setOnClickListener(null);
			
			int imgWidth = (int) ((DensityUtil.getScreenWidth(DynamicInputActivity.this) - DensityUtil.dip2px(
					DynamicInputActivity.this, 10)) * 1f / 4);
			AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(imgWidth, imgWidth, 0, 0);
			// Inserting at childCount - 1 puts the new tile just before the add-image tile, which
			// stays last.
			imageLayout.addView(itemView, imageLayout.getChildCount() - 1, lp);

			final ImageView iv = (ImageView) itemView.findViewById(R.id.iv_img);
			iv.setImageResource(R.drawable.image_loading);
			// http paths are fetched from the network; any other path is loaded as a local file.
			if (path.startsWith("http") || path.startsWith("https"))
			{
				AsyncImgLoadEngine.getInstance().loadImage(path, iv, R.drawable.image_loading, null);
			}
			else
			{
				AsyncImgLoadEngine.getInstance().loadUriImage(Uri.fromFile(new File(path)), iv,
						R.drawable.image_loading, null, true);
			}
			
			LinearLayout llDelete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
			llDelete.setVisibility(View.VISIBLE);
			llDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					StaticLogUtils.logEventWithParam(DynamicInputActivity.this, "publish_thread",
							"remove_pic_click", "index", String.valueOf(imageLayout.indexOfChild(itemView)));
					imageLayout.removeView(itemView);
					// Once a removal drops the count below nine, the add tile is shown again.
					if (getSelectedImagePaths().size() < 9)
					{
						imageLayout.findViewById(AddImageClickListener.ID).setVisibility(View.VISIBLE);
					}
					updatePublishButton();
				}
			});
			
			// Reaching nine images hides the add tile; the delete handler shows it again.
			if (getSelectedImagePaths().size() >= 9)
			{
				imageLayout.findViewById(AddImageClickListener.ID).setVisibility(View.GONE);
			}
			
			updatePublishButton();
		}
	}
	
	/**
	 * 压缩本地图片后再上传
	 * 
	 * @param needUploadList
	 * @param noNeedUploadList
	 */
	private void compressAndUpload(final List<String> needUploadList, final List<String> noNeedUploadList)
	{
		// Created on the calling thread, so handleMessage runs there. A what value of 1 passes the
		// compressed paths on to uploadImages; any other value shows the progress bar.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg != null)
				{
					if (msg.what == 1)
					{
						List<String> fixedPathList = (List<String>) msg.obj;
						uploadImages(fixedPathList, noNeedUploadList);
					}
					else
					{
						showProgressBar();
					}
				}
			}
		};
		// The worker thread fills this list and hands it over in the what 1 message, sent after
		// the loop ends, so uploadImages sees the complete list.
		final List<String> fixedPathList = new ArrayList<String>();
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.obj = fixedPathList;
				msg.what = 0;
				handler.sendMessage(msg);
				for (int i = 0; i < needUploadList.size(); i++)
				{
					String url = needUploadList.get(i);
					try
					{
						AsyncImgLoadEngine.BitmapInfo bmpInfo = new AsyncImgLoadEngine.BitmapInfo();
						// Each local file is decoded scaled to the screen size and saved under a
						// name taken from the current time in milliseconds. A file that fails to
						// decode or read is skipped, so the result can be shorter than the input.
						Bitmap bitmap = BitmapUtil.decodeUriBitmap(DynamicInputActivity.this,
								Uri.fromFile(new File(url)), getMyApplication().getScreenWidth(),
								getMyApplication().getScreenHeight(), bmpInfo);
						if (bitmap != null)
						{
							String path = BitmapUtil.saveBitmap(bitmap, "" + System.currentTimeMillis());
							fixedPathList.add(path);
							bitmap.recycle();
						}
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				Message msg1 = new Message();
				msg1.obj = fixedPathList;
				msg1.what = 1;
				handler.sendMessage(msg1);
			}
		}).start();
	}
	
	private void uploadImages(final List<String> needUploadImageList, final List<String> noNeedUploadList)
	{
		if (needUploadImageList != null)
		{
			// Copied into an ArrayList because that is the list type the uploader's constructor
			// takes here.
			ArrayList<String> uploadImageList = new ArrayList<String>();
			for (int i = 0; i < needUploadImageList.size(); i++)
			{
				uploadImageList.add(needUploadImageList.get(i));
			}
			
			final List<String> uploadedImageList = new ArrayList<String>();
			new QiniuUploader(this, uploadImageList, new QiniuUploader.UploadListener()
			{
				
				@Override
				public void onUploadStart()
				{
					LogUtil2.debug("###", "onUploadStart");
				}
				
				@Override
				public void onItemFinished()
				{
					LogUtil2.debug("###", "onItemFinished");
				}
				
				@Override
				public void onItemFailed(String sourcePath)
				{
					// A single failed item hides the progress bar and enables publishing again.
					LogUtil2.debug("###", "onItemFailed-->path=" + sourcePath);
					hideProgressBar();
					updatePublishButton();
				}
				
				@Override
				public void onUploadFinshed(ArrayList<String> urlList)
				{
					LogUtil2.debug("###", "onUploadFinshed-->urlList=" + urlList);
					// Final order is the remote URLs first, then each returned name prefixed with
					// uploadHost from the token reply.
					if (noNeedUploadList != null)
					{
						uploadedImageList.addAll(noNeedUploadList);
					}
					// An empty result list leads to no publish request.
					if (urlList.size() > 0)
					{
						for (int j = 0; j < urlList.size(); j++)
						{
							uploadedImageList.add(uploadHost + urlList.get(j));
						}
						
						publishPost(uploadedImageList);
					}
				}
				
			}, uploadToken).startUpload();
		}
	}
	
	/**
	 * 显示软键盘
	 */
	private void showKeyboardInput()
	{
		// Acts only when the emoticon panel is open. It closes the panel first and then posts
		// showSoftInput to run after the current message, so the keyboard opens once the panel is
		// hidden.
		if (isEmoticonPanelVisible())
		{
			hideEmoticonContainer();
			
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showSoftInput();
				}
			}, 0);
			
		}
	}
	
	private void showEmoticonPanel()
	{
		// Hides the keyboard first and waits 300ms before showing the panel, so the keyboard is
		// closed before the panel takes its place.
		if (!isEmoticonPanelVisible())
		{
			hideSoftInput();
			
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showEmoticonContainer();
				}
			}, 300);
		}
	}
	
	/**
	 * 更新底部按钮栏表情按钮状态
	 */
	private void updateEmoticonButton()
	{
		if (isEmoticonPanelVisible())
		{
			emoticonIcon.setImageResource(R.drawable.dynamic_icon_keyboard);
			emoticonText.setText(R.string.dynamic_input_btn_keyboard_text);
		}
		else
		{
			emoticonIcon.setImageResource(R.drawable.dynamic_icon_emoticon);
			emoticonText.setText(R.string.dynamic_input_btn_emoticon_text);
		}
	}
	
	// 获取当前表情包版面显示情况
	private boolean isEmoticonPanelVisible()
	{
		// The container's visibility is the only record of the panel state; updateEmoticonButton
		// and both toggles read it.
		return expressionContainer.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 打开表情容器
	 */
	private void showEmoticonContainer()
	{
		expressionContainer.setVisibility(View.VISIBLE);
		updateEmoticonButton();
	}
	
	/**
	 * 关闭表情容器
	 */
	private void hideEmoticonContainer()
	{
		expressionContainer.setVisibility(View.GONE);
		updateEmoticonButton();
	}
	
	/**
	 * 点击添加图片所需要的监听器
	 */
	class AddImageClickListener implements View.OnClickListener
	{
		
		/**
		 * Fixed view id given to the add-image tile, used to look that tile up inside imageLayout.
		 */
		public static final int ID = 1193046;
		
		@Override
		public void onClick(View v)
		{
			StaticLogUtils.logPageEvent(DynamicInputActivity.this, "publish_thread", "add_pic_click");
			// 隐藏软键盘
			hideSoftInput();
			hideEmoticonContainer();
			
			// The add tile counts as a child, so more than nine children means nine images are
			// already chosen. The chooser receives the current paths so it can show them as
			// selected.
			if (imageLayout.getChildCount() > 9)
			{
				showToast("最多只能上传9张照片");
			}
			else
			{
				imageChooser.setSelectedPaths(getSelectedImagePaths());
				imageChooser.showChooser(ImageChooserHelper.FromPager.FROM_DYNAMIC);
			}
		}
	}
}
