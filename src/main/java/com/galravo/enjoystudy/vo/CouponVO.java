/*
 * Holds one coupon as read from JSON by buildFromJson, plus selection state and counters that the
 * JSON never sets. There is no try/catch, so a null argument throws on the first read.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class CouponVO extends BaseVO {

    private static final long serialVersionUID = -1206022149719613129L;

    public long couponID;
    public int status;
    public String statusText;
    public String couponName;
    public double money;
    public String startDate;
    public String endDate;
    public String remark;
    /**
     * isCheck, isCanSelect, leftCout and leftHourCount are not read by buildFromJson. They start
     * at false, true, 1 and 0.0 for the caller to adjust.
     */
    public boolean isCheck = false;
    public boolean isCanSelect = true;
    public int leftCout = 1;


    public double leftHourCount;
    public int calcType;
    public String bgColor;

    public long prime;
    public long multiple;

    public int couponType;// 优惠券类型(0 无门槛代金券，1 满多少小时折扣券，2 满多少小时代金券,3 不满多少小时(不是0~n小时)赠多少小时)
    public int templateID;
    public String subTitle;
    public String teacherName;
    public String teacherHeadPic;
    /**
     * 回放消耗多少 小时折算 次数计算方式
     */
    public int useCntPerHour;

    public static CouponVO buildFromJson(JSONObject json) {
        CouponVO vo = new CouponVO();

        vo.status = json.optInt("status");
        vo.couponID = json.optLong("couponID");
        vo.couponName = json.optString("couponName");
        // money is NaN when the key is absent, while the int and long fields fall back to 0 and
        // the strings to empty text.
        vo.money = json.optDouble("money");
        vo.startDate = json.optString("startDate");
        vo.endDate = json.optString("endDate");
        vo.remark = json.optString("remark");
        vo.statusText = json.optString("statusText");
        vo.calcType = json.optInt("calcType");
        vo.bgColor = json.optString("bgColor");
        vo.prime = json.optLong("prime");
        vo.multiple = json.optLong("multiple");
        vo.couponType = json.optInt("couponType");
        vo.templateID = json.optInt("templateID");
        vo.useCntPerHour = json.optInt("useCntPerHour");
        vo.subTitle = json.optString("subTitle");
        vo.teacherName = json.optString("teacherName");
        vo.teacherHeadPic = json.optString("teacherHeadPic");

        return vo;
    }
}
