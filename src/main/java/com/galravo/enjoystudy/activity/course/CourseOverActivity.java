/*
 * Screen shown after an evaluation is done: it sets the title, hides the back button and sends
 * clicks on the share and home buttons to onClick. The home button opens the course table.
 * updateUi handles only responses with loadType 101 and shows the server message when the status
 * is not 200.
 */
package com.galravo.enjoystudy.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 评价完成
 */
public class CourseOverActivity extends BaseActivity implements View.OnClickListener {

    private Button shareButton;

    /**
     * @Description 生命周期onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews finds its views by ID.
        setContentView(R.layout.activity_course_over);
        initViews();
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        setNaviHeadTitle("评价完成");
        // Without a left navigation button, the home button is the screen's own way out.
        setNaviLeftButtonGone();
        shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        findViewById(R.id.btnGoHome).setOnClickListener(this);
        TextView getTags = (TextView) findViewById(R.id.tv_get);
        TextView shareTags = (TextView) findViewById(R.id.tv_share);
    }

    /**
     * @description 填充数据的方法
     */
    @Override
    protected void updateUi(BaseResult baseResult, int loadType, String dataKey, Bundle params, String responseString, boolean isCache) {
        super.updateUi(baseResult, loadType, dataKey, params, responseString, isCache);
        if (this == null || this.isFinishing()) {
            return;
        }
        hideProgressBar();
        try {
            JSONObject json = new JSONObject(responseString);
            switch (loadType) {
                // 101 is the only load type handled; responses of any other type are ignored after
                // the progress bar is hidden.
                case 101:
                    if (json.optInt("status") == 200) {
                        JSONObject data = json.optJSONObject("data");
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A parse failure here is only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * @description 响应控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoHome:
                // 进入课表
                Intent intent = new Intent(CourseOverActivity.this, CourseTableActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
