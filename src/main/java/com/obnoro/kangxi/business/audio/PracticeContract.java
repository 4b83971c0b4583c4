package com.obnoro.kangxi.business.audio;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.JoinBody;
import com.obnoro.kangxi.business.model.courses.practice.req.PracticeReqBody;

/**
 * 练习的事件回调
 *
 */
public interface PracticeContract  {
	/**
	 * 获得练习的说明
	 * @param practiceId
	 */
	void loadIntroduction(int practiceId);
    /**
	 * 保存评价
	 * @param body
	 */
    void savePracticeRecord(UserPracticeRecordRegBody body);
	/**
	 * 提交BORG信息
	 * @param body
	 */
	void submitBorgScale(BorgReqBody body, boolean notifySuccess);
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
	/**
	 * 加载练习详情
	 * @param practiceId
	 */
	void loadPracticeDetail(int practiceId);

}
