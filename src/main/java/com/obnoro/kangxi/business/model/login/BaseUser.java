/*
 * Plain mutable holder for a user's profile values, with one getter and setter per field and a
 * nested PhysiologyBean for height and weight. No method validates, converts or cross-checks
 * anything: each setter stores its argument as given and each getter returns it unchanged.
 */
package com.obnoro.kangxi.business.model.login;

public class BaseUser {

    /**
     * Age is kept as text alongside birthday, and nothing in this class keeps the two consistent.
     */
    private String age;
    /**
     * The numeric account values are primitive ints, so an object that was never filled reports 0
     * for them rather than null.
     */
    private int balance;
    private String birthday;
    private int credits;
    private int grade;
    private int growup;
    private int id;
    private String loginid;
    private String name;
    private String phone;
    /**
     * Null until setPhysiology is called; the getter hands back that same instance, so changes
     * made through it change this user.
     */
    private PhysiologyBean physiology;
    private String prefer;
    private String preferIds;
    private String ranking;
    /**
     * Sex is an int code; the class defines no constants or checks for its allowed values.
     */
    private int sex;

    public String getAge() {
        return age;
    }

    public int getBalance() {
        return balance;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCredits() {
        return credits;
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

    public String getLoginid() {
        return loginid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public PhysiologyBean getPhysiology() {
        return physiology;
    }

    public String getPrefer() {
        return prefer;
    }

    public String getPreferIds() {
        return preferIds;
    }

    public String getRanking() {
        return ranking;
    }

    public int getSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCredits(int credits) {
        this.credits = credits;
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

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhysiology(PhysiologyBean physiology) {
        this.physiology = physiology;
    }

    public void setPrefer(String prefer) {
        this.prefer = prefer;
    }

    public void setPreferIds(String preferIds) {
        this.preferIds = preferIds;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Static, so it can be created on its own; height and weight are strings, and no unit or
     * number format is enforced here.
     */
    public static class PhysiologyBean {

        private String height;
        private String weight;

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }
}
