/*
 * Drives the medication-record, address, member-purchase and bill screens end to end under
 * Robolectric, and each test signs up with a different phone number before clicking through
 * activities as a user would. Each screen is opened from the Intent the previous screen started.
 * It is held as a plain Activity, or as an ActivityController when the test must later pause,
 * restart, resume or recreate it. Work that depends on the server is waited for by polling with
 * AccountTest.await and by collecting presenter messages through AccountTest.listen, so assertions
 * run only after the answers have been handled. Small helpers in the class confirm the latest
 * picker popup, gather NumberPickers from a view tree, turn a picker with listener notification
 * and fetch a bill tab's list.
 */
package com.obnoro.kangxi.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.record.medicinal.req.SaveMyDialMedicinalRecordReqBody;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.net.record.RecordHttpManager;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.ui.member.MemberDetailActivity;
import com.obnoro.kangxi.business.ui.member.MemberBuyActivity;
import com.obnoro.kangxi.business.ui.member.OrderActivity;
import com.obnoro.kangxi.business.ui.pay.AliPayActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillAllFragment;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillDetailActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillPayedFragment;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillPendingForPayFragment;
import com.obnoro.kangxi.business.ui.address.AddAddressActivity;
import com.obnoro.kangxi.business.ui.address.AddressListActivity;
import com.obnoro.kangxi.business.ui.address.EditAddressActivity;
import com.obnoro.kangxi.business.ui.address.ManageAddressActivity;
import com.obnoro.kangxi.business.ui.record.MedicationFragment;
import com.obnoro.kangxi.business.ui.record.RecordActivity;
import com.obnoro.kangxi.business.ui.record.history.MedicinalHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.MedicinalHistoryDetailActivity;
import com.obnoro.kangxi.business.ui.record.medication.MedicationManagerActivity;
import com.obnoro.kangxi.business.ui.record.medication.PhysicInputFragment;
import com.obnoro.kangxi.business.ui.record.medication.PhysicInputFragmentActivity;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Medication schemes, addresses and member packages, through their screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndMedicineTest extends ServerTest {

    /**
     * Builds a medication scheme in MedicationManagerActivity, then checks it twice: on the
     * medication tab, where it is the only scheme, and in the medicinal history, whose detail row
     * must show the picked medicine, the 12:00 time and the amount 1.0.
     */
    @Test
    public void medicationSchemeIsListedAndInHistory() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000931");
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.record_lin_lay).performClick();
        RecordActivity record = open(RecordActivity.class, next(main, RecordActivity.class));
        record.findViewById(R.id.rbMedication).performClick();
        // The medication tab's fragment is added only after the radio click, so it is polled for
        // before its view is used.
        AccountTest.await(() -> DailyRecordTest.find(record.getSupportFragmentManager(), MedicationFragment.class) != null);
        Fragment tab = DailyRecordTest.find(record.getSupportFragmentManager(), MedicationFragment.class);
        tab.getView().findViewById(R.id.medication_add_rl).performClick();
        Intent next = AccountTest.awaitNext(record);
        // Listening starts before the manager opens, so the messages its first load sends are
        // collected.
        List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        // Kept as a controller because the manager is paused and resumed after a medicine is
        // picked in another activity.
        ActivityController<MedicationManagerActivity> input = openScreen(MedicationManagerActivity.class, next);
        MedicationManagerActivity manager = input.get();
        // The rows are touched only after all three of these repository messages have arrived.
        AccountTest.await(() -> AccountTest.received(messages, 170001012, null) && AccountTest.received(messages, 170001020, null)
                && AccountTest.received(messages, 170001018, null));
        RecyclerView rows = (RecyclerView) manager.findViewById(R.id.medicinal_scheme_rv);
        EditText name = (EditText) manager.findViewById(R.id.template_name_et);
        // the name input holds the focus (Robolectric's activity reports no focus of itself)
        shadowOf(manager).setCurrentFocus(name);
        name.setText("每日降压");
        // RecyclerView rows exist as child views only after a layout pass, so each getChildAt
        // below follows a layOut call.
        DailyRecordTest.layOut(rows);
        rows.getChildAt(0).findViewById(R.id.medicinal_scheme_name_tv).performClick();
        Intent pick = AccountTest.awaitNext(manager);
        // Clicking a row's name must start PhysicInputFragmentActivity, the medicine picker.
        assertEquals(PhysicInputFragmentActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = open(PhysicInputFragmentActivity.class, pick);
        RecyclerView medicines = (RecyclerView) DailyRecordTest.find(((PhysicInputFragmentActivity) picker)
                .getSupportFragmentManager(), PhysicInputFragment.class).getView().findViewById(R.id.physic_list_rv);
        DailyRecordTest.layOut(medicines);
        // The first medicine in the picker's list is chosen. The manager is then paused and
        // resumed, as it would be on coming back from the picker, before its row is laid out
        // again.
        medicines.getChildAt(0).findViewById(R.id.physic_input_root_rl).performClick();
        input.pause().resume();
        DailyRecordTest.layOut(rows);
        // The scheme time picker opens as a popup and is accepted at its preset choice through
        // confirm.
        rows.getChildAt(0).findViewById(R.id.medicinal_scheme_time_tv).performClick();
        confirm();
        DailyRecordTest.layOut(rows);
        // The intake time popup is accepted the same way before the amount is typed into the row.
        rows.getChildAt(0).findViewById(R.id.medicinal_time_tv).performClick();
        confirm();
        EditText amount = (EditText) rows.getChildAt(0).findViewById(R.id.medicinal_unit_et);
        amount.performClick();
        amount.setText("1");
        // Saving finishes the manager. Waiting on isFinishing keeps the tab checks after the save.
        manager.findViewById(R.id.save_btn).performClick();
        AccountTest.await(manager::isFinishing);

        RecyclerView schemes = (RecyclerView) tab.getView().findViewById(R.id.medicinal_scheme_rv);
        // The tab list is polled until it holds exactly one scheme. That row must carry the typed
        // name, and the add button must be gone.
        AccountTest.await(() -> schemes.getAdapter().getItemCount() == 1);
        assertTrue(DailyRecordTest.row(schemes, 0).contains("每日降压"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.medication_add_rl).getVisibility());

        // The title bar's right button leads to the history. Its single day row opens the detail
        // listing what was taken.
        record.findViewById(R.id.right_btn_Layout).performClick();
        Activity history = open(MedicinalHistoryActivity.class, AccountTest.awaitNext(record));
        RecyclerView days = (RecyclerView) history.findViewById(R.id.history_rv);
        AccountTest.await(() -> days.getAdapter().getItemCount() == 1);
        DailyRecordTest.layOut(days);
        days.getChildAt(0).findViewById(R.id.medicinal_history_root_ll).performClick();
        Intent detail = AccountTest.awaitNext(history);
        RecyclerView taken = (RecyclerView) open(MedicinalHistoryDetailActivity.class, detail)
                .findViewById(R.id.history_rv);
        String row = DailyRecordTest.row(taken, 0);
        // The row text is the assertion message, so a failure shows what the row actually held.
        assertTrue(row, row.contains("硝苯地平") && row.contains("12:00") && row.contains("1.0片"));
    }

    /**
     * Adds an address from the manage screen, sees it in the list prefixed by the picked city,
     * then edits its address line and deletes it.
     */
    @Test
    public void addressIsAddedEditedAndDeleted() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000932");
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        // The settings tab's views appear only after the tab click, so the address entry is polled
        // for.
        AccountTest.await(() -> main.findViewById(R.id.setting_ly_myaddress_line1) != null);
        main.findViewById(R.id.setting_ly_myaddress_line1).performClick();
        // kept as a controller: the list comes back to the front later
        ActivityController<AddressListActivity> list = openScreen(AddressListActivity.class, next(main, AddressListActivity.class));
        list.get().findViewById(R.id.right_btn_Layout).performClick();
        ActivityController<ManageAddressActivity> manage = openScreen(ManageAddressActivity.class,
                AccountTest.awaitNext(list.get()));
        manage.get().findViewById(R.id.tvlayout_add).performClick();
        AddAddressActivity add = open(AddAddressActivity.class, AccountTest.awaitNext(manage.get()));
        ((EditText) add.findViewById(R.id.edt_address)).setText("人民路1号");
        add.findViewById(R.id.txt_city).performClick();
        // The city popup is accepted at its preset. That is why the city text is read back from
        // the field after saving instead of being written into the test.
        confirm();
        add.findViewById(R.id.save_btn).performClick();
        AccountTest.await(add::isFinishing);
        String city = ((TextView) add.findViewById(R.id.txt_city)).getText().toString();
        // The list is restarted to bring it to the front again. Its first row is then polled until
        // it reads the city directly followed by the address line.
        list.restart();
        // The RecyclerView is found as the first one inside the easyRecyclerView container, not by
        // its own id.
        RecyclerView listed = DailyRecordTest.first(list.get().findViewById(R.id.easyRecyclerView), RecyclerView.class);
        // The adapter null check comes first, so the poll does not fail before the list is set up.
        AccountTest.await(() -> listed.getAdapter() != null && DailyRecordTest.row(listed, 0).contains(city + "人民路1号"));

        // The manage screen is paused and resumed, as on returning from the add screen, before its
        // single row is awaited.
        manage.pause().resume();
        RecyclerView rows = DailyRecordTest.first(manage.get().findViewById(R.id.easyRecyclerView), RecyclerView.class);
        AccountTest.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        DailyRecordTest.layOut(rows);
        rows.getChildAt(0).findViewById(R.id.editor_tv).performClick();
        Activity edit = open(EditAddressActivity.class, AccountTest.awaitNext(manage.get()));
        ((EditText) edit.findViewById(R.id.edt_address)).setText("人民路2号");
        edit.findViewById(R.id.right_btn_Layout).performClick();
        AccountTest.await(edit::isFinishing);
        manage.pause().resume();
        // Layout runs inside the poll, so each check reads the row's child views as they stand
        // after the latest adapter update.
        AccountTest.await(() -> {
            DailyRecordTest.layOut(rows);
            return allTexts(rows.getChildAt(0)).contains(city + "人民路2号");
        });
        DailyRecordTest.layOut(rows);
        // Deleting the only row must leave the adapter empty.
        rows.getChildAt(0).findViewById(R.id.delete_tv).performClick();
        AccountTest.await(() -> rows.getAdapter().getItemCount() == 0);
    }

    /**
     * A street and an address line typed for a new address must both show in the managed list's
     * row, street first, as in "中山街人民路1号".
     */
    @Test
    public void streetTypedForANewAddressIsKept() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000939");
        Activity list = fromMeTab(R.id.setting_ly_myaddress_line1, AddressListActivity.class);
        list.findViewById(R.id.right_btn_Layout).performClick();
        // Kept as a controller so it can be paused and resumed once the add screen finishes.
        ActivityController<ManageAddressActivity> manage = openScreen(ManageAddressActivity.class, AccountTest.awaitNext(list));
        manage.get().findViewById(R.id.tvlayout_add).performClick();
        AddAddressActivity add = open(AddAddressActivity.class, AccountTest.awaitNext(manage.get()));
        ((EditText) add.findViewById(R.id.edt_street)).setText("中山街");
        ((EditText) add.findViewById(R.id.edt_address)).setText("人民路1号");
        add.findViewById(R.id.txt_city).performClick();
        confirm();
        add.findViewById(R.id.save_btn).performClick();
        AccountTest.await(add::isFinishing);
        manage.pause().resume();
        RecyclerView rows = DailyRecordTest.first(manage.get().findViewById(R.id.easyRecyclerView), RecyclerView.class);
        AccountTest.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertTrue(DailyRecordTest.row(rows, 0).contains("中山街人民路1号"));
    }

    /**
     * An order for the first member package is sent to the Alipay screen but not paid. The order
     * screen must stay usable, no further screen may start, and the order must show up only among
     * the pending-for-pay bills.
     */
    @Test
    public void memberPackageOrderStaysUnpaidAndIsBilledPendingForPay() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000933");
        Activity members = fromMeTab(R.id.ly_setting_my_member, MemberDetailActivity.class);
        members.findViewById(R.id.bt_charge).performClick();
        Activity buy = open(MemberBuyActivity.class, AccountTest.awaitNext(members));
        RecyclerView packages = DailyRecordTest.first(buy.findViewById(R.id.easyRecyclerView), RecyclerView.class);
        // The package list is polled until it is set up and holds at least one package.
        AccountTest.await(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0);
        DailyRecordTest.layOut(packages);
        packages.getChildAt(0).findViewById(R.id.choose_lin_lay).performClick();
        // the screen's own button (the skeleton's load_more footer holds a view of the same id)
        ViewGroup screen = (ViewGroup) buy.findViewById(R.id.remark_tv).getParent();
        // Only direct children of remark_tv's parent are scanned, so a same-id view deeper in the
        // tree is not clicked.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.order_btn) {
                screen.getChildAt(i).performClick();
            }
        }
        Activity order = open(OrderActivity.class, AccountTest.awaitNext(buy));
        ((CheckBox) order.findViewById(R.id.pick_line_rdo)).setChecked(true);
        ((RadioButton) order.findViewById(R.id.alpay_rdo)).setChecked(true);
        order.findViewById(R.id.pay_btn).performClick();
        Intent payment = AccountTest.awaitNext(order);
        // Paying must start AliPayActivity. It is opened and awaited until it finishes on its own.
        assertEquals(AliPayActivity.class.getName(), payment.getComponent().getClassName());
        Activity pay = open(AliPayActivity.class, payment);
        AccountTest.await(pay::isFinishing);
        // The pay screen's result code is handed to the order screen through the shadow, using the
        // same Intent that started it, so the order screen's onActivityResult sees the matching
        // request.
        shadowOf(order).receiveResult(payment, shadowOf(pay).getResultCode(), null);
        // not paid: the order screen stays, no member screen opens
        assertTrue(order.findViewById(R.id.pay_btn).isEnabled());
        assertNull(shadowOf(order).getNextStartedActivity());

        // The pending tab must list exactly one bill. Only after that is the pager moved to page 2
        // and laid out, so the paid tab's fragment is attached before it is looked up.
        MyBillActivity bills = fromMeTab(R.id.line_my_bill, MyBillActivity.class);
        Fragment pending = DailyRecordTest.find(bills.getSupportFragmentManager(), MyBillPendingForPayFragment.class);
        AccountTest.await(() -> bill(pending).getAdapter() != null && bill(pending).getAdapter().getItemCount() == 1);
        ViewPager tabs = DailyRecordTest.first(bills.getWindow().getDecorView(), ViewPager.class);
        tabs.setCurrentItem(2);
        DailyRecordTest.layOut(tabs);
        Fragment paid = DailyRecordTest.find(bills.getSupportFragmentManager(), MyBillPayedFragment.class);
        AccountTest.await(() -> bill(paid).getAdapter() != null);
        // Once the paid tab's list has an adapter, it must hold no bills.
        assertEquals(0, bill(paid).getAdapter().getItemCount());
    }

    /**
     * The bill list is the first RecyclerView under the tab's view, so the fragment must already
     * have a view when this is called.
     */
    private static RecyclerView bill(Fragment tab) {
        return DailyRecordTest.first(tab.getView(), RecyclerView.class);
    }

    /** Confirms the picker popup last shown at its preset choice. */
    static void confirm() {
        // The latest popup comes from the application shadow. The confirm control is taken as the
        // second child of the content's first child, so this path depends on that popup layout.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(1).performClick();
    }

    /**
     * Sets province, city and district, then turns the province. The city index must be kept and
     * the district wheel refilled for the newly chosen city.
     */
    @Test
    public void cityPickerShowsTheDistrictsOfTheCityKeptOnAProvinceChange() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000934");
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        AccountTest.await(() -> main.findViewById(R.id.setting_ly_myaddress_line1) != null);
        main.findViewById(R.id.setting_ly_myaddress_line1).performClick();
        Activity list = open(AddressListActivity.class, next(main, AddressListActivity.class));
        list.findViewById(R.id.right_btn_Layout).performClick();
        Activity manage = open(ManageAddressActivity.class, AccountTest.awaitNext(list));
        manage.findViewById(R.id.tvlayout_add).performClick();
        AddAddressActivity add = open(AddAddressActivity.class, AccountTest.awaitNext(manage));
        add.findViewById(R.id.txt_city).performClick();
        // Pickers are gathered depth first, so indexes 0, 1 and 2 are the wheels in the popup's
        // view order.
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        pickers(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), pickers);
        // 广东 深圳 罗湖区, then the province turns to 浙江: its second city 宁波 stays chosen
        turn(pickers.get(0), 2);
        turn(pickers.get(1), 1);
        turn(pickers.get(2), 2);
        // The province moves from index 2 to 3 while the city stays at index 1, so the city read
        // back is the new province's second city. Its district list replaces the old one.
        turn(pickers.get(0), 3);
        assertEquals("宁波", pickers.get(1).getDisplayedValues()[pickers.get(1).getValue()]);
        assertEquals(Arrays.asList("海曙区", "江北区"), Arrays.asList(pickers.get(2).getDisplayedValues()));
        confirm();
        // Confirming writes province, city and district joined with no separator: "浙江" + "宁波" +
        // "江北区".
        assertEquals("浙江宁波江北区", ((TextView) add.findViewById(R.id.txt_city)).getText().toString());
    }

    /** Turns a picker to a value as a user's swipe does, telling its listener. */
    private static void turn(NumberPicker picker, int value) {
        // The private setValueInternal is called with notify set to true so the
        // OnValueChangedListener fires. The public setValue passes false and would not tell the
        // listener.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /**
     * Collects NumberPickers in depth-first, child-index order. Once a view is a NumberPicker, its
     * own children are not searched.
     */
    private static void pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Saves two addresses and opens an order, which first shows Zhang San. Picking Li Si from the
     * address list must still show after the order screen restarts and resumes.
     */
    @Test
    public void addressPickedForAnOrderIsNotReplacedByTheDefault() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000938");
        AddressContract addresses = (AddressContract) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(AddressContract.class);
        // Each save is awaited through the listened messages. The list is then cleared, so the
        // next wait needs a new message.
        List<Object[]> saved = AccountTest.listen(AddressContract.class);
        // the first one the server takes is the default
        for (String name : new String[]{"Zhang San", "Li Si"}) {
            AddressInfo info = new AddressInfo();
            info.setConsignee(name);
            info.setAddress("人民路1号");
            addresses.saveAddress(info);
            AccountTest.await(() -> !saved.isEmpty());
            saved.clear();
        }
        Activity buy = fromMeTab(R.id.layout_market, MemberBuyActivity.class);
        RecyclerView packages = DailyRecordTest.first(buy.findViewById(R.id.easyRecyclerView), RecyclerView.class);
        AccountTest.await(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0);
        DailyRecordTest.layOut(packages);
        packages.getChildAt(0).findViewById(R.id.choose_lin_lay).performClick();
        ViewGroup buyScreen = (ViewGroup) buy.findViewById(R.id.remark_tv).getParent();
        for (int i = 0; i < buyScreen.getChildCount(); i++) {
            if (buyScreen.getChildAt(i).getId() == R.id.order_btn) {
                buyScreen.getChildAt(i).performClick();
            }
        }
        ActivityController<OrderActivity> screen = openScreen(OrderActivity.class, next(buy, OrderActivity.class));
        TextView name = screen.get().findViewById(R.id.tv_name);
        // Polling the name until it reads Zhang San makes sure the first address has loaded before
        // another is chosen.
        AccountTest.await(() -> "Zhang San".equals(name.getText().toString()));

        screen.get().findViewById(R.id.address_lin_lay).performClick();
        Intent pick = next(screen.get(), AddressListActivity.class);
        Activity list = open(AddressListActivity.class, pick);
        RecyclerView rows = DailyRecordTest.first(list.findViewById(R.id.easyRecyclerView), RecyclerView.class);
        AccountTest.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        // The list order is not assumed: the row holding Li Si is found by its text, giving index
        // 0 or 1.
        int other = DailyRecordTest.row(rows, 0).contains("Li Si") ? 0 : 1;
        DailyRecordTest.layOut(rows);
        // Clicking the row finishes the list, and its result code is read back below.
        rows.getChildAt(other).performClick();
        AccountTest.await(list::isFinishing);
        // back on the order screen: started again, then handed the choice
        screen.pause().stop().restart();
        // The result arrives between restart and resume, the order an activity sees when a screen
        // it started returns.
        shadowOf(screen.get()).receiveResult(pick, shadowOf(list).getResultCode(), null);
        screen.resume();
        // The sleep and idle let any late answer on the main looper run before the assertion, so a
        // replacement of the picked name would show.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Li Si", name.getText().toString());
    }

    /**
     * Two saved schemes deleted one right after the other must both leave the list, even when the
     * second delete is clicked before the first delete's answer has run.
     */
    @Test
    public void twoSchemesDeletedOneAfterTheOtherBothGo() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000935");
        for (String name : new String[]{"早", "晚"}) {
            // A one-element array lets the anonymous callback set a flag that the await lambda
            // reads, since captured locals must be effectively final.
            final boolean[] saved = new boolean[1];
            SaveMyDialMedicinalRecordReqBody scheme = new SaveMyDialMedicinalRecordReqBody();
            scheme.setSchemeName(name);
            scheme.setSaveAsScheme(true);
            // Schemes are saved directly through RecordHttpManager with a null tag. Only onSuccess
            // sets the flag, so a failure or error leaves it false.
            new RecordHttpManager(RuntimeEnvironment.getApplication()).saveDailyMedicinalRecord(null, scheme, new ResultCallback() {
                public void onSuccess(Object tag, Object result) {
                    saved[0] = true;
                }

                public void onFailure(Object tag, String errorCode, String errorMsg) {
                }

                public void onError(NetResponse.ResponseCode code) {
                }
            });
            AccountTest.await(() -> saved[0]);
        }
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.record_lin_lay).performClick();
        RecordActivity record = open(RecordActivity.class, next(main, RecordActivity.class));
        record.findViewById(R.id.rbMedication).performClick();
        AccountTest.await(() -> DailyRecordTest.find(record.getSupportFragmentManager(), MedicationFragment.class) != null);
        RecyclerView schemes = (RecyclerView) DailyRecordTest.find(record.getSupportFragmentManager(), MedicationFragment.class)
                .getView().findViewById(R.id.medicinal_scheme_rv);
        AccountTest.await(() -> schemes.getAdapter().getItemCount() == 2);
        DailyRecordTest.layOut(schemes);
        // Idling the main looper runs the pending posts, so both rows are settled before the first
        // delete.
        shadowOf(Looper.getMainLooper()).idle();
        schemes.getChildAt(0).findViewById(R.id.swipe_menu_ll).performClick();
        // the second row is deleted while the first one's answer waits on the main thread
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // The second row is still at index 1 because the first delete's answer has not been
        // handled yet.
        schemes.getChildAt(1).findViewById(R.id.swipe_menu_ll).performClick();
        AccountTest.await(() -> schemes.getAdapter().getItemCount() == 0);
    }

    /**
     * Recreating the medicine picker activity, as on a device turn, must still leave a
     * PhysicInputFragment in its fragment manager.
     */
    @Test
    public void medicinePickerIsMadeAgainWhenTheScreenTurns() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000936");
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.record_lin_lay).performClick();
        RecordActivity record = open(RecordActivity.class, next(main, RecordActivity.class));
        record.findViewById(R.id.rbMedication).performClick();
        AccountTest.await(() -> DailyRecordTest.find(record.getSupportFragmentManager(), MedicationFragment.class) != null);
        DailyRecordTest.find(record.getSupportFragmentManager(), MedicationFragment.class).getView()
                .findViewById(R.id.medication_add_rl).performClick();
        List<Object[]> messages = AccountTest.listen(RecordRepository.class);
        MedicationManagerActivity manager = open(MedicationManagerActivity.class, AccountTest.awaitNext(record));
        // Only this one repository message is needed before the manager's row is clicked.
        AccountTest.await(() -> AccountTest.received(messages, 170001012, null));
        RecyclerView rows = (RecyclerView) manager.findViewById(R.id.medicinal_scheme_rv);
        // As in the first test, the name input is given focus before the row's name is clicked.
        shadowOf(manager).setCurrentFocus(manager.findViewById(R.id.template_name_et));
        DailyRecordTest.layOut(rows);
        rows.getChildAt(0).findViewById(R.id.medicinal_scheme_name_tv).performClick();
        // Kept as a controller so recreate can be called on it.
        ActivityController<PhysicInputFragmentActivity> picker = openScreen(PhysicInputFragmentActivity.class,
                AccountTest.awaitNext(manager));
        // turning the device makes the picker again, with its medicine tabs
        picker.recreate();
        assertTrue(DailyRecordTest.find(picker.get().getSupportFragmentManager(), PhysicInputFragment.class) != null);
    }

    /**
     * After recreation, the pending-for-pay tab must come back with its orderStatus field equal to
     * 2, which is read by reflection.
     */
    @Test
    public void billTabsAreMadeAgainAfterRotation() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000937");
        Activity main = open(MainFragmentActivity.class, null);
        main.findViewById(R.id.setting_layout).performClick();
        // The bill entry on the settings tab is polled for, since it appears only after the tab
        // click.
        AccountTest.await(() -> main.findViewById(R.id.line_my_bill) != null);
        main.findViewById(R.id.line_my_bill).performClick();
        ActivityController<MyBillActivity> bills = openScreen(MyBillActivity.class, next(main, MyBillActivity.class));
        // the system makes the screen again (as after a rotation), with the tabs it holds
        bills.recreate();
        Fragment pending = DailyRecordTest.find(bills.get().getSupportFragmentManager(), MyBillPendingForPayFragment.class);
        assertEquals(2, (int) ReflectionHelpers.getField(pending, "orderStatus"));
    }

    /**
     * Creates an order directly through OrderContract. It must appear as the single bill on the
     * all tab, and its detail screen's bill id must start with KX and stay the same after
     * recreation.
     */
    @Test
    public void billDetailStaysAfterRotation() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000940");
        List<Object[]> created = AccountTest.listen(OrderContract.class);
        OrderReq req = new OrderReq();
        req.setId(1);
        req.setSalesid(1);
        req.setPurchaseQuantity(1);
        ((OrderContract) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(OrderContract.class)).createOrder(req);
        // The order is created through the presenter registry instead of screens, and the test
        // waits for the listened message with code 190001007.
        AccountTest.await(() -> AccountTest.received(created, 190001007, null));
        MyBillActivity bills = fromMeTab(R.id.line_my_bill, MyBillActivity.class);
        RecyclerView rows = bill(DailyRecordTest.find(bills.getSupportFragmentManager(), MyBillAllFragment.class));
        AccountTest.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        DailyRecordTest.layOut(rows);
        // Clicking the bill row must start MyBillDetailActivity, which is kept as a controller for
        // the recreate below.
        rows.getChildAt(0).findViewById(R.id.ll_root).performClick();
        ActivityController<MyBillDetailActivity> detail = openScreen(MyBillDetailActivity.class,
                next(bills, MyBillDetailActivity.class));
        String id = ((TextView) detail.get().findViewById(R.id.tv_bill_id)).getText().toString();
        // The id is the assertion message, so a failing prefix check shows the full text.
        assertTrue(id, id.startsWith("KX"));
        detail.recreate();
        assertEquals(id, ((TextView) detail.get().findViewById(R.id.tv_bill_id)).getText().toString());
    }
}
