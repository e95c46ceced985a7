/*
 * Reads an order number, two amounts and a share node from a JSON object, which must be non-null.
 * A missing amount becomes NaN, because optDouble is called without a default.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendFlagOrderVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	public String orderNo;

	public double orderAmount;
	public double accountAmount;
	public ArrayList<RecommendStudentVO> recommendStudentList;
	public ShareNewVO shareNode;
	
	public static SendFlagOrderVO buildFromJson(JSONObject json) {
		SendFlagOrderVO sendFlagOrder = new SendFlagOrderVO();
		sendFlagOrder.orderNo = json.optString("orderNo");
		sendFlagOrder.orderAmount = json.optDouble("orderAmount");
		sendFlagOrder.accountAmount = json.optDouble("accountAmount");
		JSONObject jsonShareNode = json.optJSONObject("shareNode");
		// A missing "shareNode" passes null here, and this builder still returns a ShareNewVO
		// whose fields are null, because it catches the failure on a null object.
		sendFlagOrder.shareNode = ShareNewVO.buildFromJson(jsonShareNode);
		
		return sendFlagOrder;
	}

}
