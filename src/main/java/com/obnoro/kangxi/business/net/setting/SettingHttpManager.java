/*
 * Sends settings-related HTTP calls and turns the replies into model objects. Each public loader
 * first stores a mode in requestType, and some also store a body provider in requestParams, before
 * calling request. The overrides getUrl, getMethod, getBody, isAuthRequired and parseResponse all
 * read that shared state, so the mode must be set before request runs. requestParams is only
 * overwritten by loaders that take parameters, so it keeps the last stored body across later
 * calls.
 */
package com.obnoro.kangxi.business.net.setting;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.setting.AppAboutInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageDetailInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageDetailParame;
import com.obnoro.kangxi.business.model.setting.AppMessageInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageParame;
import com.obnoro.kangxi.business.model.setting.AppVersionInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.model.setting.PageInfoObject;
import com.obnoro.kangxi.business.model.setting.UserQuestionInfo;
import com.obnoro.kangxi.business.model.setting.UserSettingInfo;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.component.net.NetRequest.RequestMethod;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置相关的http接口
 * 相关模型如下：
 * 		用户问题或意见列表： UserQuestionInfo
 * 		消息列表：AppMessageInfo
 * 		用户设置：UserSettingInfo
 * @see ResultCallback
 */
public class SettingHttpManager extends CommonParamRequest {
	/** 请求方式 */
	private final int MODE_NONE = 0x0000;
	/**
	 * Modes are consecutive values from 1 to 10. requestType starts at 0, which is MODE_NONE. That
	 * value matches no case, so getUrl gives null, getMethod gives GET and isAuthRequired gives
	 * true.
	 */
	private final int MODE_VERSION = MODE_NONE + 1;
	private final int MODE_ABOUT = MODE_NONE + 2;
	private final int MODE_MESSAGES = MODE_NONE + 3;
	private final int MODE_HELP_LIST = MODE_NONE + 4;
	private final int MODE_AGREEMENT = MODE_NONE + 5;
	private final int MODE_SETTINGS_GET = MODE_NONE + 6;
	private final int MODE_SETTINGS_SAVE = MODE_NONE + 7;
	private final int MODE_HELP_ASK = MODE_NONE + 8;
	private final int MODE_MESSAGE_DETAIL = MODE_NONE + 9;
	private final int MODE_MESSAGE_DELETE = MODE_NONE + 10;
	/**  请求方式 */
	private int requestType;
	/** 请求参数 */
	private BodyProvider requestParams;
	/** 运行环境 */
	private Context context;

	/**
	 * 设置相关http接口对象
	 * @param context：运行环境
	 */
	public SettingHttpManager(Context context) {
		this.context = context;
	}
	@Override
	protected String getUrl() {

		String url = null;
		// Getting and saving settings share one URL and differ only by the method from getMethod:
		// GET for MODE_SETTINGS_GET and POST for MODE_SETTINGS_SAVE.
		switch (requestType) {
			case MODE_MESSAGE_DETAIL:
				url = "https://service.health.example/s/appuc/user/messages/detail";
				break;
			case MODE_MESSAGES:
				url = "https://service.health.example/s/appuc/user/messages/list";
				break;
			case MODE_HELP_LIST:
				url = "https://service.health.example/s/appuc/user/help/list";
				break;
			case MODE_VERSION:
				url = "https://service.health.example/s/app/version/last";
				break;
			case MODE_MESSAGE_DELETE:
				url = "https://service.health.example/s/appuc/user/messages/delete";
				break;
			case MODE_ABOUT:
				url = "https://service.health.example/s/app/about";
				break;
			case MODE_AGREEMENT:
				url = "https://service.health.example/s/app/agreement";
				break;
			case MODE_HELP_ASK:
				url = "https://service.health.example/s/appuc/user/help/ask";
				break;
			case MODE_SETTINGS_GET:
				url = "https://service.health.example/s/appuc/user/settings";
				break;
			case MODE_SETTINGS_SAVE:
				url = "https://service.health.example/s/appuc/user/settings";
				break;
		}
		return url;
	}

	@Override
	protected String getBody() {
		// The body is whatever BodyProvider was stored last. loadVersion, loadAbout and
		// loadSettings never clear it, so after saveSettings a loadSettings call still finds the
		// saved settings here.
		if (requestParams != null)
			return requestParams.toBody();

		return null;
	}

	@Override
	protected RequestMethod getMethod() {
		RequestMethod requestMethod = RequestMethod.GET;
		// Version, about, agreement and settings-get stay GET, while the six listed modes switch
		// to POST.
		switch (requestType) {
			case MODE_SETTINGS_SAVE:
			case MODE_HELP_ASK:
			case MODE_MESSAGE_DETAIL:
			case MODE_MESSAGES:
			case MODE_HELP_LIST:
			case MODE_MESSAGE_DELETE:
				requestMethod = RequestMethod.POST;
				break;
		}

		return requestMethod;
	}
	@Override
	protected Object parseResponse(NetResponse response) {

		// Only a response whose result code is "1" is parsed, and any other value yields null. Callers
		// cannot tell a failed request from a successful call that returns no data, such as
		// delete, ask or save.
		if ("1".equals(response.getResultCode())){

			Gson gson = new Gson();
			Class clazz = null;
			JSONObject dataJson;
			try {
				// The reply body must be a JSON object with a "data" field. If the field is
				// absent, get throws JSONException, which the catch below turns into a null
				// result. toString turns the object or array back into JSON text for Gson.
				dataJson = new JSONObject(response.getData());
				String dataStr = dataJson.get("data").toString();
				switch (requestType) {
					case MODE_MESSAGES: {
						// Paged modes also read "pageInfo". The list is read through a TypeToken
						// because a plain List class would lose its element type. The list and the
						// page info are wrapped together in one PageInfoObject.
						String pageInfo = dataJson.get("pageInfo").toString();
						List<AppMessageInfo> usersInfos = gson.fromJson(dataStr, new TypeToken<List<AppMessageInfo>>() {
						}.getType());
						PageInfo pi = gson.fromJson(pageInfo, PageInfo.class);
						PageInfoObject usersInfo = new PageInfoObject();
						usersInfo.setPageData(usersInfos);
						usersInfo.setPageInfo(pi);
						return usersInfo;
					}

					case MODE_HELP_LIST: {
						String pageInfo = dataJson.get("pageInfo").toString();
						List<UserQuestionInfo> infos = gson.fromJson(dataStr, new TypeToken<List<UserQuestionInfo>>() {
						}.getType());
						PageInfo pi = gson.fromJson(pageInfo, PageInfo.class);
						PageInfoObject usersInfo = new PageInfoObject();
						usersInfo.setPageData(infos);
						usersInfo.setPageInfo(pi);
						return usersInfo;
					}

					// Delete, ask and save give null even on success, so the caller only learns
					// that the code was "1".
					case MODE_MESSAGE_DELETE:
						return null;
					case MODE_SETTINGS_GET:
						clazz = UserSettingInfo.class;
						break;
					case MODE_ABOUT:
						clazz = AppAboutInfo.class;
						break;
					case MODE_VERSION: {
						clazz = AppVersionInfo.class;
					}
					break;
					case MODE_HELP_ASK:
						return null;
					case MODE_SETTINGS_SAVE:
						return null;
					case MODE_MESSAGE_DETAIL:
						clazz = AppMessageDetailInfo.class;
						break;
					// The agreement reply is read into the same AppAboutInfo model as the about
					// reply.
					case MODE_AGREEMENT:
						clazz = AppAboutInfo.class;
						break;
					default:
						return null;
				}
				// Only the single-object modes reach this line, each with clazz set by its case.
				return gson.fromJson(dataStr, clazz);
			} catch (JSONException e) {
				AppLog.error("SettingHttpManager", e.toString());
			}
		}
		return null;
	}

	/**
	 * 加载app版本信息
	 * @param tag：请求标识，用于取消请求
	 * @param callback：返回回调值
	 */
	public void loadVersion(Object tag, ResultCallback callback) {
		// The mode is stored before request because the overrides read it when the request is
		// built.
		requestType = MODE_VERSION;
		request(tag, callback);
	}

	/**
	 * 加载app关于信息
	 * @param tag：请求标识，用于取消请求
	 * @param callback：返回回调值
	 */
	public void loadAbout(Object tag, ResultCallback callback) {
		requestType = MODE_ABOUT;
		request(tag, callback);
	}

	/**
	 * 加载消息列表
	 * @param tag：请求标识，用于取消请求
	 * @param params：请求参数
	 * @param callback：返回回调值
	 */
	public void loadMessages(Object tag, AppMessageParame params, ResultCallback callback) {
		requestType = MODE_MESSAGES;
		// The parameters stay stored after this call and are reused by any later loader that takes
		// none.
		requestParams = params;
		request(tag, callback);
	}

	/**
	 * 加载消息详情
	 * @param tag：请求标识，用于取消请求
	 * @param params: 请求参数
	 * @param callback：返回回调值
	 */
	public void loadMessageDetail(Object tag, AppMessageDetailParame params, ResultCallback callback) {
		requestType = MODE_MESSAGE_DETAIL;
		requestParams = params;
		request(tag, callback);
	}

	/**
	 * 删除指定的消息
	 * @param tag：请求标识，用于取消请求
	 * @param params: 请求参数
	 * @param callback：返回回调值
	 */
	public void deleteMessage(Object tag, StringMapRequestBody params, ResultCallback callback) {
		requestType = MODE_MESSAGE_DELETE;
		requestParams = params;
		request(tag, callback);
	}

	/**
	 * 获取用户设置
	 * @param tag：请求标识，用于取消请求
	 * @param callback：返回回调值
	 */
	public void loadSettings(Object tag, ResultCallback callback) {
		requestType = MODE_SETTINGS_GET;
		request(tag, callback);
	}

	/**
	 * 保存用户设置
	 * @param tag：请求标识，用于取消请求
	 * @param params: 请求参数
	 * @param callback：返回回调值
	 */
	public void saveSettings(Object tag, UserSettingInfo params, ResultCallback callback) {
		requestType = MODE_SETTINGS_SAVE;
		requestParams = params;
		request(tag, callback);
	}

	/**
	 * 获取用户问题列表，即帮助列表
	 * @param tag：请求标识，用于取消请求
	 * @param params:请求参数
	 * @param callback：返回回调值
	 */
	public void loadHelpList(Object tag, StringMapRequestBody params, ResultCallback callback) {
		requestType = MODE_HELP_LIST;
		requestParams = params;
		request(tag, callback);
	}

	/**
	 * 用户提出问题
	 * @param tag：请求标识，用于取消请求
	 * @param params:请求参数
	 * @param callback：返回回调值
	 */
	public void askHelp(Object tag, StringMapRequestBody params, ResultCallback callback) {
		requestType = MODE_HELP_ASK;
		requestParams = params;
		request(tag, callback);
	}

	@Override
	protected boolean isAuthRequired() {
		// Agreement, about and version are sent without authentication. Every other mode,
		// including the unset MODE_NONE, requires it.
		switch(requestType){
			case MODE_AGREEMENT:
			case MODE_ABOUT:
			case MODE_VERSION:
				return false;
		}

		return true;
	}
}
