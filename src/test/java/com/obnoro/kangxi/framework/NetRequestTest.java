/*
 * Tests network requests from the app's login HTTP manager against the inherited stub server. A
 * static log handler picks up each verify code the stub server logs. Reply records which callback
 * fired and pumps the main looper until it does. The tests cover how NetRequest rewrites URLs from
 * the server property, a login whose token then goes out as an auth header, and how a server
 * refusal and an unreachable host reach their callbacks.
 */
package com.obnoro.kangxi.framework;

import android.os.Looper;

import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.model.homePage.HomeDetailInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.AuthRequest;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.login.LoginHttpManager;
import com.obnoro.kangxi.framework.component.net.NetHeader;
import com.obnoro.kangxi.framework.component.net.NetRequest;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NetRequest through the app's LoginHttpManager against the backend stand-in: the server setting,
 * replies parsed and handed back on the main thread, the auth headers, server and network failures.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest extends ServerTest {

    /**
     * Written by the log handler below and read by the login test to fill in the verify code. It
     * is static because the handler is installed once, in the static initializer.
     */
    private static String lastCode;

    static {
        // Attached to the "StubServer" logger, so publish sees every record that logger emits, on
        // whichever thread logs it.
        Logger.getLogger("StubServer").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // String.valueOf turns a null message into "null", which fails the prefix test
                // instead of throwing.
                String m = String.valueOf(record.getMessage());
                if (m.startsWith("verify code for ")) {
                    // Keeps only the text after the last space, so a message "verify code for X Y"
                    // stores "Y".
                    lastCode = m.substring(m.lastIndexOf(' ') + 1);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Records what the app's callback gets, and whether on the main thread. */
    static class Reply implements ResultCallback {
        /**
         * done is written last in end(), after result, failure or error are set, so a reader that
         * sees done as true through the volatile read also sees the outcome and onMain.
         */
        volatile boolean done, onMain;
        Object result;
        String failure;
        NetResponse.ResponseCode error;

        public void onSuccess(Object tag, Object result) {
            this.result = result;
            end();
        }

        public void onFailure(Object tag, String errorCode, String errorMsg) {
            failure = errorCode;
            end();
        }

        public void onError(NetResponse.ResponseCode code) {
            error = code;
            end();
        }

        private void end() {
            // Compares the calling thread's looper with the main looper; await fails the test when
            // a callback runs anywhere else.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Polls at most 250 times, idling the main looper and then sleeping 20 ms, which is about
         * 5 s in all. It returns this so a caller can chain .result, .failure or .error.
         */
        Reply await() throws InterruptedException {
            for (int i = 0; i < 250 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no reply", done);
            assertTrue("reply off the main thread", onMain);
            return this;
        }
    }

    /**
     * Built once per test instance on the Robolectric application.
     */
    private final LoginHttpManager http = new LoginHttpManager(RuntimeEnvironment.getApplication());

    @Before
    public void signOut() {
        // Without a stored userInfo, AuthRequest.buildAuthParams sends no TOKENID header, as the
        // refusal test asserts.
        StorageManager.getInstance().getStorage().remove("userInfo");
    }

    @Test
    public void serverSettingSwapsSchemeAndHostOnly() {
        String url = "https://api.health-service.example/s/app/login?a=1";
        // Only the scheme, host and port are swapped for the server's base URL; the path and query
        // "/s/app/login?a=1" stay as they are.
        assertEquals(server.getBaseUrl() + "/s/app/login?a=1", NetRequest.resolveUrl(url));
        assertEquals(server.getBaseUrl() + "/s/x", NetRequest.resolveUrl("http://192.168.188.200:8080/s/x"));
        // With the property cleared, resolveUrl returns the URL unchanged. The finally block puts
        // the property back so later tests still reach the stub.
        System.clearProperty(NetRequest.SERVER_PROPERTY);
        try {
            assertEquals(url, NetRequest.resolveUrl(url));
        } finally {
            System.setProperty(NetRequest.SERVER_PROPERTY, server.getBaseUrl());
        }
    }

    @Test
    public void loginReplyParsedAndTokenSentEncrypted() throws Exception {
        StringMapRequestBody phone = new StringMapRequestBody();
        phone.putParam("phone", "13900000077");
        Reply codeSent = new Reply();
        // Asking for a code makes the stub log it, and the handler stores it in lastCode before
        // the login request below.
        http.fetchLoginVerifyCode(null, phone, codeSent);
        codeSent.await();
        StringMapRequestBody login = new StringMapRequestBody();
        login.putParam("phone", "13900000077");
        login.putParam("verifyCode", lastCode);
        Reply reply = new Reply();
        http.loginPhoneVerify(null, login, reply);
        UserInfo user = (UserInfo) reply.await().result;
        assertTrue(user.getToken().length() > 0);

        // Storing the user makes buildAuthParams add TOKENID, which must equal the stub's
        // encryption of the token with the UNIQ header sent alongside it.
        StorageManager.getInstance().getStorage().put("userInfo", user);
        Map<String, String> headers = names(AuthRequest.buildAuthParams());
        assertEquals(StubServer.encryptToken(user.getToken(), headers.get("UNIQ")), headers.get("TOKENID"));
        Reply index = new Reply();
        http.fetchIndexPage(null, index);
        assertTrue(index.await().result instanceof HomeDetailInfo);
    }

    @Test
    public void serverRefusalAndNetworkErrorReachTheirCallbacks() throws Exception {
        assertFalse(names(AuthRequest.buildAuthParams()).containsKey("TOKENID"));
        Reply refused = new Reply();
        http.fetchIndexPage(null, refused);
        // Signed out, the index page is answered with a server-side failure, which arrives through
        // onFailure with code "2008".
        assertEquals("2008", refused.await().failure);

        // Points requests at an address the request can't reach, so the reply comes through
        // onError with NetworkError rather than through onFailure.
        System.setProperty(NetRequest.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            Reply down = new Reply();
            http.fetchIndexPage(null, down);
            assertEquals(NetResponse.ResponseCode.NetworkError, down.await().error);
        } finally {
            System.setProperty(NetRequest.SERVER_PROPERTY, server.getBaseUrl());
        }
    }

    /**
     * Maps each header name to its value; if a name appears twice, the later value wins.
     */
    private static Map<String, String> names(java.util.List<NetHeader> headers) {
        Map<String, String> map = new HashMap<String, String>();
        for (NetHeader h : headers) {
            map.put(h.getName(), h.getValue());
        }
        return map;
    }
}
