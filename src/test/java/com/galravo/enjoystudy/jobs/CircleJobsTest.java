/*
 * Robolectric tests that drive the circle screens, the post feeds, post details, publishing,
 * long-post code scanning, topic pages and one user's post list the way a user would, then check
 * what went to the server, what the screen shows and which activity was started. Each test usually
 * takes a `TestSupport.mark()`, acts through clicks, touch events, popups or dialogs, and then
 * reads `TestSupport.requestsSince(mark)` for the requests sent in between. `setUp` resets
 * application-wide feed lists and the ringer before every test. `shown` lays the window out tall
 * so list rows below the fold exist as child views, and `post`, `tap` and `withText` find and
 * touch views in that layout. `serverData` edits the server's canned route data through reflection
 * and returns the earlier value, which the caller must put back in a `finally`.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.AlbumGridActivity;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.honey.DynamicActivity;
import com.galravo.enjoystudy.activity.honey.DynamicDetailActivity;
import com.galravo.enjoystudy.activity.honey.DynamicInputActivity;
import com.galravo.enjoystudy.activity.honey.DynamicListActivity;
import com.galravo.enjoystudy.activity.honey.DynamicTopicDetailActivity;
import com.galravo.enjoystudy.activity.honey.DynamicTopicListActivity;
import com.galravo.enjoystudy.activity.honey.HoneyDetailActivity;
import com.galravo.enjoystudy.activity.honey.HoneyTopicActivity;
import com.galravo.enjoystudy.activity.honey.NewHoneyInputActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.zxing.LongDynamicCaptureActivity;
import com.galravo.enjoystudy.zxing.LongDynamicCaptureSuccessActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Circle home, post feeds, interacting with and publishing posts, long posts, topics, one user's posts. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	/**
	 * Runs before every test, so a test never sees feed rows or a ringer mode left behind by an
	 * earlier one.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.checkCity();
		// the feeds keep their last list application-wide
		MyApplication.getInstance().dynamicList = null;
		// The backup is cleared along with the list, so neither can carry rows from an earlier
		// test into a feed opened here.
		MyApplication.getInstance().dynamicListBackup = null;
		// a silent phone: the scanner's beep player reads its sound through a file descriptor the JVM keeps closed
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/**
	 * A null intent gives null, so `assertEquals` fails with a readable message rather than a
	 * `NullPointerException`; an intent with no component still throws.
	 */
	private static String className(Intent i) {
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Fires the toolbar's right menu item as if it were tapped, then settles so callers check the
	 * state after the tap's effects.
	 */
	private static void tapNaviRight(Activity a) {
		((Toolbar) a.findViewById(R.id.naviBar)).getMenu().performIdentifierAction(R.id.navi_right, 0);
		TestSupport.settle();
	}

	/** The view in the tree whose text is exactly the given one. */
	private static View withText(View v, String text) {
		// Depth-first search in child order that returns the first exact match, so asking for "赞"
		// never matches a view reading "取消赞".
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger's tap on the middle of the view where the laid-out screen shows it. */
	private static void tap(Activity a, View v) {
		// The screen is laid out first so that location and size are real; on an unlaid view both
		// are zero and the touch would land at the window's corner.
		shown(a);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Example: a view at (100, 200) that is 300×80 is tapped at (250, 240).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View d = a.getWindow().getDecorView();
		// The touch goes to the decor view so normal touch routing picks the target, and listeners
		// that react only to real touches fire. The up event comes 50 ms after the down at the
		// same point, so it counts as a plain click with no movement or long press.
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.settle();
	}

	/**
	 * Robolectric's record of the popup shown most recently anywhere in the application.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The screen's texts, laid out tall enough for every row of its lists. */
	private static String shown(Activity a) {
		View d = a.getWindow().getDecorView();
		// The window is exactly 1080 wide and 8000 tall. A list creates child rows only for the
		// height it has, so a tall window makes rows that would sit off-screen exist and get
		// measured, and their texts count as shown.
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 8000);
		return TestSupport.texts(a);
	}

	/** The row of a feed that shows the given text (the first post row for null). */
	private static View post(Activity a, String text) {
		shown(a);
		// Rows are searched in the inner `ListView` of the pull-to-refresh wrapper, in child
		// order.
		ListView lv = ((PullListView) a.findViewById(R.id.lv_dynamic)).mPullListView;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Only rows that hold a `raiv_head` avatar count as posts, so headers and the
			// load-more footer are skipped. With a null text, the first such row is returned.
			if (row.findViewById(R.id.raiv_head) != null && (text == null || withText(row, text) != null)) return row;
		}
		// Fails the test, naming the text it looked for.
		throw new AssertionError("no post shown: " + text);
	}

	/**
	 * Collects every broadcast of the given action on the application context from now on. Callers
	 * must register before the step that sends; the returned list fills as broadcasts arrive.
	 */
	private static List<Intent> broadcasts(String action) {
		final List<Intent> got = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** Sets what the stand-in server answers for a path's data field, returning the old value. */
	private static Object serverData(String path, String field, Object value) throws Exception {
		// Walks private fields by reflection: the server object's `api`, then that object's
		// `routes` JSONObject, then `path` → `data` → `field`. The old value comes from `opt`, so
		// an absent field gives back null.
		Field api = TestSupport.server().getClass().getDeclaredField("api");
		api.setAccessible(true);
		Object a = api.get(TestSupport.server());
		Field routes = a.getClass().getDeclaredField("routes");
		routes.setAccessible(true);
		JSONObject data = ((JSONObject) routes.get(a)).getJSONObject(path).getJSONObject("data");
		Object old = data.opt(field);
		data.put(field, value);
		return old;
	}

	/** Back to 首页 and to 圈子 again: the modules with a red point, and the tab's (or ""). */
	private static String circleMarks(MainFrameTabActivity main) {
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(0);
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		TestSupport.settle();
		// Marked module names are joined in the fixed order 学习圈 then 老师动态; with only the student
		// feed marked the result is "学习圈", and with none it is "".
		String marks = "";
		for (String module : new String[] { "学习圈", "老师动态" }) {
			// The module's container sits two levels above its label, and that container holds the
			// `imgNew` mark.
			View m = (View) withText(main.getWindow().getDecorView(), module).getParent().getParent();
			if (m.findViewById(R.id.imgNew).getVisibility() == View.VISIBLE) marks += module;
		}
		// The tab's red point must be visible exactly when at least one module is marked.
		assertEquals(!marks.isEmpty(), main.findViewById(R.id.iv_circle_red_point).getVisibility() == View.VISIBLE);
		return marks;
	}

	@Test
	public void circleHomeShowsModulesAndOpensTheFeeds() {
		// the teacher feed was just visited, the student feed three hours ago: a student has posted since
		String now = String.valueOf(System.currentTimeMillis()), before = String.valueOf(System.currentTimeMillis() - 3 * 3600000L);
		PrefsUtils.putCircleString(RuntimeEnvironment.getApplication(), "time_stamp_3", now);
		PrefsUtils.putCircleString(RuntimeEnvironment.getApplication(), "time_stamp_1", before);
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, null);
		int mark = TestSupport.mark();
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(2);
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// The home request must carry the earlier stored time, so the server is asked about posts
		// since that visit.
		assertTrue(sent, sent.contains("/v3/circle/index/home") && sent.contains(before));
		String shown = TestSupport.texts(main);
		assertTrue(shown, shown.contains("学习圈") && shown.contains("老师动态"));
		View redPoint = main.findViewById(R.id.iv_circle_red_point);
		assertEquals(View.VISIBLE, redPoint.getVisibility());
		View teachers = (View) withText(main.getWindow().getDecorView(), "老师动态").getParent().getParent();
		View students = (View) withText(main.getWindow().getDecorView(), "学习圈").getParent().getParent();
		assertEquals(View.GONE, teachers.findViewById(R.id.imgNew).getVisibility());
		assertEquals(View.VISIBLE, students.findViewById(R.id.imgNew).getVisibility());

		// Opening the teacher feed leaves the tab's red point on, because the student module is
		// still marked.
		teachers.performClick();
		Intent feed = TestSupport.nextStarted(main);
		assertEquals(DynamicActivity.class.getName(), className(feed));
		assertEquals(0, feed.getIntExtra("dynamicType", -1));
		assertEquals(View.VISIBLE, redPoint.getVisibility());

		// the student feed module is the only one with a red point: visiting it clears the tab's
		students.performClick();
		Intent studentFeed = TestSupport.nextStarted(main);
		// The student feed opens with type 1 where the teacher feed used 0, and visiting it turns
		// the tab's point off.
		assertEquals(1, studentFeed.getIntExtra("dynamicType", -1));
		assertEquals(View.GONE, redPoint.getVisibility());

		// both feeds seen, the marks stay off until a student posts again: then only 学习圈's and the tab's
		TestSupport.start(DynamicActivity.class, feed);
		TestSupport.start(DynamicActivity.class, studentFeed);
		assertEquals("", circleMarks(main));
		TestSupport.post("/v3/find/savethreadpost", "{\"userid\":\"10001\",\"content\":\"明天一起去图书馆\"}");
		assertEquals("学习圈", circleMarks(main));
	}

	@Test
	public void feedsListPostsOfTeachersAndStudents() {
		// The post is saved before the feed opens, so the first page load already includes it.
		TestSupport.post("/v3/find/savethreadpost", "{\"userid\":\"10001\",\"content\":\"明天一起去图书馆\"}");
		int mark = TestSupport.mark();
		DynamicActivity students = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 1));
		String sent = TestSupport.requestsSince(mark);
		// Ampersands on both sides make the check match the exact `type` parameter and not, for
		// example, `type=10`.
		assertTrue(sent, sent.contains("/v3/find/feedlistv4") && sent.contains("&type=1&"));
		String shown = shown(students);
		// The student feed shows student posts but not the teacher's lesson text.
		assertTrue(shown, shown.contains("明天一起去图书馆") && shown.contains("这道几何题怎么做？") && !shown.contains("三角形全等"));
		// someone else's post offers no delete
		assertEquals(View.GONE, post(students, "李小明").findViewById(R.id.tv_delete).getVisibility());

		mark = TestSupport.mark();
		DynamicActivity teachers = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 0));
		assertTrue(TestSupport.requestsSince(mark).contains("&type=0&"));
		shown = shown(teachers);
		// The teacher feed shows the lesson post but not the student post made above.
		assertTrue(shown, shown.contains("今天讲了三角形全等的五种判定方法。") && !shown.contains("明天一起去图书馆"));
	}

	@Test
	public void feedPagesLoadWhenScrolledToTheEnd() {
		// Four posts, "第1条" to "第4条", are saved in that order, with "第4条" the newest.
		for (int i = 1; i <= 4; i++) TestSupport.post("/v3/find/savethreadpost", "{\"content\":\"第" + i + "条\"}");
		DynamicActivity feed = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 1));
		String page1 = shown(feed);
		// The first page holds the newest post and a "加载更多" footer, while the oldest post is left
		// for a later page.
		assertTrue(page1, page1.contains("第4条") && page1.contains("加载更多") && !page1.contains("第1条"));

		ListView lv = ((PullListView) feed.findViewById(R.id.lv_dynamic)).mPullListView;
		// The last row is selected, and the window is laid out only 400 tall so the visible part
		// of the list ends at its footer.
		lv.setSelection(lv.getCount() - 1);
		View d = feed.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 1080, 400);
		int mark = TestSupport.mark();
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.settle();
		// The second page request must carry `p=2`, and after it loads the oldest post is shown.
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("&p=2&"));
		assertTrue(shown(feed).contains("第1条"));
	}

	@Test
	public void postingNeedsTheServersPermissionElseChooseATeacher() throws Exception {
		TestSupport.login();
		// Registered before anything is tapped, so the broadcast sent on denial is caught.
		List<Intent> choose = broadcasts("action.maintab.choose");
		// A status of 0 makes the permission check refuse; the `finally` puts the earlier status
		// back so later tests are unaffected.
		Object was = serverData("/v3/find/checkstudentpostpermission", "status", 0);
		try {
			DynamicActivity feed = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 1));
			int mark = TestSupport.mark();
			tapNaviRight(feed);
			assertTrue(TestSupport.requestsSince(mark).contains("/v3/find/checkstudentpostpermission"));
			// The refusal popup's button asks the main screen to switch to tab 0 and closes the
			// feed.
			latestPopup().getContentView().findViewById(R.id.tv_button).performClick();
			TestSupport.settle();
			assertEquals(1, choose.size());
			assertEquals(0, choose.get(0).getIntExtra("tabIndex", -1));
			assertTrue(feed.isFinishing());
		} finally {
			serverData("/v3/find/checkstudentpostpermission", "status", was);
		}
		// With the permission answer back as before, the same tap opens the post editor.
		DynamicActivity feed = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 1));
		tapNaviRight(feed);
		assertEquals(DynamicInputActivity.class.getName(), className(TestSupport.nextStarted(feed)));
	}

	@Test
	public void aUserWithoutPostsSeesTheEmptyView() {
		DynamicListActivity list = TestSupport.start(DynamicListActivity.class,
				new Intent().putExtra("dynamicType", 1).putExtra("studentId", 10002L).putExtra("canPublish", false));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_network_connection_error_empty_view).getVisibility());
		assertTrue(shown(list).contains("还没有动态"));
	}

	@Test
	public void aPostIsLikedCommentedAndRepliedTo() {
		TestSupport.login();
		// the name shown is the user's as it is now
		TestSupport.post("/v3/student/user/savestudentinfov4", "{\"userid\":\"10001\",\"saveType\":\"studentName\",\"saveValue\":\"李晓明\"}");
		DynamicDetailActivity detail = TestSupport.start(DynamicDetailActivity.class, new Intent().putExtra("threadId", 1001L).putExtra("dynamicType", 0));
		assertTrue(TestSupport.texts(detail).contains("谢谢老师！"));

		int mark = TestSupport.mark();
		// The more button is reached through a real touch, which opens the popup offering "赞".
		tap(detail, detail.findViewById(R.id.iv_more));
		withText(latestPopup().getContentView(), "赞").performClick();
		TestSupport.settle();
		assertTrue(TestSupport.requestsSince(mark), TestSupport.requestsSince(mark).contains("/v3/find/savethreadup"));

		mark = TestSupport.mark();
		// A click on the surrounding layout opens the same popup; "评论" from it opens the message
		// box.
		detail.findViewById(R.id.rl_more).performClick();
		withText(latestPopup().getContentView(), "评论").performClick();
		((EditText) detail.findViewById(R.id.et_message)).setText("讲得真清楚");
		detail.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/find/savethreadcomment") && sent.contains("讲得真清楚"));
		// The sent comment appears in the detail without reloading it.
		assertTrue(TestSupport.texts(detail).contains("讲得真清楚"));

		// a tap on someone else's comment answers it
		mark = TestSupport.mark();
		// Tapping a comment row by its exact "name：text" opens a reply to that comment.
		withText(detail.findViewById(R.id.ll_comment), "赵小红：谢谢老师！").performClick();
		((EditText) detail.findViewById(R.id.et_message)).setText("同意");
		detail.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		sent = TestSupport.requestsSince(mark);
		// The reply request must carry `quoteCommentID` and 1051.
		assertTrue(sent, sent.contains("quoteCommentID") && sent.contains("1051"));

		// reopened, the post keeps my like and my comment, in its detail and in the feed
		detail = TestSupport.start(DynamicDetailActivity.class, new Intent().putExtra("threadId", 1001L).putExtra("dynamicType", 0));
		String again = shown(detail);
		assertTrue(again, again.contains("李晓明") && again.contains("讲得真清楚"));
		tap(detail, detail.findViewById(R.id.iv_more));
		// After liking, the popup offers "取消赞" in place of "赞".
		assertNotNull(withText(latestPopup().getContentView(), "取消赞"));
		View row = post(TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 0)), null);
		// In the feed, the liker list and the comment row show the user's current name.
		assertTrue(((TextView) row.findViewById(R.id.tv_up_user_list)).getText().toString().contains("李晓明"));
		assertNotNull(withText(row, "李晓明：讲得真清楚"));
	}

	@Test
	public void aPostIsPublishedWithAPictureFromTheAlbum() throws Exception {
		TestSupport.login();
		TestSupport.post("/v3/student/user/savestudentinfov4", "{\"userid\":\"10001\",\"saveType\":\"studentName\",\"saveValue\":\"李晓明\"}");
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album1.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 120×90 PNG is written into the app's files directory to serve as the album photo.
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaJobsTest.Gallery.files.add(photo.getAbsolutePath());
		// The photo's path is added to the media provider's file list, and the provider is created
		// under the "media" authority so album queries find the photo.
		Robolectric.buildContentProvider(MediaJobsTest.Gallery.class).create("media");
		DynamicInputActivity input = TestSupport.start(DynamicInputActivity.class, new Intent().putExtra("isDynamicTopic", false));
		List<Intent> refresh = broadcasts("refreshDynamicHomepage");
		input.findViewById(R.id.rl_btn_image).performClick();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(options).clickOnItem(Arrays.asList(shadowOf(options).getItems()).indexOf("从相册选择"));
		// The album screen is started with a copy of the intent the editor started for a result.
		AlbumGridActivity album = TestSupport.start(AlbumGridActivity.class, new Intent(shadowOf(input).getNextStartedActivityForResult().intent));

		// the photo tapped in the grid is chosen: ticked, in the strip, counted on the button
		shown(album);
		GridView grid = (GridView) album.findViewById(R.id.gridView);
		// Taps the first grid cell, which is the only photo.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shown(album);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selectview).getVisibility());
		assertEquals(1, ((ViewGroup) album.findViewById(R.id.selectLayout)).getChildCount());
		// The done button counts one chosen picture, "(1/9)"; tapping it returns the choice to the
		// editor.
		withText(album.getWindow().getDecorView(), "完成(1/9)").performClick();
		TestSupport.settle();

		((EditText) input.findViewById(R.id.et)).setText("今天背了五十个单词");
		int mark = TestSupport.mark();
		tapNaviRight(input);
		// the picture is compressed and uploaded on worker threads before the post goes out
		for (int i = 0; i < 20 && !TestSupport.requestsSince(mark).contains("/v3/find/savethreadpost"); i++) TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/find/savethreadpost") && sent.contains("今天背了五十个单词"));
		assertTrue(input.isFinishing());
		// Publishing must also broadcast `refreshDynamicHomepage`.
		assertFalse(refresh.isEmpty());

		// the feed shows the post with its picture, which opens the photo viewer
		DynamicActivity feed = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 1));
		View row = post(feed, null);
		assertTrue(shown(feed), withText(row, "今天背了五十个单词") != null && withText(row, "李晓明") != null);
		ViewGroup pictures = (ViewGroup) row.findViewById(R.id.albl_dynamic_img);
		// The post row holds exactly one picture view, and tapping it opens the photo viewer.
		assertEquals(1, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		assertEquals(PhotoViewActivity.class.getName(), className(TestSupport.nextStarted(feed)));
	}

	@Test
	public void aLongPostIsStartedFromAPcByScanningItsCode() {
		TestSupport.login();
		DynamicInputActivity input = TestSupport.start(DynamicInputActivity.class, new Intent());
		input.findViewById(R.id.rl_btn_long_dynamic).performClick();
		Intent scan = TestSupport.nextStarted(input);
		assertEquals(LongDynamicCaptureActivity.class.getName(), className(scan));

		LongDynamicCaptureActivity capture = TestSupport.start(LongDynamicCaptureActivity.class, scan);
		int mark = TestSupport.mark();
		// The decode result is fed straight to the handler, skipping the camera, as if this QR
		// text had been scanned.
		capture.handleDecode(new Result("ent:pc-session-7", null, null, BarcodeFormat.QR_CODE), null);
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// A code in this form must start the PC login request carrying the scanned text.
		assertTrue(sent, sent.contains("/v3/teacher/user/qrcodelogin") && sent.contains("ent:pc-session-7"));
		Intent success = TestSupport.nextStarted(capture);
		assertEquals(LongDynamicCaptureSuccessActivity.class.getName(), className(success));

		// leaving the success page shows my own posts
		LongDynamicCaptureSuccessActivity done = TestSupport.start(LongDynamicCaptureSuccessActivity.class, success);
		done.onBackPressed();
		Intent mine = TestSupport.nextStarted(done);
		assertEquals(DynamicListActivity.class.getName(), className(mine));
		// Going back from the success page opens the signed-in user's own post list, for user
		// 10001.
		assertEquals(10001L, mine.getLongExtra("studentId", 0));
	}

	@Test
	public void aCodeThatIsNotAPcLoginIsRefused() {
		LongDynamicCaptureActivity capture = TestSupport.start(LongDynamicCaptureActivity.class, new Intent().putExtra("studentId", 10001L));
		int mark = TestSupport.mark();
		// A code not in the PC-login form must send no login request and show the "无法识别，请重试"
		// dialog.
		capture.handleDecode(new Result("http://127.0.0.1/other", null, null, BarcodeFormat.QR_CODE), null);
		TestSupport.settle();
		assertFalse(TestSupport.requestsSince(mark).contains("qrcodelogin"));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertNotNull(withText(shown.getWindow().getDecorView(), "无法识别，请重试"));
	}

	@Test
	public void topicsAreListedAndOpened() {
		TestSupport.login();
		DynamicActivity feed = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 1));
		View first = post(feed, null);
		first.findViewById(R.id.rl_past_dynamic_topic_list).performClick();
		Intent list = TestSupport.nextStarted(feed);
		assertEquals(DynamicTopicListActivity.class.getName(), className(list));
		int mark = TestSupport.mark();
		DynamicTopicListActivity topics = TestSupport.start(DynamicTopicListActivity.class, list);
		assertTrue(TestSupport.requestsSince(mark).contains("/v3/find/pasttopiclist"));
		assertTrue(shown(topics).contains("说出你的难题"));
		// a tap on a topic's picture opens it
		ListView lv = ((PullListView) topics.findViewById(R.id.lv_dynamic_topic)).mPullListView;
		View cover = null;
		// Takes the first row that has a cover image; the loop stops as soon as one is found.
		for (int i = 0; cover == null && i < lv.getChildCount(); i++) cover = lv.getChildAt(i).findViewById(R.id.riv_image);
		// Tapped by touch because the cover is what reacts, not the row.
		tap(topics, cover);
		assertEquals(DynamicTopicDetailActivity.class.getName(), className(TestSupport.nextStarted(topics)));

		// The feed's first row is still usable after other activities were started, so its topic
		// link is clicked next.
		first.findViewById(R.id.rl_dynamic_topic).performClick();
		Intent detail = TestSupport.nextStarted(feed);
		assertEquals(DynamicTopicDetailActivity.class.getName(), className(detail));
		mark = TestSupport.mark();
		DynamicTopicDetailActivity topic = TestSupport.start(DynamicTopicDetailActivity.class, detail);
		String sent = TestSupport.requestsSince(mark);
		// The topic detail request must carry 1201.
		assertTrue(sent, sent.contains("/v3/find/topicdetail") && sent.contains("1201"));
		assertTrue(shown(topic), shown(topic).contains("今天讲了三角形全等的五种判定方法。"));

		// a post made from the topic is shown in it
		tapNaviRight(topic);
		DynamicInputActivity input = TestSupport.start(DynamicInputActivity.class, TestSupport.nextStarted(topic));
		((EditText) input.findViewById(R.id.et)).setText("我的复习计划");
		tapNaviRight(input);
		// A post saved from the topic's editor appears in the topic's list without reopening it.
		assertTrue(shown(topic), shown(topic).contains("我的复习计划"));
	}

	@Test
	public void oneUsersPostsIncludingMyOwn() {
		// a teacher's, as the teacher page opens them
		int mark = TestSupport.mark();
		DynamicListActivity his = TestSupport.start(DynamicListActivity.class,
				new Intent().putExtra("dynamicType", 0).putExtra("teacherId", 202L).putExtra("canPublish", false));
		String sent = TestSupport.requestsSince(mark);
		// A teacher's list must use the `threadlist?` endpoint with `teacherID=202`; the name
		// header shows that teacher.
		assertTrue(sent, sent.contains("/v3/find/threadlist?") && sent.contains("teacherID=202"));
		assertTrue(shown(his), shown(his).contains("背单词"));
		assertEquals("张伟", ((TextView) his.findViewById(R.id.tv_name)).getText().toString());
		// Someone else's post offers no delete.
		assertEquals(View.GONE, post(his, null).findViewById(R.id.tv_delete).getVisibility());

		// mine, as the Me tab opens it
		TestSupport.login();
		mark = TestSupport.mark();
		DynamicListActivity mine = TestSupport.start(DynamicListActivity.class,
				new Intent().putExtra("dynamicType", 1).putExtra("studentId", 10001L).putExtra("canPublish", true));
		sent = TestSupport.requestsSince(mark);
		// The user's own list must use the student endpoint and carry the id 10001.
		assertTrue(sent, sent.contains("/v3/find/threadliststudent") && sent.contains("10001"));
		String shown = shown(mine);
		// Only the user's own posts are listed here: no teacher posts and no lesson text.
		assertTrue(shown, withText(post(mine, null), "李小明") != null && !shown.contains("背单词") && !shown.contains("三角形全等"));
		// The user's own post offers delete.
		assertEquals(View.VISIBLE, post(mine, null).findViewById(R.id.tv_delete).getVisibility());
	}

	@Test
	public void aFeedCommentAfterAnUnsentReplyQuotesNothing() {
		TestSupport.login();
		DynamicActivity feed = TestSupport.start(DynamicActivity.class, new Intent().putExtra("dynamicType", 0));
		View row = post(feed, "赵小红：谢谢老师！");
		// Tapping a comment opens a reply to it, which is then left unsent.
		withText(row, "赵小红：谢谢老师！").performClick();
		TestSupport.settle();
		// the reply is left unsent; a plain comment on the post follows
		tap(feed, row.findViewById(R.id.rl_more));
		withText(latestPopup().getContentView(), "评论").performClick();
		int mark = TestSupport.mark();
		((EditText) feed.findViewById(R.id.et_message)).setText("加油");
		feed.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		String sent = TestSupport.requestsSince(mark);
		// The later plain comment must not quote the abandoned reply's comment.
		assertTrue(sent, sent.contains("/v3/find/savethreadcomment") && !sent.contains("quoteCommentID"));
	}

	@Test
	public void aBlankCommentIsNotPosted() {
		TestSupport.login();
		DynamicDetailActivity detail = TestSupport.start(DynamicDetailActivity.class, new Intent().putExtra("threadId", 1001L).putExtra("dynamicType", 0));
		detail.findViewById(R.id.rl_more).performClick();
		withText(latestPopup().getContentView(), "评论").performClick();
		int mark = TestSupport.mark();
		((EditText) detail.findViewById(R.id.et_message)).setText("   ");
		detail.findViewById(R.id.btn_send).performClick();
		TestSupport.settle();
		// A comment of spaces only must not be sent.
		assertFalse(TestSupport.requestsSince(mark).contains("/v3/find/savethreadcomment"));
	}

	/** On a device before Android 13 an edit of the shown post that another app broadcasts is not shown; the app's own edit is. */
	@Test
	public void anEditFromAnotherAppDoesNotReplaceTheShownPost() throws Exception {
		HoneyDetailActivity detail = TestSupport.beforeAndroid13(() -> TestSupport.start(HoneyDetailActivity.class,
				new Intent().putExtra("honeyID", 1102L).putExtra("threadID", 1003L)));
		assertTrue(shown(detail).contains("这道几何题怎么做？"));
		HoneyVO edit = new HoneyVO();
		edit.content = "改过的题目";
		// Only the content and an empty picture list are set on the edit.
		edit.picList = new ArrayList<String>();
		Intent edited = new Intent("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity").putExtra("hvo", edit);
		// The broadcast comes from another app first, and the post must still show its old text.
		TestSupport.broadcastFromOtherApp(edited);
		assertTrue(shown(detail).contains("这道几何题怎么做？"));
		// The same intent sent by the app itself replaces the shown text.
		detail.sendBroadcast(edited);
		TestSupport.settle();
		String shown = shown(detail);
		assertTrue(shown, shown.contains("改过的题目") && !shown.contains("这道几何题怎么做？"));
	}

	/** A topic's post that another app broadcasts as changed keeps its text; the app's own change is shown. */
	@Test
	public void aChangeFromAnotherAppDoesNotReplaceAPostInTheTopic() throws Exception {
		HoneyTopicActivity topic = TestSupport.start(HoneyTopicActivity.class, new Intent().putExtra("tagID", 1102L));
		assertTrue(shown(topic).contains("这道几何题怎么做？"));
		Intent changed = new Intent("datachange").putExtra("threadID", 1003L).putExtra("content", "改过的题目");
		// A change sent from another app leaves the post's text as it was.
		TestSupport.broadcastFromOtherApp(changed);
		assertTrue(shown(topic).contains("这道几何题怎么做？"));
		// The app's own broadcast of the same change is applied.
		topic.sendBroadcast(changed);
		TestSupport.settle();
		String shown = shown(topic);
		assertTrue(shown, shown.contains("改过的题目") && !shown.contains("这道几何题怎么做？"));
	}

	/** A post made from a tag's page goes out under that tag and is shown there. */
	@Test
	public void aPostFromATagIsShownUnderIt() {
		TestSupport.login();
		HoneyTopicActivity topic = TestSupport.start(HoneyTopicActivity.class, new Intent().putExtra("tagID", 1102L));
		tapNaviRight(topic);
		Intent next = TestSupport.nextStarted(topic);
		// The tag page's right button opens the honey post editor.
		assertEquals(NewHoneyInputActivity.class.getName(), className(next));
		NewHoneyInputActivity input = TestSupport.start(NewHoneyInputActivity.class, next);
		((EditText) input.findViewById(R.id.editInput)).setText("这题要画辅助线");
		tapNaviRight(input);
		// The new post appears on the tag's page.
		assertTrue(shown(topic), shown(topic).contains("这题要画辅助线"));
	}

	@Test
	public void aPostsNewPictureThatIsGoneBeforePublishingSaysSo() throws Exception {
		TestSupport.login();
		HoneyDetailActivity detail = TestSupport.start(HoneyDetailActivity.class, new Intent().putExtra("honeyID", 1102L).putExtra("threadID", 1003L));
		// The right-button handler is called directly, which opens the editor for this post.
		detail.onRightNaviBtnClick(null);
		NewHoneyInputActivity input = TestSupport.start(NewHoneyInputActivity.class, TestSupport.nextStarted(detail));
		input.findViewById(1193046).performClick();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the "拍照" option from the picture dialog.
		shadowOf(options).clickOnItem(Arrays.asList(shadowOf(options).getItems()).indexOf("拍照"));
		Intent camera = shadowOf(input).getNextStartedActivityForResult().intent;
		// The camera intent names the file the picture should be written to; the test writes a PNG
		// there itself.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering RESULT_OK adds the file as the post's new picture.
		shadowOf(input).receiveResult(camera, Activity.RESULT_OK, null);
		// the new picture is deleted from the phone before the post goes out
		photo.delete();
		int mark = TestSupport.mark();
		tapNaviRight(input);
		// Settles up to five times until the "上传失败" toast appears.
		for (int i = 0; i < 5 && !ShadowToast.showedToast("上传失败"); i++) TestSupport.settle();
		assertTrue(ShadowToast.showedToast("上传失败"));
		assertFalse(TestSupport.requestsSince(mark).contains("/v3/find/savethreadedit"));
		// No edit request goes out, and the editor stays open so the user can retry.
		assertFalse(input.isFinishing());
	}
}
