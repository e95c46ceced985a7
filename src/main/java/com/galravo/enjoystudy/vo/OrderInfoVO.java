/*
 * Maps one order-detail JSON object onto public fields through a single static factory, so callers
 * read amounts, hour counts and refund texts straight off the returned object. Every key is read
 * with an opt accessor, so a missing key does not throw: strings fall back to empty, ints and
 * longs to 0, and doubles to NaN.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class OrderInfoVO extends BaseVO {
    public double actualAmount ;//实付金额
    public String teacherName;
    public String subjectName;
    public int courseType;
    public String courseTitle ;
    public double totalHourCount;	          //总课时数
    public double discountAmount;             //优惠金额
    public double finishHourCount;    	      //已完成课时
    public double refundHourCount ;    	      //已退款课时
    public double refundAmount;               //已退款金额
    public double goneHourCount  ;     	      //已过期未排课课时
    public double arrivedHourCount    ;	      //已到期未排课课时
    public String refundTip;                  //显示信息
    public String refundArrivedCourseMemo ;   //已到期未排课课程退款说明
    public String refundGoneCourseMemo;       //过期未排课程退款说明
    public long billingID ;                   //订单ID

    public static OrderInfoVO buildBeanFromJson(JSONObject item) {
        OrderInfoVO orderInfoVO = new OrderInfoVO();
        try {
            orderInfoVO.teacherName = item.optString("teacherName");
            orderInfoVO.subjectName = item.optString("subjectName");
            orderInfoVO.courseType = item.optInt("courseType");
            orderInfoVO.courseTitle = item.optString("courseTitle");
            // optDouble yields NaN for an absent or non-numeric key, so arithmetic on hour counts
            // or amounts from a sparse response gives NaN rather than 0.
            orderInfoVO.totalHourCount = item.optDouble("totalHourCount");	//总课时数
            orderInfoVO.actualAmount = item.optDouble("actualAmount");	//实付款
            orderInfoVO.finishHourCount = item.optDouble("finishHourCount");	//已完成课时
            orderInfoVO.refundHourCount = item.optDouble("refundHourCount");	//已退款课时
            orderInfoVO.refundAmount = item.optDouble("refundAmount");//已退款金额
            orderInfoVO.goneHourCount = item.optDouble("goneHourCount");//过期未排课课时
            orderInfoVO.arrivedHourCount = item.optDouble("arrivedHourCount");//已到期未排课课时
            orderInfoVO.discountAmount = item.optDouble("discountAmount");//优惠金额
            orderInfoVO.refundGoneCourseMemo = item.optString("refundGoneCourseMemo");//过期未排课程退款说明
            orderInfoVO.refundArrivedCourseMemo = item.optString("refundArrivedCourseMemo");//已到期未排课程退款说明
            orderInfoVO.refundTip = item.optString("refundTip");//显示信息
            orderInfoVO.billingID = item.optLong("billingID");//订单ID
        } catch (Exception e) {
            // Reached when item is null, because the opt accessors do not throw on missing keys;
            // the caller still gets a non-null object with every field at its Java default.
            e.printStackTrace();
        }
        return orderInfoVO;
    }
}
