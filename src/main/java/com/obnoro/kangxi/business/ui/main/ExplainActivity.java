/*
 * Shows a fixed explanation screen: it inflates activity_explain, looks up a header and four text
 * views, fills two of them with fixed text, and closes itself when the header's back area is
 * tapped. initData and bindListeners use headerView and the text views with no null check, so
 * findViews has to run before either of them.
 */
package com.obnoro.kangxi.business.ui.main;

import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

public class ExplainActivity extends BasicActivity implements View.OnClickListener {
    private HeaderView headerView;//标题
    private TextView nowLevelTv;//本阶段设12个等级
    private TextView startTimeTv;
    private TextView promoteLevelTv;//进阶等级
    private TextView diffLevelTv;
    @Override
    protected void initData() {
        // The title and back icon are set here rather than in the layout, so this screen's shared
        // HeaderView shows this screen's own title and icon.
        headerView.titleView.setText(R.string.title_record);
        headerView.backImage.setImageResource(R.mipmap.back);
        // Html.fromHtml turns the font tags into coloured spans, so the one TextView reads
        // 本阶段设12个等级 with only 12个 in orange (#ffa63e) and the words around it in grey (#666666).
        nowLevelTv.setText(Html.fromHtml("<font color='#666666'>"+"本阶段设"+"</font>"+
                "<font color='#ffa63e'>"+"12个"+"</font>"+"<font color='#666666'>"+"等级"+"</font>"));
        // Same pattern as above: 进阶 and 等级 in grey around LV1 in orange.
        promoteLevelTv.setText(Html.fromHtml("<font color='#666666'>"+"进阶"+"</font>"+
                "<font color='#ffa63e'>"+"LV1"+"</font>"+"<font color='#666666'>"+"等级"+"</font>"));
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//返回
                // Only the back area has a listener; finish closes this activity and sets no
                // result.
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_explain;
    }

    @Override
    protected void findViews() {
        headerView= (HeaderView) findViewById(R.id.header_view);
        nowLevelTv= (TextView) findViewById(R.id.now_level_tv);
        startTimeTv= (TextView) findViewById(R.id.start_time_tv);
        promoteLevelTv= (TextView) findViewById(R.id.promote_level_tv);
        diffLevelTv= (TextView) findViewById(R.id.diff_level_tv);
    }


    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

}
