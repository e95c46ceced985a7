/*
 * Builds explicit Intents for the app's screens and starts them, so callers open a screen with one
 * static call instead of assembling extras by hand. Most helpers take the calling Activity, a
 * Context or a fragment, put screen-specific values under string keys that the target activity
 * reads, and sometimes set task flags. They then start the screen with startActivity or
 * startActivityForResult. Many short helpers fill in defaults and delegate to a longer one, for
 * example openWebPage to openWebPageWithParse, or the image-preview helpers to
 * showMessagePhotosWithTransition. The class keeps no state, so the helpers can be called in any
 * order. Each key string and value type must still match what the target activity reads.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.activity.ShakeFeedbackActivity;
import com.galravo.enjoystudy.activity.StudentAllCommentActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.course.AddCourseCommentActivity;
import com.galravo.enjoystudy.activity.course.ClassAddressActivity;
import com.galravo.enjoystudy.activity.course.ClassCourseActivity;
import com.galravo.enjoystudy.activity.course.CourseComment2NewActivity;
import com.galravo.enjoystudy.activity.course.CourseCommentActivity;
import com.galravo.enjoystudy.activity.course.CourseProgressActivity;
import com.galravo.enjoystudy.activity.course.CourseRefundActivity;
import com.galravo.enjoystudy.activity.course.CourseSchedulesActivity;
import com.galravo.enjoystudy.activity.course.ForceCommentActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.activity.course.MutualCommentActivity;
import com.galravo.enjoystudy.activity.honey.DynamicActivity;
import com.galravo.enjoystudy.activity.honey.DynamicDetailActivity;
import com.galravo.enjoystudy.activity.honey.DynamicInputActivity;
import com.galravo.enjoystudy.activity.honey.DynamicListActivity;
import com.galravo.enjoystudy.activity.honey.DynamicTopicDetailActivity;
import com.galravo.enjoystudy.activity.honey.DynamicTopicListActivity;
import com.galravo.enjoystudy.activity.honey.HoneyDetailActivity;
import com.galravo.enjoystudy.activity.honey.NewHoneyInputActivity;
import com.galravo.enjoystudy.activity.message.AddGroupNoticeActivity;
import com.galravo.enjoystudy.activity.message.CardsActivity;
import com.galravo.enjoystudy.activity.message.ComplainActivity;
import com.galravo.enjoystudy.activity.message.ContentNoticeEditActivity;
import com.galravo.enjoystudy.activity.message.CreateGroupchatActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailAllMemberActivity;
import com.galravo.enjoystudy.activity.message.GroupDetailDeleteMemberActivity;
import com.galravo.enjoystudy.activity.message.GroupIntroActivity;
import com.galravo.enjoystudy.activity.message.GroupNoticeDetailActivity;
import com.galravo.enjoystudy.activity.message.GroupNoticeListActivity;
import com.galravo.enjoystudy.activity.message.GroupQRCodeActivity;
import com.galravo.enjoystudy.activity.message.GroupQRCodeCaptureSuccessActivity;
import com.galravo.enjoystudy.activity.message.LinkNoticeEditActivity;
import com.galravo.enjoystudy.activity.message.MessageCourseActivity;
import com.galravo.enjoystudy.activity.message.SelectContactsActivity;
import com.galravo.enjoystudy.activity.message.SelectFriendTypeActivity;
import com.galravo.enjoystudy.activity.message.SelectGroupMemberActivity;
import com.galravo.enjoystudy.activity.message.ShowCardsActivity;
import com.galravo.enjoystudy.activity.mine.AccountBalanceActivity;
import com.galravo.enjoystudy.activity.mine.BillDetailActivity;
import com.galravo.enjoystudy.activity.mine.DataSettingActivity;
import com.galravo.enjoystudy.activity.mine.EarnScoreActivity;
import com.galravo.enjoystudy.activity.mine.EarnScoreCalendarActivity;
import com.galravo.enjoystudy.activity.mine.MyAttentionActivity;
import com.galravo.enjoystudy.activity.mine.MyScoreActivity;
import com.galravo.enjoystudy.activity.mine.OrderCourseInfoActivity;
import com.galravo.enjoystudy.activity.mine.OrderListItemActivity;
import com.galravo.enjoystudy.activity.mine.OrderRefundActivity;
import com.galravo.enjoystudy.activity.mine.OrderlistActivity;
import com.galravo.enjoystudy.activity.mine.RefundDetailActivity;
import com.galravo.enjoystudy.activity.mine.SelectCityActivityNew;
import com.galravo.enjoystudy.activity.mine.SelectGradeActivity;
import com.galravo.enjoystudy.activity.mine.SelectSaleTicketActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.activity.mine.TeacherFilterActivity;
import com.galravo.enjoystudy.activity.mine.UpdatePwdNewActivity;
import com.galravo.enjoystudy.activity.teacher.AllCommentActivity;
import com.galravo.enjoystudy.activity.teacher.CommentShowActivity;
import com.galravo.enjoystudy.activity.teacher.ContactsDetailActivityNew;
import com.galravo.enjoystudy.activity.teacher.CoursePayActivity;
import com.galravo.enjoystudy.activity.teacher.CourseReportActivity;
import com.galravo.enjoystudy.activity.teacher.ExpertRatingResultActivity;
import com.galravo.enjoystudy.activity.teacher.GroupTalkActivity;
import com.galravo.enjoystudy.activity.teacher.MyTeacherRecommendActivity;
import com.galravo.enjoystudy.activity.teacher.NewTeacherListActivity;
import com.galravo.enjoystudy.activity.teacher.ParentEvaluationActivity;
import com.galravo.enjoystudy.activity.teacher.PayResultActivity;
import com.galravo.enjoystudy.activity.teacher.PersonalIntroductionsActivity;
import com.galravo.enjoystudy.activity.teacher.PopularityRankListActivity;
import com.galravo.enjoystudy.activity.teacher.SearchO2oAndCourseTeacherActivity;
import com.galravo.enjoystudy.activity.teacher.SearchTeacherActivity;
import com.galravo.enjoystudy.activity.teacher.SendSilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.SilkFlagActivity;
import com.galravo.enjoystudy.activity.teacher.StudentCommentActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherCommentActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew_v411;
import com.galravo.enjoystudy.activity.teacher.TeacherDynamicActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRankActivity;
import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;
import com.galravo.enjoystudy.activity.user.ForgetPwdActivity;
import com.galravo.enjoystudy.activity.user.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.vo.AnncDetailVO;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.vo.ClassCourseTimeVO;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.vo.CourseListVO;
import com.galravo.enjoystudy.vo.CourseProgressVO;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.DynamicTopicVO;
import com.galravo.enjoystudy.vo.GroupCardVO;
import com.galravo.enjoystudy.vo.GroupDetailVO;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.vo.MessageVO;
import com.galravo.enjoystudy.vo.MineVO;
import com.galravo.enjoystudy.vo.OrderListVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.vo.TeacherFilterParam;
import com.galravo.enjoystudy.zxing.LongDynamicCaptureActivity;
import com.galravo.enjoystudy.zxing.LongDynamicCaptureSuccessActivity;
import com.tencent.qcload.playersdk.VideoFragActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static launch helpers with no fields. The extra keys are case-sensitive and
 * differ between targets, for example "courseId" for LessonActivity, "CourseID" for
 * CourseCommentActivity and "courseID" for AddCourseCommentActivity. A receiver reading the wrong
 * spelling gets its default value.
 */
public class ActivityLauncher {

    /**
     * Starts RefundDetailActivity with no extras and no flags, so that screen has to find any data
     * it needs by itself.
     */
    public static void openRefundDetail(Activity activity) {
        activity.startActivity(new Intent(activity, RefundDetailActivity.class));
    }

    /**
     * A null or empty number returns before any Intent is built, so nothing is started and the
     * caller gets no signal.
     */
    public static void callMobile(Activity activity, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        // A "tel:" URI with ACTION_CALL dials at once without showing the dialer. For example
        // "12345" becomes "tel:12345". The app needs the CALL_PHONE permission, or startActivity
        // throws a SecurityException and the dialer opens instead.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
        try {
            activity.startActivity(intent);
        } catch (SecurityException e) {
            // Reuses the already parsed "tel:" URI from the first intent, so the dialer is
            // pre-filled with exactly the same number.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
        }
    }

    /**
     * Shortcut for the common case. It turns on native HTML parsing (true) and passes -1 as the
     * navigation background resource id.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        openWebPageWithParse(activity, url, title, true, -1);
    }

    /**
     * The full WebViewActivity launcher that the other web helpers copy. An empty or null url
     * returns without starting anything. Otherwise the title, the url under "load_url", the parse
     * switch and the navigation background id are sent as extras.
     */
    public static void openWebPageWithParse(Activity activity, String url, String title, boolean isOpenNativeParseHtml,
            int naviBackgroundResId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("load_url", url);
        intent.putExtra("isOpenNativeParseHtml", isOpenNativeParseHtml);
        intent.putExtra("naviBackgroundResId", naviBackgroundResId);
        activity.startActivity(intent);
    }

    /**
     * Sends the same four extras as openWebPageWithParse and also a "type" extra with a fixed
     * value. An empty url likewise starts nothing.
     */
    public static void openRedPacketWebPage(Activity activity, String url, String title, boolean isOpenNativeParseHtml,
            int naviBackgroundResId, String type) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("load_url", url);
        // The "type" extra always carries the literal "red_packet_click", whatever string the
        // caller passed in.
        intent.putExtra("type", "red_packet_click");
        intent.putExtra("isOpenNativeParseHtml", isOpenNativeParseHtml);
        intent.putExtra("naviBackgroundResId", naviBackgroundResId);
        activity.startActivity(intent);
    }

    /**
     * Same launch as openWebPageWithParse, plus three tracking extras: the onEvent switch and the
     * page and click names that go with it.
     */
    public static void openWebPageWithEvent(Activity activity, String url, String title, boolean isOpenNativeParseHtml,
            int naviBackgroundResId, boolean onEvent, String page, String click) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("load_url", url);
        intent.putExtra("isOpenNativeParseHtml", isOpenNativeParseHtml);
        intent.putExtra("naviBackgroundResId", naviBackgroundResId);
        // These three extras are sent together. WebViewActivity reads "onEvent" as a boolean, and
        // "page" and "click" as strings that may be null.
        intent.putExtra("onEvent", onEvent);
        intent.putExtra("page", page);
        intent.putExtra("click", click);
        activity.startActivity(intent);
    }

    /**
     * Returns the Intent without starting it, using the same defaults as openWebPage (parse on,
     * background -1). For an empty or null url the result is null, so callers must check for null
     * before using it, for example in a notification.
     */
    public static Intent buildWebPageIntent(Context context, String url, String title) {
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("load_url", url);
            intent.putExtra("isOpenNativeParseHtml", true);
            intent.putExtra("naviBackgroundResId", -1);
        }
        return intent;
    }

    /**
     * Same as showImagePreviewWithTransition with the pending transition turned off, so the photo
     * screen opens without animation.
     */
    public static void showImagePreview(Activity activity, ArrayList<String> imgList, int selectIndex, boolean isDelete,
            boolean isSimpleShow, boolean isShowChatImg) {
        showImagePreviewWithTransition(activity, imgList, selectIndex, isDelete, isSimpleShow, isShowChatImg, false);
    }

    /**
     * Wraps each image path in its own MessageVO, setting only picUrl, so plain paths can use the
     * same photo viewer as chat messages. For example ["a.jpg","b.jpg"] becomes two MessageVOs
     * whose picUrl is "a.jpg" and "b.jpg".
     */
    public static void showImagePreviewWithTransition(Activity activity, ArrayList<String> imgList, int selectIndex, boolean isDelete,
            boolean isSimpleShow, boolean isShowChatImg, boolean enablePendingTransition) {
        List<MessageVO> messageList = new ArrayList<MessageVO>();
        // A null list is treated like an empty one. An empty MessageVO list is still passed on,
        // and the viewer is still started.
        if (imgList != null) {
            for (String imgPath : imgList) {
                MessageVO messageVO = new MessageVO();
                messageVO.picUrl = imgPath;
                messageList.add(messageVO);
            }
        }
        showMessagePhotosWithTransition(activity, messageList, selectIndex, isDelete, isSimpleShow, isShowChatImg, enablePendingTransition);
    }

    /**
     * Shortcut that disables the pending transition, like showImagePreview, but for callers that
     * already hold MessageVO objects.
     */
    public static void showMessagePhotos(Activity activity, List<MessageVO> messageList, int selectIndex, boolean isDelete,
            boolean isSimpleShow, boolean isShowChatImg) {
        showMessagePhotosWithTransition(activity, messageList, selectIndex, isDelete, isSimpleShow, isShowChatImg, false);
    }

    /**
     * The single PhotoViewActivity launcher behind all the preview helpers. The list travels as
     * one JSON string, and selectIndex chooses the photo shown first.
     */
    public static void showMessagePhotosWithTransition(Activity activity, List<MessageVO> messageList, int selectIndex, boolean isDelete,
            boolean isSimpleShow, boolean isShowChatImg, boolean enablePendingTransition) {
        Intent intent = new Intent();
        intent.setClass(activity, PhotoViewActivity.class);
        // The message list is serialised with MessageVO.convertMessageList2Json and sent as a
        // string under "messageListJson", not as a list extra.
        intent.putExtra("messageListJson", MessageVO.convertMessageList2Json(messageList));
        intent.putExtra("selectIndex", selectIndex);
        // "delete" and "isShowChatImg" are put only when true. When false the key is absent, so
        // the receiver's default for a missing boolean applies instead of an explicit false.
        if (isDelete) {
            intent.putExtra("delete", isDelete);
        }
        if (isShowChatImg) {
            intent.putExtra("isShowChatImg", true);
        }
        intent.putExtra("isSimpleShow", isSimpleShow);
        // "bitmap" is always sent as an empty string.
        intent.putExtra("bitmap", "");
        intent.putExtra("enablePendingTransition", enablePendingTransition);
        // Request code 0 is fixed, so the caller's onActivityResult gets 0 for every photo preview
        // opened through here.
        activity.startActivityForResult(intent, 0);

        // overridePendingTransition must be called right after startActivityForResult to affect
        // this launch. Passing 0 and 0 removes the open animation. When the transition is enabled,
        // the system default is left alone.
        if (!enablePendingTransition) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Opens LoginActivity with no extras or flags, so screens already open stay on the back stack
     * below it.
     */
    public static void openLogin(Activity activity) {
        Intent login = new Intent(activity, LoginActivity.class);
        activity.startActivity(login);
    }

    /**
     * Opens LessonActivity with "courseType" and "courseId" but no flags. Unlike openLesson, an
     * existing LessonActivity is not reused.
     */
    public static void openCourseDetail(Activity activity, int typeDetail, long courseID) {
        activity.startActivity(new Intent(activity, LessonActivity.class)
                .putExtra("courseType", typeDetail)
                .putExtra("courseId", courseID));
    }

    /**
     * The Intent goes to CourseCommentActivity under the key "CourseID" with a capital C and D.
     * Any exception thrown while starting, such as a missing activity, is caught here.
     */
    public static void openCourseComment(Activity activity, int typeComment, long courseID, boolean isRequestMessage) {
        try {
            activity.startActivity(new Intent(activity, CourseCommentActivity.class)
                    .putExtra("typeComment", typeComment)
                    .putExtra("CourseID", courseID)
                    .putExtra("isRequestMessage", isRequestMessage));
        } catch (Exception e) {
            // The exception is only printed. The caller cannot tell that the screen failed to
            // open.
            e.printStackTrace();
        }
    }

    /**
     * Same as openCourseComment with isRequestMessage set to false.
     */
    public static void openCourseCommentDefault(Activity activity, int typeComment, long courseID) {
        openCourseComment(activity, typeComment, courseID, false);
    }

    public static void openMutualComment(Activity activity) {
        activity.startActivity(new Intent(activity, MutualCommentActivity.class));
    }

    public static void openCourseSchedules(Activity activity) {
        activity.startActivity(new Intent(activity, CourseSchedulesActivity.class));
    }

    /**
     * The activity is used only as the Context for the Intent. The fragment starts the screen, so
     * the result comes back to that fragment's onActivityResult with requestCode. A null fragment
     * would throw.
     */
    public static void openTeacherListForResult(Activity activity, Fragment fragment, int subjectId, int type, int requestCode) {
        Intent intent = new Intent(activity, NewTeacherListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("subjectId", subjectId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the teacher detail screen with the id as a long under "teacherId".
     */
    public static void openTeacherDetail(Activity activity, long teacherId) {
        activity.startActivity(new Intent(activity, TeacherDetailActivityNew_v411.class)
                .putExtra("teacherId", teacherId));
    }

    /**
     * Opens grade selection for a result and forwards the current city and grade ids together with
     * the tracking extras onEvent, page and page_gradeclick.
     */
    public static void openGradeSelectForResult(Activity activity, int cityId, int gradeId, boolean onEvent, String page,
            String page_gradeclick, int requestCode) {
        Intent intent = new Intent(activity, SelectGradeActivity.class);
        // With CLEAR_TOP, if a SelectGradeActivity is already in the task, the activities above it
        // are finished instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("cityId", cityId);
        intent.putExtra("gradeId", gradeId);
        intent.putExtra("onEvent", onEvent);
        intent.putExtra("page", page);
        intent.putExtra("page_gradeclick", page_gradeclick);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds exactly the same Intent as openTeacherDetail, with the same target and the same
     * "teacherId" extra.
     */
    public static void openTeacherProfile(Activity activity, long teacherId) {
        activity.startActivity(new Intent(activity, TeacherDetailActivityNew_v411.class)
                .putExtra("teacherId", teacherId));
    }

    /**
     * Also identical to openTeacherDetail: same target activity and same extra.
     */
    public static void openTeacherIntro(Activity activity, long teacherId) {
        activity.startActivity(new Intent(activity, TeacherDetailActivityNew_v411.class)
                .putExtra("teacherId", teacherId));
    }

    /**
     * Plain start of SilkFlagActivity. openSilkFlagForResult below sends the same extra but asks
     * for a result.
     */
    public static void openSilkFlag(Activity activity, long teacherId) {
        Intent intent = new Intent(activity, SilkFlagActivity.class);
        intent.putExtra("teacherId", teacherId);
        activity.startActivity(intent);
    }

    /**
     * Same Intent as openSilkFlag, started for a result with the caller's requestCode.
     */
    public static void openSilkFlagForResult(Activity activity, long teacherId, int requestCode) {
        Intent intent = new Intent(activity, SilkFlagActivity.class);
        intent.putExtra("teacherId", teacherId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends both the id and the display name, so TeacherRecommendActivity can show the name
     * without looking it up.
     */
    public static void openTeacherRecommend(Activity activity, long teacherId, String teacherName) {
        Intent intent = new Intent(activity, TeacherRecommendActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("teacherName", teacherName);
        activity.startActivity(intent);
    }

    /**
     * Same extras as openTeacherRecommend, started for a result with the caller's requestCode.
     */
    public static void openTeacherRecommendForResult(Activity activity, long teacherId, String teacherName, int requestCode) {
        Intent intent = new Intent(activity, TeacherRecommendActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("teacherName", teacherName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Like openTeacherRecommend, but targets MyTeacherRecommendActivity.
     */
    public static void openMyTeacherRecommend(Activity activity, long teacherId, String teacherName) {
        Intent intent = new Intent(activity, MyTeacherRecommendActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("teacherName", teacherName);
        activity.startActivity(intent);
    }

    /**
     * Same extras as openMyTeacherRecommend, started for a result with the caller's requestCode.
     */
    public static void openMyTeacherRecommendForResult(Activity activity, long teacherId, String teacherName, int requestCode) {
        Intent intent = new Intent(activity, MyTeacherRecommendActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("teacherName", teacherName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens GroupTalkActivity for one teacher, passed as a long under "teacherId".
     */
    public static void openGroupTalk(Activity activity, long teacherId) {
        Intent intent = new Intent(activity, GroupTalkActivity.class);
        intent.putExtra("teacherId", teacherId);
        activity.startActivity(intent);
    }

    public static void openContactDetail(Activity activity, long contactId) {
        Intent intent = new Intent(activity, ContactsDetailActivityNew.class);
        // setFlags replaces any earlier flags with SINGLE_TOP. If ContactsDetailActivityNew is
        // already on top, it gets the new contactId through onNewIntent instead of a new instance
        // being created.
        intent.putExtra("contactId", contactId).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * typeCourse 2 with teacherID, classCourseID and fromType. openCourseReport and
     * buildCourseReportIntent use the same typeCourse value.
     */
    public static void openCourseReportWithType(Activity activity, long teacherID, long classCourseID, int fromType) {
        activity.startActivity(new Intent(activity, CourseReportActivity.class)
                .putExtra("typeCourse", 2)
                .putExtra("teacherID", teacherID)
                .putExtra("classCourseID", classCourseID)
                .putExtra("fromType", fromType));
    }

    /**
     * Also typeCourse 2, but without teacherID and fromType, so CourseReportActivity reads its
     * defaults for those two keys.
     */
    public static void openCourseReport(Activity activity, long classCourseID) {
        activity.startActivity(new Intent(activity, CourseReportActivity.class)
                .putExtra("typeCourse", 2)
                .putExtra("classCourseID", classCourseID));
    }

    /**
     * Returns the same Intent as openCourseReportWithType without starting it. No flags are set,
     * so a caller that starts it from a Context that is not an Activity must add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent buildCourseReportIntent(Context context, long teacherID, long classCourseID, int fromType) {
        return new Intent(context, CourseReportActivity.class)
                .putExtra("typeCourse", 2)
                .putExtra("teacherID", teacherID)
                .putExtra("classCourseID", classCourseID)
                .putExtra("fromType", fromType);
    }

    /**
     * typeCourse 1 carries a subject id and the per-lesson price onePrice as a double. There is no
     * classCourseID.
     */
    public static void openCourseReportPriced(Activity activity, long teacherID, int subjectID, double onePrice, String courseName) {
        activity.startActivity(new Intent(activity, CourseReportActivity.class)
                .putExtra("typeCourse", 1)
                .putExtra("teacherID", teacherID)
                .putExtra("subjectID", subjectID)
                .putExtra("onePrice", onePrice)
                .putExtra("courseName", courseName));
    }

    /**
     * typeCourse 0 carries the price under "expPrice" and no subject id. The three typeCourse
     * values each come with their own set of extras.
     */
    public static void openCourseReportExperience(Activity activity, long teacherID, double expPrice, String courseName) {
        activity.startActivity(new Intent(activity, CourseReportActivity.class)
                .putExtra("typeCourse", 0)
                .putExtra("teacherID", teacherID)
                .putExtra("expPrice", expPrice)
                .putExtra("courseName", courseName));
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP means an existing CoursePayActivity in the task is
     * brought back, with the activities above it closed, and receives this order through
     * onNewIntent instead of a second pay screen being stacked.
     */
    public static void openCoursePay(Activity activity, String orderNo, double orderAmount, double accountAmount, int type,
            long teacherID, String orderName, String showCard, String cardTipInfo) {
        activity.startActivity(new Intent(activity, CoursePayActivity.class)
                .putExtra("orderNo", orderNo)
                .putExtra("orderAmount", orderAmount)
                .putExtra("accountAmount", accountAmount)
                .putExtra("type", type)
                .putExtra("teacherID", teacherID)
                .putExtra("showCard", showCard)
                .putExtra("cardTipInfo", cardTipInfo)
                .putExtra("orderName", orderName)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Same flags and order extras as openCoursePay, but it sends "orderHtml" instead of "showCard"
     * and "cardTipInfo".
     */
    public static void openCoursePayWithHtml(Activity activity, String orderNo, double orderAmount, double accountAmount, int type,
            long teacherID, String orderName, String orderHtml) {
        activity.startActivity(new Intent(activity, CoursePayActivity.class)
                .putExtra("orderNo", orderNo)
                .putExtra("orderAmount", orderAmount)
                .putExtra("accountAmount", accountAmount)
                .putExtra("type", type)
                .putExtra("teacherID", teacherID)
                .putExtra("orderName", orderName)
                .putExtra("orderHtml", orderHtml)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Started for a result with no task flags, so a new CoursePayActivity is always pushed. Only
     * the six basic order extras are sent.
     */
    public static void openCoursePayForResult(Activity activity, String orderNo, double orderAmount, double accountAmount, int type,
            long teacherID, String orderName, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CoursePayActivity.class)
                .putExtra("orderNo", orderNo)
                .putExtra("orderAmount", orderAmount)
                .putExtra("accountAmount", accountAmount)
                .putExtra("type", type)
                .putExtra("teacherID", teacherID)
                .putExtra("orderName", orderName), requestCode);
    }

    /**
     * The order name is stored under "name", not "orderName" as in the pay helpers. isCommit and
     * showReward are passed on as ints.
     */
    public static void openPayResult(Activity activity, String orderNo, double amount, String content, String orderName,
            long teacherID, int isCommit, int showReward, String linkUrl, String orderHtml) {
        activity.startActivity(new Intent(activity, PayResultActivity.class)
                .putExtra("orderNo", orderNo)
                .putExtra("amount", amount)
                .putExtra("content", content)
                .putExtra("name", orderName)
                .putExtra("teacherID", teacherID)
                .putExtra("isCommit", isCommit)
                .putExtra("showReward", showReward)
                .putExtra("linkUrl", linkUrl)
                .putExtra("orderHtml", orderHtml));
    }

    public static void openCommentShow(Activity activity) {
        activity.startActivity(new Intent(activity, CommentShowActivity.class));
    }

    /**
     * The long id is turned into a String, for example 42 becomes "42", so MessageCourseActivity
     * must read "teacherId" as a string.
     */
    public static void openMessageCourse(Activity activity, long teacherId) {
        activity.startActivity(new Intent(activity, MessageCourseActivity.class).putExtra("teacherId", "" + teacherId));
    }

    /**
     * One-to-one chat with no display name, userType -1 and isNeedSendMobile set to false.
     */
    public static void openChat(Activity activity, String userId) {
        openChatWithTypeAndMobile(activity, userId, null, -1, false);
    }

    /**
     * Same as openChat but with a known name and user type. The mobile number is still not sent.
     */
    public static void openChatWithType(Activity activity, String userId, String username, int userType) {
        openChatWithTypeAndMobile(activity, userId, username, userType, false);
    }

    /**
     * setFlags makes CLEAR_TOP the only flag, so an existing ChatActivity in the task, and
     * everything above it, is replaced. The fixed request code 0x65 is the same one used by the
     * other chat helpers and by openSendSilkFlag.
     */
    public static void openChatWithTypeAndMobile(Activity activity, String userId, String username, int userType, boolean isNeedSendMobile) {
        activity.startActivityForResult(new Intent(activity, ChatActivity.class)
                .putExtra("userId", userId)
                .putExtra("username", username)
                .putExtra("userType", userType)
                .putExtra("isNeedSendMobile", isNeedSendMobile)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0x65);
    }

    /**
     * Passes the coordinates as doubles together with the address text to the map screen.
     */
    public static void openClassAddress(Activity activity, double latitude, double longitude, String address) {
        activity.startActivity(new Intent(activity, ClassAddressActivity.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("address", address));
    }

    /**
     * Unlike openChatWithTypeAndMobile, no flags are set, so a new ChatActivity is stacked. It
     * carries the GroupCardVO under "groupCardVO" and uses the same request code 0x65.
     */
    public static void openChatWithGroupCard(Activity activity, String userId, String username, int userType, GroupCardVO groupCardVO) {
        activity.startActivityForResult(new Intent(activity, ChatActivity.class)
                .putExtra("userId", userId)
                .putExtra("username", username)
                .putExtra("userType", userType)
                .putExtra("groupCardVO", groupCardVO), 0x65);
    }

    /**
     * For a group, chatType 2 and the id under "hxGroupId" are sent. Otherwise only "userId" is
     * sent, with no chatType. Both cases add attrContent and content, and neither asks for a
     * result.
     */
    public static void openChatForGroupOrUser(Activity activity, boolean isGroup, String toChatId, String attrContent, String content) {
        Intent intent = new Intent(activity, ChatActivity.class);
        if (isGroup) {
            intent.putExtra("chatType", 2);
            intent.putExtra("hxGroupId", toChatId);
        } else {
            intent.putExtra("userId", toChatId);
        }
        intent.putExtra("attrContent", attrContent);
        intent.putExtra("content", content);
        activity.startActivity(intent);
    }

    /**
     * Group chat without a group name. The name extra is then left out.
     */
    public static void openGroupChat(Activity activity, String groupId, String hxGroupId) {
        openGroupChatWithName(activity, groupId, hxGroupId, null);
    }

    /**
     * chatType 2 marks the chat as a group chat. "groupId" is always put, even when it is null.
     */
    public static void openGroupChatWithName(Activity activity, String groupId, String hxGroupId, String groupName) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("groupId", groupId);
        // An empty or null name is left out, so the receiver sees no "groupName" key at all rather
        // than an empty value.
        if (!TextUtils.isEmpty(groupName)) {
            intent.putExtra("groupName", groupName);
        }
        // hxGroupId is added only when it is not empty. openChatFromConversation depends on this,
        // since it passes a null groupId and puts the id here.
        if (!TextUtils.isEmpty(hxGroupId)) {
            intent.putExtra("hxGroupId", hxGroupId);
        }

        activity.startActivityForResult(intent, 0x65);
    }

    /**
     * Sends the whole GroupTalkVO under "groupvo" and returns the result with the caller's
     * requestCode.
     */
    public static void openGroupIntro(Activity activity, GroupTalkVO groupTalkVO, int requestCode) {
        Intent intent = new Intent(activity, GroupIntroActivity.class);
        intent.putExtra("groupvo", groupTalkVO);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens a chat from a chat SDK conversation. The conversation user name is used as the chat
     * id, and the local ChatDbUtils store supplies the display name and user type.
     */
    public static void openChatFromConversation(BaseActivity baseActivity, EMConversation conversation, int userType) {
        String username = conversation.getUserName();
        // A conversation whose name equals the logged-in student's name shows a toast and returns
        // without opening any chat.
        if (username.equals(MyApplication.getInstance().userInfo.studentName)) {
            baseActivity.showToast("不能和自己聊天");
            return;
        }
        try {
            // For a group, groupId is null and the conversation name goes in as hxGroupId. The
            // group name comes from the local store.
            if (conversation.isGroup()) {
                // it is group chat
                openGroupChatWithName(baseActivity, null, username, ChatDbUtils.getGroupName(baseActivity, username));
            } else {
                // A null ConnectVO means no contact is stored for this name. The chat is then
                // opened with a null nickname and the userType that was passed in.
                ConnectVO connectVO = ChatDbUtils.getConnect(baseActivity, username);
                if (connectVO != null) {
                    // -1 means the caller does not know the type. In that case the stored type is
                    // used, for example -1 with a stored type of 2 opens the chat with 2. Any
                    // other value from the caller takes priority over the stored one.
                    if (userType == -1) {
                        userType = connectVO.userType;
                    }
                    openChatWithType(baseActivity, username, connectVO.nickName, userType);
                } else {
                    openChatWithType(baseActivity, username, null, userType);
                }
            }
        } catch (Exception e) {
            // Any failure while looking up data or starting the chat is printed and swallowed, so
            // the caller stays on its current screen.
            e.printStackTrace();
        }

    }

    /**
     * The isLocation flag is sent under the key constant defined by
     * SettingSelectGradeAndCityActivity, so the two screens share that key.
     */
    public static void openCitySelect(Activity activity, boolean isLocation, String selectType) {
        activity.startActivity(new Intent(activity, SelectCityActivityNew.class)
                .putExtra("selectType", selectType)
                .putExtra(SettingSelectGradeAndCityActivity.IS_LOCATION_EXTRA, isLocation));
    }

    /**
     * Opens the student comments of one teacher, passed as a long under "teacherId".
     */
    public static void openStudentComment(Activity activity, long teacherId) {
        activity.startActivity(new Intent(activity, StudentCommentActivity.class)
                .putExtra("teacherId", teacherId));
    }

    /**
     * The classCourseId parameter is sent under the key "classCourseTimeId".
     */
    public static void openAllComment(Activity activity, long classCourseId) {
        activity.startActivity(new Intent(activity, AllCommentActivity.class)
                .putExtra("classCourseTimeId", classCourseId));
    }

    /**
     * The extras are the same in both branches. Only the object that starts the screen differs,
     * and that decides which onActivityResult gets requestCode. couponIDs may be null.
     */
    public static void openSaleTicketSelect(Activity activity, BaseFragment fragment, long teacherID, int courseType, int subjectID,
            long classCourseID, double hourCount, double amount, long[] couponIDs, double couponAmount, int requestCode) {
        // A non-null fragment starts the screen itself, so the selected ticket comes back to that
        // fragment. Otherwise the activity receives it.
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(activity, SelectSaleTicketActivity.class)
                    .putExtra("teacherID", teacherID)
                    .putExtra("courseType", courseType)
                    .putExtra("subjectID", subjectID)
                    .putExtra("classCourseID", classCourseID)
                    .putExtra("hourCount", hourCount)
                    .putExtra("amount", amount)
                    .putExtra("couponIDs", couponIDs)
                    .putExtra("couponAmount", couponAmount), requestCode);

        } else {
            activity.startActivityForResult(new Intent(activity, SelectSaleTicketActivity.class)
                    .putExtra("teacherID", teacherID)
                    .putExtra("courseType", courseType)
                    .putExtra("subjectID", subjectID)
                    .putExtra("classCourseID", classCourseID)
                    .putExtra("hourCount", hourCount)
                    .putExtra("amount", amount)
                    .putExtra("couponIDs", couponIDs)
                    .putExtra("couponAmount", couponAmount), requestCode);
        }

    }

    /**
     * topType picks which ranking TeacherRankActivity shows.
     */
    public static void openTeacherRank(Activity activity, int topType) {
        activity.startActivity(new Intent(activity, TeacherRankActivity.class).putExtra("topType", topType));
    }

    /**
     * Opens the teacher's dynamics without a "type" extra, so the receiver uses its default type.
     */
    public static void openTeacherDynamic(Activity activity, long teacherId, String teacherName) {
        activity.startActivity(new Intent(activity, TeacherDynamicActivity.class)
                .putExtra("teacherId", teacherId)
                .putExtra("teacherName", teacherName));
    }

    /**
     * Same as openTeacherDynamic plus an int "type".
     */
    public static void openTeacherDynamicWithType(Activity activity, long teacherId, String teacherName, int type) {
        activity.startActivity(new Intent(activity, TeacherDynamicActivity.class)
                .putExtra("teacherId", teacherId)
                .putExtra("teacherName", teacherName)
                .putExtra("type", type));
    }

    /**
     * CLEAR_TOP finishes every activity above an existing MainFrameTabActivity in the task, which
     * brings the user back to the main tabs.
     */
    public static void openMainTab(Activity activity) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, MainFrameTabActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Same as openMainTab plus "showWhichTag", so the main screen can choose the tab to show.
     */
    public static void openMainTabWithTag(Activity activity, String showTag) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, MainFrameTabActivity.class);
        intent.putExtra("showWhichTag", showTag);
        activity.startActivity(intent);
    }

    /**
     * Builds the same flags and target as openMainTab.
     */
    public static void openMainTabClear(Activity activity) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity, MainFrameTabActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The caller chooses both the extra key and its value. NEW_TASK is added to CLEAR_TOP, so the
     * main screen is started in its task-affinity task.
     */
    public static void openMainTabWithPage(Activity activity, String showPageKey, String showPage) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(showPageKey, showPage);
        intent.setClass(activity, MainFrameTabActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sends the bill id as a String and the isZhangDanInter boolean.
     */
    public static void openBillDetail(Activity activity, String billingID, boolean isZhangDanInter) {
        Intent intent = new Intent();
        intent.setClass(activity, BillDetailActivity.class);
        intent.putExtra("billingID", billingID);
        intent.putExtra("isZhangDanInter", isZhangDanInter);
        activity.startActivity(intent);
    }

    /**
     * This helper uses the key "contactsType", while openContactSelectByType sends "type". The two
     * reach SelectContactsActivity under different keys.
     */
    public static void openContactSelect(Activity activity, int contactsType, boolean isShare, long groupId) {
        Intent selectContact = new Intent(activity, SelectContactsActivity.class);
        selectContact.putExtra("contactsType", contactsType);
        selectContact.putExtra("isShare", isShare);
        selectContact.putExtra("groupId", groupId);
        activity.startActivity(selectContact);
    }

    /**
     * Plain start, no extras.
     */
    public static void openFriendTypeSelect(Activity activity) {
        activity.startActivity(new Intent(activity, SelectFriendTypeActivity.class));
    }

    /**
     * Plain start of the group creation screen, no extras.
     */
    public static void openCreateGroupChat(Activity activity) {
        activity.startActivity(new Intent(activity, CreateGroupchatActivity.class));
    }

    /**
     * Both ids are Strings here, unlike the long ids used by most teacher helpers.
     */
    public static void openGroupNoticeList(Activity activity, String groupId, String userId) {
        activity.startActivity(new Intent(activity, GroupNoticeListActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("userId", userId));
    }

    /**
     * type is passed on unchanged, and the result comes back with the caller's requestCode.
     */
    public static void openAddGroupNotice(Activity activity, String groupId, int type, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddGroupNoticeActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("type", type), requestCode);
    }

    /**
     * The announcement being edited travels under "annc". openLinkNoticeEdit uses the same keys
     * for the link editor.
     */
    public static void openContentNoticeEdit(Activity activity, String groupId, int type, AnncDetailVO anncDetailVO) {
        activity.startActivity(new Intent(activity, ContentNoticeEditActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("type", type)
                .putExtra("annc", anncDetailVO));
    }

    /**
     * Same extras as openContentNoticeEdit, sent to LinkNoticeEditActivity.
     */
    public static void openLinkNoticeEdit(Activity activity, String groupId, int type, AnncDetailVO anncDetailVO) {
        activity.startActivity(new Intent(activity, LinkNoticeEditActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("type", type)
                .putExtra("annc", anncDetailVO));
    }

    /**
     * Started for a result and without "isHxId", so the receiver uses its default for that key.
     */
    public static void openGroupDetailForResult(Activity activity, String groupId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GroupDetailActivity.class)
                .putExtra("groupId", groupId), requestCode);
    }

    /**
     * Opens one announcement by group id and announcement id, both Strings.
     */
    public static void openGroupNoticeDetail(Activity activity, String groupId, String anncId) {
        activity.startActivity(new Intent(activity, GroupNoticeDetailActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("anncId", anncId));
    }

    /**
     * isHxId tells GroupDetailActivity how to read "groupId". No result is requested.
     */
    public static void openGroupDetailByHxId(Activity activity, String groupId, boolean isHxId) {
        activity.startActivity(new Intent(activity, GroupDetailActivity.class)
                .putExtra("groupId", groupId)
                .putExtra("isHxId", isHxId));
    }

    public static void openDynamicInputForTag(Activity activity, long tagID) {
        // The feeds pass 0 for a plain post. A tag's post goes to the input that posts under "tagID".
        if (tagID == 0) {
            openDynamicInput(activity, false, (DynamicTopicVO) null);
        } else {
            // The tag id goes as a long under "tagID". The same NewHoneyInputActivity is opened by
            // openHoneyInput with "hvo" instead.
            activity.startActivity(new Intent(activity, NewHoneyInputActivity.class)
                    .putExtra("tagID", tagID));
        }
    }

    /**
     * Sends the HoneyVO under "hvo" and no tag id.
     */
    public static void openHoneyInput(Activity activity, HoneyVO hvo) {
        activity.startActivity(new Intent(activity, NewHoneyInputActivity.class)
                .putExtra("hvo", hvo));
    }

    /**
     * Both ids are sent as longs.
     */
    public static void openHoneyDetail(Activity activity, long honeyID, long threadID) {
        activity.startActivity(new Intent(activity, HoneyDetailActivity.class)
                .putExtra("honeyID", honeyID)
                .putExtra("threadID", threadID));
    }

    /**
     * Uses the fixed request code 0x65 shared with the chat helpers. openSendSilkFlagForResult
     * lets the caller choose the code.
     */
    public static void openSendSilkFlag(Activity activity, long teacherId, double price, String teacherName) {
        Intent intent = new Intent(activity, SendSilkFlagActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("price", price);
        intent.putExtra("teacherName", teacherName);
        activity.startActivityForResult(intent,0x65);
    }

    /**
     * Same extras as openSendSilkFlag with a caller-chosen requestCode.
     */
    public static void openSendSilkFlagForResult(Activity activity, long teacherId, double price, String teacherName, int requestCode) {
        Intent intent = new Intent(activity, SendSilkFlagActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("price", price);
        intent.putExtra("teacherName", teacherName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The whole CourseListVO travels under "course".
     */
    public static void openCourseRefund(Activity activity, CourseListVO courseListVO) {
        Intent intent = new Intent(activity, CourseRefundActivity.class);
        intent.putExtra("course", courseListVO);
        activity.startActivity(intent);
    }

    /**
     * Only the order number is sent.
     */
    public static void openOrderRefund(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, OrderRefundActivity.class);
        intent.putExtra("orderNo", orderNo);
        activity.startActivity(intent);
    }

    /**
     * Uses the key "type", not "contactsType" as openContactSelect does.
     */
    public static void openContactSelectByType(Activity activity, int type) {
        Intent selectContact = new Intent(activity, SelectContactsActivity.class);
        selectContact.putExtra("type", type);
        activity.startActivity(selectContact);
    }

    /**
     * The current members go under "members" so the selection screen can mark or exclude them.
     * groupType is passed on unchanged.
     */
    public static void openGroupMemberSelect(Activity activity, int fromType, ArrayList<ContactsVO> members, int requestCode, int groupType) {
        activity.startActivityForResult(new Intent(activity, SelectContactsActivity.class)
                .putExtra("type", fromType)
                .putExtra("groupType", groupType)
                .putExtra("members", members), requestCode);
    }

    /**
     * Same as openGroupMemberSelect with groupType -1.
     */
    public static void openGroupMemberSelectDefault(Activity activity, int fromType, ArrayList<ContactsVO> members, int requestCode) {
        openGroupMemberSelect(activity, fromType, members, requestCode, -1);
    }

    /**
     * As in openSaleTicketSelect, a non-null fragment receives the result. Otherwise the activity
     * does. position is passed back and forth so the caller can find the list row.
     */
    public static void openAddCourseComment(Activity activity, BaseFragment fragment, long courseID, int position, int requestCode) {
        Intent addCourseCommentIntent = new Intent(activity, AddCourseCommentActivity.class);
        addCourseCommentIntent.putExtra("courseID", courseID);
        addCourseCommentIntent.putExtra("position", position);
        if (fragment != null) {
            fragment.startActivityForResult(addCourseCommentIntent, requestCode);
        } else {
            activity.startActivityForResult(addCourseCommentIntent, requestCode);
        }
    }

    /**
     * The current filter goes under "filter", and the edited filter is expected back through
     * requestCode.
     */
    public static void openTeacherFilter(Activity activity, TeacherFilterParam teacherFilterParam, int requestCode) {
        Intent intent = new Intent(activity, TeacherFilterActivity.class);
        intent.putExtra("filter", teacherFilterParam);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Plain start, no extras.
     */
    public static void openAccountBalance(Activity activity) {
        Intent intent = new Intent(activity, AccountBalanceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the order list without "teacherId", unlike openOrderListForTeacher.
     */
    public static void openOrderList(Activity activity) {
        Intent intent = new Intent(activity, OrderlistActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The order object travels under "Order" with a capital O.
     */
    public static void openOrderListItem(Activity activity, OrderListVO vo) {
        Intent intent = new Intent(activity, OrderListItemActivity.class);
        intent.putExtra("Order", vo);
        activity.startActivity(intent);
    }

    /**
     * The same OrderlistActivity, narrowed by a teacher id sent as a String.
     */
    public static void openOrderListForTeacher(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, OrderlistActivity.class);
        intent.putExtra("teacherId", teacherId);
        activity.startActivity(intent);
    }

    /**
     * Only the order number is sent.
     */
    public static void openOrderCourseInfo(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, OrderCourseInfoActivity.class);
        intent.putExtra("orderNo", orderNo);
        activity.startActivity(intent);
    }

    public static void openUpdatePassword(Activity activity) {
        Intent intent = new Intent(activity, UpdatePwdNewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * teacherID is sent as a String. tabIndex chooses the tab that opens first.
     */
    public static void openClassCourse(Activity activity, String teacherID, int tabIndex) {
        Intent intent = new Intent(activity, ClassCourseActivity.class)
                .putExtra("teacherID", teacherID)
                .putExtra("tabIndex", tabIndex);
        activity.startActivity(intent);
    }

    /**
     * The user data travels under "Mine".
     */
    public static void openDataSetting(Activity activity, MineVO vo) {
        Intent dataSetting = new Intent(activity, DataSettingActivity.class);
        dataSetting.putExtra("Mine", vo);
        activity.startActivity(dataSetting);
    }

    /**
     * The parent number is a String under "ParentNumber".
     */
    public static void openParentEvaluation(Activity activity, long teacherId, String parentNumber) {
        Intent dataSetting = new Intent(activity, ParentEvaluationActivity.class);
        dataSetting.putExtra("teacherId", teacherId);
        dataSetting.putExtra("ParentNumber", parentNumber);
        activity.startActivity(dataSetting);
    }

    /**
     * Passes an already serialised JSON string under "json". The receiver does the parsing.
     */
    public static void openExpertRatingResult(Activity activity, String expertRatingResultJson) {
        Intent dataSetting = new Intent(activity, ExpertRatingResultActivity.class);
        dataSetting.putExtra("json", expertRatingResultJson);
        activity.startActivity(dataSetting);
    }

    /**
     * Plain start, no extras.
     */
    public static void openSearchTeacher(Activity activity) {
        Intent searchTeacher = new Intent(activity, SearchTeacherActivity.class);
        activity.startActivity(searchTeacher);
    }

    /**
     * The subject id is sent under "subject".
     */
    public static void openSearchO2oTeacher(Activity activity, int subjectID) {
        Intent searchTeacher = new Intent(activity, SearchO2oAndCourseTeacherActivity.class);
        searchTeacher.putExtra("subject", subjectID);
        activity.startActivity(searchTeacher);
    }

    /**
     * Sends the contact id as a long.
     */
    public static void openComplain(Activity activity, long contactId) {
        activity.startActivity(new Intent(activity, ComplainActivity.class)
                .putExtra("contactId", contactId));
    }

    /**
     * The hxGroudId parameter is sent under the correctly spelled key "hxGroupId".
     */
    public static void openSelectGroupMember(Activity activity, String hxGroudId, int requestCode) {
        Intent selectContact = new Intent(activity, SelectGroupMemberActivity.class);
        selectContact.putExtra("hxGroupId", hxGroudId);
        activity.startActivityForResult(selectContact, requestCode);
    }

    /**
     * Plain start, no extras.
     */
    public static void openForgetPassword(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetPwdActivity.class));
    }

    /**
     * The common dynamic post input. Topic posts pass true together with a topic, and
     * openDynamicInputForTag passes false with null.
     */
    public static void openDynamicInput(Activity activity, boolean isDynamicTopic, DynamicTopicVO dynamicTopicVO) {
        Intent intent = new Intent(activity, DynamicInputActivity.class);
        intent.putExtra("isDynamicTopic", isDynamicTopic);
        intent.putExtra("dynamicTopicInfo", dynamicTopicVO);
        activity.startActivity(intent);
    }

    /**
     * dynamicType is passed on unchanged.
     */
    public static void openDynamicFeed(Activity activity, int dynamicType) {
        Intent intent = new Intent(activity, DynamicActivity.class);
        intent.putExtra("dynamicType", dynamicType);
        activity.startActivity(intent);
    }

    /**
     * Example: openUserDynamics(a, 7) calls openUserDynamicsWithType(a, 7, 0), which calls
     * openDynamicList(a, 7, false, 0), and the list opens with "teacherId" 7 and publishing off.
     */
    public static void openUserDynamics(Activity activity, long userId) {
        openUserDynamicsWithType(activity, userId, 0);
    }

    /**
     * Publishing is always off on this path.
     */
    public static void openUserDynamicsWithType(Activity activity, long userId, int dynamicType) {
        openDynamicList(activity, userId, false, dynamicType);
    }

    /**
     * The id's key depends on dynamicType: 0 sends it as "teacherId" and 1 as "studentId". For any
     * other type no id is sent, only the type and canPublish.
     */
    public static void openDynamicList(Activity activity, long userId, boolean canPublish, int dynamicType) {
        Intent intent = new Intent(activity, DynamicListActivity.class);
        intent.putExtra("dynamicType", dynamicType);
        if (dynamicType == 0) {
            intent.putExtra("teacherId", userId);
        } else if (1 == dynamicType) {
            intent.putExtra("studentId", userId);
        }
        intent.putExtra("canPublish", canPublish);
        activity.startActivity(intent);
    }

    /**
     * Detail with dynamicType 0.
     */
    public static void openDynamicDetail(Activity activity, long threadId) {
        openDynamicDetailWithType(activity, threadId, 0);
    }

    /**
     * Sends threadId as a long with the type.
     */
    public static void openDynamicDetailWithType(Activity activity, long threadId, int dynamicType) {
        Intent intent = new Intent(activity, DynamicDetailActivity.class);
        intent.putExtra("threadId", threadId);
        intent.putExtra("dynamicType", dynamicType);
        activity.startActivity(intent);
    }

    /**
     * Topic input: calls openDynamicInput with isDynamicTopic set to true.
     */
    public static void openDynamicTopicInput(Activity activity, DynamicTopicVO dynamicTopicVO) {
        openDynamicInput(activity, true, dynamicTopicVO);
    }

    /**
     * Plain start, no extras.
     */
    public static void openDynamicTopicList(Activity activity) {
        Intent intent = new Intent(activity, DynamicTopicListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the topic detail with publishing allowed.
     */
    public static void openDynamicTopicDetail(Activity activity, DynamicTopicVO dynamicTopicVO) {
        openDynamicTopicDetailWithPublish(activity, dynamicTopicVO, true);
    }

    /**
     * The topic goes under "dynamicTopicInfo", the same key openDynamicInput uses.
     */
    public static void openDynamicTopicDetailWithPublish(Activity activity, DynamicTopicVO dynamicTopicVO, boolean canPublish) {
        Intent intent = new Intent(activity, DynamicTopicDetailActivity.class);
        intent.putExtra("dynamicTopicInfo", dynamicTopicVO);
        intent.putExtra("canPublish", canPublish);
        activity.startActivity(intent);
    }

    /**
     * Same extras as openDynamicDetailWithType but returned unstarted, with no flags. A caller
     * that starts it from a Context that is not an Activity must add FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent buildDynamicDetailIntent(Context activity, long threadId, int dynamicType) {
        Intent intent = new Intent(activity, DynamicDetailActivity.class);
        intent.putExtra("dynamicType", dynamicType);
        intent.putExtra("threadId", threadId);
        return intent;
    }

    /**
     * Sends the whole GroupDetailVO to the QR code screen.
     */
    public static void openGroupQRCode(Activity activity, GroupDetailVO vo) {
        Intent intent = new Intent(activity, GroupQRCodeActivity.class);
        intent.putExtra("groupDetailVO", vo);
        activity.startActivity(intent);
    }

    /**
     * Here the group id is a long, while most group helpers pass it as a String.
     */
    public static void openGroupQRCodeSuccess(Activity activity, long groupId) {
        Intent intent = new Intent(activity, GroupQRCodeCaptureSuccessActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivity(intent);
    }

    /**
     * The progress data goes under "keyCourseProgressData".
     */
    public static void openCourseProgress(Activity activity, CourseProgressVO vo) {
        Intent intent = new Intent(activity, CourseProgressActivity.class);
        intent.putExtra("keyCourseProgressData", vo);
        activity.startActivity(intent);
    }

    /**
     * Plain start, no extras.
     */
    public static void openMyAttention(Activity activity) {
        Intent intent = new Intent(activity, MyAttentionActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The teacher detail travels under "data".
     */
    public static void openPersonalIntro(Activity activity, TeacherDetailVO teacher) {
        Intent intent = new Intent(activity, PersonalIntroductionsActivity.class);
        intent.putExtra("data", teacher);
        activity.startActivity(intent);
    }

    /**
     * The score is sent as a double with the teacher id.
     */
    public static void openTeacherComment(Activity activity, long teacherId, double score) {
        Intent intent = new Intent(activity, TeacherCommentActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("score", score);
        activity.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing LessonActivity, which receives the new course
     * through onNewIntent. No NEW_TASK is set, so context must be an Activity.
     */
    public static void openLesson(Context context, long courseId, int courseType) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseType", courseType);
        context.startActivity(intent);
    }

    /**
     * Same as openLesson plus "selectPosition".
     */
    public static void openLessonWithPosition(Context context, long courseId, int courseType, int selectPosition) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseType", courseType);
        intent.putExtra("selectPosition", selectPosition);
        context.startActivity(intent);
    }

    /**
     * Same extras as openLessonWithPosition but with no flags and not started. The caller adds
     * flags and starts it.
     */
    public static Intent buildLessonIntent(Context context, long courseId, int courseType, int selectPosition) {
        Intent intent = new Intent(context, LessonActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseType", courseType);
        intent.putExtra("selectPosition", selectPosition);
        return intent;
    }

    /**
     * The activity is used only as the Context. The fragment, named context, starts the screen and
     * receives requestId, so it must not be null.
     */
    public static void openCourseComment2(Activity activity, BaseFragment context, boolean isChildShowHongBao, long courseID, int requestId) {
        Intent intent = new Intent(activity, CourseComment2NewActivity.class);
        intent.putExtra("courseID", courseID);
        intent.putExtra("isChildShowHongBao", isChildShowHongBao);
        context.startActivityForResult(intent, requestId);
    }

    //长微博二维码
    public static void openLongDynamicCapture(Activity activity, long userId) {
        // The user id is sent under "studentId".
        Intent intent = new Intent(activity, LongDynamicCaptureActivity.class);
        intent.putExtra("studentId", userId);
        activity.startActivity(intent);
    }

    //长微博二维码截屏
    public static void openLongDynamicCaptureSuccess(Activity activity, long userId) {
        // Same key as openLongDynamicCapture, but it opens the success screen.
        Intent intent = new Intent(activity, LongDynamicCaptureSuccessActivity.class);
        intent.putExtra("studentId", userId);
        activity.startActivity(intent);
    }

    //积分商城
    public static void openPointsShop(Activity activity, String pointsShopH5Url) {
        // The shop page URL is handed to MyScoreActivity under "pointsShopH5Url".
        Intent intent = new Intent(activity, MyScoreActivity.class).putExtra("pointsShopH5Url", pointsShopH5Url);
        activity.startActivity(intent);
    }

    //赚积分
    public static void openEarnScore(Activity activity, int type) {
        // type is passed on unchanged.
        Intent intent = new Intent(activity, EarnScoreActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    //赚积分-日历
    public static void openEarnScoreCalendar(Activity activity) {
        // Plain start, no extras.
        Intent intent = new Intent(activity, EarnScoreCalendarActivity.class);
        activity.startActivity(intent);
    }

    //名片
    public static void openCards(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CardsActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing CardsActivity instead of stacking another
        // one. The result comes back with requestCode.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same flags as openCards. The card to show goes under "sendCardVO".
     */
    public static void openShowCards(Activity activity, int requestCode, CardVO cardVO) {
        Intent intent = new Intent(activity, ShowCardsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("sendCardVO", cardVO);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the chat id under "toChatId".
     */
    public static void openGroupAllMembers(Activity activity, String toChatId) {
        Intent intent = new Intent(activity, GroupDetailAllMemberActivity.class);
        intent.putExtra("toChatId", toChatId);
        activity.startActivity(intent);
    }

    /**
     * Same "toChatId" key, sent to the member removal screen.
     */
    public static void openGroupDeleteMembers(Activity activity, String toChatId) {
        Intent intent = new Intent(activity, GroupDetailDeleteMemberActivity.class);
        intent.putExtra("toChatId", toChatId);
        activity.startActivity(intent);
    }

    /**
     * All three values are Strings.
     */
    public static void openStudentAllComments(Activity activity, String studentID, String teacherID, String studentName) {
        Intent intent = new Intent(activity, StudentAllCommentActivity.class);
        intent.putExtra("studentID", studentID);
        intent.putExtra("teacherID", teacherID);
        intent.putExtra("studentName", studentName);
        activity.startActivity(intent);
    }

    //打开意见反馈页面
    public static void openShakeFeedback(Activity activity,String pathScreenTakeShoot,String title){
        // The screenshot path uses the key constant ShakeFeedbackActivity.imagePathExtra. The
        // title uses the literal key "title".
        Intent intent = new Intent(activity, ShakeFeedbackActivity.class);
        // A null path or title is left out, so the receiver sees no key instead of a null value.
        if (pathScreenTakeShoot != null){
            intent.putExtra(ShakeFeedbackActivity.imagePathExtra,pathScreenTakeShoot);
        }
        if (title != null){
            intent.putExtra("title",title);
        }
        activity.startActivity(intent);
    }

    //打开人气排行页面
    public static void openPopularityRank(Activity activity,int type){
        // type is passed on unchanged.
        Intent intent = new Intent(activity,PopularityRankListActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }

    //打开强制评价页面
    public static void openForceComment(Context activity, CourseVO vo, boolean isNewTask){
        // The course goes under "cvo".
        Intent intent = new Intent(activity, ForceCommentActivity.class);
        intent.putExtra("cvo",vo);
        // Pass true when the Context is not an Activity, for example an application Context.
        // Starting an activity from such a Context requires NEW_TASK.
        if (isNewTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    public static void openVideoFrag(Context activity, ClassCourseTimeVO classCourseTimeVO, int index){
        // Opens the video player activity from the imported player SDK. No NEW_TASK is set, so the
        // Context must be an Activity.
        Intent intent = new Intent(activity, VideoFragActivity.class);
        // index chooses which video to start with, and the ClassCourseTimeVO travels under
        // "classCourseTimeVO".
        intent.putExtra("index",index);
        intent.putExtra("classCourseTimeVO",classCourseTimeVO);
        activity.startActivity(intent);
    }
}
