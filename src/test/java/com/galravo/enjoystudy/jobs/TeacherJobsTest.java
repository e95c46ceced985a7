/*
 * Robolectric tests of the teacher screens. Each test starts activities through TestSupport, acts
 * on views, and checks two things: request text recorded since a TestSupport.mark(), and texts
 * gathered from visible views. Helpers rebuild list rows from adapters to find and tap rows by
 * their text. follow reads the intent a screen started and starts exactly that intent, so extras
 * pass from screen to screen as in the app. Results of child screens are fed back with
 * receiveResult, and popups and dialogs are reached through Robolectric's latest-shown shadows.
 */
package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.VideoViewActivity;
import com.galravo.enjoystudy.activity.StudentAllCommentActivity;
import com.galravo.enjoystudy.activity.mine.MyAttentionActivity;
import com.galravo.enjoystudy.activity.message.GroupIntroActivity;
import com.galravo.enjoystudy.activity.message.NewChatEntryActivity;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import com.galravo.enjoystudy.activity.teacher.GroupTalkActivity;
import com.galravo.enjoystudy.activity.teacher.MyTeacherRecommendActivity;
import com.galravo.enjoystudy.activity.teacher.PersonalIntroductionsActivity;
import com.galravo.enjoystudy.activity.teacher.SearchO2oAndCourseTeacherActivity;
import com.galravo.enjoystudy.activity.teacher.SendSilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherCommentActivity;
import com.galravo.enjoystudy.activity.teacher.NewTeacherListActivity;
import com.galravo.enjoystudy.activity.teacher.PopularityRankListActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew_v411;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.widget.PullListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Teachers. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

	/**
	 * Checks each expected text separately as a substring, so their order is not checked. The
	 * failure message carries the whole shown text.
	 */
	private static void assertShows(Activity a, String... texts) {
		String shown = TestSupport.texts(a);
		for (String t : texts) assertTrue(t + " in " + shown, shown.contains(t));
	}

	/**
	 * Parts can be paths, query pairs such as "teacherID=201" or JSON fragments such as
	 * "\"saveType\":0". Each is searched anywhere in the requests made since the mark.
	 */
	private static void assertSent(int mark, String... parts) {
		String sent = TestSupport.requestsSince(mark);
		for (String p : parts) assertTrue(p + " in " + sent, sent.contains(p));
	}

	/** Starts the screen the given one opened last, checking its class. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Starting the very intent that was recorded keeps its extras, such as teacherId or
		// subjectId, for the new screen.
		Intent open = TestSupport.nextStarted(from);
		assertEquals(type.getName(), open.getComponent().getClassName());
		return TestSupport.start(type, open);
	}

	/**
	 * id is a long, so the extra is stored as a long even when a caller passes an int such as 201.
	 * This matches the 201L used by tests that build the intent themselves.
	 */
	private static Activity teacherPage(long id) {
		return TestSupport.start(TeacherDetailActivityNew_v411.class, new Intent().putExtra("teacherId", id));
	}

	/**
	 * settle runs after every click, so the following assertions see the screen after the click's
	 * follow-up work.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	/**
	 * Sets the text directly, without key events. The cast fails if the id is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The shown texts of a view and its children. */
	private static String texts(View v) {
		// Hidden views add nothing, and neither do their children, so text in a GONE or INVISIBLE
		// subtree cannot satisfy a check.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Each TextView's text (buttons and edit fields included) ends with a newline. A rank "1"
		// and a name "张伟" in separate TextViews therefore read "1\n张伟\n", which the ranking regex
		// relies on.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		// The instanceof test sits in the loop condition, so non-group views skip the loop.
		// Children are visited depth first, in layout order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A PullListView's inner ListView is its mPullListView field. Any other view is cast
		// directly and throws if it is not a ListView.
		return v instanceof PullListView ? ((PullListView) v).mPullListView : (ListView) v;
	}

	/** The texts of all the rows of the screen's list, in order. */
	private static String listed(Activity a, int id) {
		ListView lv = list(a, id);
		StringBuilder sb = new StringBuilder();
		// Rows are built from the adapter with a null convertView rather than read from the list's
		// children, so rows that are not laid out on screen are included too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(texts(lv.getAdapter().getView(i, null, lv)));
		return sb.toString();
	}

	/** The position of the list's row that shows the text. */
	private static int rowOf(ListView lv, String text) {
		// The first row whose texts contain the text wins, so a text shared by two rows selects
		// the earlier one.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text)) return i;
		}
		// fail throws, so -1 is returned only to satisfy the compiler.
		fail(text + " is not listed");
		return -1;
	}

	/** The row of the screen's list that shows the text. */
	private static View row(Activity a, int list, String text) {
		ListView lv = list(a, list);
		// The view is built anew by the adapter. Clicks on it reach the listeners that getView
		// sets, not a view the list is showing.
		return lv.getAdapter().getView(rowOf(lv, text), null, lv);
	}

	/** Taps the row showing the text, as a finger would: the row's own listener, else the list's. */
	private static void tapRow(Activity a, int list, String text) {
		ListView lv = list(a, list);
		int i = rowOf(lv, text);
		View row = lv.getAdapter().getView(i, null, lv);
		// performClick returns false when the row has no click listener. The list's item click
		// then fires with the position as both position and id.
		if (!row.performClick()) lv.performItemClick(row, i, i);
		TestSupport.settle();
	}

	/** Confirms the dialog shown last. */
	private static void confirm() {
		// Looks up btn_sure in the latest dialog. If no dialog has been shown, getLatestDialog
		// gives null and this line throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		TestSupport.settle();
	}

	@Test
	public void subjectGridOpensTheTeacherListOfThatSubject() throws Exception {
		TestSupport.checkCity();
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, null);
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.gl_subject);
		// The first cell of the subject grid is tapped. Its subject id is read back from the
		// started intent instead of being assumed.
		grid.getChildAt(0).performClick();
		Intent open = TestSupport.nextStarted(main);
		assertEquals(NewTeacherListActivity.class.getName(), open.getComponent().getClassName());

		int mark = TestSupport.mark();
		NewTeacherListActivity list = TestSupport.start(NewTeacherListActivity.class, open);
		// The expected subjectID comes from the intent's "subjectId" extra, so the check holds for
		// whichever subject sits first in the grid.
		assertSent(mark, "/v3/student/teacher/teacherlistone", "subjectID=" + open.getIntExtra("subjectId", -1), "p=1");
	}

	@Test
	public void teacherListShowsTheSubjectsOneToOneTeachers() {
		int mark = TestSupport.mark();
		NewTeacherListActivity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 2));
		// Opening the list for subject 2 sends both the filter request and the first-page request.
		assertSent(mark, "/v3/student/teacher/teacherlistfilter", "/v3/student/teacher/firstlist");
		assertShows(list, "王芳", "为你找到以下老师", "1位一对一老师", "2位班课老师");
	}

	@Test
	public void aSubjectWithoutTeachersShowsTheEmptyView() {
		NewTeacherListActivity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 99));
		// Subject 99 yields no teachers, so the empty text is shown in place of rows.
		assertShows(list, "当前科目下暂无老师");
	}

	@Test
	public void theRankingOpensFromHomeListsTheTopTeachersAndARowOpensTheTeacher() throws Exception {
		TestSupport.checkCity();
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, null);
		ListView home = (ListView) main.findViewById(R.id.lv_home);
		// The home list's last row holds the goods block whose rl_blockGoods opens the ranking.
		View shop = home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home);
		shop.findViewById(R.id.rl_blockGoods).performClick();
		int mark = TestSupport.mark();
		Activity rank = follow(main, PopularityRankListActivity.class);
		assertSent(mark, "/v3/student/teacher/studentcounttoplist", "type=1");
		// by the number of students, numbered from 1
		String ranked = listed(rank, R.id.lv);
		// (?s) lets .* cross newlines. The pattern requires rank 1 张伟, then 2 陈静, then 3 王芳, each
		// rank directly followed by its name on the next line.
		assertTrue(ranked, ranked.matches("(?s).*1\n张伟.*2\n陈静.*3\n王芳.*"));
		tapRow(rank, R.id.lv, "王芳");
		mark = TestSupport.mark();
		follow(rank, TeacherDetailActivityNew_v411.class);
		// The tapped 王芳 row leads to the detail request for teacherID=201.
		assertSent(mark, "/v3/student/teacher/detailv4", "teacherID=201");
	}

	@Test
	public void teacherDetailShowsProfileAndCourses() {
		int mark = TestSupport.mark();
		Activity detail = TestSupport.start(TeacherDetailActivityNew_v411.class, new Intent().putExtra("teacherId", 201L));
		assertSent(mark, "/v3/student/teacher/detailv4", "teacherID=201");
		assertShows(detail, "王芳", "初一数学暑期班", "擅长几何与函数。");
	}

	@Test
	public void followedTeachersAreListed() {
		TestSupport.login();
		int mark = TestSupport.mark();
		Activity follow = TestSupport.start(MyAttentionActivity.class, null);
		assertSent(mark, "/v3/student/teacher/followteacherList");
		assertShows(follow, "我关注的老师(2)", "王芳", "张伟");
	}

	@Test
	public void moreOnAReviewListsThatStudentsReviewsOfTheTeacher() {
		Activity all = TestSupport.start(TeacherCommentActivity.class, new Intent().putExtra("teacherId", 201L).putExtra("score", 4.9));
		// only a student with more reviews of this teacher gets "more"
		assertFalse(texts(row(all, R.id.lv_comment, "例题很多")).contains("查看更多"));
		row(all, R.id.lv_comment, "王老师讲课很清楚").findViewById(R.id.tv_showMore).performClick();
		int mark = TestSupport.mark();
		Activity reviews = follow(all, StudentAllCommentActivity.class);
		assertSent(mark, "/v3/student/teacher/stucommentlistv4", "studentID=10002", "teacherID=201");
		assertShows(reviews, "王老师讲课很清楚", "作业批改很细致");
	}

	@Test
	public void recommendationsOfATeacherAreListed() {
		int mark = TestSupport.mark();
		Activity rec = TestSupport.start(TeacherRecommendActivity.class,
				new Intent().putExtra("teacherId", 201L).putExtra("teacherName", "王芳"));
		assertSent(mark, "/v3/student/teacher/recommendlist", "teacherID=201");
		assertShows(rec, "王老师讲得清楚，推荐！");
	}

	@Test
	public void theChatsOrderItemListsTheGroupChatsOfATeacherWhoseCourseWasBought() {
		TestSupport.login();
		Activity page = teacherPage(201);
		click(page, R.id.ll_contactTeacher);
		ChatActivity chat = follow(page, ChatActivity.class);
		// The null view is passed straight to the right-button handler. It shows a popup whose
		// second child opens the teacher's group list, sent with contactID=201.
		chat.onRightNaviBtnClick(null);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu).getChildAt(1).performClick();
		int mark = TestSupport.mark();
		Activity groups = follow(chat, GroupTalkActivity.class);
		assertSent(mark, "/v3/message/contactsgrouplist", "contactID=201");
		assertShows(groups, "初一数学答疑群");
	}

	@Test
	public void searchSendsTheKeywordAndShowsTheMatchingTeacher() throws Exception {
		TestSupport.checkCity();
		Activity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 2));
		click(list, R.id.navi_right);
		SearchO2oAndCourseTeacherActivity search = follow(list, SearchO2oAndCourseTeacherActivity.class);
		type(search, R.id.et_searchContent, "王芳");
		int mark = TestSupport.mark();
		click(search, R.id.navi_right);
		// The keyword is sent URL-encoded: the UTF-8 bytes of 王芳, percent-encoded, give
		// %E7%8E%8B%E8%8A%B3.
		assertSent(mark, "/v3/student/teacher/listv4", "keyword=%E7%8E%8B%E8%8A%B3", "p=1");
		String shown = TestSupport.texts(search);
		// Both names are checked, so a result that still lists 张伟 fails even though 王芳 is present.
		assertTrue(shown, shown.contains("王芳") && !shown.contains("张伟"));
	}

	@Test
	public void filtersChosenOnTheTeacherListAreSent() throws Exception {
		Activity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 2));
		int mark = TestSupport.mark();
		click(list, R.id.rl_selectStar);
		choose(1);
		// Row 1 of the star popup sends filterLevel=1.
		assertSent(mark, "/v3/student/teacher/teacherlistone", "filterLevel=1");
		mark = TestSupport.mark();
		click(list, R.id.rl_selectSort);
		choose(1);
		// After the sort choice, filterLevel=1 must still be sent next to orderType=1, so earlier
		// filters persist across later ones.
		assertSent(mark, "filterLevel=1", "orderType=1");
		mark = TestSupport.mark();
		click(list, R.id.rl_selectScreen);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.albl_teacherSex)).getChildAt(1).performClick();
		popup.findViewById(R.id.tv_teacherFilterEnter).performClick();
		TestSupport.settle();
		// In the screening popup, the second sex option takes effect only once
		// tv_teacherFilterEnter is tapped.
		assertSent(mark, "filterSex=1");
	}

	/** Taps the row of the filter popup's list. */
	private static void choose(int row) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv);
		// Unlike tapRow, this tries no item-click fallback. The fresh row reacts only if the popup
		// adapter's getView puts a click listener on it.
		lv.getAdapter().getView(row, null, lv).performClick();
		TestSupport.settle();
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aTeacherFollowedFromHisPageIsListedAmongTheFollowed() {
		TestSupport.login();
		Activity page = teacherPage(203);
		assertShows(page, "关注Ta");
		int mark = TestSupport.mark();
		click(page, R.id.ll_attentionTeacher);
		// The follow is sent as JSON with contactID 203 and saveType 0.
		assertSent(mark, "/v3/message/savecontactsfollow", "\"contactID\":203", "\"saveType\":0");
		assertShows(page, "已关注");
		// A newly started page for 203 also shows 已关注, so the followed state outlives the first
		// page. The followed count rises from the 2 of followedTeachersAreListed to 3.
		assertShows(teacherPage(203), "已关注");
		assertShows(TestSupport.start(MyAttentionActivity.class, null), "我关注的老师(3)", "刘洋");
		assertShows(TestSupport.start(NewChatEntryActivity.class, null), "我关注的（3）");
	}

	@Test
	public void theTeacherPageOpensReviewsAndIntroduction() {
		Activity page = teacherPage(201);
		click(page, R.id.tv_showAllComment);
		int mark = TestSupport.mark();
		Activity reviews = follow(page, TeacherCommentActivity.class);
		assertSent(mark, "/v3/student/teacher/commentlistv4", "teacherID=201");
		assertShows(reviews, "王老师讲课很清楚");

		click(page, R.id.tv_showAllIntro);
		assertShows(follow(page, PersonalIntroductionsActivity.class), "擅长几何与函数。");

		// the second honour photo opens the viewer there; the video page plays the teacher's video
		((ViewGroup) page.findViewById(R.id.abl_introImageContainer)).getChildAt(1).performClick();
		Intent photo = TestSupport.nextStarted(page);
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// The second photo (child 1) opens the viewer at selectIndex 1.
		assertEquals(1, photo.getIntExtra("selectIndex", -1));
		ViewGroup pages = (ViewGroup) page.findViewById(R.id.vp_photo);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Only a page whose iv_video is visible is tapped, through its iv_real image.
			if (pages.getChildAt(i).findViewById(R.id.iv_video).getVisibility() == View.VISIBLE) pages.getChildAt(i).findViewById(R.id.iv_real).performClick();
		}
		Intent video = TestSupport.nextStarted(page);
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringExtra("url").endsWith("/video/t201.mp4"));
	}

	@Test
	public void aPennantIsOrderedAndGoesToPaymentAndAnUnpaidOneIsNotThanked() {
		TestSupport.login();
		Activity page = teacherPage(203);
		click(page, R.id.tv_showAllBanner);
		Intent open = TestSupport.nextStarted(page);
		SendSilkFlagActivity send = TestSupport.start(SendSilkFlagActivity.class, open);
		type(send, R.id.et_nickname, "小明");
		type(send, R.id.et_school, "一中");
		type(send, R.id.et_recommend_word, "谢谢老师");
		int mark = TestSupport.mark();
		click(send, R.id.btn_send_flag);
		assertSent(mark, "/v3/student/teacher/savebannersend", "\"teacherID\":203", "\"content\":\"谢谢老师\"");
		Intent pay = TestSupport.nextStarted(send);
		assertEquals(CoursePayActivity.class.getName(), pay.getComponent().getClassName());
		// A cancelled payment result shows no dialog and leaves the pennant form open.
		shadowOf(send).receiveResult(pay, Activity.RESULT_CANCELED, null);
		TestSupport.settle();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(send.isFinishing());

		// paid from the balance, the pennant joins the teacher's page
		Activity payment = TestSupport.start(CoursePayActivity.class, pay);
		click(payment, R.id.ll_payleave);
		click(payment, R.id.btn_pay);
		assertTrue(payment.isFinishing());
		shadowOf(send).receiveResult(pay, Activity.RESULT_OK, null);
		TestSupport.settle();
		// The confirmation dialog appears only after a paid result. Confirming it lets the page
		// receive RESULT_OK for the form's intent and reload, now showing 1 pennant with its text.
		confirm();
		shadowOf(page).receiveResult(open, Activity.RESULT_OK, null);
		TestSupport.settle();
		assertShows(page, "Ta获赠1面锦旗", "谢谢老师");
	}

	@Test
	public void aRecommendationIsSent() {
		TestSupport.login();
		Activity page = teacherPage(203);
		click(page, R.id.tv_showAllRecommend);
		Intent open = TestSupport.nextStarted(page);
		MyTeacherRecommendActivity form = TestSupport.start(MyTeacherRecommendActivity.class, open);
		type(form, R.id.et_school, "一中");
		type(form, R.id.et_phone_num, "13800000001");
		type(form, R.id.et_recommend_word, "讲得好");
		int mark = TestSupport.mark();
		click(form, R.id.btn_recommend);
		assertSent(mark, "/v3/student/teacher/saverecommend", "\"teacherID\":203", "\"content\":\"讲得好\"");
		// Confirming the dialog, then returning RESULT_OK to the page with the form's own intent,
		// makes the page show the new recommendation.
		confirm();
		shadowOf(page).receiveResult(open, Activity.RESULT_OK, null);
		TestSupport.settle();
		assertShows(page, "1名学生实名推荐Ta", "讲得好");
	}

	@Test
	public void joiningATeachersGroupOpensTheChatAndTheGroupThenShowsAsJoined() {
		TestSupport.login();
		Intent teacher = new Intent().putExtra("teacherId", 202L);
		Activity groups = TestSupport.start(GroupTalkActivity.class, teacher);
		tapRow(groups, R.id.pull_list_view, "初二物理群");
		Activity intro = follow(groups, GroupIntroActivity.class);
		assertShows(intro, "初二物理群");
		int mark = TestSupport.mark();
		((GroupIntroActivity) intro).onAddGroupClick(null);
		TestSupport.settle();
		// Joining sends groupID 703 with saveType "apply" and opens the group chat at once.
		assertSent(mark, "/v3/message/savegroupapply", "\"groupID\":703", "\"saveType\":\"apply\"");
		assertEquals(ChatActivity.class.getName(), TestSupport.nextStarted(intro).getComponent().getClassName());

		groups = TestSupport.start(GroupTalkActivity.class, teacher);
		// A newly started group list shows the group at 2 members. Tapping it then goes straight
		// to ChatActivity instead of the group introduction.
		assertTrue(texts(row(groups, R.id.pull_list_view, "初二物理群")).contains("2人"));
		tapRow(groups, R.id.pull_list_view, "初二物理群");
		assertEquals(ChatActivity.class.getName(), TestSupport.nextStarted(groups).getComponent().getClassName());
	}

	@Test
	public void aTeachersDynamicsReloadWhenAPostChanges() {
		Activity dynamics = TestSupport.start(com.galravo.enjoystudy.activity.teacher.TeacherDynamicActivity.class,
				new Intent().putExtra("teacherId", 201L).putExtra("teacherName", "王芳"));
		int mark = TestSupport.mark();
		// A "datachange" broadcast makes the dynamics screen request the thread list for
		// teacherID=201 again.
		dynamics.sendBroadcast(new Intent("datachange"));
		TestSupport.settle();
		assertSent(mark, "/v3/student/teacher/threadlist", "teacherID=201");
	}

	@Test
	public void filtersChosenOnARecreatedTeacherListAreSent() {
		TestSupport.server();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewTeacherListActivity.class).putExtra("type", 0).putExtra("subjectId", 2);
		// Built through Robolectric's ActivityController instead of TestSupport.start so that
		// recreate() is available. recreate() destroys the activity and builds a new one from its
		// saved state.
		org.robolectric.android.controller.ActivityController<NewTeacherListActivity> screen = org.robolectric.Robolectric.buildActivity(NewTeacherListActivity.class, open).setup();
		TestSupport.settle();
		// as after turning the device: the pages come back from the saved state
		screen.recreate();
		TestSupport.settle();
		int mark = TestSupport.mark();
		// screen.get() returns the recreated instance, whose star filter must still send
		// filterLevel=1.
		click(screen.get(), R.id.rl_selectStar);
		choose(1);
		assertSent(mark, "/v3/student/teacher/teacherlistone", "filterLevel=1");
	}

	@Test
	public void aLevelWithoutTeachersShowsTheServersButton() {
		com.galravo.enjoystudy.vo.TeacherFilterParam filter = new com.galravo.enjoystudy.vo.TeacherFilterParam();
		// A filter for subject 99 finds no teachers at that level, and the screen offers "查看全部".
		filter.subjectID = 99;
		Activity list = TestSupport.start(com.galravo.enjoystudy.activity.mine.TeacherListNewActivity.class,
				new Intent().putExtra("type", 0).putExtra("filter", filter));
		assertShows(list, "暂无老师", "查看全部");
	}

	/** A thread liked and unliked again before the first answer arrives ends up unliked. */
	@Test
	public void aThreadLikedAndUnlikedQuicklyEndsUnliked() {
		TestSupport.login();
		Activity dynamics = TestSupport.start(com.galravo.enjoystudy.activity.teacher.TeacherDynamicActivity.class,
				new Intent().putExtra("teacherId", 201L).putExtra("teacherName", "王芳"));
		ListView lv = list(dynamics, R.id.lv);
		// getChildAt counts header views first, so index getHeaderViewsCount() is the first
		// laid-out thread row.
		View more = lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.iv_more);
		int mark = TestSupport.mark();
		// Both taps on the popup's first item happen before settle, so the like and the unlike are
		// both sent before either answer is handled.
		for (int i = 0; i < 2; i++) {
			more.performClick();
			((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		}
		TestSupport.settle();
		// Splitting on the path gives one more piece than it occurs. For example, "a/x?1 b/x?2"
		// splits into "a", "?1 b" and "?2", and 3 - 1 = 2.
		assertEquals(2, TestSupport.requestsSince(mark).split("/v3/find/savethreadup").length - 1);
		String shown = TestSupport.texts(dynamics);
		assertTrue(shown, shown.contains("赵小红") && !shown.contains("李小明"));
	}

	@Test
	public void theCoursesOfATeacherWithoutACommentSummaryAreShown() {
		// teacher 204's course part carries no commentInfo
		assertShows(teacherPage(204), "语文1对1课程");
	}

	@Test
	public void theFilterShowsTheSortWhenTheOptionsHaveNoTeachMode() {
		// The shared static option list is trimmed before the screen starts, so the screen reads
		// options without teachMode.
		com.galravo.enjoystudy.base.MyApplication.teacherSelectItems.removeIf(item -> item.selectType.equals("teachMode"));
		Activity filter = TestSupport.start(com.galravo.enjoystudy.activity.mine.TeacherFilterActivity.class,
				new Intent().putExtra("filter", new com.galravo.enjoystudy.vo.TeacherFilterParam()));
		String shown = TestSupport.texts(filter);
		assertTrue(shown, shown.contains("默认排序") && !shown.contains("老师上门"));
	}

	/** The other teacher page lists each of the teacher's course reviews in its own row. */
	@Test
	public void theOtherTeacherPageShowsEachReview() {
		Activity page = TestSupport.start(com.galravo.enjoystudy.activity.teacher.TeacherDetailNewActivity.class,
				new Intent().putExtra("teacherId", 201L));
		assertShows(page, "王老师讲课很清楚", "作业批改很细致", "例题很多");
	}

	/** A reply to the teacher's post, sent after first tapping one of its comments, quotes no comment. */
	@Test
	public void aThreadReplyAfterTappingACommentQuotesNoComment() {
		TestSupport.login();
		Activity page = TestSupport.start(com.galravo.enjoystudy.activity.teacher.TeacherDetailNewActivity.class,
				new Intent().putExtra("teacherId", 201L));
		ViewGroup comments = (ViewGroup) page.findViewById(R.id.ll_comment);
		// Tapping the first comment comes before tv_messageCount and the send, and the sent
		// request must still carry no quoteCommentID.
		comments.getChildAt(0).performClick();
		click(page, R.id.tv_messageCount);
		type(page, R.id.et_message, "老师好");
		int mark = TestSupport.mark();
		click(page, R.id.btn_send);
		assertShows(page, "老师好");
		String sent = TestSupport.requestsSince(mark);
		assertTrue(sent, sent.contains("/v3/find/savethreadcomment") && !sent.contains("quoteCommentID"));
	}

	/** The teaching years label of the other teacher page opens the teaching years screen alone. */
	@Test
	public void theTeachingYearsLabelOpensTheTeachingYears() {
		com.galravo.enjoystudy.activity.teacher.TeacherDetailNewActivity page = TestSupport.start(
				com.galravo.enjoystudy.activity.teacher.TeacherDetailNewActivity.class, new Intent().putExtra("teacherId", 201L));
		// A bare TextView carrying only the id tv_teaching is passed to onClick, so the test
		// depends only on the handler choosing by view id.
		View label = new TextView(page);
		label.setId(R.id.tv_teaching);
		page.onClick(label);
		assertEquals(com.galravo.enjoystudy.activity.teacher.TeacheringYearsActivity.class.getName(),
				TestSupport.nextStarted(page).getComponent().getClassName());
	}

	/** A reply quoting a comment its writer has since deleted takes that comment off the teacher's post. */
	@Test
	public void aReplyQuotingADeletedCommentTakesItOffThePost() {
		TestSupport.login();
		Activity page = TestSupport.start(com.galravo.enjoystudy.activity.teacher.TeacherDetailNewActivity.class,
				new Intent().putExtra("teacherId", 201L));
		// The comment is deleted on the server after the page has loaded, so the page still shows
		// it when it is tapped and quoted. Sending the reply then shows the toast and removes
		// 谢谢老师！ from the post.
		TestSupport.post("/v3/find/threadcommentdelete", "{\"commentID\":1051}");
		((ViewGroup) page.findViewById(R.id.ll_comment)).getChildAt(0).performClick();
		type(page, R.id.et_message, "老师好");
		click(page, R.id.btn_send);
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("亲，引用评论已删除"));
		assertFalse(TestSupport.texts(page).contains("谢谢老师！"));
	}
}
