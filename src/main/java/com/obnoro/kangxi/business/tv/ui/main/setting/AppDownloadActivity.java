/*
 * Shows a static download screen. It only supplies its layout resource to the TvBasicActivity base
 * class, and every data, view, listener and presenter hook is left empty.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;

public class AppDownloadActivity extends TvBasicActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_download;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initPresenter() {

    }
}
