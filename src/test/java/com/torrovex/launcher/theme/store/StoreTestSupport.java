package com.torrovex.launcher.theme.store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrovex.launcher.util.Transport;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Starts the store server stand-in (stubs/store_server) once on a free port of this machine and
 * points the app's store requests at it; waits for background work to land on the main thread.
 */
public final class StoreTestSupport {
    private static String sBase;
    private static Process sServer;

    public static synchronized String startServer() throws Exception {
        if (sBase == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            final Process server = sServer = new ProcessBuilder("python3", new File("stubs/store_server/server.py").getAbsolutePath(),
                    "--port", String.valueOf(port)).redirectErrorStream(true)
                    .redirectOutput(new File("target/store-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            sBase = "http://127.0.0.1:" + port;
        }
        System.setProperty(Transport.STORE_SERVER_PROPERTY, sBase);
        return sBase;
    }

    /** Stops the server, as when it goes away; the next startServer starts another. */
    public static synchronized void stopServer() throws Exception {
        sServer.destroy();
        sServer.waitFor();
        sBase = null;
    }

    /** Points the store at a port where nothing answers. */
    public static void useUnreachableServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(Transport.STORE_SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
