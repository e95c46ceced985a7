/*
 * Pairs an int background resource id with a display text; it holds no parsing logic.
 */
package com.galravo.enjoystudy.vo;

public class MarkVO extends BaseVO{
	
	public int backgroundRes;
	public String text;
}
