/*
 * Maps one course schedule JSON object onto public fields through the static buildFromJSON
 * factory, which returns a filled object even when keys are absent. Each key is read with an
 * org.json opt getter, so a missing number becomes 0 (NaN for the doubles) and a missing string
 * becomes empty text. The three discount keys are read only when present, so those fields keep
 * their initial values otherwise.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ClassCourseVO extends BaseVO {
    private static final long serialVersionUID = -8404152791009193472L;

    public long classCourseID;

    public String courseTitle;
    public String beginDate;
    public String endDate;
    public long beginTime;
    public long endTime;

    public double totalHourCount;
    public double price;
    public double discountPrice;
    public double discount;
    /**
     * 剩余课时
     */
    public double remainHour;
    /**
     * 已报名人数
     */
    public int orderCount;

    /**
     * 优惠文字
     */
    public String discountPriceText;


    public int currentStatus;
    public String currentStatusText;

    /**
     * 0 允许报名 >0 提示信息不需要判断
     */
    public int status ;

    public long teacherID ;

    /**
     * Not read by buildFromJSON, so it stays 0 unless a caller sets it.
     */
    public int isShowTitle = 0;

    /**
     * The remainHourCount key fills remainHour; every other key matches its field name. A null
     * json throws NullPointerException on the first opt call, and the catch prints it and returns
     * an object left at its defaults.
     */
    public static ClassCourseVO buildFromJSON(JSONObject json) {
        ClassCourseVO cvo = new ClassCourseVO();
        try {
            cvo.classCourseID =json.optLong("classCourseID");
            cvo.courseTitle =json.optString("courseTitle");
            cvo.beginDate =json.optString("beginDate");
            cvo.endDate =json.optString("endDate");
            cvo.beginTime =json.optLong("beginTime");
            cvo.endTime =json.optLong("endTime");
            cvo.totalHourCount =json.optDouble("totalHourCount");
            cvo.price =json.optDouble("price");
            cvo.remainHour =json.optDouble("remainHourCount");
            cvo.orderCount =json.optInt("orderCount");
            cvo.currentStatus =json.optInt("currentStatus");
            cvo.currentStatusText =json.optString("currentStatusText");
            cvo.status =json.optInt("status");
            cvo.teacherID =json.optLong("teacherID");

            // The has() guards keep initial values for absent keys: with no discount key, discount
            // stays 0.0 instead of the NaN optDouble would give, and discountPriceText stays null
            // instead of empty text.
            if(json.has("discountPriceText")){
                cvo.discountPriceText =json.optString("discountPriceText");
            }

            if(json.has("discount")){
                cvo.discount =json.optDouble("discount");
            }
            if(json.has("discountPrice")){
                cvo.discountPrice= json.optDouble("discountPrice");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cvo;
    }
}
