/*
 * Returns the relative audio file names for workout voice prompts: timer, countdown, rest start
 * and end, heart-rate warnings, encouragement and the Borg fatigue question. Every method returns
 * a fixed name, except that getCountdownVoices builds a new list on each call.
 */
package com.obnoro.kangxi.business.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音提示
 */
public class VoicePrompts {

    /**
     * 计时器语音
     * @return
     */
    public static String getTimerVoice() {
        return "timer.mp3"; //计时器
    }

    // 数字补零到三位
    public static String formatThreeDigits(int count) {
        // Pads to three digits: 7 gives "007", 42 gives "042", and values from 100 up are returned
        // as they are. This is the same padding used by the N001 to N005 number files in the
        // countdown list.
        if (count < 10) {
            return "00" + count;
        }
        else if (count < 100) {
            return "0" + count;
        }
        return String.valueOf(count);
    }

    /**
     * 返回五秒倒数语音
     * @return
     */
    public static List<String> getCountdownVoices() {
        // A fresh list is built per call, so callers can change it without affecting later calls.
        // The intro hint comes first, then the numbers five down to one, so playing in list order
        // counts down.
        List<String> voices = new ArrayList<String>();
        voices.add("hint_keep5second.mp3");
        voices.add("number/N005.mp3");
        voices.add("number/N004.mp3");
        voices.add("number/N003.mp3");
        voices.add("number/N002.mp3");
        voices.add("number/N001.mp3");

        return voices;
    }

    /**
     * 休息结束语音
     * @return
     */
    public static String getHintRestEnd() {
        return "hint_rest_end.mp3"; //组间休息结束
    }

    /**
     * 插入节拍语层,默认加速节拍值6次
     *
     * @return
     */
    public static String getInsertVoice() {
        // Built from fixed parts, so it always yields "insertVoice/6.mp3".
        return "insertVoice" + "/" + "6" + ".mp3";
    }

    /**
     * 测试完成鼓励语音
     *
     * @return
     */
    public static String getWellDoneTestVoice() {
        return "hint_well_done_test.mp3";
    }

    /***
     * 用时长,自己觉得良好:
     *
     * @return
     */
    public static String getWellDoneHealthcareVoice() {
        return "hint_well_done_healthcare.mp3";
    }

    /**
     * 休息时间剩余十秒
     *
     * @return
     */
    public static String getRest10SecVoice() {
        return "rest_10_sec.mp3"; //还有10秒结束休息
    }

    /**
     * 休息结束
     *
     * @return
     */
    public static String getRestEnd() {
        return "rest_end.mp3";
    }

    /**
     * 休息开始
     *
     * @return
     */
    public static String getRestStart() {
        return "rest_start.mp3";
    }

    /**
     * 有氧心值率超过高
     *
     * @return
     */
    public static String getHeartrateHighVoice() {
        return "heartrate_high.mp3";
    }

    /**
     * 力量有氧心值率超过高
     *
     * @return
     */
    public static String getStrengthHeartrateHighVoice() {
        return "strength_heartrate_high.mp3";
    }

    /**
     * 心率太低
     *
     * @return
     */
    public static String getHeartrateLowVoice() {
        return "heartrate_low.mp3";
    }

    /**
     * 请选择Borg主观疲劳度
     *
     * @return
     */
    public static String getHintChoiceBorgVoice() {
        return "hint_choice_borg.mp3";
    }
}
