package com.obnoro.kangxi.business.model.courses.practice;

import com.obnoro.kangxi.business.model.courses.practice.req.BorgReqBody;
import com.obnoro.kangxi.business.model.courses.practice.req.EvaluationReqBody;

/**
 * Cached request that holds either a Borg body or an evaluation body, chosen by isBorg.
 */
public class CacheBorgEvaluationReq {
	private BorgReqBody borgReqBody;
	private EvaluationReqBody evaluationReqBody;
	private int id;//主键ID
	//私有变量
	private int isBorg;//0: 动作，1:borg, 2:评级
	private int isPractice;//标识是不是循环:0-不是，1-是
	/**
	 * -1 marks "not set". Zero cannot serve for that, because it is also the int default after
	 * deserialization.
	 */
	private int courseId = -1;
	private int actionId = -1;
	/**
	 * @return the actionId
	 */
	public int getActionId() {
		return actionId;
	}
	
	/**
	 * @return the borgReqBody
	 */
	public BorgReqBody getBorgReqBody() {
		return borgReqBody;
	}
	
	/**
	 * @return the courseId
	 */
	public int getCourseId() {
		return courseId;
	}
	
	/**
	 * @return the evaluationReqBody
	 */
	public EvaluationReqBody getEvaluationReqBody() {
		return evaluationReqBody;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * @return the isBorg
	 */
	public int getIsBorg() {
		return isBorg;
	}
	
	/**
	 * @return the isPractice
	 */
	public int getIsPractice() {
		return isPractice;
	}
	
	/**
	 * @param actionId the actionId to set
	 */
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	
	/**
	 * @param borgReqBody the borgReqBody to set
	 */
	public void setBorgReqBody(BorgReqBody borgReqBody) {
		this.borgReqBody = borgReqBody;
	}
	
	/**
	 * @param courseId the courseId to set
	 */
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	
	/**
	 * @param evaluationReqBody the evaluationReqBody to set
	 */
	public void setEvaluationReqBody(EvaluationReqBody evaluationReqBody) {
		this.evaluationReqBody = evaluationReqBody;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * @param isBorg the isBorg to set
	 */
	public void setIsBorg(int isBorg) {
		this.isBorg = isBorg;
	}
	
	/**
	 * @param isPractice the isPractice to set
	 */
	public void setIsPractice(int isPractice) {
		this.isPractice = isPractice;
	}
}
