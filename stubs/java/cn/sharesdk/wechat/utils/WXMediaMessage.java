// Stand-in for ShareSDK's WXMediaMessage: a message WeChat hands to the app, with its media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
