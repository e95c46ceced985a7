// Stand-in for the obfuscated credential provider interface of the object-storage SDK behind LogUploader.
package unnamed;

public interface cz {

	cs a();
}
