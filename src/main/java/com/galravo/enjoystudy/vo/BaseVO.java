/*
 * Root of every VO. It makes VOs Serializable, adds two list-display ints, and gives a reflective
 * toString.
 */
package com.galravo.enjoystudy.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class BaseVO implements Serializable {
	public int viewType;// 某些PageView 界面里 在普通item的基础上扩展了type是需要

	public int lineCount;// 某些PageView 界面里 在普通item的基础上扩展了 多个相似item 到一个 item界面的lineCount是需要

	/**
	 * toString()是友好显示，BeanType[property_1=property_1_value,
	 * property_2=property_2_value, ...]
	 */
	@Override
	public String toString() {
		// Reflection lists every field, inherited ones included, as ClassName[field=value,...].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * 默认返回空字符串
	 */
	public String toJSONString() {
		// Subclasses that need JSON text must override this; the base version carries no data.
		return "";
	}
}
