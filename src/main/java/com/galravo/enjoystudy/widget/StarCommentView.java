/*
 * A row of five ImageViews that acts as a star or heart rating, sized and spaced from XML
 * attributes. The constructor reads the attributes before building the images, because initView
 * uses the sizes and flags parsed there. A tap, possible only when isShow is false, maps the
 * image's id to an index. setCheck then paints every image up to that index with the chosen
 * drawable and the rest with the unchosen one, stores the count in star and notifies the
 * SelectedChangedListener.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;

public class StarCommentView extends LinearLayout implements View.OnClickListener {

    private CheckBoxListener chbox;
    private float hei;
    private float wid;
    private float paading;

    private android.widget.ImageView checkBox1;
    private android.widget.ImageView checkBox2;
    private android.widget.ImageView checkBox3;
    private android.widget.ImageView checkBox4;
    private android.widget.ImageView checkBox5;

    private android.widget.ImageView[] checkBoxs;
    private boolean isGrayBg;
    private boolean isGray;
    private boolean isShow;
    private boolean isHeart;
    private boolean isCustomImg;
    /**
     * Number of selected images, 0 until the first selection; setCheck stores index + 1 here.
     */
    private int star = 0;
    /**
     * Drawables for selected and unselected images; initView and setCheck replace them unless
     * setStarImg supplied them.
     */
    private int imgChoose = R.drawable.star_solid_yellow;
    private int imgUnchoose = R.drawable.star_hollow_yellow;

    private SelectedChangedListener listener;

    /**
     * Builds the row with the attributes' defaults, as a layout without them would.
     */
    public StarCommentView(Context context) {
        this(context, null);
    }

    public StarCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttr(context, attrs);
        initView();
    }

    public boolean isGrayBg() {
        return isGrayBg;
    }

    /**
     * The images passed here are kept by setCheck from then on.
     */
    public void setStarImg(int imgChoose, int imgUnchoose, int star) {
        this.imgChoose = imgChoose;
        this.imgUnchoose = imgUnchoose;
        isCustomImg = true;
        setCheck(star);
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.StarCommentView);
        // Attributes are read by position in the StarCommentView styleable: 0 width, 1 height, 2
        // gap, 3 gray, 4 show-only, 5 heart. The defaults apply when the layout omits one or attrs
        // is null.
        hei = mTypedArray.getDimension(1, 50);
        wid = mTypedArray.getDimension(0, 50);
        paading = mTypedArray.getDimension(2, 40);
        isGray = mTypedArray.getBoolean(3, false);
        isShow = mTypedArray.getBoolean(4, true);
        isHeart = mTypedArray.getBoolean(5, true);
        // Recycled only after all six values have been copied into fields.
        mTypedArray.recycle();
    }

    public CheckBoxListener getChbox() {
        return chbox;
    }

    public void setChbox(CheckBoxListener chbox) {
        this.chbox = chbox;
    }

    public void initView() {
        checkBox1 = new android.widget.ImageView(getContext());
        // Ids 1 to 5 are what onClick switches on; setBackgrouns sets the same values again.
        checkBox1.setId(1);
        checkBox2 = new android.widget.ImageView(getContext());
        checkBox2.setId(2);
        checkBox3 = new android.widget.ImageView(getContext());
        checkBox3.setId(3);
        checkBox4 = new android.widget.ImageView(getContext());
        checkBox4.setId(4);
        checkBox5 = new android.widget.ImageView(getContext());
        checkBox5.setId(5);

        checkBoxs = new android.widget.ImageView[]{checkBox1, checkBox2, checkBox3, checkBox4, checkBox5};

        // With isShow the row only displays a rating: no image gets a click listener, so only
        // calls to setCheck from code change it.
        if (!isShow) {
            checkBox1.setOnClickListener(this);
            checkBox2.setOnClickListener(this);
            checkBox3.setOnClickListener(this);
            checkBox4.setOnClickListener(this);
            checkBox5.setOnClickListener(this);
        }

        // This choice sets the first drawing only. Unless setStarImg gave images, setCheck
        // overwrites both from isHeart, so gray lasts until the first selection.
        if (isGray) {
            imgUnchoose = R.drawable.star_hollow_gray;
            imgChoose = R.drawable.star_solid_gray;
        } else {
            if (isHeart) {
                imgUnchoose = R.drawable.heart_light;
            } else {
                imgChoose = R.drawable.star_solid_yellow;
            }

            if (isHeart) {
                imgUnchoose = R.drawable.heart_gray;
            } else {
                imgUnchoose = R.drawable.star_solid_gray;
            }
        }

        for (int i = 0; i < checkBoxs.length; i++) {
            setWidWithHei(checkBoxs[i], i);
            // Every image starts unselected, and no tag is set until setCheck runs.
            checkBoxs[i].setImageResource(imgUnchoose);
            addView(checkBoxs[i]);
        }
    }

    private void setWidWithHei(android.widget.ImageView iv, int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) wid, (int) hei);
        // Every image but the first gets the gap as a left margin, so five 50-pixel images with a
        // 40-pixel gap span 410 pixels.
        if (position > 0 && position < checkBoxs.length) {
            params.leftMargin = (int) paading;
        }
        iv.setLayoutParams(params);
    }

    public void setBackgrouns(int resId1, int resId2, int resId3, int resId4, int resId5) {
        checkBox1.setBackgroundResource(resId1);
        checkBox1.setId(1);
        checkBox2.setBackgroundResource(resId2);
        checkBox2.setId(2);
        checkBox3.setBackgroundResource(resId3);
        checkBox3.setId(3);
        checkBox4.setBackgroundResource(resId4);
        checkBox4.setId(4);
        checkBox5.setBackgroundResource(resId5);
        checkBox5.setId(5);
    }

    @Override
    public void onClick(View v) {
        // Id n selects index n - 1, so tapping the third image calls setCheck(2) and gives three
        // stars.
        switch (v.getId()) {
            case 1: {
                setCheck(0);
                break;
            }
            case 2: {
                setCheck(1);
                break;
            }
            case 3: {
                setCheck(2);
                break;
            }
            case 4: {
                setCheck(3);
                break;
            }
            case 5: {
                setCheck(4);
                break;
            }
        }
    }

    /**
     * Takes a zero-based index: setCheck(2) selects the first three images and reports 3.
     * setCheck(-1) sets star to 0 but leaves the images unchanged and skips the listener.
     */
    public void setCheck(int im) {
        star = im + 1;
        if (star != 0) {
            if (isCustomImg) {
                // the images from setStarImg stay
            } else if (isHeart) {
                imgChoose = R.drawable.heart_light;
                imgUnchoose = R.drawable.heart_gray;
            } else {
                imgChoose = R.drawable.star_solid_yellow;
                imgUnchoose = R.drawable.star_solid_gray;
            }
            // Images up to and including im get the chosen drawable and the tag "choose", the
            // others the unchosen drawable and "unchoose", so a lower index also clears higher
            // selections.
            for (int i = 0; i <= checkBoxs.length - 1; i++) {
                if (i <= im) {
                    checkBoxs[i].setImageResource(imgChoose);
                    checkBoxs[i].setTag("choose");
                } else if (i > im) {
                    checkBoxs[i].setImageResource(imgUnchoose);
                    checkBoxs[i].setTag("unchoose");
                } else {
                    if ("choose".equals(checkBoxs[im].getTag())) {
                        checkBoxs[im].setImageResource(imgUnchoose);
                        checkBoxs[im].setTag("unchoose");
                    } else {
                        checkBoxs[im].setImageResource(imgChoose);
                        checkBoxs[im].setTag("choose");
                    }
                }
            }

            // Fires on every call with an index of 0 or more, including repeats of the same value
            // and calls made from code rather than taps.
            if (listener != null) {
                listener.onSelectedChanged(this, star);
            }
        }
    }

    /**
     * Returns the count from the last setCheck, not an index.
     */
    public int getStar() {
        return star;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnSelectedChangedListener(SelectedChangedListener listener) {
        this.listener = listener;
    }

    public interface SelectedChangedListener {

        void onSelectedChanged(View v, int star);
    }

    public interface CheckBoxListener {
    }
}
