/*
 * Downloads APK files named in start intents, shows a progress notification per download, and
 * opens the package installer when one completes. onStart passes the url, id and name extras to
 * startDownload, which ignores ids already in downloadProgress, posts an ongoing notification and
 * queues the transfer on a two-thread pool. Worker threads write to a "zone" folder on external
 * storage and report progress (what 3), completion (what 2) and errors (what 4) as Messages to
 * ProgressHandler, which runs on the looper of the thread that ran onCreate. downloadProgress is
 * shared between those workers and the handler and maps each notification id to its last reported
 * percentage. On completion the handler starts the installer and the service stops itself.
 */
package com.galravo.enjoystudy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecommendAppService extends Service {
    /**
     * Set to the service in onCreate and used to build notifications in startDownload.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * One flag shared by all downloads; when true, each worker stops reading and deletes its
     * partial file instead of reporting completion.
     */
    private boolean cancelled = false;
    /**
     * At most two downloads run at once; further ones wait in the executor's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2); // 固定两个线程来执行任务
    /**
     * A key is present only while a download is active, which lets startDownload reject
     * duplicates; removing it on finish or error allows the same id to start again.
     */
    public Map<Integer, Integer> downloadProgress = new ConcurrentHashMap<Integer, Integer>();
    private ProgressHandler handler;
    /**
     * Overwritten by every status change, so it holds only the most recently built notification.
     */
    private Notification notification;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }


    //消息处理
    class ProgressHandler extends Handler {
        private Context context;

        public ProgressHandler(Looper loop, Context c) {
            super(loop);
            this.context = c;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Completion message: arg1 is the notification id, obj is the downloaded File
                    // and the data bundle carries "name".
                    case 2: // 下载完成
                        notification = new Notification.Builder(context)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentTitle(msg.getData().getString("name") + "下载完成")
                                .setContentText("100%")
                                .getNotification();
                        // The "done" notification is posted and then cancelled straight away, so
                        // the notification disappears and the installer screen is what remains.
                        notificationManager.notify(msg.arg1, notification);
                        downloadProgress.remove(msg.arg1);
                        notificationManager.cancel(msg.arg1);
                        //如果下载完后,自动安装
                        File file = (File) msg.obj;
                        // installApk also calls stopSelf on the service.
                        installApk(file, context);
                        break;

                    case 3:// 下载中
                        notification = new Notification.Builder(context)
                                .setSmallIcon(android.R.drawable.stat_sys_download)
                                .setContentTitle(msg.getData().getString("name") + "正在下载")
                                .setContentText(downloadProgress.get(msg.arg1) + "%")
                                .getNotification();
                        notificationManager.notify(msg.arg1, notification);
                        break;

                    // Error message: obj holds the text to show and arg1 the id whose entry and
                    // notification are cleared.
                    case 4: // 提示错误消息
                        Toast.makeText(context,
                                msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                        downloadProgress.remove(msg.arg1);
                        notificationManager.cancel(msg.arg1);
                        break;

                    // Unlike case 4, this branch leaves the notification in place.
                    default: // 提示错误消息
                        Toast.makeText(context,
                                msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                        downloadProgress.remove(msg.arg1);
                        break;
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // A missing "id" extra defaults to 0, so starts without ids share one notification and
            // one duplicate check.
            startDownload(intent.getStringExtra("url"), intent.getIntExtra("id", 0), intent.getStringExtra("name"));
            System.out.println("intent.getStringExtra(url):" + intent.getStringExtra("url") + "::" + intent.getStringExtra("name"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取通知管理器
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Bound to the looper of the thread running onCreate, the main thread for a service, so
        // handleMessage can show toasts and update notifications.
        handler = new ProgressHandler(Looper.myLooper(), RecommendAppService.this);
        this.context = this;
    }


    @Override
    public void onDestroy() {
        // shutdown stops new tasks from being accepted but lets queued and running downloads
        // continue.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * 开始下载
     *
     * @param down_url 文件url
     * @param id       下载通知id
     * @param name     应用名称
     */
    public void startDownload(String down_url, int id, String name) {
        //如果集合里面没有此下载任务,那么开始下载
        if (!downloadProgress.containsKey(id)) {
            //建立状态栏通知
            notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker(name + "开始下载").setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setContentTitle(name)
                    .setContentText("0%")
                    .getNotification();
            //设置通知不可清除
            notification.flags |= Notification.FLAG_NO_CLEAR;
            //添加到下载进度集合
            downloadProgress.put(id, 0);
            notificationManager.notify(id, notification);
            // The worker reads downloadProgress.get(id) as an int for each chunk, so the entry
            // must be seeded with 0 before the download is queued.
            downloadApk(down_url, id, name);
        }
    }

    /**
     * 从服务器下载apk
     */

    private void downloadApk(final String down_url, final int id, final String name) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File tempFile = null;
                InputStream is = null;
                BufferedOutputStream bos = null;
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(down_url);
                    HttpResponse response;
                    response = client.execute(get);
                    // A non-200 status becomes an IOException and is reported through the
                    // file-transfer error message below.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                    }
                    HttpEntity entity = response.getEntity();
                    // HttpEntity reports -1 when the size is unknown; the percentage is then never
                    // positive, so no progress messages are sent.
                    long length = entity.getContentLength();
                    tempFile = null;
                    is = null;
                    is = entity.getContent();
                    File rootFile = null;
                    if (is != null) {
                        //判断是否存在根目录
                        rootFile = new File(Environment.getExternalStorageDirectory(), "/zone");
                        // mkdir creates only this one level under external storage.
                        if (!rootFile.exists() && !rootFile.isDirectory()) {
                            //创建文件夹
                            rootFile.mkdir();
                        }
                        //构建临时下载文件
                        String filePath = "/zone/" + down_url.substring(down_url.lastIndexOf("/")) + "_" + id + ".apk";
                        if (filePath.contains("?")) {
                            filePath = filePath.replaceAll("\\?", "");
                        }
                        tempFile = new File(Environment.getExternalStorageDirectory(), filePath);
                        // Any earlier file with the same name is replaced, so a repeated download
                        // starts from an empty file.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        tempFile.createNewFile();
                        //获取文件输出流

                        BufferedInputStream bis = new BufferedInputStream(is);

                        FileOutputStream fos = new FileOutputStream(tempFile);
                        bos = new BufferedOutputStream(fos);
                        byte[] buffer = new byte[1024];
                        int i;
                        long total = 0;
                        while ((i = bis.read(buffer)) != -1) {

                            // The cancel flag is checked before each chunk is written, so
                            // cancelling stops the transfer mid-file.
                            if (cancelled == true) {
                                break;
                            }
                            bos.write(buffer, 0, i);
                            total += i;
                            //计算下载进度百分比
                            int progress = (int) (((double) total / (double) length) * 100);
                            //减少发送信息的次数，从侧面加快刷新速度
                            if ((progress - downloadProgress.get(id)) >= 1) {
                                // A message is sent only when the whole percentage rises: with
                                // length 2,000,000, 20,480 bytes give 1%, which exceeds the stored
                                // 0 and sends an update, and the next update comes at 2%, so there
                                // are about 100 messages per download.
                                downloadProgress.put(id, progress);
                                //初始化一个消息对象
                                Message msg = handler.obtainMessage(3, Integer.valueOf(progress));
                                Bundle bundle = new Bundle();
                                bundle.putString("name", name);
                                msg.setData(bundle);
                                msg.arg1 = id;
                                //传送到消息队列
                                handler.sendMessage(msg);
                            }
                        }
                        // The streams are closed here on success; the finally block closes them
                        // again, which has no further effect.
                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                        is.close();
                        bis.close();
                    }

                    //下载结束，如果不是由于人为取消下载，那么发送下载完成的消息，否则删除临时文件
                    if (!cancelled) {
                        //发送下载完成的消息
                        Message msg = handler.obtainMessage(2, tempFile);
                        // The handler's case 2 reads the id from arg1, the File from obj and the
                        // name from the bundle.
                        msg.arg1 = id;
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        // After a cancel no message is sent and the partial file is deleted.
                        tempFile.delete();
                    }
                } catch (ClientProtocolException e) {
                    // ClientProtocolException is a subclass of IOException, so it must be caught
                    // first to get its own network-error text; each catch deletes the partial file
                    // and sends what 4.
                    if (tempFile != null && tempFile.exists())
                        tempFile.delete();
                    //下载失败的错误提示
                    Message msg = handler.obtainMessage(4, name + "下载失败：网络异常！");
                    msg.arg1 = id;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    if (tempFile != null && tempFile.exists())
                        tempFile.delete();
                    //下载失败的错误提示
                    Message msg = handler.obtainMessage(4, name + "下载失败：文件传输异常");
                    msg.arg1 = id;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any other failure is reported with the exception's own message appended to
                    // the app name.
                    if (tempFile != null && tempFile.exists())
                        tempFile.delete();
                    //下载失败的错误提示
                    Message msg = handler.obtainMessage(4, name + "下载失败," + e.getMessage());
                    msg.arg1 = id;
                    handler.sendMessage(msg);
                } finally {
                    // Closing again here covers every failure path, where the explicit closes
                    // above were skipped.
                    closeQuietly(bos);
                    closeQuietly(is);
                }
            }
        });
    }

    /**
     * Close errors are ignored so cleanup cannot replace the download's outcome.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void installApk(File file, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required to start an activity from a service context; ACTION_VIEW with
            // the APK MIME type opens the system package installer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // A failure to start the installer is only printed, and the service still stops
            // afterwards.
            e.printStackTrace();
        }
        ((Service) context).stopSelf();
    }
}
