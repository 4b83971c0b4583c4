package com.obnoro.kangxi.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.net.MapRequestBody;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.courses.CoursesHttpManager;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A prescription practice run whole: head, main with its Borg rating, rest, foot, the final Borg rating and the
 * practice record the server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeFinishTest extends ServerTest {

    private final PracticeScreenTest setup = new PracticeScreenTest();

    @Before
    public void setUp() throws Exception {
        setup.setUp();
    }

    @Test
    public void phonePracticeRunsToTheEnd() throws Exception {
        Activity screen = Robolectric.buildActivity(PrescriptionBindVideoAudioShowActivity.class, setup.practiceIntent()).setup().get();
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "practiceController");
        // after the warm-up action and the main one, the Borg rating of the main action
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        assertEquals(2, control.getCurrentIndex());
        long restStart = SystemClock.uptimeMillis();
        // the rest, the relax action, then the final rating: its choice sends the record
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertEquals(3, control.getCurrentIndex());
        assertTrue(SystemClock.uptimeMillis() - restStart > 15000);
        // the record sent at the rest and the final one, with the final rating
        List<JsonObject> saved = ReflectionHelpers.callInstanceMethod(server, "store",
                ClassParameter.from(String.class, String.valueOf(CommonUtils.getUserInfo().getId())),
                ClassParameter.from(String.class, "evaluation"));
        for (int i = 0; i < 250 && saved.size() < 2; i++) {
            PracticeScreenTest.idle(20);
        }
        JsonObject record = saved.get(1);
        assertEquals(1, record.get("ucourseid").getAsInt());
        assertEquals(1, record.get("scheduleid").getAsInt());
        assertEquals(17, record.get("borgAnswerstr").getAsInt());
        // warm-up, main and relax action, each practised once
        JsonObject main = record.getAsJsonObject("exercisePrescription");
        assertEquals(11, main.getAsJsonArray("userActionBorgs").get(0).getAsJsonObject().get("borgAnswer").getAsInt());
        JsonArray actions = main.getAsJsonArray("userActions");
        assertEquals(3, actions.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, actions.get(i).getAsJsonObject().get("times").getAsInt());
        }
        // the result page leads to the sport data note
        screen.findViewById(R.id.to_turn_tv).performClick();
        assertEquals(SportDataNoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPracticeRunsToTheEnd() throws Exception {
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put("first_run_remote_intro", false);
        Activity screen = Robolectric.buildActivity(TvPrescriptionBindVideoAudioShowActivity.class, setup.practiceIntent()).setup().get();
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "courseController2");
        // the first key closes the remote control intro and starts the practice
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        long start = SystemClock.uptimeMillis();
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        // the rest, the relax action, then the final rating: its choice sends the record
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertEquals(3, control.getCurrentIndex());
        // each action counted through (4 x 1 s, 4 x 2 s, 4 x 1 s) and the rest of 15 s
        assertTrue(SystemClock.uptimeMillis() - start > 31000);
        List<JsonObject> saved = ReflectionHelpers.callInstanceMethod(server, "store",
                ClassParameter.from(String.class, String.valueOf(CommonUtils.getUserInfo().getId())),
                ClassParameter.from(String.class, "evaluation"));
        for (int i = 0; i < 250 && saved.size() < 2; i++) {
            PracticeScreenTest.idle(20);
        }
        JsonObject record = saved.get(1);
        assertEquals(17, record.get("borgAnswerstr").getAsInt());
        assertEquals(3, record.getAsJsonObject("exercisePrescription").getAsJsonArray("userActions").size());
        screen.findViewById(R.id.to_turn_tv).performClick();
        assertEquals(SportDataNoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void planPracticeRunsToTheEnd() throws Exception {
        Activity screen = Robolectric.buildActivity(PrescriptionPlanBindVideoAudioShowActivity.class, planIntent()).setup().get();
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "practiceController");
        // after the warm-up action and the main one, the rest starts with the Borg rating of the main action
        for (int i = 0; i < 1800 && (control.getCurrentIndex() < 2 || !screen.findViewById(R.id.action_borg_layout).isShown()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, control.getCurrentIndex());
        screen.findViewById(R.id.borg_easy_radio_button).performClick();
        screen.findViewById(R.id.go_on_action_button).performClick();
        long restStart = SystemClock.uptimeMillis();
        // the rest, the relax action, then the final rating: its choice sends the record
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertEquals(3, control.getCurrentIndex());
        assertTrue(SystemClock.uptimeMillis() - restStart > 15000);
        List<JsonObject> saved = ReflectionHelpers.callInstanceMethod(server, "store",
                ClassParameter.from(String.class, String.valueOf(CommonUtils.getUserInfo().getId())),
                ClassParameter.from(String.class, "evaluation"));
        for (int i = 0; i < 250 && saved.size() < 2; i++) {
            PracticeScreenTest.idle(20);
        }
        JsonObject record = saved.get(1);
        assertEquals(17, record.get("borgAnswerstr").getAsInt());
        assertEquals(3, record.getAsJsonObject("exercisePrescription").getAsJsonArray("userActions").size());
        screen.findViewById(R.id.to_turn_tv).performClick();
        assertEquals(SportDataNoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseHoldsTheActionUntilResumed() throws Exception {
        Activity screen = Robolectric.buildActivity(PrescriptionBindVideoAudioShowActivity.class, setup.practiceIntent()).setup().get();
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "practiceController");
        IjkVideoView video = ReflectionHelpers.getField(screen, "mainVideoView");
        for (int i = 0; i < 50 && !video.isPlaying(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View pause = screen.findViewById(R.id.video_pause_and_play_layout);
        pause.performClick();
        int repeat = control.getRepeatIndex();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(repeat, control.getRepeatIndex());
        assertFalse(video.isPlaying());
        // resumed (clicks closer than half a second apart are ignored), the warm-up action counts on
        Thread.sleep(500);
        pause.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(video.isPlaying());
        assertEquals(repeat + 1, control.getRepeatIndex());
        assertEquals(0, control.getCurrentIndex());
    }

    /** What PrescriptionPlanSchemeActivity.startPrescriptionPlay hands over (as PracticeScreenTest.planPracticeStarts). */
    private static Intent planIntent() throws Exception {
        RequestResult<?> plans = (RequestResult<?>) PracticeScreenTest.call(cb -> new CoursesHttpManager(RuntimeEnvironment.getApplication())
                .loadPrescriptionPlans(null, new StringMapRequestBody(), cb));
        PrescriptionPlanInfo plan = (PrescriptionPlanInfo) ((List<?>) plans.getResult()).get(0);
        MapRequestBody body = new MapRequestBody();
        body.putParam("uprescriptionplanarrangeid", plan.getId());
        PrescriptionCoursesResult result = (PrescriptionCoursesResult) PracticeScreenTest.call(cb -> new PracticeHttpManager(RuntimeEnvironment.getApplication())
                .loadPlanPractice(null, body, cb));
        NewPracticePlanDetail planDetail = new NewPracticePlanDetail();
        planDetail.setTitle(plan.getTitle());
        Intent intent = ReflectionHelpers.callStaticMethod(PracticeScreenTest.class, "handOver",
                ClassParameter.from(PrescriptionCoursesResult.class, result), ClassParameter.from(NewPracticePlanDetail.class, planDetail));
        StorageManager.getInstance().getStorage().put("sports_classification_infos", result.getSportsClassificationInfos());
        return intent.putExtra("intent_uprescriptionid", plan.getId());
    }

    /** Lets the practice run (at most 3 minutes of its time) until a dialog shows the view. */
    private static View waitFor(int id) throws Exception {
        for (int i = 0; i < 1800; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no dialog with " + id);
    }
}
