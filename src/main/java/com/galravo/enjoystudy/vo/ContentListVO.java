/*
 * Maps one content list entry, a type code with a text value and link and picture addresses, from
 * JSON via bulidBeanFromJson. Missing keys become 0 or empty text, and a null argument is caught,
 * printed and answered with an unfilled object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ContentListVO extends BaseVO {
    public int type;
    public String value;
    public String nativeUrl;
    public String picUrl;
    public String bigPicUrl;


    public static ContentListVO bulidBeanFromJson(JSONObject jsonObject){
        ContentListVO contentListVO=new ContentListVO();
        try {
            contentListVO.type=jsonObject.optInt("type");
            contentListVO.value=jsonObject.optString("value");
            contentListVO.nativeUrl=jsonObject.optString("nativeUrl");
            contentListVO.picUrl=jsonObject.optString("picUrl");
            contentListVO.bigPicUrl=jsonObject.optString("bigPicUrl");


        }catch (Exception e){
            e.printStackTrace();
        }
        return contentListVO;
    }

}
