/*
 * Sends the registration-flow HTTP calls: getting a verification code, verifying a phone and the
 * first registration step. The overrides switch on requestType to pick the URL and method, send
 * the stored BodyProvider as the body and parse the reply. Only step 1 yields a model object.
 */
package com.obnoro.kangxi.business.net.zhibo;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest.RequestMethod;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心相关的http接口
 * 相关模型如下：
 * 		注册信息： UserInfo
 */
public class ZhiBoHttpManager extends CommonParamRequest {
	/** 请求方式 */
	private final int MODE_NONE = 0x0000;
	private final int MODE_VERIFY_CODE = MODE_NONE + 1;
	private final int MODE_VERIFY_PHONE = MODE_NONE + 2;
	private final int MODE_REG_STEP1 = MODE_NONE + 3;

	/**  请求方式 */
	private int requestType;
	/** 请求参数 */
	private BodyProvider requestParams;
	/** 运行环境 */
	private Context context;

	/**
	 * http接口对象
	 * @param context：运行环境
	 */
	public ZhiBoHttpManager(Context context) {
		this.context = context;
	}

	@Override
	protected String getUrl() {
		String url = null;
		switch (requestType) {
			case MODE_VERIFY_CODE:{
				url = "https://service.health.example/s/app/reg/getVerifyCode";
				break;
			}
			case MODE_VERIFY_PHONE:{
				url = "https://service.health.example/s/app/reg/verifyPhone";
				break;
			}
			case MODE_REG_STEP1:{
				url = "https://service.health.example/s/app/reg/step1";
				break;
			}
		}
		return url;
	}

	@Override
	protected String getBody() {
		if (requestParams != null)
			return requestParams.toBody();

		return null;
	}

	@Override
	protected RequestMethod getMethod() {
		// All three modes use POST, and only an unmatched mode such as the default 0 falls back to
		// GET.
		RequestMethod requestMethod = RequestMethod.GET;
		switch (requestType) {
			case MODE_VERIFY_CODE:
			case MODE_VERIFY_PHONE:
			case MODE_REG_STEP1:
				requestMethod = RequestMethod.POST;
				break;
		}

		return requestMethod;
	}

	@Override
	protected List<NetHeader> getHeaders() {
		// The parent's list may be null, so a new list is made to ensure a non-null return.
		List<NetHeader> headers = super.getHeaders();
		if (headers == null)
			headers = new ArrayList<NetHeader>();

		switch (requestType) {
			case MODE_VERIFY_PHONE:
			case MODE_VERIFY_CODE:
			case MODE_REG_STEP1:
				break;
		}

		return headers;
	}


	@Override
	protected Object parseResponse(NetResponse response) {
		// Only result code "1" is parsed. Verification calls return null even on success, and step
		// 1 reads "data" into UserInfo. A reply without "data" throws JSONException, which is
		// logged under the tag "LoginHttpManager" and yields null.
		if ("1".equals(response.getResultCode())){
			Gson gson = new Gson();
			try {
				JSONObject dataJson = new JSONObject(response.getData());
				String dataStr = dataJson.get("data").toString();
				switch (requestType){
					case MODE_VERIFY_CODE:
					case MODE_VERIFY_PHONE:
						return null;
					case MODE_REG_STEP1: {
						return gson.fromJson(dataStr, UserInfo.class);
					}
				}
			} catch (JSONException e) {
				AppLog.error("LoginHttpManager", e.toString());
			}
		}
		return null;
	}
}
