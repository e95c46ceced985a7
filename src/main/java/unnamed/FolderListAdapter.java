/*
 * Lists photo folders held in a HashMap, showing each folder's name, its photo count and a
 * thumbnail of its first photo. Positions are mapped to entries by walking the map in iteration
 * order. getItem and getView both do this, so their results agree only while the map is not
 * changed between calls. Thumbnails come from the shared AsyncImgLoadEngine, and a result that
 * arrives later is applied through the PullListView by finding the view tagged with the photo
 * path.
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
import com.galravo.enjoystudy.vo.PhotoFolderVO;
import com.galravo.enjoystudy.vo.PhotoVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FolderListAdapter extends BaseAdapter {
    private Activity activity;
    private PullListView listView;
    private HashMap<String, PhotoFolderVO> folderMap;
    private AsyncImgLoadEngine imageLoader;

    public FolderListAdapter(Context ctx, HashMap<String, PhotoFolderVO> list, PullListView lv) {
        super();
        // The constructor casts ctx to Activity, so any other Context fails with
        // ClassCastException. The activity's layout inflater is later used to build rows.
        activity = (Activity) ctx;
        folderMap = list;
        listView = lv;
        imageLoader = AsyncImgLoadEngine.getInstance();
    }

    @Override
    public int getCount() {
        return folderMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Linear walk over the values: position 2 returns the third folder in iteration order, and
        // a position at or beyond the size returns null.
        int i = 0;
        for (PhotoFolderVO pfvo : folderMap.values()) {
            if (i++ == position) {
                return pfvo;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_photo_folder_list, null);
            viewHolder = new FolderViewHolder();
            viewHolder.folderNameView = (TextView) convertView.findViewById(R.id.folderName);
            viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }
        // Same position lookup as getItem, but over the entry set. When no entry matches, pfvo
        // stays null and the row's views are left as they were.
        int i = 0;
        PhotoFolderVO pfvo = null;
        Iterator<Map.Entry<String, PhotoFolderVO>> it = folderMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PhotoFolderVO> entry = it.next();
            if (i == position) {
                pfvo = entry.getValue();
                break;
            }
            ++i;
        }
        // For a folder named Camera holding 12 photos, the label becomes "Camera (12)". A
        // thumbnail is set only when photoList is non-empty and its first photo is non-null.
        if (pfvo != null) {
            //文件夹名称和数量（此处是文件夹下的照片数目）
            viewHolder.folderNameView.setText(String.format("%s (%d)", pfvo.folder_name, pfvo.photoList.size()));
            if (pfvo.photoList.size() > 0) {
                PhotoVO firstPvo = pfvo.photoList.get(0);
                if (firstPvo != null) {
                    // the tag lets the async callback find this view again
                    viewHolder.thumbView.setTag(firstPvo.original_url);
                    Bitmap bitmap = imageLoader.loadUriBitmap(Uri.fromFile(new File(firstPvo.original_url)), viewHolder.thumbView, new AsyncImgLoadEngine.ImageLoadCallback2() {
                        @Override
                        public void onSuccess(Bitmap bitmap, String loadedImageUrl, Uri uri) {
                            // uri.getPath() gives back the absolute file path, which matches the
                            // tag set above when original_url is an absolute path. If the row now
                            // shows another folder, the lookup misses and the bitmap is not
                            // applied.
                            ImageView imageView = (ImageView) listView.findViewWithTag(uri.getPath());
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFailure(Bitmap bitmap, String loadedImageUrl, Uri uri) {
                        }
                    }, 1.0f, true, null);

                    // A non-null return is drawn at once; otherwise the default image shows until
                    // onSuccess replaces it.
                    if (bitmap != null) {
                        viewHolder.thumbView.setImageBitmap(bitmap);
                    } else {
                        viewHolder.thumbView.setImageResource(R.drawable.default_image);
                    }
                }
            }
        }
        return convertView;
    }

    public class FolderViewHolder {
        public TextView folderNameView;
        public ImageView thumbView;
    }
}
