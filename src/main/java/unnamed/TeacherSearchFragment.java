/*
 * Searches teachers by keyword and shows the results grouped by city in a pull list. search posts
 * the URL-encoded keyword with type 2 and page 1. parseList flattens the teacherList array into
 * header rows, teacher rows and placeholder rows, which TeacherSearchAdapter renders by viewType.
 * A tap opens the teacher detail only for teacher rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.TeacherFilterParam;
import com.galravo.enjoystudy.vo.TeacherSearchedVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSearchFragment extends BasePullListFragment<Object> {

    @Override
    protected void initView() {
        super.initView();
        // The transparent selector and the disabled list stop rows from showing a pressed
        // highlight.
        listView.mPullListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setEnabled(false);
    }

    @Override
    protected boolean isNaviBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragement_pull_list;
    }

    /**
     * The fragment reports that it does not fetch on its own; in the shown code, results arrive
     * only through search.
     */
    @Override
    public boolean shouldFetchData() {
        return false;
    }

    /**
     * Does nothing while dataList is null; otherwise it empties the list and redraws the adapter.
     */
    public void clearResults() {
        if (dataList != null) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(activity).inflate(R.layout.layout_teacher_none, null);
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }

    public void search(TeacherFilterParam teacherFilterParam)
    {
        activity.showProgressBar();
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        bundle.putString("type", "2");

        String keyword = "";
        try {
            // If encoding throws, the keyword stays empty and the request is still sent. UTF-8 is
            // a charset every Java runtime supports.
            keyword = URLEncoder.encode(teacherFilterParam.keyword,"utf-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        bundle.putString("keyword", keyword);
        bundle.putString("p", "1");

        String url = activity.host + "/v3/student/teacher/listv4";
        request.setNeedAttachedAuthId(false);
        request.requestPost(url, 0, bundle,
                null, handler);
    }

    @Override
    protected ArrayList parseList(JSONObject datas) {

        ArrayList<TeacherSearchedVO> dataList = new ArrayList<TeacherSearchedVO>();
        try {
            // LinkedHashMap keeps groups in insertion order. The current city's key goes in first,
            // so its group always leads, even when it has no teachers.
            HashMap<Integer, ArrayList<TeacherSearchedVO>> map = new LinkedHashMap<Integer, ArrayList<TeacherSearchedVO>>();
            JSONArray jsonTeacherList = datas.optJSONArray("teacherList");
            if (jsonTeacherList == null) {
                // A missing array returns null. An empty array still yields the current city's
                // header and placeholder rows.
                dataList = null;
            } else {
                map.put(MyApplication.getInstance().city.cityID, new ArrayList<TeacherSearchedVO>());
                for (int i = 0; i < jsonTeacherList.length(); i++) {

                    JSONObject json = jsonTeacherList.getJSONObject(i);

                    TeacherSearchedVO tsv = new TeacherSearchedVO();

                    // optInt gives 0 when cityId is absent, so such teachers are grouped under key
                    // 0.
                    tsv.cityCode = json.optInt("cityId");
                    tsv.cityName = json.optString("cityName");
                    tsv.teacherName = json.optString("teacherName");
                    tsv.teacherID = json.optLong("teacherID");
                    tsv.sex = json.optInt("sex");
                    tsv.teacherHeadPic = json.optString("teacherHeadPic");
                    tsv.subjects = json.optString("subjectNames");
                    tsv.viewType = 2;

                    if (map.get(tsv.cityCode) == null)
                        map.put(tsv.cityCode, new ArrayList<TeacherSearchedVO>());

                    ArrayList<TeacherSearchedVO> list = map.get(tsv.cityCode);
                    if (list != null) {
                        list.add(tsv);
                    }
                }

                Iterator<Map.Entry<Integer, ArrayList<TeacherSearchedVO>>> inter = map.entrySet().iterator();
                while (inter.hasNext()) {
                    Map.Entry<Integer, ArrayList<TeacherSearchedVO>> entry = inter.next();
                    ArrayList<TeacherSearchedVO> list = entry.getValue();

                    // A non-empty group becomes a viewType 0 header titled with its first
                    // teacher's city name and count, such as "name (3位)", followed by its
                    // teachers, with the last one marked isGroupLast. Only the current city's
                    // group can be empty; it gets a header with count 0 and one viewType 1
                    // placeholder row.
                    if (list.size() > 0) {
                        TeacherSearchedVO tsv = new TeacherSearchedVO();
                        tsv.viewType = 0;
                        tsv.groupTitle = list.get(0).cityName + " (" + list.size() + "位)";
                        dataList.add(tsv);

                        list.get(list.size() - 1).isGroupLast = true;
                        dataList.addAll(list);
                    } else {

                        TeacherSearchedVO tsv = new TeacherSearchedVO();
                        tsv.viewType = 0;
                        tsv.groupTitle = MyApplication.getInstance().city.cityName + " (" + list.size() + "位)";
                        dataList.add(tsv);

                        TeacherSearchedVO tsv2 = new TeacherSearchedVO();
                        tsv2.viewType = 1;
                        dataList.add(tsv2);
                    }
                }
            }
        } catch (JSONException e) {
            // getJSONObject throws on a non-object element. Because rows are added only after the
            // loop, the list returned in that case is empty.
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    protected BaseListAdapter createAdapter(Context context, ArrayList baseVOs, PullListView listview) {
        return new TeacherSearchAdapter(context, baseVOs, listview);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions include list header views, so their count is subtracted first. Header
        // and placeholder rows ignore taps.
        TeacherSearchedVO vo = (TeacherSearchedVO) dataList.get(position - listView.getHeaderViewsCount());
        if(vo.viewType == 2) {

            ActivityLauncher.openTeacherDetail(activity, vo.teacherID);
        }
    }
}
