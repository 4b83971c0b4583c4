/*
 * Checks how ScheduleModulesControl steps through the four modules parsed from MODULES: the head
 * is index 0, main is indexes 1 and 2, and the foot is index 3. setUp builds a new control for
 * each test from the parsed modules, action levels, practice levels and voice libraries, plus a
 * callback that counts Borg prompts in borgAsked. The tests drive it with advanceToNext and
 * advanceRepeat, then read its position, repetition counts and timings. Two tests build their own
 * control from JSON edited with String.replace, to check the beat play list or the counts of the
 * first action.
 */
package com.obnoro.kangxi.practice;

import com.obnoro.kangxi.business.model.courses.practice.NewPracticeResult;
import com.obnoro.kangxi.business.ui.courses.base.action.ScheduleModulesControl;
import com.obnoro.kangxi.business.utils.UriPathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The practice controller's rules: head, main and foot modules, groups, repetitions and the Borg points.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleModulesControlTest {

    // head: 1 counted action; main: a timed action in 2 groups (Borg asked), a rest; foot: 1 action
    private static final String MODULES = "{\"scheduleModules\": ["
            + "{\"id\": 1, \"subsectionid\": 1, \"subsectionType\": 2, \"actionid\": 1, \"practiceLevel\": 1, \"groups\": 1},"
            + "{\"id\": 2, \"subsectionid\": 2, \"subsectionType\": 2, \"actionid\": 2, \"practiceLevel\": 2, \"groups\": 2,"
            + " \"duration\": 30, \"moduleMain\": 1, \"borgAsk\": 1},"
            + "{\"id\": 3, \"subsectionid\": 3, \"subsectionType\": 3, \"actionid\": 2, \"timeRest\": 20},"
            + "{\"id\": 4, \"subsectionid\": 4, \"subsectionType\": 2, \"actionid\": 3, \"practiceLevel\": 1, \"groups\": 1}],"
            + "\"actionLevels\": [{\"id\": 1, \"title\": \"4次\", \"frequency\": 1, \"intensity\": 4},"
            + "{\"id\": 2, \"title\": \"30秒\", \"frequency\": 0.5, \"intensity\": 0}],"
            + "\"practiceLevels\": [], \"voiceLibrarys\": []}";

    /**
     * Rebuilt in setUp before every test, so each test starts on the first head module with repeat
     * index 0.
     */
    private ScheduleModulesControl control;
    /**
     * Raised by the Borg callback given to each control. JUnit makes a new test instance for each
     * method, so it starts at 0 in every test.
     */
    private int borgAsked;

    @Before
    public void setUp() {
        NewPracticeResult result = (NewPracticeResult) NewPracticeResult.parseToObj(MODULES);
        control = new ScheduleModulesControl(RuntimeEnvironment.getApplication(), result.getScheduleModules(),
                result.getActionLevels(), result.getPracticeLevels(), result.getVoiceLibrarys(), () -> borgAsked++);
        // Module 0 alone is the head and the foot begins at index 3, which leaves indexes 1 and 2
        // as main. Both are set before buildCourseContents runs.
        control.setHeadCount(1);
        control.setFootStart(3);
        control.buildCourseContents();
    }

    @Test
    public void advancesThroughHeadMainAndFoot() {
        assertTrue(control.isFirstOfHead() && control.isLastOfHead());
        // Moves from the head to module 1, the timed action with two groups.
        assertTrue(control.advanceToNext());
        assertTrue(control.isAtMainStart() && control.isInMainRange());
        // the second group reloads the same module
        assertTrue(control.advanceToNext());
        assertEquals(1, control.getCurrentIndex());
        assertEquals(2, control.getCurrentGroupNumber());
        assertFalse(control.isMainDone());
        // After its second group the control moves on to the rest module at index 2, which closes
        // main and is the Borg end point.
        assertTrue(control.advanceToNext());
        assertTrue(control.isMainDone());
        assertTrue(control.isRestModule() && control.isBorgEndPoint());
        assertTrue(control.advanceToNext());
        assertTrue(control.isFirstOfFoot() && control.isLastOfFoot());
        // Index 3 is the last module, so there is nowhere further to go and advanceToNext returns
        // false.
        assertFalse(control.advanceToNext());
        // rest lasts its 20 s, counted actions 4 x 1 s, the timed one 15 x 2 s (counted once, not per group)
        assertEquals(4000 + 30000 + 20000 + 4000, control.totalDuration);
    }

    @Test
    public void countsRepetitionsOfCountedAndTimedActions() {
        // Action level 1 has frequency 1 and intensity 4. That gives four repetitions, a timer of
        // 4, and 1000 ms each (1000 / 1).
        assertEquals(4, control.getTargetCount());
        assertEquals(4, control.getTimerValue());
        assertEquals(1000, control.getRepDurationMs());
        // The repeat index goes from 0 to 3 over the first three calls. The fourth call finds no
        // fifth repetition and returns false, leaving the index at 3.
        assertTrue(control.advanceRepeat() && control.advanceRepeat() && control.advanceRepeat());
        assertFalse(control.advanceRepeat());
        assertEquals(3, control.getRepeatIndex());
        control.advanceToNext();
        // 30 s at 0.5 per second: 15 repetitions of 2 s, the timer shows -30 (per minute)
        assertEquals(0, control.getRepeatIndex());
        assertEquals(15, control.getTargetCount());
        assertEquals(-30, control.getTimerValue());
        assertEquals(2000, control.getRepDurationMs());
    }

    @Test
    public void asksBorgOnlyWhereTheModuleAsksIt() {
        // The head module has no borgAsk, so nothing is completed and the callback does not run.
        assertFalse(control.tryCompleteBorg());
        control.advanceToNext();
        // Module 1 has borgAsk 1, so the call succeeds and runs the callback exactly once.
        assertTrue(control.tryCompleteBorg());
        assertEquals(1, borgAsked);
    }

    @Test
    public void beatPlaysThePlanWhoseFrequencyRangeHoldsTheActionsFrequency() {
        // the first action (1 per second) has a beat prompt; its library has a slow and a fast plan
        NewPracticeResult result = (NewPracticeResult) NewPracticeResult.parseToObj(MODULES.replace(
                "\"practiceLevel\": 1, \"groups\": 1},",
                "\"practiceLevel\": 1, \"groups\": 1, \"voiceInfos\": [{\"soundContent\": \"beat\", \"playbackType\": 2,"
                        + " \"playbackPosition\": 1, \"playbackPriority\": 6}]},").replace("\"voiceLibrarys\": []",
                "\"voiceLibrarys\": [{\"title\": \"beat\", \"libraryType\": 5, \"libraryPlans\": ["
                        + "{\"soundPath\": \"http://media.example/audio/slow.mp3\", \"frequencyBegin\": 0.1, \"frequencyEnd\": 0.6},"
                        + "{\"soundPath\": \"http://media.example/audio/fast.mp3\", \"frequencyBegin\": 0.8, \"frequencyEnd\": 1.2}]}]"));
        // In MODULES the first module's text ends with "}," and the foot module's ends with "}]",
        // so only the first module gets the voiceInfos. Its frequency of 1 falls inside 0.8 to 1.2
        // and outside 0.1 to 0.6, so the fast plan is chosen. The play list is read straight after
        // construction, without buildCourseContents.
        ScheduleModulesControl beat = new ScheduleModulesControl(RuntimeEnvironment.getApplication(),
                result.getScheduleModules(), result.getActionLevels(), result.getPracticeLevels(),
                result.getVoiceLibrarys(), () -> borgAsked++);
        String path = beat.getAudioPlayer().getPlayLists().get(0).getSoundPath().get(0);
        assertTrue(path, path.startsWith("beat:") && path.endsWith(UriPathUtils.toSafePath("http://media.example/audio/fast.mp3")));
    }

    @Test
    public void firstActionCountsItsOwnRepetitionsWhenTheLastActionDiffers() {
        // the foot action is timed (15 x 2 s); the first, counted action still shows its 4 x 1 s
        NewPracticeResult result = (NewPracticeResult) NewPracticeResult.parseToObj(MODULES.replace(
                "\"actionid\": 3, \"practiceLevel\": 1, \"groups\": 1}",
                "\"actionid\": 3, \"practiceLevel\": 2, \"groups\": 1, \"duration\": 30}"));
        // Only the foot module changes, to level 2 with 30 s (15 x 2 s). No head count, foot start
        // or buildCourseContents is set, yet the counts read are still the first module's 4 x 1000
        // ms.
        ScheduleModulesControl first = new ScheduleModulesControl(RuntimeEnvironment.getApplication(),
                result.getScheduleModules(), result.getActionLevels(), result.getPracticeLevels(),
                result.getVoiceLibrarys(), () -> borgAsked++);
        assertEquals(4, first.getTargetCount());
        assertEquals(1000, first.getRepDurationMs());
    }
}
