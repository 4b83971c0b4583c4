package com.obnoro.kangxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.business.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): starts the backend stand-in, points the app at it, starts MainActivity
 * as the launcher does, lets it run and prints the screen it leads to with that screen's texts.
 * Run with: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends ServerTest {

    @Test
    public void phone() throws Exception {
        run("phone");
    }

    @Test
    @Config(qualifiers = "television")
    public void tv() throws Exception {
        run("TV");
    }

    private void run(String mode) throws Exception {
        Activity main = open(MainActivity.class, null);
        // Runs the work MainActivity posted to the main looper, so the start it leads to has been
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null if MainActivity started nothing, and the next line then throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("[" + mode + "] MainActivity leads to " + next.getComponent().getClassName());
        Activity screen = open(next);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[" + mode + "] its texts:" + texts);
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views are skipped with all their children, unlike AccountTest.collect.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; the output looks like " [Login] [Sign up]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
