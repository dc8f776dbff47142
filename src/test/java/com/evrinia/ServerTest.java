package com.evrinia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** A Robolectric test with the local server running on the port the app's environment names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Ends the process before stopping the server, so background threads finish their calls
        // against a running server.
        AppHost.endProcess();
        server.stop();
    }
}
