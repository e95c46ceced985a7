/*
 * Shows the course and teacher details for a lesson the student wants to drop, passed in as a
 * serialized CourseListVO under "course". The teacher can be messaged, if the user is logged in,
 * or phoned after a confirmation dialog. Tapping withdraw logs an analytics event, disables the
 * button and POSTs the course id to fetch cancellation info. A successful reply passes that info
 * and the original course to WithdrawReasonFragment.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CancelCourseInfoVO;
import com.galravo.enjoystudy.vo.CourseListVO;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galravo.enjoystudy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 退课
 */
public class WithdrawFragment extends BaseFragment {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sendMessageView;

    private TextView callPhoneView;

    private TextView courseNameView;
    private TextView courseDayView;
    private TextView courseTimeView;
    private TextView addressView;
    private Button withdrawButton;

    /**
     * Remains null if the argument is missing, in which case no views are bound and no listeners
     * are attached.
     */
    private CourseListVO courseInfo;

    @Override
    public int getFragmentContentViewId() {
        return R.layout.fragment_withdraw;
    }

    @Override
    public boolean getHideFragmentView() {
        return false;
    }

    @Override
    public void initWidget(View v) {
        super.initWidget(v);
        setNaviHeadTitle(getResources().getString(R.string.title_withdraw));
        setNaviLeftButton(R.drawable.back_icon);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            courseInfo = (CourseListVO) bundle.getSerializable("course");
        }
        if (courseInfo == null) {
            showToast("数据传入有误，请返回重试");
        } else {
            avatarView = (CircleImageView) v.findViewById(R.id.iv_contacts_avatar);
            nameView = (TextView) v.findViewById(R.id.tv_name);
            sendMessageView = (TextView) v.findViewById(R.id.tv_send_message);
            callPhoneView = (TextView) v.findViewById(R.id.tv_call_phone);

            courseNameView = (TextView) v.findViewById(R.id.tv_course_name);
            courseDayView = (TextView) v.findViewById(R.id.tv_course_day);
            courseTimeView = (TextView) v.findViewById(R.id.tv_course_time);
            addressView = (TextView) v.findViewById(R.id.tv_address);
            withdrawButton = (Button) v.findViewById(R.id.btn_withdraw);
            if (courseInfo != null) {
				AsyncImgLoadEngine.getInstance().loadImage(
						courseInfo.avatar, avatarView, R.drawable.default_avatar, null);
                nameView.setText(courseInfo.name);
                sendMessageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (activity.isLogin()) {
                            StaticLogUtils.logPageEvent(activity, "course_refund", "send_message_click");
                            // The teacher id is turned into a string for the chat call; users who
                            // are not logged in are sent to login instead.
                            ActivityLauncher.openChatWithTypeAndMobile(activity, courseInfo.teacherID + "", courseInfo.name, 1, false);
                        } else {
                            activity.redirectToLoginInput();
                        }


                    }
                });
                callPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StaticLogUtils.logPageEvent(activity, "course_refund", "call_click");
                        // Confirms first and shows the number in the dialog text; dialing happens
                        // only in the confirm callback.
                        DialogUtils.showFollowSuccessFullDialog(activity, "提示", "是否确定拨打老师电话？\n" + courseInfo.teacherPhone, "",
                                "立即拨打", "取消", new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // An empty or null teacher phone makes the confirm button do
                                // nothing.
                                if (!TextUtils.isEmpty(courseInfo.teacherPhone)) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL,
                                            Uri.parse("tel:" + courseInfo.teacherPhone));
                                    try {
                                        startActivity(intent);
                                    } catch (SecurityException e) {
                                        startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
                                    }
                                }
                            }
                        }, null, null, null);
                    }
                });
                // Type 2 shows the course's own title and types 1 and 0 show fixed labels; any
                // other type leaves the layout's default text.
                if (courseInfo.type == 2) {// 处理课程标题
                    courseNameView.setText(courseInfo.courseTitle);
                } else if (courseInfo.type == 1) {
                    courseNameView.setText("1对1课程");
                } else if (courseInfo.type == 0) {
                    courseNameView.setText("体验课");
                }

                courseDayView.setText(courseInfo.courseDate);
                courseTimeView.setText(courseInfo.timeCourse);
                addressView.setText(courseInfo.addr);

                withdrawButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The map stays empty if the course is null, and the event is still
                    	// logged.
                    	HashMap<String,String> temp = new HashMap<String, String>();
                    	if(courseInfo != null){
                    		temp.put("courseid", courseInfo.courseID + "");
                    		temp.put("teacherid", courseInfo.teacherID + "");
                    	}
                    	StaticLogUtils.logEventWithMap(activity, "course_refund", "refund_click", temp);
                    	

                    	// Disabled to block repeated requests until updateUi case 0 handles the
                    	// reply.
                    	withdrawButton.setEnabled(false);

                        requestCancelInfo();
                    }
                });
            }
        }
    }

    /**
     * Uses request flag 0, which updateUi matches. A failure while building or sending only hides
     * the progress bar and prints the error.
     */
    public void requestCancelInfo() {
        final Handler handler = getDefaultNetworkHandler();
        try {
            activity.showProgressBar();
            final RequestNetworkProxy request = new RequestNetworkProxy(activity);
            Bundle bundleParams = getParamsBundle();
            String url = activity.host + "/v3/student/course/cancelcourseinfo";
            bundleParams.putString("courseID", courseInfo.courseID + "");
            request.setNeedAttachedAuthId(false);
            request.requestPost(url, 0, bundleParams, null, handler);
        } catch (Exception e) {
            activity.hideProgressBar();
            e.printStackTrace();
        }
    }


    /**
     * Holds the last successfully parsed cancellation info, set only from updateUi.
     */
    private CancelCourseInfoVO cancelCourseInfo;

    /**
     * Any reply for flag 0 re-enables the button and hides progress whatever its status. Only
     * status 200 with a parsable "data" object moves on to the reason screen.
     */
    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle searchParams,
                            String result, boolean fromCache) {
        super.updateUi(baseResult, flag, url, searchParams, result, fromCache);

        if (flag == 0) {
        	withdrawButton.setEnabled(true);
            activity.hideProgressBar();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 200) {
                    JSONObject json = jsonObject.optJSONObject("data");
                    cancelCourseInfo = CancelCourseInfoVO.buildBeanFromJson(json);
                    // If buildBeanFromJson returns null, for example when "data" is absent, the
                    // user stays here with no message.
                    if (cancelCourseInfo != null) {
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("cancelcourse", cancelCourseInfo);
                        bundle.putSerializable("course", courseInfo);
                        WithdrawReasonFragment fragment = new WithdrawReasonFragment();
                        fragment.setArguments(bundle);
                        switchFragment(fragment);
                    }
                } else {
                	
                    // Non-200 replies show the server's message text as a toast.
                    showToast(jsonObject.optString("message"));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Slides in the next screen and adds to the back stack so back returns here. A plain commit is
     * used, which does not allow the transaction to run after state has been saved.
     */
    public void switchFragment(final BaseFragment fragment) {
        if (getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out,
		            R.animator.slide_left_in, R.animator.slide_right_out).replace(R.id.content, fragment, fragment.getSimpleClassName()).addToBackStack(null).commit();
        }

    }

}
