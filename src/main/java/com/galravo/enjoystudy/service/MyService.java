/*
 * Background service that asks the server for the current user's courses still needing a comment
 * and, if any exist, opens the force-comment screen through ActivityLauncher. onStartCommand reads
 * the "flag" extra. Flag 0 requests the course list only when the force-comment preference is on
 * and shouldFetch is still true. handleResult stores the score-tag lists on the application
 * object, turns the course list into CourseVO objects and opens the first one. When the server
 * reports none, an open ForceCommentActivity is cleared back to MainFrameTabActivity and the
 * service stops.
 */
package com.galravo.enjoystudy.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.course.ForceCommentActivity;
import com.galravo.enjoystudy.base.BaseHttpRequestService;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CourseVO;
import com.galravo.enjoystudy.vo.ScoreTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.AppUtils;
import unnamed.DeviceParams;
import unnamed.PrefsUtils;
import unnamed.RequestNetworkProxy;
import unnamed.StringUtil;

public class MyService extends BaseHttpRequestService {

    public DeviceParams requestParams = new DeviceParams(this);

    /**
     * Set to the service itself in onCreate; handleFlag and handleResult pass it to PrefsUtils and
     * AppUtils.
     */
    private Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // isLocked on the application is cleared on every start, including one with a null intent.
        MyApplication.getInstance().isLocked = false;

        // Without an intent there is no flag, so the service stops without a request.
        if (intent == null) {
            Log.e("error", "HttpRequestService onStartCommand():intent is null");
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        int flag = intent.getIntExtra("flag", 0);
        handleFlag(flag);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void handleFlag(int flag) {
        switch (flag) {
            case 0:
                // Both conditions must hold, so once shouldFetch is false, later starts send
                // nothing.
                if (PrefsUtils.isForceComment(context) && shouldFetch){
                    requestUncommentedCourses();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Static, so the value is shared by every instance of this service and resets only when the
     * process restarts.
     */
    public static boolean shouldFetch = true; // 用来避免多次请求，请求成功后设置为false，不再进行查询。
    public void requestUncommentedCourses(){
        RequestNetworkProxy request = new RequestNetworkProxy(this);
        Bundle bundle = buildParams();
        String url = host + "/v3/student/teacher/getuncommentcourselist";
        Handler handler = getDefaultNetworkHandler();
        request.requestPost(url, 0, bundle, null, handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts from the device parameters and adds userid and token only when a user with a
     * non-empty userID is stored. A coordinate of exactly 0.0 is sent as an empty string, while a
     * latitude of 31.2 is sent as "31.2".
     */
    public Bundle buildParams() {
        Bundle bundle = requestParams.toBundle();
        if (MyApplication.getInstance().userInfo != null) {
            if (!StringUtil.isEmpty(MyApplication.getInstance().userInfo.userID)) {
                bundle.putString("userid", MyApplication.getInstance().userInfo.userID);
                bundle.putString("token", MyApplication.getInstance().userInfo.token);
            }

        }
        if (MyApplication.getInstance().latitude == 0.0) {
            bundle.putString("lat", "");
        } else {
            bundle.putString("lat", "" + MyApplication.getInstance().latitude);
        }
        if (MyApplication.getInstance().longitude == 0.0) {
            bundle.putString("lng", "");
        } else {
            bundle.putString("lng", "" + MyApplication.getInstance().longitude);
        }
        return bundle;
    }

    @Override
    protected void handleResult(BaseResult baseResult, int flag, String url, String jsonResult, boolean fromCache) {
        try {
            JSONObject jsonBase = new JSONObject(jsonResult);
            switch (flag) {
                case 0:
                    // Any status 200 clears shouldFetch, even when "data" is missing or lists no
                    // courses.
                    if (jsonBase.optInt("status") == 200) {
                        shouldFetch = false;
                        JSONObject json = jsonBase.optJSONObject("data");
                        if (json != null){
                            int isExist = json.optInt("isExist");
                            // isExist 1 means there are courses to comment on. Any other value,
                            // including a missing one read as 0, takes the else branch.
                            if (isExist == 1){
                                JSONArray jsonArray = json.optJSONArray("courseList");
                                JSONArray scoreTagArray = json.optJSONArray("scoreTagList");
                                // The score-tag map is cleared and rebuilt only when scoreTagList
                                // is present. Each entry is keyed by its "score" value and holds
                                // the tags parsed from its "tagList", which stays empty when that
                                // list is absent.
                                if(scoreTagArray != null){
                                    MyApplication.getInstance().scoreTags.clear();
                                    for (int i = 0; i <scoreTagArray.length(); i++) {
                                        JSONObject jsonObject = scoreTagArray.optJSONObject(i);
                                        int key = jsonObject.optInt("score");
                                        List<ScoreTag> scoreTags = new ArrayList<ScoreTag>();
                                        JSONArray jsonArray1 = jsonObject.optJSONArray("tagList");
                                        for (int j = 0; jsonArray1 != null && j <jsonArray1.length(); j++) {
                                            JSONObject jsonObject1 = jsonArray1.optJSONObject(j);
                                            scoreTags.add(ScoreTag.buildFromJson(jsonObject1));
                                        }
                                        MyApplication.getInstance().scoreTags.put(key,scoreTags);
                                    }
                                }
                                // Runs after the score tags are stored, so they are updated even
                                // when no course is returned.
                                if (jsonArray == null || jsonArray.length() <= 0){
                                    this.stopSelf();
                                    return;
                                }
                                List<CourseVO> courseVOs = new ArrayList<CourseVO>();
                                for (int i = 0; i <jsonArray.length(); i++) {
                                    CourseVO courseVO = new CourseVO();
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // Two JSON keys differ from the field names: "courseType"
                                    // fills type and "courseName" fills courseTitle.
                                    courseVO.teacherID = jsonObject.optLong("teacherID");
                                    courseVO.teacherName = jsonObject.optString("teacherName");
                                    courseVO.teacherHeadPic = jsonObject.optString("teacherHeadPic");
                                    courseVO.teacherSex = jsonObject.optInt("teacherSex");
                                    courseVO.teacherCommentContent = jsonObject.optString("teacherCommentContent");
                                    courseVO.courseID = jsonObject.optLong("courseID");
                                    courseVO.type = jsonObject.optInt("courseType");
                                    courseVO.courseTitle = jsonObject.optString("courseName");
                                    courseVO.commentTips = jsonObject.optString("commentTips");
                                    courseVO.materialInfo = CourseVO.MaterialInfoVO.buildFromJson(jsonObject
                                            .optJSONObject("materialInfo"));
                                    JSONArray jsonArray1 = jsonObject.optJSONArray("homeWorkList");
                                    // homeWorkList is never null and is empty when the JSON has
                                    // none. Null items from buildFromJson are dropped.
                                    courseVO.homeWorkList = new ArrayList<CourseVO.HomeWorkListVO>();
                                    if (jsonArray1 != null){
                                        for (int y = 0; y < jsonArray1.length(); y++) {
                                            CourseVO.HomeWorkListVO itemVO = CourseVO.HomeWorkListVO.buildFromJson(jsonArray1.optJSONObject(y));
                                            if (itemVO != null){
                                                courseVO.homeWorkList.add(itemVO);
                                            }
                                        }
                                    }
                                    courseVOs.add(courseVO);
                                }
                                if (courseVOs.size() > 0){
                                    // Only the first course is opened, even when several are
                                    // returned.
                                    ActivityLauncher.openForceComment(this, courseVOs.get(0), true);
                                }

                            }else{
                                if (AppUtils.isActivityRunning(context, ForceCommentActivity.class)){
                                    Intent i = new Intent();
                                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                                    // service. FLAG_ACTIVITY_CLEAR_TOP removes activities above an
                                    // existing MainFrameTabActivity, which closes the comment
                                    // screen when it sits above it.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setClass(this, MainFrameTabActivity.class);
                                    startActivity(i);
                                }
                                stopSelf();
                            }
                        }

                    } else { // 请求失败
                        stopSelf();
                    }

                    break;
                case 1:
                    // Flag 1 only checks the status and stops on failure.
                    if (jsonBase.optInt("status") != 200) {
                        stopSelf();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON stops the service in the same way as a failed request.
            e.printStackTrace();
            stopSelf();
        }

    }

}
