package com.obnoro.kangxi.business.data.record;

import com.obnoro.kangxi.business.model.record.medicinal.req.SaveMyDialMedicinalRecordReqBody;
import com.obnoro.kangxi.business.model.record.req.BioReq;
import com.obnoro.kangxi.business.model.record.req.ChooseReq;

import java.util.List;

/**
 * 档案/记录仓储接口
 */
public interface RecordRepository {

    /**
     * 加载生活数据问卷
     */
    void loadLiveQuestionnaire();

    /**
     * 根据类型加载历史记录
     *
     * @param field           记录类型
     * @param startDate       开始时间
     * @param endDate         截止时间
     * @param currentPage     当前页
     */
    void loadFieldRecords(String field, String startDate, String endDate, int currentPage);

    /**
     * 加载默认药品
     */
    void loadDefaults();

    /**
     * 加载待执行服药计划
     */
    void loadPending();

    /**
     * 加载每日服药次数选项
     */
    void loadMedicinalTimes();

    /**
     * 加载饭前饭后选项
     */
    void loadMedicinalMeals();

    /**
     * 加载当日生化数据
     */
    void loadBio();

    /**
     * 加载服药计划详情
     *
     * @param id 服药计划id
     */
    void loadMedicinalScheme(final int id);

    /**
     * 删除服药计划
     *
     * @param id     服药计划id
     * @param status 标记状态
     */
    void deleteMedicinalScheme(final int id, int status);

    /**
     * 记录服药
     *
     * @param record 记录数据
     */
    void saveMedicinalRecord(SaveMyDialMedicinalRecordReqBody record);

    /**
     * 记录生化
     *
     * @param req 记录数据
     */
    void saveBioRecord(BioReq req);

    /**
     * 加载历史服药数据
     *
     * @param startDate   开始时间
     * @param endDate     截止时间
     * @param currentPage 当前页
     */
    void loadHistory(String startDate, String endDate, int currentPage);

    /**
     * 加载历史生理数据
     *
     * @param field       数据类型
     * @param startDate   开始日期
     * @param endDate     截止日期
     * @param currentPage 当前页
     */
    void loadFieldHistory(String field, String startDate, String endDate, int currentPage);

    /**
     * 保存选择记录
     *
     * @param req 选择记录
     */
    void saveChooseRecords(List<ChooseReq> req);
}
