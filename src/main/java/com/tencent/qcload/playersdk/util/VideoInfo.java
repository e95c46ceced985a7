/*
 * Plain holder for one playable stream: its URL, title, quality label, format and ID.
 */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
	public String playUrl;
    public String videoName;
    public String description;
    public VideoType videoType;
    public long videoId;

	public enum VideoType {
		HLS, MP4, MP3, AAC, FMP4, WEBM, MKV, TS;
	}
}
