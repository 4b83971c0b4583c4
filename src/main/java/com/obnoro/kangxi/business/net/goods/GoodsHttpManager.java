/*
 * Sends goods, order, membership and payment-check requests through the CommonParamRequest base
 * and turns each reply into model objects. Each public request method stores an endpoint code in
 * apiType and a body provider in requestBody, then calls request(tag, callback). The overridden
 * getUrl, getMethod, getBody and parseResponse read those two fields, so they describe whichever
 * request was started last on this instance. Replies are decoded only when the result code is "1":
 * the "data" member goes through Gson or a model's parseToObj, and the order list also carries
 * paging info.
 */
package com.obnoro.kangxi.business.net.goods;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.goods.GoodsInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.member.MyMembershipSituation;
import com.obnoro.kangxi.business.model.mybill.OrderListInfo;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * <pre>
 *    desc   : 商品请求接口管理
 * </pre>
 */
public class GoodsHttpManager extends CommonParamRequest {

    /**
     * Endpoint code chosen by the last request call; it stays 0 (codeNone) until one is made, and
     * then getUrl returns null and getMethod returns GET.
     */
    private int apiType;

    private Context context;

    /**
     * Supplies the body text through toBody(); every request method in this class overwrites it,
     * and nothing clears it afterwards.
     */
    private BodyProvider requestBody;

    /**
     * Endpoint codes count up by one from 0, so codeBaseList is 1 and codePrecreate is 8. They are
     * final fields with constant initializers, which makes them compile-time constants usable as
     * case labels, and two equal codes would stop the switch statements from compiling.
     */
    private final int codeNone = 0;
    /**
     * 查询商品基本列表
     */
    private final int codeBaseList = codeNone + 1;
    /**
     * appuc/alipay/generateOrders
     * 生成订单
     */
    private final int codeGenerateOrder = codeBaseList + 1;
    /**
     * 组合商品列表
     */
    private final int codeComboList = codeGenerateOrder + 1;
    /**
     * 生成组合订单
     */
    private final int codeComboOrder = codeComboList + 1;
    /**
     * 商品付款情况校验
     */
    private final int codeCheckPayment = codeComboOrder + 1;
    /**
     * 我的会员情况
     */
    private final int codeMembership = codeCheckPayment + 1;
    /**
     * 我的账单列表
     */
    private final int codeOrderList = codeMembership + 1;
    /**
     * 生成预支付订单号
     */
    private final int codePrecreate = codeOrderList + 1;


    public GoodsHttpManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null unless the result code is exactly "1"; otherwise parses the reply as a JSON
     * object and decodes its "data" member according to the current apiType.
     */
    @Override
    protected Object parseResponse(NetResponse response) {
        if ("1".equals(response.getResultCode())) {
            try {
                Object res = null;
                JSONObject jsonObject = new JSONObject(response.getData());
                // get throws JSONException when "data" is absent, which reaches the catch below
                // and yields null; toString on an array or object member gives its JSON text, so
                // Gson can read it again.
                String data = jsonObject.get("data").toString();
                Gson gson = new Gson();
                TypeToken typeToken = null;
                // Codes with no case here, including codeNone, leave res null.
                switch (apiType) {

                    case codeBaseList:
                        // The anonymous TypeToken subclass keeps the List<GoodsInfo> element type
                        // at runtime, so Gson builds GoodsInfo elements instead of generic maps.
                        typeToken = new TypeToken<List<GoodsInfo>>() {
                        };
                        res = gson.fromJson(data, typeToken.getType());
                        break;
                    case codeOrderList:
                        List list;
                        PageableInfo pageableInfo;
                        // The order list is the only paged reply here and returns early: a body
                        // such as {"data":[...],"pageInfo":{...}} becomes RequestResult(parsed
                        // list, PageableInfo), and a missing "pageInfo" throws JSONException,
                        // which yields null.
                        list = (List) OrderListInfo.parseToObj(data);
                        String pageInfoStr = jsonObject.get("pageInfo").toString();
                        pageableInfo = gson.fromJson(pageInfoStr, PageableInfo.class);
                        return new RequestResult(list, pageableInfo);

                    case codeMembership:
                        res = MyMembershipSituation.parseToObj(data);
                        break;
                    // The payment check and the combo list both decode to a
                    // List<GoodsPackageInfo>.
                    case codeCheckPayment:
                        typeToken = new TypeToken<List<GoodsPackageInfo>>() {
                        };
                        res = gson.fromJson(data, typeToken.getType());
                        break;
                    case codeComboList:
                        typeToken = new TypeToken<List<GoodsPackageInfo>>() {
                        };
                        res = gson.fromJson(data, typeToken.getType());
                        break;
                    case codeGenerateOrder:
                        // All three order-creating codes (generate, combo and precreate) decode to
                        // the same OrderInfo type.
                        res = gson.fromJson(data, OrderInfo.class);

                        break;
                    case codeComboOrder:
                        res = gson.fromJson(data, OrderInfo.class);
                        break;
                    case codePrecreate:
                        res = gson.fromJson(data, OrderInfo.class);
                        break;

                }


                return res;
            } catch (JSONException e) {
                // Only org.json failures are caught and logged here; a Gson mapping error is a
                // runtime exception and passes out of this method.
                AppLog.error("GoodsHttpManager", e.toString());
            }
        }
        return null;
    }

    /**
     * Always returns a non-null list: either the base headers or, when the base gives null, an
     * empty list. No endpoint adds headers, because the codeBaseList case is empty.
     */
    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> headers = super.getHeaders();
        if (headers == null) {
            headers = new ArrayList<>();
        }
        switch (apiType) {
            case codeBaseList:

                break;

        }


        return headers;
    }

    /**
     * 生成组合订单
     */
    public void requestComboOrder(Object tag, OrderReq orderReq, ResultCallback callback) {
        // Both fields are set before request() because the overrides read them to build this call.
        apiType = codeComboOrder;

        requestBody = orderReq;
        request(tag, callback);
    }


    /**
     * 查询商品组合列表
     */
    public void requestComboList(Object tag, PageInfo pageInfo, ResultCallback callback) {
        apiType = codeComboList;

        requestBody = pageInfo;
        request(tag, callback);
    }

    /**
     * 商品付款情况校验
     */
    public void requestCheckPayment(Object tag, StringMapRequestBody stringMapRequestBody, ResultCallback callback) {
        apiType = codeCheckPayment;

        requestBody = stringMapRequestBody;
        request(tag, callback);
    }

    /**
     * 我的订单
     */
    public void requestOrderList(Object tag, BodyProvider requestBody, ResultCallback callback) {
        // Accepts any BodyProvider; on success the reply is decoded into a RequestResult that
        // pairs the order list with its paging info.
        apiType = codeOrderList;

        this.requestBody = requestBody;
        request(tag, callback);
    }

    /**
     * 生成预支付订单号
     */
    public void requestPrecreate(Object tag, OrderReq orderReq, ResultCallback callback) {
        apiType = codePrecreate;

        requestBody = orderReq;
        request(tag, callback);
    }

    /**
     * 我的会员情况
     */
    public void requestMembership(Object tag, StringMapRequestBody stringMapRequestBody, ResultCallback callback) {
        apiType = codeMembership;

        requestBody = stringMapRequestBody;
        request(tag, callback);
    }

    /**
     * Maps each code to its endpoint address; codeNone or any unlisted code returns null.
     */
    @Override
    protected String getUrl() {
        String url = null;
        switch (apiType) {
            case codeBaseList:
                url = "https://api.service.example/s/appuc/alipay/commodityBaseList";
                break;
            case codeGenerateOrder:
                url = "https://api.service.example/s/appuc/alipay/generateOrders";
                break;
            case codeComboList:
                url = "https://api.service.example/s/appuc/alipay/commodityComboList";
                break;
            case codeCheckPayment:
                url = "https://api.service.example/s/appuc/alipay/checkPayment";
                break;
            case codeComboOrder:
                url = "https://api.service.example/s/appuc/alipay/generateComboOrders";
                break;
            case codeMembership:
                url = "https://api.service.example/s/appuc/user/myMembershipSituation";
                break;
            case codeOrderList:
                url = "https://api.service.example/s/appuc/alipay/myOrderList";
                break;
            case codePrecreate:
                url = "https://api.service.example/s/appuc/alipay/generateComboOrdersTradePrecreate";
                break;
        }
        return url;
    }

    /**
     * Returns null when no body provider has been stored; otherwise returns the provider's own
     * text.
     */
    @Override
    protected String getBody() {

        if (requestBody != null) {
            return requestBody.toBody();
        }
        return null;
    }

    /**
     * Every named endpoint uses POST; GET is only the fallback for codeNone or an unknown code.
     */
    @Override
    protected NetRequest.RequestMethod getMethod() {
        NetRequest.RequestMethod res = NetRequest.RequestMethod.GET;
        switch (apiType) {
            case codeBaseList:
                res = NetRequest.RequestMethod.POST;
                break;
            case codeGenerateOrder:
                res = NetRequest.RequestMethod.POST;
                break;
            case codeCheckPayment:
                res = NetRequest.RequestMethod.POST;
                break;
            case codeComboList:
                res = NetRequest.RequestMethod.POST;
                break;
            case codeComboOrder:
                res = NetRequest.RequestMethod.POST;
                break;
            case codeMembership:
                res = NetRequest.RequestMethod.POST;
                break;
            case codeOrderList:
                res = NetRequest.RequestMethod.POST;
                break;
            case codePrecreate:
                res = NetRequest.RequestMethod.POST;
                break;

        }
        return res;
    }
}
