/*
 * Represents one address book contact identified by contactsId, which both compareTo and equals
 * use. The two buildFromJson overloads read the same keys, and one also stores a firstChar
 * grouping letter passed in by the caller. Sorting a list of these orders contacts by numeric id,
 * not by name.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ContactsVO extends BaseVO  implements Comparable<ContactsVO>{



    public String firstChar;
    public long contactsId;
    public String userHeadPic;
    public String userName;
    public String callName;
    public String school;
    public String grade;

    public String typeIconUrl;
    public int userType;

    public boolean isAuthened;



    @Override
    public int compareTo(ContactsVO another) {
        // Uses comparisons rather than a difference, which for long ids would need narrowing to
        // int and could flip the sign; for example, ids 5 and 9 give -1.
        return contactsId > another.contactsId ? 1 : (contactsId < another.contactsId ? -1 : 0);
    }

    /**
     * Holds only an id, which is enough for compareTo and for equals-based lookups such as
     * List.contains.
     */
    public ContactsVO(long contactsId){
        this.contactsId=contactsId;
    }

    public ContactsVO(){

    }

    /**
     * 通讯录用
     */
    public static ContactsVO buildFromJson(JSONObject json,String firstChar) {
        ContactsVO vo = new ContactsVO();

        vo.firstChar=firstChar;
        vo.contactsId = json.optLong("contactID");
        vo.userHeadPic = json.optString("userHeadPic");
        vo.userName = json.optString("userName");
        vo.callName = json.optString("callName");
        vo.school = json.optString("school");
        vo.grade = json.optString("grade");
        vo.typeIconUrl = json.optString("typeIconUrl");
        vo.userType =json.optInt("userType");
        vo.isAuthened = json.optInt("isAuthened") == 1;

        return vo;
    }


    /**
     * firstChar stays null with this overload.
     */
    public static ContactsVO buildFromJson(JSONObject json) {
        ContactsVO vo = new ContactsVO();

        vo.contactsId = json.optLong("contactID");
        vo.userHeadPic = json.optString("userHeadPic");
        vo.userName = json.optString("userName");
        vo.callName = json.optString("callName");
        vo.school = json.optString("school");
        vo.grade = json.optString("grade");
        vo.typeIconUrl = json.optString("typeIconUrl");
        vo.userType =json.optInt("userType");
        vo.isAuthened = json.optInt("isAuthened") == 1;



        return vo;
    }


    @Override
    public boolean equals(Object object) {
        // Two contacts are equal when their ids match, whatever their names. The argument must be
        // a non-null ContactsVO, since the cast or the field read throws otherwise.
        return contactsId == ((ContactsVO) object).contactsId;
    }
}
