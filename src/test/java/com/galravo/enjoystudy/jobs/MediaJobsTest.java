/*
 * Robolectric tests that drive the app's picture, QR-code, gallery and map flows end to end, from
 * a QR code found inside a previewed image to a camera frame built pixel by pixel, a gallery pick
 * and a location sent in chat. Before each test the user is logged in and a MessageActivity is
 * started as the host, from which previews and chats are launched. The activity each step opens is
 * read from the intent the previous one started and is then started explicitly with TestSupport.
 * QR bitmaps are made with ZXing. Gallery.files is static, so its paths stay between tests unless
 * a test clears them.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.easemob.chat.EMMessage;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.AlbumGridActivity;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.message.MessageActivity;
import com.galravo.enjoystudy.chat.BaiduMapActivity;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.photo.MediaChoseActivity;
import com.galravo.enjoystudy.vo.AlbumVO;
import com.galravo.enjoystudy.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.CameraManager;
import unnamed.ChatUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR codes, photos, albums and maps. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	/**
	 * Launch origin for previews and chats; replaced before every test.
	 */
	private MessageActivity host;

	/**
	 * Login and the city check complete before the host starts, so the host opens as a logged-in
	 * user.
	 */
	@Before
	public void logIn() throws Exception {
		TestSupport.login();
		TestSupport.checkCity();
		host = TestSupport.start(MessageActivity.class, null);
	}

	/**
	 * Renders the ZXing matrix into row-major ARGB pixels (index y*size+x): set modules become
	 * opaque black, the rest opaque white; size 300 gives 90000 pixels.
	 */
	private static Bitmap qr(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] px = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) px[y * size + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
		}
		return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Previews a single path at position 0, then starts the PhotoViewActivity from the intent the
	 * host launched.
	 */
	private PhotoViewActivity preview(String path) {
		ActivityLauncher.showImagePreview(host, new ArrayList<String>(Collections.singletonList(path)), 0, false, false, false);
		return TestSupport.start(PhotoViewActivity.class, TestSupport.nextStarted(host));
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals the given text exactly;
	 * returns null when no view in the tree matches.
	 */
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
		// The image is served by TestSupport's local server, and a single picture makes the page
		// counter read 1/1.
		PhotoViewActivity photos = preview("http://127.0.0.1:" + TestSupport.server().port() + "/img/p1.png");
		assertEquals("1/1", ((TextView) photos.findViewById(R.id.pageStateTxt)).getText().toString());
		photos.findViewById(R.id.ctrlBtn).performClick();
		// Saving finishes only after pending work runs, so the toast is read after settle.
		TestSupport.settle();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodeInAPictureOpensItsLink() throws Exception {
		// The QR code is written as a 300-pixel PNG into the app's files directory, and the
		// preview is opened on that file's absolute path.
		String link = "http://127.0.0.1:" + TestSupport.server().port() + "/m/qr-page";
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			qr(link, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhotoViewActivity photos = preview(file.getAbsolutePath());
		// Long-pressing the photo opens an options dialog, and the scan entry is found by its
		// label rather than by id.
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

	/**
	 * Opens the scanner from the home tab's title bar, as the surface comes up, then shows the camera one preview
	 * frame holding the code. The phone is on silent: the beep's raw-resource descriptor can't be closed on this
	 * JVM without --add-opens java.base/java.io.
	 */
	private static CaptureActivity scanWithCamera(String text) throws Exception {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Searching from the parent of lv_home confines the naviBar lookup to the home tab's
		// layout.
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, null);
		View home = (View) main.findViewById(R.id.lv_home).getParent();
		((Toolbar) home.findViewById(R.id.naviBar)).getMenu().performIdentifierAction(R.id.navi_right, 0);
		Intent opened = TestSupport.nextStarted(main);
		assertEquals(CaptureActivity.class.getName(), opened.getComponent().getClassName());
		CaptureActivity scan = TestSupport.start(CaptureActivity.class, opened);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.mo_scanner_preview_view);
		// Robolectric's fake holder never fires surfaceCreated on its own, so every registered
		// callback is invoked by hand before the camera is read below.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		// The camera sits in a private field of the CameraManager singleton and is read by
		// reflection to get its preview size and shadow.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.getInstance());
		Camera.Size size = camera.getParameters().getPreviewSize();
		Rect box = CameraManager.getInstance().getFramingRectInPreview();
		// Preview frames are YUV with a luminance byte per pixel plus half as many chroma bytes,
		// so 640x480 gives 307200+153600=460800 bytes; filling with 0xff makes the whole image
		// white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		// A square code fits the framing rectangle at its shorter side: a 400x300 box gives side
		// 300.
		int side = Math.min(box.width(), box.height());
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the luminance plane is written: a dark module at (x, y) zeroes byte
				// (box.top+y)*width+box.left+x, so with width 640, top 10 and left 20 the corner
				// module is byte 6420.
				if (code.get(x, y)) frame[(box.top + y) * size.width + box.left + x] = 0;
			}
		}
		// Hands the single frame to the preview callback; settle lets the decode and whatever it
		// starts run.
		shadowOf(camera).invokePreviewCallback(frame);
		TestSupport.settle();
		return scan;
	}

	@Test
	public void cameraScanOfALinkOpensItsPage() throws Exception {
		String link = "http://127.0.0.1:" + TestSupport.server().port() + "/m/scan-page";
		CaptureActivity scan = scanWithCamera(link);
		Intent web = TestSupport.nextStarted(scan);
		assertNotNull(web);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(link, web.getStringExtra("load_url"));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void cameraScanOfUnknownTextSaysItCannotBeRead() throws Exception {
		// Text that is not a link starts nothing and shows a dialog instead.
		CaptureActivity scan = scanWithCamera("just some words");
		assertNull(TestSupport.nextStarted(scan));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(withText(dialog.getWindow().getDecorView(), "无法识别扫到的二维码，请重试"));
	}

	/** The device gallery: MediaStore's images are the files given. */
	public static class Gallery extends ContentProvider {
		/**
		 * Paths returned by every query, in insertion order; shared by all instances and tests.
		 */
		static final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String f : files) c.addRow(new Object[] {f});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a PNG type.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opens a chat with userId from the host after logging the chat user in; settle lets that
	 * login finish before the chat is launched.
	 */
	private ChatActivity chatWith(String userId) {
		// the chat stand-in lives as long as the JVM; a session left by another test is ended first
		com.easemob.chat.EMChatManager.getInstance().logout();
		ChatUtils.autoLoginChat(host);
		TestSupport.settle();
		ActivityLauncher.openChatWithTypeAndMobile(host, userId, null, 1, false);
		return TestSupport.start(ChatActivity.class, TestSupport.nextStarted(host));
	}

	@Test
	public void pickedGalleryPhotosAreSentInTheChat() throws Exception {
		// The picture is a 60-pixel QR image only because qr() is a ready way to produce a valid
		// PNG.
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery1.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			qr("photo", 60).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.files.add(photo.getAbsolutePath());
		// Registering under the authority "media" routes MediaStore content URIs to Gallery.
		Robolectric.buildContentProvider(Gallery.class).create("media");

		ChatActivity chat = chatWith("204");
		chat.findViewById(R.id.btn_picture).performClick();
		Intent pickIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picker is started on a copy of the intent the chat launched for a result.
		MediaChoseActivity picker = TestSupport.start(MediaChoseActivity.class, new Intent(pickIntent));
		picker.findViewById(R.id.checkimages).performClick();
		// The button label shows one selected picture out of a limit of nine.
		clickText(picker, "完成(1/9)");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not pass results between activities, so the picker's result is handed
		// to the chat by hand.
		shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		TestSupport.settle();
		EMMessage sent = chat.conversation.getLastMessage();
		assertEquals(EMMessage.Type.IMAGE, sent.getType());
		assertEquals(EMMessage.Status.SUCCESS, sent.status);
	}

	@Test
	public void locationIsSentFromTheMapAndOpensFromTheMessage() {
		// Confirming on the map's right bar button sends the current location without any map
		// interaction.
		ChatActivity chat = chatWith("202");
		chat.findViewById(R.id.btn_location).performClick();
		Intent mapIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		BaiduMapActivity map = TestSupport.start(BaiduMapActivity.class, mapIntent);
		map.onRightNaviBtnClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		shadowOf(chat).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		TestSupport.settle();
		EMMessage sent = chat.conversation.getLastMessage();
		assertEquals(EMMessage.Type.LOCATION, sent.getType());
		assertEquals(EMMessage.Status.SUCCESS, sent.status);

		// Clicking the address shown in the location message opens the map at latitude 39.9151
		// with a single overlay and no send text, so the map is only viewed.
		clickText(chat, "北京市东城区东华门街道");
		Intent view = TestSupport.nextStarted(chat);
		assertEquals(BaiduMapActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(39.9151, view.getDoubleExtra("latitude", 0), 1e-6);
		BaiduMapActivity shown = TestSupport.start(BaiduMapActivity.class, view);
		assertEquals(1, ((MapView) shown.findViewById(R.id.bmapView)).getMap().getOverlays().size());
		assertFalse(TestSupport.texts(shown).contains("发送"));
	}

	/**
	 * On failure, the assertion message lists every text in the activity.
	 */
	private static void clickText(Activity activity, String text) {
		View v = withText(activity.getWindow().getDecorView(), text);
		assertNotNull(TestSupport.texts(activity), v);
		v.performClick();
	}

	@Test
	public void photoChosenBeforeShowsInTheAlbumStrip() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album-strip.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			qr("strip", 60).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> chosen = new ArrayList<String>(Collections.singletonList(photo.getAbsolutePath()));
		// The grid opens on album 相机 with the file already in select_paths, so the strip is filled
		// without any click.
		AlbumGridActivity grid = TestSupport.start(AlbumGridActivity.class, new Intent().putExtra("select_album", new AlbumVO("相机")).putExtra("select_paths", chosen));
		ViewGroup strip = (ViewGroup) grid.findViewById(R.id.selectLayout);
		// The strip's first child holds the thumbnail for that chosen path.
		ImageView thumb = (ImageView) strip.getChildAt(0).findViewById(R.id.photoview);
		// the loaded picture replaces the placeholder
		assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPickedFileThatIsNoPictureSaysSoInTheScanner() throws Exception {
		// By default Robolectric's BitmapFactory yields a bitmap for any bytes; turning that off
		// makes the text file fail to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not-a-picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a picture".getBytes("UTF-8"));
		}
		// Cleared first so the provider's only row is the text file, whatever earlier tests added.
		Gallery.files.clear();
		Gallery.files.add(file.getAbsolutePath());
		Robolectric.buildContentProvider(Gallery.class).create("media");
		CaptureActivity scan = TestSupport.start(CaptureActivity.class, null);
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The shadow must record a started request before receiveResult can deliver to it; Gallery
		// ignores the id in the returned URI.
		scan.startActivityForResult(pick, 234);
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		TestSupport.settle();
		assertTrue(ShadowToast.showedToast("图片格式有误"));
	}
}
