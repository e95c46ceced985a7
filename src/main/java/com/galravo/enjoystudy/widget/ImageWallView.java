/*
 * Lays out image cells in a fixed-size grid whose column count comes from the measured width, and
 * sizes its own height to fit the rows. setParas must run before any addImage, since each new cell
 * takes its size, margin and click listener from it. URL images are filled in by the shared async
 * loader, and their large-image URLs are kept for getBigImgList. Bitmap images are shown at once
 * with their file paths kept for getImgPathList, and the grid is placed immediately before the
 * parent's layout height is updated. clear removes every cell and empties the path and large-URL
 * lists.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;

import java.util.ArrayList;

import unnamed.LogUtil2;

/**
 * 图片墙
 */
public class ImageWallView extends ViewGroup {
    /**
     * Last measured size; the width drives the column count both in layout passes and in
     * addImage(Bitmap, String).
     */
    private int width;
    private int height;

    private int cellW;
    private int cellH;
    /**
     * Gap in pixels between cells and along the grid edge; 1 until setParas replaces it.
     */
    private int cellMargin = 1;

    private View.OnClickListener mListener;
    private ArrayList<String> imgUrlList = new ArrayList<String>();
    private ArrayList<String> imgBigUrlList = new ArrayList<String>();
    private ArrayList<String> imgPathList = new ArrayList<String>();

    private Context mContext;
    private AsyncImgLoadEngine mLoader;

    public ImageWallView(Context context) {
        super(context);
        mContext = context;
        mLoader = AsyncImgLoadEngine.getInstance();
    }

    public ImageWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLoader = AsyncImgLoadEngine.getInstance();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        LogUtil2.debug("ImageWallView onLayout", String.format("w=%d, h=%d", width, height));

        int size = getChildCount();
        int w = cellW;
        int h = cellH;
        int lw = cellMargin;
        // Columns that fit: with width 320, margin 1 and cell width 100 this is (320 + 1 - 2) /
        // 101 = 3.
        int coloum = (width + cellMargin - lw * 2) / (cellMargin + w);
        for (int i = 0; i < size; i++) {
            int left = (i % coloum) * w + (i % coloum + 0) * cellMargin + getPaddingLeft();
            int top = (i / coloum) * h + (i / coloum + 1) * cellMargin + getPaddingTop();
            ImageView iv = (ImageView) getChildAt(i);
            // Each cell carries its grid index under R.id.tag_first, which the shared click
            // listener can read from the tapped view.
            iv.setTag(R.id.tag_first, i);
            iv.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
        LogUtil2.debug("ImageWallView onMeasure", String.format("w=%d, h=%d", width, height));

        int size = getChildCount();
        int w = cellW;
        int h = cellH;
        int lw = cellMargin;
        int coloum = (width + cellMargin - lw * 2) / (cellMargin + w);
        // The row count rounds up, so 7 cells in 3 columns give 2 + 1 = 3 rows and a height of 3 *
        // cellH + 4 * margin.
        int row = size / coloum + (size % coloum == 0 ? 0 : 1);
        int totalHeight = row * h + cellMargin * (row + 1);
        setMeasuredDimension(width, totalHeight);
    }

    public void addImage(String imgUrl, String imgBigUrl, boolean bLoading) {
        imgUrlList.add(imgUrl);
        // The large-image list holds the converted URL in the same order as imgUrlList and the
        // child views.
        String s = BitmapUtil.getThumbnailUrl(imgBigUrl, 0, 0);
        imgBigUrlList.add(s);

        ImageView iv = new ImageView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(cellW, cellH);
        iv.setLayoutParams(lp);
        iv.setImageResource(R.drawable.moren);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setTag(imgUrl);
        // The default drawable stays in place until the loader supplies the image for imgUrl.
        mLoader.displayImageRes(imgUrl, iv, this, bLoading, false, R.drawable.moren);
        iv.setOnClickListener(mListener);
        addView(iv);
    }

    public void addImage(Bitmap bmp, String imgPath) {
        ImageView iv = new ImageView(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(cellW, cellH);
        iv.setLayoutParams(lp);
        iv.setImageResource(R.drawable.moren);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (bmp != null) {
            iv.setImageBitmap(bmp);
        }else{
            iv.setImageResource(R.drawable.moren);
        }
        iv.setOnClickListener(mListener);
        addView(iv);

        imgPathList.add(imgPath);

        // layout child view
        int size = getChildCount();
        int w = cellW;
        int h = cellH;
        int lw = cellMargin;
        int coloum = (width + cellMargin - lw * 2) / (cellMargin + w);
        if (coloum <= 0) {
            // Not measured yet: the layout pass requested by addView places the cells.
            return;
        }
        for (int i = 0; i < size; i++) {
            int left = (i % coloum) * w + (i % coloum + 1) * cellMargin;
            int top = (i / coloum) * h + (i / coloum + 1) * cellMargin;
            ImageView childView = (ImageView) getChildAt(i);
            childView.setTag(R.id.tag_first, i);
            childView.layout(left, top, left + w, top + h);
        }

        // set layout params
        int row = size / coloum + (size % coloum == 0 ? 0 : 1);
        // The parent must give this view LinearLayout.LayoutParams, or this cast throws.
        final LinearLayout.LayoutParams parentLp = (LinearLayout.LayoutParams) getLayoutParams();
        parentLp.height = row * h + cellMargin * (row + 1);

        // The new height is applied in a later message through setLayoutParams, which requests a
        // fresh layout.
        post(new Runnable() {
            @Override
            public void run() {
                setLayoutParams(parentLp);
            }
        });
    }

    public ArrayList<String> getBigImgList() {
        // Returns the live list rather than a copy, so callers see later additions and clear.
        return imgBigUrlList;
    }

    public ArrayList<String> getImgPathList() {
        return imgPathList;
    }

    public void setParas(int imageCellWidth, int imageCellHeight, int margin, View.OnClickListener listerner) {
        this.cellW = imageCellWidth;
        this.cellH = imageCellHeight;

        this.cellMargin = margin;
        this.mListener = listerner;
    }

    public void clear() {
        removeAllViews();
        imgPathList.clear();
        imgBigUrlList.clear();
    }
}
