package com.galravo.enjoystudy.vo;

/**
 * Holds registration input. It has no JSON parsing, and its fields are set directly.
 */
public class RegisterTransmitParamsVO extends BaseVO {

    // 手机号码
    public String phonenumber;
    // 验证码
    public String regcode;
    // 密码
    public String password1;
    // 重复输入的密码
    public String password2;
    //user type 
    public int type;
    //coupon code
    public String couponCode;
    public int showCouponCodeArea;}
