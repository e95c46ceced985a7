/*
 * Runs a course-rating screen: it shows the finished course's teacher, homework (original and
 * corrected) and teaching material, then asks for a star score, tags and an optional text before
 * sending a GET request with the rating. onCreate registers a close receiver and wires every
 * listener through initViews. onResume binds the course taken from the "cvo" extra whenever
 * isHomeworkFolded is false. Picking a star in either of the two synced StarCommentViews calls
 * loadTagsForStar, which builds tag labels from this page's own copy of MyApplication.scoreTags.
 * The submit button calls submitComment, and updateUi then broadcasts the score and either shows a
 * bonus dialog or finishes. Keyboard-driven resizes post messages to uiHandler, which hide or
 * restore the upper parts of the page.
 */
package com.galravo.enjoystudy.activity.course;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.PasteEditText;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.service.MyService;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseEvaluationResultVO;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.ScoreTag;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.CustomScrollView;
import com.galravo.enjoystudy.widget.ResizeDetectedRelativeLayout;
import com.galravo.enjoystudy.widget.RoundAngleImageView;
import com.galravo.enjoystudy.widget.StarCommentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormatter;
import unnamed.DensityUtil;
import unnamed.DialogUtils;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StaticLogUtils;
import unnamed.StringUtil;

/**
 * The activity is itself the click listener for the three emoticon-bar controls (tv_add,
 * iv_emoticons_normal, iv_emoticons_checked) that initBottomBar wires up; onClick at the bottom
 * routes them by view id.
 */
public class ForceCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to this in onCreate and used only as the Context for dip-to-pixel conversions.
	 */
	private Context appContext;

	/**
	 * Points at the same list object that starTagLists holds for the current star, so adding or
	 * removing items here also changes the stored copy.
	 */
	private List<ScoreTag> tagList;
	/**
	 * Holds the "data" string of the last successful submit reply; updateUi parses it into a
	 * CourseEvaluationResultVO.
	 */
	private String resultData;
	private LinearLayout topLayout;// 用于控制滑动

	// 浮动的评分条
	private LinearLayout bottomStarLayout;

	// 作业
	private LinearLayout originalHomeworkLayout;
	/**
	 * Toggles between "添加表情" (keyboard mode) and "输入文字" (emoticon panel mode); onClick reads the
	 * emoticon icons, not this text, to decide which way to switch.
	 */
	private TextView addButton;
	private TextView correctedTitleText;
	private TextView homeworkTitleText;
	private TextView originalDateText;
	private TextView correctedDateText;
	private TextView teachingEmptyText;
	private TextView homeworkEmptyText;
	/**
	 * Holds the corrected-result block; bindCorrectedHomework makes it visible only when the
	 * course has two homework items.
	 */
	private LinearLayout checkParentLayout;
	// 作业
	private LinearLayout homeworkLayout;
	/**
	 * Number of custom tags added for the star currently picked. loadTagsForStar loads it from
	 * starTagCounts, addCustomTag increments it and writes it back, and needsMoreTags compares the
	 * stored value with 3.
	 */
	private int tagCountForStar;
	/**
	 * Hidden by bindCorrectedHomework when the only homework item is a corrected result, and by
	 * bindOriginalHomework when a lone original has no description.
	 */
	private LinearLayout homeworkHeaderTitleLayout;
	private LinearLayout homeworkHeaderLayout;
	// 教学资料
	private LinearLayout teachingLayout;
	/**
	 * Container that bindTeachingMaterial empties and refills with one inflated
	 * include_force_comment view on each bind.
	 */
	private LinearLayout teachingAddLayout;
	// 作业
	private LinearLayout originalPicLayout;
	private LinearLayout correctedPicLayout;

	/**
	 * Collapse arrow for the original homework; it appears only after the expand arrow is clicked
	 * in two-item mode.
	 */
	private LinearLayout originalUpLayout;
	/**
	 * bindCorrectedHomework hides this arrow on every bind, and no listener is attached to it
	 * here.
	 */
	private LinearLayout correctedUpLayout;
	/**
	 * Expand arrow, shown only in two-item mode, where the original homework starts collapsed to a
	 * single title line.
	 */
	private LinearLayout homeworkUnfoldDown;
	// 是课程内容是否过长
	private boolean isContentTall;
	/**
	 * Set true once any star is picked and reset by onNewIntent. The keyboard messages in
	 * uiHandler use it so they hide or restore the tag area only after tags exist.
	 */
	private boolean isStarChosen;

	// 表情
	LinearLayout bottomBar, bottomInputBar, moreLayout, faceContainer, dotLayout, categoryLayout;
	/**
	 * Exactly one of these two icons is visible at a time: the normal icon means keyboard mode and
	 * the checked icon means the emoticon panel is open.
	 */
	ImageView emoticonNormalIcon, emoticonCheckedIcon;
	/**
	 * Handed to EmoticonHelper on each onResume together with dotLayout, categoryScroll,
	 * categoryLayout and commentEdit.
	 */
	ViewPager expressionPager;
	HorizontalScrollView categoryScroll;
	/**
	 * Set true just before the keyboard is hidden on the way to the emoticon panel. This stops the
	 * keyboard-closed message from resetting the bottom bar while the panel is about to open.
	 */
	private boolean isEmoticonRequested;
	/**
	 * Besides the fold state, this gates onResume: while false, every resume rebinds the
	 * course. Binding a single original homework, an empty homework list, or an
	 * expand click sets it true.
	 */
	private boolean isHomeworkFolded;

	/**
	 * Read from the "cvo" extra in initViews and again in each rebinding onResume. When it is
	 * null, bindCourse hides the homework section and the floating star bar.
	 */
	private CourseVO courseInfo;
	// 输入框区域
	private RelativeLayout editLayout;
	/**
	 * A height change of more than 100dp in this layout is treated as the soft keyboard opening or
	 * closing.
	 */
	private ResizeDetectedRelativeLayout rootResizeLayout;// 输入框布局
	private TextView starWarnText;// 提示信息
	private TextView starTitleText;// 评分
	private LinearLayout teacherCommentLayout;// 老师点评
	private TextView submitButton;// 提交反馈
	private LinearLayout teacherInfoLayout;// 老师信息
	private RoundAngleImageView teacherHeadImage;
	private TextView teacherNameText;
	private TextView teacherContentText;
	private TextView teacherCommentText;

	// 星级评分
	private StarCommentView starView;// 上面的评分条
	/**
	 * Mirror of starView. Each bar's listener copies its selection into the other, so either bar
	 * can start a tag reload.
	 */
	private StarCommentView bottomStarView;// 下面滑动的评分条
	private AutoLineBreakLayout tagLayout;// 标签流式布局
	private PasteEditText commentEdit;// 输入框
	private TextView inputCountText;// 剩余字数
	private TextView bottomEmptyText;// 底部的空的textView
	/**
	 * Keys 1 to 5 are reset to 0 in initViews. Each value counts the custom tags added under that
	 * star, and needsMoreTags offers the "add tag" item while the count is below 3.
	 */
	private HashMap<Integer, Integer> starTagCounts = new HashMap<Integer, Integer>();// 每个星级对应的标签数

	/**
	 * Kept so that onDestroy can dismiss the bonus dialog if it is still showing.
	 */
	private Dialog resultDialog = null;

	// 自定义标签名集合
	private ArrayList<String> customTagNames = new ArrayList<String>();

	// 每个星级的标签列表（本页面自己的副本）
	private HashMap<Integer, List<ScoreTag>> starTagLists = new HashMap<Integer, List<ScoreTag>>();

	/**
	 * The receiver is registered before the views are built and is unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById in initViews and initBottomBar depends on this layout being set
		// first.
		setContentView(R.layout.activity_forcecomment);
		appContext = this;
		IntentFilter intentFilter = new IntentFilter();
		// Both actions reach closeReceiver; its action check decides what happens for each.
		intentFilter.addAction("CLOSEFORCECOMMENTACTIVITY");
		intentFilter.addAction("intent.action.receiver.bonus.course.comment.closedialog");
		registerReceiver(closeReceiver, intentFilter);
		initViews();
	}

	public void initViews() {
		// Runs first so that bottomBar, moreLayout and the emoticon icons exist before anything
		// calls resetInputBar or showKeyboardMode.
		initBottomBar();

		setNaviHeadTitle("评价");
		hideNaviLeftButton();
		// The close button logs a page event, then goes through onBackPressed, which only calls
		// finish.
		setOnNaviRightClickListener(new BaseActivity.OnNaviRightClickListener() {
			@Override
			public void onNaviRightClick(MenuItem item) {
				try {
					StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", "close_click");
				} catch (Exception e) {
					e.printStackTrace();
				}
				onBackPressed();
			}
		});
		setNaviRightButton(R.drawable.force_comment_close);
		// Starts every star from 1 to 5 with zero custom tags, so needsMoreTags is true for any
		// real star until three tags are added under it.
		starTagCounts.clear();
		for (int i = 1; i <= 5; i++) {
			starTagCounts.put(i, 0);
		}

		topLayout = (LinearLayout) findViewById(R.id.lin_top);
		// Only stored here; the course is drawn later, when onResume calls bindCourse.
		courseInfo = (CourseVO) getIntent().getSerializableExtra("cvo");
		// 控制滑动的
		scrollView = (CustomScrollView) findViewById(R.id.parentScrollView);
		editLayout = (RelativeLayout) findViewById(R.id.rl_edit);
		editLayout.setVisibility(View.GONE);
		rootResizeLayout = (ResizeDetectedRelativeLayout) findViewById(R.id.keyboardLayout);
		starTitleText = (TextView) findViewById(R.id.tv_comment_startitle);
		teacherCommentLayout = (LinearLayout) findViewById(R.id.ll_teachercomment);
		submitButton = (TextView) findViewById(R.id.tv_commit);
		teacherInfoLayout = (LinearLayout) findViewById(R.id.ll_teacherinfo);// 上面的老师信息(老师点评就是灰色的这块)
		teacherHeadImage = (RoundAngleImageView) findViewById(R.id.iv_teacherhead);
		teacherNameText = (TextView) findViewById(R.id.tv_teachername);
		teacherContentText = (TextView) findViewById(R.id.tv_teachercontent);
		teacherCommentText = (TextView) findViewById(R.id.tv_teachercomment);
		starWarnText = (TextView) findViewById(R.id.tv_warnbystarnumber);
		starWarnText.setVisibility(View.GONE);
		starView = (StarCommentView) findViewById(R.id.star);// 上面流式布局的星评论
		bottomStarView = (StarCommentView) findViewById(R.id.bottom_star);// 下面流式布局的星评论
		bottomEmptyText = (TextView) findViewById(R.id.comment_bottom_empty);
		if (starView != null && bottomStarView != null) {
		}
		// Until a star is picked, the confirm area, the edit box and the tag area stay hidden. The
		// submit button appears unselected unless starView already reports a star above zero.
		isStarChosen = false;
		findViewById(R.id.ll_sure).setVisibility(View.GONE);
		updateSubmitState();

		tagLayout = (AutoLineBreakLayout) findViewById(R.id.labels);// 标签流式布局
		tagLayout.setVisibility(View.GONE);
		tagLayout.removeAllViews();
		inputCountText = (TextView) findViewById(R.id.tv_inputTextNumber);// 剩余字数
		commentEdit = (PasteEditText) findViewById(R.id.et_commentContent);
		commentEdit.setText("");
		// The 1000-character limit matches the counter in the text watcher below, which shows 1000
		// minus the current length.
		commentEdit.setFilters(new InputFilter[] { emFilter, new StringUtil.MaxLengthFilter(1000) });
		// The cursor stays hidden until the first touch turns it on.
		commentEdit.setCursorVisible(false);
		commentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentEdit.setCursorVisible(true);// 再次点击应该获取光标
				// When the wrapped text is taller than the box, the parent scroll view is told not
				// to intercept, so the drag scrolls inside the EditText. Example: 6 lines at 40px
				// plus 20px of padding gives 260 > 200px height, so interception is blocked.
				// Returning false leaves normal EditText touch handling in place.
				int contentheight = measureTextHeight(commentEdit);
				int height = commentEdit.getHeight();
				if (contentheight > height) {
					v.getParent().requestDisallowInterceptTouchEvent(true);// 不允许scrollView拦截点击事件
				} else {
					v.getParent().requestDisallowInterceptTouchEvent(false);// 允许scrollView拦截点击事件
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", "input_text_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});

		bottomStarLayout = (LinearLayout) findViewById(R.id.lin_bottom_star);

		homeworkLayout = (LinearLayout) findViewById(R.id.lin_homework);// 作业
		originalHomeworkLayout = (LinearLayout) findViewById(R.id.lin_original_homework);// 原题的布局
		homeworkHeaderTitleLayout = (LinearLayout) findViewById(R.id.homework_liner_header_title);// 作业的头布局
		homeworkHeaderLayout = (LinearLayout) findViewById(R.id.homework_header);
		originalPicLayout = (LinearLayout) findViewById(R.id.lin_original_homework_pic);// 原题的图片
		homeworkTitleText = (TextView) findViewById(R.id.homework_title);// 原题的标题
		homeworkUnfoldDown = (LinearLayout) findViewById(R.id.homework_unfold_down);// 点击展开的向下的三角形
		originalDateText = (TextView) findViewById(R.id.tv_homework_original_date);// 原题的时间
		originalUpLayout = (LinearLayout) findViewById(R.id.homework_original_unfold_up);// 原题的向上按钮
		homeworkEmptyText = (TextView) findViewById(R.id.lin_homework_empty);// 作业的空线条

		checkParentLayout = (LinearLayout) findViewById(R.id.checkParent);// 查看结果
		correctedTitleText = (TextView) findViewById(R.id.title);// 结果标题
		correctedPicLayout = (LinearLayout) findViewById(R.id.pic);// 结果图片
		correctedDateText = (TextView) findViewById(R.id.date);// 结果时间
		correctedUpLayout = (LinearLayout) findViewById(R.id.up);// 结果向上箭头
		teachingEmptyText = (TextView) findViewById(R.id.lin_teaching_empty);// 教学资料空线条
		teachingLayout = (LinearLayout) findViewById(R.id.lin_teaching);// 教学资料布局
		teachingAddLayout = (LinearLayout) findViewById(R.id.lin_teaching_add);

		// 输入剩余字数
		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: after 12 characters are typed the counter reads "还可以输入988字".
				inputCountText.setText("还可以输入" + (1000 - s.toString().length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// 提交按钮的-点击
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Star below 0 or exactly 0 shows the "please rate" toast. Stars 1 to 4 submit and
				// log "submit_click". Any higher star (5) submits without that log event.
				if (starView.getStar() < 0) {
					showToast("请为老师评分");
				} else if (starView.getStar() > 0 && starView.getStar() <= 4) {
					submitComment(0);
					try {
						StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", "submit_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (starView.getStar() > 0) {
					submitComment(0);
				} else {
					showToast("请为老师评分");
				}
			}
		});
		// 顶部星级评分条选择
		starView.setOnSelectedChangedListener(new StarCommentView.SelectedChangedListener() {

			@Override
			public void onSelectedChanged(View view, int RatingCount) {
				// Stars arrive as 1 to 5, while setCheck takes them minus one (3 stars →
				// setCheck(2)); onNewIntent clears with setCheck(-1). When both bars already
				// report the same star, nothing happens, so a change already mirrored to the other
				// bar does not reload the tags a second time.
				if (RatingCount >= 0 && starView.getStar() != bottomStarView.getStar()) {
					if (RatingCount <= 5) {
						LogUtil2.debug("john--star--S>", starView.getStar() + "*********" + bottomStarView.getStar());
						// 同步底部星级评分条
						bottomStarView.setCheck(RatingCount - 1);
						loadTagsForStar(RatingCount);
					}
				}

			}
		});
		bottomStarView.setOnSelectedChangedListener(new StarCommentView.SelectedChangedListener() {
			@Override
			public void onSelectedChanged(View view, int RatingCount) {
				LogUtil2.debug("john--star--B>", starView.getStar() + "*********" + bottomStarView.getStar());
				// Same rule as the top bar in the other direction: mirror into starView, then
				// rebuild the tags for the new star.
				if (RatingCount >= 0 && starView.getStar() != bottomStarView.getStar()) {
					if (RatingCount <= 5) {
						starView.setCheck(RatingCount - 1);
						// 同步顶部的星级评分
						loadTagsForStar(RatingCount);
					}
				}
			}
		});
		// The floating star bar shows, on a white background, while topLayout's screen y is
		// greater than the bar's y, i.e. while the real star row is still below it. Example:
		// topLayout at y 1800 and the bar at y 1700 shows it; topLayout at y 900 hides it.
		scrollView.setOnScrollListener(new CustomScrollView.OnScrollListener() {
			@Override
			public void onScroll(float scrollY) {
				int location[] = new int[2];
				bottomStarLayout.getLocationOnScreen(location);
				int location2[] = new int[2];
				topLayout.getLocationOnScreen(location2);
				LogUtil2.debug("ForceCommentActivity", location2[1] + "");
				if (location2[1] > location[1]) {
					bottomStarLayout.setVisibility(View.VISIBLE);
					bottomStarLayout.setBackgroundResource(R.color.white);
				} else {
					bottomStarLayout.setVisibility(View.INVISIBLE);
					bottomStarLayout.setBackgroundResource(R.drawable.transparent);
				}

			}
		});
		// Any touch on the scroll area first hides the soft keyboard. Returning false lets the
		// scroll view still handle the gesture.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				int scrollY = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final int scrollX = (int) event.getY();
					touchDownCount++;
				} else {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
					} else {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							String mY = "";
							try {
								if (!StringUtil.isEmpty(mY)) {
									StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", mY);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				return false;
			}
		});
		// 输入法打开感知效果
		rootResizeLayout.setOnResizeListener(new ResizeDetectedRelativeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// Both heights must be positive and differ by more than 100dp, so small layout
				// changes are ignored. Growth posts 1 (keyboard closed) and shrinkage posts 2
				// (keyboard opened). Example at 3x density: 1800 → 1000px differs by 800 > 300px,
				// so 2 is posted.
				if (h > 0 && oldh > 0
						&& Math.abs(h - oldh) > DensityUtil.dip2px(getApplication(), 100)) {
					if (h > oldh) {
						uiHandler.sendEmptyMessage(1);
					} else {
						uiHandler.sendEmptyMessage(2);
					}
				}
			}
		});

	}

	// 根据星级点击事件(标签)
	private void loadTagsForStar(int RatingCount) {
		// Called by either star bar with the new star count. It hides the floating bar, logs the
		// score, reveals the edit and confirm areas, picks the header text and rebuilds every tag
		// label for this star from scratch.
		bottomStarLayout.setVisibility(View.INVISIBLE);
		bottomStarLayout.setBackgroundResource(R.color.transparent);
		topLayout.setVisibility(View.VISIBLE);
		try {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("score", RatingCount + "");
			StaticLogUtils.logEventWithMap(ForceCommentActivity.this, "force_evaluate", "evaluate_score_click", temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
		isStarChosen = true;
		findViewById(R.id.rl_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_sure).setVisibility(View.VISIBLE);
		tagLayout.removeAllViews();
		updateSubmitState();
		starWarnText.setVisibility(View.VISIBLE);
		tagLayout.setVisibility(View.VISIBLE);
		updateSubmitState();
		starWarnText.setVisibility(View.VISIBLE);
		// starTagCounts always holds keys 1 to 5, so a real star loads its count. A count with no
		// entry, such as 0, leaves tagCountForStar at its previous value.
		if (starTagCounts != null && starTagCounts.size() >= RatingCount) {
			if (starTagCounts.get(RatingCount) != null) {
				tagCountForStar = starTagCounts.get(RatingCount);
			}
		}
		// This reads starView rather than the argument. That works on both paths because the
		// bottom bar's listener calls starView.setCheck before coming here. Stars 1 to 4 ask why
		// the score is not five; otherwise the text asks for an impression using getSexPronoun.
		if (starView.getStar() > 0 && starView.getStar() <= 4) {
			starWarnText.setText("不给\"五星\"的原因");
		} else {
			starWarnText.setText("您对" + getSexPronoun(courseInfo.teacherSex) + "的印象");
		}
		int horizontal_spacing = DensityUtil.dip2px(appContext, 8);
		int vertical_spacing = DensityUtil.dip2px(appContext, 10);

		// 计算標籤的長度
		DensityUtil.dip2px(appContext, 25);
		int maxWidth = DensityUtil.dip2px(appContext, 21);
		int width = tagLayout.getWidth();
		final int labelMaxWidth = (width - maxWidth * 3) / 2;
		MyApplication.getInstance();
		// The list is copied from the shared map once per star and the copy is changed in place.
		// The "add tag" item and custom tags stay in it for the next time this star is picked.
		tagList = starTagLists.get(RatingCount);
		// If neither this page's map nor MyApplication.scoreTags has a list for the star, tagList
		// stays null and no labels are built.
		if (tagList == null && MyApplication.scoreTags.get(RatingCount) != null) {
			tagList = new ArrayList<ScoreTag>(MyApplication.scoreTags.get(RatingCount));
			starTagLists.put(RatingCount, tagList);
		}
		if (null != tagList) {
			if (tagList.size() > 0) {
				// Type 3 marks both the "add tag" item and custom tags, and custom tags are always
				// inserted before the add item. A last item of another type therefore means no add
				// item has been appended yet. Example: the first pick of 4 stars with server tags
				// [A, B] becomes [A, B, add].
				if (tagList.get(tagList.size() - 1).type != 3) {
					if (needsMoreTags()) {
						updateTagList(true, true, null);
					}
				} else {
					// Once three custom tags exist, a trailing add item left from an earlier visit
					// is dropped before the labels are drawn.
					if (needsMoreTags() == false && tagList.get(tagList.size() - 1).tagID == addTagId) { // tagList中的末尾item是终结的,且不再需要继续显示“给他/他贴标签”项了,
						// 需要将“给他/他贴标签”项删除
						tagList.remove(tagList.size() - 1);
					}
				}
			} else { // 标签列表为空
				if (needsMoreTags()) {
					updateTagList(true, true, null);
				}
			}

			int tagSize = tagList.size();
			for (int i = 0; i < tagSize; i++) {
				LinearLayout item_label = (LinearLayout) View.inflate(ForceCommentActivity.this,
						R.layout.comment_label2, null);
				final TextView tv_label = (TextView) item_label.findViewById(R.id.tv_label);
				final TextView tv_label2 = (TextView) item_label.findViewById(R.id.tv_label2);
				ImageView iv_icon = (ImageView) item_label.findViewById(R.id.iv_icon);
				tv_label2.setVisibility(View.GONE);

				String tagID = tagList.get(i).tagID + "";
				String name = tagList.get(i).tagName;
				// Any occurrence of the id's digits is removed from the label text. Example: tagID
				// 12 with name "耐心12" displays "耐心"; a custom tag (id -1) loses any "-1" in its
				// name.
				if (name.contains(tagID)) {
					name = name.replace(tagID, "");
				}
				tv_label.setText(name);

				// These three view tags carry the id, type and full name. collectTagIds reads them
				// back from the views at submit time.
				item_label.setTag(R.id.tag_first_id, tagList.get(i).tagID);
				item_label.setTag(R.id.tag_second_type, tagList.get(i).type);
				item_label.setTag(R.id.tag_three_name, tagList.get(i).tagName);

				// The Integer tag is unboxed before comparing, so this compares values. The add
				// item gets the plus icon and gray style, and clicking it opens the dialog instead
				// of toggling selection.
				if ((Integer) item_label.getTag(R.id.tag_first_id) == addTagId) {
					iv_icon.setVisibility(View.VISIBLE);
					item_label.setBackgroundResource(R.drawable.bg_commentlabel_last_gray);
					tv_label.setTextColor(getResources().getColorStateList(R.color.tv_lables_last_selector));
				} else {
					tv_label.setTextColor(getResources().getColorStateList(R.color.tv_lables_selector));
					item_label.setBackgroundResource(R.drawable.bg_commentlabel2);
					iv_icon.setVisibility(View.GONE);
				}
				item_label.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ((Integer) v.getTag(R.id.tag_first_id) == addTagId) {
							try {
								StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", "tag_add_click");
							} catch (Exception e) {
								e.printStackTrace();
							}
							showAddTagDialog();

						} else {
							try {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put("tagid", (Integer) v.getTag(R.id.tag_first_id) + "");
								StaticLogUtils.logEventWithMap(ForceCommentActivity.this, "force_evaluate",
										"evaluate_score_click", temp);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Selection lives on the label view itself and is what collectTagIds
							// checks. updateSubmitState depends only on the star, so toggling a
							// tag does not change the button's state.
							if (v.isSelected()) {
								v.setSelected(false);
								tv_label.setTextColor(getResources().getColor(R.color.font_99));
								tv_label2.setTextColor(getResources().getColor(R.color.font_99));
							} else {
								tv_label.setTextColor(getResources().getColor(R.color.white));
								tv_label2.setTextColor(getResources().getColor(R.color.color_dd));
								v.setSelected(true);
							}
							updateSubmitState();
						}
					}
				});
				tagLayout.addView(item_label,
						new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
				if (topLayout != null) {
					// The scroll is posted rather than run at once, so it runs after the pending
					// layout work and lands on topLayout's laid-out top. One post is queued per
					// tag.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, topLayout.getTop());// 这个是用来控制滑动的
						}
					});

				}

			}

		}
	}

	// 计算输入框内容的高度
	public int measureTextHeight(EditText tv) {
		// Estimates the full text height for the touch handler. Example on API 16+: 4 lines × (50
		// + 0 extra) × 1.0 multiplier + 20 top + 20 bottom padding = 240. Older APIs lack
		// getLineSpacingExtra and getLineSpacingMultiplier, so only the line height is used there.
		int section;
		if (Build.VERSION.SDK_INT >= 16) {
			section = Math
					.round((tv.getLineCount() * (tv.getLineHeight() + tv.getLineSpacingExtra()))
							* tv.getLineSpacingMultiplier())
					+ tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom();
		} else {
			section = tv.getLineCount() * tv.getLineHeight() + tv.getCompoundPaddingTop()
					+ tv.getCompoundPaddingBottom();
		}
		return section;
	}

	// 点击了提交评价之后
	private void submitComment(int state) {
		// The state value is also passed as the request code, so the reply reaches updateUi with
		// requestCode 0. Bundle keys carry the "json_prefix" prefix the request proxy receives.
		RequestNetworkProxy request = new RequestNetworkProxy(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (state) {
		case 0:
			// 提交评论
			String url = host + "/v3/student/course/savecoursecommentv4";
			if (null != courseInfo) {
				bundle.putLong("json_prefixcourseID", courseInfo.courseID);// id
			}
			bundle.putString("json_prefixcommentText", commentEdit.getText().toString().trim());// 评论文字
			bundle.putInt("json_prefixscore", starView.getStar());// 评论星级
			// 将选中的标签id拼接成字符串
			if (collectTagIds().length() > 0) {
				bundle.putString("json_prefixtagIds", collectTagIds().substring(0, collectTagIds().length() - 1));
			}
			// This check comes after the bundle is filled but before the progress bar and the
			// request, so a rating with no tag at all sends nothing.
			if (StringUtil.isEmpty(collectTagIds()) && customTagNames.size() == 0) {
				showToast("请至少选择一个标签");
				return;
			}
			showProgressBar();
			// Custom tag names travel as a JSON array string, e.g. ["认真","耐心"].
			JSONArray aa = new JSONArray();
			for (int i = 0; i < customTagNames.size(); i++) {// 自定义标签集合
				aa.put(customTagNames.get(i));
			}
			bundle.putString("json_prefixtagNames", aa.toString());
			request.requestGet(url, state, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：更新提交按钮显示状态.
	 * 
	 * @return 返回代表提交按钮的选中状态
	 */
	public boolean updateSubmitState() {
		// The button is selected only when starView reports a star above zero; tags and text play
		// no part. Returns that same state.
		if (submitButton == null || starView == null) {
			return false;
		}

		submitButton.setSelected(false);

		if (starView.getStar() > 0) {
			submitButton.setSelected(true);
			return true;
		}
		return false;
	}

	/**
	 * Called from onResume while isHomeworkFolded is false. It fills the teacher header, then
	 * handles one or two homework items and the teaching material, and finally works out whether
	 * the floating star bar is needed.
	 */
	public void bindCourse() {
		if (null != courseInfo) {
			// 加载学生输入框提示文字
			if (StringUtil.isNotEmpty(courseInfo.commentTips)) {
				commentEdit.setHint(courseInfo.commentTips);
			}

			final String str = courseInfo.teacherName + "·" + courseInfo.courseTitle + "已完成\n" + "需要您确认";
			teacherNameText.setText(courseInfo.teacherName);
			teacherContentText.setText(EmoticonHelper.getEmoticonText(ForceCommentActivity.this, courseInfo.courseTitle));// 文本中含表情

			// A course of type 0 shows "体验课" in place of its title.
			if (courseInfo.type == 0) {
				teacherContentText.setText("体验课");
			}
			// 获取老师头像
			AsyncImgLoadEngine.getInstance().loadImage(BitmapUtil.getThumbnailUrl(courseInfo.teacherHeadPic, 100, 100),
					teacherHeadImage, R.drawable.icon_user_head_icon_default, null);
			if (StringUtil.isEmpty(courseInfo.teacherCommentContent)) { // 老师点评
				findViewById(R.id.ll_teachercomment).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_teachercomment).setVisibility(View.VISIBLE);
				teacherCommentText.setText(EmoticonHelper.getEmoticonText(ForceCommentActivity.this,
						courseInfo.teacherCommentContent));
			}
			findViewById(R.id.rlMain).setVisibility(View.VISIBLE);
			// A single item goes to the original view when its type is 0 and to the corrected view
			// when it is 1. With two items, type 0 goes to the original view and any other type to
			// the corrected view.
			if (courseInfo.homeWorkList.size() > 0) {
				homeworkLayout.setVisibility(View.VISIBLE);
				homeworkEmptyText.setVisibility(View.VISIBLE);
				if (courseInfo.homeWorkList.size() == 1) {
					if (courseInfo.homeWorkList.get(0).type == 0) {
						bindOriginalHomework(1, courseInfo.homeWorkList.get(0));
					} else if (courseInfo.homeWorkList.get(0).type == 1) {
						bindCorrectedHomework(1, courseInfo.homeWorkList.get(0));// 作业批改结果
					}

				} else if (courseInfo.homeWorkList.size() == 2) {
					for (int i = 0; i < courseInfo.homeWorkList.size(); i++) {
						if (courseInfo.homeWorkList.get(i).type == 0) {
							bindOriginalHomework(2, courseInfo.homeWorkList.get(i));// 作业原题
						} else {
							bindCorrectedHomework(2, courseInfo.homeWorkList.get(i));// 作业批改结果
						}
					}
				}
			} else {
				isHomeworkFolded = true;
				findViewById(R.id.line_homework2).setVisibility(View.GONE);
				findViewById(R.id.line_homework).setVisibility(View.GONE);
			}
			// bindTeachingMaterial dereferences courseInfo, so it is only reached inside this
			// non-null branch.
			bindTeachingMaterial();// 教学资料
			adjustScrollToTop(true);
		} else {
			homeworkEmptyText.setVisibility(View.GONE);
			homeworkLayout.setVisibility(View.GONE);
			bottomStarLayout.setVisibility(View.INVISIBLE);
			bottomStarLayout.setBackgroundResource(R.drawable.transparent);
		}
	}

	private void adjustScrollToTop(boolean isToTop) {
		// The content counts as tall when teacherInfoLayout, measured without limits, reaches 90%
		// of (screen height − 75dp). Example at 3x: (1920 − 225) × 90 / 100 = 1525px, so a 1600px
		// content height shows the floating star bar on white.
		int screenHeight = DensityUtil.getScreenHeight(ForceCommentActivity.this)
				- DensityUtil.dip2px(ForceCommentActivity.this, 75);
		screenHeight = screenHeight * 90 / 100;
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		teacherInfoLayout.measure(width, height);
		int coontentHeight = teacherInfoLayout.getMeasuredHeight();
		LogUtil2.debug("ForceCommentActivity", "屏幕高度" + screenHeight);
		LogUtil2.debug("ForceCommentActivity", "内容高度" + coontentHeight);
		if (coontentHeight >= screenHeight) {
			bottomStarLayout.setVisibility(View.VISIBLE);
			bottomStarLayout.setBackgroundResource(R.color.white);
			isContentTall = true;
			topLayout.setVisibility(View.VISIBLE);
		} else {
			isContentTall = false;
			topLayout.setVisibility(View.VISIBLE);
			bottomStarLayout.setVisibility(View.INVISIBLE);
			bottomStarLayout.setBackgroundResource(R.color.transparent);
		}
		if (isToTop) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	// 一共两种内容
	// 1.作业题目 tv_homework_original_date:作业时间
	private void bindOriginalHomework(int size, final CourseVO.HomeWorkListVO homework) {
		// Size 1 means this is the only homework: the content is shown expanded with no arrows.
		// Size 2 collapses it to a single-line title with expand and collapse arrows. The picture
		// grid uses type 0 for its log event and viewer flag.
		originalPicLayout.removeAllViews();// 原题的图片布局
		if (homework.picList.size() > 0) {
			originalPicLayout.setVisibility(View.VISIBLE);
			originalPicLayout.addView(createPicGrid(homework.picList, 0));
		} else {
			originalPicLayout.setVisibility(View.GONE);
		}
		if (homework.updatetime > 0) {
			originalDateText.setText(DateFormatter.formatDate(homework.updatetime));

		} else {
			originalDateText.setText(" ");

		}
		if (size == 1) {
			originalHomeworkLayout.setVisibility(View.VISIBLE);
			checkParentLayout.setVisibility(View.GONE);
			homeworkTitleText.setSingleLine(false);
			homeworkUnfoldDown.setVisibility(View.GONE);
			isHomeworkFolded = true;
			if (StringUtil.isNotEmpty(homework.description)) {
				homeworkTitleText.setText(EmoticonHelper.getEmoticonText(ForceCommentActivity.this,
						homework.description));
			} else {
				homeworkHeaderTitleLayout.setVisibility(View.GONE);
			}
		} else if (size == 2) {
			originalHomeworkLayout.setVisibility(View.GONE);
			homeworkTitleText.setSingleLine(true);
			homeworkUnfoldDown.setVisibility(View.VISIBLE);
			if (StringUtil.isNotEmpty(homework.description)) {
				homeworkTitleText.setText(EmoticonHelper.getEmoticonText(ForceCommentActivity.this,
						homework.description));
			} else {
				// With no description, the collapsed title counts the pictures, e.g. "原题（3张图片）".
				homeworkTitleText.setText("原题" + "（" + homework.picList.size() + "张图片" + "）");
			}
			// 原题的三角形展开部分
			homeworkUnfoldDown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Expanding sets isHomeworkFolded true, so later resumes leave the page as it
					// is. Collapsing sets it false, so the next onResume rebinds the course and
					// the original starts collapsed again.
					isHomeworkFolded = true;
					originalHomeworkLayout.setVisibility(View.VISIBLE);
					homeworkTitleText.setSingleLine(false);
					homeworkUnfoldDown.setVisibility(View.GONE);
					originalUpLayout.setVisibility(View.VISIBLE);
					try {
						HashMap<String, String> temp = new HashMap<String, String>();
						if (null != homework) {
							temp.put("homeworkid", homework.courseHomeWorkID + "");
						}
						StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate",
								"home_work_expand_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// 原题向上
			originalUpLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isHomeworkFolded = false;
					originalHomeworkLayout.setVisibility(View.GONE);
					homeworkTitleText.setSingleLine(true);
					homeworkUnfoldDown.setVisibility(View.VISIBLE);
					originalUpLayout.setVisibility(View.GONE);
					try {
						HashMap<String, String> temp = new HashMap<String, String>();
						if (null != homework) {
							temp.put("homeworkid", homework.courseHomeWorkID + "");
						}
						StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate",
								"home_work_shrink_click");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	// 结果
	public void bindCorrectedHomework(int size, CourseVO.HomeWorkListVO homework) {
		// Size 1 hides the original block and both homework headers, so the corrected result
		// stands alone. Size 2 reveals checkParentLayout next to the collapsed original. The
		// picture grid uses type 1.
		correctedPicLayout.removeAllViews();
		if (size == 1) {
			originalHomeworkLayout.setVisibility(View.GONE);
			homeworkHeaderTitleLayout.setVisibility(View.GONE);
			homeworkHeaderLayout.setVisibility(View.GONE);
		} else if (size == 2) {
			checkParentLayout.setVisibility(View.VISIBLE);
		}
		if (StringUtil.isNotEmpty(homework.description)) {
			correctedTitleText.setText(EmoticonHelper
					.getEmoticonText(ForceCommentActivity.this, homework.description));
		} else {
			correctedTitleText.setVisibility(View.GONE);
		}
		if (homework.updatetime > 0) {
			correctedDateText.setVisibility(View.VISIBLE);
			correctedDateText.setText(DateFormatter.formatDate(homework.updatetime));
		} else {
			correctedDateText.setVisibility(View.GONE);
		}
		if (homework.picList.size() > 0) {
			correctedPicLayout.setVisibility(View.VISIBLE);
			correctedPicLayout.addView(createPicGrid(homework.picList, 1));
		} else {
			correctedPicLayout.setVisibility(View.GONE);
		}
		correctedUpLayout.setVisibility(View.GONE);

	}

	public void bindTeachingMaterial() {
		// The container is cleared before a freshly inflated view is added, so repeated binds on
		// each resume do not stack copies. With no material, the section and both divider lines
		// are hidden. The picture grid uses type 2.
		if (courseInfo.materialInfo != null) {
			teachingEmptyText.setVisibility(View.VISIBLE);
			teachingLayout.setVisibility(View.VISIBLE);
			View teachView = getLayoutInflater().inflate(R.layout.include_force_comment, null);
			teachingAddLayout.removeAllViews();
			TextView checkTitle = ((TextView) teachView.findViewById(R.id.title));
			LinearLayout checkPic = ((LinearLayout) teachView.findViewById(R.id.pic));
			TextView checkDate = ((TextView) teachView.findViewById(R.id.date));
			LinearLayout checkUp = (LinearLayout) teachView.findViewById(R.id.up);
			if (StringUtil.isNotEmpty(courseInfo.materialInfo.description)) {
				checkTitle.setText(EmoticonHelper.getEmoticonText(ForceCommentActivity.this,
						courseInfo.materialInfo.description));
			} else {
				checkTitle.setVisibility(View.GONE);
			}
			if (courseInfo.materialInfo.updatetime > 0) {
				checkDate.setVisibility(View.VISIBLE);
				checkDate.setText(DateFormatter.formatDate(courseInfo.materialInfo.updatetime));
			} else {
				checkDate.setVisibility(View.GONE);
			}
			if (courseInfo.materialInfo.picList.size() > 0) {
				checkPic.setVisibility(View.VISIBLE);
				checkPic.addView(createPicGrid(courseInfo.materialInfo.picList, 2));
			} else {
				checkPic.setVisibility(View.GONE);
			}
			checkUp.setVisibility(View.GONE);
			teachingAddLayout.addView(teachView);
		} else {
			findViewById(R.id.line_teaching).setVisibility(View.GONE);
			findViewById(R.id.line_teaching_2).setVisibility(View.GONE);
			teachingEmptyText.setVisibility(View.GONE);
			teachingLayout.setVisibility(View.GONE);
		}

	}

	public View createPicGrid(final List<String> picList, final int type) {
		AutoLineBreakLayout albl = new AutoLineBreakLayout(this);
		// Three square thumbnails fit per row after 40dp of margins. Example at 3x on a 1080px
		// screen: (1080 − 120) / 3 = 320px per side.
		final int IMG_WIDTH = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 40)) / 3;// 图片间隙
		LinearLayout.LayoutParams alblHomeworkImgLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		albl.setLayoutParams(alblHomeworkImgLayoutParams);
		albl.removeAllViews();
		for (int i = 0; i < picList.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String s1 = "";
			if (picList.get(0) != null) {
				s1 = BitmapUtil.getThumbnailUrl(picList.get(i), IMG_WIDTH, IMG_WIDTH);
			}
			AsyncImgLoadEngine.getInstance().loadImage(s1, iv, R.drawable.default_gray, null);
			albl.addView(iv, new AutoLineBreakLayout.LayoutParams(IMG_WIDTH, IMG_WIDTH, DensityUtil.dip2px(this, 10),
					DensityUtil.dip2px(this, 10)));
			// The loop index is copied into a final local so each thumbnail opens the viewer at
			// its own position.
			final int index = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s1 = "";
					String s2 = "";
					// The type picks the boolean extra passed to PhotoViewActivity and the event
					// name: 0 original homework, 1 corrected result, 2 teaching material. Any
					// other type logs an empty action and passes an empty extra key.
					if (type == 0) {
						s1 = "isForceCommentHomeWork";
						s2 = "home_work_pic_click";
					} else if (type == 1) {
						s1 = "isForceCommentHomeWorkResult";
						s2 = "home_work_correct_pic_click";
					} else if (type == 2) {
						s1 = "isForceCommentHandout";
						s2 = "materials_pic_click";
					}
					logClick(s2);

					// 查看大图
					Intent intent = new Intent(ForceCommentActivity.this, PhotoViewActivity.class);
					intent.putStringArrayListExtra("imgUrlList", (ArrayList<String>) picList);
					intent.putExtra("selectIndex", index);
					intent.putExtra(s1, true);
					startActivity(intent);

				}
			});
		}
		return albl;
	}

	public void logClick(final String actionName) {
		// Logging failures are caught and printed so they never interrupt the click that triggered
		// them.
		try {
			StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", actionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the tag labels in order. A selected label of any type other than 3 adds its id plus a
	 * comma, and a selected type-3 label adds its full name to customTagNames. The add item is
	 * type 3, but its click never selects it. Example: A(12) and C(15) selected with custom "认真"
	 * selected returns "12,15," and leaves ["认真"].
	 */
	public String collectTagIds() {
		// 创建字符串，把选中的id拼接起来
		StringBuilder sb = new StringBuilder();
		AutoLineBreakLayout alblParent = tagLayout;

		customTagNames.clear();

		for (int i = 0; i < alblParent.getChildCount(); i++) {
			View view = alblParent.getChildAt(i);
			if (view.isSelected()) {
				if ((Integer) view.getTag(R.id.tag_second_type) != 3) {
					sb.append(view.getTag(R.id.tag_first_id).toString());
					sb.append(",");
				} else {// 说明是自定义
					customTagNames.add(view.getTag(R.id.tag_three_name).toString());
				}
			}
		}
		return sb.toString();

	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestCode, String url, Bundle params, String jsonResult,
			boolean changedServer) {
		// The progress bar is hidden as soon as the reply parses. Only status 200 with request
		// code 0 counts as success; any other status shows the server's "message". A reply that is
		// not JSON shows the submit-failed toast.
		super.updateUi(baseResult, requestCode, url, params, jsonResult, changedServer);
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			hideProgressBar();
			if (jobj.optInt("status") == 200) {
				switch (requestCode) {
				case 0:// 评价提交成功,广播通知课程列表刷新
					showToast("评价提交成功");
					// courseID stays 0 when there is no course object; the broadcast carries it
					// along with the score.
					long courseID = 0;
					if (null != courseInfo) {
						courseID = courseInfo.courseID;
					}
					int score = starView.getStar();
					Intent intent = new Intent("CourseFragmentUpdateByCourseID");
					intent.putExtra("score", score);
					intent.putExtra("courseID", courseID);
					sendBroadcast(intent);
					resultData = jobj.optString("data");
					// With an empty "data" the activity stays open after the success toast.
					// showReward == 1 stores false and shows the bonus dialog. Any other value
					// stores true, starts MyService with flag 0 and finishes.
					if (!TextUtils.isEmpty(resultData)) {
						try {
							JSONObject dataObj = new JSONObject(resultData);
							CourseEvaluationResultVO courseEvaluationResultVO = com.galravo.enjoystudy.vo.CourseEvaluationResultVO
									.buildBeanFromJSon(dataObj);
							if (courseEvaluationResultVO != null && courseEvaluationResultVO.showReward == 1) {
								PrefsUtils.saveForceComment(getApplicationContext(), false);// 显示奖励
								resultDialog = DialogUtils
										.showBonusDialog(ForceCommentActivity.this, courseEvaluationResultVO);
							} else {// 不显示奖励
								PrefsUtils.saveForceComment(getApplicationContext(), true);
								startService(new Intent(ForceCommentActivity.this, MyService.class).putExtra("flag",
										0));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					break;
				default:
					break;
				}
			} else {
				showToast(jobj.optString("message"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			hideProgressBar();
			showToast("评价提交失败");
		}
	}

	@Override
	public void onBackPressed() {
		// Calls finish directly, without the base class's back handling.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering is wrapped so that an exception from it is swallowed and the rest of the
		// teardown still runs.
		if (closeReceiver != null) {
			try {
				unregisterReceiver(closeReceiver);
			} catch (Exception e) {
			}
		}
		if (null != resultDialog && resultDialog.isShowing()) {
			resultDialog.dismiss();
			resultDialog = null;
		}
		// This runs on every destroy, so the false stored when the bonus dialog appears is
		// replaced with true once the screen goes away.
		PrefsUtils.saveForceComment(getApplicationContext(), true);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The emoticon helper is released on each pause and set up again in onResume with this
		// screen's pager, dots and edit box.
		EmoticonHelper.getInstance().recycle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EmoticonHelper.getInstance().initExpression(this, expressionPager, dotLayout, categoryScroll,
				categoryLayout, commentEdit, 2);
		// While rebinding, message 3 is queued 1.5s ahead; only after it arrives does a keyboard
		// opening also hide the page header. The course is re-read from the current intent, so a
		// new intent shows the new course.
		if (!isHomeworkFolded) {
			uiHandler.sendEmptyMessageDelayed(3, 1500);
			courseInfo = (CourseVO) getIntent().getSerializableExtra("cvo");
			bindCourse();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes the rebinding onResume that follows read the new course. Clearing
		// isHomeworkFolded forces that rebind. The star bar, edit box, tags and bottom bar return
		// to their initial hidden or empty state.
		super.onNewIntent(intent);
		setIntent(intent);// 必须要调用这句，不然getIntent获取的还是老的旧的intent！！！
		isHomeworkFolded = false;
		resetInputBar();
		isEmoticonRequested = false;
		if (starView != null) {
			starView.removeAllViews();
			starView.initView();
			starView.setCheck(-1);
		}

		if (editLayout != null) {
			editLayout.setVisibility(View.GONE);
		}

		if (starWarnText != null) {
			starWarnText.setVisibility(View.GONE);
		}

		isStarChosen = false;
		findViewById(R.id.ll_sure).setVisibility(View.GONE);
		updateSubmitState();

		if (tagLayout != null) {
			tagLayout.setVisibility(View.GONE);
			tagLayout.removeAllViews();
		}
		if (commentEdit != null) {
			commentEdit.setText("");
		}
		teacherInfoLayout.setVisibility(View.VISIBLE);
		starTitleText.setVisibility(View.VISIBLE);
		starView.setVisibility(View.VISIBLE);
		editLayout.setBackgroundResource(R.drawable.border_gray);
	}

	// 添加自定义标签
	private void addCustomTag(String tagName) {
		// Custom tags get type 3 and id -1, which collectTagIds sends by name. The count goes up
		// for the current star: at 2 it becomes 3, after which needsMoreTags is false and
		// addTagLabel drops the add item.
		ScoreTag newTag = new ScoreTag();
		newTag.type = 3;// 自定义标签设置动态类型，方便提交后台时剥离
		newTag.tagID = -1;
		newTag.tagName = tagName;

		tagCountForStar++;// 增加当前星级的标签数
		starTagCounts.put(starView.getStar(), tagCountForStar);
		updateTagList(false, false, newTag);
		addTagLabel(newTag);

	}

	/**
	 * Builds one custom-tag label, already selected, and places it in front of the add item. Once
	 * the third custom tag for this star exists, it removes the add item from both the label views
	 * and tagList so the two stay in step.
	 */
	private void addTagLabel(ScoreTag addTag) {
		int labelHeight = DensityUtil.dip2px(appContext, 25);
		int horizontal_spacing = DensityUtil.dip2px(appContext, 10);
		int vertical_spacing = DensityUtil.dip2px(appContext, 10);

		int maxWidth = DensityUtil.dip2px(appContext, 21);
		int width = tagLayout.getWidth();
		int labelMaxWidth = (width - maxWidth * 3) / 2;

		LinearLayout item_label = (LinearLayout) View.inflate(ForceCommentActivity.this, R.layout.comment_label2, null);
		TextView tv_label = (TextView) item_label.findViewById(R.id.tv_label);
		TextView tv_label2 = (TextView) item_label.findViewById(R.id.tv_label2);
		ImageView view1 = (ImageView) item_label.findViewById(R.id.iv_icon);

		tv_label2.setVisibility(View.GONE);

		String tagID = addTag.tagID + "";
		String name = addTag.tagName;
		if (name.contains(tagID)) {
			name = name.replace(tagID, "");
		}
		tv_label.setText(name);

		item_label.setTag(R.id.tag_first_id, addTag.tagID);
		item_label.setTag(R.id.tag_second_type, addTag.type);
		item_label.setTag(R.id.tag_three_name, addTag.tagName);

		// New custom tags start selected, so collectTagIds includes them at submit unless the user
		// deselects them.
		item_label.setSelected(true);
		tv_label.setTextColor(getResources().getColorStateList(R.color.tv_lables_selector));
		tv_label.setSelected(true);
		tv_label2.setTextColor(getResources().getColor(R.color.white));

		item_label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((Integer) v.getTag(R.id.tag_first_id) == addTagId) {
					showAddTagDialog();

				} else {
					if (v.isSelected()) {
						v.setSelected(false);
					} else {
						v.setSelected(true);
					}
				}
				updateSubmitState();
			}
		});
		// updateTagList has already put the new tag at index size−2 in tagList, just before the
		// add item, so the label goes in at the same position. Example: [A, B, add] becomes [A, B,
		// C, add], size 4, and the view is inserted at index 2.
		if (tagList.size() >= 2) {
			tagLayout.addView(
					item_label,
					tagList.size() - 2,
					new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
		} else {
			tagLayout.addView(item_label, new AutoLineBreakLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, horizontal_spacing, vertical_spacing));
		}

		if (false == needsMoreTags()) {
			if ((Integer) tagLayout.getChildAt(tagLayout.getChildCount() - 1).getTag(R.id.tag_first_id) == addTagId) {
				tagLayout.removeViewAt(tagLayout.getChildCount() - 1);
			}
			if (tagList.get(tagList.size() - 1).tagID == addTagId) {
				tagList.remove(tagList.size() - 1);
			}
		}

		updateSubmitState();
	}

	/**
	 * With isFirst set, it only appends the add item, and only when isTagShow is true. Otherwise
	 * it inserts the given tag just before the last element, which callers reach only while the
	 * add item ends the list.
	 */
	public void updateTagList(boolean isFirst, boolean isTagShow, ScoreTag scoreTag) {
		if (isFirst) {// 第一次进入
			if (isTagShow) {
				tagList.add(buildAddTagItem());
			}

		} else {
			tagList.add(tagList.size() - 1, scoreTag);
		}
	}

	/**
	 * Sentinel id that marks the "add tag" item in both tagList and the label view tags.
	 */
	private int addTagId = 1111112222;

	/**
	 * True while the add-tag dialog is open. The keyboard messages in uiHandler then leave the
	 * page layout alone, so the dialog's own keyboard does not collapse or restore the page.
	 */
	private boolean isTagDialogShowing = false;

	private CustomScrollView scrollView;

	/**
	 * The add item shares type 3 with custom tags; its id is what tells them apart. Example: a
	 * teacher with sex 1 gives "给他贴标签".
	 */
	public ScoreTag buildAddTagItem() {
		ScoreTag tag = new ScoreTag();
		tag.type = 3;
		tag.tagID = addTagId;
		if (courseInfo != null) {
			tag.tagName = "给" + getSexPronoun(courseInfo.teacherSex) + "贴标签";
		}
		return tag;
	}

	/**
	 * True while the current star has fewer than 3 custom tags. A star with no entry in the map,
	 * such as 0 before any pick, returns false.
	 */
	public boolean needsMoreTags() {
		if (starTagCounts.get(starView.getStar()) != null) {
			return starTagCounts.get(starView.getStar()) < 3;
		} else {
			return false;
		}
	}

	/**
	 * 1 gives "他", 2 gives "她", and 0 or any other value gives "Ta".
	 */
	public String getSexPronoun(int sex) {
		if (sex == 0) {
			return "Ta";
		}
		if (sex == 1) {
			return "他";
		}
		if (sex == 2) {
			return "她";
		}
		return "Ta";
	}

	private void showAddTagDialog() {
		// The flag is set before the dialog opens and cleared on confirm or cancel. Confirm passes
		// the entered text straight to addCustomTag, with no length or emptiness check here.
		isTagDialogShowing = true;

		DialogUtils.showRemarkDialog(ForceCommentActivity.this, "给" + getSexPronoun(courseInfo.teacherSex) + "贴标签", "",
				3, "确定", new DialogUtils.RemarkSureListener() {

					@Override
					public void onConfirm(Dialog remarkDialog, Button sureButton, String remark) {
						remarkDialog.dismiss();
						String tagName = remark;// 标签名
						addCustomTag(tagName);
						isTagDialogShowing = false;
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isTagDialogShowing = false;
					}
				}, null);
	}

	/**
	 * Handles the messages posted by the resize listener and onResume: 1 means the keyboard
	 * closed, 2 means it opened, and 3 ends the post-resume delay. super.dispatchMessage runs
	 * first, then the switch.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:// 键盘收起
				// The page is restored only when neither the tag dialog nor a switch to the
				// emoticon panel caused the keyboard to close. The tag area comes back only if a
				// star was picked, and the homework and material divider lines only if that
				// content exists.
				if (!isTagDialogShowing && !isEmoticonRequested) {
					resetInputBar();
					isEmoticonRequested = false;
					teacherInfoLayout.setVisibility(View.VISIBLE);
					starTitleText.setVisibility(View.VISIBLE);
					starView.setVisibility(View.VISIBLE);
					if (isStarChosen && tagLayout.getVisibility() == View.GONE) {
						tagLayout.setVisibility(View.VISIBLE);
					}
					starWarnText.setVisibility(View.VISIBLE);
					editLayout.setBackgroundResource(R.drawable.border_gray);
					findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
					bottomEmptyText.setVisibility(View.VISIBLE);
					if (courseInfo != null && courseInfo.materialInfo != null) {
						teachingEmptyText.setVisibility(View.VISIBLE);
					}
					if (courseInfo != null && courseInfo.homeWorkList.size() > 0) {
						homeworkEmptyText.setVisibility(View.VISIBLE);
					}
				}
				break;

			case 2:// 键盘弹出
				if (!isTagDialogShowing) {
					// Within 1.5s of a rebinding resume, an opening keyboard only switches the
					// bottom bar to keyboard mode. After that it also hides the header, star row,
					// tags and divider lines and scrolls to the bottom so the edit box stays in
					// view.
					if (isDelayPassed) {
						teacherInfoLayout.setVisibility(View.GONE);
						starTitleText.setVisibility(View.GONE);
						starView.setVisibility(View.GONE);
						if (isStarChosen && tagLayout.getVisibility() == View.VISIBLE) {
							tagLayout.setVisibility(View.GONE);
						}
						starWarnText.setVisibility(View.GONE);
						editLayout.setBackgroundResource(R.drawable.border_blue);

						scrollView.fullScroll(View.FOCUS_DOWN);
						findViewById(R.id.tv_empty).setVisibility(View.GONE);
						bottomEmptyText.setVisibility(View.GONE);
						teachingEmptyText.setVisibility(View.GONE);
						homeworkEmptyText.setVisibility(View.GONE);
					}
					showKeyboardMode();
				}
				break;
			case 3:
				if (!isTagDialogShowing) {
					// Nothing here resets this flag, so once set it stays true for the life of the
					// activity.
					isDelayPassed = true;
				}
				break;
			}
		}
	};
	private boolean isDelayPassed = false;
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the close action ends the screen. With isCloseDialog true it first stores true
			// and starts MyService with flag 0, the same steps as a submit without a reward.
			if (intent != null && "CLOSEFORCECOMMENTACTIVITY".equals(intent.getAction())) {
				if (intent.getBooleanExtra("isCloseDialog", false)) {
					PrefsUtils.saveForceComment(getApplicationContext(), true);
					startService(new Intent(ForceCommentActivity.this, MyService.class).putExtra("flag", 0));
				}
				finish();
			} else if (intent != null
					&& "intent.action.receiver.bonus.course.comment.closedialog".equals(intent.getAction())) {
			}
		}
	};
	private int touchDownCount = 0;

	/*
	 * =============================== 以下为表情面板所需方法
	 */
	private void initBottomBar() {
		// Routes the three emoticon controls to this activity's onClick and starts with the whole
		// bar hidden through resetInputBar.
		addButton = (TextView) findViewById(R.id.tv_add);
		bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
		bottomInputBar = (LinearLayout) findViewById(R.id.ll_bottom_input_bar);
		emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		categoryScroll = (HorizontalScrollView) findViewById(R.id.hsv);
		categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

		emoticonNormalIcon.setOnClickListener(this);
		emoticonCheckedIcon.setOnClickListener(this);
		addButton.setOnClickListener(this);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.GONE);
		resetInputBar();
	}

	/**
	 * 显示键盘模式
	 */
	public void showKeyboardMode() {
		// Shows the bottom bar in keyboard mode, with the panel hidden and the normal icon
		// visible; clearing isEmoticonRequested lets later keyboard closes reset the bar again.
		isEmoticonRequested = false;
		bottomBar.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		emoticonCheckedIcon.setVisibility(View.GONE);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
	}

	/**
	 * 重置键盘模式
	 */
	public void resetInputBar() {
		// Hides the whole bottom bar, resets the icons and the label, and leaves
		// isEmoticonRequested unchanged.
		bottomBar.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		emoticonCheckedIcon.setVisibility(View.GONE);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
		addButton.setText("添加表情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_emoticons_normal: {
			try {
				StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", "emoji_click");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is set before the keyboard is hidden, so the keyboard-closed message is
			// skipped. The 300ms delay gives the keyboard time to go before the panel appears.
			isEmoticonRequested = true;
			hideSoftInput();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showEmoticonPanel();
				}
			}, 300);
		}
			break;
		case R.id.iv_emoticons_checked:
			try {
				StaticLogUtils.logPageEvent(ForceCommentActivity.this, "force_evaluate", "keyboard_click");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Hiding the panel also hides the bar; it returns through showKeyboardMode when the
			// resize listener reports the keyboard opening.
			hideEmoticonPanel();
			showSoftInput();
			break;
		case R.id.tv_add:
			// tv_add decides its direction from which emoticon icon is visible: with the normal
			// icon showing it opens the panel, otherwise it goes back to the keyboard.
			if (emoticonNormalIcon.getVisibility() == View.VISIBLE) {
				isEmoticonRequested = true;
				hideSoftInput();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showEmoticonPanel();
					}
				}, 300);
			} else {
				hideEmoticonPanel();
				showSoftInput();
			}
			break;
		default:
			break;
		}
	}

	private void showEmoticonPanel() {
		// Does not touch bottomBar, so the panel shows inside the bar left visible by keyboard
		// mode.
		moreLayout.setVisibility(View.VISIBLE);
		emoticonNormalIcon.setVisibility(View.GONE);
		emoticonCheckedIcon.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.VISIBLE);
		addButton.setText("输入文字");
	}

	private void hideEmoticonPanel() {
		bottomBar.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.GONE);
		faceContainer.setVisibility(View.GONE);
		addButton.setText("添加表情");
	}
}
