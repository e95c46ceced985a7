/*
 * Shows how many accounts the user follows and how many fans they have, then hands off to contact
 * selection. onCreate reads isShare and groupId, initViews requests contactsstat once with tag 0,
 * and updateUi writes followCount and fansCount into the two labels. A tap opens the contact
 * picker with 0 from onAttentationClick or 1 from onFansClick, forwards isShare and groupId, and
 * finishes this screen.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.RequestNetworkProxy;

public class SelectFriendTypeActivity extends BaseActivity {

    private boolean isShare = false;
    private long groupId;
    private TextView attentionCountView;
    private TextView fansCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectfriendtype);
        isShare = getIntent().getBooleanExtra("isShare", false);
        // The default is the field's own value, so groupId is 0 when the extra is absent.
        groupId = getIntent().getLongExtra("groupId", groupId);
        initViews();

    }
    private void initViews() {
        setNaviHeadTitle("选择联系人");

        attentionCountView = (TextView) findViewById(R.id.tv_attentation);
        fansCountView = (TextView) findViewById(R.id.tv_fans);

        // 请求联系人对应的数据
        loadContactStats(0);
    }

    protected void loadContactStats(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
                String url = new StringBuilder().append(host).append("/v3/message/contactsstat").toString();
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, requestType, bundle, null, handler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url,
                            Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        // The tag is not checked, so every reply is read as contact stats; a non-200 status leaves
        // the labels unchanged.
        try {
            JSONObject json = new JSONObject(jsonResult);
            if (json.optInt("status") == 200) {
                JSONObject dataJson = json.optJSONObject("data");

                int followCount = dataJson.optInt("followCount");
                int fansCount = dataJson.optInt("fansCount");

                attentionCountView.setText("我关注的 ( " + followCount + " )");
                fansCountView.setText("我的粉丝 ( " + fansCount + " )");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAttentationClick(View v) {
        // Finishing here means back from the picker skips this screen.
        ActivityLauncher.openContactSelect(SelectFriendTypeActivity.this, 0, isShare,groupId);
        finish();

    }

    public void onFansClick(View v) {
        ActivityLauncher.openContactSelect(SelectFriendTypeActivity.this, 1, isShare,groupId);
        finish();
    }

}
