/*
 * Copies seven string fields from a JSON object, each from the key of the same name, and keeps
 * them all as strings, so timeStamp is passed on unchanged. Missing keys become empty strings; a
 * null item is caught and yields an object with every field null.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class PayResultVO extends BaseVO {
    public String appId;
    public String partnerId;
    public String nonceStr;
    public String packageValue;
    public String prepayId;
    public String sign;
    public String timeStamp;

    public static PayResultVO buildFromJson( JSONObject item) {
        PayResultVO pr = new PayResultVO();
        try {
            pr.appId = item.optString("appId");
            pr.partnerId = item.optString("partnerId");
            pr.prepayId = item.optString("prepayId");
            pr.nonceStr = item.optString("nonceStr");
            pr.timeStamp = item.optString("timeStamp");
            pr.packageValue = item.optString("packageValue");
            pr.sign = item.optString("sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pr;
    }
}
