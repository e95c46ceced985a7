/*
 * Builds each row of a ListView of a course's lessons from the CourseProgressVO list, as a card
 * whose top part shows the lesson number, time and a status label or comment button. getView first
 * resets every recycled view. For finished lessons it then reveals check-in, video, material,
 * homework and teacher-feedback sections in that fixed order, choosing divider colours and rounded
 * backgrounds from which sections are visible. Unfinished lessons instead join adjacent unfinished
 * lessons into one continuous block through getCardBackgroundRes, which reads neighbouring items
 * via getItem and getCount. Clicks are forwarded to the CourseProgressListener with the row
 * position and its CourseVO.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.course.CourseProgressActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.vo.CourseProgressVO;
import com.galravo.enjoystudy.R;

/**
 * 上课进度表格适配器
 */
public class CourseProgressAdapter extends BaseAdapter {

    /**
     * Serves as the Context for inflating rows, reading resources and assets, dp conversion and
     * emoticon text.
     */
    private BaseActivity activity;
    /**
     * Holds the rows (courseList) and the serverTime passed to the course time formatter; getCount
     * and getItem treat a null object or null list as an empty adapter.
     */
    private CourseProgressVO courseProgress;
    /**
     * Compared only against 2, which enables the check-in section on finished lessons.
     */
    private int courseType;
    /**
     * May be null; every click handler checks it at click time, so a null listener makes rows
     * inert.
     */
    private CourseProgressListener listener;

    /**
     * Loaded once in the constructor and applied to the lesson number on every bind.
     */
    private Typeface typeface;
    private int lineColor;
    /**
     * Divider colour for any section that follows another visible section; lineColor is kept for
     * the first visible divider only.
     */
    private int lineColorAlpha50;
    private int color55;
    private int color99;

    /**
     * Loads the font from assets and resolves four colours once, so getView does no resource
     * lookups per row.
     */
    public CourseProgressAdapter(BaseActivity activity, CourseProgressVO courseProgress, int courseType, CourseProgressListener listener){
        this.activity = activity;
        this.courseProgress = courseProgress;
        this.courseType = courseType;
        this.listener = listener;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/DINCond-Bold.otf");
        lineColor = activity.getResources().getColor(R.color.linecolor);
        lineColorAlpha50 = activity.getResources().getColor(R.color.line_color_alpha50);
        color55 = activity.getResources().getColor(R.color.color_55);
        color99 = activity.getResources().getColor(R.color.color_99);
    }

    /**
     * Binds one card; position and vo are captured as finals so the anonymous click handlers
     * report the row they were bound with, even after the view is recycled for another row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CourseProgressViewHolder holder;
        // Inflates and caches the child views on a row's first use; recycled rows reuse the holder
        // from the tag, so any state set below carries into the next binding unless it is reset.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_course_progress, null);
            holder = new CourseProgressViewHolder();
            holder.llCard = (LinearLayout) convertView.findViewById(R.id.ll_card);
            holder.llCardTop = (LinearLayout) convertView.findViewById(R.id.ll_card_top);
            holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
            holder.tvCourseTime = (TextView) convertView.findViewById(R.id.tv_course_time);
            holder.tvFeedback = (TextView) convertView.findViewById(R.id.tv_feedback);
            holder.tvStudentCommentStatus = (TextView) convertView.findViewById(R.id.tv_student_comment_status);

            holder.dividerCheckin = convertView.findViewById(R.id.v_divider_checkin);
            holder.llCheckin = (LinearLayout) convertView.findViewById(R.id.ll_checkin);
            holder.tvDescCheckin = (TextView) convertView.findViewById(R.id.tv_desc_checkin);
            holder.dividerVideo = convertView.findViewById(R.id.v_divider_video);
            holder.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
            holder.tvDescVideoDuration = (TextView) convertView.findViewById(R.id.tv_desc_video_duration);
            holder.dividerMaterial = convertView.findViewById(R.id.v_divider_material);
            holder.llMaterial = (LinearLayout) convertView.findViewById(R.id.ll_material);
            holder.tvDescMaterial = (TextView) convertView.findViewById(R.id.tv_desc_material);
            holder.tvPicSizeMaterial = (TextView) convertView.findViewById(R.id.tv_pic_size_material);
            holder.dividerHomework = convertView.findViewById(R.id.v_divider_homework);
            holder.llHomework = (LinearLayout) convertView.findViewById(R.id.ll_homework);
            holder.tvDescHomework = (TextView) convertView.findViewById(R.id.tv_desc_homework);
            holder.tvPicSizeHomework = (TextView) convertView.findViewById(R.id.tv_pic_size_homework);
            holder.dividerFeedback = convertView.findViewById(R.id.v_divider_feedback);
            holder.llFeedback = (LinearLayout) convertView.findViewById(R.id.ll_feedback);
            holder.tvDescFeedback = (TextView) convertView.findViewById(R.id.tv_desc_feedback);

            convertView.setTag(holder);
        } else {
            holder = (CourseProgressViewHolder) convertView.getTag();
        }

        // Null when the list holds a null entry; the card then keeps only the reset state, with no
        // handlers and the previous texts.
        final CourseProgressVO.CourseVO vo = (CourseProgressVO.CourseVO) getItem(position);

        // 初始化
        holder.llCardTop.setOnClickListener(null);
        // Clearing handlers and hiding every optional section before binding keeps a recycled card
        // from showing another lesson's sections or firing its clicks; each branch below only
        // turns things on.
        holder.tvFeedback.setOnClickListener(null);
        holder.llCheckin.setOnClickListener(null);
        holder.llVideo.setOnClickListener(null);
        holder.llMaterial.setOnClickListener(null);
        holder.llHomework.setOnClickListener(null);
        holder.llFeedback.setOnClickListener(null);

        holder.tvFeedback.setVisibility(View.GONE);
        holder.tvStudentCommentStatus.setVisibility(View.GONE);

        holder.dividerCheckin.setVisibility(View.GONE);
        holder.llCheckin.setVisibility(View.GONE);

        holder.dividerVideo.setVisibility(View.GONE);
        holder.llVideo.setVisibility(View.GONE);

        holder.dividerHomework.setVisibility(View.GONE);
        holder.llHomework.setVisibility(View.GONE);

        holder.dividerMaterial.setVisibility(View.GONE);
        holder.llMaterial.setVisibility(View.GONE);

        holder.dividerFeedback.setVisibility(View.GONE);
        holder.llFeedback.setVisibility(View.GONE);

        // The card's own LayoutParams object is edited in place; topMargin is reset to 10dp here
        // and bottomMargin is assigned at the end, because either may have been changed by an
        // earlier binding.
        LinearLayout.LayoutParams llCardLayoutParams = (LinearLayout.LayoutParams) holder.llCard.getLayoutParams();
        llCardLayoutParams.topMargin = DensityUtil.dip2px(activity, 10);

        if (vo != null) {
            holder.llCardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, vo);
                    }
                }
            });

            // 课程序号
            holder.tvIndex.setTypeface(typeface);
            // Pads to two digits, e.g. number 7 shows "07"; 0 or less shows nothing.
            holder.tvIndex.setText(formatCourseNumber(vo.number));

            // 课程时间
            holder.tvCourseTime.setText(StringUtil.formatCourseTime(vo.beginTime, vo.endTime, courseProgress.serverTime));

            // Lessons that CourseProgressActivity.isFinishedStatus accepts get the detailed card;
            // all others take the grouped style in the else branch.
            if (CourseProgressActivity.isFinishedStatus(vo.status)) {
                holder.tvIndex.setBackgroundResource(R.drawable.bg_shape_corner_6_color_2897f2);

                // 评论状态
                if (5 == vo.status) {
                    // Status 5 takes precedence over comment state: its label uses color55 and no
                    // comment button is offered.
                    holder.tvStudentCommentStatus.setVisibility(View.VISIBLE);
                    holder.tvStudentCommentStatus.setTextColor(color55);
                    holder.tvStudentCommentStatus.setText("正在上课");
                } else {
                    // 已点评
                    if (1 == vo.studentCommentStatus) {
                        // A studentCommentStatus of 1 shows the grey label; only when it is not 1
                        // and isCommentCourse is 1 does the comment button appear, otherwise
                        // neither shows.
                        holder.tvStudentCommentStatus.setVisibility(View.VISIBLE);
                        holder.tvStudentCommentStatus.setTextColor(color99);
                        holder.tvStudentCommentStatus.setText("已评价");
                    }

                    // 去评价
                    else if (1 == vo.isCommentCourse) {
                        holder.tvFeedback.setVisibility(View.VISIBLE);
                        holder.tvFeedback.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onCommentClick(position, vo);
                                }
                            }
                        });
                    }
                }
                
                // 签到
                if (2 == courseType
                        && 0 != vo.isSigned) {
                    // Shown only when courseType is 2 and isSigned is non-zero; isSigned 1 reads
                    // as arrived, any other non-zero value as not arrived.
                    holder.dividerCheckin.setVisibility(View.VISIBLE);
                    holder.llCheckin.setVisibility(View.VISIBLE);
                    holder.llCheckin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onSignClick(position, vo);
                            }
                        }
                    });

                    // 已到
                    if (1 == vo.isSigned)
                        holder.tvDescCheckin.setText("学生已到");
                    else
                        holder.tvDescCheckin.setText("学生未到");
                }
                
                // 视频
                if (1 == vo.hasVideo) {
                    // Each divider checks the dividers above it: the first visible one takes
                    // lineColor, later ones lineColorAlpha50. Example: check-in hidden, video
                    // shown, so the video divider is lineColor and a following material divider
                    // becomes lineColorAlpha50.
                    int vDividerVideoBackgroundColor = lineColor;
                    if (holder.dividerCheckin.getVisibility() == View.VISIBLE)
                        vDividerVideoBackgroundColor = lineColorAlpha50;
                    holder.dividerVideo.setBackgroundColor(vDividerVideoBackgroundColor);
                    holder.dividerVideo.setVisibility(View.VISIBLE);
                    holder.llVideo.setVisibility(View.VISIBLE);
                    holder.llVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onVideoClick(position, vo);
                            }
                        }
                    });
                    holder.tvDescVideoDuration.setText(vo.videoTime);
                }
                
                // 课件
                if (vo.material != null
                        && (!TextUtils.isEmpty(vo.material.description) || vo.material.picSize > 0)) {
                    // Same colour rule, now counting the check-in and video dividers above.
                    int vDividerMaterialBackgroundColor = lineColor;
                    if (holder.dividerCheckin.getVisibility() == View.VISIBLE
                            || holder.dividerVideo.getVisibility() == View.VISIBLE)
                        vDividerMaterialBackgroundColor = lineColorAlpha50;
                    holder.dividerMaterial.setBackgroundColor(vDividerMaterialBackgroundColor);
                    holder.dividerMaterial.setVisibility(View.VISIBLE);
                    holder.llMaterial.setVisibility(View.VISIBLE);
                    holder.llMaterial.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onMaterialClick(position, vo);
                            }
                        }
                    });
                    // Both inner lines are hidden before being shown individually, since the
                    // holder may carry them visible from another row.
                    holder.tvDescMaterial.setVisibility(View.GONE);
                    holder.tvPicSizeMaterial.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(vo.material.description)) {
                        holder.tvDescMaterial.setVisibility(View.VISIBLE);
                        // The description is passed through EmoticonHelper before display rather
                        // than set as plain text.
                        holder.tvDescMaterial.setText(EmoticonHelper
                                .getEmoticonText(activity, vo.material.description));
                    }
                    if (vo.material.picSize > 0) {
                        holder.tvPicSizeMaterial.setVisibility(View.VISIBLE);
                        holder.tvPicSizeMaterial.setText(formatPicSize(vo.material.picSize));
                    }

                    // The picture-count line sits flush at the top when it is the only line; when
                    // a description precedes it, it gets a 4dp gap. Example: empty description and
                    // picSize 3 give "3张图片" with topMargin 0.
                    LinearLayout.LayoutParams tvPicSizeMaterialLayoutPamrams = (LinearLayout.LayoutParams)
                            holder.tvPicSizeMaterial.getLayoutParams();
                    if (holder.tvDescMaterial.getVisibility() != View.VISIBLE
                            && holder.tvPicSizeMaterial.getVisibility() == View.VISIBLE)
                        tvPicSizeMaterialLayoutPamrams.topMargin = 0;
                    else
                        tvPicSizeMaterialLayoutPamrams.topMargin = DensityUtil.dip2px(activity, 4);
                    holder.tvPicSizeMaterial.setLayoutParams(tvPicSizeMaterialLayoutPamrams);
                }

                // 作业
                if (vo.homework != null
                        && (!TextUtils.isEmpty(vo.homework.description) || vo.homework.picSize > 0)) {
                    // The homework divider fades if check-in, video or material is visible.
                    int vDividerHomeworkBackgroundColor = lineColor;
                    if (holder.dividerCheckin.getVisibility() == View.VISIBLE
                            || holder.dividerVideo.getVisibility() == View.VISIBLE
                            || holder.dividerMaterial.getVisibility() == View.VISIBLE)
                        vDividerHomeworkBackgroundColor = lineColorAlpha50;
                    holder.dividerHomework.setBackgroundColor(vDividerHomeworkBackgroundColor);
                    holder.dividerHomework.setVisibility(View.VISIBLE);
                    holder.llHomework.setVisibility(View.VISIBLE);
                    holder.llHomework.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onHomeworkClick(position, vo);
                            }
                        }
                    });
                    // Same hide-then-show pattern as the material lines.
                    holder.tvDescHomework.setVisibility(View.GONE);
                    holder.tvPicSizeHomework.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(vo.homework.description)) {
                        holder.tvDescHomework.setVisibility(View.VISIBLE);
                        holder.tvDescHomework.setText(EmoticonHelper
                                .getEmoticonText(activity, vo.homework.description));
                    }
                    if (vo.homework.picSize > 0) {
                        holder.tvPicSizeHomework.setVisibility(View.VISIBLE);
                        holder.tvPicSizeHomework.setText(formatPicSize(vo.homework.picSize));
                    }

                    // Same margin rule as the material picture line.
                    LinearLayout.LayoutParams tvPicSizeHomeworkLayoutPamrams = (LinearLayout.LayoutParams)
                            holder.tvPicSizeHomework.getLayoutParams();
                    if (holder.tvDescHomework.getVisibility() != View.VISIBLE
                            && holder.tvPicSizeHomework.getVisibility() == View.VISIBLE)
                        tvPicSizeHomeworkLayoutPamrams.topMargin = 0;
                    else
                        tvPicSizeHomeworkLayoutPamrams.topMargin = DensityUtil.dip2px(activity, 4);
                    holder.tvPicSizeHomework.setLayoutParams(tvPicSizeHomeworkLayoutPamrams);
                }

                // 教师反馈
                if (!TextUtils.isEmpty(vo.teacherCommentContent)) {
                    // Feedback appears only for non-empty teacherCommentContent; its divider fades
                    // if any earlier section is visible.
                    int vDividerFeedbackBackgroundColor = lineColor;
                    if (holder.dividerCheckin.getVisibility() == View.VISIBLE
                            || holder.dividerVideo.getVisibility() == View.VISIBLE
                            || holder.dividerMaterial.getVisibility() == View.VISIBLE
                            || holder.dividerHomework.getVisibility() == View.VISIBLE)
                        vDividerFeedbackBackgroundColor = lineColorAlpha50;
                    holder.dividerFeedback.setBackgroundColor(vDividerFeedbackBackgroundColor);
                    holder.dividerFeedback.setVisibility(View.VISIBLE);
                    holder.llFeedback.setVisibility(View.VISIBLE);
                    holder.llFeedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onFeedbackClick(position, vo);
                            }
                        }
                    });
                    holder.tvDescFeedback.setText(EmoticonHelper
                            .getEmoticonText(activity, vo.teacherCommentContent));
                }

                // With no visible section the top part keeps all four rounded corners; otherwise
                // only its top is rounded and the lowest visible section takes the rounded bottom.
                if (holder.llCheckin.getVisibility() != View.VISIBLE
                            && holder.llVideo.getVisibility() != View.VISIBLE
                            && holder.llMaterial.getVisibility() != View.VISIBLE
                            && holder.llHomework.getVisibility() != View.VISIBLE
                            && holder.llFeedback.getVisibility() != View.VISIBLE)
                    holder.llCardTop.setBackgroundResource(R.drawable.selector_item_corner_6_color_f8);
                else {
                    holder.llCardTop.setBackgroundResource(R.drawable.selector_item_top_corner_6_color_f8);
                    // Tests sections from the bottom (feedback) upward; the first visible one gets
                    // the bottom corners, those above it the flat center background and those
                    // below it none (0). Example: check-in and homework visible, so homework is
                    // bottom, check-in, video and material are center, and feedback is cleared.
                    if (holder.llFeedback.getVisibility() == View.VISIBLE) {
                        holder.llFeedback.setBackgroundResource(R.drawable.selector_item_bottom_corner_6_color_f8);
                        holder.llCheckin.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llVideo.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llMaterial.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llHomework.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                    } else if (holder.llHomework.getVisibility() == View.VISIBLE) {
                        holder.llHomework.setBackgroundResource(R.drawable.selector_item_bottom_corner_6_color_f8);
                        holder.llCheckin.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llVideo.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llMaterial.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llFeedback.setBackgroundResource(0);
                    } else if (holder.llMaterial.getVisibility() == View.VISIBLE) {
                        holder.llMaterial.setBackgroundResource(R.drawable.selector_item_bottom_corner_6_color_f8);
                        holder.llCheckin.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llVideo.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llHomework.setBackgroundResource(0);
                        holder.llFeedback.setBackgroundResource(0);
                    } else if (holder.llVideo.getVisibility() == View.VISIBLE) {
                        holder.llVideo.setBackgroundResource(R.drawable.selector_item_bottom_corner_6_color_f8);
                        holder.llCheckin.setBackgroundResource(R.drawable.selector_item_center_color_f8);
                        holder.llMaterial.setBackgroundResource(0);
                        holder.llHomework.setBackgroundResource(0);
                        holder.llFeedback.setBackgroundResource(0);
                    } else if (holder.llCheckin.getVisibility() == View.VISIBLE) {
                        holder.llCheckin.setBackgroundResource(R.drawable.selector_item_bottom_corner_6_color_f8);
                        holder.llVideo.setBackgroundResource(0);
                        holder.llMaterial.setBackgroundResource(0);
                        holder.llHomework.setBackgroundResource(0);
                        holder.llFeedback.setBackgroundResource(0);
                    }
                }
            } else {
                // getCardBackgroundRes picks top, center, bottom or fully rounded so that runs of
                // unfinished lessons read as one block.
                int llCardTopBackgroundResource = getCardBackgroundRes(position);
                holder.llCardTop.setBackgroundResource(llCardTopBackgroundResource);

                // Top and center cards show dividerCheckin as a separator while llCheckin stays
                // hidden. The center case falls through into the bottom case, so both center and
                // bottom cards drop their top margin and sit flush against the card above.
                switch (llCardTopBackgroundResource) {
                    case R.drawable.selector_item_top_corner_6_color_f8:
                        holder.dividerCheckin.setVisibility(View.VISIBLE);
                        break;
                    case R.drawable.selector_item_center_color_f8:
                        holder.dividerCheckin.setVisibility(View.VISIBLE);
                    case R.drawable.selector_item_bottom_corner_6_color_f8:
                        llCardLayoutParams.topMargin = 0;
                    default:
                        break;
                }

                holder.tvIndex.setBackgroundResource(R.drawable.bg_shape_corner_6_color_c8c8c8);

                // Unfinished lessons always get the not-started label in color99, whatever their
                // status value.
                holder.tvStudentCommentStatus.setVisibility(View.VISIBLE);
                holder.tvStudentCommentStatus.setTextColor(color99);
                holder.tvStudentCommentStatus.setText("未开始");
            }
        }

        // Only the last row gets a 10dp bottom margin; other rows reset it to 0, since the params
        // may come from a recycled last row.
        if (position == getCount() - 1)
            llCardLayoutParams.bottomMargin = DensityUtil.dip2px(activity, 10);
        else
            llCardLayoutParams.bottomMargin = 0;
        holder.llCard.setLayoutParams(llCardLayoutParams);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null courseProgress or null courseList counts as zero rows.
        return (courseProgress != null && courseProgress.courseList != null)
                ? courseProgress.courseList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Same null guards as getCount; getCardBackgroundRes checks bounds before asking for a
        // neighbour.
        return (courseProgress != null && courseProgress.courseList != null)
                ? courseProgress.courseList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    /**
     * 获取CardTop的背景资源
     * @param position 列表位置
     * @return drawable资源id
     */
    private int getCardBackgroundRes(int position) {
        // The default fully rounded card is kept for an isolated unfinished lesson; only
        // neighbours are examined, because getView calls this only for unfinished lessons.
        int resId = R.drawable.selector_item_corner_6_color_f8;
        CourseProgressVO.CourseVO preCourseVO, nextCourseVO;
        // Position 0 checks only the next item and starts a run if that item is unfinished; in a
        // one-item list there is no next item, so it stays fully rounded.
        if (position == 0) {
            if (position + 1 <= getCount() - 1) {
                nextCourseVO = (CourseProgressVO.CourseVO) getItem(position + 1);

                if (nextCourseVO != null
                        && !CourseProgressActivity.isFinishedStatus(nextCourseVO.status))
                    resId = R.drawable.selector_item_top_corner_6_color_f8;
            }
        } else if (position == getCount() - 1) {
            // The last position checks only the previous item and closes the run with bottom
            // corners if that item is unfinished.
            if (position - 1 >= 0) {
                preCourseVO = (CourseProgressVO.CourseVO) getItem(position - 1);

                if (preCourseVO != null
                        && !CourseProgressActivity.isFinishedStatus(preCourseVO.status))
                    resId = R.drawable.selector_item_bottom_corner_6_color_f8;
            }
        } else {
            // For middle rows: finished before and unfinished after gives top; unfinished before
            // and finished after gives bottom; unfinished on both sides gives center; finished on
            // both sides keeps full corners. Example: finished, open, open, open, finished give
            // positions 1 to 3 top, center and bottom.
            if (position - 1 >= 0 && position + 1 <= getCount() - 1) {
                preCourseVO = (CourseProgressVO.CourseVO) getItem(position - 1);
                nextCourseVO = (CourseProgressVO.CourseVO) getItem(position + 1);

                if (preCourseVO != null && nextCourseVO != null) {
                    if (CourseProgressActivity.isFinishedStatus(preCourseVO.status)
                        && !CourseProgressActivity.isFinishedStatus(nextCourseVO.status))
                        resId = R.drawable.selector_item_top_corner_6_color_f8;
                    else if (!CourseProgressActivity.isFinishedStatus(preCourseVO.status)
                            && CourseProgressActivity.isFinishedStatus(nextCourseVO.status))
                        resId = R.drawable.selector_item_bottom_corner_6_color_f8;
                    else if (!CourseProgressActivity.isFinishedStatus(preCourseVO.status)
                            && !CourseProgressActivity.isFinishedStatus(nextCourseVO.status))
                        resId = R.drawable.selector_item_center_color_f8;
                } else if (preCourseVO == null && nextCourseVO != null) {
                    // A null neighbour acts as a boundary, so only the non-null side decides; with
                    // both null the default remains.
                    if (!CourseProgressActivity.isFinishedStatus(nextCourseVO.status))
                        resId = R.drawable.selector_item_top_corner_6_color_f8;
                } else if (preCourseVO != null && nextCourseVO == null) {
                    if (!CourseProgressActivity.isFinishedStatus(preCourseVO.status))
                        resId = R.drawable.selector_item_bottom_corner_6_color_f8;
                }
            }
        }
        return resId;
    }

    /**
     * 0 or negative gives an empty string; three or more digits print unpadded, e.g. 123 stays
     * "123".
     */
    private String formatCourseNumber(int index) {
        String rtnText = "";
        if (index > 0)
            rtnText = String.format("%02d", index);
        return rtnText;
    }

    /**
     * Returns "" for 0 or negative; otherwise the count plus the suffix, e.g. 3 gives "3张图片".
     */
    private String formatPicSize(int picSize) {
        String rtnText = "";
        if (picSize > 0)
            rtnText = String.format("%d张图片", picSize);
        return rtnText;
    }

    /**
     * Child views found once per inflated row and stored in its tag.
     */
    class CourseProgressViewHolder{
        LinearLayout llCard;
        LinearLayout llCardTop;
        TextView tvIndex;
        TextView tvCourseTime;
        TextView tvFeedback;
        TextView tvStudentCommentStatus;

        View dividerCheckin;
        LinearLayout llCheckin;
        TextView tvDescCheckin;
        View dividerVideo;
        LinearLayout llVideo;
        TextView tvDescVideoDuration;
        View dividerMaterial;
        LinearLayout llMaterial;
        TextView tvDescMaterial;
        TextView tvPicSizeMaterial;
        View dividerHomework;
        LinearLayout llHomework;
        TextView tvDescHomework;
        TextView tvPicSizeHomework;
        View dividerFeedback;
        LinearLayout llFeedback;
        TextView tvDescFeedback;
    }

    /**
     * onItemClick fires from the top part of any non-null row; the other callbacks fire only from
     * sections shown on finished lessons.
     */
    public interface CourseProgressListener{
        void onItemClick(int position, CourseProgressVO.CourseVO course);
        void onCommentClick(int position, CourseProgressVO.CourseVO course);
        void onSignClick(int position, CourseProgressVO.CourseVO course);
        void onVideoClick(int position, CourseProgressVO.CourseVO course);
        void onMaterialClick(int position, CourseProgressVO.CourseVO course);
        void onHomeworkClick(int position, CourseProgressVO.CourseVO course);
        void onFeedbackClick(int position, CourseProgressVO.CourseVO course);
    }
}
