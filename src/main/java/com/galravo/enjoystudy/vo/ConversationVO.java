/*
 * Holds the data for one conversation or contact search result row. It has no JSON builder, so
 * callers fill its public fields directly.
 */
package com.galravo.enjoystudy.vo;

public class ConversationVO extends BaseVO {

    public static final int MEMONAME=1;
    public static final int MEMONAMEPY=2;
    public static final int CONTACTNAME=3;
    public static final int CONTACTNAMEPY=4;
    public static final int PHONEHIDDEN=5;


    public String id;
    public String name;
    public String content;
    public int count;
    public String url;
    public String title;//消息标题
    public boolean isGroup;

    public int isShowTitle;//  story 类型使用，是否显示时间标题

    public int containType;// 联系人搜索，包含号码，名称，备注，拼音
    public String containContent;// 搜索词
    public int indexof;// 首次出现搜索词的位置

}
