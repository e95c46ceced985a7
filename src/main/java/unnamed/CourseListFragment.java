/*
 * A pull-to-refresh list of one teacher's courses, filtered by a status code, that also writes
 * per-status counts into the tab titles of its parent pager. setRequestType posts to the
 * teachercourses endpoint with the teacher id from the activity's intent, and adds the status only
 * when it is nonzero. parseList first pushes the four counts into courseMainFragment as tab
 * titles, then builds the list items from classInfoList. createAdapter adds a divider header
 * before creating the adapter, and tapping an item opens the course detail page.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.vo.MessageCourseVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListFragment extends BasePullListFragment<MessageCourseVO> {
    /**
     * Receives new tab titles on every parseList call; when null, the titles are left unchanged.
     */
    public CourseMainFragment courseMainFragment;

    /**
     * Status filter for this page; 0 means no "status" parameter is sent.
     */
    private int status = 0;

    /**
     * Both values are set directly on fields, not through the fragment's arguments bundle.
     */
    public static CourseListFragment newInstance(int type, CourseMainFragment courseMainFragment) {
        CourseListFragment f = new CourseListFragment();
        f.status = type;
        f.courseMainFragment = courseMainFragment;
        return f;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    private void addDividerHeader() {
        // Header views are capped at two: once the list already has two, later calls add nothing.
        if (listView.getHeaderViewsCount() < 2) {
            listView.addHeaderView(View.inflate(getActivity(), R.layout.divide, null));
        }
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        MessageCourseVO classInfoVO = adapter.items.get(position);
        if (classInfoVO != null) {
            long courseId = classInfoVO.courseID;
            // Any type other than 2 opens as type 1, so 0 and 3 both open as 1.
            int type = classInfoVO.type == 2 ? 2 : 1;
            ActivityLauncher.openCourseDetail(activity, type, courseId);
        }
    }

    @Override
    public void setRequestType(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url;

        switch (requestType) {

            case 0:
                // The extra is read as "teacherId" and sent under the key "teacherID".
                bundle.putString("teacherID", activity.getIntent().getStringExtra("teacherId"));
                // A nonzero status is sent as text; for example, status 3 sends "3".
                if (status != 0) {
                    bundle.putString("status", status + "");
                }
                url = activity.host + "/v3/student/course/teachercourses";
                request.setNeedAttachedAuthId(false);
                // requestType doubles as the response flag, and the request carries no auth id.
                request.requestPost(url, requestType, bundle, null, handler);
                break;
        }
    }

    @Override
    protected ArrayList<MessageCourseVO> parseList(JSONObject json) {
        // optInt yields 0 for a missing count, so the tab then shows 0.
        int countAll = json.optInt("countAll");
        int countFinish = json.optInt("countFinish");
        int countWait = json.optInt("countWait");
        int countNoComment = json.optInt("countNoComment");
        if (courseMainFragment != null) {
            // The order matches the pager's tabs: all, finished, awaiting teaching, awaiting
            // review.
            courseMainFragment.setTabTitles(new String[]{"全部 "+countAll, "已结束 "+countFinish, "待授课 "+countWait, "待互评 "+countNoComment});
        }
        // Stays null when classInfoList is missing or empty, so callers get null rather than an
        // empty list.
        ArrayList<MessageCourseVO> temps = null;

        JSONArray datas = json.optJSONArray("classInfoList");
        if (datas != null && datas.length() > 0) {
            temps = new ArrayList<MessageCourseVO>();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jobjTemp = datas.optJSONObject(i);
                MessageCourseVO temp = MessageCourseVO.buildFromJson(jobjTemp);
                temps.add(temp);
            }
        }
        return temps;
    }

    @Override
    protected BaseListAdapter<MessageCourseVO, ?> createAdapter(Context context, ArrayList<MessageCourseVO> baseVOs, PullListView listview) {
        // The divider is added before the adapter is created and attached.
        addDividerHeader();
        return new CourseListAdapter(context, baseVOs, listview);
    }
}
