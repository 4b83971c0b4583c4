package com.obnoro.kangxi.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.audio.PracticeContract;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.req.SavePhysiologicalDataInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.patient.BindPatientReq;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvSettingFragment;
import com.obnoro.kangxi.business.tv.ui.report.TvCeLiangActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvXtActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvXyActivity;
import com.obnoro.kangxi.business.tv.ui.report.TvXyzhActivity;
import com.obnoro.kangxi.business.ui.main.HealthBankFragment;
import com.obnoro.kangxi.business.ui.main.HomeNewPageFragment;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.patient.PatientCircleActivity;
import com.obnoro.kangxi.business.ui.patient.PatientHealthBankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * What the backend stand-in computes from what the user did, read on the app's screens (issue 14).
 */
@RunWith(RobolectricTestRunner.class)
public class HealthAnswersTest extends ServerTest {

    private final Context context = RuntimeEnvironment.getApplication();



    @Test
    public void twoPracticesRaiseHomeAndHealthBankCounts() throws Exception {
        AccountTest.signUp(context, "13900001401");
        practiseTwice();
        FragmentActivity main = open(MainFragmentActivity.class, null);
        View home = view(main, HomeNewPageFragment.class);
        await(() -> "2".contentEquals(text(home, R.id.tv_practice_times)) && "2".contentEquals(text(home, R.id.tv_practice_density)));
        assertEquals("LV1", text(home, R.id.level_tv));
        main.findViewById(R.id.health_blank_layout).performClick();
        View bank = laidOut(view(main, HealthBankFragment.class).findViewById(R.id.recycler_view));
        await(() -> "练习2次比上周大幅增加".contentEquals(text(laidOut(bank), R.id.tv_content)));
    }

    @Test
    public void patientsPracticesCountInTheirHealthBank() throws Exception {
        UserInfo patient = AccountTest.signUp(context, "13900001405");
        practiseTwice();
        UserInfo doctor = AccountTest.signUp(context, "13900001406");
        BindPatientReq bind = new BindPatientReq();
        bind.setDoctorid(Integer.parseInt(doctor.getId()));
        bind.setUserid(Integer.parseInt(patient.getId()));
        List<Object[]> bound = AccountTest.listen(FriendPresenter.class);
        ((FriendPresenter) PresenterRegistry.getInstance(context).getLogic(FriendPresenter.class)).bindPatient(bind);
        await(() -> AccountTest.received(bound, 160001021, null));
        PatientCircleActivity circle = open(PatientCircleActivity.class, null);
        View patients = circle.findViewById(R.id.rv_member_list);
        await(() -> laidOut(patients).findViewById(R.id.patient_circle_recyclevew_head) != null);
        patients.findViewById(R.id.patient_circle_recyclevew_head).performClick();
        Activity bank = open(PatientHealthBankActivity.class, AccountTest.awaitNext(circle));
        View list = bank.findViewById(R.id.recycler_view);
        await(() -> {
            StringBuilder texts = new StringBuilder();
            AccountTest.collect(laidOut(list), texts);
            return texts.toString().contains("练习2次比上周大幅增加");
        });
    }

    @Test
    public void readingsAreGradedAndEachSaveIsNamedAfterItself() throws Exception {
        AccountTest.signUp(context, "13900001402");
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.health_blank_layout).performClick();
        View bank = laidOut(view(main, HealthBankFragment.class).findViewById(R.id.recycler_view));
        enter(bank, R.id.adapter_health_bank_one_tv_bloodpressed, "200/120");
        await(() -> "血压保存成功".equals(toast()) && "很差".contentEquals(text(laidOut(bank), R.id.right_below_tv_addition)));
        enter(bank, R.id.adapter_health_bank_one_tv_heartrate, "72");
        await(() -> "心率保存成功".equals(toast()) && "优秀".contentEquals(text(laidOut(bank), R.id.top_tv_addition)));
        assertEquals("很差", text(bank, R.id.right_below_tv_addition));
        // the home page's health figures, rising from nothing
        View home = view(open(MainFragmentActivity.class, null), HomeNewPageFragment.class);
        await(() -> "200".contentEquals(text(home, R.id.blood_high_pressure_num_tv)) && "72".contentEquals(text(home, R.id.morning_heart_rate_num_tv)));
    }

    @Test
    @Config(qualifiers = "television")
    public void phoneReadingsShowInTvReports() throws Exception {
        AccountTest.signUp(context, "13900001403");
        // the phone's daily record (blood pressure and sugars) and a reading entered in the health bank
        BioReq day = new BioReq();
        day.setHighBloodPressure(128);
        day.setLowBloodPressure(82);
        day.setGiBeforeBreakfast(5.2);
        day.setGiAfterLunch(8.6);
        List<Object[]> records = AccountTest.listen(RecordRepository.class);
        ((RecordRepository) PresenterRegistry.getInstance(context).getLogic(RecordRepository.class)).saveBioRecord(day);
        await(() -> AccountTest.received(records, 170001001, null));
        SavePhysiologicalDataInfo reading = new SavePhysiologicalDataInfo();
        reading.setRecords(new java.util.ArrayList<PhysiologicalRecordInfo>());
        for (String[] field : new String[][]{{"high_blood_pressure", "165"}, {"low_blood_pressure", "104"}}) {
            PhysiologicalRecordInfo record = new PhysiologicalRecordInfo();
            record.setField(field[0]);
            record.setValue(Double.parseDouble(field[1]));
            reading.getRecords().add(record);
        }
        List<Object[]> bank = AccountTest.listen(HealthContract.class);
        ((HealthContract) PresenterRegistry.getInstance(context).getLogic(HealthContract.class)).savePhysiologicalData(reading);
        await(() -> AccountTest.received(bank, 60001016, null));

        // the TV main screen's settings page
        FragmentActivity tvMain = open(TvMainFragmentActivity.class, null);
        view(tvMain, TvSettingFragment.class).findViewById(R.id.tv_jk_yh).performClick();
        Activity reports = open(TvCeLiangActivity.class, AccountTest.awaitNext(tvMain));
        reports.findViewById(R.id.tv_xy_layout).performClick();
        Activity pressure = open(TvXyActivity.class, AccountTest.awaitNext(reports));
        await(() -> "165".contentEquals(text(pressure.getWindow().getDecorView(), R.id.xy_ss_txt)));
        pressure.findViewById(R.id.zh_txt).performClick();
        Intent summary = AccountTest.awaitNext(pressure);
        assertEquals(TvXyzhActivity.class.getName(), summary.getComponent().getClassName());
        // 128/82 is high-normal, 165/104 stage 2: none in the fallback bucket
        assertArrayEquals(new float[]{1, 0, 1, 0}, summary.getFloatArrayExtra("piedata"), 0);

        reports.findViewById(R.id.tv_xt_layout).performClick();
        Activity sugar = open(TvXtActivity.class, AccountTest.awaitNext(reports));
        await(() -> "5".contentEquals(text(sugar.getWindow().getDecorView(), R.id.xy_ss_txt)));
        assertEquals("9", text(sugar.getWindow().getDecorView(), R.id.xy_sz_txt));
    }

    /** Two practices started, as a course's detail screen starts them. */
    private void practiseTwice() throws Exception {
        List<Object[]> saved = AccountTest.listen(PracticeContract.class);
        for (int course = 1; course <= 2; course++) {
            PracticeReqBody practice = new PracticeReqBody();
            practice.setId(course);
            practice.setUcourseid(course);
            ((PracticeContract) PresenterRegistry.getInstance(context).getLogic(PracticeContract.class)).submitPractice(practice);
        }
        await(() -> saved.size() >= 2);
    }

    private static void enter(View bank, int field, String value) {
        laidOut(bank).findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        dialog.findViewById(R.id.btn).performClick();
    }

    /** The view of the screen's fragment of the type, among its fragments and their children. */
    private static View view(FragmentActivity main, Class<?> type) throws Exception {
        final View[] found = new View[1];
        await(() -> (found[0] = view(main.getSupportFragmentManager(), type)) != null);
        return found[0];
    }

    private static View view(FragmentManager fragments, Class<?> type) {
        View found = null;
        for (Fragment f : fragments.getFragments()) {
            found = found != null ? found : type.isInstance(f) && f.getView() != null ? f.getView() : view(f.getChildFragmentManager(), type);
        }
        return found;
    }

    private static CharSequence text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view == null ? "" : view.getText();
    }

    /** The text of the latest toast (MyToast shows its own view). */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The generated layouts leave lists no height: lays a view out at screen size. */
    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 1600);
        return view;
    }

    @Test
    public void healthBankCardShowsTheLatestReadingsAfterAReload() throws Exception {
        AccountTest.signUp(context, "13900001404");
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.health_blank_layout).performClick();
        View bank = laidOut(view(main, HealthBankFragment.class).findViewById(R.id.recycler_view));
        enter(bank, R.id.adapter_health_bank_one_tv_bloodpressed, "118/76");
        await(() -> "血压保存成功".equals(toast()));
        enter(bank, R.id.adapter_health_bank_one_tv_bloodpressed, "200/120");
        await(() -> "很差".contentEquals(text(laidOut(bank), R.id.right_below_tv_addition)));
        // the main screen opened again loads today's readings, newest first
        FragmentActivity again = open(MainFragmentActivity.class, null);
        again.findViewById(R.id.health_blank_layout).performClick();
        View reloaded = view(again, HealthBankFragment.class).findViewById(R.id.recycler_view);
        await(() -> "血压 200/120".contentEquals(text(laidOut(reloaded), R.id.adapter_health_bank_one_tv_bloodpressed)));
    }
}
