/*
 * Builds a teacher's personal introduction page from a TeacherDetailVO passed in the launching
 * Intent under "data". onCreate reads that object first, then initViews fills four fixed layout
 * sections: teaching experience, teaching features, success cases and honors. Each section is
 * shown only when its show flag equals 1. It gets a styled body TextView and, when its picture URL
 * list is non-empty, an inflated photo pager built by toPicList and bindPhotoPager. A touch
 * listener on the scroll view counts upward and downward drags into two fields, which both back
 * paths report through StaticLogUtils.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.CustomScrollView;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;
import unnamed.TeacherTopBannerAdapter;

/**
 * 教师个人介绍
 */
public class PersonalIntroductionsActivity extends BaseActivity {

    /**
     * Count of touches that ended with the scroll view moved back toward the top; incremented by
     * the scroll view's touch listener and logged on back navigation.
     */
    int pageUpCount;
    float touchDownScrollY;//按下时的滚动高度
    /**
     * Count of all other completed touches, including taps that did not move the scroll position,
     * since an unchanged scrollY falls into the else branch.
     */
    int pageDownCount;
    private LinearLayout teachingLayout;
    private LinearLayout featureLayout;
    private LinearLayout successLayout;
    private LinearLayout honorLayout;
    private CustomScrollView scrollView;
    int selectedIndex = -1;
    /**
     * 页面加载的老师详情
     */
    TeacherDetailVO teacherDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        // Must run before initViews, which reads teacherDetail in every section check; if the
        // Intent carries no "data" extra the field stays null and all four sections are set to
        // GONE.
        loadTeacherDetail();

        initViews();
    }

    private void initViews() {

        setNaviHeadTitle("个人介绍");

        teachingLayout = (LinearLayout) findViewById(R.id.lin_teaching);
        featureLayout = (LinearLayout) findViewById(R.id.lin_Feature);
        successLayout = (LinearLayout) findViewById(R.id.lin_success);
        honorLayout = (LinearLayout) findViewById(R.id.lin_jiangli);

        // This one LayoutParams instance is shared by the intro, feature and honor body views, so
        // changing it later would affect all three; the success body copies it instead because it
        // may add a bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);     /* define content root layout height and width */
        // The top margin is set in raw pixels, unlike the bottom margin of the success section,
        // which goes through DensityUtil.dip2px.
        params.topMargin = 50;
        new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //教学经历
        if (teacherDetail != null && teacherDetail.isShowIntro == 1) {
            teachingLayout.setVisibility(View.VISIBLE);

            TextView intro = new TextView(this);
            intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_15));
            intro.setTextColor(getResources().getColor(R.color.color_55));
            intro.setLayoutParams(params);
            // An empty intro leaves the TextView blank, but the view is still added, so the
            // section keeps its 50 px top gap.
            if (StringUtil.isNotEmpty(teacherDetail.intro)) {
                intro.setText(teacherDetail.intro);
            }
            // The section heading is a TextView already in the layout; it keeps its layout text
            // unless the detail carries a non-empty title.
            if (StringUtil.isNotEmpty(teacherDetail.introTitle)) {
                ((TextView) findViewById(R.id.teacher_jingli)).setText(teacherDetail.introTitle);
            }
            teachingLayout.addView(intro);
            // The pager is added only when pictures exist, so bindPhotoPager's hiding branch is
            // not reached from these calls.
            if (teacherDetail.introPicList != null && teacherDetail.introPicList.size() > 0) {
                View photoView = this.getLayoutInflater().inflate(R.layout.viewpager_photo, null);
                bindPhotoPager(photoView, toPicList(teacherDetail.introPicList));
                teachingLayout.addView(photoView);
            }
        } else {
            teachingLayout.setVisibility(View.GONE);
        }
        //教学特点
        if (teacherDetail != null && teacherDetail.isShowDescription == 1) {
            featureLayout.setVisibility(View.VISIBLE);

            TextView introFeature = new TextView(this);
            introFeature.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_15));
            introFeature.setTextColor(getResources().getColor(R.color.color_55));
            introFeature.setLayoutParams(params);
            if (StringUtil.isNotEmpty(teacherDetail.description)) {
                introFeature.setText(teacherDetail.description);
            }
            if (StringUtil.isNotEmpty(teacherDetail.descriptionTitle)) {
                ((TextView) findViewById(R.id.teacher_tedian)).setText(teacherDetail.descriptionTitle);
            }
            featureLayout.addView(introFeature);
            if (teacherDetail.descriptionPicList != null && teacherDetail.descriptionPicList.size() > 0) {
                View photoView = this.getLayoutInflater().inflate(R.layout.viewpager_photo, null);

                bindPhotoPager(photoView, toPicList(teacherDetail.descriptionPicList));
                featureLayout.addView(photoView);
            }
        } else {
            featureLayout.setVisibility(View.GONE);
        }
        //成功案例
        if (teacherDetail != null && teacherDetail.isShowSuccessCase == 1) {
            successLayout.setVisibility(View.VISIBLE);

            TextView introSus = new TextView(this);
            introSus.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_15));
            introSus.setTextColor(getResources().getColor(R.color.color_55));
            if (StringUtil.isNotEmpty(teacherDetail.successCase)) {
                introSus.setText(teacherDetail.successCase);
            }
            if (StringUtil.isNotEmpty(teacherDetail.successCaseTitle)) {
                ((TextView) findViewById(R.id.teacher_sus)).setText(teacherDetail.successCaseTitle);
            }
            // Copying through the MarginLayoutParams constructor keeps the shared 50 px top margin
            // while letting this view alone gain a bottom margin.
            LinearLayout.LayoutParams susParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
            // isSectionShown(2) returns true exactly when isShowCertHonor is not 1 (teacherDetail
            // is already known non-null here), so the bottom margin is added only when the honor
            // section below is hidden.
            if(isSectionShown(2)) {//如果荣誉资质为空，增加底边距
                susParams.bottomMargin = DensityUtil.dip2px(this, 50);
            }
            introSus.setLayoutParams(susParams);
            successLayout.addView(introSus);
            if (teacherDetail.successCasePicList != null && teacherDetail.successCasePicList.size() > 0) {
                View photoView = this.getLayoutInflater().inflate(R.layout.viewpager_photo, null);
                bindPhotoPager(photoView, toPicList(teacherDetail.successCasePicList));
                successLayout.addView(photoView);
            }
        } else {
            successLayout.setVisibility(View.GONE);
        }
        if (teacherDetail != null && teacherDetail.isShowCertHonor == 1) {
            honorLayout.setVisibility(View.VISIBLE);
            TextView time = new TextView(this);
            time.setLayoutParams(params);
            time.setTextColor(getResources().getColor(R.color.color_55));
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_15));

            if (StringUtil.isNotEmpty(teacherDetail.certHonor)) {
                time.setText(teacherDetail.certHonor);
            }
            if (StringUtil.isNotEmpty(teacherDetail.certHonorTitle)) {
                ((TextView) findViewById(R.id.teacher_jiangli)).setText(teacherDetail.certHonorTitle);
            }
            honorLayout.addView(time);

            if (teacherDetail.certHonorPicList != null && teacherDetail.certHonorPicList.size() > 0) {
                View photoView = this.getLayoutInflater().inflate(R.layout.viewpager_photo, null);
                bindPhotoPager(photoView, toPicList(teacherDetail.certHonorPicList));
                honorLayout.addView(photoView);
            }
        } else {
            honorLayout.setVisibility(View.GONE);
        }

        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        // Compares the scroll offset at finger-down with the offset at finger-up. For example,
        // scrollY 800 at down and 300 at up gives 800 - 300 > 0 and counts as page up; 300 to 800,
        // or no movement, counts as page down. Returning false lets the scroll view still handle
        // the touch itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownScrollY = v.getScrollY();//记录当按下时候屏幕滚动的高度
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (touchDownScrollY - v.getScrollY() > 0) {
                        pageUpCount++;
                    } else {
                        pageDownCount++;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onLeftNaviBtnClick(View v) {
        // Back through the toolbar logs a back_click page event on top of the two counters that
        // onBackPressed also logs; counts are sent as strings.
        StaticLogUtils.logPageEvent(this, "teacher_detail_information", "back_click");
        StaticLogUtils.logEventWithParam(this, "teacher_detail_information", "page_up", "cnt", pageUpCount + "");
        StaticLogUtils.logEventWithParam(this, "teacher_detail_information", "page_down", "cnt", pageDownCount + "");
        super.onLeftNaviBtnClick(v);
    }

    @Override
    public void onBackPressed() {
        StaticLogUtils.logEventWithParam(this, "teacher_detail_information", "page_up", "cnt", pageUpCount + "");
        StaticLogUtils.logEventWithParam(this, "teacher_detail_information", "page_down", "cnt", pageDownCount + "");
        super.onBackPressed();
    }

    private void loadTeacherDetail() {
        // The extra must have been put as a Serializable TeacherDetailVO; any other type would
        // fail the cast.
        teacherDetail = (TeacherDetailVO) getIntent().getSerializableExtra("data");
    }

    /**
     * Sizes the pager inside an inflated viewpager_photo view to the screen width minus 30 dp with
     * a 16:9 height. It attaches a TeacherTopBannerAdapter over the pictures and keeps a
     * current/total indicator in step with the selected page. With a null or empty list it hides
     * block_teacherPhoto instead.
     */
    public void bindPhotoPager(View v, ArrayList<TeacherDetailVO.PicVO> picList) {
        LinearLayout block_teacherPhoto;
        block_teacherPhoto = (LinearLayout) v.findViewById(R.id.block_teacherPhoto);
        if (picList != null && picList.size() > 0) {
            ViewPager viewPagerPhoto = (ViewPager) v.findViewById(R.id.viewPagerPhoto);
            //设置pager 的宽高比
            int w = mScreenWidth - DensityUtil.dip2px(this, 30);
            // The multiply runs before the division. For example, a 1080 px screen at density 3
            // gives w = 1080 - 90 = 990 and h = 990 * 9 / 16 = 556.
            int h = w * 9 / 16;
            viewPagerPhoto.getLayoutParams().height = h;
            viewPagerPhoto.getLayoutParams().width = w;
            long teacherId = 0;
            TeacherTopBannerAdapter mTopBannerAdapter = new TeacherTopBannerAdapter(PersonalIntroductionsActivity.this, picList, teacherId, false, 15);
            viewPagerPhoto.setAdapter(mTopBannerAdapter);
            final TextView tv_currentIndex = (TextView) v.findViewById(R.id.tv_currentIndex);
            final TextView tv_indexCount = (TextView) v.findViewById(R.id.tv_indexCount);
            // The indicator starts at 1 because the pager opens on its first page; with 4 pictures
            // it reads 1 and /4.
            tv_indexCount.setText("/" + picList.size());
            tv_currentIndex.setText(String.valueOf(1));
            viewPagerPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // Pages are zero-based, so selecting the third picture (arg0 = 2) shows 3.
                    tv_currentIndex.setText(String.valueOf(arg0 + 1));
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } else {
            block_teacherPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each URL string into a PicVO in the same order, setting only url. size() is called on
     * the argument directly, so it must not be null; every call in this class checks for null
     * first.
     */
    public ArrayList<TeacherDetailVO.PicVO> toPicList(ArrayList<String> picList) {
        ArrayList<TeacherDetailVO.PicVO> voList = new ArrayList<TeacherDetailVO.PicVO>();
        for (int i = 0; i < picList.size(); i++) {
            TeacherDetailVO.PicVO vo = new TeacherDetailVO.PicVO();
            vo.url = picList.get(i);
            voList.add(vo);
        }
        return voList;
    }

    /**
     * 按模块类型判断：type 为 2 时荣誉资质不显示则返回 true，0、1、3 返回 true；老师详情为空时返回 false
     *
     * @param type 模块类型，2 为荣誉资质
     */
    public boolean isSectionShown(int type) {
        // Any type other than 0 to 3, such as 4, falls through to false, just as a null
        // teacherDetail does.
        if (teacherDetail != null) {
            if (type == 0 || type == 1) {
                return true;
            } else if (type == 2) { // 荣誉资质
                return teacherDetail.isShowCertHonor == 1 ? false : true;
            } else if (type == 3) {
                return true;
            }
        }
        return false;
    }


}
