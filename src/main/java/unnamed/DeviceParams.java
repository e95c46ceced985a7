/*
 * Collects device and session values (device id, OS release, app version, channel, network type,
 * session id) to send with requests, either as a JSONObject or as string entries in a Bundle.
 * toJson and the two Bundle builders fill the same keys from AppUtils, ChannelUtil, NetworkUtil
 * and the MyApplication singleton. Only the Bundle forms add the current city id, and they call
 * initData on the application first when no city is loaded.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.galravo.enjoystudy.base.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * device params
 */
public class DeviceParams {

    /**
     * Public and non-final, so toJson and toBundle use whatever the field holds at the moment they
     * run.
     */
    public Context context;

    public DeviceParams(Context context) {
        this.context = context;
    }

    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();
        // A JSONException stops the remaining puts, so the returned object may hold only the keys
        // added before the failure.
        try {
            jsonObject.put("deviceid", AppUtils.getDeviceId(context));
            jsonObject.put("osver", Build.VERSION.RELEASE);
            jsonObject.put("ver", AppUtils.getVersionName(context));
            jsonObject.put("from", "s");
            jsonObject.put("plat", "android");
            jsonObject.put("ch", ChannelUtil.getChannel(context));
            jsonObject.put("network", NetworkUtil.getNetworkType(context));
            // sid is left out, not written as null, when there is no application instance or no
            // uuid.
            if ((MyApplication.getInstance() != null) && (MyApplication.getInstance().uuid != null)) {
                jsonObject.put("sid", MyApplication.getInstance().uuid.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("deviceid", AppUtils.getDeviceId(context));
        bundle.putString("osver", Build.VERSION.RELEASE);
        bundle.putString("ver", AppUtils.getVersionName(context));
        bundle.putString("from", "s");
        bundle.putString("plat", "android");

        bundle.putString("ch", ChannelUtil.getChannel(context));
        bundle.putString("network", NetworkUtil.getNetworkType(context));
        //这里有可能出那一场，城市id未初始化。所以加入初始化
        if (MyApplication.getInstance().city != null) {
            // The empty-string concatenation turns the id into its string form.
            bundle.putString("cityid", "" + MyApplication.getInstance().city.cityID);
        } else {
            MyApplication.getInstance().initData();
            // initData may still leave city null, in which case cityid is simply absent from the
            // bundle.
            if (MyApplication.getInstance().city != null)
                bundle.putString("cityid", "" + MyApplication.getInstance().city.cityID);
        }
        if ((MyApplication.getInstance() != null) && (MyApplication.getInstance().uuid != null)) {
            bundle.putString("sid", MyApplication.getInstance().uuid.toString());
        }
        return bundle;
    }

    /**
     * Builds the same entries as toBundle but takes the Context as an argument, so callers need no
     * DeviceParams instance.
     */
    public static Bundle buildBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceid", AppUtils.getDeviceId(context));
        bundle.putString("osver", Build.VERSION.RELEASE);
        bundle.putString("ver", AppUtils.getVersionName(context));
        bundle.putString("from", "s");
        bundle.putString("plat", "android");

        bundle.putString("ch", ChannelUtil.getChannel(context));
        bundle.putString("network", NetworkUtil.getNetworkType(context));
        //这里有可能出那一场，城市id未初始化。所以加入初始化
        if (MyApplication.getInstance().city != null) {
            bundle.putString("cityid", "" + MyApplication.getInstance().city.cityID);
        } else {
            MyApplication.getInstance().initData();
            if (MyApplication.getInstance().city != null)
                bundle.putString("cityid", "" + MyApplication.getInstance().city.cityID);
        }
        if ((MyApplication.getInstance() != null) && (MyApplication.getInstance().uuid != null)) {
            bundle.putString("sid", MyApplication.getInstance().uuid.toString());
        }
        return bundle;
    }

}
