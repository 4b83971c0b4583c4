/*
 * Builds a tabbed medicine picker from the directory list previously put in storage under
 * "physiclist". It creates one tab title and one PhysicInputFragment per directory, and all the
 * fragments share a single selectedInfos list, so a choice in any tab replaces the choices in the
 * others. initData relies on viewPager and tabLayout having been looked up in initViews.
 * handleMessage appends directories delivered in a message to the same list.
 */
package com.obnoro.kangxi.business.ui.record.medication;

import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectory;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectoryInfo;
import com.obnoro.kangxi.business.ui.adapter.medication.IconTitlePagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class PhysicInputFragmentActivity extends BasicFragmentActivity implements View.OnClickListener {
    private HeaderView headerView;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private List<CharSequence> titles;
    private List<Fragment> fragments;

    private IconTitlePagerAdapter pagerAdapter;


    private List<MedicinalDirectory> directories;

    private List<MedicinalDirectoryInfo> selectedInfos;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void handleMessage(Message message) {
        switch (message.what) {
            case 170001012:
                if(message.obj == null) {
                    return;
                }
                List<MedicinalDirectory> list = (List<MedicinalDirectory>) message.obj;
                if(list != null ) {

                    if(list.size() == 0) {
                        return;
                    }

                    directories.addAll(list);


                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_physic_input;
    }

    @Override
    protected void initViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        headerView.titleView.setText(R.string.physic_name);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
    }

    @Override
    protected void initData() {
        // The stored value is cast without a check. If nothing is stored, directories is null and
        // no tabs are built.
        directories = (List<MedicinalDirectory>) StorageManager.getInstance().getStorage().get("physiclist");
        // The pagerAdapter check means the tabs are built only once, even if initData runs again.
        if(pagerAdapter == null && directories != null && directories.size() > 0) {
            titles = new ArrayList<>();
            fragments = new ArrayList<>();
            selectedInfos = new ArrayList<>();
            for (MedicinalDirectory item:directories) {
                titles.add(item.getName());

                // Every fragment receives the same selectedInfos instance, which is what lets a
                // selection in one tab clear the others.
                PhysicInputFragment fragment = new PhysicInputFragment(item.getMedicinalDirectoryList(),selectedInfos);
                fragments.add(fragment);
            }

            // Titles and fragments are added in the same order, so page i shows directories.get(i)
            // under its name.
            pagerAdapter = new IconTitlePagerAdapter(getApplicationContext(), getSupportFragmentManager(), fragments, titles, null, null);
            viewPager.setAdapter(pagerAdapter);
            // Linking after the adapter is set makes the tab layout create one tab per page, using
            // the adapter's page titles.
            tabLayout.setupWithViewPager(viewPager);

        }
    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;

        }
    }

}
