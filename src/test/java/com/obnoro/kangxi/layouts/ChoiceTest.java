/*
 * Two tests create an account by typing into the text fields of the login and register screens,
 * choosing female, and moving on to the next screen. They then read name, weight and sex back from
 * the profile screen, which loads them from the server. Verify codes come from the inherited CODES
 * map, keyed by phone number.
 */
package com.obnoro.kangxi.layouts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep1Activity;
import com.obnoro.kangxi.business.ui.login.LoginWithCodeActivity;
import com.obnoro.kangxi.business.ui.login.RegisterActivity;
import com.obnoro.kangxi.business.ui.login.RegisterDetailActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.person.PersonActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Radio choices tapped through to their result: the gender of a new account, with its profile completed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest extends ServerTest {

    /**
     * Sets the text directly with no key events; the view with the id must be a TextView.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newAccountRegistersAsFemale() throws Exception {
        final String phone = "13700000001";
        // Starts signed out, with both the stored user and the token data removed.
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        Activity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_enrol).performClick();
        // getNextStartedActivity also removes the intent it returns, so later reads see only newer
        // starts.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginWithCodeActivity.class.getName(), next.getComponent().getClassName());
        Activity login = open(LoginWithCodeActivity.class, next);
        type(login, R.id.account_edit_tv, phone);
        // the image code, as the user reads it off the code view
        type(login, R.id.local_code_edit_tv, String.join("", (String[]) ReflectionHelpers.getField(login, "localAuthCodes")));
        login.findViewById(R.id.get_code_tv).performClick();
        // Waits until the stub has a code for this phone, so the value read on the next line
        // exists.
        AccountTest.await(() -> CODES.containsKey(phone));
        type(login, R.id.code_edit_tv, CODES.get(phone));
        // Drains every intent the screen has started so far, so awaitNext below sees the one
        // started by sign-in.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // a permission request the screen may have started
        }
        login.findViewById(R.id.sign_in_btn).performClick();
        next = AccountTest.awaitNext(login);
        assertEquals(LoginDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = open(LoginDetailActivity.class, next);
        detail.findViewById(R.id.next_btn).performClick();
        // Pressing next with the fields still empty shows the tip and does not move on.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tip_rl).getVisibility());
        type(detail, R.id.real_name_tv, "Wang");
        type(detail, R.id.birth_tv, "1990-3-5");
        type(detail, R.id.height_tv, "160");
        type(detail, R.id.weight_tv, "50");
        detail.findViewById(R.id.male_rdo_btn).performClick();
        // Male is tapped first and then female, so the test checks that the later choice wins.
        detail.findViewById(R.id.female_rdo_btn).performClick();
        detail.findViewById(R.id.next_btn).performClick();
        assertEquals(LoginQuestionStep1Activity.class.getName(), AccountTest.awaitNext(detail).getComponent().getClassName());

        // Expected as name, weight and sex joined by "|", as held builds it.
        assertEquals("Wang|50|女", held());
    }

    /** The register screens, as their code chains them (nothing opens the first). */
    @Test
    public void registrationDetailRegistersFemale() throws Exception {
        final String phone = "13700000002";
        Activity register = open(RegisterActivity.class, null);
        type(register, R.id.account_edit_tx, phone);
        register.findViewById(R.id.send_verify_code_button).performClick();
        AccountTest.await(() -> CODES.containsKey(phone));
        type(register, R.id.verify_code_edit_tx, CODES.get(phone));
        type(register, R.id.password_edit_tx, "secret1");
        type(register, R.id.nickname_edit_tx, "Li");
        register.findViewById(R.id.next_action_button).performClick();
        // The code verification and details screens are chained by hand: each is opened with the
        // intent its predecessor started.
        Activity detail = open(RegisterDetailActivity.class, next(register, RegisterDetailActivity.class));
        type(detail, R.id.height_edit_tx, "160");
        type(detail, R.id.weight_edit_tx, "50");
        detail.findViewById(R.id.female_radio_button).performClick();
        detail.findViewById(R.id.next_action_button).performClick();
        next(detail, MainFragmentActivity.class);
        assertEquals("Li|50|女", held());
    }

    /** Name, weight and sex as the profile screen shows them from the server. */
    private String held() throws Exception {
        // held waits until the birth date is shown, which marks the profile as loaded from the
        // server.
        PersonActivity person = fromMeTab(R.id.line_person_info, PersonActivity.class);
        AccountTest.await(() -> ((TextView) person.findViewById(R.id.tv_birth_date)).getText().length() > 0);
        return text(person, R.id.et_real_name) + "|" + text(person, R.id.tv_weight) + "|" + text(person, R.id.tv_sex);
    }
}
