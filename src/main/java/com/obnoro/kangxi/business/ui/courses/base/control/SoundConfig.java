/*
 * Read-only view of a PlaylistBuilder: it holds only the reference, so each getter returns what
 * the builder holds at call time, later changes included.
 */
package com.obnoro.kangxi.business.ui.courses.base.control;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.ui.courses.base.action.PlaylistBuilder;

import java.util.HashMap;

/**
 * 当前模块的声音配置：背景音乐与按次数排列的提示音，取自模块的播放列表
 */
public class SoundConfig {

    private PlaylistBuilder playlist;

    public SoundConfig(PlaylistBuilder playlist) {
        this.playlist = playlist;
    }

    public String getBgmPath() {
        return playlist.getSelectedPath();
    }

    public HashMap<Integer, SoundPlayList> getSoundPlayLists() {
        return playlist.getPlayLists();
    }
}
