package com.galravo.enjoystudy.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.TestSupport;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.StudentAllCommentActivity;
import com.galravo.enjoystudy.activity.mine.MyAttentionActivity;
import com.galravo.enjoystudy.activity.teacher.GroupTalkActivity;
import com.galravo.enjoystudy.activity.teacher.NewTeacherListActivity;
import com.galravo.enjoystudy.activity.teacher.PopularityRankListActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew_v411;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
}
