/*
 * Sends the login, registration, password and account-identity requests via CommonParamRequest.
 * One requestType field picks the endpoint, verb, extra headers and response parser. Each public
 * method stores its type and body (for logout, the user instead) and calls request(); the hooks
 * then build the call from those fields. For the two change-password types and logout, when a
 * token is known, getHeaders adds an encrypted token, the device channel and a per-request
 * identifier. Successful replies come back as UserInfo for the login and registration types that
 * return a user, and as HomeDetailInfo for the index page. Every other endpoint returns null.
 */
package com.obnoro.kangxi.business.net.login;

import android.content.Context;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.model.homePage.HomeDetailInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.model.login.req.MandatoryInfo;
import com.obnoro.kangxi.business.model.login.req.OptionalInfo;
import com.obnoro.kangxi.business.model.login.req.PasswordInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterFirstStepInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterSecondStepInfo;
import com.obnoro.kangxi.business.model.login.req.ResetPwdInfo;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.framework.util.crypto.AesCipher;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.net.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpManager extends CommonParamRequest {

	private Context context;

	/**
	 * Endpoint codes that every hook switches on. A new endpoint needs a case in getUrl and, where
	 * it differs from the default, in getMethod, getHeaders and parseResponse.
	 */
	private final int typeIdle = 0;
	private final int typeRegVerifyCode = 1;
	private final int typeRegVerifyPhone = 2;
	private final int typeRegStep1 = 3;
	private final int typeRegStep2 = 4;

	private final int typeLogin = 5;
	private final int typeLogout = 6;

	private final int typeChangePassword = 7;

	private final int typePwdVerifyCode = 8;
	private final int typeResetPwd = 9;

	private final int typeUserVerifyCode = 10;
	private final int typeValidatePhone = 11;

	private final int typeChangeLoginId = 12;
	private final int typeLoginVerifyCode = 13;
	private final int typeLoginPhoneVerify = 14;

	private final int typeMandatory = 15;
	private final int typeOptional = 16;

	private final int typeIndexPage = 17;

	/** 二维码登录*/
	private final int typeQrLogin = 18;

	/** 扫描二维码登录*/
	private final int typeSweepLogin = 19;

	/** 修改密码时获取验证码*/
	private final int typeChangePwdVerifyCode = 20;

	/**修改密码*/
	private final int typeChangePwdByPhone = 21;

	private int requestType;

	/**
	 * Set only by logout and read by getHeaders to build the token headers. The other send methods
	 * do not change it.
	 */
	private UserInfo userInfo;
	/** 请求体数据 */
	private BodyProvider requestParam;

	public LoginHttpManager(Context context) {
		this.context = context;
	}

	@Override
	protected List<NetHeader> getHeaders() {
		// Starts from the common headers and creates a list when the base class returns null, so
		// the token headers always have a list to go into.
		List<NetHeader> headers = super.getHeaders();
		if (headers == null) {
			headers = new ArrayList<NetHeader>();
		}
		// The listed login and registration types add nothing. Only typeChangePwdVerifyCode,
		// typeChangePwdByPhone and typeLogout reach the token block.
		switch (requestType) {
		case typeLogin:
		case typeRegVerifyCode:
		case typeRegVerifyPhone:
		case typeRegStep1:
		case typeRegStep2:
		case typeUserVerifyCode:
		case typeValidatePhone:
		case typeChangeLoginId:
		case typeLoginVerifyCode:
		case typeLoginPhoneVerify:
		case typeMandatory:
		case typeOptional:
		case typeIndexPage:
			break;
		case typeChangePwdVerifyCode:
		case typeChangePwdByPhone:
		case typeLogout:// 退出登录时带数据TOKENID
			// Headers are added only when a user with a non-null token has been stored. Otherwise
			// the call goes out with the common headers alone.
			if (userInfo != null && userInfo.getToken() != null) {
				// A new random UUID is made for each request. Its first 8 characters become the
				// AES key for the token, and the full UUID is sent as UNIQ. For example, with the
				// UUID 1b4e28ba-2fa1-11d2-883f-0016d3cca427, substring(0, 8) gives the key
				// 1b4e28ba.
				String uniq = UUID.randomUUID().toString();
				String key = uniq.substring(0, 8);
				String tokenId = AesCipher.encrypt(userInfo.getToken(), key);
				headers.add(new BasicNameValuePair("TOKENID", tokenId));
				headers.add(new BasicNameValuePair("device", MainActivity.channelName));
				headers.add(new BasicNameValuePair("UNIQ", uniq));
			}
			break;

		default:
			break;
		}
		return headers;
	}

	@Override
	protected String getUrl() {
		String url = null;
		switch (requestType) {
		case typeRegVerifyCode:// 获取手机验证码
			url = "https://api.health-service.example/s/app/reg/getVerifyCode";
			break;
		case typeRegVerifyPhone:// 验证手机号码
			url = "https://api.health-service.example/s/app/reg/verifyPhone";
			break;
		case typeRegStep1:// 注册第一步
			url = "https://api.health-service.example/s/app/reg/step1";
			break;
		case typeRegStep2:// 注册第二步
			url = "https://api.health-service.example/s/app/reg/step2";
			break;
		case typeLogin:// 登录
			url = "https://api.health-service.example/s/app/login";
			break;
		case typeLogout:// 登出
			url = "https://api.health-service.example/s/appuc/logout";
			break;
		case typeChangePassword:// 登录后修改密码
			url = "https://api.health-service.example/s/appuc/user/changePassword";
			break;
		case typePwdVerifyCode:
			url = "https://api.health-service.example/s/app/pwd/getVerifyCode";
			break;
		case typeResetPwd:
			url = "https://api.health-service.example/s/app/pwd/reset";
			break;
		case typeUserVerifyCode:
			url = "https://api.health-service.example/s/appuc/user/getVerifyCode";
			break;
		case typeValidatePhone:
			url = "https://api.health-service.example/s/appuc/user/validationPhone";
			break;
		case typeChangeLoginId:
			url = "https://api.health-service.example/s/appuc/user/changeLoginid";
			break;
		case typeLoginVerifyCode:
			url = "https://api.health-service.example/s/app/reg/getVerifyCodeLogin";
			break;
		case typeLoginPhoneVerify:
			url = "https://api.health-service.example/s/app/reg/phoneVerificationCodeLogin";
			break;
		case typeMandatory:
			url = "https://api.health-service.example/s/app/reg/mandatory";
			break;
		case typeOptional:
			url = "https://api.health-service.example/s/app/reg/optional";
			break;
		case typeIndexPage:
			url = "https://api.health-service.example/s/appuc/v3/indexPageData";
			break;
		case typeQrLogin:
			url = "https://api.health-service.example/s/app/loginQrcode";
			break;
		case typeSweepLogin:
			url = "https://api.health-service.example/s/appuc/loginSweepCode";
			break;
		case typeChangePwdVerifyCode:
			url = "https://api.health-service.example/s/appuc/user/getVerifyCodeChangePwd";
			break;
		case typeChangePwdByPhone:
			url = "https://api.health-service.example/s/appuc/user/changePwdByphone";
			break;
		}
		return url;
	}

	@Override
	protected NetRequest.RequestMethod getMethod() {
		// Every named endpoint except logout and the index page uses POST. Those two, and any
		// unlisted code, stay GET.
		NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
		switch (requestType) {
		case typeRegVerifyCode:// 获取手机验证码
		case typeRegVerifyPhone:// 验证手机号码
		case typeRegStep1:// 注册第一步
		case typeRegStep2:// 注册第二步
		case typeLogin:// 登录
		case typeChangePassword:
		case typePwdVerifyCode:
		case typeResetPwd:
		case typeUserVerifyCode:
		case typeValidatePhone:
		case typeChangeLoginId:
		case typeLoginVerifyCode:
		case typeLoginPhoneVerify:
		case typeMandatory:
		case typeOptional:
		case typeQrLogin:
		case typeSweepLogin:
		case typeChangePwdVerifyCode:
		case typeChangePwdByPhone:
			method = NetRequest.RequestMethod.POST;
			break;
		case typeIndexPage:
			break;
		}
		return method;
	}

	@Override
	protected Object parseResponse(NetResponse resp) {
		// Only a result code of "1" is parsed. A reply missing the data key makes get throw a
		// JSONException, which is logged and ends in null.
		if ("1".equals(resp.getResultCode())) {
			try {
				JSONObject jo = new JSONObject(resp.getData());
				Object dataObj = jo.get("data");
				String json = dataObj.toString();
				Gson gson = new Gson();
				// Login, both registration steps, phone-code login and QR login map data to
				// UserInfo. The index page maps it to HomeDetailInfo.
				switch (requestType) {
				case typeLogin:
					return gson.fromJson(json, UserInfo.class);
				case typeRegStep1:
					return gson.fromJson(json, UserInfo.class);
				case typeRegStep2:
					return gson.fromJson(json, UserInfo.class);

				// These types carry no model. They break out of the switch and reach the final
				// null even on success.
				case typeRegVerifyCode:
				case typeRegVerifyPhone:
				case typeChangeLoginId:
				case typeChangePassword:
				case typePwdVerifyCode:
				case typeResetPwd:
				case typeUserVerifyCode:
				case typeValidatePhone:
				case typeLoginVerifyCode:
				case typeMandatory:
				case typeOptional:
				case typeSweepLogin:
				case typeChangePwdVerifyCode:
					break;

				case typeLoginPhoneVerify:
					return gson.fromJson(json, UserInfo.class);

				case typeLogout:
					break;

				case typeIndexPage:
					return gson.fromJson(json, HomeDetailInfo.class);
				case typeQrLogin:
					return gson.fromJson(json, UserInfo.class);
				}
			} catch (JSONException e) {
				AppLog.error("LoginHttpManager", e.toString());
			}
		}
		return null;
	}

	/**
	 * 修改手机号码或邮箱
	 * 
	 * @param tag
	 * @param info
	 * @param callBack
	 */
	public void changeLoginId(Object tag, VerifyInfo info, ResultCallback callBack) {
		requestType = typeChangeLoginId;
		requestParam = info;
		request(tag, callBack);
	}

	/**
	 * 登出
	 * 
	 * @param tag
	 * @param callBack
	 */
	public void logout(Object tag, UserInfo userInfo, ResultCallback callBack) {
		requestType = typeLogout;
		// The user is kept in a field because its token travels in the headers built by
		// getHeaders, not in a request body.
		this.userInfo = userInfo;
		request(tag, callBack);
	}

	/**
	 * 登录
	 * 
	 * @param tag
	 * @param callBack
	 */
	public void login(Object tag, LoginInfo info, ResultCallback callBack) {
		// A successful login returns a UserInfo parsed from the reply's data.
		requestType = typeLogin;
		requestParam = info;
		request(tag, callBack);
	}

	public void submitMandatory(Object tag, MandatoryInfo info, ResultCallback callBack) {
		requestType = typeMandatory;
		requestParam = info;
		request(tag, callBack);
	}

	public void submitOptional(Object tag, OptionalInfo info, ResultCallback callBack) {
		requestType = typeOptional;
		requestParam = info;
		request(tag, callBack);
	}

	public void changePassword(Object tag, PasswordInfo info, ResultCallback callBack) {
		requestType = typeChangePassword;
		requestParam = info;
		request(tag, callBack);
	}

	public void registerStepOne(Object tag, RegisterFirstStepInfo info, ResultCallback callBack) {
		// 注册第一步
		requestType = typeRegStep1;
		requestParam = info;
		request(tag, callBack);
	}

	public void registerStepTwo(Object tag, RegisterSecondStepInfo info, ResultCallback callBack) {
		// 注册第二步
		requestType = typeRegStep2;
		requestParam = info;
		request(tag, callBack);
	}

	public void resetPassword(Object tag, ResetPwdInfo info, ResultCallback callBack) {
		// Uses the change-password-by-phone type, not typeResetPwd. Its URL, POST verb and token
		// headers therefore come from that case.
		requestType = typeChangePwdByPhone;
		requestParam = info;
		request(tag, callBack);
	}

	public void verifyPhone(Object tag, VerifyInfo info, ResultCallback callBack) {
		// 验证手机号码
		requestType = typeRegVerifyPhone;
		requestParam = info;
		request(tag, callBack);
	}

	/**
	 * 向手机或邮箱发送验证码
	 * 
	 * @param tag
	 * @param param
	 * @param callBack
	 */
	public void sendRegisterVerifyCode(Object tag, StringMapRequestBody param, ResultCallback callBack) {
		// 发送验证码
		requestType = typeRegVerifyCode;
		requestParam = param;
		request(tag, callBack);
	}

	/**
	 * 获取用户信息验证码
	 * 
	 * @param tag
	 * @param info
	 * @param callBack
	 */
	public void fetchUserVerifyCode(Object tag, VerifyInfo info, ResultCallback callBack) {
		// 获取修改手机或邮箱的验证码
		requestType = typeUserVerifyCode;
		requestParam = info;
		request(tag, callBack);
	}

	public void fetchIndexPage(Object tag, ResultCallback callBack) {
		// 获取首页信息
		requestType = typeIndexPage;
		// The index page is a GET with no body, so the stored parameters are cleared before the
		// request.
		requestParam = null;
		request(tag, callBack);
	}

	/**
	 * 登录页面获取验证码，快速登录和验证时
	 * 
	 * @param tag
	 * @param param
	 * @param callBack
	 */
	public void fetchLoginVerifyCode(Object tag, StringMapRequestBody param, ResultCallback callBack) {
		requestType = typeLoginVerifyCode;
		requestParam = param;
		request(tag, callBack);
	}

	public void validatePhone(Object tag, VerifyInfo param, ResultCallback callBack) {
		requestType = typeValidatePhone;
		requestParam = param;
		request(tag, callBack);
	}

	public void loginPhoneVerify(Object tag, StringMapRequestBody param, ResultCallback callBack) {
		// On success the reply's data is mapped to UserInfo, the same as a password login.
		requestType = typeLoginPhoneVerify;
		requestParam = param;
		request(tag, callBack);
	}

	/**
	 * 二维码登录
	 * 
	 * @param tag
	 * @param param
	 * @param callBack
	 */
	public void loginQrCode(Object tag, StringMapRequestBody param, ResultCallback callBack) {
		// A successful QR login also returns a UserInfo parsed from data.
		requestType = typeQrLogin;
		requestParam = param;
		request(tag, callBack);
	}

	/**
	 * 扫描登录
	 * 
	 * @param tag
	 * @param param
	 * @param callBack
	 */
	public void sweepLogin(Object tag, StringMapRequestBody param, ResultCallback callBack) {
		// 获取扫描登录
		requestType = typeSweepLogin;
		requestParam = param;
		request(tag, callBack);
	}

	/**
	 * 修改密码时验证码
	 * 
	 * @param tag
	 * @param param
	 * @param callBack
	 */
	public void changePwdVerifyCode(Object tag,StringMapRequestBody param, ResultCallback callBack) {
		// This type adds the TOKENID, device and UNIQ headers when a user with a token has been
		// stored by logout.
		requestType = typeChangePwdVerifyCode;
		requestParam = param;
		request(tag,callBack);
	}

	@Override
	protected String getBody() {
		// Used by every POST endpoint. It serializes the stored provider, or sends no body when
		// that is null.
		if (requestParam != null) {
			return requestParam.toBody();
		}
		return null;
	}

}
