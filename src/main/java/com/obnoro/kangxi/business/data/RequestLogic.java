package com.obnoro.kangxi.business.data;

import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.data.BaseLogic;

/**
 * A presenter whose requests answer with the common codes: token invalid (2008) to 10001002,
 * kicked out (2009) to 10001003, a network error to 10001001.
 */
public abstract class RequestLogic extends BaseLogic {

    /**
     * Tells whether error was a token error, dispatched under its common code; any other failure
     * is left to the request.
     */
    protected boolean dispatchTokenError(String error) {
        // Codes are compared as strings; a null error is not a token error and goes to the
        // request.
        if ("2008".equals(error)) {
            dispatchEmpty(10001002);
        } else if ("2009".equals(error)) {
            dispatchEmpty(10001003);
        } else {
            return false;
        }
        return true;
    }

    /**
     * A request's reply: token errors go to their common codes, any other failure to the request's
     * failure code with the error, a network error to 10001001.
     */
    protected abstract class Reply implements ResultCallback {

        /**
         * The failure code of this request; network errors never use it.
         */
        private final int failure;

        protected Reply(int failure) {
            this.failure = failure;
        }

        @Override
        public void onFailure(Object param, String error, String msg) {
            if (!dispatchTokenError(error)) {
                // Only the error code travels with the failure; msg is dropped.
                dispatch(failure, error);
            }
        }

        @Override
        public void onError(NetResponse.ResponseCode code) {
            // Every request shares this code, with the ResponseCode as payload.
            dispatch(10001001, code);
        }
    }
}
