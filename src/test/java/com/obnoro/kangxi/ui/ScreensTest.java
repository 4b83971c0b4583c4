/*
 * Checks the common messages the login screen's presenter shows for dispatched codes. It also
 * walks the screens reachable from the start, login and main screens, clicking every clickable
 * view so that each screen must open and handle clicks without throwing. register creates an
 * account on the server through the code, verify and step-one requests, capturing the code from
 * the server's log; login fills in the form and waits for the next started activity. walkAll logs
 * in, then calls walk on each start screen. walk is a depth-limited search: it opens a screen,
 * clicks the views that unclicked finds one at a time, collects the intents they start and
 * recurses into them with one less depth. Failures are collected instead of thrown, so a single
 * assertion lists every broken screen.
 */
package com.obnoro.kangxi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.ui.basic.ActivityTracker;
import com.obnoro.kangxi.business.ui.login.LoginActivity;
import com.obnoro.kangxi.business.ui.login.RegisterActivity;
import com.obnoro.kangxi.business.ui.login.ResetPasswordActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.framework.data.BaseLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone base's common messages; the screens that the start, login and main screens open inflate
 * and take their clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTest {

    @Before
    public void loggedOut() {
        UserSessionStore.clearUserSession(RuntimeEnvironment.getApplication());
        // The tracker is a singleton, so a token-dialog flag set by an earlier test would
        // otherwise carry over into this one.
        ActivityTracker.getInstance().setTokenDialogShowing(false);
        allowStorage();
    }

    /** Registers PHONE with password 123456 at the stand-in as the register screens do: code, check, step one. */
    static void register(String phone, String profile) throws Exception {
        final String[] code = new String[1];
        Handler log = new Handler() {
            public void publish(LogRecord r) {
                // The prefix has no ": " after the phone, and the code is taken as the last six
                // characters of the message.
                if (r.getMessage().startsWith("verify code for " + phone)) {
                    code[0] = r.getMessage().substring(r.getMessage().length() - 6);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("StubServer").addHandler(log);
        post("/s/app/reg/getVerifyCode", "{\"phone\":\"" + phone + "\"}");
        Logger.getLogger("StubServer").removeHandler(log);
        post("/s/app/reg/verifyPhone", "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + code[0] + "\"}");
        // profile is a JSON fragment starting with a comma, added inside the object, such as
        // COMPLETE; an empty string sends only the phone and password.
        post("/s/app/reg/step1", "{\"phone\":\"" + phone + "\",\"pwd\":\"123456\"" + profile + "}");
    }

    /**
     * Unlike the signed post in ScreenFlowTest, this sends no token headers and ignores the reply
     * body, checking only the status.
     */
    static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        // getResponseCode waits for the reply, so the request has been handled before the next
        // step runs.
        assertEquals(200, c.getResponseCode());
    }

    /** Types phone and password, clicks login and waits (at most 5 s) for the screen the result leads to. */
    static String login(Activity screen, String phone, String password) throws Exception {
        ((TextView) screen.findViewById(R.id.account_edit_tv)).setText(phone);
        ((TextView) screen.findViewById(R.id.password_edit_tv)).setText(password);
        screen.findViewById(R.id.sign_in_btn).performClick();
        // Up to 250 rounds of idle plus 20 ms of sleep, about 5 s; returns null if no activity was
        // started in that time.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Added to the step-one body, it supplies a name, a birthday, a height and a weight, the four
     * values whose absence StartTest shows sends a user to the profile screen.
     */
    static final String COMPLETE = ",\"name\":\"Li\",\"birthday\":\"1960-01-01\",\"physiology\":{\"height\":\"170\",\"weight\":\"65\"}";

    @Test
    public void commonMessages() {
        ActivityController<LoginActivity> c = openScreen(LoginActivity.class, null);
        // The login screen's presenter is taken from the registry so codes can be pushed to it
        // directly, with no server call.
        BaseLogic presenter = (BaseLogic) PresenterRegistry.getInstance(c.get()).getLogic(LoginApi.class);
        // This code must produce the network error toast, whose text is read from the toast's own
        // view.
        presenter.dispatchEmpty(10001001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(c.get().getString(R.string.network_error_tip),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

        presenter.dispatchEmpty(10001002);
        shadowOf(Looper.getMainLooper()).idle();
        // The previous code must have opened a dialog with the token-invalid text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(c.get().getString(R.string.token_invaild_tip), message(dialog));
        presenter.dispatchEmpty(10001003);
        shadowOf(Looper.getMainLooper()).idle();
        // While that dialog is showing, another token code opens no new dialog, so the same dialog
        // is still the latest.
        assertTrue(dialog == ShadowDialog.getLatestDialog());
        // The positive button must start the login screen and dismiss the dialog.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // Once the dialog is gone, the same code shows its own kick-out dialog; it was held back
        // above only by the dialog that was showing.
        presenter.dispatchEmpty(10001003);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(c.get().getString(R.string.token_kick_out_tip), message(ShadowDialog.getLatestDialog()));
    }

    static String message(Dialog dialog) {
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void screensOpenedFromStartLoginAndMainInflate() throws Exception {
        walkAll("13900000003", LoginActivity.class, new Object[][]{{WelcomeActivity.class, 2},
                {ResetPasswordActivity.class, 1}, {RegisterActivity.class, 1}, {MainFragmentActivity.class, 1}});
    }

    @Test
    @Config(qualifiers = "television")
    public void tvScreensOpenedFromStartLoginAndMainInflate() throws Exception {
        walkAll("13900000004", com.obnoro.kangxi.business.tv.ui.login.LoginActivity.class, new Object[][]{
                {com.obnoro.kangxi.business.tv.ui.welcome.WelcomeActivity.class, 2},
                {com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity.class, 1}});
    }

    /** Logs a complete user in, then walks each start screen to the given depth; fails with every screen that broke. */
    private void walkAll(String phone, Class<? extends Activity> loginScreen, Object[][] starts) throws Exception {
        register(phone, COMPLETE);
        // The login's result screen is not checked here; the call only establishes a logged-in
        // session.
        login(open(loginScreen, null), phone, "123456");
        closeScreens();
        List<String> broken = new ArrayList<String>();
        Set<String> seen = new HashSet<String>();
        for (Object[] start : starts) {
            walk(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) start[0]), (Integer) start[1], seen, broken);
        }
        System.out.println("walked " + seen);
        // Each broken screen is one line of the failure message; an empty string means every
        // screen passed.
        assertEquals("", String.join("\n", broken));
    }

    /** Starts the screen, clicks each of its views that has a click listener and walks what they open. */
    @SuppressWarnings("unchecked")
    private void walk(Intent intent, int depth, Set<String> seen, List<String> broken) {
        String name = intent.getComponent().getClassName();
        // seen is shared across all start screens, so each activity class is walked once. A later
        // intent for the same class with different extras is skipped.
        if (!seen.add(name)) {
            return;
        }
        List<Intent> opened = new ArrayList<Intent>();
        try {
            ActivityController<Activity> c = openScreen((Class<Activity>) Class.forName(name), intent);
            settle();
            Set<View> clicked = new HashSet<View>();
            // Each round rescans the decor view, because a click can add or hide views, and takes
            // the first shown, clickable, not-yet-clicked view. It stops when depth is 0 (the
            // screen is opened but not clicked), when none are left, or after 100 clicks.
            for (View v; depth > 0 && clicked.size() < 100 && (v = unclicked(c.get().getWindow().getDecorView(), clicked)) != null; ) {
                clicked.add(v);
                v.performClick();
                settle();
                // Drains every intent the click started. Intents without a component, such as
                // implicit actions, are dropped.
                for (Intent next; (next = shadowOf(c.get()).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null) {
                        opened.add(next);
                    }
                }
            }
            // Tearing the screen down is checked as well: an exception in pause, stop or destroy
            // also marks the screen broken.
            c.pause().stop().destroy();
        } catch (Throwable e) {
            broken.add(name + ": " + e);
            e.printStackTrace();
        }
        // Children are walked after this screen is destroyed, each with one less depth. Depth 2
        // clicks the start screen and the screens it opens, and only opens the screens those open.
        for (Intent next : opened) {
            walk(next, depth - 1, seen, broken);
        }
    }

    static View unclicked(View view, Set<View> clicked) {
        // isShown is false if this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return null;
        }
        // The search is pre-order, so a clickable parent is returned before any of its children.
        if (view.hasOnClickListeners() && !clicked.contains(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = unclicked(((ViewGroup) view).getChildAt(i), clicked);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets posted work and replies from the stand-in arrive. */
    static void settle() throws InterruptedException {
        // Five rounds of idle plus 20 ms of sleep, about 100 ms, for posted work and server
        // replies to arrive.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
