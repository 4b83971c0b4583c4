/*
 * Lists the user's examination reports in a RecyclerView and opens an add or edit screen for them.
 * initData starts the load through HealthContract. The result arrives in handleCommonMessage,
 * which either clears the list or stores the prescriptions and a field-keyed map of health-history
 * structures, then hands both, plus a unit map, to the adapter. Add and edit pass their data to
 * MyMedicalExaminationReportChangeActivity through StorageManager storage rather than the Intent,
 * and a RESULT_OK from that screen triggers a reload.
 */
package com.obnoro.kangxi.business.ui.healthBank.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.model.healthBank.report.ExaminationReportInfo;
import com.obnoro.kangxi.business.model.healthBank.report.PrescriptionInfos;
import com.obnoro.kangxi.business.model.healthBank.report.UserHealthHistoryStructureList;
import com.obnoro.kangxi.business.ui.adapter.healthBank.report.ExaminationReportAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyMedicalExaminationReportActivity extends BasicActivity implements View.OnClickListener {

    //异常指数名称以及单位
    private final HashMap<String, String> unitMap = new HashMap<>();
    //数据请求成功后的结果集
    private List<PrescriptionInfos> prescriptions;
    /**
     * Keyed by each structure's field in arrival order; a later entry with the same field replaces
     * the earlier one.
     */
    private LinkedHashMap<String, UserHealthHistoryStructureList> structureMap;

    private HealthContract presenter;

    /**
     * The two request codes tell add results from edit results, and both lead to the same reload.
     */
    private final int addRequestCode = 200;
    private final int editRequestCode = 210;
    private RecyclerView reportList;
    private ExaminationReportAdapter adapter;
    private HeaderView headerView;
    LinearLayout editLayout;

    /**
     * Replaces the stored prescriptions and rebuilds the structure map before the adapter is given
     * both.
     */
    private void showReport(ExaminationReportInfo reportInfo) {
        if (prescriptions != null) {
            prescriptions = null;
        }
        prescriptions = reportInfo.getPrescriptionInfos();
        fillHealthHistory(reportInfo);
        adapter.setData(prescriptions, structureMap, unitMap);
    }

    private void fillHealthHistory(ExaminationReportInfo reportInfo) {
        // The map is reused and cleared rather than replaced. A null history list leaves it empty,
        // which then blocks the add button.
        if (structureMap == null) {
            structureMap = new LinkedHashMap<>();
        } else {
            structureMap.clear();
        }
        if (reportInfo.getUserHealthHistoryStructureList() == null) return;
        for (UserHealthHistoryStructureList list : reportInfo.getUserHealthHistoryStructureList()) {
            this.structureMap.put(list.getField(), list);
        }
    }

    @Override
    protected void initData() {
        // 列表网络请求
        LinearLayoutManager manager = new LinearLayoutManager(this);
        reportList.setLayoutManager(manager);
        reportList.setHasFixedSize(true);
        adapter = new ExaminationReportAdapter(this);
        adapter.setListener(new ExaminationReportAdapter.ScrollRequestListener() {
            @Override
            public void onScrollRequested(int position) {
                reportList.scrollToPosition(position);
            }
        });
        reportList.setAdapter(adapter);

        // The loading indicator is shown before the request and hidden in handleCommonMessage.
        showLoading();
        presenter.loadExaminationReports();

        // Field names mapped to display units; both the adapter and the change screen receive this
        // map.
        unitMap.put("gi", "mmol/L");
        unitMap.put("tc", "mmol/L");
        unitMap.put("triglyceride", "mmol");
        unitMap.put("gi_after_meal", "mmol");
        unitMap.put("hba1c", "%");
        unitMap.put("ldl_c", "mmol");
        unitMap.put("hdl_c", "mmol");
        unitMap.put("weight", "kg");
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // Loading is hidden for every message, including ones the switch does not handle.
        hideLoading();
        switch (msg.what) {
            //获取健康数据
            case 60001024:
                ExaminationReportInfo reportInfo = (ExaminationReportInfo) msg.obj;
                // With no reports the edit button is hidden and the adapter gets an empty list
                // together with the structure map as it was before this response, which is null on
                // a first load. Only after that is the map refilled, so the add button still
                // works.
                if (reportInfo == null || reportInfo.getPrescriptionInfos() == null || reportInfo.getPrescriptionInfos().size() == 0) {
                    showToast(R.string.examination_empty, Toast.LENGTH_LONG, null);
                    editLayout.setVisibility(View.GONE);
                    prescriptions = new ArrayList<>();
                    adapter.setData(prescriptions, structureMap, unitMap);

                    if (reportInfo != null && reportInfo.getUserHealthHistoryStructureList() != null && reportInfo.getUserHealthHistoryStructureList().size() > 0) {
                        fillHealthHistory(reportInfo);
                    }
                } else {
                    editLayout.setVisibility(View.VISIBLE);
                    showReport(reportInfo);
                }
                break;
        }
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_examination_report;
    }

    @Override
    protected void findViews() {
        this.headerView = (HeaderView) findViewById(R.id.header_view);
        this.reportList = (RecyclerView) findViewById(R.id.rv_report);
        LinearLayout addView = (LinearLayout) findViewById(R.id.ly_add);
        addView.setOnClickListener(this);

        editLayout = (LinearLayout) findViewById(R.id.ly_edit);
        editLayout.setOnClickListener(this);
        this.headerView.titleView.setText(R.string.examination_title);
        this.headerView.backImage.setImageResource(R.mipmap.back);
        this.headerView.backLayout.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(HealthContract.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case addRequestCode:
            case editRequestCode:
                // Only a RESULT_OK from the change screen reloads; any other result leaves the
                // list as it is.
                if (resultCode == Activity.RESULT_OK) {
                    showLoading();
                    // The adapter's keepCurrentPosition is called before the reload is requested.
                    adapter.keepCurrentPosition();
                    presenter.loadExaminationReports();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.backLayout) {
            finish();
        } else if (i == R.id.ly_add) {
            // Add does nothing until a load has delivered at least one health-history field to
            // describe the form.
            if (structureMap == null) return;
            if (structureMap.size() == 0) return;

            StorageManager.getInstance().getStorage().put("intent_examination_dict", structureMap);
            StorageManager.getInstance().getStorage().put("intent_examination_unit", unitMap);
            // The flag is true for add and false for edit, which is how the shared change screen
            // is told which mode to open in.
            StorageManager.getInstance().getStorage().put("open_examination_type", true);

            Intent addExamination = new Intent(this, MyMedicalExaminationReportChangeActivity.class);
            startActivityForResult(addExamination, addRequestCode);
        } else if (i == R.id.ly_edit) {
            // Edit needs at least one report and passes the one at the adapter's current index.
            if (prescriptions == null) return;
            if (prescriptions.size() == 0) return;

            StorageManager.getInstance().getStorage().put("intent_examination_data", prescriptions.get(adapter.getCurrentIndex()));
            StorageManager.getInstance().getStorage().put("intent_examination_dict", structureMap);
            StorageManager.getInstance().getStorage().put("intent_examination_unit", unitMap);
            StorageManager.getInstance().getStorage().put("open_examination_type", false);

            Intent editExamination = new Intent(this, MyMedicalExaminationReportChangeActivity.class);
            startActivityForResult(editExamination, editRequestCode);
        }
    }

}
