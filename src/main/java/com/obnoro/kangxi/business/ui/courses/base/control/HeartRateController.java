/*
 * Adapts HeartRateMonitor to a three-call Listener: both speed warnings become onHeartRatePrompt,
 * and showMessage becomes onHeartRateAbnormal with the same message resource. A session calls
 * reset(result) to begin, then onHeartRate, update and check while it lasts, and stop to end. The
 * remaining methods pass parent values through.
 */
package com.obnoro.kangxi.business.ui.courses.base.control;

import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementInfo;
import com.obnoro.kangxi.business.ui.courses.base.action.HeartRateMonitor;

import java.util.ArrayList;

/**
 * 练习中的心率检测：每个模块按练习结果设定心率极限，超限或过低时通知界面
 */
public class HeartRateController extends HeartRateMonitor {

    private Listener listener;

    public HeartRateController(PracticeController controller, final Listener listener) {
        // The callback is created inside the super call, where this is not yet usable, so it
        // captures the listener parameter; the field below keeps it for reset.
        super(controller, new HeartRateCallback() {
            @Override
            public void onSpeedWarning() {
                listener.onHeartRatePrompt();
            }

            @Override
            public void onLowSpeedWarning() {
                listener.onHeartRatePrompt();
            }

            @Override
            public void showMessage(int message) {
                listener.onHeartRateAbnormal(message);
            }
        });
        this.listener = listener;
    }

    public void reset(NewPracticeResult result) {
        // Clearing first means the new result starts from empty state; onStart fires only after
        // startWithResult returns.
        reset();
        startWithResult(result, new ArrayList<PrescriptionMovementInfo>());
        listener.onStart();
    }

    public void onHeartRate(int heartRate) {
        setCurrentHeartRate(heartRate);
    }

    public void check() {
        checkHeartRate();
    }

    public void update() {
        collectSample();
    }

    public void stop() {
        reset();
    }

    public boolean shouldSkipStage() {
        return isWarmupComplete();
    }

    public int getContinueCountdown() {
        return getCountdown();
    }

    public interface Listener {
        void onStart();

        void onHeartRateAbnormal(int messageRes);

        void onHeartRatePrompt();
    }
}
