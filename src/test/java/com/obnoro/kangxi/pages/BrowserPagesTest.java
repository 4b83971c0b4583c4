/*
 * Tests the in-app browser and the questionnaire screens against pages served by the stub server.
 * The WebView shadow does not render, so fetch reads the last loaded URL directly over HTTP.
 * bridge calls the page's JavaScript interface objects by reflection, as the page's script would.
 * Submissions are checked against the inherited REQUESTS log as text.
 */
package com.obnoro.kangxi.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.component.h5.BrowserActivity;
import com.obnoro.kangxi.business.model.healthDevice.req.SportHeartRateReq;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.healthDevice.HealthDeviceHttpManager;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep1Activity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep3Activity;
import com.obnoro.kangxi.business.ui.main.HealthBankFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.main.SettingFragment;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.Consumer;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app browser's pages and the questionnaire pages, served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPagesTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void athleticAbilityTestPageListsTheTestsDone() throws Exception {
        AccountTest.signUp(context, "13900001501");
        SportHeartRateReq test = new SportHeartRateReq();
        test.setTestDate("2026-11-02");
        test.setTestcontentstr("6 minute walk");
        test.setDistance(480);
        test.setHeartRate(112);
        // Records a test on the server first and waits until it is accepted, so the ability test
        // page has one entry to list.
        send(cb -> new HealthDeviceHttpManager(context).sendSportHeartRate(null, test, cb));
        Activity main = tapMainTab(R.id.health_blank_layout, HealthBankFragment.class, R.id.layout_div_athletic_ability_test);
        String tests = fetch(open(BrowserActivity.class, AccountTest.awaitNext(main)).findViewById(R.id.webView));
        assertTrue(tests, tests.contains("<li>2026-11-02 6 minute walk 480 m, 0 s, 112 bpm</li>"));
    }

    @Test
    public void questionnaireAsksTheChosenConditionAndItsAnswersReachTheServer() throws Exception {
        // a profile without a name yet: the launcher asks for it, then the questionnaire
        UserInfo user = AccountTest.signUp(context, "13900001503");
        user.setName(null);
        UserSessionStore.saveSession(context, user, System.currentTimeMillis());
        // The launcher sees the profile with no name and starts the details screen.
        Activity detail = open(LoginDetailActivity.class, next(open(MainActivity.class, null), LoginDetailActivity.class));
        ((EditText) detail.findViewById(R.id.real_name_tv)).setText("Li");
        detail.findViewById(R.id.next_btn).performClick();
        LoginQuestionStep1Activity step1 = open(LoginQuestionStep1Activity.class, next(detail, LoginQuestionStep1Activity.class));
        GridView conditions = step1.findViewById(R.id.grid_view);
        await(() -> conditions.getAdapter().getCount() == 2);
        // The grid is laid out so it has child views; the first condition is then chosen.
        laidOut(conditions).getChildAt(0).findViewById(R.id.btn_view).performClick();
        step1.findViewById(R.id.next_btn).performClick();
        BrowserActivity questions = open(BrowserActivity.class, AccountTest.awaitNext(step1));
        String page = fetch(questions.findViewById(R.id.webView));
        assertTrue(page, page.contains("inject insulin?") && page.contains("low blood sugar after exercise?"));
        assertFalse(page, page.contains("tablets"));
        // Calls answers on the "question" bridge with a JSON string, as the questionnaire page
        // would.
        bridge(questions.findViewById(R.id.webView), "question", "answers",
                "{\"questionnaireProblemsInfos\":[{\"questionsid\":31,\"optionsid\":\"311\"},{\"questionsid\":32,\"optionsid\":\"323\"}]}");

        Intent last = AccountTest.awaitNext(questions);
        assertEquals(LoginQuestionStep3Activity.class.getName(), last.getComponent().getClassName());
        LoginQuestionStep3Activity step3 = open(LoginQuestionStep3Activity.class, last);
        WebView view = step3.findViewById(R.id.webView1);
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertTrue(fetch(view).contains("Danger level"));
        // Cleared so REQUESTS holds only this submission.
        REQUESTS.clear();
        bridge(view, "android", "answers", "{\"bodyCompositionInfos\":{\"dangerouslevels\":2,\"riskclassification\":1}}");
        // An Integer argument makes bridge look up callback(int) rather than callback(String).
        bridge(view, "android", "callback", 3);
        Intent main = AccountTest.awaitNext(step3);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        // Each request is logged as its path, a space and the JSON body. The body carries the
        // answers of both pages together with the diabetesMellitusType field.
        assertTrue(REQUESTS.toString(), REQUESTS.toString().contains("/s/appuc/prescription/quesSaveHfiveForApp "
                + "{\"bodyCompositionInfos\":{\"dangerouslevels\":2,\"riskclassification\":1},\"diabetesMellitusType\":\"2\","
                + "\"questionnaireProblemsInfos\":[{\"questionsid\":31,\"optionsid\":\"311\"},{\"questionsid\":32,\"optionsid\":\"323\"}]}"));

        // the settings tab's questionnaire row: the basic information page, submitted with callback 4
        Activity settings = tapMainTab(R.id.setting_layout, SettingFragment.class, R.id.line_person_question);
        LoginQuestionStep3Activity basic = open(LoginQuestionStep3Activity.class, AccountTest.awaitNext(settings));
        WebView s4 = basic.findViewById(R.id.webView1);
        await(() -> shadowOf(s4).getLastLoadedUrl() != null);
        String basicPage = fetch(s4);
        assertTrue(basicPage, basicPage.contains("Hypertension") && basicPage.contains("Danger level"));
        REQUESTS.clear();
        bridge(s4, "android", "answers", "{\"questionnaireProblemsInfos\":[],\"bingzheng\":\"1,3\",\"bodyCompositionInfos\":{\"dangerouslevels\":3,\"riskclassification\":2}}");
        bridge(s4, "android", "callback", 4);
        assertEquals(MainFragmentActivity.class.getName(), AccountTest.awaitNext(basic).getComponent().getClassName());
        // The "bingzheng" value "1,3" sent by the page comes back as the diabetesMellitusType
        // field of the saved request.
        assertTrue(REQUESTS.toString(), REQUESTS.toString().contains("/s/appuc/prescription/quesSaveHfiveForApp "
                + "{\"bodyCompositionInfos\":{\"dangerouslevels\":3,\"riskclassification\":2},\"diabetesMellitusType\":\"1,3\",\"questionnaireProblemsInfos\":[]}"));
    }

    /** Opens the main screen, taps its tab and, once the tab's fragment shows it, the row. */
    private Activity tapMainTab(int tab, Class<?> type, int row) throws Exception {
        allowStorage();
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(tab).performClick();
        // A one-element array, because the lambda cannot assign a local variable. Each pass keeps
        // the last match it found.
        final View[] shown = new View[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The fragment's view is laid out on each poll so the row can be found by id once
                // it is bound.
                shown[0] = type.isInstance(f) && f.getView() != null ? laidOut(f.getView()).findViewById(row) : shown[0];
            }
            return shown[0] != null;
        });
        shown[0].performClick();
        return main;
    }

    private static String fetch(WebView view) throws Exception {
        ShadowWebView shadow = shadowOf(view);
        // Requires the page to come from the stub server before it is fetched.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(server.getBaseUrl()));
        try (InputStream in = new URL(shadow.getLastLoadedUrl()).openStream()) {
            // The "\A" delimiter makes the whole stream a single token; an empty reply would throw
            // here.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    /** Calls a @JavascriptInterface method of a page bridge as the page's script does. */
    private static void bridge(WebView view, String name, String method, Object arg) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        // Integer arguments look up an int parameter and all others a String parameter, so a Long
        // or a Boolean would not be found.
        Method call = bridge.getClass().getMethod(method, arg instanceof Integer ? int.class : String.class);
        call.setAccessible(true);
        call.invoke(bridge, arg);
    }

    private static void send(Consumer<ResultCallback> request) throws Exception {
        // Holds whichever callback fires first: "ok", the failure code, or the error's name. The
        // test waits for any of them and then requires "ok".
        final String[] reply = new String[1];
        request.accept(new ResultCallback() {
            public void onSuccess(Object tag, Object result) {
                reply[0] = "ok";
            }

            public void onFailure(Object tag, String errorCode, String errorMsg) {
                reply[0] = errorCode;
            }

            public void onError(NetResponse.ResponseCode code) {
                reply[0] = String.valueOf(code);
            }
        });
        await(() -> reply[0] != null);
        assertEquals("ok", reply[0]);
    }

    private static <T extends View> T laidOut(T view) {
        // Uses a fixed 320 by 1600 pixel size, taller than layOut in the joins tests, and returns
        // the view so calls can be chained.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 1600);
        return view;
    }
}
