/*
 * Implements OrderContract by sending each call as one asynchronous request through a new
 * GoodsHttpManager built from getContext(), and reporting the outcome with BaseLogic's dispatch
 * and dispatchEmpty. Every callback follows one pattern. Transport errors go out as 10001001 with
 * the response code, server codes "2008" and "2009" become payload-free 10001002 and 10001003, and
 * other outcomes use a method-specific success id and failure id. Failure payloads are always the
 * server code string. The class declares no fields, so calls are independent.
 */
package com.obnoro.kangxi.business.order;

import com.obnoro.kangxi.business.criteria.MyBillPageableCriteria;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.member.MyMembershipSituation;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.goods.GoodsHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

import java.util.List;

public class OrderPresenter extends BaseLogic implements OrderContract {
    @Override
    public void queryBills(final MyBillPageableCriteria criteria) {
        // The criteria's order status chooses the message ids for both outcomes, and the criteria
        // is echoed with the data.
        new GoodsHttpManager(getContext()).requestOrderList(null, criteria, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                ResultMessageAction2 action = new ResultMessageAction2();
                action.setResultData(callbackObj);
                action.setCriteria(criteria);
                // With no order status, or any status other than 2, 4, 6 and 8, success reports as
                // 200001001. For example, status 4 gives 200001009 and status 3 falls through to
                // the default.
                int successId = 200001001;
                // getOrderStatus() is compared with null before the switch, since switching on a
                // null boxed value would throw.
                if (criteria.getOrderStatus() != null) {
                    switch (criteria.getOrderStatus()) {
                        case 2:
                            successId = 200001005;
                            break;
                        case 4:
                            successId = 200001009;
                            break;
                        case 6:
                            successId = 200001007;
                            break;
                        case 8:
                            successId = 200001003;
                            break;
                    }
                }
                dispatch(successId, action);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                // These two codes return early with no payload, so they never reach the
                // status-based failure id.
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                // Each failure id pairs with the success id for the same status, one higher. For
                // example, status 8 gives 200001003 on success and 200001004 on failure, and no
                // status gives 200001001 and 200001002.
                int failId = 200001002;
                if (criteria.getOrderStatus() != null) {
                    switch (criteria.getOrderStatus()) {
                        case 2:
                            failId = 200001006;
                            break;
                        case 4:
                            failId = 200001010;
                            break;
                        case 6:
                            failId = 200001008;
                            break;
                        case 8:
                            failId = 200001004;
                            break;
                    }
                }
                dispatch(failId, errorCode);
            }
        });
    }

    @Override
    public void createOrder(OrderReq orderReq) {
        new GoodsHttpManager(getContext()).requestComboOrder(null, orderReq, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // The cast expects the manager to deliver an OrderInfo; any other type would throw
                // ClassCastException inside the callback.
                OrderInfo orderInfo = (OrderInfo) callbackObj;
                dispatch(190001007, orderInfo);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(190001008, errorCode);
            }
        });
    }

    @Override
    public void queryGoodsPage(PageInfo pageInfo) {
        new GoodsHttpManager(getContext()).requestComboList(null, pageInfo, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // The goods come back as a raw List and are dispatched without element checks.
                List goods = (List) callbackObj;
                dispatch(190001005, goods);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(190001006, errorCode);
            }
        });
    }

    @Override
    public void queryOrderDetail(String id) {
        StringMapRequestBody body = new StringMapRequestBody();
        // The id is sent as "order_id" to the payment-check request, and the resulting List goes
        // out under 190001009.
        body.putParam("order_id", id);
        new GoodsHttpManager(getContext()).requestCheckPayment(null, body, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                List payments = (List) callbackObj;
                dispatch(190001009, payments);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(190001010, errorCode);
            }
        });
    }

    @Override
    public void payOrder(OrderReq orderReq) {
        // The request goes through requestPrecreate, and the OrderInfo it returns is dispatched
        // under 190001013, separate from createOrder's 190001007.
        new GoodsHttpManager(getContext()).requestPrecreate(null, orderReq, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                OrderInfo orderInfo = (OrderInfo) callbackObj;
                dispatch(190001013, orderInfo);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                dispatch(190001014, errorCode);
            }
        });
    }

    @Override
    public void loadMembership() {
        // The cast on null fixes which requestMembership overload is called, the one taking a
        // StringMapRequestBody, with no parameters.
        new GoodsHttpManager(getContext()).requestMembership(null, (StringMapRequestBody) null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode errorCode) {
                dispatch(10001001, errorCode);
            }

            @Override
            public void onSuccess(Object request, Object callbackObj) {
                // The result is cast to MyMembershipSituation before dispatch, so any other type
                // would throw here rather than in the listener.
                MyMembershipSituation situation = (MyMembershipSituation) callbackObj;
                dispatch(190001011, situation);
            }

            @Override
            public void onFailure(Object request, String errorCode, String errorMsg) {
                if ("2008".equals(errorCode)) {
                    dispatchEmpty(10001002);
                    return;
                }
                if ("2009".equals(errorCode)) {
                    dispatchEmpty(10001003);
                    return;
                }
                // As in every method here, the failure payload is the code string rather than the
                // message.
                dispatch(190001012, errorCode);
            }
        });
    }
}
