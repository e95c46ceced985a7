// Stand-in for the obfuscated bucket handle of the object-storage SDK behind LogUploader.
package unnamed;

public class dd {

	final String name;

	dd(String name) {
		this.name = name;
	}
}
