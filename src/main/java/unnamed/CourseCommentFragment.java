/*
 * Drives a course-rating screen where a student picks a star score, selects or creates descriptive
 * tags for that score, writes text with emoticons, and submits the result. On activity creation
 * the fragment reads its arguments, binds views, then requests teacher and course details.
 * updateUi parses that reply into course and tagsByScore and calls fillTeacherInfo to reveal the
 * content. Picking a star rebuilds the tag chips from tagsByScore, with an add-tag chip while the
 * per-score custom count in scoreTagCounts is below three. The selected state of the chips drives
 * both the submit button and the submit parameters, and keyboard show or hide is inferred from
 * layout resizes and applied through keyboardHandler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.ScoreTag;
import com.galravo.enjoystudy.vo.ShareVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.ResizeDetectedRelativeLayout;
import com.galravo.enjoystudy.widget.StarCommentView;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for several views through setOnClickListener(this), so
 * every such view ends up in the id switch of onClick below.
 */
public class CourseCommentFragment extends BaseFragment {
    /**
     * Request codes passed as requestType to requestData; the network handler reports the same
     * value back as flag in updateUi, which is how each reply is routed.
     */
    private static final int REQUEST_SETCOMMENT = 0;
    private static final int REQUEST_GETSHARECONTENT = 1;
    private static final int REQUEST_GETTEACHERINFO = 4;

    /**
     * Holds one inflated chip per entry of currentTags, in the same order; each chip stores the
     * tag id, type and full name as view tags, and its selected state is the selection read by
     * hasSelectedTag and requestData.
     */
    AutoLineBreakLayout labelLayout;
    private TextView commitButton;
    TextView inputCountText;
    PasteEditText commentInput;
    StarCommentView starComment;
    TextView starNumberText;
    TextView shareText;
    ScrollView parentScroll;
    private LinearLayout topLine;
    private CircleImageView teacherIcon;
    TextView teacherNameText;
    TextView subjectText;
    /**
     * Same list object that tagsByScore holds for the chosen score, so custom tags inserted here
     * stay with that score when the user switches stars and comes back.
     */
    private List<ScoreTag> currentTags;
    TextView scoreText;
    private TextView teacherFeedback;
    private ImageView messageIcon;
    private ImageView tellIcon;

    Context context;
    CourseVO course;
    long courseId;
    ShareVO share;
    /**
     * Passed through unchanged in the success broadcast so the receiver can tell which entry was
     * rated; -1 when the argument is absent.
     */
    int position;
    /**
     * Read from the "isChildShowHongBao" argument; after a successful submit it selects the branch
     * that returns a result to the calling activity and finishes it.
     */
    private boolean showRedPacket;

    /**
     * Tag lists keyed by star score, filled from scoreTagList in the teacher-info reply; a score
     * missing from the reply gets an empty list created on first selection.
     */
    SparseArray<List<ScoreTag>> tagsByScore = new SparseArray<>();
    /**
     * Sentinel tagID that marks the add-tag chip, so click handlers open the add dialog instead of
     * toggling selection; tags typed by the user get tagID -1 instead.
     */
    int customTagId = 1111112222; // 自定义标签的伪id
    /**
     * Number of custom tags the user has added for each score; readArguments seeds scores 1 to 5
     * with zero, and canAddTag stops offering the add chip once a score reaches three.
     */
    HashMap<Integer, Integer> scoreTagCounts = new HashMap<>();
    /**
     * Working copy of the custom-tag count for the current score, loaded in the star listener and
     * incremented in addTagFromInput before being written back to scoreTagCounts.
     */
    private Integer newTagCount;

    /**
     * Names of every chip selected at the last submit attempt, custom and predefined alike; sent
     * back in the result intent on the showRedPacket path.
     */
    private ArrayList<String> selectedTagNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_course_comment2_new, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: setupViews looks up the views that initCommitAndInput wires, and the
        // progress bar shown here is hidden only once the teacher-info reply has been handled.
        context = getActivity();
        readArguments();
        setupViews();

        initCommitAndInput();

        activity.showProgressBar();
        requestData(REQUEST_GETTEACHERINFO);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the pager, dot, category and input views from setupViews
        // exist; onPause recycles the helper, so the two calls pair up across each visible period.
        EmoticonHelper.getInstance().initExpression(getActivity(), expressionPager, dotLayout, categoryScroll, categoryLayout, commentInput, 0);
    }

    /**
     * Fills the header from course and reveals the page; reached from the teacher-info reply, or
     * from a parse failure when a course is already present.
     */
    private void fillTeacherInfo() {
        if (course != null) {
            // The avatar thumbnail is requested as a 100dp square in pixels, with the default
            // circle drawable used while it loads or if it fails.
            int dp_100 = DensityUtil.dip2px(context, 100);
            if (StringUtil.isNotEmpty(course.teacherHeadPic))
                AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(course.teacherHeadPic, dp_100, dp_100), teacherIcon, R.drawable.circle_default_avater, null);
            // Resource-based styling is applied only while the fragment is visible, so the
            // getResources call is skipped otherwise.
            if (isVisible())
                teacherIcon.setBorderColor(getResources().getColor(R.color.color_dd));

            teacherNameText.setText(course.teacherName);
            subjectText.setText(course.subjectName);
            scoreText.setText("综合评分  " + course.teacherScore);

            // The teacher's own comment is shown only when the reply reported status 1; its text
            // goes through the emoticon helper so emoticon codes render as images.
            if (course.teacherCommentStatus == 1) {
                teacherFeedback.setVisibility(View.VISIBLE);
                teacherFeedback.setText(EmoticonHelper.getEmoticonText(activity, course.teacherCommentContent));
            }

            if (StringUtil.isNotEmpty(course.commentTips))
                commentInput.setHint(course.commentTips);
        }

        // Runs even when course is null; with no star chosen yet the submit button ends up
        // unselected.
        updateSubmitState();

        // Undoes the GONE set in findTopViews and ends the progress indicator started in
        // onActivityCreated.
        parentScroll.setVisibility(View.VISIBLE);
        activity.hideProgressBar();
    }

    private void readArguments() {
        // Expects arguments to be set; getArguments returning null would fail on the first read.
        Bundle bundle = getArguments();
        course = (CourseVO) bundle.getSerializable("cvo");
        position = bundle.getInt("position", -1);
        courseId = bundle.getLong("courseID", 0);
        // Falls back to the id inside the serialized course, e.g. no "courseID" argument but a
        // course with courseID 42 gives courseId 42; it stays 0 if neither is present.
        if (courseId == 0 && course != null)
            courseId = course.courseID;
        showRedPacket = bundle.getBoolean("isChildShowHongBao");

        // Seeds counts for scores 1 to 5 so canAddTag finds a value for each of those scores
        // before any tag is added.
        for (int i = 1; i <= 5; i++) {
            scoreTagCounts.put(Integer.valueOf(i), Integer.valueOf(0));
        }
    }

    private void setupViews() {
        setNaviLeftButton(R.drawable.back_icon);

        // findTopViews must run first because the star listener and handlers it installs use
        // commitButton and the bottom bar views by the time they fire.
        findTopViews();

        setupNavigation();

        // Layout parameters for the commit button: 42dp tall with 12dp top and 10dp side margins;
        // keyboardHandler later changes only bottomMargin and reapplies them.
        commitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 42));
        commitParams.topMargin = DensityUtil.dip2px(activity, 12);
        commitParams.leftMargin = DensityUtil.dip2px(activity, 10);
        commitParams.rightMargin = DensityUtil.dip2px(activity, 10);

        setupBottomBar();

        // Touching the main list hides the keyboard; returning false lets the touch continue to
        // normal scrolling and clicks.
        getView().findViewById(R.id.lv_main).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
    }

    private void findTopViews() {
        //评论控件
        topLine = (LinearLayout) getView().findViewById(R.id.line_top);
        editBackground = (RelativeLayout) getView().findViewById(R.id.re_edit_bg);
        keyboardLayout = (ResizeDetectedRelativeLayout) getView().findViewById(R.id.keyboardLayout1);
        bottomContainer = (LinearLayout) getView().findViewById(R.id.lin_bottom);
        teacherFeedback = (TextView) getView().findViewById(R.id.teacher_feedback);
        topContainer = (LinearLayout) getView().findViewById(R.id.lin_top);
        parentScroll = (ScrollView) getView().findViewById(R.id.parentScrollView);
        parentScroll.setVisibility(View.GONE);

        keyboardLayout.setOnResizeListener(new ResizeDetectedRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A zero old or new height means the first layout pass, which is ignored; only
                // jumps larger than 100dp count as the keyboard, e.g. 1800 to 1100 px with 100dp
                // at 300 px gives a 700 px drop and message 2.
                if (h > 0 && oldh > 0) {

                    if (Math.abs(h - oldh) > DensityUtil.dip2px(activity, 100)) {
                        // The layout growing means the keyboard closed (message 1) and shrinking
                        // means it opened (message 2); both are handled on the main thread by
                        // keyboardHandler.
                        if (h > oldh) {
                            keyboardHandler.sendEmptyMessage(1);
                        } else {
                            keyboardHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }
        });

        //关闭硬件加速
        getView().findViewById(R.id.def_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        starNumberText = (TextView) getView().findViewById(R.id.tv_starNumber);
        starComment = (StarCommentView) getView().findViewById(R.id.star);
        if (starComment != null)
            starComment.setCheck(-1);
        labelLayout = (AutoLineBreakLayout) getView().findViewById(R.id.labels); //标签容器
        shareText = (TextView) getView().findViewById(R.id.tv_share);

        teacherIcon = (CircleImageView) getView().findViewById(R.id.iv_teacher_icon);
        teacherNameText = (TextView) getView().findViewById(R.id.tv_teacher_name);
        subjectText = (TextView) getView().findViewById(R.id.tv_teacher_subject);
        scoreText = (TextView) getView().findViewById(R.id.tv_teacher_score);
        messageIcon = (ImageView) getView().findViewById(R.id.iv_teacher_message);
        tellIcon = (ImageView) getView().findViewById(R.id.iv_teacher_tell);

        // Both icons go through the onClick switch below, which opens chat or the call
        // confirmation.
        messageIcon.setOnClickListener(this);
        tellIcon.setOnClickListener(this);

        // Each star change rebuilds the whole chip row for the new score from tagsByScore and
        // refreshes the prompt, scroll position and submit state.
        starComment.setOnSelectedChangedListener(new StarCommentView.SelectedChangedListener() {
            @Override
            public void onSelectedChanged(View selectedView, int selectedCount) {
                // Analytics failures are caught and printed so they never stop the rating from
                // being applied.
                try {
                    HashMap<String, String> temp = new HashMap<>();
                    temp.put("score", selectedCount + "");
                    StaticLogUtils.logEventWithMap(activity, "course_evaluate", "evaluate_score_click", temp);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Old chips are dropped, so selections made under the previous score are lost,
                // while custom tags stay in that score's list.
                labelLayout.removeAllViews();
                // Once set this flag is never cleared; keyboardHandler uses it to decide whether
                // the tag row should be restored when the keyboard closes.
                starChosen = true;
                updateSubmitState();

                starNumberText.setVisibility(View.VISIBLE);
                // Loads the custom-tag count for the new score into newTagCount; the guards skip
                // the load when the map has no entry for that score.
                if (scoreTagCounts != null && scoreTagCounts.size() >= selectedCount && scoreTagCounts.get(selectedCount) != null) {
                    newTagCount = scoreTagCounts.get(selectedCount);
                }
                if (bottomContainer.getVisibility() == View.GONE) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }

                if (topLine != null) {
                    // Posted so the scroll runs after the layout pass that measures the
                    // now-visible bottom container, bringing the area below topLine into view.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            parentScroll.scrollTo(0, topLine.getTop() + topLine.getHeight());
                        }
                    });
                }

                // Scores 1 to 4 show a prompt asking why five stars were withheld; a score of 5
                // shows the impression prompt with the pronoun for the teacher's sex.
                if (starComment.getStar() > 0 && starComment.getStar() <= 4) {
                    starNumberText.setText("不给\"五星\"的原因");
                } else {
                    starNumberText.setText("您对" + getPronoun(course.teacherSex) + "的印象");
                }

                int left_margin = DensityUtil.dip2px(context, 25);
                int horizontal_spacing = DensityUtil.dip2px(context, 10);
                int vertical_spacing = DensityUtil.dip2px(context, 10);
                int i = (labelLayout.getWidth() - DensityUtil.dip2px(context, 21) * 3) / 2;

                // A score with no predefined tags gets an empty list stored back in the map, so
                // later insertions into currentTags persist for that score.
                currentTags = tagsByScore.get(selectedCount);
                if (currentTags == null) {
                    currentTags = new ArrayList<>();
                    tagsByScore.put(selectedCount, currentTags);
                }

                // 初始化标签
                if (currentTags.size() > 0) {
                    // Keeps the add chip as the last entry: it is appended when the last tag is
                    // not type 3 and the cap allows, and removed when it is last but the cap has
                    // been reached, e.g. a score with three custom tags.
                    ScoreTag addTag = currentTags.get(currentTags.size() - 1);
                    if (addTag.type != 3) {
                        if (canAddTag()) {
                            insertTag(true, true, null);
                        }
                    } else {
                        if (!canAddTag() && currentTags.get(currentTags.size() - 1).tagID == customTagId) { // 自定义标签已满时移除“添加标签”项
                            currentTags.remove(currentTags.size() - 1);
                        }
                    }
                } else {
                    // With no tags for this score the list holds only the add chip, and only while
                    // fewer than three custom tags exist.
                    if (canAddTag()) { // 能否自定义标签
                        insertTag(true, true, null);
                    }
                }

                // Chips are added in list order, so the chip index always equals the tag's index
                // in currentTags, which addTagView relies on.
                if (null != currentTags) {
                    int tagSize = currentTags.size();
                    for (int i1 = 0; i1 < tagSize; i1++) { //循环加入到标签容器
                        final LinearLayout item_label = (LinearLayout) View.inflate(getActivity(), R.layout.comment_label2, null);
                        TextView tv_label = (TextView) item_label.findViewById(R.id.tv_label);
                        TextView tv_label2 = (TextView) item_label.findViewById(R.id.tv_label2);
                        ImageView iv_icon = (ImageView) item_label.findViewById(R.id.iv_icon);
                        tv_label2.setVisibility(View.GONE);
                        // Digits of the tag's own id are stripped from the displayed name, e.g. id
                        // 12 with name "abc12" shows "abc"; for user tags the text "-1" would be
                        // removed from the name.
                        String tagID = currentTags.get(i1).tagID + "";
                        String name = currentTags.get(i1).tagName;
                        if (name.contains(tagID)) {
                            name = name.replace(tagID, "");
                        }
                        tv_label.setText(name);

                        // The view tags carry the unstripped name, so submission sends the name as
                        // stored rather than as displayed.
                        item_label.setTag(R.id.tag_first_id, currentTags.get(i1).tagID);
                        item_label.setTag(R.id.tag_second_type, currentTags.get(i1).type);
                        item_label.setTag(R.id.tag_three_name, currentTags.get(i1).tagName);

                        // The add chip gets its own background, text colors and icon; ordinary
                        // chips get the selectable styling and no icon.
                        if ((Integer) item_label.getTag(R.id.tag_first_id) == customTagId) {  // 区分“添加标签”项
                            iv_icon.setVisibility(View.VISIBLE);
                            if (isVisible()) {
                                item_label.setBackgroundResource(R.drawable.bg_commentlabel_last_gray);
                                tv_label.setTextColor(getResources().getColorStateList(R.color.tv_lables_last_selector));
                            }
                        } else {
                            if (isVisible()) {
                                tv_label.setTextColor(getResources().getColorStateList(R.color.tv_lables_selector));
                                item_label.setBackgroundResource(R.drawable.bg_commentlabel2);
                                iv_icon.setVisibility(View.GONE);
                            }
                        }

                        item_label.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The add chip opens the input dialog and never becomes selected;
                                // any other chip toggles its selected state, which is the only
                                // record of the user's choice.
                                if ((Integer) view.getTag(R.id.tag_first_id) == customTagId) {
                                    try {
                                        StaticLogUtils.logPageEvent(activity, "course_evaluate", "tag_add_click");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showAddTagDialog();
                                } else {
                                    try {
                                        HashMap<String, String> temp = new HashMap<>();
                                        temp.put("tagid", "" + (Integer) view.getTag(R.id.tag_first_id));
                                        StaticLogUtils.logEventWithMap(activity, "course_evaluate", "evaluate_score_click", temp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (view.isSelected()) {
                                        view.setSelected(false);
                                    } else {
                                        view.setSelected(true);
                                    }
                                    updateSubmitState();
                                }
                            }
                        });

                        // Each chip wraps its content and keeps 10dp horizontal and vertical
                        // spacing inside the line-breaking container.
                        labelLayout.addView(item_label, new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
                    }
                }
            }
        });
        inputCountText = (TextView) getView().findViewById(R.id.tv_inputTextNumber);
        commentInput = (PasteEditText) getView().findViewById(R.id.et_commentContent);
        //设置输入框输入长度限制及其表情过滤
        commentInput.setFilters(new InputFilter[] {activity.emFilter, new StringUtil.MaxLengthFilter(1000)}); //限制内容长度为1000字

        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On press the ancestor four levels up is told not to intercept touches so the
                // input can scroll its own text; the hold is released on lift.
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        StaticLogUtils.logPageEvent(activity, "course_evaluate", "input_text_click");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    View parent = (View) view.getParent().getParent().getParent().getParent();
                    view.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    view.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
                }
                // Runs for every touch event, not just the press; returning false lets the edit
                // field still place the cursor and handle the touch itself.
                activity.showSoftInput();
                return false;
            }
        });

        parentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View spview, MotionEvent motionEvent) {
                // Touching the scroll area outside the input hides the keyboard, and the touch
                // still scrolls because false is returned.
                hideKeyboard();
                return false;
            }
        });
    }

    public void hideKeyboard() {
        // Uses the window token of the focused view; with nothing focused the call is skipped and
        // the keyboard stays as it is.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void showAddTagDialog() {
        // Title is built with the teacher pronoun; on confirm the dialog is dismissed before the
        // typed text is handed to addTagFromInput.
        DialogUtils.showRemarkDialog(getActivity(), "给" + getPronoun(course.teacherSex) + "贴标签", "", 3, "确定", new DialogUtils.RemarkSureListener() {
            @Override
            public void onConfirm(Dialog dialog, Button sure, String data) {
                dialog.dismiss();
                addTagFromInput(data);
            }
        }, null, null);

    }

    private void addTagFromInput(String data) {
        // Builds a custom tag with type 3 and tagID -1, so requestData sends it by name instead of
        // id.
        ScoreTag tag = new ScoreTag();
        tag.type = 3;
        tag.tagID = -1;
        tag.tagName = data;
        // Depends on the star listener having loaded newTagCount; e.g. a count of 2 becomes 3, is
        // stored for the current star, and canAddTag then turns false.
        newTagCount++;
        scoreTagCounts.put(starComment.getStar(), newTagCount);
        // Places the new tag before the add chip, which is the last list entry, keeping list order
        // matched to chip order.
        insertTag(false, false, tag);

        addTagView(tag);
    }

    //添加完标签之后，把标签添加在标签布局控件中。
    private void addTagView(ScoreTag addTag) {
        int left_margin = DensityUtil.dip2px(context, 25);
        int horizontal_spacing = DensityUtil.dip2px(context, 10);
        int vertical_spacing = DensityUtil.dip2px(context, 10);
        int width = labelLayout.getWidth();
        int i1 = (width - DensityUtil.dip2px(context, 21) * 3) / 2;

        // Builds a chip the same way as the star listener does, but for one tag and already
        // selected.
        final LinearLayout item_label = (LinearLayout) View.inflate(getActivity(), R.layout.comment_label2, null);
        TextView tv_label = (TextView) item_label.findViewById(R.id.tv_label);
        TextView tv_label2 = (TextView) item_label.findViewById(R.id.tv_label2);
        ImageView view1 = (ImageView) item_label.findViewById(R.id.iv_icon);

        tv_label2.setVisibility(View.GONE);
        String tagID = addTag.tagID + "";
        String name = addTag.tagName;
        // Same id stripping as in the star listener, e.g. a user tag named "x-1" with tagID -1
        // displays as "x".
        if (name.contains(tagID)) {
            name = name.replace(tagID, "");
        }
        tv_label.setText(name);
        item_label.setTag(R.id.tag_first_id, addTag.tagID);
        item_label.setTag(R.id.tag_second_type, addTag.type);
        item_label.setTag(R.id.tag_three_name, addTag.tagName);
        // The new custom tag starts selected so it counts toward submission without a further tap.
        item_label.setSelected(true);
        if (isVisible())
            tv_label.setTextColor(getResources().getColorStateList(R.color.tv_lables_selector));
        tv_label.setSelected(true);

        item_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ((Integer) view.getTag(R.id.tag_first_id) == customTagId) {
                    showAddTagDialog();
                } else {
                    if (view.isSelected()) {
                        view.setSelected(false);
                    } else {
                        view.setSelected(true);
                    }
                    updateSubmitState();
                }
            }
        });
        // After insertTag the new tag sits at index size-2 with the add chip at size-1, e.g. [A,
        // B, add] becomes [A, B, new, add] and the chip goes in at view index 2.
        if (currentTags.size() >= 2) {
            labelLayout.addView(item_label, currentTags.size() - 2, new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
        } else {
            labelLayout.addView(item_label, new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
        }

        // When the cap is reached the add chip is removed from both the layout and currentTags,
        // keeping the two in step.
        if (!canAddTag()) {
            if ((Integer) labelLayout.getChildAt(labelLayout.getChildCount() - 1).getTag(R.id.tag_first_id) == customTagId) {  //自定义标签已满，不再显示“添加标签”项
                labelLayout.removeViewAt(labelLayout.getChildCount() - 1);
            }
            if (currentTags.get(currentTags.size() - 1).tagID == customTagId)
                currentTags.remove(currentTags.size() - 1);
        }
        // Recomputed because the new chip is selected and may be the first selection that enables
        // submitting.
        updateSubmitState();

    }

    /**
     * Created on the main thread, so keyboard messages from the resize listener are handled there;
     * super.dispatchMessage runs before the switch.
     */
    Handler keyboardHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case 1: //键盘收起
                // The emoticon buttons set inEmoticonInput before hiding the keyboard, so the
                // resize caused by switching to emoticons does not collapse the panels.
                if (!inEmoticonInput) {//输入表情的高度处理逻辑
                    hideInputPanels();
                    inEmoticonInput = false;
                    topContainer.setVisibility(View.VISIBLE);
                    // The tag row is restored only when a star has been chosen, because it stays
                    // empty before that.
                    if (starChosen && labelLayout.getVisibility() == View.GONE)
                        labelLayout.setVisibility(View.VISIBLE);
                    editBackground.setBackgroundResource(R.drawable.border_gray);
                    parentScroll.fullScroll(View.FOCUS_DOWN);
                    // With the keyboard gone the commit button gets a 200dp bottom margin; when it
                    // opens the margin shrinks to 10dp so the button stays near the input.
                    commitParams.bottomMargin = DensityUtil.dip2px(activity, 200);
                    commitButton.setLayoutParams(commitParams);
                }
                break;
            case 2: //键盘弹出
                // While typing, the tag row and top section are hidden so the input and commit
                // button fit above the keyboard.
                if (starChosen && labelLayout.getVisibility() == View.VISIBLE) //隐藏标签
                    labelLayout.setVisibility(View.GONE);
                topContainer.setVisibility(View.GONE);
                editBackground.setBackgroundResource(R.drawable.border_blue);
                parentScroll.fullScroll(View.FOCUS_DOWN);
                commitParams.bottomMargin = DensityUtil.dip2px(activity, 10);
                commitButton.setLayoutParams(commitParams);
                // Shows the input bar with the keyboard icon and clears inEmoticonInput, so a
                // later keyboard close is handled normally again.
                resetBottomPanel();
                break;
            }
        }

    };

    /**
     * Set by the first star choice and read by keyboardHandler.
     */
    private boolean starChosen;
    /**
     * True between tapping an emoticon control and the next keyboard-open message, which resets it
     * through resetBottomPanel.
     */
    private boolean inEmoticonInput;
    private ResizeDetectedRelativeLayout keyboardLayout;
    /**
     * Built in setupViews and shared by both keyboard states, which change only its bottom margin.
     */
    private LinearLayout.LayoutParams commitParams = null;
    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    private RelativeLayout editBackground;
    public void setupNavigation() {
        setNaviHeadTitle("评价");
        // The navigation back control delegates to the activity's back handling.
        setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private void initCommitAndInput() {
        // Must run after findTopViews, which assigns shareText and commentInput.
        shareText.setOnClickListener(this);
        //提交按钮
        commitButton = (TextView) getView().findViewById(R.id.tv_commit);
        commitButton.setOnClickListener(this);
        //设置输入监听
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Remaining count is 1000 minus the current length, e.g. 40 characters gives 960;
                // every edit also recomputes the submit button state.
                inputCountText.setText("还可以输入" + (1000 - charSequence.toString().length()) + "字"); //剩余可输入的字数
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private void requestData(int requestType) {
        // Builds the URL from activity.host plus a path per request type and sends it with the
        // shared parameter bundle and default handler; the reply arrives in updateUi with
        // requestType as flag.
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        String url;
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
        case REQUEST_SETCOMMENT:
            url = activity.host + "/v3/student/course/savecoursecommentv4";
            // Parameters use the json_prefix key prefix; updateUi reads the score, tag ids and
            // text back from the same bundle after success.
            if (course != null)
                bundle.putLong("json_prefixcourseID", course.courseID);
            bundle.putString("json_prefixcommentText", commentInput.getText().toString().trim());
            bundle.putInt("json_prefixscore", starComment.getStar());

            StringBuilder sb = new StringBuilder();
            ArrayList<String> newTag = new ArrayList();
            selectedTagNames = new ArrayList<>();
            // Selected chips split by type: predefined tags add their id plus a comma, custom
            // (type 3) tags add their name, and every selected chip's full name goes into
            // selectedTagNames.
            for (int i = 0; i < labelLayout.getChildCount(); i++) {
                View item = labelLayout.getChildAt(i);
                if (item.isSelected()) {
                    if ((Integer) item.getTag(R.id.tag_second_type) != 3) {
                        sb.append(item.getTag(R.id.tag_first_id).toString());
                        sb.append(",");

                    } else
                        newTag.add(item.getTag(R.id.tag_three_name).toString());

                    selectedTagNames.add(item.getTag(R.id.tag_three_name).toString());
                }
            }
            // Without any selected tag the submit stops with a toast before the progress bar is
            // shown.
            if (StringUtil.isEmpty(sb.toString()) && newTag.size() == 0) {
                showToast("请至少选择一个标签");
                return;
            }
            activity.showProgressBar();

            // The trailing comma is trimmed, e.g. "12,15," becomes "12,15"; the key is omitted
            // when only custom tags are selected.
            if (sb.toString().length() > 0)
                bundle.putString("json_prefixtagIds", sb.toString().substring(0, sb.toString().length() - 1));

            // Custom names go as a JSON array string, e.g. ["a","b"], and as "[]" when there are
            // none.
            JSONArray aa = new JSONArray();
            for (int i = 0; i < newTag.size(); i++) {
                aa.put(newTag.get(i));
            }
            bundle.putString("json_prefixtagNames", aa.toString());

            // The comment is sent with requestGet, while the share and teacher-info requests below
            // use requestPost.
            request.requestGet(url, requestType, bundle, null, handler);
            break;
        case REQUEST_GETSHARECONTENT:
            url = activity.host + "/v3/common/data/share";
            bundle.putString("type", "1");
            bundle.putString("courseID", String.valueOf(courseId));
            request.requestPost(url, requestType, bundle, null, handler);
            break;
        case REQUEST_GETTEACHERINFO:
            url = activity.host + "/v3/student/teacher/viewcommentdetailv4";
            // Requested from onActivityCreated; its reply supplies the teacher header, comment
            // hint and per-score tag lists.
            bundle.putString("courseID", String.valueOf(courseId));
            request.requestPost(url, requestType, bundle, null, handler);
            break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle body, String result, boolean fromCache) {
        // The progress bar is hidden once the body parses; a status other than 200 only shows the
        // server message, and JSON errors fall to the catch below.
        super.updateUi(baseResult, flag, url, body, result, fromCache);
        try {
            JSONObject json = new JSONObject(result);
            activity.hideProgressBar();
            if (json.optInt("status") == 200) {
                switch (flag) {
                case REQUEST_GETTEACHERINFO:
                    JSONObject jsonData = json.optJSONObject("data");
                    // Replaces any course passed in the arguments; sections missing from data
                    // leave the new object's defaults in place.
                    course = new CourseVO();
                    if (jsonData != null && jsonData.has("commentTips")) {
                        course.commentTips = jsonData.optString("commentTips");
                    }
                    if (jsonData != null) {
                        JSONObject teacherInfo = jsonData.optJSONObject("teacherInfo");
                        if (teacherInfo != null) {
                            course.teacherID = teacherInfo.optLong("teacherID");
                            course.teacherPhone = teacherInfo.optString("phone");
                            course.teacherHeadPic = teacherInfo.optString("headPic");
                            course.teacherName = teacherInfo.optString("name");
                            course.teacherScore = teacherInfo.optDouble("score");
                            course.teacherSex = teacherInfo.optInt("sex");
                        }

                        JSONObject courseInfo = jsonData.optJSONObject("courseInfo");
                        if (courseInfo != null) {
                            course.courseID = courseInfo.optLong("courseID");
                            course.type = courseInfo.optInt("type");
                            course.courseDate = courseInfo.optString("courseDate");
                            course.courseTitle = courseInfo.optString("courseTitle");
                            course.timeRegion = courseInfo.optString("timeRegion");
                            course.address = courseInfo.optString("address");
                            course.complaintLinkUrl = courseInfo.optString("complaintLinkUrl");
                            course.subjectName = courseInfo.optString("subjectName");
                            course.subjectID = courseInfo.optInt("subjectID");
                        }
                        JSONObject teacherCommentJson = jsonData.optJSONObject("teacherComment");
                        if (teacherCommentJson != null) {
                            course.teacherCommentContent = teacherCommentJson.optString("commentContent");
                            // The status is read from the data object rather than from
                            // teacherComment, and only when a teacherComment object is present.
                            course.teacherCommentStatus = jsonData.optInt("teacherCommentStatus");
                        }
                        JSONArray scoreTagArray = jsonData.optJSONArray("scoreTagList");
                        if (scoreTagArray != null) {
                            // Lists are rebuilt from scratch, one per reply entry keyed by its
                            // score; scoreTagCounts is not reset here.
                            tagsByScore.clear();
                            for (int y = 0; y < scoreTagArray.length(); y++) {
                                JSONObject jsonTag = scoreTagArray.optJSONObject(y);
                                int key = jsonTag.optInt("score");
                                List<ScoreTag> scoreTags = new ArrayList<>();
                                JSONArray tagArray = jsonTag.optJSONArray("tagList");
                                for (int j = 0; j < tagArray.length(); j++) {
                                    JSONObject t = tagArray.optJSONObject(j);
                                    scoreTags.add(ScoreTag.buildFromJson(t));
                                }
                                tagsByScore.put(key, scoreTags);
                            }
                        }
                    }
                    // Called even when data is missing, in which case the header shows the empty
                    // new course.
                    fillTeacherInfo();
                    break;
                case REQUEST_SETCOMMENT: // 评论结果
                    showToast("评价提交成功");

                    // The success broadcast carries the values read back from the request bundle;
                    // tagIds is null when only custom tags were sent.
                    Intent i = new Intent("intent.action.receiver.comment");
                    i.putExtra("score", body.getInt("json_prefixscore"));
                    i.putExtra("tagIds", body.getString("json_prefixtagIds"));
                    i.putExtra("commentText", body.getString("json_prefixcommentText"));
                    i.putExtra("position", position);
                    activity.sendBroadcast(i);
                    Bundle bundle = getArguments();
                    // Three exits: entered from chat, the data JSON is broadcast and the chat with
                    // the teacher opens; with showRedPacket, result code 100 returns the rating
                    // and finishes; otherwise it is broadcast and the main tab screen opens.
                    if (bundle.getBoolean("isFromChat", false)) { // 从聊天界面进入
                        // 通知聊天界面红包的json数据。
                        String action = "intent.action.receiver.bonus.course.comment.chat";
                        String dataJson = json.optString("data");
                        Intent intent = new Intent(action);
                        intent.putExtra("json", dataJson);
                        activity.sendBroadcast(intent);

                        // 打开聊天界面。
                        ActivityLauncher.openChatWithTypeAndMobile(activity, course.teacherID + "",
                                course.teacherName, 1, false);
                    } else if (showRedPacket) {
                        Intent intent = new Intent();
                        intent.putExtra("star", starComment.getStar());
                        intent.putExtra("comment", commentInput.getText().toString());
                        intent.putExtra("taglist", selectedTagNames);
                        String dataJson = json.optString("data");
                        intent.putExtra("json", dataJson);

                        if (activity != null) {
                            activity.setResult(100, intent);
                            activity.finish();
                        }

                    } else {
                        String action = "intent.action.receiver.bonus.course.comment";
                        String dataJson = json.optString("data");
                        Intent intent = new Intent(action);
                        intent.putExtra("json", dataJson);
                        activity.sendBroadcast(intent);

                        //回到主页面
                        startActivity(new Intent(activity, MainFrameTabActivity.class));

                    }

                    break;
                }
            } else {
                showToast(json.optString("message"));
            }
        } catch (JSONException e) {
            // On malformed JSON the progress bar is still hidden, and the teacher-info case falls
            // back to showing whatever course is already held.
            e.printStackTrace();
            activity.hideProgressBar();
            if (flag == REQUEST_GETTEACHERINFO && course != null)
                fillTeacherInfo();
        }
    }

    @Override
    public void onRightNaviBtnClick(View v) {

        // The share dialog opens only when both the activity and share are non-null.
        if (activity != null && share != null) {
            DialogUtils.showScoreShareDialog(activity, activity.mScreenWidth, share.title, share.desc, share.imgUrl,
                    share.link, null, null);
        }

    }

    public boolean updateSubmitState() {
        // The selected state of the commit button is its visual enabled cue; it is cleared first
        // and set again only when a star is chosen and any chip is selected.
        commitButton.setSelected(false);
        //提交按钮状态计算
        boolean isCanCommit;
        if (starComment.getStar() > 0 && hasSelectedTag())
        {
            isCanCommit = true;
            commitButton.setSelected(true);
        } else {
            isCanCommit = false;
        }

        return isCanCommit;
    }

    /**
     * isFirst appends the add chip at the end when isTagShow is true; otherwise scoreTag goes just
     * before the last entry, so currentTags must not be empty, as index -1 would throw
     * IndexOutOfBoundsException.
     */
    public void insertTag(boolean isFirst, boolean isTagShow, ScoreTag scoreTag) {
        if (isFirst) {

            if (isTagShow) {
                ScoreTag addTag = buildAddTag();
                currentTags.add(addTag);
            }
        } else {
            currentTags.add(currentTags.size() - 1, scoreTag);
        }
    }

    public ScoreTag buildAddTag() {
        // Builds the add chip entry: type 3 with the sentinel id; its name stays unset when course
        // is null.
        ScoreTag addTag = new ScoreTag();
        addTag.type = 3;
        addTag.tagID = customTagId;
        if (course != null) {
            addTag.tagName = "给" + getPronoun(course.teacherSex) + "贴标签";
        }
        return addTag;
    }

    public boolean canAddTag() {

        // Looks up the custom count for the current star and allows another tag while it is below
        // 3, so counts 0, 1 and 2 allow one more.
        return scoreTagCounts.get(starComment.getStar()) < 3;
    }

    public String getPronoun(int teacherSex) {
        // Sex 1 and 2 map to gendered pronouns; 0 and any other value give the neutral "Ta".
        return teacherSex == 0 ? "Ta" : teacherSex == 1 ? "他" : teacherSex == 2 ? "她" : "Ta";
    }

    public boolean hasSelectedTag() {
        // Stops at the first selected chip; the add chip never becomes selected, so it never
        // counts.
        boolean isCanCommit = false;
        for (int i = 0; i < labelLayout.getChildCount(); i++) {
            View item = labelLayout.getChildAt(i);
            if (item.isSelected()) {
                isCanCommit = true;
                break;
            }
        }
        return isCanCommit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_commit:
            // Scores 1 to 4 submit and then log the click, higher scores submit without logging,
            // and 0 only shows a toast asking for a rating.
            if (starComment.getStar() > 0 && starComment.getStar() <= 4) { //1到4星时才进行日志采集
                requestData(REQUEST_SETCOMMENT);
                try {
                    StaticLogUtils.logPageEvent(activity, "course_evaluate", "submit_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (starComment.getStar() > 0) {
                requestData(REQUEST_SETCOMMENT);
            } else {
                showToast("请评分");
            }
            break;
        case R.id.iv_emoticons_normal:
            try {
                StaticLogUtils.logPageEvent(activity, "course_evaluate", "emoji_click");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flag is set before hiding the keyboard so keyboardHandler leaves the panels
            // alone, and the emoticon panel is shown 300 ms later, after the keyboard has gone.
            inEmoticonInput = true;
            hideKeyboard();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEmoticonPanel();

                }
            }, 300);
            break;
        case R.id.iv_emoticons_checked:
            try {
                StaticLogUtils.logPageEvent(activity, "course_evaluate", "keyboard_click");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Switches the bottom bar back to keyboard mode, then opens the soft input.
            showKeyboardPanel();
            activity.showSoftInput();
            break;
        case R.id.tv_share: //分享按钮
            if (share != null) {
                DialogUtils.showScoreShareDialog(activity, activity.mScreenWidth, share.title, share.desc, share.imgUrl,
                        share.link, null, null);
            }
            break;
        case R.id.iv_teacher_message: // 联系老师图标
            try {
                StaticLogUtils.logPageEvent(activity, "course_evaluate", "conversation_click");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens chat with the teacher id and name; course is expected to be set by this point.
            ActivityLauncher.openChatWithTypeAndMobile(activity, course.teacherID + "", course.teacherName, 1, true);
            break;
        case R.id.iv_teacher_tell:  // 联系老师电话拨号
            try {
                StaticLogUtils.logPageEvent(activity, "course_evaluate", "call_click");
            } catch (Exception e) {
                e.printStackTrace();
            }

            DialogUtils.showFollowDialog(activity, "提示", "是否确定拨打老师电话?\n" + course.teacherPhone, "立即拨打", "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                StaticLogUtils.logPageEvent(activity, "course_evaluate", "call_topic_ok_click");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Tries a direct call first; if the app lacks permission the
                            // SecurityException falls back to the dialer with the same number
                            // filled in.
                            Intent callPhoneIntent = new Intent(Intent.ACTION_CALL);
                            String PhoneNum = course.teacherPhone;
                            callPhoneIntent.setData(Uri.parse("tel:" + PhoneNum));
                            try {
                                startActivity(callPhoneIntent);
                            } catch (SecurityException e) {
                                startActivity(new Intent(Intent.ACTION_DIAL, callPhoneIntent.getData()));
                            }
                            // The dialog helper stores the dialog on the button's tag, which is
                            // how both buttons dismiss it.
                            Dialog dialog = (Dialog) v.getTag();
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                StaticLogUtils.logPageEvent(activity, "course_evaluate", "call_topic_cancel_click");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Dialog dialog = (Dialog) v.getTag();
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
            break;
        case R.id.tv_add:
            // The label toggles between modes: while the normal emoticon icon is visible it opens
            // emoticons with the same 300 ms delay, otherwise it returns to the keyboard.
            if (emoticonNormalIcon.getVisibility() == View.VISIBLE) {
                inEmoticonInput = true;
                hideKeyboard();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmoticonPanel();
                    }
                }, 300);
            } else {

                showKeyboardPanel();
                activity.showSoftInput();
            }
            break;
        }
    }

    private void showEmoticonPanel() {
        // Shows the emoticon panel and the checked icon and changes the label to the text-input
        // prompt.
        morePanel.setVisibility(View.VISIBLE);
        emoticonNormalIcon.setVisibility(View.GONE);
        checkedEmoticonIcon.setVisibility(View.VISIBLE);
        facePanel.setVisibility(View.VISIBLE);
        addEmoticonText.setText("输入文字");
    }

    private void showKeyboardPanel() {
        // Hides the bar and the emoticon panel and resets the icon and label to emoticon mode; the
        // keyboard itself is opened by the caller.
        bottomPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        checkedEmoticonIcon.setVisibility(View.GONE);
        facePanel.setVisibility(View.GONE);
        addEmoticonText.setText("添加表情");
    }

    /**
     * Emoticon views found in setupBottomBar and handed to EmoticonHelper in onResume.
     */
    ViewPager expressionPager;
    LinearLayout dotLayout;
    HorizontalScrollView categoryScroll;
    LinearLayout categoryLayout;
    LinearLayout bottomPanel;
    ImageView emoticonNormalIcon;
    LinearLayout inputBar;
    ImageView checkedEmoticonIcon;
    LinearLayout morePanel;
    LinearLayout facePanel;
    private TextView addEmoticonText;

    private void setupBottomBar() {
        // Every bottom bar view is located here, its click handling goes through onClick, and it
        // starts with all panels hidden.
        addEmoticonText = (TextView) getView().findViewById(R.id.tv_add);
        bottomPanel = (LinearLayout) getView().findViewById(R.id.ll_bottom);
        inputBar = (LinearLayout) getView().findViewById(R.id.ll_bottom_input_bar);
        emoticonNormalIcon = (ImageView) getView().findViewById(R.id.iv_emoticons_normal);
        checkedEmoticonIcon = (ImageView) getView().findViewById(R.id.iv_emoticons_checked);
        morePanel = (LinearLayout) getView().findViewById(R.id.ll_more);
        facePanel = (LinearLayout) getView().findViewById(R.id.ll_face_container);

        expressionPager = (ViewPager) getView().findViewById(R.id.vp_expression);
        dotLayout = (LinearLayout) getView().findViewById(R.id.ll_dot);
        categoryScroll = (HorizontalScrollView) getView().findViewById(R.id.hsv);
        categoryLayout = (LinearLayout) getView().findViewById(R.id.ll_category);

        emoticonNormalIcon.setOnClickListener(this);
        checkedEmoticonIcon.setOnClickListener(this);
        addEmoticonText.setOnClickListener(this);

        emoticonNormalIcon.setVisibility(View.VISIBLE);
        checkedEmoticonIcon.setVisibility(View.GONE);

        hideInputPanels();    // 初始化默认全部隐藏输入状态
    }

    /**
     * 重置底部条件
     */
    public void resetBottomPanel() {
        // Applied when the keyboard opens: shows the input bar in keyboard mode and clears
        // inEmoticonInput.
        inEmoticonInput = false;
        bottomPanel.setVisibility(View.VISIBLE);
        morePanel.setVisibility(View.GONE);
        checkedEmoticonIcon.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        facePanel.setVisibility(View.GONE);
    }

    /**
     * 隐藏底部输入面板
     */
    public void hideInputPanels() {
        // Leaves inEmoticonInput untouched, unlike resetBottomPanel.
        bottomPanel.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        checkedEmoticonIcon.setVisibility(View.GONE);
        emoticonNormalIcon.setVisibility(View.VISIBLE);
        facePanel.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the emoticon helper started in onResume.
        EmoticonHelper.getInstance().recycle();
    }

}
