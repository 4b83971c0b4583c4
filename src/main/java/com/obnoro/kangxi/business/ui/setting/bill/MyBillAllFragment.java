/*
 * Unfiltered bill tab: it has status 0, so its query sends no status filter.
 */
package com.obnoro.kangxi.business.ui.setting.bill;

import android.os.Message;

import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;

/**
 * 全部账单
 */
public class MyBillAllFragment extends MyBillFragment {
    public MyBillAllFragment(int status) {
        super(status);
    }

    /**
     * Used by the fragment manager when recreating the fragment; lists all orders.
     */
    public MyBillAllFragment() {
        this(0);
    }

    /**
     * Spinners stop first, then replies are dropped until the view exists. A non-null reply on the
     * first code shows the list and goes to onResultLoaded, the paired code ends here, and any
     * other code goes to MyBillFragment.
     */
    @Override
    public void handleMessage(Message msg) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        hideLoading();

        if (!loaded)
            return;

        switch (msg.what) {
            case 200001001:// 默认查询全部
                ResultMessageAction2 result = (ResultMessageAction2) msg.obj;
                if (null != result) {
                    showList();
                    onResultLoaded(result);
                }
                break;
            case 200001002:
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
