/*
 * Shows the student profile passed in the intent extra "Mine", lets the user edit the avatar,
 * name, gender, grade, city, school and address, and saves the edits when the user leaves. Most
 * fields are edited on child screens whose results come back through onActivityResult by request
 * code and are written straight into the TextViews. Gender is chosen in a bottom dialog, and the
 * avatar comes from ImageChooserHelper. On back or navigation, isDataChanged compares the views
 * with mine and offers to save. A pending avatar goes through requestUploadToken, then updateUi
 * case 2 uploads it, then requestSaveInfo(3), whose reply in updateUi case 3 updates mine, the app
 * user info and both caches before the screen finishes.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.ImageChooserHelper;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.MineVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomHorizontalScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthenPrivilegePagerAdapter;
import unnamed.CacheUtils;
import unnamed.DialogUtils;
import unnamed.DensityUtil;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.QiniuUploader;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 资料设置
 * 
 */

public class DataSettingActivity extends BaseActivity
{
	private TextView						genderView;
	private ImageView						avatarView;		// 头像
	private TextView						nameView;			// 姓名
	private TextView						gradeView;		// 年级
	private TextView						regionView;		// 地区
	private TextView						schoolView;		// 学校
	private TextView						locationView;

	// UI 界面
	private LinearLayout					authenItemsContainer;
	private CustomHorizontalScrollView	authenItemsScrollView;
	private LinearLayout					privilegeLayout;
	private AutoLineBreakLayout			authenItemsLayout;
	private TextView						goAuthenView;
	private Activity						activity;
	private ImageChooserHelper			imageChooser;
	private ImageView						headIconView;
	/**
	 * headPicUrl is set only when an avatar upload finishes. While it is empty, saves send the
	 * existing mine.headPic.
	 */
	private String							headPicUrl, bucketName;
	/**
	 * "1" or "2" once the gender dialog is used. Until then it is null, so the change check and
	 * the full save both fall back to mine.gender.
	 */
	private String							selectedGender;
	/**
	 * Read from the intent in initViews; bindUserData, setupAuthenSection and every save fall back
	 * to its values.
	 */
	private MineVO							mine;
	UserInfoVO								userInfo;
	/**
	 * Both selectedGrade and selectedCity stay null until a child screen returns a choice; the
	 * full save then sends the chosen IDs instead of mine's.
	 */
	CityVO.Grade							selectedGrade;
	CityVO									selectedCity;
	/**
	 * A non-empty path marks a pending avatar, which makes isDataChanged true and routes saving
	 * through the upload.
	 */
	private String							selectedImagePath;
	public AsyncImgLoadEngine			imageLoader;

	private ViewPager						topViewPager;
	private AuthenPrivilegePagerAdapter	privilegeAdapter;
	private LinearLayout					indicatorPanel;
	private int								pageCount;
	/**
	 * Privileges shown per ViewPager page. Page dots appear only when the list holds more than
	 * this many.
	 */
	private static int					privilegesPerPage = 3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_setting);
		activity = this;
		// initViews must run first: it reads mine from the intent and finds the views that
		// bindUserData fills.
		initViews();
		bindUserData();
		bindAvatarClick();
		// Finds the same R.id.iv_icon view as avatarView; updateUi case 1 loads the uploaded
		// avatar into it.
		headIconView = (ImageView) findViewById(R.id.iv_icon);
		imageChooser = new ImageChooserHelper(DataSettingActivity.this, true, new ImageChooserHelper.ImageChooserCallback()
		{
			@Override
			public void onImageChosen(final String path)
			{
				// The path is stored before decoding. If decoding runs out of memory, the preview
				// keeps the old avatar but the upload still takes place on save.
				try
				{
					selectedImagePath = path;
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					avatarView.setImageBitmap(bitmap);
				}
				catch (OutOfMemoryError e)
				{
				}
			}

			@Override
			public void onImagesChosen(ArrayList<String> chosenImages)
			{
			}
		});
	}

	@Override
	public void onLeftNaviBtnClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "back_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onLeftNaviBtnClick(view);
	}

	/**
	 * 请求上传头像所需的七牛 token
	 */
	public void requestUploadToken()
	{
		// Posted with case id 2, so the reply is handled by updateUi case 2, which starts the
		// upload.
		Bundle bundle = getParamsBundle();
		RequestNetworkProxy requestNetProxy = new RequestNetworkProxy(DataSettingActivity.this);
		String urlTmp = host + "/v3/common/qiniu/token_entimg";
		Handler handler = getDefaultNetworkHandler();
		requestNetProxy.setNeedAttachedAuthId(false);
		requestNetProxy.requestPost(urlTmp, 2, bundle, null, handler);
	}

	private void initViews()
	{
		mine = (MineVO) getIntent().getSerializableExtra("Mine");
		imageLoader = AsyncImgLoadEngine.getInstance();
		setNaviHeadTitle("资料编辑");
		setNavigationOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same save prompt as onBackPressed, except that declining calls finish()
				// directly.
				if (isDataChanged())
				{
					DialogUtils.showFollowDialog(DataSettingActivity.this, "提示", "是否保存资料?", "保存", "取消", new OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							((Dialog) view.getTag()).dismiss();
							// With a new image the save goes token, upload, then full save.
							// Otherwise the full save (case 3) goes out at once. Both paths refuse
							// an empty trimmed name.
							if (!StringUtil.isEmpty(selectedImagePath))
							{
								if (StringUtil.isEmpty(nameView.getText().toString().trim()))
								{
									showToast("请输入学生姓名");
								}
								else
								{
									showProgressBar();
									requestUploadToken();
								}
							}
							else
							{
								if (StringUtil.isEmpty(nameView.getText().toString().trim()))
								{
									showToast("请输入学生姓名");
								}
								else
								{
									showProgressBar();
									requestSaveInfo(3);
								}
							}
						}
					}, new OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							((Dialog) view.getTag()).dismiss();
							// Skips finish() when the activity is already finishing.
							if (!isFinishing())
							{
								DataSettingActivity.this.finish();
							}
						}
					});
				}
				else
				{
					DataSettingActivity.this.finish();
				}
			}
		});
		genderView = (TextView) findViewById(R.id.tv_sex);
		avatarView = (ImageView) findViewById(R.id.iv_icon);
		nameView = (TextView) findViewById(R.id.tv_name);
		gradeView = (TextView) findViewById(R.id.tv_grade);
		regionView = (TextView) findViewById(R.id.tv_region);
		schoolView = (TextView) findViewById(R.id.tv_school);
		locationView = (TextView) findViewById(R.id.tv_location);

		authenItemsContainer = (LinearLayout) findViewById(R.id.ll_authen_items);
		authenItemsScrollView = (CustomHorizontalScrollView) findViewById(R.id.hsv_authen_items);
		privilegeLayout = (LinearLayout) findViewById(R.id.ll_authen_privilege);
		authenItemsLayout = (AutoLineBreakLayout) findViewById(R.id.al_authen_items);
		goAuthenView = (TextView) findViewById(R.id.tv_go_authen);
		goAuthenView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mine == null)
				{
					showToast("请等待加载数据");
					return;
				}
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("load_url", mine.authenLink);
				startActivity(intent);
			}
		});
		// Needs mine, which was read at the top of this method.
		setupAuthenSection();
	}

	private void bindUserData()
	{
		imageLoader.loadImage(mine.headPic, avatarView, R.drawable.default_avatar, null);
		nameView.setText(mine.studentName);
		gradeView.setText(mine.gradeName);
		// Gender 1 shows 男 and 2 shows 女. Any other value leaves the layout's own text.
		if (mine.gender == 1)
		{
			genderView.setText("男");
		}
		else if (mine.gender == 2)
		{
			genderView.setText("女");
		}
		regionView.setText(mine.city);
		schoolView.setText(mine.school);
		locationView.setText(mine.address);
	}

	private void setupAuthenSection()
	{
		topViewPager = (ViewPager) findViewById(R.id.top_viewpager);
		indicatorPanel = (LinearLayout) findViewById(R.id.mPagerIndicPanel);
		// The privilege strip shows only when authenStatus is 0 and the list is non-empty;
		// otherwise it is hidden and no pager is built.
		if (mine != null && mine.authenStatus == 0 && mine.authenPrivilegeList != null && mine.authenPrivilegeList.size() > 0)
		{
			privilegeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			privilegeLayout.setVisibility(View.GONE);
			return;
		}
		topViewPager.getLayoutParams().height = DensityUtil.dip2px(activity, 90);
		privilegeAdapter = new AuthenPrivilegePagerAdapter(this, mine.authenPrivilegeList);
		topViewPager.setAdapter(privilegeAdapter);
		// With 3 or fewer privileges everything fits on one page, so the dots are hidden and no
		// page listener is added.
		if (mine.authenPrivilegeList.size() > privilegesPerPage)
		{
			setupIndicator();
			setupPageListener();
		}
		else
		{
			indicatorPanel.setVisibility(View.GONE);
		}
	}

	private void setupPageListener()
	{
		topViewPager.addOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		// Selects page 0 and marks its dot, because onPageSelected does not fire for the starting
		// page.
		topViewPager.setCurrentItem(0);
		updateIndicator(topViewPager.getCurrentItem());
	}

	/**
	 * Marks the dot at index as selected and all others as not. An index past the last dot leaves
	 * every dot unselected.
	 */
	private void updateIndicator(int index)
	{
		for (int i = 0; i < indicatorPanel.getChildCount(); i++)
		{
			ImageView cv = (ImageView) indicatorPanel.getChildAt(i);
			if (i == index)
			{
				cv.setSelected(true);
			}
			else
			{
				cv.setSelected(false);
			}
		}
	}

	private void setupIndicator()
	{
		indicatorPanel.setVisibility(View.VISIBLE);
		// Ceiling division of the list size by 3. For example, 7 items give 7/3 = 2 with remainder
		// 1, so 3 pages, and 6 items give exactly 2.
		if (mine.authenPrivilegeList.size() % privilegesPerPage == 0)
		{
			pageCount = mine.authenPrivilegeList.size() / privilegesPerPage;
		}
		else
		{
			pageCount = mine.authenPrivilegeList.size() / privilegesPerPage + 1;
		}
		// Clears earlier dots so that repeated calls do not stack them.
		indicatorPanel.removeAllViews();
		int gap = DensityUtil.dip2px(activity, 7);
		for (int i = 0; i < pageCount; i++)
		{
			ImageView iv = new ImageView(activity);
			iv.setImageResource(R.drawable.authen_pager_indic_selector);
			LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 3),
					DensityUtil.dip2px(activity, 3));
			// Each 3dp dot is followed by a 7dp gap, except the last, so the row has no trailing
			// space.
			cp.setMargins(0, 0, i == pageCount - 1 ? 0 : gap, 0);
			indicatorPanel.addView(iv, cp);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	private boolean isDataChanged()
	{
		// Compares trimmed view text with mine. Any pending image path counts as a change. Gender
		// counts only once a choice was made, so picking the gender already stored is not a
		// change. The address field is not part of this check; onActivityResult broadcasts address
		// edits at once instead.
		if (!mine.studentName.equals(nameView.getText().toString().trim())
				|| !StringUtil.isEmpty(selectedImagePath)
				|| !mine.school.equals(schoolView.getText().toString().trim())
				|| (!StringUtil.isEmpty(selectedGender) && mine.gender != Integer.parseInt(selectedGender))
				|| !regionView.getText().toString().trim().equals(mine.city)
				|| !gradeView.getText().toString().trim().equals(mine.gradeName))
		{
			return true;
		}
		return false;
	}

	private void bindAvatarClick()
	{
		// Tapping the avatar opens the chooser without a FromPager value, while
		// onSettingHeaderClick passes FROM_USER_INFO.
		avatarView.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imageChooser.show();
			}
		});
	}

	/**
	 * 点击修改头像
	 * 
	 * @param view
	 */
	public void onSettingHeaderClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "head_pic_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		imageChooser.show(ImageChooserHelper.FromPager.FROM_USER_INFO);
	}

	/**
	 * 点击修改性别
	 * 
	 * @param view
	 */
	public void onUpdateGenderClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "gender_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The dialog is pinned to the bottom at full screen width. A choice only updates
		// selectedGender and the label, and is sent later by the full save.
		final Dialog sexDialog = new Dialog(this, R.style.CustomDialogWhiteBg2);
		sexDialog.setContentView(R.layout.dialog_sex);

		View manText = sexDialog.findViewById(R.id.tv_man);
		manText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					StaticLogUtils.logEventWithParam(activity, "user_center_information_gender", "gender_click", "value", "1");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				sexDialog.dismiss();
				selectedGender = "1";
				genderView.setText("男");
			}
		});

		View girlText = sexDialog.findViewById(R.id.tv_woman);
		girlText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					StaticLogUtils.logEventWithParam(activity, "user_center_information_gender", "gender_click", "value", "2");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				sexDialog.dismiss();
				selectedGender = "2";
				genderView.setText("女");
			}
		});

		// The secrecy option only logs and dismisses, leaving any earlier choice as it was.
		View secretText = sexDialog.findViewById(R.id.tv_secrecy);
		secretText.setOnClickListener(new OnClickListener()
		{
           @Override
           public void onClick(View v) {
               try {
                   StaticLogUtils.logPageEvent(activity, "user_center_information_gender", "back_click");
               } catch (Exception e) {
                   e.printStackTrace();
               }
               sexDialog.dismiss();
           }
		});

		Window w = sexDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = mScreenWidth;
		w.setAttributes(lp);
		sexDialog.show();
	}

	/**
	 * 点击修改昵称
	 * 
	 * @param view
	 */
	public void onSettingNameClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "nickname_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Intent updateNameIntent = new Intent(this, UpdateNameActivity.class);
		updateNameIntent.putExtra("username", nameView.getText());
		// Request code 5; the new name returns as "contentText" and onActivityResult puts it in
		// nameView.
		startActivityForResult(updateNameIntent, 5);
	}

	/**
	 * 点击修改年级
	 * 
	 * @param view
	 */
	public void onSettingGradeClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "grade_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Request code 1 returns a CityVO.Grade under "grade". The current grade and city text go
		// along as the starting point.
		Intent settingGradeIntent = new Intent(this, SettingSelectGradeAndCityActivity.class);
		settingGradeIntent.putExtra("selectType", "grade");
		settingGradeIntent.putExtra("selectContent", gradeView.getText().toString().trim());
		settingGradeIntent.putExtra("city", regionView.getText().toString().trim());
		startActivityForResult(settingGradeIntent, 1);
	}

	/**
	 * 点击修改城市
	 * 
	 * @param view
	 */
	public void onSettingRegionClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "city_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Request code 2 returns a CityVO under "city".
		Intent intent = new Intent(DataSettingActivity.this, SelectCityActivityNew.class);
		intent.putExtra("from", 1);
		intent.putExtra("type", "SELECTCITY");
		intent.putExtra("startFlag", "startActivityForDataSetting");
		startActivityForResult(intent, 2);
	}

	/**
	 * 点击修改所在地
	 * 
	 * @param view
	 */
	public void onSettingLocationClick(View view)
	{
		// Request code 3; the returned address is shown and broadcast at once, without waiting for
		// a save.
		Intent settingLocationIntent = new Intent(this, SettingLocationAndSchoolActivity.class);
		settingLocationIntent.putExtra("inputType", "location");
		settingLocationIntent.putExtra("content", locationView.getText().toString().trim());
		startActivityForResult(settingLocationIntent, 3);
	}

	/**
	 * 点击修改学校
	 * 
	 * @param view
	 */
	public void onSettingSchoolClick(View view)
	{
		try
		{
			StaticLogUtils.logPageEvent(activity, "user_center_information", "school_click");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Request code 4; the returned school text is shown and sent on the next full save.
		Intent settingSchoolIntent = new Intent(this, SettingLocationAndSchoolActivity.class);
		settingSchoolIntent.putExtra("inputType", "school");
		settingSchoolIntent.putExtra("content", schoolView.getText().toString().trim());
		startActivityForResult(settingSchoolIntent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the image chooser first, so its camera or gallery picks reach
		// onImageChosen.
		imageChooser.onActivityResult(requestCode, resultCode, data);
		String contentText = "";
		// Cancelled results or results without data change nothing.
		if (resultCode == RESULT_OK && data != null)
		{
			// contentText stays "" when the extra is missing, so cases 3 to 5 would then blank
			// their field.
			if (data.hasExtra("contentText"))
			{
				contentText = data.getStringExtra("contentText");
			}

			switch (requestCode)
			{

				case 1:
					selectedGrade = (CityVO.Grade) data.getSerializableExtra("grade");
					if (selectedGrade != null)
					{
						gradeView.setText(selectedGrade.gradeName);
					}
					break;

				case 2:
					selectedCity = (CityVO) data.getSerializableExtra("city");
					if (selectedCity != null)
					{
						regionView.setText(selectedCity.cityName);
					}
					break;

				case 3:
					locationView.setText(contentText);
					// Broadcasts the address right away with send_type 5; the full save does not
					// send it.
					sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", contentText).putExtra("send_type",
							5));

					break;

				case 4:
					schoolView.setText(contentText);
					break;
				case 5:
					nameView.setText(contentText);
					break;
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (isDataChanged())
		{
			// When fields differ from mine, asks whether to save, with the same save paths as the
			// navigation button.
			DialogUtils.showFollowDialog(this, "提示", "是否保存资料?", "保存", "取消", new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					((Dialog) view.getTag()).dismiss();
					if (!StringUtil.isEmpty(selectedImagePath))
					{
						if (StringUtil.isEmpty(nameView.getText().toString().trim()))
						{
							showToast("请输入学生姓名");
						}
						else
						{
							showProgressBar();
							requestUploadToken();
						}
					}
					else
					{
						if (StringUtil.isEmpty(nameView.getText().toString().trim()))
						{
							showToast("请输入学生姓名");
						}
						else
						{
							showProgressBar();
							requestSaveInfo(3);
						}
					}
				}
			}, new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					((Dialog) view.getTag()).dismiss();
					if (!isFinishing())
					{
						// Calls the superclass directly so that the prompt is not shown again.
						DataSettingActivity.super.onBackPressed();
					}
				}
			});
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * 按请求类型保存学生资料（1 头像，3 全部资料，100 性别）
	 */
	protected void requestSaveInfo(int requestCaseId)
	{
		RequestNetworkProxy requestNetProxy = new RequestNetworkProxy(DataSettingActivity.this);
		String urlTmp;
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		// Case 100 saves only the gender and case 1 only the avatar URL, each through the
		// single-field endpoint. Case 3 sends the whole record to the v4 endpoint. Replies come
		// back in updateUi under the same id.
		switch (requestCaseId)
		{
			case 100:
				urlTmp = host + "/v3/student/user/savestudentinfo";
				bundle.putString("json_prefixsaveType", "gender");
				bundle.putString("json_prefixsaveValue", selectedGender);
				requestNetProxy.setNeedAttachedAuthId(false);
				requestNetProxy.requestGet(urlTmp, 100, bundle, null, handler);
				break;
			case 1:
				urlTmp = host + "/v3/student/user/savestudentinfo";
				bundle.putString("json_prefixsaveType", "headpic");
				bundle.putString("json_prefixsaveValue", headPicUrl);
				requestNetProxy.setNeedAttachedAuthId(false);
				requestNetProxy.requestGet(urlTmp, 1, bundle, null, handler);
				break;
			case 3:
				urlTmp = host + "/v3/student/user/savestudentinfov4";
				// Every field falls back to mine when it was not changed; for example, with no
				// grade chosen, mine.grade is sent as the grade ID.
				if (!StringUtil.isEmpty(headPicUrl))
				{
					bundle.putString("json_prefixheadPic", headPicUrl);
				}
				else
				{
					bundle.putString("json_prefixheadPic", mine.headPic);
				}
				bundle.putString("json_prefixstudentName", nameView.getText().toString().trim());
				if (selectedGrade != null)
				{
					bundle.putInt("json_prefixgradeID", selectedGrade.gradeID);
				}
				else
				{
					bundle.putInt("json_prefixgradeID", mine.grade);
				}
				bundle.putString("json_prefixschool", schoolView.getText().toString().trim());
				if (!StringUtil.isEmpty(selectedGender))
				{
					bundle.putInt("json_prefixgender", Integer.parseInt(selectedGender));
				}
				else
				{
					bundle.putInt("json_prefixgender", mine.gender);
				}
				if (selectedCity != null)
				{
					bundle.putInt("json_prefixcityID", selectedCity.cityID);
				}
				else
				{
					bundle.putInt("json_prefixcityID", mine.cityID);
				}
				// Unlike the other requests, this one leaves setNeedAttachedAuthId at its default.
				requestNetProxy.requestGet(urlTmp, 3, bundle, null, handler);
				break;
			default:
				break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int caseId, String url, Bundle bundle, String jsonResult, boolean fromCache)
	{
		super.updateUi(baseResult, caseId, url, bundle, jsonResult, fromCache);
		try
		{
			// Every reply is parsed as JSON. A parse failure is only logged, which leaves the
			// progress bar showing.
			final JSONObject json = new JSONObject(jsonResult);
			switch (caseId)
			{
				case 100:
					hideProgressBar();
					// A status of 200 means success; any other status shows the server's message.
					if (json.optInt("status") == 200)
					{
						sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", selectedGender).putExtra("send_type",
								7));
						// Only "1" shows 男; any other value shows 女.
						genderView.setText(selectedGender.equals("1") ? "男" : "女");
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
						AsyncImgLoadEngine.getInstance().loadImage(headPicUrl, headIconView, R.drawable.default_avatar, null);
						sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", headPicUrl).putExtra("send_type",
								1));
					}
					else
					{
						showToast(json.optString("message"));
					}
					break;
				case 3:
					hideProgressBar();
					if (json.optInt("status") == 200)
					{
						// mine and the app's user info take the sent values only once the server
						// has saved them, so a refused or failed save leaves them as they were and
						// the change check still sees the edits.
						userInfo = MyApplication.getInstance().getUserInfo();
						// With no app user info, the field copies are skipped and mine keeps its
						// earlier values apart from the avatar.
						if (userInfo != null)
						{
							userInfo.studentName = nameView.getText().toString().trim();
							mine.studentName = userInfo.studentName;
							if (!StringUtil.isEmpty(selectedGender))
							{
								userInfo.gender = Integer.parseInt(selectedGender);
								mine.gender = userInfo.gender;
							}
							if (selectedGrade != null)
							{
								userInfo.gradeName = selectedGrade.gradeName;
								// userInfo keeps the grade ID as a string while mine keeps it as
								// an int.
								userInfo.grade = "" + selectedGrade.gradeID;
								mine.grade = selectedGrade.gradeID;
								mine.gradeName = selectedGrade.gradeName;
							}
							else
							{
								bundle.putInt("json_prefixgradeID", mine.grade);
								userInfo.gradeName = mine.gradeName;
								userInfo.grade = "" + mine.grade;
							}
							if (selectedCity != null)
							{
								userInfo.city = selectedCity.cityName;
								userInfo.cityID = selectedCity.cityID;
								mine.city = selectedCity.cityName;
								mine.cityID = selectedCity.cityID;
							}
							userInfo.school = schoolView.getText().toString().trim();
							mine.school = userInfo.school;
						}
						// 未上传新头像时保留原头像
						if (!StringUtil.isEmpty(headPicUrl))
						{
							MyApplication.getInstance().getUserInfo().headIcon = headPicUrl;
							MyApplication.getInstance().getUserInfo().headPic = headPicUrl;
							mine.headPic = headPicUrl;
						}
						// Both caches are rewritten so that later screens read the saved values,
						// then a send_type 10 broadcast is sent and the screen closes.
						CacheUtils.putString(this, "minehome", MineVO.ObjectFromJson(mine));
						PrefsUtils.putCircleString(this, "loginJsonInfo", userInfo.createJson());
						showToast("保存成功");
						sendBroadcast(new Intent("intent.action.update_userdata").putExtra("send_type", 10));
						if (!isFinishing())
						{
							finish();
						}
					}
					else
					{
						showToast(json.optString("message"));
					}
					break;
				case 2:
					try
					{
						final JSONObject json1 = new JSONObject(jsonResult);
						if (json1.optInt("status") == 200)
						{
							// The token, the bucket name and the host prefix for built URLs all
							// come from the "data" object.
							String token = json1.optJSONObject("data").getString("token");
							bucketName = json1.optJSONObject("data").optString("bucketName");
							final String hosturl = json1.optJSONObject("data").optString("hosturl");
							ArrayList<String> list = new ArrayList<String>();
							// Only the one chosen avatar file is uploaded.
							list.add(selectedImagePath);
							QiniuUploader client = new QiniuUploader(this, list, new QiniuUploader.UploadListener()
							{
								@Override
								public void onUploadStart()
								{
									System.out.println("");
								}

								@Override
								public void onUploadFinshed(ArrayList<String> urls)
								{
									ArrayList<String> uploadedUrl2 = urls;
									if (urls.size() > 0)
									{
										// The avatar URL is the host prefix followed by the first
										// returned key. The full save then sends it as headPic.
										headPicUrl = hosturl + uploadedUrl2.get(0);
										LogUtil2.debug("onUploadFinshed", headPicUrl);
										requestSaveInfo(3);
									}
								}

								@Override
								public void onItemFinished()
								{
								}

								// On failure no save is sent; the prompt is already gone, so the
								// user stays on the screen with the edits.
								@Override
								public void onItemFailed(String fileName)
								{
									hideProgressBar();
									showToast("上传失败");
								}
							}, token);
							// Replaces the progress text while the upload runs; hideProgressBar in
							// case 3 or onItemFailed clears it.
							showProgressBar("正在上传，请稍候...");
							client.startUpload();
						}
						else
						{
							hideProgressBar();
							showToast(json1.optString("message"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Lets the chooser free what it holds once the activity is gone.
		imageChooser.release();
	}
}
