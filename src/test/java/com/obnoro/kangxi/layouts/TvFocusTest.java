/*
 * On a device configured as a television, signs up an account and opens the TV main screen. It
 * checks the captions of two courses tabs and then moves focus with focusSearch: right from the
 * strength tab to the aerobic tab, and down from there into the courses view pager.
 */
package com.obnoro.kangxi.layouts;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.ServerTest;
import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The TV main screen used with a remote: the courses tabs show their captions, the D-pad moves between them and
 * into the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvFocusTest extends ServerTest {

    @Test
    public void dpadMovesBetweenTabsAndIntoThePage() throws Exception {
        AccountTest.signUp(RuntimeEnvironment.getApplication(), "13700000011");
        dpad(openScreen(TvMainFragmentActivity.class, null).visible().get());
    }

    private static void dpad(Activity main) {
        // Runs pending main-looper work so the tab captions are set before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.custom_prescription), ((TextView) main.findViewById(R.id.strength_text)).getText().toString());
        assertEquals(main.getString(R.string.navigation_dianbo), ((TextView) main.findViewById(R.id.dianbo_text)).getText().toString());
        // the D-pad moves focus as the view root does: to the view that focusSearch finds in its direction
        View first = main.findViewById(R.id.strength_layout);
        assertTrue(first.requestFocus());
        // focusSearch returns the view focus would move to in that direction, which is what a
        // D-pad press does.
        View next = first.focusSearch(View.FOCUS_RIGHT);
        assertEquals(R.id.aerobic_layout, next.getId());
        assertTrue(next.requestFocus());
        // Clicks the aerobic tab and idles the looper so its page is showing before focus moves
        // down.
        next.performClick();
        ShadowLooper.idleMainLooper();
        View page = main.findViewById(R.id.courses_viewpager);
        View focused = next.focusSearch(View.FOCUS_DOWN);
        assertTrue(focused.requestFocus());
        // Walks up from the focused view through its View parents. It returns once the pager is an
        // ancestor and fails if the walk reaches the root without finding it.
        for (View v = focused; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == page) {
                return;
            }
        }
        throw new AssertionError("focus stays outside the page: " + focused);
    }
}
