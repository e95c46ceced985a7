/*
 * Holds one chat room's state: its name, last message and time, members and messages in lists that
 * start empty rather than null, and notify, new-history and unread flags.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

/**
 * @description:聊天详情
 **/
public class ChatVO extends BaseVO {

    private static final long serialVersionUID = 1l;

    public String room_name;
    public String lastMsgText;
    public long lastMsgTime;
    public String id;
    public ArrayList<UserInfoVO> joinedMembers = new ArrayList<UserInfoVO>();  //参与的人

    public ArrayList<ChatMsgVO> chatMsgList = new ArrayList<ChatMsgVO>();

	public int notify_msg = 1; //0 无消息提示  1 有消息提示

    public int hasNew;	//该群是否有新的历史消息
    public int unread;

}
