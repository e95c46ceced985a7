/*
 * Shows a teacher's class courses as a paged list, loaded by POST, with pull-to-refresh and
 * load-more. onCreate reads the course type and teacher id from the arguments. onActivityCreated
 * sets up the list, binds an adapter to courseList and sends the first request. Each reply reaches
 * updateUi as request type 0: page 1 replaces the list, later pages append to it, and the "isMore"
 * flag sets hasMore, which decides the footer state in finishRefresh. When a request fails, pageNo
 * is moved back so the next load-more asks for the same page again.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.base.Nullable;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ClassCourseVO;
import com.galravo.enjoystudy.widget.ListViewExtraFooter;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班课列表
 */
public class ClassCourseListFragment extends BaseFragment implements PullListView.PullListViewListener{

    PullListView listView;
    ClassCourseAdapter adapter;
    LinearLayout emptyLayout;
    /**
     * Comes from the "classCourseType" argument and goes to the adapter and the request's "type"
     * field; 1 selects one empty-list message, any other value selects the other.
     */
    int courseType = 0;
    String teacherId;
    TextView emptyText;
    /**
     * Copied from the reply's "isMore" field; 0 makes onLoadMore close the footer without sending
     * a request.
     */
    int hasMore = 0 ;
    /**
     * One-based page number sent as "p"; a successful reply for page 1 clears courseList before
     * the new items are added.
     */
    int pageNo = 1;
    /**
     * updateUi changes this same instance in place and then calls notifyDataSetChanged, so it is
     * never reassigned.
     */
    private ArrayList<ClassCourseVO> courseList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // If the key is missing, getInt returns 0 and getString returns null.
            courseType = getArguments().getInt("classCourseType");
            teacherId = getArguments().getString("teacherID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_course_list,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is not null here because onCreateView has already returned the inflated
        // layout.
        listView = (PullListView) getView().findViewById(R.id.lv_classCourse);
        initEmptyViews();
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullLoadEnable(true);
        listView.setPullListViewListener(this);
        listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setDividerHeight(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        listView.setFooterViewBackgroundColor(getResources().getColor(R.color.color_f4));

        adapter = new ClassCourseAdapter(getActivity(),courseList,courseType);
        listView.setAdapter(adapter);
        // The progress bar is hidden in updateUi for request type 0, or in the catch block of
        // loadCourses if the request cannot be sent.
        activity.showProgressBar();
        loadCourses();
    }

    private void initEmptyViews(){
        emptyLayout = (LinearLayout)getView().findViewById(R.id.ll_empty);
        emptyText = (TextView)getView().findViewById(R.id.tv_emptyMsg);
    }

    /**
     *  加载班课列表
     */
    public void loadCourses(){
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
            String url = activity.host + "/v3/student/teacher/classcourselist";
            Bundle requestParam = getParamsBundle();
            requestParam.putString("teacherID", teacherId);
            // Request id 0 below is the only request type that updateUi handles.
            requestParam.putString("p", pageNo + "");
            requestParam.putString("type", String.valueOf(courseType));
            request.requestPost(url, 0, requestParam, null, getDefaultNetworkHandler());
        } catch (Exception e) {
            activity.hideProgressBar();
            // Undoes the pageNo++ from onLoadMore so the same page is requested again; page 1 is
            // never decremented.
            if (pageNo > 1) {
                pageNo--;
            }
            finishRefresh();
            e.printStackTrace();
        }
    }
    /**
     * 结束加载
     */
    public void finishRefresh() {
        // Posting runs the footer update on the UI thread after the current message, even when
        // this is called from an error path.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.stopRefresh();
                // hasMore 1 restores the normal load-more footer; with no more data past page 1
                // (for example page 3 and isMore 0) the footer switches to its hit-refresh state
                // but stays enabled; page 1 with no more data turns load-more off.
                if (hasMore == 1) {
                    listView.stopLoadMore();
                    listView.notifyLoadMore(hasMore != 0);
                } else if (pageNo > 1) {
                    listView.stopLoadMore(ListViewExtraFooter.STATE_FOOT_HIT_REFERSH);
                    listView.notifyLoadMore(true);
                } else {
                    // 重新加载时  更改分页标识
                    listView.notifyLoadMore(false);
                }
                listView.setRefreshTime("刚刚");
            }
        });
    }

    @Override
    protected void updateUi(BaseResult baseResult, final int requestType, String url,
                            final Bundle loader, final String jsonResult , boolean isFromCache) {
        super.updateUi(baseResult, requestType, url, loader, jsonResult, isFromCache);
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (requestType == 0 ) {
                activity.hideProgressBar();
                    if (jsonObject.optInt("status") == 200) {
                        // The list is cleared only after a 200 status, so a failed refresh leaves
                        // the old items on screen.
                        if (pageNo == 1) {
                            courseList.clear();
                        }
                        JSONObject json = jsonObject.optJSONObject("data");
                        if (json != null) {
                            // hasMore changes only when the reply contains a "data" object.
                            hasMore = json.optInt("isMore");
                            JSONArray jsonArray = json.optJSONArray("classCourseList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ClassCourseVO classCourseVO = ClassCourseVO.buildFromJSON(jsonArray.optJSONObject(i));
                                    // teacherId must be numeric. Otherwise parsing throws, and the
                                    // rest of this reply is skipped.
                                    classCourseVO.teacherID = Long.parseLong(teacherId);
                                    courseList.add(classCourseVO);
                                }
                            }
                            // Runs even when this page has no items, so a cleared page 1 still
                            // refreshes the list on screen.
                            adapter.notifyDataSetChanged();
                        }
                        // The empty view depends on the whole accumulated list, not on this page;
                        // a load-more page with no items keeps the list visible.
                        if (courseList.size() > 0) {
                            emptyLayout.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            if (courseType == 1) {
                                emptyText.setText("没有进行中的班课~");
                            } else {
                                emptyText.setText("没有已结束的班课~");
                            }

                        }
                    } else {
                        // On a non-200 status the server message is shown and the page number is
                        // rolled back, as in the catch below.
                        showToast(jsonObject.optString("message"));
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }
                finishRefresh();
            }
        } catch (Exception e) {
            // Covers a malformed reply as well as a teacherId that is not numeric.
            e.printStackTrace();
            if (pageNo > 1) {
                pageNo--;
            }
            finishRefresh();
        }

    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next successful reply replace the list instead of appending to
        // it.
        pageNo = 1;
        loadCourses();
    }

    @Override
    public void onLoadMore(int type) {
        // Example: with hasMore 1 and pageNo 2, pageNo becomes 3 and page 3 is requested; if that
        // request fails, pageNo goes back to 2.
        if (hasMore == 0) {
            finishRefresh();
        } else {
            pageNo++;
            loadCourses();
        }
    }
}
