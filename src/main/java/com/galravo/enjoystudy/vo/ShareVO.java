/*
 * Carries share content and can emit it as a chat link message. The two builders read only title,
 * desc, link and imgUrl from JSON. toJsonChat combines those with shareType, msgType, id, param
 * and userType, which the caller sets. Both builders return null on null or unparsable input
 * rather than throw.
 */
package com.galravo.enjoystudy.vo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareVO extends BaseVO {
	private static final long serialVersionUID = -1396213079231327678L;
	public String title;
	public String desc;
	public String link;
	public String imgUrl;
	
	/**
	 * shareType is written into the link message's "type", and msgType into the outer "type",
	 * unless the caller changes them first.
	 */
	public int shareType = 8;
	public int msgType = 7;
	public long id;
	public String param;
	public int userType;
	
	public String type;
	public String platfrom;
	
	public String postsId;
	public String teacherId;
	public String scoreType; //积分类型
	public boolean isFromTeacherDynamic;
	public boolean isGoToChatView;
	public String h5url;
	public String teacherName;
	
	
	public static final String H5 = "h5"; // 分享内容为 网页链接
	public static final String TEACHER_DETAIL = "teacher_detail"; // 分享内容为 老师详情链接
	public static final String RED_PACKAGE_SCHOLARSHIP = "red_package_scholarship";
	public static final String THREAD = "thread"; //分享帖子
	
	
	public static ShareVO buildFromJson(String str){
		JSONObject json = null;
		ShareVO shareVO = null;
		try {
			json = new JSONObject(str);
			shareVO = new ShareVO();
			shareVO.title = json.optString("title");
			shareVO.desc = json.optString("desc");
			shareVO.link = json.optString("link");
			shareVO.imgUrl = json.optString("imgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return shareVO;
	}
	
	public static ShareVO buildFromJson(JSONObject json){
		ShareVO shareVO ;
    	// A null json returns null here, unlike ShareNewVO's object builder, which returns an
    	// empty object.
    	if (json==null) {
  		  return null;
  	  }
		shareVO= null;
  	  try {
			shareVO = new ShareVO();
			shareVO.title = json.optString("title");
			shareVO.desc = json.optString("desc");
			shareVO.link = json.optString("link");
			shareVO.imgUrl = json.optString("imgUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
  	  return shareVO;
	}
	
	/**
	 * Produces the outer object with "type", "title", "content", "linkMessage" and "userType", and
	 * returns it as a string. A non-empty param must parse as a long to become "userId": "42"
	 * gives userId 42, while "4a" makes parseLong throw and the method return null. A null title
	 * or desc leaves its key out, because JSONObject.put with a null value removes the mapping.
	 */
	public String toJsonChat(){
		JSONObject linkMessage = null;
		JSONObject jsonObject =  null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("type", msgType);
			jsonObject.put("title", title);
			jsonObject.put("content", desc);
			linkMessage = new JSONObject();
			linkMessage.put("content", desc);
			linkMessage.put("title", title);
			linkMessage.put("linkUrl", link);
			linkMessage.put("picUrl", imgUrl);
			linkMessage.put("type", shareType);
			linkMessage.put("id", id);
			if(!TextUtils.isEmpty(param))
				linkMessage.put("userId", Long.parseLong(param));
			jsonObject.put("linkMessage", linkMessage);
			jsonObject.put("userType", userType);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}
}
