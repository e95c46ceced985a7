/*
 * Converts a share payload between JSON and a DynamicShareVO that wraps one ShareInfoVO, and
 * copies it between instances. On output, buildFromVO asks ShareInfoVO.buildFromVO for the inner
 * object and stores it as JSON text. On input, buildFromJsonObject accepts either that text or a
 * nested object, so the output of buildFromVO reads back in. ShareInfoVO can also be turned into a
 * ShareVO through convert2ShareVO.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态分享VO
 */
public class DynamicShareVO extends BaseVO {


    public ShareInfoVO shareInfo;//分享信息

    /**
     * Returns null for a null object. A "shareInfo" held as an object or as its JSON text is parsed;
     * otherwise shareInfo is left null.
     */
    public static DynamicShareVO buildFromJsonObject(JSONObject obj) {
        DynamicShareVO ds = null;
        if (obj != null) {
            ds =  new DynamicShareVO();
            JSONObject shareInfoObj = obj.optJSONObject("shareInfo");
            // With a null default, a missing key gives null, so the parse below runs only when a
            // value exists and is not already an object; for {"shareInfo":"{\"title\":\"a\"}"} the
            // text is parsed, title becomes "a", and desc, pic and url become empty strings.
            String shareInfoStr = obj.optString("shareInfo", null);
            if (shareInfoObj == null && shareInfoStr != null) {
                try {
                    shareInfoObj = new JSONObject(shareInfoStr);
                } catch (JSONException e) {
                    // A malformed string is only logged; shareInfoObj stays null, so shareInfo
                    // ends up null rather than the call failing.
                    e.printStackTrace();
                }
            }
            ds.shareInfo = ShareInfoVO.buildFromJsonObject(shareInfoObj);
        }
        return ds;
        
    }
    
    public static JSONObject buildFromVO(DynamicShareVO ds) {
        JSONObject shareObj = null;
        if (ds != null) {
            shareObj = new JSONObject();
            try {
                JSONObject shareInfoObj = null;
                if (ds.shareInfo != null) {
                    shareInfoObj = ShareInfoVO.buildFromVO(ds.shareInfo);
                }
                // shareInfoObj is null only when shareInfo is null; the key is then left out and
                // the result is an empty object.
                if (shareInfoObj != null) {
                    // The value is stored as a string, not as a nested object; the string branch
                    // of buildFromJsonObject is what reads this form back.
                    shareObj.put("shareInfo",shareInfoObj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareObj;
    }
    
    public void copyValue(DynamicShareVO detailVO) {
        if (detailVO != null) {
            // shareInfo is non-null afterwards; when detailVO.shareInfo is null the copy below
            // does nothing, so an existing shareInfo keeps its values and a new one keeps null
            // fields.
            if (shareInfo == null) {
                shareInfo = new ShareInfoVO();
            }
            shareInfo.copyValue(detailVO.shareInfo);
        }
    }





    public static class ShareInfoVO extends BaseVO {
        public String title; // 标题
        public String desc; // 内容
        public String pic; // 图片
        public String url; // 链接
        
        public static ShareInfoVO buildFromJsonObject(JSONObject obj) {
            ShareInfoVO si = null;
            if (obj != null) {
                si = new ShareInfoVO();
                // optString returns an empty string for a missing key, so every field is non-null
                // after parsing even when the JSON lacks it.
                si.title = obj.optString("title");
                si.desc = obj.optString("desc");
                si.pic = obj.optString("pic");
                si.url = obj.optString("url");
            }
            return si;
        }
        
        public static JSONObject buildFromVO(ShareInfoVO si) {
            JSONObject shareInfoObj = null;
            if (si != null) {
                shareInfoObj = new JSONObject();

                try {
                    // org.json's put drops the key when the value is null, so unset fields are
                    // omitted instead of written as null.
                    shareInfoObj.put("title",si.title);
                    shareInfoObj.put("desc",si.desc);
                    shareInfoObj.put("pic",si.pic);
                    shareInfoObj.put("url",si.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return shareInfoObj;
        }
        
        public void copyValue(ShareInfoVO si) {
            if (si != null) {
                // Fields are assigned by reference; a null source is ignored and leaves this
                // instance unchanged.
                title = si.title;
                desc = si.desc;
                pic = si.pic;
                url = si.url;
            }
        }

        public static ShareVO convert2ShareVO(ShareInfoVO si) {
            ShareVO sv = null;
            if (si != null) {
                sv = new ShareVO();
                sv.title = si.title;
                sv.desc = si.desc;
                // Field names differ between the two types: pic becomes imgUrl and url becomes
                // link.
                sv.imgUrl = si.pic;
                sv.link = si.url;
            }
            return sv;
        }
    }
}
