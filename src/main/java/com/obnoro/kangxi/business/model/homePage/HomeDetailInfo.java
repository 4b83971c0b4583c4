/*
 * Holds the numbers shown on a home page summary: practice counts, several evaluation scores, the
 * current prescription's type and name, average GI values, heart rate and blood pressure readings
 * with their arrow values, and the user's grade and progress. Most numbers are stored as double,
 * so fractional input is accepted, but several getters narrow them to int on the way out. Values
 * are set through setters and read back unchanged, except where a getter casts.
 */
package com.obnoro.kangxi.business.model.homePage;

public class HomeDetailInfo {

    /**
     * Stored as a double but returned as an int by its getter; the cast truncates toward zero, so
     * 4.8 comes back as 4.
     */
    private double practiceCountWeek;
    private double completionEvaluation;
    private double practiceCountAll;
    private double maximumAerobicEvaluation;
    private double bestIntensityEvaluation;
    private double highIntensityEvaluation;
    private double heartRateRecoverEvaluation;
    private int prescriptionType;
    private String prescriptionName;
    private double threemealsGiAvg;
    /**
     * This arrow value is stored and returned as an int with no conversion, unlike the heart rate
     * and blood pressure arrows.
     */
    private int threemealsGiAvgArrow;
    private double gi;
    private int giArrow;
    /**
     * From here to lowBloodPressureArrow, every value is a double whose getter returns an int,
     * unlike threemealsGiAvgArrow and giArrow, which are int throughout. For example, an arrow of
     * -1.0 returns -1 and 0.6 returns 0.
     */
    private double heartRate;
    private double heartRateArrow;
    private double highBloodPressure;
    private double highBloodPressureArrow;
    private double lowBloodPressure;
    private double lowBloodPressureArrow;
    private String userGrade;
    /**
     * Progress is an int kept exactly as given, with no range check.
     */
    private int userGradeProgress;

    /**
     * Narrowing follows Java's double-to-int rules, so NaN reads as 0 and values beyond the int
     * range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
     */
    public int getPracticeCountWeek() {
        return (int) practiceCountWeek;
    }

    public void setPracticeCountWeek(double practiceCountWeek) {
        this.practiceCountWeek = practiceCountWeek;
    }

    public double getCompletionEvaluation() {
        return completionEvaluation;
    }

    public void setCompletionEvaluation(double completionEvaluation) {
        this.completionEvaluation = completionEvaluation;
    }

    /**
     * Narrows the same way as the weekly count, so a total of 120.9 reads as 120.
     */
    public int getPracticeCountAll() {
        return (int) practiceCountAll;
    }

    public void setPracticeCountAll(double practiceCountAll) {
        this.practiceCountAll = practiceCountAll;
    }

    public double getMaximumAerobicEvaluation() {
        return maximumAerobicEvaluation;
    }

    public void setMaximumAerobicEvaluation(double maximumAerobicEvaluation) {
        this.maximumAerobicEvaluation = maximumAerobicEvaluation;
    }

    public double getBestIntensityEvaluation() {
        return bestIntensityEvaluation;
    }

    public void setBestIntensityEvaluation(double bestIntensityEvaluation) {
        this.bestIntensityEvaluation = bestIntensityEvaluation;
    }

    public double getHighIntensityEvaluation() {
        return highIntensityEvaluation;
    }

    public void setHighIntensityEvaluation(double highIntensityEvaluation) {
        this.highIntensityEvaluation = highIntensityEvaluation;
    }

    public double getHeartRateRecoverEvaluation() {
        return heartRateRecoverEvaluation;
    }

    public void setHeartRateRecoverEvaluation(double heartRateRecoverEvaluation) {
        this.heartRateRecoverEvaluation = heartRateRecoverEvaluation;
    }

    public int getPrescriptionType() {
        return prescriptionType;
    }

    public void setPrescriptionType(int prescriptionType) {
        this.prescriptionType = prescriptionType;
    }

    public String getPrescriptionName() {
        return prescriptionName;
    }

    public void setPrescriptionName(String prescriptionName) {
        this.prescriptionName = prescriptionName;
    }

    public double getThreemealsGiAvg() {
        return threemealsGiAvg;
    }

    public void setThreemealsGiAvg(double threemealsGiAvg) {
        this.threemealsGiAvg = threemealsGiAvg;
    }

    public int getThreemealsGiAvgArrow() {
        return threemealsGiAvgArrow;
    }

    public void setThreemealsGiAvgArrow(int threemealsGiAvgArrow) {
        this.threemealsGiAvgArrow = threemealsGiAvgArrow;
    }

    public double getGi() {
        return gi;
    }

    public void setGi(double gi) {
        this.gi = gi;
    }

    public int getGiArrow() {
        return giArrow;
    }

    public void setGiArrow(int giArrow) {
        this.giArrow = giArrow;
    }

    /**
     * Returns whole beats only: a stored 72.6 reads as 72, because the cast drops the fraction
     * instead of rounding.
     */
    public int getHeartRate() {
        return (int) heartRate;
    }

    public void setHeartRate(double heartRate) {
        this.heartRate = heartRate;
    }

    public int getHeartRateArrow() {
        return (int) heartRateArrow;
    }

    public void setHeartRateArrow(double heartRateArrow) {
        this.heartRateArrow = heartRateArrow;
    }

    /**
     * Both blood pressure values narrow the same way, so 129.9 over 84.2 reads as 129 and 84.
     */
    public int getHighBloodPressure() {
        return (int) highBloodPressure;
    }

    public void setHighBloodPressure(double highBloodPressure) {
        this.highBloodPressure = highBloodPressure;
    }

    public int getHighBloodPressureArrow() {
        return (int) highBloodPressureArrow;
    }

    public void setHighBloodPressureArrow(double highBloodPressureArrow) {
        this.highBloodPressureArrow = highBloodPressureArrow;
    }

    public int getLowBloodPressure() {
        return (int) lowBloodPressure;
    }

    public void setLowBloodPressure(double lowBloodPressure) {
        this.lowBloodPressure = lowBloodPressure;
    }

    public int getLowBloodPressureArrow() {
        return (int) lowBloodPressureArrow;
    }

    public void setLowBloodPressureArrow(double lowBloodPressureArrow) {
        this.lowBloodPressureArrow = lowBloodPressureArrow;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public int getUserGradeProgress() {
        return userGradeProgress;
    }

    public void setUserGradeProgress(int userGradeProgress) {
        this.userGradeProgress = userGradeProgress;
    }
}
