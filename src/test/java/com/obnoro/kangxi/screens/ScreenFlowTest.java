package com.obnoro.kangxi.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.myMesage.MyMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens opened from where the app opens them, showing what the stand-in server holds (issues 5 and 8).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFlowTest extends ServerTest {

    private static int phones = 0;
    private UserInfo user;

    @Before
    public void login() throws Exception {
        UserSessionStore.clearUserSession(RuntimeEnvironment.getApplication());
        final String phone = "1380000" + String.format("%04d", phones++);
        final String[] code = new String[1];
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
        Logger.getLogger("StubServer").addHandler(handler);
        post("/s/app/reg/getVerifyCodeLogin", "{\"phone\":\"" + phone + "\"}");
        Logger.getLogger("StubServer").removeHandler(handler);
        JsonObject data = post("/s/app/reg/phoneVerificationCodeLogin",
                "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + code[0] + "\"}").getAsJsonObject("data");
        user = new Gson().fromJson(data, UserInfo.class);
        UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user, System.currentTimeMillis());
    }

    @Test
    public void messagesOpenFromSettingTab() throws Exception {
        final Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle();
        main.findViewById(R.id.setting_layout).performClick();
        idle();
        main.findViewById(R.id.setadd).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMessageActivity.class.getName(), next.getComponent().getClassName());
        final Activity messages = Robolectric.buildActivity(MyMessageActivity.class, next).setup().get();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(20); }
        System.out.println("DEBUG " + texts(messages.getWindow().getDecorView()) + " " + ((android.support.v7.widget.RecyclerView) messages.findViewById(R.id.recycler_view)).getAdapter().getItemCount()); android.view.View rv = messages.findViewById(R.id.recycler_view); for (android.view.View v = rv; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) System.out.println("DEBUG2 " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " " + v.getVisibility()); System.out.println("DEBUG3 " + messages.findViewById(R.id.header_view).getHeight() + " " + messages.findViewById(R.id.tabLayout).getHeight());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(messages.getWindow().getDecorView()).contains("[Welcome]");
            }
        });
    }

    static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JsonParser().parse(in.next()).getAsJsonObject();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
