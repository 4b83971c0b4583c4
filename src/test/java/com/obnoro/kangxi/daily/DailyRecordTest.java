/*
 * Signs up a fresh account for each test, opens the record and main screens, types into their
 * fields, and waits with AccountTest.await and listen for the RecordRepository messages and list
 * rows that show a save went through. The helpers here find fragments through nested fragment
 * managers, find the first view of a type in a tree or a page's own ViewPager, and lay views out
 * at a fixed size so pagers and lists create their children. Range checks type out-of-range text
 * and expect the field emptied, a toast shown and save disabled. @Before clears the stored records
 * so an earlier test's day record cannot be read back.
 */
package com.obnoro.kangxi.daily;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.choice.RecordStorage;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.ui.healthBank.MonthLogPresenter;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.main.HealthBankFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.record.LifeFragment;
import com.obnoro.kangxi.business.ui.record.RecordActivity;
import com.obnoro.kangxi.business.ui.record.bio.BloodSugarFragment;
import com.obnoro.kangxi.business.ui.record.bio.SugarFiveFragment;
import com.obnoro.kangxi.business.ui.record.bio.PulseFragment;
import com.obnoro.kangxi.business.ui.record.bio.SugarOneFragment;
import com.obnoro.kangxi.business.ui.record.bio.WeightFragment;
import com.obnoro.kangxi.business.ui.record.history.BioGIHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.LiveHistoryActivity;
import com.obnoro.kangxi.business.ui.record.life.QuestionFragment;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Daily records (sugar, pulse, weight, life questionnaire, medication) and the sport log, through
 * their screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRecordTest extends ServerTest {

    @Test
    public void savedPracticeShowsItsDayInSportLog() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000901");
        // Only onSuccess sets the flag, so a failed or errored submit leaves it false and the
        // await below times out.
        final boolean[] saved = new boolean[1];
        PracticeReqBody practice = new PracticeReqBody();
        practice.setUcourseid(1);
        new PracticeHttpManager(RuntimeEnvironment.getApplication()).submitPractice(null, practice, new ResultCallback() {
            public void onSuccess(Object tag, Object result) {
                saved[0] = true;
            }

            public void onFailure(Object tag, String errorCode, String errorMsg) {
            }

            public void onError(NetResponse.ResponseCode code) {
            }
        });
        AccountTest.await(() -> saved[0]);
        // the health tab's card, its sport log row (the user allowed storage when the main screen asked)
        allowStorage();
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.health_blank_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The health tab shows HealthBankFragment, and its list is read from that fragment's own
        // view.
        RecyclerView bank = find(main.getSupportFragmentManager(), HealthBankFragment.class).getView().findViewById(R.id.recycler_view);
        // Waits both for MonthLogPresenter's static loading flag to drop and for at least one row,
        // so the row clicked below is bound with loaded data.
        AccountTest.await(() -> !MonthLogPresenter.loading && bank.getAdapter().getItemCount() > 0);
        boundRow(bank, 0).findViewById(R.id.layout_div_athletic_log).performClick();
        final SportDataNoteActivity log = open(SportDataNoteActivity.class, next(main, SportDataNoteActivity.class));
        final TextView date = (TextView) log.findViewById(R.id.tv_date);
        // The log screen must end up showing today's date in yyyy-MM-dd form, the day the practice
        // was submitted.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        AccountTest.await(() -> date.getText().toString().contains(today));
    }

    @Before
    public void clearRecords() {
        // The keys are removed from both the default storage and the one obtained with the
        // application context, so values saved by an earlier test cannot come back as today's
        // record.
        StorageManager.getInstance().getStorage().remove("recordinfokey", "recordhistorysugarkey", "log_of_month");
        StorageManager.getInstance().getStorage(RuntimeEnvironment.getApplication()).remove("recordinfokey", "recordquestionchooselist");
    }

    /** The record screen as a panel of the main screen's home tab opens it, and the page shown. */
    private Fragment openBio(int panel, Class<?> page) throws Exception {
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(panel).performClick();
        // Kept in the record field, which the tests use afterwards to click the record screen's
        // header button.
        record = open(RecordActivity.class, next(main, RecordActivity.class));
        // Idling lets the record screen attach its fragments before find searches them.
        shadowOf(Looper.getMainLooper()).idle();
        return find(record.getSupportFragmentManager(), page);
    }

    private RecordActivity record;

    public static Fragment find(FragmentManager fm, Class<?> page) {
        // The search is depth-first: each fragment is tested, otherwise its child fragments are
        // searched, and the first match wins. It returns null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            Fragment found = page.isInstance(f) ? f : find(f.getChildFragmentManager(), page);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page's own pager (tab custom views of the skeleton hold views of the same id). */
    static ViewPager pager(Fragment page) {
        ViewGroup root = (ViewGroup) page.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) root.getChildAt(i);
            }
        }
        return null;
    }

    static <T> T first(View view, Class<T> type) {
        // The loop stops descending once the view itself matches, and the last line then returns
        // that view. Otherwise the children are searched in order and the first hit is returned.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    static void layOut(View view) {
        // Measuring at exactly 320 by 400 and laying out at that size gives pagers and lists room,
        // so they create their pages and rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 400);
    }

    static String toast() {
        // Reads the message TextView of the latest toast's view. Only the most recent toast is
        // seen, so tests reset it when a check must see a fresh one.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    static String row(RecyclerView list, int position) {
        return allTexts(boundRow(list, position));
    }

    @Test
    public void sugarOfTwoTimeSlotsIsSavedAndComesBackInHistory() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000903");
        Fragment sugar = openBio(R.id.pbs_ll, BloodSugarFragment.class);
        // The pager is laid out so that its pages are made.
        ViewPager slots = pager(sugar);
        layOut(slots);
        ((EditText) find(sugar.getChildFragmentManager(), SugarOneFragment.class).getView().findViewById(R.id.sugar_num_one_tv)).setText("6.5");
        // Index 4 is the fifth slot. Moving there and laying out again creates SugarFiveFragment,
        // which find could not reach before.
        slots.setCurrentItem(4);
        layOut(slots);
        EditText beforeSleep = (EditText) find(sugar.getChildFragmentManager(), SugarFiveFragment.class).getView().findViewById(R.id.sugar_num_one_tv);
        beforeSleep.setText("1000");
        // 1000 is out of range, so the field is emptied and the range error toast appears.
        assertEquals("", beforeSleep.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.examination_input_err), toast());
        beforeSleep.setText("7.2");
        // The listener is attached before save is clicked, so the save's message cannot be missed.
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        sugar.getView().findViewById(R.id.save_btn).performClick();
        AccountTest.await(() -> AccountTest.received(messages, 170001001, null));

        // The record screen's header button opens the history for the page in view, here the sugar
        // history.
        record.findViewById(R.id.right_btn_Layout).performClick();
        Intent next = AccountTest.awaitNext(record);
        assertEquals(BioGIHistoryActivity.class.getName(), next.getComponent().getClassName());
        final RecyclerView list = (RecyclerView) open(BioGIHistoryActivity.class, next)
                .findViewById(R.id.history_rv);
        AccountTest.await(() -> list.getAdapter().getItemCount() > 0);
        // The row shows the before-sleep value first and the first slot's value second. The row
        // text doubles as the failure message.
        assertTrue(row(list, 0), row(list, 0).contains("7.2/6.5 mmol/L"));
    }

    @Test
    public void pulseAndWeightTakeOnlyValuesInRange() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000904");
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        String rangeError = RuntimeEnvironment.getApplication().getString(R.string.examination_input_err);
        String saved = RuntimeEnvironment.getApplication().getString(R.string.person_information_modify_success);
        // Index 0 runs pulse from the heart-rate panel and index 1 weight from the record panel;
        // the two arrays are read in step.
        int[] inputs = {R.id.pulse_tv, R.id.weight_tv};
        Class<?>[] pages = {PulseFragment.class, WeightFragment.class};
        for (int i = 0; i < 2; i++) {
            messages.clear();
            View page = openBio(i == 0 ? R.id.morning_heart_rate_ll : R.id.record_lin_lay, pages[i]).getView();
            // the day's record, loaded as the screen opens, is kept before anything is typed
            AccountTest.await(() -> AccountTest.received(messages, 170001010, null));
            EditText input = (EditText) page.findViewById(inputs[i]);
            View save = page.findViewById(R.id.save_btn);
            // Save stays disabled until a valid value is typed, including after each rejected one.
            assertFalse(save.isEnabled());
            for (String wrong : new String[]{"1000", "-1"}) {
                // Reset so that toast() reads the toast raised by this input and not an earlier
                // one.
                ShadowToast.reset();
                input.setText(wrong);
                assertEquals("", input.getText().toString());
                assertEquals(rangeError, toast());
                assertFalse(save.isEnabled());
            }
            input.setText(i == 0 ? "72" : "65.5");
            assertTrue(save.isEnabled());
            // Cleared again so the awaited message comes from this save and not from the load.
            messages.clear();
            save.performClick();
            AccountTest.await(() -> AccountTest.received(messages, 170001001, null));
            assertEquals(saved, toast());
        }
        BioReq today = RecordStorage.loadTodayRecord(RuntimeEnvironment.getApplication());
        // The weight saved in the second pass is what the stored day record holds afterwards.
        assertEquals(65.5, today.getWeight(), 0);
    }

    @Test
    public void lifeAnswerIsSavedAndComesBackInHistory() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000905");
        openBio(R.id.record_lin_lay, LifeFragment.class);
        // The record panel opens on the weight page, and the rbLife tab switches to the life
        // questionnaire.
        record.findViewById(R.id.rbLife).performClick();
        final Fragment life = find(record.getSupportFragmentManager(), LifeFragment.class);
        // The adapter may not be set yet when the tab opens, so the test waits for it before
        // laying the pager out.
        AccountTest.await(() -> pager(life).getAdapter() != null);
        layOut(pager(life));
        View question = find(life.getChildFragmentManager(), QuestionFragment.class).getView();
        // first finds the RecyclerView inside the easyRecyclerView container, and laying that out
        // creates the question rows.
        RecyclerView answers = first(question.findViewById(R.id.easyRecyclerView), RecyclerView.class);
        layOut(answers);
        ((ViewGroup) answers.getChildAt(0).findViewById(R.id.question_options_ll)).getChildAt(0).performClick();
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        question.findViewById(R.id.save_btn).performClick();
        AccountTest.await(() -> AccountTest.received(messages, 170001008, null));

        record.findViewById(R.id.right_btn_Layout).performClick();
        Intent next = AccountTest.awaitNext(record);
        assertEquals(LiveHistoryActivity.class.getName(), next.getComponent().getClassName());
        final RecyclerView list = (RecyclerView) open(LiveHistoryActivity.class, next)
                .findViewById(R.id.history_rv);
        AccountTest.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(row(list, 0), row(list, 0).contains("昨晚睡眠质量：好"));
    }

    @Test
    public void sugarSlotTakesALonePointAndKeepsNoValueOutOfRange() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000916");
        final List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        Fragment sugar = openBio(R.id.pbs_ll, BloodSugarFragment.class);
        // the day's record, loaded as the screen opens, is kept before anything is typed
        AccountTest.await(() -> AccountTest.received(messages, 170001010, null));
        messages.clear();
        layOut(pager(sugar));
        EditText night = (EditText) find(sugar.getChildFragmentManager(), SugarOneFragment.class).getView().findViewById(R.id.sugar_num_one_tv);
        // "." is kept as a partial number and "6.5" then replaces it. "1000" is rejected and
        // empties the field.
        night.setText(".");
        night.setText("6.5");
        night.setText("1000");
        assertEquals("", night.getText().toString());
        sugar.getView().findViewById(R.id.save_btn).performClick();
        AccountTest.await(() -> AccountTest.received(messages, 170001001, null));
        // The rejected 1000 is not saved: the stored value for this slot stays 6.5, the last value
        // that was in range.
        assertEquals(6.5, RecordStorage.loadTodayRecord(RuntimeEnvironment.getApplication()).getGiAt02Clock(), 0);
    }

    @Test
    public void weightTakesALonePointWithoutSaving() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000917");
        View page = openBio(R.id.record_lin_lay, WeightFragment.class).getView();
        EditText input = (EditText) page.findViewById(R.id.weight_tv);
        // A lone point stays in the field but is not yet a number, so save stays disabled. ".5"
        // then reads as a value and enables it.
        input.setText(".");
        assertFalse(page.findViewById(R.id.save_btn).isEnabled());
        input.setText(".5");
        assertTrue(page.findViewById(R.id.save_btn).isEnabled());
    }
}
