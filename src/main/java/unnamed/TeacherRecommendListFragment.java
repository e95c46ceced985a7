/*
 * Shows a paged list of recommendation records for the teacher whose id and name come from the
 * fragment arguments. It also keeps the host TeacherRecommendActivity's count text, send button
 * and root layout in step with each load. Request type 0 posts for a page, parseList turns the
 * response into a TeacherRecommendVO and returns its student list, and finishLoading toggles the
 * root layout and a "no more" footer. Deleting goes from a row's delete control through a confirm
 * dialog, selectedStudent and request type 1, and a success status in updateUi reissues request 0.
 * A broadcast receiver registered in onActivityCreated and removed in onDestroy reloads from page
 * 1 after a recommendation succeeds.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.activity.teacher.TeacherRecommendActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RecommendStudentVO;
import com.galravo.enjoystudy.vo.TeacherRecommendVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长推荐老师列表
 */
public class TeacherRecommendListFragment extends BasePullListFragment<RecommendStudentVO> {
    /**
     * Running totals of finished scroll gestures in each direction for this fragment instance; the
     * current total is sent as "cnt" with every log event.
     */
    public int pageUpCount;
    public int pageDownCount;
    /**
     * Non-null exactly while the "no more" footer is attached to the list; finishLoading creates,
     * adds, removes and clears it together.
     */
    private View footerView;
    /**
     * Record picked for deletion; the confirm click sets it just before setRequestType(1), which
     * reads its recommendID.
     */
    public RecommendStudentVO selectedStudent;
    /**
     * Last parsed response, null until the first parseList; finishLoading and onRecommendClick
     * branch on it.
     */
    TeacherRecommendVO recommendVO;
    @Override
    protected boolean isItemClickEnabled() {
        // Rows do not react to taps; only the delete control inside each row acts.
        return false;
    }

    public static TeacherRecommendListFragment newInstance() {
        TeacherRecommendListFragment fragment = new TeacherRecommendListFragment();
        return fragment;
    }

    /**
     * Gives -1 when there are no arguments or no "teacherId" key, and that -1 is then sent to the
     * server as the string "-1".
     */
    public long getTeacherId() {
    	long teacherId = -1;
    	Bundle bundle = getArguments();
		if (bundle != null) {
			teacherId = bundle.getLong("teacherId", -1);
		}
		return teacherId;
    }

    /**
     * Gives "" only when there are no arguments; a bundle without "teacherName" makes
     * Bundle.getString return null.
     */
    public String getTeacherName() {
    	String teacherName = "";
    	Bundle bundle = getArguments();
		if (bundle != null) {
			teacherName = bundle.getString("teacherName");
		}
		return teacherName;
    }
    @Override
    protected void initView() {
        super.initView();
        listView.setBackgroundColor(getResources().getColor(R.color.color_f4));
        listView.setSelector(R.color.transparent);

        // The cast requires the host to be a TeacherRecommendActivity; when detached,
        // recommendActivity stays null and every later use checks for that.
        if (getActivity() != null) {
            recommendActivity = (TeacherRecommendActivity) getActivity();
        }

        /**
         *  滑动事件监听
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // Positions exclude header rows, so they index data rows. A later end than
                    // start counts as page_up, and anything else, including no change, as
                    // page_down: start 3 and end 7 logs page_up, while start 3 and end 3 logs
                    // page_down.
                    scrollEndPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();

                    if (scrollEndPosition > scrollStartPosition) {
                        pageUpCount++;
                        StaticLogUtils.logEventWithParam(activity, "teacher_recommend_list", "page_up", "cnt", pageUpCount + "");//上滑
                    } else {
                        pageDownCount++;
                        StaticLogUtils.logEventWithParam(activity, "teacher_recommend_list", "page_down", "cnt", pageDownCount + "");//下滑
                    }

                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // With a header row showing first, 0 minus one header gives -1, so the start
                    // is clamped to 0; the end position is not clamped.
                    scrollStartPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    if (scrollStartPosition < 0) {
                        scrollStartPosition = 0;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }


    /**
     * 按请求类型发起请求：0 拉取推荐列表，1 删除选中的推荐记录
     *
     * @param requestType
     */
    @Override
    protected void setRequestType(int requestType) {
        // Both request types skip the auth id and pass their type as the flag that updateUi later
        // receives. Other types send nothing, and any exception, such as a null selectedStudent in
        // type 1, is only printed.
        RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        try {
            String url;
            switch (requestType) {
                case 0:
                    url = activity.host + "/v3/student/teacher/recommendlist";
                    // Teacher id and the inherited page number are both sent as strings.
                    bundle.putString("teacherID", "" + getTeacherId());
                    bundle.putString("p", "" + page);
                    request.setNeedAttachedAuthId(false);
                    request.requestPost(url, 0, bundle, null, handler);
                    break;

                case 1:
                    url = activity.host + "/v3/student/teacher/deleterecobanner";
                    // The delete goes out as a GET with the fixed type 2 and the selected record's
                    // recommendID as integers.
                    bundle.putInt("json_prefixtype", 2);
                    bundle.putInt("json_prefixitemID", selectedStudent.recommendID);
                    request.setNeedAttachedAuthId(false);
                    request.requestGet(url, 1, bundle, null, handler);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult, boolean fromCache) {
        // Only flag 1 gets extra handling here; flag 0 results reach the default branch. A
        // jsonResult that is not valid JSON only prints the exception.
        super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
        try {
            JSONObject json = new JSONObject(jsonResult);

            switch (flag) {
                case 1:
                    // After a successful delete the list is requested again with the current page
                    // value; unlike the broadcast path, page is not reset here.
                    if (json.optInt("status") == 200) {
                        isDeleted = true; // 已经删除了

                        //这里应该主动触发一次数据的刷新
                        setRequestType(0);
                    } else {
                        showToast(json.optString("message"));
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finishLoading() {
        // The activity's rootLayout is visible only when at least one recommendation is listed.
        if (recommendActivity != null && recommendVO != null) {
            if (dataList.size() > 0) {
                recommendActivity.rootLayout.setVisibility(View.VISIBLE);
            } else {
                recommendActivity.rootLayout.setVisibility(View.GONE);
            }
        } else if (recommendActivity != null) {
            recommendActivity.rootLayout.setVisibility(View.GONE);
        }

        super.finishLoading();



      // The "no more" footer appears on the last page when more than 5 items are listed. The null check
      // keeps it from being added twice. Clearing footerView after removal lets it be added again
      // later.
      if (!hasMore && dataList.size() > 5) {
            if (footerView == null) {
                createFooterView();
                listView.addFooterView(footerView);
            }
        } else {
            if (footerView != null) {
                listView.removeFootView(footerView);
                footerView = null;
            }

        }
    }

    @Override
    protected ArrayList<RecommendStudentVO> parseList(JSONObject json) {
        recommendVO = new TeacherRecommendVO();
        // The count text shows the server's recommendCount, and the send button is enabled only
        // once a response has been parsed.
        recommendVO = TeacherRecommendVO.buildFromJson(json);

        if (recommendActivity != null && recommendVO != null) {
            recommendActivity.countText.setText(recommendVO.recommendCount + "");
        }

        if (activity != null && recommendActivity != null) {
            recommendActivity.sendButton.setEnabled(true);

        }

        // The parsed VO's student list is returned as this load's rows.
        return recommendVO.recommendStudentList;
    }

    @Override
    protected BaseListAdapter<RecommendStudentVO, ?> createAdapter(Context context, ArrayList<RecommendStudentVO> baseVOs, PullListView listview) {
        RecommendStudentAdapter adapter = new RecommendStudentAdapter(context, baseVOs, listview);

        adapter.setPraiseListener(new RecommendStudentAdapter.PraiseClickListener() {

            @Override
            public void onPraiseClick(int position, final RecommendStudentVO vo) {
                // Asks for confirmation before deleting. The confirm callback receives the dialog
                // as the view tag and dismisses it, and the final vo captures the tapped row's
                // record rather than its position; cancel passes null.
                DialogUtils.createCancelableDialog(context,
                        "提示", "您确定要删除对该老师的实名推荐记录？",
                        "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object obj = v.getTag();
                                if (obj instanceof Dialog) {
                                    ((Dialog) obj).dismiss();
                                }
                                // Order matters: the record must be stored before request type 1
                                // reads its recommendID.
                                selectedStudent = vo;
                                setRequestType(1);
                            }
                        }, null);
            }

        });

        return adapter;
    }


    /**
     * isDeleted is set after a successful delete and needRefresh when the success broadcast
     * arrives.
     */
    public boolean isDeleted = false;
    public boolean needRefresh = false;
    private int scrollEndPosition;
    private int scrollStartPosition;
    /**
     * Set in initView from the host activity.
     */
    private TeacherRecommendActivity recommendActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must pair with the unregister in onDestroy; both calls go through getActivity(), which
        // needs the fragment to be attached.
        registerRecommendReceiver();// 注册广播
    }

    private void registerRecommendReceiver() {
        IntentFilter intentFilter = new IntentFilter("TeacherRecommendSucActivity_recommend");
        getActivity().registerReceiver(recommendReceiver, intentFilter);
    }

    /**
     * Resets page to 1 so the reload fetches the first page of the list after a recommendation
     * succeeds.
     */
    BroadcastReceiver recommendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && "TeacherRecommendSucActivity_recommend".equals(intent.getAction())) {
                needRefresh = true;
                // 推荐成功，进行刷新
                page = 1;
                setRequestType(0);
            }
        }
    };

    @Override
    public void onDestroy() {
        if (recommendReceiver != null) {
            getActivity().unregisterReceiver(recommendReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected View createDefaultEmptyView() {
        // Empty state invites the user to recommend the teacher; its button runs the same checks
        // as onRecommendClick.
        View emptyView = View.inflate(getActivity(), R.layout.layout_contactemptyview, null);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.layout_contactemptyview_iv_icon);
        imageView.setImageResource(R.drawable.empty_no_tuijian);

        TextView title = (TextView) emptyView.findViewById(R.id.tvTitle);
        title.setText("还没有人推荐");
        TextView tv_title = (TextView) emptyView.findViewById(R.id.tvContent);
        tv_title.setText("如果您认可这位老师可以向其他家长推荐TA");
        Button button = (Button) emptyView.findViewById(R.id.btn_gotosearchteacher);
        button.setText("我要推荐");
        if (activity != null) {
            button.setEnabled(true);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onRecommendClick();
            }
        });
        return emptyView;
    }
    
    /**
     * Not logged in leads to the login screen. With showRecommentButton 1, authenticated users
     * open the recommend screen with this teacher's id and name, and others get a dialog whose
     * confirm opens authenLink. Otherwise a toast shows btnHintText. With recommendVO still null,
     * nothing happens after the login check.
     */
    public void onRecommendClick() {
        if (activity != null) {
            if (activity.isLogin()) {
            	if (recommendVO != null && recommendVO.showRecommentButton == 1) {// 推荐按钮
                    //直接进入我要推荐的界面
                    if (recommendVO.isAuthen != 1) {
                        // 尚未特权认证
                        DialogUtils.showFollowDialog(activity, "提示",
                                recommendVO.authenHintText, "立即去特权认证", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The web page opens only when the tag holds the dialog,
                                        // right after it is dismissed.
                                        if (v.getTag() instanceof Dialog) {
                                            ((Dialog) v.getTag()).dismiss();
                                            ActivityLauncher.openWebPage(activity, recommendVO.authenLink, "特权认证");
                                        }
                                    }
                                }, null);
                    } else {
                        ActivityLauncher.openMyTeacherRecommend(getActivity(), getTeacherId(), getTeacherName());
                    }
                } else {
                    if (recommendVO != null) {
                        showToast(recommendVO.btnHintText);
                    }
                }
            } else {
                activity.redirectToLoginInput();
            }
        }
    }
    
    

    private TextView footertextview;

    /**
     * Builds the footer as a text-only hint by hiding its progress bar and setting gray 13sp text;
     * finishLoading calls this only while footerView is null.
     */
    public void createFooterView() {
        footerView = LayoutInflater.from(activity).inflate(
                R.layout.footer_view, null);
        footerView.findViewById(R.id.xlistview_footer_progressbar).setVisibility(
                View.GONE);
        footertextview = (TextView) footerView
                .findViewById(R.id.xlistview_footer_hint_textview);
        footertextview.setTextColor(Color.parseColor("#9b9b9b"));
        footertextview.setTextSize(13);
        footertextview.setText("没有更多了");
    }


}
