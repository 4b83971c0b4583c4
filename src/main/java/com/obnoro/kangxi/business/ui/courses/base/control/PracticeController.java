/*
 * Exposes ScheduleModulesControl under the practice screen's own method names. Each method
 * forwards to one parent method, or reads the current module, and the parent's Listener is hidden
 * behind Callback.
 */
package com.obnoro.kangxi.business.ui.courses.base.control;

import android.app.Activity;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;

import java.util.List;

/**
 * 练习界面的模块控制：在模块列表上按模块、按次数推进，给出计时、声音与 Borg 的判断
 */
public class PracticeController extends ScheduleModulesControl {

    public PracticeController(Activity activity, List<ScheduleModule> modules, List<ActionLevel> actionLevels,
                              List<PracticeLevel> practiceLevels, List<VoiceLibrary> voices, final Callback callback) {
        // The parent's onComplete is the point where the screen is asked to show the Borg rating.
        super(activity, modules, actionLevels, practiceLevels, voices, new Listener() {
            @Override
            public void onComplete() {
                callback.onShowBorg();
            }
        });
    }

    /**
     * 生成课程内容列表
     */
    public void start() {
        buildCourseContents();
    }

    public int getModuleIndex() {
        return getCurrentIndex();
    }

    public int getPracticeModules() {
        return getMainDoneCode();
    }

    /**
     * 当前模块显示的强度：次数，或以负数表示的每分钟次数
     */
    public int getActionInfo() {
        return getTimerValue();
    }

    public int getIntensity() {
        return getRepeatIndex();
    }

    public long getStageDuration() {
        return getRepDurationMs();
    }

    public SoundConfig getSoundConfig() {
        // No audio player gives null; otherwise each call wraps the player in a new SoundConfig,
        // so callers must handle null.
        return getAudioPlayer() == null ? null : new SoundConfig(getAudioPlayer());
    }

    public boolean isHeartRateGuided() {
        return isMissingIds();
    }

    /**
     * Borg 训练的模块按有氧运动处理
     */
    public boolean isAerobic() {
        // Only a borg-practice value of 1 counts; any other value, 0 included, is not aerobic.
        return getCurrentModule().getBorgPractice() == 1;
    }

    public boolean isPausable() {
        // isPausable and isTiming give the same answer, both from isTimedStep.
        return isTimedStep();
    }

    public boolean isTiming() {
        return isTimedStep();
    }

    public boolean finishesWithSound() {
        return hasVoicePlayback();
    }

    public boolean isIntensityModule() {
        return isTestModule();
    }

    public boolean isLongBorgCountdown() {
        return isBorgAsked();
    }

    public boolean isFinished() {
        return isLastModule();
    }

    public boolean hasNext() {
        return canSkip();
    }

    /**
     * 非视频模块找不到动作等级时既无次数也无时长，直接跳过
     */
    public boolean shouldSkipModule() {
        // levelMatcher is inherited from the parent; for video modules it is never consulted.
        return !isVideoType() && levelMatcher.getActionLevel(getCurrentModule()) == null;
    }

    public boolean nextStage() {
        return advanceRepeat();
    }

    public void nextModule() {
        advanceToNext();
    }

    public void setBorg(int borg) {
        // The Borg rating goes to the parent through setRetries.
        setRetries(borg);
    }

    public interface Callback {
        void onShowBorg();
    }
}
