/*
 * Shows a one-field rename screen and picks its titles from the renametype intent extra. onCreate
 * sets the layout before setupTitle runs, because setupTitle looks up views in it. An absent extra
 * counts as 2, the remark form, and 1 selects the group-name form. Any other value leaves the
 * titles and the right button as the layout sets them.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

public class RenameActivity extends BaseActivity{
    private int renameType;

    private EditText renameInput;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        setupTitle();
    }
    private void setupTitle(){
        // Read once when the screen is set up, defaulting to 2 when the extra is absent.
        renameType=getIntent().getIntExtra("renametype",2);

        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        // 1: group name, 2: remark
        if (renameType==1){
            setNaviHeadTitle("群聊名称");
            tv_title.setText("群聊名称");
            setNaviRightButton("完成");
        }else if (renameType==2){
            tv_title.setText("备注");
            setNaviHeadTitle("备注");
            setNaviRightButton("完成");
        }
        renameInput=(EditText)findViewById(R.id.et_rename);
    }

    @Override
    public void onRightNaviBtnClick(View view) {
    }
}
