package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * Luminance of a Bitmap, for decoding a code in a picture.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	// zxing's own ARGB to luminance conversion over the bitmap's pixels
	private final LuminanceSource pixelSource;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		pixelSource = new RGBLuminanceSource(width, height, pixels);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return pixelSource.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return pixelSource.getMatrix();
	}
}
