/*
 * Keeps one exercise session's state in static fields and turns it into upload bodies. An init
 * method loads action levels, group counts and one user action per practice level. Each finished
 * module then goes to the record method for its section (main, warmup or relax), which appends a
 * Borg entry to that section's record and, for non-test modules, updates the action's time, fat,
 * score, count and level. The submit methods rate the session, build per-action evaluations and
 * hand a body to a RecordCallback, and most of them clear the Borg lists afterwards. The records
 * and maps are null until resetPracticeState (through an init method) or loadProgress runs, so one
 * of them must come before any record or submit call.
 */
package com.obnoro.kangxi.business.borgpractice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.courses.practice.CacheEvaluationReq;
import com.obnoro.kangxi.business.model.courses.practice.Evaluation;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeActionData;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.model.courses.practice.NewUserAction;
import com.obnoro.kangxi.business.model.courses.practice.PrescriptionPracticeCoursesProgress;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ActionLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.PracticeLevel;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.ScheduleModule;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserActionBorg;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.UserPracticeRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.PrescriptionRecordRegBody;
import com.obnoro.kangxi.business.model.courses.practice.newmodel.prescriptionevalation.UserPrescriptionActionBorgRest;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.courses.base.NewVideoBaseActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.FormatUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类描述：<br>
 * 运动处方和自选动作后台
 */
public class BorgPracticeService {
    /**
     * Final session Borg answer. submitEvaluationReportWithScore and submitFinalPrescriptionReport
     * store it, and both build methods copy it into the body; resetPracticeState sets it back to
     * 0.
     */
    private static int borgAnswerStr;
    /**
     * @desc 用户做过的动作的caches<<动作ID，用户动作>>
     */
    public static HashMap<Integer, NewUserAction> userActions;
    /**
     * @desc 删除用户做过的动作的caches<<动作ID，用户动作>>
     */
    public static HashMap<Integer, NewUserAction> deletedUserActions;
    /**
     * @desc 动作数据的caches<<动作ID_级别order，动作数据>>
     */
    public static HashMap<String, ActionLevel> actionLevelsByKey;
    /**
     * @desc 动作数据的caches<<级别ID，动作数据>>
     */
    public static HashMap<Integer, ActionLevel> actionLevelsById;
    /**
     * @desc 动作组数<<动作ID，组数>>
     */
    public static HashMap<Integer, Integer> actionGroupCounts;
    /**
     * @desc 各种减脂值
     */
    public static double totalLosefat = 0;
    /**
     * totalLosefat grows on every recorded non-test module. Each of these three section totals
     * grows only in its own record method, and saveMainPractice adds to totalLosefat alone, so the
     * three can sum to less than the total.
     */
    public static double warmupLosefat = 0;
    public static double prescriptionLosefat = 0;
    public static double relaxLosefat = 0;

    public static Integer preparationActivitiesTime = null;//准备活动时间
    public static Integer preparationActivitiesHeartRate = null;//准备活动心率
    public static Integer relaxationActivitiesTime = null;//放松活动时间
    public static Integer relaxationActivitiesHeartRate = null;//放松活动心率
    /**
     * Copied into both build methods' bodies; within this class, only resetPracticeState writes
     * it.
     */
    public static Integer practiceTime = null;

    /**
     * Main-section record. saveMainPractice, recordPrescriptionPractice and addRestToBorg append
     * to its Borg list, and updateScience and submitEvaluationReport set its isAllActionMain flag.
     */
    private static UserPracticeRecordRegBody mainPracticeRecord;
    /**
     * The warmup and relax records each collect their own section's Borg entries. addRestToBorg
     * and recordWarmupPractice also set their course and schedule ids.
     */
    private static UserPracticeRecordRegBody warmupPracticeRecord;
    private static UserPracticeRecordRegBody relaxPracticeRecord;
    /**
     * Loaded from storage under "userInfo" by resetPracticeState. The record methods return early
     * while it is null and parse its id as an int for usignid.
     */
    private static UserInfo currentUser;

    /**
     * Reads an int array of per-group scores for the action from the storage map
     * "action_borg_score". A missing map or array gives 0, and a one-element array returns that
     * element. Otherwise times is the action's count from before the current module. Below one
     * cycle the result is 30% of the element at that count: {10,12,14} with groups 2 and times 1
     * gives (int)(12*0.3) = 3. From a full cycle on, the first groups elements are summed and
     * divided by length-1 in integer math, weighted 0.3, plus the last element weighted 0.7. Times
     * 2 gives 22/2 = 11, then 3.3 + 9.8 = 13.1, returned as 13.
     */
    private static int calculateBorgScore(int actionId) {
        // The lookup key is the autoboxed Integer action id, so only a map with Integer keys can
        // match it.
        Map map = (Map)StorageManager.getInstance().getStorage().get("action_borg_score");
        Log.e("bbbb=="+actionId,new Gson().toJson(map));
        if(map!=null){
            int[] borgScores = (int[])map.get(actionId);
            if(borgScores!=null&&borgScores.length>0){
                Log.e("tttt","========"+actionId);
                if(borgScores.length == 1) return borgScores[0] * 1;
                int practicetimes = userActions.get(actionId).getTimes();
                int practicegroups = actionGroupCounts.get(actionId);
                Log.e("GGGGGGGborservice",practicetimes+"==========================="+practicegroups);
                //若练习次数不到一个周期
                if (practicetimes < practicegroups) return (int) (borgScores[practicetimes] * 0.3);
                int allBorgScore = 0;
                for (int x=0;x<practicegroups;x++) {
                    allBorgScore += borgScores[x];
                }
                double borgScore = (allBorgScore / (borgScores.length - 1)) * 0.3 + borgScores[borgScores.length - 1] * 0.7;

                return (int) borgScore;
            }else {
                return 0;
            }

        }

        else {
            return 0;
        }

    }

    /**
     * Stores isAllActionMain on the main record, then rates the main Borg list as science. It
     * writes the result into the user action for navactionid when that action exists and returns
     * it. A null list returns -1 without touching any action. Every entry the loop visits is
     * marked effective = 1; a one-entry list skips the loop, and entries after an early break keep
     * their own flag.
     */
    public static int updateScience(int isAllActionMain,int navactionid) {
        mainPracticeRecord.setIsAllActionMain(isAllActionMain);
        // handle evaluation report.
        List<UserActionBorg> borgs = mainPracticeRecord.getUserActionBorgs();
        if (borgs == null) return -1;
        int previousBorgAnswer = -1;
        int science = 1;
        int fifteenRepeats = 0;
        // A list with exactly one entry keeps science = 1. With two or more entries it becomes 1
        // only when an answer differs from the one before it, or when enough consecutive answers
        // equal 15. Example: {13,13,13} gives 0, {13,14} gives 1, and {15,15,15} gives 1 on the
        // third entry, because fifteenRepeats reaches size-1 = 2.
        if (borgs == null || borgs.size() != 1) {
            // science stays 1 only when the loop is left early
            science = 0;
            for (int i = 0; i < borgs.size(); i++) {
                UserActionBorg actionBorg = borgs.get(i);
                actionBorg.setEffective(1);
                if (previousBorgAnswer > 0) {
                    // Because of short-circuiting, fifteenRepeats grows only when the answer test
                    // fails and the previous answer is 15. A null answer never counts as differing
                    // and is taken as 15 for the next step. So {14, null, 15} ends with science 0
                    // and fifteenRepeats at 1.
                    if ((actionBorg.getBorgAnswer() != null && previousBorgAnswer != actionBorg.getBorgAnswer()) ||
                            (previousBorgAnswer == 15) && ((++fifteenRepeats) == (borgs.size() - 1))) {
                        science = 1;
                        break;
                    }
                }
                previousBorgAnswer = actionBorg.getBorgAnswer() == null ? 15 : actionBorg.getBorgAnswer();
            }
        }

        // navactionid selects one action by id. A missing id leaves all actions unchanged, but the
        // result is still returned.
        NewUserAction newUserAction = userActions.get(navactionid);
        if (newUserAction != null) {
            newUserAction.setScience(science);
        }
        return science;
    }

    /**
     * Returns the cached user action for the level's action id unchanged when one exists, so if a
     * plan lists the same action twice, the first practice level's values win. Otherwise it builds
     * a new action from the ids, the level, the summed group count and the current user. It does
     * not insert it into userActions; the init methods do that. A null level returns null, which
     * the callers skip. Integer.parseInt throws NumberFormatException when the user id is not
     * numeric.
     */
    protected static NewUserAction createUserAction(PracticeLevel practiceLevel,
                                                    int ucourseId, int planId, NewPracticePlanDetail planDetail) {
        if (null == practiceLevel) {
            return null;
        }

        // Runs on every call, including when the cached action is returned and no name is looked
        // up.
        planDetail.buildActionNameMap();
        final int actionId = practiceLevel.getActionid();
        NewUserAction result = userActions.get(actionId);
        if (result == null) {
            result = new NewUserAction();
            result.setUcourseid(ucourseId);
            result.setScheduleid(planId);
            result.setActionid(actionId);
            // A null or empty actionstr falls back to the plan's name for the action id.
            result.setActionName((practiceLevel.getActionstr() == null || practiceLevel.getActionstr().length() == 0) ? planDetail.getActionName(practiceLevel.getActionid()) : practiceLevel.getActionstr());
            result.setUsignid(Integer.parseInt(currentUser.getId()));
            result.setPracticeLevel(practiceLevel.getPracticeLevel());
            // An action with no counted type-2 modules gets 0 groups.
            result.setGroups(actionGroupCounts.get(practiceLevel.getActionid()) == null ? 0 : actionGroupCounts.get(practiceLevel.getActionid()));
        }
        return result;
    }

    /**
     * Scans from index itself to the end and returns the first module with subsection type 3, or
     * null. Callers pass the position of a type-2 module, so any match lies after it, and null
     * gives the entry a timeRest of 0.
     */
    private static ScheduleModule findNextRestModule(NewPracticeActionData practiceActionData, int index) {
        for (int i = index; i < practiceActionData.getScheduleModules().size(); i++) {
            ScheduleModule currentModule = practiceActionData.getScheduleModules().get(i);
            if (currentModule.getSubsectionType() == 3) {
                return currentModule;
            }
        }
        return null;
    }

    /**
     * Assembles a three-section body from the current records: shared fields come from the main
     * record and the static session fields, then each section gets a sub-body with its own Borg
     * entries. Entries and user actions are added as they stand, without the level refresh or
     * score recomputation of buildPrescriptionBodyWithLevels. It clears no list, so
     * cacheEvaluation can call it without emptying what a later submit sends.
     */
    public static PrescriptionRecordRegBody buildPrescriptionBody(HashMap<Integer, NewUserAction> userActionLevel) {
        PrescriptionRecordRegBody body = new PrescriptionRecordRegBody();


        try {
            // The schedule name becomes name + " - " + schedulestr. An empty name yields " - "
            // followed by the second value, and a null second value is appended as the text null.
            // Any exception from storage is printed and leaves the name unset.
            String intent_uprescriptionscheduleName = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedule_name");
            if (TextUtils.isEmpty(intent_uprescriptionscheduleName))
                intent_uprescriptionscheduleName = "";
            body.uprescriptionscheduleName = intent_uprescriptionscheduleName + " - " + StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        } catch (Exception e) {
            e.printStackTrace();
        }

        body.setUcourseid(mainPracticeRecord.getUcourseid());
        body.setScheduleid(mainPracticeRecord.getScheduleid());
        body.setBorgAnswerstr(borgAnswerStr);
        body.setIsAllActionMain(mainPracticeRecord.getIsAllActionMain());
        body.setPreparationActivitiesTime(preparationActivitiesTime);
        body.setPreparationActivitiesHeartRate(preparationActivitiesHeartRate);
        body.setRelaxationActivitiesTime(relaxationActivitiesTime);
        body.setRelaxationActivitiesHeartRate(relaxationActivitiesHeartRate);
        body.setPracticeTime(practiceTime);


        UserPracticeRecordRegBody prescriptionBody = new UserPracticeRecordRegBody();
        prescriptionBody.setUcourseid(mainPracticeRecord.getUcourseid());
        prescriptionBody.setScheduleid(mainPracticeRecord.getScheduleid());
        prescriptionBody.setIsAllActionMain(mainPracticeRecord.getIsAllActionMain());

        UserPracticeRecordRegBody warmupBody = new UserPracticeRecordRegBody();
        warmupBody.setUcourseid(warmupPracticeRecord.getUcourseid());
        warmupBody.setScheduleid(warmupPracticeRecord.getScheduleid());
        warmupBody.setIsAllActionMain(warmupPracticeRecord.getIsAllActionMain());

        UserPracticeRecordRegBody relaxBody = new UserPracticeRecordRegBody();
        relaxBody.setUcourseid(relaxPracticeRecord.getUcourseid());
        relaxBody.setScheduleid(relaxPracticeRecord.getScheduleid());
        relaxBody.setIsAllActionMain(relaxPracticeRecord.getIsAllActionMain());

        if (mainPracticeRecord == null) {
            return null;
        }

        // The first main entry's isTest decides the route for the whole list. A value of 1 sends
        // every entry to the test list and adds no user actions. Otherwise all entries go to the
        // Borg list and every user action in the passed map is added. An empty list counts as not
        // a test.
        int indexTest = mainPracticeRecord.getUserActionBorgs().size() > 0 ? mainPracticeRecord.getUserActionBorgs().get(0).getIsTest() : 0;
        if (indexTest == 1) {
            for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
                prescriptionBody.addActionTest(userActionBorg);
            }
        }
        else {
            for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
                prescriptionBody.addUserActionBorg(userActionBorg);
            }

            for (Map.Entry<Integer, NewUserAction> entry : userActionLevel.entrySet()) {
                prescriptionBody.addUserAction(entry.getValue());
            }
        }

        // An empty warmup list leaves indexTest at the main record's value, and the relax block
        // below falls back to whatever value is current in the same way.
        if (warmupPracticeRecord != null) {
            if (warmupPracticeRecord.getUserActionBorgs().size() > 0) {
                indexTest = warmupPracticeRecord.getUserActionBorgs().get(0).getIsTest();
            }

            if (indexTest == 1) {
                for (UserActionBorg userActionBorg : warmupPracticeRecord.getUserActionBorgs()) {
                    warmupBody.addActionTest(userActionBorg);
                }
            }
            else {
                for (UserActionBorg userActionBorg : warmupPracticeRecord.getUserActionBorgs()) {
                    warmupBody.addUserActionBorg(userActionBorg);
                }
            }
        }

        if (relaxPracticeRecord != null) {
            indexTest = relaxPracticeRecord.getUserActionBorgs().size() > 0 ? relaxPracticeRecord.getUserActionBorgs().get(0).getIsTest() : indexTest;
            if (indexTest == 1) {
                for (UserActionBorg userActionBorg : relaxPracticeRecord.getUserActionBorgs()) {
                    relaxBody.addActionTest(userActionBorg);
                }
            }
            else {
                for (UserActionBorg userActionBorg : relaxPracticeRecord.getUserActionBorgs()) {
                    relaxBody.addUserActionBorg(userActionBorg);
                }
            }
        }

        // All three sub-bodies are set even when empty; warmup and relax never receive user
        // actions.
        body.setExercisePrescription(prescriptionBody);
        body.setScheduleInfoWarmupinfos(warmupBody);
        body.setScheduleInfoRelaxinfos(relaxBody);
        return body;
    }

    /**
     * Rates science with the same logic as updateScience, written inline, then builds one
     * Evaluation per user action and submits. Prescription sessions go through
     * submitPrescriptionRecord, which clears all three Borg lists; others go through
     * submitMainRecord, which clears only the main list. The evaluations follow HashMap iteration
     * order, not the order in which actions were practiced. A null main list returns null before
     * anything is sent.
     */
    public static List<Evaluation> submitEvaluationReport(NewVideoBaseActivity.RecordCallback recordCallback, int isAllActionMain, int navactionid,
                                                          boolean isPrescription, boolean isTip) {
        // handle evaluation report.
        mainPracticeRecord.setIsAllActionMain(isAllActionMain);
        List<Evaluation> evaluations = new ArrayList<Evaluation>();
        List<UserActionBorg> borgs = mainPracticeRecord.getUserActionBorgs();
        if (borgs == null) return null;
        int previousBorgAnswer = -1;
        int science = 1;
        int fifteenRepeats = 0;
        if (borgs == null || borgs.size() != 1) {
            // science stays 1 only when the loop is left early
            science = 0;
            for (int i = 0; i < borgs.size(); i++) {
                UserActionBorg actionBorg = borgs.get(i);
                actionBorg.setEffective(1);
                if (previousBorgAnswer > 0) {
                    if ((actionBorg.getBorgAnswer() != null && previousBorgAnswer != actionBorg.getBorgAnswer()) ||
                            (previousBorgAnswer == 15) && ((++fifteenRepeats) == (borgs.size() - 1))) {
                        science = 1;
                        break;
                    }
                }
                previousBorgAnswer = actionBorg.getBorgAnswer() == null ? 15 : actionBorg.getBorgAnswer();
            }
        }

        // Every evaluation carries the same science value. Losefat defaults to 0.0 when unset, and
        // practiceTime is copied only when present.
        Iterator<Map.Entry<Integer, NewUserAction>> iterator = userActions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, NewUserAction> entry = iterator.next();
            if (entry == null) continue;
            Evaluation evaluation = new Evaluation();
            evaluation.setActionid(entry.getValue().getActionid());
            evaluation.setActionName(entry.getValue().getActionName());
            evaluation.setTimes(entry.getValue().getTimes());
            evaluation.setScience(science);
            evaluation.setLosefat(entry.getValue().getLosefat() == null ? 0.0d : entry.getValue().getLosefat());
            if (entry.getValue().getPracticeTime() != null) {
                evaluation.setPracticeTime(entry.getValue().getPracticeTime());
            }
            evaluations.add(evaluation);
        }
        // The nav action gets science only after the evaluations are built, which already carry it
        // from the local variable.
        NewUserAction newUserAction = userActions.get(navactionid);
        if (newUserAction != null) {
            newUserAction.setScience(science);
        }
        if (isPrescription) {
            BorgPracticeService.submitPrescriptionRecord(userActions, recordCallback, isTip);
        } else {
            BorgPracticeService.submitMainRecord(userActions, recordCallback);
        }
        return evaluations;
    }

    /**
     * Works like submitEvaluationReport, with two differences: it first stores the final Borg
     * answer, so the body built during the submit carries it, and it rates science through
     * updateScience. isTip picks onGeneralEvaluation or onPrescriptionSaved on the prescription
     * path.
     */
    public static List<Evaluation> submitEvaluationReportWithScore(NewVideoBaseActivity.RecordCallback recordCallback, int isAllActionMain, int navactionid,
                                                                   boolean isPrescription, boolean isTip, int borgAnswerstr) {
        // Has to be set before the submit below, because buildPrescriptionBody reads this field.
        BorgPracticeService.borgAnswerStr = borgAnswerstr;

        List<Evaluation> evaluations = new ArrayList<Evaluation>();
        List<UserActionBorg> borgs = mainPracticeRecord.getUserActionBorgs();
        if (borgs == null) return null;
        int science = updateScience(isAllActionMain,navactionid);
        Iterator<Map.Entry<Integer, NewUserAction>> iterator = userActions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, NewUserAction> entry = iterator.next();
            if (entry == null) continue;
            Evaluation evaluation = new Evaluation();
            evaluation.setActionid(entry.getValue().getActionid());
            evaluation.setActionName(entry.getValue().getActionName());
            evaluation.setTimes(entry.getValue().getTimes());
            evaluation.setScience(science);
            evaluation.setLosefat(entry.getValue().getLosefat() == null ? 0.0d : entry.getValue().getLosefat());
            if (entry.getValue().getPracticeTime() != null) {
                evaluation.setPracticeTime(entry.getValue().getPracticeTime());
            }
            evaluations.add(evaluation);
        }
        Log.e("EEEEEEEEEEEEEEEEEeee","---------------------------------------000000");
        if (isPrescription) {
            Log.e("getReportForThisLesson","---------------------------------------1111");
            BorgPracticeService.submitPrescriptionRecord(userActions, recordCallback, isTip);
        } else {
            Log.e("getReportForThisLesson","---------------------------------------2222");
            BorgPracticeService.submitMainRecord(userActions, recordCallback);
        }
        return evaluations;
    }

    /**
     * Starts a fresh session. All three records and every cache are replaced with new empty
     * instances, the fat totals return to 0, and the user is reloaded from storage. The record*
     * methods return early when that user is null. The four activity fields, practiceTime and the
     * final Borg answer are cleared too, so a second practice saves only its own times and rating.
     */
    public static void resetPracticeState() {
        if (mainPracticeRecord != null) {
            mainPracticeRecord = null;
        }
        mainPracticeRecord = new UserPracticeRecordRegBody();

        if (warmupPracticeRecord != null) {
            warmupPracticeRecord = null;
        }
        warmupPracticeRecord = new UserPracticeRecordRegBody();

        if (relaxPracticeRecord != null) {
            relaxPracticeRecord = null;
        }
        relaxPracticeRecord = new UserPracticeRecordRegBody();

        if (currentUser != null) {
            currentUser = null;
        }
        // Read once here. The record methods use this cached user, while submitMainRecord reads
        // storage again on each call.
        currentUser = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");

        // Each old map is cleared before it is dropped, so any other reference to the same
        // instance also sees it empty.
        if (userActions != null) {
            userActions.clear();
            userActions = null;
        }
        userActions = new HashMap<Integer, NewUserAction>();

        if (deletedUserActions != null) {
            deletedUserActions.clear();
            deletedUserActions = null;
        }
        deletedUserActions = new HashMap<Integer, NewUserAction>();

        if (actionLevelsByKey != null) {
            actionLevelsByKey.clear();
            actionLevelsByKey = null;
        }
        actionLevelsByKey = new HashMap<String, ActionLevel>();

        if (actionLevelsById != null) {
            actionLevelsById.clear();
            actionLevelsById = null;
        }
        actionLevelsById = new HashMap<Integer, ActionLevel>();

        if (actionGroupCounts != null) {
            actionGroupCounts.clear();
            actionGroupCounts = null;
        }
        actionGroupCounts = new HashMap<Integer, Integer>();

        totalLosefat = 0;
        warmupLosefat = 0;
        prescriptionLosefat = 0;
        relaxLosefat = 0;
        preparationActivitiesTime = null;
        preparationActivitiesHeartRate = null;
        relaxationActivitiesTime = null;
        relaxationActivitiesHeartRate = null;
        practiceTime = null;
        borgAnswerStr = 0;
    }

    /**
     * Builds the plain three-section body from the current state, clearing nothing, and hands it
     * to the presenter inside a CacheEvaluationReq. coursesType is 1 for prescription sessions and
     * 0 otherwise, and isDone copies the main record's isAllActionMain. The user id comes from
     * CommonUtils, not the cached currentUser.
     */
    public static void cacheEvaluation(Context context, PracticeLogContract presenter, boolean isPrescription) {

        final PrescriptionRecordRegBody body = BorgPracticeService.buildPrescriptionBody(BorgPracticeService.userActions);

        CacheEvaluationReq req = new CacheEvaluationReq();
        req.setUserId(CommonUtils.getUserInfo().getId());
        req.setUcourseId(body.getUcourseid());
        req.setScheduleId(body.getScheduleid());
        req.setCoursesType(isPrescription ? 1 : 0);
        req.setEvaluationReqBody(body);
        req.setIsDone(BorgPracticeService.mainPracticeRecord.getIsAllActionMain());

        presenter.cacheEvaluation(req);
    }

    /**
     * Records one finished main module at modulePosition. After the guards, it appends a Borg
     * entry built from the module to the main record; a test module stops there. For a non-test
     * module whose action is cached, it adds the practice time and stamps the entry with the
     * action's level. If that level is cached, it copies weight and frequency, may move the action
     * to another level, adds fat, recomputes the score, and stores steps, date and an incremented
     * count. Fat is added to totalLosefat only.
     */
    public static void saveMainPractice(NewPracticeActionData practiceActionData,
                                        int modulePosition, int practiceSteps) {
        if (currentUser == null) {
            Log.e("BorgPracticeService", "must run in app.");
            return;
        }
        if (practiceActionData == null || practiceActionData.getScheduleModules() == null) {
            Log.e("BorgPracticeService", "parameter is null or current action is not a borg practice.");
            return;
        }

        // The ids are set before the type check, so a skipped module still updates them.
        mainPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        mainPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        // modulePosition must be a valid index; List.get throws for one outside the list.
        ScheduleModule scheduleModule = practiceActionData.getScheduleModules().get(modulePosition);
        // Only subsection type 2 is recorded; any other type returns without adding an entry.
        if (scheduleModule == null || 2 != scheduleModule.getSubsectionType()) {
            Log.w("BorgPracticeService", "scheduleModule is null or current action is not a borg practice, skip this data.");
            return;
        }

        UserActionBorg borgEntry = new UserActionBorg();
        borgEntry.setIsTest(scheduleModule.getIstest());
        borgEntry.setUcourseid(mainPracticeRecord.getUcourseid());
        borgEntry.setActionName(scheduleModule.getActionstr());
        borgEntry.setScheduleid(mainPracticeRecord.getScheduleid());
        borgEntry.setUsignid(Integer.parseInt(currentUser.getId()));
        borgEntry.setSchedulemoduleid(scheduleModule.getSchedulemoduleid());
        borgEntry.setActionid(scheduleModule.getActionid());
        borgEntry.setTimes(scheduleModule.getTimes());
        borgEntry.setPracticeLevel(scheduleModule.getPracticeLevel());
        borgEntry.setBorgAsk(scheduleModule.getBorgAsk());
        borgEntry.setBorgAnswer(scheduleModule.getBorgAnswerstr());
        borgEntry.setBorgPractice(scheduleModule.getBorgPractice());
        borgEntry.setEffective(scheduleModule.getEffective());
        borgEntry.setPracticeTime(scheduleModule.getPracticeTime());
        // The entry always gets a date, the current time when the module has none. The user action
        // below only gets a date taken from the module.
        borgEntry.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(scheduleModule.getPracticeDate() == null ? new Date() : scheduleModule.getPracticeDate()));
        borgEntry.setIntensity(scheduleModule.getIntensity());
        ScheduleModule restModule = findNextRestModule(practiceActionData, modulePosition);
        borgEntry.setTimeRest(restModule == null ? 0 : restModule.getTimeRest());
        borgEntry.setModuleorder(scheduleModule.getModuleorder());
        borgEntry.setSteps(scheduleModule.getSteps());
        borgEntry.setHeartRate(scheduleModule.getHeartRate());
        if(scheduleModule.getUserPrescriptionActionBorgHeartRates()!=null){
            borgEntry.setUserPrescriptionActionBorgHeartRates(scheduleModule.getUserPrescriptionActionBorgHeartRates());
        }
        // The entry is appended before the user-action checks, so it stays in the list even when
        // those checks return early.
        mainPracticeRecord.addUserActionBorg(borgEntry);

        if (scheduleModule.getIstest() != 1) {
            NewUserAction userAction = userActions.get(scheduleModule.getActionid());
            if (userAction == null) {
                return;
            }

            // Practice time accumulates: a null total starts from this module's time, and 60
            // followed by 45 gives 105.
            userAction.setPracticeTime(userAction.getPracticeTime() == null ?
                    scheduleModule.getPracticeTime() : userAction.getPracticeTime() + scheduleModule.getPracticeTime());
            // The entry is stamped with the level the action was at for this module, before any
            // change below, so the action's next module starts from the new level.
            borgEntry.setPracticeLevel(userAction.getPracticeLevel());

            ActionLevel curLevel;
            // Levels are looked up by level id. actionLevelsById holds only non-test levels loaded
            // at init, so a missing level ends the update here.
            curLevel = actionLevelsById.get(userAction.getPracticeLevel());
            if (curLevel == null) {
                return;
            }
            borgEntry.setWeight(curLevel.getWeight());
            borgEntry.setFrequency(curLevel.getFrequency());
            // Only modules with borgAsk 1 can change the level. Answer 2 moves up by levelUp
            // orders and answer 10 moves down by levelDown, within the same action: order 3 with
            // levelUp 1 looks up "7_4" for action 7. A missing key, or any other answer, leaves
            // the level as it is, so the level only moves to cached levels.
            if (1 == scheduleModule.getBorgAsk()) {
                if (curLevel == null) {
                    return;
                }
                if (2 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() + scheduleModule.getLevelUp()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                } else if (10 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() - scheduleModule.getLevelDown()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                }
            }

            // Fat for this module is practiceTime * level losefat / 1000, for example 60 * 50 /
            // 1000 = 3.0. The action receives its own share, and the session total grows by the
            // same amount.
            double singleLoseFat = scheduleModule.getPracticeTime() * curLevel.getLosefat() / 1000.0;
            totalLosefat += singleLoseFat;
            userAction.setLosefat((userAction.getLosefat() == null ? 0d : userAction.getLosefat()) + singleLoseFat);
            // The score is computed before times is incremented below, so calculateBorgScore sees
            // the count from before this module.
            int score = calculateBorgScore(scheduleModule.getActionid());
            userAction.setScore(score);
            userAction.setSteps(practiceSteps);
            if (scheduleModule.getPracticeDate() != null) {
                userAction.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(scheduleModule.getPracticeDate()));
            }
            // Times counts the recorded non-test modules of the action and reaches 1 on the first.
            if(userAction.getTimes() == 0) {
                userAction.setTimes(1);
            } else {
                userAction.setTimes(userAction.getTimes() + 1);
            }
            // Puts back the same object that was fetched by this key.
            userActions.put(scheduleModule.getActionid(), userAction);
        }
        Log.d("BorgPracticeService", "save a practice data into local db success.");
    }

    /**
     * Attaches rest data to the main record. It sets the course and schedule ids on all three
     * records and appends a bare Borg entry carrying only the module order. It then finds the
     * first main entry whose action id equals the module's and adds the module's heart rates and
     * the given rest object to it. No subsection type is checked, and the bare entry stays in the
     * list even when no entry matches.
     */
    public static void addRestToBorg(NewPracticeActionData practiceActionData,
                                     int modulePosition, int practiceSteps, UserPrescriptionActionBorgRest userPrescriptionActionBorgRest) {
        if (currentUser == null) {
            Log.e("BorgPracticeService", "must run in app.");
            return;
        }
        if (practiceActionData == null || practiceActionData.getScheduleModules() == null || mainPracticeRecord == null) {
            Log.e("BorgPracticeService", "parameter is null or current action is not a borg practice.");
            return;
        }
        Log.e("QQQQQQQQQQQQ","=====================================rest");
        mainPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        mainPracticeRecord.setScheduleid(practiceActionData.getScheduleid());
        relaxPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        relaxPracticeRecord.setScheduleid(practiceActionData.getScheduleid());
        warmupPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        warmupPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        ScheduleModule scheduleModule = practiceActionData.getScheduleModules().get(modulePosition);
        if (scheduleModule == null) {
            Log.w("BorgPracticeService", "scheduleModule is null or current action is not a borg practice, skip this data.");
            return;
        }

        UserActionBorg bareBorgEntry = new UserActionBorg();
        bareBorgEntry.setModuleorder(scheduleModule.getModuleorder());
        mainPracticeRecord.addUserActionBorg(bareBorgEntry);
        for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
            if (userActionBorg == null) continue;
            if (userActionBorg.getActionid() == scheduleModule.getActionid()) {
                if(scheduleModule.getUserPrescriptionActionBorgHeartRates()!=null)
                    userActionBorg.getUserPrescriptionActionBorgHeartRates().addAll(scheduleModule.getUserPrescriptionActionBorgHeartRates());
                List<UserPrescriptionActionBorgRest> userActionBorgRests = userActionBorg.getUserPrescriptionActionBorgRests();
                // A null rest list is replaced with a new one and set back on the entry; an
                // existing list is added to in place.
                if (userActionBorgRests == null) userActionBorgRests = new ArrayList<UserPrescriptionActionBorgRest>();
                userActionBorgRests.add(userPrescriptionActionBorgRest);
                userActionBorg.setUserPrescriptionActionBorgRests(userActionBorgRests);
                // Only the first matching entry gets the rest, even when the action was practiced
                // in several modules.
                break;
            }
        }
    }

    /**
     * Starts a session from a practice result. It resets all state, caches every non-test action
     * level under both keys, sums group counts per action over type-2 modules, and creates one
     * user action per practice level. getActionLevels and getScheduleModules are iterated without
     * null checks, so both lists must be present. Unlike initPracticeWithPlan, it leaves the main
     * record's ids unset until a record method runs.
     */
    public static void initPractice(NewPracticeResult practiceResult, NewPracticePlanDetail planDetail) {
        resetPracticeState();

        // cache action datas.
        for (ActionLevel level : practiceResult.getActionLevels()) {
            if (level == null || level.getIstest() == 1) continue;
            actionLevelsByKey.put(level.getActionid() + "_" + level.getLevelorder(), level);
            actionLevelsById.put(level.getId(), level);
        }

        // cache action group times.
        for (ScheduleModule module : practiceResult.getScheduleModules()) {
            if (module == null || 2 != module.getSubsectionType()) continue;
            // Counts add up per action: modules with 3 and 2 groups for the same action store 5.
            actionGroupCounts.put(module.getActionid(), actionGroupCounts.get(module.getActionid()) == null ? module.getGroups() : actionGroupCounts.get(module.getActionid()) + module.getGroups());
        }

        // init user action data.
        List<PracticeLevel> practiceLevels = practiceResult.getPracticeLevels();
        if (practiceLevels != null) {
            for (PracticeLevel practiceLevel : practiceLevels) {
                NewUserAction userAction = createUserAction(practiceLevel, practiceResult.getUcourseid(), practiceResult.getScheduleid(), planDetail);
                if (userAction == null) continue;
                // Keyed by action id; a second practice level for the same action puts the same
                // object back.
                userActions.put(userAction.getActionid(), userAction);
            }
        }
    }

    /**
     * Loads the same data as initPractice, with three differences: it sets the main record's ids
     * at once, it tolerates a null action-level list, and it also copies into deletedUserActions
     * each user action whose practice level is in deletedActions. deletedActions must be non-null
     * whenever practice levels exist.
     */
    public static void initPracticeWithPlan(NewPracticeResult practiceResult, NewPracticePlanDetail planDetail, List<PracticeLevel> deletedActions) {
        resetPracticeState();
        // cache action datas.
        List<ActionLevel> actionLevels = practiceResult.getActionLevels();
        mainPracticeRecord.setScheduleid(practiceResult.getScheduleid());
        mainPracticeRecord.setUcourseid(practiceResult.getUcourseid());
        if (actionLevels != null) {
            for (ActionLevel level : actionLevels) {
                if (level == null || level.getIstest() == 1) continue;
                actionLevelsByKey.put(level.getActionid() + "_" + level.getLevelorder(), level);
                actionLevelsById.put(level.getId(), level);
            }
        }
        // cache action group times.
        for (ScheduleModule module : practiceResult.getScheduleModules()) {
            if (module == null || 2 != module.getSubsectionType()) continue;
            actionGroupCounts.put(module.getActionid(), actionGroupCounts.get(module.getActionid()) == null ? module.getGroups() : actionGroupCounts.get(module.getActionid()) + module.getGroups());
        }

        // init user action data.
        List<PracticeLevel> practiceLevels = practiceResult.getPracticeLevels();
        if (practiceLevels != null) {
            for (PracticeLevel practiceLevel : practiceLevels) {
                NewUserAction userAction = createUserAction(practiceLevel, practiceResult.getUcourseid(), practiceResult.getScheduleid(), planDetail);
                if (userAction == null) continue;
                // contains relies on PracticeLevel equality. A matching action is still put in
                // userActions below, so it remains part of evaluations and bodies.
                if (deletedActions.contains(practiceLevel)) {
                    deletedUserActions.put(userAction.getActionid(), userAction);
                }
                userActions.put(userAction.getActionid(), userAction);
            }
        }
    }

    /**
     * Hands the three records and the user-action, deleted-action and group-count maps to
     * progress, the same set that loadProgress reads back. The two level caches, currentUser, the
     * fat totals and the activity fields are not saved.
     */
    public static void saveProgress(PrescriptionPracticeCoursesProgress progress) {
        progress.setUserPracticeRecord(mainPracticeRecord);
        progress.setUserPracticeWarmupRecord(warmupPracticeRecord);
        progress.setUserPracticeRelaxRecord(relaxPracticeRecord);
        progress.setUserActionLevelHashMap(userActions);
        progress.setDelUserActionLevelHashMap(deletedUserActions); // for deleted actions.
        progress.setUserActionTimesHashMap(actionGroupCounts);
    }

    /**
     * Refreshes science, then sends the level-refreshed body through onPlanEvaluation. Borg
     * lists are not cleared here.
     */
    public static void submitPrescription(NewVideoBaseActivity.RecordCallback recordCallback, int isAllActionMain, int navactionid) {
        // handle evaluation report.
        updateScience(isAllActionMain,navactionid);

           Log.e("RRRRRRRR休息时传计划处方日志数据","==============================================================================================1111111");
            // The level-refreshed body also recomputes every action's score, and those scores stay
            // on the shared user actions.
            BorgPracticeService.sendPrescriptionRecord(userActions, recordCallback);
    }

    /**
     * Refreshes science, then sends the plain body. isTip chooses onGeneralEvaluation when true
     * and onPrescriptionSaved when false.
     */
    public static void submitPrescriptionReport(NewVideoBaseActivity.RecordCallback recordCallback, int isAllActionMain, int navactionid, boolean isTip) {
        // handle evaluation report.
        updateScience(isAllActionMain, navactionid);

        Log.e("RRRRRRRR休息时传数据","==============================================================================================1111111");
            // Entries sent here remain in the lists, so the next submit sends them again along
            // with newer ones.
            BorgPracticeService.sendPrescriptionReport(userActions, recordCallback, isTip);
    }

    /**
     * Builds a single-section body from the main record and hands it to submitRecord. The user is
     * read from storage on each call, and a null user stops the method before anything is built.
     * As in buildPrescriptionBody, the first entry's isTest picks the test list or the Borg list,
     * and user actions are added only in the non-test case; null entries are skipped. Only the
     * main Borg list is cleared afterwards; the warmup and relax lists keep their entries.
     */
    protected static void submitMainRecord(HashMap<Integer, NewUserAction> userActionLevel, NewVideoBaseActivity.RecordCallback recordCallback) {
        UserInfo _user = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (null == _user) {
            Log.e("BorgPracticeService", "must run in app.");
            return;
        }
        UserPracticeRecordRegBody body = new UserPracticeRecordRegBody();
        body.setUcourseid(mainPracticeRecord.getUcourseid());
        body.setScheduleid(mainPracticeRecord.getScheduleid());
        body.setIsAllActionMain(mainPracticeRecord.getIsAllActionMain());

        if (mainPracticeRecord == null) {
            return;
        }
        int indexTest = mainPracticeRecord.getUserActionBorgs().size() > 0 ? mainPracticeRecord.getUserActionBorgs().get(0).getIsTest() : 0;

        if (indexTest == 1) {
            for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
                if (userActionBorg == null) continue;
                body.addActionTest(userActionBorg);
            }
        } else {
            for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
                if (userActionBorg == null) continue;
                body.addUserActionBorg(userActionBorg);
            }

            for (Map.Entry<Integer, NewUserAction> entry : userActionLevel.entrySet()) {
                body.addUserAction(entry.getValue());
            }
        }

        recordCallback.submitRecord(body);
        // Clearing after the callback lets the next modules start a new list, while user actions
        // keep their accumulated totals.
        mainPracticeRecord.getUserActionBorgs().clear();

    }

    /**
     * Sends the plain body, with isSave choosing onGeneralEvaluation or onPrescriptionSaved, then
     * empties all three Borg lists. User actions, level caches and fat totals are kept.
     */
    protected static void submitPrescriptionRecord(HashMap<Integer, NewUserAction> userActionLevel, NewVideoBaseActivity.RecordCallback recordCallback, boolean isSave) {
            BorgPracticeService.sendPrescriptionReport(userActionLevel, recordCallback, isSave);

        clearBorgLists();
    }

    /**
     * Builds the same three-section body as buildPrescriptionBody, with two extra steps. It
     * refreshes each Borg entry's intensity, frequency and weight from the cached level matching
     * the entry's practiceLevel, and it recomputes every user action's score. Both changes are
     * written into the shared objects, so they persist after the call. Entries whose level is not
     * cached, which includes every test level, keep the values they were recorded with.
     */
    public static PrescriptionRecordRegBody buildPrescriptionBodyWithLevels(HashMap<Integer, NewUserAction> userActionLevel) {
        PrescriptionRecordRegBody body = new PrescriptionRecordRegBody();


        try {
            String intent_uprescriptionscheduleName = StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedule_name");
            if (TextUtils.isEmpty(intent_uprescriptionscheduleName))
                intent_uprescriptionscheduleName = "";
            body.uprescriptionscheduleName = intent_uprescriptionscheduleName + " - " + StorageManager.getInstance().getStorage().getString("intent_uprescriptionschedulestr");
        } catch (Exception e) {
            e.printStackTrace();
        }

        body.setUcourseid(mainPracticeRecord.getUcourseid());
        body.setScheduleid(mainPracticeRecord.getScheduleid());
        body.setBorgAnswerstr(borgAnswerStr);
        body.setIsAllActionMain(mainPracticeRecord.getIsAllActionMain());
        body.setPreparationActivitiesTime(preparationActivitiesTime);
        body.setPreparationActivitiesHeartRate(preparationActivitiesHeartRate);
        body.setRelaxationActivitiesTime(relaxationActivitiesTime);
        body.setRelaxationActivitiesHeartRate(relaxationActivitiesHeartRate);
        body.setPracticeTime(practiceTime);

        UserPracticeRecordRegBody prescriptionBody = new UserPracticeRecordRegBody();
        prescriptionBody.setUcourseid(mainPracticeRecord.getUcourseid());
        prescriptionBody.setScheduleid(mainPracticeRecord.getScheduleid());
        prescriptionBody.setIsAllActionMain(mainPracticeRecord.getIsAllActionMain());

        UserPracticeRecordRegBody warmupBody = new UserPracticeRecordRegBody();
        warmupBody.setUcourseid(warmupPracticeRecord.getUcourseid());
        warmupBody.setScheduleid(warmupPracticeRecord.getScheduleid());
        warmupBody.setIsAllActionMain(warmupPracticeRecord.getIsAllActionMain());

        UserPracticeRecordRegBody relaxBody = new UserPracticeRecordRegBody();
        relaxBody.setUcourseid(relaxPracticeRecord.getUcourseid());
        relaxBody.setScheduleid(relaxPracticeRecord.getScheduleid());
        relaxBody.setIsAllActionMain(relaxPracticeRecord.getIsAllActionMain());

        if (mainPracticeRecord == null) {
            return null;
        }

        int indexTest = mainPracticeRecord.getUserActionBorgs().size() > 0 ? mainPracticeRecord.getUserActionBorgs().get(0).getIsTest() : 0;
        if (indexTest == 1) {
            for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
                // Intensity is cast to int, so a fractional value is truncated toward zero: 6.8
                // becomes 6.
                ActionLevel actionLevel = BorgPracticeService.actionLevelsById.get(userActionBorg.getPracticeLevel());
                if (actionLevel != null) {
                    userActionBorg.setIntensity((int) actionLevel.getIntensity());
                    userActionBorg.setFrequency(actionLevel.getFrequency());
                    userActionBorg.setWeight(actionLevel.getWeight());
                }
                prescriptionBody.addActionTest(userActionBorg);
            }
        }
        else {
            for (UserActionBorg userActionBorg : mainPracticeRecord.getUserActionBorgs()) {
                ActionLevel actionLevel = BorgPracticeService.actionLevelsById.get(userActionBorg.getPracticeLevel());
                if (actionLevel != null) {
                    userActionBorg.setIntensity((int) actionLevel.getIntensity());
                    userActionBorg.setFrequency(actionLevel.getFrequency());
                    userActionBorg.setWeight(actionLevel.getWeight());
                }
                prescriptionBody.addUserActionBorg(userActionBorg);
            }

            Iterator<Map.Entry<Integer, NewUserAction>> iterator = userActionLevel.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, NewUserAction> entry = iterator.next();
                NewUserAction userAction = entry.getValue();
                // Scores are recomputed only in the non-test case, from each action's current
                // times count.
                int score = calculateBorgScore(userAction.getActionid());
                userAction.setScore(score);
                prescriptionBody.addUserAction(userAction);
            }
        }

        // Warmup and relax entries are refreshed too, but their sections get no user actions.
        if (warmupPracticeRecord != null) {
            if (warmupPracticeRecord.getUserActionBorgs().size() > 0) {
                indexTest = warmupPracticeRecord.getUserActionBorgs().get(0).getIsTest();
            }

            if (indexTest == 1) {
                for (UserActionBorg userActionBorg : warmupPracticeRecord.getUserActionBorgs()) {
                    ActionLevel actionLevel = BorgPracticeService.actionLevelsById.get(userActionBorg.getPracticeLevel());
                    if (actionLevel != null) {
                        userActionBorg.setIntensity((int) actionLevel.getIntensity());
                        userActionBorg.setFrequency(actionLevel.getFrequency());
                        userActionBorg.setWeight(actionLevel.getWeight());
                    }
                    warmupBody.addActionTest(userActionBorg);
                }
            }
            else {
                for (UserActionBorg userActionBorg : warmupPracticeRecord.getUserActionBorgs()) {
                    ActionLevel actionLevel = BorgPracticeService.actionLevelsById.get(userActionBorg.getPracticeLevel());
                    if (actionLevel != null) {
                        userActionBorg.setIntensity((int) actionLevel.getIntensity());
                        userActionBorg.setFrequency(actionLevel.getFrequency());
                        userActionBorg.setWeight(actionLevel.getWeight());
                    }
                    warmupBody.addUserActionBorg(userActionBorg);
                }
            }
        }

        if (relaxPracticeRecord != null) {
            indexTest = relaxPracticeRecord.getUserActionBorgs().size() > 0 ? relaxPracticeRecord.getUserActionBorgs().get(0).getIsTest() : indexTest;
            if (indexTest == 1) {
                for (UserActionBorg userActionBorg : relaxPracticeRecord.getUserActionBorgs()) {
                    ActionLevel actionLevel = BorgPracticeService.actionLevelsById.get(userActionBorg.getPracticeLevel());
                    if (actionLevel != null) {
                        userActionBorg.setIntensity((int) actionLevel.getIntensity());
                        userActionBorg.setFrequency(actionLevel.getFrequency());
                        userActionBorg.setWeight(actionLevel.getWeight());
                    }
                    relaxBody.addActionTest(userActionBorg);
                }
            }
            else {
                for (UserActionBorg userActionBorg : relaxPracticeRecord.getUserActionBorgs()) {
                    ActionLevel actionLevel = BorgPracticeService.actionLevelsById.get(userActionBorg.getPracticeLevel());
                    if (actionLevel != null) {
                        userActionBorg.setIntensity((int) actionLevel.getIntensity());
                        userActionBorg.setFrequency(actionLevel.getFrequency());
                        userActionBorg.setWeight(actionLevel.getWeight());
                    }
                    relaxBody.addUserActionBorg(userActionBorg);
                }
            }
        }

        body.setExercisePrescription(prescriptionBody);
        body.setScheduleInfoWarmupinfos(warmupBody);
        body.setScheduleInfoRelaxinfos(relaxBody);
        return body;
    }


    /**
     * 提交处方最终结果
     */
    public static List<Evaluation> submitFinalPrescriptionReport(NewVideoBaseActivity.RecordCallback recordCallback, int isAllActionMain,int navactionid,
                                                                 boolean isPrescription, boolean isTip, int borgAnswerstr) {
        // Stored before sending, because buildPrescriptionBodyWithLevels copies it into the body.
        // This path always sends the level-refreshed body through onPlanEvaluation and then clears
        // all three Borg lists.
        BorgPracticeService.borgAnswerStr = borgAnswerstr;

        List<Evaluation> evaluations = new ArrayList<Evaluation>();
        List<UserActionBorg> borgs = mainPracticeRecord.getUserActionBorgs();
        // A null main list returns null before anything is sent or cleared.
        if (borgs == null) return null;
        int science = updateScience(isAllActionMain, navactionid);
        Iterator<Map.Entry<Integer, NewUserAction>> iterator = userActions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, NewUserAction> entry = iterator.next();
            if (entry == null) continue;
            Evaluation evaluation = new Evaluation();
            evaluation.setActionid(entry.getValue().getActionid());
            evaluation.setActionName(entry.getValue().getActionName());
            evaluation.setTimes(entry.getValue().getTimes());
            evaluation.setScience(science);
            evaluation.setLosefat(entry.getValue().getLosefat() == null ? 0.0d : entry.getValue().getLosefat());
            if (entry.getValue().getPracticeTime() != null) {
                evaluation.setPracticeTime(entry.getValue().getPracticeTime());
            }
            evaluations.add(evaluation);
        }
        Log.e("计划处方最终提交","---------------------------------------000000");
        BorgPracticeService.sendPrescriptionRecord(userActions, recordCallback);

        clearBorgLists();
        return evaluations;
    }

    /**
     * Empties the five maps in place but keeps them allocated, unlike resetPracticeState, which
     * replaces them. Records, Borg lists, currentUser and fat totals are left as they are, and any
     * other holder of one of these maps sees it emptied.
     */
    public static void clearCaches() {
        if (userActions != null) {
            userActions.clear();
        }

        if (BorgPracticeService.deletedUserActions != null) {
            BorgPracticeService.deletedUserActions.clear();
        }

        if (BorgPracticeService.actionLevelsByKey != null) {
            BorgPracticeService.actionLevelsByKey.clear();
        }

        if (BorgPracticeService.actionLevelsById != null) {
            BorgPracticeService.actionLevelsById.clear();
        }

        if (BorgPracticeService.actionGroupCounts != null) {
            BorgPracticeService.actionGroupCounts.clear();
        }
    }

    /**
     * Records a main-record module in the same way as saveMainPractice, with two differences. The
     * entry also gets actionstr with labels removed and the practice level text from
     * practiceActionData. The module's fat is added to prescriptionLosefat as well as to
     * totalLosefat.
     */
    public static void recordPrescriptionPractice(NewPracticeActionData practiceActionData,
                                                  int modulePosition, int practiceSteps) {
        if (currentUser == null) {
            Log.e("BorgPracticeService", "must run in app.");
            return;
        }
        if (practiceActionData == null || practiceActionData.getScheduleModules() == null) {
            Log.e("BorgPracticeService", "parameter is null or current action is not a borg practice.");
            return;
        }
        Log.e("QQQQQQQQQQQQ","=====================================prescription");
        mainPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        mainPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        ScheduleModule scheduleModule = practiceActionData.getScheduleModules().get(modulePosition);
        if (scheduleModule == null || 2 != scheduleModule.getSubsectionType()) {
            Log.w("BorgPracticeService", "scheduleModule is null or current action is not a borg practice, skip this data.");
            return;
        }

        UserActionBorg borgEntry = new UserActionBorg();
        borgEntry.setIsTest(scheduleModule.getIstest());
        borgEntry.setUcourseid(mainPracticeRecord.getUcourseid());
        borgEntry.setActionName(scheduleModule.getActionstr());
        borgEntry.setScheduleid(mainPracticeRecord.getScheduleid());
        borgEntry.setUsignid(Integer.parseInt(currentUser.getId()));
        borgEntry.setSchedulemoduleid(scheduleModule.getSchedulemoduleid());
        borgEntry.setActionid(scheduleModule.getActionid());
        borgEntry.setTimes(scheduleModule.getTimes());
        borgEntry.setPracticeLevel(scheduleModule.getPracticeLevel());
        borgEntry.setBorgAsk(scheduleModule.getBorgAsk());
        borgEntry.setBorgAnswer(scheduleModule.getBorgAnswerstr());
        borgEntry.setBorgPractice(scheduleModule.getBorgPractice());
        borgEntry.setEffective(scheduleModule.getEffective());
        borgEntry.setPracticeTime(scheduleModule.getPracticeTime());
        borgEntry.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(scheduleModule.getPracticeDate() == null ? new Date() : scheduleModule.getPracticeDate()));
        borgEntry.setIntensity(scheduleModule.getIntensity());
        ScheduleModule restModule = findNextRestModule(practiceActionData, modulePosition);
        borgEntry.setTimeRest(restModule == null ? 0 : restModule.getTimeRest());
        borgEntry.setModuleorder(scheduleModule.getModuleorder());
        // FormatUtils.removeLabels gives the stripped action text, while actionName above keeps
        // the raw string.
        borgEntry.setActionstr(FormatUtils.removeLabels(scheduleModule.getActionstr()));
        borgEntry.setPracticeLevelstr(practiceActionData.practiceLevelStr);
        borgEntry.setSteps(scheduleModule.getSteps());
        borgEntry.setHeartRate(scheduleModule.getHeartRate());
        borgEntry.setModuleorder(scheduleModule.getModuleorder());

        if(scheduleModule.getUserPrescriptionActionBorgHeartRates()!=null){
            borgEntry.setUserPrescriptionActionBorgHeartRates(scheduleModule.getUserPrescriptionActionBorgHeartRates());
        }
        mainPracticeRecord.addUserActionBorg(borgEntry);

        // A test module ends here: its entry is kept, but no user action changes.
        if (scheduleModule.getIstest() != 1) {
            NewUserAction userAction = userActions.get(scheduleModule.getActionid());
            if (userAction == null) {
                return;
            }

            userAction.setPracticeTime(userAction.getPracticeTime() == null ?
                    scheduleModule.getPracticeTime() : userAction.getPracticeTime() + scheduleModule.getPracticeTime());
            borgEntry.setPracticeLevel(userAction.getPracticeLevel());

            ActionLevel curLevel;
            curLevel = actionLevelsById.get(userAction.getPracticeLevel());
            if (curLevel == null) {
                return;
            }
            borgEntry.setWeight(curLevel.getWeight());
            borgEntry.setFrequency(curLevel.getFrequency());
            if (1 == scheduleModule.getBorgAsk()) {
                if (curLevel == null) {
                    return;
                }
                // Same level stepping as saveMainPractice; answers other than 2 and 10 leave the
                // level alone.
                if (2 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() + scheduleModule.getLevelUp()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                } else if (10 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() - scheduleModule.getLevelDown()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                }
            }

            double singleLoseFat = scheduleModule.getPracticeTime() * curLevel.getLosefat() / 1000.0;
            totalLosefat += singleLoseFat;
            // Section total for these modules; warmup and relax modules add to their own totals
            // instead.
            prescriptionLosefat += singleLoseFat;
            if (userAction.getLosefat() == null) {
                userAction.setLosefat(0d);
            }
            userAction.setLosefat(userAction.getLosefat() + singleLoseFat);
            userAction.setSteps(practiceSteps);
            // The score is keyed by the action id, as in the other record methods.
            int score = calculateBorgScore(scheduleModule.getActionid());
            userAction.setScore(score);
            if (scheduleModule.getPracticeDate() != null) {
                userAction.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(scheduleModule.getPracticeDate()));
            }
            if(userAction.getTimes() == 0) {
                userAction.setTimes(1);
            } else {
                userAction.setTimes(userAction.getTimes() + 1);
            }
            userActions.put(scheduleModule.getActionid(), userAction);
        }

        Log.d("BorgPracticeService", "save a practice data into local db success.");
    }

    /**
     * Replaces the three records and the user-action, deleted-action and group-count maps with
     * those from progress, as the counterpart of saveProgress. The level caches, currentUser, fat
     * totals and activity fields are not touched, so they keep whatever the last init or reset
     * left. A record method needs currentUser, and for a non-test module also actionLevelsById, to
     * update anything.
     */
    public static void loadProgress(PrescriptionPracticeCoursesProgress progress) {
        mainPracticeRecord = progress.getUserPracticeRecord();
        warmupPracticeRecord = progress.getUserPracticeWarmupRecord();
        relaxPracticeRecord = progress.getUserPracticeRelaxRecord();
        // Clearing empties the old instances for every holder, so progress has to supply its own
        // maps rather than these same instances.
        if (userActions != null) {
            userActions.clear();
            userActions = null;
        }
        if (deletedUserActions != null) {
            deletedUserActions.clear();
            deletedUserActions = null;
        }
        if (actionGroupCounts != null) {
            actionGroupCounts.clear();
            actionGroupCounts = null;
        }
        userActions = progress.getUserActionLevelHashMap();
        deletedUserActions = progress.getDelUserActionLevelHashMap();
        actionGroupCounts = progress.getUserActionTimesHashMap();
    }

    /**
     * Builds the level-refreshed body and passes it to onPlanEvaluation.
     * buildPrescriptionBodyWithLevels must return non-null, because toBody runs on it first.
     */
    protected static void sendPrescriptionRecord(HashMap<Integer, NewUserAction> userActionLevel, NewVideoBaseActivity.RecordCallback recordCallback) {
        PrescriptionRecordRegBody body = buildPrescriptionBodyWithLevels(userActionLevel);

        body.toBody();
        if (null == body) {
            return;
        }

        recordCallback.onPlanEvaluation(body);
    }

    /**
     * Builds the plain body. isSave true goes to onGeneralEvaluation and false to
     * onPrescriptionSaved.
     */
    protected static void sendPrescriptionReport(HashMap<Integer, NewUserAction> userActionLevel, NewVideoBaseActivity.RecordCallback recordCallback, boolean isSave) {
        PrescriptionRecordRegBody body = buildPrescriptionBody(userActionLevel);

        body.toBody();
        if (null == body) {
            return;
        }

        if (isSave) {
            recordCallback.onGeneralEvaluation(body);
        } else {
            recordCallback.onPrescriptionSaved(body);
        }
    }

    /**
     * Records a warmup module. The entry goes to the warmup record and takes its ids from it, and
     * fat is added to warmupLosefat and totalLosefat. All three records get the course and
     * schedule ids first, so the main and relax records carry them before their own modules run.
     */
    public static void recordWarmupPractice(NewPracticeActionData practiceActionData,
                                            int modulePosition, int practiceSteps) {
        if (currentUser == null) {
            Log.e("BorgPracticeService", "must run in app.");
            return;
        }
        if (practiceActionData == null || practiceActionData.getScheduleModules() == null) {
            Log.e("BorgPracticeService", "parameter is null or current action is not a borg practice.");
            return;
        }
        Log.e("QQQQQQQQQQQQ","=====================================warm");
        warmupPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        warmupPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        mainPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        mainPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        relaxPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        relaxPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        ScheduleModule scheduleModule = practiceActionData.getScheduleModules().get(modulePosition);
        if (scheduleModule == null || 2 != scheduleModule.getSubsectionType()) {
            Log.w("BorgPracticeService", "scheduleModule is null or current action is not a borg practice, skip this data.");
            return;
        }
        UserActionBorg borgEntry = new UserActionBorg();
        borgEntry.setIsTest(scheduleModule.getIstest());
        borgEntry.setUcourseid(warmupPracticeRecord.getUcourseid());
        borgEntry.setActionName(scheduleModule.getActionstr());
        borgEntry.setScheduleid(warmupPracticeRecord.getScheduleid());
        borgEntry.setUsignid(Integer.parseInt(currentUser.getId()));
        borgEntry.setSchedulemoduleid(scheduleModule.getSchedulemoduleid());
        borgEntry.setActionid(scheduleModule.getActionid());
        borgEntry.setTimes(scheduleModule.getTimes());
        borgEntry.setPracticeLevel(scheduleModule.getPracticeLevel());
        borgEntry.setBorgAsk(scheduleModule.getBorgAsk());
        borgEntry.setBorgAnswer(scheduleModule.getBorgAnswerstr());
        borgEntry.setBorgPractice(scheduleModule.getBorgPractice());
        borgEntry.setEffective(scheduleModule.getEffective());
        borgEntry.setPracticeTime(scheduleModule.getPracticeTime());
        borgEntry.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(scheduleModule.getPracticeDate() == null ? new Date() : scheduleModule.getPracticeDate()));
        borgEntry.setIntensity(scheduleModule.getIntensity());
        Log.e("timerest:::", "----------XXXXXX---------" + scheduleModule.getTimeRest());
        ScheduleModule restModule = findNextRestModule(practiceActionData, modulePosition);
        borgEntry.setTimeRest(restModule == null ? 0 : restModule.getTimeRest());
        borgEntry.setActionstr(FormatUtils.removeLabels(scheduleModule.getActionstr()));
        borgEntry.setPracticeLevelstr(practiceActionData.practiceLevelStr);
        borgEntry.setModuleorder(scheduleModule.getModuleorder());
        borgEntry.setSteps(scheduleModule.getSteps());
        borgEntry.setHeartRate(scheduleModule.getHeartRate());

        if(scheduleModule.getUserPrescriptionActionBorgHeartRates()!=null){
            borgEntry.setUserPrescriptionActionBorgHeartRates(scheduleModule.getUserPrescriptionActionBorgHeartRates());
        }
        warmupPracticeRecord.addUserActionBorg(borgEntry);

        // As in the main record, a test module is only appended, and only cached actions are
        // updated.
        if (scheduleModule.getIstest() != 1) {
            NewUserAction userAction = userActions.get(scheduleModule.getActionid());
            if (userAction == null) {
                return;
            }

            userAction.setPracticeTime(userAction.getPracticeTime() == null ?
                    scheduleModule.getPracticeTime() : userAction.getPracticeTime() + scheduleModule.getPracticeTime());
            borgEntry.setPracticeLevel(userAction.getPracticeLevel());

            ActionLevel curLevel;
            curLevel = actionLevelsById.get(userAction.getPracticeLevel());
            if (curLevel == null) {
                return;
            }
            borgEntry.setWeight(curLevel.getWeight());
            borgEntry.setFrequency(curLevel.getFrequency());
            if (1 == scheduleModule.getBorgAsk()) {
                if (curLevel == null) {
                    return;
                }
                if (2 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() + scheduleModule.getLevelUp()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                } else if (10 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() - scheduleModule.getLevelDown()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                }
            }

            // Same formula as the main record: practice time 90 at losefat 40 gives 90 * 40 / 1000
            // = 3.6.
            double singleLoseFat = scheduleModule.getPracticeTime() * curLevel.getLosefat() / 1000.0;
            totalLosefat += singleLoseFat;
            warmupLosefat += singleLoseFat;
            if (userAction.getLosefat() == null) {
                userAction.setLosefat(0d);
            }
            userAction.setLosefat(userAction.getLosefat() + singleLoseFat);
            userAction.setSteps(practiceSteps);
            int score = calculateBorgScore(scheduleModule.getActionid());
            userAction.setScore(score);
            if (scheduleModule.getPracticeDate() != null) {
                userAction.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(scheduleModule.getPracticeDate()));
            }
            if(userAction.getTimes() == 0) {
                userAction.setTimes(1);
            } else {
                userAction.setTimes(userAction.getTimes() + 1);
            }
            userActions.put(scheduleModule.getActionid(), userAction);
        }

        Log.d("BorgPracticeService", "save a practice data into local db success.");
    }

    /**
     * A null map reports false, so true means an allocated map with no actions, as after
     * clearCaches.
     */
    public static boolean isUserActionsEmpty() {
        if (userActions == null) {
            return false;
        } else {
            return userActions.size() == 0;
        }
    }

    /**
     * Empties the Borg lists of all three records in place. Each record must be non-null, while a
     * null list is skipped.
     */
    private static void clearBorgLists() {
        List<UserActionBorg> borgs = mainPracticeRecord.getUserActionBorgs();
        if (borgs != null) {
            borgs.clear();
        }

        borgs = warmupPracticeRecord.getUserActionBorgs();
        if (borgs != null) {
            borgs.clear();
        }
        borgs = relaxPracticeRecord.getUserActionBorgs();
        if (borgs != null) {
            borgs.clear();
        }

    }

    /**
     * Records a relax module into the relax record and sets only that record's ids; fat goes to
     * relaxLosefat and totalLosefat. The remaining steps match recordWarmupPractice.
     */
    public static void recordRelaxPractice(NewPracticeActionData practiceActionData,
                                           int modulePosition, int practiceSteps) {
        if (currentUser == null) {
            Log.e("BorgPracticeService", "must run in app.");
            return;
        }
        if (practiceActionData == null || practiceActionData.getScheduleModules() == null) {
            Log.e("BorgPracticeService", "parameter is null or current action is not a borg practice.");
            return;
        }
        Log.e("QQQQQQQQQQQQ","=====================================relax");
        relaxPracticeRecord.setUcourseid(practiceActionData.getUcourseid());
        relaxPracticeRecord.setScheduleid(practiceActionData.getScheduleid());

        ScheduleModule scheduleModule = practiceActionData.getScheduleModules().get(modulePosition);
        if (scheduleModule == null || 2 != scheduleModule.getSubsectionType()) {
            Log.w("BorgPracticeService", "scheduleModule is null or current action is not a borg practice, skip this data.");
            return;
        }
        UserActionBorg borgEntry = new UserActionBorg();
        borgEntry.setIsTest(scheduleModule.getIstest());
        borgEntry.setUcourseid(relaxPracticeRecord.getUcourseid());
        borgEntry.setActionName(scheduleModule.getActionstr());
        borgEntry.setScheduleid(relaxPracticeRecord.getScheduleid());
        borgEntry.setUsignid(Integer.parseInt(currentUser.getId()));
        borgEntry.setSchedulemoduleid(scheduleModule.getSchedulemoduleid());
        borgEntry.setActionid(scheduleModule.getActionid());
        borgEntry.setTimes(scheduleModule.getTimes());
        borgEntry.setPracticeLevel(scheduleModule.getPracticeLevel());
        borgEntry.setBorgAsk(scheduleModule.getBorgAsk());
        borgEntry.setBorgAnswer(scheduleModule.getBorgAnswerstr());
        borgEntry.setBorgPractice(scheduleModule.getBorgPractice());
        borgEntry.setEffective(scheduleModule.getEffective());
        borgEntry.setPracticeTime(scheduleModule.getPracticeTime());
        borgEntry.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(scheduleModule.getPracticeDate() == null ? new Date() : scheduleModule.getPracticeDate()));
        borgEntry.setIntensity(scheduleModule.getIntensity());
        ScheduleModule restModule = findNextRestModule(practiceActionData, modulePosition);
        borgEntry.setTimeRest(restModule == null ? 0 : restModule.getTimeRest());
        borgEntry.setActionstr(FormatUtils.removeLabels(scheduleModule.getActionstr()));
        borgEntry.setPracticeLevelstr(practiceActionData.practiceLevelStr);
        borgEntry.setModuleorder(scheduleModule.getModuleorder());
        borgEntry.setSteps(scheduleModule.getSteps());
        borgEntry.setHeartRate(scheduleModule.getHeartRate());

        if(scheduleModule.getUserPrescriptionActionBorgHeartRates()!=null){
            borgEntry.setUserPrescriptionActionBorgHeartRates(scheduleModule.getUserPrescriptionActionBorgHeartRates());
        }
        // Appended to the relax list only, so a relax module never reaches the main record's list.
        relaxPracticeRecord.addUserActionBorg(borgEntry);

        if (scheduleModule.getIstest() != 1) {
            NewUserAction userAction = userActions.get(scheduleModule.getActionid());
            if (userAction == null) {
                return;
            }

            userAction.setPracticeTime(userAction.getPracticeTime() == null ?
                    scheduleModule.getPracticeTime() : userAction.getPracticeTime() + scheduleModule.getPracticeTime());
            borgEntry.setPracticeLevel(userAction.getPracticeLevel());

            ActionLevel curLevel;
            curLevel = actionLevelsById.get(userAction.getPracticeLevel());
            if (curLevel == null) {
                return;
            }
            borgEntry.setWeight(curLevel.getWeight());
            borgEntry.setFrequency(curLevel.getFrequency());
            if (1 == scheduleModule.getBorgAsk()) {
                if (curLevel == null) {
                    return;
                }
                if (2 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() + scheduleModule.getLevelUp()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                } else if (10 == scheduleModule.getBorgAnswerstr()) {
                    ActionLevel nextLevel = actionLevelsByKey.get(curLevel.getActionid() + "_" + (curLevel.getLevelorder() - scheduleModule.getLevelDown()));
                    if (nextLevel != null) {
                        userAction.setPracticeLevel(nextLevel.getId());
                    }
                }
            }

            // Same fat formula; the result is added to the action's own losefat and to both the
            // relax and session totals.
            double singleLoseFat = scheduleModule.getPracticeTime() * curLevel.getLosefat() / 1000.0;
            totalLosefat += singleLoseFat;
            relaxLosefat += singleLoseFat;

            if (userAction.getLosefat() == null) {
                userAction.setLosefat(0d);
            }
            userAction.setLosefat(userAction.getLosefat() + singleLoseFat);
            userAction.setSteps(practiceSteps);
            int score = calculateBorgScore(scheduleModule.getActionid());
            userAction.setScore(score);
            if (scheduleModule.getPracticeDate() != null) {
                userAction.setPracticeDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(scheduleModule.getPracticeDate()));
            }
            if(userAction.getTimes() == 0) {
                userAction.setTimes(1);
            } else {
                userAction.setTimes(userAction.getTimes() + 1);
            }
            userActions.put(scheduleModule.getActionid(), userAction);
        }

        Log.d("BorgPracticeService", "save a practice data into local db success.");
    }
}
