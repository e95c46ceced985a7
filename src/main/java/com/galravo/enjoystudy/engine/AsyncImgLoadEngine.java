/*
 * Loads bitmaps from http(s) URLs, drawable resource ids and file Uris on a thread pool and hands
 * each result to the UI through one of three Handlers. Lookups go memory first, then disk, then
 * source. The memory level is a byte-sized LruCache, and the disk level is keyed by an MD5 hex of
 * the URL. A static map from a view's hashCode to the key it last asked for lets workers skip
 * loads and lets handlers drop results once a recycled view has moved on to another image. The
 * static state is built once by the private constructor through getInstance, so that call must
 * happen before any loader runs. After a memory miss, a loader registers the view, submits a
 * Runnable, and posts a BmpMsgObj for the matching Handler to turn into an ImageLoadCallback call.
 */
package com.galravo.enjoystudy.engine;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.utils.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DiskCache;
import unnamed.DensityUtil;
import unnamed.HexUtil;
import unnamed.AppUtils;
import unnamed.LogUtil2;
import unnamed.StringUtil;

/**
 * 异步图片下载
 */
@SuppressWarnings("deprecation")
public class AsyncImgLoadEngine {

    /**
     * Built by the first getInstance call. The static fields below are shared across the process,
     * whichever instance touches them.
     */
    private static AsyncImgLoadEngine instance;

    /**
     * Holds bitmaps under three kinds of key: a URL string, a resource id as a decimal string (for
     * example "2131165184"), and a Uri string or Uri path. All of them share one byte budget.
     */
    private static LruCache<String, Bitmap> memoryCache;

    /**
     * Fallback bitmap decoded from R.drawable.moren. Workers put it in place of a null result, and
     * the handlers compare against it with equals to pick onFailure over onSuccess.
     */
    private static Bitmap defaultBitmap;

    /**
     * Fixed pool sized at four threads per core reported by AppUtils; for example, 4 cores gives
     * 16 threads. Every download, disk read and decode in this class runs here.
     */
    private static ExecutorService executor;

    /**
     * Maps View.hashCode() to the cache key that view is currently waiting for. It stores the int,
     * not the view, so it keeps no view alive. Writes and checks go through the synchronized
     * static helpers below.
     */
    private static HashMap<Integer, String> viewUrlMap;

    /**
     * Stays null when initDiskCache throws IOException. While it is null, saveDiskCache and
     * getDiskBitmap do nothing, and every miss goes to the source.
     */
    private static DiskCache diskCache = null;

    /**
     * Application context taken from MyApplication. Used for resources, for decoding, and for
     * dp-to-px conversion in loadUriBitmap.
     */
    public Context context;

    /**
     * Checked only after a memory-cache miss. When it is false, loaders show the default image or
     * return null without submitting any work.
     */
    private boolean loadEnabled = true;

    // Uri图片加载完成后在主线程回调
    private Handler uriHandler = new Handler() {
        // Delivers loadUriBitmap results. It skips the callback only when the view's map entry
        // exists and names a different uri. A view whose entry was cleared by clearViewUrlIfFull
        // still gets the result.
        @Override
        public void handleMessage(Message msg) {
            BmpMsgObj bmo = (BmpMsgObj) msg.obj;
            if (bmo != null && bmo.callUriBack != null && !isViewReused(bmo.view, bmo.uri.toString())) {
                View view = bmo.view;
                // A bitmap equal to defaultBitmap means the worker's decode gave null, so this is
                // the failure signal. After a success the view's entry is removed, so later reuse
                // checks see no pending key for it.
                if (bmo.bmp != null && !bmo.bmp.equals(defaultBitmap)) {
                    bmo.callUriBack.onSuccess(bmo.bmp, bmo.url, bmo.uri);
                    removeViewUrl(view);
                } else {
                    bmo.callUriBack.onFailure(defaultBitmap, bmo.url, bmo.uri);
                }
            }
            super.handleMessage(msg);
        }
    };

    // url图片加载完成后在主线程回调，View已被复用时不回调
    private Handler bitmapHandler = new Handler() {
        // Delivers results for loadImage, loadBackground and loadBitmapAsyncPre. The bitmap is
        // drawn only if isViewUrlMatch holds. That check is true for a null view, and false when
        // the view's entry is missing or names another URL.
        @Override
        public void handleMessage(Message msg) {
            BmpMsgObj bmo = (BmpMsgObj) msg.obj;
            if (bmo != null) {
                View view = bmo.view;
                if (bmo.bmp != null) {
                    // Here a missing entry suppresses delivery. A load still in flight when the
                    // map was cleared, or after the entry was removed, is therefore dropped,
                    // unlike in uriHandler.
                    if (isViewUrlMatch(view, bmo.url)) {
                        if (bmo.bmp.equals(defaultBitmap)) {
                            if (bmo.callBack != null) {
                                bmo.callBack.onFailure(defaultBitmap, bmo.url);
                            }
                        } else {
                            if (bmo.callBack != null) {
                                bmo.callBack.onSuccess(bmo.bmp, bmo.url);
                            }
                            // The entry is removed only on success. After a failure the view stays
                            // registered under this URL until a new request overwrites it.
                            removeViewUrl(view);
                        }
                    }
                } else {
                    bmo.callBack.onFailure(defaultBitmap, bmo.url);
                }
            }
            super.handleMessage(msg);
        }
    };

    // 资源图片加载完成后在主线程回调
    private Handler resourceHandler = new Handler() {
        // Delivers results for loadBackgroundRes, loadImageRes, loadImageUri and loadImageResId
        // without any view-reuse check. The callback acts on whatever view it captured.
        @Override
        public void handleMessage(Message msg) {
            BmpMsgObj bmo = (BmpMsgObj) msg.obj;
            if (bmo != null) {
                if (bmo.bmp != null) {
                    if (bmo.bmp.equals(defaultBitmap)) {
                        if (bmo.callBack != null) {
                            bmo.callBack.onFailure(defaultBitmap, bmo.url);
                        }
                    } else if (bmo.callBack != null) {
                        bmo.callBack.onSuccess(bmo.bmp, bmo.url);
                    }
                } else {
                    bmo.callBack.onFailure(defaultBitmap, bmo.url);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 功能描述: 单例，得到AsyncImgLoadEngine<br>
     */
    public static AsyncImgLoadEngine getInstance() {
        // The Handler fields use the no-argument constructor, so they bind to the Looper of the
        // thread that runs this first call. That thread must have a Looper, and every callback
        // later runs on it.
        if (instance == null) {
            instance = new AsyncImgLoadEngine(MyApplication.getInstance());
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    private AsyncImgLoadEngine(Context context) {
        this.context = context;

        if (defaultBitmap == null) {
            // The cast requires R.drawable.moren to resolve to a BitmapDrawable; any other
            // drawable type throws ClassCastException here.
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.moren);
            BitmapDrawable bd = (BitmapDrawable) drawable;
            defaultBitmap = bd.getBitmap();
        }
        if (memoryCache == null) {
            int cpuNums = AppUtils.getCpuCount();
            executor = Executors.newFixedThreadPool(cpuNums * 4);

            // The memory class is in megabytes. For example, 64 gives 1024*1024*64/8 = 8,388,608
            // bytes. The product is computed in int before the division, so it stays in range only
            // while memClass is below 2048.
            int memClass = getMemoryClass(this.context);
            LogUtil2.info("AsyncImgLoadEngine", String.format("cpuCoreNums=%d,memClass=%d", cpuNums, memClass));

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = 1024 * 1024 * memClass / 8;

            memoryCache = new LruCache<String, Bitmap>(cacheSize) {

                // Returning bytes rather than 1 per entry makes LruCache compare the summed bitmap
                // sizes against cacheSize.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The cache size will be measured in bytes rather than
                    // number of items.
                    return sizeOfBitmap(key, value);
                }

                // Delegates to getBitmapSize, which gives row bytes times height.
                protected int sizeOfBitmap(String key, Bitmap bitmap) {
                    return getBitmapSize(bitmap);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    onBitmapRemoved(evicted, key, oldValue, newValue);
                }

                // Only logs and calls LruCache's default entryRemoved. Evicted bitmaps are not
                // recycled here, so a view still showing one keeps a valid bitmap.
                protected void onBitmapRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    LogUtil2.debug("entryRemoved", "key=" + key);
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

            };
            // Created in the same block as memoryCache, so the view map exists whenever the memory
            // cache does.
            viewUrlMap = new HashMap<>();
            // 硬盘缓存
            initDiskCache(context);
        }
    }

    /**
     * 功能描述: 获取硬盘缓存<br>
     */
    public static DiskCache getDiskCache() {
        // Returns null until initDiskCache has opened the cache without an IOException.
        return diskCache;
    }

    /**
     * 功能描述: 初始化硬盘缓存<br>
     *
     * @param context
     */
    public static void initDiskCache(Context context) {
        // Creates the "images" folder under the directory getDiskCacheDir picks, then opens
        // DiskCache there. The last argument is 1024*1024*80 = 83,886,080. On IOException the
        // trace is printed and the previous diskCache value stays.
        try {
            File cacheDir = AsyncImgLoadEngine.getDiskCacheDir(context, "images");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            AsyncImgLoadEngine.diskCache = DiskCache.open(cacheDir, 1, 1, 1024 * 1024 * 80);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述: 用MD5压缩key<br>
     */
    public static String hashKey(String key) {
        // Turns a URL into a fixed-form disk key: the MD5 digest of the key's bytes in the
        // platform default charset, hex-encoded by HexUtil. If MD5 is unavailable, it falls back
        // to the decimal String.hashCode. A null key throws NullPointerException.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = HexUtil.toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * 功能描述: 获取应用可用内存级别(MB)<br>
     */
    @SuppressLint("NewApi")
    public static int getMemoryClass(Context context) {
        // ActivityManager.getMemoryClass gives the app's per-process heap class in megabytes,
        // which sizes the memory cache.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * 功能描述: bitmap 的Size<br>
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Bytes counted for the LruCache. For example, a 100x100 ARGB_8888 bitmap has 400 row
        // bytes, so it counts 400 * 100 = 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 功能描述: 缓存的路径<br>
     */
    @SuppressLint("NewApi")
    public static File getDiskCacheDir(Context ctx, String uniqueName) {
        // Picks the app's external cache directory when external storage is mounted or not
        // removable, and the internal cache directory otherwise, then appends uniqueName as a
        // child folder.
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (ctx.getExternalCacheDir() != null) {
                cachePath = ctx.getExternalCacheDir().getPath();
            }
        } else {
            cachePath = ctx.getCacheDir().getPath();
        }
        LogUtil2.debug("AsyncImgLoadEngine", "getDiskCacheDir cachePath=" + cachePath);
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 功能描述: 缓存图片<br>
     *
     * @param context
     * @param uniqueName
     */
    @SuppressLint("NewApi")
    public static File getDiskCacheImageFile(Context context, String uniqueName) {
        // Uses the same directory choice as getDiskCacheDir, then appends "images/<uniqueName>.0".
        // For example, "abc" gives <cache>/images/abc.0.
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        LogUtil2.debug("AsyncImgLoadEngine", "getDiskCacheDir cachePath=" + cachePath);
        return new File(cachePath + File.separator + "images/" + uniqueName + ".0");
    }

    /**
     * 功能描述: 将bitmap压入内存<br>
     *
     * @param key
     * @param bitmap
     */
    private void putMemoryCache(String key, Bitmap bitmap) {
        // Stores only when the key is absent, so the first bitmap cached under a key stays. Later
        // results for the same key are not cached.
        if (getMemoryCache(key) == null)
            memoryCache.put(key, bitmap);
    }

    /**
     * 功能描述: 取得内存中缓存的bitmap<br>
     *
     * @param key
     */
    public Bitmap getMemoryCache(String key) {
        // Guards null because LruCache.get throws NullPointerException on a null key.
        if (key != null)
            return memoryCache.get(key);
        return null;
    }

    /**
     * 功能描述: 取得有效的bitmap<br>
     *
     * @param imageUrl
     */
    public Bitmap getValidMemoryCache(String imageUrl) {
        // A recycled bitmap counts as a miss for the caller but is left in the cache.
        Bitmap mBitmap = getMemoryCache(imageUrl);
        if (null != mBitmap && mBitmap.isRecycled()) {
            mBitmap = null;
        }
        return mBitmap;
    }

    /**
     * 功能描述: 异步图片加载，自网络获取图片<br>
     *
     * @param imageUrl       图片url
     * @param imageView
     * @param defaultResId   默认image
     * @param imageProcesser 图片处理器
     */
    public void loadImage(final String imageUrl, final ImageView imageView, final int defaultResId, final BitmapProcessor imageProcesser) {
        // The tag is set before anything else, and every later check compares the tag with this
        // URL. Both the empty string and the literal "null" count as no image.
        imageView.setTag(imageUrl);
        if (TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl)) {// 在ui显示默认图片
            imageView.setImageResource(defaultResId);
            return;// 不加载
        } else {
            // 先显示默认图片，如果内存缓存中有此图片的bitmap，ui就显示此bitmap
            imageView.setImageResource(defaultResId);
            Bitmap mBitmap = getMemoryCache(imageUrl);
            if (mBitmap != null && !mBitmap.isRecycled()) {
                if (imageView != null && imageView.getTag().toString().equals(imageUrl)) {
                    imageView.setImageBitmap(mBitmap);
                }
                return;
            } else if (!loadEnabled) {
                if (imageView != null && imageView.getTag().toString().equals(imageUrl)) {
                    imageView.setImageResource(defaultResId);
                }
                return;
            }
            // 从网络加载图片
            clearViewUrlIfFull();

            if (imageView != null && imageView.getTag().toString().equals(imageUrl)) {
                putViewUrl(imageView, imageUrl);
            }

            executor.submit(new Runnable() {
                public void run() {
                    // loadBitmap returns null both on failure and when the view has moved on.
                    // Either way the default is posted, and bitmapHandler's map check then drops
                    // the stale case.
                    Bitmap bitmap = loadBitmap(imageUrl, imageView, imageProcesser, 1.0f);
                    if (bitmap == null)
                        bitmap = defaultBitmap;

                    // The view is an ImageView here, so BmpMsgObj stores it in view and
                    // bitmapHandler can check the map. Each callback also checks the tag, so both
                    // the map and the tag must still name imageUrl.
                    BmpMsgObj bmo = new BmpMsgObj(imageUrl, new ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                            // Both callbacks check the tag. Failure resets to the default
                            // resource.
                            if (imageView != null && imageView.getTag().toString().equals(imageUrl))
                                imageView.setImageBitmap(imageBitmap);
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap, String imageUrl) {
                            if (imageView != null && imageView.getTag().toString().equals(imageUrl))
                                imageView.setImageResource(defaultResId);
                        }
                    }, bitmap, imageView);

                    Message message = bitmapHandler.obtainMessage(0, bmo);
                    bitmapHandler.sendMessage(message);
                }
            });
        }

        return;
    }


    /**由于当前View显示网络图片，等到网络图片获取之前，View显示默认的background
     * @param imageUrl 网络图片的url
     * @param view 待显示的View
     * @param defaultResId 默认的background 的资源Id
     * @param imageProcesser 图片处理器
     */
    public void loadBackground(final String imageUrl, final View view, final int defaultResId, final BitmapProcessor imageProcesser) {
        // Works like loadImage but sets the view's background. An empty or "null" URL shows
        // MyApplication's default image instead of defaultResId.
        view.setTag(imageUrl);
        if (TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl)) {// 在ui显示默认图片
            view.setBackgroundDrawable(new BitmapDrawable(MyApplication.getInstance().getDefaultImage()));
            return;// 不加载
        } else {
            Bitmap mBitmap = getMemoryCache(imageUrl);
            if (mBitmap != null && !mBitmap.isRecycled()) {
                if (view != null && view.getTag().toString().equals(imageUrl)) {
                    view.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                }
                return;
            } else {
                // An OutOfMemoryError while inflating the placeholder is caught and printed, so
                // the load still goes ahead.
                try {
                    view.setBackgroundResource(defaultResId);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (!loadEnabled) {
                    if (view != null && view.getTag().toString().equals(imageUrl)) {
                        view.setBackgroundDrawable(new BitmapDrawable(MyApplication.getInstance().getDefaultImage()));
                    }
                    return;
                }
            }
            clearViewUrlIfFull();

            if (view != null && view.getTag().toString().equals(imageUrl)) {
                putViewUrl(view, imageUrl);
            }

            executor.submit(new Runnable() {
                public void run() {
                    // No view is passed, so loadBitmap's reuse checks see a null view and always
                    // pass; the load always runs to the end.
                    Bitmap bitmap = loadBitmap(imageUrl, null, imageProcesser, 1.0f);
                    if (bitmap == null)
                        bitmap = defaultBitmap;

                    // Because view is typed View, the View constructor is chosen and fills view_,
                    // leaving bmo.view null. bitmapHandler's map check then passes, so the tag
                    // check in onSuccess is the reuse filter. onFailure resets the background
                    // without checking the tag.
                    BmpMsgObj bmo = new BmpMsgObj(imageUrl, new ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                            if (view != null && view.getTag().toString().equals(imageUrl)) {
                                view.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
                            }
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap, String imageUrl) {
                            if (view != null) {
                                view.setBackgroundDrawable(new BitmapDrawable(MyApplication.getInstance().getDefaultImage()));
                            }
                        }
                    }, bitmap, view);

                    Message message = bitmapHandler.obtainMessage(0, bmo);
                    bitmapHandler.sendMessage(message);
                }
            });

        }
        return;
    }

    /**
     * @param resId 定义在drawable 中的资源id
     */
    public void loadBackgroundRes(final View view, final int resId) {
        // The memory key is the resource id as a string, so resources and URLs share one cache
        // namespace.
        Bitmap mBitmap = getMemoryCache(resId + "");
        if (mBitmap != null && !mBitmap.isRecycled()) {
            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), mBitmap));
            return;
        }

        executor.submit(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                // The first decode, with inJustDecodeBounds set, only fills outWidth and outHeight
                // without allocating pixels. The second decode applies the sample size computed
                // from them.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resId, opts);

                int outWidth = opts.outWidth;
                int outHeight = opts.outHeight;

                // When the bounds decode reports no positive width, nothing is cached or posted,
                // and the view keeps its current background.
                if (outWidth > 0 && outWidth > 0) {
                    int sampleSize = BitmapUtil.computeSampleSize(outWidth, outHeight, 1);
                    opts.inSampleSize = sampleSize;
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);

                    putMemoryCache(resId + "", bitmap);

                    // resourceHandler does no reuse check, so this view receives the result even
                    // if it has since been rebound.
                    BmpMsgObj bmo = new BmpMsgObj(resId + "", new ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                            if (view != null)
                                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), imageBitmap));
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap, String imageUrl) {
                            if (view != null)
                                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), MyApplication.getInstance().getDefaultImage()));
                        }
                    }, bitmap, view);

                    Message message = resourceHandler.obtainMessage(0, bmo);
                    resourceHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Same two-pass decode as loadBackgroundRes. The result goes to the ImageView's bitmap rather
     * than its background, and it is cached under the resource id string.
     */
    public void loadImageRes(final ImageView view, final int resId) {
        Bitmap mBitmap = getMemoryCache(resId + "");
        if (mBitmap != null && !mBitmap.isRecycled()) {
            view.setImageBitmap(mBitmap);
            return;
        }

        executor.submit(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), resId, opts);

                int outWidth = opts.outWidth;
                int outHeight = opts.outHeight;

                if (outWidth > 0 && outWidth > 0) {
                    int sampleSize = BitmapUtil.computeSampleSize(outWidth, outHeight, 1);
                    opts.inSampleSize = sampleSize;
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);

                    putMemoryCache(resId + "", bitmap);

                    BmpMsgObj bmo = new BmpMsgObj(resId + "", new ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                            if (view != null)
                                view.setImageBitmap(imageBitmap);
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap, String imageUrl) {
                            if (view != null)
                                view.setImageBitmap(MyApplication.getInstance().getDefaultImage());
                        }
                    }, bitmap, view);

                    Message message = resourceHandler.obtainMessage(0, bmo);
                    resourceHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Reads the memory cache under uri.toString() but decodes the file at uri.getPath().
     * loadUriBitmap caches under getPath(), so an entry made by one method is not found by the
     * other.
     */
    public void loadImageUri(final ImageView view, final Uri uri) {
        Bitmap mBitmap = getMemoryCache(uri.toString());
        if (mBitmap != null && !mBitmap.isRecycled()) {
            view.setImageBitmap(mBitmap);
            return;
        }

        executor.submit(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), opts);

                int outWidth = opts.outWidth;
                int outHeight = opts.outHeight;

                // If the bounds pass finds no positive width, for example when no readable file
                // exists at the path, nothing is posted and the view is left unchanged.
                if (outWidth > 0 && outWidth > 0) {
                    int sampleSize = BitmapUtil.computeSampleSize(outWidth, outHeight, 1);
                    opts.inSampleSize = sampleSize;
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(uri.getPath(), opts);

                    putMemoryCache(uri.toString(), bitmap);

                    BmpMsgObj bmo = new BmpMsgObj(uri.toString(), new ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                            if (view != null)
                                view.setImageBitmap(imageBitmap);
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap, String imageUrl) {
                            if (view != null)
                                view.setImageBitmap(MyApplication.getInstance().getDefaultImage());
                        }
                    }, bitmap, view);

                    Message message = resourceHandler.obtainMessage(0, bmo);
                    resourceHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * @param imageResUrl 定义在drawable 中的资源id
     */
    public void loadImageResId(final int imageResUrl, final ImageView imageView, final int defaultResId,
                               final BitmapProcessor imageProcesser) {
        // Ids of zero or below show the default image. A memory hit is applied as the background
        // drawable, while the default image is set as the image bitmap.
        if (imageResUrl <= 0) {// 在ui显示默认图片
            imageView.setImageBitmap(MyApplication.getInstance().getDefaultImage());
            return;
        } else {
            Bitmap mBitmap = getMemoryCache(imageResUrl + "");
            if (mBitmap != null && !mBitmap.isRecycled()) {
                imageView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
                return;
            }
            if (!loadEnabled) {
                imageView.setImageBitmap(MyApplication.getInstance().getDefaultImage());
                return;
            }

            // 从本地资源加载图片
            clearViewUrlIfFull();
            if (imageView != null) {
                putViewUrl(imageView, imageResUrl + "");
            }

            executor.submit(new Runnable() {
                public void run() {

                    // loadResourceBitmap sizes the decode from the view's current width and
                    // height. These are 0 before layout.
                    Bitmap bitmap = loadResourceBitmap(imageResUrl + "", imageView);
                    LogUtil2.info(getClass().getSimpleName(), (bitmap == null) + "");
                    if (bitmap == null)
                        bitmap = defaultBitmap;

                    BmpMsgObj bmo = new BmpMsgObj(imageResUrl + "", new ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                            if (imageView != null)
                                imageView.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap, String imageUrl) {
                            if (imageView != null)
                                imageView.setImageBitmap(MyApplication.getInstance().getDefaultImage());
                        }
                    }, bitmap, imageView);

                    Message message = resourceHandler.obtainMessage(0, bmo);
                    resourceHandler.sendMessage(message);

                }
            });
        }
        return;
    }

    /**
     * Carries one result from a worker thread to a Handler. The constructor overload is chosen by
     * the static type of the view argument: an ImageView fills view, a View fills view_, and the
     * Uri form also fills uri and callUriBack. The handlers read view, never view_.
     */
    public static class BmpMsgObj implements Serializable {

        private static final long serialVersionUID = 1L;

        public BmpMsgObj(String url, ImageLoadCallback callback, Bitmap bitmap, ImageView view) {
            this.url = url;
            this.bmp = bitmap;
            callBack = callback;
            this.view = view;
        }

        public BmpMsgObj(String url, ImageLoadCallback callback, Bitmap bitmap, View view) {
            this.url = url;
            bmp = bitmap;
            callBack = callback;
            view_ = view;
        }

        public BmpMsgObj(Uri uri, String url, ImageLoadCallback2 callback, Bitmap bitmap, ImageView view) {
            this.url = url;
            bmp = bitmap;
            this.uri = uri;
            callUriBack = callback;
            this.view = view;
        }

        public String url;

        public Bitmap bmp;

        public ImageLoadCallback callBack;

        public ImageLoadCallback2 callUriBack;

        public Uri uri;

        public View view_;

        public ImageView view;
    };

    /**
     * Called by bitmapHandler or resourceHandler on the engine's Looper thread; onFailure receives
     * defaultBitmap. loadBitmapAsyncPre also calls onFailure directly on the caller's thread when
     * the URL is empty.
     */
    public interface ImageLoadCallback {
        void onSuccess(Bitmap imageBitmap, String imageUrl);

        void onFailure(Bitmap imageBitmap, String imageUrl);
    }

    /**
     * The imageUrl argument is a file path string: the newly saved file's path, the path reported
     * in BitmapInfo, or uri.toString() when the decode gave no bitmap.
     */
    public interface ImageLoadCallback2 {
        void onSuccess(Bitmap imageBitmap, String imageUrl, Uri uri);

        void onFailure(Bitmap imageBitmap, String imageUrl, Uri uri);

    }

    /**
     * The 0.1 value is never applied as a factor. It only makes scale fall below 1.0, which
     * switches loadUriBitmap to a decode bounded by 60dp by 60dp.
     */
    public void loadUriImage(final Uri imageUrl, final ImageView imageView, final int defaultResId, final BitmapProcessor imageProcesser,
                             final boolean isThumbnail) {

        float scale = 1.0f;
        if (isThumbnail) {
            scale = (float) 0.1;
        }

        Bitmap bitmap = loadUriBitmap(imageUrl, imageView, new ImageLoadCallback2() {

            @Override
            public void onSuccess(Bitmap imageBitmap, String imageUrl, Uri uri) {
                if (imageView != null) {
                    imageView.setImageBitmap(imageBitmap);
                }
            }

            @Override
            public void onFailure(Bitmap imageBitmap, String imageUrl, Uri uri) {
                if (imageView != null) {
                    loadImageRes(imageView, defaultResId);
                }
            }
        }, scale, true, imageProcesser);

        // A non-null return is a memory-cache hit and is set right away. Otherwise the image
        // arrives later through uriHandler, and onFailure loads defaultResId through loadImageRes.
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 功能描述: 加载图片 <br>
     *
     * @param imageUrl
     * @param imageView
     * @param imageCallback
     * @param scale         放大缩小倍数
     */
    public Bitmap loadBitmapAsync(final String imageUrl, final ImageView imageView, final ImageLoadCallback imageCallback, final float scale) {
        // Registers the view only after a memory miss (isCacheUrlPre false).
        return loadBitmapAsyncPre(imageUrl, imageView, imageCallback, scale, false);
    }

    /**
     * Returns a cached bitmap synchronously, or null. Null means one of three things: the URL was
     * empty (onFailure already called), loading is disabled, or a background load was submitted.
     * isCacheUrlPre decides whether the view is registered before the memory lookup or only after
     * a miss.
     */
    public Bitmap loadBitmapAsyncPre(final String imageUrl, final ImageView imageView, final ImageLoadCallback imageCallback, final float scale,
                                     final boolean isCacheUrlPre) {
        Bitmap mBitmap = null;
        if (TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl)) {
            if (imageCallback != null) {
                imageCallback.onFailure(defaultBitmap, imageUrl);
            }
            return null;
        } else {// 1、自缓存中取值
            // Registering before the lookup makes even a memory hit replace the view's old key.
            // Example: a view waits on url1 (map h->url1) and is then rebound to a cached url2.
            // With isCacheUrlPre true the map becomes h->url2 and the url1 result is dropped. With
            // false the map stays h->url1, and url1's result is still delivered later.
            if (isCacheUrlPre && imageView != null) {
                clearViewUrlIfFull();
                putViewUrl(imageView, imageUrl);
            }

            mBitmap = getMemoryCache(imageUrl);
            if (mBitmap != null && !mBitmap.isRecycled()) {
                return mBitmap;
            } else if (!loadEnabled) {
                return null;
            }
        }
        if (!isCacheUrlPre)
            clearViewUrlIfFull();

        if (!isCacheUrlPre && imageView != null) {
            putViewUrl(imageView, imageUrl);
        }

        executor.submit(new Runnable() {
            public void run() {
                // No processor is passed here; the scale goes through to loadNetBitmap.
                Bitmap bitmap = loadBitmap(imageUrl, imageView, null, scale);
                if (bitmap == null)
                    bitmap = defaultBitmap;

                BmpMsgObj bmo = new BmpMsgObj(imageUrl, imageCallback, bitmap, imageView);

                Message message = bitmapHandler.obtainMessage(0, bmo);
                bitmapHandler.sendMessage(message);
            }
        });
        return null;
    }

    /**
     * 加载Uri图片
     */
    public Bitmap loadUriBitmap(final Uri imageUrl, final ImageView imageView, final ImageLoadCallback2 imageCallback, final float scale,
                                final boolean checkCache, final BitmapProcessor imageProcesser) {

        Bitmap mBitmap = null;

        // An empty path fails synchronously on the caller's thread and starts no work.
        if (TextUtils.isEmpty(imageUrl.getPath())) {
            if (imageCallback != null) {
                imageCallback.onFailure(defaultBitmap, imageUrl.getPath(), imageUrl);
            }
            return null;
        } else {// 1、自缓存中取值
            if (checkCache) {
                // Keyed by the uri's path, as the store below is.
                mBitmap = getMemoryCache(imageUrl.getPath());
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    LogUtil2.debug("imgLoad", imageUrl + " loadBitmapFromMemCache");
                    return mBitmap;
                }
            }
            if (!loadEnabled) {
                return null;
            }
        }
        clearViewUrlIfFull();

        if (imageView != null) {
            putViewUrl(imageView, imageUrl.toString());
        }

        executor.submit(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                String path = imageUrl.toString();

                // Checked on the worker before any decoding. If the view now waits for another
                // uri, the task returns without posting a message, so no callback fires.
                if (isViewReused(imageView, imageUrl.toString())) {
                    LogUtil2.debug("loadBitmap", "uri reused imagview ,no need to load");
                    return;
                }

                try {
                    BitmapInfo bmpInfo = new BitmapInfo();// 扩展信息
                    Bitmap bmp;

                    // Any scale below 1.0 selects a fixed 60dp by 60dp bound. Otherwise BitmapUtil
                    // sizes the decode to the target view.
                    if (scale < 1.0f) {

                        int max_width = DensityUtil.dip2px(context, 60);
                        bmp = BitmapUtil.decodeUriBitmap(context, imageUrl, max_width, DensityUtil.dip2px(context, 60), bmpInfo);

                    } else {
                        bmp = BitmapUtil.decodeUriForView(context, imageUrl, imageView, bmpInfo);
                    }

                    // The processor runs even when the decode gave null, so it must accept null
                    // input.
                    if (imageProcesser != null) {
                        LogUtil2.debug("AsyncImgLoadEngine", "onCustomImageProcess");
                        bmp = imageProcesser.process(bmp);
                    }
                    if (bmp != null) {

                        // When the decode produced a newly saved file, that file's path replaces
                        // the uri string as the url handed to the callback.
                        if (bmpInfo.bNewSave) {// 1、自新图片新保存到本地需要重新命名
                            // The file name passed is the current time in milliseconds, and the
                            // returned path replaces the uri string.
                            path = BitmapUtil.saveBitmap(bmp, System.currentTimeMillis() + "");
                        } else { // 2、已有本地文件，使用其路径
                            path = bmpInfo.path;
                        }
                    }
                    bitmap = bmp;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Only a non-null result is cached. A null result becomes defaultBitmap, which
                // uriHandler turns into onFailure.
                if (bitmap != null) {
                    putMemoryCache(imageUrl.getPath(), bitmap);
                } else {
                    bitmap = defaultBitmap;
                }
                BmpMsgObj bmo = new BmpMsgObj(imageUrl, path, imageCallback, bitmap, imageView);

                Message message = uriHandler.obtainMessage(0, bmo);
                uriHandler.sendMessage(message);

            }
        });

        return null;
    }

    /**
     * Runs on a worker thread and may return a new bitmap. In loadNetBitmap its output is what
     * goes to both caches.
     */
    public interface BitmapProcessor {
        Bitmap process(Bitmap bitmap);
    }

    /**
     * Returns "" for a null view and null for a view with no entry. Its only caller,
     * isViewUrlMatch, already holds the class lock.
     */
    private static String getViewUrl(View view) {
        return view == null ? "" : viewUrlMap.get(view.hashCode());
    }

    /**
     * Keys by hashCode, so two views that share a hash code would share one entry. A new request
     * for a view overwrites the key it waited on before.
     */
    private synchronized static void putViewUrl(View view, String memoryCacheKey) {
        if (view != null)
            viewUrlMap.put(view.hashCode(), memoryCacheKey);
    }

    private synchronized static void removeViewUrl(View view) {
        if (view != null)
            viewUrlMap.remove(view.hashCode());
    }

    /**
     * A null view gives true, so loads without a view always proceed. A missing entry gives false.
     * Otherwise the stored key must equal url; for example, with map {h:"u1"}, "u1" gives true and
     * "u2" gives false.
     */
    private synchronized static boolean isViewUrlMatch(View view, String url) {
        boolean bRlt = true;
        if (view != null) {
            if (viewUrlMap.get(view.hashCode()) != null) {
                bRlt = getViewUrl(view).equals(url);
            } else
                bRlt = false;
        }
        return bRlt;
    }

    /**
     * Above 300 entries the whole map is emptied. Pending URL loads for the cleared views then
     * fail isViewUrlMatch and are skipped, while uri loads still deliver because isViewReused
     * needs an entry.
     */
    private synchronized static void clearViewUrlIfFull() {
        if (viewUrlMap.size() > 300)
            viewUrlMap.clear();
    }

    /**
     * Unlike !isViewUrlMatch, this treats a view with no entry as not reused. Only a present but
     * different key counts as reused.
     */
    private synchronized static boolean isViewReused(View view, String url) {
        return view != null && viewUrlMap.containsKey(view.hashCode()) && !isViewUrlMatch(view, url);
    }

    private Bitmap loadLocalBitmap(String url, final float scale) {
        Bitmap bitmap = null;

        return bitmap;
    }

    /**
     * Downloads through BitmapUtil. A "circle=1" query marker crops to a circle with radius equal
     * to the width; otherwise "gray=1" converts to grayscale. The processor then runs, and the
     * final bitmap is written to disk under the URL.
     */
    private Bitmap loadNetBitmap(String url, final ImageView imageView, final BitmapProcessor imageProcesser, float scale) {
        Bitmap bitmap = null;
        if (url != null) {
            bitmap = BitmapUtil.downloadBitmap(url, imageView);
            // For any scale other than 1.0, a filtered scaled copy is made. For example, 200x100
            // at 0.5 gives 100x50. The original is recycled only after the copy has been saved and
            // returned.
            if (scale != 1.0f) {
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);

                    try {
                        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        boolean isCircle = url.contains("&circle=1") || url.contains("?circle=1");
                        if (isCircle) {
                            int radius = newBmp.getWidth();
                            newBmp = BitmapUtil.toCircleBitmap(newBmp, radius);
                        } else {
                            if (url.contains("&gray=1") || url.contains("?gray=1"))
                                newBmp = BitmapUtil.toGrayBitmap(newBmp, false);
                        }

                        if (imageProcesser != null) {
                            newBmp = imageProcesser.process(newBmp);
                        }
                        if (newBmp != null) {
                            saveDiskCache(url, newBmp);
                            bitmap.recycle();
                            return newBmp;
                        }
                    } catch (OutOfMemoryError e) {
                        LogUtil2.info("loadImageFromUrl", "createBitmap for scale cause oom");
                    }
                }
            } else if (bitmap != null) {
                boolean isCircle = url.contains("&circle=1") || url.contains("?circle=1");
                if (isCircle) {
                    int radius = bitmap.getWidth();
                    bitmap = BitmapUtil.toCircleBitmap(bitmap, radius);
                } else {
                    if (url.contains("&gray=1") || url.contains("?gray=1"))
                        bitmap = BitmapUtil.toGrayBitmap(bitmap, false);
                }

                if (imageProcesser != null) {
                    bitmap = imageProcesser.process(bitmap);
                }
                // The disk copy already includes the circle or gray transform and the processor's
                // output. A later disk hit for this URL returns that stored version and skips both
                // steps.
                saveDiskCache(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 功能描述: 加载图片<br>
     *
     * @param url
     * @param imageView
     * @param imageProcesser
     * @param scale          放大缩小倍数
     */
    public Bitmap loadBitmap(String url, final ImageView imageView, final BitmapProcessor imageProcesser, final float scale) {
        // A disk hit is cached in memory and returned without any view-reuse check. Only a miss
        // goes on to the reuse checks and the source.
        Bitmap bitmap = null;
        bitmap = getDiskBitmap(url);// 先从硬盘缓存中取
        if (bitmap != null) {
            LogUtil2.debug("imgLoad", url + " loadBitmapFromLocalDB");
            putMemoryCache(url, bitmap);
        } else {
            // Checked before downloading, so a view already rebound to another URL triggers no
            // network fetch.
            if (!isViewUrlMatch(imageView, url)) {
                LogUtil2.debug("loadBitmap", "string url reused imagview ,no need to load");
                return null;
            }
            // The prefix test is case-sensitive; any other string goes to loadLocalBitmap.
            if (url.startsWith("http://") || url.startsWith("https://"))
                bitmap = loadNetBitmap(url, imageView, imageProcesser, scale);
            else {
                try {
                    bitmap = loadLocalBitmap(url, scale);
                } catch (Exception e) {

                }
            }

            if (bitmap != null) {
                LogUtil2.debug("imgLoad", url + " loadBitmapFromNet");
                putMemoryCache(url, bitmap);
            }

            // Checked again after the slow load. The bitmap is already in memory (and on disk for
            // http) by now, but null is returned so a stale view is not updated.
            if (!isViewUrlMatch(imageView, url)) {
                LogUtil2.debug("loadBitmap", "string url reused imagview ,no need to load");
                return null;
            }
        }
        return bitmap;
    }

    /**
     * The url is a resource id string, and the view's current width and height are passed to
     * BitmapUtil. A non-null result is cached under that id string.
     */
    private Bitmap loadResourceBitmap(String url, final ImageView imageView) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.decodeLocalBitmap(context, url, imageView.getWidth(), imageView.getHeight(), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            LogUtil2.debug("imgLoad", url + " loadBitmapFromLocalResource");
            putMemoryCache(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Writes to stream 0 of the entry for hashKey(url) as PNG; quality 100 is ignored because PNG
     * is lossless. The stream is closed before commit, and a failed compress aborts the edit. A
     * null editor skips the write, but flush still runs.
     */
    public static void saveDiskCache(String url, Bitmap dstbmp) {
        if (diskCache != null) {
            String key = hashKey(url);
            try {
                DiskCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    boolean compressed = dstbmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    if (compressed) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes stream 0 of the snapshot and closes the stream in finally. An OutOfMemoryError or
     * IOException is logged and returns null, which sends loadBitmap on to the source.
     */
    public static Bitmap getDiskBitmap(String imageUrl) {
        Bitmap bitmap = null;
        if (diskCache != null) {
            try {
                String key = hashKey(imageUrl);
                DiskCache.Snapshot snapShot = diskCache.get(key);
                if (snapShot != null) {
                    InputStream is = snapShot.getInputStream(0);
                    try {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }
            } catch (OutOfMemoryError e) {
                LogUtil2.error("AsyncImgLoadEngine", "getBitmapFromDisk decodeStream cause oom!");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Filled by BitmapUtil's uri decoders. loadUriBitmap reads bNewSave to choose between saving a
     * new file and reusing path.
     */
    public static class BitmapInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public int inSampleSize;

        public String path;

        public boolean bNewSave;// 是否新创建的文件图片

        public Bitmap bmp;
    }

    /**
     * 异步当前屏ListView中需要的图片
     *
     * @param imageUrl         当前屏图片的网络路径
     * @param imageView
     * @param parentView
     * @param bListViewLoading ListView是否在实时滚动
     * @param withRoundCorner  是否设置圆角
     * @param defaultImg       默认图片
     */
    public void displayImage(String imageUrl, ImageView imageView, ViewGroup parentView, Boolean bListViewLoading, Boolean withRoundCorner,
                             Bitmap defaultImg) {

        // Uses scale 1.0, so the URL load takes loadNetBitmap's unscaled branch.
        displayImageScaled(imageUrl, imageView, parentView, bListViewLoading, withRoundCorner, defaultImg, 1.0f);
    }

    /**
     * 异步当前屏ListView中需要的图片
     *
     * @param imageUrl        当前屏图片的网络路径
     * @param defaultImgResId 默认drawable id
     */
    public void displayImageRes(String imageUrl, ImageView imageView, ViewGroup parentView, Boolean bListViewLoading, Boolean withRoundCorner,
                                int defaultImgResId) {
        displayImageResScaled(imageUrl, imageView, parentView, bListViewLoading, withRoundCorner, defaultImgResId, 1.0f);
    }

    /**
     * 异步当前屏ListView中需要的图片
     *
     * @param imageUrl         当前屏图片的网络路径
     * @param imageView
     * @param parentView
     * @param bListViewLoading ListView是否在实时滚动
     * @param withRoundCorner  是否设置圆角
     * @param defaultImg       默认图片
     * @param scale            放大缩小倍数（当前未使用）
     */
    public void displayImageScaled(String imageUrl, final ImageView imageView, ViewGroup parentView, Boolean bListViewLoading,
                                   final Boolean withRoundCorner, Bitmap defaultImg, float scale) {
        // The scale argument is not read. When bListViewLoading is true, the view gets a memory
        // hit at once or a load is started. When false, only a valid memory entry is shown and no
        // load begins. An OutOfMemoryError is swallowed, leaving whatever image was set last.
        try {
            imageView.setImageBitmap(defaultImg);

            if (imageView != null)
                imageView.setTag(imageUrl);

            if (bListViewLoading) {
                // With rounding on, toRoundCorner runs on the Looper thread for each delivered
                // bitmap; the cached bitmap stays unrounded.
                Bitmap bitmap = loadBitmapAsync(imageUrl, imageView, new ImageLoadCallback() {

                    @Override
                    public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                        if (imageView != null) {
                            imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(imageBitmap) : imageBitmap);
                        }
                    }

                    @Override
                    public void onFailure(Bitmap imageBitmap, String imageUrl) {
                    }
                }, 1.0f);
                if (bitmap != null) {
                    imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap) : bitmap);

                } else {
                    imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(defaultImg) : defaultImg);
                }
            } else {
                Bitmap bitmap = getValidMemoryCache(imageUrl);
                if (bitmap != null) {
                    imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap) : bitmap);
                } else {
                    imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(defaultImg) : defaultImg);
                }
            }
        } catch (OutOfMemoryError e1) {
        }
    }

    /**
     * 异步加载圆形图片
     *
     * @param imageUrl         当前屏图片的网络路径
     * @param imageView
     * @param bListViewLoading ListView是否在实时滚动
     * @param defaultImg       默认图片
     * @param withCircleCorner 是否设置圆形
     */
    public void displayCircleImage(String imageUrl, ImageView imageView, Boolean bListViewLoading, Bitmap defaultImg, Boolean withCircleCorner) {

        // Appending the marker makes loadNetBitmap crop to a circle. Because the marked URL is the
        // cache key, circle and plain versions are cached apart. For example, "x/a.png" becomes
        // "x/a.png?circle=1", and "x/a.png?s=1" becomes "x/a.png?s=1&circle=1".
        if (StringUtil.isEmpty(imageUrl)) {
            if (imageView != null && defaultImg != null)
                imageView.setImageBitmap(defaultImg);
        } else {
            if (withCircleCorner && !imageUrl.contains("&circle=1")) {
                if (imageUrl.contains("?")) {
                    imageUrl += "&circle=1";
                } else {
                    imageUrl += "?circle=1";
                }
            }

            // Passes isCacheUrlPre false, so the view is registered only after a memory miss.
            displayImageInternal(imageUrl, imageView, bListViewLoading, defaultImg, false);
        }
    }

    /**
     * 优化显示缓存
     *
     * @param imageUrl
     * @param imageView
     * @param bListViewLoading
     * @param defaultImg
     * @param withCircleCorner
     */
    public void displayCircleImageCached(String imageUrl, ImageView imageView, Boolean bListViewLoading, Bitmap defaultImg, Boolean withCircleCorner) {

        if (StringUtil.isEmpty(imageUrl)) {
            if (imageView != null && defaultImg != null) {
                imageView.setImageBitmap(defaultImg);
            }
        } else {
            if (withCircleCorner && !imageUrl.contains("&circle=1")) {
                if (imageUrl.contains("?")) {
                    imageUrl += "&circle=1";
                } else {
                    imageUrl += "?circle=1";
                }
            }

            // Passes isCacheUrlPre true, so even a memory hit replaces the view's pending key, and
            // an older load for this view is not drawn over it.
            displayImageInternal(imageUrl, imageView, bListViewLoading, defaultImg, true);
        }
    }

    /**
     * @param imageUrl         当前屏图片的网络路径
     * @param imageView
     * @param bListViewLoading ListView是否在实时滚动
     * @param defaultImg       默认图片
     */
    private void displayImageInternal(String imageUrl, final ImageView imageView, Boolean bListViewLoading, final Bitmap defaultImg,
                                      boolean isCacheUrlPre) {
        // Same branching as displayImageScaled without rounding. onFailure puts defaultImg back,
        // and a null synchronous return shows defaultImg until the load completes.
        try {

            if (imageView != null)
                imageView.setTag(imageUrl);
            if (bListViewLoading) {
                Bitmap bitmap = loadBitmapAsyncPre(imageUrl, imageView, new ImageLoadCallback() {

                    @Override
                    public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                        if (imageView != null) {
                            imageView.setImageBitmap(imageBitmap);
                        }
                    }

                    @Override
                    public void onFailure(Bitmap imageBitmap, String imageUrl) {
                        imageView.setImageBitmap(defaultImg);
                    }
                }, 1.0f, isCacheUrlPre);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                } else {
                    imageView.setImageBitmap(defaultImg);
                }
            } else {
                Bitmap bitmap = getValidMemoryCache(imageUrl);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(defaultImg);
                }
            }
        } catch (OutOfMemoryError e1) {
        }
    }

    /**
     * 异步当前屏ListView中需要的图片
     *
     * @param imageUrl         当前屏图片的网络路径
     * @param imageView
     * @param parentView
     * @param bListViewLoading ListView是否在实时滚动
     * @param withRoundCorner  是否设置圆角
     * @param defaultImgResId  默认图片
     * @param scale            放大缩小倍数（当前未使用）
     */
    public void displayImageResScaled(String imageUrl, final ImageView imageView, ViewGroup parentView, Boolean bListViewLoading,
                                      final Boolean withRoundCorner, final int defaultImgResId, float scale) {
        // The scale argument is not read. When no bitmap is available, a rounded default is
        // decoded synchronously on the calling thread, while a plain default goes through
        // loadImageRes and its resource-id memory entry.
        try {

            if (imageView != null)
                imageView.setTag(imageUrl);
            if (bListViewLoading) {
                Bitmap bitmap = loadBitmapAsync(imageUrl, imageView, new ImageLoadCallback() {

                    @Override
                    public void onSuccess(Bitmap imageBitmap, String imageUrl) {
                        if (imageView != null) {
                            imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(imageBitmap) : imageBitmap);
                        }
                    }

                    @Override
                    public void onFailure(Bitmap imageBitmap, String imageUrl) {
                    }
                }, 1.0f);
                if (bitmap != null) {
                    imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap) : bitmap);

                } else {
                    if (withRoundCorner) {
                        imageView.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), defaultImgResId)));
                    } else
                        loadImageRes(imageView, defaultImgResId);
                }
            } else {
                Bitmap bitmap = getValidMemoryCache(imageUrl);
                if (bitmap != null) {
                    imageView.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap) : bitmap);
                } else {
                    if (withRoundCorner) {
                        imageView.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), defaultImgResId)));
                    } else
                        loadImageRes(imageView, defaultImgResId);
                }
            }
        } catch (OutOfMemoryError e1) {
        }
    }

}
