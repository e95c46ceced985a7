/*
 * Plain holder for a tag id, a thread id, text content and a picture list.
 */
package com.galravo.enjoystudy.vo;

import java.util.List;

public class HoneyVO extends BaseVO {

	private static final long serialVersionUID = 7996088531197673999L;

	public long tagID;

	public long threadID;

	/* 型儿说文本 */
	public String content;

	/* 型儿说图片 */
	public List<String> picList;

}
