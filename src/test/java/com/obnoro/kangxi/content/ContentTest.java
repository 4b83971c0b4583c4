package com.obnoro.kangxi.content;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.ui.courses.HealthcareFragment;
import com.obnoro.kangxi.business.ui.courses.PracticeFragment;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.ui.courses.healthCare.HealthCareDetailActivity;
import com.obnoro.kangxi.business.ui.courses.healthCare.HealthCareVideoActivity;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeDetailActivity;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeVideoAudioShowActivity;
import com.obnoro.kangxi.business.ui.healthBank.MyPhysiologicalChartKPIActivity;
import com.obnoro.kangxi.business.ui.main.HealthBankFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.StoragePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Operator content of the backend stand-in (data file and media folder) as the course, practice
 * and health bank screens show and run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends ServerTest {

    private static int accounts;

    @Before
    public void signUp() throws Exception {
        // the user allowed storage when asked; the app's files folder is made at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(StoragePathUtils.getStorageRoot(RuntimeEnvironment.getApplication())).mkdirs();
        // 400 MB free on the device
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1380000090" + accounts++);
    }



    @Test
    public void practiceCourseFromTheListJoinsAndRunsItsExercises() throws Exception {
        Activity practice = joinAndStart(new PracticeFragment(), 0, PracticeDetailActivity.class, PracticeVideoAudioShowActivity.class);
        ScheduleModulesControl control = ReflectionHelpers.getField(practice, "practiceController");
        assertEquals(3, control.getCurrentActionId());
        // the first exercise, the rest, then the second
        for (int i = 0; i < 600 && control.getCurrentActionId() != 4; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(4, control.getCurrentActionId());
        assertEquals(2, control.getCurrentIndex());
    }

    @Test
    public void healthCareCourseFromTheListRunsItsExercises() throws Exception {
        Activity care = joinAndStart(new HealthcareFragment(), 1, HealthCareDetailActivity.class, HealthCareVideoActivity.class);
        ScheduleModulesControl control = ReflectionHelpers.getField(care, "playbackController");
        assertEquals(5, control.getCurrentActionId());
        for (int i = 0; i < 600 && control.getCurrentActionId() != 6; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(6, control.getCurrentActionId());
    }

    /** Course list -> detail -> join -> start -> download -> the practice screen, as a user taps. */
    private Activity joinAndStart(Fragment courses, int position, Class<? extends Activity> detailType, Class<? extends Activity> playType)
            throws Exception {
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, courses).commitNow();
        final RecyclerView list = courses.getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        boundRow(list, position).findViewById(R.id.layout_div).performClick();
        Intent open = AccountTest.awaitNext(main);
        assertEquals(detailType.getName(), open.getComponent().getClassName());

        final Activity detail = open(detailType, open);
        final RecyclerView actions = detail.findViewById(R.id.actions_recycler_view);
        final TextView intro = detail.findViewById(R.id.intro_info_tv);
        await(() -> intro.getText().length() > 0);
        detail.findViewById(R.id.practice_action_layout).performClick();
        await(() -> actions.getAdapter().getItemCount() == 2);
        // a second tap is taken half a second after the first
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(600);
        final Dialog shown = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.practice_action_layout).performClick();
        // asked to download the course's media first
        await(() -> ShadowDialog.getLatestDialog() != shown);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent play = AccountTest.awaitNext(detail);
        assertEquals(playType.getName(), play.getComponent().getClassName());
        return open(playType, play);
    }

    @Test
    public void weightAndBloodFatEnteredInTheHealthBankEachHaveTheirChart() throws Exception {
        RecyclerView bank = healthBank();
        enter(bank, R.id.adapter_health_bank_one_tv_bmi, "65.5");
        enter(bank, R.id.adapter_health_bank_one_tv_triglyceride, "1.4");
        // shown again as the server gives them back, in a health bank opened anew
        final RecyclerView again = healthBank();
        await(() -> allTexts(boundRow(again, 0)).contains("体重 65.5") && allTexts(boundRow(again, 0)).contains("血脂 1.4"));

        boundRow(again, 0).findViewById(R.id.layout_div_healthkpi).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity charts = open(MyPhysiologicalChartKPIActivity.class, next);
        final LineChart weight = charts.findViewById(R.id.chart_bmi);
        await(() -> weight.getData() != null);
        assertEquals("[1.0/65.5]", entries(weight));
        assertEquals("[1.0/1.4]", entries((LineChart) charts.findViewById(R.id.chart_triglyceride)));
        assertEquals(null, ((LineChart) charts.findViewById(R.id.chart_heart_rate)).getData());
    }

    private RecyclerView healthBank() throws Exception {
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.health_blank_layout).performClick();
        final View[] bank = new View[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                bank[0] = f instanceof HealthBankFragment ? f.getView() : bank[0];
            }
            return bank[0] != null;
        });
        return bank[0].findViewById(R.id.recycler_view);
    }

    private static void enter(RecyclerView bank, int field, String value) throws Exception {
        boundRow(bank, 0).findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        final List<Object[]> messages = AccountTest.listen(HealthContract.class);
        dialog.findViewById(R.id.btn).performClick();
        await(() -> AccountTest.received(messages, 60001016, null));
    }

    private static String entries(LineChart chart) {
        StringBuilder out = new StringBuilder();
        for (Entry e : ((LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0)).getValues()) {
            out.append(out.length() == 0 ? "" : ",").append(e.getX()).append('/').append(e.getY());
        }
        return "[" + out + "]";
    }


}
