/*
 * Shows one class course's detail page as a pull list. The header holds the course, prices,
 * teacher, intro and pictures. The adapter supplies course-time rows. The footer holds a show-all
 * toggle and the address. initViews binds the header and footer, then sends request 3. updateUi
 * parses the reply into teacherInfo, classCourse and shareInfo, then calls fillViews to fill every
 * section. The enroll button sends request 2, a purchase check; if it is allowed, the confirm
 * screen opens with the same price values the check sent. The public fields mode, classCourseId
 * and teacherId are read during initViews, so set them before the fragment's activity is created.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.teacher.CourseReportConfirmActivity;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseDetailVO;
import com.galravo.enjoystudy.vo.CourseTimeVO;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.vo.TeacherInfoVO;
import com.galravo.enjoystudy.vo.TuiJianCodeANDClassCourseCheckVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ExpandableLayout.ExpandableLayout;
import com.galravo.enjoystudy.widget.ExpandableTextView;
import com.galravo.enjoystudy.widget.LinerCenterLine;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galravo.enjoystudy.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailFragment extends BaseFragment {

    private RelativeLayout mainLayout;
    private PullListView courseListView;
    private LinearLayout bottomLayout;
    private Button enrollButton;
    private View bottomLine;

    private CourseDetailAdapter courseAdapter;
    /**
     * Sent as the course id in request 3, in the purchase check and in the stat events. Request 3
     * goes out from initViews, so this must be set by then.
     */
    public long classCourseId;
    /**
     * Stays null until request 3 returns course info, so the enroll and share handlers check it
     * before use.
     */
    private ClassCourseDetailVO classCourse;
    /**
     * The adapter is built with this list object. loadCourseTimes clears and refills it in place
     * rather than reassigning it, so the reference the adapter holds stays the one being updated.
     */
    private List<CourseTimeVO> courseTimes = new ArrayList<>();

    // 头部
    private TextView titleText;
    private TextView statusText;
    private TextView currentStudentText;
    private TextView maxStudentText;
    private TextView priceText;
    private TextView totalPriceText;
    private TextView courseHourText;
    private LinearLayout totalPriceContainer;
    private TextView classOverText;
    private RelativeLayout priceLayout;
    private RelativeLayout totalPriceLayout;
    private LinearLayout insPriceLayout;
    private LinearLayout insTotalLayout;
    private TextView insPriceText;
    private TextView insTotalText;
    private TextView priceTipsText;
    private TextView totalPriceTipsText;
    private LinerCenterLine curPriceLine;
    private LinerCenterLine totalPriceLine;

    /**
     * Sent in the purchase check. If it is zero or negative when course info arrives, updateUi
     * copies the course's own teacher id into it.
     */
    public long teacherId;

    private LinearLayout teacherInfoLayout;
    private RoundedImageView teacherHeadImage;
    private ImageView genderImage;
    private TextView briefIntroText;
    private TextView teacherNameText;
    private TextView cityText;
    private TextView subjectText;
    private TextView levelText;
    private TextView courseCountText;
    private TextView studentCountText;
    private TextView rebuyRateText;

    private LinearLayout introLayout;
    private RelativeLayout introTitleLayout;
    private TextView introArrowText;
    private ExpandableTextView introText;
    private ExpandableLayout picLayout;
    private LinearLayout courseTimeLayout;
    private TextView courseTimeCountText;
    private View courseDividerView;

    // 尾部
    private LinearLayout showAllLayout;
    private TextView showAllText;
    private TextView addressText;
    private ImageView addressImage;
    private View placeholderView;

    /**
     * True while the footer shows every course-time row and false while only the first ten show;
     * only the footer click flips it.
     */
    private boolean showAllCourses = false;
    private ShareVO shareInfo;
    /**
     * Read only in initViews, where it also shrinks the footer placeholder from 60dp to 10dp
     * because the bottom bar is hidden.
     */
    public int mode;//为1时隐藏底部报名栏
    /**
     * Never reset, so the borders are drawn on the first pre-draw pass after a discounted fill and
     * not again.
     */
    private boolean bordersDrawn;//价格区域边框是否已绘制
    private Typeface dinTypeface;

    //存储介绍的展开情况
    private SparseBooleanArray introExpandStates = new SparseBooleanArray();

    private TeacherInfoVO teacherInfo;

    /**
     * Sets no fields; classCourseId, teacherId and mode are assigned on the returned instance
     * afterwards.
     */
    public static CourseDetailFragment newInstance() {
        CourseDetailFragment fragment = new CourseDetailFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_course_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs the activity for assets, screen sizes and navigation calls, so without
        // it no views are bound and no request is sent.
        if (activity != null) {
            initViews(getView());
        }
    }

    /**
     * Called when the server marks the course with status 3. mainLayout is still hidden then, so
     * only this empty view is visible.
     */
    private void showEmptyState() {
        if (getView() != null) {
            getView().findViewById(R.id.v_empty_se).setVisibility(View.VISIBLE);
            ImageView emptyIcon = (ImageView) getView().findViewById(R.id.iv_empty_icon);
            TextView noCourseText = (TextView) getView().findViewById(R.id.tvTitle);
            noCourseText.setText("该课程已不存在");
            emptyIcon.setImageResource(R.drawable.empty_no_course);
        }
    }

    private void initViews(View view) {
        // Loaded before the header is bound but applied after it; the same typeface is also handed
        // to the course-time adapter.
        dinTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/DINCond-Bold.otf");
        setNaviHeadTitle("课程报名");
        setNaviLeftButton(R.drawable.back_icon);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
        courseListView = (PullListView) view.findViewById(R.id.lv_class_course);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_view);
        enrollButton = (Button) view.findViewById(R.id.btn_gotosignup);
        bottomLine = view.findViewById(R.id.tv_bottom_line);

        // Pull-to-refresh and pull-to-load are both off: the page loads once, and every row comes
        // from that single response.
        courseListView.setPullLoadEnable(false);
        courseListView.setPullRefreshEnable(false);
        courseListView.supportAutoLoad(true);
        courseListView.setDividerHeight(0);
        courseListView.setDivider(null);
        setPullListView(courseListView);

        // initHeader and initFooter must run before the mode branch and the typeface calls below,
        // because those use placeholderView and the teacher stat views that these two methods
        // assign.
        initHeader();
        initFooter();

        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stat event is logged on every click, before the null and login checks, so it
                // counts clicks that go nowhere.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "2");
                map.put("classcourseid", classCourseId + "");
                StaticLogUtils.logEventWithMap(activity, "teacher_detail_classcourse_enroll", "enroll_click",
                        map);

                // requestData(2) reads classCourse fields directly, so the click is ignored until
                // course info has loaded.
                if (activity != null && classCourse != null) {
                    if (activity.isLogin()) {
                        requestData(2);
                    } else {
                        activity.redirectToLoginInput();
                    }
                }
            }
        });

        if (mode == 1) {
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            placeholderView.getLayoutParams().height = DensityUtil.dip2px(activity, 10);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            placeholderView.getLayoutParams().height = DensityUtil.dip2px(activity, 60);
        }

        // Kept hidden until fillViews makes it visible. It stays hidden if the request fails or
        // the course was removed.
        mainLayout.setVisibility(View.GONE);

        levelText.setTypeface(dinTypeface);
        courseCountText.setTypeface(dinTypeface);
        studentCountText.setTypeface(dinTypeface);
        rebuyRateText.setTypeface(dinTypeface);

        // Request 3 is the only load of page data; everything shown later comes from its reply in
        // updateUi.
        requestData(3);
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        // Share works only after course info and a share node have arrived. Its button is added in
        // updateUi under the same conditions.
        if (classCourse != null && shareInfo != null && activity != null) {
            shareInfo.h5url = shareInfo.link;
            shareInfo.id = classCourseId;
            shareInfo.isGoToChatView = true;
            // These DialogUtils stat fields are static, so they are set right before each dialog
            // opens. That way they carry this page's labels.
            DialogUtils.isStatEnabled = true;
            DialogUtils.statModule = "teacher_detail_classcourse_enroll";
            DialogUtils.statPage = "share_cancel_click";
            DialogUtils.statItem = "share_channel_click";
            DialogUtils.showShareVoDialog(activity, activity.mScreenWidth, shareInfo);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "2");
            map.put("classcourseid", classCourseId + "");
            StaticLogUtils.logEventWithMap(activity,
                    "teacher_detail_classcourse_enroll",
                    "share_click", map);
        }
    }

    /**
     * Shows the progress bar and sends request 3 (course info, POST) or request 2 (purchase check,
     * GET). updateUi hides the bar again and branches on the same code.
     */
    protected void requestData(int requestCode) {
        activity.showProgressBar();
        RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url = "";
        switch (requestCode) {
            case 3:
                // 计算特定宽高的图片地址
                int classSceenWidth = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 40);
                int classHeight = classSceenWidth / 16 * 9;

                bundle.putString("classCourseID", classCourseId + "");
                bundle.putString("width", classSceenWidth + "");
                bundle.putString("height", classHeight + "");

                url = activity.host + "/v3/student/course/classcourseinfo";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, requestCode,
                        bundle, null, handler);

                break;
            case 2:
                // Request 2 needs classCourse to be loaded, since it reads hours and prices from
                // it.
                bundle.putLong("json_prefixteacherID", teacherId);
                bundle.putInt("json_prefixcourseType", 2); // 班课类别
                bundle.putLong("json_prefixclassCourseID", classCourseId);
                bundle.putDouble("json_prefixhourCount", classCourse.remainHourCount);
                // With a discount above zero, the discounted price and discounted remaining amount
                // are sent; otherwise the list price and remaining amount are sent. updateUi
                // applies the same rule to the intent extras, so the check and the confirm screen
                // agree.
                if (classCourse.discount > 0) {
                    bundle.putDouble("json_prefixprice", classCourse.discountPrice);
                    bundle.putDouble("json_prefixamount", classCourse.discountremainAmount);
                } else {
                    bundle.putDouble("json_prefixprice", classCourse.price);
                    bundle.putDouble("json_prefixamount", classCourse.remainAmount);
                }
                url = activity.host + "/v3/student/teacher/buycoursecheck";
                request.setNeedAttachedAuthId(false);
                request.requestGet(url, requestCode,
                        bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        // The progress bar is hidden before parsing, so it also goes away when the reply is
        // malformed and the JSONException below is caught.
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        activity.hideProgressBar();

        try {
            JSONObject json = new JSONObject(jsonResult);
            // A reply without a status reads as 0. That takes the error branch and shows the
            // server message in a dialog.
            int status = json.optInt("status", 0);

            if (status == 200) {
                switch (flag) {
                    case 2:
                        // A missing data field gives an empty string. That makes the JSONObject
                        // constructor throw, which is caught below, and nothing is shown.
                        JSONObject jsonData = new JSONObject(json.optString("data"));
                        TuiJianCodeANDClassCourseCheckVO tuiJianCodeANDClassCourseCheckVO = TuiJianCodeANDClassCourseCheckVO.bulidFromJson(jsonData);
                        // An allow value of 0 shows the server's refusal message. Any other value
                        // opens the confirm screen with the check result attached.
                        if (tuiJianCodeANDClassCourseCheckVO.classCourseAllow == 0) {
                            DialogUtils.showFollowDialog(activity, "提示", tuiJianCodeANDClassCourseCheckVO.classCourseMsg, "确定", null, null, null);
                        } else {
                            Intent i = new Intent(activity, CourseReportConfirmActivity.class);
                            i.putExtra("type", 2);
                            i.putExtra("hourCount", classCourse.remainHourCount);
                            i.putExtra("courseName", classCourse.teacherName + "的班课");
                            if (classCourse.discount > 0) {
                                i.putExtra("price", classCourse.discountPrice);
                                i.putExtra("allPrice", classCourse.discountremainAmount);
                            } else {
                                i.putExtra("allPrice", classCourse.remainAmount);
                                i.putExtra("price", classCourse.price);
                            }
                            i.putExtra("teacherID", classCourse.teacherId);
                            i.putExtra("courseTitle", classCourse.courseTitle);
                            i.putExtra("classCourseID", classCourseId);
                            i.putExtra("tuijianCodeInfo", tuiJianCodeANDClassCourseCheckVO);
                            // Skips the launch if the host activity is gone or finishing by the
                            // time the reply arrives.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                startActivity(i);
                            }
                        }
                        break;
                    case 3:
                        JSONObject jsonObject = new JSONObject(json.optString("data"));

                        if (jsonObject != null) {
                            // teacherInfo is assigned even when the course turns out to be
                            // removed, but then it is never shown, because fillViews is skipped.
                            teacherInfo = TeacherInfoVO.buildFromJsonObject(jsonObject.optJSONObject("teacherInfo"));

                            JSONObject jsonObject1 = jsonObject.optJSONObject("classCourseInfo");
                            if (jsonObject1 != null) {
                                classCourse = ClassCourseDetailVO.buildFromJson(jsonObject1);
                                // Status 3 means the course no longer exists. The break leaves the
                                // switch, so the teacherId fallback, fillViews and the share setup
                                // are all skipped.
                                if (classCourse.classCourseStatus == 3) {
                                    showEmptyState();
                                    break;
                                }
                                if (teacherId <= 0 && classCourse != null) {
                                    teacherId = classCourse.teacherId;
                                }
                                fillViews();
                            }

                            // The share node is parsed even when course info is missing. The share
                            // button appears only when both it and classCourse exist.
                            shareInfo = ShareVO.buildFromJson(jsonObject.optJSONObject("shareNode"));
                            if (shareInfo != null && classCourse != null) {
                                shareInfo.id = classCourse.classCourseID;
                                shareInfo.param = classCourse.teacherId + "";
                                setNaviRightButton(R.drawable.homepage_share, "分享");
                            }
                        }
                        break;
                }
            } else {
                // Any status other than 200 shows the server's message text in a dialog.
                try {
                    DialogUtils.showFollowDialog(activity, "提示", json.optString("message"), "确定", null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header, price, course-time and footer views from teacherInfo and classCourse. It
     * reveals mainLayout only when classCourse is non-null.
     */
    public void fillViews() {

        if (teacherInfo != null) {
            teacherInfoLayout.setVisibility(View.VISIBLE);

            // The head picture is requested as a 50dp by 50dp thumbnail.
            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(teacherInfo.headPic, DensityUtil.dip2px(activity, 50), DensityUtil.dip2px(activity, 50)), teacherHeadImage,
                    R.drawable.default_head_square_100,
                    null);
            // A gender of 1 shows the male icon, any other positive value shows the female icon,
            // and zero or below hides the icon.
            if (teacherInfo.gender > 0) {
                genderImage.setVisibility(View.VISIBLE);
                if (teacherInfo.gender == 1) {
                    genderImage.setImageResource(R.drawable.man);
                } else {
                    genderImage.setImageResource(R.drawable.woman);
                }
            } else {
                genderImage.setVisibility(View.GONE);
            }
            teacherNameText.setText(teacherInfo.teacherName);
            cityText.setText(teacherInfo.city);
            // The separator is added only when a city is shown next to it, so the pair reads "city
            // · subject". Without a city only the subject shows, and with no course loaded the
            // text is empty.
            String subjectStr = "";
            if (classCourse != null) {
                if (!TextUtils.isEmpty(teacherInfo.city)) {
                    subjectStr = " · ";
                }
                subjectStr = subjectStr + classCourse.subjectName;
            }
            subjectText.setText(subjectStr);
            briefIntroText.setText(teacherInfo.briefIntro);
            levelText.setText(teacherInfo.level + "");
            courseCountText.setText(DynamicTextHelper.formatPrice(teacherInfo.courseCount));
            studentCountText.setText(teacherInfo.studentCount + "");
            // The rate is a fraction, truncated after scaling its decimal form: 0.875 shows "87%",
            // 0.29 shows "29%"; a missing rate (NaN) shows "0%".
            rebuyRateText.setText((Double.isNaN(teacherInfo.stuRebuyRate) || Double.isInfinite(teacherInfo.stuRebuyRate) ? 0
                    : new BigDecimal(String.valueOf(teacherInfo.stuRebuyRate)).movePointRight(2).intValue()) + "%");
        } else {
            teacherInfoLayout.setVisibility(View.GONE);
        }

        if (classCourse != null) {
            setNaviHeadTitle(classCourse.courseTitle);
            titleText.setText(classCourse.courseTitle);
            // Type 0 hides the badge. Types 1, 2 and 3 get green, yellow and red backgrounds, and
            // other types keep the layout's background. A closed course later turns the badge
            // grey.
            if (classCourse.classCourseType == 0) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(classCourse.classCourseTypeName);
                if (classCourse.classCourseType == 1) {
                    statusText.setBackgroundResource(R.drawable.rect_green_solid_bg);
                } else if (classCourse.classCourseType == 2) {
                    statusText.setBackgroundResource(R.drawable.rect_yellow_solid_bg);
                } else if (classCourse.classCourseType == 3) {
                    statusText.setBackgroundResource(R.drawable.rect_red_solid_bg);
                }
            }

            // The intro section shows only for a non-empty intro, and its expand state is kept in
            // introExpandStates under key 0.
            if (!TextUtils.isEmpty(classCourse.intro)) {
                introLayout.setVisibility(View.VISIBLE);
                introText.ShowButtonFlag = false;
                introText.setText(classCourse.intro, introExpandStates, 0);

                // The label is set from the state before customOnClick toggles it: a collapsed
                // intro gets the "收起" label and the up arrow because it is about to expand. Clicks
                // are ignored while AllFlag is set, which is also when the refresh listener hides
                // the arrow.
                introTitleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!introText.AllFlag) {
                            if (introText.mCollapsed) {
                                introArrowText.setText("收起");
                                introArrowText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        activity.getResources().getDrawable(R.drawable.class_course_detail_icon_arrow_up), null);
                            } else {
                                introArrowText.setText("全文");
                                introArrowText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                        activity.getResources().getDrawable(R.drawable.class_course_detail_icon_arrow_down), null);
                            }
                            introText.customOnClick();
                        }
                    }
                });

                introText.setOnRefreshUIListener(new ExpandableTextView.OnRefreshUIListener() {
                    @Override
                    public void onRefresh(boolean AllFlag) {
                        if (introText.AllFlag) {
                            introArrowText.setVisibility(View.GONE);
                        } else {
                            introArrowText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                introLayout.setVisibility(View.GONE);
            }


            // Up to four thumbnails go in the header row, and the rest go in the expandable
            // content. Example: seven pictures put indexes 0 to 3 in the header and 4 to 6 in the
            // content.
            if (classCourse.picList != null && classCourse.picList.size() > 0) {
                picLayout.setVisibility(View.VISIBLE);

                FrameLayout picHeaderLayout = picLayout.getHeaderLayout();
                FrameLayout picContentLayout = picLayout.getContentLayout();

                RelativeLayout rl_picTitle = (RelativeLayout) picHeaderLayout.findViewById(R.id.rl_picTitle);
                TextView txt_picCount = (TextView) picHeaderLayout.findViewById(R.id.txt_picCount);
                TextView txt_picArrow = (TextView) picHeaderLayout.findViewById(R.id.txt_picArrow);

                AutoLineBreakLayout albl_pic = (AutoLineBreakLayout) picHeaderLayout.findViewById(R.id.albl_pic);
                AutoLineBreakLayout albl_pic_content = (AutoLineBreakLayout) picContentLayout.findViewById(R.id.albl_picContent);

                txt_picCount.setText(classCourse.picList.size() + "张");

                int count;
                if (classCourse.picList.size() > 4) {
                    count = 4;
                } else {
                    count = classCourse.picList.size();
                }

                loadPictures(0, count, albl_pic, classCourse.picList, false);

                // With four or fewer pictures the arrow icon is cleared and the header is wired
                // with false; with more it is wired with true and the remaining pictures are
                // loaded into the content area.
                if (classCourse.picList.size() <= 4) {
                    txt_picArrow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    picLayout.customHeaderClick(rl_picTitle, txt_picArrow, false);
                } else {
                    txt_picArrow.setText("全部");
                    txt_picArrow.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            activity.getResources().getDrawable(R.drawable.class_course_detail_icon_arrow_down), null);
                    picLayout.customHeaderClick(rl_picTitle, txt_picArrow, true);
                    if (classCourse.picList.size() - 4 > 0) {
                        loadPictures(4, classCourse.picList.size(), albl_pic_content, classCourse.picList, true);
                    }
                }
            } else {
                picLayout.setVisibility(View.GONE);
            }

            // This count comes from the server field, not from the size of the course-time list.
            courseTimeCountText.setText(classCourse.courseTimeNum + "次课");

            // 课节超过10才显示更多
            if (classCourse != null && classCourse.courseTimeVOs != null && classCourse.courseTimeVOs.size() > 0) {
                // When rows follow, the section uses the top-corner background and shows the
                // divider; with no rows it uses the all-corner background and no divider.
                courseTimeLayout.setBackgroundResource(R.drawable.shape_bg_top_corner_6_color_white);
                courseDividerView.setVisibility(View.VISIBLE);
                if (classCourse.courseTimeVOs.size() > 10) {
                    showAllLayout.setVisibility(View.VISIBLE);
                } else {
                    showAllLayout.setVisibility(View.GONE);
                }
            } else {
                courseTimeLayout.setBackgroundResource(R.drawable.shape_bg_corner_6_color_white);
                courseDividerView.setVisibility(View.GONE);
                showAllLayout.setVisibility(View.GONE);
            }
            // Always loads the first ten rows here, or fewer if the list is shorter, then creates
            // the adapter or notifies it.
            loadCourseTimes(0, 10);
            refreshCourseList();

            // These prices are joined to the string as raw doubles, so 120.0 shows as "120.0元".
            // The discounted prices below go through formatPrice instead.
            priceText.setText(classCourse.price + "元");
            totalPriceText.setText(classCourse.remainAmount + "元");
            // Example: 12.0 hours and 6 classes give "/12.0小时 (6次课)". "/12.0" is drawn at 14dp and
            // the rest at 10dp, since the true flag makes the sizes dip.
            String hourCount = "/" + classCourse.remainHourCount;
            SpannableString ss = new SpannableString(hourCount + "小时 (" + classCourse.remainCourseTimeNum + "次课)");
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, hourCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(10, true), hourCount.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            courseHourText.setText(ss);
            currentStudentText.setText("已报" + classCourse.orderCount + "人"); // 当前报名人数
            maxStudentText.setText("上限" + classCourse.maxCount + "人"); // 当前最多可报名人数
            // 班课上课地址
            if (classCourse.storeID > 0) {
                addressText.setText(classCourse.storeName + classCourse.classroomName + "\n" + classCourse.address);
            } else {
                addressText.setText(classCourse.address);
            }
            // With a discount, the discounted price rows are shown; without one, both
            // LinerCenterLine colours are set to transparent and the discounted rows are hidden.
            if (classCourse.discount > 0) {
                insPriceLayout.setVisibility(View.VISIBLE);
                insTotalLayout.setVisibility(View.VISIBLE);
                insPriceText.setText(DynamicTextHelper.formatPrice(classCourse.discountPrice) + "元");
                insTotalText.setText(DynamicTextHelper.formatPrice(classCourse.discountremainAmount) + "元");
                // The tip text shows on both price rows only when the server sends a non-empty
                // text.
                if (StringUtil.isNotEmpty(classCourse.discountPriceText)) {
                    priceTipsText.setVisibility(View.VISIBLE);
                    totalPriceTipsText.setVisibility(View.VISIBLE);
                    priceTipsText.setText(classCourse.discountPriceText);
                    totalPriceTipsText.setText(classCourse.discountPriceText);
                } else {
                    priceTipsText.setVisibility(View.GONE);
                    totalPriceTipsText.setVisibility(View.GONE);
                }
                // The listener stays registered and runs before every draw of the tree.
                // bordersDrawn limits the border drawing to the first pass, and returning true
                // lets each draw go ahead.
                ViewTreeObserver observer = priceLayout.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!bordersDrawn) {
                            StringUtil.drawBorder(activity, priceLayout, DensityUtil.dip2px(activity, 1), R.color.color_8099);
                            StringUtil.drawBorder(activity, totalPriceLayout, DensityUtil.dip2px(activity, 1), R.color.color_8099);
                            bordersDrawn = true;
                        }
                        return true;
                    }
                });
            } else {
                curPriceLine.setLineColor(R.color.transparent);
                totalPriceLine.setLineColor(R.color.transparent);
                insPriceLayout.setVisibility(View.GONE);
                insTotalLayout.setVisibility(View.GONE);
            }
            // 班课上课地址
            if (classCourse.storeID > 0) {
                addressText.setText(classCourse.storeName + classCourse.classroomName + "\n" + classCourse.address);
            } else {
                addressText.setText(classCourse.address);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addressImage.getLayoutParams();
            int screenWidth = DensityUtil.getScreenWidth(activity);
            // The address picture uses the same 16:9 box as request 3 but multiplies first.
            // Example: a 1080px screen at density 3 gives 960 by 540.
            int picWidth = screenWidth - DensityUtil.dip2px(activity, 40);
            int picHeight = picWidth * 9 / 16;
            lp.width = picWidth;
            lp.height = picHeight;
            addressImage.setLayoutParams(lp);

            // An empty URL hides the picture; otherwise a thumbnail sized to that box is loaded.
            if (StringUtil.isEmpty(classCourse.addressImageURL)) {
                addressImage.setVisibility(View.GONE);
            } else {
                AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(classCourse.addressImageURL,
                        picWidth, picHeight), addressImage, R.drawable.default_teacher_detail, null);
            }

            // Any status other than 0 closes enrollment: the button is disabled, the total price
            // rows are hidden and the badge turns grey.
            if (classCourse.classCourseStatus != 0) {
                enrollButton.setEnabled(false);
                enrollButton.setText("报名结束");
                classOverText.setVisibility(View.VISIBLE);
                totalPriceContainer.setVisibility(View.GONE);
                insTotalLayout.setVisibility(View.GONE);
                statusText.setBackgroundResource(R.drawable.rect_gray_solid_bg);
            } else {
                enrollButton.setEnabled(true);
                try {
                    // A whole-number discount is shown without decimals, while a fractional one
                    // keeps them. Example: 8.0 gives "马上报名即享8折", 8.5 gives "马上报名即享8.5折", and 0
                    // gives "我要报名".
                    int intnumber = (int) classCourse.discount;
                    if (intnumber == classCourse.discount) {
                        enrollButton.setText((classCourse.discount > 0) ? ("马上报名即享" + intnumber + "折") : "我要报名");
                    } else {
                        enrollButton.setText((classCourse.discount > 0) ? ("马上报名即享" + classCourse.discount + "折") : "我要报名");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    enrollButton.setText("我要报名");
                }
                classOverText.setVisibility(View.GONE);
                totalPriceContainer.setVisibility(View.VISIBLE);
            }

            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter around the shared courseTimes list on the first call. Later calls only
     * notify it, after loadCourseTimes has refilled that same list.
     */
    private void refreshCourseList() {
        LogUtil2.debug("###", "mClassCourseList.size=" + courseTimes.size());
        if (courseAdapter == null) {
            courseAdapter = new CourseDetailAdapter(activity, courseListView, classCourse, courseTimes, dinTypeface);
            courseListView.setAdapter(courseAdapter);
        } else {
            courseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clamps toIndex to the list size and copies the non-null entries in [fromIndex, toIndex).
     * Example: 14 entries with (0, 10) keep 10 rows, and (0, 14) keep all of them. An empty list
     * or a backwards range leaves courseTimes unchanged instead of clearing it.
     */
    private void loadCourseTimes(int fromIndex, int toIndex) {
        if (classCourse != null && classCourse.courseTimeVOs != null) {
            int courseListSize = classCourse.courseTimeVOs.size();

            if (toIndex > courseListSize) {
                toIndex = courseListSize;
            }

            if (courseListSize > 0 && fromIndex > -1 && toIndex > fromIndex && toIndex <= courseListSize) {
                courseTimes.clear();
                CourseTimeVO courseTimeVO;
                for (int i = fromIndex; i < toIndex; i++) {
                    courseTimeVO = classCourse.courseTimeVOs.get(i);
                    if (courseTimeVO != null) {
                        courseTimes.add(courseTimeVO);
                    }
                }
            }
        }
    }

    /**
     * Binds every header view and adds the header to the list. fillViews and the typeface setup in
     * initViews depend on these fields being assigned first.
     */
    private void initHeader() {
        View headerView = View.inflate(activity, R.layout.header_class_course_detail, null);
        //课程信息
        titleText = (TextView) headerView.findViewById(R.id.tv_class_title);
        statusText = (TextView) headerView.findViewById(R.id.ivStatus);
        currentStudentText = (TextView) headerView.findViewById(R.id.tv_current_student_num);
        maxStudentText = (TextView) headerView.findViewById(R.id.tv_class_most_student);
        priceText = (TextView) headerView.findViewById(R.id.tv_class_price);
        totalPriceText = (TextView) headerView.findViewById(R.id.tv_class_total_price);
        courseHourText = (TextView) headerView.findViewById(R.id.tv_course_hour);
        totalPriceContainer = (LinearLayout) headerView.findViewById(R.id.ll_class_total_price);
        classOverText = (TextView) headerView.findViewById(R.id.tv_class_over);
        priceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_class_price);
        totalPriceLayout = (RelativeLayout) headerView.findViewById(R.id.rl_total_price);
        insPriceLayout = (LinearLayout) headerView.findViewById(R.id.lin_class_ins_price);
        insTotalLayout = (LinearLayout) headerView.findViewById(R.id.lin_class_totlal_ins);
        insPriceText = (TextView) headerView.findViewById(R.id.tv_class_price_ins);
        insTotalText = (TextView) headerView.findViewById(R.id.tv_class_price_ins_total);
        priceTipsText = (TextView) headerView.findViewById(R.id.tv_class_price_tips);
        totalPriceTipsText = (TextView) headerView.findViewById(R.id.tv_class_totalPrice_tips);
        curPriceLine = (LinerCenterLine) headerView.findViewById(R.id.lin_cur_price);
        totalPriceLine = (LinerCenterLine) headerView.findViewById(R.id.lin_total_price);

        //老师信息
        teacherInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_teacher_info);
        teacherHeadImage = (RoundedImageView) headerView.findViewById(R.id.riv_head);
        genderImage = (ImageView) headerView.findViewById(R.id.iv_gender);
        briefIntroText = (TextView) headerView.findViewById(R.id.tv_brief_intro);
        teacherNameText = (TextView) headerView.findViewById(R.id.tv_name);
        cityText = (TextView) headerView.findViewById(R.id.tv_city);
        subjectText = (TextView) headerView.findViewById(R.id.tv_subject);
        levelText = (TextView) headerView.findViewById(R.id.tv_level);
        courseCountText = (TextView) headerView.findViewById(R.id.tv_course_count);
        studentCountText = (TextView) headerView.findViewById(R.id.tv_student_count);
        rebuyRateText = (TextView) headerView.findViewById(R.id.tv_student_rebuy_rate);

        //课程介绍
        introLayout = (LinearLayout) headerView.findViewById(R.id.ll_course_intro);
        introTitleLayout = (RelativeLayout) headerView.findViewById(R.id.rl_intro_title);
        introArrowText = (TextView) headerView.findViewById(R.id.tv_intro_arrow);
        introText = (ExpandableTextView) headerView.findViewById(R.id.etv_spread);

        //课程介绍图片
        picLayout = (ExpandableLayout) headerView.findViewById(R.id.el_pic_item);

        // 课节课时数量
        courseTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_class_course);
        courseTimeCountText = (TextView) headerView.findViewById(R.id.tv_current_course_count);
        courseDividerView = headerView.findViewById(R.id.v_divider_class_course);

        courseListView.addHeaderView(headerView);

        // Opens the teacher page for the course's own teacher id, not the teacherId field.
        teacherInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classCourse != null && activity != null) {
                    ActivityLauncher.openTeacherDetail(activity, classCourse.teacherId);
                }
            }
        });
    }

    /**
     * Binds the footer views, including placeholderView, whose height initViews sets from mode.
     */
    private void initFooter() {
        View footerView = View.inflate(activity, R.layout.footer_class_course_detail, null);
        showAllLayout = (LinearLayout) footerView.findViewById(R.id.ll_show_all);
        showAllText = (TextView) footerView.findViewById(R.id.tv_show_all);
        addressText = (TextView) footerView.findViewById(R.id.tv_address);
        addressImage = (ImageView) footerView.findViewById(R.id.iv_addressPic);
        placeholderView = footerView.findViewById(R.id.tv_zw);

        courseListView.addFooterView(footerView);
        // Collapsing reloads the first ten rows and expanding reloads every row; either way the
        // adapter is then notified.
        showAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classCourse != null && classCourse.courseTimeVOs != null) {
                    if (showAllCourses) {
                        showAllText.setText("查看全部");
                        showAllText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                activity.getResources().getDrawable(R.drawable.class_course_detail_icon_arrow_down), null);
                        showAllCourses = false;
                        loadCourseTimes(0, 10);
                    } else {
                        showAllText.setText("收起");
                        showAllText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                activity.getResources().getDrawable(R.drawable.class_course_detail_icon_arrow_up), null);
                        showAllCourses = true;
                        loadCourseTimes(0, classCourse.courseTimeVOs.size());
                    }
                    refreshCourseList();
                }
            }
        });
    }

    /**
     * Clears the given layout and adds a square thumbnail for each index in [startPos, size) of
     * the list. Both call sites pass classCourse.picList.
     */
    private void loadPictures(int startPos, int size, AutoLineBreakLayout albl, final ArrayList<String> teachList, boolean contentFlag) {

        if (contentFlag) {
            albl.setVisibility(View.VISIBLE);
            albl.removeAllViews();
        } else {
            albl.setVisibility(View.VISIBLE);
            albl.removeAllViews();
        }
        int screenWidth = DensityUtil.getScreenWidth(activity);
        // Four tiles fit across the screen minus 70dp. Example: 1080px at density 3 gives (1080 -
        // 210) / 4 = 217px per side.
        int width = (screenWidth - DensityUtil.dip2px(activity, 70)) / 4;
        for (int i = startPos; i < size; i++) {
            View v = View.inflate(activity, R.layout.item_course_detail_pic_header_pic, null);

            RoundAngleImageView iv_pic = (RoundAngleImageView) v.findViewById(R.id.iv_pic);

            AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(teachList.get(i),
                            width, width), iv_pic,
                    R.drawable.default_avatar,
                    null);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the picture's index in the full list, so content tiles that
                    // start at index 4 still open the preview on the right image.
                    ActivityLauncher.showImagePreview(activity, classCourse.picList, (Integer) v.getTag(), false, false, false);

                }
            });

            v.setTag(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_pic.getLayoutParams();
            lp.width = width;
            lp.height = width;
            iv_pic.setLayoutParams(lp);
            // -2 is WRAP_CONTENT for both dimensions; the third argument passes 10dp converted to
            // pixels.
            albl.addView(v, new AutoLineBreakLayout.LayoutParams(-2, -2, DensityUtil.dip2px(activity, 10), 0));
        }
    }
}
