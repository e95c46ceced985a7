/*
 * Shows the complaint reasons offered by the server and submits the one the user picks against the
 * contact id passed in the intent. loadComplainItems fetches the list as request 0 and
 * submitComplain sends the choice as request 1; updateUi tells the two responses apart by that
 * request id. The list click handler keeps at most one reason checked and mirrors it in
 * selectedComplain, and the submit button requires a selection.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.ComplainVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ComplainAdapter;
import unnamed.RequestNetworkProxy;

/**
 * 投诉
 */
public class ComplainActivity extends BaseActivity {

    private ListView listView;
    private ComplainAdapter adapter;
    private List<ComplainVO> complains = new ArrayList<ComplainVO>();
    /**
     * Null whenever no reason is checked; the submit button reads it to decide between a toast and
     * sending.
     */
    private ComplainVO selectedComplain;
    /**
     * Falls back to 0 when the intent has no "contactId" extra.
     */
    private long contactId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initViews();
    }

    public void initViews() {
        setNaviHeadTitle("投诉");
        setNaviRightButton("提交");
        contactId = getIntent().getLongExtra("contactId",0);
        listView = (ListView) findViewById(R.id.activity_complain_listView);
        adapter = new ComplainAdapter(this,complains);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               // Single selection with toggle: tapping the checked row unchecks it and clears
               // selectedComplain, while tapping another row checks that row and unchecks all
               // others.
               for(int i = 0; i<complains.size(); i++){
                   if(i == position){
                       if(!complains.get(position).isCheck){
                           complains.get(i).isCheck = true;
                           selectedComplain = complains.get(i);
                       }else{
                           complains.get(i).isCheck = false;
                           selectedComplain = null;
                       }
                   }else{
                       complains.get(i).isCheck = false;
                   }
               }
                adapter.notifyDataSetChanged();
            }
        });
        loadComplainItems();
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        if(selectedComplain == null){
            showToast("请选择您要投诉的内容");
        }else{
            submitComplain();
        }
    }

    /**
     * 请求投诉项
     */
    public void loadComplainItems() {

        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            String url = host + "/v3/message/complainitemlist";
            Bundle requestParam = getParamsBundle();
            request.requestPost(url, 0, requestParam, null,
                    getDefaultNetworkHandler());
        } catch (final Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    public void submitComplain(){
        try {
            RequestNetworkProxy request = new RequestNetworkProxy(this);
            Bundle bundle = getParamsBundle();
            Handler handler = getDefaultNetworkHandler();
            showProgressBar();
            String url = host + "/v3/message/savecomplain";
            // selectedComplain is non-null here because onRightNaviBtnClick calls this method only
            // after checking it.
            bundle.putInt("json_prefixitemID", selectedComplain.id);
            bundle.putLong("json_prefixcomplainedContactID", contactId);
            // A new proxy is created on each call, so turning off the attached auth id affects
            // only this request.
            request.setNeedAttachedAuthId(false);
            request.requestGet(url, 1, bundle, null, handler);
        } catch (final Exception e) {
            hideProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    protected void updateUi(BaseResult result, int type, String url,
                            Bundle param, String content, boolean isNotLoading) {
        super.updateUi(result, type, url, param, content, isNotLoading);
        // Hidden for every response of either request before the content is parsed.
        hideProgressBar();
        if(type == 0){
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.optInt("status") == 200) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    if (jsonData != null) {
                        // The list is emptied only when the response carries data, so a failed
                        // load keeps the previous items.
                        complains.clear();
                        JSONArray jsonArray = jsonData.optJSONArray("complainItemList");
                        if(jsonArray != null && jsonArray.length()>0){
                            for(int i = 0; i<jsonArray.length();i++){
                                ComplainVO complainVO = ComplainVO.buildBeanFromJSon(jsonArray.optJSONObject(i));
                                complains.add(complainVO);
                            }
                        }
                    }
                } else {
                    showToast(jsonObject.optString("message"));
                }
                // Runs on both success and failure so the list shows whatever complains now holds.
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(type == 1){
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.optInt("status") == 200) {
                    showToast(jsonObject.optString("message"));
                   // On success the screen closes after the toast; on failure it stays open so the
                   // user can submit again.
                   finish();
                }else{
                    showToast(jsonObject.optString("message"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
