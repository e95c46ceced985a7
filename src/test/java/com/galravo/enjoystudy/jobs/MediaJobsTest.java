package com.galravo.enjoystudy.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.message.MessageActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ActivityLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** I QR codes and J photos, albums and maps. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	private MessageActivity host;

	@Before
	public void logIn() throws Exception {
		TestSupport.login();
		TestSupport.checkCity();
		host = TestSupport.start(MessageActivity.class, null);
	}

	private static Bitmap qr(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] px = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) px[y * size + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
		}
		return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
	}

	private PhotoViewActivity preview(String path) {
		ActivityLauncher.showImagePreview(host, new ArrayList<String>(Collections.singletonList(path)), 0, false, false, false);
		return TestSupport.start(PhotoViewActivity.class, TestSupport.nextStarted(host));
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void photoPreviewShowsAndSavesThePicture() {
		PhotoViewActivity photos = preview("http://127.0.0.1:" + TestSupport.server().port() + "/img/p1.png");
		assertEquals("1/1", ((TextView) photos.findViewById(R.id.pageStateTxt)).getText().toString());
		photos.findViewById(R.id.ctrlBtn).performClick();
		TestSupport.settle();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodeInAPictureOpensItsLink() throws Exception {
		String link = "http://127.0.0.1:" + TestSupport.server().port() + "/m/qr-page";
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			qr(link, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhotoViewActivity photos = preview(file.getAbsolutePath());
		photos.findViewById(R.id.photoview).performLongClick();
		TestSupport.settle();
		Dialog options = ShadowDialog.getLatestDialog();
		View scan = withText(options.getWindow().getDecorView(), "识别图中二维码");
		assertNotNull(scan);
		scan.performClick();
		Intent web = TestSupport.nextStarted(photos);
		assertNotNull(web);
		assertTrue(web.toUri(0), web.toUri(0).contains("qr-page"));
	}
}
