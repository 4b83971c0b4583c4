/*
 * Builds authentication headers from the stored user record and attaches them to a request when
 * the subclass asks for a token. buildAuthParams reads "userInfo" from the shared storage, adds
 * TOKENID and UNIQ only when a token is present, and then adds the device header. getHeaders calls
 * it only when needsToken returns true, and returns null otherwise.
 */
package com.obnoro.kangxi.business.net.sdk;

import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.ResponseListener;
import com.obnoro.kangxi.framework.component.net.message.BasicNameValuePair;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.crypto.AesCipher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AuthenticatedRequest extends NetRequest {
    public static List<NetHeader> buildAuthParams() {
        List<NetHeader> param = new ArrayList<NetHeader>();
        BasicNameValuePair deviceParam = null;

        // The cast expects the stored value to be a UserInfo or null; any other stored type throws
        // ClassCastException here.
        UserInfo info = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (info != null && info.getToken() != null) {

            String key = UUID.randomUUID().toString();

            // The token is encrypted with the first 8 characters of a fresh UUID, which is sent along as UNIQ
            String id = info.getToken();
            id = AesCipher.encrypt(id, key.substring(0, 8));
            param.add(new BasicNameValuePair("TOKENID", id));
            param.add(new BasicNameValuePair("UNIQ", key));
        }

        // The device header is added whether or not a user is logged in, so the list is never
        // empty; with no token it holds only this entry.
        deviceParam = new BasicNameValuePair("device", ActionAndVoiceSyncHandler.deviceName);
        param.add(deviceParam);
        return param;
    }

    protected abstract boolean needsToken();

    @Override
    protected void sendRequest(ResponseListener listener) {
        super.sendRequest(listener);
    }

    @Override
    protected List<NetHeader> getHeaders() {
        // Returns null rather than an empty list when no token is needed, so callers must handle
        // null.
        if (needsToken()) {
            return buildAuthParams();
        }

        return null;
    }
}
