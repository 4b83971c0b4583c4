package com.obnoro.kangxi.record;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.record.RecordActivity;
import com.obnoro.kangxi.business.ui.record.bio.BloodPressureFragment;
import com.obnoro.kangxi.business.ui.record.history.BioBloodPressureHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.BioPulseHistoryActivity_old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        for (Fragment bio : record.getSupportFragmentManager().getFragments()) {
            for (Fragment child : bio.getChildFragmentManager().getFragments()) {
                page = child instanceof BloodPressureFragment ? child.getView() : page;
            }
        }
        ((TextView) page.findViewById(R.id.high_pressure_tv)).setText("128");
        ((TextView) page.findViewById(R.id.low_pressure_tv)).setText("82");
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        page.findViewById(R.id.save_btn).performClick();
        AccountTest.await(() -> AccountTest.received(messages, 170001001, null));

        record.findViewById(R.id.right_btn_Layout).performClick();
        Intent next = AccountTest.awaitNext(record);
        assertEquals(BioBloodPressureHistoryActivity.class.getName(), next.getComponent().getClassName());
        BioBloodPressureHistoryActivity history = open(BioBloodPressureHistoryActivity.class, next);
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.history_rv);
        AccountTest.await(() -> list.getAdapter().getItemCount() > 0);
        String row = allTexts(boundRow(list, 0));
        assertTrue(row, row.contains("128/82 mmHg"));
    }

    /** Nothing opens the older pulse history: the job starts on it. */
    @Test
    public void savedPulseComesBackInTheOlderPulseHistory() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000012");
        BioReq day = new BioReq();
        day.setHeartRate(72);
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        ((RecordRepository) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(RecordRepository.class)).saveBioRecord(day);
        AccountTest.await(() -> AccountTest.received(messages, 170001001, null));

        final RecyclerView list = (RecyclerView) open(BioPulseHistoryActivity_old.class, null).findViewById(R.id.history_rv);
        AccountTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String row = allTexts(boundRow(list, 0));
        assertTrue(row, row.contains("72"));
    }
}
