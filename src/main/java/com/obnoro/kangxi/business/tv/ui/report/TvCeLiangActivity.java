/*
 * Shows a TV menu of four report entries plus a back control, and starts the report screen that
 * matches whichever entry is clicked. Views are looked up in initData and get their click
 * listeners in initViews, so the base activity has to call initData first. The blood pressure
 * entry is given focus so a remote control has a starting point.
 */
package com.obnoro.kangxi.business.tv.ui.report;

import android.content.Intent;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;

public class TvCeLiangActivity extends TvBasicFragmentActivity implements View.OnClickListener {
    private View backLayout;
    private View xyLayout;
    private View xtLayout;
    private View tjLayout;
    private View tzLayout;

    @Override
    protected void initPresenter() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tv_report_main;
    }

    @Override
    protected void initData() {
        backLayout = findViewById(R.id.back_layout);
        xyLayout = findViewById(R.id.tv_xy_layout);
        xtLayout = findViewById(R.id.tv_xt_layout);
        tjLayout = findViewById(R.id.tv_tj_layout);
        tzLayout = findViewById(R.id.tv_tz_layout);
    }

    @Override
    protected void initListeners() {
        CommonUtils.requestFocusIfNeeded(xyLayout);
    }

    @Override
    protected void initViews() {
        // These fields stay null until initData has run, so this method depends on that call
        // coming first.
        backLayout.setOnClickListener(this);
        xyLayout.setOnClickListener(this);
        xtLayout.setOnClickListener(this);
        tjLayout.setOnClickListener(this);
        tzLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(final View v) {
        // This is declared final with no value. Every case that breaks assigns it exactly once,
        // and the back and default cases return before it would be read, so startActivity runs
        // only for the four report entries.
        final Intent intent;
        switch (v.getId()) {
        case R.id.tv_xy_layout://血压
            intent = new Intent(this, TvXyActivity.class);
            break;
        case R.id.tv_xt_layout://血糖
            intent = new Intent(this, TvXtActivity.class);
            break;
        case R.id.tv_tj_layout://体检
            intent = new Intent(this, TvTjActivity.class);
            break;
        case R.id.tv_tz_layout://体质
            intent = new Intent(this, TvTzActivity.class);
            break;
        case R.id.back_layout://返回
            finish();
            return;
        default:
            return;
        }
        startActivity(intent);
    }
}
