package com.obnoro.kangxi.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionCoursesResult;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.MapRequestBody;
import com.obnoro.kangxi.business.net.courses.CoursesHttpManager;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.net.sdk.SdkManager;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.Storage;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Practice screens started the way the prescription scheme screen starts them (openPractice), with the
 * prescription and its practice modules from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeScreenTest extends ServerTest {

    private static int accounts;
    private PrescriptionInfo prescription;

    @Before
    public void setUp() throws Exception {
        // the device plays every media source: 0.5 s long, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // voices play from the assets (an earlier start may have marked them copied elsewhere)
        StorageManager.getInstance().getStorage().put("assets_copy_to_sd", false);
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1380000003" + accounts++);
        // the videos and voices the scheme screen downloads before a practice, as the stand-in serves them
        for (String name : new String[]{"video/squat", "video/squat_demo", "video/arms", "video/arms_demo",
                "video/stretch", "video/stretch_demo"}) {
            downloaded(StoragePathUtils.getVideoDir(RuntimeEnvironment.getApplication()), name + ".mp4");
        }
        downloaded(StoragePathUtils.getAudioDir(RuntimeEnvironment.getApplication()), "audio/start.mp3");
        RequestResult<?> list = (RequestResult<?>) call(cb -> sdk().getPrescriptionList(null, new StringMapRequestBody(), cb));
        prescription = (PrescriptionInfo) ((java.util.List<?>) list.getResult()).get(0);
    }

    @Test
    public void phonePracticeRunsToFirstAction() throws Exception {
        Activity screen = Robolectric.buildActivity(PrescriptionBindVideoAudioShowActivity.class, practiceIntent()).setup().get();
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "practiceController");
        IjkVideoView video = ReflectionHelpers.getField(screen, "mainVideoView");
        // greeting voices first, then the first warm-up action: its video, count voices and timer
        for (int i = 0; i < 50 && !video.isPlaying(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(0, control.getCurrentIndex());
        assertTrue(control.isInHead());
        assertEquals(2, control.getCurrentActionId());
        assertEquals(2, control.getRepeatIndex());
        assertEquals("3", ((TextView) screen.findViewById(R.id.tv_duration_sec_value)).getText().toString());
        assertEquals("Arms straight", ((TextView) screen.findViewById(R.id.tv_action_main_desc)).getText().toString());
        assertEquals("4", ((TextView) screen.findViewById(R.id.tv_intensity_value)).getText().toString());
        assertTrue(video.isPlaying());
        // the third count voice (number/N003.mp3) was prepared and played through
        SoundPlayList counted = ReflectionHelpers.getField(screen, "soundList");
        assertEquals("序号音:003", counted.getTitle());
        MediaPlayer count = ReflectionHelpers.getField(screen, "countPlayer");
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(count).getState());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPracticeStarts() throws Exception {
        Activity screen = Robolectric.buildActivity(TvPrescriptionBindVideoAudioShowActivity.class, practiceIntent()).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "courseController2");
        // the warm-up action of the prescription is the first one running
        assertEquals(0, control.getCurrentIndex());
        assertEquals(2, control.getCurrentActionId());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void planPracticeStarts() throws Exception {
        RequestResult<?> plans = (RequestResult<?>) call(cb -> new CoursesHttpManager(RuntimeEnvironment.getApplication())
                .loadPrescriptionPlans(null, new StringMapRequestBody(), cb));
        PrescriptionPlanInfo plan = (PrescriptionPlanInfo) ((java.util.List<?>) plans.getResult()).get(0);
        MapRequestBody body = new MapRequestBody();
        body.putParam("uprescriptionplanarrangeid", plan.getId());
        PrescriptionCoursesResult result = (PrescriptionCoursesResult) call(cb -> new PracticeHttpManager(RuntimeEnvironment.getApplication())
                .loadPlanPractice(null, body, cb));
        // what PrescriptionPlanSchemeActivity.startPrescriptionPlay hands over
        NewPracticePlanDetail planDetail = new NewPracticePlanDetail();
        planDetail.setTitle(plan.getTitle());
        Intent intent = handOver(result, planDetail);
        StorageManager.getInstance().getStorage().put("sports_classification_infos", result.getSportsClassificationInfos());
        intent.putExtra("intent_uprescriptionid", plan.getId());
        Activity screen = Robolectric.buildActivity(PrescriptionPlanBindVideoAudioShowActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "practiceController");
        // the warm-up action of the prescription is the first one running
        assertEquals(0, control.getCurrentIndex());
        assertEquals(2, control.getCurrentActionId());
        assertTrue(!screen.isFinishing());
    }

    private static void downloaded(String dir, String path) throws Exception {
        File file = new File(dir + UriPathUtils.toSafePath("http://media.example/" + path));
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/media", path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** What PrescriptionSchemeActivity.requestPracticeData + openPractice do before the play mode dialog. */
    Intent practiceIntent() throws Exception {
        PracticeReqBody body = new PracticeReqBody();
        body.setUprescriptionscheduleid(prescription.getUprescriptionscheduleid());
        PrescriptionCoursesResult result = (PrescriptionCoursesResult) call(cb -> sdk().submitPractice(null, body, cb));
        NewPracticePlanDetail planDetail = new NewPracticePlanDetail();
        planDetail.setActions(prescription.convertActionInfos());
        planDetail.setCourseContentCoverImage(prescription.getCoverimage());
        planDetail.setTitle(prescription.getTitle());
        Intent intent = handOver(result, planDetail);
        intent.putExtra("intent_uprescriptionid", prescription.getUprescriptionid());
        return intent;
    }

    private static Intent handOver(PrescriptionCoursesResult result, NewPracticePlanDetail planDetail) {
        Storage storage = StorageManager.getInstance().getStorage();
        storage.put("intent_practice_result", result.getExercisePrescription());
        storage.put("intent_prescription_warmup", result.getScheduleInfoWarmupinfos());
        storage.put("intent_prescription_relax", result.getScheduleInfoRelaxinfos());
        storage.put("intent_prescription_heartrate_rules", result.getPrescriptionMovementInfos());
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_practice_plan_detail", planDetail);
        return new Intent().putExtras(bundle);
    }

    private static SdkManager sdk() {
        return new SdkManager(RuntimeEnvironment.getApplication());
    }

    interface Request {
        void send(ResultCallback callback);
    }

    /** Sends a request through the app's own manager and waits for its reply. */
    static Object call(Request request) throws Exception {
        final Object[] reply = new Object[1];
        request.send(new ResultCallback() {
            public void onSuccess(Object tag, Object result) {
                reply[0] = result;
            }

            public void onFailure(Object tag, String code, String msg) {
                reply[0] = new AssertionError("failed " + code + " " + msg);
            }

            public void onError(NetResponse.ResponseCode code) {
                reply[0] = new AssertionError("error " + code);
            }
        });
        for (int i = 0; i < 250 && reply[0] == null; i++) {
            idle(20);
        }
        if (reply[0] instanceof AssertionError) {
            throw (AssertionError) reply[0];
        }
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
