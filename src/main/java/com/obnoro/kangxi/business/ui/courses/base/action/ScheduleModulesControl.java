/*
 * Steps through an ordered list of schedule modules for one practice session, keeping a cursor
 * (module index, group, repetition) and deriving each module's counts, timings, audio playlist and
 * video info from its matched action level. Each constructor stores the list, builds the level
 * matcher, loads the module at the cursor and then precomputes every module's practice time.
 * Callers drive progress with advanceRepeat and advanceToNext, and a module change reloads state
 * through loadCurrentModule. headCount and footStart, set from outside, split the list into head,
 * main and foot ranges, and moduleState, also set from outside, tags the phase. The public methods
 * at the end mostly forward to the core queries.
 */
package com.obnoro.kangxi.business.ui.courses.base.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import com.obnoro.kangxi.business.model.courses.practice.CourseContentInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.VoiceLibrary;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.play.VideoInfo;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgRest;
import com.obnoro.kangxi.business.model.courses.practice.plan.SportsClassificationInfos;
import com.obnoro.kangxi.business.model.courses.practice.plan.StrategyActionClasses;
import com.obnoro.kangxi.business.model.prescription.MovementInfos.PrescriptionMovementHeartRateThresholdSettingInfo;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The current-module fields (currentModule, targetCount, repeatIndex, timerValue, audioPlayer,
 * videoInfo) are rewritten by loadCurrentModule; groupCounts, totalDuration, the main counters,
 * courseContents, borgRecord, headCount, footStart and moduleState keep their values across module
 * changes.
 */
public class ScheduleModulesControl {

    /**
     * Resolves the ActionLevel for a module; it stays null when the module list is empty, because
     * every constructor returns before creating it.
     */
    public ActionLevelControl levelMatcher;


    /**
     * Zero-based group within the current module; getCurrentGroupNumber reports it one-based, and
     * advanceToNext resets it to 0 on moving to another module.
     */
    private int currentGroup = 0;
    private int currentIndex = 0;
    /**
     * Milliseconds per repetition: 1000 / frequency, or 1000 when the frequency is 0; a negative
     * frequency, a video module or a missing level leaves the previous value in place.
     */
    private long repDurationMs = 0L;
    /**
     * Repetitions the current module asks for; 0 for video modules and modules without a level,
     * which makes hasTargetCount false.
     */
    private int targetCount = 0;
    /**
     * Zero-based repetition within targetCount, advanced by advanceRepeat and reset to 0 by
     * loadCurrentModule and by a new group.
     */
    private int repeatIndex;
    private ScheduleModule currentModule;
    private VideoInfo videoInfo;
    private PlaylistBuilder audioPlayer;
    /**
     * Positive for count-based modules (the rep count or intensity) and negative for timed ones
     * (minus the per-minute rate); PlaylistBuilder receives its absolute value.
     */
    private int timerValue;
    private double loseFat;
    private WarningVoicePlayer heartRateMonitor;
    private UserPrescriptionActionBorgRest borgRecord;
    private List<ScheduleModule> modules;
    private Context context;
    private int headCount;
    private int footStart;
    /**
     * Per action id, the total groups summed over all modules flagged for Borg practice; filled by
     * computePracticeTimes and read by isLastGroup.
     */
    private HashMap<Integer,Integer> groupCounts;
    private final String tag = ScheduleModulesControl.class.getSimpleName();

    /**
     * Changed only through setModuleState and compared against the constants below: 0 init, 1
     * head, 2 main, 3 rest, 4 foot, matching the is...State methods.
     */
    private int moduleState;
    private final int stateTwo = 2;
    private final int stateOne = 1;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private final int stateZero = 0;

    /**
     * Retry budget read by retryLoad, which stops reloading once this equals 15; it changes only
     * through setRetries or the constructors.
     */
    private int retries;

    //运动评估部位列表
    private LinkedHashMap<Integer, CourseContentInfo> courseContents;
    /**
     * Incremented by countMainModules and never reset, so isMainDone relies on buildCourseContents
     * running once.
     */
    private int mainTotalCount = 0;//主课总数
    /**
     * Incremented by advanceToNext each time a main-range module flagged moduleMain finishes its
     * last group.
     */
    private int mainDoneCount = 0;//主课数量完成
    //运动结束后运动时长累加
    public long totalDuration=0;

    //每组单位
    private String levelUnit;

    /**
     * Notified by tryCompleteBorg when the current module asks for a Borg rating.
     */
    private Listener callback;
    List<VoiceLibrary> voiceLibraries;

    private List<StrategyActionClasses> strategyClasses;
    private List<SportsClassificationInfos> sportsClasses;




    /**
     * Starts at index 0; with an empty list only a blank current module is set and levelMatcher,
     * voiceLibraries and the precomputed times stay unset.
     */
    public ScheduleModulesControl(Context context, List<ScheduleModule> modules, List<ActionLevel> actionLevels,
                                  List<PracticeLevel> practiceLevels, List<VoiceLibrary> voices,
                                  Listener callback) {
        this.context = context;
        this.callback = callback;
        this.modules = modules;
        if (this.modules == null)
            this.modules = new ArrayList<ScheduleModule>();
        retries = 0;
        if (modules.size() == 0) {
            currentModule = new ScheduleModule();
            return;
        }
        voiceLibraries = voices;
        levelMatcher = new ActionLevelControl(actionLevels, practiceLevels);
        // loadCurrentModule runs first; computePracticeTimes saves and restores targetCount and
        // repDurationMs, so the values loaded here survive its scan over all modules.
        loadCurrentModule();
        computePracticeTimes();
    }

    /**
     * Same as the first constructor but resumes at a given index, for example after the session
     * was interrupted.
     */
    public ScheduleModulesControl(Context context, List<ScheduleModule> modules, List<ActionLevel> actionLevels,
                                  List<PracticeLevel> practiceLevels, List<VoiceLibrary> voices,
                                  Listener callback, int currentIndex) {
        this.context = context;
        this.callback = callback;
        this.modules = modules;
        // The index is set before loading, so loadCurrentModule reads modules.get(currentIndex) at
        // the resumed position; an index outside the list makes that get throw
        // IndexOutOfBoundsException.
        setCurrentIndex(currentIndex);
        if (this.modules == null)
            this.modules = new ArrayList<ScheduleModule>();
        retries = 0;
        if (modules.size() == 0) {
            currentModule = new ScheduleModule();
            return;
        }
        voiceLibraries = voices;
        levelMatcher = new ActionLevelControl(actionLevels, practiceLevels);
        loadCurrentModule();
        computePracticeTimes();
    }

    /**
     * Adds the strategy and sports classification lists used by getStrategyClass and
     * getSportsClassification, while still resuming at a given index.
     */
    public ScheduleModulesControl(Context context, List<ScheduleModule> modules, List<ActionLevel> actionLevels,
                                  List<PracticeLevel> practiceLevels, List<VoiceLibrary> voices,
                                  Listener callback, int currentIndex, List<StrategyActionClasses> strategyClasses, List<SportsClassificationInfos> sportsClasses) {
        this.context = context;
        this.callback = callback;
        this.modules = modules;
        setCurrentIndex(currentIndex);
        if (this.modules == null)
            this.modules = new ArrayList<ScheduleModule>();
        retries = 0;
        if (modules.size() == 0) {
            currentModule = new ScheduleModule();
            return;
        }
        voiceLibraries = voices;
        // These lists are stored only past the empty-list check; with no modules they stay null
        // and getStrategyClass returns null.
        this.strategyClasses=strategyClasses;
        this.sportsClasses=sportsClasses;
        levelMatcher = new ActionLevelControl(actionLevels, practiceLevels);
        loadCurrentModule();
        computePracticeTimes();
    }

    /**
     * Starts at index 0 like the first constructor, but also keeps the strategy and sports
     * classification lists.
     */
    public ScheduleModulesControl(Context context, List<ScheduleModule> modules, List<ActionLevel> actionLevels,
                                  List<PracticeLevel> practiceLevels, List<VoiceLibrary> voices,
                                  Listener callback,  List<StrategyActionClasses> strategyClasses, List<SportsClassificationInfos> sportsClasses) {
        this.context = context;
        this.callback = callback;
        this.modules = modules;
        if (this.modules == null)
            this.modules = new ArrayList<ScheduleModule>();
        retries = 0;
        if (modules.size() == 0) {
            currentModule = new ScheduleModule();
            return;
        }
        voiceLibraries = voices;
        this.strategyClasses=strategyClasses;
        this.sportsClasses=sportsClasses;
        levelMatcher = new ActionLevelControl(actionLevels, practiceLevels);
        loadCurrentModule();
        computePracticeTimes();
    }

    /**
     * 创建视频缩略图的方法
     *
     * @param videoPath 视频的路径 width 指定输出图像的宽度 height 指定输出图像的高度 return 指定大小的视频缩略图
     */
    private Bitmap extractThumbnail(String videoPath, int width, int height) {
        // The options are first filled in bounds-only mode, so decodeFile reports outWidth and
        // outHeight without allocating pixels.
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inJustDecodeBounds = true;

        // 获取到这个图片的原始大小
        BitmapFactory.decodeFile(videoPath, bitmapFactoryOptions);
        bitmapFactoryOptions.inJustDecodeBounds = false;
        int originWidth = bitmapFactoryOptions.outWidth;
        int originHeight = bitmapFactoryOptions.outHeight;

        // 压缩好比例大小后再进行裁剪
        int maxZoomX = originWidth / width;
        int maxZoomY = originHeight / height;
        // Takes the smaller of the two integer ratios; for example a 1920×1080 source and a
        // 1280×720 target give 1 and 1, so 1.
        bitmapFactoryOptions.inSampleSize = maxZoomX < maxZoomY ? maxZoomX : maxZoomY;
        // Sources smaller than the target give a ratio of 0, which is raised to 1.
        if (bitmapFactoryOptions.inSampleSize <= 0) {
            bitmapFactoryOptions.inSampleSize = 1;// 避免出现inSampleSize小于1的情况
        }
        bitmapFactoryOptions.inJustDecodeBounds = false;// 现在主要是用来加载图片
        // The platform frame grabber produces a full-screen frame; extractThumbnail then scales
        // and centre-crops it to width × height and recycles that intermediate bitmap.
        Bitmap rotatedBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // 得到了指定大小的位图了
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.extractThumbnail(rotatedBitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * Runs once per constructor and sets practiceTimeLength on every rest module and on every
     * non-video module that has a level. It also adds each of those lengths to totalDuration,
     * which is never reset, so running it again would count the times twice.
     */
    private void computePracticeTimes() {

        if (groupCounts == null)
            groupCounts = new HashMap<>();
        // The loop below reuses targetCount and repDurationMs as scratch values, so the loaded
        // module's values are kept here.
        int savedTargetCount = targetCount;
        long savedRepDurationMs = repDurationMs;

        Log.e("ttt",modules.size()+"-------------------");
        for (ScheduleModule module : modules) {

            if (module != null) {
                // For Borg-practice modules, groups are summed per action id; two modules of
                // action 7 with 3 and 2 groups give groupCounts[7] = 5.
                if (module.getBorgPractice() == 1) {

                    Integer counts = groupCounts.get(module.getActionid());
                    groupCounts.put(module.getActionid(), counts == null ? module.getGroups() : counts + module.getGroups());

                }
            }
            if (module == null)
                continue;


            int practiceTimeLength;
            // Rest modules last timeRest seconds with a floor of 15: timeRest 20 gives 20000 ms,
            // while null or 10 gives 15000 ms.
            if (module.getSubsectionType() == 3) {
                if (module.getTimeRest() != null && module.getTimeRest() >= 15) {
                    practiceTimeLength = module.getTimeRest() * 1000;
                    totalDuration+=module.getTimeRest() * 1000;
                }else {
                    practiceTimeLength = 15 * 1000;
                    totalDuration+=15000L;
                }
            } else {

                // Non-rest video modules (type 1) and modules without a level are skipped, so
                // their practiceTimeLength keeps whatever value it already had and they add
                // nothing to totalDuration.
                if (module.getVideoType() != 1) {
                    ActionLevel actionLevel = levelMatcher.getActionLevel(module);
                    if (actionLevel == null)
                        continue;

                    double frequency;
                    // Timed modules: duration 30 at frequency 0.5 gives 15 reps of 2000 ms, so
                    // 30000 ms; count-based modules use the intensity as the rep count.
                    if (module.getDuration() > 0) {
                        frequency = actionLevel.getFrequency();
                        // This overwrites the shared targetCount and repDurationMs fields while
                        // scanning; the current module's values are restored after the loop.
                        targetCount = (int) (module.getDuration() * frequency);
                    } else {
                        targetCount = (int) actionLevel.getIntensity();
                    }

                    if(actionLevel.getFrequency()==0.0){
                        repDurationMs = 1000;
                    }else if(actionLevel.getFrequency()>0){
                        repDurationMs = (int) (1000 / actionLevel.getFrequency());
                    }

                    // Reps times the per-rep time; with a negative frequency repDurationMs still
                    // carries the value from the previous module or from before the loop.
                    module.practiceTimeLength = (int) (targetCount * repDurationMs);

                    totalDuration = totalDuration+(targetCount * repDurationMs);

                    practiceTimeLength = module.practiceTimeLength;


                } else
                    continue;
            }
            module.practiceTimeLength = practiceTimeLength;
        }
        targetCount = savedTargetCount;
        repDurationMs = savedRepDurationMs;
    }


    /**
     * Counts modules flagged moduleMain whose index lies in the main range, from headCount to
     * getMainEndIndex inclusive; it adds to mainTotalCount without resetting it.
     */
    private void countMainModules() {
        for (int i = 0; i < modules.size(); i++) {
            ScheduleModule m = modules.get(i);
            if (i >= getHeadCount() && i <= getMainEndIndex() && m.getModuleMain() == 1)
                mainTotalCount++;
        }
    }

    /**
     * 设置语音的文本内容
     */
    private void fillVoiceText() {
        // 属性值字符串替换
        if (currentModule.getId() != 0)
            return;
        ScheduleModule nextActionModule = getNextActionModule();
        ActionLevel actionLevel = levelMatcher.getActionLevel(nextActionModule);
        VoiceInfo voiceInfo = (VoiceInfo) currentModule.getVoiceInfos().get(0);
        String content = voiceInfo.getSoundContent();
        content = content.replace("#intensity#", "" + (int) actionLevel.getIntensity());
        content = content.replace("#weight#", "" + (int) actionLevel.getWeight());
        ((VoiceInfo) currentModule.getVoiceInfos().get(0)).setSoundContent(content);
    }

    private void prepareVideo() {
        videoInfo = new VideoInfo();

        // A path is set only when "mp4" appears after the first character; otherwise videoInfo has
        // no path. Video type 2 plays in a loop.
        if (currentModule.getActionvideopath().indexOf("mp4") > 0) {
            videoInfo.setVideoPath(StoragePathUtils.getVideoDir(context.getApplicationContext()) + UriPathUtils.toSafePath(currentModule.getActionvideopath()));
            videoInfo.setLoop(currentModule.getVideoType() == 2);
        }
    }

    /**
     * True for a video module with no rep target whose playlist has entries; hasNoVoice is the
     * same check with an empty playlist. Both need loadCurrentModule to have built audioPlayer.
     */
    public boolean hasVoicePlayback() {
        return isVideoType() && !hasTargetCount() && (audioPlayer.getPlayLists().size() > 0);
    }

    public boolean hasNoVoice() {
        return isVideoType() && !hasTargetCount() && (audioPlayer.getPlayLists().size() == 0);
    }

    public long getRepDurationMs() {
        return repDurationMs;
    }

    public PlaylistBuilder getAudioPlayer() {
        return audioPlayer;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isVideoType() {
        return currentModule.getVideoType() == 1;
    }

    /**
     * A footStart of 0 means there is no foot range, so the main range runs to the last module:
     * with 10 modules, headCount 2 and footStart 8 it covers indexes 2 to 7, and with footStart 0
     * it covers 2 to 9.
     */
    public int getMainEndIndex() {
        int pos = getFootStart() == 0 ? getModuleCount() : getFootStart();
        return pos - 1;
    }

    public boolean isLastModule() {
        return currentIndex + 1 >= getModuleCount();
    }

    /**
     * Calls onComplete on the listener when the current module asks for Borg, and reports whether
     * it did.
     */
    public boolean tryCompleteBorg() {
        if (isBorgAsked()) {
            Log.e("SSSSSSSSSSS","=======================true");
            callback.onComplete();
            return true;
        }else {
            Log.e("SSSSSSSSSSS","=======================false");
            return false;
        }
    }

    public boolean isFirstModule() {
        return currentIndex == 0;
    }

    public boolean isFirstOfHead() {
        return isInHead() && (currentIndex == 0);
    }

    public boolean isLastOfHead() {
        return isInHead() && (currentIndex == getHeadCount() - 1);
    }

    public boolean isFirstOfFoot() {
        return isInFoot() && (currentIndex == getFootStart());
    }

    public boolean isLastOfFoot() {
        return isInFoot() && isLastModule();
    }

    public boolean isMainStart() {
        return isAtMainStart();
    }

    /**
     * True at the last module of the main range: the list's last module when there is no foot
     * range, otherwise the one just before footStart.
     */
    public boolean isBorgEndPoint() {
        return getFootStart() == 0 && isLastModule() ? true : getFootStart() > 0 && (currentIndex == getFootStart() - 1);
    }

    public boolean isInHead() {
        return (getHeadCount() > 0 && getCurrentIndex() < getHeadCount());
    }

    public boolean isInFoot() {
        return (getFootStart() > 0 && getCurrentIndex() >= getFootStart());
    }

    public boolean isInMainRange() {
        return (getCurrentIndex() >= getHeadCount() && getCurrentIndex() <= getMainEndIndex());
    }

    /**
     * Requires the head or foot state together with an index in the main range and a non-rest
     * module.
     */
    public boolean isInMainStep() {
        return isSpecialState() && isInMainRange() && !isRestModule();
    }

    public boolean isSpecialState() {
        return isHeadState() || isFootState();
    }

    public boolean isHeadState() {
        return getModuleState() == stateOne;
    }

    public boolean isFootState() {
        return getModuleState() == stateFour;
    }

    public boolean isMainState() {
        return getModuleState() == stateTwo;
    }

    public boolean isInitState() {
        return getModuleState() == stateZero;
    }

    public boolean isRestState() {
        return getModuleState() == stateThree;
    }

    /**
     * A module with no id or no subsection id, as fillVoiceText assumes for id 0.
     */
    public boolean isMissingIds() {
        return currentModule.getId() == 0 || currentModule.getSubsectionid() == 0;
    }

    /**
     * With flag false the result is 0 no matter how many main modules are done.
     */
    public int getMainDoneFlag(boolean flag) {
        if (flag) {
            Log.e("SSSSSSS11", "=========================================================================" + flag);
            return isMainDone() ? 1 : 0;
        } else {
            Log.e("SSSSSSS22", "=========================================================================" + flag);
            return 0;
        }
    }

    /**
     * Must run before sendHeartRate and getHeartRateList, which use the monitor built here.
     */
    public void initHeartRateMonitor(ArrayList<PrescriptionMovementHeartRateThresholdSettingInfo> thres) {
        heartRateMonitor = new WarningVoicePlayer(thres, voiceLibraries, context);
        heartRateMonitor.buildVoiceMap();
    }

    public void sendHeartRate(String heartRate) {
        heartRateMonitor.selectVoice(heartRate);
    }

    /**
     * Builds one entry per distinct action id, skipping null and video modules; the first
     * occurrence wins and decides the head, foot or main flags, and LinkedHashMap keeps list
     * order.
     */
    public void buildCourseContents() {
        countMainModules();
        if (courseContents == null)
            courseContents = new LinkedHashMap<Integer, CourseContentInfo>();
        if (modules == null && modules.size() == 0)
            return;
        for (int i = 0; i < modules.size(); i++) {
            ScheduleModule m = modules.get(i);
            if (m == null || m.getVideoType() == 1 || courseContents.get(m.getActionid()) != null) {
                continue;
            }

            ActionLevel actionLevel = levelMatcher.getActionLevel(m);
            int number = 0;
            if (actionLevel != null) {
                if (m.getDuration() > 0) {
                    // Timed modules store a per-minute rate: frequency 0.5 gives 30; count-based
                    // modules store the intensity, and modules without a level store 0.
                    double freq = actionLevel.getFrequency() * 60; /* per minute */
                    number = (int) freq;
                } else {
                    number = (int) actionLevel.getIntensity();
                }
            }
            CourseContentInfo cc = new CourseContentInfo();
            cc.setNumber(number);
            if (getHeadCount() > 0 && i < getHeadCount()) {
                cc.isHead = true;
                cc.isShowInEvaluation = true;
                cc.isShowInOverview = true;
            } else if (getFootStart() > 0 && i >= getFootStart()) {
                cc.isFoot = true;
                cc.isShowInEvaluation = true;
                cc.isShowInOverview = true;

            } else if(i >= getHeadCount() && i <= getMainEndIndex()){
                cc.isHead = false;
                cc.isShowInEvaluation = true;
                cc.isShowInOverview = true;
            }


            courseContents.put(m.getActionid(), cc);
        }
    }


    /**
     * Only rest modules keep a Borg record; any other module clears it, so start and end times
     * must both be set while the rest module is current.
     */
    public void setBorgStartTime(Timestamp time) {
        if (isRestModule()) {
            if (borgRecord == null)
                borgRecord = new UserPrescriptionActionBorgRest();
            // A new formatter per call, pattern year-month-day hour:minute:second in the default
            // time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            borgRecord.setRecordStartDate(formatter.format(time));
        } else
            borgRecord = null;
    }



    /**
     * Same rule as setBorgStartTime, but for the end time; the record created by either one is
     * reused by the other.
     */
    public void setBorgEndTime(Timestamp time) {
        if (isRestModule()) {
            if (borgRecord == null)
                borgRecord = new UserPrescriptionActionBorgRest();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            borgRecord.setRecordEndDate(formatter.format(time));
        } else
            borgRecord = null;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Subsection type 2 marks action modules and type 3 marks rest modules; the next/previous
     * searches below use the same codes.
     */
    public boolean isActionModule() {
        return 2 == currentModule.getSubsectionType();
    }

    public boolean isRestModule() {
        return 3 == currentModule.getSubsectionType();
    }

    /**
     * Looks ahead only when the module right after the current one is a rest; it then returns the
     * first non-null module after that rest, and returns null otherwise.
     */
    public ScheduleModule getNextModuleAfterRest() {
        if (isLastModule())
            return null;

        ScheduleModule next = modules.get(currentIndex + 1);
        if (next != null && next.getSubsectionType() == 3) {
            for (int i = currentIndex + 2; i < modules.size(); i++) {
                ScheduleModule afterRest = modules.get(i);
                if (afterRest != null)
                    return afterRest;
            }
            return null;
        } else
            return null;
    }

    public ScheduleModule getNextRestModule() {
        for (int i = currentIndex + 1; i < modules.size(); i++) {
            ScheduleModule module = modules.get(i);
            if (module != null && module.getSubsectionType() == 3) {
                return module;
            }
        }
        return null;
    }

    public ScheduleModule getNextActionModule() {
        if (isLastModule())
            return null;

        for (int i = currentIndex + 1; i < modules.size(); i++) {
            ScheduleModule m = modules.get(i);
            if (m != null && m.getSubsectionType() == 2) {
                return m;
            }
        }
        return null;
    }

    public boolean isPreviousBorgAsked() {
        return getPreviousActionModule().getBorgAsk() == 1;
    }

    /**
     * Scans backwards from the current index inclusive down to index 1 for the nearest action
     * module.
     */
    public ScheduleModule getPreviousActionModule() {
        for (int i = currentIndex; i > 0; i--) {
            ScheduleModule module = modules.get(i);
            if (module != null && module.getSubsectionType() == 2) {
                return module;
            }
        }
        return null;
    }


    public boolean isAtMainStart() {
        return currentIndex == getHeadCount();
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * True only once currentGroup has reached the module's own group count and also equals the
     * action's summed total from groupCounts.
     */
    public boolean isLastGroup() {
        Integer totalGroups = groupCounts.get(currentModule.getActionid());
        return !(currentGroup < currentModule.getGroups() || currentGroup != totalGroups);

    }

    public int getCurrentGroupNumber() {
        return currentGroup + 1;
    }

    /**
     * Reloads the same module; nothing happens once retries equals 15.
     */
    public void retryLoad() {
        if (retries == 15)
            return;
        loadCurrentModule();
    }

    public int getHeadCount() {
        return headCount;
    }

    public int getFootStart() {
        return footStart;
    }

    public int getModuleState() {
        return moduleState;
    }

    public SportsClassificationInfos getSportsClassification(int targetId) {
        for (SportsClassificationInfos classInfo : sportsClasses)
            if (targetId == classInfo.getId())
                return classInfo;
        return null;
    }

    public LinkedHashMap<Integer, CourseContentInfo> getCourseContents() {
        return courseContents;
    }

    public void setLevelUnit(String title) {
        // Checked in order, first match wins: a title holding "次" gets "次/组" even if it also holds
        // "秒", and titles matching none get "个/组".
        levelUnit = title.contains("次") ? "次/组" : title.contains("秒") ? "秒/组" : title.contains("步") ? "步/分/组" : "个/组";
    }

    /**
     * Returns null for an empty path, a path without ".mp4" or a file missing from the video
     * directory; otherwise a 1280×720 thumbnail.
     */
    public Bitmap getVideoThumbnail(String path) {
        if (!StringUtils.isEmpty(path)) {

            if (path.indexOf(".mp4") == -1) {
                return null;
            }
            File mVideoFile = new File(StoragePathUtils.getVideoDir(context) + UriPathUtils.toSafePath(path));
            AppLog.info(">>>>>>>>>", "=================" + StoragePathUtils.getVideoDir(context) + UriPathUtils.toSafePath(path));
            if (!mVideoFile.exists())
                return null;
            return extractThumbnail(StoragePathUtils.getVideoDir(context) + UriPathUtils.toSafePath(path), 1280, 720);
        }
        return null;
    }

    public ScheduleModule getCurrentModule() {
        return currentModule;
    }

    public StrategyActionClasses getStrategyClass(int targetId) {
        if (strategyClasses == null)
            return null;
        for (StrategyActionClasses strategy : strategyClasses)
            if (strategy.getActionid()==targetId)
                return strategy;
        return null;
    }

    public int getModuleCount() {
        return modules.size();
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setHeadCount(int headCount) {
        this.headCount = headCount;
    }

    /**
     * True for modules not flagged moduleMain that are either untimed or not tests.
     */
    public boolean isSimpleModule() {
        return (currentModule.getDuration() <= 0 || !isTestModule()) && currentModule.getModuleMain() != 1;
    }

    public void setFootStart(int footStart) {
        this.footStart = footStart;
    }

    /**
     * False only for a test module with zero duration.
     */
    public boolean isTimedStep() {
        return !isTestModule() || currentModule.getDuration() != 0;
    }

    public void setModuleState(int moduleState) {
        this.moduleState = moduleState;
    }

    public boolean isTestModule() {
        return currentModule.getIstest() == 1;
    }

    public boolean isMainDone() {
        return mainDoneCount == mainTotalCount;
    }

    public int getMainDoneCode() {
        return isMainDone() ? 1 : 0;
    }

    public int getRepeatIndex() {
        return repeatIndex;
    }

    /**
     * Returns false without changing state at the last rep: with targetCount 15, repeatIndex moves
     * from 0 up to 14 and then stops.
     */
    public boolean advanceRepeat() {
        if ((repeatIndex + 1) >= getTargetCount())
            return false;
        repeatIndex = repeatIndex + 1;
        return true;
    }

    /**
     * With 3 groups, the first two calls stay on the same module, resetting the rep and reloading;
     * the third call counts main completion and moves to the next module.
     */
    public boolean advanceToNext() {
        currentGroup = currentGroup + 1;
        if (currentGroup < currentModule.getGroups()) {
            repeatIndex = 0;
            retryLoad();
            return true;
        }


        // Uses the same main-range and moduleMain test as countMainModules, so a full pass can
        // bring mainDoneCount equal to mainTotalCount.
        if (currentIndex >= getHeadCount() && currentIndex <= getMainEndIndex() && currentModule.getModuleMain() == 1) {
            mainDoneCount = mainDoneCount+1;
        }
        if (currentIndex + 1 < getModuleCount()) {


            currentIndex = currentIndex + 1;

            Log.e("TTTTTTTTT","=============" + currentIndex);

            currentGroup = 0;
            loadCurrentModule();
            return true;

        }

        // At the last module nothing moves, but currentGroup stays incremented.
        return false;
    }

    public boolean hasTargetCount() {
        return targetCount > 0;
    }

    public boolean isBorgAsked() {
        return currentModule.getBorgAsk() == 1;
    }

    /**
     * Sums precomputed practiceTimeLength values from index 0 up to and including the current
     * module, skipping null entries.
     */
    public int getPracticeTimeSoFar() {
        /* Compute total practice time so far */
        int practiceTimeSoFar = 0;
        for (int i = 0; i <= currentIndex; i++) {
            ScheduleModule m = modules.get(i);
            if (m == null)
                continue;
            practiceTimeSoFar += m.practiceTimeLength;
        }
        return practiceTimeSoFar;
    }

    /**
     * Moves only the index; currentModule and its derived fields keep the previous module until
     * loadCurrentModule runs.
     */
    public void moveToLastModule() {
        if (modules == null)
            return;

        currentIndex = modules.size() - 1;
    }

    public int getTimerValue() {
        return timerValue;
    }

    public UserPrescriptionActionBorgRest getBorgRecord() {
        return borgRecord;
    }

    /**
     * Only for count-based modules whose level frequency is exactly 1, in the init or main state
     * or inside the head or foot range.
     */
    public boolean isFrequencyOne() {
        return levelMatcher != null &&
                levelMatcher.getActionLevel(currentModule) != null && (isInitState() || isMainState() || isInHead() || isInFoot()) && currentModule.getDuration() <= 0 && levelMatcher.getActionLevel(currentModule).getFrequency() == 1;
    }

    public List<String> getHeartRateList() {
        return heartRateMonitor.getPaths();
    }

    public String getLevelUnit() {
        return levelUnit;
    }

    /**
     * Rebuilds every current-module field from modules.get(currentIndex); the level decides the
     * rep target, timer, per-rep time and fat-loss value.
     */
    public void loadCurrentModule() {
        repeatIndex = 0;
        targetCount = 0;

        currentModule = modules.get(currentIndex);
        ActionLevel actionLevel = null;
        timerValue = 0;



        if (!isVideoType()) {
            actionLevel = levelMatcher.getActionLevel(currentModule);

            if (actionLevel != null) {
                setLevelUnit(actionLevel.getTitle());

                // Timed example: duration 30 at frequency 0.5 gives targetCount 15, timerValue -30
                // and repDurationMs 2000; count-based uses the intensity for both the target and
                // the timer.
                if (currentModule.getDuration() > 0) {
                    targetCount = (int) (currentModule.getDuration() * actionLevel.getFrequency());
                    timerValue = -1 * ((int) (actionLevel.getFrequency() * 60));
                } else {
                    targetCount = (int) actionLevel.getIntensity();
                    timerValue = targetCount;
                }
                if(actionLevel.getFrequency()==0.0){
                    repDurationMs = 1000;
                }else if(actionLevel.getFrequency()>0){
                    repDurationMs = (int) (1000 / actionLevel.getFrequency());
                }
                loseFat = actionLevel.getLosefat();
            } else {
                loseFat = 0.0d;
            }
        } else {
            // Video modules keep targetCount 0; their timer is the intensity when positive,
            // otherwise minus the per-minute frequency.
            ActionLevel videoActionLevel = levelMatcher.getActionLevel(currentModule);
            if (videoActionLevel != null) {
                setLevelUnit(videoActionLevel.getTitle());
                timerValue = videoActionLevel.getIntensity() > 0 ? (int) videoActionLevel.getIntensity() : (-1 * ((int) (videoActionLevel.getFrequency() * 60)));
            }
        }
        // Placeholders are filled before the playlist is built, so the builder receives the
        // substituted text.
        if (StorageManager.getInstance().getStorage().getBoolean("isPlan")) {
            /* Fill text of voice */
            fillVoiceText();
        }
        // Gets -1.0 as the frequency when no level matched, and the timer as a positive magnitude.
        audioPlayer = new PlaylistBuilder(currentModule.getVoiceInfos(), voiceLibraries, actionLevel == null ? -1.0d : actionLevel.getFrequency(), currentModule.getSerialnumberSoundScheme(), targetCount, repDurationMs, context, Math.abs(timerValue));

        audioPlayer.buildPlayLists();

        prepareVideo();
        if (actionLevel == null)
            logDebug("actionLevel = null, practiceLevel:" + currentModule.getPracticeLevel() + ", actionID:" + currentModule.getActionid() + ", isTest:" + currentModule.getIstest() + ", isBorg:" + currentModule.getBorgPractice() + (audioPlayer.getPlayLists().size() > 0 ? " 无法计算音频播放位置." : ""));
    }

    private void logDebug(String message) {
    }

    public int getCurrentActionId() {
        if (currentModule != null)
            return currentModule.getActionid();
        return 0;
    }

    /**
     * Time reached at the end of the current rep: 2000 ms per rep at repeatIndex 4 gives 10000.
     */
    public int getElapsedTime() {
        return (int) (repDurationMs * (repeatIndex + 1));
    }

    public boolean isRunning() {
        return moduleState != stateZero;
    }

    /**
     * The previous action module, as returned by getPreviousActionModule.
     */
    public ScheduleModule getEvaluatedModule() {
        return getPreviousActionModule();
    }

    public StrategyActionClasses getCurrentActionClasses() {
        return getStrategyClass(getCurrentActionId());
    }

    public ScheduleModule getCurrentAction() {
        return getCurrentModule();
    }

    public int getActionId() {
        return getCurrentActionId();
    }

    public int getPracticeInfo() {
        return getMainDoneCode();
    }

    public int getPracticeStartIdx() {
        return getHeadCount();
    }

    public int getRelaxStartIdx() {
        return getFootStart();
    }

    public int getPracticeEndPosition() {
        return getMainEndIndex();
    }

    public int getTimes() {
        return getCurrentGroupNumber();
    }

    public int getPracticeDuration() {
        return getElapsedTime();
    }

    public PlaylistBuilder getPlaylist() {
        return getAudioPlayer();
    }

    /**
     * getPlaylist and getBgmSound both return the same builder as getAudioPlayer.
     */
    public PlaylistBuilder getBgmSound() {
        return getAudioPlayer();
    }

    public List<String> getPromptSounds() {
        return getHeartRateList();
    }

    public long getTimeoutDelay() {
        return getRepDurationMs();
    }

    public long getSwitchInterval() {
        return getRepDurationMs();
    }

    public long getDurationMillis() {
        return getRepDurationMs();
    }

    /**
     * Not a pure query: each call advances repeatIndex through advanceRepeat, as hasNextRepeat
     * does too.
     */
    public boolean hasNextSwitch() {
        return advanceRepeat();
    }

    public boolean hasNextRepeat() {
        return advanceRepeat();
    }

    public void moveToNext() {
        advanceToNext();
    }

    /**
     * Fires the listener's onComplete whenever the current module asks for Borg, the same as
     * hasStarted.
     */
    public boolean isWaiting() {
        return tryCompleteBorg();
    }

    public boolean hasTimeout() {
        return hasTargetCount();
    }

    public boolean isCounting() {
        return hasTargetCount();
    }

    public boolean isSoundCounted() {
        return hasVoicePlayback();
    }

    public boolean isPlanFinished() {
        return hasNoVoice();
    }

    public boolean isTestAction() {
        return isTestModule();
    }

    public boolean isLastAction() {
        return isLastModule();
    }

    public boolean isAllFinished() {
        return isLastModule();
    }

    public boolean hasStarted() {
        return tryCompleteBorg();
    }

    public boolean isBorgRequired() {
        return isBorgAsked();
    }

    public boolean isFirstLoop() {
        return isBorgAsked();
    }

    public boolean isRestFirstStep() {
        return isBorgAsked();
    }

    public boolean isMainCompleted() {
        return isMainDone();
    }

    public boolean canSkip() {
        return isSimpleModule();
    }

    public boolean isShowVideoPanel() {
        return isSimpleModule();
    }

    public boolean isBackVisible() {
        return isSimpleModule();
    }

    public boolean hasPlayControls() {
        return isTimedStep();
    }

    public boolean isPracticeMode() {
        return isTimedStep();
    }

    public boolean isSchedule() {
        return isMissingIds();
    }

    public boolean isRepeatMode() {
        return isMissingIds();
    }

    public boolean isPaused() {
        return isVideoType();
    }

    public boolean isRepeatDone() {
        return isVideoType();
    }

    public boolean isStarted() {
        return isVideoType();
    }

    public boolean isCountMode() {
        return isVideoType();
    }

    public boolean isInMainPhase() {
        return isVideoType();
    }

    public boolean isPracticeComplete() {
        return isRestModule();
    }

    public boolean isPrescriptionMode() {
        return isRestModule();
    }

    public boolean isBorgStage() {
        return isRestModule();
    }

    public boolean isActionFinished() {
        return isRestModule();
    }

    public boolean hasPendingAction() {
        return isRestModule();
    }

    public boolean isAudioVideoSynced() {
        return isMainState();
    }

    public boolean isLoopMode() {
        return isMainState();
    }

    public boolean isOpening() {
        return isFirstModule();
    }

    public boolean isWarmupOpening() {
        return isFirstOfHead();
    }

    public boolean isPracticeOpening() {
        return isMainStart();
    }

    public boolean isRelaxOpening() {
        return isFirstOfFoot();
    }

    public boolean isRepeatPractice() {
        return isSpecialState();
    }

    public boolean isFirstPractice() {
        return isSpecialState();
    }

    public boolean isInterruptPhase() {
        return isBorgEndPoint();
    }

    public boolean isResumePhase() {
        return isLastOfFoot();
    }

    public boolean isEvaluationPhase() {
        return isInHead();
    }

    public boolean isPracticeEvaluation() {
        return isInHead();
    }

    public boolean isAssessmentPhase() {
        return isInFoot();
    }

    public boolean isHealthcareEvaluation() {
        return isInFoot();
    }

    /**
     * Callback fired by tryCompleteBorg, and by its aliases isWaiting and hasStarted.
     */
    public interface Listener {
        void onComplete();

    }

}
