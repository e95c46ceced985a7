package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.StudentAllCommentActivity;
import com.galravo.enjoystudy.activity.mine.MyAttentionActivity;
import com.galravo.enjoystudy.activity.message.GroupIntroActivity;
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
import com.galravo.enjoystudy.vo.GroupTalkVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Area C: teachers. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

	private static void assertShows(Activity a, String... texts) {
		String shown = TestSupport.texts(a);
		for (String t : texts) assertTrue(t + " in " + shown, shown.contains(t));
	}

	private static void assertSent(int mark, String... parts) {
		String sent = TestSupport.requestsSince(mark);
		for (String p : parts) assertTrue(p + " in " + sent, sent.contains(p));
	}

	/** Starts the screen the given one opened last, checking its class. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent open = TestSupport.nextStarted(from);
		assertEquals(type.getName(), open.getComponent().getClassName());
		return TestSupport.start(type, open);
	}

	private static Activity teacherPage(long id) {
		return TestSupport.start(TeacherDetailActivityNew_v411.class, new Intent().putExtra("teacherId", id));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void subjectGridOpensTheTeacherListOfThatSubject() throws Exception {
		TestSupport.checkCity();
		MainFrameTabActivity main = TestSupport.start(MainFrameTabActivity.class, null);
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.gl_subject);
		grid.getChildAt(0).performClick();
		Intent open = TestSupport.nextStarted(main);
		assertEquals(NewTeacherListActivity.class.getName(), open.getComponent().getClassName());

		int mark = TestSupport.mark();
		NewTeacherListActivity list = TestSupport.start(NewTeacherListActivity.class, open);
		assertSent(mark, "/v3/student/teacher/teacherlistone", "subjectID=" + open.getIntExtra("subjectId", -1), "p=1");
	}

	@Test
	public void teacherListShowsTheSubjectsOneToOneTeachers() {
		int mark = TestSupport.mark();
		NewTeacherListActivity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 2));
		assertSent(mark, "/v3/student/teacher/teacherlistfilter", "/v3/student/teacher/firstlist");
		assertShows(list, "王芳", "为你找到以下老师");
	}

	@Test
	public void aSubjectWithoutTeachersShowsTheEmptyView() {
		NewTeacherListActivity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 99));
		assertShows(list, "当前科目下暂无老师");
	}

	@Test
	public void rankingListsTheTopTeachers() {
		int mark = TestSupport.mark();
		Activity rank = TestSupport.start(PopularityRankListActivity.class, new Intent().putExtra("type", 1));
		assertSent(mark, "/v3/student/teacher/studentcounttoplist", "type=1");
		assertShows(rank, "王芳");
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
	public void aStudentsReviewsOfATeacherAreListed() {
		int mark = TestSupport.mark();
		Activity reviews = TestSupport.start(StudentAllCommentActivity.class, new Intent()
				.putExtra("studentID", "10002").putExtra("teacherID", "201").putExtra("studentName", "赵小红"));
		assertSent(mark, "/v3/student/teacher/stucommentlistv4", "studentID=10002", "teacherID=201");
		assertShows(reviews, "王老师讲课很清楚");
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
	public void teachersGroupChatsAreListed() {
		int mark = TestSupport.mark();
		Activity groups = TestSupport.start(GroupTalkActivity.class, new Intent().putExtra("teacherId", 201L));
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
		assertSent(mark, "/v3/student/teacher/listv4", "keyword=%E7%8E%8B%E8%8A%B3", "p=1");
		String shown = TestSupport.texts(search);
		assertTrue(shown, shown.contains("王芳") && !shown.contains("张伟"));
	}

	@Test
	public void filtersChosenOnTheTeacherListAreSent() throws Exception {
		Activity list = TestSupport.start(NewTeacherListActivity.class,
				new Intent().putExtra("type", 0).putExtra("subjectId", 2));
		int mark = TestSupport.mark();
		click(list, R.id.rl_selectStar);
		choose(1);
		assertSent(mark, "/v3/student/teacher/teacherlistone", "filterLevel=1");
		mark = TestSupport.mark();
		click(list, R.id.rl_selectSort);
		choose(1);
		assertSent(mark, "filterLevel=1", "orderType=1");
		mark = TestSupport.mark();
		click(list, R.id.rl_selectScreen);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.albl_teacherSex)).getChildAt(1).performClick();
		popup.findViewById(R.id.tv_teacherFilterEnter).performClick();
		TestSupport.settle();
		assertSent(mark, "filterSex=1");
	}

	/** Taps the row of the filter popup's list. */
	private static void choose(int row) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv);
		lv.getAdapter().getView(row, null, lv).performClick();
		TestSupport.settle();
	}

	@Test
	public void followingATeacherFromHisPageTurnsTheButtonToFollowed() {
		TestSupport.login();
		Activity page = teacherPage(203);
		assertShows(page, "关注");
		int mark = TestSupport.mark();
		click(page, R.id.ll_attentionTeacher);
		assertSent(mark, "/v3/message/savecontactsfollow", "\"contactID\":203", "\"saveType\":0");
		assertShows(page, "已关注");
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
	}

	@Test
	public void aPennantIsOrderedAndGoesToPaymentAndAnUnpaidOneIsNotThanked() {
		TestSupport.login();
		Activity page = teacherPage(203);
		click(page, R.id.tv_showAllBanner);
		SendSilkFlagActivity send = follow(page, SendSilkFlagActivity.class);
		type(send, R.id.et_nickname, "小明");
		type(send, R.id.et_school, "一中");
		type(send, R.id.et_recommend_word, "谢谢老师");
		int mark = TestSupport.mark();
		click(send, R.id.btn_send_flag);
		assertSent(mark, "/v3/student/teacher/savebannersend", "\"teacherID\":203", "\"content\":\"谢谢老师\"");
		Intent pay = TestSupport.nextStarted(send);
		assertEquals(CoursePayActivity.class.getName(), pay.getComponent().getClassName());
		shadowOf(send).receiveResult(pay, Activity.RESULT_CANCELED, null);
		TestSupport.settle();
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertFalse(send.isFinishing());
	}

	@Test
	public void aRecommendationIsSent() {
		TestSupport.login();
		Activity page = teacherPage(203);
		click(page, R.id.tv_showAllRecommend);
		MyTeacherRecommendActivity form = follow(page, MyTeacherRecommendActivity.class);
		type(form, R.id.et_school, "一中");
		type(form, R.id.et_phone_num, "13800000001");
		type(form, R.id.et_recommend_word, "讲得好");
		int mark = TestSupport.mark();
		click(form, R.id.btn_recommend);
		assertSent(mark, "/v3/student/teacher/saverecommend", "\"teacherID\":203", "\"content\":\"讲得好\"");
	}

	@Test
	public void joiningAGroupSendsTheApplicationAndOpensTheChat() {
		TestSupport.login();
		GroupTalkVO group = new GroupTalkVO();
		group.groupID = 702;
		group.groupName = "英语角";
		group.HxGroupid = "hx702";
		Activity intro = TestSupport.start(GroupIntroActivity.class, new Intent().putExtra("groupvo", group));
		assertShows(intro, "英语角");
		int mark = TestSupport.mark();
		((GroupIntroActivity) intro).onAddGroupClick(null);
		TestSupport.settle();
		assertSent(mark, "/v3/message/savegroupapply", "\"groupID\":702", "\"saveType\":\"apply\"");
		assertEquals(ChatActivity.class.getName(), TestSupport.nextStarted(intro).getComponent().getClassName());
	}
}
