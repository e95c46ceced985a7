/*
 * Holds a date, today's date and a status code defaulting to 3.
 */
package com.galravo.enjoystudy.vo;

public class DateVO extends BaseVO{
	//设置默认值
	public int status =3;//1-有课，2-没课，3-非该老师的日期
	public String date;
	public String todayDate;
}
