/*
 * Bundles one day's practice submission for a user course and schedule: an int flag
 * isAllActionMain, plus lists of UserActionBorg records, test records of the same type, and
 * NewUserAction entries. The add methods append to lists created at construction. The same object
 * can be parcelled between Android components, turned into a JSON request body through toBody, or
 * saved and restored as JSON through toSaveString and parseToObj.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.net.BodyProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: UserPracticeRecordRegBody.java
 * @Description: 课程练习记录实体
 * 
 */
public class UserPracticeRecordRegBody implements Parcelable, BodyProvider,Serializable {

	private static final long serialVersionUID = -8152532930010932361L;
	/**
	 * 用户课程id
	 */
	private int ucourseid;
	/**
	 * 日程id
	 */
	private int scheduleid;

	/**
	 * 当天训练动作是否都安照模块的顺序号顺序执行标志
	 */
	private int isAllActionMain;

	/**
	 * 真是BORG记录实体
	 */
	private List<UserActionBorg> userActionBorgs = new ArrayList<UserActionBorg>();

	/**
	 * Test records use the same UserActionBorg type but are parcelled with writeList rather than
	 * writeTypedList, so each element carries its own type marker.
	 */
	private List<UserActionBorg> actionTests = new ArrayList<UserActionBorg>();

	private List<NewUserAction> userActions = new ArrayList<NewUserAction>();

	public UserPracticeRecordRegBody() {

	}

	/**
	 * Reads in the same order writeToParcel writes: three ints, then actionTests, userActions and
	 * userActionBorgs. The two typed lists are rebuilt through each element class's CREATOR.
	 */
	protected UserPracticeRecordRegBody(Parcel in) {
		ucourseid = in.readInt();
		scheduleid = in.readInt();
		isAllActionMain = in.readInt();
		actionTests = new ArrayList<UserActionBorg>();
		in.readList(actionTests, ActionTest.class.getClassLoader());
		userActions = in.createTypedArrayList(NewUserAction.CREATOR);
		userActionBorgs = in.createTypedArrayList(UserActionBorg.CREATOR);

	}

	public static final Creator<UserPracticeRecordRegBody> CREATOR = new Creator<UserPracticeRecordRegBody>() {
		@Override
		public UserPracticeRecordRegBody createFromParcel(Parcel in) {
			return new UserPracticeRecordRegBody(in);
		}

		@Override
		public UserPracticeRecordRegBody[] newArray(int size) {
			return new UserPracticeRecordRegBody[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ucourseid);
		dest.writeInt(scheduleid);
		dest.writeInt(isAllActionMain);
		dest.writeList(actionTests);
		dest.writeTypedList(userActions);
		dest.writeTypedList(userActionBorgs);
	}

	/**
	 * @return the ucourseid
	 */
	public int getUcourseid() {
		return ucourseid;
	}

	/**
	 * @param ucourseid
	 *            the ucourseid to set
	 */
	public void setUcourseid(int ucourseid) {
		this.ucourseid = ucourseid;
	}

	/**
	 * @return the scheduleid
	 */
	public int getScheduleid() {
		return scheduleid;
	}

	/**
	 * @param scheduleid
	 *            the scheduleid to set
	 */
	public void setScheduleid(int scheduleid) {
		this.scheduleid = scheduleid;
	}

	/**
	 * @return the userActionBorgs
	 */
	public List<UserActionBorg> getUserActionBorgs() {
		return userActionBorgs;
	}

	/**
	 * @param userActionBorgs
	 *            the userActionBorgs to set
	 */
	public void setUserActionBorgs(List<UserActionBorg> userActionBorgs) {
		this.userActionBorgs = userActionBorgs;
	}

	/**
	 * @return the actionTests
	 */
	public List<UserActionBorg> getActionTests() {
		return actionTests;
	}

	/**
	 * @param actionTests
	 *            the actionTests to set
	 */
	public void setActionTests(List<UserActionBorg> actionTests) {
		this.actionTests = actionTests;
	}

	/**
	 * 添加突出动作训练记录
	 * 
	 * @param userActionBorg
	 */
	public void addUserActionBorg(UserActionBorg userActionBorg) {
		// Appends to the list set at construction or by setUserActionBorgs; after that setter has
		// been given null, this call throws NullPointerException.
		userActionBorgs.add(userActionBorg);
	}

	/**
	 * 添加测试动作
	 * 
	 * @param actionTest
	 */
	public void addActionTest(UserActionBorg actionTest) {
		actionTests.add(actionTest);
	}

	/**
	 * @return the isAllActionMain
	 */
	public int getIsAllActionMain() {
		return isAllActionMain;
	}

	/**
	 * @param isAllActionMain
	 *            the isAllActionMain to set
	 */
	public void setIsAllActionMain(int isAllActionMain) {
		this.isAllActionMain = isAllActionMain;
	}

	/**
	 * @return the userActions
	 */
	public List<NewUserAction> getUserActions() {
		return userActions;
	}

	/**
	 * @param userActions
	 *            the userActions to set
	 */
	public void setUserActions(List<NewUserAction> userActions) {
		this.userActions = userActions;
	}

	/**
	 * 添加训练记录
	 * 
	 * @param userAction
	 */
	public void addUserAction(NewUserAction userAction) {
		userActions.add(userAction);
	}

	@Override
	public String toBody() {
		// Gson applies the date pattern only to Date values it meets while serializing; CREATOR
		// and serialVersionUID are left out because Gson skips static fields by default.
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this);
	}

	public String toSaveString() {
		// Uses default Gson, so Date values take Gson's default format rather than the pattern in
		// toBody; parseToObj reads this string back.
		return new Gson().toJson(this);
	}

	/**
	 * Returns Object, so callers cast the result to UserPracticeRecordRegBody; Gson starts from
	 * the no-argument constructor, so lists missing from the JSON remain empty lists.
	 */
	public static Object parseToObj(String json) {
		return new Gson().fromJson(json, UserPracticeRecordRegBody.class);
	}
}
