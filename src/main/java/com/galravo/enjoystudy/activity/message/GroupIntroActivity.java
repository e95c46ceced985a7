/*
 * Shows a group's name, picture and member count, and sends a join request when the add button is
 * tapped. The group data comes from the "groupvo" intent extra. It is either a teacher-detail
 * group, copied field by field into a GroupTalkVO, or a GroupTalkVO itself. The join request is a
 * GET with type 0; on status 200 updateUi shows the server message, opens the group chat with both
 * group ids and closes.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;

import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;

/**
 * 加入群聊
 */
public class GroupIntroActivity extends BaseActivity implements View.OnClickListener {
    private AsyncImgLoadEngine imageLoader;

    private TextView groupNameView;
    private ImageView groupPicView;
    private TextView memberCountView;

    private GroupTalkVO groupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_intro);
        initViews();
    }

    private void initViews() {
        imageLoader = AsyncImgLoadEngine.getInstance();
        // The flag selects which serialized type "groupvo" holds; it defaults to false, which
        // means a GroupTalkVO.
        boolean isFromTeacherDetail = getIntent().getBooleanExtra("isFromTeacherDetail", false);
        if (isFromTeacherDetail) {//是否是从老师详情页传入的
            TeacherDetailVO.GroupInfoVO.GroupVO tempGroupVO = (TeacherDetailVO.GroupInfoVO.GroupVO) getIntent().getSerializableExtra("groupvo");
            // Only five fields are copied from the teacher-detail group: name, member count,
            // picture, groupID and HxGroupid.
            groupInfo = new GroupTalkVO();
            groupInfo.groupName = tempGroupVO.groupName;
            groupInfo.userCount = tempGroupVO.userCount;
            groupInfo.groupHeadPic = tempGroupVO.groupHeadPic;
            groupInfo.groupID = tempGroupVO.groupID;
            groupInfo.HxGroupid = tempGroupVO.HxGroupid;
        } else {
            groupInfo = (GroupTalkVO) getIntent().getSerializableExtra("groupvo");
        }
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        groupPicView = (ImageView) findViewById(R.id.iv_group_pic);
        memberCountView = (TextView) findViewById(R.id.tv_group_member_count);
        // With no group data, the name, count and picture stay at their layout defaults.
        if (groupInfo != null) {
            groupNameView.setText(groupInfo.groupName);
            // The count is shown with a "人" suffix, e.g. 12 gives "12人".
            memberCountView.setText(groupInfo.userCount + "人");
            imageLoader.loadImage(groupInfo.groupHeadPic, groupPicView, R.drawable.default_avatar, null);
        }

        setNaviHeadTitle("加入");
    }

    @Override
    protected void updateUi(BaseResult vo, int requestType, String url, Bundle paramsMap, String resultSrc, boolean fromCache) {
        super.updateUi(vo, requestType, url, paramsMap, resultSrc, fromCache);
        hideProgressBar();
        // Type 0 matches the json_type that onAddGroupClick passes to saveGroupApply.
        if (requestType == 0) {
            try {
                JSONObject result = new JSONObject(resultSrc);
                int status = result.optInt("status");
                if (status == 200) {
                    showToast(result.optString("message"));
                    // groupID is turned into a string before it is passed with HxGroupid to open
                    // the chat.
                    ActivityLauncher.openGroupChat(this, groupInfo.groupID + "", groupInfo.HxGroupid);
                    finish();
                } else {
                    showToast(result.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加入小组
     *
     * @param v view对象
     */
    public void onAddGroupClick(View v) {
        // Sends an "apply" request with an empty reason and request type 0.
        saveGroupApply(groupInfo.groupID, "apply", "", 0);
    }

    /**
     * 申请加入群
     *
     * @param groupID   群组编号
     * @param saveType  群申请操作类型
     * @param saveValue 申请理由
     * @param json_type 标示符
     */
    public void saveGroupApply(long groupID, String saveType, String saveValue, int json_type) {
        showProgressBar();
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(GroupIntroActivity.this);
            Bundle bundle = getParamsBundle();
            // Each parameter key carries the "json_prefix" prefix followed by its field name.
            bundle.putLong("json_prefixgroupID", groupID);
            bundle.putString("json_prefixsaveType", saveType);
            bundle.putString("json_prefixsaveValue", saveValue);
            String url = host + "/v3/message/savegroupapply";
            Handler handler = getDefaultNetworkHandler();
            request.setNeedAttachedAuthId(false);
            // Unlike the group-detail fetch, this request is sent as a GET.
            request.requestGet(url, json_type, bundle, null, handler);
        } catch (Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }
    /**
     * The click listener is implemented, but clicks do nothing here; joining goes through
     * onAddGroupClick.
     */
    @Override
    public void onClick(View v) {

    }

}
