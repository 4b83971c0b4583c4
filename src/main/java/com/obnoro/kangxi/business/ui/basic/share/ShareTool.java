/*
 * Sends a web-page message to a WeChat chat: title, text and URL from a ShareContent, plus a
 * 120x120 JPEG thumbnail when a readable local image path is set. initShareSdk registers the app
 * id with WeChat, and each share call builds its own IWXAPI from the given activity.
 */
package com.obnoro.kangxi.business.ui.basic.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信: 标题、文字和链接作为网页分享, 本地图片作为缩略图
 */
public class ShareTool {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信要求缩略图不超过32K
     */
    private static final int THUMB_SIZE = 120;

    public ShareTool(Context context) {
    }

    public ShareTool(Context context, Handler handler) {
    }

    /**
     * 向微信注册应用, 启动时调用一次
     */
    public static void initShareSdk(Activity activity) {
        // Uses the application context, so the registration isn't tied to this activity.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 分享给微信好友. 没有安装微信时微信SDK返回 false, 不做其他处理
     */
    public boolean share(Activity activity, ShareContent content) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.title;
        msg.description = content.text;
        if (content.imagePath != null) {
            // A null or unreadable path means no thumbnail; the share still goes ahead.
            Bitmap bitmap = BitmapFactory.decodeFile(content.imagePath);
            if (bitmap != null) {
                // Scaled to exactly 120x120 whatever the source shape, so a 400x200 image is
                // squeezed into a square.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                msg.thumbData = out.toByteArray();
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes the transaction string differ between calls made in different
        // milliseconds.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    /**
     * 分享的内容
     */
    public static class ShareContent {
        private String title;
        private String text;
        private String url;
        private String imagePath;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * 缩略图只用本地图片
         */
        public void setImageUrl(String imageUrl) {
        }
    }
}
