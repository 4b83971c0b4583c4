/*
 * Builds a map of sound playlists keyed by slot index from voice settings and voice libraries, and
 * records one background sound path. buildPlayLists first fills one numbered prompt per slot, then
 * resolves each voice entry's comma-separated sound names against the libraries, either placing an
 * immediate playlist at the computed slot or attaching a delayed one to the playlist already
 * there. The library type decides whether the frequency must fall inside a plan's range and what
 * each plan contributes. Call buildPlayLists before reading the getters, which all return the last
 * built results.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import android.content.Context;

import com.obnoro.kangxi.business.model.courses.practice.newmodel.LibraryPlan;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundDelayPlayList;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.SoundPlayList;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.business.utils.VoicePrompts;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistBuilder {
    private final String simpleName = PlaylistBuilder.class.getSimpleName();
    private List<VoiceInfo> voiceInfos;
    private List<VoiceLibrary> voiceLibraries;
    /**
     * Caps the number of numbered prompt slots and scales type 1 playback positions.
     */
    private int numberCount;
    /**
     * Only its sign matters here: a value above zero turns on the numbered prompts.
     */
    private int numberPlayCount;
    /**
     * Set from the first usable plan of a type 1 library and never reset by buildPlayLists, so an
     * earlier build's value stays when no type 1 library matches.
     */
    private String selectedPath = "";
    private double frequency;
    /**
     * Keys are zero-based slots; a voice placed at position p goes to key p - 1, or to 0 when p is
     * 0.
     */
    private HashMap<Integer, SoundPlayList> playLists;
    private Context context;
    private int lastIndex = 0;
    private long startTime;
    private boolean copyAssetsToSd = false;
    private int beatFrequency;

    public PlaylistBuilder(List<VoiceInfo> voiceInfos, List<VoiceLibrary> voiceLibraries, double frequency, int numberPlayCount, int numberCount, long startTime, Context context, int beatFrequency) {
        this.voiceInfos = voiceInfos;
        this.voiceLibraries = voiceLibraries;
        this.numberCount = numberCount;
        this.numberPlayCount = numberPlayCount;
        this.frequency = frequency;
        this.context = context;
        this.startTime = startTime;
        this.beatFrequency = beatFrequency;

        // Read once here, so the prompt path prefix only reflects the stored flag at construction
        // time.
        this.copyAssetsToSd = StorageManager.getInstance().getStorage().getBoolean("assets_copy_to_sd");
    }

    /*
     * 生成播放列表
     * */
    public PlaylistBuilder buildPlayLists() {
        // Rebuilding starts from an empty map, so playlists from a previous build never carry
        // over.
        if (playLists != null) {
            playLists.clear();
        }

        playLists = new HashMap<>();

        if (numberPlayCount > 0) {
            // Stops at whichever comes first, numberCount or 75 slots, so index runs from 0 to at
            // most 74.
            for (int index = 0; index < numberCount && index <= 74; index++) {
                SoundPlayList playlist = new SoundPlayList();
                List<String> paths = new ArrayList<>();

                // The file number is one-based: slot 0 plays N001 and slot 9 plays N010.
                String path = "number/N" + VoicePrompts.formatThreeDigits(index + 1) + ".mp3";

                if (copyAssetsToSd) {
                    // With the assets copied out, the relative asset path gets the storage root in
                    // front of it.
                    path = StoragePathUtils.getStorageRoot(context.getApplicationContext()) + path;
                }

                paths.add(path);
                playlist.setTitle("序号音:" + VoicePrompts.formatThreeDigits(index + 1));
                playlist.setSoundPath(paths);
                // Priority 5 is the value a type 2 voice is compared against when it targets a
                // slot holding a prompt.
                playlist.setPriority(5);
                playlist.setId(index);
                playlist.setSoundDelayPlayLists(new ArrayList<SoundDelayPlayList>());
                playLists.put(index, playlist);
            }
        }


        // With no voice entries, the map holds only the numbered prompts.
        if (voiceInfos == null)
            return this;

        if (voiceInfos.size() == 0)
            return this;

        for (VoiceInfo voiceInfo : voiceInfos) {
            // Only whether a delay exists is used, as a flag; the delay length is read again later
            // in seconds.
            int delayPlaySecond = voiceInfo.getPlaybackDelay() > 0 ? 1 : 0;

            boolean isDelayPlay = delayPlaySecond > 0;
            int position = 0;
            if (voiceInfo.getPlaybackType() == 1) {
                // Type 1 scales the position by the slot count over ten; for example, position 5
                // with numberCount 20 gives slot position 10, stored at key 9.
                position = (int) (voiceInfo.getPlaybackPosition() * numberCount / 10);
            } else if (voiceInfo.getPlaybackType() == 2) {
                position = voiceInfo.getPlaybackPosition();
            } else if (voiceInfo.getPlaybackType() == 3) {
                // Type 3 multiplies the position by the frequency, falling back to a factor of 1
                // when the frequency is zero or below, so position 4 at frequency 2.5 gives 10.
                position = (int) (voiceInfo.getPlaybackPosition() * (frequency <= 0 ? 1 : frequency));
            }

            // Any other playback type leaves position at 0, and negative results are clamped to 0;
            // both land at key 0.
            if (position < 0) {
                position = 0;
            }

            // Full-width commas are turned into ASCII commas so that either separator splits the
            // sound names.
            String title = new String(voiceInfo.getSoundContent().trim().replaceAll("，", ","));

            String[] contents = title.split(",");
            SoundPlayList playlist = new SoundPlayList();
            List<String> paths = new ArrayList<>();
            playlist.setTitle(title);

            SoundDelayPlayList delayPlaylist = new SoundDelayPlayList();
            List<String> delayPaths = new ArrayList<>();
            delayPlaylist.setTitle(title);

            if (title != null) {
                // An empty name list ends the whole build at once, so voice entries after this one
                // are not processed.
                if (title.length() == 0)
                    return this;

                // kept across plans: library types other than 2-5 reuse the previous value
                boolean isNeedHz = false;
                for (int i = 0; i < contents.length; i++) {
                    for (VoiceLibrary voiceLibrary : voiceLibraries) {
                        if (voiceLibrary == null || voiceLibrary.getLibraryPlans() == null)
                            continue;

                        // Names are matched exactly against the trimmed library title; the break
                        // at the end of the library loop means only the first matching library is
                        // used for each name.
                        if (!contents[i].equals(voiceLibrary.getTitle().trim())) {
                            continue;
                        }

                        for (LibraryPlan libraryPlan : voiceLibrary.getLibraryPlans()) {
                            if (libraryPlan == null)
                                continue;

                            // A type 1 library keeps whatever isNeedHz was left by an earlier
                            // name, so it too may need the frequency to fall inside a plan's
                            // range.
                            if (voiceLibrary.getLibraryType() == 2 || voiceLibrary.getLibraryType() == 5)
                                isNeedHz = true;
                            else if (voiceLibrary.getLibraryType() == 3 || voiceLibrary.getLibraryType() == 4)
                                isNeedHz = false;

                            if (isNeedHz) {
                                // The range check is inclusive at both ends; plans that miss it
                                // are skipped and the next plan is tried.
                                if (!(frequency >= libraryPlan.getFrequencyBegin() && frequency <= libraryPlan.getFrequencyEnd())) {
                                    continue;
                                }
                                // For type 5, the plan whose range holds the frequency adds a beat
                                // path. It then stops the plan loop.
                                if (voiceLibrary.getLibraryType() == 5) {
                                    // The "beat:" prefix marks the path as a beat sound; this
                                    // playlist also carries the builder's beat frequency.
                                    paths.add("beat:" + StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    playlist.setPriority(voiceInfo.getPlaybackPriority());
                                    playlist.beatFrequency = beatFrequency;
                                    break;
                                }
                            }

                            if (voiceLibrary.getLibraryType() == 1) {
                                // The first usable plan wins, because the break stops the plan
                                // loop.
                                selectedPath = StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath());
                                break;
                            }
                            else if (voiceLibrary.getLibraryType() == 2) {
                                // Looks at what already sits in the slot this voice will use,
                                // often a numbered prompt.
                                SoundPlayList existPlaylist = playLists.get(position > 0 ? position - 1 : 0);

                                if (existPlaylist != null) {
                                    // When the slot's priority is equal or higher, an immediate
                                    // sound is dropped while a delayed one is still kept; for
                                    // example, priority 3 against a prompt's 5 is not played at
                                    // once.
                                    if (existPlaylist.getPriority() >= voiceInfo.getPlaybackPriority()) {
                                        if (isDelayPlay) {
                                            delayPaths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                            delayPlaylist.setPriority(voiceInfo.getPlaybackPriority());
                                            break;
                                        }
                                        else {
                                            break;
                                        }
                                    }
                                }

                                // Below here, type 2 behaves like types 3 and 4: one plan path
                                // goes to either the delayed list or the immediate list.
                                if (isDelayPlay) {
                                    delayPaths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    delayPlaylist.setPriority(voiceInfo.getPlaybackPriority());
                                    break;
                                }
                                else {
                                    paths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    playlist.setPriority(voiceInfo.getPlaybackPriority());
                                    break;
                                }
                            }
                            else if (voiceLibrary.getLibraryType() == 3) {
                                if (isDelayPlay) {
                                    delayPaths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    delayPlaylist.setPriority(voiceInfo.getPlaybackPriority());
                                    break;
                                }
                                else {
                                    paths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    playlist.setPriority(voiceInfo.getPlaybackPriority());
                                    break;
                                }
                            }
                            else if (voiceLibrary.getLibraryType() == 4) {
                                if (isDelayPlay) {
                                    delayPaths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    delayPlaylist.setPriority(voiceInfo.getPlaybackPriority());
                                    break;
                                }
                                else {
                                    paths.add(StoragePathUtils.getAudioDir(context.getApplicationContext()) + UriPathUtils.toSafePath(libraryPlan.getSoundPath()));
                                    playlist.setPriority(voiceInfo.getPlaybackPriority());
                                    break;
                                }
                            }
                        }

                        // Leaves the library loop after the first library whose title matches.
                        break;
                    }
                }

                // With nothing to play at once, no playlist is stored for this voice; only a
                // delayed part can survive.
                if (paths.size() == 0) {
                    final int num = position > 0 ? position - 1 : 0;
                    playlist.setPriority(-1);

                    if (isDelayPlay && delayPaths.size() > 0) {
                        SoundPlayList existPlaylist = playLists.get(num);

                        // The delay is converted from seconds to milliseconds, so 2.5 becomes
                        // 2500.
                        delayPlaylist.setPlaybackDelay((long) (voiceInfo.getPlaybackDelay() * 1000));
                        delayPlaylist.setSoundPath(delayPaths);
                        delayPlaylist.setId(num);

                        // The delayed list is attached only if the slot already has a playlist
                        // with a delay list; otherwise it is dropped.
                        if (existPlaylist != null) {
                            List<SoundDelayPlayList> delayPlayLists = existPlaylist.getSoundDelayPlayLists();

                            if (delayPlayLists != null) {
                                delayPlayLists.add(delayPlaylist);
                            }
                        }
                    }
                }
                else {
                    // Same key rule as the delayed-only case, so immediate and delayed parts agree
                    // on the slot.
                    final int num = position > 0 ? position - 1 : 0;
                    playlist.setSoundPath(paths);
                    playlist.setId(num);
                    List<SoundDelayPlayList> delayPlayLists = playlist.getSoundDelayPlayLists();

                    // A new playlist may carry no delay list, so one is created for the delayed
                    // part to go into.
                    if (delayPlayLists == null) {
                        delayPlayLists = new ArrayList<>();
                    }

                    if (isDelayPlay && delayPaths.size() > 0) {
                        delayPlaylist.setPlaybackDelay((long) (voiceInfo.getPlaybackDelay() * 1000));
                        delayPlaylist.setSoundPath(delayPaths);
                        delayPlaylist.setId(num);
                        delayPlayLists.add(delayPlaylist);
                    }

                    playlist.setSoundDelayPlayLists(delayPlayLists);

                    // put replaces any playlist already in this slot, including a numbered prompt
                    // or an earlier voice's playlist.
                    playLists.put(num, playlist);
                }
            }
            else {
                return this;
            }


        }

        // Returning the builder lets a caller chain a getter after the build.
        return this;
    }

    /**
     * Empty until a type 1 library has matched in this build or an earlier one.
     */
    public String getSelectedPath() {
        return selectedPath;
    }

    /**
     * Null until buildPlayLists has run; the next three getters return this same map or path under
     * other names.
     */
    public HashMap<Integer, SoundPlayList> getPlayLists() {
        return playLists;
    }

    public HashMap<Integer, SoundPlayList> getSoundPlayLists() {
        return getPlayLists();
    }

    public HashMap<Integer, SoundPlayList> getSoundMap() {
        return getPlayLists();
    }

    public String getBgmPath() {
        return getSelectedPath();
    }

    public String getPath() {
        return getSelectedPath();
    }
}
