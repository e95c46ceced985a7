/*
 * Holds one bill's full detail: teacher, amounts, times, status, cancel and refund options, and
 * the booked lesson slots. A single builder parses the whole object. It delegates refund reasons
 * to RefundVO and lesson slots to the nested ClassCourseTimeVO.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillDetailVO extends BaseVO {

    private static final long serialVersionUID = 924455023329712378L;

    /**
     * 单号
     */
    public Long billingNo;

    /**
     * 老师ID
     */
    public String teacherID;

    /**
     * 老师头像
     */
    public String teacherHeadPic;

    /**
     * 老师姓名
     */
    public String teacherName;

    /**
     * 账单描述
     */
    public String memo;

    /**
     * 账单类型编码
     */
    public int billingType;

    /**
     * 账单类型描述
     */
    public String billingTypeName;

    /**
     * 交易金额
     */
    public double amount;

    /**
     * 创建时间
     */
    public String createTime;

    /**
     * 支付时间
     */
    public String payTime;

    /**
     * 账单状态
     */
    public int status;

    /**
     * 状态描述
     */
    public String statusText;

    /**
     * 操作类型
     */
    public int opType;

    /**
     * 时长(小时数)
     */
    public String hourCount;

    /**
     * 订单金额
     */
    public double orderAmount;

    /**
     * 订单号
     */
    public String orderNo;

    /**
     * 帐户余额
     */
    public double accountAmount;

    /**
     * 取消课程底部描述文字
     */
    public String cancelHintText;

    /**
     * 是否显示取消按钮
     */
    public int showCancelBtn;

    /**
     * 退款描述
     */
    public String cancelConfirmText2;

    /**
     * 退款理由
     */
    public List<RefundVO> refundReasons;

    /**
     * 账单图标
     */
    public String billingIcon;

    /**
     * 课时
     */
    public ArrayList<ClassCourseTimeVO> classCourseTimes;

    /**
     * Both lists are always non-null after this call, and they are empty when their array is
     * missing. This differs from AllCourseCommentVO, which leaves lists null.
     */
    public static BillDetailVO buildFromjson(JSONObject jsonObject) {
        BillDetailVO vo = new BillDetailVO();
        // optLong gives 0 for a missing key, so the boxed billingNo is never null after parsing.
        // Without the key it holds 0L.
        vo.billingNo = jsonObject.optLong("billingNo");
        vo.teacherID = jsonObject.optString("teacherID");
        vo.teacherHeadPic = jsonObject.optString("teacherHeadPic");
        vo.teacherName = jsonObject.optString("teacherName");
        vo.memo = jsonObject.optString("memo");
        vo.billingType = jsonObject.optInt("billingType");
        vo.billingTypeName = jsonObject.optString("billingTypeName");
        // amount, orderAmount and accountAmount become NaN, not 0, when their key is missing.
        // Formatting code should expect that.
        vo.amount = jsonObject.optDouble("amount");
        vo.createTime = jsonObject.optString("createTime");
        vo.payTime = jsonObject.optString("payTime");
        vo.status = jsonObject.optInt("status");
        vo.statusText = jsonObject.optString("statusText");
        vo.opType = jsonObject.optInt("opType");
        vo.hourCount = jsonObject.optString("hourCount");
        vo.orderAmount = jsonObject.optDouble("orderAmount");
        vo.orderNo = jsonObject.optString("orderNo");
        vo.accountAmount = jsonObject.optDouble("accountAmount");
        vo.cancelHintText = jsonObject.optString("cancelHintText");
        vo.showCancelBtn = jsonObject.optInt("showCancelBtn");
        vo.cancelConfirmText2 = jsonObject.optString("cancelConfirmText2");
        JSONArray refunds = jsonObject.optJSONArray("refundReasons");
        // The list is created before the null check, so callers get an empty list, not null.
        vo.refundReasons = new ArrayList<RefundVO>();
        if (refunds != null) {
            for (int i = 0; i < refunds.length(); i++) {
                vo.refundReasons.add(RefundVO.buildFromJson(refunds.optJSONObject(i)));
            }
        }

        vo.billingIcon = jsonObject.optString("billingIcon");
        // The JSON key is "courseTimeList", but the field is named classCourseTimes.
        JSONArray courseTimes = jsonObject.optJSONArray("courseTimeList");
        vo.classCourseTimes = new ArrayList<ClassCourseTimeVO>();
        if (courseTimes != null) {
            for (int i = 0; i < courseTimes.length(); i++) {
                JSONObject o = courseTimes.optJSONObject(i);
                vo.classCourseTimes.add(ClassCourseTimeVO.buildFromJson(o));
            }
        }
        return vo;
    }

    /**
     * 课程信息
     */
    public static class ClassCourseTimeVO extends BaseVO {
        private static final long serialVersionUID = -9006065653231956418L;

        /**
         * 日期
         */
        public String courseDate;

        /**
         * 时间段
         */
        public String timeRegion;

        /**
         * 状态
         */
        public String statusText;

        /**
         * Reads a date, a time range and a status label as plain strings, and a missing key yields
         * an empty string.
         */
        public static ClassCourseTimeVO buildFromJson(JSONObject jsonObject) {
            ClassCourseTimeVO vo = new ClassCourseTimeVO();
            vo.courseDate = jsonObject.optString("courseDate");
            vo.timeRegion = jsonObject.optString("timeRegion");
            vo.statusText = jsonObject.optString("statusText");
            return vo;
        }
    }
}
