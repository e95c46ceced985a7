/*
 * Collects the data for the user's own page from one JSON response. It reads top-level account,
 * coupon and link fields, profile fields from a nested "studentInfo" object, a teacher head
 * picture and red-point flag from a nested "threadInfo" object, and privileges from the
 * "authenPrivilegeList" array through AuthenPrivilege. ObjectFromJson writes a subset of these
 * fields back in the same shape that buildFromJson reads, so its output can be parsed again; any
 * field it leaves out comes back as a default.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vo for my page 
 */
public class MineVO extends BaseVO {
	private static final long serialVersionUID = 930406297903712679L;
	/** 手机号。 */
	public String phone;
	
	//要展示的学生姓名，如果有真实姓名显示真实名字，如果没有真实姓名则显示昵称，如无昵称则显示匿名或（字段为 是否认证 + 实名的话显示实名）
	public String studentName;
	
	//性别 1,男，2,女。
	public int gender;
	
	/*学生头像*/
	public String headPic;

	/** 余额。 */
	public String amount;

	/** 新增优惠券数量。 */
	public String couponCount;

	/** 现有订单数量。 */
	public int orderCount;

	/** 是否还有新的优惠券老用户的话，=0，如果购买过产品则=1 */
	public int haveNew;

	/** 是否需要展示优惠码。 */
	public int showCouponCode;

	/** 优惠码名称。 */
	public String couponCodeName;

	/** 优惠码文案(链接地址)。 */
	public String couponCodeLink;

	/** 优惠码。 */
	public String couponCode;

	/** 优惠券地址。 */
	public String couponLink;

	/** 距离没有排课的时长。 */
	public int noArrangeHour;
	
	/**
	 * 是否有新的约课信息，1是，0否
	 */
	public int isHaveNewCCOrder;
	
	/**
	 * 投诉H5页面URL。
	 */
	public String complaintLinkUrl;
	
	/**
	 * 服务器时间。
	 */
	public long serverTime;
	
	/**
	 * 是否显示大转盘抽奖入口
	 */
	public int isShowRedPacket;
	
	/**
	 * 大转盘抽奖入口
	 */
	public String redPacketLink;
	
	/**
	 * 是否显示积分商城入口，1是，0否
	 */
	public int isShowMyPoints;
	
	/**
	 * 认证状态
	 */
	public int authenStatus;
	/**
	 	 *0：无
	 	 *　1：带特权懒猫头像
	 	 */
	public int isShowAuthen;
	/**
	 * 认证页面URL
	 */
	public String authenLink;
	
	/**
	 * 积分商城入口
	 */
	public String pointShopLink;
	
	/**
	 * 认证特权列表
	 */
	public ArrayList<AuthenPrivilege> authenPrivilegeList;
	
	/*地址*/
	public String address;
	/*所在城市ID*/
	public int cityID;
	/*所在城市名称*/
	public String city;
	/*年级ID(接口)*/
	public int grade;
	/*年级名称*/
	public String gradeName;
	/*就读学校*/
	public String school;
	
	/**
	 * 是否显示小红点
	 */
	public int isShowRedPoint;

	/**
	 * Filled from the nested "threadInfo" object, not from studentInfo.
	 */
	public String teacherHeadPic;
	
	/**
	 * 是否关闭推送
	 */
	public int isPushCloesd;
	
	public static MineVO buildFromJson(JSONObject jo) {
		MineVO mineVo = new MineVO();

		// optDouble gives NaN when "amount" is absent or not numeric, and String.format then
		// prints it as "NaN". A value of 12.5 becomes "12.50".
		mineVo.amount = String.format("%.2f", jo.optDouble("amount"));
		mineVo.couponCount = jo.optString("couponCount");
		mineVo.haveNew = jo.optInt("haveNew");
		mineVo.showCouponCode = jo.optInt("showCouponCode");
		mineVo.couponCodeName = jo.optString("couponCodeName");
		mineVo.couponCodeLink = jo.optString("couponCodeLink");
		mineVo.couponCode = jo.optString("couponCode");
		mineVo.orderCount = jo.optInt("orderCount");
		mineVo.couponLink = jo.optString("couponLink");
		mineVo.noArrangeHour = jo.optInt("noArrangeHour");
		mineVo.isHaveNewCCOrder = jo.optInt("isHaveNewCCOrder");
		mineVo.complaintLinkUrl = jo.optString("complaintLinkUrl");
		
		mineVo.serverTime = jo.optLong("serverTime");
		mineVo.isShowRedPacket = jo.optInt("isShowRedPacket");
		mineVo.redPacketLink = jo.optString("redPacketLink");
		mineVo.isShowMyPoints = jo.optInt("isShowMyPoints");
		mineVo.authenStatus = jo.optInt("authenStatus");
		
		mineVo.isShowAuthen = jo.optInt("isShowAuthen");
		
		mineVo.authenLink = jo.optString("authenLink");
		
		mineVo.pointShopLink = jo.optString("pointShopLink");
		// When studentInfo is absent or not an object, the profile fields keep their defaults of
		// null or 0.
		JSONObject studentJo = jo.optJSONObject("studentInfo");

		if (studentJo != null) {
			mineVo.studentName =  studentJo.optString("studentName");
			mineVo.phone = studentJo.optString("phone");
			mineVo.headPic = studentJo.optString("headPic");
			mineVo.gender = studentJo.optInt("gender");
			mineVo.cityID = studentJo.optInt("cityID");
			mineVo.city = studentJo.optString("city");
			mineVo.grade = studentJo.optInt("grade");
			mineVo.gradeName = studentJo.optString("gradeName");
			mineVo.address = studentJo.optString("address");
			mineVo.school = studentJo.optString("school");
			// The JSON key is "isPushClosed", and ObjectFromJson writes the same key, so this
			// field survives a round trip.
			mineVo.isPushCloesd = studentJo.optInt("isPushClosed");
		}
		
		JSONObject threadInfoJson = jo.optJSONObject("threadInfo");
		if(threadInfoJson != null)
		{
			mineVo.teacherHeadPic = threadInfoJson.optString("teacherHeadPic");
			mineVo.isShowRedPoint = threadInfoJson.optInt("isShowRedPoint");
		}
		
		JSONArray array = jo.optJSONArray("authenPrivilegeList");
		// authenPrivilegeList stays null, not empty, when the array is missing or empty.
		// Non-object entries come back null from AuthenPrivilege.buildFromJson and are dropped, so
		// ["x", {…}] yields one element.
		if(array != null && array.length() > 0){
			mineVo.authenPrivilegeList = new ArrayList<MineVO.AuthenPrivilege>();
			for(int i = 0; i < array.length(); i++){
			  AuthenPrivilege authenPrivilege = AuthenPrivilege.buildFromJson(array.optJSONObject(i));
			  if(authenPrivilege != null){
				  mineVo.authenPrivilegeList.add(authenPrivilege);
			  }
			}
		}
		return mineVo;
	}

	/**
	 * Returns "" for a null vo. amount is written as its formatted string, which buildFromJson
	 * parses back through optDouble, so "12.50" becomes 12.5 and then "12.50" again. haveNew is
	 * written twice, but only the top-level copy is read back. serverTime, coupon code and link,
	 * red-packet, points, authentication, threadInfo and privilege fields are not written, so a
	 * round trip resets them to 0, "" or null. Null strings are dropped by put and read back as
	 * "".
	 */
	public static String ObjectFromJson(MineVO vo) {
		
		String jsons = "";
		if(vo == null){
			return jsons;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("amount", vo.amount);
			jo.put("couponCount", vo.couponCount);
			jo.put("orderCount", vo.orderCount);
			
			jo.put("haveNew", vo.haveNew);
			jo.put("showCouponCode", vo.showCouponCode);
			jo.put("couponCodeName", vo.couponCodeName);
			jo.put("couponCodeLink", vo.couponCodeLink);
			jo.put("complaintLinkUrl", vo.complaintLinkUrl);
			jo.put("pointShopLink", vo.pointShopLink);
			JSONObject studentInfo = new JSONObject();
			studentInfo.put("phone", vo.phone);
			studentInfo.put("school", vo.school);
			studentInfo.put("address", vo.address);
			studentInfo.put("isPushClosed", vo.isPushCloesd);
			studentInfo.put("cityID", vo.cityID);
			studentInfo.put("city", vo.city);
			studentInfo.put("grade", vo.grade);
			studentInfo.put("gradeName", vo.gradeName);

			studentInfo.put("studentName", vo.studentName);

			studentInfo.put("gender", vo.gender);
			studentInfo.put("haveNew", vo.haveNew);
			studentInfo.put("headPic", vo.headPic);
		
			jo.put("studentInfo", studentInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsons = jo.toString();
		
		return jsons;
	}
	
	public static class AuthenPrivilege  extends BaseVO {
		private static final long serialVersionUID = 830406297903712679L;
		//标题
		public String title;
	    					
		//图标地址
		public  String picUrl;
	    
		//描述文案
		public  String description;
		
		/**
		 * Returns null for a null object, which lets MineVO.buildFromJson skip array entries that
		 * are not objects.
		 */
		public static AuthenPrivilege buildFromJson(JSONObject object)
	    {
			AuthenPrivilege vo = null;
			
			if(object == null)
			{
				return null;
			}
			
			vo = new AuthenPrivilege();
	        try
	        {
	        	vo.title = object.optString("title");
				vo.picUrl = object.optString("picUrl");
				vo.description = object.optString("description");
	        }
	        catch (Exception e)
	        {
	            vo = null;
	        }
	        return vo;
	    
		}
	}
}
