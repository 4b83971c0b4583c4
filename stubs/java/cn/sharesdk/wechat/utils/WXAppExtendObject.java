// Stand-in for ShareSDK's WXAppExtendObject: app data WeChat passes back to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
    public String filePath;
}
