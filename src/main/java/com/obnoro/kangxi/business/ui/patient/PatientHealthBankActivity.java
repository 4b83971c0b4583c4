/*
 * Shows a friend patient's health bank: a header with a back button, the patient's name, and a
 * refreshable list that a PatientHealthBankAdapter fills. The intent extra "uid" is read as a
 * string array. Its first element is the id used for loading and its second is the displayed name.
 * Loads go through HealthBankDataManager, and the replies arrive in handleCommonMessage, which
 * hands them to the adapter. Flags record which replies have arrived, so onNetworkConnected
 * repeats only the missing loads.
 */
package com.obnoro.kangxi.business.ui.patient;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.patient.HealthBankDataManager;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.ui.adapter.patient.PatientHealthBankAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.util.List;

public class PatientHealthBankActivity extends BasicActivity {
    private HealthBankDataManager healthBankDataManager;
    private RecyclerView recyclerView;
    private PatientHealthBankAdapter adapter;
    private HeaderView headerView;
    private TextView nameText;
    private SwipeRefreshLayout refreshLayout;
    private String[] friendInfo;

    protected String tag = PatientHealthBankActivity.class.getSimpleName();
    /**
     * Set once health info has been given to the adapter; after that, onNetworkConnected no longer
     * requests it.
     */
    boolean hasHealthInfo = false;
    boolean listLoaded = false;
    /**
     * Set in findViews only when the array exists and its second element is non-null; every load
     * call checks it, so while it is false nothing is requested.
     */
    boolean hasPatientId = false;
    @Override
    protected void initData() {
        if (hasPatientId) {
            healthBankDataManager.loadHealthInfo(friendInfo[0]);
            healthBankDataManager.loadIndexRecords(friendInfo[0]);
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);

        // Every reply stops the swipe refresh and the loading indicator before its kind is
        // checked, including codes that no case below matches.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoading();
        switch (msg.what) {
            case 160001015:// 获取病友的健康咨询
                HealthInfo healthInfo = (HealthInfo) msg.obj;
                adapter.setHealthInfo(healthInfo);
                hasHealthInfo = true;
                break;
                case 160001009:// 获取病友的指标列表
                 // Raw List cast; the element type is whatever the data manager posts for this
                 // code.
                 List indexRecordList = (List) msg.obj;
                adapter.setIndexRecords(indexRecordList);
                // There is no break here, so control continues into the next case label, whose
                // break then ends the switch.
                listLoaded = true;
            case 160001016:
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
        return R.layout.activity_patient_healthbank;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.heade_view);
        headerView.titleView.setText("");
        headerView.backImage.setImageResource(R.mipmap.back);

        nameText = (TextView)findViewById(R.id.activity_patient_healthbank_patientname);

        // This is null when no such extra was sent; a non-null array needs at least two elements
        // because the checks below read index 0 and 1.
        friendInfo = getIntent().getStringArrayExtra("uid");

        if (friendInfo != null) {
            // Null elements become empty strings so later load calls and the name check never
            // receive null.
            if (friendInfo[0] == null)
                friendInfo[0] = new String("");

            if (friendInfo[1] == null)
                friendInfo[1] = new String("");
            else {
                hasPatientId = true;
                if (friendInfo[1].length() > 0)
                    nameText.setText(friendInfo[1]);
            }
        }
        // Warns the user when no patient was identified; the screen still builds, but its list
        // stays without loaded data.
        if (!hasPatientId) {
            showToast(R.string.fail_show_friend_data, 1, null);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // 定义线性的 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the index records, not the health info.
                if (hasPatientId)
                    healthBankDataManager.loadIndexRecords(friendInfo[0]);
            }
        });

        // The adapter receives the data manager and the friend array, so initPresenter must have
        // run first for a usable manager to be passed; the callback is an empty implementation.
        adapter = new PatientHealthBankAdapter(this, healthBankDataManager, new PatientHealthBankAdapter.HealthBankCallback() {
        }, friendInfo);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Requests again only what has not yet produced a reply, and only when a patient id is
        // known.
        if(!hasHealthInfo && hasPatientId)
            healthBankDataManager.loadHealthInfo(friendInfo[0]);
        if (!listLoaded && hasPatientId)
            healthBankDataManager.loadIndexRecords(friendInfo[0]);

    }

    @Override
    protected void initPresenter() {
        healthBankDataManager = super.getService(HealthBankDataManager.class);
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
