/*
 * Maps a short group lookup result, an existence flag plus optional group details, between JSON
 * and objects. The outer methods handle "isExisted" and pass the "groupInfo" object to the nested
 * GroupInfoVO methods for parsing, serialising and copying. The JSON keys differ from the field
 * names in case: "groupID" fills groupId and "hxGroupid" fills hxGroupId, and both directions use
 * the JSON spelling.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBriefInfoVO extends BaseVO {
    /**
     * An int flag taken from "isExisted"; 0 when the key is missing.
     */
    public int isExisted;
    /**
     * Null when the JSON has no "groupInfo" object, since the nested parser returns null for null
     * input.
     */
    public GroupBriefInfoVO.GroupInfoVO groupInfo;

    /**
     * Returns null only for null input. Otherwise isExisted is always set, and groupInfo may be
     * null.
     */
    public static GroupBriefInfoVO buildFromJsonObject(JSONObject jsonObject) {
        GroupBriefInfoVO vo = null;
        if (jsonObject != null) {
            vo = new GroupBriefInfoVO();
            vo.isExisted = jsonObject.optInt("isExisted");
            vo.groupInfo = GroupBriefInfoVO.GroupInfoVO.buildFromJsonObject(jsonObject.optJSONObject("groupInfo"));
        }
        return vo;
    }

    /**
     * A null groupInfo makes the nested buildFromVO return null, which is then passed to put for
     * "groupInfo".
     */
    public static JSONObject buildFromVO(GroupBriefInfoVO vo) {
        JSONObject obj = null;
        if (vo != null) {
            obj = new JSONObject();
            try {
                obj.put("isExisted", vo.isExisted);
                obj.put("groupInfo", GroupBriefInfoVO.GroupInfoVO.buildFromVO(vo.groupInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * When the source has group details, the existing groupInfo object is reused and overwritten
     * rather than replaced, so anyone holding that object sees the new values. When the source has
     * none, groupInfo is set to null.
     */
    public void copyValue(GroupBriefInfoVO vo) {
        if (vo != null) {
            this.isExisted = vo.isExisted;
            if (vo.groupInfo != null) {
                // Creates the target only when missing, so the copy below always has an object to
                // write into.
                if (this.groupInfo == null) {
                    this.groupInfo = new GroupInfoVO();
                }
                this.groupInfo.copyValue(vo.groupInfo);
            } else {
                this.groupInfo = null;
            }
        }
    }

    /**
     * Group details as received from the server; the is* fields are int flags, not booleans.
     */
    public static class GroupInfoVO extends BaseVO {
        public int groupType;
        public long groupId;
        public String hxGroupId;
        public String groupName;
        public String groupHeadPic;
        public String qrcodePic;
        public int groupUserNum;
        public int isGroupUser;
        public int isGroupUpperLimit;
        public int isOtherRPGroupUser;

        /**
         * Returns null for null input; missing numeric keys give 0 and missing text keys give an
         * empty string.
         */
        public static GroupBriefInfoVO.GroupInfoVO buildFromJsonObject(JSONObject jsonObject) {
            GroupBriefInfoVO.GroupInfoVO vo = null;
            if (jsonObject != null) {
                vo = new GroupBriefInfoVO.GroupInfoVO();
                vo.groupType = jsonObject.optInt("groupType");
                // The key is "groupID" although the field is groupId; optLong keeps IDs larger
                // than the int range.
                vo.groupId = jsonObject.optLong("groupID");
                vo.hxGroupId = jsonObject.optString("hxGroupid");
                vo.groupName = jsonObject.optString("groupName");
                vo.groupHeadPic = jsonObject.optString("groupHeadPic");
                vo.qrcodePic = jsonObject.optString("qrcodePic");
                vo.groupUserNum = jsonObject.optInt("groupUserNum");
                vo.isGroupUser = jsonObject.optInt("isGroupUser");
                vo.isGroupUpperLimit = jsonObject.optInt("isGroupUpperLimit");
                vo.isOtherRPGroupUser = jsonObject.optInt("isOtherRPGroupUser");
            }
            return vo;
        }

        /**
         * Uses the same key spellings as the parser, so a parse followed by a build keeps every
         * field.
         */
        public static JSONObject buildFromVO(GroupBriefInfoVO.GroupInfoVO vo) {
            JSONObject obj = null;
            if (vo != null) {
                obj = new JSONObject();
                try {
                    obj.put("groupType", vo.groupType);
                    obj.put("groupID", vo.groupId);
                    obj.put("hxGroupid", vo.hxGroupId);
                    obj.put("groupName", vo.groupName);
                    obj.put("groupHeadPic", vo.groupHeadPic);
                    obj.put("qrcodePic", vo.qrcodePic);
                    obj.put("groupUserNum", vo.groupUserNum);
                    obj.put("isGroupUser", vo.isGroupUser);
                    obj.put("isGroupUpperLimit", vo.isGroupUpperLimit);
                    obj.put("isOtherRPGroupUser", vo.isOtherRPGroupUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return obj;
        }

        /**
         * A null source leaves every field unchanged.
         */
        public void copyValue(GroupBriefInfoVO.GroupInfoVO vo) {
            if (vo != null) {
                this.groupType = vo.groupType;
                this.groupId = vo.groupId;
                this.hxGroupId = vo.hxGroupId;
                this.groupName = vo.groupName;
                this.groupHeadPic = vo.groupHeadPic;
                this.qrcodePic = vo.qrcodePic;
                this.groupUserNum = vo.groupUserNum;
                this.isGroupUser = vo.isGroupUser;
                this.isGroupUpperLimit = vo.isGroupUpperLimit;
                this.isOtherRPGroupUser = vo.isOtherRPGroupUser;
            }
        }
    }
}
