/*
 * Displays the system message screen, binding its banner image and description views without
 * setting content on them.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;

/**
 * 描述: 系统消息
 */
public class SystemMsgActivity extends BaseActivity{

	private TextView descText;
	private ImageView bannerImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmsg);
		initView();
	}

	private void initView(){
		bannerImage = (ImageView) findViewById(R.id.iv_banner);
		descText = (TextView) findViewById(R.id.tv_desc);
	}
}
