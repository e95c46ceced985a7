/*
 * Static helpers that link the app's backend and the chat SDK. Backend calls go through
 * RequestNetworkProxy with a bundle from BaseActivity.getParamsBundle(). Their JSON replies come
 * back through the activity's default network handler, and a top-level "status" of 200 means
 * success. SDK work covers logging in, sending card and text messages, and reading or trimming
 * conversations. Custom messages are parsed from the "data" attribute into MsgSelfDefineVO, which
 * decides whether the current user may see them and what a tap opens. Shared state is the
 * lastLoginTime throttle, the current user in MyApplication.getInstance().userInfo and the
 * pinned-conversation list kept in preferences as a colon-joined string.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.chat.EMMessageSub;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.db.GroupMemberVO1;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.vo.AtVO;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;
import com.galravo.enjoystudy.vo.MsgUserVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.R;
import com.lg.jni.JNIHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the only mutable state of its own is the login-check timestamp,
 * which every caller in the process shares.
 */
public class ChatUtils {
    /**
     * Wall-clock milliseconds of the last checkLoginStatus request that was actually sent. It
     * starts at 0, so the first call always passes the one-second throttle, since
     * currentTimeMillis minus 0 is far above 1000.
     */
    private static long lastLoginTime = 0;

    /**
     * Shortcut that always marks the id as a chat-system id. For flag 1 (group lookup) this makes
     * fetchContactInfoWithHxFlag add "ishx"="1"; for flag 0 nothing extra is sent.
     */
    public static void fetchContactInfo(final BaseActivity ba, String id, int flag,
                                        final RequestOverHandler requestOver) {
        fetchContactInfoWithHxFlag(ba, id, true, flag, requestOver);
    }

    /**
     * flag is sent as the request code, and the reply is handled by the code the handler reports
     * back: case 0 parses a person into ConnectVO, case 1 parses a group into GroupVO. Any other
     * code only hides the progress bar. Results are cached in the local database through
     * ChatDbUtils before requestOver is told, so the callback can read the saved rows.
     */
    public static void fetchContactInfoWithHxFlag(final BaseActivity ba, String id,
                                                  boolean isHxId, final int flag, final RequestOverHandler requestOver) {
        RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(ba);
        try {
            Bundle bundle = ba.getParamsBundle();
            // The "ishx" parameter is added only for group lookups given a chat-system id. A
            // person lookup (flag 0) never sends it, even when isHxId is true.
            if (flag == 1 && isHxId) {
                bundle.putString("ishx", "1");
            }
            bundle.putString("contactID", id);
            String url = ba.host + "/v3/message/contactsbriefinfo";
            Handler handler = ba.getDefaultNetworkHandler(true, new ResultCallback() {

                @Override
                public void onResult(int wtf, String jsonResult) {
                    // The reply can arrive after the activity has closed, so nothing is touched
                    // then. In that case the progress bar is not hidden and requestOver is never
                    // called.
                    if (ba == null || ba.isFinishing()) {
                        return;
                    }
                    ba.hideProgressBar();
                    switch (wtf) {
                        case 0:
                            try {
                                JSONObject json = new JSONObject(jsonResult);
                                if (json.optInt("status") == 200) {
                                    // getJSONObject throws when "data" or "userInfo" is missing.
                                    // The throw is caught below and only printed, so the caller
                                    // gets no callback for such a reply.
                                    JSONObject jobjData = json.getJSONObject("data");
                                    JSONObject jobjUserInfo = jobjData.getJSONObject("userInfo");
                                    ConnectVO connect = ConnectVO.buildFromJson(jobjUserInfo);
                                    // Both the cache write and the callback need a non-empty id
                                    // and nickname. A reply without them gives the caller no
                                    // callback at all, not even a null.
                                    if (connect != null && !StringUtil.isEmpty(connect._id) && !StringUtil.isEmpty(connect.nickName)) {
                                        ChatDbUtils.saveConnectFields(ba, connect._id, connect.nickName, connect.headIcon,
                                                connect.identity, connect.userType);

                                        if (requestOver != null) {
                                            requestOver.onRequestOver(connect);
                                        }
                                    }
                                } else {
                                    // For any non-200 status the server's own "message" text is
                                    // shown as a toast, and requestOver is not called.
                                    ba.showToast(json.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                JSONObject json = new JSONObject(jsonResult);
                                if (json.optInt("status") == 200) {
                                    // optJSONObject returns null when "data" is absent. The next
                                    // line then throws a NullPointerException, which the generic
                                    // catch swallows.
                                    JSONObject jobjData = json.optJSONObject("data");
                                    JSONObject jobjUserInfo = jobjData
                                            .optJSONObject("userInfo");
                                    if (jobjUserInfo != null) {
                                        GroupVO groupvo = GroupVO.bulidFromJson(jobjUserInfo);
                                        // The group row is saved only when both the chat group id
                                        // and the name are present. The callback below still fires
                                        // whenever "userInfo" exists, even if nothing was saved.
                                        if (groupvo != null && !StringUtil.isEmpty(groupvo.hxGroupId)
                                                && !StringUtil.isEmpty(groupvo.groupName)) {
                                            ChatDbUtils.saveGroup(ba, groupvo.hxGroupId, groupvo.groupImg,
                                                    groupvo.groupName);
                                        }
                                        if (requestOver != null) {
                                            // The callback receives a Boolean, not a GroupVO. A
                                            // missing "isGroupUser" defaults to 1 and counts as
                                            // membership: {"isGroupUser":0} gives false, {} gives
                                            // true.
                                            requestOver.onRequestOver(jobjUserInfo
                                                    .optInt("isGroupUser", 1) == 1);
                                        }
                                    }
                                } else {
                                    ba.showToast(json.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
            requestNetworkProxy.setNeedAttachedAuthId(false);
            requestNetworkProxy.requestPost(url, flag, bundle, null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a course by id and, on success, opens the lesson screen for the returned courseID
     * and type at position 105. A null or finishing activity means nothing is sent.
     */
    public static void openCourseDetail(final BaseActivity ba, String courseID) {
        if (ba != null && !ba.isFinishing()) {
            RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(ba);
            try {
                Bundle bundle = ba.getParamsBundle();
                // The progress bar is shown before the request goes out and hidden in the reply
                // handler. It stays visible only if the activity finishes before the reply
                // arrives.
                ba.showProgressBar();
                bundle.putString("courseID", courseID);
                String url = ba.host + "/v3/student/teacher/viewcommentdetailv4";
                Handler handler = ba.getDefaultNetworkHandler(true, new ResultCallback() {

                    @Override
                    public void onResult(int flag, String jsonResult) {
                        if (ba == null || ba.isFinishing()) {
                            return;
                        }
                        ba.hideProgressBar();
                        try {
                            JSONObject json = new JSONObject(jsonResult);
                            if (json.optInt("status") == 200) {
                                JSONObject jobjData = json.optJSONObject("data");
                                // buildFromNestedJson may return null, for example on an
                                // unexpected payload. In that case no screen opens and no message
                                // is shown.
                                CourseVO vo = CourseVO.buildFromNestedJson(jobjData);
                                if (vo != null) {
                                    ActivityLauncher.openLessonWithPosition(ba, vo.courseID, vo.type,
                                            105);
                                }
                            } else {
                                ba.showToast(json.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                requestNetworkProxy.setNeedAttachedAuthId(false);
                // The request code is fixed at 10101, and the reply handler ignores the code it is
                // given, so it can run this same parse for any reply routed to it.
                requestNetworkProxy.requestPost(url, 10101, bundle, null, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the backend whether the session is still logged in and reports only success. Calls made
     * within 1000 ms of the last sent request are dropped without a callback. With a request sent
     * at t=5000, a call at t=5600 (600 < 1000) returns at once and a call at t=6100 goes out.
     */
    public static void checkLoginStatus(final BaseActivity ba, final RequestOverHandler requestOver) {
        if (ba != null && !ba.isFinishing()) {
            if ((System.currentTimeMillis() - lastLoginTime) < 1000) {
                LogUtil2.debug("ChatUtils", "isLoginByServer commit again");
                return;
            }
            // The timestamp is set before the request is sent, so a request that later fails still
            // blocks repeats for the next second.
            lastLoginTime = System.currentTimeMillis();
            RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(ba);
            try {
                Bundle bundle = ba.getParamsBundle();
                String url = ba.host + "/v3/common/data/islogin";
                Handler handler = ba.getDefaultNetworkHandler(true, new ResultCallback() {

                    @Override
                    public void onResult(int flag, String jsonResult) {
                        if (ba == null || ba.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(jsonResult);
                            // Only status 200 reaches requestOver, and always with true. Other
                            // statuses, parse errors and a finished activity produce no callback,
                            // so callers cannot tell failure apart from a reply still pending.
                            if (json.optInt("status") == 200) {
                                if (requestOver != null) {
                                    requestOver.onRequestOver(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                requestNetworkProxy.setNeedAttachedAuthId(false);
                requestNetworkProxy.requestPost(url, 11000, bundle, null, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the user into the chat SDK and reports to handleResult on the UI thread as (0, true) or
     * (0, false). When there is no network a toast is shown and handleResult is never called. The
     * first argument is always 0 from this method.
     */
    public static void loginChat(final BaseActivity ba, final String username, final String pwd,
                                 final HandleResult handleResult) {
        LogUtil2.debug("loginChat", "开始登陆");
        // The activity is used before any null check, so ba must be non-null here, unlike the
        // other entry points that test it first.
        if (!NetworkUtil.isNetworkAvailable(ba)) {
            ba.showToast("亲，网络不给力");
            return;
        }
        EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The success flag and the credentials are written in the SDK callback itself,
                // before the UI post. Anything reading them after handleResult fires sees the new
                // values.
                PrefsUtils.putCircleBoolean(ba, "huanxinloginFlag", true);
                MyApplication.getInstance().setUsername(username);
                MyApplication.getInstance().setPassword(pwd);
                // All conversations are loaded into the SDK's memory before success is reported,
                // so the conversation list code can query them at once.
                EMChatManager.getInstance().loadAllConversations();
                EMChatManager.getInstance().getAllConversations();
                ba.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil2.debug("loginChat", "环信登陆成功:arg1::username:" + username);
                        if (handleResult != null) {
                            handleResult.onResult(0, true);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

            @Override
            public void onError(int arg0, final String arg1) {
                ba.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil2.debug("loginChat", "环信登陆失败:arg1:" + arg1 + ":username:" + username);
                        // On failure the stored login flag is reset to false inside the UI-thread
                        // runnable, just before handleResult hears of it.
                        PrefsUtils.putCircleBoolean(ba, "huanxinloginFlag", false);
                        if (handleResult != null) {
                            handleResult.onResult(0, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the same login as loginChat without any UI, so a plain Context is enough: no toast when
     * offline, no runOnUiThread and no caller callback. The only visible results are the stored
     * flag, the credentials and the loaded conversations.
     */
    public static void loginChatSilently(final Context ba, final String username, final String pwd) {
        LogUtil2.debug("loginChatWithNoUI", "开始登陆");
        if (!NetworkUtil.isNetworkAvailable(ba)) {
            return;
        }
        EMChatManager.getInstance().login(username, pwd, new EMCallBack() {

            @Override
            public void onSuccess() {
                PrefsUtils.putCircleBoolean(ba, "huanxinloginFlag", true);
                MyApplication.getInstance().setUsername(username);
                MyApplication.getInstance().setPassword(pwd);
                EMChatManager.getInstance().loadAllConversations();
                EMChatManager.getInstance().getAllConversations();
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                LogUtil2.debug("loginChat", "环信登陆失败:arg1:" + arg1 + ":username:" + username);
                PrefsUtils.putCircleBoolean(ba, "huanxinloginFlag", false);
            }
        });
    }

    /**
     * 判断hxId是否为系统用户
     */
    public static boolean isSystemUser(String id) {
        // Returns true when id matches any of three chat ids stored in preferences under the keys
        // "1000", "1001" and "1002". id must be non-null, because equals is called on it.
        if (id.equals(PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(),
                "1000"))
                || id.equals(PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(),
                "1001"))
                || id.equals(PrefsUtils.getCircleStringOrEmpty(MyApplication.getInstance(),
                "1002"))) {
            return true;
        }
        return false;
    }

    /**
     * Shared result callback. Its first argument depends on the caller: loginChat always passes 0,
     * while grabRedPacket passes -1, -2, 0 or 1 as described there.
     */
    public interface HandleResult {
        public void onResult(int arg0, Boolean loginResult);
    }

    /**
     * The result type depends on the call: ConnectVO for person lookups, Boolean for group
     * membership and login checks, null after a card message is sent.
     */
    public interface RequestOverHandler {
        public void onRequestOver(Object result);
    }

    /**
     * Fired after a message is sent, always with null as the result.
     */
    public interface SendOverHandler {
        public void onSendOver(Object result);
    }

    /**
     * Runs exactly one handler method chosen by msgSelfDefineVO.type and returns what it returns.
     * The Integer -1 comes back when the value object is null, the type is unknown, or a visiting
     * card has a subType that is neither group nor person. handleDifinedMsg must be non-null
     * whenever a known type arrives.
     */
    public static Object dispatchDefinedMsg(MsgSelfDefineVO msgSelfDefineVO, DefinedMsgHandler handleDifinedMsg) {
        Object result = -1;
        if (msgSelfDefineVO != null) {
            switch (msgSelfDefineVO.type) {
                case MsgSelfDefineVO.TYPE_DIFINED_TXT:
                    result = handleDifinedMsg.txt();
                    break;
                case MsgSelfDefineVO.TYPE_DIFINED_IMG_TXT:
                    result = handleDifinedMsg.imgAndTxt();
                    break;
                case MsgSelfDefineVO.TYPE_DIFINED_VISITING_CARD:
                    // A visiting card without actionData is handled as a person card. This keeps
                    // cards that lack subType data from falling through to the -1 result.
                    if (msgSelfDefineVO.actionData == null) {
                        result = handleDifinedMsg.visitingCardPerson();
                        break;
                    }
                    switch (msgSelfDefineVO.actionData.subType) {
                        case MsgSelfDefineVO.TYPE_SUB_GROUP:
                            result = handleDifinedMsg.groupPerson();
                            break;
                        case MsgSelfDefineVO.TYPE_SUB_PERSION:
                            result = handleDifinedMsg.visitingCardPerson();
                            break;
                        default:
                            break;
                    }
                    break;
                case MsgSelfDefineVO.TYPE_DIFINED_GROUP_INFO:
                    result = handleDifinedMsg.groupInfo();
                    break;
                case MsgSelfDefineVO.TYPE_DIFINED_DISCOUNT_PAPER:
                    result = handleDifinedMsg.scholarShip();
                    break;
                case MsgSelfDefineVO.TYPE_DIFINED_REPLY:
                    result = handleDifinedMsg.reply();
                    break;
                case MsgSelfDefineVO.TYPE_DIFINED_RED_PACKET_GET:
                    result = handleDifinedMsg.getRedPacket();
                    break;

            }
        }
        return result;
    }


    public static boolean hasDefinedHandler(MsgSelfDefineVO msgSelfDefineVO) {
        // Every handler returns 1, so the cast result equals -1 only when dispatchDefinedMsg
        // matched no branch. A TXT message gives 1 and true, a null value object gives -1 and
        // false. The cast cannot fail, since both possible values are Integers.
        return -1 != (Integer) dispatchDefinedMsg(msgSelfDefineVO, new DefinedMsgHandler() {

            @Override
            public Object txt() {
                return 1;
            }

            @Override
            public Object imgAndTxt() {
                return 1;
            }

            @Override
            public Object groupPerson() {
                return 1;
            }

            @Override
            public Object visitingCardPerson() {
                return 1;
            }

            @Override
            public Object groupInfo() {
                return 1;
            }

            @Override
            public Object scholarShip() {
                return 1;
            }

            @Override
            public Object reply() {
                return 1;
            }

            @Override
            public Object getRedPacket() {
                return 1;
            }
        });
    }

    /**
     * One callback per custom message kind. dispatchDefinedMsg calls at most one of them per
     * message, and its Object result is passed back unchanged.
     */
    public interface DefinedMsgHandler {
        public Object imgAndTxt();

        public Object txt();

        public Object scholarShip();

        public Object visitingCardPerson();

        public Object groupPerson();

        public Object groupInfo();

        public Object reply();

        public Object getRedPacket();

    }

    /**
     * Counts as connected only when the SDK reports both a logged-in user and a live connection.
     * Any exception from the SDK singletons is printed and treated as not connected.
     */
    public static boolean isChatConnected() {
        boolean result = false;
        try {
            result = EMChat.getInstance().isLoggedIn() && EMChatManager.getInstance().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Routes a tap on a custom message by its messageNo code to the matching screen, and shows an
     * unsupported-version toast for any unknown code. msgSelfDefineVO must be non-null, and every
     * branch except t70 reads actionData without a null check, so actionData must be set for those
     * codes.
     */
    public static void onDefinedMsgClick(Activity activity, MsgSelfDefineVO msgSelfDefineVO) {
        if ("t1.3.2".equals(msgSelfDefineVO.messageNo)
                || "t11".equals(msgSelfDefineVO.messageNo)) {
            ActivityLauncher.openAccountBalance(activity);
        } else if ("t1.3.1"
                .equals(msgSelfDefineVO.messageNo)) {
            ActivityLauncher.openOrderList(activity);
        } else if ("t1.2".equals(msgSelfDefineVO.messageNo)) {
            ActivityLauncher.openMainTabWithTag(activity, "tagCouseWaiter");
        } else if ("t1.3.3".equals(msgSelfDefineVO.messageNo)) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // The web page address is built by CommonUtils.getActionUrl from the message's action
            // data, not taken from a field directly.
            intent.putExtra("load_url",
                    CommonUtils.getActionUrl(activity, msgSelfDefineVO));
            activity.startActivity(intent);
        } else if ("t24".equals(msgSelfDefineVO.messageNo)
                || "t1.2.0".equals(msgSelfDefineVO.messageNo)) {
            // This branch casts activity to BaseActivity, so it needs a BaseActivity; another
            // Activity subclass throws ClassCastException. It then runs the network lookup of
            // openCourseDetail, not a direct launch.
            openCourseDetail((BaseActivity) activity, msgSelfDefineVO.actionData.dataId);
        } else if ("t70".equals(msgSelfDefineVO.messageNo)) {
            if (msgSelfDefineVO.actionData != null) {
                ActivityLauncher.openWebPage(activity,
                        CommonUtils.getActionUrl(activity, msgSelfDefineVO), null);
            }
        } else if ("t7004".equals(msgSelfDefineVO.messageNo)) {
            // dataId must be a decimal long. If parsing fails the exception is swallowed and
            // nothing opens, with no message to the user.
            try {
                ActivityLauncher.openLessonWithPosition(activity,
                        Long.parseLong(msgSelfDefineVO.actionData.dataId),
                        msgSelfDefineVO.actionData.subType, 103);
            } catch (NumberFormatException e) {
            }
        } else if ("t7005".equals(msgSelfDefineVO.messageNo)
                || "t4002".equals(msgSelfDefineVO.messageNo)) {
            // t7005 opens position 104. t4002 switches to position 0 and also sets
            // actionData.subType to 2 on the caller's own object, so later reads of that message
            // see the changed subType.
            int position = 104;
            if ("t4002".equals(msgSelfDefineVO.messageNo)) {
                position = 0;
                msgSelfDefineVO.actionData.subType = 2;
            }
            try {
                ActivityLauncher.openLessonWithPosition(activity,
                        Long.parseLong(msgSelfDefineVO.actionData.dataId), msgSelfDefineVO.actionData.subType, position);
            } catch (NumberFormatException e) {
            }
        } else if ("t4001".equals(msgSelfDefineVO.messageNo)) {//去课程详情
            Intent intent = new Intent(activity, LessonActivity.class);
            try {
                // If dataId is not numeric the "courseId" extra is left out, but the activity is
                // still started with only courseType and selectPosition.
                intent.putExtra("courseId", Long.parseLong(msgSelfDefineVO.actionData.dataId));
            } catch (NumberFormatException e) {
            }
            intent.putExtra("courseType", msgSelfDefineVO.actionData.subType);
            if (msgSelfDefineVO.actionData.subType == 2){
                intent.putExtra("selectPosition",0);
            }else {
                intent.putExtra("selectPosition",0);
            }
            activity.startActivity(intent);
        }
		else if ("t7008".equals(msgSelfDefineVO.messageNo)){//学习报告
			// For t7008 the report opens with the message's userId, the parsed course id and type
			// 0. A parse failure is printed and nothing opens.
			try {
				ActivityLauncher.openCourseReportWithType(activity, msgSelfDefineVO.actionData.userId, Long.parseLong(msgSelfDefineVO.actionData.dataId)
						, 0);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else if ("t4003".equals(msgSelfDefineVO.messageNo)) {
            try {
                ActivityLauncher.openLessonWithPosition(activity,
                        Long.parseLong(msgSelfDefineVO.actionData.dataId), msgSelfDefineVO.actionData.subType, 102);
            } catch (NumberFormatException e) {
            }
        } else {
            Toast.makeText(activity, "当前版本不支持", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Tells the backend about a message sent to contactID. contactID must be a decimal long:
     * otherwise parseLong throws, the catch below prints it, and no request is sent.
     */
    public static void sendStudentInfoNotify(BaseActivity ba, String contactID, EMMessage msg) {
        RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(ba);
        try {
            Bundle bundle = ba.getParamsBundle();
            String content = "";
            // Only text messages contribute content, with emoticons filtered out by
            // EmoticonHelper. Every other message type sends an empty content string.
            if (msg.getType() == EMMessage.Type.TXT) {
                content = EmoticonHelper.filterEmoticonString(((TextMessageBody) msg.getBody()).getMessage());
            }
            bundle.putLong("json_prefixcontactID", Long.parseLong(contactID));
            bundle.putString("json_prefixcontent", content);
            String url = ba.host + "/v3/message/sendstudentinfonotify";
            requestNetworkProxy.setNeedAttachedAuthId(false);
            // Sent as GET with code 10102 to the activity's default handler, so this method does
            // nothing with the reply.
            requestNetworkProxy.requestGet(url, 10102, bundle, null,
                    ba.getDefaultNetworkHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs into chat only when the app session is logged in and the SDK is not, so repeated calls
     * while connected send nothing. The user id is the chat user name, and the value of
     * JNIHelper.s for that same id is the password. handleResult is null, so no callback follows.
     */
    public static void autoLoginChat(BaseActivity ba) {
        if (ba != null && !ba.isFinishing()) {
            try {
                if (ba.isLogin() && !EMChat.getInstance().isLoggedIn()) {
                    loginChat(ba, ba.getMyApplication().getUserInfo().userID,
                            JNIHelper.s(ba.getMyApplication().getUserInfo().userID), null);
                }
            } catch (Exception e) {
                // A missing userInfo raises a NullPointerException that is caught and printed
                // here, so the chat login is skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the message is restricted (checkMessage) and the current user is not among its
     * viewers. A viewer list, if present, decides. Otherwise the single messageViewer is compared
     * as a decimal string: checkMessage true, messageViewers null, messageViewer 42 and userID "7"
     * give true. A null value object or no current user always gives false.
     */
    public static boolean isNotForCurrentUser(MsgSelfDefineVO selfDefineVO) {
        boolean isMessageForSomeUser = false;
        if (selfDefineVO != null && MyApplication.getInstance().userInfo != null
                && MyApplication.getInstance().userInfo.userID != null) {
            if ((selfDefineVO.checkMessage && selfDefineVO.messageViewers != null && !isUserInList(selfDefineVO.messageViewers))
                    || (selfDefineVO.messageViewers == null && selfDefineVO.checkMessage && !MyApplication.getInstance().userInfo.userID.equals(selfDefineVO.messageViewer + ""))) {
                isMessageForSomeUser = true;
            }
        }
        return isMessageForSomeUser;
    }

    /**
     * Reads the custom JSON from the message's "data" attribute and applies isNotForCurrentUser to
     * it. No attribute or malformed JSON counts as not hidden.
     */
    public static boolean isHiddenMessage(EMMessage emMessage) {
        boolean ishidden = false;
        String temp = null;
        try {
            temp = emMessage.getStringAttribute("data", null);
            if (temp != null) {
                MsgSelfDefineVO selfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(temp));
                ishidden = isNotForCurrentUser(selfDefineVO);
            }
        } catch (JSONException e) {
        }
        return ishidden;
    }

    /**
     * Linear scan that compares the user id string with each long's decimal form, so {7, 42}
     * matches userID "42". A null array or no current user gives false.
     */
    private static boolean isUserInList(long[] showIds) {
        boolean isVisible = false;
        if (showIds != null) {
            int len = showIds.length;
            UserInfoVO userInfoVO = MyApplication.getInstance().userInfo;
            if (userInfoVO != null && userInfoVO.userID != null) {
                for (int i = 0; i < len; i++) {
                    if (userInfoVO.userID.equals(showIds[i] + "")) {
                        isVisible = true;
                        break;
                    }
                }
            }
        }
        return isVisible;
    }

    /**
     * Pinned conversation ids are stored under "toTopId" as one colon-joined string. An empty
     * value leaves ids null, which indexOfId turns into -1, meaning not pinned. For "a:b", asking
     * for "b" finds index 1 and returns true.
     */
    public static boolean isToTop(Context context, String hxId) {
        String idString = PrefsUtils.getCircleString(context, "toTopId");
        String[] ids = null;
        if (!android.text.TextUtils.isEmpty(idString)) {
            ids = idString.split(":");
        }
        if (indexOfId(ids, hxId) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Appends without checking for duplicates, so pinning "a" twice stores "a:a". The broadcast
     * lets any listener on "update_history_msg_data" reload the conversation list in its new
     * order.
     */
    public static void addToTop(Context context, String hxId) {
        String idString = PrefsUtils.getCircleString(context, "toTopId");
        if (!android.text.TextUtils.isEmpty(idString)) {
            PrefsUtils.putCircleString(context, "toTopId", idString + ":" + hxId);
        } else {
            PrefsUtils.putCircleString(context, "toTopId", hxId);
        }
        context.sendBroadcast(new Intent("update_history_msg_data"));
    }

    /**
     * Removes ":"+hxId when that text occurs, otherwise the bare hxId. "a:b" minus "b" gives "a",
     * and "a:b" minus "a" gives ":b". isToTop still finds "b" there, because split(":") yields an
     * empty first entry. replaceAll takes hxId as a regular expression pattern.
     */
    public static void removeFromTop(Context context, String hxId) {
        String idString = PrefsUtils.getCircleString(context, "toTopId");
        if (idString.contains(":" + hxId)) {
            idString = idString.replaceAll(":" + hxId, "");
        } else {
            idString = idString.replaceAll(hxId, "");
        }
        PrefsUtils.putCircleString(context, "toTopId", idString);
        context.sendBroadcast(new Intent("update_history_msg_data"));
    }

    /**
     * 根据指定id查找ids中是否存在这个id
     */
    public static int indexOfId(String[] ids, String id) {
        // Returns the index of the first entry equal to id, or -1 when id is empty, ids is null or
        // nothing matches.
        if (!TextUtils.isEmpty(id) && ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (id.equals(ids[i])) return i;
            }
        } else {
            return -1;
        }
        return -1;
    }

    /**
     * Sizes the ImageView's parent, not the view itself, so the bitmap's longer side fills the
     * adapter's maximum while the ratio is kept. The parent must be a ViewGroup that already has
     * layout params. Nothing happens for a null bitmap or view.
     */
    public static void fitImageToView(ImageView iv, Bitmap bitmap) {
        if (bitmap != null && iv != null) {
            ViewGroup rlParent = (ViewGroup) iv.getParent();
            ViewGroup.LayoutParams params = rlParent.getLayoutParams();
            int wid = bitmap.getWidth();
            int hei = bitmap.getHeight();
            // Landscape or square images are fitted to the maximum width, portrait ones to the
            // maximum height. With a maximum width of 200, a 400x100 bitmap gets width 200 and
            // height 200*100/400 = 50.
            if (wid >= hei) {
                params.width = (int) ChatMessageAdapter.maxImgWidth;
                params.height = (int) (ChatMessageAdapter.maxImgWidth * hei / wid);
            } else {
                params.height = (int) ChatMessageAdapter.maxImgHeight;
                params.width = (int) (ChatMessageAdapter.maxImgHeight * wid / hei);
            }
            // A side below the 45dp minimum is raised to that minimum and the image is
            // center-cropped, so the ratio no longer holds exactly. Only the first short side
            // found is clamped. When neither side is short the box matches the bitmap's ratio, so
            // FIT_XY stretches it without distortion.
            if (params.height < DimensConstants.FORTY_FIVE_DP_PX) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params.height = DimensConstants.FORTY_FIVE_DP_PX;

            } else if (params.width < DimensConstants.FORTY_FIVE_DP_PX) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params.width = DimensConstants.FORTY_FIVE_DP_PX;

            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            rlParent.setLayoutParams(params);
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * 判断群是否被屏蔽
     */
    public static boolean isGroupCached(String hxGroudId) {
        // True when the chat group id is a key of the application's uninterruptSettings map.
        // bindConversationContent uses this to put an unread count in front of the preview. The
        // map must be non-null.
        HashMap<String, String> ids = MyApplication.getInstance().uninterruptSettings;
        return ids.containsKey(hxGroudId);
    }

    /**
     * 显示发送者的名字
     */
    public static String getMemberDisplayName(GroupMemberVO1 member) {
        // The name is chosen in the order remark name, then group nickname, then real name. It
        // returns "" when all are empty and null only for a null member, so callers can tell "no
        // member" apart from "no name".
        if (member == null) return null;
        String displayName = "";//默认为""
        if (!TextUtils.isEmpty(member.remark_name)) {
            displayName = member.remark_name;
        } else if (!TextUtils.isEmpty(member.group_nickname)) {
            displayName = member.group_nickname;
        } else if (!TextUtils.isEmpty(member.realy_name)) {
            displayName = member.realy_name;
        }
        return displayName;
    }

    /**
     * 显示单聊发送者的名字
     */
    public static String getDisplayName(String uid, String defaultName) {
        // Picks the local contact's memo name, then nickname, then defaultName. The literal string
        // "null", as it may be stored from JSON, is treated as empty. The result is null only when
        // defaultName is null and the contact has no usable name.
        String name = null;
        ConnectVO connect = ChatDbUtils.getConnect(MyApplication.getInstance(), uid);
        if (connect != null) {
            name = connect.memoName;
            if (TextUtils.isEmpty(name) || "null".equals(name)) {
                name = connect.nickName;
            }
        }
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            name = defaultName;
        }
        return name;
    }

    /**
     * 判断一条消息是不是发给自己的@消息.
     */
    public static boolean isAtMe(EMMessage message) {
        // Only group messages can mention a user. Their "at" attribute is a JSON array of user-id
        // strings compared with the current user id. A message without that attribute makes the
        // SDK throw EaseMobException, which is read as not a mention.
        boolean result = false;
        if (MyApplication.getInstance().userInfo == null) {
            return result;
        }
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            try {
                JSONArray js = message.getJSONArrayAttribute("at");
                for (int i = 0; i < js.length(); i++) {
                    String id = (String) js.opt(i);
                    if (id.equals(MyApplication.getInstance().userInfo.userID + "")) {
                        return true;
                    }
                }
            } catch (EaseMobException e) {
            }

        }
        return result;
    }

    /**
     * 在会话扩展字段中记录@消息的时间.
     */
    public static void markAtMessage(EMMessage message) {
        // Records when the current user was last mentioned in a group. The conversation is looked
        // up by message.getTo(), the group id for group messages. Its ext field holds AtVO JSON
        // shared with the saved draft, so the existing JSON is parsed first to keep the draft
        // while msgTime is updated.
        if (message.getChatType() == EMMessage.ChatType.GroupChat && isAtMe(message)) {
            EMConversation emConversation = EMChatManager.getInstance().getConversation(message.getTo());
            String s = emConversation.getExtField();
            AtVO atVO = null;
            if (StringUtil.isEmpty(s)) {
                atVO = new AtVO();
            } else {
                atVO = AtVO.buildFromJson(s);
            }
            // A positive msgTime makes bindConversationContent skip the group draft in the
            // preview, because it shows a group draft only while msgTime <= 0.
            atVO.msgTime = message.getMsgTime();
            emConversation.setExtField(atVO.toJson(atVO));
        }
    }

    /**
     * 讲隐藏消息从数据库删除不显示
     */
    public static void removeHiddenMessages(EMConversation emConversation) {
        // Deletes from the conversation every message whose custom data makes isNotForCurrentUser
        // true. Messages with no "data" attribute are kept, and malformed JSON skips just that
        // message.
        List<EMMessage> emMessages = emConversation.getAllMessages();
        if (emMessages == null)
            return;
        for (int i = 0; i < emMessages.size(); i++) {
            try {
                String msgDefined = emMessages.get(i).getStringAttribute("data", null);
                if (msgDefined != null) {
                    MsgSelfDefineVO selfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(msgDefined));
                    if (ChatUtils.isNotForCurrentUser(selfDefineVO)) {
                        emConversation.removeMessage(emMessages.get(i).getMsgId());
                    }
                }
            } catch (JSONException e) {

            } catch (IndexOutOfBoundsException e) {
                // The index error is logged and the loop goes on with the next index.
                LogUtil2.error("ChatUtils", "error=" + e.getMessage());
            }
        }
    }


    /**
     * 查询红包状态并显示对应的红包弹窗
     */
    public static void showRedPacket(final BaseActivity ba, final String packetId, final View v,
                                     final boolean isGroup, final String sourseId, final String hxId) {
        // Fetches a red packet's status, then either opens a certification dialog, the detail
        // page, a popup saying it can no longer be opened, or a popup with an open button. The
        // open button calls grabRedPacket. sourseId and hxId are passed on to grabRedPacket, and
        // hxId also finds the sender among group members.
        if (ba == null || ba.isFinishing()) {
            return;
        }
        ba.hideSoftInput();
        RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(ba);
        try {
            Bundle bundle = ba.getParamsBundle();
            ba.showProgressBar();
            bundle.putString("packetId", packetId);
            String url = ba.payredpackets_url + "/packet/status";
            Handler handler = ba.getDefaultNetworkHandler(true, new ResultCallback() {

                @Override
                public void onResult(int flag, String jsonResult) {
                    if (ba == null || ba.isFinishing()) {
                        return;
                    }
                    ba.hideProgressBar();
                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        if (json.optInt("status") == 200) {
                            final JSONObject jobjData = json.optJSONObject("data");
                            // Without a current user there is no way to tell whether the packet is
                            // the user's own, so it returns after hiding the progress bar and
                            // shows nothing.
                            if (MyApplication.getInstance().userInfo == null) {
                                return;
                            }
                            //去特权认证
                            if (jobjData.optInt("status") == 5) {
                                // Status 5 means certification is needed first. The dialog's
                                // confirm button opens authenUrl with the common request
                                // parameters added, and no packet popup is shown.
                                DialogUtils.showFollowDialog(ba, "提示",
                                        jobjData.optString("authenHintText"),
                                        "立即去特权认证", "取消", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Object tag = v.getTag();
                                                if (tag instanceof Dialog) {
                                                    ((Dialog) tag).dismiss();
                                                    // The link opens only when the clicked view's tag
                                                    // holds the Dialog. The dialog is dismissed first.
                                                    ActivityLauncher.openWebPage(
                                                            ba,
                                                            SimpleHttpClient.buildGetUrl(jobjData.optString("authenUrl"), ba.getParamsBundle()),
                                                            "特权认证");
                                                }
                                            }
                                        }, null);
                                return;
                            }

                            // ownerId is read with optLong, so a missing owner becomes "0" and
                            // never matches a real user id.
                            final boolean isSelfSend = (jobjData.optLong("ownerId") + "")
                                    .equals(MyApplication.getInstance().userInfo.userID);
                            //普通红包
                            final boolean isNormalRed = jobjData.optInt("type") == 2
                                    || jobjData.optInt("type") == 3;
                            //红包已领完
                            final boolean isGetOver = jobjData.optInt("status") == 2;
                            //红包过期
                            final boolean isDeadline = jobjData.optInt("status") == 3;
                            //红包已领取
                            final boolean isGetRed = jobjData.optInt("status") == 4;
                            //过期时间
                            final long expireTime = jobjData.optLong("expireTime");
                            // The sender's name comes from local data first. In a group it is the
                            // member display name for hxId and ownerId; in a single chat it is
                            // getDisplayName. The server's ownerName is used only when the local
                            // name is empty.
                            final String ownerId = jobjData.optString("ownerId");
                            final String ownerHeadPic = jobjData.optString("ownerHeadPic");
                            String ownerNamePre = jobjData.optString("ownerName");
                            String temp = "";
                            if (isGroup) {
                                GroupMemberVO1 groupMemberVO1 = ChatDbUtils.getGroupMember(hxId,
                                        ownerId);
                                temp = ChatUtils
                                        .getMemberDisplayName(groupMemberVO1);
                                if (TextUtils.isEmpty(temp)) {
                                    temp = ownerNamePre;
                                }
                            } else {
                                temp = ChatUtils.getDisplayName(ownerId, ownerNamePre);
                            }
                            final String ownerName = temp;

                            // A normal packet sent by the user, or one the user already received
                            // (status 4), goes straight to the detail page, since there is nothing
                            // left to open.
                            if ((isNormalRed && isSelfSend) || isGetRed) {
                                openRedPacketDetail(ba, packetId);
                            } else if (isGetRed || isGetOver || isDeadline) {
                                // Empty (status 2) or expired (status 3) packets show a popup with
                                // no open button. Expiry takes priority and includes the formatted
                                // expireTime. Otherwise a normal packet says it was taken by
                                // someone else, and a random one says it is all gone; only the
                                // random kind gets a "see everyone's luck" link. For type 3 with
                                // status 2 the text is the taken-by-someone-else one and there is
                                // no link.
                                if (!isGetRed && isGetOver || !isGetRed && isDeadline) {
                                    PopupWindowUtils.showRedEnvelope(
                                            ba,
                                            v,
                                            ownerHeadPic,
                                            ownerName,
                                            isDeadline ? "该红包已于"
                                                    + DateUtils.formatTimestamp(expireTime)
                                                    + "过期" : isNormalRed ? "该红包已被别人领取"
                                                    : "手慢了，红包派完了",
                                            isNormalRed ? null : "看看大家手气",
                                            new PopupWindowUtils.RedEnvelopeCallback() {

                                                @Override
                                                public void onLinkClick(PopupWindow pw, View progressLoading) {
                                                    pw.dismiss();
                                                    openRedPacketDetail(ba, packetId);
                                                }

                                                @Override
                                                public void onClose() {
                                                }

                                                @Override
                                                public void onButtonClick(PopupWindow pw, View progressLoading) {
                                                }
                                            });
                                }
                            } else {
                                // Any other status shows the open popup. The greeting depends on
                                // the packet kind, the server's "message" is the blessing text,
                                // and only the sender gets the link to everyone's results.
                                PopupWindowUtils.showRedEnvelope(
                                        ba,
                                        v,
                                        ownerHeadPic,
                                        ownerName,
                                        isNormalRed ? "给你发了一个红包" : "发了一个红包，金额随机",
                                        jobjData.optString("message"), "拆红包",
                                        isSelfSend ? "看看大家手气" : null,
                                        new PopupWindowUtils.RedEnvelopeCallback() {

                                            @Override
                                            public void onLinkClick(PopupWindow pw, View progressLoading) {
                                                openRedPacketDetail(ba, packetId);
                                            }

                                            @Override
                                            public void onClose() {
                                            }

                                            @Override
                                            public void onButtonClick(final PopupWindow pw, final View progressLoading) {
                                                progressLoading.setVisibility(View.VISIBLE);
                                                // Packet type 2 is sent for groups and 1 for single
                                                // chats. The loading view stays visible until
                                                // grabRedPacket reports back.
                                                ChatUtils.grabRedPacket(ba, isGroup ? 2 : 1,
                                                        sourseId, packetId, hxId, new HandleResult() {

                                                            @Override
                                                            public void onResult(int arg0, Boolean isSuccess) {
                                                                progressLoading.setVisibility(View.GONE);
                                                                pw.dismiss();
                                                                // Result codes from grabRedPacket: -1 is a server
                                                                // error and shows a retry toast. -2 opens the detail
                                                                // page. A failure with code 1 shows the expiry text,
                                                                // and any other failure shows the taken or all-gone
                                                                // text. A success opens the detail page.
                                                                if (arg0 == -1) {
                                                                    ba.showToast("系统繁忙，请重试");
                                                                } else if (arg0 == -2) {
                                                                    openRedPacketDetail(ba, packetId);
                                                                } else if (!isSuccess) {
                                                                    PopupWindowUtils
                                                                            .showRedEnvelope(
                                                                                    ba,
                                                                                    v,
                                                                                    ownerHeadPic,
                                                                                    ownerName,
                                                                                    arg0 == 1 ? "该红包已于"
                                                                                            + DateUtils
                                                                                            .formatTimestamp(expireTime)
                                                                                            + "过期"
                                                                                            : isNormalRed ? "该红包已被别人领取"
                                                                                            : "手慢了，红包派完了！",
                                                                                    isNormalRed ? null
                                                                                            : "查看领取详情",
                                                                                    new PopupWindowUtils.RedEnvelopeCallback() {

                                                                                        @Override
                                                                                        public void onButtonClick(PopupWindow pw, View progressLoading) {

                                                                                        }

                                                                                        @Override
                                                                                        public void onLinkClick(PopupWindow pw, View progressLoading) {
                                                                                            pw.dismiss();
                                                                                            openRedPacketDetail(ba, packetId);
                                                                                        }

                                                                                        @Override
                                                                                        public void onClose() {
                                                                                        }
                                                                                    });
                                                                } else {
                                                                    openRedPacketDetail(ba, packetId);
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                            }

                        } else {
                            ba.showToast(json.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            requestNetworkProxy.setNeedAttachedAuthId(false);
            requestNetworkProxy.requestPost(url, 10101, bundle, null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取对应的红包并回调
     */
    public static void grabRedPacket(final BaseActivity ba, int type, String sourceId, String packetId,
                                     String hxId, final HandleResult iHandleResult) {
        // Sends a request to open a red packet and maps the server's "result" to HandleResult
        // codes. Without a source id the packet is identified by sourceId 0 plus the chat id in
        // hxId; otherwise the numeric sourceId is sent.
        if (ba == null || ba.isFinishing()) {
            return;
        }
        ba.hideSoftInput();
        RequestNetworkProxy requestNetworkProxy = new RequestNetworkProxy(ba);
        try {
            Bundle bundle = ba.getParamsBundle();
            ba.showProgressBar();
            // A non-numeric packetId, sourceId or hxId is printed, and the request is still sent
            // with only the keys set before the failure.
            try {
                bundle.putLong("json_prefixpacketId", Long.parseLong(packetId));
                if (TextUtils.isEmpty(sourceId)) {
                    bundle.putLong("json_prefixsourceId", 0);
                    bundle.putLong("json_prefixsourceHxId", Long.parseLong(hxId));
                } else {
                    bundle.putLong("json_prefixsourceId", Long.parseLong(sourceId));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            bundle.putInt("json_prefixtype", type);
            String url = ba.payredpackets_url + "/packet/grab2";
            Handler handler = ba.getDefaultNetworkHandler(true, new ResultCallback() {

                @Override
                public void onResult(int flag, String jsonResult) {
                    if (ba == null || ba.isFinishing()) {
                        return;
                    }
                    ba.hideProgressBar();
                    try {
                        JSONObject json = new JSONObject(jsonResult);
                        if (json.optInt("status") == 200) {
                            final JSONObject jobjData = json.optJSONObject("data");
                            // Mapping: result 0 or 1 is passed on as (result, false), 2 becomes
                            // (-2, false) and 4 becomes (1, true). Any other value calls nothing,
                            // so the caller's loading view stays. A non-200 status becomes (-1,
                            // false).
                            int result = jobjData.optInt("result");
                            if (result == 0 || result == 1) {
                                if (iHandleResult != null) {
                                    iHandleResult.onResult(jobjData.optInt("result"), false);
                                }
                            } else if (result == 2) {
                                iHandleResult.onResult(-2, false);
                            } else if (result == 4) {
                                iHandleResult.onResult(1, true);
                            }
                        } else {
                            iHandleResult.onResult(-1, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            requestNetworkProxy.setNeedAttachedAuthId(false);
            // Unlike the status query, this request is sent as GET.
            requestNetworkProxy.requestGet(url, 10101, bundle, null, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示领取红包的文本
     */
    public static String getRedPacketText(MsgSelfDefineVO.RedPacketGet redPacketGet) {
        // Builds the "red packet received" line and stores it in redPacketGet.title, so later
        // calls return the cached text at once. content3 is used when the user both sent and
        // received. content2, filled with the receiver's name through MessageFormat's {0}, is used
        // when the user sent it. content1, filled with the sender's name, is used when the user
        // received it. When neither side is the user it returns "" and stores nothing.
        String s = null;
        if (MyApplication.getInstance().userInfo == null || redPacketGet == null) {
            return s;
        }
        // An empty title or the literal "null" means not yet computed.
        if (TextUtils.isEmpty(redPacketGet.title) || "null".equals(redPacketGet.title)) {
            boolean sendSelf = (redPacketGet.sendId + "")
                    .equals(MyApplication.getInstance().userInfo.userID);
            boolean recSelf = (redPacketGet.receiveId + "")
                    .equals(MyApplication.getInstance().userInfo.userID);

            if (sendSelf && recSelf) {
                redPacketGet.title = redPacketGet.content3;
                s = redPacketGet.title;

            } else if (sendSelf && !recSelf) {
                String name = null;
                // The receiver's name follows the same order as getDisplayName: memo name,
                // nickname, then the name carried in the message.
                ConnectVO connect = ChatDbUtils.getConnect(MyApplication.getInstance(),
                        redPacketGet.receiveId + "");
                if (connect != null) {
                    name = connect.memoName;
                    if (TextUtils.isEmpty(name) || "null".equals(name)) {
                        name = connect.nickName;
                    }
                }
                if (TextUtils.isEmpty(name) || "null".equals(name)) {
                    name = redPacketGet.receiveName;
                }
                // With content2 "gave {0} a packet" and receiver name X, the title becomes "gave X
                // a packet".
                redPacketGet.title = MessageFormat.format(redPacketGet.content2,
                        name);
                s = redPacketGet.title;
            } else if (!sendSelf && recSelf) {
                String name = null;
                ConnectVO connect = ChatDbUtils.getConnect(MyApplication.getInstance(),
                        redPacketGet.sendId + "");
                if (connect != null) {
                    name = connect.memoName;
                    if (TextUtils.isEmpty(name) || "null".equals(name)) {
                        name = connect.nickName;
                    }
                }
                if (TextUtils.isEmpty(name) || "null".equals(name)) {
                    name = redPacketGet.sendName;
                }
                redPacketGet.title = MessageFormat.format(redPacketGet.content1,
                        name);
                s = redPacketGet.title;

            } else {
                s = "";
            }

        } else {
            s = redPacketGet.title;
        }
        return s;
    }

    /**
     * 打开红包详情
     */
    public static void openRedPacketDetail(BaseActivity ba, String packetId) {
        // Opens the red packet detail web page. Its address is payredpackets_weburl plus
        // "app/redenvelope/detail", with the common request parameters and packetId added as a
        // query string. The navigation bar uses the red packet color.
        Bundle b = ba.getParamsBundle();
        b.putString("packetId", packetId);

        ActivityLauncher.openWebPageWithParse(ba, SimpleHttpClient.buildGetUrl(ba.payredpackets_weburl
                + "app/redenvelope/detail", b), null, true, R.color.red_packet_navibar);
    }

    /**
     * 判断是否是红包消息
     */
    public static boolean isRedPacketMessage(EMMessage emMessage) {
        // True only when the "data" attribute parses into a custom message whose type is 11. A
        // missing attribute gives false, and malformed JSON is printed and also gives false.
        MsgSelfDefineVO selfDefineVO = null;
        try {
            String temp = emMessage.getStringAttribute("data", null);
            if (temp != null) {
                selfDefineVO = MsgSelfDefineVO.buildFromJson(new JSONObject(temp));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (selfDefineVO != null && selfDefineVO.type == 11) {
            return true;
        }
        return false;
    }

    /**
     * 发送名片消息
     */
	public static void sendCardMessage(final Context context, CardVO cardVO,
									   final RequestOverHandler iHandleSendOver) {
		// Sends a business card as an image message: the body is the local file at cardImgUrl and
		// the card's chat JSON goes in the "data" attribute. The message is a group message only
		// when cardVO.isGroup. context must be an Activity, because the callbacks cast it to post
		// to the UI thread.
		if (context == null) return;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (cardVO.isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setAttribute("data", cardVO.toChatJson());
		message.setReceipt(cardVO.toChatId);
		ImageMessageBody body = new ImageMessageBody(new File(
				cardVO.cardImgUrl));
		message.addBody(body);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (iHandleSendOver != null && context != null) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Success is reported with a null result on the UI thread. Send errors
							// show the SDK's error text as a long toast, and the caller is not
							// told.
							iHandleSendOver.onRequestOver(null);
						}
					});
				}

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String error) {
				LogUtil2.debug("ChatUtils", "sendMessage:error:" + error);
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, error, Toast.LENGTH_LONG)
									.show();

						}
					});
				}
			}
		});
	}

    /**
     * 发送文本消息
     */
	public static void sendTextMessage(final Context context, String toChatId,
									   String txt, boolean isGroup, final SendOverHandler iHandleSendOver) {
		// The visible body is three spaces while the real payload travels in the "data" attribute,
		// so receivers that read custom data show the content. iHandleSendOver must be non-null,
		// because success calls it without a check. context must be an Activity.
		if (context == null) return;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		TextMessageBody txtBody = new TextMessageBody("   ");
		message.addBody(txtBody);
		message.setAttribute("data", txt);
		message.setReceipt(toChatId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							iHandleSendOver.onSendOver(null);
						}
					});
				}

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String error) {
				LogUtil2.debug("ChatUtils", "sendMessage:error:" + error);
				if (context != null) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, error, Toast.LENGTH_LONG)
									.show();

						}
					});
				}
			}
		});
	}

    /**
     * 发送原始文本消息
     */
	public static void sendRawTextMessage(final Context context,
										  String toChatId, String txt, boolean isGroup,
										  final SendOverHandler iHandleSendOver) {
		// Sends txt itself as the text body with no "data" attribute. The success callback, if
		// any, runs directly on the SDK's callback thread, not the UI thread, so it must not touch
		// views. Errors are still posted to the UI thread as a toast, which needs context to be an
		// Activity.
		if (context == null) return;
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if (isGroup) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		TextMessageBody txtBody = new TextMessageBody(txt);
		message.addBody(txtBody);
		message.setReceipt(toChatId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				if (iHandleSendOver != null) {
					iHandleSendOver.onSendOver(null);
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String error) {
				LogUtil2.debug("ChatUtils", "sendMessage:error:" + error);
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, error, Toast.LENGTH_LONG)
								.show();

					}
				});
			}
		});
	}

    /**
     * 填充msgUserVO用于显示会话列表的联系人的名字,头像和显示的消息内容
     */
    public static void fillConversationUser(Context context, EMConversation conversation,
                                            MsgUserVO msgUserVO) {
        // Fills the conversation list row: name, avatar, the last sender's name and the preview
        // text. When the value is already bound it refreshes only the preview. Otherwise names and
        // avatars come from the local database first and the preview is built afterwards. An empty
        // conversation (no last message) leaves msgUserVO unchanged.
        LogUtil2.debug("ChatUtils", "queryGroupMembeVO:msgUserVO.name:" + msgUserVO.name + ":msgUserVO.url:" + msgUserVO.url
                + ":msgUserVO.lastMsgName:" + msgUserVO.lastMsgName);
        EMMessage emMessage = conversation.getLastMessage();
        if (emMessage == null || msgUserVO == null) {
            return;
        }
        // When a different user sent the newest message, the cached sender name is cleared so the
        // group branch below looks it up again.
        if (!TextUtils.isEmpty(msgUserVO.lastMsgUserId)
                && !msgUserVO.lastMsgUserId.equals(emMessage.getFrom())) {
            msgUserVO.lastMsgName = null;//最后一条消息更新需要更新绑定值,最后一条消息人名字
        }
        if (msgUserVO.isBindValue()) {
            bindConversationContent(context, conversation, msgUserVO);
        } else {
            // For a conversation getUserName is the chat id, the group id for groups and the
            // peer's id for single chats.
            String id1 = conversation.getUserName();
            if (conversation.isGroup()) {
                // The sender id is remembered so the next call can detect a change of sender.
                msgUserVO.lastMsgUserId = emMessage.getFrom();
                //群消息
                GroupMemberVO1 memberVO1 = ChatDbUtils.getGroupMember(id1, emMessage.getFrom());
                if (memberVO1 != null) {
                    msgUserVO.lastMsgName = memberVO1.group_nickname;//最后一条消息人名字
                    //群的名字和头像取值
                    msgUserVO.name = memberVO1.group_name;
                    msgUserVO.url = memberVO1.group_avatar;
                }
                // Member rows may lack the group's name or avatar, so the group table fills only
                // the fields still empty.
                if (TextUtils.isEmpty(msgUserVO.url) || TextUtils.isEmpty(msgUserVO.name)) {
                    GroupVO groupVO = ChatDbUtils.getGroup(context, id1);
                    if (groupVO != null) {
                        if (TextUtils.isEmpty(msgUserVO.name)) {
                            msgUserVO.name = groupVO.groupName;
                        }
                        if (TextUtils.isEmpty(msgUserVO.url)) {
                            msgUserVO.url = groupVO.groupImg;
                        }
                    }
                }

                // When the member row gave no nickname, the contact's nickname is used. msgContent
                // is cleared so bindConversationContent, which only builds a null preview,
                // rebuilds it with the new name.
                if (TextUtils.isEmpty(msgUserVO.lastMsgName)) {
                    ConnectVO connectVO = ChatDbUtils.getConnect(context, emMessage.getFrom());
                    if (connectVO != null) {
                        msgUserVO.lastMsgName = connectVO.nickName;
                        msgUserVO.msgContent = null;
                    }
                }
            } else {
                //单聊
                ConnectVO connectVO = ChatDbUtils.getConnect(context, id1);
                if (connectVO != null) {
                    // A single chat shows the peer's nickname both as the row name and as the last
                    // sender's name.
                    msgUserVO.name = connectVO.nickName;
                    msgUserVO.url = connectVO.headIcon;
                    msgUserVO.lastMsgName = connectVO.nickName;
                }
            }
            bindConversationContent(context, conversation, msgUserVO);
        }
    }

    /**
     * 填充msgUserVO用于显示会话列表的消息内容.
     */
    public static void bindConversationContent(Context context, EMConversation conversation,
                                               MsgUserVO msgUserVO) {
        // Builds the preview text only when msgUserVO.msgContent is null, so once built it stays
        // until a caller clears it. Saved drafts take priority over the last message.
        // EmoticonHelper renders the text unless the message carries an "EmoticonGroupType"
        // attribute of 0 or more, which makes it plain text.
        LogUtil2.debug("ChatUtils", "bindMsgUserVOContent::msgUserVO.name:" + msgUserVO.name + ":msgUserVO.url:" + msgUserVO.url
                + ":msgUserVO.lastMsgName:" + msgUserVO.lastMsgName);
        EMMessage emMessage = conversation.getLastMessage();
        // A hidden last message is replaced by the one before it, at index count-2, but only when
        // that index is above 0. With 3 messages index 1 is used; with 2 messages the hidden one
        // stays.
        if (isHiddenMessage(emMessage)) {
            int i = conversation.getMsgCount() - 2;
            if (i > 0) {
                emMessage = conversation.getMessage(i);
            }
        }
        if (emMessage == null) return;
        if (msgUserVO.msgContent == null) {
            int groupType = emMessage.getIntAttribute(
                    "EmoticonGroupType", -1);
            if (conversation.isGroup()) {
                //如果是群,就本地草稿
                if (msgUserVO.msgContent == null
                        && !TextUtils.isEmpty(conversation.getExtField())) {
                    // A group draft is shown only while the ext field's msgTime <= 0, meaning no
                    // unread mention was marked by markAtMessage.
                    AtVO atVO = AtVO.buildFromJson(conversation.getExtField());
                    if (atVO != null && atVO.msgTime <= 0 && !StringUtil.isEmpty(atVO.draft)) {
                        if (groupType > -1) {
                            msgUserVO.msgContent = new SpannableString(atVO.draft);
                        } else {
                            msgUserVO.msgContent = EmoticonHelper.getEmoticonText(context, atVO.draft);
                        }
                    }
                }
                String id = conversation.getUserName();
                String pre = "";
                int unreadMsgCount = conversation.getUnreadMsgCount();
                // Groups in uninterruptSettings with unread messages get a count prefix: 3 unread
                // gives "[3条] " before the preview. A draft shown above gets no prefix, since
                // msgContent is already set.
                if (ChatUtils.isGroupCached(id) && unreadMsgCount > 0) {
                    pre = "[" + unreadMsgCount + "条] ";
                }
                if (emMessage.getType() == EMMessage.Type.TXT) {
                    if (msgUserVO.msgContent == null) {

                        if (TextUtils.isEmpty(msgUserVO.lastMsgName)) {
                            if (groupType > -1) {
                                msgUserVO.msgContent = new SpannableString(pre + CommonUtils
                                        .getMessageDigest(emMessage, context));
                            } else {
                                msgUserVO.msgContent = EmoticonHelper.getEmoticonText(context,
                                        pre + CommonUtils
                                                .getMessageDigest(emMessage, context));
                            }
                        } else {
                            // Text messages get the sender's name: "[3条] Ann: hello" when the
                            // prefix and name are both present. Other types show only the prefix
                            // and the digest.
                            if (groupType > -1) {
                                msgUserVO.msgContent = new SpannableString(pre + msgUserVO.lastMsgName
                                        + ": "
                                        + CommonUtils.getMessageDigest(emMessage, context));
                            } else {
                                msgUserVO.msgContent = EmoticonHelper.getEmoticonText(context,
                                        pre + msgUserVO.lastMsgName
                                                + ": "
                                                + CommonUtils
                                                .getMessageDigest(emMessage, context));
                            }
                        }
                    }
                } else {
                    if (msgUserVO.msgContent == null) {
                        if (groupType > -1) {
                            msgUserVO.msgContent = new SpannableString(pre + CommonUtils.getMessageDigest(
                                    emMessage, context));
                        } else {
                            msgUserVO.msgContent = EmoticonHelper.getEmoticonText(context,
                                    pre + CommonUtils
                                            .getMessageDigest(emMessage, context));
                        }
                    }
                }

            } else {
                //如果单聊,有草稿优先处理
                if (msgUserVO.msgContent == null
                        && !TextUtils.isEmpty(conversation.getExtField())) {
                    // A single-chat draft is shown whenever it is non-empty, with no msgTime
                    // condition.
                    AtVO atVO = AtVO.buildFromJson(conversation.getExtField());
                    if (atVO != null && !StringUtil.isEmpty(atVO.draft)) {
                        if (groupType > -1) {
                            msgUserVO.msgContent = new SpannableString(atVO.draft);
                        } else {
                            msgUserVO.msgContent = EmoticonHelper.getEmoticonText(context, atVO.draft);
                        }
                    }
                }
                if (msgUserVO.msgContent == null) {
                    if (groupType > -1) {
                        msgUserVO.msgContent = new SpannableString(CommonUtils.getMessageDigest(
                                emMessage, context));
                    } else {
                        msgUserVO.msgContent = EmoticonHelper.getEmoticonText(context,
                                CommonUtils
                                        .getMessageDigest(emMessage, context));
                    }
                }
            }
        }
    }


    /**
     * 可以在此处获取用户的名字和头像
     */
    public static void fillMessageSenderInfo(Context context, EMMessageSub messageSub, String toChatId, HashMap<String, String> groupNames) {
        // Fills the sender's type, name and avatar for received messages only, and only while
        // userType is -1 or the avatar or name is empty, so resolved messages are not looked up
        // again. Group senders come from the member table first and from the contact table if no
        // member row exists. Single-chat senders get only type and avatar from the contact.
        EMMessage message = messageSub.emMessage;
        EMMessage.ChatType chatType = messageSub.emMessage.getChatType();
        //单聊头像信息在此处获取
        if (messageSub.emMessage.direct == EMMessage.Direct.RECEIVE) {
            ConnectVO connectVO = null;
            GroupMemberVO1 groupMemberVO1 = null;
            //单聊或者头像或者名字不存在,需要查询更新
            if (messageSub.userType == -1 || TextUtils.isEmpty(messageSub.avatarUrl) || TextUtils.isEmpty(messageSub.username)) {
                // For group messages toChatId is the group id used to find the member row.
                if (chatType == EMMessage.ChatType.GroupChat) {
                    groupMemberVO1 = ChatDbUtils.getGroupMember(toChatId, message.getFrom());
                    if (groupMemberVO1 == null) {
                        connectVO = ChatDbUtils.getConnect(context, message.getFrom());

                        if (connectVO != null) {
                            messageSub.userType = connectVO.userType;

                            // A null groupNames is replaced only inside this call. The lookup then
                            // finds nothing and the contact's nickname is used.
                            if (groupNames == null) {
                                groupNames = new HashMap<String, String>();
                            }
                            // Names from groupNames are keyed by the contact's _id and take
                            // priority over the contact's own nickname.
                            messageSub.username = groupNames.get(connectVO._id);

                            if (TextUtils.isEmpty(messageSub.username)) {
                                messageSub.username = connectVO.nickName;
                            }
                        }
                    } else {
                        //群成员身份信息从member信息里面取值
                        messageSub.userType = groupMemberVO1.userType;
                        messageSub.isAuthened = groupMemberVO1.isAuthened;
                        messageSub.username = groupMemberVO1.group_nickname;
                    }
                } else {
                    connectVO = ChatDbUtils.getConnect(context, message.getFrom());
                    if (connectVO != null) {
                        //单聊身份信息从联系人里面取值
                        messageSub.userType = connectVO.userType;
                    }
                }
                //头像取值
                if (chatType == EMMessage.ChatType.GroupChat) {
                    // The group avatar comes from the member row when there is one and from the
                    // contact otherwise, matching where the name came from above.
                    if (groupMemberVO1 != null) {
                        messageSub.avatarUrl = groupMemberVO1.member_avatar;
                    } else {
                        if (connectVO != null) {
                            messageSub.avatarUrl = connectVO.headIcon;
                        }
                    }
                } else {
                    if (connectVO != null) {
                        messageSub.avatarUrl = connectVO.headIcon;
                    }
                }
            }
        }

    }


    /**
     * 读取课程更新消息中的课程id
     */
    public static void checkCourseUpdate(final EMMessage emMessage) {
        // Parses the message's "data" attribute and, when "isCourseUpdate" is true, reads
        // courseUpdate's courseId. A missing attribute does nothing, and malformed JSON is
        // printed.
        String temp = null;
        try {
            temp = emMessage.getStringAttribute("data", null);
            if (temp != null) {
                if (new JSONObject(temp).optBoolean("isCourseUpdate", false)) {
                    new JSONObject(temp).optJSONObject("courseUpdate").optString("courseId");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
