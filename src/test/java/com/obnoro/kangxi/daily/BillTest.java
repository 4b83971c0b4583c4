package com.obnoro.kangxi.daily;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.net.goods.GoodsHttpManager;
import com.obnoro.kangxi.business.net.ResultCallback;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillPayedFragment;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillPendingForPayFragment;
import com.obnoro.kangxi.framework.component.net.NetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Bills: an order made stays unpaid and is listed under the pending-for-pay tab only.
 */
@RunWith(RobolectricTestRunner.class)
public class BillTest extends ServerTest {

    @Test
    public void newOrderIsListedAsPendingForPayNeverAsPaid() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13800000921");
        final boolean[] made = new boolean[1];
        OrderReq order = new OrderReq();
        order.setId(1);
        new GoodsHttpManager(RuntimeEnvironment.getApplication()).requestComboOrder(null, order, new ResultCallback() {
            public void onSuccess(Object tag, Object result) {
                made[0] = true;
            }

            public void onFailure(Object tag, String errorCode, String errorMsg) {
            }

            public void onError(NetResponse.ResponseCode code) {
            }
        });
        AccountTest.await(() -> made[0]);
        MyBillActivity bills = Robolectric.buildActivity(MyBillActivity.class).setup().get();
        final Fragment pending = DailyRecordTest.find(bills.getSupportFragmentManager(), MyBillPendingForPayFragment.class);
        AccountTest.await(() -> list(pending).getAdapter() != null && list(pending).getAdapter().getItemCount() == 1);
        ViewPager tabs = DailyRecordTest.first(bills.getWindow().getDecorView(), ViewPager.class);
        tabs.setCurrentItem(2);
        DailyRecordTest.layOut(tabs);
        final Fragment paid = DailyRecordTest.find(bills.getSupportFragmentManager(), MyBillPayedFragment.class);
        AccountTest.await(() -> list(paid).getAdapter() != null);
        assertEquals(0, list(paid).getAdapter().getItemCount());
    }

    private static RecyclerView list(Fragment tab) {
        return DailyRecordTest.first(tab.getView(), RecyclerView.class);
    }
}
