/*
 * Holds payment amounts as text, one per payment channel per the field notes, plus the balance
 * left after paying and its display text; the JSON constructor routes through buildFromJson.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class PayVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	public PayVO() {}

    public PayVO( JSONObject jsonObject ) {
        buildFromJson(jsonObject);
    }

    public void buildFromJson(JSONObject json){

    }

    public String money; // 微信支付对应的金额
    public String moneyAli;	// 支付宝支付对应的金额
    public String nPay ;

    public String payLeave ;//奖学金减去支付后的剩余奖学金
    public String payLeaveText ;
    
}
