/*
 * Checks which screen the launcher activity starts for a given device mode, login state and saved
 * profile. Before each test the session is cleared, and newProcess removes the in-memory user and
 * token entries and resets BaseActivity's static frameworkInitialized flag by reflection, so every
 * launch behaves like the first one in a process. next opens MainActivity, runs the main looper
 * until idle and returns the class name of the activity it started. user builds a profile in which
 * the name, birthday, height or weight can be blanked to test the incomplete cases. Saving a
 * session and then calling newProcess checks that the session is still found once the memory
 * copies are gone.
 */
package com.obnoro.kangxi.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher picks welcome, login detail or main from the TV mode, the login state and the
 * stored profile; a saved session outlives a restart of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Before
    public void freshInstall() throws Exception {
        UserSessionStore.clearUserSession(RuntimeEnvironment.getApplication());
        newProcess();
    }

    /** What a new process starts with: the memory storage and the once-per-process framework flag are empty. */
    static void newProcess() throws Exception {
        // Removes the cached "userInfo" and "token_data" entries, so the next launch cannot take
        // them from memory.
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        Field initialized = BaseActivity.class.getDeclaredField("frameworkInitialized");
        initialized.setAccessible(true);
        // The field is static, so set takes null as the instance; false makes the next activity
        // run the framework setup again.
        initialized.set(null, false);
    }

    private String next() {
        Activity main = open(MainActivity.class, null);
        // Runs posted work, so an activity started from a posted task is recorded too.
        shadowOf(Looper.getMainLooper()).idle();
        // If nothing was started, intent is null and the next line throws, failing the test.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    static UserInfo user(String name, String birthday, String height, String weight) {
        UserInfo user = new UserInfo();
        // The id and login id are fixed; the tests vary only the four profile values.
        user.setId("1000");
        user.setLoginid("13800000000");
        user.setName(name);
        user.setBirthday(birthday);
        PhysiologyInfo physiology = new PhysiologyInfo();
        physiology.setHeight(height);
        physiology.setWeight(weight);
        user.setPhysiology(physiology);
        return user;
    }

    @Test
    public void freshInstallGoesToWelcome() {
        assertEquals(WelcomeActivity.class.getName(), next());
    }

    @Test
    @Config(qualifiers = "television")
    public void freshInstallOnTvGoesToTvWelcome() {
        assertEquals(com.obnoro.kangxi.business.tv.ui.welcome.WelcomeActivity.class.getName(), next());
    }

    @Test
    public void loggedInUserGoesToMainOrToProfileWhenIncomplete() {
        // With all four profile values present, the phone launcher goes to the main screen. 1L is
        // passed as the save time.
        UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user("Li", "1960-01-01", "170", "65"), 1L);
        assertEquals(MainFragmentActivity.class.getName(), next());
        // Each row leaves out exactly one value: an empty name, a null birthday, an empty height
        // or a null weight. Each gap on its own must send the user to the profile screen.
        String[][] incomplete = {{"", "1960-01-01", "170", "65"}, {"Li", null, "170", "65"},
                {"Li", "1960-01-01", "", "65"}, {"Li", "1960-01-01", "170", null}};
        for (String[] p : incomplete) {
            // Each save replaces the previous session, so each launch sees only the one gap from
            // its row.
            UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user(p[0], p[1], p[2], p[3]), 1L);
            assertEquals(LoginDetailActivity.class.getName(), next());
        }
    }

    @Test
    @Config(qualifiers = "television")
    public void loggedInTvUserGoesToTvMainOrTvProfile() {
        UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user("Li", "1960-01-01", "170", "65"), 1L);
        assertEquals(com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity.class.getName(), next());
        UserInfo noPhysiology = user("Li", "1960-01-01", "170", "65");
        // On TV, a null physiology object also counts as an incomplete profile.
        noPhysiology.setPhysiology(null);
        UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), noPhysiology, 1L);
        assertEquals(com.obnoro.kangxi.business.tv.ui.login.LoginDetailActivity.class.getName(), next());
    }

    @Test
    public void sessionSurvivesRestart() throws Exception {
        UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user("Li", "1960-01-01", "170", "65"), 1L);
        newProcess();
        assertEquals(MainFragmentActivity.class.getName(), next());
    }
}
