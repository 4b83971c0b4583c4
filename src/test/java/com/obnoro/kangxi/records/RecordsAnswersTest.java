/*
 * Checks, through the phone and TV screens, what the server sends back after a user's own actions.
 * It covers practice submissions grouped by day, check-up reports replaced by date, bills with
 * their totals, favourites toggled and refreshed, an address deleted while being edited, and
 * readings summed up in the TV reports. Each test signs up a new number and creates its data in
 * one of two ways: through an HTTP manager with a counting callback, or through a registry logic
 * object while listening for its reply code. It then walks the screens by clicking views and
 * opening the intents they start. Private helpers wrap the routes used again and again, such as
 * the main screen's health and me tabs and the TV report menu.
 */
package com.obnoro.kangxi.records;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.req.SavePhysiologicalDataInfo;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.ExaminationReportInfo;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfosReqBody;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.StringMapRequestBody;
import com.obnoro.kangxi.business.net.address.AddressHttpManager;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.net.goods.GoodsHttpManager;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvCeLiangActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvXtActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvXyActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvXyzhActivity;
import com.obnoro.kangxi.business.tv.ui.video.TvVideoCollectActivity;
import com.obnoro.kangxi.business.ui.address.AddressListActivity;
import com.obnoro.kangxi.business.ui.address.EditAddressActivity;
import com.obnoro.kangxi.business.ui.address.ManageAddressActivity;
import com.obnoro.kangxi.business.ui.healthBank.MonthLogPresenter;
import com.obnoro.kangxi.business.ui.healthBank.MyPracticeRecordActivity;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.healthBank.report.MyMedicalExaminationReportActivity;
import com.obnoro.kangxi.business.ui.healthBank.report.MyMedicalExaminationReportChangeActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoCollectActivity;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.obnoro.kangxi.account.AccountTest.await;
import static com.obnoro.kangxi.account.AccountTest.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answers of the backend stand-in computed from what the user did, seen through the app's
 * screens: practice records, check-up reports, bills, favourites, addresses and the TV reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsAnswersTest extends ServerTest {

    /**
     * The Robolectric application, used by the HTTP managers, the registry and sign-up in every
     * test.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void practiceRecordsListTheCourseByDayAndTheSportLogNamesIt() throws Exception {
        AccountTest.signUp(app, "13800000952");
        // A one-element array, so the anonymous callback can raise the count.
        final int[] saved = new int[1];
        // Two practices of course 1 and one of course 2, all submitted while the test runs.
        for (int course : new int[]{1, 1, 2}) {
            PracticeReqBody body = new PracticeReqBody();
            body.setUcourseid(course);
            new PracticeHttpManager(app).submitPractice(null, body, counting(saved));
        }
        // Waits for three successful replies. Failures and errors never count.
        await(() -> saved[0] == 3);
        Activity records = open(MyPracticeRecordActivity.class,
                new Intent().putExtra("intent_course_id", 1).putExtra("intent_course_type", "1"));
        RecyclerView days = records.findViewById(R.id.recycler_view);
        await(() -> days.getAdapter().getItemCount() > 0);
        // Only course 1 is listed: one day row for today holding its two practices, with course
        // 2's practice left out.
        assertEquals(1, days.getAdapter().getItemCount());
        View today = boundRow(days, 0);
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), ((TextView) today.findViewById(R.id.tv_text1)).getText().toString());
        assertEquals(2, ((RecyclerView) today.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The sport log's title is filled asynchronously and must end up as one of the two
        // accepted titles.
        Activity log = fromHealthTab(R.id.layout_div_athletic_log, SportDataNoteActivity.class);
        await(() -> log.findViewById(R.id.tv_log_title) != null
                && ((TextView) log.findViewById(R.id.tv_log_title)).getText().toString().matches("Morning stretch|Breathing training"));
    }

    @Test
    public void changedReportReplacesThatDatesValues() throws Exception {
        AccountTest.signUp(app, "13800000953");
        List<Object[]> messages = AccountTest.listen(HealthContract.class);
        // Two reports for the same date: the first with gi 5.1, the second with 6.2.
        for (double gi : new double[]{5.1, 6.2}) {
            UserHealthHistoryInfosReqBody value = new UserHealthHistoryInfosReqBody();
            value.setField("gi");
            value.setNumericalValue(gi);
            value.setCreatetime("2024-03-01");
            AddMyPhysicalExaminationReportReqBody report = new AddMyPhysicalExaminationReportReqBody();
            report.setPracticeDate("2024-03-01");
            report.setUserHealthHistoryInfos(Collections.singletonList(value));
            // Cleared on each pass, so the wait below stops on this report's own 60001026 reply
            // and not on the previous one.
            messages.clear();
            logic(HealthContract.class).addExaminationReport(report);
            await(() -> received(messages, 60001026, null));
        }
        Activity reports = fromHealthTab(R.id.layout_div_health_examination, MyMedicalExaminationReportActivity.class);
        RecyclerView list = reports.findViewById(R.id.rv_report);
        await(() -> list.getAdapter().getItemCount() > 0);
        // The second report replaced the first, leaving one report that shows 6.2 and not 5.1.
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = allTexts(boundRow(list, 0));
        assertTrue(shown, shown.contains("6.2") && !shown.contains("5.1"));
        // messages still holds every HealthContract reply since the last clear, including report
        // lists loaded by the screen. Each 60001024 list must carry the date on its first value.
        for (Object[] m : messages) {
            if (m[0].equals(60001024)) {
                assertEquals("2024-03-01", ((ExaminationReportInfo) m[1]).getPrescriptionInfos().get(0).getUserHealthHistoryInfos().get(0).getCreatetimestr());
            }
        }
    }

    @Test
    public void billShowsItsProductDateAndPrice() throws Exception {
        AccountTest.signUp(app, "13800000954");
        final int[] made = new int[1];
        OrderReq order = new OrderReq();
        order.setId(1);
        order.setSalesid(1);
        // Quantity 2 at a price of 198.00, so the row must also show 396.00, twice the price.
        order.setPurchaseQuantity(2);
        new GoodsHttpManager(app).requestComboOrder(null, order, counting(made));
        await(() -> made[0] == 1);
        MyBillActivity bills = fromMeTab(R.id.line_my_bill, MyBillActivity.class);
        final RecyclerView[] list = new RecyclerView[1];
        // The pending-payment tab's view may not exist yet, so the list is looked up again on each
        // poll and kept in list[0] for the row read below.
        await(() -> (list[0] = pendingList(bills)) != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1);
        String row = allTexts(boundRow(list[0], 0));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(row, row.contains("Member, one year") && row.contains(today) && row.contains("198.00") && row.contains("396.00"));
    }

    @Test
    public void removedFavouriteIsGone() throws Exception {
        // A new account whose favourites are lectures 1 and 2.
        favourites("13800000955", "1", "2");
        MyVideoCollectActivity phone = fromMeTab(R.id.setting_ly_mycollect_line, MyVideoCollectActivity.class);
        RecyclerView favourites = phone.findViewById(R.id.recycler_view);
        await(() -> favourites.getAdapter().getItemCount() == 2);
        // After the title's right button is pressed, the first row is ticked and the ticked rows
        // are deleted, so one of the two favourites remains.
        phone.findViewById(R.id.right_btn_Layout).performClick();
        ((CheckBox) boundRow(favourites, 0).findViewById(R.id.id_checkbox)).setChecked(true);
        phone.findViewById(R.id.all_delete_txt).performClick();
        await(() -> favourites.getAdapter().getItemCount() == 1);
    }

    @Test
    public void favouritesPulledAgainShowTheOnesChangedMeanwhile() throws Exception {
        favourites("13800000962", "1");
        MyVideoCollectActivity phone = fromMeTab(R.id.setting_ly_mycollect_line, MyVideoCollectActivity.class);
        RecyclerView favourites = phone.findViewById(R.id.recycler_view);
        await(() -> favourites.getAdapter().getItemCount() == 1);
        // meanwhile, on another device, lecture 1 stops being a favourite and lecture 2 becomes one
        operateFavourites("1", "2");
        // The refresh listener is called directly, read by reflection from SwipeRefreshLayout's
        // mListener field, in place of a swipe gesture.
        SwipeRefreshLayout pull = phone.findViewById(R.id.swipe_refresh_widget);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // The refreshed first row must carry the expected title, which shows the list was fetched
        // again and not kept.
        await(() -> allTexts(boundRow(favourites, 0)).contains("Eating for blood sugar"));
    }

    @Test
    @Config(qualifiers = "television")
    public void removedFavouriteIsGoneOnTv() throws Exception {
        // The television qualifier selects the TV resources. Lecture 2 is this account's only
        // favourite.
        favourites("13800000956", "2");
        Activity tvMain = open(TvMainFragmentActivity.class, null);
        // The TV main screen's favourites entry appears asynchronously, so it is awaited before
        // the click.
        await(() -> tvMain.findViewById(R.id.tv_my_collect) != null);
        tvMain.findViewById(R.id.tv_my_collect).performClick();
        RecyclerView tvFavourites = open(TvVideoCollectActivity.class, next(tvMain, TvVideoCollectActivity.class))
                .findViewById(R.id.recycler_view);
        await(() -> tvFavourites.getAdapter().getItemCount() == 1);
        // A long click on the row's layout brings up a dialog, and its positive button removes the
        // favourite.
        boundRow(tvFavourites, 0).findViewById(R.id.ll_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(() -> tvFavourites.getAdapter().getItemCount() == 0);
    }

    @Test
    public void savingAnAddressThatIsNoLongerThereIsRefused() throws Exception {
        AccountTest.signUp(app, "13800000960");
        List<Object[]> saved = AccountTest.listen(AddressContract.class);
        // Gson reads the unquoted keys and single quotes of this text because its fromJson parses
        // leniently.
        logic(AddressContract.class).saveAddress(new Gson().fromJson(
                "{consignee:'Li',mobile:'13800000960',province:'A',city:'B',zone:'C',address:'Road 1'}", AddressInfo.class));
        // Waits for the save reply before opening the address list, so the new address is there to
        // edit.
        await(() -> received(saved, 180001003, null));
        Activity list = fromMeTab(R.id.setting_ly_myaddress_line1, AddressListActivity.class);
        list.findViewById(R.id.right_btn_Layout).performClick();
        Activity manage = open(ManageAddressActivity.class, next(list, ManageAddressActivity.class));
        View rows = manage.findViewById(R.id.easyRecyclerView);
        // The list's rows exist only after layout, so it is measured and laid out again on each
        // poll until the edit link appears.
        await(() -> laidOut(rows).findViewById(R.id.editor_tv) != null);
        rows.findViewById(R.id.editor_tv).performClick();
        Activity edit = open(EditAddressActivity.class, next(manage, EditAddressActivity.class));
        // meanwhile deleted on another device
        StringMapRequestBody delete = new StringMapRequestBody();
        // The address being edited is read back from StorageManager's "addressedit" entry and
        // deleted by its id through the HTTP manager, as another device would do.
        delete.putParam("id", String.valueOf(((AddressInfo) StorageManager.getInstance().getStorage().get("addressedit")).getId()));
        final int[] deleted = new int[1];
        new AddressHttpManager(app).deleteAddress(null, delete, counting(deleted));
        await(() -> deleted[0] == 1);
        // Saving the edit of the deleted address: the 180001004 reply is awaited, and the edit
        // screen must stay open.
        edit.findViewById(R.id.right_btn_Layout).performClick();
        await(() -> received(saved, 180001004, null));
        assertFalse(edit.isFinishing());
    }

    @Test
    @Config(qualifiers = "television")
    public void phoneReadingsShowInTvReports() throws Exception {
        AccountTest.signUp(app, "13800000957");
        // the phone's daily record (blood pressure and sugars) and a reading entered in the health bank
        BioReq day = new BioReq();
        // The daily record: 128/82, with sugars of 5.2 before breakfast and 8.6 after lunch.
        day.setHighBloodPressure(128);
        day.setLowBloodPressure(82);
        day.setGiBeforeBreakfast(5.2);
        day.setGiAfterLunch(8.6);
        List<Object[]> records = AccountTest.listen(RecordRepository.class);
        logic(RecordRepository.class).saveBioRecord(day);
        await(() -> received(records, 170001001, null));
        SavePhysiologicalDataInfo reading = new SavePhysiologicalDataInfo();
        reading.setRecords(new ArrayList<PhysiologicalRecordInfo>());
        // The health bank reading holds one record per field: 165 high and 104 low.
        for (String[] field : new String[][]{{"high_blood_pressure", "165"}, {"low_blood_pressure", "104"}}) {
            PhysiologicalRecordInfo record = new PhysiologicalRecordInfo();
            record.setField(field[0]);
            record.setValue(Double.parseDouble(field[1]));
            reading.getRecords().add(record);
        }
        List<Object[]> bank = AccountTest.listen(HealthContract.class);
        logic(HealthContract.class).savePhysiologicalData(reading);
        await(() -> received(bank, 60001016, null));

        Activity reports = tvReports();
        reports.findViewById(R.id.tv_xy_layout).performClick();
        Activity pressure = open(TvXyActivity.class, AccountTest.awaitNext(reports));
        // text returns an empty string while the view is missing, so the wait can poll before the
        // screen is laid out. The high value shown must be the bank reading's 165.
        await(() -> "165".contentEquals(text(pressure, R.id.xy_ss_txt)));
        pressure.findViewById(R.id.zh_txt).performClick();
        Intent summary = AccountTest.awaitNext(pressure);
        assertEquals(TvXyzhActivity.class.getName(), summary.getComponent().getClassName());
        // 128/82 is high-normal, 165/104 stage 2: none in the fallback bucket
        assertArrayEquals(new float[]{1, 0, 1, 0}, summary.getFloatArrayExtra("piedata"), 0);

        reports.findViewById(R.id.tv_xt_layout).performClick();
        Activity sugar = open(TvXtActivity.class, AccountTest.awaitNext(reports));
        // Sugars are shown as whole numbers: 5.2 gives 5 and 8.6 gives 9, so the values are
        // rounded, not cut off.
        await(() -> "5".contentEquals(text(sugar, R.id.xy_ss_txt)));
        assertEquals("9", text(sugar, R.id.xy_sz_txt));
    }

    /** Signs up and keeps the lectures as favourites, as the lecture screens do. */
    private void favourites(String phone, String... ids) throws Exception {
        AccountTest.signUp(app, phone);
        operateFavourites(ids);
    }

    /** Turns each lecture's favourite on, or off where it is one, as the lecture screens do. */
    private void operateFavourites(String... ids) throws Exception {
        // Listening starts before the loop, so each toggle's CourseContract reply is collected.
        List<Object[]> operated = AccountTest.listen(CourseContract.class);
        for (String id : ids) {
            LectureCriteria favourite = new LectureCriteria();
            favourite.setLectureid(id);
            favourite.setColumn("collectcount");
            // Cleared for each lecture, so the wait stops on that lecture's own reply and the
            // toggles run one after another.
            operated.clear();
            logic(CourseContract.class).operateLecture(favourite);
            await(() -> !operated.isEmpty());
        }
    }

    /** The screen a row of the main screen's health tab opens. */
    private <T extends Activity> T fromHealthTab(int row, Class<T> type) throws Exception {
        Activity main = open(MainFragmentActivity.class, null);
        // health_blank_layout switches to the health tab, whose rows appear asynchronously.
        main.findViewById(R.id.health_blank_layout).performClick();
        // the tab's month log answered: the sport log shares its loading flag
        await(() -> main.findViewById(row) != null && !MonthLogPresenter.loading);
        main.findViewById(row).performClick();
        return open(type, next(main, type));
    }

    /** Lays a view out at screen size. */
    private static View laidOut(View view) {
        // Exact specs of 320 by 1600 pixels give the view a fixed size, so it lays out its
        // children without a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 1600);
        return view;
    }

    @SuppressWarnings("unchecked")
    private <T> T logic(Class<T> key) {
        // An unchecked cast: the registry object looked up by the given class is returned as that
        // class's type.
        return (T) PresenterRegistry.getInstance(app).getLogic(key);
    }

    /**
     * Only onSuccess raises the count. Failures and network errors leave it unchanged, so a wait
     * on the count never sees them as progress.
     */
    private static ResultCallback counting(final int[] count) {
        return new ResultCallback() {
            public void onSuccess(Object tag, Object result) {
                count[0]++;
            }

            public void onFailure(Object tag, String errorCode, String errorMsg) {
            }

            public void onError(NetResponse.ResponseCode code) {
            }
        };
    }

    private static CharSequence text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // Returns an empty string while the view is missing, so polling waits do not fail on null.
        return view == null ? "" : view.getText();
    }

    private static RecyclerView pendingList(MyBillActivity bills) {
        for (Fragment tab : bills.getSupportFragmentManager().getFragments()) {
            // Matches only the pending-for-payment tab, and only once its view exists. Otherwise
            // it returns null and the caller polls again.
            if (tab instanceof com.obnoro.kangxi.business.ui.setting.bill.MyBillPendingForPayFragment && tab.getView() != null) {
                return tab.getView().findViewById(R.id.rv_my_bill);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "television")
    public void tvPressureSummaryWithoutReadingsOpensNothing() throws Exception {
        AccountTest.signUp(app, "13800000958");
        List<Object[]> bank = AccountTest.listen(HealthContract.class);
        Activity reports = tvReports();
        reports.findViewById(R.id.tv_xy_layout).performClick();
        Activity pressure = open(TvXyActivity.class, AccountTest.awaitNext(reports));
        // the week's statistics answered, with no readings
        await(() -> received(bank, 60001032, null));
        // The summary is clicked only after the week's statistics reply has arrived, so the click
        // sees the empty result and not a load still in progress.
        pressure.findViewById(R.id.zh_txt).performClick();
        // nothing to sum up: the summary screen is not opened without its counts
        assertEquals(null, org.robolectric.Shadows.shadowOf(pressure).getNextStartedActivity());
    }

    /** The TV reports, reached from the main screen's settings page. */
    private Activity tvReports() throws Exception {
        Activity tvMain = open(TvMainFragmentActivity.class, null);
        // Waits for the TV main screen's menu entry, then follows the intent its click starts into
        // the reports screen.
        await(() -> tvMain.findViewById(R.id.tv_jk_yh) != null);
        tvMain.findViewById(R.id.tv_jk_yh).performClick();
        Activity reports = open(TvCeLiangActivity.class, AccountTest.awaitNext(tvMain));
        return reports;
    }

    @Test
    public void addedReportKeepsTheValuesAfterAClearedOne() throws Exception {
        AccountTest.signUp(app, "13800000961");
        allowStorage();
        List<Object[]> messages = AccountTest.listen(HealthContract.class);
        Activity reports = fromHealthTab(R.id.layout_div_health_examination, MyMedicalExaminationReportActivity.class);
        // add opens once the report's fields have loaded
        await(() -> {
            // The click is repeated until a start is queued. peekNextStartedActivity leaves that
            // intent in the queue for next to take.
            reports.findViewById(R.id.ly_add).performClick();
            return org.robolectric.Shadows.shadowOf(reports).peekNextStartedActivity() != null;
        });
        Activity add = open(MyMedicalExaminationReportChangeActivity.class, next(reports, MyMedicalExaminationReportChangeActivity.class));
        ((TextView) add.findViewById(R.id.tv_date)).setText("2024-03-02");
        // the rows of tc, triglyceride and hba1c; the user clears triglyceride
        ViewGroup rows = add.findViewById(R.id.ly_data);
        // tc 4.5, triglyceride cleared to empty, and hba1c 5.5, in the order of the rows.
        String[] values = {"4.5", "", "5.5"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_value)).setText(values[i]);
        }
        add.findViewById(R.id.bt_save).performClick();
        await(() -> received(messages, 60001026, null));
        messages.clear();
        // The reports are reloaded explicitly so the saved values can be read back from the
        // 60001024 reply.
        logic(HealthContract.class).loadExaminationReports();
        await(() -> received(messages, 60001024, null));
        for (Object[] m : messages) {
            if (m[0].equals(60001024)) {
                // The cleared triglyceride is left out, so the added report holds two values, not
                // three.
                assertEquals(2, ((ExaminationReportInfo) m[1]).getPrescriptionInfos().get(0).getUserHealthHistoryInfos().size());
            }
        }
    }

    @Test
    public void pictureTickedInThePickerShowsInTheReportsGrid() throws Exception {
        AccountTest.signUp(app, "13800000963");
        allowStorage();
        Activity reports = fromHealthTab(R.id.layout_div_health_examination, MyMedicalExaminationReportActivity.class);
        await(() -> {
            reports.findViewById(R.id.ly_add).performClick();
            return shadowOf(reports).peekNextStartedActivity() != null;
        });
        Activity add = open(MyMedicalExaminationReportChangeActivity.class, next(reports, MyMedicalExaminationReportChangeActivity.class));
        // the phone holds one picture
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "report.jpg");
        picture.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // One image, report.jpg in DCIM/, is put into the media store before the picker opens.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        GridView grid = add.findViewById(R.id.gridView);
        // Clicking the grid's first item starts the picker, whose intent is taken just below.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(add).getNextStartedActivity();
        Activity picker = open(pick);
        ((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.right_btn_Layout).performClick();
        // The picker's result code and intent are handed back to the add screen as its activity
        // result.
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the picture, then the "+" tile
        assertEquals(2, grid.getCount());
        assertTrue(grid.getAdapter().getItem(0).toString().contains("DCIM/report"));
    }
}
