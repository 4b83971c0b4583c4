package com.obnoro.kangxi.records;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.ExaminationReportInfo;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfosReqBody;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.patient.BindPatientReq;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.courses.PracticeHttpManager;
import com.obnoro.kangxi.business.net.goods.GoodsHttpManager;
import com.obnoro.kangxi.business.tv.ui.video.TvVideoCollectActivity;
import com.obnoro.kangxi.business.ui.address.EditAddressActivity;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.ui.healthBank.MyPracticeRecordActivity;
import com.obnoro.kangxi.business.ui.healthBank.SportDataNoteActivity;
import com.obnoro.kangxi.business.ui.healthBank.report.MyMedicalExaminationReportActivity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep1Activity;
import com.obnoro.kangxi.business.ui.patient.PatientCircleActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoCollectActivity;
import com.obnoro.kangxi.framework.component.net.NetResponse;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.obnoro.kangxi.account.AccountTest.await;
import static com.obnoro.kangxi.account.AccountTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Answers of the backend stand-in computed from what the user did, seen through the app's
 * screens and presenters: practice records, check-up reports, bills, favourites, lectures,
 * patients, disease tabs and addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsAnswersTest extends ServerTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void practiceStartsOnItsScheduleAndUnknownIdsFail() throws Exception {
        AccountTest.signUp(app, "13800000951");
        List<Object[]> practice = AccountTest.listen(PracticeLogContract.class);
        for (int schedule : new int[]{1, 99}) {
            PracticeReqBody body = new PracticeReqBody();
            body.setUprescriptionscheduleid(schedule);
            logic(PracticeLogContract.class).updatePractice(body);
        }
        List<Object[]> lecture = AccountTest.listen(CourseContract.class);
        logic(CourseContract.class).loadCourse(99);
        await(() -> received(practice, 50001066, null) && received(practice, 50001067, null) && received(lecture, 50001012, null));
    }

    @Test
    public void practiceRecordsListTheCourseByDayAndTheSportLogNamesIt() throws Exception {
        AccountTest.signUp(app, "13800000952");
        final int[] saved = new int[1];
        for (int course : new int[]{1, 1, 2}) {
            PracticeReqBody body = new PracticeReqBody();
            body.setUcourseid(course);
            new PracticeHttpManager(app).submitPractice(null, body, counting(saved));
        }
        await(() -> saved[0] == 3);
        Activity records = Robolectric.buildActivity(MyPracticeRecordActivity.class,
                new Intent().putExtra("intent_course_id", 1).putExtra("intent_course_type", "1")).setup().get();
        RecyclerView days = records.findViewById(R.id.recycler_view);
        await(() -> days.getAdapter().getItemCount() > 0);
        assertEquals(1, days.getAdapter().getItemCount());
        View today = boundRow(days, 0);
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), ((TextView) today.findViewById(R.id.tv_text1)).getText().toString());
        assertEquals(2, ((RecyclerView) today.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        Activity log = Robolectric.buildActivity(SportDataNoteActivity.class).setup().get();
        await(() -> log.findViewById(R.id.tv_log_title) != null
                && ((TextView) log.findViewById(R.id.tv_log_title)).getText().toString().matches("Morning stretch|Breathing training"));
    }

    @Test
    public void changedReportReplacesThatDatesValues() throws Exception {
        AccountTest.signUp(app, "13800000953");
        List<Object[]> messages = AccountTest.listen(HealthContract.class);
        for (double gi : new double[]{5.1, 6.2}) {
            UserHealthHistoryInfosReqBody value = new UserHealthHistoryInfosReqBody();
            value.setField("gi");
            value.setNumericalValue(gi);
            value.setCreatetime("2024-03-01");
            AddMyPhysicalExaminationReportReqBody report = new AddMyPhysicalExaminationReportReqBody();
            report.setPracticeDate("2024-03-01");
            report.setUserHealthHistoryInfos(Collections.singletonList(value));
            messages.clear();
            logic(HealthContract.class).addExaminationReport(report);
            await(() -> received(messages, 60001026, null));
        }
        Activity reports = Robolectric.buildActivity(MyMedicalExaminationReportActivity.class).setup().get();
        RecyclerView list = reports.findViewById(R.id.rv_report);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        String shown = allTexts(boundRow(list, 0));
        assertTrue(shown, shown.contains("6.2") && !shown.contains("5.1"));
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
        order.setPurchaseQuantity(2);
        new GoodsHttpManager(app).requestComboOrder(null, order, counting(made));
        await(() -> made[0] == 1);
        MyBillActivity bills = Robolectric.buildActivity(MyBillActivity.class).setup().get();
        final RecyclerView[] list = new RecyclerView[1];
        await(() -> (list[0] = pendingList(bills)) != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 1);
        String row = allTexts(boundRow(list[0], 0));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(row, row.contains("Member, one year") && row.contains(today) && row.contains("198.00") && row.contains("396.00"));
    }

    @Test
    public void removedFavouriteIsGoneOnPhoneAndTv() throws Exception {
        AccountTest.signUp(app, "13800000955");
        List<Object[]> operated = AccountTest.listen(CourseContract.class);
        for (String id : new String[]{"1", "2"}) {
            LectureCriteria favourite = new LectureCriteria();
            favourite.setLectureid(id);
            favourite.setColumn("collectcount");
            operated.clear();
            logic(CourseContract.class).searchLectures(favourite);
            await(() -> !operated.isEmpty());
        }
        MyVideoCollectActivity phone = Robolectric.buildActivity(MyVideoCollectActivity.class).setup().get();
        RecyclerView favourites = phone.findViewById(R.id.recycler_view);
        await(() -> favourites.getAdapter().getItemCount() == 2);
        phone.findViewById(R.id.right_btn_Layout).performClick();
        ((CheckBox) boundRow(favourites, 0).findViewById(R.id.id_checkbox)).setChecked(true);
        phone.findViewById(R.id.all_delete_txt).performClick();
        await(() -> favourites.getAdapter().getItemCount() == 1);

        ActivityController<TvVideoCollectActivity> tv = Robolectric.buildActivity(TvVideoCollectActivity.class).setup();
        RecyclerView tvFavourites = tv.get().findViewById(R.id.recycler_view);
        await(() -> tvFavourites.getAdapter().getItemCount() == 1);
        boundRow(tvFavourites, 0).findViewById(R.id.ll_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(() -> tvFavourites.getAdapter().getItemCount() == 0);
    }

    @Test
    public void likedAndFavouritedLectureReopensAsSuch() throws Exception {
        AccountTest.signUp(app, "13800000956");
        ActivityController<ForumDetailActivity> first = Robolectric.buildActivity(ForumDetailActivity.class, new Intent().putExtra("id", 1)).setup();
        await(() -> "Cardiology".contentEquals(((TextView) first.get().findViewById(R.id.tv_authorIntro)).getText()));
        first.get().findViewById(R.id.click_like_layout).performClick();
        first.get().findViewById(R.id.click_collect_layout).performClick();
        await(() -> "已收藏".contentEquals(((TextView) first.get().findViewById(R.id.click_collect_txt)).getText()));
        first.pause().stop().destroy();
        ForumDetailActivity again = Robolectric.buildActivity(ForumDetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
        await(() -> "已收藏".contentEquals(((TextView) again.findViewById(R.id.click_collect_txt)).getText())
                && "已点赞".contentEquals(((TextView) again.findViewById(R.id.click_like_txt)).getText()));
    }

    @Test
    public void patientRowShowsTheAgeFromTheBirthday() throws Exception {
        UserInfo patient = AccountTest.signUp(app, "13800000957");
        UserInfo doctor = AccountTest.signUp(app, "13800000958");
        List<Object[]> bound = AccountTest.listen(FriendPresenter.class);
        BindPatientReq bind = new BindPatientReq();
        bind.setDoctorid(Integer.parseInt(doctor.getId()));
        bind.setUserid(Integer.parseInt(patient.getId()));
        logic(FriendPresenter.class).bindPatient(bind);
        await(() -> received(bound, 160001021, null));
        Activity circle = Robolectric.buildActivity(PatientCircleActivity.class).setup().get();
        RecyclerView patients = circle.findViewById(R.id.rv_member_list);
        await(() -> patients.getAdapter().getItemCount() == 1);
        // signUp's birthday is 1988-6-10
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - 1988 - (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH) < 510 ? 1 : 0);
        assertEquals(years + "岁", ((TextView) boundRow(patients, 0).findViewById(R.id.activity_patient_circle_tv_age)).getText().toString());
    }

    @Test
    public void diseaseTabsAreThoseOfTheCodeAsked() throws Exception {
        AccountTest.signUp(app, "13800000959");
        GridView symptoms = Robolectric.buildActivity(LoginQuestionStep1Activity.class).setup().get().findViewById(R.id.grid_view);
        await(() -> symptoms.getAdapter().getCount() > 0);
        assertEquals(2, symptoms.getAdapter().getCount());
        assertTrue(allTexts(symptoms.getAdapter().getView(0, null, symptoms)).contains("Type 1 diabetes"));
    }

    @Test
    public void savingAnAddressThatIsNoLongerThereIsRefused() throws Exception {
        AccountTest.signUp(app, "13800000960");
        StorageManager.getInstance().getStorage().put("addressedit", new Gson().fromJson(
                "{id:99,consignee:'Li',mobile:'13800000960',province:'A',city:'B',zone:'C',address:'Road 1'}", AddressInfo.class));
        List<Object[]> saved = AccountTest.listen(AddressContract.class);
        Activity edit = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        edit.findViewById(R.id.right_btn_Layout).performClick();
        await(() -> received(saved, 180001004, null));
        assertFalse(edit.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private <T> T logic(Class<T> key) {
        return (T) PresenterRegistry.getInstance(app).getLogic(key);
    }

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

    private static RecyclerView pendingList(MyBillActivity bills) {
        for (Fragment tab : bills.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.obnoro.kangxi.business.ui.setting.bill.MyBillPendingForPayFragment && tab.getView() != null) {
                return tab.getView().findViewById(R.id.rv_my_bill);
            }
        }
        return null;
    }


}
