/*
 * Declares the health operations a presenter offers: practice lists and records, physiological
 * records and statistics, examination and body-composition reports, and report image upload. Every
 * method returns void, so HealthPresenter reports each result later by dispatching a numbered
 * message instead of returning it.
 */
package com.obnoro.kangxi.business.api;

import com.obnoro.kangxi.business.criteria.HealthCriteria;
import com.obnoro.kangxi.business.model.healthBank.report.AddMyPhysicalExaminationReportReqBody;
import com.obnoro.kangxi.business.model.healthBank.req.AddMyTodayPhysiologicalRecordReq;
import com.obnoro.kangxi.business.model.healthBank.req.SavePhysiologicalDataInfo;
import com.obnoro.kangxi.business.model.healthBank.req.TongJiReq;

public interface HealthContract {

    void leavePractice(int ucourseId, int id, String type);

    void loadMyPractices(HealthCriteria criteria);

    void addExaminationReport(AddMyPhysicalExaminationReportReqBody req);

    /**
     * position is not sent to the server; HealthPresenter only echoes it back as the message
     * payload.
     */
    void addTodayRecord(AddMyTodayPhysiologicalRecordReq req,int position);

    void savePhysiologicalData(SavePhysiologicalDataInfo info);

    /**
     * A type of 0 and any other value report under different message ids.
     */
    void queryStatistics(TongJiReq req,int type);

    void loadTodayPhysioRecord(String name);

    void loadSummary();

    void loadPracticeRecords(HealthCriteria criteria);

    void uploadReportImage(String path);

    void loadAllPhysiologicalRecords();

    void loadExaminationReports();

    void loadBodyCompositionReports();

    void loadHealthOverview();

}
