/*
 * Fetches home-page data through a new HomePageHttpManager per call and reports each outcome as a
 * numbered event. The four loaders share one pattern: success sends an odd id (30001003, 30001005,
 * 30001007, 30001011) with the result, other failure codes send the next id with the code, and
 * network errors send 10001001. setCourseOnTop differs: it reacts only to failure codes 2008 and
 * 2009. All methods take no state from earlier calls.
 */
package com.obnoro.kangxi.business.homepage;

import com.obnoro.kangxi.business.model.homePage.req.TopCourseInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.homePage.HomePageHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * 首页处理
 */
public class HomePagePresenter extends BaseLogic implements HomePageApi {

    @Override
    public void setCourseOnTop(TopCourseInfo topCourseInfo) {
        HomePageHttpManager homePageHttpManager = new HomePageHttpManager(getContext());
        // topCourseInfo is the request body; the success and network-error handlers send no event.
        homePageHttpManager.fetchTopCourse(null,topCourseInfo, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {

            }

            @Override
            public void onSuccess(Object request, Object result) {

            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                // Only 2008 and 2009 produce events (10001002 and 10001003); any other failure
                // code results in no dispatch.
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }
            }
        });
    }

    @Override
    public void loadMyPractice() {
        HomePageHttpManager homePageHttpManager=new HomePageHttpManager(getContext());
        // Success pairs 30001003 with failure 30001004.
        homePageHttpManager.fetchMyPractice(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(30001003,result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    // The failure payload is the server code, not msg.
                    dispatch(30001004,code);
                }
            }
        });
    }

    @Override
    public void loadPracticeCategories() {
        HomePageHttpManager homePageHttpManager=new HomePageHttpManager(getContext());
        // Success pairs 30001005 with failure 30001006, and both carry the raw result or code.
        homePageHttpManager.fetchMyPracticeCategory(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(30001005,result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    dispatch(30001006,code);
                }
            }
        });
    }

    @Override
    public void loadLectures() {
        HomePageHttpManager homePageHttpManager=new HomePageHttpManager(getContext());
        // Success pairs 30001007 with failure 30001008.
        homePageHttpManager.fetchLecture(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(30001007,result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    dispatch(30001008,code);
                }
            }
        });
    }

    @Override
    public void loadUnreadCount() {
        HomePageHttpManager homePageHttpManager=new HomePageHttpManager(getContext());
        // Success pairs 30001011 with failure 30001012; the ids skip 30001009 and 30001010.
        homePageHttpManager.fetchUnreadCount(null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(30001011,result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    dispatch(30001012,code);
                }
            }
        });
    }

}
