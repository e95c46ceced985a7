/*
 * Bundles an EMMessage with the sender's display data and a per-row time flag for showing one chat
 * message.
 */
package com.galravo.enjoystudy.chat;

import com.easemob.chat.EMMessage;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;

import java.io.Serializable;

public class EMMessageSub implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until assigned.
	 */
	public int userType = -1;
	public EMMessage emMessage;
	public String username;
	public String avatarUrl;
	public boolean isShowTime; //是否显示时间
	public MsgSelfDefineVO selfDefineVO;
	public boolean isAuthened; //是否认证过
	
}
