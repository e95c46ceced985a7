/*
 * Static helpers for loading, saving and reshaping Android bitmaps, with no state besides
 * constants. Decoding first reads only the bounds. sampleFor and computeSampleSize then pick a
 * power-of-two sample size so the picture is no bigger than needed and no side passes MAX_SIDE,
 * and only then is it decoded. An OutOfMemoryError there or in downloadBitmap becomes null. The
 * crop, round, circle, gray and tint transforms draw the source through a Canvas onto a new
 * ARGB_8888 bitmap.
 */
package com.galravo.enjoystudy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.DensityUtil;

public class BitmapUtil {

	/**
	 * Evaluated once when the class loads, so IMAGE_DIR is built from the external storage root as
	 * it was then.
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	// where saved pictures go
	private static final String IMAGE_DIR = SDCARD_ROOT + "/crazy_teacher/images/";

	// largest side a decoded picture keeps
	private static final int MAX_SIDE = 2048;

	/**
	 * Image server URL of the picture scaled and cut to w x h (image view parameters of the
	 * picture host). Local paths and empty URLs come back as they are.
	 */
	public static String getThumbnailUrl(String url, int w, int h) {
		// Only http or https URLs with a positive size are rewritten; null, local paths and a w or
		// h of zero or less come back unchanged.
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://")) || w <= 0 || h <= 0)
			return url;
		// The parameter is appended with & when the URL already has a query, else with ?; a URL
		// without a query at 100 x 80 gains ?imageView2/1/w/100/h/80.
		return url + (url.contains("?") ? "&" : "?") + "imageView2/1/w/" + w + "/h/" + h;
	}

	// ---- decoding

	// power of two that keeps both sides within MAX_SIDE, at least minSample
	public static int computeSampleSize(int width, int height, int minSample) {
		// Doubling stops once both sides fit: 5000 x 3000 with minSample 1 goes 1, 2, 4, since
		// 5000/2 = 2500 is still above 2048 and 5000/4 = 1250 is not.
		int sample = Math.max(1, minSample);
		while (width / sample > MAX_SIDE || height / sample > MAX_SIDE)
			sample *= 2;
		return sample;
	}

	private static int sampleFor(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		// Without a target box only the MAX_SIDE cap applies.
		if (maxWidth <= 0 || maxHeight <= 0)
			return computeSampleSize(width, height, 1);
		// Doubles only while the next halving still leaves both sides at or above the wanted box,
		// so the decode is not smaller than requested; 4000 x 3000 into 1000 x 1000 stops at 2,
		// because 4000/4 = 1000 passes but 3000/4 = 750 does not.
		while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight)
			sample *= 2;
		// The MAX_SIDE cap is applied to the already sampled size and multiplied in, so the result
		// stays a power of two; in the 4000 x 3000 case 2000 x 1500 needs no more and the answer
		// is 2.
		return computeSampleSize(width / sample, height / sample, 1) * sample;
	}

	/**
	 * Decodes a content or file uri no larger than needed for maxWidth x maxHeight. info gets the
	 * sample size, the file path when the uri is a file, and bNewSave when there is no file.
	 * An unreadable uri throws (FileNotFoundException when it is missing); callers catch it.
	 */
	public static Bitmap decodeUriBitmap(Context context, Uri uri, int maxWidth, int maxHeight, AsyncImgLoadEngine.BitmapInfo info)
			throws IOException {
		if (uri == null)
			return null;
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			opts.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// A non-positive width means the stream is not a decodable image, so null is returned.
			if (opts.outWidth <= 0)
				return null;
			opts.inSampleSize = sampleFor(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
			// The uri is opened again for the real decode because the bounds pass used up the
			// first stream.
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (info != null) {
				info.inSampleSize = opts.inSampleSize;
				info.bmp = bmp;
				// Only file uris have a path to record; any other scheme, such as content, is
				// flagged bNewSave.
				if ("file".equals(uri.getScheme())) {
					info.path = uri.getPath();
					info.bNewSave = false;
				} else {
					info.bNewSave = true;
				}
			}
			return bmp;
		} catch (OutOfMemoryError e) {
			// Running out of memory yields null instead of crashing, and the stream is closed
			// first.
			e.printStackTrace();
			if (in != null)
				in.close();
		}
		return null;
	}

	// bounded by the view, or by the screen while the view has no size yet
	public static Bitmap decodeUriForView(Context context, Uri uri, ImageView view, AsyncImgLoadEngine.BitmapInfo info)
			throws IOException {
		int w = view != null ? view.getWidth() : 0;
		int h = view != null ? view.getHeight() : 0;
		// A view that has not been laid out reports 0, so the screen size bounds the decode
		// instead.
		if (w <= 0 || h <= 0) {
			w = DensityUtil.getScreenWidth(context);
			h = DensityUtil.getScreenHeight(context);
		}
		return decodeUriBitmap(context, uri, w, h, info);
	}

	// the url is a drawable resource id
	public static Bitmap decodeLocalBitmap(Context context, String url, int maxWidth, int maxHeight, AsyncImgLoadEngine.BitmapInfo info)
			throws IOException {
		int resId;
		try {
			// The url must be a decimal resource id; anything else becomes an IOException, so
			// callers handle it like an unreadable file.
			resId = Integer.parseInt(url);
		} catch (NumberFormatException e) {
			throw new IOException("not a resource id: " + url);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		opts.inSampleSize = sampleFor(opts.outWidth, opts.outHeight, maxWidth, maxHeight);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId, opts);
		if (info != null) {
			info.inSampleSize = opts.inSampleSize;
			info.bmp = bmp;
		}
		return bmp;
	}

	public static Bitmap downloadBitmap(String url, ImageView view) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Thirty-second limits on connecting and reading bound how long a stalled server can
			// hold the calling thread.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	// ---- saving

	// JPEG under the app's picture folder; returns the path or null
	public static String saveBitmap(Bitmap bitmap, String name) {
		if (bitmap == null)
			return null;
		File dir = new File(IMAGE_DIR);
		if (!dir.exists())
			dir.mkdirs();
		// A name without .jpg or .png gets .jpg appended; the data is written as JPEG at quality
		// 90 either way and replaces any file of the same name.
		if (!name.endsWith(".jpg") && !name.endsWith(".png"))
			name = name + ".jpg";
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// saved as above, then shown to the gallery
	public static String saveBitmap(Activity activity, Bitmap bitmap, String name) {
		String path = saveBitmap(bitmap, name);
		// The media scanner broadcast makes the new file appear in the gallery; nothing is sent
		// when saving failed.
		if (path != null)
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
		return path;
	}

	// draws the view into a PNG file
	public static boolean saveViewAsImage(LinearLayout view, String path) {
		// A view that has not been measured has no size to draw, so false is returned and nothing
		// is written.
		if (view.getWidth() <= 0 || view.getHeight() <= 0)
			return false;
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			bmp.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ---- transforms

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		if (bitmap == null || scale <= 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// scaled to the given width, keeping the ratio
	public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == 0)
			return bitmap;
		// The ratio comes from the target width: 400 wide to 200 gives 0.5, applied to both sides.
		return scaleBitmap(bitmap, (float) width / bitmap.getWidth());
	}

	public static Bitmap scaleToWidth(Activity activity, Bitmap bitmap, int width) {
		return scaleBitmap(bitmap, width);
	}

	// fills w x h and cuts off what is left over, centred
	public static Bitmap cropToSize(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0)
			return bitmap;
		// The larger ratio makes the picture cover the whole target; for 800 x 400 into 200 x 200
		// the scale is 0.5 and the source rect is 400 x 400 at x = 200, y = 0, so the side strips
		// are dropped.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		int srcW = Math.min(bitmap.getWidth(), Math.round(w / scale));
		int srcH = Math.min(bitmap.getHeight(), Math.round(h / scale));
		int x = (bitmap.getWidth() - srcW) / 2;
		int y = (bitmap.getHeight() - srcH) / 2;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(bitmap, new Rect(x, y, x + srcW, y + srcH), new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// The default radius is a tenth of the shorter side, so 300 x 200 gets 20.
		return toRoundCorner(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		if (bitmap == null)
			return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the picture only where the rounded rectangle was painted, which leaves the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	// centre square cut to a circle, at most size across
	public static Bitmap toCircleBitmap(Bitmap bitmap, int size) {
		if (bitmap == null)
			return null;
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The diameter is the shorter side, or size when that is positive and smaller; 300 x 200
		// with size 100 takes the centre 200 x 200 square from x = 50 and scales it to 100.
		int d = size > 0 ? Math.min(size, side) : side;
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int x = (bitmap.getWidth() - side) / 2;
		int y = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(x, y, x + side, y + side), new Rect(0, 0, d, d), paint);
		return out;
	}

	/**
	 * With recycleSource true the source is recycled after drawing and must not be used
	 * afterwards.
	 */
	public static Bitmap toGrayBitmap(Bitmap bitmap, boolean recycleSource) {
		if (bitmap == null)
			return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		if (recycleSource)
			bitmap.recycle();
		return out;
	}

	// the picture multiplied by the colour, e.g. a pressed state
	public static Bitmap tintBitmap(Bitmap bitmap, int color) {
		if (bitmap == null)
			return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// MULTIPLY multiplies each pixel's channels by the colour's, so white areas take on the
		// colour and darker ones darken further.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}
}
