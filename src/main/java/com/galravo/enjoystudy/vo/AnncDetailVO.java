/*
 * Holds the full detail of an announcement, with title pictures and flags for content type, chat
 * visibility and manager rights. The builder fills it from one JSON object. groupID is never read
 * from JSON and must be set by the caller.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnncDetailVO extends BaseVO {
    private static final long serialVersionUID = 1L;

    /**
     * These values are for the type field; the STATUS_ constants are for status.
     */
    public static final int TYPE_CONTENT = 0; // 内容公告
    public static final int TYPE_LINK = 1; // 链接公告
    public static final int STATUS_SHOW_INGROUP = 1;//可显示在群聊天界面
    public static final int STATUS_NOT_SHOW_INGROUP = 0;//可不显示在群聊天界面

    /**
     * 公告ID
     */
    public long anncID;

    /**
     * 标题图片列表
     */
    public ArrayList<String> picList = new ArrayList<String>();

    /**
     * 公告类型
     */
    public int type;

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    /**
     * 公告状态(1-显示在群聊天界面 0-不显示在群聊天界面）
     */
    public int status;

    /**
     * 是否群主或管理员
     */
    public int isManager;
    
    /**
     * The builder does not set this, so it stays 0 unless assigned afterwards.
     */
    public long groupID;

    public static AnncDetailVO buildFromJson(JSONObject jsonObject) {
        AnncDetailVO anncVO = new AnncDetailVO();
        anncVO.anncID = jsonObject.optLong("anncID");
        anncVO.type = jsonObject.optInt("type");
        anncVO.title = jsonObject.optString("title");
        anncVO.content = jsonObject.optString("content");
        anncVO.status = jsonObject.optInt("status");
        anncVO.isManager = jsonObject.optInt("isManager");

        // picList is created at declaration, so it is never null, and it stays empty when
        // "picList" is missing or empty. optString(i) turns non-string entries into their text
        // form.
        JSONArray picList = jsonObject.optJSONArray("picList");
        if (picList != null && picList.length() > 0) {
            for (int i = 0; i < picList.length(); i++) {
                String pic = picList.optString(i);
                anncVO.picList.add(pic);
            }
        }
        return anncVO;
    }

}
