/*
 * Describes one playlist: sound paths, a running total length, a priority, an average beat
 * frequency and a nested list of SoundDelayPlayList entries. Both lists are stored by reference.
 * beatFrequency is a public field with no accessor, so callers read and write it directly.
 */
package com.obnoro.kangxi.business.model.courses.practice.newmodel.play;

import java.util.List;

// 播放列表
public class SoundPlayList {
    private int id; // 播放列表ID
    private String title = ""; // 播放列表标题
    private List<SoundDelayPlayList> soundDelayPlayLists;
    private int priority; // 播放列表播放优先级
    // 播放列表的播放路径
    private List<String> soundPath;
    // 播放列表播放时长
    private double length = 0;
    // 平均步频
    public int beatFrequency = 0;


    public int getId() {
        return id;
    }

    public double getLength() {
        return length;
    }

    public int getPriority() {
        return priority;
    }

    public List<SoundDelayPlayList> getSoundDelayPlayLists() {
        return soundDelayPlayLists;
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
        // Accumulates like SoundDelayPlayList.setLength: a length of 3.0 followed by
        // setLength(2.0) gives 5.0.
        this.length = this.length + length;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSoundDelayPlayLists(List<SoundDelayPlayList> soundDelayPlayLists) {
        this.soundDelayPlayLists = soundDelayPlayLists;
    }

    public void setSoundPath(List<String> soundPath) {
        this.soundPath = soundPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
