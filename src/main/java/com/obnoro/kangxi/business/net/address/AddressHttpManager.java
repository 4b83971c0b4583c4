/*
 * Sends the address list, save and delete calls through one CommonParamRequest subclass. Each
 * public method stores a request kind and a BodyProvider in fields and then calls the inherited
 * request. getUrl, getMethod, getHeaders and parseResponse branch on the stored kind, and getBody
 * reads the stored body, so they all describe whichever call last set them on this instance.
 * Parsing happens only for a result code of "1", and only the list kind produces a typed result.
 */
package com.obnoro.kangxi.business.net.address;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.net.CommonParamRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressHttpManager extends CommonParamRequest {

    private BodyProvider body;
    /**
     * Starts at 0, matching kindUnset; with that value getUrl gives null, getMethod gives GET and
     * parseResponse gives null.
     */
    private int requestType;


    private Context context;
    /**
     * Kind codes for requestType; because they are initialised final ints, they are constant
     * expressions and can be used as case labels.
     */
    private final int kindUnset = 0;
    private final int kindAddressList = 1;
    private final int kindAddressSave = 2;
    private final int kindAddressDelete = 3;


    public AddressHttpManager(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object parseResponse(NetResponse response) {
        // The result code is compared as a string, so any other value, including null, skips
        // parsing and returns null.
        if ("1".equals(response.getResultCode())) {
            try {
                JSONObject object = new JSONObject(response.getData());
                // JSONObject.get throws JSONException when "data" is absent, which the catch turns
                // into null; toString gives the array's JSON text for Gson.
                String data = object.get("data").toString();
                Gson gson = new Gson();
                // Only the list call (kindAddressList) produces a parsed object. Save and delete fall
                // through and return null even when the code is "1".
                switch (requestType) {
                    //地址列表
                    case kindAddressList:
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds AddressInfo items instead of plain maps.
                        return gson.fromJson(data, new TypeToken<List<AddressInfo>>() {
                        }.getType());
                }
            } catch (JSONException e) {
                AppLog.error("AddressHttpManager", e.toString());
                return null;
            }
        }
        return null;
    }


    public void saveAddress(Object tag, AddressInfo body, ResultCallback callback) {
        this.requestType = kindAddressSave;
        this.body = body;
        this.request(tag, callback);
    }

    public void fetchAddressList(Object tag, PageInfo pageInfo, ResultCallback callback) {
        this.requestType = kindAddressList;
        this.body = pageInfo;
        this.request(tag, callback);
    }


    public void deleteAddress(Object tag, StringMapRequestBody body, ResultCallback callback) {
        requestType = kindAddressDelete;
        this.body = body;
        this.request(tag, callback);
    }

    @Override
    protected List<NetHeader> getHeaders() {
        List<NetHeader> headers = super.getHeaders();

        // A null list from the superclass is replaced by an empty one, so this method never
        // returns null.
        if (headers == null) {
            headers = new ArrayList<>();
        }

        switch (requestType) {
            case kindAddressList:
                break;
        }

        return headers;
    }

    @Override
    protected String getUrl() {
        switch (requestType) {
            //地址列表
            case kindAddressList:
                return "https://api.rehab-service.example/s/appuc/alipay/addressList";
            //保存、编辑地址
            case kindAddressSave:
                return "https://api.rehab-service.example/s/appuc/alipay/addressSave";
            //删除地址
            case kindAddressDelete:
                return "https://api.rehab-service.example/s/appuc/alipay/addressDelete";


        }
        return null;
    }

    @Override
    protected String getBody() {
        // A null body sends a null string; otherwise the stored provider renders it: the
        // AddressInfo for save, the PageInfo for list, the string map for delete.
        return body != null ? body.toBody() : null;
    }

    @Override
    protected NetRequest.RequestMethod getMethod() {
        //方法 get/post
        NetRequest.RequestMethod method = NetRequest.RequestMethod.GET;
        // All three known kinds use POST, so GET is returned only for kind 0 or an unknown value.
        switch (requestType) {
            case kindAddressList:
            case kindAddressSave:
            case kindAddressDelete:
                method = NetRequest.RequestMethod.POST;
                break;
        }
        return method;
    }

}
