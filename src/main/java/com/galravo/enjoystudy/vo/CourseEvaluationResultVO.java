/*
 * Parses the response shown after a course evaluation: a reward flag, two display texts and a
 * nested share description built by ShareVO.buildFromJson.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 
 * @Description: 评价结果Bean
 * @File: CourseEvaluationResultVO.java
 * @Package com.galravo.enjoystudy.vo
 */

public class CourseEvaluationResultVO extends BaseVO{

	public int showReward; //0不显示，1显示 
	public String text1; //老师奖励课时，您在xx月xx日下单的数学课程，奖励您2节课时，赶快去我的课表中查看吧（‚˃̶͈́◡˂̶͈̀‚）   
	public String text2; //感谢您的评价，老师将会更加努力带给你更高质量的辅导^^ 
	public ShareVO shareNode;  //用于分享给好友
	
	/**
	 * showReward is 0 when the key is absent. Any exception, such as one from a null argument, is
	 * printed and a partly filled result is still returned.
	 */
	public static CourseEvaluationResultVO buildBeanFromJSon(JSONObject jsonObject) {
		CourseEvaluationResultVO vo = new CourseEvaluationResultVO();
		try {
			vo.showReward = jsonObject.optInt("showReward");
			vo.text1 = jsonObject.optString("text1");
			vo.text2 = jsonObject.optString("text2");
			vo.shareNode = ShareVO.buildFromJson(jsonObject.optJSONObject("shareNode"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}
}
