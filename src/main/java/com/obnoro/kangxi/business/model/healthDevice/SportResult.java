/*
 * Holds the figures of one exercise session: movement time, average and maximum heart rate,
 * distance, a rating code and three target or capacity values. Each field is set and read back as
 * stored, except the rating, which is stored as an integer code and returned as a text label.
 */
package com.obnoro.kangxi.business.model.healthDevice;

public class SportResult {
    private int movementTime;
    private int avgActualHeartRate;
    private int maxActualHeartRate;
    private double distance;
    /**
     * Rating code. Only 1 to 5 have a label; any other value, including the default 0, reads as
     * unknown.
     */
    private int evaluation;
    private double vomax;
    private double targetSpeed;
    private double targetStepFrequency;

    public int getAvgActualHeartRate() {
        return avgActualHeartRate;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Maps the stored code to a Chinese label, rising from low (1) through medium (3) to very high
     * (5). For example, 4 returns the label for high, and 0 or 6 return the unknown label.
     */
    public String getEvaluation() {
        switch (evaluation){
            case 1:
                return "低";
            case 2:
                return "较低";
            case 3:
                return "中等";
            case 4:
                return "高";
            case 5:
                return "很高";
            default:
                return "未知";
        }
    }

    public int getMaxActualHeartRate() {
        return maxActualHeartRate;
    }

    public int getMovementTime() {
        return movementTime;
    }

    public double getTargetSpeed() {
        return targetSpeed;
    }

    public double getTargetStepFrequency() {
        return targetStepFrequency;
    }

    public double getVomax() {
        return vomax;
    }

    public void setAvgActualHeartRate(int avgActualHeartRate) {
        this.avgActualHeartRate = avgActualHeartRate;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public void setMaxActualHeartRate(int maxActualHeartRate) {
        this.maxActualHeartRate = maxActualHeartRate;
    }

    public void setMovementTime(int movementTime) {
        this.movementTime = movementTime;
    }

    public void setTargetSpeed(double targetSpeed) {
        this.targetSpeed = targetSpeed;
    }

    public void setTargetStepFrequency(double targetStepFrequency) {
        this.targetStepFrequency = targetStepFrequency;
    }

    public void setVomax(double vomax) {
        this.vomax = vomax;
    }
}
