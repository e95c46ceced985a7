/*
 * Parses one sign-in record of date, points and a 0/1 gift flag from JSON. Missing keys give the
 * empty string or 0.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class EarnScoreCalenderVO extends BaseVO{

	private static final long serialVersionUID = 1L;
/** 签到日期	signDate	String
签到成功获得的进步币数	points	Int	
是否领取过连续签到奖励（0-没有领取，1-领取过）	showGift	Int**/
	
		public String signDate;
		public int points;
		public int showGift;
		
		public static EarnScoreCalenderVO buildFromJson(JSONObject jsonObject){
			EarnScoreCalenderVO vo =new EarnScoreCalenderVO();
			vo.signDate=jsonObject.optString("signDate");
			vo.points=jsonObject.optInt("points");
			vo.showGift=jsonObject.optInt("showGift");
			return vo;
		}
}
