/*
 * Shows a friend's health summary and physiological index records in a RecyclerView. findViews
 * reads a String array from the "uid" extra, using index 0 as the id passed to the presenter and
 * index 1 as the displayed name, and builds the adapter. initData then asks the
 * FriendHealthBankContract presenter for both data sets. Results arrive in handleCommonMessage,
 * which hands them to the adapter and sets one flag per data set, so onNetworkConnected
 * re-requests only what has not yet arrived. Pull-to-refresh reloads just the records list.
 */
package com.obnoro.kangxi.business.ui.friend;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.presenter.FriendHealthBankContract;
import com.obnoro.kangxi.business.ui.adapter.friend.FriendHealthBankAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.List;

/**
 * FriendHealthBankActivity:
 * Description: 亲友健康存储列表主界面
 */
public class FriendHealthBankActivity extends BasicActivity {
    private HeaderView headerView; //标题栏
    private FriendHealthBankContract presenter;
    private RecyclerView recyclerView;
    private FriendHealthBankAdapter adapter;

    private TextView friendNameText;
    private String friendInfo[];

    private SwipeRefreshLayout swipeRefresh; //下拉刷新布局

    protected String tag = FriendHealthBankActivity.class.getSimpleName();

    /**
     * Each flag is set only by its matching success message and is never reset, so once a set has
     * loaded, a reconnect will not reload it.
     */
    boolean healthLoaded = false;
    boolean listLoaded = false;
    /**
     * True only when the intent array exists and its index 1 was non-null; every presenter request
     * in this class is gated on it.
     */
    boolean hasFriendData = false;

    @Override
    protected void initData() {
        if(hasFriendData) {
            presenter.loadHealthInfo(friendInfo[0]);
            presenter.loadPhysiologicalIndexRecords(friendInfo[0]);
        }
    }

    @Override
    protected void handleCommonMessage(Message message) {
        super.handleCommonMessage(message);
        // Any reply ends the refresh spinner and the loading view, even the 110001016 case that
        // does nothing else.
        if(swipeRefresh!=null)
            swipeRefresh.setRefreshing(false);
        hideLoading();
        switch (message.what) {

            case 110001015:
                HealthInfo healthInfo = (HealthInfo)message.obj;
                adapter.setHealthInfo(healthInfo);
                healthLoaded = true;
                break;
            case 110001016:
                break;
            case 110001009:
                // The untyped List goes straight to the adapter as the index records.
                List list = (List)message.obj;
                adapter.setIndexRecords(list);
                listLoaded = true;
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_healthbank;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.heade_view);
        headerView.titleView.setText("");
        headerView.backImage.setImageResource(R.mipmap.back);
        friendNameText = (TextView)findViewById(R.id.activity_friend_healthbank_friendname);
        friendInfo = getIntent().getStringArrayExtra("uid");
        if(friendInfo!=null) {
            // Null entries become empty strings, so index 0 can always be passed to the presenter.
            // A missing name leaves hasFriendData false even when the id is present.
            if(friendInfo[0]==null)
                friendInfo[0] = new String("");
            if(friendInfo[1]==null)
                friendInfo[1] = new String("");
            else {
                hasFriendData = true;
                // An empty name leaves the text view as the layout defines it.
                if (friendInfo[1].length() > 0)
                    friendNameText.setText(friendInfo[1]);
            }
        }

        if(!hasFriendData){
            // The screen stays open after this toast, but no data is ever requested.
            showToast(R.string.fail_show_friend_data,Toast.LENGTH_LONG,null);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_widget);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载数据
                if(hasFriendData)
                    presenter.loadPhysiologicalIndexRecords(friendInfo[0]);
            }
        });
        // The adapter receives presenter and friendInfo as they are at this point, so
        // initPresenter must already have run for the presenter to be non-null. friendInfo may
        // still be null when the extra was missing.
        adapter = new FriendHealthBankAdapter(this, presenter, new FriendHealthBankAdapter.Callback() {

        }, friendInfo);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // healthLoaded guards the loadHealthInfo call, and listLoaded guards loadPhysiologicalIndexRecords,
        // matching the two calls made in initData.
        if(!healthLoaded && hasFriendData){
            presenter.loadHealthInfo(friendInfo[0]);
        }
        if(!listLoaded && hasFriendData){
            presenter.loadPhysiologicalIndexRecords(friendInfo[0]);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = getService(FriendHealthBankContract.class);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
