/*
 * Maps a feedback JSON object onto eight string fields, and returns null only when the object
 * itself is null. Each missing key becomes an empty string through optString. Callers therefore
 * need a null check on the result, but not on its fields.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ShakefeedbackVO extends BaseVO{

	public String inputTextNumber;
	public String content;//内容
	public String imgContainer;//图片地址
	public String systemInfo;//手机系统型号
	public String appInfo;
	public String nCommit;
	public String devicesInfo;//设备信息
	public String devicesVersionCode;//版本号
	
	public static ShakefeedbackVO buildBeanFromJson(JSONObject jsonObject){
		ShakefeedbackVO template=null;
		if (jsonObject != null){
			template = new ShakefeedbackVO();
			template.inputTextNumber = jsonObject.optString("inputTextNumber");
			template.content = jsonObject.optString("content");
			template.imgContainer = jsonObject.optString("imgContainer");
			template.systemInfo = jsonObject.optString("systemInfo");
			template.appInfo = jsonObject.optString("appInfo");
			template.devicesInfo = jsonObject.optString("devicesInfo");
			template.devicesVersionCode = jsonObject.optString("devicesVersionCode");
			template.nCommit = jsonObject.optString("nCommit");
			template.devicesVersionCode = jsonObject.optString("devicesVersionCode");
			
		}
		return template;
	}
}
