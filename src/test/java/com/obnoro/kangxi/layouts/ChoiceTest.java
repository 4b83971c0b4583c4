package com.obnoro.kangxi.layouts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.net.MapRequestBody;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.courses.CoursesHttpManager;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep1Activity;
import com.obnoro.kangxi.business.ui.login.LoginWithCodeActivity;
import com.obnoro.kangxi.business.ui.login.RegisterActivity;
import com.obnoro.kangxi.business.ui.login.RegisterDetailActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.person.PersonActivity;
import com.obnoro.kangxi.business.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Radio choices tapped through to their result: the gender of a new account, the Borg level of a plan practice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest extends ServerTest {

    /** Verify codes the stand-in writes to its log, by phone. */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    static {
        Logger.getLogger("StubServer").addHandler(new Handler() {
            public void publish(LogRecord record) {
                Matcher m = Pattern.compile("verify code for (\\d+): (\\d+)").matcher(String.valueOf(record.getMessage()));
                if (m.find()) {
                    codes.put(m.group(1), m.group(2));
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newAccountRegistersAsFemale() throws Exception {
        final String phone = "13700000001";
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_enrol).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginWithCodeActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginWithCodeActivity.class, next).setup().get();
        type(login, R.id.account_edit_tv, phone);
        // the image code, as the user reads it off the code view
        type(login, R.id.local_code_edit_tv, String.join("", (String[]) ReflectionHelpers.getField(login, "localAuthCodes")));
        login.findViewById(R.id.get_code_tv).performClick();
        AccountTest.await(() -> codes.containsKey(phone));
        type(login, R.id.code_edit_tv, codes.get(phone));
        while (shadowOf(login).getNextStartedActivity() != null) {
            // a permission request the screen may have started
        }
        login.findViewById(R.id.sign_in_btn).performClick();
        next = AccountTest.awaitNext(login);
        assertEquals(LoginDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(LoginDetailActivity.class, next).setup().get();
        type(detail, R.id.real_name_tv, "Wang");
        type(detail, R.id.birth_tv, "1990-3-5");
        type(detail, R.id.height_tv, "160");
        type(detail, R.id.weight_tv, "50");
        detail.findViewById(R.id.male_rdo_btn).performClick();
        detail.findViewById(R.id.female_rdo_btn).performClick();
        detail.findViewById(R.id.next_btn).performClick();
        assertEquals(LoginQuestionStep1Activity.class.getName(), AccountTest.awaitNext(detail).getComponent().getClassName());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.person_information_sex_female), heldSex());
    }

    @Test
    public void registrationDetailRegistersFemale() throws Exception {
        final String phone = "13700000002";
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.account_edit_tx, phone);
        register.findViewById(R.id.send_verify_code_button).performClick();
        AccountTest.await(() -> codes.containsKey(phone));
        type(register, R.id.verify_code_edit_tx, codes.get(phone));
        type(register, R.id.password_edit_tx, "secret1");
        type(register, R.id.nickname_edit_tx, "Li");
        register.findViewById(R.id.next_action_button).performClick();
        Activity detail = Robolectric.buildActivity(RegisterDetailActivity.class, AccountTest.awaitNext(register)).setup().get();
        type(detail, R.id.height_edit_tx, "160");
        type(detail, R.id.weight_edit_tx, "50");
        detail.findViewById(R.id.female_radio_button).performClick();
        detail.findViewById(R.id.next_action_button).performClick();
        assertEquals(MainFragmentActivity.class.getName(), AccountTest.awaitNext(detail).getComponent().getClassName());
        assertEquals(detail.getString(R.string.person_information_sex_female), heldSex());
    }

    /** The sex the profile screen shows, as the server holds it. */
    private static String heldSex() throws Exception {
        final Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        AccountTest.await(() -> ((TextView) person.findViewById(R.id.tv_birth_date)).getText().length() > 0);
        return ((TextView) person.findViewById(R.id.tv_sex)).getText().toString();
    }
}
