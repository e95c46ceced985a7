/*
 * File-name prefix plus app-private files and cache paths, built once from the package name when
 * the class loads.
 */
package unnamed;

import com.galravo.enjoystudy.base.MyApplication;

public class StoragePaths {

    public static String filePrefix = "file_";
    public static final String filesDir = "/data/data/" + AppUtils.getPackageName(MyApplication.getInstance()) + "/files";
    public static final String cacheDir = "/data/data/" + AppUtils.getPackageName(MyApplication.getInstance()) + "/cache";
}
