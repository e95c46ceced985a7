/*
 * Shows the attendance status, address and group entry for one class session inside the lesson
 * screen. The session object comes from three places: the fragment arguments, a roll-call
 * broadcast, or a pull-to-refresh network reload whose reply arrives in updateUi. Each of these
 * replaces courseTime and then calls bindCourseTime, the one method that writes the status views.
 * The broadcast receiver is registered when the view is created and released in onDestroy.
 * initViews must run before any binding, because it looks up the views that bindCourseTime writes
 * to.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.course.LessonActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseTimeVO;
import com.galravo.enjoystudy.widget.MyScrollView;
import com.galravo.enjoystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends BaseFragment
{
	private MyScrollView scrollView;

	private RelativeLayout totalLayout;
    private ImageView statusImage;
    private TextView statusText;
    private TextView addressText;
    private LinearLayout courseInfoLayout;
    private LinearLayout groupLayout;
    private LinearLayout bottomLayout;
    /**
     * Set in initViews after the border listener is already attached, which is why that listener
     * checks it for null.
     */
    SwipeRefreshLayout refreshLayout;

    private LessonActivity lessonActivity;

    /**
     * Replaced by the arguments, the roll-call broadcast and successful reloads; bindCourseTime
     * reads it without a null check.
     */
    private ClassCourseTimeVO courseTime;
    long courseId;
	int courseType;

    private BroadcastReceiver arrivalReceiver;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lessondetails_kq, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Releasing any receiver from an earlier view before registering a new one keeps a
        // recreated view from leaving the previous receiver registered when the field is
        // overwritten.
        unregisterArrivalReceiver();
        registerArrivalReceiver();
		// Runs after onCreateView has returned, so getView() inside initViews is non-null.
		initViews();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        lessonActivity = (LessonActivity) activity;
    }

    private void initViews() {
        scrollView = (MyScrollView) getView().findViewById(R.id.scrollView);
        // Pull-to-refresh is turned off when the scroll view leaves its top and turned back on
        // when it reaches the top again.
        scrollView.setOnBorderListener(new MyScrollView.OnBorderListener() {
            @Override
            public void onLeaveTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onReachTop() {
                if (refreshLayout != null) {
                    refreshLayout.setEnabled(true);
                }
            }
        });

        // The arguments must carry the session, since bindCourseTime at the end of this method
        // dereferences it straight away.
        courseTime = (ClassCourseTimeVO) getArguments().getSerializable("ClassCourseTimeVO");
        courseType = getArguments().getInt("courseType");
        courseId = getArguments().getLong("courseId");

        totalLayout = (RelativeLayout) getView().findViewById(R.id.rl_total);
        statusImage = (ImageView) getView().findViewById(R.id.iv_lessondetailkq);
        statusText = (TextView) getView().findViewById(R.id.tv_lessondetailkq);
        addressText = (TextView) getView().findViewById(R.id.tv_lessondetail_address);
        courseInfoLayout = (LinearLayout) getView().findViewById(R.id.ll_courseinfo);
        groupLayout = (LinearLayout) getView().findViewById(R.id.ll_ClassGroup);
        bottomLayout = (LinearLayout) getView().findViewById(R.id.ll_bottom);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.srl);
        refreshLayout.setColorSchemeResources(R.color.font_blue,R.color.font_blue,R.color.font_blue,R.color.font_blue);
        // Kept hidden until bindCourseTime has filled the views, so half-bound content is never
        // shown.
        totalLayout.setVisibility(View.INVISIBLE);
        bindListeners();
        // Listeners are bound before the first bind, so the rows are clickable as soon as they
        // appear.
        bindCourseTime();

	}
    private void registerArrivalReceiver() {
        // A receiver registered without a Handler gets onReceive on the main thread, so it may
        // touch the views directly.
        arrivalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // roll call finished: show the updated attendance
                if (intent.getAction().equals("class_course_calltheroll")) {
                    courseTime = (ClassCourseTimeVO) intent.getSerializableExtra("ClassCourseTimeVO");
                    bindCourseTime();
                }
            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("class_course_calltheroll");
        // The three-argument overload with a flag is used only from API 33; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(arrivalReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(arrivalReceiver, mFilter);
        }
    }

    private void unregisterArrivalReceiver() {
        // Does nothing before the first registration; the field is not cleared afterwards.
        if (arrivalReceiver != null) {
            getActivity().unregisterReceiver(arrivalReceiver);
        }
    }

    /**
     * Only request type 0 sends anything; other values fall through the switch and send nothing.
     * updateUi handles flag 0 as the reply to this request.
     */
    protected void requestCourseInfo(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url;
        switch (requestType) {
            case 0:
                url = activity.host + "/v3/student/course/courseinfoclass";
                request.setNeedAttachedAuthId(false);
                bundle.putString("courseID", String.valueOf(courseId));
                request.requestPost(url, requestType, bundle, null, handler);
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);
            switch (flag) {
                case 0://课时详情
                    // The spinner stops whether the reply succeeds or not; the catch block stops
                    // it when the body cannot be parsed.
                    refreshLayout.setRefreshing(false);
                    // Success is judged by the status field inside the JSON body; any other value
                    // shows the server message and leaves the current binding in place.
                    if (json.optInt("status") == 200) {
                        courseTime = ClassCourseTimeVO.buildFromJson(json.optJSONObject("data"));
                        bindCourseTime();
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
            }
        } catch (JSONException e) {
            refreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Maps isSigned onto the status image and label. For 0 the image gets a 100 px top and 88 px
     * bottom margin and the label is hidden. For 1 and 2 the image gets a 100 px top margin and no
     * bottom margin, and the label is shown in green or orange. Any other value leaves the image
     * and label as they were. setMargins takes pixels, not dp.
     */
    private void bindCourseTime() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        if (courseTime.isSigned == 0) {
            lp.setMargins(0, 100, 0, 88);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            statusImage.setLayoutParams(lp);
            statusImage.setImageResource(R.drawable.empty_no_course);
            statusText.setVisibility(View.GONE);
        } else if (courseTime.isSigned == 1) {
            statusText.setVisibility(View.VISIBLE);
            lp.setMargins(0, 100, 0, 0);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            statusImage.setLayoutParams(lp);
            statusText.setText("已到");
            statusText.setTextColor(activity.getResources().getColor(R.color.color_95bf0d));
            statusImage.setImageResource(R.drawable.lessondetailkq_arrive);
        } else if (courseTime.isSigned == 2) {
            statusText.setVisibility(View.VISIBLE);
            lp.setMargins(0, 100, 0, 0);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            statusImage.setLayoutParams(lp);
            statusText.setText("未到");
            statusText.setTextColor(activity.getResources().getColor(R.color.color_eb7a0c));
            statusImage.setImageResource(R.drawable.lessondetailkq_unarrive);
        }
        // The group row appears only when a group exists and the student belongs to it; the click
        // handler checks the same pair.
        if (courseTime.isExistGroup == 1 && courseTime.isGroupUser == 1) {
            groupLayout.setVisibility(View.VISIBLE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }

        addressText.setText(courseTime.address);

        // courseInfoLayout's visibility is never changed here, so its layout value decides this
        // together with the group row. The bottom bar hides only when both rows are gone.
        if (courseInfoLayout.getVisibility() == View.GONE && groupLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // Reveals the content that initViews hid.
        totalLayout.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestCourseInfo(0);
            }
        });
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks the flags because the session may have been replaced since the row was
                // shown. The numeric ids are turned into strings by concatenation.
                if (courseTime != null && courseTime.isExistGroup == 1 && courseTime.isGroupUser == 1) {
                    ActivityLauncher.openGroupChatWithName(activity, "" + courseTime.groupID, "" + courseTime.hxGroupID, courseTime.groupName);
                }
            }
        });
        courseInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseTime != null) {
                    // Opens the report with type 1; classCourseID is widened to long for the call.
                    ActivityLauncher.openCourseReportWithType((Activity) activity, courseTime.teacherId, (long) courseTime.classCourseID, 1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Released before the superclass teardown, while getActivity() still returns the host.
        unregisterArrivalReceiver();
        super.onDestroy();
    }
}
