/*
 * Shows a teacher's course comments on top of BasePullListFragment's pull list of CommentVO.
 * initView fills the shared dataList with placeholder items. setRequestType(0) sends a GET whose
 * JSON parameters carry the teacher id taken from the host activity's intent. parseList turns the
 * reply's "list" array into CommentVO objects, and createAdapter supplies the CommentShowAdapter
 * that displays them. Clicking an item marked TYPE_MORE opens the comment page.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.vo.CommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCommentFragment3 extends BasePullListFragment<CommentVO>{


    public static CourseCommentFragment3 newInstance(){
        CourseCommentFragment3 fragment = new CourseCommentFragment3();
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        registerReceiver2();
        // Adds ten blank CommentVO items to dataList each time initView runs; they are appended to
        // whatever is already there.
        loadData();
    }

    private void registerReceiver2(){

    }

    private void loadData(){
        for(int i= 0;i<10;i++){
            dataList.add(new CommentVO());
        }
    }

    @Override
    public String getTitle() {
        return "课程评价";
    }

    @Override
    protected void onItemClicked(int position) {
        super.onItemClicked(position);
        CommentVO commentVO = dataList.get(position);
        // Only items whose typeShow is TYPE_MORE navigate; all other clicks go only to the
        // superclass.
        if(commentVO.typeShow==CommentVO.TYPE_MORE){
            ActivityLauncher.openCommentShow(getActivity());
        }
    }

    @Override
    protected void setRequestType(int requestType) {
        // Request type 0 is the only case handled; any other value does nothing.
        switch (requestType){
            case 0:
                activity.showProgressBar();
                Bundle bundle = new Bundle();
                try {
                    RequestNetworkProxy request = new RequestNetworkProxy(getActivity());
                    JSONObject json = activity.getParamsJson();
                    // The teacher id is read from the activity's intent extra "teacherId", not
                    // from fragment arguments, and the whole JSON travels as a string under
                    // "json_key".
                    json.put("teacherId",activity.getIntent().getStringExtra("teacherId"));
                    bundle.putString("json_key", json.toString());
                    String url = activity.host + "/v1.3.1/usercenter/getnicknameandheadicon";
                    Handler handler = getDefaultNetworkHandler();
                    request.setNeedAttachedAuthId(false);
                    request.requestGet(url, 0, bundle, null, handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }


    /**
     * 解析列表数据
     */
    @Override
    protected ArrayList<CommentVO> parseList(JSONObject json){
        // Stays null when "list" is missing or empty, so callers receive null rather than an empty
        // list.
        ArrayList<CommentVO> temps = null;

        // 评论集合
        JSONArray datas = json.optJSONArray("list");

        if(datas != null && datas.length() > 0){
            temps = new ArrayList<CommentVO>();
            for(int i = 0 , len = datas.length() ; i < len ; i++){
                JSONObject jobjTemp = datas.optJSONObject(i);
                CommentVO temp = new CommentVO(jobjTemp);
                temps.add(temp);
            }
        }
        return temps;
    }

    @Override
    protected BaseListAdapter<CommentVO, ?> createAdapter(Context context, ArrayList<CommentVO> baseVOs, PullListView listview) {
        return new CommentShowAdapter(context,baseVOs,listview);
    }
}
