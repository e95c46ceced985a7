/*
 * Holds a title and body to show when a page has no content, filled from the "tipTitle" and
 * "tipBody" keys.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 空页面提示语
 */
public class EmptyWarnVO extends BaseVO {
    public String tipTitle;
    public String tipBody;

    /**
     * Never returns null. A null argument throws inside the try, the exception is caught, and the
     * returned object keeps null fields.
     */
    public static EmptyWarnVO buildFromJson(JSONObject jsonObject) {
        EmptyWarnVO emptyWarnVO = new EmptyWarnVO();
        try {
            emptyWarnVO.tipBody = jsonObject.optString("tipBody");
            emptyWarnVO.tipTitle = jsonObject.optString("tipTitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emptyWarnVO;
    }
}
