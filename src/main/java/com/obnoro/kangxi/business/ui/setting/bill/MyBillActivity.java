/*
 * Hosts the bill screen: a header with a back control above a tab strip bound to a pager of five
 * order lists. initViews builds the titles, the list fragments (status 0, 2, 4, 6, 8) and the icon
 * arrays in the same index order and hands them to one IconTitlePagerAdapter. The tabs are then
 * bound to the pager, so tab i, title i, icon i and fragment i must stay aligned. Each fragment
 * loads its own orders; the activity only wires the pages and closes on back.
 */
package com.obnoro.kangxi.business.ui.setting.bill;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.adapter.medication.IconTitlePagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class MyBillActivity extends BasicFragmentActivity {
    // 我的账单标签栏
    private TabLayout tabLayout;
    // 适配器
    private IconTitlePagerAdapter pagerAdapter;
    // 标签页面列表（TabFragment）
    private List<Fragment> fragments;
    // 标题列表
    private List<CharSequence> titles;
    // 标签页容器
    private ViewPager viewPager;
    /**
     * One unselected icon per tab, five entries to match the five titles and fragments; the
     * adapter reads them by tab index.
     */
    private int[] tabIcons = new int[]{R.drawable.tab_bottom_rect_my_bill, R.drawable.tab_bottom_rect_my_bill,
            R.drawable.tab_bottom_rect_my_bill, R.drawable.tab_bottom_rect_my_bill, R.drawable.tab_bottom_rect_my_bill};

    /**
     * Selected-state icons, index for index with tabIcons.
     */
    private int[] tabIconsSelected = new int[]{R.drawable.tab_bottom_rect_my_bill_tran, R.drawable.tab_bottom_rect_my_bill_tran,
            R.drawable.tab_bottom_rect_my_bill_tran, R.drawable.tab_bottom_rect_my_bill_tran, R.drawable.tab_bottom_rect_my_bill_tran};

    // 头视图
    private HeaderView headerView;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_bill;
	}

	@Override
	protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(getString(R.string.my_bill_title));
        headerView.backImage.setImageResource(R.mipmap.back);

        // Pages are built only once per activity instance, so a second initViews call does not
        // stack a new adapter on the pager.
        if (pagerAdapter == null) {
            titles = new ArrayList<>();
            titles.add(getText(R.string.my_bill_all));
            titles.add(getText(R.string.my_bill_pending_for_pay));
            titles.add(getText(R.string.my_bill_payed));
            titles.add(getText(R.string.my_bill_sent));
            titles.add(getText(R.string.my_bill_done));

            fragments = new ArrayList<>();

            // 全部
            MyBillAllFragment allFragment = new MyBillAllFragment(0);

            // 待付款
            MyBillPendingForPayFragment pendingFragment = new MyBillPendingForPayFragment(2);

            // 已付款
            MyBillPayedFragment payedFragment = new MyBillPayedFragment(4);

            // 已发货
            MyBillSentFragment sentFragment = new MyBillSentFragment(6);

            // 已完成
            MyBillDoneFragment doneFragment = new MyBillDoneFragment(8);

            // The order of this list fixes the tab order, and the status each constructor receives
            // (0 means no filter) is what that page sends with its query.
            fragments.add(allFragment);
            fragments.add(pendingFragment);
            fragments.add(payedFragment);
            fragments.add(sentFragment);
            fragments.add(doneFragment);

            pagerAdapter = new IconTitlePagerAdapter(
                    getApplicationContext(),
                    getSupportFragmentManager(),
                    fragments,
                    titles,
                    tabIcons,
                    tabIconsSelected);

            viewPager.setAdapter(pagerAdapter);

            // This must follow setAdapter, because it creates one tab for each page of the pager's
            // adapter.
            tabLayout.setupWithViewPager(viewPager);

            // 设置标签文本
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // Tab text is set again from titles after binding, index for index; getTabAt(i)
                // exists because setupWithViewPager made one tab per page.
                tabLayout.getTabAt(i).setText(titles.get(i));
            }
        }

    }

    @Override
	protected void initPresenter() {
	}

    @Override
    protected void initData() {

    }

    @Override
	protected void initListeners() {
        headerView.backLayout.setOnClickListener(backClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Debounced handler for the header back area; it closes the screen only when the click came
     * from backLayout.
     */
    private DebouncedClickListener backClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
            }
        }
    };

}
