/*
 * Hosts three message tabs (all, read, unread) in a ViewPager and routes data between them and the
 * AppMessageView service. Tabs send page requests through pageListener, and the service is asked
 * with the query type each tab put in its parameters. Replies come back through handleMessage and
 * go to one tab or to all of them. Deletes start from an Otto bus event. Read-detail and delete
 * results are turned into messages that the tabs handle themselves.
 */
package com.obnoro.kangxi.business.ui.myMesage;

import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.model.event.MessageEvent;
import com.obnoro.kangxi.business.model.setting.AppMessageDetailInfo;
import com.obnoro.kangxi.business.model.setting.AppMessageParame;
import com.obnoro.kangxi.business.model.setting.AppMessageResutl;
import com.obnoro.kangxi.business.ui.adapter.medication.SchemePagerAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.myMessageFragment.MessageFragmentAll;
import com.obnoro.kangxi.business.ui.myMessageFragment.MessageFragmentReadNo;
import com.obnoro.kangxi.business.ui.myMessageFragment.MessageFragmentReadYes;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: three tabs (all, read, unread). The tabs ask for their pages through the result
 * listener; the pages come back as 80001007 and go to the tab whose query type they carry.
 */
public class MyMessageActivity extends BasicFragmentActivity {

    private HeaderView headerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Looked up in initPresenter. pageListener and the bus handler use it.
     */
    private AppMessageView messagePresenter;

    private MessageFragmentAll allFragment;
    private MessageFragmentReadYes readFragment;
    private MessageFragmentReadNo unreadFragment;
    // 正在删除的消息id, 删除成功后各页去掉它
    private String deletingId;

    /**
     * Shared by all three tabs, which tell their requests apart only by actionId and the parameter
     * object.
     */
    private BasicFragment.ResultListener pageListener = new BasicFragment.ResultListener() {
        @Override
        public void onResult(int actionId, Object obj) {
            switch (actionId) {
                // 没有更多数据
                case 70001004:
                    showTextToast("没有更多数据", Toast.LENGTH_SHORT, null);
                    break;
                // first and next pages of the three tabs; the query type is set by each tab
                case 70001001:
                case 70001002:
                case 70001003:
                case 70001005:
                case 70001006:
                case 70001007:
                    AppMessageParame param = (AppMessageParame) obj;
                    // The reply, 80001007, carries the same parameters back, so handleMessage can
                    // pick the tab by query type.
                    messagePresenter.loadMessages(param.getQueryType(), param);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void initViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText("我的消息");
        headerView.backImage.setImageResource(R.mipmap.back);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        allFragment = new MessageFragmentAll();
        readFragment = new MessageFragmentReadYes();
        unreadFragment = new MessageFragmentReadNo();
        allFragment.setListener(pageListener);
        readFragment.setListener(pageListener);
        unreadFragment.setListener(pageListener);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(allFragment);
        fragments.add(readFragment);
        fragments.add(unreadFragment);
        List<CharSequence> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("已读");
        titles.add("未读");
        viewPager.setAdapter(new SchemePagerAdapter(getSupportFragmentManager(), fragments, titles));
        // A limit equal to the page count keeps all three tab views alive, so a reply routed to
        // any tab finds its view built.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy before super, so no bus events arrive
        // after destruction.
        BusHolder.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        BusHolder.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * 列表长按菜单的删除(type 2)
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == 2) {
            // Only one id is kept. A second delete before the first reply replaces it, and the
            // success message then removes the newer id.
            deletingId = "" + event.getMessageInfo().getId();
            messagePresenter.deleteMessage(deletingId);
        }
    }

    @Override
    protected void initListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPresenter() {
        messagePresenter = getService(AppMessageView.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 80001007:
                AppMessageResutl result = (AppMessageResutl) msg.obj;
                // A reply without parameters is treated as type 2 and goes to the all tab.
                int queryType = result.getParame() != null ? result.getParame().getQueryType() : 2;
                // 2 全部, 1 已读, 0 未读
                if (queryType == 1) {
                    readFragment.handleMessage(msg);
                } else if (queryType == 0) {
                    unreadFragment.handleMessage(msg);
                } else {
                    allFragment.handleMessage(msg);
                }
                break;
            case 80001008:
                showResToast(R.string.network_error_tip, Toast.LENGTH_SHORT, null);
                break;
            // 打开了一条消息的详情, 它已读: 未读页去掉它, 已读页重新加载
            case 80001021:
                if (msg.obj != null) {
                    int readId = ((AppMessageDetailInfo) msg.obj).getId();
                    // Message.obtain with a null target only builds the message. It is passed
                    // straight to each tab's handleMessage, not posted.
                    unreadFragment.handleMessage(Message.obtain(null, 80001025, readId));
                    readFragment.handleMessage(Message.obtain(null, 80001025, readId));
                }
                break;
            // 删除成功
            case 80001009:
                // Every tab drops the deleted id, whatever tab it was deleted from.
                for (BasicFragment tab : new BasicFragment[]{allFragment, readFragment, unreadFragment}) {
                    tab.handleMessage(Message.obtain(null, 80001023, deletingId));
                }
                break;
        }
    }
}
