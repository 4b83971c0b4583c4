/*
 * Runs the login and registration flow: each public method builds a new LoginHttpManager, sends
 * one request, and turns the callback into a numeric event through dispatch or dispatchEmpty from
 * BaseLogic. In every method except logout, a transport error raises 10001001, server failures
 * with code "2008" or "2009" raise 10001002 or 10001003, and any other failure raises a per-method
 * code. Password login, code login, both registration steps and saveMandatoryInfo write the user
 * through UserSessionStore with one shared timestamp, and the logins and saveMandatoryInfo also
 * append a LoginHistory entry. The object stored under "userInfo" in getStorage() decides
 * isLoggedIn, while restoreSession and loadLoginHistory rebuild objects from JSON strings read
 * through getStorage(getContext()).
 */
package com.obnoro.kangxi.business.login;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.model.homePage.HomeDetailInfo;
import com.obnoro.kangxi.business.model.login.LoginHistory;
import com.obnoro.kangxi.business.model.login.LoginHistoryList;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.model.login.req.MandatoryInfo;
import com.obnoro.kangxi.business.model.login.req.OptionalInfo;
import com.obnoro.kangxi.business.model.login.req.PasswordInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterFirstStepInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterSecondStepInfo;
import com.obnoro.kangxi.business.model.login.req.ResetPwdInfo;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.login.LoginHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.data.BaseLogic;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.Date;

// 登录模块处理
public class LoginPresenter extends BaseLogic implements LoginApi {
    // 判断 是否已经登录
    private boolean hasNoUserInfo() {
        // Reads the object under "userInfo" from the context-free getStorage(), the same place
        // saveMandatoryInfo and logout read the cached user from; any non-null value, even a user
        // with an incomplete profile, counts as logged in.
        Object userInfo = StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo == null) {
            return true;
        } else {
            return false;
        }
    }

    // 账号登录
    @Override
    public void login(LoginInfo info) {

        // A fresh LoginHttpManager is built for every call with the current context, so no manager
        // or callback is shared between requests.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        // The tag argument is always null, and none of the callbacks read the tag they get back.
        loginHttpManager.login(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                // Only the shared network-error event is raised here; unlike submitMandatoryInfo,
                // login raises no login-specific code on a transport error, so a screen waiting
                // for 20001010 or 20001011 must also listen for 10001001.
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // The cast assumes LoginHttpManager hands back a parsed UserInfo on success; any
                // other type would throw ClassCastException inside the callback.
                UserInfo userInfo = (UserInfo) result;
                // When the server sends no login id, the phone number is used instead, so the
                // history entry built below and later session lookups always get a non-empty key
                // as long as a phone is present.
                if (StringUtils.isEmpty(userInfo.getLoginid())) {
                    userInfo.setLoginid(userInfo.getPhone());
                }
                // One Date is taken so saveSession and updateUserSession receive the same
                // millisecond timestamp.
                Date date = new Date();
                // 保存session信息
                UserSessionStore.saveSession(getContext(), userInfo, date.getTime());
                // 更新userInfo
                UserSessionStore.updateUserSession(getContext(), userInfo, date.getTime());
                // 保存到已登录列表
                LoginHistory loginHistory = new LoginHistory();
                // The history entry keeps only the login id and avatar; nothing else about the
                // user is copied into it.
                loginHistory.setLoginid(userInfo.getLoginid());
                loginHistory.setAvatar(userInfo.getAvatar());
                // History is written before the profile checks, so a user who still has to fill in
                // the profile is recorded and stays logged in even when 20001028 follows.
                UserSessionStore.addLoginHistory(getContext(), loginHistory);

                // The five checks run in order and the first empty field dispatches 20001028 and
                // returns, so 20001010 fires only when name, birthday, physiology, height and
                // weight are all present; for example, a name with an empty birthday yields one
                // 20001028 and stops there.
                if (StringUtils.isEmpty(userInfo.getName())) {
                    dispatchEmpty(20001028);
                    return;
                }
                if (StringUtils.isEmpty(userInfo.getBirthday())) {
                    dispatchEmpty(20001028);
                    return;
                }
                PhysiologyInfo physiologyInfo = userInfo.getPhysiology();
                // Physiology must be checked for null before its height and weight are read, or
                // the next check would dereference null.
                if (physiologyInfo == null) {
                    dispatchEmpty(20001028);
                    return;
                }
                if (StringUtils.isEmpty(physiologyInfo.getHeight())) {
                    dispatchEmpty(20001028);
                    return;
                }
                if (StringUtils.isEmpty(physiologyInfo.getWeight())) {
                    dispatchEmpty(20001028);
                    return;
                }

                // Reached only with a complete profile; this is the single success event of the
                // login, carrying no payload.
                dispatchEmpty(20001010);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                // Comparing with the literal first means a null errorCode matches neither branch
                // and falls through to 20001011 with a null payload.
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    // The payload is the server's error code string, not the human-readable
                    // message.
                    dispatch(20001011, errorCode);
                }
            }
        });
    }

    // 从本地存储恢复session信息
    @Override
    public void restoreSession() {
        // The stored user is a JSON string here, not the object that hasNoUserInfo reads; if
        // nothing is stored, userInfo stays null.
        String userInfoJson = StorageManager.getInstance().getStorage(getContext()).getString("userInfo");
        UserInfo userInfo = null;
        if (userInfoJson != null) {
            // Gson parses the string into a new UserInfo; malformed JSON makes Gson throw
            // JsonSyntaxException out of restoreSession.
            userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
        }
        // The saved session time is read from "token_data" and paired with the restored user.
        long time = StorageManager.getInstance().getStorage(getContext()).getLong("token_data");
        // No event is dispatched; restoreSession only hands the restored user, which may be null,
        // and its time to UserSessionStore.
        UserSessionStore.saveSession(getContext(), userInfo, time);
    }

    // 第一次提交信息
    @Override
    public void submitMandatoryInfo(MandatoryInfo info) {
        // Mandatory info is the first profile submission after registration or after a login that
        // raised 20001028.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.submitMandatory(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                // A transport error raises both the shared 10001001 and this method's failure code
                // 20001030, so a screen waiting for the submit result sees a failure either way.
                dispatch(10001001, responseCode);
                // 20001030 carries a ResponseCode here but an errorCode String on server failure,
                // so listeners must not assume one payload type.
                dispatch(20001030, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // The success event carries the submitted MandatoryInfo from the parameter, not
                // the server result; it is the same type saveMandatoryInfo accepts to update the
                // cached user.
                dispatch(20001029, info);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001030, errorCode);
                }
            }
        });
    }

    // 第二次提交信息
    @Override
    public void submitOptionalInfo(OptionalInfo info) {

        // Same pattern as submitMandatoryInfo with its own codes: 20001031 on success, 20001032 on
        // any failure, but no payload on success.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.submitOptional(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                // 20001032 is raised together with 10001001 so the optional-info screen gets its
                // own failure event on a transport error.
                dispatch(10001001, responseCode);
                dispatch(20001032, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001031);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001032, errorCode);
                }
            }
        });
    }

    // 修改密码
    @Override
    public void updatePassword(PasswordInfo info) {
        // Only 10001001 is raised on a transport error; 20001013 comes solely from server
        // failures.
        LoginHttpManager httpManager = new LoginHttpManager(getContext());
        httpManager.changePassword(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001012);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    // Unlike every other method, this failure event carries the server message
                    // rather than the error code.
                    dispatch(20001013, message);
                }
            }
        });
    }

    /**
     * Sends a form body with the single field "phone"; sendRegisterCode and sendSmsCode raise the
     * same events, 20001001, 20001002 and 20001003, so the code alone doesn't tell which request
     * answered.
     */
    @Override
    public void sendRegisterCode(String phone) {
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("phone", phone);

        LoginHttpManager httpManager = new LoginHttpManager(getContext());
        httpManager.sendRegisterVerifyCode(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
                // 20001003 marks a transport failure while 20001002 marks a server refusal.
                dispatch(20001003, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001001);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001002, errorCode);
                }
            }
        });
    }

    @Override
    public void saveMandatoryInfo(MandatoryInfo info) {
        // A user must already be cached in getStorage(); if none is, the cast yields null and the
        // first setter throws NullPointerException.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        userInfo.setName(info.getName());
        userInfo.setBirthday(info.getBirthday());
        userInfo.setSex(info.getSex());
        // A new PhysiologyInfo replaces the cached user's physiology object as a whole instead of
        // editing the existing one.
        PhysiologyInfo physiologyInfo = new PhysiologyInfo();
        // Concatenation with an empty string turns whatever getHeight returns into text, e.g. a
        // height of 170 becomes "170", matching the String fields that login checks with
        // StringUtils.isEmpty.
        physiologyInfo.setHeight(info.getBodyCompositionInfos().getHeight() + "");
        physiologyInfo.setWeight(info.getBodyCompositionInfos().getWeight() + "");
        userInfo.setPhysiology(physiologyInfo);

        // The same timestamp is passed to saveSession and updateUserSession so both records carry one
        // time value.
        Date date = new Date();
        // 保存session信息
        UserSessionStore.saveSession(getContext(), userInfo, date.getTime());
        // Unlike the network methods, saveMandatoryInfo works only on local state and dispatches
        // no event.
        UserSessionStore.updateUserSession(getContext(), userInfo, date.getTime());
        // 保存到已登录列表
        LoginHistory loginHistory = new LoginHistory();
        // The history entry uses the cached user's login id and avatar, which this method leaves
        // unchanged.
        loginHistory.setLoginid(userInfo.getLoginid());
        loginHistory.setAvatar(userInfo.getAvatar());
        UserSessionStore.addLoginHistory(getContext(), loginHistory);
    }

    @Override
    public void sendUserVerifyCode(VerifyInfo info) {
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        // Requests a code for an existing user: 20001021 on success, 20001022 on server failure,
        // 20001023 together with 10001001 on a transport error.
        loginHttpManager.fetchUserVerifyCode(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
                dispatch(20001023, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001021);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001022, errorCode);
                }
            }
        });
    }

    @Override
    public void sendSmsCode(String phone) {
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("phone", phone);
        // Uses the login-code endpoint but reports through exactly the same event codes as
        // sendRegisterCode.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.fetchLoginVerifyCode(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
                dispatch(20001003, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001001);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001002, errorCode);
                }
            }
        });


    }

    @Override
    public boolean isLoggedIn() {
        // True exactly when getStorage() holds a non-null "userInfo" object; nothing is checked
        // about the session time or the server.
        return !hasNoUserInfo();
    }

    // 第一次注册
    @Override
    public void submitRegisterFirstStep(RegisterFirstStepInfo info) {
        // First registration step; only 10001001 is raised on a transport error.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.registerStepOne(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // Unlike login, no login id fallback is applied and no history entry is written
                // for a newly registered user.
                UserInfo userInfo = (UserInfo) result;

                Date date = new Date();
                // 保存session信息
                UserSessionStore.saveSession(getContext(), userInfo, date.getTime());
                // 20001006 is dispatched between saveSession and updateUserSession. Listeners
                // handling it run before updateUserSession has stored the user.
                dispatchEmpty(20001006);
                // 更新userInfo
                UserSessionStore.updateUserSession(getContext(), userInfo, date.getTime());
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    // Server failures other than "2008" and "2009" are reported as 20001007 with
                    // the error code.
                    dispatch(20001007, errorCode);
                }
            }
        });
    }

    // 完善用户信息
    @Override
    public void submitRegisterSecondStep(RegisterSecondStepInfo info) {
        // Second registration step, mirroring the first: success stores the returned user and
        // raises 20001008, other failures raise 20001009.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.registerStepTwo(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                // The returned user replaces the stored one as a whole, so the server's response
                // must carry the full user.
                UserInfo userInfo = (UserInfo) result;

                Date date = new Date();
                // 保存session信息
                UserSessionStore.saveSession(getContext(), userInfo, date.getTime());
                // As in step one, 20001008 is dispatched before updateUserSession runs.
                dispatchEmpty(20001008);

                // 更新userInfo
                UserSessionStore.updateUserSession(getContext(), userInfo, date.getTime());
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001009, errorCode);
                }
            }
        });
    }

    // 重置密码
    @Override
    public void resetPassword(ResetPwdInfo info) {
        // Reset needs no session: success raises 20001019, server failures raise 20001020, and
        // nothing in storage is touched.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.resetPassword(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001019);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001020, errorCode);
                }
            }
        });
    }

    // 验证码登录
    @Override
    public void loginWithCode(String phone, String verifyCode) {
        // The form body carries both "phone" and "verifyCode"; the success handling below matches
        // login exactly, so listeners can treat both logins alike.
        StringMapRequestBody stringMapRequestBody = new StringMapRequestBody();
        stringMapRequestBody.putParam("phone", phone);
        stringMapRequestBody.putParam("verifyCode", verifyCode);
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.loginPhoneVerify(null, stringMapRequestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                UserInfo userInfo = (UserInfo) result;
                // Same fallback as login: an empty login id is replaced by the phone number before
                // storing.
                if (StringUtils.isEmpty(userInfo.getLoginid())) {
                    userInfo.setLoginid(userInfo.getPhone());
                }
                // One timestamp shared by both session writes, as in login.
                Date date = new Date();
                // 保存session信息
                UserSessionStore.saveSession(getContext(), userInfo, date.getTime());
                // 更新userInfo
                UserSessionStore.updateUserSession(getContext(), userInfo, date.getTime());
                // 保存到已登录列表
                LoginHistory loginHistory = new LoginHistory();
                loginHistory.setLoginid(userInfo.getLoginid());
                loginHistory.setAvatar(userInfo.getAvatar());
                UserSessionStore.addLoginHistory(getContext(), loginHistory);

                // Same ordered profile checks as login: the first missing field raises 20001028
                // and stops, otherwise 20001010.
                if (StringUtils.isEmpty(userInfo.getName())) {
                    dispatchEmpty(20001028);
                    return;
                }
                if (StringUtils.isEmpty(userInfo.getBirthday())) {
                    dispatchEmpty(20001028);
                    return;
                }
                PhysiologyInfo physiologyInfo = userInfo.getPhysiology();
                if (physiologyInfo == null) {
                    dispatchEmpty(20001028);
                    return;
                }
                if (StringUtils.isEmpty(physiologyInfo.getHeight())) {
                    dispatchEmpty(20001028);
                    return;
                }
                if (StringUtils.isEmpty(physiologyInfo.getWeight())) {
                    dispatchEmpty(20001028);
                    return;
                }

                dispatchEmpty(20001010);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    // Shares login's failure code 20001011, so a failed code login and a failed
                    // password login look identical to listeners.
                    dispatch(20001011, errorCode);
                }
            }
        });
    }

    // 从本地存储加载已登录列表
    @Override
    public void loadLoginHistory() {
        // Reads the saved history as a JSON string through the context storage.
        String historyData = StorageManager.getInstance().getStorage(getContext()).getString("loginHistoryList");
        LoginHistoryList loginHistoryList = null;
        if (historyData != null) {
            loginHistoryList = new Gson().fromJson(historyData, LoginHistoryList.class);
        }
        // Only a non-null parse result is put back, so when the string is missing any list already
        // held in getStorage() is kept rather than cleared.
        if (loginHistoryList != null) {
            StorageManager.getInstance().getStorage().put("loginHistoryList", loginHistoryList);
        }
    }

    @Override
    public void submitVerifyInfo(VerifyInfo info) {
        // Verifies a phone through verifyPhone: 20001004 on success, 20001005 on server failure.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.verifyPhone(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001004);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001005, errorCode);
                }
            }
        });
    }

    @Override
    public void validatePhone(VerifyInfo info) {
        // Same request type as submitVerifyInfo but a different endpoint and codes: 20001024 on
        // success, 20001025 on server failure.
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.validatePhone(null, info, new ResultCallback() {

            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001024);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001025, errorCode);
                }
            }
        });
    }

    @Override
    public void changeLoginId(VerifyInfo info) {
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        // On success only 20001026 is raised; the cached user and login history are not updated
        // with the new id here.
        loginHttpManager.changeLoginId(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001026);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001027, errorCode);
                }
            }
        });
    }

    @Override
    public void sweepLogin(String devicenumber) {
        // Sends the device number as the field "devicenumber"; success raises 20001037 without a
        // payload or any storage change.
        StringMapRequestBody stringMapRequestBody = new StringMapRequestBody();
        stringMapRequestBody.putParam("devicenumber", devicenumber);
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.sweepLogin(null, stringMapRequestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001037);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001038, errorCode);
                }
            }
        });
    }

    @Override
    public void loginByQrCode(String devicenumber) {
        StringMapRequestBody stringMapRequestBody = new StringMapRequestBody();
        stringMapRequestBody.putParam("devicenumber", devicenumber);
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        // Same body as sweepLogin but the success event 20001035 carries the returned UserInfo,
        // and nothing is saved to the session here, unlike login.
        loginHttpManager.loginQrCode(null, stringMapRequestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                UserInfo userInfo = (UserInfo) result;
                dispatch(20001035, userInfo);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001036, errorCode);
                }
            }
        });
    }

    @Override
    public void loadIndexPage() {
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        // The index page request takes no body, only the tag and callback.
        loginHttpManager.fetchIndexPage(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
                // As with the other paired codes, 20001034 carries a ResponseCode on transport
                // errors and an errorCode String on server failures.
                dispatch(20001034, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                HomeDetailInfo homeDetailInfo = (HomeDetailInfo) result;
                // The success payload is the parsed HomeDetailInfo, passed on unchanged.
                dispatch(20001033, homeDetailInfo);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001034, errorCode);
                }
            }
        });
    }

    @Override
    public void requestPasswordCode() {
        // The body stays empty: no phone is added, unlike sendSmsCode and sendRegisterCode.
        StringMapRequestBody stringMapRequestBody = new StringMapRequestBody();
        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        loginHttpManager.changePwdVerifyCode(null, stringMapRequestBody,new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
                // 20001018 marks a transport failure, 20001017 a server refusal, 20001016 success.
                dispatch(20001018, responseCode);
            }

            @Override
            public void onSuccess(Object tag, Object result) {
                dispatchEmpty(20001016);
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(20001017, errorCode);
                }
            }
        });
    }

    // 退出登录
    @Override
    public void logout() {
        // The cached user has to be read before clearUserSession runs. The logout request below still
        // sends this user object even though local data has already been wiped.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // Local session data is cleared before the request is sent, so the app is logged out
        // locally even if the request never reaches the server.
        UserSessionStore.clearUserSession(getContext());

        LoginHttpManager loginHttpManager = new LoginHttpManager(getContext());
        // All three callbacks are empty: logout raises no event at all, not even 10001001, and the
        // local result stays the same whatever the server answers.
        loginHttpManager.logout(null, userInfo, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
            }

            @Override
            public void onSuccess(Object tag, Object data) {
            }

            @Override
            public void onFailure(Object tag, String errorCode, String message) {
            }
        });
    }

}
