/*
 * Base activity that turns on status-bar and navigation-bar tinting through SystemBarTintManager
 * and, on KitKat and later, makes the status bar translucent. Subclasses can set the tint color or
 * read the bar height. Both of those calls need onCreate to have run first, because it creates the
 * tint manager. While isTranslucentEnabled returns true, which is the default here, the toolbar is
 * drawn transparent with a white title.
 */
package com.galravo.enjoystudy.base;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galravo.enjoystudy.R;

import unnamed.SystemBarTintManager;

/**
 * 状态栏透明、染色处理的Activity基类
 */
public class TransStatusBarBaseActivity extends BaseActivity {

    /**
     * Created in onCreate and null before it, so setStatusBarColor and getStatusBarHeight only
     * work after onCreate.
     */
    SystemBarTintManager statusBarConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarConfig = new SystemBarTintManager(this);
        statusBarConfig.setStatusBarTintEnabled(true);
        statusBarConfig.setNavigationBarTintEnabled(true);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), which is why this check
        // matches the @TargetApi on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTranslucentEnabled()) {
            setTranslucentStatus(true);//启动状态栏透明
        }
    }

    public void setStatusBarColor(int color) {

        statusBarConfig.setStatusBarTintDrawable(new ColorDrawable(color));
    }

    public int getStatusBarHeight() {

        return statusBarConfig.getConfig().getStatusBarHeight();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves all other window flags as they
        // were; setAttributes then applies the change.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }



    @Override
    public void initNaviTitle() {
        super.initNaviTitle();

        if (mToolbar != null) {
            if(isTranslucentEnabled()) {
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
                mToolbar.setTitleTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void setNaviLeftBackButton() {
        if (mToolbar != null) {
            if(isTranslucentEnabled()) {
                mToolbar.setNavigationIcon(R.drawable.back_icon);
            }
            else
                mToolbar.setNavigationIcon(R.drawable.back_icon);
        }
    }

    /**
     * A subclass overrides this to return false to keep an opaque status bar and the default
     * toolbar colors.
     */
    public boolean isTranslucentEnabled() {
        return true;
    }
}
