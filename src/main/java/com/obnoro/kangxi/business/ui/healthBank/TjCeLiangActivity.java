/*
 * Hosts a single TiJianFragment inside the fragmentContent container. showTiJianFragment opens one
 * transaction that hides the current instance, adds a new one only on the first call, shows it and
 * commits.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.healthBank.celiang.TiJianFragment;

/**
 * 体检
 *
 */
public class TjCeLiangActivity extends BasicFragmentActivity{

    private TiJianFragment tiJianFragment;
    /**
     * A null fragment is skipped, which is what happens on the first call before any instance
     * exists.
     */
    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    @Override
    protected void initPresenter() {

    }

    public void hideTiJianFragment(FragmentTransaction transaction) {
        hideFragment(transaction,tiJianFragment);
    }
    /**
     * Commits the transaction, so callers must not commit it again.
     */
    public void showFragment(FragmentTransaction transaction,Fragment fragment) {
        transaction.show(fragment);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ti_jian;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        showTiJianFragment();
    }

    @Override
    protected void initListeners() {

    }


    public void showTiJianFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // On the first call the field is still null, so nothing is hidden.
        hideTiJianFragment(transaction);
        // Created once; later calls reuse the same instance instead of adding a second one.
        if (tiJianFragment == null) {
            tiJianFragment = TiJianFragment.newInstance();
            transaction.add(R.id.fragmentContent,tiJianFragment);
        }
        showFragment(transaction,tiJianFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
