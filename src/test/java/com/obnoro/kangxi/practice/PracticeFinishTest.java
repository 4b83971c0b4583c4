/*
 * Runs whole exercise practices under Robolectric, on the phone and the TV, against the local
 * server that ServerTest provides. Before each test, setup gives every media source a 0.5-second
 * length, listens for PracticeLogContract messages, signs up a fresh account and copies the
 * course's media files into the app's video and audio folders, so no practice needs a download.
 * Shared helpers chain the screens: prescriptions or planArrange open the courses tab,
 * prescriptionScheme goes through the schedule, goPractice starts the practice screen, waitFor
 * advances looper time until a rating dialog shows, and assertSaved finds the record among the
 * listened messages and checks the result page. Smaller tests check single adapters, parcels,
 * offline caching and JSON parsing.
 */
package com.obnoro.kangxi.practice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.dbAdapter.EvuationReqDbAdapter;
import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.tv.ui.courses.TvCustomPrescriptionFragment;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.daily.DailyRecordTest;
import com.obnoro.kangxi.business.model.prescription.PrescriptionPlanSchemeInfos;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionScheduleActivity;
import com.obnoro.kangxi.business.tv.ui.courses.prescription.TvPrescriptionSchemeActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.plan.TvCustomPrescriptionPlanFragment;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionPlanArrangeActivity;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionPlanBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionPlanSchemeActivity;
import com.obnoro.kangxi.business.tv.ui.plan.TvPrescriptionProfesserFragment;
import com.obnoro.kangxi.business.tv.ui.plan.fragment.TvPrescriptionPlanArrangeFragment;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanArrangeActivity;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanArrangeFragment;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.plan.PrescriptionPlanSchemeActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionBindVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionScheduleActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeDetailActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeFragment;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionPlanFragment;
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionProfessionalFragment;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Practices started as a user starts them, from the main screen's courses tab (or the TV main screen), through
 * the prescription's schedule and scheme or the plan's arrangement and scheme, run through their Borg ratings
 * to the record the server takes, with the backend stand-in's prescription and plan.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeFinishTest extends ServerTest {

    /**
     * Shared by every test in the JVM and incremented on each sign-up, so each test registers a
     * different number: 13800000600, 13800000601 and so on.
     */
    private static int accounts;
    /**
     * Messages from the practice-log presenter, as listened in setUp; assertSaved searches them
     * for the saved record.
     */
    private List<Object[]> saved;

    @Before
    public void setUp() throws Exception {
        allowStorage();
        // the device plays every media source: 0.5 s long, prepared at once; voices play from the assets
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Stored before the account is made, so the flag is already in place when the main screen
        // first reads storage.
        StorageManager.getInstance().getStorage().put("assets_copy_to_sd", false);
        // Listening starts before sign-up and before any screen opens, so the record message
        // cannot be sent unheard.
        saved = AccountTest.listen(PracticeLogContract.class);
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1380000060" + accounts++);
        // the course's videos and voices were downloaded before, so "go practice" downloads nothing
        for (String name : new String[]{"video/squat", "video/squat_demo", "video/arms", "video/arms_demo",
                "video/stretch", "video/stretch_demo"}) {
            // Each video and its demo are copied under the names the app derives from their server
            // URLs.
            downloaded(StoragePathUtils.getVideoDir(RuntimeEnvironment.getApplication()), name + ".mp4");
        }
        // Start and stretch voices are copied into the audio folder the same way.
        downloaded(StoragePathUtils.getAudioDir(RuntimeEnvironment.getApplication()), "audio/start.mp3");
        downloaded(StoragePathUtils.getAudioDir(RuntimeEnvironment.getApplication()), "audio/stretch.mp3");
    }

    @Test
    public void phonePrescriptionPracticeRunsToItsSavedRecord() throws Exception {
        FragmentActivity scheme = prescriptionScheme();
        // the scheme lists its actions under warm-up, practice and relax; an action opens its detail
        await(() -> ((RecyclerView) scheme.findViewById(R.id.rv_scheme_head)).getAdapter().getItemCount() > 0);
        // Row 0 is the section heading, so row 1 is the first action.
        tapRow(scheme, PrescriptionSchemeFragment.class, R.id.rv_prescription_scheme, 1, R.id.layout_div);
        // Opening the detail only checks the action's name and count; the practice below is
        // started from the scheme screen.
        Activity detail = open(PrescriptionSchemeDetailActivity.class, next(scheme, PrescriptionSchemeDetailActivity.class));
        assertEquals("Arm circles·1组", text(detail.getWindow().getDecorView(), R.id.tv_action_name));
        // positiveButton picks the play mode that opens PrescriptionBindVideoAudioShowActivity.
        Activity practice = goPractice(scheme, R.id.go_practice_ll, R.id.positiveButton, PrescriptionBindVideoAudioShowActivity.class);
        // The easy rating answers the dialog asked during the practice; level 4 answers the final
        // dialog.
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertSaved(practice);
    }

    @Test
    public void audioPracticeRunsToItsSavedRecord() throws Exception {
        // negativeButton picks the audio play mode, which opens
        // PrescriptionVideoAudioShowActivity.
        Activity practice = prescriptionPractice(R.id.negativeButton, PrescriptionVideoAudioShowActivity.class);
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertSaved(practice);
        // the rest that has no voice prompts runs on to the relax action, which counts too
        assertEquals("1次", text(boundRow(practice.findViewById(R.id.evaluation_recycler_view), 2), R.id.practice_evaluation_group_tv));
    }

    @Test
    public void phonePlanPracticeRunsToItsSavedRecord() throws Exception {
        FragmentActivity arrange = planArrange();
        // the first stage is open: its first day (a header row, then the days)
        tapRow(arrange, PrescriptionPlanArrangeFragment.class, R.id.rv_prescription_scheme, 1, R.id.top_layout);
        Activity scheme = open(PrescriptionPlanSchemeActivity.class, next(arrange, PrescriptionPlanSchemeActivity.class));
        Activity practice = goPractice(scheme, R.id.continue_layout, R.id.positiveButton, PrescriptionPlanBindVideoAudioShowActivity.class);
        // the main action's rating is asked on the screen at the rest
        waitShown(practice, R.id.action_borg_layout);
        practice.findViewById(R.id.borg_hard_radio_button).performClick();
        // Continues the practice after the rating; only the final rating is asked in a dialog.
        practice.findViewById(R.id.go_on_action_button).performClick();
        waitFor(R.id.finish_borg_l4_ll).performClick();
        // the tapped level (hard, 19) is the main action's score in the record
        assertEquals(19, (int) assertSaved(practice).getExercisePrescription().getUserActions().get(0).getScore());
    }

    @Test
    public void planPracticeOnTheArrangementAsksToDownloadTheMissingMedia() throws Exception {
        // Deletes the stretch video copied in setUp, under the same derived name, so the
        // arrangement finds one missing file.
        new File(StoragePathUtils.getVideoDir(RuntimeEnvironment.getApplication())
                + UriPathUtils.toSafePath("http://media.example/video/stretch.mp4")).delete();
        // Registers 1,048,576 total, free and available blocks on external storage, so free-space
        // queries return a nonzero amount.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        FragmentActivity arrange = planArrange();
        // the user taps practice once the arrangement shows its days
        await(() -> list(arrange.getSupportFragmentManager(), PrescriptionPlanArrangeFragment.class, R.id.rv_prescription_scheme) != null);
        arrange.findViewById(R.id.go_practice_ll).performClick();
        // the stretch video is missing: its download is offered, once the download list came
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        // The confirm button's text must be the download confirmation string, not another button
        // label.
        assertEquals(arrange.getString(R.string.download_dialog_confirm), ((TextView) waitFor(R.id.positiveButton)).getText().toString());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPrescriptionPracticeRunsToItsSavedRecord() throws Exception {
        // Set on the storage the application context uses, before the TV main screen opens.
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put("first_run_remote_intro", false);
        FragmentActivity main = open(TvMainFragmentActivity.class, null);
        // The first prescription row's root view opens its schedule.
        tapRow(main, TvPrescriptionProfesserFragment.class, R.id.rv_prescription_list, 0, R.id.ly_root);
        Activity schedule = open(TvPrescriptionScheduleActivity.class, next(main, TvPrescriptionScheduleActivity.class));
        RecyclerView schedules = schedule.findViewById(R.id.rv_prescription_type_list);
        // The same two schedules that the phone screen shows.
        await(() -> schedules.getAdapter().getItemCount() == 2);
        // Goes straight from the schedule to the scheme, as the phone flow does.
        schedule.findViewById(R.id.ready_to_go_ll).performClick();
        ActivityController<TvPrescriptionSchemeActivity> scheme = openScreen(TvPrescriptionSchemeActivity.class,
                next(schedule, TvPrescriptionSchemeActivity.class));
        // warm-up, practice and relax each hold one action: the last one, Stretch, is the relax action
        await(() -> scheme.get().findViewById(R.id.ll_warmup) != null && scheme.get().findViewById(R.id.ll_warmup).isShown());
        // The relax section shows as well as warm-up.
        assertTrue(scheme.get().findViewById(R.id.ll_relax).isShown());
        assertEquals("3个动作", text(scheme.get().getWindow().getDecorView(), R.id.statistics_tv));
        assertTrue(allTexts(scheme.get().findViewById(R.id.rv_relax)).contains("Stretch"));
        // the system makes the screen again (as after a configuration change), with its scheme pages
        scheme.recreate();
        // A mode of 0 skips the play-mode dialog, which the TV flow does not ask.
        Activity practice = goPractice(scheme.get(), R.id.go_practice_ll, 0, TvPrescriptionBindVideoAudioShowActivity.class);
        // the first key closes the remote control intro and starts the practice
        practice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertSaved(practice);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPlanPracticeRunsToItsSavedRecord() throws Exception {
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).put("first_run_remote_intro", false);
        FragmentActivity main = open(TvMainFragmentActivity.class, null);
        // The first plan's click layout opens its arrangement.
        tapRow(main, TvCustomPrescriptionPlanFragment.class, R.id.rv_prescription_list, 0, R.id.click_layout);
        FragmentActivity arrange = open(TvPrescriptionPlanArrangeActivity.class, next(main, TvPrescriptionPlanArrangeActivity.class));
        // the arrange screen shows the plan's level with its stage and days
        View day = tapRow(arrange, TvPrescriptionPlanArrangeFragment.class, R.id.rv_prescription_scheme, 1, R.id.click_layout);
        // The row tapped is the first day under the stage's header row.
        assertEquals("Day 1", text(day, R.id.title));
        Activity scheme = open(TvPrescriptionPlanSchemeActivity.class, next(arrange, TvPrescriptionPlanSchemeActivity.class));
        // No play-mode dialog on the TV, so the mode is 0.
        Activity practice = goPractice(scheme, R.id.go_practice_ll, 0, TvPrescriptionPlanBindVideoAudioShowActivity.class);
        // Same key press as the TV prescription test, to get past the remote-control intro and
        // start the practice.
        practice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        waitFor(R.id.finish_borg_l4_ll).performClick();
        assertSaved(practice);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPrescriptionListShowsWithoutAFocusBinder() throws Exception {
        FragmentActivity main = open(TvMainFragmentActivity.class, null);
        // Built directly with an empty Bundle as its arguments, so none of the main screen's setup
        // is passed to it.
        TvCustomPrescriptionFragment list = new TvCustomPrescriptionFragment();
        list.setArguments(new Bundle());
        // Added without a container and committed synchronously with commitNow, so its view is
        // built before the next line.
        main.getSupportFragmentManager().beginTransaction().add(list, null).commitNow();
        // Marking it visible runs its visible-to-user path on a fragment that has nothing else set
        // up.
        list.setUserVisibleHint(true);
        assertTrue(list.getView().findViewById(R.id.rv_prescription_list) != null);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPrescriptionListMadeAgainByTheSystemOpensItsPrescription() throws Exception {
        FragmentActivity main = open(TvMainFragmentActivity.class, null);
        // The page the main screen built itself; its arguments and parent are reused below.
        Fragment shown = DailyRecordTest.find(main.getSupportFragmentManager(), TvPrescriptionProfesserFragment.class);
        // the system makes the page again from its class and arguments (as after the process ended), on the courses page
        Fragment again = Fragment.instantiate(main, TvPrescriptionProfesserFragment.class.getName(), shown.getArguments());
        // Added under the same parent as the original, so it sits in the same fragment tree as on
        // the courses page.
        shown.getParentFragment().getChildFragmentManager().beginTransaction().add(again, null).commitNow();
        RecyclerView rows = again.getView().findViewById(R.id.rv_prescription_list);
        await(() -> rows.getAdapter().getItemCount() > 0);
        // Tapping a row of the rebuilt page must still start the schedule screen from main.
        boundRow(rows, 0).findViewById(R.id.ly_root).performClick();
        open(TvPrescriptionScheduleActivity.class, next(main, TvPrescriptionScheduleActivity.class));
    }

    @Test
    public void pauseHoldsTheActionUntilResumed() throws Exception {
        // The video-with-audio practice, whose controller and video view are read through private
        // fields.
        Activity screen = prescriptionPractice(R.id.positiveButton, PrescriptionBindVideoAudioShowActivity.class);
        ScheduleModulesControl control = ReflectionHelpers.getField(screen, "practiceController");
        IjkVideoView video = ReflectionHelpers.getField(screen, "mainVideoView");
        // Waits up to 50 × 100 ms, that is 5 seconds of looper time, for the video to start.
        for (int i = 0; i < 50 && !video.isPlaying(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Lets the first repeat run for 1.5 seconds before pausing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        View pause = screen.findViewById(R.id.video_pause_and_play_layout);
        pause.performClick();
        // The repeat index right after pausing; ten seconds of looper time must not move it.
        int repeat = control.getRepeatIndex();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(repeat, control.getRepeatIndex());
        assertFalse(video.isPlaying());
        // resumed (clicks closer than half a second apart are ignored), the warm-up action counts on
        Thread.sleep(500);
        pause.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After resuming, 1.5 seconds complete one more repeat, and the action index stays 0,
        // meaning the practice is still on its first action.
        assertTrue(video.isPlaying());
        assertEquals(repeat + 1, control.getRepeatIndex());
        assertEquals(0, control.getCurrentIndex());
    }

    /** Main screen, courses tab, a prescription, its schedule, its scheme, "go practice" in the given play mode. */
    private Activity prescriptionPractice(int mode, Class<? extends Activity> type) throws Exception {
        // The play mode is the id of the dialog button to click.
        return goPractice(prescriptionScheme(), R.id.go_practice_ll, mode, type);
    }

    /** Main screen, courses tab, the prescriptions page. */
    private FragmentActivity prescriptions() throws Exception {
        FragmentActivity main = open(MainFragmentActivity.class, null);
        // The courses tab builds its pages asynchronously, so the prescriptions entry is waited
        // for before the click.
        main.findViewById(R.id.courses_layout).performClick();
        await(() -> main.findViewById(R.id.strength_layout) != null);
        main.findViewById(R.id.strength_layout).performClick();
        return main;
    }

    /** Main screen, courses tab, the plans page, the first plan's arrangement. */
    private FragmentActivity planArrange() throws Exception {
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.courses_layout).performClick();
        await(() -> main.findViewById(R.id.aerobic_layout) != null);
        // The plans entry is also waited for, for the same reason.
        main.findViewById(R.id.aerobic_layout).performClick();
        // The first plan's row opens its arrangement.
        tapRow(main, CustomPrescriptionPlanFragment.class, R.id.rv_prescription_list, 0, R.id.prescription_view_rl);
        return open(PrescriptionPlanArrangeActivity.class, next(main, PrescriptionPlanArrangeActivity.class));
    }

    /**
     * Main screen, courses tab, the first prescription, its schedule (which must list two weeks),
     * and its scheme opened from "ready to go".
     */
    private FragmentActivity prescriptionScheme() throws Exception {
        FragmentActivity main = prescriptions();
        // Tapping the cover image of the first prescription opens its schedule.
        tapRow(main, CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list, 0, R.id.iv_prescription_coverimage);
        Activity schedule = open(PrescriptionScheduleActivity.class, next(main, PrescriptionScheduleActivity.class));
        RecyclerView schedules = schedule.findViewById(R.id.rv_prescription_type_list);
        await(() -> schedules.getAdapter().getItemCount() == 2);
        // the first open week is ready to go
        assertTrue(schedule.findViewById(R.id.ready_to_go_ll).isShown());
        schedule.findViewById(R.id.ready_to_go_ll).performClick();
        return open(PrescriptionSchemeActivity.class, next(schedule, PrescriptionSchemeActivity.class));
    }

    /** Waits for the scheme's actions, taps "go practice" and picks the play mode where one is asked. */
    private Activity goPractice(Activity scheme, int button, int mode, Class<? extends Activity> type) throws Exception {
        // The button must be shown, not only present, and the scheme's actions must have loaded
        // before it is clicked.
        await(() -> ((RecyclerView) scheme.findViewById(R.id.rv_scheme_head)).getAdapter().getItemCount() > 0
                && scheme.findViewById(button) != null && scheme.findViewById(button).isShown());
        scheme.findViewById(button).performClick();
        // A mode of 0 means no play-mode dialog is expected, so the started screen is opened right
        // away.
        if (mode != 0) {
            // Waits for a dialog that is showing and holds the mode's button, since an earlier
            // dialog may still be the latest.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(mode) != null);
            ShadowDialog.getLatestDialog().findViewById(mode).performClick();
        }
        // The practice screen of the given type is opened from the Intent the scheme started.
        return open(type, next(scheme, type));
    }

    /**
     * The record the server took, as the practice screen's presenter reports it (the final rating 17 and the
     * prescription's course and schedule), and the result page listing the practised actions.
     */
    private PrescriptionRecordRegBody assertSaved(Activity practice) throws Exception {
        // A one-element array lets the lambda store the record it finds.
        PrescriptionRecordRegBody[] record = new PrescriptionRecordRegBody[1];
        await(() -> {
            // Iterates over a snapshot from toArray, so messages added while the loop runs cannot
            // break it; the last matching message wins.
            for (Object[] m : saved.toArray(new Object[0][])) {
                // m[0] is compared with a boxed Integer, so the code must be an Integer; m[1] is
                // the body and its Borg answer must be 17.
                record[0] = m[0].equals(50001069) && ((PrescriptionRecordRegBody) m[1]).getBorgAnswerstr() == 17
                        ? (PrescriptionRecordRegBody) m[1] : record[0];
            }
            return record[0] != null;
        });
        assertEquals(1, record[0].getUcourseid());
        assertEquals(1, record[0].getScheduleid());
        RecyclerView rows = practice.findViewById(R.id.evaluation_recycler_view);
        // Three rows, one for each action: warm-up, main action and relax.
        assertEquals(3, rows.getAdapter().getItemCount());
        String[] names = {"Arm circles", "Squat", "Stretch"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(boundRow(rows, i), R.id.practice_evaluation_name_tv));
        }
        // the main action, rated once
        assertEquals("1次", text(boundRow(rows, 1), R.id.practice_evaluation_group_tv));
        // "To turn" on the result page must start the sport log screen.
        practice.findViewById(R.id.to_turn_tv).performClick();
        assertEquals(SportDataNoteActivity.class.getName(), shadowOf(practice).getNextStartedActivity().getComponent().getClassName());
        return record[0];
    }

    private static String text(View view, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if the id is missing.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitShown(Activity screen, int id) {
        // At most 1800 × 100 ms, or 180 seconds of looper time, before asserting that the view is
        // shown.
        for (int i = 0; i < 1800 && !screen.findViewById(id).isShown(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(screen.findViewById(id).isShown());
    }

    /** Waits for the list of the fragment to fill, then taps the view in the row as the list binds it. */
    private static View tapRow(FragmentActivity screen, Class<?> fragment, int listId, int position, int id) throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        await(() -> (list[0] = list(screen.getSupportFragmentManager(), fragment, listId)) != null
                && list[0].getAdapter().getItemCount() > position);
        View row = boundRow(list[0], position);
        (row.getId() == id ? row : row.findViewById(id)).performClick();
        return row;
    }

    /** Lets the practice run (at most 3 minutes of its time) until a dialog shows the view. */
    private static View waitFor(int id) {
        for (int i = 0; i < 1800; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Checks before idling, so a dialog already showing is returned without advancing
            // time.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The message holds the numeric resource id that was never shown.
        throw new AssertionError("no dialog with " + id);
    }

    private static void downloaded(String dir, String path) throws Exception {
        // The file name is derived from the server URL, as the app derives it, so the app finds
        // the file as already downloaded.
        File file = new File(dir + UriPathUtils.toSafePath("http://media.example/" + path));
        // Creates the folder the derived name may need.
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a second setup in the same run overwrite the earlier copy.
        Files.copy(new File("stubs/server/media", path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static RecyclerView list(FragmentManager fragments, Class<?> type, int id) {
        for (Fragment f : fragments.getFragments()) {
            // A matching fragment whose view lacks the id gives null and the search moves on to
            // the next sibling, without searching that fragment's children.
            RecyclerView found = type.isInstance(f) && f.getView() != null ? (RecyclerView) f.getView().findViewById(id)
                    : list(f.getChildFragmentManager(), type, id);
            if (found != null) {
                return found;
            }
        }
        // Null when no shown fragment of the type holds the list.
        return null;
    }

    @Test
    public void secondPracticeInOneRunSavesOnlyItsOwnTimes() throws Exception {
        PrescriptionRecordRegBody[] records = new PrescriptionRecordRegBody[2];
        for (int i = 0; i < 2; i++) {
            // Cleared on each round, so assertSaved in the second round only finds the second
            // practice's record.
            saved.clear();
            // Both rounds use the audio mode, so only the run count differs between them.
            Activity practice = prescriptionPractice(R.id.negativeButton, PrescriptionVideoAudioShowActivity.class);
            waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
            waitFor(R.id.finish_borg_l4_ll).performClick();
            records[i] = assertSaved(practice);
        }
        // the same warm-up and relax, counted afresh: not added to the first practice's
        assertTrue(records[0].getPreparationActivitiesTime() > 0 && records[0].getRelaxationActivitiesTime() > 0);
        // A second practice that added its times to the first practice's would not match the first
        // practice's times.
        assertEquals(records[0].getPreparationActivitiesTime(), records[1].getPreparationActivitiesTime());
        assertEquals(records[0].getRelaxationActivitiesTime(), records[1].getRelaxationActivitiesTime());
    }

    @Test
    public void sportLogShowsThePracticeAsItWasSaved() throws Exception {
        // Removes the month log kept in storage, so the log screen shows only this practice.
        StorageManager.getInstance().getStorage().remove("log_of_month");
        Activity practice = prescriptionPractice(R.id.positiveButton, PrescriptionBindVideoAudioShowActivity.class);
        waitFor(R.id.dialog_practice_borg_easy_ll).performClick();
        waitFor(R.id.finish_borg_l4_ll).performClick();
        PrescriptionRecordRegBody record = assertSaved(practice);
        // Opening the log from the result page shows it as the user reaches it.
        practice.findViewById(R.id.to_turn_tv).performClick();
        Activity log = open(SportDataNoteActivity.class, next(practice, SportDataNoteActivity.class));
        ViewGroup entries = log.findViewById(R.id.ly_scroll_root);
        // Entries are built asynchronously, so the test waits for the first one.
        await(() -> entries.getChildCount() > 0);
        // the server's entry, with the practice's record, takes the place of the one the phone kept
        assertEquals(1, entries.getChildCount());
        String shown = allTexts(entries);
        // Seconds to minutes with up to two decimals: 90 seconds gives 1.5, shown as "1.5分钟"; 45
        // seconds gives 0.75, shown as "0.75分钟".
        String warmUp = new DecimalFormat("0.0#").format(record.getPreparationActivitiesTime() / 60f) + "分钟";
        assertTrue(shown, shown.contains("|Walking plan - Week 1|") && shown.contains("|Arms straight|")
                && shown.contains("|Knees over toes|") && shown.contains("|" + warmUp + "|"));
    }

    @Test
    public void cyclingPlanListsItsWeekAndQuickStartOpensItsPractice() throws Exception {
        FragmentActivity main = prescriptions();
        // Row 1 is the second prescription; its cover image opens its schedule.
        tapRow(main, CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list, 1, R.id.iv_prescription_coverimage);
        Activity schedule = open(PrescriptionScheduleActivity.class, next(main, PrescriptionScheduleActivity.class));
        RecyclerView schedules = schedule.findViewById(R.id.rv_prescription_type_list);
        // This prescription has a single week.
        await(() -> schedules.getAdapter().getItemCount() == 1);
        assertTrue(allTexts(boundRow(schedules, 0)).startsWith("Week 1|"));
        // taps closer than half a second apart are ignored
        Thread.sleep(500);
        // This time the row's go_next_ll is tapped, which asks for confirmation before opening the
        // practice.
        tapRow(main, CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list, 1, R.id.go_next_ll);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Quick start opens the practice screen directly from main, without the schedule or scheme
        // screens.
        Activity practice = open(PrescriptionBindVideoAudioShowActivity.class, next(main, PrescriptionBindVideoAudioShowActivity.class));
        // The practice shows the plan's name and its squat action, and must stay open.
        await(() -> allTexts(practice.getWindow().getDecorView()).contains("|Cycling plan|Squat|"));
        assertFalse(practice.isFinishing());
    }

    @Test
    public void aSchemeOfPracticeActionsOnlyListsThemUnderThePracticeHeading() throws Exception {
        FragmentActivity main = prescriptions();
        tapRow(main, CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list, 1, R.id.iv_prescription_coverimage);
        Activity schedule = open(PrescriptionScheduleActivity.class, next(main, PrescriptionScheduleActivity.class));
        // Waits for the single week before going to its scheme.
        await(() -> ((RecyclerView) schedule.findViewById(R.id.rv_prescription_type_list)).getAdapter().getItemCount() == 1);
        schedule.findViewById(R.id.ready_to_go_ll).performClick();
        FragmentActivity scheme = open(PrescriptionSchemeActivity.class, next(schedule, PrescriptionSchemeActivity.class));
        // the cycling plan's scheme has no warm-up and no relax action
        View squat = tapRow(scheme, PrescriptionSchemeFragment.class, R.id.rv_prescription_scheme, 1, R.id.layout_div);
        // The action row shows one set of Squat.
        assertTrue(allTexts(squat).contains("Squat·1组|"));
        // Row 0 of the scheme list is the heading, which must count one practice action.
        String heading = allTexts(boundRow(list(scheme.getSupportFragmentManager(), PrescriptionSchemeFragment.class, R.id.rv_prescription_scheme), 0));
        assertTrue(heading, heading.contains("练习·1个|"));
        // "go practice" asks for the scheme's own id, not the heading's
        assertEquals(2, (int) ReflectionHelpers.getField(scheme, "schemeId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPrescriptionToOpenShowsItsOpenButtonOnARowThatShowedQuickStart() throws Exception {
        FragmentActivity main = prescriptions();
        // Waits for both prescriptions before building holders by hand.
        await(() -> list(main.getSupportFragmentManager(), CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list)
                .getAdapter().getItemCount() == 2);
        RecyclerView list = list(main.getSupportFragmentManager(), CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list);
        // Creates a holder for view type 0 and binds it to row 0 first, as a row that showed quick
        // start.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // the cycling plan is one to open (state 2); its row is bound to the holder the quick-start row had
        ((List<PrescriptionInfo>) ReflectionHelpers.getField(list.getAdapter(), "prescriptions")).get(1).setState(2);
        // Rebinding the same holder to row 1 must replace what row 0 left, showing the open button
        // and its label.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.go_next_ll).getVisibility());
        // The button must read as an open action, not as quick start.
        assertEquals("开启处方", text(row.itemView, R.id.tv_go_next));
    }

    @Test
    public void aNormalPrescriptionsEvaluationCachedOfflineIsSentAsAGeneralEvaluationAtStart() throws Exception {
        // cached as the player caches a normal prescription's evaluation when it could not be sent
        CacheEvaluationReq cached = new CacheEvaluationReq();
        // Cached for the signed-up user, so the main screen's start sends it for this account.
        cached.setUserId(CommonUtils.getUserInfo().getId());
        cached.setUcourseId(2);
        cached.setScheduleId(2);
        // A courses type of 1, with the course and schedule ids also in the body.
        cached.setCoursesType(1);
        PrescriptionRecordRegBody body = new PrescriptionRecordRegBody();
        body.setUcourseid(2);
        body.setScheduleid(2);
        cached.setEvaluationReqBody(body);
        // saveEvaluationReq must report success, or the rest of the test has nothing to send.
        assertTrue(new EvuationReqDbAdapter(RuntimeEnvironment.getApplication()).saveEvaluationReq(cached));
        // Cleared after caching, so only requests from opening the main screen are counted.
        REQUESTS.clear();
        open(MainFragmentActivity.class, null);
        // The trailing space marks the end of the path, so a longer path that only starts with it
        // does not match.
        await(() -> REQUESTS.toString().contains("/s/appuc/myprescriptiongeneral/evaluation "));
        // The request log is the failure message, to show what was sent instead.
        assertFalse(REQUESTS.toString(), REQUESTS.toString().contains("/s/appuc/myprescription/evaluation "));
    }

    @Test
    public void aPlanWithItsSchemesGoesThroughAParcel() {
        PrescriptionSchemeInfo scheme = new PrescriptionSchemeInfo();
        scheme.setTitle("Squat");
        PrescriptionPlanSchemeInfos plan = new PrescriptionPlanSchemeInfos();
        // One scheme in the plan's list is enough to show the list survives the round trip.
        plan.setPrescriptionScheduleModuleInfos(java.util.Collections.singletonList(scheme));
        Parcel parcel = Parcel.obtain();
        plan.writeToParcel(parcel, 0);
        // Rewinds the parcel, so reading starts at the data just written.
        parcel.setDataPosition(0);
        assertEquals("Squat", PrescriptionPlanSchemeInfos.CREATOR.createFromParcel(parcel)
                .getPrescriptionScheduleModuleInfos().get(0).getTitle());
    }

    @Test
    public void theLastLessonsBorgRatingHasNoNextLesson() {
        // JSON without a next id parses to a null next id, not to 0.
        assertEquals(null, ((BorgReqBody) BorgReqBody.parseToObj("{\"id\":3,\"borgValue\":12}")).getNextid());
    }
}
