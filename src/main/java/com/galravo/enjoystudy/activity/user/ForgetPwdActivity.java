/*
 * Runs the password-reset flow inside the login layout with a different background, hosting a
 * GetCheckCodeFragment configured with getCodeType 2. The toolbar navigation button and system
 * back both pop the fragment back stack first, and leave the screen only when the stack is empty.
 * All setup sits inside a catch for OutOfMemoryError, so running out of memory while inflating the
 * layout or loading the background leaves a partly built screen instead of crashing.
 */
package com.galravo.enjoystudy.activity.user;

import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.TransStatusBarBaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;

import unnamed.GetCheckCodeFragment;

/**
 * 类描述：   重置密码
 */
public class ForgetPwdActivity extends TransStatusBarBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login);
            // The background is set directly and then also handed to the image engine for the same
            // view and drawable.
            findViewById(R.id.ll_login).setBackgroundResource(R.drawable.user_bg2);
            AsyncImgLoadEngine.getInstance().loadBackgroundRes(findViewById(R.id.ll_login), R.drawable.user_bg2);
            GetCheckCodeFragment getCheckCodeFragment = new GetCheckCodeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("getCodeType", 2);
            getCheckCodeFragment.setArguments(bundle);
            // The first fragment is not added to the back stack, so the stack count starts at zero
            // and grows only through later transactions. Unlike LoginActivity, there is no
            // savedInstanceState check, so a recreated activity replaces the fragment again.
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out)
                    .replace(R.id.content, getCheckCodeFragment, GetCheckCodeFragment.class.getSimpleName()).commit();
            setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero entries means the first fragment is showing, so navigation closes the
                    // screen instead of going back a step.
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            });
            showSoftInput();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
