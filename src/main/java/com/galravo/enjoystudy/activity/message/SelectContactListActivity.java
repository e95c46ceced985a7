/*
 * Lets the user pick contacts from a lettered list, then either forwards to one contact or creates
 * a group from several and forwards to that group. Contacts come from a cached JSON string in
 * preferences, or from a network request when the cache is empty. parseContacts fills two lists
 * that share the same ConnectVO objects, so a check set through the filtered list is also seen in
 * the full list. Search text rebuilds the shown list through filterContacts, row taps go through
 * onContactClick to toggle checks and the avatar strip, and the confirm button reads the checks.
 * Network replies reach updateUi, where request code 1 means the contact list and 0 means group
 * creation.
 */
package com.galravo.enjoystudy.activity.message;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ConversationVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContactSelectAdapter;
import unnamed.ChatDbUtils;
import unnamed.RequestNetworkProxy;
import unnamed.DensityUtil;
import unnamed.PrefsUtils;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * @Description: 选择联系人页面
 */
public class SelectContactListActivity extends BaseActivity implements ContactSelectAdapter.OnContactClickListener {


    /**
     * Its width is set by layoutListener, so it grows with the avatar strip until it reaches its
     * cap and then scrolls.
     */
    private HorizontalScrollView scrollView;
    private TextView sureButton;
    private EditText searchEdit;
    /**
     * Each child is an avatar view tagged under R.id.tag_first with a contact id, which
     * onContactClick uses to find and remove it.
     */
    private LinearLayout selectedContainer; //最上层已选择好友的头像容器

    private ListView contactListView; // 可滚动联系人列表

    private ContactSelectAdapter adapter; // 联系人列表适配器

    /**
     * Every contact parsed from the server JSON, in letter-group order; the confirm button reads
     * isCheck from here, not from the shown list.
     */
    private ArrayList<ConnectVO> allContacts = new ArrayList<>();

    /**
     * The rows being shown: all contacts when the search box is empty, otherwise the matches
     * sorted by match position. It holds the same objects as allContacts and is cleared and
     * refilled in place, as it is the instance handed to the adapter.
     */
    private ArrayList<ConnectVO> displayedContacts = new ArrayList<>();

    /**
     * Maps a first letter to the index in displayedContacts of that group's first contact; the
     * sidebar adds the header count to turn it into a list row.
     */
    private HashMap<String, Integer> letterIndexMap = new HashMap<>();// 滑动查找索引表

    private Sidebar sidebar;

    private View headerView; // 联系人列表头部试图

    /**
     * Set to the selected count plus one when a group is requested, then sent on as the group
     * conversation's count once the server replies.
     */
    private int memberCount = 0; // 成员数量

    /**
     * Sizes the horizontal scroll view after a layout pass of the avatar strip, then unregisters
     * itself; onContactClick registers it again after each selection change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @TargetApi(16)
        @Override
        public void onGlobalLayout() {
            // The cap is the screen width less 80dp. Example: a 1080px screen at density 3 gives
            // 1080 - 240 = 840px, so a strip 840px or wider is clamped to 840px and scrolled to
            // its right end to show the newest avatar.
            if (selectedContainer.getMeasuredWidth() >= mScreenWidth - DensityUtil.dip2px(SelectContactListActivity.this, 80)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth - DensityUtil.dip2px(SelectContactListActivity.this, 80), DensityUtil.dip2px(SelectContactListActivity.this, 50));
                scrollView.setLayoutParams(layoutParams);
                scrollView.scrollTo(selectedContainer.getMeasuredWidth(), 0);
                selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                // Below the cap the scroll view wraps its content, so it shrinks again when
                // avatars are removed.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(SelectContactListActivity.this, 50));
                scrollView.setLayoutParams(layoutParams);
                selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    /**
     * Read from the intent's onEvent extra; gates every analytics call here and is passed on to
     * GroupListActivity.
     */
    private boolean trackingEnabled = false;
    /**
     * Scroll counters, raised by the list's scroll listener and logged when the page is left by
     * back or by the navigation button.
     */
    private int pageUpCount;
    private int pageDownCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectcontactlist);

        initViews();
    }

    @Override
    public void onLeftNaviBtnClick(View view) {
        // Logs the back click and both scroll counters before the base class handles navigation.
        if (trackingEnabled) {
            StaticLogUtils.logEvent(this, "share_conversation_list_create", "back_click", "sharetype", "0");
            StaticLogUtils.logEvent(this, "share_conversation_list_create", "page_up", "cnt", pageUpCount + "", "sharetype", "0");
            StaticLogUtils.logEvent(this, "share_conversation_list_create", "page_down", "cnt", pageDownCount + "", "sharetype", "0");
        }
        super.onLeftNaviBtnClick(view);
    }

    @Override
    public void onBackPressed() {
        // Unlike the navigation button, only the counters are logged here, with no back_click
        // event.
        if (trackingEnabled) {
            StaticLogUtils.logEvent(this, "share_conversation_list_create", "page_up", "cnt", pageUpCount + "", "sharetype", "0");
            StaticLogUtils.logEvent(this, "share_conversation_list_create", "page_down", "cnt", pageDownCount + "", "sharetype", "0");
        }
        super.onBackPressed();
    }
    /**
     * Contact index at the start of a touch scroll, clamped to 0 while the header row is still the
     * first visible row.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;
    public void initViews() {

        trackingEnabled = getIntent().getBooleanExtra("onEvent", false);

        // The cache is parsed before any view is found, so both lists are filled before the
        // adapter is built; the same string decides at the end whether to ask the server.
        String pref = PrefsUtils.getString(MyApplication.getInstance(), "key_contactslist_data");
        parseContacts(pref, false);

        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        sureButton = (TextView) findViewById(R.id.activity_selectcontactlist_sure);

        searchEdit = (EditText) findViewById(R.id.activity_selectcontactlist_edittext);
        selectedContainer = (LinearLayout) findViewById(R.id.activity_selectcontactlist_ll);
        contactListView = (ListView) findViewById(R.id.activity_selectcontactlist_listView);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setListView(contactListView);
        // The header is added before setAdapter, since older ListView versions accept headers only
        // while no adapter is set.
        addGroupHeader();
        // The adapter gets displayedContacts and this activity as its click listener, so row taps
        // arrive in onContactClick.
        adapter = new ContactSelectAdapter(SelectContactListActivity.this, displayedContacts, contactListView, this);
        contactListView.setAdapter(adapter);
        refreshSelection(); // 刷新列表及空数据提示

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from allContacts, so deleting characters widens the
                // result again.
                filterContacts(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, while the log fires only on ACTION_DOWN; returning
                // false lets the EditText still handle the touch.
                showSoftInput();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackingEnabled) {
                        StaticLogUtils.logEvent(SelectContactListActivity.this, "share_conversation_list_create", "searchbar_click", "sharetype", "0");
                    }
                }
                return false;
            }
        });

        // Does anything only when tracking is on, counting one page up or one page down each time
        // a scroll comes to rest.
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(trackingEnabled) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Positions are adjusted by the header count so they index contacts rather
                        // than list rows. A scroll counts as page up when the first visible contact
                        // at rest is past the first visible contact at touch start. Otherwise it
                        // counts as page down.
                        lastVisiblePos = contactListView.getFirstVisiblePosition() - contactListView.getHeaderViewsCount();
                        if (lastVisiblePos > firstVisiblePos) {
                            pageUpCount++;
                        } else {
                            pageDownCount++;
                        }
                    } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        firstVisiblePos = contactListView.getFirstVisiblePosition() - contactListView.getHeaderViewsCount();
                        if (firstVisiblePos < 0) {
                            firstVisiblePos = 0;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from allContacts, so checked contacts hidden by a search
                // are collected as well.
                if (allContacts != null && allContacts.size() > 0) {
                    ArrayList<ConnectVO> selectedContacts = new ArrayList<>();
                    for (int i = 0; i < allContacts.size(); i++) {
                        if (allContacts.get(i).isCheck) {
                            selectedContacts.add(allContacts.get(i));
                        }
                    }

                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        // One contact goes straight to ForwardActivity as a one-to-one
                        // conversation and this page closes; two or more need a group created
                        // first, and navigation then waits for updateUi.
                        if (selectedContacts.size() == 1) {
                            // 跳转
                            Intent forwardIntent = new Intent(SelectContactListActivity.this, ForwardActivity.class);
                            forwardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ConversationVO conversationVO = new ConversationVO();
                            conversationVO.isGroup = false;
                            conversationVO.url = selectedContacts.get(0).headIcon;
                            conversationVO.name = selectedContacts.get(0).nickName;
                            conversationVO.id = selectedContacts.get(0)._id;
                            forwardIntent.putExtra("conversationVO", conversationVO);
                            startActivity(forwardIntent);
                            finish();
                        } else if (selectedContacts.size() > 1) {
                            // Example: three contacts selected gives a count of 4.
                            memberCount = selectedContacts.size() + 1;
                            // 创建群聊
                            ArrayList<Long> contactIds = new ArrayList<>();
                            for (ConnectVO connectVO : selectedContacts) {
                                // An id that does not parse as a long is left out of the request;
                                // ids built by parseContacts come from optLong, so those always
                                // parse.
                                try {
                                    contactIds.add(Long.parseLong(connectVO._id));
                                } catch (Exception e) {
                                }
                            }
                            createGroup(contactIds);
                        }
                        // The analytics payload repeats the selected ids as a groupUserList array
                        // of contactID objects, logged with the ok_click event.
                        if (trackingEnabled) {
                            JSONObject jsonObject = new JSONObject();
                            JSONArray userList = new JSONArray();
                            for (ConnectVO chatVO : selectedContacts) {
                                try {
                                    JSONObject userJSON = new JSONObject();
                                    userJSON.put("contactID", Long.parseLong(chatVO._id));
                                    userList.put(userJSON);
                                    jsonObject.put("groupUserList", userList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            HashMap<String, String> map = new HashMap<>();
                            map.put("groupUserList", jsonObject.toString());
                            map.put("sharetype", "0");
                            StaticLogUtils.logEventParams(SelectContactListActivity.this, "share_conversation_list_create", "ok_click", map);
                        }
                    }
                }
            }
        });

        // Registered here so the scroll view gets its first size from the empty strip.
        selectedContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        sidebar.setonScrollListener(new Sidebar.OnScrollListener() {
            @Override
            public void onScrollToLetter(String key) {
                // Jumps to a letter group when it exists; the arrow key jumps to the top when
                // anything is shown. Example: with B at index 2 and one header, choosing B selects
                // row 3.
                if (letterIndexMap.containsKey(key)) {
                    contactListView.setSelection(letterIndexMap.get(key) + contactListView.getHeaderViewsCount());
                } else if ((key).equals("↑")  && displayedContacts != null && displayedContacts.size() > 0) {
                    contactListView.setSelection(0);
                }
            }
        });

        // The server is asked only when no cached list exists; the reply refreshes the cache in
        // updateUi under request code 1.
        if(StringUtil.isEmpty(pref)){
            requestContacts();
        }
    }

    /**
     * 请求联系人数据
     */
    public void requestContacts() {
        // The reply arrives in updateUi under request code 1; any exception while building the
        // request is printed, and the page keeps its cached or empty list.
        try {
            RequestNetworkProxy networkProxy = new RequestNetworkProxy(this);
            String url = host + "/v3/message/contactslist";
            Bundle params = getParamsBundle();
            networkProxy.requestPost(url, 1, params, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析联系人数据
     *
     * @param jsonString
     */
    public void parseContacts(String jsonString, boolean isInsertDB) {
        // An empty string leaves both lists untouched. On status 200 both lists are cleared and
        // rebuilt; any other status shows the server message and keeps the old lists.
        if (!StringUtil.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.optInt("status") == 200) {
                    // Expects data.charList as an array of letter groups, each with firstChar and
                    // contactsList. Example: group A with two contacts and B with one give
                    // displayedContacts a1, a2, b1 with isShowTitle 1, 0, 1, and letterIndexMap
                    // entries A to 0 and B to 2.
                    JSONArray charList = json.getJSONObject("data").getJSONArray("charList");
                    int size = charList.length();
                    displayedContacts.clear();
                    allContacts.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject firstCharJSON = charList.getJSONObject(i);
                        String firstChar = firstCharJSON.getString("firstChar");
                        JSONArray contactsList = firstCharJSON.getJSONArray("contactsList");
                        for (int j = 0; j < contactsList.length(); j++) {
                            ConnectVO connectDetailVO = new ConnectVO();
                            // Only the first contact of each group gets isShowTitle 1, and only
                            // that contact is recorded in letterIndexMap below.
                            if (j == 0) {
                                connectDetailVO.isShowTitle = 1;
                            } else {
                                connectDetailVO.isShowTitle = 0;
                            }
                            JSONObject contactJSON = contactsList.getJSONObject(j);
                            // optLong yields 0 for a missing contactID, so _id is then the string
                            // 0.
                            connectDetailVO._id = "" + contactJSON.optLong("contactID");
                            connectDetailVO.headIcon = contactJSON.optString("userHeadPic");
                            connectDetailVO.firstChar = firstChar;
                            connectDetailVO.nickName = contactJSON.optString("userName");
                            connectDetailVO.identity = contactJSON.optString("callName");
                            connectDetailVO.userType = contactJSON.optInt("userType");
                            connectDetailVO.memoName = contactJSON.optString("memoName");
                            connectDetailVO.memoNamePY = contactJSON.optString("memoNamePY");
                            connectDetailVO.contactName = contactJSON.optString("contactName");
                            connectDetailVO.contactNamePY = contactJSON.optString("contactNamePY");
                            connectDetailVO.phoneHidden = contactJSON.optString("phoneHidden");

                            // The same object goes into both lists, which is what keeps check
                            // state shared between the shown and full lists.
                            displayedContacts.add(connectDetailVO);
                            allContacts.add(connectDetailVO);
                            if (connectDetailVO.isShowTitle == 1) {
                                // The index is read after the add, so it is this contact's
                                // position in displayedContacts.
                                letterIndexMap.put(firstChar, displayedContacts.size() - 1);
                            }
                        }
                    }
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加选择群列表header
     */
    public void addGroupHeader() {
        // Inflated once and kept in headerView, because filterContacts removes and re-adds this
        // same view as the search text changes.
        headerView = LayoutInflater.from(this).inflate(R.layout.list_header_forward, null);
        TextView tv_createGroup = (TextView) headerView.findViewById(R.id.list_header_forward_tv_creategroup);
        tv_createGroup.setText("选择一个群");

        tv_createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trackingEnabled) {
                    StaticLogUtils.logEvent(SelectContactListActivity.this, "share_conversation_list_create", "choose_group_click", "sharetype", "0");
                }
                Intent chooseGroups = new Intent();
                chooseGroups.setClass(SelectContactListActivity.this, GroupListActivity.class);
                // Passes the tracking flag on so the group list logs under the same setting.
                chooseGroups.putExtra("onEvent", trackingEnabled);
                startActivity(chooseGroups);
            }
        });
        contactListView.addHeaderView(headerView);
    }

    /**
     * 刷新联系人列表，并根据是否有数据显示空提示
     */
    public void refreshSelection() {
        // Called after every change to displayedContacts or to check state; the warning view shows
        // whenever the shown list is empty, including a search with no match.
        adapter.notifyDataSetChanged();
        if (displayedContacts != null && displayedContacts.size() > 0) {
            findViewById(R.id.activity_selectcontactlist_tv_warn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_selectcontactlist_tv_warn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据查询条件过滤联系人
     *
     * @param query
     */
    public void filterContacts(String query) {
        // Empty query: restore the full list in letter order, take the adapter out of search mode
        // and bring back the header and sidebar.
        if (StringUtil.isEmpty(query)) {
            displayedContacts.clear();
            if (allContacts != null && allContacts.size() > 0) {
                displayedContacts.addAll(allContacts);
            } else {
                // If nothing was loaded yet, reparsing the cache fills displayedContacts directly,
                // since parseContacts writes to both lists.
                String pref = PrefsUtils.getString(MyApplication.getInstance(), "key_contactslist_data");
                parseContacts(pref, false);
            }
            adapter.isContactListMode = false;
            // Detaching the adapter first lets the header be added again, since older ListView
            // versions accept headers only while no adapter is set.
            contactListView.setAdapter(null);
            contactListView.addHeaderView(headerView);
            contactListView.setAdapter(adapter);
            sidebar.setVisibility(View.VISIBLE);
        } else {
            sidebar.setVisibility(View.GONE);
            ArrayList<ConnectVO> filteredList = new ArrayList<>();
            for (int i = 0; i < allContacts.size(); i++) {
                // A contact matches when the query is a case-sensitive substring of any of six
                // non-empty fields: nickname, memo name and its pinyin, address-book name and its
                // pinyin, or the hidden phone.
                if ((!StringUtil.isEmpty(allContacts.get(i).nickName) && allContacts.get(i).nickName.contains(query)) ||
                        (!StringUtil.isEmpty(allContacts.get(i).memoName) && allContacts.get(i).memoName.contains(query)) ||
                        (!StringUtil.isEmpty(allContacts.get(i).memoNamePY) && allContacts.get(i).memoNamePY.contains(query)) ||
                        (!StringUtil.isEmpty(allContacts.get(i).contactName) && allContacts.get(i).contactName.contains(query)) ||
                        (!StringUtil.isEmpty(allContacts.get(i).contactNamePY) && allContacts.get(i).contactNamePY.contains(query)) ||
                        (!StringUtil.isEmpty(allContacts.get(i).phoneHidden) && allContacts.get(i).phoneHidden.contains(query))) {
                    // The first matching field, checked in the same order, sets containType 0 to 5
                    // and content, the text kept with the match.
                    allContacts.get(i).containContent = query;
                    // Nickname matches sort by match position, while matches on the other five
                    // fields all get index 1000, placing them after nickname matches that start
                    // below position 1000.
                    if (allContacts.get(i).nickName.contains(query)) {
                        String nickName = allContacts.get(i).nickName.replaceAll(" ", "");
                        // The position is taken in the nickname with spaces removed. Example:
                        // nickname Xiao li and query li give indexOf in Xiaoli, which is 4.
                        allContacts.get(i).indexof = nickName.indexOf(query);
                        allContacts.get(i).containType = 0;
                        allContacts.get(i).content = "";
                    } else if (allContacts.get(i).memoName.contains(query)) {
                        //备注名
                        allContacts.get(i).indexof = 1000;
                        allContacts.get(i).containType = 1;
                        allContacts.get(i).content = allContacts.get(i).memoName;
                    } else if (allContacts.get(i).memoNamePY.contains(query)) {
                        //备注名拼音
                        allContacts.get(i).indexof = 1000;
                        allContacts.get(i).containType = 2;
                        allContacts.get(i).content = allContacts.get(i).memoNamePY;
                    } else if (allContacts.get(i).contactName.contains(query)) {
                        //通讯录联系人名字
                        allContacts.get(i).indexof = 1000;
                        allContacts.get(i).containType = 3;
                        allContacts.get(i).content = allContacts.get(i).contactName;
                    } else if (allContacts.get(i).contactNamePY.contains(query)) {
                        //通讯录联系人名字拼音
                        allContacts.get(i).indexof = 1000;
                        allContacts.get(i).containType = 4;
                        allContacts.get(i).content = allContacts.get(i).contactNamePY;
                    } else if (allContacts.get(i).phoneHidden.contains(query)) {
                        //通讯录联系人手机号
                        allContacts.get(i).indexof = 1000;
                        allContacts.get(i).containType = 5;
                        allContacts.get(i).content = allContacts.get(i).phoneHidden;
                    }
                    filteredList.add(allContacts.get(i));
                } else {
                    // Non-matching contacts have their match fields reset so values from an
                    // earlier query do not stay on them.
                    allContacts.get(i).indexof = 0;
                    allContacts.get(i).containType = 0;
                    allContacts.get(i).content = "";
                    allContacts.get(i).containContent = "";
                }
            }
            displayedContacts.clear();
            if (filteredList != null && filteredList.size() > 0) {
                // Collections.sort is stable, so contacts with equal index keep their letter-group
                // order.
                sortByIndex(filteredList);
                displayedContacts.addAll(filteredList);
            }
            // In search mode the header row is removed; it comes back when the query is cleared.
            adapter.isContactListMode = true;
            contactListView.removeHeaderView(headerView);
        }
        refreshSelection();
    }

    /**
     * 排序
     */
    public void sortByIndex(List<ConnectVO> conversationVOs) {
        // Orders ascending by indexof, and equal values compare as 0.
        Collections.sort(conversationVOs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareIndex((ConnectVO) o1, (ConnectVO) o2);
            }

            public int compareIndex(ConnectVO o1, ConnectVO o2) {
                if (o1.indexof < o2.indexof) {
                    return -1;
                } else if (o1.indexof > o2.indexof) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Finishes without logging the scroll counters, unlike the back paths above.
     */
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onContactClick(ConnectVO connectVO, int position) {
        // position indexes displayedContacts, so during a search it is the filtered row; the check
        // is toggled on the shared object, so allContacts sees it too.
        if (displayedContacts != null && displayedContacts.size() > position) {
            if (displayedContacts.get(position).isCheck) {
                displayedContacts.get(position).isCheck = false;
            } else {
                displayedContacts.get(position).isCheck = true;
            }

            refreshSelection();
            // Re-registers the sizing listener, which removed itself after its last run, so the
            // scroll view is resized once the strip changes.
            selectedContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            // The avatar strip follows by contact id: an avatar already tagged with this id is
            // removed, otherwise a new one is appended.
            int childCount = selectedContainer.getChildCount(); //先看已选人容器是否包含该客户
            if (childCount > 0) {
                boolean newChild = true;
                for (int i = 0; i < childCount; i++) {
                    View child = selectedContainer.getChildAt(i);
                    if (connectVO._id.equals((String) child.getTag(R.id.tag_first))) {
                        newChild = false;
                        selectedContainer.removeViewAt(i);
                        break;
                    }
                }

                if (newChild) {
                    ImageView imageView = createAvatarView(connectVO._id, connectVO.headIcon);
                    selectedContainer.addView(imageView);
                }
            } else {
                ImageView imageView = createAvatarView(connectVO._id, connectVO.headIcon);
                selectedContainer.addView(imageView);
            }

            // The confirm label counts avatars in the strip, so three avatars show 确定(3); with
            // none the button is disabled and the search icon returns.
            if (selectedContainer.getChildCount() > 0) {
                sureButton.setText("确定(" + selectedContainer.getChildCount() + ")");
                sureButton.setEnabled(true);
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                sureButton.setText("确定");
                sureButton.setEnabled(false);
                searchEdit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.search), null, null, null);
            }

            if (trackingEnabled) {
                StaticLogUtils.logEvent(this, "share_conversation_list_create", "contacts_click", "conversationid", connectVO._id, "sharetype", "0");
            }

        }
    }

    public ImageView createAvatarView(String id, String avatarurl) {
        // Builds a 36dp square avatar with a left gap of 20; leftMargin is in pixels, not dp.
        RoundAngleImageView imageView = (RoundAngleImageView) LayoutInflater.from(this).inflate(R.layout.item_list_imageview, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 36), DensityUtil.dip2px(this, 36));
        layoutParams.leftMargin = 20;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.default_avatar);
        // This id tag is what onContactClick compares to find the view again.
        imageView.setTag(R.id.tag_first, id);
        // Shows the default avatar until the 100 by 100 thumbnail loads asynchronously.
        String url = BitmapUtil.getThumbnailUrl(avatarurl, 100, 100);
        AsyncImgLoadEngine.getInstance().loadImage(url, imageView, R.drawable.default_avatar, null);
        return imageView;
    }

    /**
     * 创建群聊
     *
     * @param contactIds
     */
    protected void createGroup(ArrayList<Long> contactIds) {
        // The progress bar is hidden again in updateUi when a reply arrives.
        showProgressBar();
        RequestNetworkProxy networkProxy = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url = host + "/v3/message/creategroupv2";
        // Body shape: a groupUserList array of objects, each holding one contactID.
        JSONObject bodyJSON = new JSONObject();
        try {
            JSONArray userList = new JSONArray();
            for (int i = 0; i < contactIds.size(); i++) {
                JSONObject userJSON = new JSONObject();
                userJSON.put("contactID", contactIds.get(i));
                userList.put(userJSON);
            }
            bodyJSON.put("groupUserList", userList);
         } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body travels in the params bundle under json_post_body, and request code 0
        // sends the reply to the group branch of updateUi.
        bundle.putString("json_post_body", bodyJSON.toString());
        networkProxy.setNeedAttachedAuthId(false);
        networkProxy.requestGet(url, 0, bundle, null, handler);
    }

    @Override
    protected void updateUi(BaseResult base, int requestCode, String url,
                            Bundle localBundle, String jsonString, boolean continued) {
        super.updateUi(base, requestCode, url, localBundle, jsonString, continued);
        // The progress bar is hidden for every reply, whichever request it answers.
        hideProgressBar();
        // Code 0 is group creation. On status 200 the group is saved locally and the page moves to
        // ForwardActivity with a group conversation carrying memberCount; otherwise the server
        // message shows and the selection stays.
        if (requestCode == 0) {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.optInt("status") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    data.optString("groupID");
                    String hxGroupid = data.optString("hxGroupid");
                    String groupName = data.optString("groupName");
                    String groupImg = data.optString("groupImg");
                    ChatDbUtils.saveGroup(this, hxGroupid, groupImg, groupName);
                    Intent forwardIntent = new Intent(this, ForwardActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing ForwardActivity in the task
                    // instead of stacking a new one.
                    forwardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ConversationVO conversationVO = new ConversationVO();
                    conversationVO.isGroup = true;
                    conversationVO.url = groupImg;
                    conversationVO.name = groupName;
                    conversationVO.id = hxGroupid;
                    conversationVO.count = memberCount;
                    forwardIntent.putExtra("conversationVO", conversationVO);
                    startActivity(forwardIntent);
                    finish();
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (json.optInt("status") == 200) {
                    PrefsUtils.putCircleString(MyApplication.getInstance(), "key_contactslist_data", jsonString);
                    parseContacts(jsonString, true);
                    // Both lists were rebuilt in place, so the adapter only needs a refresh.
                    refreshSelection();
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
