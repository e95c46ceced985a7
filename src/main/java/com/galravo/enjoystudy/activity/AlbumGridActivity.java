/*
 * Lets the user pick photo paths from one album shown in a grid, up to a limit, and shows each
 * pick as a thumbnail in a horizontal strip. The intent supplies the album, any preselected paths
 * and the limit. selectPaths is the one list that the grid adapter, the strip and the finish
 * button all read, so each change to it is followed by a strip update, an adapter refresh and a
 * button update. Back returns the list as an activity result, while finish sends it out as a
 * broadcast.
 */
package com.galravo.enjoystudy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.AlbumVO;

import java.io.File;
import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.PhotoGridAdapter;

public class AlbumGridActivity extends BaseActivity {
	private Button finishButton;
	private GridView gridView;
	private PhotoGridAdapter adapter;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout selectLayout;

	private AsyncImgLoadEngine imageLoadEngine;
	/**
	 * This same list instance is handed to PhotoGridAdapter, so adds and removes made here show in
	 * the grid's selection state once the adapter is refreshed.
	 */
	private ArrayList<String> selectPaths;

	private AlbumVO album = null;

	private int maxCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_grid);
		initViews();
	}

	public void initViews() {
		imageLoadEngine = AsyncImgLoadEngine.getInstance();
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
		finishButton = (Button) findViewById(R.id.finishBtn);
		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);

		album = (AlbumVO) getIntent().getSerializableExtra("select_album");
		selectPaths = (ArrayList<String>) getIntent().getSerializableExtra(
				"select_paths");
		if (selectPaths == null)
			selectPaths = new ArrayList<String>();
		// The limit defaults to 4 when the caller passes none.
		maxCount = getIntent().getIntExtra("select_max_count",
				4);
		
		gridView = (GridView) findViewById(R.id.gridView);
		setNaviLeftBackButton();
		// With no album extra no adapter is set, so the grid stays empty.
		if(album != null){
			setNaviHeadTitle(album.albumName);
			adapter = new PhotoGridAdapter(AlbumGridActivity.this,
					album.albumIamges,selectPaths,gridView);
			gridView.setAdapter(adapter);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = (String) parent.getItemAtPosition(position);
				
				// save or remove path
				if (!TextUtils.isEmpty(path)) {
					// Tapping a selected photo unselects it. The limit check guards only
					// additions, so at the limit the toast appears and the list is left unchanged.
					if (selectPaths.contains(path)) {
						selectPaths.remove(path);
					} else {
						if (selectPaths.size() >= maxCount) {
							showToast("最多能选取" + maxCount + "张照片");
							return;
						}
						selectPaths.add(path);
					}
				}
				// addThumb checks the updated list to decide whether to add a thumbnail for this
				// path or remove its existing one.
				addThumb(path);
				refreshAdapter();
			}

		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// bLoadingLvImage is true only while the grid is idle, and the refresh on idle
				// lets the adapter load the images it skipped during the scroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					bLoadingLvImage = true;
					refreshAdapter();
				} else {
					bLoadingLvImage = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Without a preselected list, selectPaths starts empty, so the startup count is 0.
		final int selectNum;
		if (selectPaths != null)
			selectNum = selectPaths.size();
		else
			selectNum = 0;

		// Rebuilds the strip for the preselected paths in list order, skipping blank entries.
		for (int i = 0; i < selectNum; i++) {
			String path = selectPaths.get(i);
			if (TextUtils.isEmpty(path))
				continue;
			addThumb(path);
		}
		if(adapter != null)
			adapter.notifyDataSetChanged();
		updateFinishButton();
	}

	// add Certain thumb by path
	@SuppressWarnings("deprecation")
	protected void addThumb(String path) {
		// Called after the list has changed: if the path is present, a new thumbnail is built; if
		// it is absent, the thumbnail tagged with it is removed.
		if (selectPaths.contains(path)) {
			RelativeLayout layout = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.item_photo_thumb_view, null);
			selectLayout.addView(layout);

			// Tapping a thumbnail unselects its path and drops the thumbnail, and removeThumb then
			// refreshes the grid and the button.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPaths.remove(path);
					removeThumb(path);
				}
			});
			{
				// set layout_margin
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout
						.getLayoutParams();
				int margin = DensityUtil.dip2px(this, 5);
				lp.setMargins(margin, margin, margin, margin);
				layout.setLayoutParams(lp);
			}

			// removeThumb and the load callback both find this thumbnail again by its path tag.
			layout.setTag(path);
			ImageView iv = (ImageView) layout.findViewById(R.id.photoview);
			View dv = layout.findViewById(R.id.selectview);

			dv.setVisibility(View.GONE);

			// set layout_size
			iv.setTag(path);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv
					.getLayoutParams();
			rlp.width = rlp.height = DensityUtil.dip2px(this, 60);
			iv.setLayoutParams(rlp);

			// set bg
			if (path.startsWith("http") || path.startsWith("https"))
				AsyncImgLoadEngine.getInstance().loadImage(path, iv,
						R.drawable.signin_local_gallry, null);
			else {
				// For local files the engine may return a bitmap at once; otherwise the
				// placeholder is shown. Later, onSuccess finds the thumbnail by the Uri's file
				// path and sets the image, and it does nothing if the thumbnail was removed in the
				// meantime.
				final Bitmap mBitmap = imageLoadEngine.loadUriBitmap(
						Uri.fromFile(new File(path)),
					iv,
					new AsyncImgLoadEngine.ImageLoadCallback2() {
						@Override
						public void onSuccess(Bitmap imageBitmap,
									String imageUrl,
									Uri imageUri) {
							View thumb = selectLayout
									.findViewWithTag(imageUri.getPath());
							if (thumb != null) {
								ImageView iv = (ImageView) thumb
										.findViewById(R.id.photoview);
								if (iv != null) {
									iv.setImageBitmap(imageBitmap);
								}
							}
						}

						@Override
						public void onFailure(Bitmap imageBitmap,
									String imageUrl,
									Uri imageUri) {
						}
					}, 0.1f,
					true,
					null);
				
				
				if (mBitmap != null) {
					iv.setImageBitmap(mBitmap);
				} else {
					iv.setImageResource(R.drawable.signin_local_gallry);
				}
			}
		} else {
			removeThumb(path);
		}

		updateFinishButton();
		// Posted so it runs after layout. Scrolling by the strip width minus the viewport width
		// brings the newest thumbnail, at the right end, into view: 600px of thumbnails in a 400px
		// viewport scroll by 200.
		horizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				int offset = selectLayout.getMeasuredWidth()
						- horizontalScrollView.getMeasuredWidth();
				horizontalScrollView.scrollBy(offset, 0);
			}
		});
	}

	protected void removeThumb(String path) {
		int count = selectLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout layout = (RelativeLayout) selectLayout
					.getChildAt(i);
			// Only the first thumbnail with a matching tag is removed.
			if (layout.getTag().equals(path)) {
				selectLayout.removeViewAt(i);
				break;
			}
		}
		
		refreshAdapter();
		
		updateFinishButton();
	}

	// 完成 按钮显示状态
	private void updateFinishButton() {
		int cnt = 0;
		if (selectPaths != null)
			cnt = selectPaths.size();
		finishButton.setText(String.format("完成(%d/%d)", cnt, maxCount));
		// The button shows the count over the limit, such as 2/4, and is disabled while nothing is
		// selected.
		finishButton.setEnabled(cnt > 0 ? true : false);
	}

	// 刷新适配器
	protected void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLeftNaviBtnClick(View v) {
		Intent intent = new Intent();
		// Result code 0 is used whether or not the selection changed, so the caller gets the
		// current list on every back exit.
		intent.putExtra("select_paths", selectPaths);
		setResult(0, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		onLeftNaviBtnClick(null);
	}

	public void onFinishSelectClick(View v) {
		// The list goes out as a broadcast with this action rather than through setResult, so only
		// a receiver registered for this action string gets it.
		Intent intent = new Intent(
				"com.galravo.enjoystudy.base.activity.AlbumBroadcastReceiver");
		intent.putExtra("select_paths", selectPaths);
		sendBroadcast(intent);
	
		finish();
	}
}
