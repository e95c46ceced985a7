/*
 * Turns one order-list JSON entry into a row model whose amounts and hour counts are kept as
 * display strings, next to the status, refund and course-type codes named by the constants here.
 * buildFromJson reads each key with an opt accessor and adds two derived flags: one hides the
 * view-scheduled-lessons action and one marks offline orders.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class OrderListVO extends BaseVO {
	private static final long serialVersionUID = -8513466123548092520L;
	
	/**
	 * Values 1, 2 and 4 match the status codes listed on the status field; codes 3 and 10 have no
	 * constant.
	 */
	public static final int ORDER_STATUE_UNSURE = 1;
	public static final int ORDER_STATUE_PAYED = 2;
	public static final int ORDER_STATUE_REFUND = 4;
	
	public static final int COURSE_TYPE_EXPRESS = 0;
	public static final int COURSE_TYPE_ONE_TO_ONE = 1;
	public static final int COURSE_TYPE_CLASS_COURSE = 2;

	public int status;//订单状态 1未审核 2审核通过 3审核未通过 4已退款 10已完成
	public String statusText;
	public String teacherName;
	public String payTime;    //订单提交时间
	public long payTimeNum;
	public String sumCourseHours; // 总课时数
	public String orderPay ;//订单金额
	public String couponPay ; //优惠券
	public String realPay   ; //实付
	public String courseRecord  ;//课时记录

	public String teacherArrageCourse ; //老师排课
	public int isCanRefund;//是否可退款
	public String orderId  ;
	public int orderType;// 订单类型 1 兑换 2 购买
	public String orderTitle;
	public int teacherID;
	public int courseType; // 课程类型 见 COURSE_TYPE_*
	public boolean isOffline;
	public boolean isShowMore; // 是否需要更多
	public boolean isUnshowCheckArrageCourse;
	public String finishHourCountDesc;

	
    public static OrderListVO buildFromJson(JSONObject jobj) {
    	OrderListVO orderChild = new OrderListVO();
    	orderChild.teacherName = jobj.optString("teacherName");
    	orderChild.status = jobj.optInt("status");
    	orderChild.statusText = jobj.optString("statusText");
    	orderChild.payTime = jobj.optString("buyTime"); // 订单提交时间
    	orderChild.payTimeNum = jobj.optLong("buyTimeNum"); // 订单时间long
    	// Numbers become strings by concatenation, so 12 is stored as "12.0" and a missing key as
    	// "NaN".
    	orderChild.sumCourseHours = jobj.optDouble("totalHourCount") + ""; // 课时总
    	orderChild.orderPay = jobj.optDouble("amount") + ""; // 订单金额
    	orderChild.couponPay = jobj.optDouble("discountAmount") + ""; // 优惠
    	orderChild.realPay = jobj.optDouble("actualAmount") + "";; // 实付
    	orderChild.teacherArrageCourse = jobj.optString("arrangeCourseDesc"); // 已排课时记录
    	orderChild.couponPay = jobj.optDouble("discountAmount") + ""; // 优惠
    	orderChild.courseRecord = jobj.optDouble("finishHourCount") + ""; // 课时记录(完成课时)
    	orderChild.isCanRefund = jobj.optInt("isCanRefund"); // 是否可退款
    	// Scheduled hours are total minus unscheduled: total 10 with 4 unscheduled gives 6, so the
    	// action shows; total 10 with 10 unscheduled gives 0 and hides it. If either key is
    	// missing, the NaN result fails the comparison and the action shows.
    	orderChild.isUnshowCheckArrageCourse = (jobj.optDouble("totalHourCount") - jobj.optDouble("noArrangeHourCount")) <= 0; // 没有已排课时则不显示查看排课
    	orderChild.orderId = jobj.optString("orderNo"); // 订单号
    	orderChild.orderType = jobj.optInt("orderType"); // 订单类型
    	orderChild.orderTitle = jobj.optString("orderTitle"); // 订单标题
    	orderChild.teacherID = jobj.optInt("teacherID");
    	orderChild.courseType = jobj.optInt("courseType");
    	// Only the value 1 means offline; 0, a missing key or any other number reads as false.
    	orderChild.isOffline = jobj.optInt("isOffline") == 1 ? true : false;
    	orderChild.finishHourCountDesc = jobj.optString("finishHourCountDesc");
    	
    	return orderChild;
    }
}
