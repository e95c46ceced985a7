/*
 * Parses a custom chat message from JSON into one flat set of public fields, and the resolved
 * message type decides which fields get read. buildFromJson first settles the type from the newest
 * versioned key present. It then fills one of five branches: reply link, greeting card, sent red
 * packet, received red packet, or a general card with title, content, button, viewers and action
 * data. The nested ActionData, RedPacketGet and Scholarship builders each parse one sub-object for
 * those branches. The String constructor runs buildFromJson and copies the result into itself with
 * copyFrom. In the general branch, content can be swapped for per-user text by comparing entries
 * with the logged-in user's ID from MyApplication.
 */
package com.galravo.enjoystudy.vo;

import android.os.Bundle;
import android.text.TextUtils;

import com.galravo.enjoystudy.base.MyApplication;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatUtils;

public class MsgSelfDefineVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    /**
     * 消息类型 1 纯文本 2 图文组合 3 名片 4 自定义 5 课表类型（微课）
     */
    public int type;

    /**
     * Read only in the general branch; every other branch leaves it 0.
     */
    public int scene;

    public String remark;
    /**
     * Width and height come from widthV4 and heightV4, only in the general branch, and are 0 when
     * absent.
     */
    public int width;
    public int height;

    /**
     * 跳转类型 1 群组 2 课程，3 课表 4 个人 5 订单
     */
    public int typeGo;

    /**
     * 对于课表是0=上午 1=下午 2=晚上 3=全天<br>
     * 对于个人是角色 1=学生 2=老师 0=游客 <br>
     * 对于课程，0没有分享id 1有分享id
     */
    public int paremGo;

    // 标题
    public String title;
    public String titleRight;
    // 内容
    public String content;
    // 图片
    public String pictureUrl;
    // 按钮名
    public String buttonText;
    // 日期
    public String dateFormat;

    public String linkUrl;

    /**
     * Set only for reply messages, where it holds the linked userId as a decimal string, for
     * example "0" when the key is absent.
     */
    public String param;
    // 跳转id
    public long id;
    /**
     * Set only when a type 12 message is stored as type 6; it then holds 12, so the red packet can
     * still be told apart from other type 6 messages.
     */
    public int subType;

    public ActionData actionData;
    public boolean hasButton;
    public boolean checkMessage;
    public boolean checkButton;
    public long messageViewer;
    /**
     * Stays null unless the JSON carries a non-empty messageViewers array; each element is read
     * with optLong, so a non-numeric entry becomes 0.
     */
    public long[] messageViewers;
    public long buttonViewer;

    public String messageNo;
    public int dynamicType;
    public CardVO cardVO;
    public boolean isPushMessage;
    public boolean isAddClientParam;

    /**
     * Result of ChatUtils.hasDefinedHandler for the resolved type; it is computed again after a
     * red packet's type is rewritten.
     */
    public boolean isSupportDifinedType;

    /**
     * Set true only when the contactIds or contents check matches the logged-in user; a
     * userContent match changes content but leaves this false.
     */
    public boolean isOperateToSelf;
    public RedPacketGet redPacketGet;

    public Scholarship scholarShip;
    /**
     * 图文组合类型
     */
    public final static int TYPE_DIFINED_IMG_TXT = 2;

    /**
     * 页面中提取内容
     */
    public final static int TYPE_DIFINED_TXT = 1;

    /**
     * 名片的类型
     */
    public final static int TYPE_DIFINED_VISITING_CARD = 3;
    /**
     * 点击事件的类型
     */
    public final static String TYPE_GO_CLASS_COURSE_T7008 = "t7008";
    // 跳转的类型
    /**
     * 跳转类型：课程
     */
    public final static int TYPE_SUB_COURSE = 2;
    /**
     * 群
     */
    public final static int TYPE_SUB_GROUP = 1;

    /**
     * 跳转类型，个人
     */
    public final static int TYPE_SUB_PERSION = 4;
    /**
     * 跳转类型：课表
     */
    public final static int TYPE_SUB_CLASS_COURSE = 3;

    /**
     * 跳转工作邀请
     */
    public final static int TYPE_GO_COURSE_DETAIL_JOB = 4;

    /**
     * 跳转到随堂作业
     */
    public final static int TYPE_GO_COURSE_DETAIL_HANDLEOUT = 5;

    /**
     * 发送优惠券
     */
    public static final int TYPE_DIFINED_DISCOUNT_PAPER = 6;
    /**
     * 订单跳转
     */
    public final static int TYPE_SUB_ORDER = 5;

    /**
     * 关系变更
     */
    public final static String TYPE_STUDENT_ACCOUNT_UPDATE = "t11";

    /**
     * 课表变更通知
     */
    public final static String TYPE_CLASS_COURSE_ALTER = "t31";
    /**
     * 请对上课老师评分 老师已上全部课程后
     */
    public final static String TYPE_COMMENT_TEACHER_OVER = "t24";

    /**
     * 帖子被关注
     */
    public final static String TYPE_ATTENTION_CRAZY_FIND = "t40";
    /**
     * 帖子被回复
     */
    public final static String TYPE_REPLY_CRAZU_FIND = "t41";

    /**
     * 申请加入公会
     */
    public static final String TYPE_ADD_GOURD_REQUEST = "t50";
    /**
     * 公会审核通过
     */
    public static final String TYPE_ADD_GOURD_PASS = "t51";

    // 回复内容的类型
    public static final int TYPE_DIFINED_REPLY = 7;
    /**
     * 微课jumpCode
     */

    public static final int TYPE_DIFINED_GROUP_INFO = 5;

    /**
     * 问候信息(暂时采用文本，显示昵称)的类型
     */
    public static final int TYPE_DIFINED_GREETING_CARD = 11;

    /**
     * 合作招募红包1 -- 发出去的红包
     */
    public static final int TYPE_DIFINED_RED_PACKET = 12;

    /**
     * 合作招募红包2 -- 领取红包后的人返回消息
     */
    public static final int TYPE_DIFINED_RED_PACKET_GET = 13;

    public MsgSelfDefineVO() {
    }

    /**
     * A null or empty string leaves every field at its default. Malformed JSON is caught and
     * printed, which also leaves the defaults. Otherwise the parsed instance's fields are copied
     * into this one.
     */
    public MsgSelfDefineVO(String json) {

        if (!TextUtils.isEmpty(json)) {
            try {
                copyFrom(buildFromJson(new JSONObject(json)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shallow copy: arrays and nested objects such as actionData, messageViewers, cardVO,
     * redPacketGet and scholarShip are shared by reference with other and are not duplicated.
     */
    private void copyFrom(MsgSelfDefineVO other) {
        if (other == null) {
            return;
        }
        type = other.type;
        scene = other.scene;
        remark = other.remark;
        width = other.width;
        height = other.height;
        typeGo = other.typeGo;
        paremGo = other.paremGo;
        title = other.title;
        titleRight = other.titleRight;
        content = other.content;
        pictureUrl = other.pictureUrl;
        buttonText = other.buttonText;
        dateFormat = other.dateFormat;
        linkUrl = other.linkUrl;
        param = other.param;
        id = other.id;
        subType = other.subType;
        actionData = other.actionData;
        hasButton = other.hasButton;
        checkMessage = other.checkMessage;
        checkButton = other.checkButton;
        messageViewer = other.messageViewer;
        messageViewers = other.messageViewers;
        buttonViewer = other.buttonViewer;
        messageNo = other.messageNo;
        dynamicType = other.dynamicType;
        cardVO = other.cardVO;
        isPushMessage = other.isPushMessage;
        isAddClientParam = other.isAddClientParam;
        isSupportDifinedType = other.isSupportDifinedType;
        isOperateToSelf = other.isOperateToSelf;
        redPacketGet = other.redPacketGet;
        scholarShip = other.scholarShip;
    }

    /**
     * Click target of a message: an action type, target ID, link and a Bundle of extra string
     * parameters.
     */
    public static class ActionData {

        public String type;
        public String dataId;
        public String extend;
        public String linkUrl;
        public boolean addClientParam;
        public int subType;
        public Bundle param;
        public long userId;

        /**
         * Returns null for a null object. A newer key wins over an older one only when it is
         * non-empty: typeV4 over type, linkUrl over url. Every value under the param object is
         * stored as a string through optString, so {"a":1} puts a="1" in the Bundle. param stays
         * null when there is no param object.
         */
        public static ActionData buildFromJson(JSONObject objectData) {
            ActionData actionData = null;
            if (objectData == null) {
                actionData = null;
            } else {
                actionData = new ActionData();
                actionData.type = objectData.optString("typeV4");
                if (TextUtils.isEmpty(actionData.type)) {
                    actionData.type = objectData.optString("type");
                }
                actionData.subType = objectData.optInt("subType");
                actionData.dataId = objectData.optString("dataId");
                actionData.linkUrl = objectData.optString("linkUrl");
                if (TextUtils.isEmpty(actionData.linkUrl)) {
                    actionData.linkUrl = objectData.optString("url");
                }
                actionData.extend = objectData.optString("extend");
                actionData.addClientParam = objectData.optBoolean("isAddClientParam");
                actionData.userId = objectData.optLong("userId", 0);
                JSONObject paramObject = objectData.optJSONObject("param");
                if (paramObject != null) {
                    Iterator<String> keysIterator = paramObject.keys();
                    if (actionData.param == null) {
                        actionData.param = new Bundle();
                    }
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next().toString();
                        actionData.param.putString(key, paramObject.optString(key));
                    }
                }

            }

            return actionData;
        }
    }

    /**
     * Returns null for null input, otherwise a new instance whose filled fields depend on the
     * resolved type.
     */
    public static MsgSelfDefineVO buildFromJson(JSONObject object) {
        MsgSelfDefineVO defineVO = null;
        if (object == null) {
            defineVO = null;
        } else {
            defineVO = new MsgSelfDefineVO();
            defineVO.isPushMessage = object.optBoolean("isPushMessage");
            // 优先取新版本的类型字段
            defineVO.type = object.optInt("typeV8", -1);
            if (defineVO.type == -1) {
                defineVO.type = object.optInt("typeV6", -1);
            }
            if (defineVO.type == -1) {
                defineVO.type = object.optInt("typeV5", -1);
            }
            if (defineVO.type == -1) {
                defineVO.type = object.optInt("typeV4", -1);
            }
            if (defineVO.type == -1) {
                defineVO.type = object.optInt("type");
            }
            // Type 8 is stored as the reply type 7, so both follow the reply branch below.
            if (defineVO.type == 8) {
                defineVO.type = 7;
            }
            // Computed before any branch fields are filled, so at this point the instance only has
            // type and isPushMessage set.
            defineVO.isSupportDifinedType = ChatUtils.hasDefinedHandler(defineVO);

            // Reply branch: the link fields come from the nested linkMessage object. typeGo
            // prefers typeV1 over type, with the same -1 fallback used for the message type.
            if (defineVO.type == TYPE_DIFINED_REPLY && object.has("linkMessage")) {
                JSONObject jump = object.optJSONObject("linkMessage");
                defineVO.isAddClientParam = jump.optBoolean("isAddClientParam");
                defineVO.pictureUrl = jump.optString("picUrl");
                defineVO.content = jump.optString("content");
                defineVO.title = jump.optString("title");
                defineVO.linkUrl = jump.optString("linkUrl");
                defineVO.id = jump.optLong("id");
                defineVO.param = jump.optLong("userId", 0) + "";
                defineVO.typeGo = jump.optInt("typeV1", -1);
                if (defineVO.typeGo == -1) {
                    defineVO.typeGo = jump.optInt("type");
                }
                defineVO.paremGo = jump.optInt("ct");
                defineVO.dynamicType = jump.optInt("userType");
                // messageNo takes the type of the actionData object, as the general branch also
                // ends up doing.
                if (object.has("actionData")) {
                    defineVO.messageNo = object.optJSONObject("actionData").optString("type");
                }
            } else if (defineVO.type == TYPE_DIFINED_GREETING_CARD && object.has("greetingCard")) {
                defineVO.cardVO = CardVO.buildFromChatJson(object.optJSONObject("greetingCard"));
            } else if (defineVO.type == TYPE_DIFINED_RED_PACKET) {
                defineVO.type = TYPE_DIFINED_DISCOUNT_PAPER;
                defineVO.subType = TYPE_DIFINED_RED_PACKET;
                defineVO.isSupportDifinedType = ChatUtils.hasDefinedHandler(defineVO);
                JSONObject red = object.optJSONObject("redEnvelope");
                // Without a redEnvelope object the text fields stay null and id stays 0.
                if (red != null) {
                    defineVO.content = red.optString("content");// 红包的标示
                    defineVO.title = red.optString("title");
                    defineVO.linkUrl = red.optString("linkUrl");
                    defineVO.id = red.optLong("packetId");
                }
            } else if (defineVO.type == TYPE_DIFINED_RED_PACKET_GET) {// 对方领取了红包
                // Received red packet: its receipt fields are read from the top-level message
                // object, not from a nested one.
                defineVO.redPacketGet = RedPacketGet.buildFromJson(object);

                defineVO.checkMessage = object.optBoolean("checkMessage");

                JSONArray jsonArray = object.optJSONArray("messageViewers");
                if (jsonArray != null && jsonArray.length() > 0) {
                    defineVO.messageViewers = new long[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        defineVO.messageViewers[i] = jsonArray.optLong(i);
                    }
                }
            } else {
                // This value is replaced further down by actionData's type.
                defineVO.messageNo = object.optString("messageNo");
                defineVO.scene = object.optInt("scene");

                // A versioned key wins only when it is non-empty, so an empty titleV4 or contentV4
                // falls back to the plain key.
                defineVO.title = object.optString("titleV4");
                if (TextUtils.isEmpty(defineVO.title)) {
                    defineVO.title = object.optString("title");
                }
                defineVO.titleRight = object.optString("titleRight");
                // 内容可能有替换的情况
                defineVO.content = object.optString("contentV4");
                if (TextUtils.isEmpty(defineVO.content)){
                    defineVO.content = object.optString("content");
                }
                defineVO.dateFormat = object.optString("dateFormat");
                defineVO.width = object.optInt("widthV4");
                defineVO.height = object.optInt("heightV4");
                // The per-user content swaps run only when a user is logged in with a known ID.
                // They run in this order: userContent, then contactContent, then contents, and a
                // later match overwrites an earlier one.
                if (MyApplication.getInstance().userInfo != null && MyApplication.getInstance().userInfo.userID != null) {
                    // 开关打开且当前用户匹配时，用userContent替换content
                    if (object.optBoolean("checkUserContent")) {
                        if (MyApplication.getInstance().userInfo.userID.equals(object.optString("userId"))) {
                            defineVO.content = object.optString("userContent");
                        }
                    }
                    // 开关打开且当前用户在contactIds中时，用contactContent替换content
                    if (object.optBoolean("checkContactContent")) {
                        JSONArray contactIds = object.optJSONArray("contactIds");
                        // Every ID is scanned without stopping, so a match at any position
                        // replaces content.
                        if (contactIds != null && contactIds.length() > 0) {
                            for (int i = 0; i < contactIds.length(); i++) {
                                if (MyApplication.getInstance().userInfo.userID.equals(contactIds.optString(i))) {
                                    defineVO.content = object.optString("contactContent");
                                    defineVO.isOperateToSelf = true;
                                }
                            }
                        }
                    }

                    // 开关打开时，用contents中当前用户对应的内容替换content
                    if (object.optBoolean("checkContents")) {
                        JSONArray contents = object.optJSONArray("contents");
                        if (contents != null && contents.length() > 0) {
                            for (int i = 0; i < contents.length(); i++) {
                                JSONObject contentRelaRight = contents.optJSONObject(i);
                                // The scan stops at the first entry that is not an object, and
                                // later entries are ignored even if they match the user.
                                if (contentRelaRight == null) {
                                    break;
                                }
                                if (MyApplication.getInstance().userInfo.userID.equals(contentRelaRight.optString("userId"))) {
                                    defineVO.content = contentRelaRight.optString("content");
                                    defineVO.isOperateToSelf = true;
                                }

                            }
                        }
                    }

                }
                // 图片是为了网络来新定义
                defineVO.pictureUrl = object.optString("pictureUrl");
                defineVO.remark = object.optString("remark");
                // 按钮新版本更改文字，为了兼容旧版本
                if (object.has("hasButtonV7")) {
                    defineVO.hasButton = object.optBoolean("hasButtonV7");
                } else {
                    if (object.has("hasButtonV6")) {
                        defineVO.hasButton = object.optBoolean("hasButtonV6");
                    } else if (object.has("hasButtonV5")) {
                        defineVO.hasButton = object.optBoolean("hasButtonV5");
                    } else if (object.has("hasButtonV4")) {
                        defineVO.hasButton = object.optBoolean("hasButtonV4");
                    } else {
                        defineVO.hasButton = object.optBoolean("hasButton");
                    }
                }
                // The button text falls back from buttonTextV5 to buttonTextV4 to buttonText only
                // when the string is empty.
                defineVO.buttonText = object.optString("buttonTextV5");
                if (TextUtils.isEmpty(defineVO.buttonText)) {
                    defineVO.buttonText = object.optString("buttonTextV4");
                }
                if (TextUtils.isEmpty(defineVO.buttonText)) {
                    defineVO.buttonText = object.optString("buttonText");
                }
                defineVO.checkMessage = object.optBoolean("checkMessage");
                defineVO.messageViewer = object.optLong("messageViewer");

                JSONArray jsonArray = object.optJSONArray("messageViewers");
                if (jsonArray != null && jsonArray.length() > 0) {
                    defineVO.messageViewers = new long[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        defineVO.messageViewers[i] = jsonArray.optLong(i);
                    }
                }
                defineVO.checkButton = object.optBoolean("checkButton");
                defineVO.buttonViewer = object.optLong("buttonViewer");
                // actionData is never null after this step: a missing or non-object actionData
                // yields an empty ActionData.
                JSONObject jsonData = object.optJSONObject("actionData");
                if (jsonData != null) {
                    defineVO.actionData = ActionData.buildFromJson(jsonData);
                } else {
                    defineVO.actionData = new ActionData();
                }
                // 消息id
                if (defineVO.actionData != null) {
                    defineVO.messageNo = defineVO.actionData.type;
                }
                // 奖学金的逻辑
                if (object.has("scholarship")) {
                    JSONObject scholarJsonObj = object.optJSONObject("scholarship");
                    if (scholarJsonObj != null) {
                        defineVO.scholarShip = Scholarship.buildFromJson(scholarJsonObj);
                    }
                }

            }
        }
        return defineVO;
    }

    /**
     * Receipt details for a claimed red packet; missing strings become empty and missing IDs
     * become 0.
     */
    public static class RedPacketGet {

        public String title;
        public String content1;
        public String content2;
        public String content3;
        public String sendName;
        public String linkText;
        public String linkUrl;
        public String receiveName;
        public long sendId;
        public long receiveId;
        public long packetId;

        /**
         * Returns null for null input; otherwise each field is read directly from the object
         * given.
         */
        public static RedPacketGet buildFromJson(JSONObject json) {
            RedPacketGet redPacketGet = null;
            if (json == null) {
                redPacketGet = null;
            } else {
                redPacketGet = new RedPacketGet();
                redPacketGet.content1 = json.optString("content1");
                redPacketGet.content2 = json.optString("content2");
                redPacketGet.content3 = json.optString("content3");
                redPacketGet.sendName = json.optString("sendName");
                redPacketGet.linkText = json.optString("linkText");
                redPacketGet.linkUrl = json.optString("linkUrl");
                redPacketGet.receiveName = json.optString("receiveName");
                redPacketGet.sendId = json.optLong("sendId");
                redPacketGet.receiveId = json.optLong("receiveId");
                redPacketGet.packetId = json.optLong("packetId");
            }
            return redPacketGet;
        }
    }

    /**
     * Coupon details attached to a general message; templateSendId is read from the key
     * templateSendID, and missing ints are 0.
     */
    public static class Scholarship {
        public String couponContent;
        public int templateSendId;
        public int amount;
        public int num;
        public String couponTitle;
        public String url;

        public static Scholarship buildFromJson(JSONObject scholarship) {
            Scholarship shipScholarship = null;
            if (scholarship == null) {
                shipScholarship = null;
            } else {
                shipScholarship = new Scholarship();
                shipScholarship.couponContent = scholarship.optString("couponContent");
                shipScholarship.amount = scholarship.optInt("amount");
                shipScholarship.num = scholarship.optInt("num");
                shipScholarship.templateSendId = scholarship.optInt("templateSendID");
                shipScholarship.couponTitle = scholarship.optString("couponTitle");
                shipScholarship.url = scholarship.optString("url");
            }
            return shipScholarship;
        }

    }
}
