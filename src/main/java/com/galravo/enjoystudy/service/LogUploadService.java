/*
 * Background service that zips the log directory and uploads the archive through LogUploader,
 * using credentials fetched from the osstoken endpoint. launch and shutdown keep the starting
 * intent in a static field so the service can be stopped later. onStart creates a handler and,
 * when the log path is not an existing directory, starts a worker thread that zips it. The thread
 * posts message 11 to continue or 0 to stop. Message 11 requests credentials with flag 1, and
 * handleResult passes them to LogUploader before uploading the zip file.
 */
package com.galravo.enjoystudy.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravo.enjoystudy.base.BaseHttpRequestService;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceParams;
import unnamed.LogUploader;
import unnamed.LogUtil2;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.ZipUtils;

public class LogUploadService extends BaseHttpRequestService {
	
	private MyApplication app;

    /**
     * Set only by launch. Message 0 and shutdown stop the service through it, so both do nothing
     * when the service was started another way.
     */
    private static Intent serviceIntent = null;

	private DeviceParams requestParams = new DeviceParams(MyApplication.getInstance());

    public static void launch(Context context) {
    	serviceIntent = new Intent(context, LogUploadService.class);
        context.startService(serviceIntent);
    }


    public static void shutdown(Context context) {
        if (serviceIntent != null){
        	context.stopService(serviceIntent);
        }
    }

	private Handler handler ;
	
	private Thread uploadThread ;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.info("LogUploadService", "onCreate----");
        app= (MyApplication) this.getApplication();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil2.info("TAG", "onStartCommand---");
        // Created on the thread that calls onStart, which is the main thread. Messages posted from
        // the worker thread are therefore handled there, and the token request starts from it.
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 11 means a non-empty zip exists. An IOException from the next step is
				// only printed.
				case 11:
					try {
						onFileUploaded();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;

				case 0:
					if(serviceIntent!=null){
	                	app.stopService(serviceIntent);
	                }
					break;
				}
			}
        	
        };
        // When the log path is an existing directory, the service stops here; otherwise the upload
        // thread starts.
        File file = new File(StaticLogUtils.logDir);
        if (file != null && file.isDirectory()) {
            this.stopSelf();
            return;
        } else {
            startUploadTask();
        }
    }

    private void startUploadTask(){
        LogUtil2.info("TAG", "startTask---");
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
				LogUtil2.info("upload", "StaticLogUtils.sync_file---LOG_FILE_PATH：" + StaticLogUtils.logDir);
				LogUtil2.info("upload", "StaticLogUtils.sync_file---LOG_ZIP_FILE_PATH：" + StaticLogUtils.zipFilePath);

					// The list holds only the log directory path.
					Collection<String> file_list = new ArrayList<String>();
                	file_list.add(StaticLogUtils.logDir);
                	// Zipping and the size check run under StaticLogUtils.lock, so other code that
                	// synchronizes on that lock is held off until both finish. An empty zip posts
                	// message 0 and ends the thread.
                	synchronized (StaticLogUtils.lock) {
						ZipUtils.zipFiles(file_list, StaticLogUtils.zipFilePath);
						if (StaticLogUtils.getZipFileSize() <= 0){//空文件不上传
							handler.sendEmptyMessage(0);
							return;
						}
					}
					handler.sendEmptyMessage(11);

				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
            }
        });

        uploadThread.start();
    }

    public void onFileUploaded() throws IOException{
    	requestOssToken();
    }
    
    /**
     * Flag 1 matches the case in handleResult that reads the credentials.
     */
    public void requestOssToken(){
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = requestParams.toBundle();
		String url = host + "/v3/common/ali/osstoken";
		Handler handler = getDefaultNetworkHandler();
		request.requestPost(url,
				1, bundle, null, handler);
	}

    /**
     * 封装的网络请求结果的回调
     *
     */
    @Override
    protected void handleResult(BaseResult baseResult, int flag, String url,
    							String jsonResult, boolean fromCache) {
    	try {
    		JSONObject jsonBase = new JSONObject(jsonResult);
    		switch (flag) {
    		case 1:
    			// Credentials are read with opt getters, so missing fields become empty strings or
    			// 0 instead of throwing. A missing data object or a non-200 status stops the
    			// service.
    			if (jsonBase.optInt("status") == 200) {
    				JSONObject data = new JSONObject(jsonResult).optJSONObject("data");
    				if(data != null){
    					String assessKeyID = data.optString("assessKeyID");
    	    			String assessKeyIDSecret = data.optString("assessKeyIDSecret");
    	    			String securityToken = data.optString("securityToken");
    	    			long expirationTime = data.optLong("expirationTime");
    	    			LogUploader.updateCredentials(assessKeyID, assessKeyIDSecret, securityToken, expirationTime);
    	    			// The upload relies on the credentials just set, so updateCredentials must
    	    			// run first.
    	    			LogUploader.uploadLogFile(StaticLogUtils.zipFilePath);
    				} else {
    		    		stopSelf(); 
					}
    			} else {
    	    		stopSelf(); 
    	    	}
					
    			break;
                default:
                    break;
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		stopSelf();
    	}

    }
	    
    @Override
    public void onDestroy() {
    	LogUtil2.info("LogUploadService", "onDestroy----");
        super.onDestroy();
    }

}
