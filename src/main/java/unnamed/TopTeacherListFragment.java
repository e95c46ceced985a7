/*
 * Fetches ranking lists in one POST and flattens them into one row list, with typeShow marking
 * each row's kind. Each ranking gives a title row (0), its teachers numbered from 1 (1), and an
 * optional "more" row carrying the ranking's topType (2). Tapping a teacher opens its detail,
 * tapping "more" opens that full ranking, and title rows do nothing. A topType of -1 asks for all
 * rankings. Any other value sends "toptype" and puts the ranking's title in the navigation header.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.vo.RankVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopTeacherListFragment extends BasePullListFragment<RankVO> {

    private int topType = -1; // -1 表示未指定排行榜类型

    /**
     * The type goes straight into the field rather than the fragment arguments.
     */
    public static TopTeacherListFragment newInstance(int topType) {
        TopTeacherListFragment fragment = new TopTeacherListFragment();
        fragment.topType = topType;
        return fragment;
    }

    protected String getBroadcastAction() {
        return "updatae_data_by_city_change";
    }

    protected void initView() {
        super.initView();
    }
    
    public String getTitle() {
    	// Without a ranking type there is no title.
    	return topType == -1 ? null : "超级名师";
    }
    
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        // The position indexes dataList directly, and typeShow 0 title rows fall through both
        // branches.
        if (dataList.get(position).typeShow == 1) {
            ActivityLauncher.openTeacherDetail(getActivity(), dataList.get(position).teacherID);
        } else if (dataList.get(position).typeShow == 2) {
            ActivityLauncher.openTeacherRank(getActivity(), dataList.get(position).topType);
        }

    }

    @Override
    public void setRequestType(int requestType) {
        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        switch (requestType) {
            case 0:
            	// The "toptype" parameter is sent only when a type was given.
            	if (topType != -1) {
            		bundle.putString("toptype", topType + "");
            	}
                String url = activity.host + "/v3/student/teacher/toplist";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle, null, handler);
                break;
        }
    }

    @Override
    protected ArrayList<RankVO> parseList(JSONObject json) {
        // Returns null when "topList" is missing and an empty list when it is empty.
        ArrayList<RankVO> temps = null;
        JSONArray datas = json.optJSONArray("topList");
        if (datas != null) {
            temps = new ArrayList<>();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jobj = datas.optJSONObject(i);
                RankVO rankVO = new RankVO();
                rankVO.typeShow = 0;
                rankVO.topTitle = jobj.optString("topTitle");
                temps.add(rankVO);
                // Each ranking overwrites the header title, so the last ranking's title is the one
                // shown.
                if (topType != -1) {
                	setNaviHeadTitle(rankVO.topTitle);
                }
                JSONArray teacherList = jobj.optJSONArray("teacherList");
                if (teacherList != null && teacherList.length() > 0) {
                    for (int t = 0; t < teacherList.length(); t++) {
                        // Ranks restart at 1 in each ranking; the third teacher of any list gets
                        // rank 3.
                        RankVO rankVO2 = RankVO.buildFromJson(teacherList.optJSONObject(t), t + 1);
                        rankVO2.typeShow = 1;
                        temps.add(rankVO2);
                    }
                }

                // A "more" row is added only when "isMore" is exactly 1.
                if (jobj.optInt("isMore") == 1) {
                    RankVO rankVO3 = new RankVO();
                    rankVO3.typeShow = 2;
                    rankVO3.topType = jobj.optInt("topType");
                    temps.add(rankVO3);
                }
            }
        }
        return temps;
    }

    @Override
    protected BaseListAdapter<RankVO, ?> createAdapter(Context context, ArrayList<RankVO> baseVOs, PullListView listview) {
        return new TransitionRankAdapter(context, baseVOs, listview);
    }
}
