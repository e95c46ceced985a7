/*
 * Turns a teacher-profile JSON response into a tree of public-field value objects for one teacher
 * detail screen. buildFromJson reads the "teacherInfo" object of one payload and returns a new
 * instance. buildFromJsonCourseAndGeneral then writes course, price and comment-summary fields
 * into an instance it is given, read from a second payload, so it needs an instance that already
 * exists. Each nested class has a static builder that copies keys with org.json opt* getters and
 * turns JSON arrays into ArrayLists, passing each element to the element type's own builder.
 * Missing scalar keys take the opt* defaults (0, empty string, NaN for doubles), while a missing
 * nested object is handled differently from builder to builder.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDetailVO extends BaseVO {

    /**
     * Fixed identifier that Java serialization uses for this class; changing it makes instances
     * serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -6108354818178583195L;

    /**
     * teacherInfo
     */
    public int isSuperTeacher;

    /**
     * Filled from "teacherInfo.picList", with one PicVO per array element in array order.
     * buildFromJson always assigns a list, which is empty when the array is missing.
     */
    public ArrayList<PicVO> pics;

    public String headPic;

    public String introLinkUrl;
    
    public String teacherName;

    public String cityName;

    /**
     * Read from "teacherInfo.subjectList" by buildFromJson. It is separate from subjects2, which
     * comes from the top-level "subjectList" of the course payload.
     */
    public ArrayList<SubjectVO> subjects;

    /**
     * Read with optInt, so it is 0 when the key is missing; the same holds for every int flag in
     * this class.
     */
    public int isMyContacts;

    public long followCount;  // 关注数

    public String sex;

    /**
     * Read with optDouble, which yields NaN rather than 0 when "score" is missing. A check such as
     * score > 0 is then false, and so is score == 0.
     */
    public double score;

    public String phone;

    public String huanXinID;

    public int schoolAge;  // 教龄

    public int courseCount;

    public int studentCount;

    public int isSpecialRec;

    public int isShowIntro;
    
    /**
     * buildFromJson never leaves this null: SpecialistRatingInfo.buildFromJson returns an empty
     * instance when the object is missing, and that instance's strings are then null rather than
     * "".
     */
    public SpecialistRatingInfo specialistRatingInfo;

    public String introTitle;
    
    public String intro;

    /**
     * Plain URL strings, unlike pics, which holds PicVO objects. buildFromJson always assigns this
     * list, and the same holds for the other three *PicList fields.
     */
    public ArrayList<String> introPicList;

    public int isShowSuccessCase;

    public String successCaseTitle;
    
    public String successCase;

    public ArrayList<String> successCasePicList;

    public int isShowDescription;
    
    public String descriptionTitle;

    public String description;

    public ArrayList<String> descriptionPicList;

    public int isShowCertHonor;
    
    public String certHonorTitle;

    public String certHonor;

    public ArrayList<String> certHonorPicList;

    public int level;

    public String levelIntroUrl;

    public String briefIntro;

    public String grades;

    public String districts;

    public String teachModeText;

    public LevelWindowInfoVO levelWindowInfo;

    public SchoolAgeWindowInfoVO schoolAgeWindowInfo;

    public CourseCountWindowInfoVO courseCountWindowInfo;

    /**
     * The same "specialistRatingInfo" value as specialistRatingInfo, kept as text through
     * optString, which gives the object's JSON text or "" when the key is missing.
     */
    public String expertRatingResultJson;

    /**
     * Built from the same "specialistRatingInfo" object as specialistRatingInfo. Unlike that
     * field, it stays null when the object is missing.
     */
    public ExpertRatingResultVO expertRatingResultVO;

    /**
     * commentInfo
     */
    public CommentInfoVO commentInfo;

    /**
     * threadInfo
     */
    public TeacherDynamicVO teacherDynamic;


    /**
     * banner
     */
    public BannerInfoVO bannerInfo;

    /**
     * courseList
     */
    public List<SubjectVO> subjects2;

    /**
     * This field and the fields below it up to classCourses are written only by
     * buildFromJsonCourseAndGeneral, so they keep their Java defaults (0, null, 0.0) until that
     * method runs on this instance.
     */
    public int isShowCourse;

    public int isOpenOne;

    public int isOpenClass;

    public int isOpenExp;

    public String closeCourseMessage;

    public int isShowClassCourseBtn;

    /**
     * optDouble gives NaN when "expPrice" is missing; onePrice behaves the same way.
     */
    public double expPrice;

    public double onePrice;

    public String boughtExpHintText;

    /**
     * Replaced by a new list on each call to buildFromJsonCourseAndGeneral. Each element of
     * "classCourseList" is passed to ClassCourseVO.buildFromJSON.
     */
    public ArrayList<ClassCourseVO> classCourses;

    /**
     * commentList
     */
    public int isShowCommentInfo;

    /**
     * Set only when the course payload has a "commentInfo" object. It stays null otherwise, or
     * keeps the value from an earlier call.
     */
    public GeneralCommentInfo generalCommentInfo;

    /**
     * Summary of the comment section, built only from the "commentInfo" object of the course
     * payload. Its description strings are meant for display as they arrive.
     */
    public static class GeneralCommentInfo extends BaseVO {

        /** 得分 */
        public double score;

        /** 显示文案：评价的人数 */ 
        public String commentStudentNumDesc;

        /** 显示文案：评论总数 */
        public String commentTotalDesc;

        /**
         * genJson must be non-null because it is dereferenced directly; the only caller shown
         * checks for that first. score becomes NaN when the key is missing.
         */
        public static GeneralCommentInfo buildFromJson(JSONObject genJson) {
            GeneralCommentInfo info = new GeneralCommentInfo();

            info.score = genJson.optDouble("score");
            info.commentStudentNumDesc = genJson.optString("commentStudentNumDesc");
            info.commentTotalDesc = genJson.optString("commentTotalDesc");

            return info;
        }

    }

    /**
     * recommendInfo
     */
    public RecommendInfoVO recommendInfo;


    /**
     * groupInfo
     */
    public GroupInfoVO groupInfo;

    public TeacherDynamicAndCommentVO teacherDynamicAndCommentVO;

    public CommentDynamicVO_V411 commentDynamicVO;

    /**
     * Creates a new instance from a payload whose fields sit under "teacherInfo". Sections such as
     * commentInfo, teacherDynamic, bannerInfo and groupInfo are not read here and stay null.
     */
    public static TeacherDetailVO buildFromJson(JSONObject jsonData) {
        TeacherDetailVO teacherDetail = new TeacherDetailVO();
        // The payload must contain a "teacherInfo" object: optJSONObject returns null when the key
        // is missing or is not an object, and the next line dereferences the result directly.
        JSONObject teacherInfoJson = jsonData.optJSONObject("teacherInfo");
        teacherDetail.isSuperTeacher = teacherInfoJson.optInt("isSuperTeacher");
        JSONArray picListJsonArray = teacherInfoJson.optJSONArray("picList");
        teacherDetail.pics = new ArrayList<PicVO>();
        // A missing picList leaves pics empty. Each element must be a JSON object, because
        // optJSONObject(i) returns null otherwise and PicVO.buildFromJson reads from its argument
        // directly.
        if(picListJsonArray!=null) {
            for(int i=0 ; i<picListJsonArray.length() ; i++){
                JSONObject picItemJson = picListJsonArray.optJSONObject(i);
                PicVO p = PicVO.buildFromJson(picItemJson);
                teacherDetail.pics.add(p);
            }
        }
        teacherDetail.headPic = teacherInfoJson.optString("headPic");
        teacherDetail.introLinkUrl = teacherInfoJson.optString("introLinkUrl");
        teacherDetail.teacherName = teacherInfoJson.optString("teacherName");
        teacherDetail.cityName = teacherInfoJson.optString("cityName");
        // Same pattern as picList: a missing array gives an empty list, and the elements are
        // passed to SubjectVO.buildFromJson.
        JSONArray subjectJsonArray = teacherInfoJson.optJSONArray("subjectList");
        teacherDetail.subjects = new ArrayList<SubjectVO>();
        if(subjectJsonArray!=null) {
            for(int i=0 ; i<subjectJsonArray.length() ; i++) {
                JSONObject subjectJson = subjectJsonArray.optJSONObject(i);
                SubjectVO subjectVo = SubjectVO.buildFromJson(subjectJson);
                teacherDetail.subjects.add(subjectVo);
            }
        }
        teacherDetail.isMyContacts = teacherInfoJson.optInt("isMyContacts");
        teacherDetail.followCount = teacherInfoJson.optLong("followCount");
        teacherDetail.sex = teacherInfoJson.optString("sex");
        teacherDetail.score = teacherInfoJson.optDouble("score");
        teacherDetail.phone = teacherInfoJson.optString("phone");
        teacherDetail.huanXinID = teacherInfoJson.optString("huanXinID");
        teacherDetail.schoolAge = teacherInfoJson.optInt("schoolAge");
        teacherDetail.courseCount = teacherInfoJson.optInt("courseCount");
        teacherDetail.studentCount = teacherInfoJson.optInt("studentCount");
        teacherDetail.isSpecialRec = teacherInfoJson.optInt("isSpecialRec");
        // Passing a possibly null object is fine here, because SpecialistRatingInfo.buildFromJson
        // checks for null itself.
        teacherDetail.specialistRatingInfo = SpecialistRatingInfo.buildFromJson(teacherInfoJson.optJSONObject("specialistRatingInfo"));
        teacherDetail.isShowIntro = teacherInfoJson.optInt("isShowIntro");
        teacherDetail.introTitle = teacherInfoJson.optString("introTitle");
        teacherDetail.intro = teacherInfoJson.optString("intro");
        
        // The list is created before the array lookup, so it is empty rather than null when
        // "introPicList" is missing. optString(i) stores each element as text, so a number element
        // becomes its string form.
        teacherDetail.introPicList = new ArrayList<>();
        JSONArray introPicListArray = teacherInfoJson.optJSONArray("introPicList");
        if(introPicListArray!=null) {
            for(int i=0 ; i<introPicListArray.length() ; i++) {
                String pic = introPicListArray.optString(i);
                teacherDetail.introPicList.add(pic);
            }
        }

        // Each text section (intro, success case, description, cert/honor) follows the same shape:
        // an int show flag, a title, a body text and a list of picture URLs.
        teacherDetail.isShowSuccessCase = teacherInfoJson.optInt("isShowSuccessCase");
        teacherDetail.successCaseTitle = teacherInfoJson.optString("successCaseTitle");
        teacherDetail.successCase = teacherInfoJson.optString("successCase");

        teacherDetail.successCasePicList = new ArrayList<>();
        JSONArray successCasePicListArray = teacherInfoJson.optJSONArray("successCasePicList");
        if(successCasePicListArray!=null) {
            for(int i=0 ; i<successCasePicListArray.length() ; i++) {
                String pic = successCasePicListArray.optString(i);
                teacherDetail.successCasePicList.add(pic);
            }
        }

        teacherDetail.isShowDescription = teacherInfoJson.optInt("isShowDescription");
        teacherDetail.descriptionTitle = teacherInfoJson.optString("descriptionTitle");
        teacherDetail.description = teacherInfoJson.optString("description");

        teacherDetail.descriptionPicList = new ArrayList<>();
        JSONArray descriptionPicListArray = teacherInfoJson.optJSONArray("descriptionPicList");
        if(descriptionPicListArray!=null) {
            for(int i=0 ; i<descriptionPicListArray.length() ; i++) {
                String pic = descriptionPicListArray.optString(i);
                teacherDetail.descriptionPicList.add(pic);
            }
        }

        teacherDetail.isShowCertHonor = teacherInfoJson.optInt("isShowCertHonor");
        teacherDetail.certHonorTitle = teacherInfoJson.optString("certHonorTitle");
        teacherDetail.certHonor = teacherInfoJson.optString("certHonor");

        teacherDetail.certHonorPicList = new ArrayList<>();
        JSONArray certHonorPicListArray = teacherInfoJson.optJSONArray("certHonorPicList");
        if(certHonorPicListArray!=null) {
            for(int i=0 ; i<certHonorPicListArray.length() ; i++) {
                String pic = certHonorPicListArray.optString(i);
                teacherDetail.certHonorPicList.add(pic);
            }
        }

        teacherDetail.level = teacherInfoJson.optInt("level");

        teacherDetail.levelIntroUrl = teacherInfoJson.optString("levelIntroUrl");

        teacherDetail.briefIntro = teacherInfoJson.optString("briefIntro");
        teacherDetail.grades = teacherInfoJson.optString("grades");
        teacherDetail.districts = teacherInfoJson.optString("districts");
        teacherDetail.teachModeText = teacherInfoJson.optString("teachModeText");

        // The three window builders called here dereference their argument without a null check.
        // The "levelWindowInfo", "schoolAgeWindowInfo" and "courseCountWindowInfo" objects must
        // therefore be present in teacherInfo.
        teacherDetail.levelWindowInfo = LevelWindowInfoVO.buildFromjson(teacherInfoJson.optJSONObject("levelWindowInfo"));

        teacherDetail.schoolAgeWindowInfo = SchoolAgeWindowInfoVO.buildFromJson(teacherInfoJson.optJSONObject("schoolAgeWindowInfo"));

        teacherDetail.courseCountWindowInfo = CourseCountWindowInfoVO.buildFromjson(teacherInfoJson.optJSONObject("courseCountWindowInfo"));

        // Keeps the raw JSON text of "specialistRatingInfo". With {"title":"A"} this gives that
        // object's text, and with no key it gives "".
        teacherDetail.expertRatingResultJson = teacherInfoJson.optString("specialistRatingInfo");

        // Parses "specialistRatingInfo" a second time, into ExpertRatingResultVO, which drops
        // specialistSchool and specialistDetailLink. The null check here leaves
        // expertRatingResultVO null when the key is missing.
        JSONObject expertRatingResultJsonObj= teacherInfoJson.optJSONObject("specialistRatingInfo");
        if (expertRatingResultJsonObj != null){
            teacherDetail.expertRatingResultVO = ExpertRatingResultVO.buildFromJson(expertRatingResultJsonObj);
        }

        return teacherDetail;
    }

    /**
     * Fills an existing instance from a second payload whose keys are at top level, not under
     * "teacherInfo". teacherDetail must be non-null. Calling it again overwrites every field it
     * writes except generalCommentInfo, which changes only when "commentInfo" is present.
     */
    public static void buildFromJsonCourseAndGeneral(JSONObject jsonData, TeacherDetailVO teacherDetail) {
        teacherDetail.isShowCourse = jsonData.optInt("isShowCourse");

        // This top-level "subjectList" is a different source from "teacherInfo.subjectList", and
        // its results go into subjects2 so that subjects is left untouched.
        JSONArray subjectList2JsonArray = jsonData.optJSONArray("subjectList");

        // Always replaced with a new list, so a second call drops the subjects from the first call
        // instead of adding to them.
        teacherDetail.subjects2 = new ArrayList<>();

        if(subjectList2JsonArray!=null) {
            for(int i=0 ; i<subjectList2JsonArray.length() ; i++) {
                JSONObject subjectJson = subjectList2JsonArray.optJSONObject(i);
                SubjectVO subjectVo = SubjectVO.buildFromJson(subjectJson);
                teacherDetail.subjects2.add(subjectVo);
            }
        }

        teacherDetail.isOpenOne = jsonData.optInt("isOpenOne");
        teacherDetail.isOpenClass = jsonData.optInt("isOpenClass");
        teacherDetail.isOpenExp = jsonData.optInt("isOpenExp");
        teacherDetail.closeCourseMessage = jsonData.optString("closeCourseMessage");
        teacherDetail.isShowClassCourseBtn = jsonData.optInt("isShowClassCourseBtn");

        // A missing price gives NaN rather than 0, so code that formats or compares these prices
        // meets NaN when the key is absent.
        teacherDetail.expPrice = jsonData.optDouble("expPrice");
        teacherDetail.onePrice = jsonData.optDouble("onePrice");
        teacherDetail.boughtExpHintText = jsonData.optString("boughtExpHintText");

        JSONArray classCourseListJsonArray = jsonData.optJSONArray("classCourseList");
        teacherDetail.classCourses = new ArrayList<>();
        // The length check skips only an empty array; a missing "classCourseList" also leaves
        // classCourses as an empty list, not null.
        if(classCourseListJsonArray!=null && classCourseListJsonArray.length()>0) {
            for(int i=0 ; i<classCourseListJsonArray.length() ; i++) {
                JSONObject classCourseJson = classCourseListJsonArray.optJSONObject(i);
                ClassCourseVO classCourseVo = ClassCourseVO.buildFromJSON(classCourseJson);
                teacherDetail.classCourses.add(classCourseVo);
            }
        }

        //commentInfo
        teacherDetail.isShowCommentInfo = jsonData.optInt("isShowCommentInfo");
        JSONObject genJson = jsonData.optJSONObject("commentInfo");

        // Reads the comment summary from this payload's "commentInfo" object. isShowCommentInfo is
        // read separately from the same level. Without the object, generalCommentInfo is left as is.
        if (genJson != null) {
            teacherDetail.generalCommentInfo = GeneralCommentInfo.buildFromJson(genJson);
        }
    }


    /**
     * 教龄窗口
     */
    public static class SchoolAgeWindowInfoVO extends BaseVO {

        /**
         * Display text for the teaching-age window; buildFromJson fills it through
         * SchoolAgeWindowInfoVO.buildFromJson.
         */
        public String schoolAgeSlogan;

        public String schoolAgeDesc;

        /**
         * jsonData must be non-null. Missing keys become "".
         */
        public static SchoolAgeWindowInfoVO buildFromJson(JSONObject jsonData) {
            SchoolAgeWindowInfoVO result = new SchoolAgeWindowInfoVO();
            result.schoolAgeSlogan = jsonData.optString("schoolAgeSlogan");
            result.schoolAgeDesc = jsonData.optString("schoolAgeDesc");
            return result;
        }

    }

    /**
     * 课量窗口
     */
    public static class CourseCountWindowInfoVO extends BaseVO {

        public String courseCountSlogan;

        /**
         * Filled from "courseCountDesc" by buildFromjson, which gives "" when the key is missing.
         */
        public String courseCountDesc;

        /**
         * The method name is buildFromjson with a lowercase j, unlike most builders in this class.
         * jsonData must be non-null.
         */
        public static CourseCountWindowInfoVO buildFromjson(JSONObject jsonData) {
            CourseCountWindowInfoVO result = new CourseCountWindowInfoVO();
            result.courseCountSlogan = jsonData.optString("courseCountSlogan");
            result.courseCountDesc = jsonData.optString("courseCountDesc");
            return result;
        }

    }
    /**
     * 等级窗口
     */
    public static class LevelWindowInfoVO extends BaseVO {

        public String levelSlogan;

        /**
         * Created at declaration, so the list is empty rather than null when "levelDescList" is
         * missing.
         */
        public ArrayList<String> levelDescList = new ArrayList<>();

        /**
         * buildFromjson does not read this field or the three *LevelDesc fields below, so after
         * that builder they stay null.
         */
        public String topLevelDesc;

        public String highLevelDesc;

        public String middleLevelDesc;

        public String lowLevelDesc;

        public String point1;

        public String point2;

        public String point3;

        public String point4;

        /**
         * Reads levelSlogan, levelDescList and point1 to point4. jsonData must be non-null.
         */
        public static LevelWindowInfoVO buildFromjson(JSONObject jsonData) {
            LevelWindowInfoVO result = new LevelWindowInfoVO();
            result.levelSlogan = jsonData.optString("levelSlogan");
            JSONArray js=jsonData.optJSONArray("levelDescList");
            if(js != null)
            {
                for(int i = 0 ;i < js.length(); i++)
                {
                    try {
                        // Each element is cast to String, so the array is expected to hold
                        // strings. A JSONException from get is printed and only that index is
                        // skipped; the loop goes on with the rest.
                        result.levelDescList.add((String)js.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Read with optString, so a missing point key becomes "".
            result.point1 = jsonData.optString("point1");
            result.point2 = jsonData.optString("point2");
            result.point3 = jsonData.optString("point3");
            result.point4 = jsonData.optString("point4");
            return result;
        }
    }

    /**
     * 专家认证
     */
    public static class SpecialistRatingInfo extends BaseVO {
        /** 认证专业老师的类型 */
        public String title;

        /** 认证说明页地址 */
        public String specialistIntroLink;

        /** 认证专业老师的姓名 */
        public String specialistName;

        /** 认证专业老师的头像 */
        public String specialistHeadPic;

        /** 认证专业老师的头衔 */
        public String specialistDesc;

        /** 认证专业老师所属的学校 */
        public String specialistSchool;

        /** 专业老师详情页地址 */
        public String specialistDetailLink;

        /** 专业老师评语 */
        public String specialistComment;

        /** 专业老师评语图片地址 */
        public String specialistCommentPic;



        /**
         * Unlike the window builders, this one accepts null and returns an instance whose fields
         * are all null. With an object present, missing keys become "".
         */
        public static SpecialistRatingInfo buildFromJson(JSONObject jsonData){

            SpecialistRatingInfo sp = new SpecialistRatingInfo();

            if (jsonData == null){
                return sp;
            }

            sp.title = jsonData.optString("title");

            sp.specialistIntroLink = jsonData.optString("specialistIntroLink");

            sp.specialistName = jsonData.optString("specialistName");

            sp.specialistHeadPic = jsonData.optString("specialistHeadPic");

            sp.specialistDesc = jsonData.optString("specialistDesc");

            sp.specialistSchool = jsonData.optString("specialistSchool");

            sp.specialistDetailLink = jsonData.optString("specialistDetailLink");

            sp.specialistComment = jsonData.optString("specialistComment");

            sp.specialistCommentPic = jsonData.optString("specialistCommentPic");

            return sp;
        }

    }

    /**
     * 专家次级页面内容
     */
    public static class ExpertRatingResultVO extends BaseVO{

        /**
         * Holds the same keys as SpecialistRatingInfo without specialistSchool and
         * specialistDetailLink, and is built from the same JSON object.
         */
        public String title;

        public String specialistIntroLink;

        public String specialistName;

        public String specialistHeadPic;

        public String specialistDesc;

        public String specialistComment;

        public String specialistCommentPic;

        /**
         * Returns null for a null object instead of an empty instance, which is why buildFromJson
         * can leave expertRatingResultVO null.
         */
        public static ExpertRatingResultVO buildFromJson(JSONObject jsonData){

            if (jsonData == null){
                return null;
            }

            ExpertRatingResultVO erv = new ExpertRatingResultVO();

            erv.title = jsonData.optString("title");

            erv.specialistIntroLink = jsonData.optString("specialistIntroLink");

            erv.specialistName = jsonData.optString("specialistName");

            erv.specialistHeadPic = jsonData.optString("specialistHeadPic");

            erv.specialistDesc = jsonData.optString("specialistDesc");

            erv.specialistComment = jsonData.optString("specialistComment");

            erv.specialistCommentPic = jsonData.optString("specialistCommentPic");

            return erv;
        }


    }

    /**
     * One entry of the teacher's picture list; type comes from the payload, and videoUrl is ""
     * when the key is missing.
     */
    public static class PicVO extends BaseVO {

        public int type;

        public String url;

        public String videoUrl;

        /**
         * jsonData must be non-null, so callers have to pass real JSON objects. Missing keys give
         * type 0 and "" for the URLs.
         */
        public static PicVO buildFromJson(JSONObject jsonData) {

            PicVO result = new PicVO();
            result.type = jsonData.optInt("type");
            result.url = jsonData.optString("url");
            result.videoUrl = jsonData.optString("videoUrl");

            return result;
        }

    }

    public static class CommentInfoVO extends BaseVO {

        /**
         * Read with optDouble, so it is NaN when "averageScore" is missing.
         */
        public double averageScore;

        public int commentStudentNum;

        public int commentTotal;

        public ArrayList<ScoreItemVO> scoreItems;

        public ArrayList<TagVO> tags;

        /**
         * Builds the average score, counts, score items and tags. Both lists are always assigned
         * and are empty when their arrays are missing.
         */
        public static CommentInfoVO buildFromJson(JSONObject jsonData) {

            CommentInfoVO result = new CommentInfoVO();
            result.averageScore = jsonData.optDouble("averageScore");
            result.commentStudentNum = jsonData.optInt("commentStudentNum");
            result.commentTotal = jsonData.optInt("commentTotal");

            JSONArray scoreItemJsonArray = jsonData.optJSONArray("scoreItemList");
            result.scoreItems = new ArrayList<>();
            // The null test sits inside the loop condition, so a missing "scoreItemList" stops the
            // loop before it starts. Each present element must be an object, because
            // ScoreItemVO.buildFromJson does not accept null.
            for(int i=0 ; scoreItemJsonArray!=null && i<scoreItemJsonArray.length() ; i++) {
                JSONObject scoreItemJson = scoreItemJsonArray.optJSONObject(i);
                ScoreItemVO scoreItemVo = ScoreItemVO.buildFromJson(scoreItemJson);
                result.scoreItems.add(scoreItemVo);
            }

            result.tags = new ArrayList<>();
            JSONArray tagJsonArray = jsonData.optJSONArray("tagList");
            // Same null-in-condition pattern for "tagList", with each element passed to
            // TagVO.buildFromJson.
            for(int i=0 ; tagJsonArray!=null && i<tagJsonArray.length() ; i++) {
                JSONObject tagJson = tagJsonArray.optJSONObject(i);
                TagVO tagVo = TagVO.buildFromJson(tagJson);
                result.tags.add(tagVo);
            }

            return result;

        }

        public static class ScoreItemVO extends BaseVO {

            public int itemId;

            public String itemName;

            /**
             * NaN when "score" is missing, as with other optDouble reads here.
             */
            public double score;

            public String scoreDesc;

            public static ScoreItemVO buildFromJson(JSONObject jsonData) {

                ScoreItemVO result = new ScoreItemVO();

                result.itemId = jsonData.optInt("itemId");
                result.itemName = jsonData.optString("itemName");
                result.score = jsonData.optDouble("score");
                result.scoreDesc = jsonData.optString("scoreDesc");

                return result;

            }

        }

        /**
         * Also used for the tag lists of TeacherDynamicVO and TeacherDynamicNewVO, so a change to
         * its keys affects all three parsers.
         */
        public static class TagVO extends BaseVO {

            public int tagID;

            public String tagName;

            public int tagCount;

            /**
             * jsonData must be non-null. Missing tagID or tagCount become 0, and a missing tagName
             * becomes "".
             */
            public static TagVO buildFromJson(JSONObject jsonData) {

                TagVO result = new TagVO();
                result.tagID = jsonData.optInt("tagID");
                result.tagName = jsonData.optString("tagName");
                result.tagCount = jsonData.optInt("tagCount");

                return result;

            }

        }

    }

    /**
     * A single teacher post ("thread") with its tags, picture URLs and counts. teacherName and
     * teacherheadPic are not read by buildFromJson.
     */
    public static class TeacherDynamicVO extends BaseVO {

        public long threadID;

        public int tagID;

        public long contactID;

        public String userHeadPic;

        public String callName;

        public String userName;	// 发表这条动态的用户昵称

        public ArrayList<CommentInfoVO.TagVO> tags;

        public String threadDate;

        public String threadTime;

        public String content;  // 正文

        public ArrayList<String> pics;  // 动态图片链接列表

        public int upCount;   // 赞数

        public int commentCount;  // 评论数

        public int isUped;  // 当前登录用户是否赞过

        /**
         * buildFromJson does not read this flag, so it starts false on every built instance.
         */
        public boolean isUpChanged; // 是否在赞的动作上有改变

        public String teacherName;

        public String teacherheadPic;

        public String school;   // 学校

        public String grade;    // 年级

        /**
         * jsonData must be non-null. pics and tags are always assigned and are empty when
         * "picList" or "tagList" is missing.
         */
        public static TeacherDynamicVO buildFromJson(JSONObject jsonData) {

            TeacherDynamicVO result = new TeacherDynamicVO();

            result.threadID = jsonData.optLong("threadID");
            result.tagID = jsonData.optInt("tagID");
            result.contactID = jsonData.optLong("contactID");
            result.userHeadPic = jsonData.optString("userHeadPic");
            result.callName = jsonData.optString("callName");
            result.userName = jsonData.optString("userName");
            result.threadDate = jsonData.optString("threadDate");
            result.threadTime = jsonData.optString("threadTime");
            result.content = jsonData.optString("content");

            result.pics = new ArrayList<>();
            JSONArray picListJsonArray = jsonData.optJSONArray("picList");
            // Picture entries are plain strings read with optString, not PicVO objects as in
            // TeacherDetailVO.pics.
            if(picListJsonArray!=null) {
                for(int i=0 ; i<picListJsonArray.length() ; i++) {
                    String pic = picListJsonArray.optString(i);
                    result.pics.add(pic);
                }
            }

            result.tags = new ArrayList<>();
            JSONArray tagListJsonArray = jsonData.optJSONArray("tagList");
            if(tagListJsonArray!=null) {
                for(int i=0 ; i<tagListJsonArray.length() ; i++) {
                    JSONObject tagItemJson = tagListJsonArray.optJSONObject(i);
                    CommentInfoVO.TagVO t = CommentInfoVO.TagVO.buildFromJson(tagItemJson);
                    result.tags.add(t);
                }
            }

            result.upCount = jsonData.optInt("upCount");
            result.commentCount = jsonData.optInt("commentCount");
            result.isUped = jsonData.optInt("isUped");
            result.school = jsonData.optString("school");
            result.grade = jsonData.optString("grade");

            return result;
        }

    }

    /**
     * Banner section: counts, price, permission flags and hint texts, plus a list of banners.
     */
    public static class BannerInfoVO extends BaseVO {

        public int bannerCount;  // 挂着的锦旗已达到x个

        public String bannerText;  // 达到“***” 称号

        public int isCanSend;  // isCanSend 1：可以发锦旗 ，0：已经发过锦旗，

        /**
         * optDouble gives NaN when "price" is missing.
         */
        public double price;   // 每个锦旗的价格

        public String bannerMessage;   // 说合你家老师说的很对，给个锦旗表扬一下吧！

        public String btnHintText;  // “挂上了才知道有多赞”，优先显示

        public int isAuthen;  // 1 进入锦旗有几个按钮，还要判断是家长是否认证通过

        public String authenHintText;  // 请先完成家长认证才能送出锦旗，优先显示

        public String authenLink;  // 认证链接，家长认证说明地址

        public ArrayList<SilkFlagVO> banners;

        /**
         * jsonData must be non-null. banners is always assigned; each "bannerList" element is
         * passed to SilkFlagVO.buildFromJson, not to the nested BannerVO.
         */
        public static BannerInfoVO buildFromJson(JSONObject jsonData) {

            BannerInfoVO result = new BannerInfoVO();
            result.bannerCount = jsonData.optInt("bannerCount");
            result.bannerText = jsonData.optString("bannerText");
            result.isCanSend = jsonData.optInt("isCanSend");
            result.price = jsonData.optDouble("price");
            result.bannerMessage = jsonData.optString("bannerMessage");
            result.btnHintText = jsonData.optString("btnHintText");
            result.isAuthen = jsonData.optInt("isAuthen");
            result.authenHintText = jsonData.optString("authenHintText");
            result.authenLink = jsonData.optString("authenLink");

            result.banners = new ArrayList<>();
            JSONArray bannerListJsonArray = jsonData.optJSONArray("bannerList");
            if(bannerListJsonArray!=null) {
                for(int i=0 ; i<bannerListJsonArray.length() ; i++) {
                    JSONObject bannerListItemJson = bannerListJsonArray.optJSONObject(i);
                    SilkFlagVO b = SilkFlagVO.buildFromJson(bannerListItemJson);
                    result.banners.add(b);
                }
            }

            return result;

        }

        public static class BannerVO extends BaseVO {

            public long studentID;

            public String studentHeadPic;

            public String school;

            public String grade;

            /**
             * Read with an explicit default of 0, so a missing key gives 0.0 rather than NaN; the
             * same holds for RecommendStudentVO.finishCourseCount.
             */
            public double finishCourseCount;  // 0 完成了多少节课

            public String studentName;

            public String content;

            public static BannerVO buildFromJson(JSONObject jsonData) {

                BannerVO result = new BannerVO();

                result.studentID = jsonData.optLong("studentID");
                result.studentHeadPic = jsonData.optString("studentHeadPic");
                result.school = jsonData.optString("school");
                result.grade = jsonData.optString("grade");
                // With no "finishCourseCount" key the result is 0.0; with 12 it is 12.0.
                result.finishCourseCount = jsonData.optDouble("finishCourseCount", 0);
                result.studentName = jsonData.optString("studentName");
                result.content = jsonData.optString("content");

                return result;

            }

        }

    }

    /**
     * Recommendation section: count, display texts, permission flags and the list of recommending
     * students.
     */
    public static class RecommendInfoVO extends BaseVO {

        public int recommendCount;

        public String recommendCountText;  //  已“***” 点赞

        public String recommendMessage;   // 快来认识我的学生吧！

        public int isCanRecommend;  // isCanRecommend 1 ：可以点赞 ，0：已经点过赞，

        public String btnHintText;  // “点赞只有你了”，优先显示

        public int isAuthen;  // 1 进入锦旗有几个按钮，还要判断是家长是否认证通过

        public String authenHintText;  // 请先完成家长认证才能点赞，优先显示

        public String authenLink;  // 认证链接，家长认证说明地址

        public ArrayList<RecommendStudentVO> recommendStudents;

        /**
         * jsonData must be non-null. recommendStudents is always assigned and is empty when
         * "recommendStudentList" is missing.
         */
        public static RecommendInfoVO buildFromJson(JSONObject jsonData) {

            RecommendInfoVO result = new RecommendInfoVO();
            result.recommendCount = jsonData.optInt("recommendCount");
            result.recommendCountText = jsonData.optString("recommendCountText");
            result.recommendMessage = jsonData.optString("recommendMessage");
            result.isCanRecommend = jsonData.optInt("isCanRecommend");
            result.btnHintText = jsonData.optString("btnHintText");
            result.isAuthen = jsonData.optInt("isAuthen");
            result.authenHintText = jsonData.optString("authenHintText");
            result.authenLink = jsonData.optString("authenLink");

            result.recommendStudents = new ArrayList<>();
            JSONArray recommendStudentListJsonArray = jsonData.optJSONArray("recommendStudentList");
            if(recommendStudentListJsonArray!=null) {
                for(int i=0 ; i<recommendStudentListJsonArray.length() ; i++) {
                    JSONObject recommendStudentJson = recommendStudentListJsonArray.optJSONObject(i);
                    RecommendStudentVO r = RecommendStudentVO.buildFromJson(recommendStudentJson);
                    result.recommendStudents.add(r);
                }
            }

            return result;

        }

        /**
         * One recommending student. gradeName is read from "gradeName", while the other student
         * types in this class read "grade".
         */
        public static class RecommendStudentVO extends BaseVO {

            public long studentID;

            public String studentName;

            public String studentHeadPic;

            public String gradeName;

            public String school;

            public double finishCourseCount;  // 0 完成了多少节课

            public String phone;

            public int showChatIcon;

            public int showPhoneIcon;

            public String recommendContent;

            public static RecommendStudentVO buildFromJson(JSONObject jsonData) {

                RecommendStudentVO result = new RecommendStudentVO();
                result.studentID = jsonData.optLong("studentID");
                result.studentName = jsonData.optString("studentName");
                result.studentHeadPic = jsonData.optString("studentHeadPic");
                result.gradeName = jsonData.optString("gradeName");
                result.school = jsonData.optString("school");
                // The explicit default makes a missing key 0.0 instead of NaN.
                result.finishCourseCount = jsonData.optDouble("finishCourseCount", 0);
                result.phone = jsonData.optString("phone");
                result.showChatIcon = jsonData.optInt("showChatIcon");
                result.showPhoneIcon = jsonData.optInt("showPhoneIcon");
                result.recommendContent = jsonData.optString("recommendContent");

                return result;

            }

        }

    }

    /**
     * Group section: groupCount comes straight from the payload and is not derived from the size
     * of groups, so the two can differ.
     */
    public static class GroupInfoVO extends BaseVO {

        public int groupCount;

        public ArrayList<GroupVO> groups;

        public static GroupInfoVO buildFromJson(JSONObject jsonData) {
            GroupInfoVO result = new GroupInfoVO();

            result.groupCount = jsonData.optInt("groupCount");
            result.groups = new ArrayList<>();
            JSONArray groupJsonArray = jsonData.optJSONArray("groupList");
            // Null-in-condition loop: a missing "groupList" leaves groups empty.
            for(int i=0 ; groupJsonArray!=null && i<groupJsonArray.length() ; i++) {
                JSONObject groupItemJson = groupJsonArray.optJSONObject(i);
                GroupVO g = GroupVO.buildFromJson(groupItemJson);
                result.groups.add(g);
            }

            return result;

        }

        public static class GroupVO extends BaseVO {

            public int groupID;

            /**
             * Filled from the key "hxGroupid" with a lowercase h, not from a key matching the
             * field name.
             */
            public String HxGroupid;  // 环信群聊id

            public String groupHeadPic;

            public String groupName;

            public int messageCount;  // 消息数量

            public int userCount;  // 群聊的人

            public int isGroupUser;  // 是否是群里面的人

            /**
             * jsonData must be non-null. Missing ints become 0 and missing strings become "".
             */
            public static GroupVO buildFromJson(JSONObject jsonData) {
                GroupVO result = new GroupVO();

                result.groupID = jsonData.optInt("groupID");
                result.HxGroupid = jsonData.optString("hxGroupid");
                result.groupHeadPic = jsonData.optString("groupHeadPic");
                result.groupName = jsonData.optString("groupName");
                result.messageCount = jsonData.optInt("messageCount");
                result.userCount = jsonData.optInt("userCount");
                result.isGroupUser = jsonData.optInt("isGroupUser");

                return result;
            }
        }

    }

    /**
     * Combined comment-and-post section: totals, one post with its replies and likers, and a list
     * of course comments.
     */
    public static class TeacherDynamicAndCommentVO extends BaseVO {

        public int commentTotal;

        public int isShowThreadInfo;

        /**
         * A String here, read with optString, whereas CommentInfoVO.commentStudentNum is an int.
         */
        public String commentStudentNum;

        public TeacherDynamicNewVO teacherDynamicVO;

        public ArrayList<CourseCommentVO> courseCommentVOs;

        /**
         * jsonData must be non-null and must contain a "threadInfo" object, because
         * TeacherDynamicNewVO.buildFromJson dereferences its argument.
         */
        public static TeacherDynamicAndCommentVO buildFromJson(JSONObject jsonData) {

            TeacherDynamicAndCommentVO result = new TeacherDynamicAndCommentVO();

            result.commentTotal = jsonData.optInt("commentTotal");
            result.isShowThreadInfo = jsonData.optInt("isShowThreadInfo");
            result.commentStudentNum = jsonData.optString("commentStudentNum");

            // optJSONObject returns null when "threadInfo" is missing or is not an object, and
            // that null would reach the builder.
            result.teacherDynamicVO = TeacherDynamicNewVO.buildFromJson(jsonData.optJSONObject("threadInfo"));

            result.courseCommentVOs = new ArrayList<>();

            JSONArray jsonArray = jsonData.optJSONArray("courseCommentList");
            // A missing "courseCommentList" leaves courseCommentVOs empty. Present elements must
            // be objects for CourseCommentVO.buildFromJson.
            if (jsonArray != null){
                for (int i = 0 ; i < jsonArray.length() ; i++){
                    JSONObject json = jsonArray.optJSONObject(i);
                    result.courseCommentVOs.add(CourseCommentVO.buildFromJson(json));
                }
            }

            return result;

        }

        public static class CourseCommentVO extends BaseVO {

            public double studentScore; //课程综合评分

            /**
             * Read with optInt, so IDs above the int range do not fit here, unlike the long
             * studentID fields elsewhere.
             */
            public int studentID;

            public String studentHeadPic;

            public String studentName;

            public ArrayList<String> tags;  //课程评价标签列表

            public String studentCommentContent;

            public String studentCommentAppendContent;

            public String teacherCommentContent;

            /**
             * jsonData must be non-null. tags is always assigned and holds the "tagList" entries
             * as strings, not TagVO objects.
             */
            public static CourseCommentVO buildFromJson(JSONObject jsonData){

                CourseCommentVO result = new CourseCommentVO();

                result.studentScore = jsonData.optDouble("studentScore");

                result.studentID = jsonData.optInt("studentID");

                result.studentHeadPic = jsonData.optString("studentHeadPic");

                result.studentName = jsonData.optString("studentName");

                result.studentCommentContent = jsonData.optString("studentCommentContent");

                result.studentCommentAppendContent = jsonData.optString("studentCommentAppendContent");

                result.teacherCommentContent = jsonData.optString("teacherCommentContent");

                result.tags = new ArrayList<>();
                JSONArray tagListArray = jsonData.optJSONArray("tagList");
                if (tagListArray != null){
                    for (int i = 0 ; i < tagListArray.length() ; i++){
                        result.tags.add(tagListArray.optString(i));
                    }
                }

                return result;
            }

        }

        /**
         * Like TeacherDynamicVO, plus threadTitle, lineCount, a reply list and a liker list.
         */
        public static class TeacherDynamicNewVO extends BaseVO {

            public long threadID;

            public int tagID;

            public long contactID;

            public String userHeadPic;

            public String callName;

            public String userName;	// 发表这条动态的用户昵称

            public ArrayList<CommentInfoVO.TagVO> tags;

            public String threadDate;

            public String threadTitle;

            public String threadTime;

            public String content;  // 正文

            public ArrayList<String> pics;  // 动态图片链接列表

            public int upCount;   // 赞数

            public int commentCount;  // 评论数

            public int isUped;  // 当前登录用户是否赞过

            public boolean isUpChanged; // 是否在赞的动作上有改变

            public String teacherName;

            public String teacherheadPic;

            public String school;   // 学校

            public String grade;    // 年级

            /**
             * buildFromJson does not read this field, so it stays 0 on built instances.
             */
            public int lineCount;

            public ArrayList<CommentVO> commentVOs; //评论列表

            public ArrayList<UpUserVO> upUserList;  //赞过用户列表

            /**
             * jsonData must be non-null. pics, tags and commentVOs are always assigned, and
             * upUserList is as well; each is empty when its array is missing.
             */
            public static TeacherDynamicNewVO buildFromJson(JSONObject jsonData) {

                TeacherDynamicNewVO result = new TeacherDynamicNewVO();

                result.threadID = jsonData.optLong("threadID");
                result.tagID = jsonData.optInt("tagID");
                result.contactID = jsonData.optLong("contactID");
                result.userHeadPic = jsonData.optString("userHeadPic");
                result.callName = jsonData.optString("callName");
                result.userName = jsonData.optString("userName");
                result.threadDate = jsonData.optString("threadDate");
                result.threadTime = jsonData.optString("threadTime");
                result.threadTitle = jsonData.optString("threadTitle");
                result.content = jsonData.optString("content");

                result.pics = new ArrayList<>();
                JSONArray picListJsonArray = jsonData.optJSONArray("picList");
                if(picListJsonArray!=null) {
                    for(int i=0 ; i<picListJsonArray.length() ; i++) {
                        String pic = picListJsonArray.optString(i);
                        result.pics.add(pic);
                    }
                }

                result.tags = new ArrayList<>();
                JSONArray tagListJsonArray = jsonData.optJSONArray("tagList");
                if(tagListJsonArray!=null) {
                    for(int i=0 ; i<tagListJsonArray.length() ; i++) {
                        JSONObject tagItemJson = tagListJsonArray.optJSONObject(i);
                        CommentInfoVO.TagVO t = CommentInfoVO.TagVO.buildFromJson(tagItemJson);
                        result.tags.add(t);
                    }
                }

                result.commentVOs = new ArrayList<>();
                // The tagListJsonArray variable is reused for "commentList" and then "upUserList".
                // Each reuse reassigns it before the null check, so no earlier array leaks
                // through.
                tagListJsonArray = jsonData.optJSONArray("commentList");
                if (tagListJsonArray != null){
                    for (int i = 0 ; i < tagListJsonArray.length(); i++){
                        // Each element must be an object, because CommentVO.buildFromJson
                        // dereferences its argument.
                        result.commentVOs.add(CommentVO.buildFromJson(tagListJsonArray.optJSONObject(i)));
                    }
                }

                tagListJsonArray = jsonData.optJSONArray("upUserList");
                result.upUserList = new ArrayList<>();
                if(tagListJsonArray!=null) {
                    StringBuilder nameBuilder = new StringBuilder();
                    for(int i=0 ; i<tagListJsonArray.length() ; i++) {
                        // Each liker is built by UpUserVO.buildFromJson from optJSONObject(i).
                        result.upUserList.add(UpUserVO.buildFromJson(tagListJsonArray.optJSONObject(i)));
                    }
                }

                result.upCount = jsonData.optInt("upCount");
                result.commentCount = jsonData.optInt("commentCount");
                result.isUped = jsonData.optInt("isUped");
                result.school = jsonData.optString("school");
                result.grade = jsonData.optString("grade");

                return result;
            }

            /**
             * A single reply under a post, including quote information and who replied to whom.
             */
            public static class CommentVO extends BaseVO {

                public int commentID;

                public String userName;

                public String commentText;

                public int haveQuoteComment;

                public String quoteCommentUserName;

                public int userType; // 用户类型 1 家长 2 老师 3 学生 4 机构 9系统

                public int replyType; // 回复类型 1 家长回复老师 2 老师回复家长

                public long contactId; // 动态用户id 或 学生id

                /**
                 * jsonObject must be non-null. userId and replyUserId are set here although their
                 * fields are declared after this method; declaration order does not matter in
                 * Java.
                 */
                public static CommentVO buildFromJson(JSONObject jsonObject){

                    CommentVO result = new CommentVO();

                    result.commentID = jsonObject.optInt("commentID");

                    result.userName = jsonObject.optString("userName");

                    result.commentText = jsonObject.optString("commentText");

                    result.haveQuoteComment = jsonObject.optInt("haveQuoteComment");

                    result.quoteCommentUserName = jsonObject.optString("quoteCommentUserName");

                    result.userType = jsonObject.optInt("userType");

                    result.replyType = jsonObject.optInt("replyType");

                    // The JSON key is "contactID" with capital ID, while the field is named
                    // contactId.
                    result.contactId = jsonObject.optLong("contactID");

                    result.userId = jsonObject.optLong("userId");

                    result.replyUserId = jsonObject.optLong("replyUserId");

                    return result;
                }

                /**
                 * Filled from "userId" with optLong, so it is 0 when the key is missing.
                 */
                public long userId;

                // 被回复的用户id
                public long replyUserId;
            }

        }

    }

    /**
     * Comment and post lists for this screen, built from two sibling objects, "commentInfo" and
     * "threadInfo", that are each optional.
     */
    public static class CommentDynamicVO_V411 extends BaseVO {

        public int isHaveComment;

        public int threadCount;

        public ArrayList<TeacherDetailCommentListVO.TagVO> tagVos;

        public ArrayList<TeacherDetailCommentListVO.CommentVO> commentVOs;

        public ArrayList<DynamicVO> dynamicVOs;

        /**
         * jsonData must be non-null. If either sub-object is missing, its counters stay 0 and its
         * lists stay empty.
         */
        public static CommentDynamicVO_V411 buildFromJson(JSONObject jsonData) {

            CommentDynamicVO_V411 result = new CommentDynamicVO_V411();

            // All three lists are created before any lookup, so they are non-null even when both
            // sub-objects are missing.
            result.tagVos = new ArrayList<>();

            result.commentVOs = new ArrayList<>();

            result.dynamicVOs = new ArrayList<>();

            // Here "commentInfo" holds isHaveComment, "tagList" and "courseCommentList", a
            // different shape from the "commentInfo" read by buildFromJsonCourseAndGeneral.
            JSONObject jsonObject = jsonData.optJSONObject("commentInfo");

            if (jsonObject != null){
                result.isHaveComment = jsonObject.optInt("isHaveComment");

                JSONArray jsonArray = jsonObject.optJSONArray("tagList");

                for (int i=0; jsonArray != null && i< jsonArray.length();i++){
                    JSONObject item = jsonArray.optJSONObject(i);
                    // These tags and the comments below come from TeacherDetailCommentListVO's
                    // nested types, not from CommentInfoVO.TagVO or CourseCommentVO in this class.
                    result.tagVos.add(TeacherDetailCommentListVO.TagVO.buildFromJson(item));
                }

                JSONArray commentList = jsonObject.optJSONArray("courseCommentList");
                for (int i=0 ; commentList != null && i<commentList.length() ; i++){
                    JSONObject item = commentList.optJSONObject(i);
                    result.commentVOs.add(TeacherDetailCommentListVO.CommentVO.buildFromJson(item));
                }
            }

            // The jsonObject variable is reused for "threadInfo"; the null check below protects
            // threadCount and dynamicVOs separately from the comment branch.
            jsonObject = jsonData.optJSONObject("threadInfo");

            if (jsonObject != null){
                result.threadCount = jsonObject.optInt("threadCount");

                JSONArray jsonArray = jsonObject.optJSONArray("threadList");

                for (int i = 0; jsonArray != null && i<jsonArray.length(); i++){
                    JSONObject item = jsonArray.optJSONObject(i);
                    // Each "threadList" element is passed to DynamicVO.buildFromJsonObject, a
                    // builder whose name differs from the buildFromJson used elsewhere.
                    result.dynamicVOs.add(DynamicVO.buildFromJsonObject(item));
                }

            }



            // The result is never null; missing sections leave only zero counters and empty lists.
            return result;
        }

    }

}
