/*
 * Holds a position together with checked and usable flags. The class has no logic of its own.
 */
package com.galravo.enjoystudy.vo;

public class StarVO extends BaseVO {
	public boolean isCheck;
	public boolean isCanUse;
	public int position;
}
