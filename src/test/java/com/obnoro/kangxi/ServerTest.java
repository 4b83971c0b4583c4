package com.obnoro.kangxi;

import com.obnoro.kangxi.account.AccountTest;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.stubserver.StubServer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free loopback port for a test class and points the app at it;
 * closes the screens a test opens with {@link #open}, since their presenters and the bus are shared.
 */
public abstract class ServerTest {

    protected static StubServer server;
    /** Verify codes the stand-in wrote to its log, by phone. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    /** Requests the stand-in logged. */
    protected static final List<String> REQUESTS = new Vector<String>();

    static {
        // The handler is added once per JVM on the "StubServer" logger, so it records the log
        // lines of every test class.
        final Pattern line = Pattern.compile("verify code for (\\d+): (\\d+)");
        Logger.getLogger("StubServer").addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                // Every log message is kept in arrival order; Vector makes adds from the server's
                // threads safe.
                REQUESTS.add(String.valueOf(record.getMessage()));
                Matcher m = line.matcher(String.valueOf(record.getMessage()));
                if (m.find()) {
                    // A newer code for the same phone overwrites the older one, so CODES always
                    // holds the latest code sent.
                    CODES.put(m.group(1), m.group(2));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /**
     * JUnit makes a new instance for each test, so this list only ever holds the current test's
     * screens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; the data paths are relative to the working
        // directory.
        server = StubServer.start(0, new File("stubs/server/data.json"), new File("stubs/server/media"));
        // This must be set before any screen opens, because the app takes its server address from
        // this property.
        System.setProperty("kangxi.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Screens the test already destroyed are left alone.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return openScreen(type, intent).get();
    }

    /** Opens the screen the intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly; an implicit intent has no class name to
        // load.
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected <T extends Activity> ActivityController<T> openScreen(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume until it is visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** The user allowed storage when the app asked. */
    protected static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The screen that a tap on a row of the main screen's Me tab opens. */
    protected <T extends Activity> T fromMeTab(int row, Class<T> type) throws Exception {
        Activity main = open(MainFragmentActivity.class, null);
        // This opens the Me tab, whose rows load after the click.
        main.findViewById(R.id.setting_layout).performClick();
        AccountTest.await(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return open(type, next(main, type));
    }

    /** The next started activity of the given class (others started on the way are skipped). */
    protected static Intent next(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        AccountTest.await(() -> {
            // Drains every start recorded so far and keeps the last one of the wanted class,
            // retrying until one shows up.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent().getClassName().equals(type.getName()) ? i : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row as the list binds it. */
    protected static View boundRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a separate holder for the position, so a row can be read even if the list has not
        // laid it out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    protected static String allTexts(View view) {
        StringBuilder out = new StringBuilder();
        AccountTest.collect(view, out);
        return out.toString();
    }
}
