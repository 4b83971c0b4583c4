/*
 * Drives app screens the way a user reaches them, and checks what they show against the data on
 * the stub server. Before each test, login requests a one-time code for a new phone number and
 * captures it from the server's log. It logs in with that code, keeps the returned token in a
 * static field so post signs later requests, and saves the user as the app's session. The TV test
 * logs in through the welcome and login screens and expects the profile screen. The payment test
 * orders a package, pays with WeChat and checks that a failure or cancel leaves the order unpaid.
 * waitFor, idle and laidOut advance the main looper and force layout, so that asynchronous results
 * and list rows appear.
 */
package com.obnoro.kangxi.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.tv.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.tv.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.business.ui.member.MemberBuyActivity;
import com.obnoro.kangxi.business.ui.member.OrderActivity;
import com.obnoro.kangxi.stubserver.StubServer;
import com.obnoro.kangxi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens opened from where the app opens them, showing what the stand-in server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest extends ServerTest {

    /**
     * A static counter shared by every test in the class, so each login uses a new number: 0 gives
     * 13800000000 and 1 gives 13800000001. %04d pads to four digits, so past 9999 the number grows
     * longer.
     */
    private static int phones = 0;
    /**
     * Static so the static post helper can read it. It is null until the first login, and requests
     * sent before then carry no token headers.
     */
    private static String token;
    private UserInfo user;

    @Before
    public void login() throws Exception {
        // Drops any session left by an earlier test before logging in again.
        UserSessionStore.clearUserSession(RuntimeEnvironment.getApplication());
        final String phone = "1380000" + String.format("%04d", phones++);
        final String[] code = new String[1];
        // Reads the code from a server log message of the form "verify code for <phone>: <code>",
        // taking the text after the last space.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("verify code for " + phone + ": ")) {
                    code[0] = r.getMessage().substring(r.getMessage().lastIndexOf(' ') + 1);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached only around the code request, so it sees just that request's
        // messages. Removing it afterwards stops handlers from piling up on the shared logger
        // across tests.
        Logger.getLogger("StubServer").addHandler(handler);
        post("/s/app/reg/getVerifyCodeLogin", "{\"phone\":\"" + phone + "\"}");
        Logger.getLogger("StubServer").removeHandler(handler);
        // The login reply's data object becomes the UserInfo; its token then signs every later
        // post.
        JsonObject data = post("/s/app/reg/phoneVerificationCodeLogin",
                "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + code[0] + "\"}").getAsJsonObject("data");
        user = new Gson().fromJson(data, UserInfo.class);
        token = user.getToken();
        // Saving the session makes the app's screens start as this logged-in user.
        UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user, System.currentTimeMillis());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvLoginLeadsToProfileScreen() throws Exception {
        // Gives the account a password and a name but no birthday, so the TV screen can log in
        // with a password and should then ask for the profile.
        post("/s/app/reg/mandatory", "{\"loginid\":\"" + user.getPhone() + "\",\"pwd\":\"secret1\",\"name\":\"Li Lei\"}");
        // Clears the session so the welcome screen runs as logged out.
        UserSessionStore.clearUserSession(RuntimeEnvironment.getApplication());
        Activity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        final Activity login = open(LoginActivity.class, next);
        ((EditText) login.findViewById(R.id.account_edit_tv)).setText(user.getPhone());
        ((EditText) login.findViewById(R.id.password_edit_tv)).setText("secret1");
        login.findViewById(R.id.sign_in_btn).performClick();
        final Intent[] started = new Intent[1];
        // Polls for the activity the login click starts. getNextStartedActivity consumes the
        // intent it returns, so the conditional keeps the first one found instead of calling again
        // and getting null.
        waitFor(() -> (started[0] = started[0] != null ? started[0] : shadowOf(login).getNextStartedActivity()) != null);
        // no birthday yet: the profile screen, showing the name the server holds
        assertEquals(LoginDetailActivity.class.getName(), started[0].getComponent().getClassName());
        Activity detail = open(LoginDetailActivity.class, started[0]);
        assertEquals("Li Lei", ((EditText) detail.findViewById(R.id.real_name_tv)).getHint().toString());
    }

    @Test
    public void weChatPaymentFailedOrCancelledLeavesOrderUnpaid() throws Exception {
        // the Me tab's shop: a package, then order
        Activity buy = fromMeTab(R.id.layout_market, MemberBuyActivity.class);
        View packages = buy.findViewById(R.id.easyRecyclerView);
        // The package list fills asynchronously. laidOut forces measure and layout so the recycler
        // view creates its row views; without it, findViewById finds no row.
        waitFor(() -> laidOut(packages).findViewById(R.id.choose_lin_lay) != null);
        packages.findViewById(R.id.choose_lin_lay).performClick();
        buy.findViewById(R.id.order_btn).performClick();
        final Activity order = open(OrderActivity.class, next(buy, OrderActivity.class));
        ((CheckBox) order.findViewById(R.id.pick_line_rdo)).setChecked(true);
        ((RadioButton) order.findViewById(R.id.weixin_rdo)).setChecked(true);
        order.findViewById(R.id.pay_btn).performClick();
        final Intent[] started = new Intent[1];
        // Polls as in the TV test, keeping the first intent returned, since each read consumes it.
        waitFor(() -> (started[0] = started[0] != null ? started[0] : shadowOf(order).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
        // no WeChat on the device: unpaid at once
        WXPayEntryActivity pay = open(WXPayEntryActivity.class, started[0]);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // WeChat reports a failure (-1) or a cancel (-2)
        for (int code : new int[]{-1, -2}) {
            PayResp resp = new PayResp();
            resp.errCode = code;
            // Each WeChat error code given to onResp must leave the result as RESULT_CANCELED.
            pay.onResp(resp);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        }
        // Delivers the cancel back to the order screen as the pay screen's result for the intent
        // it was started with.
        shadowOf(order).receiveResult(started[0], Activity.RESULT_CANCELED, null);
        // not paid: the order screen stays, no member screen opens
        assertTrue(order.findViewById(R.id.pay_btn).isEnabled());
        // The payment intent was already consumed above, so null here means the cancel started
        // nothing new.
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /**
     * Posts a JSON body to the server and parses the whole reply as a JSON object. Once a token
     * exists, each request gets a fresh random UNIQ value, sent in its own header and also used to
     * encrypt the token in TOKENID.
     */
    static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        String uniq = UUID.randomUUID().toString();
        if (token != null) {
            c.setRequestProperty("TOKENID", StubServer.encryptToken(token, uniq));
            c.setRequestProperty("UNIQ", uniq);
        }
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        // The \A delimiter makes next() return the whole stream as one token; an empty reply body
        // makes next() throw NoSuchElementException.
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JsonParser().parse(in.next()).getAsJsonObject();
    }

    static void idle() {
        // Advances the main looper's clock by 20 ms and runs the tasks that become due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of a 20 ms looper advance plus 20 ms of real sleep, about 5 s of wall
        // time at least. The sleep gives background threads time to deliver replies, and the final
        // assertion fails if the condition is still false.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Lays a view out at screen size. */
    static View laidOut(View view) {
        // Measures at exactly 320 by 470 pixels and then lays out at the same bounds, so child
        // views get real sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        return view;
    }

}
