/*
 * Builds a compact action menu for a feed post and sends the post-related server requests, routing
 * each parsed JSON reply back to one typed callback. Each request method shows the progress bar if
 * asked and wraps a DynamicResponseHandler, holding the caller's callback, in a Handler from the
 * activity. It then fills the activity's parameter bundle and sends a GET or POST tagged with a
 * request code. DynamicResponseHandler.onResult hides the progress bar again and picks the
 * callback by that code. Helpers for colour blending, header text, name width and icon text
 * follow, and the refresh methods store a copy of a changed post in a static field before
 * broadcasting refresh intents to the post screens.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;

import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.utils.PopupWindowUtils;
import com.galravo.enjoystudy.utils.PopupWindowUtils.ButtonVO;
import com.galravo.enjoystudy.vo.DynamicVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于动态操作的抽取类
 */
public class DynamicActions {

    /**
     * Click listener that builds and shows a compact menu on the left of an anchor for one post;
     * each button forwards to the callback with the stored list position and post.
     */
    public static class DynamicPopupClickListener implements OnClickListener {

        private BaseActivity activity;
        private View anchorView;
        private int position;
        private DynamicVO dynamicVO;
        /**
         * May be null: every button listener checks it, so the menu still opens but its buttons
         * then do nothing.
         */
        private DynamicActionCallback callback;

        public DynamicPopupClickListener(View anchorView, BaseActivity activity, int position, DynamicVO dynamicVO, DynamicActionCallback dynamicInterface) {
            this.anchorView = anchorView;
            this.activity = activity;
            this.position = position;
            this.dynamicVO = dynamicVO;
            this.callback = dynamicInterface;
        }

        @Override
        public void onClick(View v) {
            List<ButtonVO> buttonVOList = new ArrayList<ButtonVO>();
            // The essence button is added only when the post's isShowBestBtn flag is 1, so the
            // menu holds two or three buttons, in the order essence, praise, comment.
            if (dynamicVO.isShowBestBtn == 1) {
                ButtonVO essenceButton = new ButtonVO();
                essenceButton.text = "精华";
                essenceButton.listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onEssenceClick(v, position, dynamicVO);
                        }
                    }
                };
                buttonVOList.add(essenceButton);
            }
            ButtonVO praiseButton = new ButtonVO();
            String praiseStr;
            // The unpraise text needs both the post's isUped flag and a logged-in user, so a
            // logged-out user always sees plain praise, even on a post flagged as praised; the
            // same listener is used either way.
            if (dynamicVO.isUped == 1 && activity.isLogin()) {
                praiseStr = "取消赞";
            } else {
                praiseStr = "赞";
            }
            praiseButton.text = praiseStr;
            praiseButton.listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPraiseClick(v, position, dynamicVO);
                    }
                }
            };
            buttonVOList.add(praiseButton);

            ButtonVO commentButton = new ButtonVO();
            commentButton.text = "评论";
            commentButton.listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // This menu belongs to the post itself and knows no comment position, so
                        // -1 is passed as commentPosition.
                        callback.onCommentClick(v, position, -1, dynamicVO);
                    }
                }
            };
            buttonVOList.add(commentButton);
            // 未指定锚点时以被点击的视图为锚点，并记住它
            if (anchorView == null) {
                anchorView = v;
            }
            PopupWindowUtils.showCompactMenu(activity, anchorView, PopupWindowUtils.DisplayPosition.LEFT, buttonVOList);
        }
    }

    /**
     * Events a screen implements for post actions; the popup listener above calls only
     * onEssenceClick, onPraiseClick and onCommentClick.
     */
    public interface DynamicActionCallback {
        void onCommentClick(View v, int position, int commentPosition, DynamicVO dynamicVO);

        void onPraiseClick(View v, int position, DynamicVO dynamicVO);

        void onPraiseStateChanged(boolean isPraise, int praiseCount, DynamicVO dynamicVO);

        void onEssenceClick(View v, int position, DynamicVO dynamicVO);

        void onDeleteClick(View v, int position, DynamicVO dynamicVO);

        void onShareClick(View v, int position, DynamicVO dynamicVO);
    }

    /**
     * Copy of the post last passed to sendRefreshBroadcasts, or null after a refresh without a
     * post; being static, it holds whatever the most recent refresh left behind, for any reader.
     */
    public   static   DynamicVO    cachedDynamicVO;

    /**
     * 加载动态详情
     */
    public static void loadDynamicDetail(BaseActivity activity, boolean showProgressBar, long threadID, DetailCallback dynamicDetailInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            // Unlike the other request methods, this one reuses the activity's proxy, creating and
            // storing it only while the field is still null.
            if (activity.mRequestNetworkProxy == null) {
                activity.mRequestNetworkProxy = new RequestNetworkProxy(activity);
            }
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicDetailInterface));
            Bundle bundle = activity.getParamsBundle();
            // The thread ID is sent as a decimal string, e.g. 42 becomes "42".
            bundle.putString("threadid", threadID + "");
            String requestURL = activity.host + "/v3/find/threaddetailv4";
            // Code 1004 must equal the matching case in DynamicResponseHandler.onResult, or the
            // detail callback is never reached.
            activity.mRequestNetworkProxy.requestPost(requestURL, 1004, bundle, null, handler);
        } catch (Exception e) {
            // If setting up the request throws, the progress bar shown above is hidden again so it
            // does not stay on screen; no callback runs in this case.
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 点赞
     */
    public static void praiseDynamic(BaseActivity activity, boolean showProgressBar, long dynamicId, int isUp, PraiseCallback dynamicPraiseInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            // A new proxy is created for each call here instead of the activity's shared one.
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicPraiseInterface));

            Bundle bundle = activity.getParamsBundle();
            bundle.putLong("json_prefixthreadID", dynamicId);
            // isUp is passed on as given; this method does not check its value.
            bundle.putInt("json_prefixisUp",isUp);

            String requestURL = activity.host + "/v3/find/savethreadup";
            // Sent as GET with code 1006, which onResult routes to onPraiseResult.
            mRequestNetworkProxy.requestGet(requestURL, 1006, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 加精
     */
    public static void addEssence(BaseActivity activity, boolean showProgressBar, long threadId, AddEssenceCallback dynamicAddEssenceInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicAddEssenceInterface));

            Bundle bundle = activity.getParamsBundle();
            bundle.putLong("json_prefixthreadID", threadId);

            String requestURL = activity.host + "/v3/find/savethreadbest";
            // Code 1007 routes the reply to onAddEssenceResult.
            mRequestNetworkProxy.requestGet(requestURL, 1007, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 评论
     */
    public static void postComment(BaseActivity activity, boolean showProgressBar, long threadId, long quoteCommentID, String commentText, CommentCallback dynamicCommentInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicCommentInterface));

            Bundle bundle = activity.getParamsBundle();
            bundle.putLong("json_prefixthreadID", threadId);
            // The quoted comment ID is sent only when positive, so 0 or a negative value sends no
            // quoted comment at all.
            if (quoteCommentID > 0) {
                bundle.putLong("json_prefixquoteCommentID", quoteCommentID);
            }
            // The text is put as given, with no check for null or empty text.
            bundle.putString("json_prefixcommentText",commentText);

            String requestURL = activity.host + "/v3/find/savethreadcomment";
            // Code 1008 routes the reply to onCommentResult.
            mRequestNetworkProxy.requestGet(requestURL, 1008, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 删除动态
     */
    public static void deleteDynamic(BaseActivity activity, boolean showProgressBar, long threadId, DeleteCallback dynamicDeleteInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicDeleteInterface));

            Bundle bundle = activity.getParamsBundle();
            bundle.putLong("json_prefixthreadID", threadId);

            String requestURL = activity.host + "/v3/find/threaddelete";
            // Code 1009 routes the reply to onDeleteResult.
            mRequestNetworkProxy.requestGet(requestURL, 1009, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 删除评论
     */
    public static void deleteComment(BaseActivity activity, boolean showProgressBar, long commentId, CommentDeleteCallback dynamicCommentDeleteInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicCommentDeleteInterface));

            Bundle bundle = activity.getParamsBundle();
            // Only the comment ID is sent; the thread it belongs to is not part of this request.
            bundle.putLong("json_prefixcommentID", commentId);

            String requestURL = activity.host + "/v3/find/threadcommentdelete";
            // Code 1010 routes the reply to onCommentDeleteResult.
            mRequestNetworkProxy.requestGet(requestURL, 1010, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 分享动态
     */
    public static void shareDynamic(BaseActivity activity, boolean showProgressBar, long threadId, ShareCallback dynamicShareInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, dynamicShareInterface));

            Bundle bundle = activity.getParamsBundle();
            // Like loadDynamicDetail, this sends the ID as a string under "threadid" and uses
            // POST, while the praise, essence, comment and delete requests send longs by GET.
            bundle.putString("threadid", threadId + "");

            String requestURL = activity.host + "/v3/find/threadshare";
            // Code 1011 routes the reply to onShareResult.
            mRequestNetworkProxy.requestPost(requestURL, 1011, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * 检查学生发布动态的权限
     */
    public static void checkStudentPostPermission(BaseActivity activity, boolean showProgressBar, PublishPermissionCallback studentDynamicPublishPermissionInterface) {
        try {
            if (showProgressBar) {
                activity.showProgressBar();
            }
            RequestNetworkProxy mRequestNetworkProxy = new RequestNetworkProxy(activity);
            Handler handler = activity.getDefaultNetworkHandler(true, new DynamicResponseHandler(activity, showProgressBar, studentDynamicPublishPermissionInterface));

            // No parameters are added beyond those getParamsBundle already supplies.
            Bundle bundle = activity.getParamsBundle();

            String requestURL = activity.host + "/v3/find/checkstudentpostpermission";
            // Code 1014 routes the reply to onPublishPermissionResult.
            mRequestNetworkProxy.requestPost(requestURL, 1014, bundle, null, handler);
        } catch (Exception e) {
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            e.printStackTrace();
        }
    }

    /**
     * Interpolates each of the four 8-bit channels (alpha, red, green, blue) from color1 toward
     * color2 by ratio, truncating each channel toward zero and packing them back into an int.
     * Ratio 0 yields color1's channels and ratio 1 yields color2's. Example: ratio 0.5, color1
     * 0xFF000000, color2 0xFFFFFFFF gives alpha 255 and each colour (255 - 0) * 0.5 = 127.5,
     * truncated to 127, so 0xFF7F7F7F.
     */
    public static int blendColor(float ratio, long color1, long color2) {
        return (int) (((int) (((color2 >> 24 & 0xff) - (color1 >> 24 & 0xff)) * ratio) + (color1 >> 24 & 0xff)) << 24) | (int) (((int) (((color2 >> 16 & 0xff) - (color1 >> 16 & 0xff)) * ratio) + (color1 >> 16 & 0xff)) << 16) | (int) (((int) (((color2 >> 8 & 0xff) - (color1 >> 8 & 0xff)) * ratio) + (color1 >> 8 & 0xff)) << 8) | (int) (((
                int) (((color2 & 0xff) - (color1 & 0xff)) * ratio) + (color1 & 0xff)));
    }


    /**
     * 动态相关请求的结果处理
     */
    public static class DynamicResponseHandler implements ResultCallback {

        private BaseActivity activity;
        /**
         * Must match the flag given to the request method, so the progress bar shown there is
         * hidden in onResult.
         */
        private boolean showProgressBar = false;
        /**
         * Each constructor sets exactly one of these callback fields and leaves the others null,
         * so a handler can only reach the callback of the request that built it.
         */
        private DetailCallback detailCallback;
        private PraiseCallback praiseCallback;
        private AddEssenceCallback addEssenceCallback;
        private CommentCallback commentCallback;
        private DeleteCallback deleteCallback;
        private CommentDeleteCallback commentDeleteCallback;
        private ShareCallback shareCallback;
        private PublishPermissionCallback   publishPermissionCallback;

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, DetailCallback dynamicDetailInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.detailCallback = dynamicDetailInterface;
        }

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, PraiseCallback dynamicPraiseInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.praiseCallback = dynamicPraiseInterface;
        }

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, AddEssenceCallback dynamicAddEssenceInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.addEssenceCallback = dynamicAddEssenceInterface;
        }

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, CommentCallback dynamicCommentInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.commentCallback = dynamicCommentInterface;
        }

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, DeleteCallback dynamicDeleteInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.deleteCallback = dynamicDeleteInterface;
        }

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, CommentDeleteCallback dynamicCommentDeleteInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.commentDeleteCallback = dynamicCommentDeleteInterface;
        }

        public DynamicResponseHandler(BaseActivity activity, boolean showProgressBar, ShareCallback dynamicShareInterface) {
            this.activity = activity;
            this.showProgressBar = showProgressBar;
            this.shareCallback = dynamicShareInterface;
        }

        public DynamicResponseHandler(BaseActivity activity,boolean    showProgressBar ,PublishPermissionCallback    studentDynamicPublishPermissionInterface){
            this.activity    =    activity;
            this.showProgressBar    =    showProgressBar;
            this.publishPermissionCallback    =    studentDynamicPublishPermissionInterface;

        }


        @Override
        public void onResult(int what, String resultString) {
            // The progress bar is hidden before any check, so a null or unparsable reply still
            // clears it.
            if (showProgressBar) {
                activity.hideProgressBar();
            }
            try {
                // A null result returns here, and a result that is not JSON is caught below. In both
                // cases no callback runs.
                if (resultString == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(resultString);

                // If the code does not match the callback set in the constructor, that field is
                // null and nothing is called; e.g. a handler built with a PraiseCallback ignores
                // code 1004.
                switch (what) {
                    case 1004:
                        if (detailCallback != null) {
                            detailCallback.onDetailResult(jsonObject);
                        }
                        break;
                    case 1006:
                        if (praiseCallback != null) {
                            praiseCallback.onPraiseResult(jsonObject);
                        }
                        break;
                    case 1007:
                        if (addEssenceCallback != null) {
                            addEssenceCallback.onAddEssenceResult(jsonObject);
                        }
                        break;
                    case 1008:
                        if (commentCallback != null) {
                            commentCallback.onCommentResult(jsonObject);
                        }
                        break;
                    case 1009:
                        if (deleteCallback != null) {
                            deleteCallback.onDeleteResult(jsonObject);

                        }
                        break;
                    case 1010:
                        if (commentDeleteCallback != null) {
                            commentDeleteCallback.onCommentDeleteResult(jsonObject);

                        }
                        break;
                    case 1011:
                        if (shareCallback != null) {
                            shareCallback.onShareResult(jsonObject);

                        }
                        break;
                    case    1014:
                        if(publishPermissionCallback!=null){
                            publishPermissionCallback.onPublishPermissionResult(jsonObject);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface  PublishPermissionCallback{

        public void onPublishPermissionResult(JSONObject resultJson);

    }


    /**
     * Single-method callbacks, one per request, each receiving the parsed reply as it came; its
     * contents are not checked here.
     */
    public interface DetailCallback {
        public void onDetailResult(JSONObject resultJson);
    }

    public interface PraiseCallback {
        public void onPraiseResult(JSONObject resultJson);
    }

    public interface AddEssenceCallback {
        public void onAddEssenceResult(JSONObject resultJson);
    }

    public interface CommentCallback {
        public void onCommentResult(JSONObject resultJson);
    }

    public interface DeleteCallback {
        public void onDeleteResult(JSONObject resultJson);
    }

    public interface CommentDeleteCallback {
        public void onCommentDeleteResult(JSONObject resultJson);
    }

    public interface ShareCallback {
        public void onShareResult(JSONObject resultJson);
    }

    /**
     * 获取主题
     */
    public static String getSubjectText(DynamicVO dynamicVO, int dynamicStyle){
        String subjectText = "";
        // Style 0 uses subjectName, style 1 uses grade, and style 3 uses subjectName for userType
        // 1 and grade otherwise; any other style, a null post or an empty field gives "".
        if (dynamicVO!=null){
            if (dynamicStyle == 0){
                subjectText = (dynamicVO.subjectName == null || TextUtils.isEmpty(dynamicVO.subjectName))?"":dynamicVO.subjectName;
            }else if (1 == dynamicStyle){
                subjectText = (dynamicVO.grade == null || TextUtils.isEmpty(dynamicVO.grade))? "":dynamicVO.grade;
            }else if (3 == dynamicStyle){
                if (dynamicVO.userType == 1) {
                    subjectText = (dynamicVO.subjectName == null || TextUtils.isEmpty(dynamicVO.subjectName)) ? "" : dynamicVO.subjectName;
                }else{
                    subjectText = (dynamicVO.grade == null || TextUtils.isEmpty(dynamicVO.grade))? "":dynamicVO.grade;
                }
            }
            // A middle dot is put in front only when the post has a city and the chosen text is
            // not empty; e.g. style 1 with city set and grade "G" returns "·G", and without a city
            // just "G".
            if (!TextUtils.isEmpty(dynamicVO.city) && !TextUtils.isEmpty(subjectText)){
                subjectText ="·"+subjectText;
            }
        }
        return  subjectText;
    }

    public  static  int  getNameMaxWidth(BaseActivity     activity , DynamicVO     dynamicVO    ){
        // Starts from the screen width less 60dp and takes off room for each item beside the name:
        // 14dp (userType 1) or 15dp (other types) when authenticated, 37dp when followed and 50dp
        // when shared. Example: an authenticated userType 1 post that is both followed and shared
        // loses 60 + 14 + 37 + 50 = 161dp in total.
        int  tvNameMaxWidth    =DensityUtil.getScreenWidth(activity)-DensityUtil.dip2px(activity,60);
        if(dynamicVO.isAuthened    ==   1){
            if  (dynamicVO.userType == 1) {
                tvNameMaxWidth -=  DensityUtil.dip2px(activity,14);
            }else{
                tvNameMaxWidth -=  DensityUtil.dip2px(activity,15);
            }
        }

        if(dynamicVO.isMyFollow == 1) {
            tvNameMaxWidth -= DensityUtil.dip2px(activity,37);
        }
        if(dynamicVO.isShare == 1) {
            tvNameMaxWidth -= DensityUtil.dip2px(activity,50);
        }
        return   tvNameMaxWidth;
    }

    public  static  Spannable buildIconText(BaseActivity    activity,CharSequence    text,int    drawableResId){
        // With a positive resource ID two spaces are put in front of the text and the ImageSpan
        // below covers only index 0, so the icon replaces the first space and the second keeps it
        // apart from the text; a zero or negative ID returns the emoticon text with no prefix and
        // no icon.
        Spannable  textWithIcon=EmoticonHelper.getEmoticonText(activity,drawableResId>0?"  "+text:text);
        if(drawableResId>0){
            ImageSpan imageSpan = new ImageSpan(activity,drawableResId);
            textWithIcon.setSpan(imageSpan,0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return  textWithIcon;
    }

    /**
     * 清除缓存的动态并发出刷新广播，刷新时重置位置
     */
    public static void refreshDynamics(BaseActivity activity){
        sendRefreshBroadcasts(activity,true,null);
    }
    /**
     * 缓存指定动态并发出刷新广播，刷新时不重置位置
     */
    public static void refreshDynamicsWithoutPosition(BaseActivity activity, DynamicVO    pDynamicVO){
        sendRefreshBroadcasts(activity,false,pDynamicVO);
    }
    public static void  sendRefreshBroadcasts(BaseActivity activity,boolean isInitPosition,DynamicVO    pDynamicVO){
        // The cache is set before any broadcast goes out, so a receiver reading cachedDynamicVO
        // sees this call's value; a new DynamicVO filled by copyValue is stored instead of
        // pDynamicVO itself.
        if(pDynamicVO==null){
            cachedDynamicVO   =    null;
        }   else {
            cachedDynamicVO   =    new DynamicVO();
            cachedDynamicVO.copyValue(pDynamicVO);
        }
        // All five broadcasts carry the same initPosition extra and differ only in action, so each
        // listening screen gets its own refresh signal.
        Intent intent = new Intent("refreshDynamicHomepage");
        intent.putExtra("initPosition", isInitPosition);
        activity.sendBroadcast(intent);

        Intent intent1 = new Intent("refreshDynamicList");
        intent1.putExtra("initPosition", isInitPosition);
        activity.sendBroadcast(intent1);

        Intent intent3 = new Intent("refreshDynamicDetail");
        intent3.putExtra("initPosition", isInitPosition);
        activity.sendBroadcast(intent3);

        Intent intent4 = new Intent("refreshDynamicTopicDetail");
        intent4.putExtra("initPosition", isInitPosition);
        activity.sendBroadcast(intent4);

        Intent intent5 = new Intent("refreshTeacherDetailDynamic");
        intent5.putExtra("initPosition", isInitPosition);
        activity.sendBroadcast(intent5);

    }

}
