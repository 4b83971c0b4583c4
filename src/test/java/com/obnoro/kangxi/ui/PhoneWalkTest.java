/*
 * Walks the app's screens from the launcher, first with no session and then as a signed-up user,
 * tapping clickable views up to three touches deep and gathering layout faults into one set that
 * the single test asserts is empty. walk opens each activity under Robolectric and checks its
 * decor view. It then taps the unclicked views one at a time, checking any new dialog and the
 * screen after each tap, and walks the intents the taps started once the screen is destroyed.
 * check recurses the view tree and flags controls that have zero size, lie outside the window or
 * are covered; hit and reaches imitate touch dispatch to judge covering, and scrolls exempts views
 * inside scrolling containers. The user field is shared state: it is null for the first walk and
 * set before the second.
 */
package com.obnoro.kangxi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.basic.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone of 360 by 740 dp, walked by touch from the launcher, logged out and logged in, down to three touches:
 * every control on each screen, tab and dialog on the way has a size, lies inside the window (or in a list or
 * scrolling view) and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port")
public class PhoneWalkTest extends ServerTest {

    /** The user of the logged-in walk: a tap on "log out" on the way does not end the walk of the other screens. */
    private UserInfo user;

    @Test
    public void everyControlWithinThreeTouchesHasASizeAPlaceAndTakesATouch() throws Exception {
        allowStorage();
        // The first walk starts with no stored session and the token-dialog flag cleared, so it
        // covers the logged-out screens.
        UserSessionStore.clearUserSession(RuntimeEnvironment.getApplication());
        ActivityTracker.getInstance().setTokenDialogShowing(false);
        // The LinkedHashSet keeps faults in the order they are found and drops a fault repeated
        // when a screen is rechecked after each tap.
        Set<String> faults = new LinkedHashSet<String>();
        // Each walk gets a fresh seen set, so screens met while logged out are walked again when
        // logged in.
        walk(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 3, new HashSet<String>(), faults);
        // From here on user is non-null, and walk stores its session before each screen opens.
        user = AccountTest.signUp(RuntimeEnvironment.getApplication(), "13911112222");
        walk(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 3, new HashSet<String>(), faults);
        // Comparing the joined text with "" makes a failure list every fault, one per line,
        // instead of stopping at the first.
        assertEquals("", String.join("\n", faults));
    }

    /** Opens the screen, checks it after each tap on a control, and walks what the taps open; the launcher costs no touch. */
    @SuppressWarnings("unchecked")
    private void walk(Intent intent, int touches, Set<String> seen, Set<String> faults) throws Exception {
        String name = intent.getComponent().getClassName();
        // seen holds class names, so a screen reached by two paths, even with different extras, is
        // walked only once, with the touches left on whichever path the depth-first order reaches
        // first.
        if (!seen.add(name)) {
            return;
        }
        if (user != null) {
            // The session is saved again before each screen because a tap on "log out" earlier in
            // the walk may have cleared it.
            UserSessionStore.saveSession(RuntimeEnvironment.getApplication(), user, System.currentTimeMillis());
        }
        ActivityController<Activity> c = openScreen((Class<Activity>) Class.forName(name), intent).visible();
        ScreensTest.settle();
        Activity screen = c.get();
        List<Intent> opened = new ArrayList<Intent>();
        // The launcher's controls are never tapped; only the intents it starts are walked, and
        // they keep the full touch count.
        boolean launcher = name.equals(MainActivity.class.getName());
        check(screen.getWindow().getDecorView(), name, faults);
        Set<View> tapped = new HashSet<View>();
        // A dialog already showing before any tap becomes the baseline, so only a dialog that a
        // tap opens is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View v; touches > 0 && !launcher && (v = ScreensTest.unclicked(screen.getWindow().getDecorView(), tapped)) != null; ) {
            tapped.add(v);
            try {
                v.performClick();
            } catch (RuntimeException e) {
                // a tap that fails in the screen's code is no layout fault; the screen is still checked
            }
            ScreensTest.settle();
            // A newly shown dialog is checked under its own label and then dismissed, so the next
            // tap reaches the screen.
            if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = ShadowDialog.getLatestDialog();
                check(dialog.getWindow().getDecorView(), name + " dialog", faults);
                dialog.dismiss();
                ScreensTest.settle();
            }
            // Once a tap finishes the screen, its window is no longer checked.
            if (!screen.isFinishing()) {
                check(screen.getWindow().getDecorView(), name, faults);
            }
            // Draining the started intents after each tap keeps them in tap order.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                opened.add(next);
            }
        }
        // This also gathers intents started without a tap, which are the only ones for the
        // launcher, since its loop never runs.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened.add(next);
        }
        // The screen is torn down before any screen it opened is walked.
        c.pause().stop().destroy();
        for (Intent next : opened) {
            // Implicit intents name no class to open, so they are skipped.
            if (next.getComponent() != null) {
                // Example: a screen reached with 3 touches opens screens that get 2; at 0 a screen
                // is still checked, but nothing on it is tapped.
                walk(next, launcher ? touches : touches - 1, seen, faults);
            }
        }
    }

    private static void check(View root, String screen, Set<String> faults) {
        check(root, root, screen, faults);
    }

    private static void check(View view, View root, String screen, Set<String> faults) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with click listeners are judged, but in hit a view that is merely clickable
        // can still cover one of them.
        if (view.hasOnClickListeners()) {
            String control = screen + ": " + name(view);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(control + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!scrolls(view) && (!view.getGlobalVisibleRect(shown) || at[0] < 0 || at[1] < 0
                    || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight())) {
                // Example: a 100 px wide control at x 300 in a 360 px wide root ends at 400 and is
                // reported here.
                faults.add(control + " is off the screen at " + at[0] + "," + at[1]);
            } else if (!scrolls(view) && !reaches(root, view, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2)) {
                faults.add(control + " is covered: a touch at its centre reaches another view");
            }
        }
        // Children are checked even under a control that faulted, so nested controls report their
        // own faults.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            check(((ViewGroup) view).getChildAt(i), root, screen, faults);
        }
    }

    /** Whether a touch at x, y in the window lands on the control (or on a view inside it), as the views dispatch it. */
    private static boolean reaches(View root, View control, int x, int y) {
        View taken = hit(root, x, y);
        // The walk climbs from the view that was hit, so a touch landing on a child of the control
        // still counts as reaching it.
        for (View v = taken; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == control) {
                return true;
            }
        }
        // This is also reached when hit finds no clickable view under the point.
        return false;
    }

    /** The topmost clickable view under x, y: children are asked last drawn first, as ViewGroup dispatches a touch. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open: a view at x 0 that is 100 px wide covers x 0 to 99.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        // For a view that is not a group, i starts at -1, so the loop is skipped.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View taken = hit(((ViewGroup) view).getChildAt(i), x, y);
            if (taken != null) {
                return taken;
            }
        }
        // Returning null for a view that is not clickable lets an ancestor take the touch.
        return view.isClickable() || view.hasOnClickListeners() ? view : null;
    }

    /** Inside a list, pager or scrolling view a control may lie outside the window until the user scrolls to it. */
    private static boolean scrolls(View view) {
        // Every ancestor is tested, not only the direct parent, so a control nested deep inside a
        // list is exempt too.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof NestedScrollView
                    || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        try {
            // For an id with no resource entry, such as View.NO_ID, this throws a
            // Resources.NotFoundException, a RuntimeException, and the label falls back to the
            // class name and raw id.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName() + " #" + view.getId();
        }
    }
}
