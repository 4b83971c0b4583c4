/*
 * Describes one action: its id, title, intro text, cover image and demo video path strings, and
 * its ActionLevel list. Instances are filled by Gson when ActionAndVoiceDownload.parseToObj reads
 * a list of them, so each field name is also the JSON key it is read from.
 */
package com.obnoro.kangxi.business.model.courses.addition.download;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;

import java.util.List;

public class ActionInfo {

	private List<ActionLevel> actionLevelInfos;

	/**
	 * The lowercase name is the JSON key Gson matches, so renaming the field stops it from being
	 * filled.
	 */
	private int actionid;

	private String coverImage;

	private String demoVideoPath;

	private String intro;

	private String title;

	public List<ActionLevel> getActionLevelInfos() {
		return actionLevelInfos;
	}

	public int getActionid() {
		return actionid;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public String getDemoVideoPath() {
		return demoVideoPath;
	}

	public String getIntro() {
		return intro;
	}

	public String getTitle() {
		return title;
	}

	public void setActionLevelInfos(List<ActionLevel> actionLevelInfos) {
		this.actionLevelInfos = actionLevelInfos;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setDemoVideoPath(String demoVideoPath) {
		this.demoVideoPath = demoVideoPath;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
