package com.obnoro.kangxi;

import com.obnoro.kangxi.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;

/**
 * Starts the backend stand-in on a free loopback port for a test class and points the app at it.
 */
public abstract class ServerTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data.json"), new File("stubs/server/media"));
        System.setProperty("kangxi.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
