/*
 * Drives the account flows end to end. signUp registers through LoginHttpManager and saves a
 * session; the tests then log in through the screens, the HTTP manager and the LoginApi presenter,
 * and check what the registry's presenters dispatch. Asynchronous answers are awaited by idling
 * the main looper in a loop. call wraps one HTTP request in a Reply, listen attaches a collecting
 * handler to a presenter, and received searches what was collected. Several helpers are public
 * static and serve DailyRecordTest as well.
 */
package com.obnoro.kangxi.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.data.patient.HealthBankDataManager;
import com.obnoro.kangxi.business.data.person.IndexPresenter;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.healthdevice.DeviceListApi;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.homepage.HomePageApi;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.login.req.LoginInfo;
import com.obnoro.kangxi.business.model.login.req.RegisterFirstStepInfo;
import com.obnoro.kangxi.business.model.login.req.VerifyInfo;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.login.LoginHttpManager;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.presenter.FriendHealthBankContract;
import com.obnoro.kangxi.business.ui.login.LoginActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.data.Logic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration and login (screens, LoginHttpManager, LoginPresenter), the token check and the
 * presenter registry, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    @Before
    public void clearSession() {
        // Removing userInfo and token_data makes each test start logged out. Tests also call this
        // after signUp to drop the session it saved.
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        // the user allowed storage when the login and main screens asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each pass first runs the queued main-looper work, where posted handlers and callbacks
        // run, then checks the condition, then sleeps so other threads can make progress. 250
        // passes of 20 ms bound the wait.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static Intent awaitNext(final Activity activity) throws Exception {
        // A one-element array is used because the lambda may only capture effectively final
        // locals. Robolectric's getNextStartedActivity removes the intent it returns, so each call
        // yields the next one.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Appends each TextView's text followed by '|' in depth-first order, so a label "A" before a
     * button "B" gives "A|B|". Buttons count too, since they are TextViews.
     */
    public static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The answer of one HttpManager request: its result, or the failure code. */
    static class Reply implements ResultCallback {
        /**
         * done is volatile and written last in each callback, so the thread polling it also sees
         * the result or code written just before.
         */
        volatile boolean done;
        Object result;
        /**
         * code stays null on success, which the assertNull(...code) checks rely on. onError stores
         * the response code's string form.
         */
        String code;

        public void onSuccess(Object tag, Object result) {
            this.result = result;
            done = true;
        }

        public void onFailure(Object tag, String errorCode, String errorMsg) {
            code = errorCode;
            done = true;
        }

        public void onError(NetResponse.ResponseCode responseCode) {
            code = String.valueOf(responseCode);
            done = true;
        }
    }

    /**
     * Hands the Reply to the request as its callback and returns once any of the three callbacks
     * has run.
     */
    static Reply call(Consumer<ResultCallback> request) throws Exception {
        final Reply reply = new Reply();
        request.accept(reply);
        await(() -> reply.done);
        return reply;
    }

    /** The registry's presenter for key, with a handler that collects what it dispatches (what -> obj). */
    public static List<Object[]> listen(Class<?> key) {
        final List<Object[]> messages = new Vector<Object[]>();
        Logic logic = PresenterRegistry.getInstance(RuntimeEnvironment.getApplication()).getLogic(key);
        // The handler is bound to the main looper, so messages reach the list only when that
        // looper is idled, as await does. Each is stored as a [what, obj] pair.
        logic.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(new Object[]{msg.what, msg.obj});
            }
        });
        return messages;
    }

    public static boolean received(List<Object[]> messages, int what, Object obj) {
        // Iterates over an array snapshot, so the list can grow while it is being searched.
        for (Object[] m : messages.toArray(new Object[0][])) {
            // m[0] is a boxed Integer, and equals against the boxed what compares by value. A null
            // obj accepts any payload.
            if (m[0].equals(what) && (obj == null || obj.equals(m[1]))) {
                return true;
            }
        }
        return false;
    }

    /** Registers an account through LoginHttpManager, as the register screens do, and keeps its session. */
    public static UserInfo signUp(Context context, String phone) throws Exception {
        final LoginHttpManager http = new LoginHttpManager(context);
        final StringMapRequestBody body = new StringMapRequestBody();
        body.putParam("phone", phone);
        // Each step must succeed before the next one starts. The code is requested, then checked
        // with CODES's entry for the phone, and only then is step one of registration sent.
        assertNull(call(cb -> http.sendRegisterVerifyCode(null, body, cb)).code);
        final VerifyInfo verify = new VerifyInfo();
        verify.setPhone(phone);
        verify.setVerifyCode(CODES.get(phone));
        assertNull(call(cb -> http.verifyPhone(null, verify, cb)).code);
        final RegisterFirstStepInfo info = new RegisterFirstStepInfo();
        info.setLoginid(phone);
        info.setPhone(phone);
        // This is the password the login tests treat as the right one.
        info.setPwd("secret1");
        info.setName("Li");
        info.setBirthday("1988-6-10");
        info.getPhysiology().setHeight("170");
        info.getPhysiology().setWeight("60");
        UserInfo user = (UserInfo) call(cb -> http.registerStepOne(null, info, cb)).result;
        // Stores the returned user and the current time as the session. That is why tests that
        // want a logged-out start call clearSession right after.
        UserSessionStore.saveSession(context, user, System.currentTimeMillis());
        return user;
    }

    @Test
    public void logInFromWelcomeReachesMainScreen() throws Exception {
        final String phone = "13800000001";
        signUp(RuntimeEnvironment.getApplication(), phone);
        // The account now exists on the server but nothing is stored locally, so the welcome
        // screen's login path is what gets exercised.
        clearSession();
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_login).performClick();
        LoginActivity login = open(LoginActivity.class, next(welcome, LoginActivity.class));
        type(login, R.id.account_edit_tv, phone);
        type(login, R.id.password_edit_tv, "secret1");
        login.findViewById(R.id.sign_in_btn).performClick();
        // The login screen's next started activity must be the main screen, and the stored user
        // must carry the phone used to log in.
        Intent main = awaitNext(login);
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(phone, ((UserInfo) StorageManager.getInstance().getStorage().get("userInfo")).getPhone());
        open(MainFragmentActivity.class, main);
    }

    @Test
    public void loginHttpManagerRegistersAndLogsIn() throws Exception {
        final String phone = "13800000002";
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = signUp(context, phone);
        assertNotNull(user.getToken());

        final LoginHttpManager http = new LoginHttpManager(context);
        final LoginInfo login = new LoginInfo();
        login.setLoginid(phone);
        login.setPwd("secret1");
        UserInfo byPassword = (UserInfo) call(cb -> http.login(null, login, cb)).result;
        assertEquals(user.getId(), byPassword.getId());
        assertEquals("170", byPassword.getPhysiology().getHeight());
        login.setPwd("wrong1");
        // A wrong password comes back as failure code 3004, not as a result.
        assertEquals("3004", call(cb -> http.login(null, login, cb)).code);

        final StringMapRequestBody ask = new StringMapRequestBody();
        ask.putParam("phone", phone);
        // The login code has to be requested before loginPhoneVerify can be checked.
        assertNull(call(cb -> http.fetchLoginVerifyCode(null, ask, cb)).code);
        final StringMapRequestBody byCode = new StringMapRequestBody();
        byCode.putParam("phone", phone);
        // Appending a 9 makes a code that differs from CODES's entry, and it must fail with 3005.
        byCode.putParam("verifyCode", CODES.get(phone) + "9");
        assertEquals("3005", call(cb -> http.loginPhoneVerify(null, byCode, cb)).code);
        byCode.putParam("verifyCode", CODES.get(phone));
        // The right code logs in the same account that the password did.
        assertEquals(user.getId(), ((UserInfo) call(cb -> http.loginPhoneVerify(null, byCode, cb)).result).getId());
    }

    @Test
    public void loginPresenterDispatchesResults() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13800000003");
        clearSession();
        // The handler is attached before login is called, so no dispatched message can be missed.
        final List<Object[]> messages = listen(LoginApi.class);
        LoginApi presenter = (LoginApi) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication()).getLogic(LoginApi.class);
        LoginInfo login = new LoginInfo();
        login.setLoginid("13800000003");
        login.setPwd("wrong1");
        presenter.login(login);
        // The presenter passes the HTTP failure code 3004 on as the message object.
        await(() -> received(messages, 20001011, "3004"));

        login.setPwd("secret1");
        presenter.login(login);
        // Any payload is accepted for this message; the check that matters is isLoggedIn
        // afterwards.
        await(() -> received(messages, 20001010, null));
        assertTrue(presenter.isLoggedIn());
    }

    @Test
    public void rejectedPasswordFailsTheLoginOnce() throws Exception {
        signUp(RuntimeEnvironment.getApplication(), "13800000004");
        clearSession();
        final List<Object[]> messages = listen(LoginApi.class);
        LoginInfo login = new LoginInfo();
        login.setLoginid("13800000004");
        login.setPwd("wrong1");
        ((LoginApi) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication()).getLogic(LoginApi.class)).login(login);
        await(() -> received(messages, 20001011, "3004"));
        // One more idle lets any further queued message arrive. The size check then proves the
        // failure was dispatched exactly once and nothing else came with it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.size());
    }

    @Test
    public void absentOrStaleTokenIsTokenInvalid() throws Exception {
        final List<Object[]> messages = listen(RecordRepository.class);
        RecordRepository records = (RecordRepository) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(RecordRepository.class);
        // @Before has removed userInfo, so this save runs with no token at all.
        records.saveBioRecord(new BioReq());
        await(() -> received(messages, 10001002, null));

        messages.clear();
        // A stored user holding only the token "stale" must end with the same message as having no
        // user.
        StorageManager.getInstance().getStorage().put("userInfo", new Gson().fromJson("{\"token\":\"stale\"}", UserInfo.class));
        records.saveBioRecord(new BioReq());
        await(() -> received(messages, 10001002, null));
    }

    @Test
    public void everyLookedUpKeyResolves() {
        // Both PracticeContract types are written fully qualified because their simple names
        // clash.
        Class<?>[] keys = {LoginApi.class, HealthContract.class, CourseContract.class, PracticeLogContract.class,
                com.obnoro.kangxi.business.audio.PracticeContract.class,
                com.obnoro.kangxi.business.presenter.practice.PracticeContract.class, RecordRepository.class,
                AddressContract.class, OrderContract.class, FriendCircleContract.class, FriendHealthBankContract.class,
                HealthDeviceApi.class, AppMessageView.class, IndexPresenter.class, FriendPresenter.class,
                HealthBankDataManager.class, HomePageApi.class, DeviceListApi.class};
        for (Class<?> key : keys) {
            // The key's name is the assertion message, so a failure says which key resolved to a
            // wrong or null object; isInstance is false for null.
            assertTrue(key.getName(), key.isInstance(PresenterRegistry.getInstance(RuntimeEnvironment.getApplication()).getLogic(key)));
        }
    }
}
