/*
 * Holds per-action and per-voice-library sync stamps, goes to the server as JSON through toBody
 * and is stored through toSaveString. compareTo is called on the local copy with the server copy
 * as argument. It returns a new object listing the server entries that are absent locally or whose
 * sync time is later than the local one, matched by actionid and voicelibraryid. Neither input
 * object is modified.
 */
package com.obnoro.kangxi.business.model.courses.addition.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnoro.kangxi.business.net.BodyProvider;
import com.obnoro.kangxi.business.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动作与声音同步对象
 * 
 */
public class ActionAndVoiceSync implements BodyProvider {

	private List<ActionSynInfo> actionSynInfos;

	private List<VoiceLibrarySynInfo> voiceLibrarySynInfos;

	public static Object parseToObj(String json) {
		Gson gosn = new Gson();
		return gosn.fromJson(json, ActionAndVoiceSync.class);
	}

	/**
	 * 与服务器返回同步版本比较得出需要更新下载的版本
	 * 
	 * @param sync
	 * @return 需要下载的资源同步对象
	 */
	public ActionAndVoiceSync compareTo(ActionAndVoiceSync sync) {
		// Its lists stay null unless the full comparison reaches the setters at the end.
		ActionAndVoiceSync downloadSync = new ActionAndVoiceSync();

		// 需要下载的动作
		List<ActionSynInfo> neededActionSyncs = new ArrayList<ActionSynInfo>();
		List<VoiceLibrarySynInfo> neededVoiceSyncs = new ArrayList<VoiceLibrarySynInfo>();

		// A null server copy yields this fresh object with both lists null.
		if (sync == null) {
			return downloadSync;
		}

		// 服务器对应的同步对象
		List<ActionSynInfo> serverActionSyncs = sync.getActionSynInfos();
		List<VoiceLibrarySynInfo> serverVoiceSyncs = sync.getVoiceLibrarySynInfos();

		// Returns early only when the server has no actions and its voice list is null or empty;
		// with no actions but some voices it carries on.
		if (serverActionSyncs == null || serverActionSyncs.size() == 0) {
			if (serverVoiceSyncs == null) {
				return downloadSync;
			} else if (serverVoiceSyncs.size() == 0) {
				return downloadSync;
			}
		}

		// 本地同步对象
		if (this.actionSynInfos == null || this.actionSynInfos.size() == 0) {
			if (this.voiceLibrarySynInfos == null) {
				return downloadSync;
			} else if (this.voiceLibrarySynInfos.size() == 0) {
				return downloadSync;
			}
		}

		// 用Map存储本地同步对象
		Map<Integer, ActionSynInfo> localActionMap = new HashMap<Integer, ActionSynInfo>();
		Map<Integer, VoiceLibrarySynInfo> localVoiceMap = new HashMap<Integer, VoiceLibrarySynInfo>();

		if (this.actionSynInfos != null) {
			for (ActionSynInfo actionSync : this.actionSynInfos) {
				// If two local entries share an action id, the later one replaces the earlier, so
				// only it is compared.
				localActionMap.put(actionSync.getActionid(), actionSync);
			}
		}

		if (serverActionSyncs != null) {
			for (ActionSynInfo serverActionSync : serverActionSyncs) {
				// Example: local holds ids 1 and 2, server sends 2 and 3; id 3 is added as
				// missing, and id 2 is added only if its local time is before the server's.
				ActionSynInfo localActionSync = localActionMap.get(serverActionSync.getActionid());

				if (localActionSync == null) {
					neededActionSyncs.add(serverActionSync);
					continue;
				}

				// Adds the server entry when the local time is before its time, as
				// DateUtils.isBefore decides. Entries with equal times are skipped.
				if (DateUtils.isBefore(localActionSync.getSynTime(), serverActionSync.getSynTime())) {
					neededActionSyncs.add(serverActionSync);
				}
			}
		}

		if (this.voiceLibrarySynInfos != null) {
			for (VoiceLibrarySynInfo voiceLibrarySynInfo : this.voiceLibrarySynInfos) {
				// As with actions, a repeated voice library id keeps only the last local entry.
				localVoiceMap.put(voiceLibrarySynInfo.getVoicelibraryid(), voiceLibrarySynInfo);
			}
		}

		if (serverVoiceSyncs != null) {
			for (VoiceLibrarySynInfo serverVoiceSync : serverVoiceSyncs) {
				VoiceLibrarySynInfo localVoice = localVoiceMap.get(serverVoiceSync.getVoicelibraryid());
				if (localVoice == null) {
					neededVoiceSyncs.add(serverVoiceSync);
					continue;
				}
				// Same rule as actions: only a strictly earlier local time adds the server entry.
				if (DateUtils.isBefore(localVoice.getSyntime(), serverVoiceSync.getSyntime())) {
					neededVoiceSyncs.add(serverVoiceSync);
				}
			}
		}

		// Reached only after the full comparison, so in this case both lists are non-null, though
		// either may be empty.
		downloadSync.setActionSynInfos(neededActionSyncs);
		downloadSync.setVoiceLibrarySynInfos(neededVoiceSyncs);

		return downloadSync;
	}

	public List<ActionSynInfo> getActionSynInfos() {
		return actionSynInfos;
	}

	public List<VoiceLibrarySynInfo> getVoiceLibrarySynInfos() {
		return voiceLibrarySynInfos;
	}

	public void setActionSynInfos(List<ActionSynInfo> actionSynInfos) {
		this.actionSynInfos = actionSynInfos;
	}

	public void setVoiceLibrarySynInfos(List<VoiceLibrarySynInfo> voiceLibrarySynInfos) {
		this.voiceLibrarySynInfos = voiceLibrarySynInfos;
	}

	@Override
	public String toBody() {
		Gson gosn = new Gson();
		return gosn.toJson(this);
	}

	public String toSaveString() {
		// Sync times are Strings, so the date pattern does not reformat them and the output
		// matches toBody.
		Gson gosn = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		return gosn.toJson(this);
	}
}
