/*
 * Maps heart-rate warning texts to lists of audio file paths and hands out the list for the
 * warning just raised. buildVoiceMap converts full-width commas, splits each setting's intro on
 * commas, and matches each piece to a VoiceLibrary by title. For each match it takes the first
 * non-null plan's sound path under the app audio directory, and it stores the resulting
 * SoundPlayList under the normalized intro. selectVoice must follow buildVoiceMap: it looks an
 * intro up and replaces currentPaths, which getPaths returns.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import android.content.Context;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.LibraryPlan;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementHeartRateThresholdSettingInfo;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WarningVoicePlayer {

    private final String tag = WarningVoicePlayer.class.getSimpleName();
    private Context context;
    private ArrayList<PrescriptionMovementHeartRateThresholdSettingInfo> warnings;
    private HashMap<String, SoundPlayList> voiceMap; // key:warning intro
    private List<String> currentPaths = null;
    private List<VoiceLibrary> libraries;

    public WarningVoicePlayer(ArrayList<PrescriptionMovementHeartRateThresholdSettingInfo> warnings,List<VoiceLibrary> libraries , Context context) {
        this.warnings = warnings;
        this.libraries = libraries;
        this.context = context;
        currentPaths = new ArrayList<>();
    }

    /**
     * Returns this so building can be chained after construction; each rebuild starts from a new
     * empty map.
     */
    public WarningVoicePlayer buildVoiceMap(){
        if (voiceMap != null)
            voiceMap.clear();

        voiceMap = new HashMap<>();

        if (warnings == null)
            return this;

        if (warnings.size() == 0)
            return this;

        for (PrescriptionMovementHeartRateThresholdSettingInfo warning : warnings) {
            String strIntro = new String(warning.getIntro().trim().replaceAll("，", ","));
            String[] voices = strIntro.split(",");

            // An empty intro ends the whole loop, so settings after it get no entry.
            if (strIntro == null || strIntro.length() == 0)
                break;

            SoundPlayList soundPlayList = new SoundPlayList();
            List<String> paths = new ArrayList<>();
            soundPlayList.setTitle(strIntro);

            // Pieces are not trimmed while titles are, so a space after a comma keeps that piece
            // from matching any title.
            for (int i = 0; i < voices.length; ++i) {
                for (Iterator<VoiceLibrary> libraryIterator = libraries.iterator(); libraryIterator.hasNext();) {
                    VoiceLibrary lib = libraryIterator.next();
                    if (lib == null || lib.getLibraryPlans() == null)
                        continue;
                    // 找到对应音频包，获取路径
                    if (voices[i].equals(lib.getTitle().trim())) {
                        List<LibraryPlan> plans = lib.getLibraryPlans();
                        // Only the first non-null plan of the first library with a matching title
                        // is used; pieces with no match add nothing.
                        for (LibraryPlan plan : plans) {
                            if (plan == null)
                                continue;

                            String path = StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(plan.getSoundPath());
                            paths.add(path);
                            break;
                        }
                        break;
                    }
                }
            }

            // An intro whose pieces matched nothing gets no entry, so selectVoice finds null for
            // it.
            if (paths.size() > 0) {
                soundPlayList.setSoundPath(paths);
                voiceMap.put(soundPlayList.getTitle(), soundPlayList);
            }
        }

        if (voiceMap != null && voiceMap.size() > 0) {
            for (Map.Entry<String, SoundPlayList> soundInfo : voiceMap.entrySet()) {
                if (soundInfo.getValue() != null) {
                    // get(0) is reached only for stored lists, and only non-empty lists are
                    // stored.
                    AppLog.info(tag, ">>>>>>>>>>>>>>>>>>>>>>>>   warningVoice:" + soundInfo.getValue().getTitle( )+ " include:" + soundInfo.getValue().getSoundPath().size() + " path:" + soundInfo.getValue().getSoundPath().get(0).toString());
                }
            }
        }

        return this;
    }

    public void selectVoice(String thresholdIntro){
        // Keys use normalized commas, so the intro is normalized the same way before lookup.
        SoundPlayList playList = voiceMap.get(thresholdIntro.trim().replaceAll("，", ","));

        // The previous selection is cleared first, so an unknown intro leaves the list empty.
        if (currentPaths != null && currentPaths.size() > 0)
            currentPaths.clear();

        if (playList == null)
            return ;

        currentPaths.addAll(playList.getSoundPath());
    }

    /**
     * This is the live list, which the next selectVoice clears and refills.
     */
    public List<String> getPaths(){
        return currentPaths;
    }

}
