/*
 * Bill tab for status 8, the completed orders; it reacts to its own pair of result codes and
 * leaves the rest to MyBillFragment.
 */
package com.obnoro.kangxi.business.ui.setting.bill;

import android.os.Message;

import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;

/**
 * 已完成账单
 */
public class MyBillDoneFragment extends MyBillFragment {
    public MyBillDoneFragment(int status) {
        super(status);
    }

    /**
     * Used by the fragment manager when recreating the fragment; lists completed orders.
     */
    public MyBillDoneFragment() {
        this(8);
    }

    /**
     * A non-null result on the first code shows the list and is merged by onResultLoaded. The
     * second code ends here with no work, which keeps it from the base handler.
     */
    @Override
    public void handleMessage(Message msg) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        hideLoading();

        if (!loaded)
            return;

        switch (msg.what) {
            case 200001003:
                ResultMessageAction2 result = (ResultMessageAction2) msg.obj;
                if (null != result) {
                    showList();
                    onResultLoaded(result);
                }
                break;
            case 200001004:
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
