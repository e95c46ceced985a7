/*
 * Adds a tag string to the base VO that identifies the request it answers.
 */
package com.galravo.enjoystudy.vo;

public class BaseResult extends BaseVO {
	/**
	 * 标识请求接口标签
	 */
	public String tag;
}
