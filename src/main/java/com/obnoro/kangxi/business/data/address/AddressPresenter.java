/*
 * Sends address requests through AddressHttpManager and reports each outcome as an event.
 * Deleting, saving and listing each build a new manager from getContext(), make one call with a
 * null first argument, and map onSuccess, onError and onFailure to dispatch calls. Error handling
 * is the same in all three: transport errors go to 10001001 with the ResponseCode, and server
 * codes "2008" and "2009" go to the empty events 10001002 and 10001003. Any other code goes to an
 * event specific to the method, carrying that code.
 */
package com.obnoro.kangxi.business.data.address;

import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.address.AddressHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

import java.util.List;

/**
 * 地址列表数据回调
 *
 */
public class AddressPresenter extends BaseLogic implements AddressContract {

    /**
     * Sends the id to the http manager's deleteAddress, so calling it removes the address on
     * the server. On success it dispatches 180001006, on other failures 180001007 with the server
     * code.
     */
    @Override
    public void deleteAddress(int addressId) {

        // The id is sent in string form under the key "id", so 42 becomes "42"; saveAddress and
        // loadPages pass their model objects instead.
        StringMapRequestBody requestBody = new StringMapRequestBody();
        requestBody.putParam("id", String.valueOf(addressId));
        AddressHttpManager httpManager = new AddressHttpManager(getContext());
        httpManager.deleteAddress(null, requestBody, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                dispatchEmpty(180001006);
            }


            @Override
            public void onFailure(Object object, String code, String message) {
                // The literal is compared first, so a null code reaches the else branch instead of
                // throwing.
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(180001007,code);
                }
            }
        });
    }

    @Override
    public void saveAddress(AddressInfo info) {

        AddressHttpManager httpManager = new AddressHttpManager(getContext());
        // The AddressInfo is passed as it is. On success, 180001003 is dispatched with no payload
        // and the response data is ignored; other failure codes go to 180001004.
        httpManager.saveAddress(null, info, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                dispatchEmpty(180001003);
            }


            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    dispatch(180001004,code);
                }
            }
        });
    }

    @Override
    public void loadPages(PageInfo pageInfo) {
        AddressHttpManager httpManager = new AddressHttpManager(getContext());
        // The PageInfo selects the page, and the page's entries arrive as the data argument of
        // onSuccess.
        httpManager.fetchAddressList(null, pageInfo, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode code) {
                dispatch(10001001, code);
            }

            @Override
            public void onSuccess(Object object, Object data) {
                // The cast is unchecked. A payload that is not a List throws at this line, while a
                // list of some other element type passes here and fails only when a listener reads
                // an element as AddressInfo.
                List<AddressInfo> addressList = (List<AddressInfo>) data;
                dispatch(180001001, addressList);
            }


            @Override
            public void onFailure(Object object, String code, String message) {
                if ("2008".equals(code)) {
                    dispatchEmpty(10001002);
                } else if ("2009".equals(code)) {
                    dispatchEmpty(10001003);
                } else {
                    // As in the other methods, only the code is dispatched and the message text is
                    // dropped.
                    dispatch(180001002,code);
                }
            }
        });

    }
}
