/*
 * Robolectric tests that drive the student course screens: the Courses tab list, the day schedule
 * and calendar, a lesson's tabs and its 更多 menu, the rating, added-rating and refund flows, and
 * the lesson video player. A test starts an activity through TestSupport, acts on views it finds
 * by their shown text or id, and then checks one of three things: the next intent started, the
 * texts on screen, or the request text recorded after a mark taken just before the action. The
 * static helpers walk view trees depth first. Some tests change process-wide state such as the
 * telephony device id, screen brightness, music volume, network info or MyApplication.scoreTags.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.course.AddCourseCommentActivity;
import com.galravo.enjoystudy.activity.course.CourseComment2NewActivity;
import com.galravo.enjoystudy.activity.course.ClassAddressActivity;
import com.galravo.enjoystudy.activity.course.CourseActivity;
import com.galravo.enjoystudy.activity.course.CourseProgressActivity;
import com.galravo.enjoystudy.activity.course.CourseRefundActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Courses tab, the schedule, progress, a lesson and its actions. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	/**
	 * Runs before each test: login first, then checkCity.
	 */
	@Before
	public void logIn() throws Exception {
		TestSupport.login();
		TestSupport.checkCity();
	}

	/** Clicks the shown view whose text is the given one, or its nearest clickable parent. */
	static void click(View root, String text) {
		// find skips hidden subtrees, so a match that is not visible fails this assert, with the
		// sought text as the message.
		View v = find(root, text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		// Settles after the click so that any activity start, dialog or request it causes is
		// recorded before the caller checks it.
		TestSupport.settle();
	}

	/**
	 * Pre-order search that returns the first match; a view that is not VISIBLE ends the search of
	 * its whole subtree. contentEquals compares characters, so styled text matches the plain
	 * string.
	 */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Same depth-first walk as find but with no visibility check; the first ListView reached wins.
	 */
	static android.widget.ListView listIn(View v) {
		if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/**
	 * Asserts that a started something, and that the intent names exactly the given class; the
	 * intent is returned so the caller can start that activity with it.
	 */
	static Intent next(Activity a, Class<?> type) {
		Intent i = TestSupport.nextStarted(a);
		assertNotNull(type.getSimpleName(), i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the lesson's "更多" menu and clicks an item of it. */
	static void menu(LessonActivity lesson, String item) {
		// Calls the right navigation handler directly with the rightBtn view, then searches the
		// application's latest popup window for the item text.
		lesson.onRightNaviBtnClick(lesson.findViewById(R.id.rightBtn));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	/**
	 * courseId goes in as a long and courseType as an int; these tests pair type 1 with the
	 * one-to-one detail request and type 2 with class lessons.
	 */
	static LessonActivity lesson(long courseId, int courseType) {
		return TestSupport.start(LessonActivity.class, new Intent().putExtra("courseId", courseId).putExtra("courseType", courseType));
	}

	/**
	 * Joins every text in the latest dialog's view tree, one per line, for contains checks.
	 */
	static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		// A TextView's text is appended before its descendants, and hidden views are included; the
		// newline after each entry lets a check span neighbouring entries, as the added-rating
		// test does.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void myCoursesListOpensCourseProgress() {
		// Marked before start so that the requests sent while the tab opens are counted.
		int mark = TestSupport.mark();
		// The showPage extra is 3, which opens the page whose lv_course list is used below.
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, new Intent().putExtra("showPage", 3));
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/course/courseindexpageinfo"));
		String shown = TestSupport.texts(main);
		assertTrue(shown, shown.contains("初一数学暑期班"));
		android.widget.ListView list = listIn(main.findViewById(R.id.lv_course));
		// The list can hold items that are not courses, so only the first CourseNewVO row is
		// clicked, its position also given as the id.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof com.galravo.enjoystudy.vo.CourseNewVO) {
				list.performItemClick(list, i, i);
				break;
			}
		}
		Intent progress = next(main, CourseProgressActivity.class);

		mark = TestSupport.mark();
		CourseProgressActivity p = TestSupport.start(CourseProgressActivity.class, progress);
		String sent = TestSupport.requestsSince(mark);
		// classCourseID=301 comes through the intent built from the clicked row.
		assertTrue(sent, sent.contains("/v3/student/course/studentcourselistv4") && sent.contains("classCourseID=301"));
		assertTrue(TestSupport.texts(p).contains("初一数学暑期班"));
	}

	@Test
	public void scheduleListsTheDayAndOpensTheLesson() {
		int mark = TestSupport.mark();
		CourseActivity schedule = TestSupport.start(CourseActivity.class, null);
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/course/getcoursecalendarstatus") && sent.contains("/v3/student/course/getcoursedayv4"));
		// Clicking the row's 待上课 status text opens the lesson, which must be course 402.
		click(schedule.getWindow().getDecorView(), "待上课");
		Intent i = next(schedule, LessonActivity.class);
		assertEquals(402L, i.getLongExtra("courseId", 0));
	}

	@Test
	public void lessonShowsOneToOneDetailAndAddressOnMap() {
		int mark = TestSupport.mark();
		LessonActivity lesson = lesson(402, 1);
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/course/courseinfoone"));
		String shown = TestSupport.texts(lesson);
		assertTrue(shown, shown.contains("陈静") && shown.contains("待上课"));
		// The 授课地址 item starts ClassAddressActivity, which the test then starts from that intent.
		menu(lesson, "授课地址");
		ClassAddressActivity map = TestSupport.start(ClassAddressActivity.class, next(lesson, ClassAddressActivity.class));
		assertTrue(TestSupport.texts(map).contains("海淀区学院路5号"));
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// The address is expected to add exactly one overlay to the Baidu map.
		assertEquals(1, mv.getMap().getOverlays().size());
	}

	/** The class lesson's handout and feedback; text added to the rating shows under the user's own entry, refreshed and reopened, and no more is offered. */
	@Test
	public void feedbackTabOffersToAddToTheRating() {
		// Lesson 404 is a class lesson, type 2; its tabs are chosen by their shown titles.
		LessonActivity lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "讲义");
		assertTrue(TestSupport.texts(lesson).contains("力学讲义"));
		click(lesson.getWindow().getDecorView(), "反馈");
		String shown = TestSupport.texts(lesson);
		assertTrue(shown, shown.contains("课堂表现积极。") && shown.contains("实验很有意思"));
		click(lesson.getWindow().getDecorView(), "追加评价");
		Intent i = next(lesson, AddCourseCommentActivity.class);
		// This screen reads the extra "courseID", spelled unlike the lesson's "courseId".
		assertEquals(404L, i.getLongExtra("courseID", 0));
		AddCourseCommentActivity add = TestSupport.start(AddCourseCommentActivity.class, i);
		((TextView) add.findViewById(R.id.et_commentContent)).setText("受力图画清楚了");
		((android.support.v7.widget.Toolbar) add.findViewById(R.id.naviBar)).getMenu().performIdentifierAction(R.id.navi_right, 0);
		// Settles after the toolbar's right action so that the save request is recorded.
		TestSupport.settle();
		// A mark of 0 searches every request recorded so far.
		assertTrue(TestSupport.requestsSince(0).contains("受力图画清楚了"));
		// Hands the add screen's result intent back to the lesson as the result of i, as the
		// system would when the add screen finishes.
		shadowOf(lesson).receiveResult(i, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		TestSupport.settle();
		// The added text is shown after "追加评价:" and two spaces.
		assertTrue(TestSupport.texts(lesson).contains("追加评价:  受力图画清楚了"));
		// Reopening loads the lesson again; the button must be gone, and the added text must
		// follow the user's entry marked 我.
		lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "反馈");
		assertNull(find(lesson.getWindow().getDecorView(), "追加评价"));
		assertTrue(TestSupport.texts(lesson).contains("我\n实验很有意思\n追加评价:  受力图画清楚了"));
	}

	@Test
	public void refundALesson() {
		LessonActivity lesson = lesson(402, 1);
		menu(lesson, "退款");
		CourseRefundActivity refund = TestSupport.start(CourseRefundActivity.class, next(lesson, CourseRefundActivity.class));
		int mark = TestSupport.mark();
		// The first press is expected to send the cancelcourseinfo query.
		refund.findViewById(R.id.btn_withdraw).performClick();
		TestSupport.settle();
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/course/cancelcourseinfo?") );
		// a reason is required before the refund is sent
		mark = TestSupport.mark();
		// A press with no reason picked must show the prompt dialog and record no request at all.
		refund.findViewById(R.id.btn_withdraw).performClick();
		TestSupport.settle();
		assertTrue(dialogTexts().contains("请选择一个退款原因"));
		assertEquals("", TestSupport.requestsSince(mark));
		click(refund.getWindow().getDecorView(), "时间冲突");
		mark = TestSupport.mark();
		refund.findViewById(R.id.btn_withdraw).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// This body carries courseID as the JSON string "402" together with the chosen reason
		// text.
		assertTrue(sent, sent.contains("/v3/student/course/cancelcourseone") && sent.contains("\"courseID\":\"402\"") && sent.contains("时间冲突"));
		assertTrue(dialogTexts().contains("退款成功"));
		// the lesson reopens cancelled
		assertTrue(TestSupport.texts(lesson(402, 1)).contains("该课程不存在"));
	}

	@Test
	public void replayALessonVideo() {
		// a phone has a device id and a screen brightness setting
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Set before the lesson starts, so the player screen that opens later can read them.
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
		LessonActivity lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "视频");
		// The play area of the video tab starts the player activity.
		lesson.findViewById(R.id.rl_lessondetail_video_play).performClick();
		Intent video = next(lesson, com.tencent.qcload.playersdk.VideoFragActivity.class);
		com.tencent.qcload.playersdk.VideoFragActivity player = TestSupport.start(com.tencent.qcload.playersdk.VideoFragActivity.class, video);
		// The player must not finish itself while it starts.
		assertTrue(!player.isFinishing());
	}


	@Test
	public void classCourseDetail() {
		// A bare activity serves only as the launcher, so next() can read the intent that
		// ActivityLauncher starts from it.
		Activity from = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		// The arguments 201, 301 and 0 are passed as they stand; the report screen must then
		// request classcourseinfo.
		unnamed.ActivityLauncher.openCourseReportWithType(from, 201, 301, 0);
		int mark = TestSupport.mark();
		com.galravo.enjoystudy.activity.teacher.CourseReportActivity detail = TestSupport.start(com.galravo.enjoystudy.activity.teacher.CourseReportActivity.class,
				next(from, com.galravo.enjoystudy.activity.teacher.CourseReportActivity.class));
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/course/classcourseinfo"));
		String shown = TestSupport.texts(detail);
		assertTrue(shown, shown.contains("初一数学暑期班") && shown.contains("1张"));
	}

	@Test
	public void coursesWithOneTeacher() {
		Activity from = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		// The 204 given here must come back as teacherID=204 in the request.
		unnamed.ActivityLauncher.openMessageCourse(from, 204);
		int mark = TestSupport.mark();
		com.galravo.enjoystudy.activity.message.MessageCourseActivity courses = TestSupport.start(com.galravo.enjoystudy.activity.message.MessageCourseActivity.class,
				next(from, com.galravo.enjoystudy.activity.message.MessageCourseActivity.class));
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/course/teachercourses") && sent.contains("teacherID=204"));
		String shown = TestSupport.texts(courses);
		// Besides both statuses, the screen must show the counts "待授课 1" and "待互评 1".
		assertTrue(shown, shown.contains("待上课") && shown.contains("已上课") && shown.contains("待授课 1") && shown.contains("待互评 1"));
		android.widget.ListView list = listIn(courses.getWindow().getDecorView());
		// Looks for the row whose MessageCourseVO has courseID 402 and clicks it.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof com.galravo.enjoystudy.vo.MessageCourseVO && ((com.galravo.enjoystudy.vo.MessageCourseVO) item).courseID == 402) {
				list.performItemClick(list, i, i);
			}
		}
		LessonActivity lesson = TestSupport.start(LessonActivity.class, next(courses, LessonActivity.class));
		shown = TestSupport.texts(lesson);
		assertTrue(shown, shown.contains("陈静") && shown.contains("待上课"));
	}


	/** A finished lesson is rated from its feedback tab: five stars, a tag and a text; the lesson then shows the rating. */
	@Test
	public void rateALesson() {
		// Lesson 406, type 1, still offers 评价并打分 on its feedback tab.
		LessonActivity lesson = lesson(406, 1);
		click(lesson.getWindow().getDecorView(), "反馈");
		click(lesson.getWindow().getDecorView(), "评价并打分");
		CourseComment2NewActivity rate = TestSupport.start(CourseComment2NewActivity.class, next(lesson, CourseComment2NewActivity.class));
		((ViewGroup) rate.findViewById(R.id.star)).getChildAt(4).performClick();
		// The fifth star is child index 4; the settle lets the view changes from that click finish
		// before a label is picked.
		TestSupport.settle();
		((ViewGroup) rate.findViewById(R.id.labels)).getChildAt(0).performClick();
		((TextView) rate.findViewById(R.id.et_commentContent)).setText("作文思路清楚多了");
		int mark = TestSupport.mark();
		rate.findViewById(R.id.tv_commit).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/student/course/savecoursecommentv4"));
		// Here courseID is a JSON number, 406, and the fifth star gives score 5.
		assertTrue(sent, sent.contains("\"courseID\":406") && sent.contains("\"score\":5"));
		lesson = lesson(406, 1);
		click(lesson.getWindow().getDecorView(), "反馈");
		String shown = TestSupport.texts(lesson);
		// After reload the rating text is shown and the rating button is gone.
		assertTrue(shown, shown.contains("作文思路清楚多了") && !shown.contains("评价并打分"));
	}

	/** A finished class lesson with a video tab opens on its feedback tab (the fifth). */
	@Test
	public void finishedClassLessonWithVideoOpensOnFeedback() {
		LessonActivity lesson = lesson(404, 2);
		// ViewPager positions count from zero, so 4 is the fifth tab.
		assertEquals(4, ((android.support.v4.view.ViewPager) lesson.findViewById(R.id.viewPager)).getCurrentItem());
	}

	/** The calendar turned to the next month lists a day of that month. */
	@Test
	public void calendarNextMonthListsADayOfThatMonth() {
		com.galravo.enjoystudy.activity.course.CourseSchedulesActivity cal = TestSupport.start(com.galravo.enjoystudy.activity.course.CourseSchedulesActivity.class, null);
		// Day 1 is set before the month is added so that the add lands in the next month; from
		// December the add gives January, with the year one higher, and the yyyy-MM- pattern below
		// then formats that year and month.
		java.util.Calendar next = java.util.Calendar.getInstance();
		next.set(java.util.Calendar.DAY_OF_MONTH, 1);
		next.add(java.util.Calendar.MONTH, 1);
		int mark = TestSupport.mark();
		// The handler is called directly, with a null view.
		cal.onCalendarNextMonthClick(null);
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// The getcourseday prefix also matches getcoursedayv4.
		assertTrue(sent, sent.contains("/v3/student/course/getcourseday") && sent.contains(new java.text.SimpleDateFormat("yyyy-MM-").format(next.getTime())));
	}

	/** The empty list of lessons to rate reloads on its broadcast and stays empty. */
	@Test
	public void mutualCommentEmptyListReloads() {
		// Started with no intent; the empty state 暂无内容 must show.
		com.galravo.enjoystudy.activity.course.MutualCommentActivity m = TestSupport.start(com.galravo.enjoystudy.activity.course.MutualCommentActivity.class, null);
		assertTrue(TestSupport.texts(m).contains("暂无内容"));
		int mark = TestSupport.mark();
		// Sends the action string the screen listens for; the reload must request waitcomment and
		// leave the list empty.
		m.sendBroadcast(new Intent("Intent.action.updatemutualcomment"));
		TestSupport.settle();
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/student/course/waitcomment"));
		assertTrue(TestSupport.texts(m).contains("暂无内容"));
	}

	/** Rating with the first of two tags picked sends just that tag's id. */
	@Test
	public void rateWithTheFirstOfTwoTags() {
		// Two tags with ids 1 and 2, named 标签1 and 标签2, both of type 1.
		java.util.List<com.galravo.enjoystudy.vo.ScoreTag> tags = new java.util.ArrayList<>();
		for (int id = 1; id <= 2; id++) {
			com.galravo.enjoystudy.vo.ScoreTag t = new com.galravo.enjoystudy.vo.ScoreTag();
			t.tagID = id;
			t.tagName = "标签" + id;
			t.type = 1;
			tags.add(t);
		}
		// scoreTags is static, so the list for score 5 is kept in order to restore it after the
		// test.
		java.util.List<com.galravo.enjoystudy.vo.ScoreTag> old = com.galravo.enjoystudy.base.MyApplication.scoreTags.get(5);
		com.galravo.enjoystudy.base.MyApplication.scoreTags.put(5, tags);
		try {
			com.galravo.enjoystudy.vo.CourseVO course = new com.galravo.enjoystudy.vo.CourseVO();
			course.courseID = 406;
			// The rate screen gets the course as "cvo" and the score 5, which selects the tags put
			// in above.
			com.galravo.enjoystudy.activity.course.CourseComment2Activity rate = TestSupport.start(com.galravo.enjoystudy.activity.course.CourseComment2Activity.class,
					new Intent().putExtra("cvo", course).putExtra("score", 5));
			// Focus is given by hand, and the tag labels are looked up only after it.
			rate.onWindowFocusChanged(true);
			click(rate.getWindow().getDecorView(), "标签1");
			int mark = TestSupport.mark();
			rate.findViewById(R.id.tv_commit).performClick();
			TestSupport.settle();
			String sent = TestSupport.requestsSince(mark);
			// Only the first tag's id goes out, as the string "1".
			assertTrue(sent, sent.contains("/v3/student/course/savecoursecommentv4") && sent.contains("\"tagIds\":\"1\""));
		} finally {
			// Runs even when an assert fails; if no list was there before, null is put back.
			com.galravo.enjoystudy.base.MyApplication.scoreTags.put(5, old);
		}
	}

	/** Opens the lesson's video as replayALessonVideo does and returns the player. */
	static com.tencent.qcload.playersdk.ui.VideoRootFrame lessonVideo() {
		// The same setup and route as replayALessonVideo, ending on the player's frame.
		android.content.Context app = RuntimeEnvironment.getApplication();
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		android.provider.Settings.System.putInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
		LessonActivity lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "视频");
		lesson.findViewById(R.id.rl_lessondetail_video_play).performClick();
		com.tencent.qcload.playersdk.VideoFragActivity player = TestSupport.start(com.tencent.qcload.playersdk.VideoFragActivity.class, next(lesson, com.tencent.qcload.playersdk.VideoFragActivity.class));
		return (com.tencent.qcload.playersdk.ui.VideoRootFrame) player.findViewById(R.id.player);
	}

	/** A swipe up on the right of the video raises the volume by one step. */
	@Test
	public void swipeUpRaisesTheVideoVolume() {
		com.tencent.qcload.playersdk.ui.VideoRootFrame frame = lessonVideo();
		android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
		// Starting from 7, one step up gives 8.
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
		View root = frame.findViewById(R.id.root);
		View.OnTouchListener touch = shadowOf(root).getOnTouchListener();
		// 90% of the frame width puts the gesture on the right side.
		float x = frame.getWidth() * 0.9f;
		// Down at y 300, move to y 200 and up there: a drag of 100 px up, at 0, 10 and 20 ms.
		touch.onTouch(root, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 300, 0));
		touch.onTouch(root, android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x, 200, 0));
		touch.onTouch(root, android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x, 200, 0));
		assertEquals(8, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
	}

	/** A video the user paused stays paused when its surface comes back with the screen. */
	@Test
	public void pausedVideoStaysPausedWhenTheScreenReturns() {
		com.tencent.qcload.playersdk.ui.VideoRootFrame frame = lessonVideo();
		// The frame's status codes are compared as numbers: 5 after start and 4 after the button
		// press.
		assertEquals(5, frame.getCurrentStatus());
		// Shows the controller so its first bar exists; the bar's first child is the button
		// pressed.
		frame.getController().show(0);
		((ViewGroup) frame.getController().getChildAt(0)).getChildAt(0).performClick();
		assertEquals(4, frame.getCurrentStatus());
		android.view.SurfaceHolder holder = ((android.view.SurfaceView) frame.findViewById(R.id.surface_view)).getHolder();
		// Destroying and creating the surface acts out the screen going off and on; the status
		// must still be 4 afterwards.
		frame.surfaceDestroyed(holder);
		frame.surfaceCreated(holder);
		assertEquals(4, frame.getCurrentStatus());
	}

	/** After a drag on the seek bar the video's controls still hide when their time is up. */
	@Test
	public void videoControlsHideAfterSeeking() {
		com.tencent.qcload.playersdk.ui.VideoControllerView controls = lessonVideo().getController();
		// Shows the controls for the default time, so they should hide once that time runs out.
		controls.show(com.tencent.qcload.playersdk.ui.VideoRootFrame.DEFAULT_SHOW_TIME);
		ViewGroup bar = (ViewGroup) controls.getChildAt(0);
		View seek = null;
		// Keeps the last SeekBar child of the bar.
		for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.SeekBar) seek = bar.getChildAt(i);
		// A drag from x 10 to x 40 at y 5, ending with ACTION_UP.
		seek.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 5, 0));
		seek.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 40, 5, 0));
		seek.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 40, 5, 0));
		// Advances the main looper's clock by the show time plus 1000 ms, so that a hide posted at
		// the end of the drag has come due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(com.tencent.qcload.playersdk.ui.VideoRootFrame.DEFAULT_SHOW_TIME + 1000));
		assertTrue(!controls.isShowing());
	}

	/** Three stars, a score the server lists no tags for, still asks why and offers the user's own tag. */
	@Test
	public void rateALessonWithAScoreThatHasNoTags() {
		LessonActivity lesson = lesson(406, 1);
		click(lesson.getWindow().getDecorView(), "反馈");
		click(lesson.getWindow().getDecorView(), "评价并打分");
		CourseComment2NewActivity rate = TestSupport.start(CourseComment2NewActivity.class, next(lesson, CourseComment2NewActivity.class));
		((ViewGroup) rate.findViewById(R.id.star)).getChildAt(2).performClick();
		// The third star is child index 2.
		TestSupport.settle();
		String shown = TestSupport.texts(rate);
		assertTrue(shown, shown.contains("不给\"五星\"的原因"));
		// The labels view must hold exactly one child, the user's own tag.
		assertEquals(1, ((ViewGroup) rate.findViewById(R.id.labels)).getChildCount());
	}

	/** The lesson's video cover is 16:9 on a screen whose width is not a multiple of 16. */
	@Test
	public void theLessonVideoCoverIsSixteenByNine() {
		LessonActivity lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "视频");
		View cover = lesson.findViewById(R.id.riv_lessondetail_video_pic);
		// The width comes from layout and must be positive and not a multiple of 16, so that
		// rounding matters.
		int width = cover.getWidth();
		assertTrue(width + " px", width > 0 && width % 16 != 0);
		// Integer division: for a width of 1080, 1080 * 9 = 9720 and 9720 / 16 = 607.5, so the
		// expected height is 607.
		assertEquals(width * 9 / 16, cover.getHeight());
	}

	/** A video index one past the lesson's videos is refused, not handed to the player. */
	@Test
	public void aVideoIndexPastTheLastVideoClosesThePlayer() {
		LessonActivity lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "视频");
		lesson.findViewById(R.id.rl_lessondetail_video_play).performClick();
		Intent video = next(lesson, com.tencent.qcload.playersdk.VideoFragActivity.class);
		// With count videos the last valid index is count - 1, so count is one past it.
		int count = ((com.galravo.enjoystudy.vo.ClassCourseTimeVO) video.getSerializableExtra("classCourseTimeVO")).videoList.size();
		com.tencent.qcload.playersdk.VideoFragActivity player = TestSupport.start(com.tencent.qcload.playersdk.VideoFragActivity.class, video.putExtra("index", count));
		// The player must finish itself and show the toast instead of playing.
		assertTrue(player.isFinishing());
		assertEquals("当前播放列表不存在此视频", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** On a tablet with Wi-Fi and no mobile data, the lesson's video plays on when the network changes. */
	@Test
	public void aLessonVideoPlaysOnAWifiOnlyTablet() {
		com.tencent.qcload.playersdk.ui.VideoRootFrame frame = lessonVideo();
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// No mobile network, and a connected Wi-Fi network.
		shadowOf(net).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(net).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		// The broadcast goes out from the player's own context, and the player must not finish
		// afterwards.
		frame.getContext().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.settle();
		assertTrue(!((Activity) frame.getContext()).isFinishing());
	}

	/** A video left at once on mobile data asks nothing about mobile data afterwards. */
	@Test
	public void aLessonVideoLeftAtOnceOnMobileDataAsksNothingLater() {
		LessonActivity lesson = lesson(404, 2);
		click(lesson.getWindow().getDecorView(), "视频");
		lesson.findViewById(R.id.rl_lessondetail_video_play).performClick();
		// Built through a controller so that the test can run pause, stop and destroy itself.
		org.robolectric.android.controller.ActivityController<com.tencent.qcload.playersdk.VideoFragActivity> player =
				org.robolectric.Robolectric.buildActivity(com.tencent.qcload.playersdk.VideoFragActivity.class, next(lesson, com.tencent.qcload.playersdk.VideoFragActivity.class)).setup();
		// A connectivity broadcast with no network set up, followed by 100 ms of looper time
		// before leaving.
		player.get().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		player.get().onBackPressed();
		player.pause().stop().destroy();
		TestSupport.settle();
		// The test passes when no dialog was ever shown or the latest one is closed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Course details that another app broadcasts are not shown on the feedback tab; the lesson's own are. */
	@Test
	public void courseDetailsFromAnotherAppAreNotShownOnTheFeedbackTab() throws Exception {
		// Lesson 401 first shows its own teacher comment.
		LessonActivity lesson = lesson(401, 1);
		assertTrue(TestSupport.texts(lesson).contains("小明进步很快。"));
		// A detail for the same courseID, 401, with a different comment text.
		com.galravo.enjoystudy.vo.One2OneCourseDetailVO other = new com.galravo.enjoystudy.vo.One2OneCourseDetailVO();
		other.courseID = 401;
		other.status = 3;
		other.teacherName = "张伟";
		other.teacherCommentStatus = 1;
		other.teacherCommentContent = "别处的评语";
		Intent detail = new Intent("intent.action.receiver.course.detail").putExtra("One2OneCourseDetailVO", other);
		// The text sent from outside the app must not replace the lesson's own.
		TestSupport.broadcastFromOtherApp(detail);
		String shown = TestSupport.texts(lesson);
		assertTrue(shown, shown.contains("小明进步很快。") && !shown.contains("别处的评语"));
		// The same intent, limited to this app's package by setPackage, must update the tab.
		lesson.sendBroadcast(detail.setPackage(lesson.getPackageName()));
		TestSupport.settle();
		assertTrue(TestSupport.texts(lesson).contains("别处的评语"));
	}

	/** The day's lesson put in class, three seconds before the end of its hour, on the schedule's adapter. */
	static unnamed.CourseScheduleAdapter2 lessonInClass(CourseActivity schedule) {
		// PullListView wraps its adapter in a HeaderViewListAdapter, so the schedule adapter is
		// unwrapped.
		unnamed.CourseScheduleAdapter2 adapter = (unnamed.CourseScheduleAdapter2) ((android.widget.HeaderViewListAdapter) ((com.galravo.enjoystudy.widget.PullListView) schedule.findViewById(R.id.fragment_couringlist_pullListView)).getAdapter()).getWrappedAdapter();
		com.galravo.enjoystudy.vo.CourseVO course = (com.galravo.enjoystudy.vo.CourseVO) adapter.getItem(0);
		course.status = 5;
		course.courseTimeLen = 1;
		course.timeClassBegin = 0;
		// With the lesson beginning at 0 and the server clock at 3,597,000 ms, 3,000 ms remain of
		// a 3,600,000 ms hour; localTime pins that server time to the wall clock now.
		course.serverTime = 3600000 - 3000;
		course.localTime = System.currentTimeMillis();
		adapter.notifyDataSetChanged();
		TestSupport.settle();
		// A countdown below ten seconds starts with 00:00:0.
		assertTrue(TestSupport.texts(schedule).contains("00:00:0"));
		return adapter;
	}

	/** A schedule closed during a lesson asks the server for nothing when the lesson's time runs out. */
	@Test
	public void aScheduleClosedDuringALessonStaysQuiet() throws Exception {
		org.robolectric.android.controller.ActivityController<CourseActivity> schedule = org.robolectric.Robolectric.buildActivity(CourseActivity.class).setup();
		TestSupport.settle();
		lessonInClass(schedule.get());
		// The screen is destroyed while the countdown still runs.
		schedule.pause().stop().destroy();
		int mark = TestSupport.mark();
		// Real sleep, since localTime came from the wall clock; 3000 ms carries the lesson past
		// its end.
		Thread.sleep(3000);
		TestSupport.settle();
		assertEquals("", TestSupport.requestsSince(mark));
	}

	/** A schedule row that stops being in class no longer counts down: the old lesson's end reloads nothing. */
	@Test
	public void aRowNoLongerInClassStopsCountingDown() throws Exception {
		CourseActivity schedule = TestSupport.start(CourseActivity.class, null);
		unnamed.CourseScheduleAdapter2 adapter = lessonInClass(schedule);
		((com.galravo.enjoystudy.vo.CourseVO) adapter.getItem(0)).status = 1;
		// Status 1 takes the row out of class before the countdown would end.
		adapter.notifyDataSetChanged();
		// Lets the rebind run before the wait starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int mark = TestSupport.mark();
		Thread.sleep(3000);
		TestSupport.settle();
		assertEquals("", TestSupport.requestsSince(mark));
		// The countdown text must also be gone from the screen.
		assertTrue(!TestSupport.texts(schedule).contains("00:00:0"));
	}
}
