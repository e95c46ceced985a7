/*
 * Feeds a GridView of photo thumbnails from a list of PhotoVO, marking selected photos with an
 * overlay view. On each bind, the activity's bLoadingLvImage flag decides whether an image load is
 * started through AsyncImgLoadEngine or only the memory cache is consulted. Asynchronous results
 * reach the grid through the view found by its path tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.PhotoVO;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter2 extends BaseAdapter {
    private BaseActivity activity;
    private GridView gridView;
    private ArrayList<PhotoVO> photos;
    private AsyncImgLoadEngine imageLoader;

    public PhotoGridAdapter2(Context ctx, ArrayList<PhotoVO> list, GridView lv) {
        super();
        // ctx must be a BaseActivity, since both the layout inflater and the bLoadingLvImage flag
        // are read from it.
        activity = (BaseActivity) ctx;
        photos = list;
        gridView = lv;
        imageLoader = AsyncImgLoadEngine.getInstance();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Direct list access: a position outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_photo_thumb_view, null);
            viewHolder = new PhotoViewHolder();
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.selectview);
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.photoview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }
        PhotoVO pvo = (PhotoVO) getItem(position);
        // The file path tag must be set before the load starts, because onSuccess finds its target
        // view by that same path.
        viewHolder.photoView.setTag(pvo.original_url);

        if (activity.bLoadingLvImage) {
            Bitmap bitmap = imageLoader.loadUriBitmap(Uri.fromFile(new File(pvo.original_url)), viewHolder.photoView, new AsyncImgLoadEngine.ImageLoadCallback2() {
                @Override
                public void onSuccess(Bitmap bitmap, String loadedImageUrl, Uri uri) {
                    // The lookup misses when the cell has been rebound to another photo, so a late
                    // bitmap does not land on the wrong cell.
                    ImageView imageView = (ImageView) gridView.findViewWithTag(uri.getPath());
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(Bitmap bitmap, String loadedImageUrl, Uri uri) {
                }
            }, 1.0f, true, null);
            if (bitmap != null) {
                viewHolder.photoView.setImageBitmap(bitmap);
            }
        } else {
            // While the flag is false no load is requested. A cached bitmap for the path is shown
            // if present, otherwise the default image.
            Bitmap bitmap = imageLoader.getValidMemoryCache(pvo.original_url);
            if (bitmap != null) {
                viewHolder.photoView.setImageBitmap(bitmap);
            } else {
                viewHolder.photoView.setImageResource(R.drawable.default_image);
            }
        }
        // Selection is applied again on every bind, so a reused cell shows its own item's
        // bSelected state.
        if (pvo.bSelected) {
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class PhotoViewHolder {
        public ImageView selectView;
        public ImageView photoView;
    }

}
