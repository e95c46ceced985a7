/*
 * Parses the server's check result for a referral code and a class course order into one object.
 * It holds flags that drive the code input area, discount figures and texts, whether the class
 * course is allowed with its message, and two optional nested parts. Referrer holds the referring
 * user's display data, and RecStuInfo holds the reward details for referring students. Each nested
 * part is built by its own bulidFromJson, called from the outer one. None of the builders catches
 * exceptions, so a null json throws to the caller.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 推荐码和班课校验结果
 */
public class TuiJianCodeANDClassCourseCheckVO extends BaseVO {


    public static class Referrer extends BaseVO {
        public String userName; // 用户昵称
        public String userHeadPic; // 用户头像图片
        public String showText; // 用户说明

        /**
         * Reads three display strings; any missing key becomes an empty string.
         */
        public static Referrer bulidFromJson(JSONObject j) {
            Referrer referrer = new Referrer();
            referrer.userName = j.optString("userName");
            referrer.userHeadPic = j.optString("userHeadPic");
            referrer.showText = j.optString("showText");
            return referrer;
        }
    }

    public static class RecStuInfo extends BaseVO {
        public String recStuTitle; // 推荐学生优惠的说明信息
        public String recStuDesc; // 推荐学生优惠的详细信息
        public int recStuMaxCount; // 可以推荐学生数量
        public double recStuPrice; // 推荐学生金额

        /**
         * recStuMaxCount becomes 0 and recStuPrice becomes NaN when their keys are missing.
         */
        public static RecStuInfo bulidFromJson(JSONObject j) {
            RecStuInfo recStuInfo = new RecStuInfo();
            recStuInfo.recStuTitle = j.optString("recStuTitle");
            recStuInfo.recStuDesc = j.optString("recStuDesc");
            recStuInfo.recStuMaxCount = j.optInt("recStuMaxCount");
            recStuInfo.recStuPrice = j.optDouble("recStuPrice");

            return recStuInfo;
        }
    }

    // 是否显示输入编码的区域
    public int showCodeArea;
    // 输入编码区域的显示方式
    public int showCodeArea2;
    // 是否能够输入编码
    public int allowInput;
    // 默认填入的编码
    public String defCode;
    // 推荐码提示文案
    public String discountHintText;
    // 优惠金额
    public double discountAmount;
    // 班课当前是否允许
    public int classCourseAllow;
    // 班课不允许时的提示
    public String classCourseMsg;
    // 是否是首报
    public int isFirst;
    // 折扣率
    public double discountRate;
    // 优惠标题
    public String discountTitle;
    // 优惠详情
    public String discountDesc;
    // 推荐人
    public Referrer userInfo;
    // 是否显示“推荐学员有礼”
    public int showRecStuArea;
    // 推荐学生的细节信息
    public RecStuInfo recStuInfo;

    /**
     * Every scalar field is read with org.json defaults, so discountAmount and discountRate are
     * NaN when absent and the int flags are 0.
     */
    public static TuiJianCodeANDClassCourseCheckVO bulidFromJson(JSONObject json) {
        TuiJianCodeANDClassCourseCheckVO tuiJianCodeANDClassCourseCheckVO = new TuiJianCodeANDClassCourseCheckVO();
        tuiJianCodeANDClassCourseCheckVO.showCodeArea = json.optInt("showCodeArea");
        tuiJianCodeANDClassCourseCheckVO.showCodeArea2 = json.optInt("showCodeArea2");
        tuiJianCodeANDClassCourseCheckVO.allowInput = json.optInt("allowInput");
        tuiJianCodeANDClassCourseCheckVO.defCode = json.optString("defCode");
        tuiJianCodeANDClassCourseCheckVO.discountHintText = json.optString("discountHintText");
        tuiJianCodeANDClassCourseCheckVO.discountAmount = json.optDouble("discountAmount");
        tuiJianCodeANDClassCourseCheckVO.classCourseAllow = json.optInt("classCourseAllow");
        tuiJianCodeANDClassCourseCheckVO.classCourseMsg = json.optString("classCourseMsg");
        tuiJianCodeANDClassCourseCheckVO.isFirst = json.optInt("isFirst");
        tuiJianCodeANDClassCourseCheckVO.discountRate = json.optDouble("discountRate");
        tuiJianCodeANDClassCourseCheckVO.discountTitle = json.optString("discountTitle");
        tuiJianCodeANDClassCourseCheckVO.discountDesc = json.optString("discountDesc");
        // userInfo and recStuInfo are built only when the key holds a JSON object; otherwise they
        // stay null, so readers must check for null. Each lookup runs twice, once to test and once
        // to build.
        if (json.optJSONObject("userInfo") != null) {
            tuiJianCodeANDClassCourseCheckVO.userInfo = Referrer.bulidFromJson(json.optJSONObject("userInfo"));
        }
        tuiJianCodeANDClassCourseCheckVO.showRecStuArea = json.optInt("showRecStuArea");
        if (json.optJSONObject("recStuInfo") != null) {
            tuiJianCodeANDClassCourseCheckVO.recStuInfo = RecStuInfo.bulidFromJson(json.optJSONObject("recStuInfo"));
        }
        return tuiJianCodeANDClassCourseCheckVO;
    }

}
