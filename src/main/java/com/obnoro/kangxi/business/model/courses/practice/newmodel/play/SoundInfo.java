/*
 * Pairs one sound path with an integer priority; until the setters run, the path is null and the
 * priority is 0.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.play;

// 语音信息
public class SoundInfo {

    private String soundPath;// 语音路径
    private int soundPriority; // 语音优先级

    public String getSoundPath() {
        return soundPath;
    }

    public int getSoundPriority() {
        return soundPriority;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public void setSoundPriority(int soundPriority) {
        this.soundPriority = soundPriority;
    }

}
