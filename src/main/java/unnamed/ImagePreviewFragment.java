/*
 * Shows a list of image file paths as swipeable full-screen pages, starting at a given index.
 * delete() removes the page on screen and rebuilds every page from the shortened list. When no
 * pages remain, it asks the host MediaChoseActivity to close the preview. The path list and the
 * current index come from the fragment arguments, and onViewCreated must assign pager and inflater
 * before loadPages runs.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.chat.photo.MediaChoseActivity;
import com.galravo.enjoystudy.chat.photo.mode.Images;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewFragment extends Fragment{

    ViewPager pager;
    /**
     * One inflated page per image, in list order. The same list object is handed to each new
     * PreviewPagerAdapter.
     */
    List<View> pageViews  = new ArrayList<View>();
    LayoutInflater inflater;

    /**
     * Paths read from the "images" argument. delete() removes entries from it in place.
     */
    private ArrayList images;
    private int currentPosition;
    /**
     * The paths and the start index travel in the arguments bundle under the keys "images" and
     * "pos", which onCreate reads back.
     */
    public static ImagePreviewFragment newInstance(ArrayList<String> imagePaths, int pos) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("images", imagePaths);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            images = getArguments().getStringArrayList("images");
            currentPosition = getArguments().getInt("pos");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview_fragemnt, container, false);
    }
    /**
     * Shows a cached bitmap at once if the engine returns one; otherwise it shows the placeholder
     * until onSuccess sets the loaded image.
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
     * Returns the removed path, or null when there was nothing to remove.
     */
    public String delete(){


        if(pageViews.size() <= 0){
            ((MediaChoseActivity)getActivity()).closePreview();
            return null;
        }else{

            // The current index is read before removal. If the last item is removed, the index
            // falls back to the new last one. For example, with 3 images and item 2 on screen,
            // removal leaves 2 images, so 2 is not below 2 and currentPosition becomes 1.
            int i = pager.getCurrentItem();
            String removed = (String) images.remove(pager.getCurrentItem());
            if(i < images.size()){
                currentPosition = i;
            }else{
                currentPosition = images.size() - 1;
            }
            // Every page is rebuilt instead of only the removed one, so the pager shows the
            // shortened list.
            loadPages(images);
            // The pager had pages before the removal but may now be empty, and then the preview
            // closes.
            if(pageViews.size() == 0){
                ((MediaChoseActivity)getActivity()).closePreview();
            }
            return removed;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // inflater must be assigned before loadPages, which uses it for each page.
        inflater = getLayoutInflater(savedInstanceState);
        loadPages(images);
    }
    PreviewPagerAdapter pagerAdapter;
    /**
     * The loop reads its paths from the images field, which is the same list passed in by both
     * callers.
     */
    private void loadPages(List<Images> list) {
        if (list != null) {
            View itemview;
            // Clears the old pages first so a rebuild does not add duplicates.
            pageViews.clear();
            for (int i = 0; i < list.size(); i++) {
                itemview = inflater.inflate(R.layout.pageitem_view, null);
                ImageView iv_image = (ImageView) itemview.findViewById(R.id.iv_image);
                loadImage(images.get(i).toString(), iv_image);
                pageViews.add(itemview);
            }
            // Detaches the old pages from the pager, since a view can be attached to only one
            // parent.
            pager.removeAllViews();
            pagerAdapter = new PreviewPagerAdapter(pageViews);
            pager.setAdapter(pagerAdapter);
            // Index 0 is skipped because a freshly set adapter already starts there. Passing false
            // jumps without a scroll animation.
            if (currentPosition > 0 && currentPosition < list.size()) {
                pager.setCurrentItem(currentPosition, false);
            }
        }
    }


    /**
     * Each page's key object is its view itself, so isViewFromObject compares by identity.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        List<View> views;

        public PreviewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        private int refreshCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // Arms getItemPosition to answer POSITION_NONE once for each current page.
            refreshCount = getCount();
            super.notifyDataSetChanged();
        }

        // After a data change every page is reported as gone so the pager rebuilds it
        @Override
        public int getItemPosition(Object object) {
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The list can be shorter than the position being destroyed, since the list is shared
            // with loadPages and may already have been rebuilt.
            if (views.size() > position) {
                container.removeView(views.get(position));
            }
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }
}
