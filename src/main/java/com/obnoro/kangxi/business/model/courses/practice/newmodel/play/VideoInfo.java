package com.obnoro.kangxi.business.model.courses.practice.newmodel.play;

/**
 * The video a schedule module plays and whether it loops.
 */
public class VideoInfo {

    /**
     * Not null unless setVideoPath is given null.
     */
    private String videoPath = "";
    /**
     * Defaults to false, so the video plays once unless set.
     */
    private boolean loop;

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
