/*
 * Watches live heart rate during an action module and passes warnings to a HeartRateCallback. A
 * target rate comes from a NewPracticeResult: the aerobic rest rate for rest modules, the aerobic
 * max rate otherwise. startWithResult also creates the HeartRateWarning that classifies readings,
 * so it must run before setCurrentHeartRate or checkHeartRate. checkHeartRate decodes the
 * classifier's result code into an abnormal-rate message, a high-rate warning or a low-rate
 * warning. A separate 15-slot buffer is filled by collectSample while collection is on.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;

public class HeartRateMonitor {

    /**
     * 提示预警回调接口
     */
    public interface HeartRateCallback{
        // 高速度预警或中断预警时回调
        public void onSpeedWarning();
        // 每当低心率预警时回调
        public void onLowSpeedWarning();
        // 非标准心率数值预警回调
        public void showMessage(int message);
    }

    private ScheduleModulesControl host ;
    private HeartRateCallback listener ; // 监听心率的接口回调
    /**
     * 是否测试训练心率帧的数目(非标准每分钟心率)
     */
    private final int minSamples = 3;
    /**
     * 检测周期的索引
     */
    private int cycleCount = 0;
    /**
     * 确定心率监听收集的样本数
     */
    private final int requiredSamples = 3;
    /**
     * 是否开启预警的标志位
     */
    private int warningState = 0; // 初始阶段不产生预警
    /**
     * 预警开始时间
     */
    private final int warmupSeconds = 45;
    /**
     * 已经持续的预警时间
     */
    private int elapsedSeconds = 0;
    /**
     * 检测周期的帧数
     */
    private final int windowSize = 5 ;
    /**
     * 检测周期
     */
    private final int limitSeconds = windowSize * 2 ;
    /**
     * 心率检测控件监听到的心率值
     */
    private int pendingHeartRate = 0 ;
    /**
     * 最新的不标准的每分钟心率值
     */
    private int currentHeartRate = 0;
    /**
     * 用以监听心率值的数组
     */
    private int[] samples = new int[3 * windowSize];
    /**
     * 目标心率值（休息心率或最大心率）
     */
    private int targetHeartRate = 0 ;
    /**
     * 获取最大心率值，用于回复心率值
     */
    private int maxHeartRate ;
    /**
     * 是否正在采集心率样本
     */
    private boolean collecting = false;
    /**
     * 样本数组的索引
     */
    private int sampleIndex = 0;
    /**
     * samples数据是否满
     */
    private boolean sampleFull = false;
    /**
     * 重置状态的时间
     */
    private final int resetTime = 30 ;
    /**
     * 倒计时
     */
    private int countdown = 0 ;

    /**
     * 心率数据检测类的打印标志
     */
    private final String logTag = ">>>>111<<<";

    private final int warmupLimit = 10 ;

    /**
     * Created only by startWithResult for non-rest modules; setCurrentHeartRate and checkHeartRate
     * use it without a null check.
     */
    private HeartRateWarning thresholdWarning = null;

    public HeartRateMonitor(ScheduleModulesControl host ,HeartRateCallback listener) {
        this.host = host;
        this.listener = listener;
        // reset sets countdown to resetTime (30), clears the buffer flags and index, and sets
        // warningState to 0, so a new monitor starts with no warning raised.
        reset();
    }

    public int getWindowSize() {
        return windowSize;
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * Each reading also goes to the classifier, which uses the latest one when nextWarningDelay
     * next runs.
     */
    public void setCurrentHeartRate(int heartRate) {
        currentHeartRate = heartRate;
        thresholdWarning.setHeartRate(heartRate);
    }

    /**
     * Refreshes the target without creating a classifier; for rest modules maxHeartRate keeps
     * whatever value it had before.
     */
    public void updateFromResult(NewPracticeResult result) {

        if (host.isRestModule()){
            targetHeartRate = result.getAerobicRestHeartRate();
        } else {
            targetHeartRate = result.getAerobicMaxHeartRate();
            maxHeartRate = result.getAerobicMaxHeartRate();
        }
        AppLog.info(logTag, "设置心率检测类型：" + (!host.isMissingIds()?"标准类型：":"零段：") + targetHeartRate);
    }

    /**
     * 根据新的人体功效模块来判断获取那个心率极限值
     */
    public void startWithResult(NewPracticeResult result, ArrayList<PrescriptionMovementInfo> prescriptionMovementInfos) {

        if (host.isRestModule()){
            targetHeartRate = result.getAerobicRestHeartRate();
        } else {
            // 实例化新的心率预警属性
            targetHeartRate = result.getAerobicMaxHeartRate();
            maxHeartRate = result.getAerobicMaxHeartRate();

            // The classifier is built once, so later calls change targetHeartRate but the
            // classifier keeps its first baseline.
            if (thresholdWarning == null)
                thresholdWarning = new HeartRateWarning(host , prescriptionMovementInfos , targetHeartRate);
        }

        AppLog.info(logTag, "设置心率检测类型：" + (!host.isMissingIds()?"标准类型：":"零段：") + targetHeartRate);
    }

    public void reset(){
        sampleFull = false;
        collecting = false;
        sampleIndex = 0;
        countdown = resetTime;
        warningState = 0;
    }

    /**
     * 主要判断心率是否超过阈值
     */
    public void checkHeartRate() {
        // Checking is skipped outside action modules, before a target is set, or when there is no
        // current module.
        if (!host.isActionModule()) {
            return;
        }
        if (targetHeartRate == 0)
            return;

        if (host.getCurrentModule() == null) {
            return ;
        }

        // The code is 1000 for nothing to report, or a tier offset plus a threshold; for example
        // 20000 + 150 = 20150 lands in [lowerLimit, midLimit), and 20150 - 20000 = 150 is compared
        // with the current reading.
        int heartRateWarningResult = thresholdWarning.nextWarningDelay();
        AppLog.info("Heart", "============================================== " + heartRateWarningResult + " current:" + currentHeartRate);
        // At or above 40000 the warnings have run out, so only the abnormal-heart-rate dialog text
        // is shown.
        if (heartRateWarningResult >= HeartRateWarning.upperLimit) {
            listener.showMessage(R.string.heart_rate_exception_dialog_content);
            return ;
        } else if (heartRateWarningResult < HeartRateWarning.midLimit) {
            // [20000, 30000) warns high only while the current reading is still above the decoded
            // threshold.
            if (heartRateWarningResult >= HeartRateWarning.lowerLimit) {
                if (currentHeartRate > heartRateWarningResult - HeartRateWarning.lowerLimit) {
                    // 提示高心率值预警
                    AppLog.info("Heart", "============================================== 高速度预警 " + heartRateWarningResult);
                    listener.onSpeedWarning();
                } else return ;
            } else if (heartRateWarningResult >= HeartRateWarning.lowestLimit) {
                if (currentHeartRate > heartRateWarningResult - HeartRateWarning.lowestLimit) {
                    AppLog.info("Heart", "============================================== 中断预警 " + heartRateWarningResult);
                    // 提示高心率值预警
                    listener.onSpeedWarning();
                } else return ;
            }
            return ;
        } else {
            // [30000, 40000) is a low-rate code; for example 30095 warns when the current reading
            // is below 95.
            if (currentHeartRate < heartRateWarningResult - HeartRateWarning.midLimit) {
                // 提示低预警
                AppLog.info("Heart", "============================================== 低速度预警 " + heartRateWarningResult);
                listener.onLowSpeedWarning();
            } else {
                return;
            }
        }
    }

    /**
     * 采集当前心率值到样本缓存，缓存满时结束采集
     */
    public void collectSample() {

        // Nothing is stored unless collection is on, and reset turns it off.
        if (!collecting) {
            return;
        }

        if (isWarmupComplete()) {
            return ;
        }

        // The bound check keeps the write inside the 15 slots; when the index reaches the length,
        // collection stops, the index rewinds to 0 and sampleFull marks the buffer as complete.
        if (sampleIndex < samples.length)
            samples[sampleIndex] = currentHeartRate;
        AppLog.info(logTag, "放入心率值到平均值缓存");

        sampleIndex++;

        if (sampleIndex == samples.length) {
            collecting = false ;
            sampleIndex = 0;
            AppLog.info(logTag, "心率值平均值缓存已经满");
            sampleFull = true ;
        }
    }

    /**
     * True only when cycleCount + 1 equals requiredSamples (3), that is when cycleCount is 2.
     */
    public boolean isWarmupComplete(){
        return requiredSamples == (cycleCount + 1) ;
    }

}
