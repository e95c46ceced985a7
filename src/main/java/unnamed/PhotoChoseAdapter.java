/*
 * Shows the images of one folder in a RecyclerView, with an optional camera tile at position 0. In
 * mode 1, tapping an image's check box adds its full path to, or removes it from, the selection
 * map owned by MediaChoseActivity, up to maxChoseCount entries. In other modes, tapping an image
 * replaces the selection with that single image and opens the preview. The context must be a
 * MediaChoseActivity, because the adapter reads the selection map from it and asks it to preview
 * or open the camera. Each cell is sized from the static itemLayoutParams set in the constructor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.photo.MediaChoseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoChoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type returned for image cells; TYPE_CAMERA below marks the camera tile.
     */
    public static int TYPE_IMAGE =10;
    public static int TYPE_CAMERA =11;
    /**
     * A value of 1 turns on multi-select with check boxes; any other value selects a single image
     * on tap.
     */
    public int choseMode;

    public int maxChoseCount = 9;
    String currentDir;
    boolean needCamera = true;

    /**
     * Returns the activity's own map, so changes made here are seen by the activity.
     */
    public LinkedHashMap getSelectedMap() {
        return selected;
    }

    /**
     * Keys and values are both the full image path. Insertion order is kept.
     */
    LinkedHashMap selected;
    LayoutInflater inflater;
    Context context;
    List<String> images;
    int screenWidth;
    /**
     * This is static, so every holder takes the sizes from the most recently constructed adapter.
     * Each holder gets its own copy, made as MarginLayoutParams because the RecyclerView copy
     * constructor drops the margins.
     */
    public static RecyclerView.LayoutParams itemLayoutParams;
    public PhotoChoseAdapter(Context context, List<String> images,int choseMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.images = images;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Each cell is a square a third of the screen wide; for example, 1080 px gives 360 x 360
        // px cells.
        itemLayoutParams = new RecyclerView.LayoutParams(screenWidth/3, screenWidth/3);
        // The margin is 1 dp on each side.
        int dp3 = dipToPx(context, 1);
        itemLayoutParams.setMargins(dp3, dp3, dp3, dp3);
        this.choseMode  = choseMode;
        selected = ((MediaChoseActivity) context).getSelectedImages();
    }
    public void setMaxChoseCount(int maxChoseCount) {
        this.maxChoseCount = maxChoseCount;
    }

    public void setCurrentDir(String dir) {
        currentDir = dir;
    }
    /**
     * An empty dir gives "", so paths are used as given; "/sdcard/DCIM" gives "/sdcard/DCIM/".
     * setCurrentDir must be called before binding.
     */
    public String getDirPrefix(){
        return currentDir.equals("") ? "" : currentDir + "/";
    }
    public void setNeedCamera(boolean isNeedCamera) {
        this.needCamera = isNeedCamera;
    }
    public static int dipToPx(Context context, float dipValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5f);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only getItemViewType decides which layout and holder a position gets.
        if (viewType == TYPE_CAMERA) {
            holder = new CameraHolder(inflater.inflate(R.layout.item_photo_camera_layout, parent, false));
        }else {
            holder = new ImageHolder(inflater.inflate(R.layout.item_photo_image_layout, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_IMAGE) {
            final ImageHolder imageHolder = (ImageHolder) holder;
            // The position is used as the list index directly, with no offset for the camera tile.
            final String imagePath = getDirPrefix() + images.get(position);
            loadImage(imagePath, imageHolder.image);
            if (choseMode == 1) {
                imageHolder.checkBox.setVisibility(View.VISIBLE);
                imageHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tap, tagged "1" or "0" according to
                        // ChatActivity.isGroupChat.
                        StatisticsUtils.onEvent(context, "pic_list", "pic_click", "type", ChatActivity.isGroupChat?"1":"0");
                        // A tap toggles membership; the overlay and check state follow the map
                        // entry.
                        if (selected.containsKey(imagePath)) {
                            selected.remove(imagePath);
                            imageHolder.alphaView.setVisibility(View.GONE);
                            imageHolder.checkBox.setSelected(false);
                        } else {
                            // At the limit, a toast shows the limit and the selection is left as
                            // it was.
                            if (selected.size() >= maxChoseCount) {
                                Toast.makeText(context, "你最多只能选择"+maxChoseCount+"张照片", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // After any change, the activity's options menu is invalidated so it
                            // can reflect the new count.
                            selected.put(imagePath, imagePath);
                            imageHolder.alphaView.setVisibility(View.VISIBLE);
                            imageHolder.checkBox.setSelected(true);
                        }
                        ((Activity)context).invalidateOptionsMenu();
                    }
                });
                // Recycled holders carry another image's state, so the check box and overlay are
                // reset from the map on every bind.
                if (selected.containsKey(imagePath)) {
                    imageHolder.alphaView.setVisibility(View.VISIBLE);
                    imageHolder.checkBox.setSelected(true);
                }else {
                    imageHolder.alphaView.setVisibility(View.GONE);
                    imageHolder.checkBox.setSelected(false);
                }
                // The overlay is only visible on selected images, so this opens a preview of the
                // current selection.
                imageHolder.alphaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MediaChoseActivity)context).showPreview(getSelectedMap(), imagePath);
                        StatisticsUtils.onEvent(context, "pic_list", "preview_click", "type", ChatActivity.isGroupChat?"1":"0");
                    }
                });
            }else {
                // In single mode, the check box and overlay are hidden and the image itself takes
                // the tap.
                imageHolder.checkBox.setVisibility(View.GONE);
                imageHolder.alphaView.setVisibility(View.GONE);
                imageHolder.image.setClickable(true);
                imageHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing first leaves exactly one entry, the tapped image, in the map.
                        getSelectedMap().clear();
                        getSelectedMap().put(imagePath, imagePath);
                        ((MediaChoseActivity)context).showPreview(getSelectedMap(), imagePath);
                    }
                });
            }
        }else{
            final CameraHolder cameraHolder = (CameraHolder) holder;
            // The camera tile is rebound with a fresh listener on each bind.
            cameraHolder.cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In multi-select, the camera opens only while the selection is below the
                    // limit.
                    if (choseMode == 1) {
                        if(getSelectedMap().size() < maxChoseCount){
                            ((MediaChoseActivity)context).openCamera();
                        }else{
                            Toast.makeText(context, "你最多只能选择"+maxChoseCount+"张照片",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // In single mode, any earlier choice is dropped before the camera opens.
                        if(getSelectedMap().size() > 0){
                            getSelectedMap().clear();
                        }
                        ((MediaChoseActivity)context).openCamera();
                    }
                }
            });
        }
    }

    /**
     * A bitmap returned straight away is shown at once. Otherwise the placeholder shows until the
     * callback delivers the loaded image.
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
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the camera tile only while needCamera is true; every other position is an
        // image.
        return position==0 && needCamera ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one cell, at position 0, when the camera tile is shown.
        return images.size() == 0 && needCamera ? 1 : images.size();
    }

    public static class ImageHolder extends RecyclerView.ViewHolder{
        ImageView image;
        ImageButton checkBox;
        View alphaView;
        public ImageHolder( View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) itemLayoutParams));
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            alphaView = itemView.findViewById(R.id.alpha_view);
            checkBox = (ImageButton) itemView.findViewById(R.id.checkimages);
        }
    }
    /**
     * Holds the clickable area of the camera tile, sized like the image cells.
     */
    public static class CameraHolder extends RecyclerView.ViewHolder{
        public LinearLayout cameraLayout;
        public CameraHolder( View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) itemLayoutParams));
            cameraLayout = (LinearLayout) itemView.findViewById(R.id.camera_lin);
        }
    }
}
