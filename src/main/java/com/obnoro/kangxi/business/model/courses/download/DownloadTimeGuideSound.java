/*
 * Pairs one time guide sound path string with its size as a long; CourseDownloadInfo holds a list
 * of these.
 */
package com.obnoro.kangxi.business.model.courses.download;

public class DownloadTimeGuideSound {
	 private String sound;
	 private long soundSize;
	 
	 public String getSound() {
		return sound;
		}
	public long getSoundSize() {
		return soundSize;
	}
	 
	public void setSound(String sound) {
		this.sound = sound;
	}
	public void setSoundSize(long soundSize) {
		this.soundSize = soundSize;
	}
}
