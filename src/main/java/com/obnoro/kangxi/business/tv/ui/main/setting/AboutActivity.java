/*
 * Shows the about screen. getLayoutResId names the layout for the TvBasicActivity base class, and
 * initData sets the version label to a localized prefix followed by the version name that
 * DeviceInfo reads from the application. The remaining hooks are empty.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.utils.DeviceInfo;

public class AboutActivity extends TvBasicActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_app_about;
    }

    @Override
    protected void initData() {
        ((TextView)findViewById(R.id.tv_ver)).setText(getResources().getString(R.string.about_kanxi_new_version)+
                DeviceInfo.getVersionName(getApplication()));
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
