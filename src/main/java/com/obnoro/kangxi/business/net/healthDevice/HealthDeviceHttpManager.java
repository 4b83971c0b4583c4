/*
 * Sends the health-device requests through the shared CommonParamRequest pipeline. Each public
 * send method stores an endpoint code and a body provider in fields and then calls request(). The
 * overridden hooks getHeaders, getUrl, getMethod, getBody and parseResponse read those fields when
 * the base class invokes them, so they always describe whatever the latest send method stored.
 * Parsed results are a String for the test call, a JSONObject for the two verification calls, and
 * Gson-mapped models for the other three.
 */
package com.obnoro.kangxi.business.net.healthDevice;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalAllRecordInfo;
import com.obnoro.kangxi.business.model.healthDevice.SportResult;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq;
import com.obnoro.kangxi.business.model.login.BaseUser;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.utils.GsonUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康设备相关的接口请求
 *
 */
public class HealthDeviceHttpManager extends CommonParamRequest {

	private static String TAG = HealthDeviceHttpManager.class.getSimpleName();

	private Context context;

	/**
	 * Endpoint codes held in requestType. Code 0 matches no case in any hook, so it gives a null
	 * URL, a GET verb, default headers and a null result.
	 */
	private final int typeIdle = 0;
	private final int typeTest = 1;
	private final int typeRecord = 2;
	private final int typeBaseInfo = 3;
	private final int typeSaveAerobic = 4;
	private final int typeVerifyCode = 5;
	private final int typeVerifyPhone = 6;

	/**
	 * The selected endpoint. getHeaders, getUrl, getMethod, getBody and parseResponse all
	 * switch on it, so every public send method sets it before calling request().
	 */
	private int requestType;

	/** 请求体数据 */
	private BodyProvider requestParam;

	public HealthDeviceHttpManager(Context context) {
		this.context = context;
	}

	@Override
	protected List<NetHeader> getHeaders() {
		// Only the test endpoint replaces the common headers with an empty list. Every other code
		// falls through to the base class headers.
		switch (requestType) {
			case typeTest:
				// 测试接口不带公共请求头
				List<NetHeader> headers = new ArrayList<NetHeader>();
				return headers;
			default:
				break;
		}
		return super.getHeaders();
	}

	@Override
	protected String getUrl() {
		String url = null;
		switch (requestType) {
			case typeTest:
				url = "http://test.partner-service.example:18088/csgd-web/api/v1/test";
				break;
			case typeRecord:
				url = "https://api.health-service.example/s/appuc/healthbank/myAllPhysiologicalRecord";
				break;
			case typeBaseInfo:
				url = "https://api.health-service.example/s/appuc/user/baseinfo";
				break;
			case typeSaveAerobic:
				url = "https://api.health-service.example/s/appuc/myprescription/aerobicSave";
				break;
			case typeVerifyCode:
				url = "https://api.health-service.example/s/appuc/myprescription/getAerobicTestVerifyCode";
				break;
			case typeVerifyPhone:
				url = "https://api.health-service.example/s/appuc/myprescription/aerobicTestVerifyPhone";
				break;
		}
		return url;
	}

	@Override
	protected NetRequest.RequestMethod getMethod() {
		// GET is the default, and only typeBaseInfo keeps it. The test, record, save and both
		// verification endpoints switch to POST.
		NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
		switch (requestType) {
			case typeTest:
				method = NetRequest.RequestMethod.POST;
				break;
			case typeRecord:
				method = NetRequest.RequestMethod.POST;
				break;
			case typeBaseInfo:
				method = NetRequest.RequestMethod.GET;
				break;
			case typeSaveAerobic:
			case typeVerifyCode:
			case typeVerifyPhone:
				method = NetRequest.RequestMethod.POST;
				break;
		}
		return method;
	}

	@Override
	protected Object parseResponse(NetResponse resp) {
		Object obj = null;
		String tmp;
		JSONObject jo;
		Object dataObj;
		// A non-success response code skips parsing and returns null. Unknown endpoint codes and
		// caught JSON errors also end in null.
		if (NetResponse.ResponseCode.Succeed == resp.getResponseCode()) {
			try {
				switch (requestType) {
					case typeTest:
						tmp = resp.getData();
						tmp = tmp.trim();
						// After trimming, a body that is the quoted string "1" (quote, 1, quote)
						// is unwrapped to the bare 1. This happens both in the response object and
						// in the returned value. For example, a raw body of  "1"  becomes 1; any
						// other body is returned trimmed but otherwise unchanged.
						if (tmp.equals("\"1\"")) {
							resp.setData("1");
							tmp = "1";
						}
						obj = tmp.toString();
						break;
					case typeVerifyCode:
						obj = new JSONObject(resp.getData());
						break;
					case typeVerifyPhone:
						obj = new JSONObject(resp.getData());
						break;
					case typeRecord:
						// The records sit under the data key. They are re-serialized with toString
						// and mapped by Gson to a list of PhysiologicalAllRecordInfo.
						jo = new JSONObject(resp.getData());
						dataObj = jo.get("data");
						tmp = dataObj.toString();
						Log.w(TAG, tmp);
						List<PhysiologicalAllRecordInfo> listRecord = GsonUtils.fromJson(tmp
								, new TypeToken<List<PhysiologicalAllRecordInfo>>() {
								}.getType());
						if (listRecord == null) {
							break;
						}
						// Keeps the index infos of the record named oto_heart_rate, matched
						// case-insensitively. If several records match, the last one wins; if none
						// match, or the list is null, the result stays null.
						for (PhysiologicalAllRecordInfo recordInfo : listRecord) {
							if ("oto_heart_rate".equalsIgnoreCase(recordInfo.getName())) {
								obj = recordInfo.getIndexInfos();
							}
						}
						break;
					case typeBaseInfo:
						// Here data is a single object, mapped to BaseUser; the aerobic save below
						// maps the same way to SportResult.
						jo = new JSONObject(resp.getData());
						dataObj = jo.get("data");
						tmp = dataObj.toString();
						obj = GsonUtils.fromJson(tmp, BaseUser.class);
						break;
					case typeSaveAerobic:
						jo = new JSONObject(resp.getData());
						dataObj = jo.get("data");
						tmp = dataObj.toString();
						obj = GsonUtils.fromJson(tmp, SportResult.class);
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				AppLog.error(TAG, e);
			}

		}
		return obj;
	}

	public void sendTest(Object tag, BodyProvider param, ResultCallback callBack) {
		requestType = typeTest;
		requestParam = param;
		request(tag, callBack);
	}

	public void fetchRecords(Object tag, BodyProvider param, ResultCallback callBack) {
		requestType = typeRecord;
		requestParam = param;
		request(tag, callBack);
	}

	public void fetchBaseInfo(Object tag, ResultCallback callBack) {
		requestType = typeBaseInfo;
		// Base info sends no body. Clearing requestParam stops getBody from resending the previous
		// call's parameters.
		requestParam = null;
		request(tag, callBack);
	}

	public void sendSportHeartRate(Object tag, SportHeartRateReq param, ResultCallback callBack) {
		requestType = typeSaveAerobic;
		requestParam = param;
		request(tag, callBack);
	}

	@Override
	protected String getBody() {
		// Serializes the provider stored by the latest send method; null means the request carries
		// no body.
		if (requestParam != null) {
			return requestParam.toBody();
		}
		return null;
	}

	public void sendVerifyCode(Object tag, StringMapRequestBody param, ResultCallback callBack) {
		requestType = typeVerifyCode;
		requestParam = param;
		request(tag, callBack);
	}

	public void sendVerifyPhone(Object tag, VerifyInfo info, ResultCallback callBack) {
		requestType = typeVerifyPhone;
		// VerifyInfo is stored as the body provider, so its toBody output becomes the request
		// body.
		requestParam = info;
		request(tag, callBack);
	}
}
