package com.obnoro.kangxi.business.audio;

import com.obnoro.kangxi.business.criteria.DayLogCriteria;
import com.obnoro.kangxi.business.model.courses.addition.download.ActionAndVoiceDownload;
import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.DayLogData;
import com.obnoro.kangxi.business.model.courses.practice.DayLogForDbBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.EvaluationReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.NormalPrescriptionReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.SearchMovementLogOfMonth;
import com.obnoro.kangxi.business.model.courses.practice.sportnote.req.MonthReqBody;

import java.util.List;

/**
 * 练习的事件回调
 *
 */
public interface PracticeLogContract  {
	/**
	 * 加载月运动统计
	 * @param body
	 */
	void loadMonthStatistics(MonthReqBody body);
	/**
	 * 加载计划详情
	 * @param planId
	 */
	void loadPlanDetail(int planId);

    /**
	 * 查询月运动日志
	 * @param body
	 */
    void searchMonthMovementLog(MonthReqBody body);

	/**
	 * 获取处方练习数据
	 * @param body
	 */
	void loadPrescriptionPractice(PracticeReqBody body);

	/**
	 * 用待更新的数据刷新本地的月份索引
	 * @param yearMonth
	 */
	void refreshMonthIndex(String yearMonth);

	/**
	 * 下载动作和语音数据
	 * @param scheduleId
	 */
	void loadActionAndVoice(int scheduleId);
	/**
	 * 见界面显示的类型是练习还是Borg或是处方
	 * @param criteria
	 */
	void queryDayLogs(DayLogCriteria criteria, PracticePresenter2.ResultCallback callback);
	/**
	 * 提交计划处方的评价
	 * @param req
	 */
    void submitPlanEvaluation(PrescriptionRecordRegBody req);
	/**
	 * 保存处方
	 * @param body
	 */
	void savePrescriptionRecord(PrescriptionRecordRegBody body);
	/**
	 * 提交通用处方的评价
	 * @param body
	 */
	void submitGeneralEvaluation(PrescriptionRecordRegBody body);
	/**
	 * 保存练习
	 * @param key
	 */
	void searchScheduleMovementLogs(String key);
	/**
	 * 保存处方评价
	 * @param req
	 */
    void submitNormalPrescription(NormalPrescriptionReqBody req);
	/**
	 * 保存练习信息
	 * @param body
	 */
	void saveRecord(UserPracticeRecordRegBody body);
	/**
	 * 提交用户练习记录
	 * @param record
	 */
	void submitUserRecord(UserPracticeRecordRegBody record);
	/**
	 * 加载课程介绍
	 * @param courseId
	 */
	void loadIntroduction(int courseId);
	/**
	 * 通知处方相关界面重新加载
	 */
	void notifyPrescriptionChanged();
	/**
	 * 加载评价信息
	 * @param ucourseId
	 * @param scheduleId
	 */
	void deleteCachedEvaluation(int ucourseId, int scheduleId);
	/**
	 * 更新月索引, 返回要查询的ID
	 * @param monthFullname
	 * @param logs
	 */
	String updateMonthIndex(String monthFullname, List<SearchMovementLogOfMonth> logs);
	/**
	 * 删除处方信息数据
	 * @param ucourseId
	 * @param scheduleId
	 */
	void markEvaluationUploaded(int ucourseId, int scheduleId);

	/**
	 * Takes a plan arrange id, a scheme id and a reply kind, unlike markEvaluationUploaded which takes a
	 * course id and a schedule id.
	 */
	void loadPlanPractice(int planArrangeId, int schemeId, int replyKind);
	/**
	 * 返回月指定天数
	 * @param yearMonth
	 * @return
	 */
	List<List<DayLogData>> loadDayLogs(String yearMonth);
	/**
	 * 记录加载记录
	 * @param ucourseId
	 * @return
	 */
	int deleteBorgEvaluations(int ucourseId);
	/**
	 * 获取缓存信息评价信息
	 * @return
	 */
	List<CacheEvaluationReq> loadCachedEvaluations();
	/**
	 * 根據dayId保存数据
	 * @param cache
	 */
	void cacheEvaluation(CacheEvaluationReq cache);
	/**
	 * 保存Borg评价
	 * @param body
	 * @param notifySuccess [isBorg]
	 */
	void submitBorgRating(BorgReqBody body, boolean notifySuccess);
    /**
	 * 保存评价结果
	 * @param req
	 */
	void submitEvaluation(EvaluationReqBody req);

	/**
	 * 保存练习
	 * @param body
	 */
	void saveDayLog(DayLogForDbBody body);
	/**
	 * 同步完成
	 * @param scheduleId
	 */
	void loadScheduleActions(int scheduleId);
	/**
	 * 获得指定的Idtype
	 * @param scheduleId
	 */
	ActionAndVoiceDownload getActionDownload(int scheduleId);
	/**
	 * 加入某个练习
	 * @param body
	 */
	void joinPractice(JoinBody body);
	/**
	 * 获取练习数据
	 * @param body
	 */
	void loadPractice(PracticeReqBody body);

}
