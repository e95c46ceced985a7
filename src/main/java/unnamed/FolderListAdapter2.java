/*
 * Binds a list of FolderInfo entries to folder rows, each showing a thumbnail of the folder's
 * first image, the folder name and the image count. One row, chosen by setSelectedPosition, shows
 * a check mark. getView reuses recycled rows through FolderViewHolder, which is kept as the row's
 * tag. Thumbnails come from AsyncImgLoadEngine, either at once or later through its callback, with
 * a placeholder drawable shown in between.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.List;

public class FolderListAdapter2 extends BaseAdapter {
    int thumbSize = 0;
    List<FolderInfo> folders;
    Context context;
    LayoutInflater inflater;
    /**
     * Index of the row that shows the check mark; it starts on the first row.
     */
    int selectedPosition = 0;

    public FolderListAdapter2(List<FolderInfo> folders, Context context) {
        this.folders = folders;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 96 dp converted to pixels for the current screen density.
        thumbSize = dipToPx(context, 96);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // Redraws every visible row, so the old row loses its check mark and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * The engine either returns a bitmap straight away, which is shown at once, or returns null
     * and calls onSuccess later. The placeholder stays until that callback replaces it.
     */
    public void loadImage(String url, final ImageView imageView) {
        Bitmap mBitmap = AsyncImgLoadEngine.getInstance().loadUriBitmap(Uri.fromFile(new File(url)), imageView, new AsyncImgLoadEngine.ImageLoadCallback2() {

            @Override
            public void onSuccess(Bitmap imageBitmap, String imageUrl, Uri uri) {
                if (imageView != null) {
                    imageView.setImageBitmap(imageBitmap);
                }
            }
            @Override
            public void onFailure(Bitmap imageBitmap, String imageUrl, Uri uri) {
            }
        }, 0.1f, true, null);
        if(mBitmap != null){
            imageView.setImageBitmap(mBitmap);
        }else{
            imageView.setImageResource(R.drawable.signin_local_gallry);
        }

    }


    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 96 dp at density 1.5 gives
     * 144.5, which becomes 144.
     */
    public static int dipToPx(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // as its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_dir_item,null);
            holder = new FolderViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        FolderInfo folder = folders.get(position);
        loadImage(folder.getFirstImagePath(), holder.thumbnail);
        // Drops the leading slash that FolderInfo keeps in the folder name.
        holder.nameView.setText(folder.getFolderName().substring(1));
        holder.countView.setText(folder.getImageCount()+"");
        // Both branches set the visibility because a recycled row still carries its previous
        // state. INVISIBLE keeps the icon's space, so the layout does not shift.
        if (position == selectedPosition) {
            holder.checkMark.setVisibility(View.VISIBLE);
        }else{
            holder.checkMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public static class FolderViewHolder{

        ImageView thumbnail;
        TextView countView;
        TextView nameView;
        ImageView checkMark;

        public FolderViewHolder(View convertView) {
            checkMark = (ImageView)convertView.findViewById(R.id.is_checked);
            thumbnail = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
            countView = (TextView) convertView.findViewById(R.id.id_dir_item_count);
            nameView = (TextView) convertView.findViewById(R.id.id_dir_item_name);
        }
    }
}
