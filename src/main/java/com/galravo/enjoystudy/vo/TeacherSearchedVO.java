/*
 * Extends the teacher entry with city, grouping and view-type fields for a search result list;
 * nothing here fills them.
 */
package com.galravo.enjoystudy.vo;

public class TeacherSearchedVO extends TeacherVO {
    /** 城市码**/
    public int cityCode;
    /** 城市名称**/
    public String cityName;

    /**是否为组中最后一个*/
    public boolean isGroupLast;
    public String groupTitle;
    public int sex;

    /** UI相关属性**/
    public int viewType;
}
