/*
 * Uploads a list of local image files to Qiniu and reports progress to an UploadListener.
 * uploadImages walks the paths in order, creating an upload token from the put policy when none
 * was given, giving each file a random key and handing it to an UploadManager. Each completion
 * stores the returned key by source path; once every path has one, the keys go to onUploadFinshed
 * in list order. A failed token or upload reports the path through onItemFailed and sets stopped.
 */
package unnamed;

import android.content.Context;

import com.galravo.enjoystudy.qiniu.AuthException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUploader {
    public static String bucketName = "sample-bucket";
    public static String bucketDomain = bucketName + ".u.qiniudn.com";

    public boolean stopped = false;
    public ArrayList<String> imagePaths;
    public UploadListener listener = null;
    public String token = null;
    private boolean enabled = false;
    public Context context;
    public QiniuUploader(final Context ctx, final ArrayList<String> list, final UploadListener obs, final String token2) {
        this.imagePaths = list;
        this.listener = obs;
        this.context = ctx;
        this.token = token2;
    }

    /**
	 * 创建七牛上传凭证
	 * @return 七牛上传凭证，创建出现异常则返回null
	 */
    public  String createUploadToken() {
    	QiniuMac mac = new QiniuMac(QiniuConfig.ACCESS_KEY, QiniuConfig.SECRET_KEY);
    	QiniuPutPolicy putPolicy = new QiniuPutPolicy(QiniuUploader.bucketName);
        try {
			return putPolicy.createToken(mac);
		} catch (AuthException t) {
			t.printStackTrace();
		} catch (JSONException t) {
			t.printStackTrace();
		}
        return null;
                
    }
    public void startUpload(){
    	uploadImages(null);
    }
    public void uploadImages(final String prePath) {
        final Map<String, String> imgUrlMap = new HashMap<String, String>();
        // The size is read once, and stopped is checked only before each put, so a failure
        // reported by a completion can halt only puts not yet issued.
        final int len = imagePaths.size();
        stopped = false;
        for (int i = 0; i < len && !stopped; i++) {
        	// A token from the constructor, or one created on the first pass, is reused for every
        	// file.
        	if(token==null){
        		token  =createUploadToken();
        		if(token==null){
        			// The current path is reported as failed and the loop ends, so the remaining
        			// paths are never attempted.
        			listener.onItemFailed(imagePaths.get(i));
        			stopped = true;
        			break;
        		}
        	}
        	final String key;
        	if(prePath == null){
        		// Key is the prefix, a slash, the MD5 of the current millis, an underscore and the
        		// index, then .jpg; the index separates keys made in the same millisecond, as with
        		// millis_0 and millis_1. startUpload passes null, which selects the feedback
        		// prefix.
        		key= "feedback/"+CryptoUtils.md5(""+System.currentTimeMillis()+"_"+i)+".jpg";
        	}else{
        		 key= prePath+"/"+CryptoUtils.md5(""+System.currentTimeMillis()+"_"+i)+".jpg";
        	}
            listener.onUploadStart();
            final String path = imagePaths.get(i);
            // A new UploadManager is made for each file.
            final UploadManager upLoadManager = QiniuConfig.createUploadManager(context);
            upLoadManager.put(path, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String arg0, ResponseInfo arg1, JSONObject arg2) {
                    if (arg1.isOK()) {
                        // Keyed by source path, so duplicate paths share one entry and the count
                        // below never reaches the list size; paths must be distinct for the finish
                        // event to fire.
                        imgUrlMap.put(path,arg0);
                        listener.onItemFinished();
                        // 所有图片上传完毕
                        if (imgUrlMap.size() == imagePaths.size()) {
                            ArrayList<String> imgUrlList = new ArrayList<String>();
                            // Rebuilds the keys in the original list order rather than completion
                            // order.
                            for(String originPath:imagePaths){
                            	if(imgUrlMap.containsKey(originPath)){
                            		imgUrlList.add(imgUrlMap.get(originPath));
                            	}
                            }
                            listener.onUploadFinshed(imgUrlList);
                        }
                    } else {
                    	if(arg1 != null){
                    		String statusCode = arg1.error;
                    	}
                        listener.onItemFailed(path);
                        stopped = true;
                    }
                }
            }, null);
        }
    }
    
    public interface UploadListener{
    	public void onUploadStart();
    	public void onItemFinished();
    	public void onItemFailed(String path);
        public void onUploadFinshed(ArrayList<String> pathList);
    }
}
