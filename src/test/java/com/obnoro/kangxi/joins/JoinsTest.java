/*
 * UI tests that sign up a fresh account before each test and drive screens against the stub
 * server: the courses lecture tab, the address list, the settings rows and the health tab's sport
 * log. Each step waits with AccountTest.await, and messages sent through contracts are captured
 * with AccountTest.listen and counted by code. The helpers find RecyclerViews through nested
 * fragment managers, bind a list's first row off-screen and lay views out at a fixed size, so rows
 * exist without a real window.
 */
package com.obnoro.kangxi.joins;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.ui.address.AddressListActivity;
import com.obnoro.kangxi.business.ui.address.ManageAddressActivity;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionScheduleActivity;
import com.obnoro.kangxi.business.ui.courses.v3.CustomPrescriptionProfessionalFragment;
import com.obnoro.kangxi.business.ui.dianbo.DianboListFragment;
import com.obnoro.kangxi.business.ui.healthBank.MonthLogPresenter;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.main.HealthBankFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lecture tab's lists, the address default, help's feedback button and the sport log's arrows,
 * through their screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinsTest extends ServerTest {

    /**
     * Appended to a fixed prefix so each test signs up a new number, starting with "13900001700"
     * and then "13900001701". It is static so it survives the new instance JUnit makes for each
     * test.
     */
    private static int accounts;

    @Before
    public void signUp() throws Exception {
        allowStorage();
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "1390000170" + accounts++);
    }

    @Test
    public void lectureTabListsBothMovementTypesAndAerobicPageKeepsItsList() throws Exception {
        // free storage, but no external files folder to write the media to
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Each captured entry is an Object[] whose first element is the message code, which is how
        // count and the stream filter below read it.
        List<Object[]> download = AccountTest.listen(PracticeContract.class);
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.courses_layout).performClick();
        AccountTest.await(() -> main.findViewById(R.id.lecture_layout) != null);
        main.findViewById(R.id.lecture_layout).performClick();
        List<RecyclerView> lists = new ArrayList<RecyclerView>();
        // lists empties and refills the list on every poll, so the condition sees only the
        // fragments that currently exist.
        AccountTest.await(() -> lists(main.getSupportFragmentManager(), DianboListFragment.class, R.id.rv_dianbo_list, lists) == 2
                && count(lists.get(0)) == 1 && count(lists.get(1)) == 1);
        // the first tab holds movement type 1, the second type 2
        assertTrue(allTexts(row(lists.get(0))).contains("Cycling plan"));
        assertTrue(allTexts(row(lists.get(1))).contains("Walking plan"));
        List<RecyclerView> aerobic = new ArrayList<RecyclerView>();
        lists(main.getSupportFragmentManager(), CustomPrescriptionProfessionalFragment.class, R.id.rv_prescription_list, aerobic);
        assertEquals(2, count(aerobic.get(0)));
        // a pull on the aerobic page: its answer stays out of the lecture lists
        SwipeRefreshLayout pull = (SwipeRefreshLayout) aerobic.get(0).getParent();
        pull.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // The page clears the refreshing state when its answer arrives, so this waits for the
        // reload to finish before the lecture lists are checked again.
        AccountTest.await(() -> !pull.isRefreshing());
        assertEquals(1, count(lists.get(0)));
        assertEquals(1, count(lists.get(1)));

        // quick start on the cycling plan: its media can't be written
        row(lists.get(0)).findViewById(R.id.go_next_ll).performClick();
        // Waits until the latest dialog is showing and has its positive button before confirming.
        AccountTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        AccountTest.await(() -> AccountTest.received(download, 50001039, null));
        // each file fails once, and the download ends there; the lists stay
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts only the entries with code 50001039; any other PracticeContract messages are
        // ignored.
        assertEquals(2, download.stream().filter(m -> m[0].equals(50001039)).count());
        assertFalse(main.isFinishing());
        assertEquals(1, count(lists.get(0)));
        assertEquals(1, count(lists.get(1)));

        row(lists.get(0)).findViewById(R.id.iv_prescription_coverimage).performClick();
        Intent schedule = AccountTest.awaitNext(main);
        assertEquals(PrescriptionScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // The cover image opens the schedule screen for the row's prescription, whose id is passed
        // as an int extra.
        assertEquals(2, schedule.getIntExtra("intent_uprescriptionid", 0));
    }

    @Test
    public void addressDefaultAndDeleteSendOneSaveEach() throws Exception {
        // Saves go through the registered address presenter directly, and each save is reported as
        // message 180001003.
        AddressContract addresses = (AddressContract) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(AddressContract.class);
        List<Object[]> messages = AccountTest.listen(AddressContract.class);
        for (String street : new String[]{"人民路1号", "人民路2号"}) {
            AddressInfo info = new AddressInfo();
            info.setConsignee("Li");
            info.setAddress(street);
            addresses.saveAddress(info);
        }
        // Both saves have to be reported before the list is opened, or it could show fewer than
        // two rows.
        AccountTest.await(() -> count(messages, 180001003) == 2);
        Activity list = open(AddressListActivity.class, settingsRow(R.id.setting_ly_myaddress_line1));
        list.findViewById(R.id.right_btn_Layout).performClick();
        ManageAddressActivity manage = open(ManageAddressActivity.class, AccountTest.awaitNext(list));
        // The RecyclerView sits in the easy list view's private "recyclerView" field.
        RecyclerView rows = ReflectionHelpers.getField(manage.findViewById(R.id.easyRecyclerView), "recyclerView");
        AccountTest.await(() -> count(rows) == 2);
        // Clears the captured messages so the counts below cover only the default change and the
        // delete.
        messages.clear();
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt(0)
        // would return null.
        layOut(rows);
        // Kept so the wait below can tell when the answer has installed a new adapter.
        RecyclerView.Adapter<?> before = rows.getAdapter();
        String chosen = allTexts(rows.getChildAt(0));
        rows.getChildAt(0).findViewById(R.id.normal_rdo).performClick();
        // each answer shows a new list, whose new default reports itself again when bound
        AccountTest.await(() -> {
            // Lays the list out again on each poll, because a new adapter brings new child views.
            layOut(rows);
            return rows.getAdapter() != before && ((RadioButton) rows.getChildAt(0).findViewById(R.id.normal_rdo)).isChecked();
        });
        assertEquals(chosen, allTexts(rows.getChildAt(0)));
        assertFalse(((RadioButton) rows.getChildAt(1).findViewById(R.id.normal_rdo)).isChecked());
        String other = allTexts(rows.getChildAt(1));
        rows.getChildAt(0).findViewById(R.id.delete_tv).performClick();
        AccountTest.await(() -> count(messages, 180001006) == 1 && count(rows) == 1 && allTexts(row(rows)).equals(other));
        // Since the clear, choosing the default produced exactly one save message, even though the
        // rebound list reports its default again.
        assertEquals(1, count(messages, 180001003));
    }

    @Test
    public void sportLogArrowsWithNoPracticeDoNoHarm() throws Exception {
        View card = healthCard();
        // Waits until the month log has finished loading before the log row is tapped.
        AccountTest.await(() -> !MonthLogPresenter.loading);
        card.findViewById(R.id.layout_div_athletic_log).performClick();
        // The card was bound under the main activity, so its context is the screen that starts the
        // log.
        Intent next = AccountTest.awaitNext((Activity) card.getContext());
        SportDataNoteActivity log = open(SportDataNoteActivity.class, next);
        log.findViewById(R.id.rl_right_arrow).performClick();
        log.findViewById(R.id.rl_left_arrow).performClick();
        // with no month to show, the screen says so and closes
        AccountTest.await(log::isFinishing);
    }

    /** What a row of the main screen's settings tab opens. */
    private Intent settingsRow(int id) throws Exception {
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        AccountTest.await(() -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
        return AccountTest.awaitNext(main);
    }

    /** The main screen's health tab summary card, as bound. */
    private View healthCard() throws Exception {
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.health_blank_layout).performClick();
        List<RecyclerView> bank = new ArrayList<RecyclerView>();
        AccountTest.await(() -> lists(main.getSupportFragmentManager(), HealthBankFragment.class, R.id.recycler_view, bank) == 1);
        return row(bank.get(0));
    }

    /** Puts the lists of the fragments of the type, among the fragments and their children, into out (emptied first). */
    private static int lists(FragmentManager fragments, Class<?> type, int id, List<RecyclerView> out) {
        out.clear();
        find(fragments, type, id, out);
        return out.size();
    }

    /**
     * Walks the fragments depth-first, including the children of every fragment, whatever its
     * type. It adds the view with the id from each fragment of the type, and that view is cast to
     * RecyclerView.
     */
    private static void find(FragmentManager fragments, Class<?> type, int id, List<RecyclerView> out) {
        for (Fragment f : fragments.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getView().findViewById(id) != null) {
                out.add((RecyclerView) f.getView().findViewById(id));
            }
            find(f.getChildFragmentManager(), type, id, out);
        }
    }

    private static int count(RecyclerView list) {
        // Returns 0 while no adapter is set, so polling before the data arrives doesn't throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static int count(List<Object[]> messages, int what) {
        int n = 0;
        // Iterates an array copy rather than the list itself. what is boxed to an Integer, so only
        // Integer codes match.
        for (Object[] m : messages.toArray(new Object[0][])) {
            n += m[0].equals(what) ? 1 : 0;
        }
        return n;
    }

    /** The list's first row as the list binds it. */
    private static View row(RecyclerView list) {
        // Creates a new holder and binds position 0 into it, without attaching it to the list. The
        // list must hold at least one item.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        return row.itemView;
    }


    private static void layOut(View view) {
        // Uses a fixed 320 by 800 pixel size, so every child that fits in that area gets a view.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 800);
    }

    @Test
    public void questionnaireRowOnTheSettingsTabSaysWhatItIs() throws Exception {
        MainFragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        AccountTest.await(() -> main.findViewById(R.id.line_person_question) != null);
        assertEquals("健康问卷|", allTexts(main.findViewById(R.id.line_person_question)));
    }
}
