/*
 * Hosts a single TiZhiFragment in the fragmentContent container. showTiZhiFragment uses one
 * transaction to hide any current instance, add a new one only the first time, show it and commit.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.healthBank.celiang.TiZhiFragment;

/**
 * 体质
 */
public class TzCeLiangActivity extends BasicFragmentActivity {

    private TiZhiFragment tiZhiFragment;

    /**
     * Ignores a null fragment, which is the case before the first instance is created.
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    @Override
    protected void initPresenter() {

    }

    public void hideTiZhiFragment(FragmentTransaction transaction) {
        hideFragment(transaction,tiZhiFragment);
    }

    /**
     * This commit ends the transaction, so callers must not commit it again.
     */
    public void showFragment(FragmentTransaction transaction,Fragment fragment) {
        transaction.show(fragment);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        // The activity_ti_jian layout must provide the fragmentContent container used below.
        return R.layout.activity_ti_jian;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        showTiZhiFragment();
    }

    @Override
    protected void initListeners() {

    }


    public void showTiZhiFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        hideTiZhiFragment(transaction);
        // Built only once; later calls show the same instance again.
        if (tiZhiFragment == null) {
            tiZhiFragment = TiZhiFragment.newInstance();
            transaction.add(R.id.fragmentContent,tiZhiFragment);
        }
        showFragment(transaction,tiZhiFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
