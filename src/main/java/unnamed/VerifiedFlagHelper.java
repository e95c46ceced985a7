package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.MyApplication;

/**
 * The teacher and verified ("V") flags drawn after user names, and the user and session
 * parameters that signed links and web pages carry.
 */
public class VerifiedFlagHelper {

	/**
	 * A teacher (userType 1) gets the teacher flag whether verified or not; any other verified
	 * user gets the verified flag; everyone else no flag.
	 */
	public static void applyUserFlag(int userType, boolean isAuthened, TextView tv) {
		if (userType == 1) {
			setFlag(tv, R.drawable.icon_teacher_flag);
		} else if (isAuthened) {
			setFlag(tv, R.drawable.icon_student_identify_flag);
		} else {
			removeFlag(tv);
		}
	}

	public static void removeFlag(TextView tv) {
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/**
	 * Teacher flag after a name limited to maxWidth, so a long name is cut rather than the flag.
	 */
	public static void addFlagWithWidth(TextView tv, int maxWidth) {
		addFlagLayout(tv, maxWidth, true, R.drawable.icon_teacher_flag);
	}

	/**
	 * Limits the name to maxWidth and shows flagResId after it, or the verified flag when
	 * flagResId is negative. showFlag false removes the flag.
	 */
	public static void addFlagLayout(TextView tv, int maxWidth, boolean showFlag, int flagResId) {
		tv.setMaxWidth(maxWidth);
		if (!showFlag) {
			removeFlag(tv);
		} else {
			setFlag(tv, flagResId < 0 ? R.drawable.icon_student_identify_flag : flagResId);
		}
	}

	private static void setFlag(TextView tv, int resId) {
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
				tv.getContext().getResources().getDrawable(resId), null);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The device parameters plus userid and token of the logged-in user, as signed links send
	 * them (SimpleHttpClient.buildGetUrl adds the sign).
	 */
	public static Bundle createUserBundle(Context context) {
		Bundle bundle = DeviceParams.buildBundle(context);
		MyApplication app = MyApplication.getInstance();
		if (app.userInfo != null && !TextUtils.isEmpty(app.userInfo.userID)) {
			bundle.putString("userid", app.userInfo.userID);
			bundle.putString("token", app.userInfo.token);
		}
		return bundle;
	}

	/**
	 * Adds the app's session id (sid) to a page url so the page can tie its requests to this
	 * session. A url that already has one, or an empty url, is returned as it is.
	 */
	public static String appendSession(Activity activity, String url) {
		MyApplication app = MyApplication.getInstance();
		if (TextUtils.isEmpty(url) || app.uuid == null || url.contains("sid=")) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "sid=" + app.uuid.toString();
	}
}
