/*
 * Shows up to three square thumbnails in a row from a teacher post's picture URLs, with a total
 * count label when there are more. The data constructor works out the thumbnail width, inflates
 * the row layout and fills it once through setImg. The child views are looked up lazily from the
 * inflated view and cached, so view must exist before any getter runs. Each shown slot gets a
 * click listener that passes the full URL list and that picture's index to the ImageClickListener
 * given at construction.
 */
package com.galravo.enjoystudy.widget.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.TeacherDetailVO;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;

/**
 * 一栏展示三张缩略图片
 */

public class TripleImageView extends LinearLayout {
    /**
     * Number of thumbnail slots. It caps how many pictures setImg loads and marks where its hiding
     * loop stops.
     */
    private int IMG_SIZE = 3; // 展示图片的个数
    protected View view; // 布局
    private int imgWidth; // 缩略图片的大小


    private Context context; // 上下文
    private AsyncImgLoadEngine imgLoad; // 图片框架加载引擎


    private View imgsLayout; // 图片布局
    private View img1Layout; // 图片的布局
    private ImageView img1; // 图片
    private View img2Layout; // 图片的布局
    private ImageView img2; // 图片
    private View img3Layout; // 图片的布局
    private ImageView img3; // 图片
    private TextView imgNum; // 共#张

    private TeacherDetailVO.TeacherDynamicVO teacherDynamicVO; // 动态数据
    private List<ImageHolder> imgList; // 图片的集合

    private TripleImageView.ImageClickListener onClickImageListener; // 点击图片的监听事件


    public TripleImageView(Context context, TeacherDetailVO.TeacherDynamicVO teacherDynamicVO, ImageClickListener onClickImageListener) {
        super(context);
        this.context = context;
        this.teacherDynamicVO = teacherDynamicVO;
        this.onClickImageListener = onClickImageListener;
        // Example: with a 1080 px screen where 30 dp comes to 90 px, each thumbnail is (1080 - 90)
        // / 4 = 247 px; integer division drops the remainder.
        imgWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30)) / 4; // 图片的宽是(屏幕宽度-30dp)的4分之一

        this.initUi();
    }

    public TripleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initUi() {
        imgLoad = AsyncImgLoadEngine.getInstance();

        // Inflated with a null root, so the row's size comes from the explicit MATCH_PARENT by
        // WRAP_CONTENT params given to addView.
        view = LayoutInflater.from(context).inflate(R.layout.imgs_layout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(view, lp);


        // Must come after view is assigned, because setImg reaches the child views through getters
        // that search view.
        this.setImg(teacherDynamicVO);
    }

    /* 得到图片布局的集合 */
    private List<ImageHolder> getImgList() {
        // Built once. List order sets slot index 0, 1, 2, and only the third holder carries the
        // count text.
        if (imgList == null) {
            imgList = new ArrayList<>();

            ImageHolder imageLayout = new ImageHolder(this.getImg1Layout(), this.getImg1(), null, null);
            imgList.add(imageLayout);

            imageLayout = new ImageHolder(this.getImg2Layout(), this.getImg2(), null, null);
            imgList.add(imageLayout);

            imageLayout = new ImageHolder(this.getImg3Layout(), this.getImg3(), null, this.getImgNum());
            imgList.add(imageLayout);
        }

        return imgList;
    }

    public View getImgsLayout() {
        // Each getter does its findViewById on the first call only and returns the cached view
        // after that.
        if (imgsLayout == null) {
            imgsLayout = view.findViewById(R.id.imgs_layout);
        }

        return imgsLayout;
    }

    public View getImg1Layout() {
        if (img1Layout == null) {
            img1Layout = view.findViewById(R.id.imgs_img1_layout);
        }

        return img1Layout;
    }

    public View getImg2Layout() {
        if (img2Layout == null) {
            img2Layout = view.findViewById(R.id.imgs_img2_layout);
        }

        return img2Layout;
    }

    public View getImg3Layout() {
        if (img3Layout == null) {
            img3Layout = view.findViewById(R.id.imgs_img3_layout);
        }

        return img3Layout;
    }

    public ImageView getImg1() {
        if (img1 == null) {
            img1 = (ImageView) view.findViewById(R.id.imgs_img1);

            // Square thumbnail of imgWidth by imgWidth. The first image has no left margin, while
            // the next two get 5 dp.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);

            img1.setLayoutParams(lp);
        }

        return img1;
    }

    public ImageView getImg2() {
        if (img2 == null) {
            img2 = (ImageView) view.findViewById(R.id.imgs_img2);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            lp.leftMargin = DensityUtil.dip2px(context, 5);

            img2.setLayoutParams(lp);
        }

        return img2;
    }

    public ImageView getImg3() {
        if (img3 == null) {
            img3 = (ImageView) view.findViewById(R.id.imgs_img3);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            lp.leftMargin = DensityUtil.dip2px(context, 5);

            img3.setLayoutParams(lp);
        }

        return img3;
    }

    public TextView getImgNum() {
        if (imgNum == null) {
            imgNum = (TextView) view.findViewById(R.id.imgs_img_num);
        }

        return imgNum;
    }


    /* 设置图片，展示一栏的缩略图片 */
    private void setImg(final TeacherDetailVO.TeacherDynamicVO teacherDynamicVO) {
        if (teacherDynamicVO != null) {
            // i walks thumbnail slots and j walks the pics list. They advance together, so slot i
            // shows picture i.
            int i = 0,  j = 0;
            int count = 0;
            List<ImageHolder> imgList = this.getImgList();


            /* pics */
            List<String> imgs = teacherDynamicVO.pics;

            if (imgs != null) {
                int imgsSize = imgs.size();

                if (imgsSize > 0) {

                    // count keeps the full picture total, even past the three slots, for the label
                    // below.
                    count += imgsSize;
                    // Caps the filled slots at IMG_SIZE. For example 5 pictures fill 3 slots and 2
                    // pictures fill 2.
                    int size = i + imgsSize;

                    if (size >= IMG_SIZE) {
                        size = IMG_SIZE;
                    }

                    for (j = 0; i < size; i++) {
                        ImageHolder imageLayout;

                        if (imgsSize > j) {
                            if (imgList.size() > i) {
                                imageLayout = imgList.get(i);

                                if (imageLayout != null) {
                                    String url = imgs.get(j++);
                                    // A final copy of the picture index for the click listener. j
                                    // has already been incremented, hence the minus one.
                                    final int currentPosition = j - 1;
                                    if (!TextUtils.isEmpty(url)) {
                                        setVisible(imageLayout.imgLayout, true);
                                        imgLoad.loadImage(url, imageLayout.img, R.drawable.default_avatar,null);
                                        setOnClickListener(imageLayout.imgLayout, new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A click is passed on only when the context is an
                                                // Activity and a listener was given.
                                                if (context != null && context instanceof Activity && onClickImageListener != null) {
                                                    onClickImageListener.onImageClick(teacherDynamicVO.pics, currentPosition);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // Example: 5 pictures show the label with 5 in it. With 3 or fewer the label is
            // hidden.
            if (count > 3) {
                setVisible(this.getImgNum(), true);
                setTextView(this.getImgNum(), "共" + count + "张");
            } else {
                setVisible(this.getImgNum(), false);
            }

            // Hides and removes clicks from each slot from count up to 2. For example 2 pictures
            // hide slot 2 only, 0 pictures hide all three, and 3 or more skip the loop.
            for (i = count; i < IMG_SIZE; i++) {
                if (imgList.size() > i) {
                    ImageHolder imageLayout = imgList.get(i);

                    if (imageLayout != null) {
                        setVisible(imageLayout.imgLayout, false);
                        setOnClickListener(imageLayout.imgLayout, null);
                    }
                }
            }

            // With no pictures, or a null pics list, the whole image row is hidden.
            if (count <= 0) {
                setVisible(this.getImgsLayout(), false);
            } else {
                setVisible(this.getImgsLayout(), true);
            }
        }
    }


    /**
     * 可见与不可见时为 View.VISIBLE 与 View.GONE
     */
    protected void setVisible(View v, boolean f) {
        // GONE also frees the view's layout space. A null view is ignored.
        if (v != null) {
            if (f) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 不可见与可见时为View.INVISIBLE与 View.VISIBLE
     */
    protected void setInvisible(View v, boolean f) {
        // Unlike setVisible, hiding here keeps the view's layout space.
        if (v != null) {
            if (f) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置点击事件
     */
    protected void setOnClickListener(View v, View.OnClickListener l) {
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    /**
     * A null view or null text leaves the current text unchanged. Text is trimmed and then
     * converted by toDBC.
     */
    protected void setTextView(TextView t, String s) {
        if (t != null) {
            if (s != null) {
                t.setText(toDBC(s.trim()));
            }
        }
    }

    /** 全角字符转半角 */
    protected String toDBC(String input) {
        // Returns null for null input. Otherwise it returns a converted copy.
        String s = null;

        if (input != null) {
            char[] c = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                // Char 12288 becomes a plain space, 32. Chars 65281 to 65374 move down by 65248,
                // so 65313 becomes 65 and 65374 becomes 126.
                if (c[i] == 12288) {
                    c[i] = (char) 32;
                } else if (c[i] > 65280 && c[i] < 65375) {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            s = new String(c);
        }

        return s;
    }

    // 缩略图片上图片容器
    public class ImageHolder {

        /**
         * Holds the views of one slot, read by setImg to show, load and wire that slot.
         */
        private View imgLayout; // 图片的布局
        private ImageView img; // 图片
        private ImageView playIcon; // 播放按钮
        private TextView numText; // 图片数量

        public ImageHolder(View imgLayout, ImageView img, ImageView play, TextView shutNum) {
            this.imgLayout = imgLayout;
            this.img = img;
            this.playIcon = play;
            this.numText = shutNum;
        }
    }

    // 点击图片的回调方法
    public interface ImageClickListener {
        /**
         * Gets the full picture URL list and the zero-based index of the tapped thumbnail, which
         * is never more than 2.
         */
        void onImageClick(ArrayList<String>pics, int index);
    }
}
