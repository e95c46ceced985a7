/*
 * Builds ranking and review rows from JSON through three static factories. The first two copy a
 * key only when it is present, and read subtitle, type and isauth only when issubshow is 1. The
 * second also formats createTime and flags rows from a year other than the server's. The third
 * fills teacher rows around a rank supplied by the caller.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.StringUtil;

public class RankVO extends BaseVO {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_MORE = 2;
    
	private static final long serialVersionUID = 1L;
	public long userID;
    public String topTitle;
    public String headPic;
    public String teacherName;
    public String teacherHeadPic;
    public String subtitle;
    public String createTime;
    public double points;
    public String content;
    public int rank;
    public int issubshow;
    public int isauth;
    public int type;
    public String rankData; // 教师画像拼装数据 以\n做间隔符
    public long teacherID; // 老师ID
    public int topType; // 1 老师, 0 标题, 2 更多
    public int typeShow;
    public boolean isOtherYear; // 是否是其他年
    public String serverTime; // 服务器时间
    
    public static RankVO buildFromJson(JSONObject jsonObj) {
    	RankVO item = new RankVO();
		
    	// The has() guard keeps a missing key from overwriting the field with an opt default such
    	// as NaN or an empty string, so absent keys leave 0 or null.
    	if (jsonObj.has("userID")) {
    		item.userID = jsonObj.optLong("userID");
		}
		if (jsonObj.has("createTime")) {
			item.createTime = jsonObj.optString("createTime");
		}
		if (jsonObj.has("points")) {
			item.points = jsonObj.optDouble("points");
		}
		if (jsonObj.has("content")) {
			item.content = jsonObj.optString("content");
		}
		if (jsonObj.has("rank")) {
			item.rank = jsonObj.optInt("rank");
		}
		if (jsonObj.has("headPic")) {
			item.headPic = jsonObj.optString("headPic");
		}
		if (jsonObj.has("issubshow")) {
			item.issubshow = jsonObj.optInt("issubshow");
			// With any issubshow value other than 1, subtitle, type and isauth stay at 0 or null
			// even if their keys are present.
			if (item.issubshow == 1) {
				if (jsonObj.has("subtitle")) {
					item.subtitle = jsonObj.optString("subtitle");
				}
				if (jsonObj.has("type")) {
					item.type = jsonObj.optInt("type");
				}
				if (jsonObj.has("isauth")) {
					item.isauth = jsonObj.optInt("isauth");
				}
			}
		}
		return item;
    }
    
    public static RankVO buildFromJson(JSONObject jsonObj, String serverTime) {
		RankVO item = new RankVO();
		
		try {
			if (jsonObj.has("userID")) {
				item.userID = jsonObj.optLong("userID");
			}
			if (jsonObj.has("createTime")) {
				// getLong throws JSONException when createTime is not numeric; the catch below
				// then returns the item with only the fields set before this line, and the year
				// check is skipped.
				item.createTime = DateUtils.formatTime(jsonObj.getLong("createTime"), "yyyy-MM-dd");
			}
			if (jsonObj.has("points")) {
				item.points = jsonObj.optDouble("points");
			}
			if (jsonObj.has("content")) {
				item.content = jsonObj.optString("content");
			}
			if (jsonObj.has("rank")) {
				item.rank = jsonObj.optInt("rank");
			}
			if (jsonObj.has("headPic")) {
				item.headPic = jsonObj.optString("headPic");
			}
			if (jsonObj.has("issubshow")) {
				item.issubshow = jsonObj.optInt("issubshow");
				if (item.issubshow == 1) {
					if (jsonObj.has("subtitle")) {
						item.subtitle = jsonObj.optString("subtitle");
					}
					if (jsonObj.has("type")) {
						item.type = jsonObj.optInt("type");
					}
					if (jsonObj.has("isauth")) {
						item.isauth = jsonObj.optInt("isauth");
					}
				}
			}
			
			// The length checks ensure substring(0, 4) cannot throw. The yyyy-MM-dd pattern puts
			// the year first in createTime, and serverTime is expected to start the same way.
			// serverTime is stored only when this comparison runs.
			if (StringUtil.isNotEmpty(serverTime) && StringUtil.isNotEmpty(item.createTime) && 
					item.createTime.length() > 4 && serverTime.length() > 4) {
				item.isOtherYear = !(serverTime.substring(0, 4).equals(item.createTime.substring(0, 4)));
				item.serverTime = serverTime;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return item;
	}
    
    public static RankVO buildFromJson(JSONObject obj, int rank) {
    	RankVO item = new RankVO();
    	// The rank comes from the caller, not the JSON; missing keys give teacherID 0 and empty
    	// strings.
    	item.rank = rank;
    	item.teacherID = obj.optLong("teacherID");
        item.teacherHeadPic = obj.optString("teacherHeadPic");
        item.teacherName = obj.optString("teacherName");
        item.rankData = obj.optString("rankData");
        
        return item;
    }
}
