/*
 * Writes files and whole folder trees into one zip file. Each folder is walked recursively, so an
 * entry's name is the path below the given item, joined by "/". For example, a folder "a" that
 * holds b.txt gives the entry "a/b.txt". Paths that are neither a file nor a folder add nothing,
 * and empty folders get no entry.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	// the files and folders into one zip file; missing paths are left out
	public static void zipFiles(Collection<String> paths, String zipPath) throws IOException {
		File zip = new File(zipPath);
		// Creates the missing parent folders so that opening the output stream does not fail.
		if (zip.getParentFile() != null)
			zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (String path : paths)
				add(out, new File(path), "");
		} finally {
			// Closed in finally so that the zip is finished and the file handle is released even
			// when adding a file throws.
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File f, String prefix) throws IOException {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			// listFiles returns null for an unreadable folder, which is then skipped.
			if (children != null)
				for (File child : children)
					add(out, child, prefix + f.getName() + "/");
			return;
		}
		if (!f.isFile())
			return;
		out.putNextEntry(new ZipEntry(prefix + f.getName()));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the copy.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
