/*
 * Static toast helper with a global switch that can silence every toast.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast使用工具类
 */
public class ToastUtils {
	
	public static boolean enabled = true;
	
	/**
	 * 提示工具
	 * @param context Context
	 * @param strMsg 提示信息
	 */
	public static void showToast(Context context, CharSequence strMsg) {
		// A null context, a null or empty String message, or a cleared switch skips the toast
		// without error.
		if (enabled && context != null 
			&& strMsg != null && !"".equals(strMsg)) {
			Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
		}
		
	}

}
