/*
 * A LinearLayout that turns a list of image URLs into square thumbnail ImageViews, sized from the
 * screen width read once at construction. display lays them in one row, displayMore in stacked
 * rows of four, and displayHorizontal in one row sized for three and a half cells. Each thumbnail
 * shows a placeholder drawable until the shared AsyncImgLoadEngine supplies a bitmap, either
 * returned at once or delivered later by callback. Tapping a thumbnail opens PhotoViewActivity
 * with the whole list and the tapped index. No method removes existing children, so repeated calls
 * append more views.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.DensityUtil;

public class ImageContainer extends LinearLayout {
	private Context mContext;
	private AsyncImgLoadEngine loadEngine;
	/**
	 * Screen width in pixels from initContainer; every cell size below is derived from it.
	 */
	private int mWidth;

	public ImageContainer(Context context) {
		super(context);
		mContext = context;
		initContainer();
	}

	public ImageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initContainer();
	}

	public ImageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initContainer();
	}

	/**
	 * Called by every constructor, so mWidth and the loader are set before any display method
	 * runs.
	 */
	private void initContainer() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		if (mWidth == 0) {
			// Falls back to 480 px when the display metrics report a zero width, so cell sizes do
			// not come out negative.
			mWidth = 480;// 默认宽度
		}
		setOrientation(LinearLayout.HORIZONTAL);
		loadEngine = AsyncImgLoadEngine.getInstance();
	}

	public void display(final ArrayList<String> imgs) {
		display(imgs, 0);
	}

	public void display(final ArrayList<String> imgs, int slipsize) {
		int size = imgs.size();
		// Cell side is a quarter of the width minus 30 px and slipsize; for example, 1080 px with
		// slipsize 0 gives 270 - 30 = 240 px squares.
		int sizeLayout = mWidth / 4 - 30 - slipsize;
		for (int i = 0; i < size; i++) {
			final ImageView imageViewItem = new ImageView(mContext);
			imageViewItem.setScaleType(ScaleType.CENTER_CROP);
			// The loop index is stored as the view id so the click listener can read back which
			// image was tapped.
			imageViewItem.setId(i);
			imageViewItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PhotoViewActivity.class);
					// The same list the caller passed is sent, so the viewer sees every URL and
					// can start at selectIndex.
					intent.putStringArrayListExtra("imgUrlList", imgs);
					intent.putExtra("selectIndex", Integer.valueOf(imageViewItem.getId()));
					mContext.startActivity(intent);
				}
			});

			LinearLayout.LayoutParams params = new LayoutParams(sizeLayout,
					sizeLayout);
			// Only images before the last get a right margin, so spacing appears between cells but
			// not after the final one.
			if (i != size - 1)
				params.rightMargin = DensityUtil.dip2px(mContext, 5);

			String url = imgs.get(i);
			imageViewItem.setImageResource(R.drawable.moren);
			if (!TextUtils.isEmpty(url)) {
				// Requests a 120x120 thumbnail URL; a non-null return is used immediately,
				// otherwise the callback sets the bitmap when loading finishes.
				Bitmap mBitmap = loadEngine.loadBitmapAsync(
						BitmapUtil.getThumbnailUrl(url, 120, 120), imageViewItem,
						new AsyncImgLoadEngine.ImageLoadCallback() {
							@Override
							public void onSuccess(Bitmap imageBitmap,
									String imageUrl) {
								if (imageBitmap != null) {
									imageViewItem.setImageBitmap(imageBitmap);
								}
							}

							@Override
							public void onFailure(Bitmap imageBitmap,
									String imageUrl) {
								// A failed load puts the placeholder back.
								imageViewItem.setImageResource(R.drawable.moren);
							}
						}, 1);
				if (mBitmap != null) {
					imageViewItem.setImageBitmap(mBitmap);
				}
			}
			addView(imageViewItem, params);
		}
	}

	/** 添加图片（显示更多） */
	public void displayMore(final ArrayList<String> imgs, int slipsize) {
		// Vertical orientation makes each row LinearLayout added below the previous one.
		setOrientation(LinearLayout.VERTICAL);
		int size = imgs.size();
		// Subtracts three 4dp gaps and 48 px before dividing by four; for example, if 4dp is 12 px
		// on a 1080 px screen, (1080 - 36 - 48) / 4 = 249 px per cell.
		int sizeLayout = (mWidth - (DensityUtil.dip2px(mContext, 4) * 3) - (12 * 4)) / 4 - slipsize;
		for (int i = 0; i < size; i++) {
			final ImageView imageViewItem = new ImageView(mContext);
			imageViewItem.setScaleType(ScaleType.CENTER_CROP);
			imageViewItem.setId(i);
			imageViewItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PhotoViewActivity.class);
					intent.putStringArrayListExtra("imgUrlList", imgs);
					intent.putExtra("selectIndex", Integer.valueOf(imageViewItem.getId()));
					mContext.startActivity(intent);
				}
			});

			LinearLayout.LayoutParams params = new LayoutParams(sizeLayout,
					sizeLayout);
			if (i != size - 1)
				params.rightMargin = DensityUtil.dip2px(mContext, 4);

			String url = imgs.get(i);
			imageViewItem.setImageResource(R.drawable.moren);
			if (!TextUtils.isEmpty(url)) {
				Bitmap mBitmap = loadEngine.loadBitmapAsync(
						BitmapUtil.getThumbnailUrl(url, 120, 120), imageViewItem,
						new AsyncImgLoadEngine.ImageLoadCallback() {
							@Override
							public void onSuccess(Bitmap imageBitmap,
									String imageUrl) {
								if (imageBitmap != null) {
									imageViewItem.setImageBitmap(imageBitmap);
								}
							}

							@Override
							public void onFailure(Bitmap imageBitmap,
									String imageUrl) {
								imageViewItem.setImageResource(R.drawable.moren);
							}
						}, 1);
				if (mBitmap != null) {
					imageViewItem.setImageBitmap(mBitmap);
				}
			}
			// 每行最多4张，满了另起一行
			int childCount = getChildCount();
			LinearLayout itemLayout;
			// The last child is treated as the row currently being filled; with no children yet,
			// the first row is created in the else branch.
			if (childCount > 0) {
				itemLayout = (LinearLayout) getChildAt(childCount - 1);
				int layoutCount = itemLayout.getChildCount();
				// A full row of four starts a new row; for example, the fifth image (i = 4) finds
				// four children and goes into a second row.
				if (layoutCount >= 4) {
					itemLayout = new LinearLayout(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					addView(itemLayout, lp);
				}
			} else {
				itemLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(itemLayout, lp);
			}
			// The image joins its row with the square params, rather than being added to the
			// container directly.
			itemLayout.addView(imageViewItem, params);

		}
	}

	/** 水平显示图片 */
	public void displayHorizontal(final ArrayList<String> imgs, int slipsize) {
		// Resets to horizontal, since displayMore may have left the container vertical.
		setOrientation(LinearLayout.HORIZONTAL);
		int size = imgs.size();
		// Dividing by 3.5 sizes cells so three and a half fit across; for example, (1080 - 36 -
		// 48) / 3.5 is about 284.6, truncated to 284 px when slipsize is 0.
		int sizeLayout = (int) (((mWidth - (DensityUtil.dip2px(mContext, 4) * 3) - (12 * 4)) / 3.5) - slipsize);
		for (int i = 0; i < size; i++) {
			final ImageView imageViewItem = new ImageView(mContext);
			imageViewItem.setScaleType(ScaleType.CENTER_CROP);
			imageViewItem.setId(i);
			imageViewItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PhotoViewActivity.class);
					intent.putStringArrayListExtra("imgUrlList", imgs);
					intent.putExtra("selectIndex", Integer.valueOf(imageViewItem.getId()));
					mContext.startActivity(intent);
				}
			});

			LinearLayout.LayoutParams params = new LayoutParams(sizeLayout,
					sizeLayout);
			if (i != size - 1)
				params.rightMargin = DensityUtil.dip2px(mContext, 4);

			String url = imgs.get(i);
			imageViewItem.setImageResource(R.drawable.moren);
			if (!TextUtils.isEmpty(url)) {
				Bitmap mBitmap = loadEngine.loadBitmapAsync(
						BitmapUtil.getThumbnailUrl(url, 120, 120), imageViewItem,
						new AsyncImgLoadEngine.ImageLoadCallback() {
							@Override
							public void onSuccess(Bitmap imageBitmap,
									String imageUrl) {
								if (imageBitmap != null) {
									imageViewItem.setImageBitmap(imageBitmap);
								}
							}

							@Override
							public void onFailure(Bitmap imageBitmap,
									String imageUrl) {
								imageViewItem.setImageResource(R.drawable.moren);
							}
						}, 1);
				if (mBitmap != null) {
					imageViewItem.setImageBitmap(mBitmap);
				}
			}
			addView(imageViewItem, params);
		}
	}
}
