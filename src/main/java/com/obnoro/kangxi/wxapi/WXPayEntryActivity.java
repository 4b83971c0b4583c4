/*
 * Starts a WeChat payment from order data passed in the launching intent and reports the outcome
 * to the caller as an activity result. onCreate turns the "payInfo" extra into a body with
 * convertQuery. It then checks the WeChat client version, that the order parses and that WeChat is
 * installed, and cancels with a toast if any check fails. Next, fillPayReq copies the parsed
 * fields into payReq and sendPayReq sends it on the UI thread. WeChat's reply arrives in onResp,
 * which finishes the activity.
 */
package com.obnoro.kangxi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	IWXAPI wxApi;
	PayReq payReq;

	private String payInfo = "";

	/**
	 * Calls parsePayInfo again instead of reusing a stored map, so it depends on onCreate having
	 * already seen that parse succeed. The app id comes from the constant, not from the parsed
	 * "appid".
	 */
	private void fillPayReq() {
		HashMap<String, String> chargeMap = parsePayInfo();
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = chargeMap.get("partnerid");
		payReq.prepayId = chargeMap.get("prepayid");
		payReq.packageValue = chargeMap.get("package");
		payReq.nonceStr = chargeMap.get("noncestr");
		payReq.timeStamp = chargeMap.get("timestamp");
		payReq.sign = chargeMap.get("sign");
	}

	private void sendPayReq() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wxApi.sendReq(payReq);
			}
		});
	}

	/**
	 * Splits content on '&' and each piece on '='. A piece is kept only if it yields exactly two
	 * parts, so "a=1&b&c=x=y" keeps just a=1. Empty input returns an empty string, which onCreate
	 * then rejects.
	 */
	public String convertQuery(String content) {
		StringMapRequestBody requestBody = new StringMapRequestBody();
		if (StringUtils.isEmpty(content)) {
			return "";
		}

		String exp_arr[] = content.split("&");
		for (int i = 0; i < exp_arr.length; i++) {
			String key_values_arr[] = exp_arr[i].split("=");
			if (key_values_arr.length == 2) {
				String key = key_values_arr[0];
				String value = key_values_arr[1];
				requestBody.putParam(key, value);
			}
		}
		return requestBody.toBody();
	}

	/**
	 * All six keys must be present, because getString throws on a missing one and the method then
	 * returns null. The package value is fixed to "Sign=WXPay" and is not read from payInfo.
	 */
	public HashMap<String, String> parsePayInfo() {

		HashMap<String, String> chargeMap = null;
		try {
			JSONObject object = new JSONObject(payInfo);
			String noncestr = object.getString("noncestr");
			String partnerid = object.getString("partnerid");
			String prepayid = object.getString("prepayid");
			String appid = object.getString("appid");
			String sign = object.getString("sign");
			String timestamp = object.getString("timestamp");

			chargeMap = new HashMap<String, String>();
			chargeMap.put("noncestr", noncestr);
			chargeMap.put("partnerid", partnerid);
			chargeMap.put("prepayid", prepayid);
			chargeMap.put("package", "Sign=WXPay");
			chargeMap.put("appid", appid);
			chargeMap.put("sign", sign);
			chargeMap.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return chargeMap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle saveData = this.getIntent().getExtras();
		String paying_info = saveData.getString("payInfo");
		payInfo = convertQuery(paying_info);

		payReq = new PayReq();
		wxApi = WXAPIFactory.createWXAPI(this, null);

		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// minimum WeChat API level that supports payment
		boolean result_code = false;
		int wxSdkVersion = wxApi.getWXAppSupportAPI();
		if (wxSdkVersion >= 0x22000001) {
			result_code = true;
		}
		if (!result_code) {
			Toast.makeText(this, "请更新微信客户端", Toast.LENGTH_SHORT)
					.show();
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		} else if (StringUtils.isEmpty(payInfo) || parsePayInfo() == null) {
			Toast.makeText(this, "订单参数异常",
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}

		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "未安装微信",
					Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}
		// Lets the SDK pass any request or response carried by the launching intent to onReq or
		// onResp before the new payment is sent.
		wxApi.handleIntent(getIntent(), this);
		fillPayReq();
		sendPayReq();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the one WeChat returned
		// with, whose payment result handleIntent routes to onResp.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Only code 0 gives RESULT_OK; every other code, including -1 and -2, ends as
		// RESULT_CANCELED. Responses of any other type leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				setResult(RESULT_OK, new Intent());
			} else if (resp.errCode == -1) {
				setResult(RESULT_CANCELED, new Intent());
			} else if (resp.errCode == -2) {
				setResult(RESULT_CANCELED, new Intent());
			} else {
				setResult(RESULT_CANCELED, new Intent());
			}
			finish();
		}
	}
}
