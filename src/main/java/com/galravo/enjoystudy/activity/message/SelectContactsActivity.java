/*
 * Lets the user pick contacts from an alphabetically grouped list to share a group card, create a
 * group chat, add members to an existing group, or (type 0) return a selection by broadcast. On
 * create, a cached contact list is parsed first and a network request then refreshes it. Each
 * network reply arrives in updateUi, which dispatches by request tag: 3 for the list, 1 for a card
 * share and 2 for group creation. Checked states live in an array indexed like contactsList, and
 * selectedContacts and the avatar strip at the top track the same picks. The search screen can add
 * or remove picks through onActivityResult, and the enter button ends the flow according to
 * isShare and the operation type.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.vo.GroupCardVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatDbUtils;
import unnamed.ContactsRecyclerAdapter;
import unnamed.ActivityLauncher;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * 联系人列表
 */
public class SelectContactsActivity extends BaseActivity implements View.OnClickListener {

    TextView selectNumberView;

    /**
     * Section letters (String) interleaved with the ContactsVO entries that follow them;
     * parseContacts rebuilds it and the search screen receives it whole.
     */
    private ArrayList<Object> localData;

    RelativeLayout enterLayout;

    /**
     * Holds one avatar view per picked contact, each tagged with that contact's index in
     * contactsList so deselection can find it again.
     */
    private LinearLayout avatarLayout;

    /** 联系人列表 */
    private ArrayList<ContactsVO> contactsList;

    /** 已经选中的联系人列表 */
    private ArrayList<ContactsVO> selectedContacts;

    /** 带有头像的水平滚动布局 */
    HorizontalScrollView horizontalScrollView;

    private RecyclerView recyclerView;

    private ContactsRecyclerAdapter adapter;

    /** 标识操作是否是从群名片分享 */
    private boolean isShare;
    /** 群id */
    private long groupId;

    /** 被分享对象vo */
    private ContactsVO pendingShareContact;

    /** 群成员 */
    private ArrayList<ContactsVO> members;

    /** 1：创建群聊、2：拉人入群 */
    private int groupOperationType;

    /** 滑动次数统计 */
    private int scrollCount;

    /** 第一个可见位置 */
    private int firstVisiblePosition;

    /** 最后一个可见位置 */
    private int lastVisiblePosition;

    private LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        // Missing extras fall back to false, 0 and 0; with type 0 neither title branch runs and
        // the enter button hands the selection to 创建群聊 unless isShare is set.
        isShare = getIntent().getBooleanExtra("isShare", false);
        groupId = getIntent().getLongExtra("groupId", 0);
        groupOperationType = getIntent().getIntExtra("type", 0);

        initViews();
        setListeners();
    }
    
    @Override
    public void onLeftNaviBtnClick(View v) {
    	super.onLeftNaviBtnClick(v);
    	if(groupOperationType == 1) {
    		// 通用埋点
    		StaticLogUtils.logPageEvent(this, "contacts_create_group", "back_click");
    	}
    }

    /**
     * Order matters: selectedContacts and the count views must exist before updateSelectedCount,
     * and the adapter must exist before parseContacts runs on cached data, because parsing resets
     * the adapter's checked states.
     */
    private void initViews() {
        selectNumberView = (TextView) findViewById(R.id.tv_selectNumber);
        enterLayout = (RelativeLayout) findViewById(R.id.rl_enter);

        localData = new ArrayList<Object>();

        /** 已经选中的联系人列表 */
        selectedContacts = new ArrayList<ContactsVO>();

        // With an empty selection this hides the counter and disables the enter button from the
        // start.
        updateSelectedCount();

        avatarLayout = (LinearLayout) findViewById(R.id.albl);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        contactsList = new ArrayList<ContactsVO>();
        adapter = new ContactsRecyclerAdapter(this, contactsList);
        if(groupOperationType == 1) {
        	setNaviHeadTitle("创建群聊");
        } else if(groupOperationType == 2) {
        	setNaviHeadTitle("添加成员");
            // Only the add-members flow reads a members extra; the adapter receives it, and
            // containsMember and shouldShowContact use it to skip people already in the group.
            members = (ArrayList<ContactsVO>) getIntent().getExtras().get("members");
            adapter.setMembers(members);
        }
        recyclerView.setAdapter(adapter);

        // The bar stays up until parseContacts or updateUi hides it, so a cached list hides it
        // almost at once.
        showProgressBar();

        //优先取缓存结果
        String contactJson = PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(),
                "key_contactslist_data");

        // A cached reply is shown immediately; the network reply to loadContacts then replaces it,
        // rebuilding the list and clearing any picks made in between.
        if (!StringUtil.isEmpty(contactJson)) {
            parseContacts(contactJson);
        }

        loadContacts();

        // Logs scroll direction once per gesture. firstVisiblePosition is taken when a drag
        // starts, and lastVisiblePosition holds the first visible item when scrolling settles. For
        // example, a drag that starts at item 5 and settles at item 12 logs page_up; settling at 5
        // or above logs page_down.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滚动次数＋1
                    scrollCount++;

                    //获取停下时第一个可见的ItemPosition
                    lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // 通用埋点
        			HashMap<String, String> map = new HashMap<String, String>();
        			// scrollCount grows on every change to idle since the screen opened and is
        			// never reset, so cnt is a running total.
        			map.put("cnt", "" + scrollCount);
                    
                    LogUtil2.debug("TAG_DOT", firstVisiblePosition + ":" + lastVisiblePosition + ":" + scrollCount);

                    //上滑
                    if (lastVisiblePosition > firstVisiblePosition) {
                        StaticLogUtils.logEventWithMap(SelectContactsActivity.this, "contacts_create_group", "page_up", map);
                    }
                    //下滑
                    else {
                        StaticLogUtils.logEventWithMap(SelectContactsActivity.this, "contacts_create_group", "page_down", map);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {//正在滑动
                    //获取前一个完全显示的ItemPosition
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                }
            }
        });
    }

    /**
     * Hides contacts whose userType is 1, but only when members were passed and the intent's
     * groupType is 1. For example, with members set and groupType 1, a contact with userType 1 is
     * dropped and one with userType 0 is kept; without members, or with groupType absent (-1),
     * everyone is shown.
     */
    private boolean shouldShowContact(ContactsVO contactsVO) {
        return members == null ||
                getIntent().getIntExtra("groupType", -1) != 1
                || contactsVO.userType != 1;
    }

    /**
     * Posts with tag 3 so that updateUi routes the reply to parseContacts; an exception while
     * building the request is only printed, and any cached list stays on screen.
     */
    public void loadContacts() {
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            String url = host + "/v3/message/contactslist";
            Bundle requestParam = getParamsBundle();
            request.requestPost(url, 3, requestParam, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析联系人数据
     * @param jsonResult
     */
    public void parseContacts(String jsonResult) {
        if (contactsList != null) {
            contactsList.clear();
        }
        localData.clear();

        hideProgressBar();

        try {
            JSONObject json = new JSONObject(jsonResult);
            // Only a 200 reply is cached and applied; any other status just shows the server
            // message.
            if (json.optInt("status") == 200) {
                // Because the cache is written here, the cached copy comes back through this same
                // method on later launches.
                PrefsUtils.putCircleString(MyApplication.getInstance(), "key_contactslist_data",
                        jsonResult);

                JSONArray charArray = json.getJSONObject("data").getJSONArray("charList");

                for (int i = 0; i < charArray.length(); i++) {
                    JSONObject charJson = charArray.optJSONObject(i);

                    String firstChar = charJson.optString("firstChar");

                    // Each section letter goes into localData ahead of its contacts, so the search
                    // screen receives the same grouping.
                    localData.add(firstChar);

                    JSONArray contactsArray = charJson.optJSONArray("contactsList");

                    for (int k = 0; k < contactsArray.length(); k++) {
                        ContactsVO contactsVO;
                        Object objectVO;
                        // Only the first contact of a section is built with the uppercased letter,
                        // which marks where a new section starts in the flat contactsList; each
                        // kept contact then also gets the raw letter in firstChar.
                        if (k == 0) {
                            contactsVO = ContactsVO.buildFromJson(contactsArray.optJSONObject(k),
                                    firstChar.toUpperCase());
                        } else {
                            contactsVO = ContactsVO.buildFromJson(contactsArray.optJSONObject(k));
                        }

                        if (shouldShowContact(contactsVO)) {
                            contactsList.add(contactsVO);
                            objectVO = contactsVO;
                            ((ContactsVO) objectVO).firstChar = firstChar;

                            localData.add(objectVO);
                        }
                    }
                }

                // The checked-state array is sized to the filtered list, so it must follow the
                // loop for positions to line up; selectedContacts and avatar views are cleared
                // with it.
                adapter.resetCheckedStates(contactsList.size());
                selectedContacts.clear();
                avatarLayout.removeAllViews();
                updateSelectedCount();
                adapter.notifyDataSetChanged();
            } else {
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button is enabled only when the count is exactly 1, a value every selection passes on
     * its way up from 0; larger counts just update the number. Dropping back to 0 greys the button
     * and hides the counter.
     */
    private void updateSelectedCount() {
        if (selectedContacts.size() == 0) {
            selectNumberView.setVisibility(View.INVISIBLE);
            enterLayout.setEnabled(false);
            enterLayout.setBackgroundResource(R.color.color_aaafb2);
        } else {
            if (selectedContacts.size() == 1) {
                enterLayout.setEnabled(true);
                enterLayout.setBackgroundResource(R.drawable.main_bg_2);
                selectNumberView.setVisibility(View.VISIBLE);
            }
            selectNumberView.setText(String.valueOf(selectedContacts.size()));
        }
    }

    private void setListeners() {
        // selectStatus is the per-row checked array the adapter passes in, indexed like
        // contactsList; this listener flips the entry itself and keeps selectedContacts and the
        // avatar strip in step.
        adapter.setOnCheckListener(new ContactsRecyclerAdapter.OnCheckListener() {
            @Override
            public void onCheck(int position, boolean[] selectStatus) {
                // In share mode a tap does not select anything: it sends the group card to that
                // one contact right away and remembers the contact so updateUi (tag 1) can open a
                // chat with it.
                if (isShare) {
                    pendingShareContact = contactsList.get(position);

                    List<Long> ids = new ArrayList<Long>();
                    ids.add(contactsList.get(position).contactsId);

                    share(groupId, ids);

                    return;
                }

                selectStatus[position] = !selectStatus[position];

                //取消选中时移除对应的头像
                if (!selectStatus[position]) {
                    // The avatar is found by its position tag, and selectedContacts is trimmed
                    // only when that view exists.
                    View view = avatarLayout.findViewWithTag(position);
                    if (view != null) {
                        avatarLayout.removeView(view);

                        selectedContacts.remove(contactsList.get(position));

                        // post defers the scroll until after layout, so fullScroll sees the
                        // strip's new width.
                        horizontalScrollView.post(new Runnable() {
                            public void run() {
                                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                            }
                        });
                    }
                }
                //否则，添加
                else {
                     //如果要添加的联系人已经在群中则返回
                    if (containsMember(members, contactsList.get(position))) {
                        return;
                    }

                    addAvatarView(position, contactsList.get(position));

                    selectedContacts.add(contactsList.get(position));
                }

                updateSelectedCount();
                adapter.notifyItemChanged(position);

                // 如果是创建群聊才需要埋点
                if (groupOperationType == 1
                        && contactsList.get(position) != null) {
                	// 点击联系人埋点（是进入创建页面后的都需要埋）
                	StaticLogUtils.logEventWithTwoParams(SelectContactsActivity.this, "contacts_create_group", "contacts_click", "type", "2", "value", "" + contactsList.get(position).contactsId);
                }
            }
        });

        // The search screen gets the flattened list plus two ID string lists, the current picks
        // (select_data) and the existing group members; its result comes back through
        // onActivityResult with request code 0.
        findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactsSearch = new Intent(SelectContactsActivity.this, ContactsSearchActivity.class);
                contactsSearch.putExtra("local_data", localData);

                ArrayList<String> ids = new ArrayList<String>();
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    for (ContactsVO vo : selectedContacts) {
                        ids.add("" + vo.contactsId);
                    }
                }

                ArrayList<String> ids2 = new ArrayList<String>();
                if (members != null && members.size() > 0) {
                    for (int i = 0; i < members.size(); i++) {
                        ids2.add("" + members.get(i).contactsId);
                    }
                }
                contactsSearch.putStringArrayListExtra("members", ids2);
                contactsSearch.putStringArrayListExtra("select_data", ids);

                //标识来自选择联系人
                contactsSearch.putExtra("from_type", 1);
                startActivityForResult(contactsSearch, 0);
                
                // 通用埋点
                if(groupOperationType == 1) {
                	StaticLogUtils.logPageEvent(SelectContactsActivity.this, "contacts_create_group", "searchbar_click");
                }
            }
        });

        enterLayout.setOnClickListener(this);
    }

    /**
     * 判断群成员中是否包含某个联系人
     * @param members
     * @param vo
     * @return
     */
    private boolean containsMember(ArrayList<ContactsVO> members, ContactsVO vo) {
        // Matches on contactsId rather than object identity, so a member VO from the intent
        // matches a freshly parsed contact; null or empty members never match.
        if (members != null && members.size() > 0) {
            for (ContactsVO member : members) {
                if (member.contactsId == vo.contactsId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 群名片分享
     * @param groupId
     * @param ids
     */
    public void share(long groupId, List<Long> ids) {
        showProgressBar();
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupID", groupId);
            JSONArray jsonArray = new JSONArray();
            if (ids != null && ids.size() > 0) {
                for (int i = 0; i < ids.size(); i++) {
                    jsonArray.put(i, "" + String.valueOf(ids.get(i)));
                }
            }
            jsonObject.put("userids", jsonArray);
            jsonObject.put("type", 1);

            bundle.putString("json_post_body", jsonObject.toString());

            String url = host + "/v3/message/savegroupcardshare";
            Handler handler = getDefaultNetworkHandler();
            request.requestGet(url, 1, bundle, null, handler);
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String type = data.getStringExtra("type");
            ContactsVO userVO = (ContactsVO) data.getSerializableExtra("cvo");
            if (type.equals("add")) {
                selectedContacts.add(userVO);
                updateSelectedCount();

                // The avatar is tagged with the index found through ContactsVO equality, the same
                // index the remove branch recomputes to find it; the loop below uses the same
                // match to set the row's checked flag.
                addAvatarView(contactsList.indexOf(userVO), userVO);

                for (int i = 0; i < contactsList.size(); i++)
                    if (contactsList.get(i).equals(userVO)) {
                        adapter.getCheckedStates()[i] = true;
                        adapter.notifyDataSetChanged();
                        break;
                    }
            } else if (type.equals("remove")) {
                selectedContacts.remove(userVO);
                updateSelectedCount();

                int p = -1;
                for (int i = 0; i < contactsList.size(); i++)
                    if (contactsList.get(i).equals(userVO)) {
                        p = i;
                        adapter.getCheckedStates()[i] = false;
                        adapter.notifyDataSetChanged();
                        break;
                    }

                // p stays -1 when the contact is not in contactsList, and then no avatar lookup is
                // made.
                if (p != -1) {
                    View view = avatarLayout.findViewWithTag(p);
                    if (view != null) {
                        avatarLayout.removeView(view);
                        horizontalScrollView.post(new Runnable() {
                            public void run() {
                                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Appends one avatar per pick, so the strip follows the order of selection; the tag must be
     * the contactsList index because deselection searches by it.
     */
    private void addAvatarView(int position, ContactsVO userVO) {
        View view = View.inflate(this, R.layout.item_contacts, null);
        RoundAngleImageView iv = (RoundAngleImageView) view.findViewById(R.id.iv_icon);
        AsyncImgLoadEngine
                .getInstance()
                .loadImage(userVO.userHeadPic, iv, R.drawable.default_avatar, null);

        view.setTag(position);

        avatarLayout.addView(view);

        horizontalScrollView.post(new Runnable() {
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Only request type 2 does anything. It sends the picked contact IDs as groupUserList, a list
     * of {contactID} objects, in json_post_body with tag 2 and setNeedAttachedAuthId(false). For
     * example, picks 7 and 9 give {"groupUserList":[{"contactID":7},{"contactID":9}]}.
     */
    protected void createGroup(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        switch (requestType) {
            case 2:
                String url = new StringBuilder().append(host).append("/v3/message/creategroupv2").toString();
                JSONObject contentJson = new JSONObject();
                try {
                    JSONArray contactsArray = new JSONArray();
                    JSONObject json;
                    for (ContactsVO contactsVO : selectedContacts) {
                        json = new JSONObject();
                        json.put("contactID", contactsVO.contactsId);
                        contactsArray.put(json);
                    }

                    contentJson.put("groupUserList", contactsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundle.putString("json_post_body", contentJson.toString());
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, 2, bundle, null, handler);
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        hideProgressBar();
        if (flag == 1) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                if (json.optInt("status") == 200) {
                    // The chat opens only if a share-mode tap set pendingShareContact and the
                    // reply carries a systemMessage.data that builds into a card.
                    if (pendingShareContact != null) {
                        JSONObject jsonObject = json.optJSONObject("systemMessage");
                        if (jsonObject != null) {
                            JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                            GroupCardVO groupCardVO = null;
                            if (jsonObject2 != null) {
                                groupCardVO = GroupCardVO.buildBeanFromJson(jsonObject2);
                            }
                            if (groupCardVO != null) {
                                ActivityLauncher.openChatWithGroupCard(this, pendingShareContact.contactsId + "",
                                        pendingShareContact.userName, -1, groupCardVO);
                            }
                        }
                    }
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (flag == 2) {
            try {
                JSONObject json = new JSONObject(jsonResult);
                if (json.optInt("status") == 200) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    // On success the new group is stored through ChatDbUtils before the chat
                    // opens, and finishing keeps this picker off the back stack.
                    String groupId = jsonObject.optString("groupID");
                    String hxGroupid = jsonObject.optString("hxGroupid");
                    String groupName = jsonObject.optString("groupName");
                    String groupImg = jsonObject.optString("groupImg");
                    ChatDbUtils.saveGroup(SelectContactsActivity.this, hxGroupid, groupImg, groupName);

                    ActivityLauncher.openGroupChat(this, groupId, hxGroupid);
                    finish();
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (flag == 3) {
        	parseContacts(jsonResult);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_enter:
                // In share mode each pick was already sent on tap, so the button only closes the
                // screen.
                if (isShare) {
                    finish();
                    return;
                }

                // 创建群聊？拉人进群？
                if(groupOperationType == 1) {
                	if (selectedContacts.size() == 0) {
                		showToast("至少选择一个联系人~");
                        return;
                    }
                    setProgressbarCancel(false);
                    showProgressBar();
                    // 创建群聊
                    createGroup(2);
                    
                    // 通用埋点
                    StaticLogUtils.logPageEvent(this, "contacts_create_group", "ok_click");
                    
                } else if(groupOperationType == 2) {	
                	if (selectedContacts.size() == 0) {
                		showToast("至少选择一个联系人~");
                        return;
                    }

                    // The add-members flow returns the picked contactsIds to the caller as an
                    // ArrayList<Long> under selectedContacts with RESULT_OK.
                    Intent data = new Intent();

                    ArrayList<Long> ids = new ArrayList<Long>();
                    for (ContactsVO vo : selectedContacts) {
                        ids.add(vo.contactsId);
                    }

                    data.putExtra("selectedContacts", ids);

                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Type 0 is 创建群聊's member picker (via SelectFriendTypeActivity): the chosen
                    // contacts go back by the broadcast CreateGroupchatActivity listens for.
                    sendBroadcast(new Intent("intent.action.receive.contactsdata")
                            .putExtra("contacts", new TreeSet<ContactsVO>(selectedContacts)));
                    finish();
                }
                
                break;
            
        }
    }
}
