/*
 * Builds a contact's profile page model from one JSON object: scalar profile fields first, then
 * lists of groups, threads and teachers. Each group and thread element is handed to
 * GroupTalkVO.bulidFromJson or TeacherDetailVO.TeacherDynamicVO.buildFromJson. Teachers are
 * instead mapped inline into TeacherVO objects. No exceptions are caught, so a null argument fails
 * on the first read.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsDetailVO extends BaseVO {
    private static final long serialVersionUID = 1L;
    /**
     * 用户类型（1，老师；2，学生）
     */
    public int userType;
    public String userHeadPic;
    public String userName;
    public String callName; //称呼
    /**
     * 0 未知 1 男 2 女
     */
    public int gender;
    public String memoName;//备注名
    public String cityName;//城市
    public String grade;
    public String school;
    public int fansCount;
    public int followCount;
    /**
     * 是否在我的通讯录，0 不在 1 在
     */
    public int isMyContacts;
    public int groupCount;
    public int threadCount;
    public int contactMe;


    /**
     * True only when isAuthened is exactly 1; a missing key or any other number gives false.
     */
    public boolean isAuthened;

    /**
     * groupList and threadList stay null when their arrays are missing or empty, while teacherList
     * is always a list, possibly empty.
     */
    public ArrayList<GroupTalkVO> groupList;
    public ArrayList<TeacherDetailVO.TeacherDynamicVO> threadList;
    public ArrayList<TeacherVO> teacherList;


    public static ContactsDetailVO buildFromJson(JSONObject jsonObject){
        ContactsDetailVO contactsVO=new ContactsDetailVO();
        contactsVO.userType=jsonObject.optInt("userType");
        contactsVO.userHeadPic=jsonObject.optString("userHeadPic");
        contactsVO.userName=jsonObject.optString("userName");
        contactsVO.callName=jsonObject.optString("callName");
        contactsVO.gender=jsonObject.optInt("gender");
        contactsVO.memoName=jsonObject.optString("memoName");
        contactsVO.cityName=jsonObject.optString("cityName");
        contactsVO.grade=jsonObject.optString("grade");
        contactsVO.school=jsonObject.optString("school");
        contactsVO.fansCount=jsonObject.optInt("fansCount");
        contactsVO.followCount=jsonObject.optInt("followCount");
        contactsVO.isMyContacts=jsonObject.optInt("isMyContacts");
        contactsVO.groupCount=jsonObject.optInt("groupCount");
        contactsVO.threadCount=jsonObject.optInt("threadCount");
        contactsVO.contactMe=jsonObject.optInt("contactMe");
        contactsVO.isAuthened=jsonObject.optInt("isAuthened")==1;

        JSONArray jsonGroupList=jsonObject.optJSONArray("groupList");
        if(jsonGroupList!=null&&jsonGroupList.length()>0){
            contactsVO.groupList=new ArrayList<GroupTalkVO>();
            for(int i=0;i<jsonGroupList.length();i++){
                // optJSONObject(i) returns null for an element that is not an object, and that
                // null is passed on to the element builder as is.
                contactsVO.groupList.add (GroupTalkVO.bulidFromJson(jsonGroupList.optJSONObject(i)));
            }
        }

        JSONArray jsonThreadList=jsonObject.optJSONArray("threadList");
        if(jsonThreadList!=null&&jsonThreadList.length()>0){
            contactsVO.threadList=new ArrayList<TeacherDetailVO.TeacherDynamicVO>();
            for(int i=0;i<jsonThreadList.length();i++){
                contactsVO.threadList.add(TeacherDetailVO.TeacherDynamicVO.buildFromJson(jsonThreadList.optJSONObject(i)));
            }
        }

        JSONArray jsonTeacherList=jsonObject.optJSONArray("teacherList");
        // Created before the check, so teacherList is non-null even when the array is missing or
        // empty, unlike the two lists above.
        contactsVO.teacherList=new ArrayList<TeacherVO>();
        if(jsonTeacherList!=null&&jsonTeacherList.length()>0){
            for(int i=0;i<jsonTeacherList.length();i++){
                // Each element must be an object. Otherwise optJSONObject gives null and the next
                // read throws NullPointerException.
                JSONObject jsonObject1=jsonTeacherList.optJSONObject(i);
                TeacherVO teacherVO=new TeacherVO();
                teacherVO.teacherID=jsonObject1.optLong("teacherID");
                teacherVO.teacherHeadPic=jsonObject1.optString("teacherHeadPic");
                teacherVO.teacherName=jsonObject1.optString("teacherName");
                // score is NaN when a teacher entry lacks it. The other missing fields give 0 or
                // empty text.
                teacherVO.score=jsonObject1.optDouble("score");
                teacherVO.hourCountFinishText=jsonObject1.optString("hourCountFinishText");
                teacherVO.isOffline = jsonObject1.optInt("isOffline");
                contactsVO.teacherList.add(teacherVO);
            }
        }



        return contactsVO;
    }


}
