/*
 * Hosts the record home screen, which switches one container between the bio, life and medication
 * fragments with radio buttons and opens a history screen chosen from values in the shared
 * StorageManager storage. The base class hooks bind the views, register listeners and run
 * initData. initData adds all three fragments and may then simulate a radio click, depending on
 * the stored "go_history_from_bank" value. Clicks on the life and medication radios store a
 * "go_history" key, which openHistory reads when the header's right button is tapped. onDestroy
 * writes over those storage keys so that a later visit starts without them.
 */
package com.obnoro.kangxi.business.ui.record;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.record.history.BioBloodPressureHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.BioGIHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.BioPulseHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.BioWeightHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.LiveHistoryActivity;
import com.obnoro.kangxi.business.ui.record.history.MedicinalHistoryActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * 记录首页
 */
public class RecordActivity extends BasicFragmentActivity implements View.OnClickListener {

    private HeaderView headerView;
    private RadioButton bioRadio;
    private RadioButton lifeRadio;
    private RadioButton medicationRadio;
    private BioFragment bioFragment;
    private LifeFragment lifeFragment;
    private MedicationFragment medicationFragment;

    private RecordRepository recordPresenter;

    /**
     * The null check lets hideAllFragments run before some fragments have been created, so only
     * fragments that already exist are hidden.
     */
    private void hideFragment(FragmentTransaction ft, Fragment fragment) {

        if (null != fragment) {

            ft.hide(fragment);
        }
    }

    /**
     * Picks the history screen from the stored "go_history" key, which a positive
     * "go_history_from_bank" value can replace. For example, a bank value of 170001042 sets key to
     * 1003, which opens LiveHistoryActivity. A positive bank value that matches neither case
     * leaves key as it was stored.
     */
    private void openHistory() {

        int key = StorageManager.getInstance().getStorage().getInt("go_history");
        int keyFromBank = StorageManager.getInstance().getStorage().getInt("go_history_from_bank");

        // onDestroy writes -1 to this entry, so the override applies only while a positive value
        // is stored.
        if (keyFromBank > 0) {

            switch (keyFromBank) {

                case 170001042:

                    key = 1003;
                    break;
                case 170001043:

                    key = 1007;
                    break;
            }
        }

        Intent intent = null;

        // A key that matches none of the cases, such as the -1 written by onDestroy, leaves intent
        // null, so the tap does nothing.
        switch (key) {

            case 1002://血压

                intent = new Intent(this, BioBloodPressureHistoryActivity.class);
                break;
            case 1001://血糖

                intent = new Intent(this, BioGIHistoryActivity.class);
                break;
            case 1004://体重

                intent = new Intent(this, BioWeightHistoryActivity.class);
                break;
            case 1003://生活方式

                intent = new Intent(this, LiveHistoryActivity.class);
                break;
            case 1007://每日服药

                intent = new Intent(this, MedicinalHistoryActivity.class);
                break;
            case 1000://脉搏

                intent = new Intent(this, BioPulseHistoryActivity.class);
                break;
        }

        if (null != intent) {

            startActivity(intent);
        }
    }

    @Override
    protected void initPresenter() {

        recordPresenter = getService(RecordRepository.class);
    }

    /**
     * Only queues hide operations on ft. The caller then adds or shows its own fragment in the
     * same transaction before the single commit.
     */
    public void hideAllFragments(FragmentTransaction ft) {

        hideFragment(ft, bioFragment);
        hideFragment(ft, lifeFragment);
        hideFragment(ft, medicationFragment);
    }

    /**
     * Commits the transaction it receives, so each show* method builds and commits exactly one
     * transaction. ft must not be reused after this call.
     */
    public void showFragment(FragmentTransaction ft, Fragment fragment) {

        ft.show(fragment);
        ft.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initViews() {

        headerView = (HeaderView) findViewById(R.id.header_view);
        // The right button is made visible and labelled for history. Its click reaches onClick,
        // which calls openHistory.
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText(R.string.history_button);

        bioRadio = (RadioButton) findViewById(R.id.rbBio);
        lifeRadio = (RadioButton) findViewById(R.id.rbLife);
        medicationRadio = (RadioButton) findViewById(R.id.rbMedication);
    }

    @Override
    protected void initData() {

        headerView.titleView.setText(R.string.title_record);
        headerView.backImage.setImageResource(R.mipmap.back);

        // Order matters. Each call adds its fragment on first use, so all three end up added to
        // fragmentContent, and the last call leaves the bio fragment visible as the default.
        showMedicationFragment();
        showLifeFragment();
        showBioFragment();

        // A matching bank value selects the starting tab by simulating a click on that radio. Any
        // other value keeps the bio fragment shown by the calls above.
        int position = StorageManager.getInstance().getStorage().getInt("go_history_from_bank");

        switch (position) {

            case 170001044:

                bioRadio.performClick();
                break;
            case 170001042:

                lifeRadio.performClick();
                break;
            case 170001043:

                medicationRadio.performClick();
                break;
        }
    }

    @Override
    protected void initListeners() {

        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bioRadio.setOnClickListener(this);
        lifeRadio.setOnClickListener(this);
        medicationRadio.setOnClickListener(this);
        headerView.rightBtnLayout.setOnClickListener(this);
    }

    /**
     * Creates and adds the fragment only on the first call and reuses the same instance after
     * that. Hiding everything first leaves this fragment as the only visible one after the commit.
     */
    public void showBioFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);

        if (null == bioFragment) {

            bioFragment = BioFragment.newInstance();
            ft.add(R.id.fragmentContent, bioFragment);
        }

        showFragment(ft, bioFragment);
    }

    /**
     * Follows the same hide, add-once and show pattern as showBioFragment, for the life fragment.
     */
    public void showLifeFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);

        if (null == lifeFragment) {

            lifeFragment = LifeFragment.newInstance();
            ft.add(R.id.fragmentContent, lifeFragment);
        }

        showFragment(ft, lifeFragment);
    }

    /**
     * Follows the same hide, add-once and show pattern as showBioFragment, for the medication
     * fragment.
     */
    public void showMedicationFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);

        if (null == medicationFragment) {

            medicationFragment = MedicationFragment.newInstance();
            ft.add(R.id.fragmentContent, medicationFragment);
        }

        showFragment(ft, medicationFragment);
    }

    /**
     * Writes -1 to the navigation keys and null to the live-history entry. openHistory and
     * initData both treat -1 as no selection, because no case matches it. "recordopen" is written
     * through the context-taking getStorage overload.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StorageManager.getInstance().getStorage(this).put("recordopen", -1);
        StorageManager.getInstance().getStorage().put("go_history", -1);
        StorageManager.getInstance().getStorage().put("intent_live_history", null);
        StorageManager.getInstance().getStorage().put("go_history_from_bank", -1);
    }

    /**
     * The bio radio leaves "go_history" unchanged. The life and medication radios store 1003 and
     * 1007, the keys openHistory maps to LiveHistoryActivity and MedicinalHistoryActivity.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.right_btn_Layout:

                openHistory();
                break;
            case R.id.rbBio:

                showBioFragment();
                break;
            case R.id.rbLife:

                showLifeFragment();
                StorageManager.getInstance().getStorage().put("go_history", 1003);
                break;
            case R.id.rbMedication:

                showMedicationFragment();
                StorageManager.getInstance().getStorage().put("go_history", 1007);
                break;
        }
    }
}
