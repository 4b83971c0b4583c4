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
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.courses.CoursesHttpManager;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.ui.courses.healthCare.HealthCareVideoActivity;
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
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Radio choices tapped through to their result: the gender of a new account, the Borg level of a plan practice.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest extends ServerTest {

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newAccountRegistersAsFemale() throws Exception {
        final String phone = "13700000001";
        StorageManager.getInstance().getStorage().remove("userInfo", "token_data");
        Activity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_enrol).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginWithCodeActivity.class.getName(), next.getComponent().getClassName());
        Activity login = open(LoginWithCodeActivity.class, next);
        type(login, R.id.account_edit_tv, phone);
        // the image code, as the user reads it off the code view
        type(login, R.id.local_code_edit_tv, String.join("", (String[]) ReflectionHelpers.getField(login, "localAuthCodes")));
        login.findViewById(R.id.get_code_tv).performClick();
        AccountTest.await(() -> CODES.containsKey(phone));
        type(login, R.id.code_edit_tv, CODES.get(phone));
        while (shadowOf(login).getNextStartedActivity() != null) {
            // a permission request the screen may have started
        }
        login.findViewById(R.id.sign_in_btn).performClick();
        next = AccountTest.awaitNext(login);
        assertEquals(LoginDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity detail = open(LoginDetailActivity.class, next);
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
        Activity register = open(RegisterActivity.class, null);
        type(register, R.id.account_edit_tx, phone);
        register.findViewById(R.id.send_verify_code_button).performClick();
        AccountTest.await(() -> CODES.containsKey(phone));
        type(register, R.id.verify_code_edit_tx, CODES.get(phone));
        type(register, R.id.password_edit_tx, "secret1");
        type(register, R.id.nickname_edit_tx, "Li");
        register.findViewById(R.id.next_action_button).performClick();
        Activity detail = open(RegisterDetailActivity.class, AccountTest.awaitNext(register));
        type(detail, R.id.height_edit_tx, "160");
        type(detail, R.id.weight_edit_tx, "50");
        detail.findViewById(R.id.female_radio_button).performClick();
        detail.findViewById(R.id.next_action_button).performClick();
        assertEquals(MainFragmentActivity.class.getName(), AccountTest.awaitNext(detail).getComponent().getClassName());
        assertEquals(detail.getString(R.string.person_information_sex_female), heldSex());
    }

    @Test
    public void borgLevelTappedInPracticeIsSaved() throws Exception {
        // the device plays every media source: 0.5 s long; the plan's videos and voices are downloaded
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        StorageManager.getInstance().getStorage().put("assets_copy_to_sd", false);
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13700000003");
        for (String name : new String[]{"video/squat.mp4", "video/squat_demo.mp4", "video/arms.mp4", "video/arms_demo.mp4",
                "video/stretch.mp4", "video/stretch_demo.mp4", "audio/start.mp3"}) {
            File file = new File((name.startsWith("audio") ? StoragePathUtils.getAudioDir(RuntimeEnvironment.getApplication())
                    : StoragePathUtils.getVideoDir(RuntimeEnvironment.getApplication())) + UriPathUtils.toSafePath("http://media.example/" + name));
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // the stand-in serves practice modules with the plans: a plan's modules, handed over as the
        // course detail screen hands them to the health-care practice (NewDetailBaseActivity.startVideoActivity)
        final Object[] reply = new Object[1];
        new CoursesHttpManager(RuntimeEnvironment.getApplication()).loadPrescriptionPlans(null, new StringMapRequestBody(), new Reply(reply));
        AccountTest.await(() -> reply[0] != null);
        PrescriptionPlanInfo plan = (PrescriptionPlanInfo) ((List<?>) ((RequestResult<?>) reply[0]).getResult()).get(0);
        MapRequestBody body = new MapRequestBody();
        body.putParam("uprescriptionplanarrangeid", plan.getId());
        reply[0] = null;
        new PracticeHttpManager(RuntimeEnvironment.getApplication()).loadPlanPractice(null, body, new Reply(reply));
        AccountTest.await(() -> reply[0] != null);
        PrescriptionCoursesResult result = (PrescriptionCoursesResult) reply[0];
        NewPracticePlanDetail planDetail = new NewPracticePlanDetail();
        planDetail.setTitle(plan.getTitle());
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", planDetail);
        bundle.putParcelable("intent_practice_result", result.getExercisePrescription());
        StorageManager.getInstance().getStorage().put("intent_practice_result", result.getExercisePrescription());
        Intent intent = new Intent().putExtras(bundle);
        ActivityController<HealthCareVideoActivity> controller = openScreen(HealthCareVideoActivity.class, intent);
        try {
            Activity screen = controller.get();
            // the rating is asked only once the first action has ended
            assertFalse(screen.findViewById(R.id.go_on_action_button).isShown());
            for (int i = 0; i < 1800 && !screen.findViewById(R.id.action_borg_layout).isShown(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(screen.findViewById(R.id.go_on_action_button).isShown());
            screen.findViewById(R.id.borg_hard_radio_button).performClick();
            screen.findViewById(R.id.go_on_action_button).performClick();
            final List<JsonObject> saved = ReflectionHelpers.callInstanceMethod(server, "store",
                    ClassParameter.from(String.class, String.valueOf(CommonUtils.getUserInfo().getId())),
                    ClassParameter.from(String.class, "evaluation"));
            for (int i = 0; i < 1800 && saved.isEmpty(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            JsonObject rated = saved.get(0).getAsJsonArray("userActionBorgs").get(0).getAsJsonObject();
            assertEquals(1, rated.get("borgAsk").getAsInt());
            assertEquals(19, rated.get("borgAnswer").getAsInt());
        } finally {
            // the screen leaves the presenters' handlers only when destroyed
            controller.pause().stop().destroy();
        }
    }

    /** Keeps a request's result (or its failure) in reply[0]. */
    static class Reply implements ResultCallback {
        final Object[] reply;

        Reply(Object[] reply) {
            this.reply = reply;
        }

        public void onSuccess(Object tag, Object result) {
            reply[0] = result;
        }

        public void onFailure(Object tag, String code, String msg) {
            reply[0] = new AssertionError("failed " + code);
        }

        public void onError(NetResponse.ResponseCode code) {
            reply[0] = new AssertionError("error " + code);
        }
    }

    /** The sex the profile screen shows, as the server holds it. */
    private String heldSex() throws Exception {
        final Activity person = open(PersonActivity.class, null);
        AccountTest.await(() -> ((TextView) person.findViewById(R.id.tv_birth_date)).getText().length() > 0);
        return ((TextView) person.findViewById(R.id.tv_sex)).getText().toString();
    }
}
