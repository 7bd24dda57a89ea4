/*
 * Stand-in for ShareSDK (cn.sharesdk, not served by any registry): the message WeChat hands to
 * this app's WeChat entry activity. WeChat is not on this host, so none arrives.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
