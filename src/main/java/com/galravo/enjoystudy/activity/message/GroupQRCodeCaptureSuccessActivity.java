/*
 * Shows the group that a scanned QR code points to and lets the user apply to join it. onCreate
 * binds the views and reads groupId from the launching intent. Each onResume then posts a
 * brief-info request (flag 101), and updateUi copies the result into groupBriefInfo and calls
 * bindGroupInfo, which either shows a status text or shows the join button. Tapping that button
 * sends the apply request (flag 102); on success the activity opens the group chat using the info
 * from the last 101 response, then closes. Both requests report back through the one updateUi and
 * are told apart only by flag.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupBriefInfoVO;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;

public class GroupQRCodeCaptureSuccessActivity extends BaseActivity {

    private RoundedImageView groupHeadPicView;
    private TextView groupNameView;
    private TextView memberCountView;
    private TextView descView;
    private TextView actionButtonView;

    private long groupId;
    /**
     * Created up front and filled in place by copyValue, so the reference is never null and later
     * code always reads the latest loaded values.
     */
    private GroupBriefInfoVO groupBriefInfo = new GroupBriefInfoVO();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_qrcode_capture_success);
        initViews();
        initData();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestGroupInfo();
    }

    private void initViews() {
        groupHeadPicView = (RoundedImageView) findViewById(R.id.riv_group_head_pic);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        memberCountView = (TextView) findViewById(R.id.tv_group_member_count);
        descView = (TextView) findViewById(R.id.tv_desc);
        actionButtonView = (TextView) findViewById(R.id.tv_button);
    }

    private void initData() {
        setNaviHeadTitle("");
        setNaviLeftButton(R.drawable.back_icon);
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            // A missing extra leaves groupId at 0, and 0 is still sent as the group ID.
            groupId = dataIntent.getLongExtra("groupId", 0);
        }
    }

    private void setupListeners() {

    }

    /**
     * 获取群详情
     *
     */
    private void requestGroupInfo() {
        // The inherited proxy is created once and reused across resumes; joinGroup builds its own
        // proxy instead.
        if (mRequestNetworkProxy == null) {
            mRequestNetworkProxy = new RequestNetworkProxy(this);
        }
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        // groupId is sent as a decimal string, so 42 becomes "42".
        bundle.putString("groupID", "" + groupId);
        bundle.putString("ishx", "0");
        String url = host + "/v3/message/groupbriefinfo";
        mRequestNetworkProxy.requestPost(url, 101, bundle, null, handler);
    }

    /**
     * 发送加群申请
     *
     */
    public void joinGroup() {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        bundle.putLong("json_prefix" + "groupID", groupId);
        bundle.putString("json_prefix" + "saveType", "qrcode");
        String url = host + "/v3/message/savegroupapply";
        request.requestGet(url, 102, bundle, null, handler);
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean isFromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, isFromCache);
        // Runs for every response, whatever the flag, before any parsing, so a JSONException still
        // leaves the progress bar hidden.
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 101:
                    if (json.optInt("status") == 200) {
                        JSONObject dataJsonObject = json.optJSONObject("data");
                        // A status of 200 with no "data" object changes nothing on screen and
                        // shows no toast.
                        if (dataJsonObject != null) {
                            GroupBriefInfoVO groupBriefInfoVO = GroupBriefInfoVO.buildFromJsonObject(dataJsonObject);
                            groupBriefInfo.copyValue(groupBriefInfoVO);
                            bindGroupInfo();
                        }
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                case 102:
                    if (json.optInt("status") == 200) {
                        // Opening the chat needs groupInfo from a successful info response;
                        // without it the activity still finishes after a successful application.
                        if (groupBriefInfo != null && groupBriefInfo.groupInfo != null) {
                            ActivityLauncher.openGroupChatWithName(this, groupBriefInfo.groupInfo.groupId + "", groupBriefInfo.groupInfo.hxGroupId, groupBriefInfo.groupInfo.groupName);
                        }
                        finish();
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindGroupInfo() {
        if (groupBriefInfo != null && groupBriefInfo.groupInfo != null) {
            AsyncImgLoadEngine.getInstance().loadImage(groupBriefInfo.groupInfo.groupHeadPic, groupHeadPicView, R.drawable.default_head_square_210, null);
            groupNameView.setText(groupBriefInfo.groupInfo.groupName);
            memberCountView.setText(String.format("共%d人", groupBriefInfo.groupInfo.groupUserNum));

            // The checks run in a fixed order and the first match wins: a disbanded group
            // (isExisted not 1) outranks everything, then existing membership, then a full group,
            // then the isOtherRPGroupUser flag. For example, isExisted=1, isGroupUser=0,
            // isGroupUpperLimit=1 shows the full-group text and hides the button.
            if (groupBriefInfo.isExisted == 1) {
                if (groupBriefInfo.groupInfo.isGroupUser == 1) {
                    disableJoinButton();
                    descView.setText("您已添加过该群聊");
                } else if (groupBriefInfo.groupInfo.isGroupUpperLimit == 1) {
                    disableJoinButton();
                    descView.setText("该群已满");
                } else if (groupBriefInfo.groupInfo.isOtherRPGroupUser == 1) {
                    disableJoinButton();
                    descView.setText("您只能加入一个红包群");
                } else {
                    enableJoinButton();
                }
            } else {
                disableJoinButton();
                descView.setText("该群已解散");
            }
        }
    }

    /**
     * This is the only path to joinGroup, and the click handler sends a user who is not logged in
     * to the login screen instead of applying.
     */
    private void enableJoinButton() {
        groupNameView.setTextColor(getResources().getColor(R.color.black));
        descView.setVisibility(View.GONE);
        actionButtonView.setVisibility(View.VISIBLE);
        actionButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    ActivityLauncher.openLogin(GroupQRCodeCaptureSuccessActivity.this);
                } else {
                    joinGroup();
                }
            }
        });
    }

    /**
     * Removing the listener as well as hiding the button stops an old handler from sending an
     * application for a group that cannot be joined.
     */
    private void disableJoinButton() {
        groupNameView.setTextColor(getResources().getColor(R.color.color_99));
        descView.setVisibility(View.VISIBLE);
        actionButtonView.setVisibility(View.GONE);
        actionButtonView.setOnClickListener(null);
    }

}
