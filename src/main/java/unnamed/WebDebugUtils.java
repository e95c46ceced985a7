/*
 * Toggles WebView content debugging from a flag, but only on KitKat or later and only when the app
 * flags or the given URL pass the check below; otherwise the setting is left unchanged.
 */
package unnamed;

import android.os.Build;
import android.webkit.WebView;

import com.galravo.enjoystudy.base.MyApplication;

public class WebDebugUtils {

    public static void enableWebDebugging(boolean isOpen, String url) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // 可调试的应用，或非正式接口地址时才允许切换
            if((MyApplication.getInstance().getApplicationInfo().flags & 0x2) != 0 ||
                    (!StringUtil.isEmpty(url) && !url.contains("http://api.learning.example"))){
                WebView.setWebContentsDebuggingEnabled(isOpen);
            }
        }
    }
}
