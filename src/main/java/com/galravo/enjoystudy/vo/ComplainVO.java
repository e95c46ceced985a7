/*
 * Maps one complaint option from JSON, where itemID becomes id and itemText becomes name. A null
 * argument is caught and yields an unfilled object.
 */
package com.galravo.enjoystudy.vo;

import org.json.JSONObject;

public class ComplainVO extends BaseVO {
    public int id;
    public String name;
    /**
     * Not read from JSON; it starts false for the caller to toggle.
     */
    public boolean isCheck =false;

    public static ComplainVO buildBeanFromJSon(JSONObject json){
        ComplainVO complainVO =new ComplainVO();
        try {
            complainVO.id =json.optInt("itemID");
            complainVO.name = json.optString("itemText");
        }catch (Exception e){
            e.printStackTrace();
        }
        return complainVO;


    }


}
