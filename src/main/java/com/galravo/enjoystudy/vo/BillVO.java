/*
 * One row of bill history, holding the bill, teacher, type, amount, time, status and icon. All
 * fields except status are kept as strings.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 账单(历史记录)
 *
 */
public class BillVO extends BaseVO {
	private static final long serialVersionUID = -8513466123548092520L;

	/**
	 * 账单ID
	 */
	public String billingID;
	public String teacherID;
	public String teacherHeadPic;
	public String teacherName;
	public String courseType;
	/**
	 * 账单类型编码
	 */
	public String billingType;
	/**
	 * 账单描述
	 */
	public String billingTypeName;

	/**
	 * 金额
	 */
	public String amount;

	/**
	 * 支付时间
	 */
	public String payTime;

	/*
	 * 状态编码
	 */
	public int status;

	/**
	 * 状态描述
	 */
	public String statusText;

	/**
	 * 备注
	 */
	public String memo;

	/**
	 * 账单图标
	 */
	public String billingIcon;

	/**
	 * All thirteen fields come from keys of the same name. Strings default to empty and status
	 * defaults to 0.
	 */
	public static BillVO buildFromJson(JSONObject jsonObject) {
		BillVO vo = new BillVO();
		vo.billingID = jsonObject.optString("billingID");
		vo.teacherID = jsonObject.optString("teacherID");
		vo.teacherHeadPic = jsonObject.optString("teacherHeadPic");
		vo.teacherName = jsonObject.optString("teacherName");
		vo.courseType = jsonObject.optString("courseType");
		// Here billingType is read as a string, while BillDetailVO reads the same key with optInt.
		vo.billingType = jsonObject.optString("billingType");
		vo.billingTypeName = jsonObject.optString("billingTypeName");
		vo.amount = jsonObject.optString("amount");
		vo.payTime = jsonObject.optString("payTime");
		vo.status = jsonObject.optInt("status");
		vo.statusText = jsonObject.optString("statusText");
		vo.memo = jsonObject.optString("memo");
		vo.billingIcon = jsonObject.optString("billingIcon");
		return vo;
	}

}
