/*
 * Holds the display data for one chat participant row, plus a check that the row has enough data
 * to show.
 */
package com.galravo.enjoystudy.vo;

import android.text.Spannable;
import android.text.TextUtils;

/**
 * 聊天列表底部显示全部消息用户
 */
public class MsgUserVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    public String name;
    public String url;

    public String lastMsgName;
    public String lastMsgUserId;
    public String msgTime;
    public Spannable msgContent;
    
    /**
     * @return 判断是否是有效的message player
     */
    public boolean isBindValue(){
        // True only when name, lastMsgName and url are all non-empty; the other fields are not
        // checked.
        boolean result = true;
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(lastMsgName) || TextUtils.isEmpty(url)) {
            result = false;
        }
        return result;
    }

}
