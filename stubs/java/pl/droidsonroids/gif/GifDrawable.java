// Stand-in for android-gif-drawable's GifDrawable (native decoder, Android-only): shows the first frame.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

/** Decodes the file's first frame with BitmapFactory; a file it cannot decode throws IOException. */
public class GifDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GifDrawable(String filePath) throws IOException {
		if (filePath == null || !new File(filePath).isFile()) {
			throw new IOException("no such file: " + filePath);
		}
		bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			throw new IOException("cannot decode " + filePath);
		}
	}

	public GifDrawable(File file) throws IOException {
		this(file == null ? null : file.getPath());
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws the single decoded frame scaled to the bounds; unlike the library's GifDrawable,
		// this stub never advances frames, so an animated GIF stays still.
		canvas.drawBitmap(bitmap, null, getBounds(), paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
