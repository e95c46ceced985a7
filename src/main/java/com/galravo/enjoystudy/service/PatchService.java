/*
 * Fetches a list of hot-fix patch files for the installed app version and downloads any that are
 * missing or out of date, then hands them to the application's patch manager. A start with flag 0
 * posts device parameters to a version-specific JSON URL, and the reply arrives in handleResult
 * through the base class's network handler. That reply either clears all patches, stops the
 * service, or collects the patches whose local copy under the external files directory is absent
 * or has a different length. The collected URLs are downloaded one by one in an AsyncTask, and
 * each saved path is added to the patch manager as soon as it lands. The service stops once the
 * task finishes.
 */
package com.galravo.enjoystudy.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.galravo.enjoystudy.base.BaseHttpRequestService;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DeviceParams;
import unnamed.LogUtil2;
import unnamed.RequestNetworkProxy;
import unnamed.UrlConfig;

/**
 * 请求补丁文件列表并下载补丁
 */
public class PatchService extends BaseHttpRequestService {

    private static final String TAG = "PatchService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, before the null-intent check, so the flag is reset even when
        // no work follows.
        MyApplication.getInstance().isLocked = false;
        // With no intent there is no flag to read, so the service stops itself and still returns
        // whatever the base class chooses.
        if (intent == null) {
            Log.e(TAG, "PatchService onStartCommand():intent is null");
            PatchService.this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // A missing "flag" extra defaults to 0, which is the patch-list request.
        int flag = intent.getIntExtra("flag", 0);
        handleFlag(flag);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void handleFlag(int flag) {
        // Only flag 0 does any work; any other flag neither requests anything nor calls stopSelf.
        switch (flag) {
            case 0: // 补丁列表请求
                requestPatchList();
                break;

            default:
                break;
        }
    }

    public void requestPatchList() {
        RequestNetworkProxy requestProxy = new RequestNetworkProxy(PatchService.this);
        Bundle bundle = new DeviceParams(PatchService.this).toBundle();
        // The list is per app version, e.g. version name "1.2.0" gives <patch
        // host>/patch-student-1.2.0.json.
        String url = UrlConfig.getInstance(this).getPatchHost() + "/patch-student-"
                + AppUtils.getVersionName(MyApplication.getInstance()) + ".json";
        Handler handler = getDefaultNetworkHandler();
        // handleResult treats flag 0 as the reply to this request and parses backStr as JSON.
        requestProxy.requestPost(url, 0, bundle, null, handler);
    }

    @Override
    protected void handleResult(BaseResult baseResult, int flag, String url, String backStr, boolean isSaveSQLite) {
        super.handleResult(baseResult, flag, url, backStr, isSaveSQLite);

        try {
            // Unparseable JSON throws JSONException, which is caught below and stops the service.
            JSONObject jsonBase = new JSONObject(backStr);
            switch (flag) {
                case 0: // 补丁列表请求
                    int status = jsonBase.optInt("status");
                    if (status != 200) {
                        PatchService.this.stopSelf();
                        break;
                    }
                    JSONObject jsonData = jsonBase.optJSONObject("data");
                    if (jsonData != null) {

                        // A value of 1 removes every installed patch and stops without
                        // downloading, even if a patchList is also present.
                        if (jsonData.optInt("isNeedClearAll") == 1) {
                            if (MyApplication.getInstance().patchManager != null) {
                                MyApplication.getInstance().patchManager.removeAllPatch();
                            }
                            PatchService.this.stopSelf();
                        } else {
                            // Keys are list indexes appended in rising order, so valueAt(0..n)
                            // returns the needed patches in their list order.
                            SparseArray<URL> patches = new SparseArray<URL>(1);
                            JSONArray jsonPatchs = jsonData.optJSONArray("patchList");
                            if (jsonPatchs != null) {
                                JSONObject json;
                                int size = jsonPatchs.length();
                                long length;
                                URL url_;
                                int i;
                                for (i = 0; i < size; i++) {
                                    json = jsonPatchs.getJSONObject(i);
                                    // optLong gives 0 when "length" is absent, so such an entry is
                                    // skipped only if an empty local file already exists at its
                                    // save path.
                                    length = json.optLong("length");
                                    // A malformed url throws MalformedURLException, which aborts
                                    // the whole loop and stops the service before any download
                                    // starts.
                                    url_ = new URL(json.optString("url"));
                                    if (needsDownload(url_, length)) {
                                        patches.append(i, url_);
                                    }
                                }
                                if (patches.size() > 0) {
                                    URL[] patchUrls = new URL[patches.size()];
                                    for (i = 0; i < patchUrls.length; i++) {
                                        patchUrls[i] = patches.valueAt(i);
                                    }
                                    // The download runs off the main thread, and the task's
                                    // onPostExecute stops the service.
                                    new PatchDownloadTask().execute(patchUrls);
                                } else {
                                    PatchService.this.stopSelf();
                                }
                            } else {
                                PatchService.this.stopSelf();
                            }
                        }
                    } else {
                        PatchService.this.stopSelf();
                    }

                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PatchService.this.stopSelf();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            PatchService.this.stopSelf();
        }
    }

    /**
     * 获取apatch保存路径
     */
    private String getPatchSavePath(URL url) {
        String urlPath = url.getPath();
        // The substring keeps the leading slash, e.g. path "/p/fix.apatch" gives "/fix.apatch", so
        // two URLs ending in the same file name share one save path.
        String apatch_name = urlPath.substring(urlPath.lastIndexOf("/"));
        String fileSavePath = MyApplication.getInstance().getExternalFilesDir(null) + apatch_name;
        LogUtil2.info(TAG, "fileSavePath=" + fileSavePath);
        return fileSavePath;
    }

    /**
     * 是否需要下载apatch
     *
     * @param length 服务器端apatch文件的长度
     */
    private boolean needsDownload(URL url, long length) {
        String path = getPatchSavePath(url);

        File file = new File(path);
        // File length is the only freshness check: a local file of 4096 bytes against a listed
        // length of 4100 is downloaded again.
        if (!file.exists() || !file.isFile() || file.length() != length) {
            //不存在、不是文件、长度不同
            return true;
        }
        return false;
    }

    class PatchDownloader {

        /**
         * Returns the saved path, or null on a null URL or any failure; null is later published
         * and ignored by addPatchToList.
         */
        public String download(URL url) {
            String fileSavePath = null;
            if (url == null) {
                return null;
            }

            fileSavePath = getPatchSavePath(url);

            InputStream input = null;
            OutputStream output = null;
            try {
                URLConnection conection = url.openConnection();
                conection.connect();
                // The body is copied in 1024-byte chunks into the save path, overwriting any
                // earlier file.
                input = new BufferedInputStream(url.openStream(), 8192);
                output = new FileOutputStream(fileSavePath);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any exception yields null; the finally block still closes whichever streams were
                // opened.
                Log.e(TAG, "Error: " + e.getMessage(), e);
                return null;
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }

            return fileSavePath;
        }

        /**
         * Close errors are swallowed so cleanup cannot replace the download's result.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Takes the patch URLs, publishes each saved path (or null) as progress, and returns a Long
     * that is always 0.
     */
    class PatchDownloadTask extends AsyncTask<URL, String, Long> {

        protected PatchDownloader downloader = new PatchDownloader();

        @Override
        protected Long doInBackground(URL... url) {
            return downloadAll(url);
        }

        /**
         * Downloads are sequential, and each result is published immediately so a patch is added
         * before the next download starts; cancellation is checked only after each file.
         */
        private Long downloadAll(URL... urls) {
            int len = urls.length;
            for (int i = 0; i < len; i++) {
                publishProgress(downloader.download(urls[i]));
                if (isCancelled()) {
                    break;
                }
            }
            return 0l;
        }

        @Override
        protected void onPostExecute(Long result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // onProgressUpdate runs on the main thread, so addPatch is called there rather than on
            // the worker.
            addPatchToList(progress);
        }

        private void addPatchToList(String... progress) {
            super.onProgressUpdate(progress);
            // A null path from a failed download, or a missing patch manager, skips the add.
            if (progress[0] != null && MyApplication.getInstance().patchManager != null) {
                try {
                    MyApplication.getInstance().patchManager.addPatch(progress[0]);
                    LogUtil2.debug(TAG, "apatch:" + progress[0] + " added.");
                } catch (IOException e) {
                    // A failed add is only logged; the remaining patches are still processed.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stops the service after the loop ends, whether the individual downloads succeeded or
         * failed.
         */
        private void onDownloadFinished(Long result) {
            super.onPostExecute(result);
            PatchService.this.stopSelf();
        }
    }

}
