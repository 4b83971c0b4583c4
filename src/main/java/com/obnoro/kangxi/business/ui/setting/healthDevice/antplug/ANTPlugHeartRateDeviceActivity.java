/*
 * Screen for the ANT plug heart rate device setting: it supplies its layout, sets the header's
 * title and back icon, and closes when the header's back area is tapped. The data and presenter
 * hooks do nothing, and async messages pass to the base handler unchanged.
 */
package com.obnoro.kangxi.business.ui.setting.healthDevice.antplug;

import android.os.Message;
import android.view.View;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

public class ANTPlugHeartRateDeviceActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Null until findViews assigns it, so it must not be used earlier.
     */
    private HeaderView headerView;//  标题导航view


    ////////////////////////////////////////////////////////////////////////////////
    //
    //      初始化
    //


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ant_plug_heart_rate_device;
    }


    @Override
    protected void findViews() {
        // The cast assumes the view with id headView is a HeaderView.
        headerView = (HeaderView) this.findViewById(R.id.headView);
        headerView.titleView.setText(R.string.heart_rate_ant_plug_device);
        headerView.backImage.setImageResource(R.mipmap.back);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void bindListeners() {
        // The activity itself listens, and onClick tells sources apart by view id.
        headerView.backLayout.setOnClickListener(this);
    }


    //
    //      初始化
    //
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
    //
    //      事件监听
    //


    @Override
    public void onClick(View v) {
        // Only backLayout is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
        }
    }


    //
    //      事件监听
    //
    ////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////
    //
    //      异步结果处理
    //


    @Override
    protected void handleCommonMessage(Message msg) {
        // No messages are handled here; all are left to the base class.
        super.handleCommonMessage(msg);
    }
}
