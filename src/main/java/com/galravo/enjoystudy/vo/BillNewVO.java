/*
 * One consumption record, with amounts kept as strings and an optional list of picture URLs.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费明细
 *
 */
public class BillNewVO extends BaseVO {
    /**
     * 支付类型
     */
    public int billingType;
    /**
     * 支付类型描述
     */
    public String billingTypeName;
    /**
     * 标题
     */
    public String title;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 支付金额
     */
    public String amount;

    /**
     * 对方支付金额
     */
    public String otherPayAmount;

    /**
     * 状态
     */
    public int status;

    /**
     * 状态描述
     */
    public String statusText;

    /**
     * 说明
     */
    public String memo;

    /**
     * 图片列表
     */
    public ArrayList<String> picList;

    /**
     * A failure partway through is printed and the partly filled object is returned. Fields set
     * before the error keep their values, and later ones stay at their defaults.
     */
    public static BillNewVO beanFromJSon(JSONObject jsonObject) {
        BillNewVO billNewVO = new BillNewVO();
        try {
            billNewVO.memo = jsonObject.optString("memo");
            billNewVO.billingType = jsonObject.optInt("billingType");
            billNewVO.billingTypeName = jsonObject.optString("billingTypeName");
            billNewVO.title = jsonObject.optString("title");
            billNewVO.createTime = jsonObject.optString("createTime");
            // amount and otherPayAmount stay as server text, so no NaN or rounding comes from
            // double parsing here.
            billNewVO.amount = jsonObject.optString("amount");
            billNewVO.otherPayAmount = jsonObject.optString("otherPayAmount");
            billNewVO.status = jsonObject.optInt("status");
            billNewVO.statusText = jsonObject.optString("statusText");
            JSONArray billPics = jsonObject.optJSONArray("picList");
            // picList stays null when the array is missing or empty, so a caller must null-check
            // it before iterating.
            if (billPics != null && billPics.length() > 0) {
                billNewVO.picList = new ArrayList<String>();
                for (int i = 0; i < billPics.length(); i++) {
                    billNewVO.picList.add(billPics.optString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return billNewVO;
    }
}
