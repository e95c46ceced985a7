package com.galravo.enjoystudy.vo;

/**
 * @description: banner桌面
 **/
public class CircleBannerVO extends BaseVO {

    public String picUrl;
    /**
     * Has no fixed meaning on its own; read it together with type.
     */
    public String value;
    public int type;    //1. H5 2、话题 3、圈子

}
