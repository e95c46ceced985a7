/*
 * Base type with no-op hooks: it loads no bitmap or typeface and supports no MIME type, so
 * subclasses override what they serve.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public abstract class ResourceProvider {
	public Bitmap loadBitmap(String resourceRef) {
		return null;
	}

	public boolean supportsMimeType(String mime) {
		return false;
	}

	public Typeface loadTypeface(String fontFamily, int fontWeight, String fontStyle) {
		return null;
	}
}
