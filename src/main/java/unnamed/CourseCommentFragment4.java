/*
 * Loads paged comment records for one teacher into a pull-to-refresh list run by the base class.
 * setRequestType posts the teacher id and the current page to a comment endpoint. parseList turns
 * the response's courseCommentList array into value objects, and createAdapter hands them to
 * CourseCommentAdapter for display. newInstance is the only shown code that sets teacherId and
 * parentNumber.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galravo.enjoystudy.vo.CourseCommentVONew;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseCommentFragment4 extends BasePullListFragment<CourseCommentVONew>{
    private long teacherId;
    private String parentNumber;

    public static CourseCommentFragment4 newInstance(long teacherId, String parentNumber) {
        CourseCommentFragment4 fragment = new CourseCommentFragment4();
        fragment.teacherId = teacherId;
        fragment.parentNumber = parentNumber;
        return fragment;
    }

    @Override
    protected String getBroadcastAction() {
        return "updatae_data_by_city_change";
    }

    @Override
    protected View createHeaderView() {
        View v = View.inflate(activity, R.layout.divider, null);
        return v;
    }

    @Override
    public String getTitle() {
        // A null or empty parentNumber falls back to the fixed default title; any other text is
        // used as the title unchanged.
        return !TextUtils.isEmpty(parentNumber) ? parentNumber : "家长评价";
    }

    @Override
    public void setRequestType(int requestType) {

        RequestNetworkProxy request = new RequestNetworkProxy(activity);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();

        // Only request type 0 builds a request; any other value falls through the switch and sends
        // nothing.
        switch (requestType) {
            case 0:

                // A teacherId of -1 leaves the teacherID parameter out of the request entirely.
                if (teacherId != -1) {
                    bundle.putString("teacherID", teacherId + "");
                }

                // page comes from the base class and is sent as text, e.g. page 2 becomes "p" =
                // "2".
                bundle.putString("p", page + "");

                String url = activity.host + "/v3/student/teacher/commentinfov4";
                request.setNeedAttachedAuthId(false);
                request.requestPost(url, 0, bundle,
                        null, handler);

                break;
        }
    }

    @Override
    protected ArrayList<CourseCommentVONew> parseList(JSONObject json) {
        ArrayList<CourseCommentVONew> temps = null;
        JSONArray datas = json.optJSONArray("courseCommentList");
        // Returns null rather than an empty list when the array is missing or has no elements.
        // Otherwise each element is converted with buildFromJson in array order.
        if (datas != null && datas.length() > 0) {
            temps = new ArrayList<CourseCommentVONew>();
            for (int i = 0; i < datas.length(); i++) {
                temps.add(CourseCommentVONew.buildFromJson(datas
                        .optJSONObject(i)));
            }
        }
        return temps;
    }

    @Override
    protected BaseListAdapter<CourseCommentVONew, ?> createAdapter(Context context, ArrayList<CourseCommentVONew> baseVOs, PullListView listview) {
        return new CourseCommentAdapter(context, baseVOs, listview);
    }
}
