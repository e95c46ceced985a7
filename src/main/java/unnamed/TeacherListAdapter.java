package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherlistVO;
import com.galravo.enjoystudy.widget.LinerCenterLine;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateUnHeaderViewAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Adapter for a RecyclerView list of teacher cards with a load-more footer. Each card shows a
 * teacher's photo, stats and class courses. Every card view is rebuilt on each bind, and all click
 * targets open dialogs or new screens through the context, which is cast to BaseActivity and
 * Activity along the way.
 */
public class TeacherListAdapter extends UltimateUnHeaderViewAdapter {
    /**
     * Shared loader taken from AsyncImgLoadEngine.getInstance() in the constructor, and used for
     * both the cover photo and the avatar of every row.
     */
    AsyncImgLoadEngine imgLoader;

    /**
     * Stays null until setTargetDesc is called. The stat click handlers read this field when
     * clicked, not when bound, so setting it later also affects rows that are already on screen.
     */
    private TeacherlistVO.TargetDesc targetDesc;
    private ArrayList<TeacherlistVO.TeacherItem> teachers;
    private Context context;
    private UltimateRecyclerView recyclerView;
    /**
     * Measured once in the constructor. Cover thumbnails are then requested at this width,
     * together with imageHeight.
     */
    private int screenWidth;
    private int imageHeight;
    /**
     * Read only in bindTeacher for row 0. After setCity, the header keeps the old city until row 0
     * is bound again.
     */
    private String city;
    /**
     * Loaded from assets once and reused for every numeric field, so binding does not reopen the
     * font file.
     */
    private Typeface numberTypeface;
    private TeacherClickListener itemClickListener;

    /**
     * Every holder is cast to TeacherViewHolder. This cast holds because both creation paths below
     * build TeacherViewHolder, including the footer one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TeacherViewHolder) holder, position);
    }

    /**
     * The variant that takes an existing View builds a holder with isItem false. That holder looks
     * up no child views and only gets full-width layout params.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(View view) {
        return createFooterHolder(view);
    }

    /**
     * The variant that takes a parent inflates a new card layout for each holder.
     */
    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        return createItemHolder(parent);
    }

    /**
     * The list reference is kept, not copied, so later changes the caller makes to it show up in
     * getDataCount() and in binding. The caller still has to notify the adapter about them.
     */
    public TeacherListAdapter(Context cxt, ArrayList<TeacherlistVO.TeacherItem> objs, String city, String subject, UltimateRecyclerView mRecyclerView) {
        // The context must be non-null because assets and screen width are read here. bindTeacher
        // and the click handlers also cast it to BaseActivity and Activity, so any other Context
        // type fails with a ClassCastException at bind or click time.
        context = cxt;
        teachers = objs;
        this.city = city;
        this.subjectName = subject;
        recyclerView = mRecyclerView;
        imgLoader = AsyncImgLoadEngine.getInstance();
        screenWidth = DensityUtil.getScreenWidth(context);
        // The cover keeps a 16:9 shape with integer division. For example, a 1080 px width gives
        // 1080 * 9 / 16 = 607 (607.5 truncated).
        imageHeight = screenWidth * 9 / 16;
        numberTypeface = Typeface.createFromAsset(cxt.getAssets(), "fonts/DINCond-Bold.otf");
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The value is held by reference. Click handlers read its levelDesc, hourDesc, stuCountDesc
     * and stuRebuyRateDesc when a stat is tapped.
     */
    public void setTargetDesc(TeacherlistVO.TargetDesc dec) {
        targetDesc = dec;
    }

    /**
     * The holder built here has all of its view fields left null. It must therefore never reach
     * bindTeacher.
     */
    public TeacherViewHolder createFooterHolder(View v) {
        return new TeacherViewHolder(v, false);
    }

    public TeacherViewHolder createItemHolder(ViewGroup parent) {
        // The view is inflated with no parent, so layout attributes on the layout's root element
        // are not applied when it is created.
        View v = View.inflate(context, R.layout.item_course_teacher_list, null);
        TeacherViewHolder holder = new TeacherViewHolder(v, true);
        return holder;
    }

    /**
     * Counts only teacher entries. It is read straight from the shared list on every call.
     */
    @Override
    public int getDataCount() {
        return teachers.size();
    }

    /**
     * Public flag that updateFooter reads. Set it before calling updateFooter, because the call
     * only applies the current value.
     */
    public boolean showFooter = false;

    /**
     * Nothing happens while getFooterView() returns null. The showFooter field, not the argument, decides
     * whether the footer is visible. The argument only switches between the loading state and the
     * end-of-list hint.
     */
    public void updateFooter(boolean bRunning) {
        if (getFooterView() != null) {
            if (showFooter) {
                getFooterView().setVisibility(View.VISIBLE);
            } else {
                getFooterView().setVisibility(View.GONE);
            }
            // The background is reapplied on every call, in both the loading and the finished
            // states.
            getFooterView().setBackgroundColor(context.getResources().getColor(R.color.color_f4));
            // Grey color and 13sp size are set only in this branch. Switching back to loading
            // changes the text but keeps that styling.
            if (!bRunning) {
                getFooterView().findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
                TextView tv = ((TextView) getFooterView().findViewById(R.id.xlistview_footer_hint_textview));
                tv.setTextColor(Color.parseColor("#9b9b9b"));
                tv.setTextSize(13f);
                tv.setText("没有更多了");
            } else {
                getFooterView().findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.VISIBLE);
                ((TextView) getFooterView().findViewById(R.id.xlistview_footer_hint_textview)).setText("正在加载");
            }
        }

    }

    public void bindHolder(final TeacherViewHolder holder, int position) {
        // Positions are checked against both getItemCount() and the list size. A position outside the data,
        // such as the footer's, binds nothing instead of throwing.
        if (position < getItemCount() && position < teachers.size()) {
            final TeacherlistVO.TeacherItem teacher = teachers.get(position);
            bindTeacher(holder, teacher, position);
        }
    }

    protected void bindTeacher(final TeacherViewHolder viewHolder, final TeacherlistVO.TeacherItem vo, final int position) {
        // Only the first row shows the city and subject header, built from city and the
        // constructor's subjectName. Tapping it opens a dialog with fixed text. Every other row
        // hides the header.
        if (position == 0) {
            viewHolder.cityAddrLayout.setVisibility(View.VISIBLE);
            viewHolder.cityAddrText.setText(city + "·" + subjectName + "老师");
            viewHolder.cityAddrText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showFollowDialog(context, "默认排序规则",
                            "1、1对1教师列表首先按照本月积分正序排列开通1对1课程的老师和新老师(30天内新注册的且无任何授课记录),其次排列仅有班课上课记录的老师\n" + "2、班课教师列表首先按照本月积分正序排列有班课开课记录的老师,其次排列新老师和有班课开课记录但已开通的班课暂不可报名的老师",
                            "确定", "", null, null);
                }
            });
        } else {
            viewHolder.cityAddrLayout.setVisibility(View.GONE);
        }

        // If the cover bitmap runs out of memory, the error is caught and printed. The view keeps
        // whatever it showed before, and the rest of the row is still bound.
        try {
            // bLoadingLvImage is read from the context cast to BaseActivity. The default course
            // background comes from the application singleton.
            imgLoader.displayCircleImage(BitmapUtil.getThumbnailUrl(vo.photoUrl, screenWidth, imageHeight),
                    viewHolder.bg, ((BaseActivity) context).bLoadingLvImage, MyApplication.getInstance().getDefaultCourseBg(), false);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        // The avatar is requested as a 45dp square thumbnail, converted to pixels, with
        // default_avatar as the fallback resource.
        imgLoader.loadImage(BitmapUtil.getThumbnailUrl(vo.teacherHeadPic, DensityUtil.dip2px(context, 45), DensityUtil.dip2px(context, 45)),
                viewHolder.avatar, R.drawable.default_avatar, null);

        // A teaching age of zero or less hides the label. A positive value such as 3 shows "3"
        // plus the suffix.
        if (vo.schoolAge > 0) {
            viewHolder.teachingAge.setText(vo.schoolAge + "年教龄");
            viewHolder.teachingAge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.teachingAge.setVisibility(View.GONE);
        }

        viewHolder.superTeacherIcon.setVisibility(View.GONE);
        // Only the value 1 shows the icon. Every other value, including 0 and 2, hides it.
        if (vo.isSuperTeacher == 1) {
            viewHolder.superTeacherIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.superTeacherIcon.setVisibility(View.GONE);
        }


        // Names of six or more characters are cut to the first six
        if (!StringUtil.isEmpty(vo.teacherName) && vo.teacherName.length() >= 6) {
            String name = vo.teacherName.substring(0, 6);
            viewHolder.teacherName.setText(name);
        } else {
            // Names under six characters are set unchanged, as are null and empty names.
            viewHolder.teacherName.setText(vo.teacherName);
        }

        // Values 1 and 2 select the i_man and i_woman drawables. Any other value hides the icon,
        // so a recycled row does not keep the previous teacher's icon.
        if (vo.sex == 1) {
            viewHolder.sexIcon.setVisibility(View.VISIBLE);
            viewHolder.sexIcon.setImageResource(R.drawable.i_man);
        } else if (vo.sex == 2) {
            viewHolder.sexIcon.setVisibility(View.VISIBLE);
            viewHolder.sexIcon.setImageResource(R.drawable.i_woman);
        } else {
            viewHolder.sexIcon.setVisibility(View.GONE);
        }
        viewHolder.memo.setText(vo.briefIntro);
        viewHolder.distance.setText(vo.distance);
        viewHolder.distance.setTypeface(numberTypeface);
        // The empty-string prefix turns the count into text. Passing a bare int to setText would
        // instead be taken as a string resource id.
        viewHolder.studentCount.setText("" + vo.studentCount);
        viewHolder.studentCount.setTypeface(numberTypeface);
        // Whole hours are shown without a fraction
        int hourCount = (int) vo.hourCount;
        // The cast truncates, so the two values are equal only for whole numbers. For example,
        // 12.0 shows "12" and 12.5 shows "12.5".
        if (hourCount == vo.hourCount) {
            viewHolder.teachTime.setText("" + hourCount);
        } else {
            viewHolder.teachTime.setText("" + vo.hourCount);
        }
        viewHolder.teachTime.setTypeface(numberTypeface);
        // The rate is a fraction and is truncated rather than rounded, so 0.857 shows as "85%". Its
        // decimal form is scaled, so 0.29 shows "29%"; a missing rate (NaN) shows "0%".
        viewHolder.rebuyRate.setText((Double.isNaN(vo.stuRebuyRate) || Double.isInfinite(vo.stuRebuyRate) ? 0
                : new BigDecimal(String.valueOf(vo.stuRebuyRate)).movePointRight(2).intValue()) + "%");
        // String.valueOf gives BigDecimal the shortest decimal text of the double, such as "0.29".
        // Using the binary value directly would give 0.28999…, which scales and truncates to 28.
        viewHolder.rebuyRate.setTypeface(numberTypeface);
        // Concatenating with "" makes the int level text, rather than a resource id.
        viewHolder.teacherLevel.setText(vo.level + "");
        viewHolder.teacherLevel.setTypeface(numberTypeface);

        // The four stat listeners are replaced on every bind. A dialog opens only when targetDesc
        // is non-null at click time, and the text is prefixed with "" so a null description shows
        // as "null".
        viewHolder.levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (targetDesc != null) {
                    DialogUtils.createDialogWithIcon(context, "星级", R.drawable.xingji, "" + targetDesc.levelDesc, "知道了", "", null, null);
                }
            }
        });

        viewHolder.teachTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (targetDesc != null) {
                    DialogUtils.createDialogWithIcon(context, "授课时长", R.drawable.shouke, "" + targetDesc.hourDesc, "知道了", "", null, null);
                }
            }
        });

        viewHolder.studentCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (targetDesc != null) {
                    DialogUtils.createDialogWithIcon(context, "在读学生数", R.drawable.zaidu, "" + targetDesc.stuCountDesc, "知道了", "", null, null);
                }
            }
        });

        viewHolder.rebuyRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (targetDesc != null) {
                    DialogUtils.createDialogWithIcon(context, "学生续读率", R.drawable.xudu, "" + targetDesc.stuRebuyRateDesc, "知道了", "", null, null);
                }
            }
        });

        // The row's course list is rebuilt for this teacher on every bind.
        addCourses(vo, viewHolder.coursesLayout);

        // The listener captures the position and item from this bind, and calls the external
        // listener only if one has been set by then.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, vo);
                }
            }
        });

    }

    /**
     * Set only in the constructor. It has no setter, so the header's subject text cannot change
     * after construction.
     */
    private String subjectName;

    /**
     * The container is cleared first so recycled rows never pile up old course views. A null
     * teacher, a null list or an empty list returns right after the clearing and adds nothing.
     */
    private void addCourses(final TeacherlistVO.TeacherItem vo, LinearLayout llCourseListContainer) {
        // Becomes true if any non-null course has status 0. It then decides which tab the "more"
        // row opens.
        boolean hasClassNotOpen = false;
        llCourseListContainer.removeAllViews();
        if (vo == null || vo.classCourseList == null || vo.classCourseList.size() <= 0) {
            return;
        }
        llCourseListContainer.setVisibility(View.VISIBLE);
        int courseListSize = vo.classCourseList.size();
        for (int i = 0; i < courseListSize; ++i) {
            final TeacherlistVO.ClassCourseItem classCourseInfo = vo.classCourseList.get(i);
            // Null entries in the course list are skipped without adding a view.
            if (classCourseInfo != null) {
                // A new course view is inflated for each course on every bind. No course views are
                // reused.
                View itemView = View.inflate(context, R.layout.item_teacher_list_course, null);

                //孵化班问题
                LinerCenterLine ll_price_desc = (LinerCenterLine) itemView.findViewById(R.id.ll_price_desc);
                TextView tv_course_type = (TextView) itemView.findViewById(R.id.tv_course_type);
                TextView tv_course_name = (TextView) itemView.findViewById(R.id.tv_course_name);
                LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.ll_student_num_desc);
                TextView tv_student_num_has_attend = (TextView) itemView.findViewById(R.id.tv_student_num_has_attend);
                TextView tv_student_num_total = (TextView) itemView.findViewById(R.id.tv_student_num_total);
                TextView tv_course_time_desc = (TextView) itemView.findViewById(R.id.tv_course_time_desc);
                TextView tv_class_open_status = (TextView) itemView.findViewById(R.id.tv_class_open_status);
                TextView tv_price_desc = (TextView) itemView.findViewById(R.id.tv_price_desc);
                TextView tv_price_hour = (TextView) itemView.findViewById(R.id.tv_price_hour);
                TextView item_teacher_list_tv = (TextView) itemView.findViewById(R.id.item_teacher_list_tv);
                LinearLayout ll_price_incubator = (LinearLayout) itemView.findViewById(R.id.ll_price_incubator);
                TextView tv_incubator_tips = (TextView) itemView.findViewById(R.id.tv_incubator_tips);
                TextView tv_price_incubator = (TextView) itemView.findViewById(R.id.tv_price_incubator);

                tv_price_incubator.setTypeface(numberTypeface);

                // Any positive discount switches the row to the incubator price layout. The
                // tips line appears only when its text is non-empty.
                if (classCourseInfo.discount > 0) {
                    ll_price_incubator.setVisibility(View.VISIBLE);
                    tv_price_incubator.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotEmpty(classCourseInfo.discountPriceText)) {
                        tv_incubator_tips.setVisibility(View.VISIBLE);
                        tv_incubator_tips.setText(classCourseInfo.discountPriceText);
                    } else {
                        tv_incubator_tips.setVisibility(View.GONE);
                    }
                    // The discount price is formatted by DynamicTextHelper.formatPrice and shown
                    // with the numeric font set just above.
                    tv_price_incubator.setText(DynamicTextHelper.formatPrice(classCourseInfo.discountPrice));

                    item_teacher_list_tv.setTextColor(context.getResources().getColor(R.color.color_fa9d25));
                    tv_price_hour.setTextColor(context.getResources().getColor(R.color.color_fa9d25));
                    tv_price_desc.setTextColor(context.getResources().getColor(R.color.color_fa9d25));
                    tv_price_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_13));
                    tv_price_hour.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_10));
                    item_teacher_list_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_10));

                    item_teacher_list_tv.setTextColor(context.getResources().getColor(R.color.color_99));
                    tv_price_hour.setTextColor(context.getResources().getColor(R.color.color_99));
                    tv_price_desc.setTextColor(context.getResources().getColor(R.color.color_99));
                    ll_price_desc.setLineColor(R.color.color_8099);

                } else {
                    // Without a discount, the strike line is transparent, the incubator views are
                    // hidden, and the price texts use the larger 16/12/12 sizes in the orange
                    // color.
                    ll_price_desc.setLineColor(R.color.transparent);
                    ll_price_incubator.setVisibility(View.GONE);
                    tv_incubator_tips.setVisibility(View.GONE);
                    tv_price_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_16));
                    tv_price_hour.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_12));
                    item_teacher_list_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_12));
                    item_teacher_list_tv.setTextColor(context.getResources().getColor(R.color.color_fa9d25));
                    tv_price_hour.setTextColor(context.getResources().getColor(R.color.color_fa9d25));
                    tv_price_desc.setTextColor(context.getResources().getColor(R.color.color_fa9d25));
                }

                // Type 0 hides the tag, and types 1 to 3 set its label and background. Any other
                // nonzero type leaves the tag visible with the freshly inflated layout's default
                // text and background.
                if (classCourseInfo.classCourseType == 0) {
                    tv_course_type.setVisibility(View.GONE);
                } else {
                    tv_course_type.setVisibility(View.VISIBLE);
                    if (classCourseInfo.classCourseType == 1) {
                        tv_course_type.setText("基础班");
                        tv_course_type.setBackgroundResource(R.drawable.rect_green_solid_bg);
                    } else if (classCourseInfo.classCourseType == 2) {
                        tv_course_type.setText("提高班");
                        tv_course_type.setBackgroundResource(R.drawable.rect_yellow_solid_bg);
                    } else if (classCourseInfo.classCourseType == 3) {
                        tv_course_type.setText("冲刺班");
                        tv_course_type.setBackgroundResource(R.drawable.rect_red_solid_bg);
                    }
                }
                // The empty-string prefix makes a null title show as "null" instead of failing.
                tv_course_name.setText("" + classCourseInfo.courseTitle);
                // Both counts are passed as strings into the format resources
                // student_num_has_attend and student_num_total.
                tv_student_num_has_attend.setText(context.getString(R.string.student_num_has_attend, "" + classCourseInfo.orderCount));
                tv_student_num_total.setText(context.getString(R.string.student_num_total, "" + classCourseInfo.maxCount));
                // The begin and end dates are joined as stored, with a hyphen and no reformatting.
                tv_course_time_desc.setText(classCourseInfo.beginDate + "-" + classCourseInfo.endDate);
                // The same whole-number check as for hours applies here. For example, 199.0 shows
                // "199" and 199.5 shows "199.5".
                int price = (int) classCourseInfo.price;
                if (price == classCourseInfo.price) {
                    tv_price_desc.setText(price + "");
                } else {
                    tv_price_desc.setText(classCourseInfo.price + "");
                }
                tv_price_desc.setTypeface(numberTypeface);
                // Only statuses 0, 1 and 2 set the status text. Any other status keeps the
                // layout's default text.
                if (classCourseInfo.status == 0) { // 即将开课
                    hasClassNotOpen = true;
                    tv_class_open_status.setText("即将开课");
                } else if (classCourseInfo.status == 1) { // 已开课
                    tv_class_open_status.setText("已开课");
                } else if (classCourseInfo.status == 2) { // 已结束
                    tv_class_open_status.setText("报名已结束");

                    // These colors are applied after the discount or no-discount styling, so a
                    // closed course's prices end up grey in both cases.
                    tv_price_hour.setTextColor(context.getResources().getColor(R.color.color_bb));
                    item_teacher_list_tv.setTextColor(context.getResources().getColor(R.color.color_bb));
                    tv_price_desc.setTextColor(context.getResources().getColor(R.color.color_bb));
                    // The grey tag background replaces the type color set above, even when the tag
                    // is hidden for type 0.
                    tv_course_type.setBackgroundResource(R.drawable.rect_gray_solid_bg);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the course report for this teacher and course, always with 0 as
                        // the last argument. The context must be an Activity for this cast.
                        ActivityLauncher.openCourseReportWithType((Activity) context, vo.teacherID, classCourseInfo.classCourseID, 0);
                    }
                });

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llCourseListContainer.addView(itemView, lp);
            }
        }

        // The "more" row is added only when the teacher's isShowMoreBtn equals 1. It always goes
        // after all course views.
        if (vo.isShowMoreBtn == 1) {
            View itemView = View.inflate(context, R.layout.item_teacher_list_course_more, null);
            // A final copy lets the anonymous listener capture the flag. The click opens the class
            // course screen with argument 0 if an upcoming course was seen, and 1 otherwise.
            final boolean finalHasClassNotOpen = hasClassNotOpen;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalHasClassNotOpen)
                        ActivityLauncher.openClassCourse((Activity) context, vo.teacherID + "", 0);
                    else
                        ActivityLauncher.openClassCourse((Activity) context, vo.teacherID + "", 1);
                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llCourseListContainer.addView(itemView, lp);
        }

    }

    /**
     * The listener can be set or replaced at any time, because each row's click handler reads this
     * field when clicked.
     */
    public void setItemClickListener(TeacherClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Receives the bind-time position and the teacher item of a tapped card.
     */
    public interface TeacherClickListener {
        void onItemClick(int position, TeacherlistVO.TeacherItem teacher);
    }

    /**
     * With isItem true, the holder looks up every card child view once, so binding does not search
     * the tree again. With isItem false, all of these fields stay null.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder {

        public ImageView superTeacherIcon;
        public TextView teachingAge;
        public TextView teacherName;
        public TextView distance;
        public TextView studentCount;
        public TextView teachTime;
        public TextView rebuyRate;
        public TextView teacherLevel;
        public View lineCourseCount;
        public TextView memo;
        public ImageView sexIcon;
        public RelativeLayout itemLayout;
        public RoundAngleImageView avatar;
        public RoundAngleImageView bg;
        private LinearLayout coursesLayout;
        private LinearLayout levelLayout;
        private LinearLayout studentCountLayout;
        private LinearLayout teachTimeLayout;
        private LinearLayout rebuyRateLayout;
        private LinearLayout cityAddrLayout;
        private ImageView shader;
        public TextView cityAddrText;

        public TeacherViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                cityAddrLayout = (LinearLayout) itemView.findViewById(R.id.ll_teacher_city_addr);
                cityAddrText = (TextView) itemView.findViewById(R.id.tv_teacher_city_addr);

                itemLayout = (RelativeLayout) itemView.findViewById(R.id.ll_itemView);
                superTeacherIcon = (ImageView) itemView.findViewById(R.id.iv_super_teacher_icon);
                teachingAge = (TextView) itemView.findViewById(R.id.tv_teaching_age);
                teacherName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
                sexIcon = (ImageView) itemView.findViewById(R.id.iv_teacher_sex);
                distance = (TextView) itemView.findViewById(R.id.tv_teacher_distance);
                studentCount = (TextView) itemView.findViewById(R.id.tv_student_count);
                teachTime = (TextView) itemView.findViewById(R.id.tv_teach_time);
                rebuyRate = (TextView) itemView.findViewById(R.id.tv_stuRebuyRateDesc);
                teacherLevel = (TextView) itemView.findViewById(R.id.tv_teacher_level);
                levelLayout = (LinearLayout) itemView.findViewById(R.id.ll_teacher_level);
                studentCountLayout = (LinearLayout) itemView.findViewById(R.id.ll_student_count);
                teachTimeLayout = (LinearLayout) itemView.findViewById(R.id.ll_teach_time);
                rebuyRateLayout = (LinearLayout) itemView.findViewById(R.id.ll_stuRebuyRateDesc);
                lineCourseCount = itemView.findViewById(R.id.line_teacher_coursecount);
                memo = (TextView) itemView.findViewById(R.id.tv_teacher_memo);
                coursesLayout = (LinearLayout) itemView.findViewById(R.id.ll_courses);
                shader = (ImageView) itemView.findViewById(R.id.iv_shader);
                avatar = (RoundAngleImageView) itemView.findViewById(R.id.iv_teacher_avatar);
                bg = (RoundAngleImageView) itemView.findViewById(R.id.iv_teacher_bg);
            } else {
                // The footer view gets full-width, wrap-content RecyclerView layout params, so it
                // spans the list width whatever params it had before.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

    }
}
