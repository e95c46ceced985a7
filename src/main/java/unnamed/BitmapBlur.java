package unnamed;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap (three passes approximate a gaussian), done in plain Java so it needs no
 * RenderScript.
 */
public class BitmapBlur {

	/**
	 * Returns a blurred bitmap. With canReuseInBitmap the source is blurred in place when it is
	 * mutable; otherwise a copy is blurred. A radius below 1 returns the source unchanged.
	 */
	public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
		if (source == null || radius < 1) {
			return source;
		}
		Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source
				: source.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null) {
			return source;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// One running-sum pass along rows (horizontal) or columns, from src into dst.
	private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			for (int i = -r; i <= r; i++) {
				int k = Math.min(Math.max(i, 0), len - 1);
				int c = src[start + k * step];
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16
						| (int) (g / count) << 8 | (int) (b / count);
				int out = src[start + Math.max(i - r, 0) * step];
				int in = src[start + Math.min(i + r + 1, len - 1) * step];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
