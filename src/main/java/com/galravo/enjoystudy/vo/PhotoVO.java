/*
 * Describes one image by its URLs at several sizes, a display name and a selection flag.
 */
package com.galravo.enjoystudy.vo;

/**
 * 图片VO（含图片地址）
 */
public class PhotoVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	
	public String original_url; // 原始图片地址
	
	public String thumb_url; // 缩略图
	
	public String mobile_url; // 移动端某缩略图
	
	public String mobile_large_url;	// 移动端大图
	
	public String name;	// 名字
	
	/**
	 * Defaults to false; neither constructor sets it.
	 */
	public boolean bSelected;

	public static PhotoVO buildFromJson(String jsonStr) {
		return null;
	}
	
	public PhotoVO(){}

    /**
     * Sets only the original URL and the name; the thumbnail and mobile URLs stay null.
     */
    public PhotoVO( String originalurl ,String name) {
        this.original_url = originalurl;
        this.name = name;
    }

}
