package com.obnoro.kangxi.business.audio;

import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.criteria.ScrollPageableCriteria;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.model.prescription.req.PrescriptionScheduleReq;
import com.obnoro.kangxi.business.model.question.PersonBodyData;

/**
 * 课程的事件回调
 * 
 * 
 */
public interface CourseContract {
	/**
	 * 获得某个的详细信息
	 * 
	 * @param courseId
	 */
	void loadLectureDetail(int courseId);
	/**
	 * 获得已经下载的课程信息
	 * @param prescriptionPlanId
	 * @param scheduleId
	 */
	void loadPlanSchemes(int prescriptionPlanId, int scheduleId);
	/**
	 * 获得课程列表
	 * @param criteria
	 */
	void loadCourseList(int actionId, CourseCriteria criteria);

	/**
	 * 获得课程动态流
	 * @param actionId
	 * @param criteria
	 */
	void loadPrescriptionList(int actionId, ScrollPageableCriteria criteria);
	/**
	 * 获得推荐课堂
	 * @param criteria
	 */
	void loadRecommendedLectures(CourseCriteria criteria);
	/**
	 * 赞或收藏单一课程
	 * @param criteria
	 */
	void operateLecture(LectureCriteria criteria);

    /**
     * 保存个人数据
     * @param data
     */
	void saveBodyData(PersonBodyData data);

	/**
	 * 开启处方
	 * @param info
	 */
    void openPrescription(PrescriptionInfo info);
    /**
	 * 根据condoCode 获取课程列表
	 * @param code
	 */
    void loadDiseaseLectures(String code);
    /**
	 * 获得全部课堂TAB
	 * 
	 */
    void loadAllLectureTabs();
    /**
     * 根据订制数据查询处方安排列表
     * @param req
     */
    void loadPrescriptionSchedules(PrescriptionScheduleReq req);
    /**
     * 根据处方Id加载处方详情
     * @param prescriptionScheduleId
     */
    void loadPrescriptionSchemes(int prescriptionScheduleId);


	/**
	 * 获得课程列表
	 * @param criteria
	 */
	void loadRecommendedCourses(int actionId, CourseCriteria criteria);

	/**
	 * 获得已执行的处方
	 * @param actionId
	 * @param criteria
	 */
	void loadPrescriptionPlans(int actionId, ScrollPageableCriteria criteria);

	/**
	 * The following methods carry no doc comments; their meaning rests on the implementing
	 * presenter, registered under this interface as CoursesPresenter.
	 */
	void loadCollectedLectures(CourseCriteria criteria);

	void deleteCollectedLectures(String values);

	/**
	 * Keyed by a movement type, unlike the action id taken by most other methods here.
	 */
	void loadPlanScheduleModules(int movementType);

	/**
	 * Takes an action id plus criteria to narrow the rehabilitations returned.
	 */
	void loadRehabilitations(int actionId, CourseCriteria criteria);

	void loadLectureTabs(int sourceType);

	/**
	 * Ranking, filter and options all take an action id with criteria; keep the same id kind
	 * across them.
	 */
	void loadRecommendedRehabilitations(int actionId, CourseCriteria criteria);

	/**
	 * Takes only a prescription plan id; no paging criteria are passed.
	 */
	void loadPlanArrangements(int prescriptionPlanId);

	void loadLectures(int actionId, CourseCriteria criteria);

	void loadGeneralPrescriptions(int actionId, CourseCriteria criteria);
}
