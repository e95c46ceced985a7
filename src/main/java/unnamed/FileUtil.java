package unnamed;

import java.io.File;

public class FileUtil {

	// a file, or a folder with all it holds
	public static void deleteFile(File file) {
		if (file == null || !file.exists())
			return;
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children)
					deleteFile(child);
		}
		file.delete();
	}

	public static void deleteFile(String path) {
		if (path != null)
			deleteFile(new File(path));
	}
}
