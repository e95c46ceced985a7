// Build helper: unzips each AAR of a folder (Maven puts no AAR on a class path) to OUT/aar/NAME/,
// and the classes of its classes.jar and libs/*.jar to CLASSES. Run as: java UnpackAars.java AARDIR OUT CLASSES
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class UnpackAars {
	public static void main(String[] args) throws IOException {
		File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
		// listFiles gives null when the first argument is not a readable folder, and then nothing
		// is unpacked.
		if (aars == null) return;
		Path out = Paths.get(args[1], "aar"), classes = Paths.get(args[2]);
		for (File aar : aars) {
			Path dir = out.resolve(aar.getName().replaceAll("\\.aar$", ""));
			Path stamp = dir.resolve(".stamp");
			// The empty .stamp is written only after a whole AAR is unpacked. An AAR no newer than
			// its stamp is skipped, and an AAR that failed midway has no stamp, so it is unpacked
			// again on the next run.
			if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() >= aar.lastModified()) continue;
			try (ZipInputStream zin = new ZipInputStream(new FileInputStream(aar))) {
				for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
					if (e.isDirectory()) continue;
					byte[] data = readAll(zin);
					write(dir, e.getName(), data);
					// Only classes.jar and jars lying directly under libs/ are unpacked, so
					// libs/a/b.jar is not. Every AAR writes into the one CLASSES folder, so a
					// class of the same name from a later AAR replaces the earlier file.
					if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) unjar(data, classes);
				}
			}
			Files.write(stamp, new byte[0]);
		}
	}

	static void unjar(byte[] jar, Path to) throws IOException {
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(jar))) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
				// The manifest is skipped because every jar has one at this same path.
				if (!e.isDirectory() && !e.getName().equals("META-INF/MANIFEST.MF")) write(to, e.getName(), readAll(zin));
			}
		}
	}

	static void write(Path root, String name, byte[] data) throws IOException {
		Path p = root.resolve(name).normalize();
		// After normalize, a name such as "../x" resolves outside root. It is refused with an
		// IOException, which ends the whole run.
		if (!p.startsWith(root.normalize())) throw new IOException("entry leaves its folder: " + name);
		Files.createDirectories(p.getParent());
		Files.write(p, data);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read gives -1 at the end of the current zip entry, so each call reads exactly one entry.
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
