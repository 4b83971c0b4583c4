/*
 * Shows one message's detail: the ids from the launching intent go into a request that the
 * AppMessageView service loads, and the reply comes back through handleCommonMessage, which either
 * fills the header title and content text or closes the screen. findViews and initPresenter must
 * have set headerView, contentView and detailPresenter before initData or the message handler uses
 * them.
 */
package com.obnoro.kangxi.business.ui.myMesage;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.model.setting.AppMessageDetailInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageDetailParame;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * 消息详情
 */
public class MyMessageDetialActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Obtained in initPresenter; initData calls it once to start the detail load.
     */
    private AppMessageView detailPresenter;
    private HeaderView headerView;
    private String messageId;
    private TextView contentView;

    private String receiverId;

    /**
     * A null model leaves both views as they were; an empty title shows "-" and empty content
     * shows an empty string.
     */
    private void showMessageDetail(AppMessageDetailInfo model) {
        // 显示详情内容
        if (model != null) {
            String title = model.getTitle();
            if (StringUtils.isEmpty(title)) {
                title = "-";
            }
            headerView.titleView.setText(title);
            String content = model.getContent();
            if (StringUtils.isEmpty(content)) {
                content = "";
            }
            contentView.setText(content);
        }
    }

    private void readIntentExtras() {
        // With no intent both ids stay null, and initData still sends the request with null ids.
        if (getIntent() != null) {
            messageId = getIntent().getStringExtra("id");
            receiverId = getIntent().getStringExtra("receiverid");
        }
    }

    @Override
    protected void initData() {
        readIntentExtras();
        AppMessageDetailParame parame = new AppMessageDetailParame();
        parame.setMessageid(messageId);
        parame.setReceiverid(receiverId);
        detailPresenter.loadMessageDetail(parame);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // The base class sees every message first; codes other than the two below are ignored
        // here.
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 80001021:
                //显示数据
                AppMessageDetailInfo model = (AppMessageDetailInfo) msg.obj;
                showMessageDetail(model);
                break;
            // This code closes the screen without showing anything.
            case 80001022:
                finish();
                break;
        }
    }

    @Override
    protected void bindListeners() {
        //返回监听
        headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_message_detial;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initPresenter() {
        detailPresenter = getService(AppMessageView.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // bindListeners registers only the header's back area, so this is the only id handled.
            case R.id.backLayout:
                finish();
                break;
        }
    }
}
