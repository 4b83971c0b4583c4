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
	void loadCourse(int courseId);
	/**
	 * 获得已经下载的课程信息
	 * @param courseId
	 * @param maxLength
	 */
	void loadCourseProgress(int courseId, int maxLength);
	/**
	 * 获得课程列表
	 * @param page
	 */
	void loadCourseList(int categoryId, CourseCriteria page);

	/**
	 * 获得课程动态流
	 * @param categoryId
	 * @param criteria
	 */
	void loadCourseFeed(int categoryId, ScrollPageableCriteria criteria);
	/**
	 * 搜索课程
	 * @param criteria
	 */
	void searchCourses(CourseCriteria criteria);
	/**
	 * 搜索单一课程
	 * @param criteria
	 */
	void searchLectures(LectureCriteria criteria);

    /**
     * 保存个人数据
     * @param data
     */
	void saveBodyData(PersonBodyData data);

	/**
	 * 保存处方
	 * @param info
	 */
    void savePrescription(PrescriptionInfo info);
    /**
	 * 根据condoCode 获取课程列表
	 * @param code
	 */
    void loadCourseByCode(String code);
    /**
	 * 刷新获取可预约课程 和已预约课程
	 * 
	 */
    void refreshCourses();
    /**
     * 保存处方信息
     * @param req
     */
    void submitPrescriptionSchedule(PrescriptionScheduleReq req);
    /**
     * 根据处方Id加载处方详情
     * @param categoryId
     */
    void loadCourseDetail(int categoryId);


	/**
	 * 获得课程列表
	 * @param page
	 */
	void loadCourseCategory(int categoryId, CourseCriteria page);

	/**
	 * 获得已执行的处方
	 * @param categoryId
	 * @param body
	 */
	void loadCourseHistory(int categoryId, ScrollPageableCriteria body);

	/**
	 * The following methods carry no doc comments; their meaning rests on the implementing
	 * presenter, registered under this interface as CoursesPresenter.
	 */
	void countCourses(CourseCriteria criteria);

	void loadCourseByName(String condoName);

	/**
	 * Keyed by a user prescription id, unlike the category id taken by most other methods here.
	 */
	void loadCourseSummary(int userPrescriptionId);

	/**
	 * Takes a user prescription id plus criteria to narrow the programs returned.
	 */
	void loadCoursePrograms(int userPrescriptionId, CourseCriteria condition);

	void loadCourseSchedule(int userPrescriptionId);

	/**
	 * Ranking, filter and options all take a category id with criteria; keep the same id kind
	 * across them.
	 */
	void loadCourseRanking(int categoryId, CourseCriteria data);

	/**
	 * Takes only a category id; no paging criteria are passed.
	 */
	void loadCourseReviews(int categoryId);

	void loadCourseFilter(int categoryId, CourseCriteria data);

	void loadCourseOptions(int categoryId, CourseCriteria data);
}
