/*
 * Classifies heart-rate readings against per-movement thresholds and returns a coded result that
 * HeartRateMonitor decodes. The constructor picks the PrescriptionMovementInfo whose id matches
 * the host's module state. loadThresholds then sorts its threshold settings by warning order,
 * turns a leading type-1 setting into a low-rate target and the rest into ThresholdRange entries,
 * each scaled as baseline / denominator * molecular. nextWarningDelay works as a tick-driven state
 * machine: an idle call compares the latest setHeartRate value with the thresholds and enters a
 * state. Each later call ticks a timer and records readings into a window, and when the window
 * ends its average confirms, repeats or clears the warning and sends the matching intro through
 * host.sendHeartRate.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementHeartRateThresholdSettingInfo;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartRateWarning {

    /**
     * Tier offsets for nextWarningDelay codes; a code is an offset plus a threshold, so decoding
     * keeps tiers apart only while thresholds stay below 10000.
     */
    public static int upperLimit = 40000 ;
    public static int midLimit = 30000 ;
    public static int lowerLimit = 20000;
    public static int lowestLimit = 10000;

    private final boolean disabled = false;
    /**
     * highState is entered when a reading is at or below targetRate, midState for a type-2 range
     * and lowState for a type-3 range; idle compares raw readings.
     */
    private final int idleState = 0;
    private final int highState = 1;
    private final int midState = 2;
    private final int lowState = 3;
    private int state = 0;
    // 是否已开启低预警计数
    private boolean startupDone = false;
    private int heartRate;
    /**
     * Counts idle calls until the movement's low-speed startup time is reached, after which
     * startupDone stays true.
     */
    private int lowSpeedCounter;
    /**
     * Zero means idle checking; any positive value means a confirmation window is running.
     */
    private int elapsedTicks;
    private PrescriptionMovementInfo movementInfo = null;
    private PrescriptionMovementHeartRateThresholdSettingInfo thresholdSetting = null;
    /**
     * Stays -1 unless the first sorted setting is type 1.
     */
    private int targetRate = -1;
    /**
     * Sized afterWarningEndTime - afterWarningBeginTime; stays null when that span is not
     * positive.
     */
    private int[] samples = null;
    /**
     * Type-3 warnings issued since the last resetState, compared with getMaxWarningNumber.
     */
    private int warningCount;
    private ScheduleModulesControl host;
    private int baseline;
    private String tagText = "";
    /**
     * One scaled threshold with its setting type and the intro text that host.sendHeartRate
     * receives.
     */
    class ThresholdRange{
        int type;
        int threshold;
        String intro = "";
    }

    private List<ThresholdRange> ranges;

    /**
     * @param movementList 该动作相生成的模块信息
     * @param baseline 最大心率(可以是休息心率)
     */
    public HeartRateWarning(ScheduleModulesControl host , ArrayList<PrescriptionMovementInfo> movementList , int baseline) {

        this.host = host;
        this.baseline = baseline;
        // Without a host or a non-empty list, movementInfo stays null and no thresholds load;
        // otherwise the first item whose id equals getModuleState is used.
        if (this.host != null && movementList != null && movementList.size() > 0) {
            // 获取预警属性
            for (PrescriptionMovementInfo item : movementList){
                if (this.host.getModuleState() == item.getId()) {
                    movementInfo = item;
                    break;
                }
            }
        }

        loadThresholds();
    }

    private void loadThresholds(){

        if (movementInfo == null)
            return ;

        // A zero denominator leaves every threshold unset, which also keeps the scaling divisions
        // below from dividing by zero.
        if (movementInfo.getDenominator() == 0)
            return ;
        int recordLength = movementInfo.getAfterWarningEndTime() - movementInfo.getAfterWarningBeginTime();
        if (recordLength > 0){
            samples = new int[recordLength];
        }
        if (movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos() == null || movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos().size() == 0) {
            return;
        }

        // The host receives the settings before the sort below runs.
        host.initHeartRateMonitor(movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos());

        int startIndex = 0;
        int settingSize = movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos().size();

        if (settingSize > 1) {
            // The range scans treat neighbouring ranges as bands [threshold, next threshold), so
            // warning order must place settings from the lowest threshold to the highest.
            Collections.sort(movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos(), new Comparator() {
                public int compare(Object object1, Object object2) {
                    PrescriptionMovementHeartRateThresholdSettingInfo info1 = (PrescriptionMovementHeartRateThresholdSettingInfo) object1;
                    PrescriptionMovementHeartRateThresholdSettingInfo info2 = (PrescriptionMovementHeartRateThresholdSettingInfo) object2;
                    return info1.getWarningorder() - info2.getWarningorder();
                }
            });
        }

        // set low speed warning
        if (movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos().get(0).getType() == 1) {
            thresholdSetting = movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos().get(0);
            targetRate = (int) ( baseline / movementInfo.getDenominator() * thresholdSetting.getMolecular() );
            // Ranges then start at index 1, so the low-rate setting is not also a band.
            startIndex = 1;
        }

        if (ranges == null) {
            ranges = new ArrayList<ThresholdRange>();
        }

        // Bands use the same scaling as the low-rate target.
        for (int i = startIndex; i < settingSize; ++i) {
            PrescriptionMovementHeartRateThresholdSettingInfo thresholdSetting = movementInfo.getPrescriptionMovementHeartRateThresholdSettingInfos().get(i);
            ThresholdRange range = new ThresholdRange();
            range.threshold = (int)( baseline / movementInfo.getDenominator() * thresholdSetting.getMolecular() );
            range.type = thresholdSetting.getType();
            range.intro = thresholdSetting.getIntro();

            ranges.add(range);
        }

    }

    /**
     * Back to idle, so the next call compares raw readings again; the type-3 count is cleared too.
     */
    private void resetState(){
        state = idleState;
        elapsedTicks = 0;
        warningCount = 0;
    }

    /**
     * Readings are stored only for ticks in [begin, end), so tick begin lands in samples[0];
     * movementInfo must be set.
     */
    private void tickTimer(){
        ++elapsedTicks;
        if (elapsedTicks >= movementInfo.getAfterWarningBeginTime() && elapsedTicks < movementInfo.getAfterWarningEndTime()){
            recordSample();
        }
    }

    /**
     * Averaging also zeroes the window, so the next window starts clean; unfilled slots count as
     * 0, for example 120, 130 and 0 average to 250 / 3 = 83.
     */
    private int averageSamples(){
        if (samples == null) {
            return 0;
        }

        int total = 0;
        for (int i = 0; i < samples.length; ++i){
            total += samples[i];
            samples[i] = 0;
        }
        return total / samples.length;
    }

    /**
     * 返回 1000 表示无预警；否则为预警等级常量加上对应阈值
     */
    public int nextWarningDelay(){

        // While a window runs, each call only ticks; once elapsedTicks reaches the end time, the
        // averaged window decides the outcome according to the state.
        if (elapsedTicks > 0){
            if (elapsedTicks >= movementInfo.getAfterWarningEndTime()){
                int averagedHeartRate = averageSamples();
                switch (state){
                    case midState: {
                        // Bands are scanned in order and the first one that decides returns.
                        if (ranges != null && ranges.size() > 1) { // 这里取了多极预警值
                            for (int i = 0; i < ranges.size(); ++i) {
                                ThresholdRange range = ranges.get(i);
                                ThresholdRange nextRange = null;
                                if (i + 1 < ranges.size()) {
                                    nextRange = ranges.get(i + 1);
                                }

                                if (range != null) {
                                    if (nextRange != null) {
                                        // 心率值低于标准范围，返回空闲状态
                                        if (averagedHeartRate < range.threshold) {
                                            resetState();
                                            return 1000;
                                        // 在当前阈值和下一阈值之间
                                        } else if (averagedHeartRate >= range.threshold && averagedHeartRate < nextRange.threshold) {
                                            // Type 2 repeats its intro and restarts the window:
                                            // elapsedTicks goes to 0 and tickTimer makes it 1; the
                                            // code is lowerLimit + threshold.
                                            switch (range.type) {
                                                case 2:
                                                    host.sendHeartRate(range.intro);
                                                    state = midState;
                                                    elapsedTicks = 0;
                                                    tickTimer();
                                                    return lowerLimit + range.threshold;
                                                case 3:
                                                    // 预警次数用完，重置状态
                                                    if (movementInfo.getMaxWarningNumber() == warningCount) {
                                                        int result = lowerLimit + range.threshold;
                                                        resetState();
                                                        return result;
                                                    } else {
                                                        host.sendHeartRate(range.intro);
                                                        ++warningCount;
                                                        state = lowState;
                                                        elapsedTicks = 0;
                                                        tickTimer();
                                                        return lowestLimit + range.threshold;
                                                    }
                                                default:
                                                    return 1000;
                                            }
                                        }
                                    } else {
                                        // 大于最后一个阈值
                                        if (averagedHeartRate >= range.threshold) {
                                            switch (range.type) {
                                                case 2:
                                                    host.sendHeartRate(range.intro);
                                                    state = midState;
                                                    elapsedTicks = 0;
                                                    tickTimer();
                                                    return lowerLimit + range.threshold;
                                                case 3:
                                                    // 预警次数用完
                                                    if (movementInfo.getMaxWarningNumber() == warningCount) {
                                                        return upperLimit;
                                                    } else {
                                                        host.sendHeartRate(range.intro);
                                                        ++warningCount;
                                                        state = lowState;
                                                        elapsedTicks = 0;
                                                        tickTimer();
                                                        return lowestLimit + range.threshold;
                                                    }
                                                default:
                                                    return 1000;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return 1000;
                    }
                    case highState: {

                        // If the average is still at or below targetRate, the low-rate intro is
                        // sent and a new window starts, returning midLimit + targetRate (for
                        // example 30000 + 90 = 30090); otherwise the state goes back to idle.
                        if (averagedHeartRate <= targetRate) {
                            host.sendHeartRate(thresholdSetting.getIntro());
                            elapsedTicks = 0;
                            tickTimer();
                            return midLimit + targetRate;
                        }
                        resetState();
                        return 1000;
                    }
                    case lowState: {
                        // Same scan as midState, except that an in-between type-2 match clears to
                        // idle and exhausted type-3 warnings in an inner band return upperLimit
                        // without a reset.
                        if (ranges != null && ranges.size() > 1) { // 这里取了多极预警值
                            for (int i = 0; i < ranges.size(); ++i) {
                                ThresholdRange range = ranges.get(i);
                                ThresholdRange nextRange = null;
                                if (i + 1 < ranges.size()) {
                                    nextRange = ranges.get(i + 1);
                                }

                                if (range != null) {
                                    if (nextRange != null) {
                                        // 心率值低于标准范围，返回空闲状态
                                        if (averagedHeartRate < range.threshold) {
                                            resetState();
                                            return 1000;
                                        // 在当前阈值和下一阈值之间
                                        } else if (averagedHeartRate >= range.threshold && averagedHeartRate < nextRange.threshold) {
                                            switch (range.type) {
                                                case 2:
                                                    host.sendHeartRate(range.intro);
                                                    state = midState;
                                                    // resetState runs after the assignment, so the state
                                                    // ends as idle.
                                                    resetState();
                                                    return lowerLimit + range.threshold;
                                                case 3:
                                                    // 预警次数用完
                                                    if (movementInfo.getMaxWarningNumber() == warningCount) {
                                                        return upperLimit;
                                                    } else {
                                                        host.sendHeartRate(range.intro);
                                                        ++warningCount;
                                                        state = lowState;
                                                        elapsedTicks = 0;
                                                        tickTimer();
                                                        return lowestLimit + range.threshold;
                                                    }
                                                default:
                                                    return 1000;
                                            }
                                        }
                                    } else {
                                        // 大于最后一个阈值
                                        if (averagedHeartRate >= range.threshold) {
                                            switch (range.type) {
                                                case 2:
                                                    host.sendHeartRate(range.intro);
                                                    state = midState;
                                                    elapsedTicks = 0;
                                                    tickTimer();
                                                    return lowerLimit + range.threshold;
                                                case 3:
                                                    // 预警次数用完
                                                    if (movementInfo.getMaxWarningNumber() == warningCount) {
                                                        return upperLimit;
                                                    } else {
                                                        host.sendHeartRate(range.intro);
                                                        ++warningCount;
                                                        state = lowState;
                                                        elapsedTicks = 0;
                                                        tickTimer();
                                                        return lowestLimit + range.threshold;
                                                    }
                                                default:
                                                    return 1000;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return 1000;
                    }
                    default:
                        return 1000;
                }
            }
            // Inside a window: tick and report nothing until the end time.
            tickTimer();
            return 1000;
        }
        // 是否开启低心率预警
        if (thresholdSetting != null) {
            if (startupDone || lowSpeedCounter >= movementInfo.getLowSpeedWarningStartupTime()){
                startupDone = true;
                // 心率值低于预警值，进入低心率预警状态
                if (heartRate <= targetRate) {
                    state = highState;
                    tickTimer();
                    return 1000;
                }
            } else ++lowSpeedCounter;
        }

        // A reading below the first threshold returns early. A band match sets mid or low state
        // and starts a window but still returns 1000, so a warning surfaces only after the
        // averaged window agrees.
        if (ranges != null && ranges.size() > 1) {
            for (int i = 0; i < ranges.size(); ++i) {
                ThresholdRange range = ranges.get(i);
                ThresholdRange nextRange = null;
                if (i + 1 < ranges.size()) {
                    nextRange = ranges.get(i + 1);
                }

                if (range != null) {
                    boolean warning = false;
                    if (nextRange != null) {
                        if (heartRate < range.threshold) {
                            return 1000;
                        }
                        if (heartRate < range.threshold || heartRate >= nextRange.threshold)
                            continue;

                        switch (range.type) {
                            case 2:
                                state = midState;
                                warning = true;
                                break;
                            case 3:
                                // Entering lowState already counts as one type-3 warning toward
                                // the maximum.
                                ++warningCount;
                                state = lowState;
                                warning = true;
                                break;
                            default:
                                return 1000;
                        }
                    } else {
                        if (heartRate < range.threshold) continue;
                        switch (range.type) {
                            case 2:
                                state = midState;
                                warning = true;
                                break;
                            case 3:
                                ++warningCount;
                                state = lowState;
                                warning = true;
                                break;
                            default:
                                return 1000;
                        }
                    }

                    if (warning) {
                        tickTimer();
                        return 1000;
                    }
                }
            }
        }
        return 1000;
    }

    /**
     * Idle checks use this raw value, and windows store it.
     */
    public void setHeartRate(int heartRate){
        this.heartRate = heartRate;
    }

    public void recordSample(){
        if (movementInfo == null) {
            return ;
        }

        if (samples == null) {
            return;
        }
        // The index is the tick's offset from the begin time; tickTimer only calls here for ticks
        // in [begin, end), which matches the array length end - begin.
        samples[elapsedTicks - movementInfo.getAfterWarningBeginTime()] = heartRate;
    }
}
