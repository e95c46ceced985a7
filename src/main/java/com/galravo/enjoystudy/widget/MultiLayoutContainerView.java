/*
 * Grid container that turns a list of strings into image or text children and lays them out in
 * equal square cells, rowNum per row. addChilds rebuilds the children and, for images, starts
 * loading a thumbnail for each URL. onMeasure then picks the column count, derives the cell width
 * from the available width and spacing, and sizes the container to fit all rows. onLayout places
 * each child by its index. Spacing and item height are static, so all instances share them.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;

import java.util.ArrayList;

public class MultiLayoutContainerView extends ViewGroup {

    /**
     * Static and shared by every instance; addChilds sets them only while horizontal_spacing is
     * still 0.
     */
    public static int horizontal_spacing = 0;//横向间隔
    public static int vertical_spacing = 0;//纵向间隔

    /**
     * Overwritten in each onMeasure with the cell width, so cells end up square.
     */
    public static int item_height = 0; //子item的高度


    public int rowNum = 3; //每行显示数量
    public int lineNum = 1;//行数
    private int minRowNum = 1; //最小值
    private int maxRowNum = 4; //最大值
    /**
     * A value above zero caps how many entries addChilds turns into children.
     */
    public int showCount;  //显示数量 0为全部显示

    /**
     * Selects the list-aware loader path in bindIvValue, which needs the BaseActivity passed to
     * addChilds.
     */
    public boolean isListData = true; //是否是listView数据源

    private Context mContext;

    private AsyncImgLoadEngine mLoader; //ImageLoader

    private boolean isNeedChangeImgSize = false; //是否需要根据接入参数动态调整图片大小
    private int typeView = 0; //0:imageView 1:Textview
    private boolean isNeedRoundCorner = false;   //头像需要处理为圆形
    private View.OnClickListener mListener;
    private BaseActivity mBaseActivity;

    public MultiLayoutContainerView(Context context) {
        super(context);
        mContext = context;
        mLoader = AsyncImgLoadEngine.getInstance();
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    public MultiLayoutContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        mLoader = AsyncImgLoadEngine.getInstance();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.multiImgView);
        // Attributes are read by index, so these indices must match the order in the multiImgView
        // styleable.
        maxRowNum = a.getInt(0, 4);
        minRowNum = a.getInt(1, 0);
        isNeedChangeImgSize = a.getBoolean(3, false);
        typeView = a.getInt(2, 0);
        isNeedRoundCorner = a.getBoolean(4, false);
        rowNum = maxRowNum; //动态调整默认为最初值
        a.recycle();
    }

    public void addChilds(BaseActivity baseActivity, ArrayList<String> arrayList, int horizontal_spacing,
                          int vertical_spacing, int item_height, View.OnClickListener listener) {
        // The first non-null activity is kept for the life of the view.
        if (mBaseActivity == null)
            mBaseActivity = baseActivity;

        // Once a call sets a nonzero horizontal spacing, later arguments no longer change the
        // shared values, e.g. a second call with 20 keeps an earlier 10.
        if (MultiLayoutContainerView.horizontal_spacing == 0) {
            MultiLayoutContainerView.horizontal_spacing = horizontal_spacing;
            MultiLayoutContainerView.vertical_spacing = vertical_spacing;
            MultiLayoutContainerView.item_height = item_height;
        }

        mListener = listener;
        // A null or empty list hides the view and keeps the old children. A non-empty list makes
        // it visible again.
        if (arrayList == null || arrayList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // Every non-empty call rebuilds all children from the list.
        removeAllViews();

        for (int i = 0; i < arrayList.size(); i++) {

            // With showCount 3 and five entries, only indices 0 to 2 become children.
            if (showCount <= 0 || i < showCount) {
                switch (typeView) {
                    case 0:
                        ImageView iv = new ImageView(mContext);
                        addView(iv, i);

                        bindIvValue(arrayList.get(i), iv, isNeedRoundCorner);
                        iv.setOnClickListener(mListener);

                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Using the index as the id lets the shared click listener tell which item
                        // was tapped.
                        iv.setId(i); //根据id区分
                        break;
                    case 1:
                        if (getChildAt(i) == null)
                            addView(new TextView(mContext), i);

                        TextView tv = (TextView) getChildAt(i);

                        tv.setTextSize(13);
                        tv.setText(arrayList.get(i));
                        tv.setId(i);
                        tv.setOnClickListener(mListener);
                        break;
                }
            }
        }
    }

    private void bindIvValue(String url, final ImageView iv, final boolean isRoundCorner) {
        int wid = iv.getWidth();
        int hei = iv.getHeight();
        // Before layout the view has no size, so a 120 by 120 thumbnail is requested.
        if (wid == 0) { //未初始化的没值，默认展示120*120
            wid = 120;
            hei = 120;
        }

        String s = BitmapUtil.getThumbnailUrl(url, wid, hei);

        if (isListData) {
            // Passes the activity's list view and loading flag to the loader; mContext must be a
            // BaseActivity for the default image lookup.
            mLoader.displayImage(s,
                    iv,
                    mBaseActivity.getmPullListView(),
                    mBaseActivity.bLoadingLvImage,
                    isRoundCorner,
                    ((BaseActivity) mContext).getMyApplication().getDefaultImage());
        } else {
            // A non-null return is a bitmap available at once. Otherwise a placeholder is shown
            // now, and the callback sets the image if loading succeeds.
            Bitmap b = mLoader.loadBitmapAsync(BitmapUtil.getThumbnailUrl(s, iv.getWidth(), iv.getHeight()),
                    iv,
                    new AsyncImgLoadEngine.ImageLoadCallback() {
                        @Override
                        public void onSuccess(Bitmap imageBitmap,
                                              String imageUrl) {
                            if (iv != null) {
                                iv.setImageBitmap(isRoundCorner ? BitmapUtil.toRoundCorner(imageBitmap, imageBitmap.getHeight()) : imageBitmap);
                            }
                        }

                        @Override
                        public void onFailure(Bitmap imageBitmap,
                                              String imageUrl) {

                        }
                    }, 1f
            );

            if (b != null) {
                if (isRoundCorner) {
                    iv.setImageBitmap(BitmapUtil.toRoundCorner(b, b.getHeight()));
                } else {
                    iv.setImageBitmap(b);
                }
            } else {
                if (isRoundCorner) { //没读到缓存时默认显示头像
                    Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.default_user_head);
                    iv.setImageBitmap(BitmapUtil.toRoundCorner(b1, b1.getHeight()));
                } else {
                    iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.moren));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int iWidthMeasureSpec, int iHeightMeasureSpec) {
        assert (MeasureSpec.getMode(iWidthMeasureSpec) != MeasureSpec.UNSPECIFIED);
        //这个动态调整图片需要在测量view的时候处理
        final int iWidth = MeasureSpec.getSize(iWidthMeasureSpec) -
                getPaddingLeft() - getPaddingRight();
        int iHeight = MeasureSpec.getSize(iHeightMeasureSpec) -
                getPaddingTop() - getPaddingBottom();
        int count = getChildCount();

        // For example, with max 4 and min 2, two children give 2 columns, one child gives 2 and
        // five give 4.
        if (isNeedChangeImgSize) { //根据接入个数动态调整
            if (count < maxRowNum && count != 0) { //既小于最大个数又不等于0 是正常的展示较少图片  例如1、2、3
                rowNum = count;
                if (rowNum < minRowNum)  //既小于最小个数那就使用默认最小个数 符合视觉习惯
                    rowNum = minRowNum;
            } else
                rowNum = maxRowNum;
        }

        // For example, 330 px of width, spacing 15 and 3 columns give (330 - 30) / 3 = 100 px per
        // cell; any remainder is left unused.
        int iChildWidth = (iWidth - horizontal_spacing * (rowNum - 1)) / rowNum;
        item_height = iChildWidth;


        //测量所有的item
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(iChildWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(item_height, MeasureSpec.EXACTLY)
                );
            }
        }

        //设置父容器的测量尺寸
        if (rowNum == count || count % rowNum == 0)
            lineNum = count / rowNum;
        else
            lineNum = (count / rowNum) + 1;

        // Rows round up, e.g. 4 children in 3 columns give 2 rows, so 100 px cells with 10 px
        // vertical spacing give 2*100 + 10 plus padding.
        iHeight = lineNum * item_height + (lineNum - 1) * vertical_spacing + getPaddingTop() + getPaddingBottom();
        // The width keeps the full size given by the parent; only the height comes from the
        // content.
        setMeasuredDimension(iWidth + getPaddingLeft() + getPaddingRight(), iHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int iCount = getChildCount();
        int Left = getPaddingLeft();
        int Top = getPaddingTop();

        for (int i1 = 0; i1 < iCount; i1++) {
            View childView = getChildAt(i1);
            // Gone children are skipped but keep their index, so their cell stays empty.
            if (childView.getVisibility() == GONE) {
                continue;
            }

            int iWidth = childView.getMeasuredWidth();
            int iHeight = childView.getMeasuredHeight();


            // The column is index % rowNum and the row is index / rowNum. With 3 columns, 100 px
            // cells, horizontal spacing 15 and vertical spacing 10, index 4 sits at column 1, row
            // 1: x = left + 115, y = top + 110.
            int Xpos = Left + i1 % rowNum * iWidth + horizontal_spacing * (i1 % rowNum);
            int Ypos = Top + (iHeight + vertical_spacing) * (i1 / rowNum);

            childView.layout(Xpos, Ypos, Xpos + iWidth, Ypos + iHeight);
        }
    }
}
