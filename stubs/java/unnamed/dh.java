// Stand-in for the obfuscated provider set-up of the 1.x object-storage SDK behind LogUploader.
package unnamed;

public class dh {

	static boolean initialized;

	public static void a() {
		initialized = true;
	}
}
