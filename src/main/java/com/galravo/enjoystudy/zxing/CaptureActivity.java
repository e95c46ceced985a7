/*
 * Provides a QR scanning screen that reads codes from the live camera or from an image picked
 * through the media store, then routes the decoded text. The camera opens in initCamera once the
 * preview surface exists, which hasSurface and the SurfaceHolder callbacks track, and that creates
 * a ScanHandler bound to this activity; onPause quits the handler and closes the camera.
 * handleDecode repairs the text's encoding and dispatches on its pattern: share links are
 * decrypted into ids and open their screens, teacher links first go through an online check whose
 * reply arrives in updateUi with flag 0, other web links open in WebViewActivity, and anything
 * else shows a dialog. A picked image is decoded on a background thread and returned to the caller
 * with result code 300.
 */
package com.galravo.enjoystudy.zxing;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import unnamed.RequestNetworkProxy;
import unnamed.DesDecryptor;
import unnamed.DialogUtils;
import unnamed.DensityUtil;
import unnamed.ActivityLauncher;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.CameraManager;
import unnamed.ScanHandler;
import unnamed.InactivityTimer;
import unnamed.BitmapLuminanceSource;
import unnamed.UriPathUtils;

public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	protected ViewfinderView viewfinderView;
    protected View scanLineView;
	/**
	 * Non-null only between initCamera and onPause. onPause nulls it so the next resume builds a
	 * fresh handler.
	 */
	protected ScanHandler handler;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. It lets onResume open the camera at
	 * once when the preview surface survived the pause.
	 */
	protected boolean hasSurface;
	/**
	 * Reset to null on every onResume, together with characterSet, before being passed to a new
	 * ScanHandler.
	 */
	protected Vector<BarcodeFormat> decodeFormats;
	protected String characterSet;
	protected InactivityTimer inactivityTimer;
	protected MediaPlayer beepPlayer;
	/**
	 * Recomputed on each onResume and false whenever the ringer is not in normal mode.
	 */
	protected boolean playBeep;
	protected boolean vibrate;
	protected String imagePath;
	/**
	 * Holds the last bitmap decoded by decodeQrFromFile, or null if the file could not be read as
	 * an image.
	 */
	protected Bitmap scanBitmap;
	protected boolean decodeEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout inflation is wrapped so that an OutOfMemoryError is printed instead of
		// propagated.
		try{
		setContentView(R.layout.mo_scanner_main);
		}catch(OutOfMemoryError e){
             e.printStackTrace();
		}
		setNaviHeadTitle("扫一扫");
		setNaviLeftBackButton();

		// The ARGB value gives a black toolbar with alpha 0xaa, so the camera preview shows
		// through.
		mToolbar.setBackgroundColor(0xaa000000);
		mToolbar.setNavigationIcon(R.drawable.back_icon);
		mToolbar.setTitleTextColor(0xffffffff);


		// Initialised before onResume, onPause and initCamera call CameraManager.getInstance().
		CameraManager.init(this.getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.mo_scanner_viewfinder_view);
		AsyncImgLoadEngine.getInstance().loadImageRes(viewfinderView, R.drawable.sys_bg);
		scanLineView = findViewById(R.id.scanLine);

        final int f = DensityUtil.dip2px(this,180);
        final int t = DensityUtil.dip2px(this,370);
		// The scan line keeps a fixed x offset of (screen width - 200dp) / 2 and sweeps y from
		// 180dp to 370dp in 2 seconds, repeated 1000 times. For example, a 1080px screen at
		// density 3 gives (1080 - 600) / 2 = 240px.
		int s = (MyApplication.getInstance().getScreenWidth() - DensityUtil.dip2px(this,200)) / 2;

        TranslateAnimation ani = new TranslateAnimation(s,s,f,t);
        ani.setDuration(2000);
        ani.setRepeatCount(1000);
        scanLineView.startAnimation(ani);

		initViews();

		hasSurface = false;
		// Created once here; handleDecode calls onActivity on it and onDestroy shuts it down.
		inactivityTimer = new InactivityTimer(this);
	}


	private void initViews() {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only request code 234 is handled. The returned image Uri is queried for its
			// file-path column.
			switch (requestCode) {
			case 234:
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(),
						proj, null, null, null);
				if (cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					imagePath = cursor.getString(column_index);
					// When the media store has no path in the DATA column, UriPathUtils resolves
					// one from the Uri instead.
					if (imagePath == null) {
						imagePath = UriPathUtils.getPathFromUri(
								getApplicationContext(), data.getData());
						Log.i("123path  Utils", "" + imagePath);
					}
					Log.i("123path", "" + imagePath);

				}
				cursor.close();
				// Decoding runs off the UI thread. On success it sets result code 300 with the
				// text in "result" and finishes.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Result result = decodeQrFromFile(imagePath);
						if (result == null) {
							Log.i("123", "   -----------");
							// A Looper is prepared so the Toast can be shown from this worker
							// thread. Looper.loop then blocks the thread from this point on.
							Looper.prepare();
							Toast.makeText(getApplicationContext(), "图片格式有误",
									Toast.LENGTH_SHORT).show();
							Looper.loop();
						} else {
							Log.i("123result", result.toString());
							String recode = fixEncoding(result.toString());
							Intent data = new Intent();
							data.putExtra("result", recode);
							setResult(300, data);
							CaptureActivity.this.finish();

						}

					}
				}).start();
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 扫描二维码图片的方法
	 */
	protected Result decodeQrFromFile(String path) {
		Result rs = null;
		// An empty or null path returns null without touching the file system.
		if (TextUtils.isEmpty(path)) {
			return rs;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true; // 先获取原大小
		scanBitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// The sample size is the image height divided by 200, truncated. A 1000px-tall image gives
		// 5; a 150px-tall image gives 0, which is raised to 1 so the image loads at full size.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		scanBitmap = BitmapFactory.decodeFile(path, options);
		// The second decode returns null for files BitmapFactory cannot read, and the method then
		// returns null.
		if (scanBitmap == null) { // not a picture the decoder can read
			return rs;
		}
		// The bitmap is converted to luminance, binarised with HybridBinarizer and read as a QR
		// code with a UTF-8 hint. If no code is found, or the checksum or format is bad, the
		// exception is printed and null is returned, just as for an unreadable file.
		BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(
				source));
		QRCodeReader reader = new QRCodeReader();
		try {
			rs = reader.decode(bitmap1, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}

		return rs;

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.mo_scanner_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists the camera opens now. Otherwise this activity registers as
		// the holder callback, and surfaceCreated opens it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Must run after playBeep is set, because initBeep builds the player only when the beep is
		// enabled.
		initBeep();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the camera driver is closed.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	protected void initCamera(SurfaceHolder surfaceHolder) {
		// If opening the camera throws, the method returns without creating a handler, so the
		// screen shows no live scanning.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new ScanHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a second initCamera call if the callback fires again while a surface is
		// already recorded.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {

	}

	public void handleDecode(Result result, Bitmap barcode)
			throws NumberFormatException {
		// Every decode resets the inactivity timer and gives sound and vibration feedback before
		// any routing.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String recode = fixEncoding(result.toString());

		// The course id comes from the decrypted "param" value with the "classcourseID=" prefix
		// removed. For example, "classcourseID=42" becomes 42. A decryption or parse failure shows
		// the retry dialog and keeps the scanner open.
		if (recode.contains("app/share/course/")) {
			Intent i = new Intent(this, CourseReportActivity.class);
			String s = StringUtil.getUrlParam(recode, "param");
			try {
				String val = DesDecryptor.decrypt(s);

				long classCourseID = Long.parseLong(val.replace(
						"classcourseID=", ""));
				i.putExtra("typeCourse", 2);
				i.putExtra("classCourseID", classCourseID);
				startActivity(i);
				finish();
			} catch (Exception e1) {
				e1.printStackTrace();
				DialogUtils.showCustomDialog(CaptureActivity.this, "提示", "无法识别扫到的二维码，请重试", "","知道了", "",true, null, null);
			}
		}else if(recode.contains("app/share/teacher/")){

			// The teacher id is parsed the same way, but the screen is not opened here;
			// checkTeacherOnline sends a request, and updateUi decides what happens next.
			String s = StringUtil.getUrlParam(recode, "param");
			try {
				String val = DesDecryptor.decrypt(s);
				long teacherId = Long.parseLong(val.replace("teacherID=", ""));
				checkTeacherOnline(teacherId);
			} catch (Exception e1) {
				e1.printStackTrace();
				DialogUtils.showCustomDialog(CaptureActivity.this, "提示", "无法识别扫到的二维码，请重试", "","知道了", "",true, null, null);
			}

		}else if(recode.contains("m.studyapp.example/group/add")){
			String filedVal = StringUtil.getUrlParam(recode, "param");
			// groupId is used only after a successful parse. On failure the method shows the
			// dialog and returns before launching anything.
			long groupId = 0;
			try {
				String val = DesDecryptor.decrypt(filedVal);
				groupId = Long.parseLong(val.replace("groupID=", ""));
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.showCustomDialog(CaptureActivity.this, "提示", "无法识别扫到的二维码，请重试", "","知道了", "",true, null, null);
				return;
			}
			ActivityLauncher.openGroupQRCodeSuccess(this, groupId);

			// After the group success screen opens, a broadcast asks the main tab screen to switch
			// to tab index 1.
			Intent switchTabIntent = new Intent();
			switchTabIntent.setAction("action.maintab.choose");
			switchTabIntent.putExtra("tabIndex", 1);
			sendBroadcast(switchTabIntent);
			finish();
		} else if ((recode.startsWith("http://")&&!recode.contains("weixin")&&!recode.contains("qq"))
				|| (recode.startsWith("https://")&&!recode.contains("weixin")&&!recode.contains("qq"))) {
	        Intent webViewIntent = new Intent(CaptureActivity.this, WebViewActivity.class);
        	String url = recode;
        	webViewIntent.putExtra("load_url", url);
        	startActivity(webViewIntent);
        	finish();
		}else{
			 DialogUtils.showCustomDialog(CaptureActivity.this, "提示", "无法识别扫到的二维码，请重试", "","知道了", "",true, null, null);
		}
	}

	protected void initBeep() {
		// The player is built only once per activity and only while the beep is enabled.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// The player is prepared synchronously at 10% volume. An IOException nulls
				// beepPlayer, so playBeepAndVibrate then skips the sound.
				beepPlayer.setVolume(0.10f, 0.10f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	protected void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	protected String fixEncoding(String str) {
		// Returns an empty string if a charset is unsupported.
		String formart = "";
		try {
			// When every character fits ISO-8859-1, the string's bytes are reinterpreted as
			// GB2312; otherwise the text is returned unchanged. Pure ASCII such as "abc" passes
			// through both charsets as "abc".
			boolean ISO = Charset.forName("ISO-8859-1").newEncoder()
					.canEncode(str);
			if (ISO) {
				formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
				Log.i("1234      ISO8859-1", formart);
			} else {
				formart = str;
				Log.i("1234      stringExtra", str);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return formart;
	}

	protected final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding on completion lets the next start() replay the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Posts the teacher id with flag 0 and without an attached auth id. The progress bar shown
	 * here is hidden in updateUi.
	 */
	public void checkTeacherOnline(long teacherId){

		RequestNetworkProxy request = new RequestNetworkProxy(CaptureActivity.this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = host
					+  "/v3/student/teacher/isoffline";

		request.setNeedAttachedAuthId(false);
		bundle.putString("teacherID", ""+teacherId);
		showProgressBar();
		request.requestPost(url, 0, bundle, null, handler);

	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult,boolean isCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult,isCache);
		hideProgressBar();
		// An empty response body leaves the screen as it is.
		if (!TextUtils.isEmpty(jsonResult)) {
			try {
				JSONObject json = new JSONObject(jsonResult);

				switch (flag) {
				case 0:
    // Any status other than 200 shows the server's "message" as a toast.
    int  statusCheckOnline = json.optInt("status");
			if (statusCheckOnline == 200) {
                JSONObject mataDataCheckOnline =  json.optJSONObject("data");
                int offLine =   mataDataCheckOnline.optInt("isOffline");

                // An isOffline value of 1 shows a dialog, and confirming it dismisses the dialog
                // taken from the view tag and closes the scanner.
                if(offLine == 1){

                	DialogUtils.showFollowDialog(this,"提示", "您查看的教师主页已经下线，暂时无法查看", "确定", "", new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Dialog dialogs = (Dialog) v.getTag();
    						if (dialogs != null) {
    							dialogs.dismiss();
    						}
    						CaptureActivity.this.finish();
    					}
    				}, null);

                }else{


				// The teacher id is read back from the url's teacherID parameter. If
				// Long.parseLong throws, the exception is swallowed and the scanner stays open.
				String id = StringUtil.getUrlParam(url, "teacherID");
				try {
					long teacherId  = Long.parseLong(id);
					ActivityLauncher.openTeacherDetail(CaptureActivity.this,
							teacherId);
					finish();
				} catch (NumberFormatException e1) {

				}

             }
    }
    else {
	showToast(json.optString("message"));
			}

					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		// Logs the back click with type "0"; the long-dynamic subclass logs type "1".
		StaticLogUtils.logEventWithParam(this, "qr_code", "back_click","type", "0");
		super.onLeftNaviBtnClick(v);
	}

}
