/*
 * Holds a banner's image, its link, its title and how it opens, plus the video flag and data
 * references.
 */
package com.galravo.enjoystudy.vo;

public class BannerVO extends BaseVO {

	public static final String TYPE_WEBVIEW = "webview";
	
	private static final long serialVersionUID = 834412882716784303L;
	/**
	 * id
	 */
	public String _id;

	public String imgUrl;

	public String linkUrl;

	public String title;

	/**
	 * This String field hides BaseVO's int viewType, so code holding a BaseVO reference sees the
	 * int instead.
	 */
	public String viewType;
	/**
	 * 是否是视频
	 */
	public boolean isVideo = false;
	
	public String dataLink;

	public String dataTeacherId;
}
