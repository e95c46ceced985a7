/*
 * Shows a grid of local photo thumbnails, each with a selection mark. getView recycles cells
 * through a GridPhotoHolder kept in the view tag and tags the photo view with its path. When the
 * activity's bLoadingLvImage flag is set, it loads the photo through AsyncImgLoadEngine, whose
 * callback finds the view again by that tag. Otherwise it only uses bitmaps already in the
 * engine's memory cache. The selects list decides which cells show the mark.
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
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    private BaseActivity activity;
    private ArrayList<String> albums;
    private ArrayList<String> selects;
    private GridView gridView;
    private AsyncImgLoadEngine imageEngine;


    public PhotoGridAdapter(Context ctx, ArrayList<String> alb, ArrayList<String> sele,GridView grid){
        // The context must be a BaseActivity, because getView reads its bLoadingLvImage flag and
        // uses its layout inflater.
        activity=(BaseActivity)ctx;
        this.albums=alb;
        this.selects=sele;
        this.gridView = grid;
        this.imageEngine = AsyncImgLoadEngine.getInstance();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GridPhotoHolder photoHolder;
        if(view==null){
            view= activity.getLayoutInflater().inflate(R.layout.item_photo_thumb_view,null);
            photoHolder=new GridPhotoHolder();
            photoHolder.selectView=(ImageView)view.findViewById(R.id.selectview);
            photoHolder.photoView=(ImageView)view.findViewById(R.id.photoview);
            view.setTag(photoHolder);
        }else{
            photoHolder=(GridPhotoHolder)view.getTag();
        }

        String path=albums.get(position);

        // the path is the tag used to find the view again when the bitmap has loaded
        photoHolder.photoView.setTag(path);
        // A new load starts only when the flag is set. Otherwise the cell shows a cached bitmap or
        // the placeholder, and no file load is started.
        if (activity.bLoadingLvImage) {
            // The placeholder goes in first, so a recycled cell never shows the previous path's
            // photo while the new one loads.
            photoHolder.photoView.setImageResource(R.drawable.moren);

            final Bitmap bitmap = imageEngine.loadUriBitmap(Uri.fromFile(new File(path)), photoHolder.photoView, new AsyncImgLoadEngine.ImageLoadCallback2() {
                @Override
                public void onSuccess(Bitmap bitmap, String url, Uri fromUri) {
                    // A cell recycled to another path has a different tag, so the late bitmap only
                    // reaches the view that still shows this path.
                    ImageView imageView = (ImageView)gridView.findViewWithTag(fromUri.getPath());
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(Bitmap bitmap, String url, Uri fromUri) {
                }
            }, 1.0f, true, null);

            if (bitmap != null) {
                photoHolder.photoView.setImageBitmap(bitmap);
            }


        } else {
            // Looks the path up in the memory cache only; a miss shows the placeholder.
            Bitmap bitmap = this.imageEngine.getValidMemoryCache(path);
            if (bitmap != null)
                photoHolder.photoView.setImageBitmap(bitmap);
            else {
                photoHolder.photoView.setImageResource(R.drawable.moren);
            }
        }


        // contains scans the whole selection list for each cell, comparing paths with equals.
        if(selects.contains(path)){
            photoHolder.selectView.setVisibility(View.VISIBLE);
        }else{
            photoHolder.selectView.setVisibility(View.GONE);
        }

        return view;
    }

    public  class GridPhotoHolder{
        public  ImageView photoView;
        public  ImageView selectView;
    }
}
