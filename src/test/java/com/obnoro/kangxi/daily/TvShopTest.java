package com.obnoro.kangxi.daily;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.data.PresenterRegistry;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.ChargeCoursesActivity;
import com.obnoro.kangxi.business.tv.ui.main.setting.ChargeCoursesQRCodeActivity;
import com.obnoro.kangxi.business.tv.ui.shop.TvAddAddressActivity;
import com.obnoro.kangxi.business.tv.ui.shop.TvAddressListActivity;
import com.obnoro.kangxi.business.tv.ui.shop.TvManageAddressActivity;
import com.obnoro.kangxi.business.tv.ui.shop.TvOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * TV shop: a package picked on the TV charge screen, an address added from its order screen, and
 * the order sent on to the payment code screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvShopTest extends ServerTest {

    @Test
    public void packageOrderedOnTvWithAddressAddedOnTheWay() throws Exception {
        // Each test signs up its own phone number.
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000941");
        ActivityController<TvOrderActivity> screen = order();
        Activity order = screen.get();

        order.findViewById(R.id.add_address_lin_lay).performClick();
        // AccountTest.awaitNext waits for the activity the tap started, and that intent opens the
        // add screen.
        Activity add = open(TvAddAddressActivity.class, AccountTest.awaitNext(order));
        ((TextView) add.findViewById(R.id.edt_name)).setText("Li");
        ((TextView) add.findViewById(R.id.edt_mobile)).setText("13800000941");
        ((TextView) add.findViewById(R.id.edt_address)).setText("人民路1号");
        // The select control is tapped and then confirmed through ShopAndMedicineTest.confirm
        // before Save.
        add.findViewById(R.id.select_address).performClick();
        ShopAndMedicineTest.confirm();
        add.findViewById(R.id.save_btn).performClick();
        // The add screen finishing is the sign that the save went through.
        AccountTest.await(add::isFinishing);
        // back on the order screen, the first address saved is the default
        screen.pause().stop().restart().resume();
        TextView address = order.findViewById(R.id.tv_address);
        AccountTest.await(() -> address.getText().toString().endsWith("人民路1号"));

        // Picks ly_wx_pay as the payment method before tvlayout03 sends the order.
        order.findViewById(R.id.ly_wx_pay).performClick();
        order.findViewById(R.id.tvlayout03).performClick();
        Intent pay = AccountTest.awaitNext(order);
        assertEquals(ChargeCoursesQRCodeActivity.class.getName(), pay.getComponent().getClassName());
        Activity code = open(ChargeCoursesQRCodeActivity.class, pay);
        // the stand-in never pays: the page keeps asking and stays open
        for (int i = 0; i < 3; i++) {
            // Each round moves the main looper's clock on by 5 seconds, then sleeps 200 ms so
            // background work can post its reply. Three rounds give 15 simulated seconds of
            // polling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(code.isFinishing());
    }

    @Test
    public void tvAddressMadeDefaultIsSavedOnce() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000942");
        // Gets the address logic straight from the registry, so the saves below skip the add
        // screen.
        AddressContract addresses = (AddressContract) PresenterRegistry.getInstance(RuntimeEnvironment.getApplication())
                .getLogic(AddressContract.class);
        // Records the messages the address logic sends, and the await below counts them.
        List<Object[]> messages = AccountTest.listen(AddressContract.class);
        // as the add screen saves them: the first one the server takes is the default
        for (String name : new String[]{"Zhang San", "Li Si"}) {
            AddressInfo info = new AddressInfo();
            info.setConsignee(name);
            info.setAddress("人民路1号");
            addresses.saveAddress(info);
        }
        // Both saves have answered once two messages have arrived.
        AccountTest.await(() -> messages.size() == 2);
        Activity order = order().get();
        AccountTest.await(() -> order.findViewById(R.id.address_lin_lay).isShown());
        order.findViewById(R.id.address_lin_lay).performClick();
        Activity list = open(TvAddressListActivity.class, next(order, TvAddressListActivity.class));
        list.findViewById(R.id.header_view_right).performClick();
        Activity manage = open(TvManageAddressActivity.class, AccountTest.awaitNext(list));
        // The first RecyclerView inside easyRecyclerView holds the rows.
        RecyclerView rows = DailyRecordTest.first(manage.findViewById(R.id.easyRecyclerView), RecyclerView.class);
        // two rows and the list's load-more footer
        AccountTest.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // Lays the list out so getChildAt returns the row views.
        DailyRecordTest.layOut(rows);
        // Index of the row that is not the default: if row 0 is checked, other is 1, otherwise 0.
        int other = ((RadioButton) rows.getChildAt(0).findViewById(R.id.normal_rdo)).isChecked() ? 1 : 0;
        // Cleared so the count at the end covers only what this click causes.
        messages.clear();
        rows.getChildAt(other).findViewById(R.id.normal_rdo).performClick();
        // the list the save brings back shows the other one as the default, and binding it saves nothing more
        AccountTest.await(() -> {
            DailyRecordTest.layOut(rows);
            return ((RadioButton) rows.getChildAt(other).findViewById(R.id.normal_rdo)).isChecked()
                    && !((RadioButton) rows.getChildAt(1 - other).findViewById(R.id.normal_rdo)).isChecked();
        });
        // The sleep and the idle give any extra save time to arrive before counting.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message with this code may follow the click; a second one fails the test.
        assertEquals(1, messages.stream().filter(m -> m[0].equals(180001003)).count());
    }

    /** The order screen of the first package, from the TV main screen's settings page → buy. */
    private ActivityController<TvOrderActivity> order() throws Exception {
        Activity main = open(TvMainFragmentActivity.class, null);
        AccountTest.await(() -> main.findViewById(R.id.tv_ly_buy) != null);
        main.findViewById(R.id.tv_ly_buy).performClick();
        Activity charge = open(ChargeCoursesActivity.class, next(main, ChargeCoursesActivity.class));
        RecyclerView packages = (RecyclerView) charge.findViewById(R.id.rv_shopping);
        AccountTest.await(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0);
        DailyRecordTest.layOut(packages);
        packages.getChildAt(0).findViewById(R.id.tv_ll_root).performClick();
        Intent next = AccountTest.awaitNext(charge);
        assertEquals(TvOrderActivity.class.getName(), next.getComponent().getClassName());
        // Returns the controller instead of the activity so the caller can drive its lifecycle.
        return openScreen(TvOrderActivity.class, next);
    }
}
