/*
 * Holds one friend request as a plain bean in which every field is private with one getter and one
 * setter, and no method does more than read or write a single field. Codes such as sex, growup,
 * grade, state and isAddMe are stored as given without range checks, so any int passes through.
 * Ints read as 0 and Strings as null until set.
 */
package com.obnoro.kangxi.business.model.friend;

public class ApplyFriendInfo {
	private int id;//申请ID  
	private String phone;//手机号  
	private String name;//名字  
	private int sex;//性别 1：男 2：女  
	private String avatar;//头像  
	private int growup;//是否成长期 0：否 1：是  
	private int grade;//分级 0: 无 1:一级 2: 二级 3: 三级 4: 四级. 其他待扩展  
	private String age;//年龄   
	/**
	 * The other user's id is kept as a String here, whereas ApplyFriendReq carries the same id as
	 * an int.
	 */
	private String friendUserid;
	private String addMsg;//加好友消息  
	private int state;//好友的状态 0: 发起好友请求中, 1: 已同意好友请求, 2: 已拒绝好友请求  
	private String dealMsg;//处理消息  
	/**
	 * The time is stored as an unparsed String.
	 */
	private String addTime;//申请时间  
	private int isAddMe;//对方是否添加我  0是没有添加我，1是已经添加我,  
	
	public String getAddMsg() {
		return addMsg;
	}
	public String getAddTime() {
		return addTime;
	}
	public String getAge() {
		return age;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getDealMsg() {
		return dealMsg;
	}
	public String getFriendUserid() {
		return friendUserid;
	}
	public int getGrade() {
		return grade;
	}
	public int getGrowup() {
		return growup;
	}
	public int getId() {
		return id;
	}
	public int getIsAddMe() {
		return isAddMe;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public int getSex() {
		return sex;
	}
	public int getState() {
		return state;
	}
	public void setAddMsg(String addMsg) {
		this.addMsg = addMsg;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setDealMsg(String dealMsg) {
		this.dealMsg = dealMsg;
	}
	public void setFriendUserid(String friendUserid) {
		this.friendUserid = friendUserid;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setGrowup(int growup) {
		this.growup = growup;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIsAddMe(int isAddMe) {
		this.isAddMe = isAddMe;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setState(int state) {
		this.state = state;
	}
   
}
