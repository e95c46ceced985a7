/*
 * Shows a chat group's detail screen: a header of group settings, attached as a footer under the
 * member list, filled from a group-detail request and kept in step with later edits.
 * requestGroupDetail and the save methods send requests with an integer flag, and updateUi
 * branches on that flag: 0 loads the detail, 6 adds members, 4 removes them, 2 leaves the group,
 * and 7 confirms a name, nickname or no-interrupt change. Each edit stores pendingType and its
 * pending value before sending, so the flag-7 branch knows which field to commit once the server
 * answers with status 200. A broadcast receiver, registered in initView and unregistered in
 * onDestroy, handles remark, add and delete events, and onActivityResult handles the member
 * picker. The members list, groupDetail and groupIdNumber are shared by all these paths, and the
 * flag-0 load fills them.
 */
package com.galravo.enjoystudy.activity.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.vo.GroupDetailVO;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ChatDbUtils;
import unnamed.ChatUtils;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.GroupMembersAdapter;
import unnamed.LogUtil2;
import unnamed.MapSerializer;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

public class GroupDetailActivity extends BaseActivity implements
		GroupMembersAdapter.GroupMemberListener {
	/**
	 * Being static, it keeps the value from the most recently loaded detail across instances. The
	 * flag-0 branch sets it, and event logging reads it.
	 */
	public static int isOwner; // 0：不是群主；1：是群主
	/**
	 * String id taken from the "groupId" intent extra. It is sent as groupID in the detail
	 * request, passed to the member and delete screens, and used to delete the local conversation
	 * on exit.
	 */
	private String groupId;
	private RelativeLayout totalGroupNumberLayout;
	private TextView peopleCountText;
	private PullListView listView;
	private View headView;
	private TextView groupNameText;
	private TextView myNickNameText;
	private TextView exitOrAddText;
	private LinearLayout groupNameLayout;
	private ImageView groupNameArrow;
	private LinearLayout qrcodeLayout;
	private RelativeLayout nickNameLayout;
	private RelativeLayout groupNoticeLayout;
	private View groupNoticeDivider;
	private GroupMembersAdapter adapter;
	private GroupDetailVO groupDetail;
	/**
	 * Numeric server id copied from groupDetail.groupID on each successful load. It stays 0 until
	 * then, and saveGroupInfo and the exit and add requests send it.
	 */
	private long groupIdNumber;
	/**
	 * Set right after the detail request is issued, so the flag-0 branch can log how long the
	 * request took.
	 */
	private long startTime;
	private String pendingNickName; // 保存待提交的昵称
	private String pendingGroupName; // 保存待提交的群名
	private int pendingType = -1; // 待提交的是群名、昵称还是免打扰，群名：0，昵称：1，免打扰：8
	/**
	 * The edit dialog stays open while its save is in flight. The flag-7 branch dismisses it only
	 * on status 200, so a rejected save leaves the dialog on screen.
	 */
	private Dialog pendingDialog;
	private ImageView toggleImage;
	private ImageView disturbToggleImage;
	/**
	 * 1 means pinned and shows switch_1, 0 means not pinned and shows switch_2. updateTopToggle
	 * replaces the initial 1 after the detail loads.
	 */
	private int topToggleState = 1;
	/**
	 * Shared with the adapter through its constructor and never reassigned in this class. In-place
	 * changes followed by notifyDataSetChanged are what refresh the list.
	 */
	private List<ConnectVO> members = new ArrayList<ConnectVO>();
	/**
	 * onAddFriendClick sets this to "add" before opening the picker, and onActivityResult sends
	 * the addusers request only when it still equals "add".
	 */
	private String pendingAction = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initView();
	}

	/**
	 * Reads the group id, builds the header, sets up the list with pull refresh, pull load and
	 * auto load all turned off, registers the receiver, and then starts the detail load.
	 */
	private void initView() {
		setNaviHeadTitle("详细资料");
		setNaviLeftButton(R.drawable.back_icon);
		groupId = getIntent().getStringExtra("groupId");
		initHeadView();
		listView = (PullListView) findViewById(R.id.activity_group_detail_listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.supportAutoLoad(false);
		// The activity is passed as the GroupMemberListener, so the adapter's add and remove
		// actions call back into onAddFriendClick and onReductionClick.
		adapter = new GroupMembersAdapter(this, listView, members, 0, 0, this);
		// The settings header is attached as a footer, so it appears below the member rows. It is
		// added before setAdapter because older platform versions require footers to be added
		// first.
		listView.addFooterView(headView);
		listView.setAdapter(adapter);
		setPullListView(listView);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("intent.action.receive.contactsdata");
		myIntentFilter.addAction("ACTION_NOTICE_REMARKSUCCESS");
		myIntentFilter.addAction("add_contacts_to_group");
		myIntentFilter.addAction("delete_contacts_from_group");
		// registerReceiver only accepts the export flag from API 33 on. RECEIVER_NOT_EXPORTED
		// restricts delivery to broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, myIntentFilter);
		}
		requestGroupDetail();
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void updateListViewWhenIdle() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.updateListViewWhenIdle();
	}

	/**
	 * Inflates the header and wires the click handlers for nickname, member list, exit, QR code,
	 * notice, pin and no-interrupt. The values are filled in later by updateHeadView, which also
	 * sets the group-name handler because that one depends on the group type.
	 */
	public void initHeadView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.layout_groupdetail_head, null);
		nickNameLayout = (RelativeLayout) headView
				.findViewById(R.id.rl_nick_name);
		nickNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nickname dialog opens only after the detail has loaded, and it is prefilled
				// with the current group nickname.
				if (groupDetail != null) {
					StaticLogUtils.onEvent(GroupDetailActivity.this,
							"contacts_group_detail", "nickname_click",
							"iscreate", groupDetail.isOwner + "");
					DialogUtils.showRemarkDialog(GroupDetailActivity.this, "设置我在本群的昵称",
							groupDetail.userNickName, 1, "确定",
							new DialogUtils.RemarkSureListener() {
								@Override
								public void onConfirm(Dialog dialog, Button sure,
										String data) {
									// The dialog is kept rather than closed here, so it can be
									// dismissed only after the server accepts the value.
									pendingDialog = dialog;
									hideSoftInput();
									showProgressBar();
									// pendingType and pendingNickName must be set before
									// saveGroupInfo, because the flag-7 reply reads them to decide
									// what to commit.
									pendingType = 1;
									pendingNickName = data;
									saveGroupInfo(data, 1);
									StaticLogUtils.onEvent(GroupDetailActivity.this,
											"contacts_group_detail",
											"nickname_ok_click", "iscreate",
											groupDetail.isOwner + "",
											"nickname", pendingNickName);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StaticLogUtils.onEvent(GroupDetailActivity.this,
											"contacts_group_detail",
											"nickname_close_click", "iscreate",
											groupDetail.isOwner + "");
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StaticLogUtils.onEvent(GroupDetailActivity.this,
											"contacts_group_detail",
											"nickname_text_click", "iscreate",
											groupDetail.isOwner + "");
								}
							});
				}
			}
		});
		totalGroupNumberLayout = (RelativeLayout) headView
				.findViewById(R.id.rl_totalgroupnumber);
		totalGroupNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.openGroupAllMembers(GroupDetailActivity.this, groupId);
				StaticLogUtils.onEvent(GroupDetailActivity.this,
						"contacts_group_detail", "member_list_click",
						"iscreate", groupDetail.isOwner + "");
			}
		});
		peopleCountText = (TextView) headView.findViewById(R.id.tv_people);
		groupNameText = (TextView) headView.findViewById(R.id.tv_groupName);
		myNickNameText = (TextView) headView.findViewById(R.id.tv_my_nick_name);
		exitOrAddText = (TextView) headView.findViewById(R.id.tv_exitoradd);
		exitOrAddText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticLogUtils.onEvent(GroupDetailActivity.this,
						"contacts_group_detail", "quit_click", "iscreate",
						groupDetail.isOwner + "");
				if (groupDetail != null) {
					DialogUtils.showFollowDialog(
							GroupDetailActivity.this,
							"提示",
							"是否确定退出当前群聊？退出后您将不能在群内发言，且无法接收到群内消息",
							"确定", "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// DialogUtils supplies the dialog through the button's tag,
									// which is how the handler gets a reference it can dismiss.
									final Dialog d = (Dialog) v.getTag();
									d.dismiss();
									// Leaving the group goes through savegroupapply with saveType
									// "cancel" and flag 2. On success, that flag's branch
									// broadcasts the exit, deletes the conversation and closes the
									// screen.
									saveGroupApply(groupIdNumber, "cancel", "",
											2);
								}
							}, null);
				}
			}
		});
		groupNameLayout = (LinearLayout) headView
				.findViewById(R.id.ll_group_name);
		groupNameArrow = (ImageView) headView.findViewById(R.id.iv_groupname);
		qrcodeLayout = (LinearLayout) headView.findViewById(R.id.ll_group_qrcode);
		qrcodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR screen gets a fresh GroupDetailVO holding only the listed fields. If the
				// detail has not loaded yet, it gets an empty one.
				final GroupDetailVO vo = new GroupDetailVO();
				if (groupDetail != null) {
					vo.groupType = groupDetail.groupType;
					vo.groupID = groupDetail.groupID;
					vo.hxGroupid = groupDetail.hxGroupid;
					vo.groupName = groupDetail.groupName;
					vo.groupHeadPic = groupDetail.groupHeadPic;
					vo.qrcodePic = groupDetail.qrcodePic;
					vo.userCount = groupDetail.userCount;
					vo.maxUserCount = groupDetail.maxUserCount;
				}
				ActivityLauncher.openGroupQRCode(GroupDetailActivity.this, vo);
				StaticLogUtils.onEvent(GroupDetailActivity.this,
						"contacts_group_detail", "qrcode_click", "iscreate",
						groupDetail.isOwner + "");
			}
		});
		groupNoticeLayout = (RelativeLayout) headView
				.findViewById(R.id.rl_group_notice);
		groupNoticeDivider = headView.findViewById(R.id.v_divider_group_notice);
		groupNoticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The notice list receives the numeric group id converted to text.
				ActivityLauncher.openGroupNoticeList(GroupDetailActivity.this,
						groupIdNumber + "", "");
				StaticLogUtils.onEvent(GroupDetailActivity.this,
						"contacts_group_detail", "notice_click", "iscreate",
						groupDetail.isOwner + "");
			}
		});
		toggleImage = (ImageView) headView.findViewById(R.id.iv_toggle);
		disturbToggleImage = (ImageView) headView
				.findViewById(R.id.iv_toggle_disturb);
		toggleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleTop();
			}
		});
		disturbToggleImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the opposite of the current state: "1" when no-interrupt is off, "0" when
				// it is on. For example, isNoInterrupt false sends saveValue "1". The local flag
				// and the switch image change only later, in toggleNoInterrupt, after the server
				// accepts.
				showProgressBar();
				pendingType = 8;
				saveGroupInfo((groupDetail.isNoInterrupt ? 0 : 1) + "", 8);
				StaticLogUtils.onEvent(GroupDetailActivity.this,
						"contacts_group_detail", "disturb_click", "iscreate",
						isOwner + "", "status", groupDetail.isNoInterrupt ? "1" : "0");
			}
		});
	}

	/**
	 * Reads the pinned state for the given group id from ChatUtils and makes topToggleState and
	 * the switch image match it.
	 */
	private void updateTopToggle(String hxId) {
		topToggleState = ChatUtils.isToTop(mApp, hxId) ? 1 : 0;
		if (topToggleState == 0) {
			toggleImage.setImageResource(R.drawable.switch_2);
		} else {
			toggleImage.setImageResource(R.drawable.switch_1);
		}
	}

	/**
	 * Flips the pin state and image at once without any server request. The change is stored
	 * through ChatUtils only when the detail has loaded, and the new state is then logged.
	 */
	private void toggleTop() {
		if (topToggleState == 0) {
			topToggleState = 1;
			toggleImage.setImageResource(R.drawable.switch_1);
			if (groupDetail != null) {
				ChatUtils.addToTop(mApp, groupDetail.hxGroupid);
			}
		} else if (topToggleState == 1) {
			topToggleState = 0;
			toggleImage.setImageResource(R.drawable.switch_2);
			if (groupDetail != null) {
				ChatUtils.removeFromTop(mApp, groupDetail.hxGroupid);
			}
		}
		StaticLogUtils.onEvent(this, "contacts_group_detail", "set_top_click",
				"iscreate", isOwner + "", "status", topToggleState + "");
	}

	/**
	 * Runs from the flag-7 success path when pendingType is 8. It flips groupDetail.isNoInterrupt
	 * and updates the application's uninterruptSettings map, which is keyed by group id and holds
	 * "1" when no-interrupt is on; the entry is removed when it is off. The whole map is then
	 * serialized under KEY_UNINTERRUPT.
	 */
	private void toggleNoInterrupt() {
		if (groupDetail != null) {
			String id = groupDetail.hxGroupid;
			HashMap<String, String> ids = getMyApplication().uninterruptSettings;
			if (groupDetail.isNoInterrupt) {
				ids.remove(id);
				disturbToggleImage.setImageResource(R.drawable.switch_2);
				// This branch runs only while the flag is true, so the expression sets it to
				// false.
				groupDetail.isNoInterrupt = groupDetail.isNoInterrupt ? false
						: true;
				PrefsUtils.putCircleString(this, "KEY_UNINTERRUPT",
						MapSerializer.serialize(ids));
			} else {
				// This branch runs only while the flag is false, so the expression sets it to
				// true.
				groupDetail.isNoInterrupt = groupDetail.isNoInterrupt ? false
						: true;
				disturbToggleImage.setImageResource(R.drawable.switch_1);
				ids.put(id, "1");
				PrefsUtils.putCircleString(GroupDetailActivity.this,
						"KEY_UNINTERRUPT", MapSerializer.serialize(ids));
			}
		}
	}

	/**
	 * Copies groupDetail into the header and does nothing before the detail loads. It runs again
	 * after each load, add or remove so the count and the rows stay current.
	 */
	public void updateHeadView() {
		if (groupDetail != null) {
			// For example, a userCount of 12 displays "(12)".
			peopleCountText.setText(String.format("(%d)", groupDetail.userCount));
			LinearLayout.LayoutParams tvGroupNameLayoutParams =
					(LinearLayout.LayoutParams) groupNameText.getLayoutParams();
			// Type 1 groups get a read-only name row: no arrow, a plain white background, no click
			// handler, and a 5dp right margin on the name. Other types get the arrow, a pressable
			// background and the rename dialog.
			if (groupDetail.groupType == 1) {
				tvGroupNameLayoutParams.rightMargin = DensityUtil.dip2px(this, 5);
				groupNameArrow.setVisibility(View.GONE);
				groupNameLayout.setBackgroundResource(R.color.white);
				groupNameLayout.setOnClickListener(null);
			} else {
				tvGroupNameLayoutParams.rightMargin = 0;
				groupNameArrow.setVisibility(View.VISIBLE);
				groupNameLayout.setBackgroundResource(R.drawable.state_list_item);
				groupNameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (groupDetail != null) {
							StaticLogUtils.onEvent(GroupDetailActivity.this,
									"contacts_group_detail",
									"group_name_click", "iscreate",
									groupDetail.isOwner + "");
							DialogUtils.showRemarkDialog(GroupDetailActivity.this, "设置群名称",
									groupDetail.groupName, 0, "确定",
									new DialogUtils.RemarkSureListener() {
										@Override
										public void onConfirm(Dialog dialog,
												Button sure,
												String data) {
											pendingDialog = dialog;
											hideSoftInput();
											showProgressBar();
											// pendingType 0 and pendingGroupName are set before
											// the request, so the flag-7 reply applies this name.
											pendingType = 0;
											pendingGroupName = data;
											saveGroupInfo(data, 0);
											StaticLogUtils.onEvent(
													GroupDetailActivity.this,
													"contacts_group_detail",
													"group_name_ok_click",
													"iscreate",
													groupDetail.isOwner + "",
													"name",
													pendingGroupName);
										}
									},
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											StaticLogUtils.onEvent(
													GroupDetailActivity.this,
													"contacts_group_detail",
													"group_name_close_click",
													"iscreate",
													groupDetail.isOwner + "");
										}
									},
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											StaticLogUtils.onEvent(
													GroupDetailActivity.this,
													"contacts_group_detail",
													"group_name_text_click",
													"iscreate",
													groupDetail.isOwner + "");

										}
									});
						}
					}
				});
			}
			// An empty or null value clears the text, so a value from an earlier load is not left
			// on screen.
			if (!StringUtil.isEmpty(groupDetail.groupName)) {
				groupNameText.setText(groupDetail.groupName);
			} else {
				groupNameText.setText("");
			}
			if (!StringUtil.isEmpty(groupDetail.userNickName)) {
				myNickNameText.setText(groupDetail.userNickName);
			} else {
				myNickNameText.setText("");
			}
			exitOrAddText.setVisibility(View.VISIBLE);
			if (groupDetail.isNoInterrupt) {
				disturbToggleImage.setImageResource(R.drawable.switch_1);
			} else {
				disturbToggleImage.setImageResource(R.drawable.switch_2);
			}
			// The notice row is shown only to a user who is both a group member and the owner.
			if (groupDetail.isGroupUser == 1 && groupDetail.isOwner == 1) {
				groupNoticeLayout.setVisibility(View.VISIBLE);
			} else {
				groupNoticeLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * POSTs to /v3/message/groupdetail with flag 0, and the reply is parsed in updateUi. It runs
	 * at start and again when the remark-success broadcast arrives. If setup throws, the progress
	 * bar is hidden.
	 */
	public void requestGroupDetail() {
		try {
			showProgressBar();
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			bundle.putString("groupID", "" + groupId);
			// isHxId defaults to true, so "ishx" is "1" unless the caller explicitly passes false.
			if (getIntent().getBooleanExtra("isHxId", true)) {
				bundle.putString("ishx", "1");
			}
			String url = host + "/v3/message/groupdetail";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			LogUtil2.debug(getClass().getSimpleName(), "---------start--------"
					+ SystemClock.currentThreadTimeMillis());
			request.requestPost(url, 0, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	/**
	 * Sends the group id, saveType and saveValue as bundle entries with "json_prefix" keys to
	 * savegroupapply, tagged with the caller's flag. In this class it is used only for leaving the
	 * group, with "cancel" and flag 2.
	 */
	public void saveGroupApply(long groupId, String saveType, String saveValue, int flag) {
		showProgressBar();
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			bundle.putLong("json_prefixgroupID", groupId);
			bundle.putString("json_prefixsaveType", saveType);
			bundle.putString("json_prefixsaveValue", saveValue);
			String url = host + "/v3/message/savegroupapply";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, flag, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON body of groupID, saveType and a contactids array, stores it under
	 * "json_post_body" and sends it with the caller's flag. For example, ids [5, 9] give
	 * contactids [5,9], and a null or empty list sends []. It is used for "addusers" with flag 6.
	 */
	public void saveGroupContacts(long groupId, String saveType, List<Long> ids, int flag) {
		showProgressBar();
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("groupID", groupId);
			jsonObject.put("saveType", saveType);

			JSONArray jsonArray = new JSONArray();
			if (ids != null && ids.size() > 0) {
				for (int i = 0; i < ids.size(); i++) {
					jsonArray.put(i, ids.get(i));
				}
			}
			jsonObject.put("contactids", jsonArray);

			bundle.putString("json_post_body", jsonObject.toString());
			String url = host + "/v3/message/savegroupapply";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, flag, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	/**
	 * Does the same as saveGroupContacts but parses string ids into longs. A non-numeric id throws
	 * inside the try, so the progress bar is hidden and nothing is sent. It is used for
	 * "removeusers" with flag 4.
	 */
	public void saveGroupContactIds(long groupId, String saveType, List<String> ids, int flag) {
		showProgressBar();
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("groupID", groupId);
			jsonObject.put("saveType", saveType);

			JSONArray jsonArray = new JSONArray();
			if (ids != null && ids.size() > 0) {
				for (int i = 0; i < ids.size(); i++) {
					jsonArray.put(i, Long.parseLong(ids.get(i)));
				}
			}
			jsonObject.put("contactids", jsonArray);

			bundle.putString("json_post_body", jsonObject.toString());
			String url = host + "/v3/message/savegroupapply";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, flag, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	// type：0 群名，1 我在本群的昵称，8 免打扰
	public void saveGroupInfo(String data, int type) {
		// Maps type to saveType: 0 is groupName, 1 is userNickName and 8 is isNoInterrupt; any
		// other type sends no saveType. Every reply arrives as flag 7, and callers show the
		// progress bar themselves. For example, type 8 with "1" sends saveType isNoInterrupt and
		// saveValue "1".
		try {
			RequestNetworkProxy request = new RequestNetworkProxy(this);
			Bundle bundle = getParamsBundle();
			bundle.putLong("json_prefixgroupID", groupIdNumber);
			if (type == 0) {
				bundle.putString("json_prefixsaveType", "groupName");
			} else if (type == 1) {
				bundle.putString("json_prefixsaveType", "userNickName");
			} else if (type == 8) {
				bundle.putString("json_prefixsaveType", "isNoInterrupt");
			}
			bundle.putString("json_prefixsaveValue", data);
			String url = host + "/v3/message/savegroupinfo";
			Handler handler = getDefaultNetworkHandler();
			request.setNeedAttachedAuthId(false);
			request.requestGet(url, 7, bundle, null, handler);
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	/**
	 * Ids from the delete broadcast. They are kept until the flag-4 reply so that only confirmed
	 * removals are dropped from the list and the chat database.
	 */
	ArrayList<String> deleteIds;

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if ("intent.action.receive.contactsdata"
					.equals(intent.getAction())) {
			} else if ("ACTION_NOTICE_REMARKSUCCESS".equals(intent.getAction())) {
				// A remark change reloads the whole group detail rather than patching a single
				// member.
				requestGroupDetail();
			} else if ("add_contacts_to_group".equals(intent.getAction())) {
				// The broadcast carries a server response in "jsonResult". Its contactsList
				// entries are appended to members the same way flag 6 does, but nothing is saved
				// to the chat database.
				String jsonResult = intent.getStringExtra("jsonResult");
				try {
					JSONObject jsonObject = new JSONObject(jsonResult);
					if (jsonObject.optInt("status") == 200) {
						JSONArray jsonArray = jsonObject.optJSONObject("data")
								.optJSONArray("contactsList");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject1 = jsonArray
										.optJSONObject(i);
								members.add(ConnectVO
										.buildFromJson(jsonObject1));
							}
						}
						// Marks the user as a member and takes the count from the list size, so
						// the header matches the rows shown.
						groupDetail.isGroupUser = 1;
						groupDetail.userCount = members.size();
						updateHeadView();
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("delete_contacts_from_group".equals(intent.getAction())) {
				// Only the ids arrive here. Members are removed locally in the flag-4 branch after
				// the server confirms.
				deleteIds = intent.getStringArrayListExtra("deleteIds");
				if (deleteIds != null) {
					StaticLogUtils.onEvent(context, "contacts_group_detail",
							"delete_click", "iscreate", isOwner + "", "memberids",
							deleteIds.toString());
				}
				saveGroupContactIds(groupDetail.groupID, "removeusers", deleteIds, 4);
			}
		}
	};

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean fromCache) {
		// Dispatches on the request flag. The progress bar is hidden for every reply, including
		// failures.
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		hideProgressBar();
		if (flag == 0) {
			try {
				long cost = System.currentTimeMillis() - startTime;
				long local = System.currentTimeMillis();
				LogUtil2.info(getClass().getSimpleName(),
						"request interface cost " + cost + " ms");
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					// Clearing first makes a reload replace the member list instead of appending
					// to it.
					members.clear();
					final JSONObject json = jsonObject.optJSONObject("data");
					if (json != null) {
						// The parsed group is written to the chat database twice, through
						// saveGroup and createGroup, with the same id, avatar and name.
						groupDetail = GroupDetailVO.buildBeanFromJson(json);
						isOwner = groupDetail.isOwner;
						if (groupDetail != null) {
							groupIdNumber = groupDetail.groupID;
							ChatDbUtils.saveGroup(GroupDetailActivity.this,
									groupDetail.hxGroupid,
									groupDetail.groupHeadPic,
									groupDetail.groupName);
							ChatDbUtils.createGroup(groupDetail.hxGroupid,
									groupDetail.groupHeadPic,
									groupDetail.groupName);
						}
						if (groupDetail != null
								&& groupDetail.groupUserList != null
								&& groupDetail.groupUserList.size() > 0) {
							for (int i = 0; i < groupDetail.groupUserList.size(); i++) {
								members.add(groupDetail.groupUserList.get(i));
							}
						}
						// The raw response is cached under KEY_ALLGROUPMEMBER_Activity.
						PrefsUtils
								.putCircleString(GroupDetailActivity.this,
										"KEY_ALLGROUPMEMBER_Activity",
										jsonResult);
					}

					// A copy is handed to the background thread so later main-thread changes to
					// members do not alter the list while the thread iterates it.
					final List<ConnectVO> groupMemberVO1s = new ArrayList<ConnectVO>();
					groupMemberVO1s.addAll(members);
					new Thread() {
						@Override
						public void run() {
							// Saves each member to the chat database and builds a map from member
							// id to group nickname. The map is stored in preferences under the
							// group's chat id.
							HashMap<String, String> map = new HashMap<>();
							for (ConnectVO groupMemberVO : groupMemberVO1s) {
								ConnectVO contactsVO = new ConnectVO();
								contactsVO._id = groupMemberVO._id + "";
								contactsVO.headIcon = groupMemberVO.headIcon;
								contactsVO.identity = groupMemberVO.identity;
								contactsVO.nickName = groupMemberVO.nickName;
								contactsVO.userType = groupMemberVO.userType;
								contactsVO.userGroupNickName = groupMemberVO.userGroupNickName;
								map.put(contactsVO._id,
										contactsVO.userGroupNickName);
								ChatDbUtils.saveConnect(
										GroupDetailActivity.this,
										contactsVO);
							}
							PrefsUtils.putCircleString(GroupDetailActivity.this,
									groupDetail.hxGroupid, MapSerializer.serialize(map));
						}
					}.start();
					// isGroupUser 0 means the user is no longer a member. Dismissing the dialog
					// closes the screen, and the header and list are not filled in.
					if (groupDetail.isGroupUser == 0) {
						DialogUtils
								.showCustomDialog(GroupDetailActivity.this,
										"提示",
										"您已被移除当前群聊，暂时无法向其他成员发送消息",
										"",
										"知道了",
										"",
										true,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												final Dialog d = (Dialog) v
														.getTag();
												if (d != null) {
													d.dismiss();
												}
												finish();
											}
										}, null);
					} else {
						updateHeadView();
						// Owner flag, owner id and maximum size are handed to the adapter before
						// the refresh, so member controls render for this user's role.
						adapter.ownerFlag = groupDetail.isOwner;
						adapter.ownerUserId = groupDetail.ownerUserID;
						adapter.maxMembers = groupDetail.maxUserCount;
						adapter.notifyDataSetChanged();
						new Handler(Looper.getMainLooper()).postDelayed(
								new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								}, 400);
						updateTopToggle(groupDetail.hxGroupid);
						// The main layout is made visible only after a successful load for a
						// current member.
						findViewById(R.id.mainLL).setVisibility(View.VISIBLE);
						long ccm = System.currentTimeMillis() - local;
						LogUtil2.info(getClass().getSimpleName(),
								"parseJson local " + ccm + " ms");
					}
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 6) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					JSONArray jsonArray = jsonObject.optJSONObject("data")
							.optJSONArray("contactsList");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject1 = jsonArray.optJSONObject(i);
							members.add(ConnectVO.buildFromJson(jsonObject1));
							GroupMemberVO1 groupMemberVO1 = new GroupMemberVO1();
							groupMemberVO1.contactName = jsonObject1
									.optString("contactName");
							groupMemberVO1.contactNamePY = jsonObject1
									.optString("contactNamePY");
							groupMemberVO1.memoName = jsonObject1
									.optString("memoName");
							groupMemberVO1.memoNamePY = jsonObject1
									.optString("memoNamePY");
							groupMemberVO1.group_id = groupDetail.hxGroupid;
							groupMemberVO1.group_avatar = groupDetail.groupHeadPic;
							groupMemberVO1.group_name = groupDetail.groupName;
							groupMemberVO1.group_nickname = jsonObject1
									.optString("userName");
							groupMemberVO1.groupNickName = jsonObject1
									.optString("userName");
							groupMemberVO1.groupNickNamePY = jsonObject1
									.optString("");
							groupMemberVO1.member_id = jsonObject1
									.optLong("contactID") + "";
							groupMemberVO1.member_avatar = jsonObject1
									.optString("userHeadPic");
							groupMemberVO1.realy_name = jsonObject1
									.optString("contactName");
							ChatDbUtils.saveGroupMember(groupMemberVO1);
						}
					}
					groupDetail.isGroupUser = 1;
					groupDetail.userCount = members.size();
					LogUtil2.debug("###", "GroupDetailActivity-->groupMemberNumber="
							+ groupDetail.userCount);
					// Publishes the new count in the "groupMemberNumber" extra of an
					// "updateGroupMemberNumber" broadcast.
					Intent updateGroupMemberNumberIntent = new Intent();
					updateGroupMemberNumberIntent
							.setAction("updateGroupMemberNumber");
					updateGroupMemberNumberIntent.putExtra("groupMemberNumber",
							groupDetail.userCount);
					sendBroadcast(updateGroupMemberNumberIntent);
					updateHeadView();
					adapter.notifyDataSetChanged();
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 2) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					this
							.sendBroadcast(new Intent("action_exitgroup")
									.putExtra("groudId", groupId));
					if (!TextUtils.isEmpty(groupId)) {
						EMChatManager.getInstance().deleteConversation(groupId);
					}
					finish();
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 4) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.optInt("status") == 200) {
					for (String id : deleteIds) {
						for (int i = 0; i < members.size(); i++) {
							if (members.get(i)._id.contentEquals(id)) {
								members.remove(i);
							}
						}
					}
					groupDetail.userCount = members.size();
					LogUtil2.debug("###", "GroupDetailActivity-->groupMemberNumber="
							+ groupDetail.userCount);
					Intent updateGroupMemberNumberIntent = new Intent();
					updateGroupMemberNumberIntent
							.setAction("updateGroupMemberNumber");
					updateGroupMemberNumberIntent.putExtra("groupMemberNumber",
							groupDetail.userCount);
					sendBroadcast(updateGroupMemberNumberIntent);
					updateHeadView();
					adapter.notifyDataSetChanged();
					for (String ids : deleteIds) {
						if (groupDetail != null) {
							ChatDbUtils.deleteGroupMember(groupDetail.hxGroupid, ids);
						}
					}
				} else {
					showToast(jsonObject.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 7) {
			try {
				hideProgressBar();
				JSONObject json = new JSONObject(jsonResult);
				if (json.optInt("status") == 200) {
					if (pendingDialog != null) {
						pendingDialog.dismiss();
					}
					showToast(json.optString("message"));
					if (pendingType == 0) {
						if (groupDetail != null)
							groupDetail.groupName = pendingGroupName;
						groupNameText.setText(pendingGroupName);

						// The chat database row takes the new name together with the current count
						// and avatar, the group is renamed there as well, and "update_group_info"
						// is broadcast.
						GroupVO groupVO = new GroupVO();
						groupVO.groupName = pendingGroupName;
						groupVO.userCount = groupDetail.userCount;
						groupVO.groupId = groupDetail.hxGroupid;
						groupVO.groupImg = groupDetail.groupHeadPic;
						ChatDbUtils.updateGroup(this, groupVO);
						ChatDbUtils.renameGroup(groupDetail.hxGroupid, pendingGroupName);
						sendBroadcast(new Intent("update_group_info"));
					} else if (pendingType == 1) {
						if (groupDetail != null)
							groupDetail.userNickName = pendingNickName;
						myNickNameText.setText(pendingNickName);
						if (MyApplication.getInstance().userInfo != null)
							ChatDbUtils.setUserGroupName(groupDetail.hxGroupid,
									MyApplication.getInstance().userInfo.userID, pendingNickName);
						// Finds the user's own row by numeric id, so "00123" matches "123". A
						// non-numeric id throws and is caught below.
						if (members != null && members.size() > 0
								&& MyApplication.getInstance().userInfo != null
								&& MyApplication.getInstance().userInfo.userID != null) {
							for (int i = 0; i < members.size(); i++) {
								if (Long.parseLong(members.get(i)._id) == Long
										.parseLong(MyApplication.getInstance().userInfo.userID)) {
									members.get(i).userGroupNickName = pendingNickName;
								}
							}
							adapter.notifyDataSetChanged();
						}
						sendBroadcast(new Intent("update_group_info"));
					} else if (pendingType == 8) {
						toggleNoInterrupt();
					}
				} else {
					showToast(json.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAddFriendClick() {
		pendingAction = "add";
		ArrayList<ContactsVO> members = new ArrayList<ContactsVO>();
		if (this.members != null && this.members.size() > 0) {
			for (ConnectVO groupMemberVO : this.members) {
				ContactsVO contactsVO = new ContactsVO();
				contactsVO.contactsId = Long.parseLong(groupMemberVO._id);
				contactsVO.userHeadPic = groupMemberVO.headIcon;
				contactsVO.callName = groupMemberVO.identity;
				contactsVO.userName = groupMemberVO.nickName;
				members.add(contactsVO);
			}
		}
		ActivityLauncher.openGroupMemberSelectDefault(this, 2, members,
				2);
	}

	@Override
	public void onReductionClick() {
		ActivityLauncher.openGroupDeleteMembers(this, groupId);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg0 == 2) {
			if (arg1 == Activity.RESULT_OK) {
				if (arg2 != null) {
					ArrayList<Long> ids = (ArrayList<Long>) arg2
							.getSerializableExtra("selectedContacts");
					if (pendingAction.equals("add")) {
						saveGroupContacts(groupIdNumber, "addusers", ids, 6);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering is wrapped in a try with an empty catch, so a failure there does not stop
		// super.onDestroy from running.
		if (updateReceiver != null) {
			try {
				unregisterReceiver(updateReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
}
