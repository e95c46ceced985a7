/*
 * Wraps the nested shareNode object of a JSON response as a ShareNewVO.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class SaveRecommendVO extends BaseVO {
    public ShareNewVO shareNode;

    public static SaveRecommendVO buildBeanFromJson(JSONObject itemObj) {
        SaveRecommendVO saveRecommendVo = new SaveRecommendVO();
        try {
            // optJSONObject yields null when shareNode is absent or not an object. That null goes
            // straight to ShareNewVO.buildFromJson, and any exception raised there is caught,
            // leaving shareNode null.
            JSONObject jsonShareNode = itemObj.optJSONObject("shareNode");
            saveRecommendVo.shareNode = ShareNewVO.buildFromJson(jsonShareNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveRecommendVo;
    }
}
