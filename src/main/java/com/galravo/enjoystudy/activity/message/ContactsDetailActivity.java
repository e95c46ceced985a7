/*
 * Shows one contact's profile, identified by the contactId intent extra. initViews binds the views
 * and listeners and then calls requestDetail. Every server reply comes back through updateUi,
 * which picks its branch by the request flag: 1 for the profile, 2 for a follow toggle, 111 for
 * saving a remark name. The loaded profile is held in detail, and the follow, remark, avatar and
 * send-message actions act only once it is set. followState mirrors the follow relation;
 * requestFollow sends it as it stands, and a successful reply flips it.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsDetailVO;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.StarCommentView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.BitmapBlur;
import unnamed.ChatDbUtils;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;
import unnamed.TeacherGalleryAdapter;

public class ContactsDetailActivity extends BaseActivity{

	private AsyncImgLoadEngine imageLoader;
	private ImageView headerImage;
	private CircleImageView avatar;
	private TextView nameText;
	private TextView gradeText;
	private TextView followText;
	private TextView sendMessageText;
	private TextView schoolText;
	private Gallery teacherGallery;
	private TeacherGalleryAdapter teacherAdapter;
	private TextView teacherNameText;
	private TextView hourCountText;
	private TextView scoreText;
	private StarCommentView starView;
	/**
	 * 0 when not following, 1 when following. fillData sets it from detail.isMyContacts, and the
	 * flag-2 reply flips it.
	 */
	private int followState;
	private int maxCount = 100;
	private ContactsDetailVO detail;
	/**
	 * Holds -1 when the launching intent has no contactId extra.
	 */
	private long contactId;
	private TextView teacherTitleText;
	private int selectedIndex = -1;
	private Activity activity;
	/**
	 * Shared with teacherAdapter, so it is refilled in place and never replaced.
	 */
	private List<TeacherVO> teacherList = new ArrayList<TeacherVO>();
	private CustomScrollView scrollView;
	/**
	 * Set in the dialog's confirm callback so the flag-111 reply can dismiss it. While it is
	 * showing, it also blocks a second remark dialog.
	 */
	private Dialog remarkDialog;
	/**
	 * The last text the user confirmed. It becomes the name when the server reply has no data
	 * object.
	 */
	private String remark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Any exception while inflating or setting up the views is printed and the activity stays
		// open, possibly without its listeners or the detail request.
		try{
			setContentView(R.layout.activity_constacts_detail_new);
			initViews();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	private void initToolbar() {
		// The remark/complain menu appears only when the profile is not the user's own, or when no
		// user ID is known. A non-numeric userID makes parseLong throw, which ends initViews
		// inside onCreate's try.
		if (MyApplication.getInstance().userInfo == null
				|| MyApplication.getInstance().userInfo.userID == null
				|| contactId != Long
						.parseLong(MyApplication.getInstance().userInfo.userID)) {
			mToolbar.inflateMenu(R.menu.contact_menu);
			mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.item_remark) {
						// Returning false leaves the click unhandled. This stops a second dialog,
						// and stops editing before detail, which supplies the current memo name,
						// has loaded.
						if (remarkDialog != null && remarkDialog.isShowing()) {
							return false;
						}
						if (detail == null) {
							return false;
						}
						DialogUtils.showRemarkDialogBasic(
								ContactsDetailActivity.this, "设置备注",
								detail.memoName, 2, "确定",
								new DialogUtils.RemarkSureListener() {

									@Override
									public void onConfirm(Dialog dialog,
											Button sure, String data) {
										// The dialog stays open until the flag-111 reply dismisses
										// it.
										remarkDialog = dialog;
										hideSoftInput();
										showProgressBar();
										remark = data;
										saveRemark(remark);
									}
								}, null);
					} else if (item.getItemId() == R.id.item_complain) {
						ActivityLauncher.openComplain(
								ContactsDetailActivity.this, contactId);
					}
					return true;
				}
			});
		}
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {

			@Override
			public void onScroll(float scrollY) {

			}
		});
		// 让toolbar的背景透明
		mToolbar.setBackgroundColor(0);
		mToolbar.setBackgroundResource(R.drawable.bg_top_icon);
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		ActivityLauncher.openComplain(this, contactId);
	}

	/**
	 * Sends the contact ID and the new name as a GET. Flag 111 routes the reply to the remark
	 * branch of updateUi.
	 */
	public void saveRemark(String remark){
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		bundle.putLong("json_prefixcontactID", contactId);
		bundle.putString("json_prefixcontactName", remark);
		String url = host + "/v3/message/savecontactname";
		request.setNeedAttachedAuthId(false);
		request.requestGet(url, 111, bundle, null, handler);
	}

	private void initViews() {
		contactId = getIntent().getLongExtra("contactId", -1);
		setNaviLeftButton(R.drawable.btn_navi_back);
		initToolbar();
		imageLoader = AsyncImgLoadEngine.getInstance();
		headerImage = (ImageView) findViewById(R.id.header);
		try{
			// Decoding the large background can run out of memory; catching the error lets the
			// rest of the screen load without it.
			headerImage.setImageResource(R.drawable.zhuyebg);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		avatar = (CircleImageView) findViewById(R.id.iv_contacts_avatar);
		nameText = (TextView) findViewById(R.id.tv_name);
		gradeText = (TextView) findViewById(R.id.tv_grade);
		schoolText = (TextView) findViewById(R.id.tv_school);
		sendMessageText = (TextView) findViewById(R.id.tv_send_message);
		followText = (TextView) findViewById(R.id.tv_follow);
		teacherGallery = (Gallery) findViewById(R.id.gallery);
		// 为Gallery设置数据适配器
		teacherAdapter = new TeacherGalleryAdapter(this, teacherList, teacherGallery);
		teacherGallery.setAdapter(teacherAdapter);
		teacherNameText = (TextView) findViewById(R.id.tv_teachername); 
		scoreText = (TextView) findViewById(R.id.tv_score);
		hourCountText = (TextView) findViewById(R.id.tv_hourcount);
		starView = (StarCommentView) findViewById(R.id.star);
		teacherTitleText = (TextView) findViewById(R.id.tv_histeacher);
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the photo viewer on a one-item list that holds the avatar URL.
				if (detail != null && !TextUtils.isEmpty(detail.userHeadPic)) {
					ArrayList<String> picList = new ArrayList<String>();
					picList.add(detail.userHeadPic);
					Intent i = new Intent(activity, PhotoViewActivity.class);
					i.putExtra("imgUrlList", picList);
					i.putExtra("selectIndex", 0);
					i.putExtra("isSimpleShow",true);
					activity.startActivity(i);
				}
			}
		});
		followText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isLogin()){
					if(detail != null){
						// 关注
						showProgressBar();
						// Sends the current followState. The reply handler treats success after
						// sending 0 as followed, and after sending 1 as unfollowed.
						requestFollow(2);
					}
				}else{
					redirectToLoginInput();
				}
			}
		});
		sendMessageText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(isLogin()){
					if(detail != null){
						boolean isNeedSendMobile = false;
						// Only userType 1 asks the chat screen to send a mobile number. The
						// contact ID is passed as a string.
						if (detail.userType == 1) {
							isNeedSendMobile = true;
						}
						ActivityLauncher.openChatWithTypeAndMobile(ContactsDetailActivity.this, contactId+"", detail.userName, detail.userType, isNeedSendMobile);
					}
				}else{
					redirectToLoginInput();
				}
			}
		});
		teacherGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TeacherVO teacherVO = teacherList.get(position);
				if (teacherVO != null) {
					// Fills the name, stars, score and hours for the selected item, then redraws
					// the gallery items.
					showTeacher(teacherVO);
					teacherAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		teacherGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TeacherVO teacherVO = teacherList.get(position);
				if (teacherVO != null) {
					// When isOffline is 1, a notice is shown instead of the teacher's page.
					if (teacherVO.isOffline == 1) {// 判断下线的教师
						DialogUtils.showFollowDialog(
								ContactsDetailActivity.this, "提示",
								"该教师已经下线，您暂时无法查看", "知道了", "", null, null);
					} else {
						ActivityLauncher.openTeacherDetail(
								ContactsDetailActivity.this, teacherVO.teacherID);
					}
				}
			}
		});
		teacherNameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// With nothing selected the position is -1, which passes these checks; get
					// then throws, and the empty catch ends the click.
					if (teacherGallery == null || teacherList == null
							|| teacherList.size() <= 0
							|| teacherList.size() <= teacherGallery
									.getSelectedItemPosition()) {
						return;
					}
					TeacherVO teacherVO = teacherList.get(teacherGallery
							.getSelectedItemPosition());
					if (teacherVO != null) {
						ActivityLauncher.openTeacherDetail(
								ContactsDetailActivity.this, teacherVO.teacherID);
					}
				} catch (Exception e) {
				}
			}
		});
		// 自己的优惠券不显示
		if (MyApplication.getInstance().userInfo != null
				&& MyApplication.getInstance().userInfo.userID != null
				&& contactId == Long
						.parseLong(MyApplication.getInstance().userInfo.userID)) {
			findViewById(R.id.llCouponPay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.llCouponPay).setVisibility(View.VISIBLE);
		}
		// 获取数据
		requestDetail();
	}

	/**
	 * Does nothing for a null teacher. For example, score 5 gives setCheck(4), and the score text
	 * gets the 分 unit appended.
	 */
	public void showTeacher(TeacherVO teacherVO) {
		if (teacherVO != null) {
			teacherNameText.setText(teacherVO.teacherName);
			starView.setCheck((int)(teacherVO.score-1));
			scoreText.setText(teacherVO.score + "分");
			hourCountText.setText(teacherVO.hourCountFinishText);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only type 2 builds a request; other values do nothing. The flag 2 passed to requestGet
	 * routes the reply to the follow branch of updateUi.
	 */
	protected void requestFollow(int requestType) {
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 2:
			bundle.putInt("json_prefixsaveType", followState);
			bundle.putLong("json_prefixcontactID", contactId);
			String url = host + "/v3/message/savecontactsfollow";
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 2, bundle, null, handler);
		default:
			break;
		}
	}

	/**
	 * Shows the progress bar first. The flag-1 branch of updateUi hides it, and so does the catch
	 * here if building the request throws. contactId is sent as text, so a missing extra sends -1.
	 */
	public void requestDetail() {
		showProgressBar();
		Handler handler = getDefaultNetworkHandler();
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			String url = host + "/v3/message/contactsdetailv4";
			bundle.putString("contactID", contactId + "");
			request.setNeedAttachedAuthId(false);
			request.requestPost(url, 1, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean fromCache) {
		// The base class handles the reply first; this method then acts only on flags 1, 2 and
		// 111.
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		if (flag == 1) {
			hideProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					JSONObject json = jsonObject.optJSONObject("data");
					detail = ContactsDetailVO.buildFromJson(json);
					// Caches the contact's ID, type, name and avatar in the chat database, where
					// the remark branch later looks it up.
					ConnectVO connectVO = new ConnectVO();
					connectVO._id = contactId + "";
					connectVO.userType = detail.userType;
					connectVO.nickName = detail.userName;
					connectVO.headIcon = detail.userHeadPic;
					ChatDbUtils.saveConnect(this, connectVO);
					onDetailLoaded();
				} else {
					// A non-200 status shows the server's message. Parse errors are only printed,
					// and the progress bar is already hidden by then.
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 2) {
			hideProgressBar();
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					String message = jsonObject.optString("message");
					// followState 0 means the request just sent was a follow. The local fan count
					// is adjusted to match the new relation.
					if (followState == 0) {
						followText.setText("已关注");
						followState = 1;
						detail.fansCount++;
						DialogUtils
								.showFollowDialog(
										ContactsDetailActivity.this,
										"关注成功",
										"关注成功，您可以在联系人中查看他，并再次和他直接对话",
										"知道了", "", null, null);
					} else {
						showToast("取消关注成功");
						followText.setText("关注");
						followState = 0;
						detail.fansCount--;
					}
					// Broadcasts this action to any receivers listening for contact data changes.
					Intent intent = new Intent("NOTICE_UPDATE_DATA_ACTION");
					sendBroadcast(intent);
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(flag == 111){
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					JSONObject data = jsonObject.optJSONObject("data");
					// Prefers the name the server returns, and falls back to the typed remark only
					// when the reply has no data object.
					String userName = remark;
					if(data != null){
						userName = data.optString("userName");
					}
					ConnectVO connect = ChatDbUtils.getConnect(this,  contactId+"");
					// The cache update and the three update broadcasts happen only if this contact
					// was cached, for example by an earlier flag-1 reply.
					if(connect != null){
						connect.nickName = userName;
						ChatDbUtils.saveConnect(this, connect);
						ChatDbUtils.setMemoName(contactId+"", userName);
						sendUpdateBroadcasts();
					}
					sendBroadcast(new Intent("ACTION_NOTICE_REMARKSUCCESS"));
					nameText.setText(userName);
					if(detail != null){
						// memoName always takes the typed remark. userName is replaced only for a
						// non-empty remark, so clearing the remark keeps the old display name in
						// detail.
						detail.memoName = remark;
						if(!StringUtil.isEmpty(remark)){
							detail.userName = userName;
						}
					}
					// remarkDialog is set in onConfirm before saveRemark runs, so a reply that
					// starts from the menu finds it set.
					remarkDialog.dismiss();
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed after the try, so the progress bar clears after success, a server error or a
			// parse failure.
			hideProgressBar();
		}
	}

	private void sendUpdateBroadcasts() {
		Intent intent = new Intent();
		intent.setAction("NOTICE_UPDATE_DATA_ACTION");
		sendBroadcast(intent);
		sendBroadcast(new Intent("update_history_msg_data"));
		sendBroadcast(new Intent("update_chat_user_name_change"));
	}

	/**
	 * Needs detail to be non-null; onDetailLoaded checks this before calling.
	 */
	private void fillData() {
		AsyncImgLoadEngine.getInstance().loadImage(detail.userHeadPic, avatar,
				R.drawable.default_avatar, null);
		// The header uses a thumbnail sized to the view's current width and height, blurred by
		// BitmapBlur before display.
		AsyncImgLoadEngine.getInstance().loadImage(
				BitmapUtil.getThumbnailUrl(detail.userHeadPic, headerImage.getWidth(),
						headerImage.getHeight()), headerImage,
				R.drawable.default_gray, new AsyncImgLoadEngine.BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bmp) {
						bmp = BitmapBlur.blur(bmp, 150, true);
						return bmp;
					}
				});
		// isMyContacts 0 means the contact is not yet followed.
		if (detail.isMyContacts == 0) {
			followText.setText("关注");
			followState = 0;
		} else {
			followText.setText("已关注");
			followState = 1;
		}
		String name = detail.userName;
		// Text longer than 16 chars is cut to the first 15 plus "...". A 20-char name becomes 18
		// chars, while a 16-char name is shown whole. Grade and school below follow the same rule.
		if (!StringUtil.isEmpty(name) && name.length() > 16) {
			name = name.substring(0, 15) + "...";
		}
		nameText.setText(name);
		String grade = detail.grade;
		if (!StringUtil.isEmpty(grade) && grade.length() > 16) {
			grade = grade.substring(0, 15) + "...";
		}
		gradeText.setText(grade);
		String school = detail.school;
		if (!StringUtil.isEmpty(school) && school.length() > 16) {
			school = school.substring(0, 15) + "...";
		}
		schoolText.setText(school);
		if (detail.teacherList != null && detail.teacherList.size() > 0) {
			int size = detail.teacherList.size();
			int selectItem;
			// Starts the gallery on the middle item, taking the left of the two middles for an
			// even count: 4 teachers select index 1, and 5 select index 2.
			if (size % 2 == 0) {
				selectItem = size / 2 - 1;
			} else {
				selectItem = size / 2;
			}
			// teacherList is the adapter's list, so it is refilled in place and the adapter is
			// notified before setSelection.
			teacherList.clear();
			teacherList.addAll(detail.teacherList);
			teacherAdapter.notifyDataSetChanged();
			teacherGallery.setSelection(selectItem);
			if (MyApplication.getInstance().userInfo != null
					&& MyApplication.getInstance().userInfo.userID != null
					&& contactId == Long.parseLong(MyApplication
							.getInstance().userInfo.userID)) {
				teacherTitleText.setText("我的老师");
			} else {
				teacherTitleText.setText("ta的老师");
			}
			// The teacher section shows only when the profile has at least one teacher.
			findViewById(R.id.ll_teacher).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_teacher).setVisibility(View.GONE);
		}
	}

	/**
	 * Called only from the successful flag-1 branch. It skips filling if buildFromJson gave no
	 * detail.
	 */
	private void onDetailLoaded() {
		hideProgressBar();
		if (detail != null) {
			fillData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
