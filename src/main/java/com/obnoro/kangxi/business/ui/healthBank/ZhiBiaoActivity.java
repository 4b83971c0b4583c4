/*
 * Shows a health-indicator menu: a header with a visible back control and hidden right button,
 * above six tappable rows from the activity_zhi_biao layout. initViews looks up the header and
 * rows, then initListeners registers this activity as their shared click handler, so initViews
 * must run first or those calls would hit null fields. onClick dispatches by view id, closing the
 * screen for the back control and starting a measurement activity for the first four rows.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

/**
 * 健康指标记录
 *
 */
public class ZhiBiaoActivity extends BasicFragmentActivity implements View.OnClickListener{

    private HeaderView headerView;
    /**
     * Row containers found in initViews; all six, plus the header's back control, share onClick as
     * their listener.
     */
    private LinearLayout zhiBiao01Layout, zhiBiao02Layout, zhiBiao03Layout, zhiBiao04Layout, zhiBiao05Layout, zhiBiao06Layout;

    @Override
    protected void initPresenter() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhi_biao;
    }

    @Override
    protected void initViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        // INVISIBLE hides the right button but keeps its space in the header.
        headerView.rightBtnLayout.setVisibility(View.INVISIBLE);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        headerView.titleView.setText("健康指标记录");

        zhiBiao01Layout = (LinearLayout) findViewById(R.id.zhi_biao_01);
        zhiBiao02Layout = (LinearLayout) findViewById(R.id.zhi_biao_02);
        zhiBiao03Layout = (LinearLayout) findViewById(R.id.zhi_biao_03);
        zhiBiao04Layout = (LinearLayout) findViewById(R.id.zhi_biao_04);
        zhiBiao05Layout = (LinearLayout) findViewById(R.id.zhi_biao_05);
        zhiBiao06Layout = (LinearLayout) findViewById(R.id.zhi_biao_06);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        zhiBiao01Layout.setOnClickListener(this);
        zhiBiao02Layout.setOnClickListener(this);
        zhiBiao03Layout.setOnClickListener(this);
        zhiBiao04Layout.setOnClickListener(this);
        zhiBiao05Layout.setOnClickListener(this);
        zhiBiao06Layout.setOnClickListener(this);

        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A blank Intent is built on every click; only the row cases give it a target class before
        // starting it.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Matches the back control's id, so tapping it finishes this activity.
            case R.id.backLayout:
                finish();
                break;
            case R.id.zhi_biao_01:
                intent.setClass(ZhiBiaoActivity.this, XyCeLiangActivity.class);
                startActivity(intent);
                break;
            case R.id.zhi_biao_02:
                intent.setClass(ZhiBiaoActivity.this, XtCeLiangActivity.class);
                startActivity(intent);
                break;
            case R.id.zhi_biao_03:
                intent.setClass(ZhiBiaoActivity.this, TjCeLiangActivity.class);
                startActivity(intent);
                break;
            case R.id.zhi_biao_04:
                intent.setClass(ZhiBiaoActivity.this, TzCeLiangActivity.class);
                startActivity(intent);
                break;
            // Any other id, including zhi_biao_05 and zhi_biao_06, lands here and the click does
            // nothing.
            default:
                break;
        }
    }
}
