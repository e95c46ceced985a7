/*
 * Lets the user edit a contact's remark name, prefilled from the launching intent. On the right
 * navigation button it trims and length-checks the text, then sends a save request tagged as type
 * 1. updateUi receives the response: on status 200 it renames the locally stored connection, sends
 * refresh broadcasts, returns the new name to the caller and closes; otherwise it shows a toast
 * and stays open.
 */
package com.galravo.enjoystudy.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatDbUtils;
import unnamed.RequestNetworkProxy;

/**
 * 修改备注
 */
public class ReviseRemarkActivity extends BaseActivity {
    private EditText remarkInput; //备注输入框
    private String remarkName; //备注名称
    /**
     * Defaults to 0 when the intent lacks "contactId"; used both as the request parameter and, as
     * a decimal string, as the local database key.
     */
    private long contactId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_remark);
        contactId = getIntent().getLongExtra("contactId", 0);
        String renameNick = getIntent().getStringExtra("renameNick");
        remarkInput = (EditText) findViewById(R.id.et_remark);
        if (renameNick != null) {
            remarkInput.setText(renameNick);
            // Places the cursor after the prefilled text.
            remarkInput.setSelection(renameNick.length());
        }
        setNaviHeadTitle("修改备注");
        setNaviRightButton("完成");
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        remarkName = remarkInput.getText().toString().trim();
        // Length counts UTF-16 chars, so "  Tom  " trims to "Tom" (3) and passes. An empty remark
        // also passes and is sent.
        if (remarkName.length() > 10) {
            showToast("备注长度不能超过10个字");
        } else {
            hideSoftInput();
            showProgressBar();
            // Type 1 must match the request type given to requestGet, since updateUi only handles
            // requestType 1.
            sendSaveRemarkRequest(1);
        }
    }

    /**
     * 保存备注
     *
     * @param type 请求类型
     */
    private void sendSaveRemarkRequest(int type) {
        RequestNetworkProxy networkRequest = new RequestNetworkProxy(this);
        Bundle pBundle = getParamsBundle();
        Handler mHandler = getDefaultNetworkHandler();
        switch (type) {
            case 1:
                pBundle.putLong("json_prefixcontactID", contactId);
                pBundle.putString("json_prefixcontactName", remarkName);
                String url = host + "/v3/message/savecontactname";
                networkRequest.setNeedAttachedAuthId(false);
                networkRequest.requestGet(url, 1, pBundle, null, mHandler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle pBundle, String content, boolean isLocal) {
        super.updateUi(baseResult, requestType, url, pBundle, content, isLocal);
        hideProgressBar();
        // The progress bar is already hidden above, so failures of any kind never leave it
        // spinning.
        if (requestType == 1) {
            try {
                JSONObject json = new JSONObject(content);
                int status = json.optInt("status");
                if (status == 200) {
                    // If no local record exists, the database write and update broadcasts are
                    // skipped, but the caller still gets the result and the success broadcast.
                    ConnectVO connection = ChatDbUtils.getConnect(this, "" + contactId);
                    if (connection != null) {
                        connection.nickName = remarkName;
                        ChatDbUtils.saveConnect(this, connection);
                        sendUpdateBroadcasts();
                    }
                    // The caller reads the new name under "remark_name" with RESULT_OK.
                    Intent data = new Intent();
                    data.putExtra("remark_name", remarkName);
                    setResult(RESULT_OK, data);
                    Intent intent = new Intent("ACTION_NOTICE_REMARKSUCCESS");
                    sendBroadcast(intent);//发送备注成功广播
                    finish();
                } else {
                    showToast(json.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("备注保存失败");
            }
        }
    }

    private void sendUpdateBroadcasts() {
        Intent intent = new Intent();
        intent.setAction("NOTICE_UPDATE_DATA_ACTION");
        sendBroadcast(intent);

        sendBroadcast(new Intent("update_history_msg_data"));
        sendBroadcast(new Intent("update_chat_user_name_change"));
    }
}
