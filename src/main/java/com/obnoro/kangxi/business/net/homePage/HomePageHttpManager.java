/*
 * Issues the home page requests through CommonParamRequest. Each fetch method sets requestType,
 * and for some endpoints a body, then calls request(). The overridden hooks then choose the URL,
 * verb and body. parseResponse maps the data field of a successful reply to a model. Success means
 * a result code of "1" plus a present data key; anything else yields null. The practice and
 * practice-category calls share one URL and differ only in the courseCategory body value, 1 or 2.
 */
package com.obnoro.kangxi.business.net.homePage;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.homePage.HomeForumInfo;
import com.obnoro.kangxi.business.model.homePage.MyHealthInfo;
import com.obnoro.kangxi.business.model.homePage.MyPracticeInfo;
import com.obnoro.kangxi.business.model.homePage.UnReadCountInfo;
import com.obnoro.kangxi.business.model.homePage.req.TopCourseInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的接口请求
 * 
 */
public class HomePageHttpManager extends CommonParamRequest {

	private Context context;

	private final int typeIdle = 0;
	private final int typeMyHealth = 1;

	private final int typeMyPractice = 2;

	private final int typeMyPracticeCategory = 3;
	private final int typeLecture = 4;
	private final int typeTopCourse = 5;

	private final int typeUnreadCount = 6;

	/**
	 * The endpoint chosen by the last fetch method. getUrl, getMethod and parseResponse all switch
	 * on it.
	 */
	private int requestType;
	
	/** 请求体数据 */
	private BodyProvider requestParam; 


	public HomePageHttpManager(Context context) {
		this.context = context;
	}

	@Override
	protected List<NetHeader> getHeaders() {
		return super.getHeaders();
	}

	@Override
	protected String getUrl() {
		String url = null;
		switch (requestType) {
		case typeMyHealth:
			url = "https://api.health-service.example/s/appuc/index/myhealth";
			break;
		case typeMyPractice:
			url = "https://api.health-service.example/s/appuc/index/mypractice";
			break;
		case typeMyPracticeCategory:
			url = "https://api.health-service.example/s/appuc/index/mypractice";
			break;
		case typeLecture:
			url = "https://api.health-service.example/s/appuc/index/lecture";
			break;
		case typeTopCourse:
			url = "https://api.health-service.example/s/appuc/index/topcourse";
			break;
		case typeUnreadCount:
			url = "https://api.health-service.example/s/appuc/user/messages/unreadCount";
			break;
		}
		return url;
	}

	@Override
	protected NetRequest.RequestMethod getMethod() {
		// Only the two practice lists and the top course call use POST. Health, lecture, unread
		// count and unlisted codes stay GET.
		NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
		switch (requestType) {
		case typeMyHealth:
			break;
		case typeMyPractice:
		case typeMyPracticeCategory:
		case typeTopCourse:
			method = NetRequest.RequestMethod.POST;
			break;
		case typeLecture:
			break;
		}
		return method;
	}

	@Override
	protected Object parseResponse(NetResponse resp) {
		// Success is judged by the result code string being "1", not by the transport response
		// code as in the health device manager.
		if ("1".equals(resp.getResultCode())) {
			try {
				JSONObject jo = new JSONObject(resp.getData());
				// A successful reply without a data key returns null instead of letting get throw.
				if (!jo.has("data")) {
					return null;
				}
				Object dataObj = jo.get("data");
				String json = dataObj.toString();
				// The data value is re-serialized and mapped by Gson. List endpoints need a
				// TypeToken so the element type survives erasure.
				Gson gson = new Gson();
				switch (requestType) {
				case typeMyHealth:
					return gson.fromJson(json, MyHealthInfo.class);
				case typeMyPractice:
					Type practiceListType = new TypeToken<List<MyPracticeInfo>>() {
					}.getType();
					return gson.fromJson(json, practiceListType);
				case typeMyPracticeCategory:
					Type categoryListType = new TypeToken<List<MyPracticeInfo>>() {
					}.getType();
					return gson.fromJson(json, categoryListType);
				case typeLecture:
					Type lectureListType = new TypeToken<List<HomeForumInfo>>() {
					}.getType();
					return gson.fromJson(json, lectureListType);
				// Top course maps no model. It falls out of the switch to the final null even on
				// success.
				case typeTopCourse:
					break;
				case typeUnreadCount:
					return gson.fromJson(json, UnReadCountInfo.class);

				}
			} catch (JSONException e) {
				// Only JSON parsing failures are caught here. They are logged and end in the null
				// below.
				AppLog.error("HomePageHttpManager", e.toString());
			}
		}
		return null;
	}

	@Override
	protected String getBody() {
		if (requestParam != null) {
			return requestParam.toBody();
		}
		return null;
	}
	/**
	 * 获取未读消息
	 * @param tag
	 * @param back
	 */
	public void fetchUnreadCount(Object tag,ResultCallback back){
		requestType = typeUnreadCount;
		request(tag, back);
	}
	/**
	 * 首页 - 我的康复
	 * @param tag
	 * @param back
	 */
	public void fetchMyPractice(Object tag, ResultCallback back) {
		requestType = typeMyPractice;
		// Builds a fresh body on each call with courseCategory 1. The category variant below sends
		// 2 to the same URL.
		StringMapRequestBody body = new StringMapRequestBody();
		body.putParam("courseCategory", "1");
		requestParam = body;
		request(tag, back);
	}

	/**
	 * 首页 -  康复分类
	 * @param tag
	 * @param back
	 */
	public void fetchMyPracticeCategory(Object tag, ResultCallback back) {
		requestType = typeMyPracticeCategory;
		StringMapRequestBody body = new StringMapRequestBody();
		body.putParam("courseCategory", "2");
		requestParam = body;
		request(tag, back);
	}
	
	/**
	 * 首页 - 听课
	 * @param tag
	 * @param back
	 */
	public void fetchLecture(Object tag, ResultCallback back) {
		requestType = typeLecture;
		request(tag, back);
	}

	public void fetchTopCourse(Object tag, TopCourseInfo info,ResultCallback back) {
		requestType = typeTopCourse;
		// TopCourseInfo is stored as the body provider, so its toBody output becomes the POST
		// body.
		requestParam = info;
		request(tag, back);
	}


}
