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

    /**
     * Points the store at a server of this machine that answers each path of the map with its
     * body and others with 404; a path given a longer length in cutOff is cut off after its body.
     */
    public static com.sun.net.httpserver.HttpServer serve(java.util.Map<String, String> bodies,
            java.util.Map<String, Integer> cutOff) throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
            Integer declared = cutOff.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, declared != null ? declared : bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(Transport.STORE_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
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
