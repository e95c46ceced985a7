/*
 * Shows the video tab of one lesson's details, built from a course-time object passed in the
 * fragment arguments and then replaced by the result of a network request. onViewCreated looks up
 * views, renders the argument data, attaches listeners and starts that request, in that order. The
 * response comes back through updateUi, which rebuilds the screen with updateVideoInfo: either an
 * empty-state panel or a cover image plus one button per video segment. selectedIndex and
 * selectedVideoView are shared by the segment buttons and the play area, so both open the player
 * at the same segment. Pull-to-refresh only works while the scroll view is at its top.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseTimeVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.MyScrollView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情-视频面板
 */
public class LessonVideoFragment extends BaseFragment {

    /**
     * 课程id
     */
    long courseId;

    /**
     * Turned on and off by the scroll view's border callbacks, so a pull only starts a refresh
     * from the top of the content.
     */
    private SwipeRefreshLayout refreshLayout;
    private MyScrollView scrollView;
    private LinearLayout videoContainer;

    private TextView classCountText; //第n次课
    private RelativeLayout playLayout;
    private RoundAngleImageView coverImage;
    private TextView alphaText;
    private TextView durationText;
    private TextView whichVideoText;
    private TextView briefText;
    private AutoLineBreakLayout videoListLayout;
    private View emptyView;
    private ImageView emptyIcon;
    private TextView titleText;

    /**
     * Segment button that is currently highlighted; buildVideoList sets it to the first button and
     * each segment click replaces it.
     */
    private TextView selectedVideoView; //选中的控件
    /**
     * Starts as the object from the arguments and is replaced by each successful response.
     */
    private ClassCourseTimeVO courseTime;
    /**
     * Index into courseTime.videoList that is passed to the player by both the play area and the
     * segment buttons.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lessondetails_video, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: updateVideoInfo, called at the end of initViews, uses the empty-state
        // views from findViews, and setListeners needs refreshLayout and playLayout from
        // initViews.
        findViews();
        initViews();
        setListeners();
        // Index 0 fetches fresh course data; the argument data stays on screen until that response
        // arrives.
        loadCourseInfo(0);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void findViews() {
        // Looks up only the empty-state views; the rest are found in initViews.
        emptyView = getView().findViewById(R.id.empty);
        emptyIcon = (ImageView) getView().findViewById(R.id.iv_empty_icon);
        titleText = (TextView) getView().findViewById(R.id.tvTitle);
    }

    private void initViews() {
        scrollView = (MyScrollView) getView().findViewById(R.id.scrollView);
        scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
            @Override
            public void onLeaveTop() {
                // The border listener is registered before refreshLayout is looked up further
                // down, so a callback could run while the field is still null.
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

        // If this argument is absent, courseTime stays null and updateVideoInfo leaves the views
        // untouched.
        courseTime = (ClassCourseTimeVO) getArguments().getSerializable("ClassCourseTimeVO");
        courseId = getArguments().getLong("courseId");

        videoContainer = (LinearLayout) getView().findViewById(R.id.ll_video);

        classCountText = (TextView) getView().findViewById(R.id.txt_lessondetail_video_classCount);
        playLayout = (RelativeLayout) getView().findViewById(R.id.rl_lessondetail_video_play);
        coverImage = (RoundAngleImageView) getView().findViewById(R.id.riv_lessondetail_video_pic);
        alphaText = (TextView) getView().findViewById(R.id.txt_lessondetail_video_alpha);
        durationText = (TextView) getView().findViewById(R.id.txt_lessondetail_video_durationTime);
        whichVideoText = (TextView) getView().findViewById(R.id.txt_lessondetail_video_whichVideo);
        briefText = (TextView) getView().findViewById(R.id.riv_lessondetail_video_brief);
        videoListLayout = (AutoLineBreakLayout) getView().findViewById(R.id.alrl_lessondetail_video_totalVideo);

        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl);
        // 设置下拉刷新的按钮的颜色
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(R.color.font_blue,
                R.color.font_blue, R.color.font_blue, R.color.font_blue);

        // 处理字体阴影
        whichVideoText.setShadowLayer(6.0f, 0.0f, 2.0f, activity.getResources().getColor(R.color.color_black_alpha_80));
        durationText.setShadowLayer(6.0f, 0.0f, 2.0f, activity.getResources().getColor(R.color.color_black_alpha_80));

        // Renders the argument data right away, before any request is sent.
        updateVideoInfo();
    }

    /**
     * 请求课程章节数据
     */
    protected void loadCourseInfo(int requestIndex) {
        RequestNetworkProxy request = new RequestNetworkProxy(activity);

        Bundle paramBundle;
        String url;

        paramBundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        // Only index 0 builds a request; any other index sends nothing.
        switch (requestIndex) {
            case 0: //请求课程章节数据
                url = activity.host + "/v3/student/course/courseinfoclass";
                request.setNeedAttachedAuthId(false);
                paramBundle.putString("courseID", String.valueOf(courseId));
                // The handler delivers the reply to updateUi with the same request index, 0.
                request.requestPost(url, 0, paramBundle, null, handler);
                break;

        }
    }

    @Override
    protected void updateUi(BaseResult result, int requestIndex, String dataKey, Bundle params,
                            String resultString, boolean isCache) {
        super.updateUi(result, requestIndex, dataKey, params, resultString,
                isCache);

        JSONObject obj;
        try {
            obj = new JSONObject(resultString);
            switch (requestIndex) {
                case 0:
                    // The spinner is stopped whether or not the server reports success.
                    refreshLayout.setRefreshing(false);
                    // Only status 200 replaces the data; any other status shows the server's
                    // message and keeps the current screen.
                    if (obj.optInt("status") == 200) {
                        courseTime = ClassCourseTimeVO.buildFromJson(obj.optJSONObject("data"));
                        updateVideoInfo();
                    } else {
                        showToast(obj.optString("message"));
                    }
                    break;

            }
        } catch (JSONException e) {
            // A response that is not valid JSON is only logged, and the screen keeps its current
            // content. The spinner is still stopped.
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 更新视频
     */
    private void updateVideoInfo() {
        if (courseTime != null) {

            // A hasVideo value of 0 shows the empty panel with the tip text from the data; any
            // other value shows the video layout.
            if(courseTime.hasVideo==0){
                videoContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                //更新提示
                emptyIcon.setImageResource(R.drawable.lessondetails_video_empty);
                titleText.setText(courseTime.videoTabTips);
            }else{
                videoContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                //第n次课
                classCountText.setText("第" + courseTime.courseRank + "次课");

                // When the list is null or empty, the cover keeps whatever it showed before and
                // the segment list is cleared.
                if (courseTime.videoList != null && courseTime.videoList.size() > 0) {

                    //播放器
                    if (StringUtil.isNotEmpty(courseTime.videoList.get(0).videoImgURL)) {
                        // The cover always comes from the first video at this point, with the
                        // default drawable used as the placeholder.
                        AsyncImgLoadEngine.getInstance().loadImage(courseTime.videoList.get(0).videoImgURL, coverImage, R.drawable.bg_lessondetail_video_default, null);
                    } else {
                        coverImage.setImageResource(R.drawable.bg_lessondetail_video_default);
                    }

                    //视频列表
                    buildVideoList();
                } else {
                    videoListLayout.removeAllViews();
                }

                //播放器宽高，16:9
                int width = activity.mScreenWidth - DensityUtil.dip2px(activity, 40);
                // The multiply runs before the division, so the height is only rounded down once.
                // For example, a width of 1000 gives 1000 * 9 = 9000, then 9000 / 16 = 562.
                int height = width * 9 / 16;
                // The cover and the alpha overlay get the same size so the overlay lies exactly
                // over the image.
                coverImage.getLayoutParams().width = width;
                coverImage.getLayoutParams().height = height;
                alphaText.getLayoutParams().width = width;
                alphaText.getLayoutParams().height = height;

                //课程简介
                if (StringUtil.isEmpty(courseTime.courseIntro)) {
                    briefText.setVisibility(View.GONE);
                } else {
                    briefText.setVisibility(View.VISIBLE);
                    briefText.setText(courseTime.courseIntro);
                }
            }
        }
    }

    /**
     * 生成视频列表
     */
    private void buildVideoList() {
        // Old buttons are cleared first so each refresh does not append a second copy of the list.
        videoListLayout.removeAllViews();

        int horizontal_spacing = DensityUtil.dip2px(activity, 8);
        int vertical_spacing = DensityUtil.dip2px(activity, 10);

        for (int i = 0; i < courseTime.videoList.size(); i++) {
            View videoView = LayoutInflater.from(activity).inflate(R.layout.item_lessondetail_video_section, null);
            final TextView txt_content = (TextView) videoView.findViewById(R.id.txt_content);
            txt_content.setText("第" + (i + 1) + "段");
            // Four buttons fit per row. For example, on a 1080px screen where 64dp converts to
            // 192px, (1080 - 192) / 4 = 222px each.
            int width = (activity.mScreenWidth - DensityUtil.dip2px(activity, 64)) / 4;
            txt_content.getLayoutParams().width = width;
            //判断是否被点过
            long clickVideoID = PrefsUtils.getLongInSp(MyApplication.getInstance(), "SP_NAME_VEDIO", courseTime.videoList.get(i).videoID + "_click", 0L);
            if (courseTime.videoList.get(i).videoID == clickVideoID) {
                txt_content.setBackgroundResource(R.drawable.bg_lessondetail_video_clicked_border);
                txt_content.setSelected(false);
            } else {
                txt_content.setBackgroundResource(R.drawable.bg_lessondetail_video_border);
            }
            // The first segment is always selected on build, whether or not it was clicked before,
            // and its label and duration fill the cover texts.
            if (i == 0) {
                txt_content.setSelected(true);
                selectedVideoView = txt_content;
                selectedIndex = 0;
                whichVideoText.setText("第1段");
                durationText.setText(courseTime.videoList.get(selectedIndex).videoTime);
            }

            txt_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the button's list index, set below before the button can be
                    // clicked. Clicking the segment that is already selected skips the update but
                    // still opens the player.
                    if (selectedIndex != (Integer) txt_content.getTag()) {
                        // The segment that loses the selection gets the clicked border, since it
                        // was chosen earlier.
                        selectedVideoView.setBackgroundResource(R.drawable.bg_lessondetail_video_clicked_border);
                        selectedVideoView.setSelected(false);
                        selectedIndex = (Integer) txt_content.getTag();
                        if (StringUtil.isNotEmpty(courseTime.videoList.get(selectedIndex).videoImgURL)) {
                            AsyncImgLoadEngine.getInstance().loadImage(courseTime.videoList.get(selectedIndex).videoImgURL, coverImage, R.drawable.bg_lessondetail_video_default, null);
                        } else {
                            coverImage.setImageResource(R.drawable.bg_lessondetail_video_default);
                        }
                        whichVideoText.setText("第" + (selectedIndex + 1) + "段");
                        durationText.setText(courseTime.videoList.get(selectedIndex).videoTime);
                        v.setSelected(true);
                        selectedVideoView = (TextView) v;
                        //保存点击
                        PrefsUtils.putLongInSp(MyApplication.getInstance(), "SP_NAME_VEDIO", courseTime.videoList.get(selectedIndex).videoID + "_click", courseTime.videoList.get(selectedIndex).videoID);
                    }
                    // Devices below API level 16 get a notice dialog instead of the player.
                    if (Build.VERSION.SDK_INT < 16) {
                        DialogUtils.showFollowDialog(activity, "提示", "您的手机版本较低，无法使用视频功能", "知道了", "", null, null);
                    } else {
                        ActivityLauncher.openVideoFrag(activity, courseTime, selectedIndex);
                    }
                }
            });
            txt_content.setTag(i);

            // The layout places the buttons in rows and wraps them to the next row, with 8dp
            // between buttons and 10dp between rows.
            videoListLayout.addView(videoView, new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
        }
    }

    private void setListeners() {
        // A pull sends the same request as the first load; updateUi stops the spinner when the
        // reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the player at the segment currently selected, which is 0 until another
                // segment is clicked.
                if (Build.VERSION.SDK_INT < 16) {
                    DialogUtils.showFollowDialog(activity, "提示", "您的手机版本较低，无法使用视频功能", "知道了", "", null, null);
                } else {
                    ActivityLauncher.openVideoFrag(activity, courseTime, selectedIndex);
                }
            }
        });
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Repeats the initial request; the response replaces courseTime and redraws the tab.
        loadCourseInfo(0);
    }
}
