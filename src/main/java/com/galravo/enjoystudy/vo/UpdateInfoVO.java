/*
 * Parses an app update check result from JSON into flags for whether an update exists and how it
 * is applied, plus version name, change log, download URL and size. Missing ints read 0 and
 * missing strings read empty, and size is kept as text, not a number.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class UpdateInfoVO extends BaseVO {

    private static final long serialVersionUID = -2374761855070230274L;
    public int update;// 是否有更新
    public int mode;// 更新方式
    public String versionName;
    public String updateLog;
    public String updateUrl;
    public String size;

    /**
     * There is no try block, so a null json throws a NullPointerException to the caller.
     */
    public static UpdateInfoVO buildFromjson(JSONObject json){
        UpdateInfoVO vo = new UpdateInfoVO();
        vo.update = json.optInt("update");
        vo.mode = json.optInt("mode");
        vo.versionName = json.optString("versionName");
        vo.updateLog = json.optString("updateLog");
        vo.updateUrl = json.optString("updateUrl");
        vo.size = json.optString("size");
        return vo;
    }
}
