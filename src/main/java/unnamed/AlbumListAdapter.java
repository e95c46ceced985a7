/*
 * Shows photo albums as list rows, each with the album name, its image count and a thumbnail of
 * its first image. getView recycles rows through an AlbumItemHolder kept in the view tag and asks
 * the shared AsyncImgLoadEngine for the thumbnail. A bitmap returned at once is shown directly;
 * otherwise a placeholder is shown, and the load callback later finds the ImageView in the
 * PullListView by its path tag. The adapter keeps a reference to the list it was given, so changes
 * to that list show once the list view re-queries the adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.AlbumVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

    private Activity activity;
    private List<AlbumVO> albumVOs;

    private PullListView listView;
    private AsyncImgLoadEngine imageEngine;

    public AlbumListAdapter(Context ctx,List<AlbumVO> al,PullListView lv){
        // The context must be an Activity, because its layout inflater builds the rows; any other
        // Context throws ClassCastException here.
        activity=(Activity) ctx;
        albumVOs=al;
        listView=lv;
        imageEngine = AsyncImgLoadEngine.getInstance();
    }
    @Override
    public int getCount() {
        return albumVOs.size();
    }

    @Override
    public Object getItem(int position) {
        return albumVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AlbumItemHolder albumItemHolder;
        if (view == null){
            view=activity.getLayoutInflater().inflate(R.layout.item_photo_folder_list, null);
            albumItemHolder  = new AlbumItemHolder();
            albumItemHolder.folderName=(TextView)view.findViewById(R.id.folderName);
            albumItemHolder.thumb=(ImageView)view.findViewById(R.id.thumb);
            view.setTag(albumItemHolder);
        }else{
            albumItemHolder = (AlbumItemHolder) view.getTag();
        }
        AlbumVO mAlbumVO = albumVOs.get(position);
        if(mAlbumVO != null){
            // For example, an album named Camera with 12 image paths shows "Camera (12)".
            albumItemHolder.folderName.setText(String.format("%s (%d)", mAlbumVO.albumName,mAlbumVO.albumIamges.size()));
            if(mAlbumVO.albumIamges.size()>0){
                String pathFirst=mAlbumVO.albumIamges.get(0);
                if(pathFirst!=null){
                    // the path is the tag used to find the view again when the bitmap has loaded
                    albumItemHolder.thumb.setTag(pathFirst);

                    final Bitmap bitmap = imageEngine.loadUriBitmap(Uri.fromFile(new File(pathFirst)), albumItemHolder.thumb, new AsyncImgLoadEngine.ImageLoadCallback2() {
                        @Override
                        public void onSuccess(Bitmap bitmap, String url, Uri fromUri) {
                            // A recycled row gets a new path tag, so a late bitmap only lands on a
                            // view whose tag still equals this Uri's path. If no view matches, the
                            // result is dropped.
                            ImageView imageView = (ImageView)listView.findViewWithTag(fromUri.getPath());
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFailure(Bitmap bitmap, String url, Uri fromUri) {
                        }
                    }, 1.0f, true, null);

                    // A non-null return means the engine had the bitmap ready. Null means it
                    // arrives later through onSuccess, so the placeholder fills the gap until
                    // then.
                    if (bitmap != null) {
                        albumItemHolder.thumb.setImageBitmap(bitmap);
                    } else {
                        albumItemHolder.thumb.setImageResource(R.drawable.moren);
                    }



                }
            }
        }



        return view;
    }

    public class AlbumItemHolder {
        public TextView folderName;
        public ImageView thumb;
    }
}
