/*
 * Parses the home-page advertisement settings, covering display type, frequency, close button,
 * auto-hide time, picture and link, from JSON.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

/**
 * 首页广告位
 */
public class HomeAdverInfoVO extends BaseVO {
    public int type;
    public int freq;
    /**
     * An int flag taken from "showCloseBtn", not a boolean.
     */
    public int showCloseBtn;
    public int autoHideTime;
    public String picURL;
    public String link;
    /**
     * Returns null for a null json and otherwise never null. Missing numeric keys become 0 and
     * missing text keys become empty strings.
     */
    public static HomeAdverInfoVO buildFromJson(JSONObject json) {
        HomeAdverInfoVO vo = null;
        if (json == null)
            return null;
        vo = new HomeAdverInfoVO();
        vo.type=json.optInt("type");
        vo.freq=json.optInt("freq");
        vo.showCloseBtn=json.optInt("showCloseBtn");
        vo.autoHideTime=json.optInt("autoHideTime");
        vo.picURL=json.optString("picURL");
        vo.link=json.optString("link");
        return vo;
    }
}
