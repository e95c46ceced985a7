/*
 * Holds the data for cancelling an order: a status, the nested order info, and refund reasons
 * built through RefundVO.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelOrderInfoVO extends BaseVO {

    /**
     * 退款理由列表
     */
    public List<RefundVO> refundReasons;

    /**
     * 操作状态
     */
    public int status;

    /**
     * 订单信息
     */
    public OrderInfoVO orderInfo;

    /**
     * Steps run as status, then orderInfo, then reasons. If the orderInfo step throws, the catch
     * skips the rest and refundReasons stays null.
     */
    public static CancelOrderInfoVO buildBeanFromJson(JSONObject jsonObject) {

        CancelOrderInfoVO cancelOrderInfoVO = new CancelOrderInfoVO();

        try {
            cancelOrderInfoVO.status = jsonObject.optInt("status");
            // optJSONObject returns null when "orderInfo" is absent, and that null is passed as is
            // to OrderInfoVO's builder.
            cancelOrderInfoVO.orderInfo = OrderInfoVO.buildBeanFromJson(jsonObject.optJSONObject("orderInfo"));

            JSONArray refundReasonsJsonArray = jsonObject.optJSONArray("refundReasons");
            cancelOrderInfoVO.refundReasons = new ArrayList<RefundVO>();
            if (refundReasonsJsonArray != null) {
                for (int i = 0; i < refundReasonsJsonArray.length(); i++) {
                    JSONObject refundReasonJson = refundReasonsJsonArray.optJSONObject(i);
                    RefundVO refundReason = RefundVO.buildFromJson(refundReasonJson);
                    cancelOrderInfoVO.refundReasons.add(refundReason);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cancelOrderInfoVO;
    }
}
