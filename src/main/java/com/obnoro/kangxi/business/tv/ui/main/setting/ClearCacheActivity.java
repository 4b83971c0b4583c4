/*
 * Declares a settings screen with no content: getLayoutResId returns 0, which names no layout
 * resource, and every initialization hook is empty.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;

public class ClearCacheActivity extends TvBasicActivity {
    @Override
    protected int getLayoutResId() {
        return 0;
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
