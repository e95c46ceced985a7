/*
 * Parses a rank log JSON object into a formatted server time, a has-more flag and a list of RankVO
 * entries.
 */
package unnamed;

import com.galravo.enjoystudy.vo.RankVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankLog {
	
	public static RankLog fromJson(JSONObject json){
		RankLog vo = new RankLog();
		try {
			// The date is formatted first because every RankVO is built with it.
			vo.date = DateUtils.formatTime(json.getLong("serverTime"),"yyyy-MM-dd HH:mm");
			vo.hasMore = json.getInt("isMore");
			// Without pointsLogList, rankList stays null rather than empty.
			if(json.has("pointsLogList")){
				JSONArray jsonArray = json.getJSONArray("pointsLogList");
				vo.rankList = new ArrayList<RankVO>();
				for(int i=0;i<jsonArray.length();i++){
					RankVO rankVO = RankVO.buildFromJson(jsonArray.getJSONObject(i),vo.date);
					vo.rankList.add(rankVO);
				}
				
				new RankVO();
				for(int i = 0; i < 10; i++){
				}
				
			}			 
		} catch (JSONException e) {
			// A JSONException is only printed, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return vo;
	}
	
	public String date;
	public int hasMore;
	public List<RankVO> rankList;
}
