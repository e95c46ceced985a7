/*
 * Shows the members of one group chat, lets the user search them and add new members. onCreate
 * registers a receiver for remark changes and runs initData, which wires the list adapter to
 * displayedMembers and calls loadGroupDetail. The server reply arrives in updateUi under flag 0,
 * which fills members and copies it into displayedMembers. Typing in the search box runs
 * filterMembers, which rebuilds displayedMembers from members. The "添加" button opens a member
 * picker with request code 2; onActivityResult sends the picked ids through addGroupUsers, and the
 * flag 6 reply appends the new members, saves them locally and broadcasts the new count.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.vo.GroupDetailVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.ChatDbUtils;
import unnamed.ForwardAdapter2;
import unnamed.LogUtil2;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 群聊天详情->所有成员
 */
public class GroupDetailAllMemberActivity extends BaseActivity implements ForwardAdapter2.ForwardListener {
    /**
     * Group id read from the "toChatId" extra and sent as the groupID parameter of the detail
     * request.
     */
    private String chatId;
    private ListView listView;
    private EditText searchEdit;
    private View separationLine;
    /**
     * Stays null until a flag 0 reply is parsed; while it is null, members picked in the selection
     * screen are not sent.
     */
    private GroupDetailVO groupDetail;
    /**
     * Starts at 0. A flag 0 reply sets it to the server's userCount, and a flag 6 reply sets it to
     * members.size().
     */
    private int memberCount;
    /**
     * Full member list from the server. displayedMembers is the list handed to the adapter and is
     * only ever changed in place with clear and addAll, never reassigned.
     */
    private ArrayList<ConnectVO> members = new ArrayList<>();
    private ArrayList<ConnectVO> displayedMembers = new ArrayList<>();
    private ForwardAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_allmember);
        registerRemarkReceiver();
        initData();
    }

    /**
     * Reloads the whole group detail when a remark change is broadcast, so that memo names shown
     * and searched match the new remark.
     */
    private BroadcastReceiver remarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("ACTION_NOTICE_REMARKSUCCESS".equals(action)) {
                    loadGroupDetail();
                }
            }
        }
    };

    /**
     * Registered here in onCreate and unregistered in onDestroy.
     */
    private void registerRemarkReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_NOTICE_REMARKSUCCESS");
        registerReceiver(remarkReceiver, myIntentFilter);
    }

    /**
     * The adapter is attached before loadGroupDetail runs, so the reply's refreshList has a list
     * to update.
     */
    public void initData() {
        if (getIntent() != null) {
            this.chatId = getIntent().getStringExtra("toChatId");
        }
        // Shows (0) at first, because memberCount is only set once the detail reply arrives.
        setNaviHeadTitle("群成员" + "(" + memberCount + ")");
        setNaviRightButton("添加");
        this.listView = (ListView) findViewById(R.id.activity_group_detail_allmember_listView);
        searchEdit = (EditText) findViewById(R.id.activity_group_detail_allmember_edittext);
        searchEdit.setCursorVisible(false);
        separationLine = findViewById(R.id.activity_group_detail_allemember_edittext_separationline);
        adapter = new ForwardAdapter2(this, displayedMembers, listView, this);
        listView.setAdapter(adapter);
        setListeners();
        loadGroupDetail();
    }

    /**
     * Converts each member to a ContactsVO for the picker. Request code 2 is the value that
     * onActivityResult checks.
     */
    @Override
    public void onRightNaviBtnClick(View v) {
        ArrayList<ContactsVO> members = new ArrayList<ContactsVO>();
        if (this.members != null && this.members.size() > 0) {
            for (ConnectVO groupMemberVO : this.members) {
                ContactsVO contactsVO = new ContactsVO();
                // Member ids arrive as strings and must parse as long.
                contactsVO.contactsId = Long.parseLong(groupMemberVO._id);
                contactsVO.userHeadPic = groupMemberVO.headIcon;
                contactsVO.callName = groupMemberVO.identity;
                contactsVO.userName = groupMemberVO.nickName;
                members.add(contactsVO);
            }
        }
        ActivityLauncher.openGroupMemberSelectDefault(this, 2, members, 2);
    }

    public void setListeners() {
        // Touching the box shows the cursor and turns the line under it blue. Returning false lets
        // the EditText still handle the touch normally.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEdit.setCursorVisible(true);
                separationLine.setBackgroundColor(getResources().getColor(R.color.font_blue));
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-runs the filter against the full members list.
                filterMembers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * An empty query restores every member. Otherwise each member whose nickName, memoName,
     * memoNamePY, contactName, contactNamePY or phoneHidden contains the query is copied into the
     * result, which is sorted and then shown. Matching is a plain case-sensitive substring check.
     */
    public void filterMembers(String s) {
        if (StringUtil.isEmpty(s)) {
            displayedMembers.clear();
            if (members != null && members.size() > 0) {
                displayedMembers.addAll(members);
            }
        } else {
            displayedMembers.clear();
            List<ConnectVO> contacts = new ArrayList<ConnectVO>();
            for (int i = 0; i < members.size(); i++) {
                if ((!StringUtil.isEmpty(members.get(i).nickName) && members.get(i).nickName.contains(s))
                        || (!StringUtil.isEmpty(members.get(i).memoName) && members.get(i).memoName.contains(s))
                        || (!StringUtil.isEmpty(members.get(i).memoNamePY) && members.get(i).memoNamePY.contains(s))
                        || (!StringUtil.isEmpty(members.get(i).contactName) && members.get(i).contactName.contains(s))
                        || (!StringUtil.isEmpty(members.get(i).contactNamePY) && members.get(i).contactNamePY.contains(s))
                        || (!StringUtil.isEmpty(members.get(i).phoneHidden) && members.get(i).phoneHidden.contains(s))) {
                    // Works on a copy so that the match fields set below never alter the entries
                    // in members.
                    ConnectVO tempvo = ConnectVO.copyValue(members.get(i));
                    tempvo.containContent = s;
                    // Only the first matching field in this order is recorded. A nickName match
                    // stores its position in the nickname with spaces removed. For example,
                    // nickName "a li" with query "li" gives "ali", so indexof is 1. Any other
                    // match stores 1000, the matched field in containType (1 memoName through 5
                    // phoneHidden) and that field's text in content.
                    if (!StringUtil.isEmpty(members.get(i).nickName) && members.get(i).nickName.contains(s)) {
                        String ss = members.get(i).nickName.replaceAll(" ", "");
                        tempvo.indexof = ss.indexOf(s);
                    } else if (!StringUtil.isEmpty(members.get(i).memoName) && members.get(i).memoName.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 1;
                        tempvo.content = members.get(i).memoName;
                    } else if (!StringUtil.isEmpty(members.get(i).memoNamePY) && members.get(i).memoNamePY.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 2;
                        tempvo.content = members.get(i).memoNamePY;
                    } else if (!StringUtil.isEmpty(members.get(i).contactName) && members.get(i).contactName.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 3;
                        tempvo.content = members.get(i).contactName;
                    } else if (!StringUtil.isEmpty(members.get(i).contactNamePY) && members.get(i).contactNamePY.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 4;
                        tempvo.content = members.get(i).contactNamePY;
                    } else if (!StringUtil.isEmpty(members.get(i).phoneHidden) && members.get(i).phoneHidden.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 5;
                        tempvo.content = members.get(i).phoneHidden;
                    }
                    contacts.add(tempvo);
                }
            }
            // contacts is never null here, so this only skips sorting when nothing matched, which
            // leaves displayedMembers empty and shows the warning.
            if (contacts != null && contacts.size() > 0) {
                sortByIndex(contacts);
                displayedMembers.addAll(contacts);
            }
        }
        refreshList();
    }

    /**
     * Sorts by indexof in ascending order, so earlier nickname hits come first and the 1000-valued
     * matches go last. Collections.sort is stable, so members with equal indexof keep their
     * original order.
     */
    public void sortByIndex(List<ConnectVO> conversationVOs) {
        Collections.sort(conversationVOs, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByIndex((ConnectVO) lhs, (ConnectVO) rhs);
            }

            public int compareByIndex(ConnectVO lhs, ConnectVO rhs) {
                return lhs.indexof < rhs.indexof ? -1 : (lhs.indexof > rhs.indexof ? 1 : 0);
            }
        });
    }

    /**
     * Callback for a tapped row. userType 0 opens a contact page and 1 opens a teacher page, both
     * keyed by the parsed _id. Any other type does nothing.
     */
    @Override
    public void forward(ConnectVO conversationVO) {
        if (conversationVO != null) {
            if (conversationVO.userType == 0) {
                ActivityLauncher.openContactDetail(this,
                        Long.parseLong(conversationVO._id));
            } else if (conversationVO.userType == 1) {
                ActivityLauncher.openTeacherDetail(this,
                        Long.parseLong(conversationVO._id));
            }
        }
    }

    /**
     * Notifies the adapter, then shows the warning view whenever displayedMembers is empty, for
     * example when no member matches or the group has none.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        if (displayedMembers != null && displayedMembers.size() > 0) {
            findViewById(R.id.activity_group_detail_allmember_tv_warn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_group_detail_allmember_tv_warn).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Back is consumed here and routed through onBackPressed, which just finishes. Other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Handles the picker started with request code 2. The picked ids come back under
     * "selectedContacts". Clearing the search text fires the watcher, which resets the list to all
     * members.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Long> ids = (ArrayList<Long>) data.getSerializableExtra("selectedContacts");
            if (groupDetail != null) {
                addGroupUsers(groupDetail.groupID, "addusers", ids, 6);
            }
            searchEdit.setText("");
        }
    }

    /**
     * Builds the JSON body {groupID, saveType, contactids:[...]}, puts it into the bundle as
     * "json_post_body" and sends it with the given flag. updateUi branches on that flag, and 6 is
     * the add-members branch. If building or sending throws, no reply will come, so the progress
     * bar is hidden here.
     */
    public void addGroupUsers(long groupId, String saveType, List<Long> ids, int flag) {
        showProgressBar();
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupID", groupId);
            jsonObject.put("saveType", saveType);
            JSONArray jsonArray = new JSONArray();
            if (ids != null && ids.size() > 0) {
                // A null or empty id list is sent as an empty contactids array.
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
     * Hides the progress bar for every reply. Flag 6 is the add-members reply and flag 0 is the
     * group detail reply. Parse errors are printed and leave the lists as they were.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle,
                            String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        hideProgressBar();
        if (flag == 6) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.optInt("status") == 200) {
                    // Each returned contact is appended to members and also saved locally as a
                    // GroupMemberVO1 tied to the group's hx id, avatar and name. The reply's
                    // userName is stored as both nickname fields.
                    JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("contactsList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            members.add(ConnectVO.buildFromJson(jsonObject1));
                            GroupMemberVO1 groupMemberVO1 = new GroupMemberVO1();
                            groupMemberVO1.contactName = jsonObject1.optString("contactName");
                            groupMemberVO1.contactNamePY = jsonObject1.optString("contactNamePY");
                            groupMemberVO1.memoName = jsonObject1.optString("memoName");
                            groupMemberVO1.memoNamePY = jsonObject1.optString("memoNamePY");
                            groupMemberVO1.group_id = groupDetail.hxGroupid;
                            groupMemberVO1.group_avatar = groupDetail.groupHeadPic;
                            groupMemberVO1.group_name = groupDetail.groupName;
                            groupMemberVO1.group_nickname = jsonObject1.optString("userName");
                            groupMemberVO1.groupNickName = jsonObject1.optString("userName");
                            groupMemberVO1.groupNickNamePY = jsonObject1.optString("");
                            groupMemberVO1.member_id = "" + jsonObject1.optLong("contactID");
                            groupMemberVO1.member_avatar = jsonObject1.optString("userHeadPic");
                            groupMemberVO1.realy_name = jsonObject1.optString("contactName");
                            ChatDbUtils.saveGroupMember(groupMemberVO1);
                        }
                    }
                    // Here the count is the size of the local list, not a server total. The title
                    // reads "聊天成员" instead of "群成員"-style "群成员". A broadcast carries the new
                    // count. The view is then reset to all members, and the raw reply is
                    // rebroadcast as add_contacts_to_group.
                    memberCount = members.size();
                    setNaviHeadTitle("聊天成员" + "(" + memberCount + ")");
                    LogUtil2.debug("###", "GroupDetailAllMemberActivity-->groupMemberNumber=" + memberCount);
                    Intent updateGroupMemberNumberIntent = new Intent();
                    updateGroupMemberNumberIntent.setAction("updateGroupMemberNumber");
                    updateGroupMemberNumberIntent.putExtra("groupMemberNumber", memberCount);
                    sendBroadcast(updateGroupMemberNumberIntent);
                    displayedMembers.clear();
                    displayedMembers.addAll(members);
                    refreshList();
                    sendBroadcast(new Intent("add_contacts_to_group").putExtra("jsonResult", jsonResult));
                } else {
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flag == 0) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject.optInt("status") == 200) {
                    // Both lists are cleared first, so a successful reply always replaces the
                    // previous contents. If data or groupUserList is missing or empty, the lists
                    // stay empty, the warning shows, and memberCount and the title keep their old
                    // values.
                    members.clear();
                    this.displayedMembers.clear();
                    JSONObject json = jsonObject.optJSONObject("data");
                    if (json != null) {
                        groupDetail = GroupDetailVO.buildBeanFromJson(json);
                        if (groupDetail != null) {
                            // Caches the group's hx id, head picture and name in the local chat
                            // store.
                            ChatDbUtils.saveGroup(this, groupDetail.hxGroupid, groupDetail.groupHeadPic, groupDetail.groupName);
                        }
                        if (groupDetail != null && groupDetail.groupUserList != null
                                && groupDetail.groupUserList.size() > 0) {
                            for (int i = 0; i < groupDetail.groupUserList.size(); i++) {
                                members.add(groupDetail.groupUserList.get(i));
                            }
                            memberCount = groupDetail.userCount;
                            setNaviHeadTitle("群成员" + "(" + memberCount + ")");
                        }
                    }
                    displayedMembers.addAll(members);
                    refreshList();
                } else {
                    showToast(jsonObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the group detail under flag 0. "ishx"=1 is sent unless the intent's isHxId extra is
     * explicitly false, since that extra defaults to true. Also called again by the remark
     * receiver.
     */
    public void loadGroupDetail() {
        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            bundle.putString("groupID", "" + this.chatId);
            if (getIntent().getBooleanExtra("isHxId", true)) {
                bundle.putString("ishx", "1");
            }
            String url = host + "/v3/message/groupdetail";
            Handler handler = getDefaultNetworkHandler();
            request.setNeedAttachedAuthId(false);
            request.requestPost(url, 0, bundle, null, handler);
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the remark receiver and ignores any exception the unregister throws.
     */
    @Override
    protected void onDestroy() {
        if (remarkReceiver != null) {
            try {
                unregisterReceiver(remarkReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
