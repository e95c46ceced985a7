// Stand-in for ShareSDK's error when no WeChat client is installed (always so on this machine).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
