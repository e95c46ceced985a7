/*
 * Sets up a process-wide OSS client for sending zipped log files, with all state kept in static
 * fields. init must run first: it stores the application context, configures the client for
 * federation-token authentication and resolves the log bucket. updateCredentials then installs the
 * temporary token the client uses, and uploadLogFile pushes a file under a per-day key. Every way
 * an upload ends (success, failure, or an exception while setting it up) stops LogUploadService,
 * and only success clears the local log files.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.service.LogUploadService;

public class LogUploader {
	/**
	 * Stays null until init runs; the shutdown calls below are skipped while it is null.
	 */
	private static Context appContext;
	
	public  static OSSServiceProvider ossClient;	
	public  static String logKeyPrefix = "app/logs/student/";
	private static OSSBucket logBucket;
	
	public static void init(Context context) {
		appContext = context;
		OSSLog.enableLog();
		ossClient = OSSServiceProvider.getService();
		ossClient.setApplicationContext(context);
		ossClient.setGlobalDefaultHostId("app-log.sample.example");
		ossClient.setGlobalDefaultACL(AccessControlList.PRIVATE);
		ossClient.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
		try {
			// If the bucket lookup throws, the error is only printed and logBucket stays null for
			// later uploads.
			logBucket = ossClient.getOssBucket("sample-app-log");
		} catch (Exception e){
			e.printStackTrace();
		}
		// Gives the client the device clock as its current time, in whole seconds since the epoch.
		ossClient.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
	    ClientConfiguration conf = new ClientConfiguration();
	    conf.setConnectTimeout(30 * 1000); // 连接超时
	    conf.setSocketTimeout(30 * 1000); // socket超时
	    conf.setMaxConcurrentTaskNum(5); // 最大并发请求数
	    conf.setIsSecurityTunnelRequired(false);
	    ossClient.setClientConfiguration(conf);	
	}
	public static void updateCredentials(final String tempAK, final String tempSK, final String securityToken, final long expiration){
		// Does nothing before init has created the client.
		if(ossClient!= null) {
			try {
				// The getter returns the same token every time it is asked, so new credentials
				// take effect only by calling this method again.
				ossClient.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {

					@Override
					public OSSFederationToken getFederationToken() {
						return new OSSFederationToken(tempAK, tempSK, securityToken, expiration);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void uploadLogFile(String filePath){
		try {
			// The name is V, the app version, an underscore and an MD5 of the current millis,
			// device id and model; with version 2.1 it reads V2.1_ followed by the hash.
			String fileName = "V"+AppUtils.getVersionName(MyApplication.getInstance())+"_"+CryptoUtils.md5(System.currentTimeMillis()+AppUtils.getDeviceId(MyApplication.getInstance())+AppUtils.getDeviceModel());

			// Object key is the prefix, the date as yyyy-MM-dd, a slash and the name with .zip
			// appended.
			OSSFile bigfFile = ossClient.getOssFile(logBucket,  logKeyPrefix + DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd") +"/"+fileName+".zip");
			bigfFile.setUploadFilePath(filePath, "application/octet-stream");
			bigfFile.uploadInBackground(new  SaveCallback() {
				@Override
				public void onSuccess(String objectKey) {
					Log.d("UploadUtils", "[onSuccess] - " + objectKey + " upload success!");
					if(appContext != null){
						LogUploadService.shutdown(appContext);
					}
					StaticLogUtils.clearLogFiles();
				}

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					Log.d("UploadUtils", 
					         "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
				}

				@Override
				public void onFailure(String objectKey, OSSException ossException) {
					Log.e("UploadUtils", "[onFailure] - upload " + objectKey + " failed!\n" 
					         + ossException.toString());
					if(appContext != null){
						LogUploadService.shutdown(appContext);
					}
					ossException.printStackTrace();
				}
			});
		}catch (Exception e) {
			// Reached when setup fails before the upload starts, such as a null client when init
			// never ran; the service is still shut down.
			e.printStackTrace();
			if(appContext != null){
				LogUploadService.shutdown(appContext);
			}
		}
	}
}
