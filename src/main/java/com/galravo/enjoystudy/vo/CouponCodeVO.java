/*
 * Holds a coupon code, three display texts and share data, all parsed from JSON in
 * buildBeanFromJson. Any exception is printed, and the partly filled object is still returned.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CouponCodeVO extends BaseVO {

    public String couponCode;
    public String couponCodetext1;
    public String couponCodetext2;
    public String couponCodetext3;
    public ShareNewVO shareNode;



    public static CouponCodeVO buildBeanFromJson(JSONObject json){
        CouponCodeVO couponCode=new CouponCodeVO();
        try {
            couponCode.couponCode=json.optString("couponCode");
            couponCode.couponCodetext1= json.optString("couponCodetext1");
            couponCode.couponCodetext2=json.optString("couponCodetext2");
            couponCode.couponCodetext3=json.optString("couponCodetext3");
            // When shareNode is absent, optJSONObject returns null, and that null is passed to
            // ShareNewVO.buildFromJson as is.
            JSONObject jsonShareNode=json.optJSONObject("shareNode");
            couponCode.shareNode=ShareNewVO.buildFromJson(jsonShareNode);
        }catch (Exception e){
            e.printStackTrace();
        }
        return couponCode;
    }
}
