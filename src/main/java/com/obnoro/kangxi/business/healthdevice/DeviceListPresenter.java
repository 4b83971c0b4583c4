/*
 * Loads heart-rate records through a new HealthDeviceHttpManager and turns the callback outcome
 * into numbered events, using the dispatch and dispatchEmpty helpers inherited from BaseLogic.
 * Nothing is returned and no state is kept, so callers learn the result only from the event ids
 * sent inside the callback.
 */
package com.obnoro.kangxi.business.healthdevice;

import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.healthDevice.HealthDeviceHttpManager;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

public class DeviceListPresenter extends BaseLogic implements DeviceListApi {

    @Override
    public void loadHeartRateRecords() {
        HealthDeviceHttpManager healthDeviceHttpManager = new HealthDeviceHttpManager(getContext());
        // Both leading arguments are passed as null; the callback, not this method, decides which
        // event is sent.
        healthDeviceHttpManager.fetchRecords(null, null, new ResultCallback() {
            @Override
            public void onError(NetResponse.ResponseCode responseCode) {
                // Network-level errors go to the shared id 10001001 with the ResponseCode as
                // payload.
                dispatch(10001001,responseCode);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                dispatch(140001005,result);
            }

            @Override
            public void onFailure(Object request, String code, String msg) {
                // Calling equals on the constant keeps a null code safe and sends it to the final
                // branch; codes 2008 and 2009 become the payload-free events 10001002 and
                // 10001003.
                if("2008".equals(code)){
                    dispatchEmpty(10001002);
                }else if("2009".equals(code)){
                    dispatchEmpty(10001003);
                }else {
                    dispatch(140001005,code);
                }
            }
        });
    }

}
