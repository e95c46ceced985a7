/*
 * Lets the user pick group members to remove and report their ids. The group detail is fetched
 * once by POST. The reply fills allMembers with the group's users minus the owner, and
 * displayedMembers with a copy of them. Typing in the search box rebuilds displayedMembers as a
 * ranked subset. Tapping a row calls delete(), which toggles isCheck, updates selectedIds and adds
 * or removes a matching avatar in the horizontal strip. selectedIds is the shared state that
 * survives every filter. Confirming in the dialog only broadcasts "delete_contacts_from_group"
 * with those ids and closes the screen.
 */
package com.galravo.enjoystudy.activity.message;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupDetailVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import unnamed.ChatDbUtils;
import unnamed.DensityUtil;
import unnamed.DeleteMemberAdapter;
import unnamed.DialogUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

/**
 * 删除群成员页面
 */
public class GroupDetailDeleteMemberActivity extends BaseActivity implements DeleteMemberAdapter.DeleteListener {
    //环信ID
    private String chatId;

    //群成员数据
    private GroupDetailVO groupDetail;
    /**
     * Holds every group member except the owner once the detail reply arrives; filtering reads
     * from it and never shrinks it.
     */
    private ArrayList<ConnectVO> allMembers = new ArrayList<>();
    /**
     * Is the list handed to the adapter and is only changed in place with clear/addAll, so
     * notifyDataSetChanged is enough to show each change.
     */
    private ArrayList<ConnectVO> displayedMembers = new ArrayList<>();

    //显示布局
    private HorizontalScrollView selectedScrollView;
    private LinearLayout selectedContainer;
    /**
     * Rows come from memberAdapter; a tap in a row reaches delete() through the DeleteListener
     * interface.
     */
    private ListView memberListView;
    private EditText searchEditText;
    private View separationLine;
    /**
     * Must exist before refreshList runs, because refreshList calls notifyDataSetChanged on it.
     */
    private DeleteMemberAdapter memberAdapter;

    //删除成员
    ArrayList<String> selectedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_deletemember);
        initViews();
    }

    /**
     * 初始化数据
     */
    public void initViews() {
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            chatId = getIntent().getStringExtra("toChatId");
        }
        setNaviHeadTitle("删除成员");
        setNaviRightButton("删除");
        // Stays disabled until delete() records at least one selected id.
        setNaviRightButtonEnable(false);

        selectedScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        selectedContainer = (LinearLayout) findViewById(R.id.activity_group_detail_deletemember_ll);
        memberListView = (ListView) findViewById(R.id.activity_group_detail_deletemember_listView);
        searchEditText = (EditText) findViewById(R.id.activity_group_detail_deletemember_edittext);
        separationLine = findViewById(R.id.activity_group_detail_deletemember_edittext_separationline);

        // The activity is passed both as context and as the DeleteListener whose delete() receives
        // row taps.
        memberAdapter = new DeleteMemberAdapter(this, displayedMembers, memberListView, this);
        memberListView.setAdapter(memberAdapter);

        //光标一开始不显示
        searchEditText.setCursorVisible(false);
        // No data has arrived yet, so the list is empty and the warning text is shown until the
        // group detail reply fills it.
        refreshList();
        bindSearchListeners();
        // The listener removes itself after one layout pass, so delete() registers it again after
        // each change to the avatar strip.
        selectedContainer.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        // The reply comes back in updateUi with requestType 0, the value passed to requestPost.
        requestGroupDetail();
    }

    /**
     * 获取群详情
     */
    public void requestGroupDetail() {
        try {
            showProgressBar();
            RequestNetworkProxy request = new RequestNetworkProxy(GroupDetailDeleteMemberActivity.this);
            Bundle bundle = getParamsBundle();
            bundle.putString("groupID", "" + this.chatId);
            // Defaults to true when the extra is absent, so ishx=1 is sent unless the caller
            // explicitly passes false.
            boolean isHxId = getIntent().getBooleanExtra("isHxId", true);
            if (isHxId) {
                // 传入的是环信群ID
                bundle.putString("ishx", "1");
            }
            String url = host + "/v3/message/groupdetail";
            Handler handler = getDefaultNetworkHandler();
            request.setNeedAttachedAuthId(false);
            // The 0 passed here is the request type that updateUi checks to parse the member list.
            request.requestPost(url, 0, bundle, null, handler);
        } catch (Exception e) {
            // On any exception while building the request, the spinner is hidden and nothing is
            // retried.
            hideProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * 确认删除
     */
    @Override
    public void onRightNaviBtnClick(View v) {
        DialogUtils.showFollowDialog(GroupDetailDeleteMemberActivity.this, "提示", "确定删除吗？", "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is read back from the clicked button's tag so it can be dismissed
                // before the screen closes.
                Dialog appraiseDialog = (Dialog) v.getTag();
                appraiseDialog.dismiss();
                // No network deletion happens on this path; only the selected ids are broadcast
                // before finish().
                sendBroadcast(new Intent("delete_contacts_from_group").putStringArrayListExtra("deleteIds", selectedIds));
                finish();
            }
        }, null);
    }

    /**
     * 输入及筛选
     */
    public void bindSearchListeners() {

        // Returning false lets the EditText still handle the touch normally, for focus and cursor
        // placement, after the cursor and the blue separator are turned on.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setCursorVisible(true);
                separationLine.setBackgroundColor(getResources().getColor(R.color.font_blue));
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered again on every text change, including deletions back to an
                // empty query.
                filterMembers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 根据输入筛选
     */
    public void filterMembers(String s) {
        // An empty query restores the full member list.
        if (StringUtil.isEmpty(s)) {
            displayedMembers.clear();
            if (allMembers != null && allMembers.size() > 0) {
                displayedMembers.addAll(allMembers);
            }
        } else {
            displayedMembers.clear();
            List<ConnectVO> contacts = new ArrayList<ConnectVO>();
            for (int i = 0; i < allMembers.size(); i++) {
                // A member matches when any one of six fields contains the query as a
                // case-sensitive substring.
                if ((!StringUtil.isEmpty(allMembers.get(i).nickName) && allMembers.get(i).nickName.contains(s))
                        || (!StringUtil.isEmpty(allMembers.get(i).memoName) && allMembers.get(i).memoName.contains(s))
                        || (!StringUtil.isEmpty(allMembers.get(i).memoNamePY) && allMembers.get(i).memoNamePY.contains(s))
                        || (!StringUtil.isEmpty(allMembers.get(i).contactName) && allMembers.get(i).contactName.contains(s))
                        || (!StringUtil.isEmpty(allMembers.get(i).contactNamePY) && allMembers.get(i).contactNamePY.contains(s))
                        || (!StringUtil.isEmpty(allMembers.get(i).phoneHidden) && allMembers.get(i).phoneHidden.contains(s))) {
                    // The copy carries the match details into the displayed list, while allMembers
                    // keeps the plain entries; both have isCheck cleared here and rechecked below
                    // from selectedIds.
                    ConnectVO tempvo = ConnectVO.copyValue(allMembers.get(i));
                    allMembers.get(i).isCheck = false;
                    tempvo.isCheck = false;
                    tempvo.containContent = s;
                    //由匹配对象类型决定匹配方式
                    if (allMembers.get(i).nickName != null && allMembers.get(i).nickName.contains(s)) {
                        String ss = allMembers.get(i).nickName.replaceAll(" ", "");
                        tempvo.indexof = ss.indexOf(s);
                    } else if (allMembers.get(i).memoName != null && allMembers.get(i).memoName.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 1;
                        tempvo.content = allMembers.get(i).memoName;
                    } else if (allMembers.get(i).memoNamePY != null && allMembers.get(i).memoNamePY.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 2;
                        tempvo.content = allMembers.get(i).memoNamePY;
                    } else if (allMembers.get(i).contactName != null && allMembers.get(i).contactName.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 3;
                        tempvo.content = allMembers.get(i).contactName;
                    } else if (allMembers.get(i).contactNamePY != null && allMembers.get(i).contactNamePY.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 4;
                        tempvo.content = allMembers.get(i).contactNamePY;
                    } else if (allMembers.get(i).phoneHidden.contains(s)) {
                        tempvo.indexof = 1000;
                        tempvo.containType = 5;
                        tempvo.content = allMembers.get(i).phoneHidden;
                    }
                    contacts.add(tempvo);
                }
            }
            if (contacts != null && contacts.size() > 0) {
                // Collections.sort is stable, so members tied at 1000 keep their order from
                // allMembers.
                sortByIndex(contacts);
                displayedMembers.addAll(contacts);
            }
        }
        // Selection is stored by _id, so rows rebuilt by the filter are re-marked checked when
        // their id is already in selectedIds.
        if (selectedIds != null && selectedIds.size() > 0)
            for (String deleteId : selectedIds) {
                for (int i = 0; i < displayedMembers.size(); i++) {
                    if (displayedMembers.get(i)._id.contentEquals(deleteId)) {
                        displayedMembers.get(i).isCheck = true;
                    }
                }
            }
        refreshList();
    }

    /**
     * Sorts ascending by indexof: a match nearer the start of the nickname comes first, and
     * non-nickname matches come last.
     */
    public void sortByIndex(List<ConnectVO> conversationVOs) {
        Collections.sort(conversationVOs, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareIndex((ConnectVO) arg0, (ConnectVO) arg1);
            }

            public int compareIndex(ConnectVO lhs, ConnectVO rhs) {
                int result = 0;
                if (lhs.indexof < rhs.indexof) {
                    result = -1;
                } else if (lhs.indexof > rhs.indexof) {
                    result = 1;
                }
                return result;
            }
        });
    }

    /**
     * 切换选中状态并更新选中头像列表
     */
    @Override
    public void delete(ConnectVO connectVO, int position) {
        if (connectVO != null) {
            // A position outside the current displayed list is ignored.
            if (displayedMembers.size() > position) {
                // The toggle reads the row at position, while the avatar strip below is keyed by
                // connectVO._id.
                if (displayedMembers.get(position).isCheck) {
                    if (selectedIds.contains(displayedMembers.get(position)._id))
                        selectedIds.remove(displayedMembers.get(position)._id);
                    displayedMembers.get(position).isCheck = false;
                } else {
                    displayedMembers.get(position).isCheck = true;
                    selectedIds.add(displayedMembers.get(position)._id);
                }
                refreshList();
                // Re-registered so the scroll view is resized on the layout pass that follows this
                // add or remove.
                selectedContainer.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
                int count = selectedContainer.getChildCount();
                if (count > 0) {
                    boolean flag = true;
                    for (int i = 0; i < count; i++) {
                        // Each avatar stores its member id under tag_first, which createAvatarView
                        // sets. An existing avatar with this id is removed; otherwise a new one is
                        // appended.
                        if (connectVO._id.equals((String) selectedContainer.getChildAt(i).getTag(R.id.tag_first))) {
                            flag = false;
                            selectedContainer.removeViewAt(i);
                            break;
                        }
                    }
                    if (flag) {
                        selectedContainer.addView(this.createAvatarView(connectVO._id, connectVO.headIcon));
                    }
                } else
                    selectedContainer.addView(this.createAvatarView(connectVO._id, connectVO.headIcon));
                // The button label shows the selection count, e.g. three selected ids give
                // "删除(3)".
                if (selectedIds.size() <= 0) {
                    setNaviRightButton("删除");
                    setNaviRightButtonEnable(false);
                } else {
                    setNaviRightButton("删除" + "(" + "" + selectedIds.size() + ")");
                    setNaviRightButtonEnable(true);
                }
            }
        }
    }

    /**
     * Also toggles the empty-state warning: it is shown when no row is displayed, whether because
     * data has not arrived or because nothing matches the query.
     */
    public void refreshList() {
        memberAdapter.notifyDataSetChanged();
        if (displayedMembers != null && displayedMembers.size() > 0) {
            findViewById(R.id.activity_group_detail_deletemember_tv_warn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_group_detail_deletemember_tv_warn).setVisibility(View.VISIBLE);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @TargetApi(16)
        @Override
        public void onGlobalLayout() {
            // Caps the strip at screen width minus 80dp. For example, with mScreenWidth 1080 and
            // dip2px(80) giving 240, the cap is 840; it then scrolls to the end so the newest
            // avatar is visible. Below the cap the strip wraps its content.
            if (selectedContainer.getMeasuredWidth() >= mScreenWidth - DensityUtil.dip2px(GroupDetailDeleteMemberActivity.this, 80)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth - DensityUtil.dip2px(GroupDetailDeleteMemberActivity.this, 80), DensityUtil.dip2px(GroupDetailDeleteMemberActivity.this, 50));
                selectedScrollView.setLayoutParams(layoutParams);
                selectedScrollView.scrollTo(selectedContainer.getMeasuredWidth(), 0);
                // Removing itself here means the check runs once per registration, from initViews
                // or delete().
                selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(GroupDetailDeleteMemberActivity.this, 50));
                selectedScrollView.setLayoutParams(layoutParams);
                selectedContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        // Only defers to super; chatId is not re-read from a new intent.
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed and routed to onBackPressed, which just finishes
                // without broadcasting any selection.
                flag = true;
                onBackPressed();
                break;
        }
        if (!flag) {
            return super.onKeyDown(keyCode, event);
        } else {
            return flag;
        }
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
     * 获取数据体处理
     *
     * @param vo          通信协议基类
     * @param requestType 请求标识
     * @param url         服务端地址
     * @param paramsMap   参数包
     * @param resultSrc   json结果字符串
     * @param fromCache   是否缓存读取
     */
    @Override
    protected void updateUi(BaseResult vo, int requestType, String url, Bundle paramsMap, String resultSrc, boolean fromCache) {
        super.updateUi(vo, requestType, url, paramsMap, resultSrc, fromCache);
        hideProgressBar();
        // Type 4 on status 200 records the member count and deletes each selected id from the
        // local chat database for the group's hx id. It then broadcasts the ids and closes.
        if (requestType == 4) {
            try {
                JSONObject result = new JSONObject(resultSrc);
                int status = result.optInt("status");
                if (status == 200) {
                    groupDetail.userCount = allMembers.size();
                    displayedMembers.addAll(allMembers);
                    memberAdapter.notifyDataSetChanged();
                    for (String ids : selectedIds) {
                        if (groupDetail != null)
                            ChatDbUtils.deleteGroupMember(groupDetail.hxGroupid, ids);
                    }
                    sendBroadcast(new Intent("delete_contacts_from_group").putStringArrayListExtra("deleteIds", selectedIds));
                    finish();
                } else {
                    showToast(result.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 0) {
            try {
                JSONObject result = new JSONObject(resultSrc);
                int status = result.optInt("status");
                if (status == 200) {
                    // Both lists are cleared first, so a repeated reply replaces the members
                    // rather than appending to them.
                    allMembers.clear();
                    displayedMembers.clear();
                    JSONObject json = result.optJSONObject("data");
                    if (json != null) {
                        groupDetail = GroupDetailVO.buildBeanFromJson(json);
                        if (groupDetail != null) {
                            if (groupDetail.groupUserList != null && groupDetail.groupUserList.size() > 0) {
                                for (int i = 0; i < groupDetail.groupUserList.size(); i++) {
                                    allMembers.add(groupDetail.groupUserList.get(i));
                                }
                            }
                        }
                    }
                    // The owner is removed from displayedMembers by comparing the parsed numeric
                    // _id with ownerUserID; the break right after remove ends the loop at once.
                    displayedMembers.addAll(allMembers);
                    // 群主不可删除，从列表中去掉
                    for (ConnectVO conn : displayedMembers)
                        if (Long.parseLong(conn._id) == groupDetail.ownerUserID) {
                            displayedMembers.remove(conn);
                            break;
                        }
                    // allMembers is replaced by the owner-free list so that later filtering cannot
                    // bring the owner back.
                    allMembers.clear();
                    allMembers.addAll(displayedMembers);
                    refreshList();
                } else {
                    showToast(result.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one 36dp square avatar for the selection strip with a 20-pixel left margin. The
     * default image shows until the 100x100 thumbnail loads, and the id tag lets delete() find the
     * avatar again.
     */
    public ImageView createAvatarView(String id, String path) {
        RoundAngleImageView avatarView = (RoundAngleImageView) LayoutInflater.from(this).inflate(R.layout.item_list_imageview, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 36), DensityUtil.dip2px(this, 36));
        layoutParams.leftMargin = 20;
        avatarView.setLayoutParams(layoutParams);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setImageResource(R.drawable.default_avatar);
        avatarView.setTag(R.id.tag_first, id);
        AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(path, 100, 100), avatarView, R.drawable.default_avatar, null);
        return avatarView;
    }

}
