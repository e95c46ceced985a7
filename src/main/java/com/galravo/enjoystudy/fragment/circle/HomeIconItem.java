/*
 * Plain data holder with only public fields and no logic: a value string, title, picture URL and
 * description, type and module IDs, two int flags and a long last-visit timestamp.
 */
package com.galravo.enjoystudy.fragment.circle;

import com.galravo.enjoystudy.vo.BaseVO;

public class HomeIconItem extends BaseVO {

	private static final long serialVersionUID = 1L;
	private static final String TAG = HomeIconItem.class.getSimpleName();

	public String value;

	// 标题
	public String title;

	// 图标
	public String picUrl;

	// 描述
	public String desc;

	public int type;

	// 模块ID
	public int moduleID;

	// 是否显示红点
	public int isShowRedPoint;

	// 是否保存上次进入时间戳
	public int isSaveLastTime;

	// 上次进入时间戳
	public long lastVisitTimeStamp;

}
