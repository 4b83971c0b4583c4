package com.obnoro.kangxi;

import com.obnoro.kangxi.stubserver.StubServer;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the backend stand-in on a free loopback port for a test class and points the app at it;
 * closes the screens a test opens with {@link #open}, since their presenters and the bus are shared.
 */
public abstract class ServerTest {

    protected static StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data.json"), new File("stubs/server/media"));
        System.setProperty("kangxi.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return openScreen(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> openScreen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }
}
