/*
 * Holds one delayed playlist: id, title, priority, a delay value, the sound paths to play and a
 * running total length. The list passed to setSoundPath is stored as given and returned as is, so
 * the caller and this object share it.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.play;

import java.util.List;

// 延时播放列表
public class SoundDelayPlayList {

    private int id; // 播放列表ID
    private String title = ""; // 播放列表标题
    private int priority; // 延迟播放列表播放优先级
    private long playbackDelay = 0; // 播放列表播放延迟
    // 播放列表的播放路径
    private List<String> soundPath;
    // 播放列表播放时长
    private double length = 0;

    public int getId() {
        return id;
    }

    public double getLength() {
        return length;
    }

    public long getPlaybackDelay() {
        return playbackDelay;
    }

    public int getPriority() {
        return priority;
    }

    public List<String> getSoundPath() {
        return soundPath;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    // 累加时长
    public void setLength(double length) {
        // Adds to the stored total instead of replacing it. Starting from 0, calls with 2.5 then
        // 1.5 leave 4.0, and no method resets the total.
        this.length = this.length + length;
    }

    public void setPlaybackDelay(long playbackDelay) {
        this.playbackDelay = playbackDelay;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSoundPath(List<String> soundPath) {
        this.soundPath = soundPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
