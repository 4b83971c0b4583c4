/*
 * Drives the phone's record screens end to end, each test signing up its own number first.
 * Readings are saved either by typing them on the blood-pressure tab or through
 * RecordRepository.saveBioRecord. The test then opens a history or detail screen and waits for its
 * list to show them. Replies from the repository or from HealthContract are collected with
 * AccountTest.listen before the action that causes them, and AccountTest.await polls until the
 * expected reply or row count arrives. The helpers that open activities, follow the intents they
 * start and read bound rows come from ServerTest.
 */
package com.obnoro.kangxi.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.daily.DailyRecordTest;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.healthBank.XyCeLiangActivity;
import com.obnoro.kangxi.business.ui.healthBank.ZhiBiaoActivity;
import com.obnoro.kangxi.business.ui.healthBank.celiang.XueYaMingXiFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.record.RecordActivity;
import com.obnoro.kangxi.business.ui.record.bio.BloodPressureFragment;
import com.obnoro.kangxi.business.ui.record.history.BioBloodPressureHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.BioPulseHistoryActivity_old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Daily records through the record screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends ServerTest {

    @Test
    public void savedBloodPressureComesBackInHistory() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000011");
        // the home tab's blood-pressure panel opens the record screen on its blood-pressure tab
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.blood_pressure_ll).performClick();
        RecordActivity record = open(RecordActivity.class, next(main, RecordActivity.class));
        View page = null;
        // RecordActivity's fragments hold child fragments. The loop keeps the view of the last
        // BloodPressureFragment it finds, and page stays null if there is none.
        for (Fragment bio : record.getSupportFragmentManager().getFragments()) {
            for (Fragment child : bio.getChildFragmentManager().getFragments()) {
                page = child instanceof BloodPressureFragment ? child.getView() : page;
            }
        }
        ((TextView) page.findViewById(R.id.high_pressure_tv)).setText("128");
        ((TextView) page.findViewById(R.id.low_pressure_tv)).setText("82");
        // Listening starts before the save click, so the repository's 170001001 reply is collected
        // and not missed.
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        page.findViewById(R.id.save_btn).performClick();
        AccountTest.await(() -> AccountTest.received(messages, 170001001, null));

        // The title bar's right button leads on to the blood-pressure history, and awaitNext waits
        // for the intent it starts.
        record.findViewById(R.id.right_btn_Layout).performClick();
        Intent next = AccountTest.awaitNext(record);
        assertEquals(BioBloodPressureHistoryActivity.class.getName(), next.getComponent().getClassName());
        BioBloodPressureHistoryActivity history = open(BioBloodPressureHistoryActivity.class, next);
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.history_rv);
        // History rows arrive asynchronously, so the test waits for at least one before reading
        // the first.
        AccountTest.await(() -> list.getAdapter().getItemCount() > 0);
        // Both typed values must appear together in the first row, as 128/82 mmHg.
        String row = allTexts(boundRow(list, 0));
        assertTrue(row, row.contains("128/82 mmHg"));
    }

    /** Nothing opens the older pulse history: the job starts on it. */
    @Test
    public void savedPulseComesBackInTheOlderPulseHistory() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000012");
        BioReq day = new BioReq();
        day.setHeartRate(72);
        // Only the heart rate is set on this day's BioReq.
        save(day);

        final RecyclerView list = (RecyclerView) open(BioPulseHistoryActivity_old.class, null).findViewById(R.id.history_rv);
        // Unlike the blood-pressure history above, the adapter is checked for null before its
        // count is read.
        AccountTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String row = allTexts(boundRow(list, 0));
        // The saved 72 must appear among the first row's texts.
        assertTrue(row, row.contains("72"));
    }

    /** Nothing opens the indicator screen: the job starts on it. */
    @Test
    public void bloodPressureDetailLoadsTheDayPickedWhileAnotherLoads() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000013");
        BioReq day = new BioReq();
        day.setHighBloodPressure(128);
        day.setLowBloodPressure(82);
        save(day);

        // HealthContract replies are collected from here on, before the indicator screen starts
        // its own loads.
        final List<Object[]> replies = AccountTest.listen(HealthContract.class);
        Activity kpis = open(ZhiBiaoActivity.class, null);
        kpis.findViewById(R.id.zhi_biao_01).performClick();
        FragmentActivity pressure = open(XyCeLiangActivity.class, next(kpis, XyCeLiangActivity.class));
        pressure.findViewById(R.id.mi_xi_ji_lu).performClick();
        // After the click on mi_xi_ji_lu, DailyRecordTest.find looks up XueYaMingXiFragment in the
        // screen's fragment manager.
        View detail = DailyRecordTest.find(pressure.getSupportFragmentManager(), XueYaMingXiFragment.class).getView();
        final RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // One row is expected: the single reading saved above.
        AccountTest.await(() -> rows.getAdapter().getItemCount() == 1);
        // last month is picked, and today again while last month's week still loads
        replies.clear();
        // Left, then right: two 60001034 loads start, and the second, for today, is sent while the
        // first is still pending.
        detail.findViewById(R.id.rl_left_arrow).performClick();
        detail.findViewById(R.id.rl_right_arrow).performClick();
        AccountTest.await(() -> AccountTest.received(replies, 60001034, null));
        // After the first reply arrives, whichever it is, the list still holds today's single row.
        assertEquals(1, rows.getAdapter().getItemCount());
        // Once both replies have arrived, the rows and the date label must still show today, the
        // day picked last.
        AccountTest.await(() -> replies.stream().filter(m -> m[0].equals(60001034)).count() == 2);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());
    }

    /** Saves a reading as the records screen does, and waits for the server to take it. */
    private static void save(BioReq day) throws Exception {
        final List<Object[]> saved = AccountTest.listen(RecordRepository.class);
        ((RecordRepository) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(RecordRepository.class)).saveBioRecord(day);
        AccountTest.await(() -> AccountTest.received(saved, 170001001, null));
    }
}
