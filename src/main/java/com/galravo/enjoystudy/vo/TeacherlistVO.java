/*
 * Parses one page of a teacher listing into TeacherlistVO: paging and level fields, optional
 * messages for when a level or search has no data, target descriptions, a list of TeacherItem and
 * a list of level numbers. The outer buildFromJson hands each nested object or array element to
 * the matching nested class's buildFromJson. Each TeacherItem in turn builds its ClassCourseItem
 * list from a classCourseInfo sub-object. Each of the six builders catches exceptions, prints the
 * trace and returns null, so callers must null-check results at every level.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherlistVO extends BaseVO {


    public static class TeacherItem {
        public long teacherID;
        public String briefIntro;
        public String teacherHeadPic;
        public String teacherName;
        public int studentCount;
        public String studentCountDesc;
        public double hourCount;
        public String hourCountDesc;
        public String photoUrl;
        public int goodCommentCount;
        public String goodCommentCountDesc;
        public double price;
        public String priceDesc;
        public int isSuperTeacher;
        public int isSpecialRec;// 是否特别推荐
        public String distance;// 距离
        public String gender;// 性别
        public int sex;// 性别
        public int schoolAge;// 教龄
        public double stuRebuyRate;// 学生复购率
        public int level;// 教师等级level
        public ArrayList<ClassCourseItem> classCourseList;
        public int teachMode; // 上课方式
        public int classCourseCount;
        public int isShowMoreBtn;


        /**
         * A null json makes the first optLong throw, so the catch returns null. Any runtime error
         * partway through also returns null and discards the fields already read. Missing ints
         * read 0, and missing doubles (price, stuRebuyRate, hourCount) read NaN.
         */
        public static TeacherItem buildFromJson(JSONObject json) {
            TeacherItem item = null;
            try {
                item = new TeacherItem();
                item.teacherID = json.optLong("teacherID");
                item.teacherName = json.optString("teacherName");
                item.teacherHeadPic = json.optString("teacherHeadPic");
                item.schoolAge = json.optInt("schoolAge");
                item.price = json.optDouble("price");
                item.sex = json.optInt("sex");
                item.level = json.optInt("level");
                item.stuRebuyRate = json.optDouble("stuRebuyRate");
                item.teachMode = json.optInt("teachMode");
                item.briefIntro = json.optString("briefIntro");
                item.distance = json.optString("distance");
                item.gender = json.optString("gender");
                item.goodCommentCountDesc = json.optString("goodCommentCountDesc");
                item.hourCountDesc = json.optString("hourCountDesc");
                item.isSuperTeacher = json.optInt("isSuperTeacher");
                // The explicit fallback 0 is the same value plain optInt would give, so an absent
                // key reads as 0.
                item.isSpecialRec = json.optInt("isSpecialRec", 0);
                item.studentCountDesc = json.optString("studentCountDesc");
                item.photoUrl = json.optString("photoUrl");
                item.priceDesc = json.optString("priceDesc");
                item.studentCount = json.optInt("studentCount");
                item.hourCount = json.optDouble("hourCount");
                item.goodCommentCount = json.optInt("goodCommentCount");
                item.classCourseCount = json.optInt("classCourseCount");

                // isShowMoreBtn and classCourseList come from the nested classCourseInfo object,
                // while classCourseCount is read from the teacher object itself. Without
                // classCourseInfo, isShowMoreBtn is 0 and classCourseList is null.
                JSONObject jsonClassCourseInfo = json.optJSONObject("classCourseInfo");
                if (jsonClassCourseInfo != null) {
                    item.isShowMoreBtn = jsonClassCourseInfo.optInt("isShowMoreBtn");

                    JSONArray classCourseListJsonArray = jsonClassCourseInfo
                            .optJSONArray("classCourseList");
                    if (classCourseListJsonArray != null
                            && classCourseListJsonArray.length() > 0) {
                        item.classCourseList = new ArrayList<ClassCourseItem>();
                        for (int i = 0; i < classCourseListJsonArray.length(); i++) {
                            // A non-object element gives null from optJSONObject,
                            // ClassCourseItem.buildFromJson then returns null, and that null is
                            // still added, so list entries can be null.
                            ClassCourseItem classCourseInfo = ClassCourseItem.buildFromJson(classCourseListJsonArray.optJSONObject(i));
                            item.classCourseList.add(classCourseInfo);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                item = null;
            }
            return item;
        }

    }

    /** 课程信息 */
    public static class ClassCourseItem {
        public int classCourseID;
        public int classCourseType;
        public String courseTitle;
        public int orderCount;
        public int maxCount;
        public String beginDate;
        public String endDate;
        public double price;
        public int status;
        public double discount;
        public double discountPrice;
        public String discountPriceText;


        /**
         * Returns null for a null json or any runtime failure. Otherwise missing ints read 0,
         * strings read empty, and price, discount and discountPrice read NaN when absent.
         */
        public static ClassCourseItem buildFromJson(JSONObject json) {
            ClassCourseItem item = null;
            try {
                item = new ClassCourseItem();
                item.classCourseID = json.optInt("classCourseID");
                item.classCourseType = json.optInt("classCourseType");
                item.courseTitle = json.optString("courseTitle");
                item.orderCount = json.optInt("orderCount");
                item.maxCount = json.optInt("maxCount");
                item.beginDate = json.optString("beginDate");
                item.endDate = json.optString("endDate");
                item.price = json.optDouble("price");
                item.status = json.optInt("status");
                item.discount = json.optDouble("discount");
                item.discountPrice = json.optDouble("discountPrice");
                item.discountPriceText = json.optString("discountPriceText");
            } catch (Exception ex) {
                ex.printStackTrace();
                item = null;
            }
            return item;
        }
    }

    /** 没有等级数据的提示消息 */
    public static class NoLevelDataMessage {
        public String title;
        public String body;
        public String btnShowName;
        public String linkUrl;// 跳转链接

        /**
         * A null json makes the first optString throw and the catch resets message to null. The
         * outer builder only calls this with a non-null object.
         */
        public static NoLevelDataMessage buildFromJson(JSONObject json) {
            NoLevelDataMessage message = null;
            try {
                message = new NoLevelDataMessage();
                message.title = json.optString("title");
                message.body = json.optString("body");
                message.btnShowName = json.optString("btnShowName");
                message.linkUrl = json.optString("linkUrl");

            } catch (Exception ex) {
                ex.printStackTrace();
                message = null;
            }
            return message;
        }
    }

    /** 搜索为空提示信息 */
    public static class NoSearchDataMessage {
        public String title;
        public String body;
        public String btnShowName;

        /**
         * Follows the same pattern as NoLevelDataMessage, without the link field, and also gives
         * null for a null json.
         */
        public static NoSearchDataMessage buildFromJson(JSONObject json) {
            NoSearchDataMessage message = null;
            try {
                message = new NoSearchDataMessage();
                message.title = json.optString("title");
                message.body = json.optString("body");
                message.btnShowName = json.optString("btnShowName");

            } catch (Exception ex) {
                ex.printStackTrace();
                message = null;
            }
            return message;
        }
    }

    /** 目标描述 */
    public static class TargetDesc {
        public String levelDesc;
        public String hourDesc;
        public String stuCountDesc;
        public String stuRebuyRateDesc;

        /**
         * The object is created before the try, but the catch still sets it to null, so a null
         * json or a failed read gives null here too.
         */
        public static TargetDesc buildFromJson(JSONObject json) {
            TargetDesc targetDesc = new TargetDesc();
            try {
                targetDesc.levelDesc = json.optString("levelDesc");
                targetDesc.hourDesc = json.optString("hourDesc");
                targetDesc.stuCountDesc = json.optString("stuCountDesc");
                targetDesc.stuRebuyRateDesc = json.optString("stuRebuyRateDesc");
            } catch (Exception ex) {
                ex.printStackTrace();
                targetDesc = null;
            }

            return targetDesc;
        }
    }

    private static final long serialVersionUID = 1L;
    public ArrayList<TeacherItem> teacherList;
    public int isMore;
    /**
     * -1 marks currentLevel as not supplied, both for objects created with new and for a missing
     * key in buildFromJson. For example, {"currentLevel":3} gives 3 and {} gives -1.
     */
    public int currentLevel = -1;
    public int levelPrice;
    public int lastLevel;
    public ArrayList<Integer> levelList;
    public int isLevelHaveData;
    public int total; // 搜索结果的数量
    public String levelIntroUrl; // 等级介绍url
    public NoLevelDataMessage noLevelDataMessage;
    public NoSearchDataMessage noSearchDataMessage;
    public int isHaveData;
    public int isHaveSuperTeacher; // 是否有明星老师
    public TargetDesc targetDesc;

    /**
     * If json is null, or any step inside throws, the whole result is null, even when nested parts
     * were already built. The three nested objects are built only when their keys hold JSON
     * objects; otherwise those fields stay null.
     */
    public static TeacherlistVO buildFromJson(JSONObject json) {
        TeacherlistVO vo = null;
        try {
            vo = new TeacherlistVO();
            vo.isMore = json.optInt("isMore");
            vo.currentLevel = json.optInt("currentLevel", -1);
            vo.levelPrice = json.optInt("levelPrice");
            vo.lastLevel = json.optInt("lastLevel");
            vo.isLevelHaveData = json.optInt("isLevelHaveData");
            vo.total = json.optInt("total");
            vo.levelIntroUrl = json.optString("levelIntroUrl");
            vo.isHaveSuperTeacher = json.optInt("isHaveSuperTeacher");

            JSONObject noLevelDataMessageJson = json.optJSONObject("noLevelDataMessage");
            if (noLevelDataMessageJson != null) {
                vo.noLevelDataMessage = NoLevelDataMessage.buildFromJson(noLevelDataMessageJson);
            }
            vo.isHaveData = json.optInt("isHaveData");

            JSONObject noSearchDataMessageJson = json.optJSONObject("noSearchDataMessage");
            if (noSearchDataMessageJson != null) {
                vo.noSearchDataMessage = NoSearchDataMessage.buildFromJson(noSearchDataMessageJson);
            }
            JSONObject jsonTargetDesc = json.optJSONObject("targetDesc");
            if (jsonTargetDesc != null) {
                vo.targetDesc = TargetDesc.buildFromJson(jsonTargetDesc);
            }

            JSONArray teacherListJsonArray = json.optJSONArray("teacherList");
            // teacherList stays null when the array is missing or empty, so a page without
            // teachers has a null list rather than an empty one. Entries keep the JSON order and
            // may be null, as TeacherItem.buildFromJson returns null for a non-object element.
            if (teacherListJsonArray != null && teacherListJsonArray.length() > 0) {
                vo.teacherList = new ArrayList<TeacherItem>();
                for (int i = 0; i < teacherListJsonArray.length(); i++) {
                    TeacherItem teacherVO = TeacherItem.buildFromJson(teacherListJsonArray
                            .optJSONObject(i));
                    vo.teacherList.add(teacherVO);
                }
            }
            // Each level is copied with optInt, so a non-numeric element becomes 0. For example,
            // [1,"x",3] gives [1,0,3]. The list stays null when the array is absent or empty.
            JSONArray jsonArray = json.optJSONArray("levelList");
            if (jsonArray != null && jsonArray.length() > 0) {
                vo.levelList = new ArrayList<Integer>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    vo.levelList.add(jsonArray.optInt(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            vo = null;
        }

        return vo;
    }
}
