/*
 * Holds what a course cancellation needs: the refund amount, a confirmation text, a status, and
 * the reasons a user can pick from. The outer builder parses the scalars first, then makes each
 * reason through the nested RefundReason builder.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelCourseInfoVO extends BaseVO {

    /**
     * 退款理由列表
     */
    public List<RefundReason> refundReasons;

    /**
     * 操作状态
     */
    public int status;

    /**
     * 退款金额
     */
    public double refundAmount;

    /**
     * 退款说明文本
     */
    public String cancelConfirmText;

    /**
     * Any exception is printed and the object is returned as it stands. If it happens before the
     * list is created, refundReasons is still null.
     */
    public static CancelCourseInfoVO buildBeanFromJson(JSONObject jsonObject) {

        CancelCourseInfoVO cancelCourseInfoVO = new CancelCourseInfoVO();

        try {
            cancelCourseInfoVO.cancelConfirmText = jsonObject.optString("cancelConfirmText");
            cancelCourseInfoVO.status = jsonObject.optInt("status");
            // A missing "refundAmount" gives NaN, not 0.
            cancelCourseInfoVO.refundAmount = jsonObject.optDouble("refundAmount");

            JSONArray refundReasonsJsonArray = jsonObject.optJSONArray("refundReasons");
            // When the array is present this list is non-null, and it is empty if the key is
            // missing.
            cancelCourseInfoVO.refundReasons = new ArrayList<RefundReason>();
            if (refundReasonsJsonArray != null) {
                for (int i = 0; i < refundReasonsJsonArray.length(); i++) {
                    JSONObject refundReasonJson = refundReasonsJsonArray.optJSONObject(i);
                    RefundReason refundReason = RefundReason.buildBeanFromJson(refundReasonJson);
                    cancelCourseInfoVO.refundReasons.add(refundReason);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cancelCourseInfoVO;
    }


    /**
     * A selectable refund reason made of an int id and display text. Its builder catches its own
     * exceptions, so one bad entry is printed without stopping the outer loop.
     */
    public static class RefundReason extends BaseVO {

        /**
         * 理由ID
         */
        public int reasonID;

        /**
         * 理由文本
         */
        public String reasonText;

        public static RefundReason buildBeanFromJson(JSONObject jsonObject) {
            RefundReason refundReason = new RefundReason();
            try {
                refundReason.reasonID = jsonObject.optInt("reasonID");
                refundReason.reasonText = jsonObject.optString("reasonText");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return refundReason;
        }
    }
}
