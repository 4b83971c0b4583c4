/*
 * Shows the service agreement screen. findViews looks up the header and sets its title and back
 * icon. bindListeners then makes the back area call this activity's onClick, which closes the
 * screen. The header must be found before the listeners are bound, because bindListeners
 * dereferences it.
 */
package com.obnoro.kangxi.business.ui.serviceAgreement;

import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

public class ServiceAgreementActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_servive_agreement;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.kanxi_service_agreement);
        headerView.backImage.setImageResource(R.mipmap.back);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            // Any other view id is ignored.
            case R.id.backLayout:
                finish();
                break;
        }
    }
}
