/*
 * Shows the course material of one lesson: a text, an update time and a grid of image thumbnails
 * fetched from the course material endpoint. initWidget sizes the images and sends the first
 * request. The reply arrives in updateUi with flag 0, is parsed into handout and drawn by
 * showHandout, which falls back to a lazily inflated empty view. Swipe-to-refresh sends the same
 * request again and is enabled only while the scroll view sits at its top. Tapping a thumbnail
 * opens the full image list at that position.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.HandoutVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.MyScrollView;
import com.galravo.enjoystudy.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoutFragment extends BaseFragment {
    View emptyView;
    MyScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    TextView contentText, timeText;
    AutoLineBreakLayout imageContainer;

    /**
     * Read from the fragment arguments in onAttach and sent as dataID and courseType.
     */
    long courseId;
    int courseType;
    /**
     * Pixel sizes computed once in initWidget.
     */
    int imageMargin;
    int imageSize;
    int timeTopMargin;
    /**
     * Last parsed handout; it is kept when a later reply has no data or fails to parse.
     */
    HandoutVO handout;
    AsyncImgLoadEngine imageLoader;

    /**
     * The arguments must hold courseId, and a missing or zero courseType becomes 1. The host must
     * be a LessonActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        courseId = getArguments().getLong("courseId");
        courseType = getArguments().getInt("courseType");

        if (courseType == 0) {
            courseType = 1;
        }
        LessonActivity lessonActivity = (LessonActivity) activity;
    }

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_lessondetail_handout;
    }

    @Override
    public void initWidget(View v) {
        imageLoader = AsyncImgLoadEngine.getInstance();
        imageMargin = DensityUtil.dip2px(getActivity(), 10);
        timeTopMargin = DensityUtil.dip2px(getActivity(), 8);
        // Three thumbnails share the screen width minus 61 dp. For a 1080 px screen where dip2px
        // gives 183 px, (1080 - 183) / 3 = 299 px squares, and integer division drops any
        // remainder.
        imageSize = (activity.mScreenWidth - DensityUtil.dip2px(getActivity(), 61)) / 3;
        scrollView = (MyScrollView) v.findViewById(R.id.scrollView_handoutContentView);
        contentText = (TextView) v.findViewById(R.id.tv_handoutContent);
        timeText = (TextView) v.findViewById(R.id.tv_handoutTime);
        imageContainer = (AutoLineBreakLayout) v.findViewById(R.id.handoutImgContainer);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        refreshLayout.setColorSchemeResources(R.color.font_blue, R.color.font_blue, R.color.font_blue, R.color.font_blue);
        setListeners();
        // The first load happens here, once the widgets that updateUi fills exist.
        loadHandout(0);
    }

    private void setListeners() {
        // Refresh is possible only while the content is scrolled to its top; elsewhere a downward
        // drag scrolls the content instead.
        scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
            @Override
            public void onLeaveTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onReachTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHandout();
            }
        });
    }

    public void refreshHandout() {
        loadHandout(0);
    }

    /**
     * Type 0 targets the material list for this course, and its reply comes back to updateUi as
     * flag 0.
     */
    private void loadHandout(int type) {
        if (activity != null) {
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            Handler handler = getDefaultNetworkHandler();
            Bundle bundle = getParamsBundle();
            String url = "";
            switch (type) {
                case 0:
                    url = activity.host + "/v3/student/course/coursemateriallist";
                    bundle.putString("courseType", String.valueOf(courseType));
                    bundle.putString("dataID", String.valueOf(courseId));
                    break;
            }
            request.requestPost(url, 0, bundle, null, handler);
        }
    }

    private void showHandout() {
        // A missing handout, an itemID of 0 or a detached fragment each show the empty view.
        if (handout == null || handout.itemID == 0 || activity == null) {
            showEmptyView();
        } else {
            hideEmptyView();

            // 课件内容不为空, 图片与上面留边1dp
            if (!StringUtil.isEmpty(handout.description)) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(EmoticonHelper.getEmoticonText(getActivity(), handout.description));
                ((LinearLayout.LayoutParams) imageContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 1);
            }

            // 课件内容为空, 图片与上面留边6dp
            else {
                ((LinearLayout.LayoutParams) imageContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(activity, 6);
                contentText.setVisibility(View.GONE);
            }
            timeText.setText(DateUtils.formatTimestamp(handout.updateTimeStamp));
            // Show images.
            if (handout.imgs.size() == 0) {
                // Without images the time text gets its own top margin; with images the margin is
                // set to 0 below.
                imageContainer.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) timeText.getLayoutParams()).topMargin = timeTopMargin;

            } else {

                imageContainer.setVisibility(View.VISIBLE);
                // Old thumbnails are removed first, so a refresh does not append a second set.
                imageContainer.removeAllViews();
                ((LinearLayout.LayoutParams) timeText.getLayoutParams()).topMargin = 0;
                // One LayoutParams object is shared by every thumbnail, since all have the same
                // size and margins.
                AutoLineBreakLayout.LayoutParams lp = new AutoLineBreakLayout.LayoutParams(imageSize, imageSize, imageMargin, imageMargin);
                for (int i = 0; i < handout.imgs.size(); ++i) {
                    ImageView iv = new ImageView(activity);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(lp);

                    // The requested thumbnail matches the on-screen square, with a gray
                    // placeholder shown until it loads.
                    imageLoader.loadImage(BitmapUtil.getThumbnailUrl(handout.imgs.get(i), imageSize, imageSize),iv, R.drawable.default_gray, null);
                    imageContainer.addView(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try{
                                HashMap<String,String> temp = new HashMap<String,String>();
                                if(handout!=null){
                                    temp.put("materialsid",handout.itemID+"");
                                }
                                StaticLogUtils.logEventWithMap(activity, "course_detail", "materials_pic_click",temp);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Intent intent = new Intent();
                            intent.setClass(activity, PhotoViewActivity.class);
                            intent.putStringArrayListExtra("imgUrlList", handout.imgs);
                            // Thumbnails are added in the order of handout.imgs, so a view's child
                            // index is its position in that list.
                            intent.putExtra("selectIndex", imageContainer.indexOfChild(v));
                            intent.putExtra("isSimpleShow", false);
                            intent.putExtra("bitmap", "");
                            intent.putExtra("isHandout", true);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * The ViewStub is inflated at most once. The result is cached in emptyView because an inflated
     * stub leaves the hierarchy and can no longer be found.
     */
    private void showEmptyView() {
        scrollView.setVisibility(View.INVISIBLE);
        // If it's null, inflate it.
        if (emptyView == null && getView() != null) {
            ViewStub vs_handoutEmptyView = (ViewStub) getView().findViewById(R.id.vs_handoutEmptyView);
            if (vs_handoutEmptyView != null) {
                emptyView = vs_handoutEmptyView.inflate();
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        scrollView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The spinner is stopped on every flag-0 reply. A 200 reply without data redraws the previous
     * handout, or the empty view if none is held.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 0:
                    refreshLayout.setRefreshing(false);
                    if (json.optInt("status") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            handout = HandoutVO.buildFromJson(data);
                        }
                        showHandout();

                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // A malformed reply also stops the spinner and redraws with whatever handout is held.
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
            showHandout();
        }
    }
}
