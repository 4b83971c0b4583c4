/*
 * Handles callbacks that WeChat delivers through the ShareSDK handler base class, and reopens this
 * app when WeChat asks it for a message.
 */
package com.obnoro.kangxi.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
			// The package's own launch intent brings up the app's entry activity; a null message
			// is ignored.
			Intent iLaunchMyself = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			@SuppressWarnings("unused")
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

		}
	}
}
