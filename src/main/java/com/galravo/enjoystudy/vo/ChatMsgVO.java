/*
 * Plain holder for one chat message (sender, text, time, type, image, topic id and send state),
 * plus int codes for message kinds and for sending versus receiving; it has no logic of its own.
 */
package com.galravo.enjoystudy.vo;

/**
 * @description: 聊天消息的消息体
 **/
public class ChatMsgVO extends BaseVO {

    private static final long serialVersionUID = 1l;

    public UserInfoVO user;
    public String sence_id;
    public long id;
    public int direction;

    public String  msgText;
    public long msgTime;
    public int msgType; //消息类型 1 图片 2 话题， 3链接, 4系统消息等   0 普通消息
    public String image_url;

    //点击topic进入的参数topicid
    public String topic_id;

    public String msg_id = "";
    public int send_status = 0;	//消息发送状态

    public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TOPIC_LINK = 2;
    public static final int TYPE_WEB_LINK = 3;
    public static final int TYPE_SYSTEM_CIRCLE_INFO = 4;

    /**
     * These reuse the values 1 and 0 of TYPE_IMAGE and TYPE_DEFAULT, so an int on its own does not
     * say which set it belongs to.
     */
    public static final int TYPE_OTHERS = 1;   	//接受消息
    public static final int TYPE_ME = 0;   //发送消息


}
