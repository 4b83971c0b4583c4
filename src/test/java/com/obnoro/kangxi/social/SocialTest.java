/*
 * Robolectric tests drive the friend circle, patient circle, message, help, feedback and about
 * screens end to end. They sign up accounts by phone through AccountTest and switch the signed-in
 * user with UserSessionStore. Screens are walked by clicking views: each intent a screen starts is
 * taken with next and built into a new activity with open. Asynchronous answers are waited for
 * with await, and presenter answers are captured with AccountTest.listen so a step can wait for a
 * given answer code. The helpers chain together: search opens searchScreen from a circle, submits
 * a phone and returns the shown message, with " share" appended when the invite link is visible.
 * laidOut must run on a RecyclerView before its rows can be found, and toast reads the app's
 * custom toast view.
 */
package com.obnoro.kangxi.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.component.h5.BrowserActivity;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.friend.ApplyFriendActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.myMesage.MyMessageActivity;
import com.obnoro.kangxi.business.ui.myMesage.MyMessageDetialActivity;
import com.obnoro.kangxi.business.ui.myMessageFragment.MessageFragmentAll;
import com.obnoro.kangxi.business.ui.myMessageFragment.MessageFragmentReadNo;
import com.obnoro.kangxi.business.ui.myMessageFragment.MessageFragmentReadYes;
import com.obnoro.kangxi.business.ui.friend.FriendCircleActivity;
import com.obnoro.kangxi.business.ui.friend.FriendPhysiologicalChartKPIActivity;
import com.obnoro.kangxi.business.ui.friend.FriendHealthBankActivity;
import com.obnoro.kangxi.business.ui.friend.NewFriendListActivity;
import com.obnoro.kangxi.business.ui.friend.SearchFriendActivity;
import com.obnoro.kangxi.business.model.healthBank.req.AddMyTodayPhysiologicalRecordReq;
import com.obnoro.kangxi.business.model.healthBank.MyTodayPhysiologicalRecordInfo;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryInfosReqBody;
import com.obnoro.kangxi.business.model.patient.req.QRInfo;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.model.patient.BindPatientReq;
import com.obnoro.kangxi.business.model.healthBank.req.SavePhysiologicalDataInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalRecordInfo;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.ui.patient.PatientCircleActivity;
import com.obnoro.kangxi.business.ui.patient.PatientHealthBankActivity;
import com.obnoro.kangxi.business.ui.patient.SearchPatientActivity;
import com.obnoro.kangxi.business.ui.setting.AboutActivity;
import com.obnoro.kangxi.business.ui.setting.AboutKanxiActivity;
import com.obnoro.kangxi.business.ui.setting.FeedbackActivity;
import com.obnoro.kangxi.business.ui.setting.HelpActivity;
import com.obnoro.kangxi.business.ui.setting.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static com.obnoro.kangxi.account.AccountTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends and patients circles, messages and settings screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends ServerTest {

    /**
     * The Robolectric application context, so sign-ups, saved sessions, string lookups and
     * presenter lookups within one test all see the same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void friendIsFoundAppliedAcceptedOpenedAndDeleted() throws Exception {
        // Two accounts are needed: b is the one searched for and asked, and a is the one
        // searching. b's session is restored explicitly further down, and a's after that.
        UserInfo b = AccountTest.signUp(context, "13900000702");
        UserInfo a = AccountTest.signUp(context, "13900000701");
        SearchFriendActivity search = searchScreen(circle());
        ((EditText) search.findViewById(R.id.friendPhoneET)).setText(b.getPhone());
        search.findViewById(R.id.friendSearchButton).performClick();
        RecyclerView found = search.findViewById(R.id.rv_search_result);
        // The search answer arrives asynchronously; a full registered phone must give exactly one
        // row, and laidOut on the next step is what creates that row's views.
        await(() -> found.getAdapter().getItemCount() == 1);
        laidOut(found).findViewById(R.id.friend_search_adapter_bind_tv).performClick();
        // Robolectric does not launch what an activity starts, so the intent the search screen
        // started is taken with next and the apply screen is built from it with open; every screen
        // change below follows this pattern.
        Activity apply = open(ApplyFriendActivity.class, next(search, ApplyFriendActivity.class));
        ((EditText) apply.findViewById(R.id.activity_friend_apply_relation_et)).setText("Brother");
        // The relation name typed here reappears as the name a's circle and b's health bank header
        // show for b, which later assertions check.
        apply.findViewById(R.id.activity_friend_apply_sendbutton_tv).performClick();
        // The test moves on only once the apply screen finishes after sending.
        await(apply::isFinishing);
        // one user's screens close before another signs in
        closeScreens();

        // Switching the signed-in user to b lets b's circle show the pending request from a.
        UserSessionStore.saveSession(context, b, System.currentTimeMillis());
        FriendCircleActivity circle = circle();
        TextView unread = circle.findViewById(R.id.unread_num_tv);
        // The badge must read exactly "1" and be visible, so a's single request has reached b.
        await(() -> "1".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);
        circle.findViewById(R.id.activity_kin_circle_layout_new_member_tip).performClick();
        NewFriendListActivity requests = open(NewFriendListActivity.class, next(circle, NewFriendListActivity.class));
        RecyclerView asked = requests.findViewById(R.id.new_friends_recycle_view);
        // Rows exist only after layout, so each poll lays the list out again before reading its
        // text for a's phone.
        await(() -> allTexts(laidOut(asked)).contains(a.getPhone()));
        // The view is found on the list itself, so the click hits the first row that has it, which
        // is a's request.
        asked.findViewById(R.id.accept_layout).performClick();
        String accepted = context.getString(R.string.friend_accept_status_accepted);
        await(() -> allTexts(laidOut(asked)).contains(accepted));
        // Listening starts before this circle opens, so both of its list loads are recorded; the
        // literal code is boxed to an Integer, so a recorded first element must be an equal
        // Integer to count.
        List<Object[]> lists = AccountTest.listen(FriendCircleContract.class);
        RecyclerView bFriends = circle().findViewById(R.id.rv_member_list);
        // both its loads (on create, on resume) answered: a late answer would reach the next user's circle
        await(() -> lists.stream().filter(m -> m[0].equals(110001007)).count() >= 2
                && allTexts(laidOut(bFriends)).contains(a.getPhone()));
        closeScreens();

        // a signs in again; its circle must now list b under the relation name a typed.
        UserSessionStore.saveSession(context, a, System.currentTimeMillis());
        FriendCircleActivity aCircle = circle();
        RecyclerView aFriends = aCircle.findViewById(R.id.rv_member_list);
        await(() -> allTexts(laidOut(aFriends)).contains("Brother"));
        // Clicking the head in a's circle opens b's health bank, whose header must show that
        // relation name.
        aFriends.findViewById(R.id.friend_circle_recyclevew_head).performClick();
        Activity bank = open(FriendHealthBankActivity.class, next(aCircle, FriendHealthBankActivity.class));
        assertEquals("Brother", ((TextView) bank.findViewById(R.id.activity_friend_healthbank_friendname)).getText().toString());
        RecyclerView bankList = bank.findViewById(R.id.recycler_view);
        // The bank's list is polled until its fixed summary row appears.
        await(() -> allTexts(laidOut(bankList)).contains("练习0次和上周一样"));

        // Now that the two are friends, searching b from a's circle must give the already-exists
        // response.
        assertEquals(context.getString(R.string.friend_search_response_exist), search(aCircle, b.getPhone()));
        // Deletion is a long-press on the row head, then the pop-up's delete item, then the
        // confirm dialog's positive button; each getLatestDialog call picks up the dialog the
        // previous click showed.
        laidOut(aFriends).findViewById(R.id.friend_circle_recyclevew_head).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Both the emptied adapter and the visible empty-state layout must follow the deletion.
        await(() -> aFriends.getAdapter().getItemCount() == 0);
        await(() -> aCircle.findViewById(R.id.layout_empty_of_friend).getVisibility() == View.VISIBLE);
    }

    @Test
    public void patientIsBoundListedRenamedOpenedAndDeleted() throws Exception {
        // p is the patient: its readings are saved while it is signed in, before the second
        // account signs up.
        UserInfo p = AccountTest.signUp(context, "13900000711");
        AddMyTodayPhysiologicalRecordReq pressure = new AddMyTodayPhysiologicalRecordReq();
        pressure.setRecords(new ArrayList<MyTodayPhysiologicalRecordInfo>());
        // Each pair is a field name and its value as text, parsed to a double, so the request
        // carries high 131 and low 84.
        for (String[] field : new String[][]{{"high_blood_pressure", "131"}, {"low_blood_pressure", "84"}}) {
            MyTodayPhysiologicalRecordInfo info = new MyTodayPhysiologicalRecordInfo();
            info.setField(field[0]);
            info.setValue(Double.parseDouble(field[1]));
            pressure.getRecords().add(info);
        }
        // The report holds one item, field tc with value 4.5 on the given practice date; the
        // report page checked below must list these three parts.
        UserHealthHistoryInfosReqBody tc = new UserHealthHistoryInfosReqBody();
        tc.setField("tc");
        tc.setNumericalValue(4.5);
        AddMyPhysicalExaminationReportReqBody report = new AddMyPhysicalExaminationReportReqBody();
        report.setPracticeDate("2026-11-02");
        report.setUserHealthHistoryInfos(Collections.singletonList(tc));
        // Listening starts before both saves so that neither answer can be missed, and await needs
        // both answer codes before the next step.
        List<Object[]> saved = AccountTest.listen(HealthContract.class);
        HealthContract health = (HealthContract) PresenterRegistry.getInstance(context).getLogic(HealthContract.class);
        health.addTodayRecord(pressure, 0);
        health.addExaminationReport(report);
        await(() -> AccountTest.received(saved, 60001030, null) && AccountTest.received(saved, 60001026, null));
        // The account signed up here is the one that binds p, and its patient circle must start
        // empty.
        AccountTest.signUp(context, "13900000712");
        PatientCircleActivity circle = fromMeTab(R.id.ly_setting_my_patient, PatientCircleActivity.class);
        await(() -> circle.findViewById(R.id.layout_empty_of_patient).getVisibility() == View.VISIBLE);
        circle.findViewById(R.id.activity_patient_circle_iv_add_member).performClick();
        Intent searchIntent = next(circle, SearchPatientActivity.class);
        Activity search = open(SearchPatientActivity.class, searchIntent);
        search.findViewById(R.id.txt_open_scan).performClick();
        Intent scan = next(search, MipcaActivityCapture.class);
        QRInfo code = new QRInfo();
        code.setCodeType("yabuKangXi");
        code.setBindId(p.getId());
        // The scanner screen never runs: its result goes straight to the search screen, carrying
        // the QR body with p's id and the code type under the result_for_qr_code extra.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_for_qr_code", code.toBody()));
        // The bind is confirmed only through this toast text.
        await(() -> "绑定成功".equals(toast()));
        search.findViewById(R.id.header_view).findViewById(R.id.backLayout).performClick();
        // Going back does not deliver a result by itself under Robolectric, so the search screen's
        // result code is handed to the circle by hand; p's phone must then appear in the circle's
        // list.
        shadowOf(circle).receiveResult(searchIntent, shadowOf(search).getResultCode(), null);
        RecyclerView patients = circle.findViewById(R.id.rv_member_list);
        await(() -> allTexts(laidOut(patients)).contains(p.getPhone()));

        // Renaming is a long-press, then the edit item, then the rename dialog that item opens;
        // the name typed there must appear in the row.
        laidOut(patients).findViewById(R.id.patient_circle_recyclevew_head).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_edit_tv).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_et_friendname)).setText("Dad");
        rename.findViewById(R.id.positiveButton).performClick();
        await(() -> allTexts(laidOut(patients)).contains("Dad"));

        laidOut(patients).findViewById(R.id.patient_circle_recyclevew_head).performClick();
        Activity bank = open(PatientHealthBankActivity.class, next(circle, PatientHealthBankActivity.class));
        RecyclerView bankList = bank.findViewById(R.id.recycler_view);
        await(() -> allTexts(laidOut(bankList)).contains("练习0次和上周一样"));
        // the patient's check-up report page
        bankList.findViewById(R.id.layout_div_health_examination).performClick();
        // Robolectric's WebView does not fetch pages, so the URL it was last given is opened
        // directly.
        WebView page = open(BrowserActivity.class, next(bank, BrowserActivity.class)).findViewById(R.id.webView);
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            // The \A delimiter makes Scanner return the whole page as one token; the page must
            // list the report as date, field and value, "2026-11-02 tc 4.5", taken from the values
            // set above.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<li>2026-11-02 tc 4.5</li>"));
        }
        bankList.findViewById(R.id.layout_div_healthkpi).performClick();
        // the bank opens the friends' chart screen
        LineChart chart = open(FriendPhysiologicalChartKPIActivity.class, next(bank, FriendPhysiologicalChartKPIActivity.class))
                .findViewById(R.id.chart_blood_pressed);
        // Waiting for non-null data is enough to show that the chart received its readings.
        await(() -> chart.getData() != null);

        // Deleting the patient uses the same long-press, delete item and confirm sequence as
        // deleting a friend.
        laidOut(patients).findViewById(R.id.patient_circle_recyclevew_head).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(() -> circle.findViewById(R.id.layout_empty_of_patient).getVisibility() == View.VISIBLE);
        // Once the empty layout shows, the adapter must also hold no rows.
        assertEquals(0, patients.getAdapter().getItemCount());
    }

    @Test
    public void messageReadMovesToReadTabAndIsDeleted() throws Exception {
        AccountTest.signUp(context, "13900000731");
        // The main screen is opened with no intent, and the Me tab is selected by clicking its
        // layout.
        FragmentActivity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        // The Me tab's views appear only after the click has been processed, so the message entry
        // is awaited before it is clicked.
        await(() -> main.findViewById(R.id.setadd) != null);
        main.findViewById(R.id.setadd).performClick();
        MyMessageActivity screen = open(MyMessageActivity.class, next(main, MyMessageActivity.class));
        Map<Class<?>, RecyclerView> tabs = new HashMap<Class<?>, RecyclerView>();
        // Tabs are keyed by fragment class, which needs each message fragment to be attached with
        // its view created by this point.
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            tabs.put(tab.getClass(), (RecyclerView) tab.getView().findViewById(R.id.recycler_view));
        }
        RecyclerView all = tabs.get(MessageFragmentAll.class);
        RecyclerView read = tabs.get(MessageFragmentReadYes.class);
        RecyclerView unread = tabs.get(MessageFragmentReadNo.class);
        // The Welcome message starts unread, so it must show in both the unread and all tabs while
        // the read tab stays empty.
        await(() -> allTexts(laidOut(unread)).contains("Welcome") && allTexts(laidOut(all)).contains("Welcome"));
        assertEquals(0, read.getAdapter().getItemCount());

        // Opening the message from the unread tab marks it read: the detail screen shows its body,
        // and the message then moves to the read tab and leaves the unread one.
        unread.findViewById(R.id.layout_div).performClick();
        Activity detail = open(MyMessageDetialActivity.class, next(screen, MyMessageDetialActivity.class));
        await(() -> allTexts(detail.getWindow().getDecorView()).contains("Welcome to the app."));
        await(() -> allTexts(laidOut(read)).contains("Welcome") && unread.getAdapter().getItemCount() == 0);

        read.findViewById(R.id.layout_div).performLongClick();
        // In this dialog the negative button is the one that deletes; the message must then leave
        // both the read and the all tabs.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await(() -> read.getAdapter().getItemCount() == 0 && all.getAdapter().getItemCount() == 0);
    }

    @Test
    public void longPressedMessageOffersCopyAndDeleteWithoutOpeningIt() throws Exception {
        AccountTest.signUp(context, "13900000732");
        MyMessageActivity screen = fromMeTab(R.id.setadd, MyMessageActivity.class);
        RecyclerView all = null;
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            // Keeps the list of the last MessageFragmentAll found, or null if there is none; it is
            // copied into a final local so the lambda below can use it.
            all = tab instanceof MessageFragmentAll ? (RecyclerView) tab.getView().findViewById(R.id.recycler_view) : all;
        }
        RecyclerView list = all;
        await(() -> allTexts(laidOut(list)).contains("Welcome"));
        // the finger rests on the row past the long-press time, then lifts
        View row = list.findViewById(R.id.layout_div);
        // Both events share one down time; idling the looper for a second between them passes the
        // long-press timeout, so the long-press fires while the finger is still down.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling runs whatever the up event posted. A click would have started the detail screen,
        // so a shown dialog with no next activity means only the long-press acted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSentAndListedInHelp() throws Exception {
        AccountTest.signUp(context, "13900000741");
        // The help screen's right header button must carry the feedback title, and clicking it
        // opens the feedback screen.
        Activity help = fromMeTab(R.id.line_help, HelpActivity.class);
        assertEquals(help.getString(R.string.feedback_header_title), ((TextView) help.findViewById(R.id.right_btn)).getText().toString());
        help.findViewById(R.id.right_btn_Layout).performClick();
        Activity feedback = open(FeedbackActivity.class, next(help, FeedbackActivity.class));
        EditText content = feedback.findViewById(R.id.feedback_content_edit_tx);
        // Whitespace-only content is submitted first; the single-row count checked below depends
        // on it being refused.
        content.setText("   ");
        feedback.findViewById(R.id.submit_action_button).performClick();
        content.setText("How do I pair the band?");
        feedback.findViewById(R.id.submit_action_button).performClick();
        // Only the real submission is expected to finish the screen and show the success toast.
        await(feedback::isFinishing);
        assertEquals(context.getString(R.string.submit_feedback_success), toast());
        // help, opened again, lists it
        RecyclerView questions = fromMeTab(R.id.line_help, HelpActivity.class).findViewById(R.id.question_list_view);
        await(() -> questions.getAdapter().getItemCount() > 0);
        // the blank text was not sent
        assertEquals(1, questions.getAdapter().getItemCount());
        String row = allTexts(laidOut(questions));
        // The row text doubles as the failure message, and it must hold both the question and
        // "Li".
        assertTrue(row, row.contains("How do I pair the band?") && row.contains("Li"));
    }

    @Test
    public void aboutShowsServerTextAndVersionCheck() throws Exception {
        AccountTest.signUp(context, "13900000751");
        Activity about = fromMeTab(R.id.line_about, AboutActivity.class);
        about.findViewById(R.id.layout_version).performClick();
        // the server's version code is the installed one
        await(() -> context.getString(R.string.about_kanxi_version_new).equals(toast()));
        about.findViewById(R.id.layout_about_kangxi).performClick();
        Activity kanxi = open(AboutKanxiActivity.class, next(about, AboutKanxiActivity.class));
        TextView text = kanxi.findViewById(R.id.tv_about);
        await(() -> "Health and rehabilitation training.".equals(text.getText().toString()));
        // The version line is a label string followed by "1.0", and the phone line is a label
        // followed by "000-0000000".
        assertEquals(context.getString(R.string.about_kanxi_new_version) + "1.0",
                ((TextView) kanxi.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(context.getString(R.string.about_phone_connection) + "000-0000000",
                ((TextView) kanxi.findViewById(R.id.tv_tel)).getText().toString());
    }

    @Test
    public void searchTellsWhyNoOneCanBeAdded() throws Exception {
        UserInfo me = AccountTest.signUp(context, "13900000721");
        FriendCircleActivity circle = circle();
        // Searching one's own phone must give the add-yourself message with no share link.
        assertEquals(context.getString(R.string.friend_search_response_add_yourself), search(circle, me.getPhone()));
        // only an unregistered number offers the share link, to invite
        assertEquals(context.getString(R.string.friend_search_response_unregist) + " share", search(circle, "13900000729"));
        SearchFriendActivity screen = searchScreen(circle);
        // Three invalid inputs are tried: empty, a number starting with 12, and ten digits; each
        // must give the phone-format toast.
        for (String phone : new String[]{"", "12900000721", "1390000072"}) {
            ((EditText) screen.findViewById(R.id.friendPhoneET)).setText(phone);
            screen.findViewById(R.id.friendSearchButton).performClick();
            assertEquals(context.getString(R.string.friend_search_phone_err), toast());
            // Resetting makes each round's toast() read its own toast, or null if none was shown,
            // so it cannot pass on the previous round's toast.
            ShadowToast.reset();
        }
    }

    /** The friends circle, from the Me tab. */
    private FriendCircleActivity circle() throws Exception {
        // Each call opens a new circle screen from the Me tab.
        return fromMeTab(R.id.ly_setting_my_circle, FriendCircleActivity.class);
    }

    /** The search screen the circle's add button opens. */
    private SearchFriendActivity searchScreen(FriendCircleActivity circle) throws Exception {
        // The intent that the add button started is built into the search screen.
        circle.findViewById(R.id.activity_friend_circle_iv_add_member).performClick();
        return open(SearchFriendActivity.class, next(circle, SearchFriendActivity.class));
    }

    /** Searches a phone from the circle: the message the search screen shows, " share" when it offers the share link. */
    private String search(FriendCircleActivity circle, String phone) throws Exception {
        SearchFriendActivity screen = searchScreen(circle);
        ((EditText) screen.findViewById(R.id.friendPhoneET)).setText(phone);
        screen.findViewById(R.id.friendSearchButton).performClick();
        View body = screen.findViewById(R.id.search_friend_activity_result_body_rlayout);
        // The result body becomes visible only once the answer arrives, so its message is read
        // after that.
        await(() -> body.getVisibility() == View.VISIBLE);
        // The share link's visibility is added as a suffix, so one string comparison covers both
        // the message and the link.
        boolean share = screen.findViewById(R.id.search_friend_activity_share_tv).getVisibility() == View.VISIBLE;
        return ((TextView) screen.findViewById(R.id.search_friend_activity_result_msg_tv)).getText() + (share ? " share" : "");
    }

    /** Lays a view out at screen size. */
    static View laidOut(View view) {
        // Exact 320 by 1600 specs force a full measure, and the layout that follows makes a
        // RecyclerView create and bind its row views so they can be found.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 1600);
        return view;
    }

    /** The text of the latest toast (MyToast shows its own view). */
    static String toast() {
        // Returns null when no toast has been shown since the start or the last reset; otherwise
        // it reads the message TextView inside the toast's own view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void patientRowShowsTheSugarThePatientSaved() throws Exception {
        UserInfo patient = AccountTest.signUp(context, "13900000761");
        // sugar 8 then 6.4 in the health bank, and one day's sugar after the three meals in the daily record
        List<Object[]> saved = AccountTest.listen(HealthContract.class);
        // saved is cleared before each save so that the awaited answer belongs to that save and
        // not to the one before it.
        for (double value : new double[]{8, 6.4}) {
            PhysiologicalRecordInfo gi = new PhysiologicalRecordInfo();
            gi.setField("gi");
            gi.setValue(value);
            SavePhysiologicalDataInfo reading = new SavePhysiologicalDataInfo();
            reading.setRecords(Arrays.asList(gi));
            saved.clear();
            ((HealthContract) PresenterRegistry.getInstance(context).getLogic(HealthContract.class)).savePhysiologicalData(reading);
            await(() -> AccountTest.received(saved, 60001016, null));
        }
        // After-meal readings of 7, 8 and 9 give a mean of (7 + 8 + 9) / 3 = 8, the value the row
        // must show.
        BioReq day = new BioReq();
        day.setGiAfterBreakfast(7);
        day.setGiAfterLunch(8);
        day.setGiAfterDinner(9);
        List<Object[]> recorded = AccountTest.listen(RecordRepository.class);
        ((RecordRepository) PresenterRegistry.getInstance(context).getLogic(RecordRepository.class)).saveBioRecord(day);
        await(() -> AccountTest.received(recorded, 170001001, null));
        UserInfo doctor = AccountTest.signUp(context, "13900000762");
        BindPatientReq bind = new BindPatientReq();
        // Ids are strings parsed to int; a non-numeric id would throw NumberFormatException here.
        bind.setDoctorid(Integer.parseInt(doctor.getId()));
        bind.setUserid(Integer.parseInt(patient.getId()));
        List<Object[]> bound = AccountTest.listen(FriendPresenter.class);
        ((FriendPresenter) PresenterRegistry.getInstance(context).getLogic(FriendPresenter.class)).bindPatient(bind);
        await(() -> AccountTest.received(bound, 160001021, null));
        RecyclerView patients = fromMeTab(R.id.ly_setting_my_patient, PatientCircleActivity.class).findViewById(R.id.rv_member_list);
        await(() -> patients.getAdapter().getItemCount() == 1);
        // the latest sugar, the mean after the meals, and the fall from 8 to 6.4 as a part of 8
        String row = allTexts(boundRow(patients, 0));
        // Worked values: the latest sugar is 6.4, the meal mean is 8, and the fall is (8 - 6.4) /
        // 8 = 0.2. The surrounding bars stop each value from matching inside a longer number.
        assertTrue(row, row.contains("|血糖：6.4|") && row.contains("|三餐血糖平均：8|") && row.contains("|运动降糖：0.2|"));
    }

}
