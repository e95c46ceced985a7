/*
 * Lists cacheable request endpoints. Each entry carries a unique code (0 to 7), a Chinese
 * description, a relative request path and a cache lifetime in seconds. Both lookups scan values()
 * in order and return null when nothing matches.
 */
package com.galravo.enjoystudy.cache;

public enum CacheEnum {

    /**
     * cacheTime is in seconds: 259200 = 3 × 24 × 60 × 60, which is three days.
     */
    SHENGHUO_GET_AREAS(0, "获取生活支付缴费地区", "/spm/json/sdm/getareas.htm", 259200),//3天
    SHENGHUO_GET_COMPANYS(1, "获取生活支付缴费单位", "/spm/json/sdm/getcompanys.htm", 259200),
    SHENGHUO_GET_HANDINTYPES(2, "获取生活支付缴费方式", "/spm/json/sdm/gethandintypes.htm", 259200),
    SHENGHUO_GET_INPUTFIELDS(3, "获取生活支付缴费输入域", "/spm/json/sdm/getinputfields.htm", 259200),
    /**
     * 5 * 60 = 300 seconds, so transaction lists stay cached for five minutes.
     */
    TRANS_DETAIL_LIST(4, "获取交易明细", "/spm/json/account/accountTransList.htm?page=mobile", 5 * 60),
    ACCOUNT_DETAIL_LIST(5, "获取收支明细", "/spm/json/account/accountDetailList.htm?page=mobile", 5 * 60),
    SYS_NEWS_LIST(6, "获取系统消息列表", "/spm/json/sysnews/sysNewsQuery.htm?page=mobile", 6 * 24 * 60 * 60),//6天
    SYS_NEWS_DETAIL(7, "获取系统消息详情", "/spm/json/sysnews/sysNewsInfo.htm?page=mobile", 6 * 24 * 60 * 60);//6天

    private final int code;

    private final String message;

    private final String requestUrl;

    private final int cacheTime;

    private CacheEnum(int code, String message, String requestUrl, int cacheTime) {
        this.code = code;
        this.message = message;
        this.requestUrl = requestUrl;
        this.cacheTime = cacheTime;
    }

    /**
     * Any code outside 0 to 7 returns null, so callers must check the result.
     */
    public static CacheEnum getByCode(int code) {
        for (CacheEnum temp : values()) {
            if (temp.getCode() == code) {
                return temp;
            }
        }
        return null;
    }

    public static CacheEnum getByRequestUrl(String requestUrl) {
        for (CacheEnum temp : values()) {
            // The match uses exact string equality, including the query string such as
            // "?page=mobile"; a path with extra or reordered parameters, or a null argument,
            // returns null.
            if (temp.getRequestUrl().equals(requestUrl)) {
                return temp;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public int getCacheTime() {
        return cacheTime;
    }

}
