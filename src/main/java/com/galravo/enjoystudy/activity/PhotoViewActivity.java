/*
 * Shows a swipeable full-screen gallery of images built from intent extras, where each page is a
 * zoomable still image or a GIF read from a local file that may be downloaded first. onCreate
 * turns the extras into a MessageVO list and hands it to the inner PhotoPagerAdapter. It also
 * picks delete or save mode and wires a page listener that updates the counter, optionally
 * refreshes the shared-element image and logs swipe events. A tap on a page exits through
 * exitWithTransition, and a long press opens an option dialog whose first entry calls onBtnClick,
 * with a QR code entry added once a background check finds a code in the page's bitmap. The pager,
 * shared image, transition and mode are static fields shared by all instances, holding what the
 * latest onCreate stored until an onDestroy nulls them.
 */
package com.galravo.enjoystudy.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.MessageVO;
import com.galravo.enjoystudy.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.LogUtil2;
import unnamed.QrCodeUtil;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.TransitionBuilder;
import unnamed.TransitionMover;
import unnamed.ViewTapHelper;

public class PhotoViewActivity extends BaseActivity {

    /**
     * Public so PhotoPagerAdapter can make it visible once it builds a page with a non-empty
     * picture URL; its background shows the delete or save icon chosen in onCreate.
     */
    public Button ctrlButton;
    /**
     * Read from the enablePendingTransition extra; when false, finish replaces any window
     * animation with none after closing.
     */
    private boolean transitionEnabled=false;
    /**
     * Used by finish as the window animations when no shared-element transition exists.
     */
    protected int enterAnim, exitAnim;

    /**
     * With this mode showOptionsDialog shows nothing, and buildOptionList adds no action entry for
     * it.
     */
    private static final int MODE_REVIEW = 0;

    /**
     * delete it!
     */
    private static final int MODE_DELETE = 1;

    /**
     * save the picture
     */
    private static final int MODE_SAVE = 2;

    /**
     * Adds a single action entry at position 0, which showOptionsDialog routes to onBtnClick like
     * the save entry; since onBtnClick only checks for MODE_DELETE, it takes the save path.
     */
    private static final int MODE_SELECTABLE = 3;

    /**
     * These flags and the force-comment ones below come from boolean extras; if any is true,
     * onPageSelected logs swipes, and when several are true the flag checked last decides the
     * action name.
     */
    private boolean homeWork=false;//在课程详情点击的老师作业	
    private boolean homeWorkResult=false;
    private boolean handout=false;
    private boolean teacherDetail=false;

    /**
     * Force-comment counterparts: they pick the same action names as the flags above but log under
     * the force_evaluate page, without the bi and ei indices.
     */
    private boolean forceCommentHomeWork=false;
    private boolean forceCommentHomeWorkResult=false;
    private boolean forceCommentHandout=false;
    
    /**
     * Running count of page changes seen while a logging flag is set, sent as cnt; for example the
     * third swipe logs cnt=3.
     */
    private int pageChangeCount=0;
    
    /**
     * Static, so every instance shares it. onCreate sets it to MODE_DELETE or MODE_SAVE, each
     * long-click listener copies the value when its page is built, and showOptionsDialog and
     * QrCodeCheckTask read the live value.
     */
    private static int mode = MODE_REVIEW;


    /**
     * Static so the listeners and inner classes reach it; onDestroy nulls it, which is why
     * onAnimationEnd and onBtnClick check it for null.
     */
    private static ViewPager pager;
    /**
     * Assigned only when isShareAnimal is set; it is the image that animates between the caller
     * and this screen and stands in for the pager while either animation runs.
     */
    private static ImageView sharedImage;
    /**
     * Non-null only after a shared-element transition starts in onCreate; onBackPressed,
     * exitWithTransition and finish use its presence to choose between that animation and plain
     * window animations.
     */
    private static TransitionMover transition;
    /**
     * Raw imgUrlList extra; the shared-image code also reads it by page position to pick the
     * thumbnail it shows.
     */
    private ArrayList<String> imageUrls;
    /**
     * When true the page counter is hidden.
     */
    private boolean simpleShow;

    /**
     * One entry per pager page; the adapter reads picUrl, localUrl, remoteUrl and isGIF from each
     * and writes the loaded bitmap back for the QR check.
     */
    private List<MessageVO> messages;

    /**
     * Page shown before the latest change; onPageSelected compares it with the new index to name
     * the swipe direction, then moves it forward.
     */
    private int currentIndex;
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        homeWork=getIntent().getBooleanExtra("isHomeWork", false);
        homeWorkResult=getIntent().getBooleanExtra("isHomeWorkResult", false);
        handout=getIntent().getBooleanExtra("isHandout",false);
        teacherDetail=getIntent().getBooleanExtra("isTeacherDetail",false);
        
        forceCommentHomeWork=getIntent().getBooleanExtra("isForceCommentHomeWork", false);
        forceCommentHomeWorkResult=getIntent().getBooleanExtra("isForceCommentHomeWorkResult", false);
        forceCommentHandout=getIntent().getBooleanExtra("isForceCommentHandout",false);
        // A non-empty messageListJson takes precedence, and imgUrlList fills the list only when
        // that extra is missing or empty. A null parse result becomes an empty list, so the
        // adapter count and the counter work on an empty gallery.
        String messageListJson = getIntent().getStringExtra("messageListJson");
        messages = MessageVO.convertJson2MessageList(messageListJson);
        if (messages == null) {
            messages = new ArrayList<MessageVO>();
        }
        imageUrls = getIntent().getStringArrayListExtra("imgUrlList");

        // For example, with no JSON and three URLs in imgUrlList, three MessageVOs are made with
        // only picUrl set, so each page takes the non-GIF path.
        if (TextUtils.isEmpty(messageListJson)) {
            if (imageUrls != null) {
                for (int idx = 0, size = imageUrls.size(); idx < size; idx++) {
                    MessageVO messageVO = new MessageVO();
                    messageVO.picUrl = imageUrls.get(idx);
                    messages.add(messageVO);
                }
            }
        }

        // idx sets the first page and the counter; currentIndex starts at the same value so the
        // first swipe's direction is measured from it.
        int idx = getIntent().getIntExtra("selectIndex", 0);
        currentIndex=getIntent().getIntExtra("selectIndex", 0);
        simpleShow = getIntent().getBooleanExtra("isSimpleShow", false);
        transitionEnabled=getIntent().getBooleanExtra("enablePendingTransition",false);
        setContentView(R.layout.activity_photo_view);

        ctrlButton = (Button) findViewById(R.id.ctrlBtn);
        // Only the presence of the delete extra counts, not its value; without it the button and
        // the long-press menu save the picture.
        if(getIntent().hasExtra("delete")){
            ctrlButton.setBackgroundResource(R.drawable.pic_delete);
            mode=MODE_DELETE;
        }else{
            ctrlButton.setBackgroundResource(R.drawable.pic_save);
            mode=MODE_SAVE;
        }

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PhotoPagerAdapter(this, messages));
        // Must follow setAdapter, since the pager has no pages before that.
        pager.setCurrentItem(idx, true);
        final TextView tv = (TextView) findViewById(R.id.pageStateTxt);
        if (simpleShow) {
            tv.setVisibility(View.GONE);
        } else {
            // The counter is 1-based: selectIndex 0 with five messages shows 1/5.
            tv.setText(String.format("%d/%d", idx + 1, messages.size()));
        }
        findViewById(R.id.actionbar).setVisibility(View.GONE);    //默认不显示


            
        // Every change rewrites the counter. Shared-element launches also reload sharedImage with
        // the newly shown page, so the exit animation starts from it, and broadcast the index
        // under ACTION_UPDATE_VIEW_PAGER_PAGE_ACTIVITY with a page extra.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                tv.setText(String.format("%d/%d", arg0 + 1, messages.size()));

                if (getIntent().getBooleanExtra("isShareAnimal", false)) {

                    AsyncImgLoadEngine engine = AsyncImgLoadEngine.getInstance();
                    int screenWidth = MyApplication.getInstance().getScreenWidth();
                    // The multiply runs before the division. For example, a width of 1080 gives
                    // 1080 * 9 / 16 = 607.
                    int height = screenWidth * 9 / 16;
                    // The thumbnail is requested at screen width and the 16:9 height, matching the
                    // size sharedImage gets in onAnimationStart.
                    engine.loadImage(BitmapUtil.getThumbnailUrl(imageUrls.get(pager.getCurrentItem()), screenWidth,
                            height),
                            sharedImage, R.drawable.default_teacher_detail, null);
                    sendBroadcast(new Intent("ACTION_UPDATE_VIEW_PAGER_PAGE_ACTIVITY")
                            .putExtra("page", pager.getCurrentItem()));
                }
                
                //记录滑动
                if (homeWork||homeWorkResult||handout||forceCommentHomeWork||forceCommentHomeWorkResult||forceCommentHandout) {
                    // A new index below currentIndex counts as a left swipe and anything else as
                    // right, so moving from page 3 to page 2 picks a _left action. Because each if
                    // overwrites action, forceCommentHandout wins over homeWork when both are set.
                    pageChangeCount++;
                    String action="";
                    if (currentIndex>arg0) {//左划
                        if (homeWork) {
                            action="home_work_pic_left";
                        }
                        if (homeWorkResult) {
                            action="home_work_correct_pic_left";
                        }
                        if (handout) {
                            action="materials_pic_left";
                        }
                        
                        if (forceCommentHomeWork) {
                            action="home_work_pic_left";
                        }
                        if (forceCommentHomeWorkResult) {
                            action="home_work_correct_pic_left";
                        }
                        if (forceCommentHandout) {
                            action="materials_pic_left";
                        }
                    }else{//右划
                        if (homeWork) {
                            action="home_work_pic_right";
                        }
                        if (homeWorkResult) {
                            action="home_work_correct_pic_right";
                        }
                        if (handout) {
                            action="materials_pic_right";
                        }
                        
                        if (forceCommentHomeWork) {
                            action="home_work_pic_right";
                        }
                        if (forceCommentHomeWorkResult) {
                            action="home_work_correct_pic_right";
                        }
                        if (forceCommentHandout) {
                            action="materials_pic_right";
                        }
                    }
                    // pageName is course_detail, with bi and ei holding the start and end page,
                    // for the plain flags, and force_evaluate overrides it for the force flags;
                    // cnt is added in both cases. Any exception while building or sending the
                    // event is printed so logging does not stop paging.
                    try{
                        String pageName = "";
                        HashMap<String, String> temp=new HashMap<String, String>();
                        if (homeWork || homeWorkResult||handout) {
                            pageName = "course_detail";
                            temp.put("bi", currentIndex+"");
                            temp.put("ei", arg0+"");
                        }
                        if (forceCommentHomeWork||forceCommentHomeWorkResult||forceCommentHandout) {
                            pageName = "force_evaluate";
                        }
                        temp.put("cnt", pageChangeCount+"");
                        StaticLogUtils.logEventWithMap(PhotoViewActivity.this, pageName, action, temp);
                    }catch (Exception e){e.printStackTrace();}
                }
                // Teacher-detail swipes are logged on their own with just a left or right
                // direction, using the same comparison with currentIndex.
                if (teacherDetail) {
                    String direction="";
                    if (currentIndex>arg0) {//左划
                        direction="left";
                    }else{//右划
                        direction="right";
                    }
                    if (teacherDetail) {//老师详情
                        StaticLogUtils.logEventWithParam(PhotoViewActivity.this, "teacher_detail","top_pic_slide", "direction",direction);
                    }
                }
                // currentIndex advances after both branches above have logged this change.
                currentIndex=arg0;

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black));
        // share animation
        if (getIntent().getBooleanExtra("isShareAnimal", false)) {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black));
            sharedImage = (ImageView) findViewById(R.id.iv);
            sharedImage.setVisibility(View.VISIBLE);
            // TransitionBuilder takes its starting state from the launching intent and animates
            // into sharedImage; the saved-state bundle is passed along. The returned mover is kept
            // in the static transition so exitWithTransition can run it again when leaving.
            transition = TransitionBuilder.from(getIntent()).setToView(sharedImage).start(b, new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                    // While it animates, sharedImage is sized to 16:9 of the screen width and
                    // shows the selected page's thumbnail, and the pager is hidden so only the
                    // moving image is seen.
                    AsyncImgLoadEngine engine = AsyncImgLoadEngine.getInstance();
                    int screenWidth = MyApplication.getInstance().getScreenWidth()
                            - DensityUtil.dip2px(PhotoViewActivity.this, 0);
                    int height = screenWidth * 9 / 16;
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) sharedImage
                            .getLayoutParams();
                    layoutparams.height = height;
                    sharedImage.setLayoutParams(layoutparams);
                    engine.loadImage(
                            BitmapUtil.getThumbnailUrl(imageUrls.get(idx), screenWidth, height),
                            sharedImage, R.drawable.default_teacher_detail, null);
                    pager.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {


                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The null checks cover the case where onDestroy has already cleared the
                    // static views before the animation ends.
                    if (pager != null) {
                        pager.setVisibility(View.VISIBLE);
                    }
                    if (sharedImage != null) {
                        sharedImage.setVisibility(View.GONE);
                        sharedImage.setBackgroundColor(getResources().getColor(R.color.black));
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
        }
    }

    /**
     * exit with the closing animation
     */
    @Override
    public void onBackPressed() {
        // Without a shared-element transition the activity closes at once through finish.
        if (transition == null) {
            finish();
        } else {
            exitWithTransition();
        }
    }

    /**
     * Used by back, by taps on still images and by taps on GIF pages. It swaps the pager for
     * sharedImage on a transparent window so the caller shows through, runs the transition, and
     * finishes with no window animation when it ends; with no transition it simply finishes.
     */
    private void exitWithTransition() {
        if (transition != null) {
            sharedImage.setVisibility(View.VISIBLE);
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
            pager.setVisibility(View.GONE);
            transition.start(this, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Activity context = PhotoViewActivity.this;
                    if (context != null) {
                        context.finish();
                        context.overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        if (transition == null) {
            overridePendingTransition(enterAnim, exitAnim);
        }
        super.finish();

        if (!transitionEnabled) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds one page per MessageVO on demand. The page object is the inflated layout itself,
     * which is why isViewFromObject compares by identity and destroyItem removes the object as a
     * view.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        AsyncImgLoadEngine loader;
        List<MessageVO> messages;
        PhotoViewActivity activity;

        public PhotoPagerAdapter(PhotoViewActivity activity, List<MessageVO> messages) {
            this.activity = activity;
            this.messages = messages;
            this.loader = AsyncImgLoadEngine.getInstance();
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPage(container, position);
        }

        /**
         * Each field of a null entry falls back to an empty string or false, so a null entry
         * becomes a still page with an empty URL that shows the default drawable.
         */
        public View createPage(ViewGroup container, final int position) {
            RelativeLayout layout = (RelativeLayout) this.activity.getLayoutInflater()
                    .inflate(R.layout.item_photo_view, null);
            final PhotoView photoView = (PhotoView) layout.findViewById(R.id.photoview);
            photoView.setBackgroundColor(0xFF000000);
            final RelativeLayout rlContent = (RelativeLayout) layout.findViewById(R.id.rlContent);
            final GifImageView gifView = (GifImageView) layout.findViewById(R.id.gifview);
            final ProgressBar prsbar = (ProgressBar) layout.findViewById(R.id.prsbar);
            final MessageVO messageVO = messages.get(position);
            String localurl;
            if (messageVO != null) {
                localurl = messageVO.localUrl;
            } else {
                localurl = "";
            }

            String remoteurl;
            if (messageVO != null) {
                remoteurl = messageVO.remoteUrl;
            } else {
                remoteurl = "";
            }

            String url;
            if (messageVO != null) {
                url = messageVO.picUrl;
            } else {
                url = "";
            }

            boolean isgif;
            if (messageVO != null) {
                isgif = messageVO.isGIF;
            } else {
                isgif = false;
            }

            // GIF pages are read from localUrl. If that file is missing or empty and remoteUrl is
            // http or https, the file is fetched into that same path in the background first.
            // Download errors are printed and the partial file is removed, and loadGif then tries
            // whatever file is present.
            if (isgif) {
                // GIF pages show the GifImageView on a white background, with the spinner visible
                // until loadGif runs.
                photoView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                rlContent.setBackgroundResource(R.color.white);
                prsbar.setVisibility(View.VISIBLE);
                final File gif = new File(localurl);
                final String gifPath = localurl;
                // downloading records whether the AsyncTask makes the loadGif call; otherwise the
                // file is loaded right away, and a missing file with a non-http remoteUrl still
                // goes to loadGif, which catches and prints any exception.
                boolean downloading = false;
                if (!gif.exists() || gif.length() <= 0) {     //文件不存在则下载
                    if (remoteurl.startsWith("http://") || remoteurl.startsWith("https://")) {
                        LogUtil2.debug("###", remoteurl);
                        final String gifRemote = remoteurl;
                        downloading = true;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    downloadFile(gifRemote, gif);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    gif.delete();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                prsbar.setVisibility(View.GONE);
                                loadGif(gifView, gifPath);
                            }
                        }.execute();
                    }
                }
                if (!downloading) {
                    prsbar.setVisibility(View.GONE);
                    loadGif(gifView, localurl);
                }
                //退出预览
                rlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitWithTransition();
                    }
                });
            } else {
                // Still pages use the zoomable PhotoView on black.
                photoView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                rlContent.setBackgroundResource(R.color.black);

                // An empty URL shows the default drawable and returns early, so such a page leaves
                // ctrlButton as it is and gets no tap or long-press listener.
                if (StringUtil.isEmpty(url)) {
                    photoView.setImageResource(R.drawable.default_teacher_detail);
                    container.addView(layout, -1, -1);
                    return layout;
                }
                activity.ctrlButton.setVisibility(View.VISIBLE);
                prsbar.setVisibility(View.VISIBLE);

                Bitmap b = null;
                // With a bitmap extra, remote URLs get the imageMogr2/auto-orient parameter,
                // joined by & when a query exists and ? otherwise, so a.jpg?w=1 becomes
                // a.jpg?w=1&imageMogr2/auto-orient. No target view is passed, so the callback sets
                // the image. Non-http paths are read as local files through a file Uri.
                if (activity.getIntent().hasExtra("bitmap")) {
                    String path = url;
                    if (path.startsWith("http://") || path.startsWith("https://")) {

                        if (path.contains("?")) {
                            path = path + "&imageMogr2/auto-orient";
                        } else {
                            path = path + "?imageMogr2/auto-orient";
                        }
                        LogUtil2.debug("setBitmap", "http path=" + path);
                        b = loader.loadBitmapAsync(path, null, new AsyncImgLoadEngine.ImageLoadCallback() {

                            @Override
                            public void onSuccess(Bitmap bitmap, String url) {
                                if (bitmap != null) {
                                    PhotoView.setPhotoViewScaleType(photoView, bitmap);
                                    messageVO.bitmap = bitmap;
                                    photoView.setImageBitmap(bitmap);
                                    prsbar.setVisibility(View.GONE);
                                    layout.setTag(bitmap);
                                } else {
                                    prsbar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(Bitmap bitmap, String url) {
                                prsbar.setVisibility(View.GONE);
                                photoView.setImageResource(R.drawable.default_teacher_detail);
                            }
                        }, 1.0F);

                    } else {
                        loader.loadUriBitmap(Uri.fromFile(new File(path)), photoView, new AsyncImgLoadEngine.ImageLoadCallback2() {

                            @Override
                            public void onSuccess(Bitmap bitmap, String url, Uri uri) {
                                PhotoView.setPhotoViewScaleType(photoView, bitmap);
                                messageVO.bitmap = bitmap;
                                photoView.setImageBitmap(bitmap);
                                prsbar.setVisibility(View.GONE);
                                layout.setTag(bitmap);
                            }

                            @Override
                            public void onFailure(Bitmap bitmap, String url, Uri uri) {
                                prsbar.setVisibility(View.GONE);
                                photoView.setImageResource(R.drawable.default_teacher_detail);
                            }
                        }, 1.0F, false, null);

                    }
                } else {
                    // Without the extra, the URL is turned into a 640-wide thumbnail request
                    // through BitmapUtil.getThumbnailUrl before it is loaded into photoView.
                    if (!url.contains("?"))
                        url = BitmapUtil.getThumbnailUrl(url, 640, 0);
                    url = BitmapUtil.getThumbnailUrl(url, 640, 0);
                    b = loader.loadBitmapAsync(url, photoView, new AsyncImgLoadEngine.ImageLoadCallback() {

                        @Override
                        public void onSuccess(Bitmap bitmap, String url) {
                            PhotoView.setPhotoViewScaleType(photoView, bitmap);
                            messageVO.bitmap = bitmap;
                            photoView.setImageBitmap(bitmap);
                            prsbar.setVisibility(View.GONE);
                            layout.setTag(bitmap);
                        }

                        @Override
                        public void onFailure(Bitmap bitmap, String url) {
                            prsbar.setVisibility(View.GONE);
                            photoView.setImageResource(R.drawable.default_teacher_detail);
                        }
                    }, 1.0F);
                }

                // loadBitmapAsync can return a bitmap directly; it is applied at once with the
                // same steps as the success callbacks, including storing it on messageVO for the
                // QR check and tagging the layout.
                if (b != null) {
                    PhotoView.setPhotoViewScaleType(photoView, b);
                    messageVO.bitmap = b;
                    photoView.setImageBitmap(b);
                    prsbar.setVisibility(View.GONE);
                    layout.setTag(b);
                }

                photoView.setOnViewTapListener(new ViewTapHelper.TapListener() {
                    @Override
                    public void onTap(View view, float x, float y) {
                        exitWithTransition();
                    }
                });

                // mode is copied now; false means the long-press menu starts without the QR entry
                // and leaves QrCodeCheckTask to add it.
                photoView.setOnLongClickListener(new ItemLongClickListener(activity, mode, messageVO,false));
            }
            // -1, -1 are MATCH_PARENT width and height.
            container.addView(layout, -1, -1);
            return layout;
        }
    }

    /**
     * Acts on the pager's current page and is reached from the control button and from option 0 of
     * the long-press dialog. Delete mode returns that page's picUrl under path with
     * RESULT_CANCELED and closes; any other mode saves the picture, or shows a toast when picUrl
     * is empty.
     */
    public void onBtnClick(View v) {
        if (pager != null) {
            int n = pager.getCurrentItem();
            if (MODE_DELETE == mode) {
                Intent i = new Intent();
                MessageVO messageVO = messages.get(n);
                String imgpath;
                if (messageVO != null) {
                    imgpath = messageVO.picUrl;
                } else {
                    imgpath = "";
                }

                i.putExtra("path", imgpath);
                setResult(RESULT_CANCELED, i);
                finish();
            } else {
                AsyncImgLoadEngine loader = AsyncImgLoadEngine.getInstance();
                Bitmap bitmap = null;
                MessageVO messageVO = messages.get(n);
                String imgpath = "";
                if (messageVO != null) {
                    imgpath = messageVO.picUrl;
                } else {
                    imgpath = "";
                }
                if (StringUtil.isEmpty(imgpath)) {
                    showToast("无法保存默认图片");
                } else {
                    // Both branches make the same call. On success the bitmap is written under a
                    // name taken from the current time, passed to the media scanner, and a toast
                    // is shown; a bitmap returned directly is saved the same way below.
                    if (!imgpath.startsWith("http://") && !imgpath.startsWith("https://")) {
                        bitmap = loader.loadBitmapAsync(imgpath, null, new AsyncImgLoadEngine.ImageLoadCallback() {

                            @Override
                            public void onSuccess(Bitmap bitmap, String url) {
                                if (bitmap != null) {
                                    String path = BitmapUtil.saveBitmap(bitmap, "" + System.currentTimeMillis());
                                    scanMediaFile(path);
                                    showToast("图片保存成功");
                                }
                            }

                            @Override
                            public void onFailure(Bitmap bitmap, String url) {
                            }
                        }, 1.0F);

                    } else {
                        bitmap = loader.loadBitmapAsync(imgpath, null, new AsyncImgLoadEngine.ImageLoadCallback() {

                            @Override
                            public void onSuccess(Bitmap bitmap, String url) {
                                if (bitmap != null) {
                                    String path = BitmapUtil.saveBitmap(bitmap, "" + System.currentTimeMillis());
                                    scanMediaFile(path);
                                    showToast("图片保存成功");
                                }
                            }

                            @Override
                            public void onFailure(Bitmap bitmap, String url) {

                            }
                        }, 1.0F);
                    }
                    if (bitmap != null) {
                        String path = BitmapUtil.saveBitmap(bitmap, "" + System.currentTimeMillis());
                        scanMediaFile(path);
                        showToast("图片保存成功");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static fields drops this activity's views and transition so the shared
        // statics no longer hold them after destruction.
        super.onDestroy();
        sharedImage = null;
        pager = null;
        transition = null;
    }

    /**
     * Asks the media scanner to index the saved file so media apps can list it, then logs the path
     * and content URI it reports.
     */
    private void scanMediaFile(String filename) {
        MediaScannerConnection.scanFile(this, new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("MediaScannerConnection", "Scanned " + path + ":");
                Log.i("MediaScannerConnection", "-> uri=" + uri);
            }
        });
    }


    /**
     * Shows the option dialog at once and, when the QR entry is not yet listed, starts
     * QrCodeCheckTask with the same dialog so a found code can replace it with a longer menu.
     * Returning false leaves the long click unconsumed.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        private BaseActivity activity;
        private int mode;
        private MessageVO message;
        private boolean showQrOption;

        public ItemLongClickListener(BaseActivity activity, int mode, MessageVO message, boolean showQrOption) {
            this.activity = activity;
            this.mode = mode;
            this.message = message;
            this.showQrOption = showQrOption;
        }

        @Override
        public boolean onLongClick(final View v) {
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            if (!showQrOption) {
                new QrCodeCheckTask(dialog, activity, message).execute();
            }

            String[] options = buildOptions(mode, showQrOption);
            showOptionsDialog(dialog, activity, options, message);
            return false;
        }
    }


    /**
     * Streams the URL body into file in 1 KB chunks, creating it if needed and making it readable
     * by all users through setReadable(true, false). Both streams are closed in finally, and an
     * IOException reaches the caller, which deletes the partial file.
     */
    private static void downloadFile(String url, File file) throws IOException {
        URL myFileUrl = new URL(url);
        URLConnection conn = myFileUrl.openConnection();
        if (conn == null) {
            throw new IOException();
        }
        int contentLength = conn.getContentLength();
        int offset = 0;
        byte[] tmp = new byte[1024];
        InputStream is = conn.getInputStream();
        OutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            file.setReadable(true, false);
            fos = new FileOutputStream(file);
            int num;
            while ((num = is.read(tmp, 0, tmp.length)) > 0) {
                fos.write(tmp, 0, num);
                offset += num;
            }
            fos.flush();
        } finally {
            is.close();
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Builds a GifDrawable from the file at the given path and shows it; on any exception the
     * trace is printed and the view keeps what it had.
     */
    private static void loadGif(GifImageView gifView, String url) {
        GifDrawable drawable = null;
        try {
            drawable = new GifDrawable(url);
            gifView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the option list into the array DialogUtils.fillOptionDialog takes; positions in this
     * array are what showOptionsDialog switches on.
     */
    private String[] buildOptions(int mode, boolean showQrOption) {
        ArrayList<String> options = buildOptionList(mode, showQrOption);
        return options.toArray(new String[0]);
    }

    /**
     * Adds at most one mode entry and then the QR entry. With MODE_SAVE and showQrOption the list
     * is the save entry at 0 and the QR entry at 1; MODE_REVIEW adds no mode entry.
     */
    private ArrayList<String> buildOptionList(int mode, boolean showQrOption) {
        ArrayList<String> optionList = new ArrayList<String>();
        switch (mode) {
            case MODE_DELETE:
                optionList.add("删除");
                break;
            case MODE_SAVE:
                optionList.add("保存图片");
                break;
            case MODE_SELECTABLE:
                optionList.add("选中");
                break;
        }
        if (showQrOption) {
            optionList.add("识别图中二维码");
        }
        return optionList;
    }

    /**
     * Decodes the page's stored bitmap off the main thread and returns 101 when there is no bitmap
     * or no text, or 102 when decoding yields text. On 102 the first dialog is dismissed and a new
     * one is shown with the QR entry, built from the static mode.
     */
    class QrCodeCheckTask extends AsyncTask<Void, Void, Integer> {
        private AlertDialog dialog;
        private BaseActivity activity;
        private MessageVO message;

        public QrCodeCheckTask(AlertDialog dialog, BaseActivity activity, MessageVO message) {
            this.dialog = dialog;
            this.activity = activity;
            this.message = message;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 101;
            if (message != null && message.bitmap != null) {
                String content = QrCodeUtil.decodeToText(message.bitmap);
                if (!TextUtils.isEmpty(content)) {
                    result = 102;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            onPostResult(integer);
        }

        protected void onPostResult(Integer integer) {
            super.onPostExecute(integer);
            if (102 == integer) {
                LogUtil2.info("###", "recreateOptionMenu");
                dialog.dismiss();
                AlertDialog newDialog = new AlertDialog.Builder(activity).create();
                String[] options = buildOptions(mode, true);
                showOptionsDialog(newDialog, activity, options, message);
            }
        }
    }

    /**
     * Does nothing in MODE_REVIEW. Each option view carries its index as a string tag: index 0
     * runs onBtnClick, which acts on the pager's current page rather than this message. Index 1
     * exists only when a mode entry comes before the QR entry, and it decodes message.bitmap into
     * a ScanResultHandler.
     */
    private void showOptionsDialog(AlertDialog dialog, final BaseActivity activity, String[] options, final MessageVO message) {
        if (mode != MODE_REVIEW) {
            DialogUtils.fillOptionDialog(dialog, activity, "", options, activity.mScreenWidth, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt((String) v.getTag());
                    switch (position) {
                        case 0:
                            onBtnClick(v);
                            break;
                        case 1:
                            if (message != null && message.bitmap != null) {
                                QrCodeUtil.decodeWithCallback(message.bitmap, new QrCodeUtil.ScanResultHandler(activity));
                            }
                            break;
                    }
                }
            });
        }
    }
}
