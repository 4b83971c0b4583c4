/*
 * Builds the authorization headers for requests that need a logged-in user and plugs them into the
 * framework request. buildAuthParams reads the stored user record. When it has a token, a fresh
 * random id encrypts the token and both are sent next to the device channel; otherwise only the
 * channel is sent. Subclasses choose through isAuthRequired whether getHeaders returns that list
 * or null, and HttpClient calls buildAuthParams directly.
 */
package com.obnoro.kangxi.business.net;

import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.ResponseListener;
import com.obnoro.kangxi.framework.component.net.message.BasicNameValuePair;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.crypto.AesCipher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 需要授权相关的request
 */
public abstract class AuthRequest extends NetRequest {

    public static List<NetHeader> buildAuthParams() {

        List<NetHeader> authParams = new ArrayList<NetHeader>();

        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo != null && userInfo.getToken() != null) {
            // A new UUID on every call, so each request carries a different encrypted token. Its
            // first 8 characters, the first hex group, are the key, and the full string is sent as
            // UNIQ next to it.
            String uniq = UUID.randomUUID().toString();
            String encrypted = AesCipher.encrypt(userInfo.getToken(), uniq.substring(0, 8));
            authParams.add(new BasicNameValuePair("TOKENID", encrypted));
            authParams.add(new BasicNameValuePair("UNIQ", uniq));
            authParams.add(new BasicNameValuePair("device", MainActivity.channelName));
        } else {

            authParams.add(new BasicNameValuePair("device", MainActivity.channelName));
        }

        return authParams;
    }


    protected abstract boolean isAuthRequired();

    @Override
    protected List<NetHeader> getHeaders() {
        // Returns null rather than an empty list when no auth is needed;
        // CommonParamRequest.addCommonParams turns null into a new list.
        if (isAuthRequired()) {
            return buildAuthParams();
        }
        return null;
    }

    @Override
    protected void sendRequest(ResponseListener listener) {
        super.sendRequest(listener);
    }

}
