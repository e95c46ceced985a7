/*
 * Holds storage path constants and a table of satisfaction-score labels. The paths are computed
 * once at class load from the package name and the external storage root.
 */
package unnamed;

import android.os.Environment;

import com.galravo.enjoystudy.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 存在路径
 */
public class StoragePathsAndRatings {

    public static String filePrefix = "file_";

    public static final String filesDir = "/data/data/" + AppUtils.getPackageName(MyApplication.getInstance()) + "/files";

    public static final String cacheDir = "/data/data/" + AppUtils.getPackageName(MyApplication.getInstance()) + "/cache";

    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** 评分标签 */
    public static Map<Integer, String> satisfactionLabels;
    static {
        // Maps scores 1 to 5 to labels that run from very dissatisfied to very satisfied; any
        // other key gives null.
        satisfactionLabels = new HashMap<Integer, String>();
        satisfactionLabels.put(1, "非常不满意");
        satisfactionLabels.put(2, "不满意");
        satisfactionLabels.put(3, "一般");
        satisfactionLabels.put(4, "满意");
        satisfactionLabels.put(5, "非常满意");
    }
}
