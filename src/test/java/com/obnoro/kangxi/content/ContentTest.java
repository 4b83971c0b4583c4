/*
 * Robolectric tests that sign up a fresh account before each test, feed data in through logic
 * objects or health-bank dialogs, and then open screens to check what they show. The checks cover
 * practice counts on the home tab and the health bank, the chart points for weight and blood fat,
 * and the sugar summary's pie data. Everything that arrives asynchronously is polled with
 * AccountTest.await. The helpers find a tab's fragment view, read text safely, enter one value
 * through a dialog and wait for its answer, and flatten a line chart into an "x/y" string.
 */
package com.obnoro.kangxi.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.healthBank.MyPhysiologicalChartKPIActivity;
import com.obnoro.kangxi.business.ui.healthBank.XtCeLiangActivity;
import com.obnoro.kangxi.business.ui.healthBank.XtZongHeActivity;
import com.obnoro.kangxi.business.ui.healthBank.ZhiBiaoActivity;
import com.obnoro.kangxi.business.ui.main.HealthBankFragment;
import com.obnoro.kangxi.business.ui.main.HomeNewPageFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the backend stand-in holds as the home page and the health bank show it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends ServerTest {

    /**
     * Appended to the phone number and then incremented, so the first sign-up in a run uses a
     * number ending in 0 and the next one ending in 1.
     */
    private static int accounts;

    @Before
    public void signUp() throws Exception {
        allowStorage();
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1380000090" + accounts++);
    }

    @Test
    public void twoPracticesRaiseHomeAndHealthBankCounts() throws Exception {
        // The logic is taken straight from the registry, so the practices are started without
        // opening any course screen.
        PracticeContract practices = (PracticeContract) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(PracticeContract.class);
        // Listening starts before the two loads, so neither answer can arrive unseen.
        List<Object[]> saved = AccountTest.listen(PracticeContract.class);
        // started as a course's detail screen starts them
        for (int course = 1; course <= 2; course++) {
            PracticeReqBody practice = new PracticeReqBody();
            // The loop value serves as both the id and the course id, which gives one practice for
            // course 1 and one for course 2.
            practice.setId(course);
            practice.setUcourseid(course);
            practices.loadPractice(practice);
        }
        // Waiting for both answers before opening the main screen makes its first load already
        // include both practices.
        await(() -> saved.size() >= 2);
        FragmentActivity main = open(MainFragmentActivity.class, null);
        View home = tab(main, HomeNewPageFragment.class);
        // contentEquals is used because getText returns a CharSequence. text() gives "" while the
        // view is missing, so the poll keeps going instead of throwing.
        await(() -> "2".contentEquals(text(home, R.id.tv_practice_times))
                && "2".contentEquals(text(home, R.id.tv_practice_density)));
        assertEquals("LV1", text(home, R.id.level_tv));
        main.findViewById(R.id.health_blank_layout).performClick();
        RecyclerView bank = tab(main, HealthBankFragment.class).findViewById(R.id.recycler_view);
        await(() -> allTexts(boundRow(bank, 0)).contains("练习2次比上周大幅增加"));
    }

    @Test
    public void weightAndBloodFatEnteredInTheHealthBankEachHaveTheirChart() throws Exception {
        // Each enter call waits for its own answer, so the three values reach the server in this
        // order.
        RecyclerView bank = healthBank();
        enter(bank, R.id.adapter_health_bank_one_tv_bmi, "64");
        enter(bank, R.id.adapter_health_bank_one_tv_bmi, "65.5");
        enter(bank, R.id.adapter_health_bank_one_tv_triglyceride, "1.4");
        // shown again as the server gives them back, newest first, in a health bank opened anew: the latest of each
        final RecyclerView again = healthBank();
        await(() -> allTexts(boundRow(again, 0)).contains("体重 65.5") && allTexts(boundRow(again, 0)).contains("血脂 1.4"));

        boundRow(again, 0).findViewById(R.id.layout_div_healthkpi).performClick();
        // Robolectric only records the started intent, so the chart screen is opened by hand from
        // it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity charts = open(MyPhysiologicalChartKPIActivity.class, next);
        final LineChart weight = charts.findViewById(R.id.chart_bmi);
        await(() -> weight.getData() != null);
        // X values count the entries from 1 in order, so the two weights become 1.0/64.0 and
        // 2.0/65.5; the single blood-fat value becomes 1.0/1.4.
        assertEquals("[1.0/64.0,2.0/65.5]", entries(weight));
        assertEquals("[1.0/1.4]", entries((LineChart) charts.findViewById(R.id.chart_triglyceride)));
        // No heart rate was entered, so that chart is expected to have no data at all.
        assertEquals(null, ((LineChart) charts.findViewById(R.id.chart_heart_rate)).getData());
    }

    @Test
    public void aDayWithOnlyAnAfterMealSugarIsNotCountedAsLowInTheSugarSummary() throws Exception {
        // Only the after-lunch field is set; every other reading of the day stays unset.
        BioReq day = new BioReq();
        day.setGiAfterLunch(8.6);
        List<Object[]> records = AccountTest.listen(RecordRepository.class);
        ((RecordRepository) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(RecordRepository.class)).saveBioRecord(day);
        await(() -> AccountTest.received(records, 170001001, null));

        Activity kpis = open(ZhiBiaoActivity.class, null);
        kpis.findViewById(R.id.zhi_biao_02).performClick();
        final Activity sugar = open(XtCeLiangActivity.class, next(kpis, XtCeLiangActivity.class));
        // The decor view is used as the root so the id is searched across the whole window.
        await(() -> "8.6".contentEquals(text(sugar.getWindow().getDecorView(), R.id.xy_sz_txt)));
        sugar.findViewById(R.id.zh_txt).performClick();
        // The pie data travels to the summary screen as a float extra; the intent is only
        // inspected and never opened.
        Intent summary = next(sugar, XtZongHeActivity.class);
        // normal, low, high, other: the after-meal mean is no fasting reading, so not a low one
        assertArrayEquals(new float[]{0, 0, 0, 1}, summary.getFloatArrayExtra("piedata"), 0);
    }

    /**
     * Opens a new main screen on every call, so the second call in the weight test reloads the
     * health bank from the server.
     */
    private RecyclerView healthBank() throws Exception {
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.health_blank_layout).performClick();
        return tab(main, HealthBankFragment.class).findViewById(R.id.recycler_view);
    }

    /** The view of the main screen's tab fragment of the type, once shown. */
    private static View tab(FragmentActivity main, Class<?> type) throws Exception {
        // A one-element array lets the lambda store its result. Each pass keeps the last matching
        // fragment that has a view, and keeps the earlier value when no fragment matches.
        final View[] shown = new View[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                shown[0] = type.isInstance(f) ? f.getView() : shown[0];
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static CharSequence text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing view reads as "", which lets the await conditions treat it as "not shown yet".
        return view == null ? "" : view.getText();
    }

    private static void enter(RecyclerView bank, int field, String value) throws Exception {
        // The field sits in the first bound row; clicking it opens the input dialog that
        // getLatestDialog returns.
        boundRow(bank, 0).findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        // Listening starts before the confirm click, so the answer that the wait below looks for
        // cannot be missed.
        final List<Object[]> messages = AccountTest.listen(HealthContract.class);
        dialog.findViewById(R.id.btn).performClick();
        await(() -> AccountTest.received(messages, 60001016, null));
    }

    private static String entries(LineChart chart) {
        StringBuilder out = new StringBuilder();
        // Only the first data set is read. A chart without data would throw here, which is why the
        // test waits for the weight chart's data before calling this.
        for (Entry e : ((LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0)).getValues()) {
            // A comma goes before every entry except the first, so two entries give
            // "1.0/64.0,2.0/65.5".
            out.append(out.length() == 0 ? "" : ",").append(e.getX()).append('/').append(e.getY());
        }
        return "[" + out + "]";
    }


}
