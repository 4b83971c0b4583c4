/*
 * Implements the health-band operations. Each network method builds a new HealthDeviceHttpManager,
 * makes one request and turns the ResultCallback outcome into events sent through dispatch or
 * dispatchEmpty. onError always sends 10001001 first, and syncHeartRate and loadUserBaseInfo then
 * also send their own failure id. In every onFailure, codes 2008 and 2009 become 10001002 and
 * 10001003 with no payload, and any other code goes to an operation-specific id. reportScanResult
 * makes no request, and no state is kept between calls.
 */
package com.obnoro.kangxi.business.healthdevice;

import com.obnoro.kangxi.business.model.healthDevice.SportResult;
import com.obnoro.kangxi.business.model.healthDevice.req.BindHeathDeviceReq;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.healthDevice.HealthDeviceHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

public class HealthDevicePresenter extends BaseLogic implements HealthDeviceApi {

    @Override
    public void bindDevice(BindHeathDeviceReq bindHeathDeviceReq) {
        HealthDeviceHttpManager healthDeviceHttpManager = new HealthDeviceHttpManager(getContext());
        // Binding goes through sendTest with the bind request as body, and the reply is read as a
        // String flag.
        healthDeviceHttpManager.sendTest(null, bindHeathDeviceReq, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                // Only the exact string "1" gives 140001001; any other string, such as "0" or "",
                // gives 140001002, and a null result sends no event.
                if (result != null) {
                    if (((String) result).equals("1")) {
                        dispatchEmpty(140001001);
                    } else {
                        dispatchEmpty(140001002);
                    }
                }
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    // Other codes reuse 140001002, the id a non-"1" success also uses, but here
                    // with msg as payload.
                    dispatch(140001002,msg);
                }
            }
        });
    }

    @Override
    public void syncHeartRate(SportHeartRateReq sportHeartRateReq) {
        HealthDeviceHttpManager healthDeviceHttpManager = new HealthDeviceHttpManager(getContext());
        healthDeviceHttpManager.sendSportHeartRate(null, sportHeartRateReq, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
                // The second event reuses 140001009, the id onFailure sends for other codes, so
                // one listener sees both kinds of sync failure.
                dispatch(140001009,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                // result must be a SportResult or null; any other type throws ClassCastException
                // at this cast.
                SportResult sportResult = (SportResult) result;
                dispatch(140001008,sportResult);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    // The payload is the server code string, not msg.
                    dispatch(140001009,code);
                }
            }
        });
    }

    @Override
    public void verifyPhone(VerifyInfo verifyInfo) {
        HealthDeviceHttpManager healthDeviceHttpManager = new HealthDeviceHttpManager(getContext());
        healthDeviceHttpManager.sendVerifyPhone(null, verifyInfo, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                // The result object is passed on as the payload of 140001012; its failure
                // counterpart is 140001013.
                dispatch(140001012,result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    // This path sends the message text, unlike syncHeartRate and loadUserBaseInfo,
                    // which send the code.
                    dispatch(140001013,msg);
                }
            }
        });
    }

    @Override
    public void reportScanResult(String result) {
        // No request is made here. A null result maps to 140001002, and any other value, including
        // an empty string, is dispatched back as 140001003.
        if (result == null) {
            dispatchEmpty(140001002);
        } else {
            dispatch(140001003, result);
        }
    }

    @Override
    public void sendVerifyCode(String phone) {
        //发送短信验证码
        StringMapRequestBody stringMapRequestBody = new StringMapRequestBody();
        // The body holds a single "phone" entry instead of a typed request object; the success id
        // is 140001010 and the failure id is 140001011.
        stringMapRequestBody.putParam("phone", phone);
        HealthDeviceHttpManager healthDeviceHttpManager = new HealthDeviceHttpManager(getContext());
        healthDeviceHttpManager.sendVerifyCode(null, stringMapRequestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(140001010, result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    dispatch(140001011, msg);
                }
            }
        });
    }

    @Override
    public void loadUserBaseInfo() {
        HealthDeviceHttpManager healthDeviceHttpManager = new HealthDeviceHttpManager(getContext());
        healthDeviceHttpManager.fetchBaseInfo(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001, responseCode);
                // As in syncHeartRate, a network error also raises this operation's own failure
                // id, 140001007, the same id onFailure uses for other codes.
                dispatch(140001007, responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(140001006, result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    // The code string, not msg, is the payload.
                    dispatch(140001007, code);
                }
            }
        });
    }

}
