/*
 * Parses one video entry from JSON: id, cover image, name, time text and three playback URLs for
 * different quality levels. Missing keys give 0 for the id and empty strings for the rest.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class VideoVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    public long videoID; // 视频 id
    public String videoImgURL; // 视频图片地址
    public String videoName;// 视频名称
    public String videoTime;// 视频时间
    public String playURL0;// 视频播放地址low
    public String playURL1;// 视频播放地址mid
    public String playURL2;// 视频播放地址high

    /**
     * There is no try block, so a null json throws a NullPointerException. Each quality URL is
     * read on its own, so any one of them can be empty while the others are set.
     */
    public static VideoVO buildFromJson(JSONObject json) {
        VideoVO teacherVO = new VideoVO();
        teacherVO.videoID = json.optLong("videoID");
        teacherVO.videoImgURL = json.optString("videoImgURL");
        teacherVO.videoName = json.optString("videoName");
        teacherVO.videoTime = json.optString("videoTime");
        teacherVO.playURL0 = json.optString("playURL0");
        teacherVO.playURL1 = json.optString("playURL1");
        teacherVO.playURL2 = json.optString("playURL2");
        return teacherVO;
    }
}
