/*
 * Hosts LoginFragment and gives the toolbar navigation button and system back the same rule: pop
 * the fragment back stack if it has entries, otherwise leave. When the screen is left and it was
 * launched with isDownLine set to true, MainFrameTabActivity is started with showPage 0.
 */
package com.galravo.enjoystudy.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.base.BaseActivity;

import unnamed.LoginFragment;

/**
 * 类描述：   登录
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_login);
            // After recreation, the FragmentManager restores the existing fragment, so adding it
            // only on first creation avoids a duplicate LoginFragment.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().replace(R.id.content, new LoginFragment(), LoginFragment.class.getSimpleName()).commit();
            }
            setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                        // finish only marks the activity to close, so starting the main screen
                        // right after it still works.
                        goToMainIfOffline();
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
            // Unlike the navigation handler, this path relies on the default back handling to
            // finish the activity before the main-screen check runs.
            super.onBackPressed();
            goToMainIfOffline();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void goToMainIfOffline() {
        // The extra defaults to false, so ordinary launches simply close the screen.
        if (getIntent().getBooleanExtra("isDownLine", false)) {
            Intent mainFrameTab = new Intent(LoginActivity.this, MainFrameTabActivity.class);
            mainFrameTab.putExtra("showPage", 0);
            startActivity(mainFrameTab);
        }
    }
}
