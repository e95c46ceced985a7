/*
 * Pages a teacher's photos and videos in a ViewPager banner. The constructor copies each item's
 * url into imageUrls at the same index as pics, so the two lists stay aligned. instantiateItem
 * builds a page through createItemView, which sizes the image to the screen width at 16:9 and
 * starts the image load. It then attaches a click handler that opens the video player for video
 * items or the photo viewer for images. Pages are the views themselves, added to and removed from
 * the container directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.VideoViewActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.List;

public class TeacherTopBannerAdapter extends PagerAdapter {
    public static float ratio = 0.5f;

    private ArrayList<TeacherDetailVO.PicVO> pics = new ArrayList<>();
    /**
     * Parallel to pics by index, and handed whole to the photo viewer so it can page through every
     * banner image.
     */
    private ArrayList<String> imageUrls;
    private List<View> views = new ArrayList<>();
    private AsyncImgLoadEngine imageLoader;// 获取单一实例
    private float zoom = 1.f;
    private int cacheSize = 100;
    private long teacherId;
    private boolean trackEvents = false;
    private Context context;

    private float threshold = 0.0005f;
    private float cornerRadius = 8;
    private Handler handler;
    private int margin;

    /**
     * pics must be non-null and must not change later, because imageUrls is built from it once
     * here. margin is converted with DensityUtil.dip2px and counted once for each side.
     */
    public TeacherTopBannerAdapter(Context context, ArrayList<TeacherDetailVO.PicVO> pics, long teacherId, boolean trackEvents, int margin) {
        this.pics = pics;
        this.teacherId = teacherId;
        this.trackEvents = trackEvents;
        this.context = context;
        imageLoader = AsyncImgLoadEngine.getInstance();
        handler = new Handler();
        this.margin = margin;

        imageUrls = new ArrayList<>();
        TeacherDetailVO.PicVO vo;
        for (int i = 0; i < pics.size(); i++) {
            vo = pics.get(i);
            imageUrls.add(vo.url);
        }

    }

    /**
     * Returns null when inflating the layout runs out of memory. Otherwise it returns a page whose
     * image has the placeholder, the computed size and a load already started.
     */
    private View createItemView(final int position) {
        final TeacherDetailVO.PicVO vo = pics.get(position);
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.teacher_detatil_top_banner_item, null);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        if (view == null) {
            return null;
        }
        ImageView iv = (ImageView) view.findViewById(R.id.iv_real);
        try {
            iv.setImageResource(R.drawable.default_teacher_detail);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        ImageView ivVideo = (ImageView) view.findViewById(R.id.iv_video);
        // Width is the screen width minus the margin on both sides. Height follows 16:9, with the
        // multiply first. For example, a width of 1000 gives 1000 * 9 / 16 = 562.
        int width = MyApplication.getInstance().getScreenWidth() - DensityUtil.dip2px(context, margin * 2);//减去页面两侧的间隔
        int height = (width * 9 / 16);// 按16:9计算高度
        ViewGroup.LayoutParams lyparams = iv.getLayoutParams();
        lyparams.width = width;
        lyparams.height = height;
        iv.setLayoutParams(lyparams);
        // Type 1 marks a video: the iv_video view is shown and opens VideoViewActivity with the
        // item's videoUrl. Other types hide it and make it non-clickable, so a reused layout does
        // not react.
        if (vo.type == 1) {
            ivVideo.setVisibility(View.VISIBLE);
            ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, VideoViewActivity.class);
                    intent.putExtra("url", vo.videoUrl);
                    context.startActivity(intent);
                }
            });
        } else {
            ivVideo.setVisibility(View.GONE);
            ivVideo.setClickable(false);
        }

        // Images load a thumbnail sized to the computed width and height, while videos load vo.url
        // unchanged. An empty url keeps the placeholder.
        if (!TextUtils.isEmpty(vo.url)) {
            if (vo.type != 1) {
                this.imageLoader.loadImage(BitmapUtil.getThumbnailUrl(vo.url, width, height), iv, R.drawable.default_teacher_detail, null);
            } else {
                this.imageLoader.loadImage(vo.url, iv, R.drawable.default_teacher_detail, null);
            }
        } else {
            iv.setImageResource(R.drawable.default_teacher_detail);
        }
        return view;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = createItemView(position);
        // No click handler is attached when the banner holds a single item with an empty url. With
        // more items, each click instead checks its own entry before acting.
        if (!(imageUrls.size() == 1 && StringUtil.isEmpty(imageUrls.get(0)))) {
            (view.findViewById(R.id.iv_real)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A video opens only when its videoUrl is non-empty. An image opens only when
                    // its url is non-empty, and the event is logged first when trackEvents is set.
                    if (pics.get(position).type == 1) {
                        if (!StringUtil.isEmpty(pics.get(position).videoUrl)) {
                            Intent intent = new Intent();
                            intent.setClass(context, VideoViewActivity.class);
                            intent.putExtra("url", pics.get(position).videoUrl);
                            context.startActivity(intent);
                        }
                    } else {

                        if (!StringUtil.isEmpty(imageUrls.get(position))) {
                            if (trackEvents) {
                                StaticLogUtils.logEventWithTwoParams(context, "teacher_detail", "top_pic_click", "teacherid", teacherId + "", "index", position + "");
                            }
                            Intent intent = new Intent(context, PhotoViewActivity.class);
                            // The viewer gets the full url list plus the tapped index, so it opens
                            // on the same picture the user tapped.
                            intent.putExtra("imgUrlList", imageUrls);
                            intent.putExtra("selectIndex", position);
                            intent.putExtra("isShareAnimal", true);
                            if (trackEvents) {
                                intent.putExtra("isTeacherDetail", true);
                            }
                            // Casting context to Activity means this adapter must be created with
                            // an Activity for image clicks to work.
                            ActivityTransitionBuilder.create((Activity) context).setFromView(v).start(intent);
                        }
                    }
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view returned by instantiateItem, since that view is also the page
        // key.
        container.removeView((View) object);

    }


}
