/*
 * Parses a page of banner entries together with the authentication hint and send-button settings
 * that accompany them. Each "bannerList" element is built by SilkFlagVO.buildFromJson, and then
 * the list-level price is written over the price the item read for itself.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SilkFlagListVO extends BaseVO {
    private static final long serialVersionUID = 1L;

    public String authenHintText;
    public String authenLink;
    public String btnHintText;
    public int isAuthen;
    public int isMore;
    public int showSendButton;
    public double price;
    public long bannerCount;
    public ArrayList<SilkFlagVO> flagList;

    /**
     * json must be non-null. flagList stays null rather than empty when "bannerList" is missing or
     * has no elements, so callers must null-check it.
     */
    public static SilkFlagListVO buildFromJson(JSONObject json) {
        SilkFlagListVO silkFlagVO = new SilkFlagListVO();
        silkFlagVO.bannerCount = json.optLong("bannerCount");
        silkFlagVO.isMore = json.optInt("isMore");
        // optDouble yields NaN when "price" is absent, and that NaN is then copied into every
        // item.
        silkFlagVO.price = json.optDouble("price");
        silkFlagVO.showSendButton = json.optInt("showSendButton");
        silkFlagVO.btnHintText = json.optString("btnHintText");
        silkFlagVO.isAuthen = json.optInt("isAuthen");
        silkFlagVO.authenHintText = json.optString("authenHintText");
        silkFlagVO.authenLink = json.optString("authenLink");

        JSONArray jsSilkFlagList = json.optJSONArray("bannerList");
        if (jsSilkFlagList != null && jsSilkFlagList.length() > 0) {
            silkFlagVO.flagList = new ArrayList<>();
            for (int i = 0; i < jsSilkFlagList.length(); ++i) {
                SilkFlagVO itemVO = SilkFlagVO.buildFromJson(jsSilkFlagList.optJSONObject(i));
                // Because of this overwrite, an item's own "price" key never reaches callers of
                // this builder.
                itemVO.price = silkFlagVO.price;
                silkFlagVO.flagList.add(itemVO);
            }
        }
        return silkFlagVO;
    }

}
