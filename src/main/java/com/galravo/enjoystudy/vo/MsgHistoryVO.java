/*
 * Pairs an EMConversation with a MsgUserVO history entry; the one-argument constructor sets only
 * the conversation.
 */
package com.galravo.enjoystudy.vo;

import com.easemob.chat.EMConversation;

public class MsgHistoryVO extends BaseVO {
	private static final long serialVersionUID = 1L;
	/**
	 * IM对话在本地的缓存对象
	 */
	public EMConversation conversationVO;

	/**
	 * 历史消息对象
	 */
	public MsgUserVO msgUserVO;

	public MsgHistoryVO()
	{}
	
	public MsgHistoryVO(EMConversation emConversation)
	{
		conversationVO = emConversation;
	}
}
