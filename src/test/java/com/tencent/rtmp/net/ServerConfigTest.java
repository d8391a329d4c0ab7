/*
 * Tests ServerConfig's fetch of a device blocklist against a loopback HttpServer that the JVM
 * proxy properties route every plain http request to. The server records each request and answers
 * with a status, body and delay the tests set. Before each fetch, the tests clear the static
 * singleton, context, blocked flag and fetching flag, and seed the "serverconfig" preferences. A
 * fetch then runs either directly through fetchFromServer on the test thread, or through
 * fetchConfig, whose background thread posts its reset of fetching to the main looper. The tests
 * check which cached values are sent, how a 304 applies the cached blocklist and its exclusions,
 * and that a failure leaves the cache alone and allows a retry.
 */
package com.tencent.rtmp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The config server is reached at the code's own url through the JVM's proxy settings, pointed at a
 * loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's handler thread adds to this list while the test thread reads it, so it is a
     * copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * These are read on the handler thread when each request arrives, so they are volatile. The
     * defaults answer 304 with no body and no delay.
     */
    private volatile int status = 304;
    private volatile String body = "";
    private volatile long delay = 0;

    /** A fresh process: no instance, no context kept. */
    private static void newProcess() throws Exception {
        // Clearing the singleton and the static appContext makes the next getInstance and init
        // behave as on a first start.
        ServerConfig.instance = null;
        Field context = ServerConfig.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        // Static state survives between tests in this class, so the blocked flag and the fetching
        // flag are reset before each one.
        Field blocked = ServerConfig.class.getDeclaredField("blocked");
        blocked.setAccessible(true);
        blocked.set(null, false);
        ServerConfig.clearFetching();
        // Build values that the blocklist entries are matched against.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");

        // Port 0 lets the system pick a free port, which is then used as the proxy port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request without If-Modified-Since is logged as "since=null", because getFirst
            // returns null and string concatenation prints it.
            requests.add(exchange.getRequestURI() + " since=" + exchange.getRequestHeaders().getFirst("If-Modified-Since"));
            try {
                // A nonzero delay keeps a fetch in flight, so a second fetchConfig arrives while
                // the first still runs.
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Last-Modified", "Wed, 16 Dec 2026 10:00:00 GMT");
            // The length -1 sends no body, which a 304 requires; otherwise the length of the UTF-8
            // bytes is declared and then written.
            exchange.sendResponseHeaders(status, status == 304 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Through the proxy, the request line carries the absolute URL the code builds, so the
        // recorded URI shows the real endpoint.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Cleared so no later test's traffic is routed to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * Simulates a fresh process whose preferences already hold a config under local_config and a
     * date under last_modify, then reads them through init.
     */
    private ServerConfig cached(String config, String date) throws Exception {
        newProcess();
        app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).edit()
                .putString("local_config", config).putString("last_modify", date).commit();
        ServerConfig serverConfig = ServerConfig.getInstance();
        serverConfig.init(app);
        return serverConfig;
    }

    private static String blocklist(String entry) {
        return "{\"HWBlackConfig\":{" + entry + "}}";
    }

    private static String device(String extra) {
        // Two device entries: one with another manufacturer, and one whose names are the lowercase
        // forms of the Build values set above.
        return "\"InfoList\":[{\"Manufacture\":\"Other\",\"Model\":\"X1\"},{\"Manufacture\":\"acme\",\"Model\":\"x1\"" + extra + "}]";
    }

    /** Fetches on the calling thread, as the fetch thread does, and tells whether the device is supported. */
    private boolean supportedAfter304(String config) throws Exception {
        // A cached config plus a date makes the request conditional, and the default 304 makes the
        // code apply the cached config.
        ServerConfig serverConfig = cached(config, "Tue, 15 Dec 2026 10:00:00 GMT");
        ServerConfig.fetchFromServer(serverConfig);
        return ServerConfig.isSupported();
    }

    /** Waits until the fetch thread's reset has run on the main looper. */
    private static void awaitFetchEnd() throws InterruptedException {
        // Polls for up to about 3 seconds, idling the main looper each round so that the reset
        // posted by the fetch thread can run.
        for (int i = 0; i < 300 && ServerConfig.fetching; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int broadcasts() {
        return shadowOf(app).getBroadcastIntents().size();
    }

    @Test
    public void notModifiedAppliesTheCachedBlocklistAndBroadcasts() throws Exception {
        ServerConfig serverConfig = cached(blocklist(device("")), "Tue, 15 Dec 2026 10:00:00 GMT");
        serverConfig.fetchConfig();
        // fetchConfig works on another thread, so the test polls up to about 2 seconds for the
        // broadcast that ends a 304.
        for (int i = 0; i < 200 && broadcasts() == 0; i++) {
            Thread.sleep(10);
        }
        // Exactly one request was sent, and it carried the cached date as If-Modified-Since.
        assertEquals("[http://server-config.example/serverConfig since=Tue, 15 Dec 2026 10:00:00 GMT]", requests.toString());
        assertFalse(ServerConfig.isSupported());
        assertEquals("com.tencent.rtmp.net.serverconfig.get", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void initReadsTheCacheAndWipesAWrongTypedOne() throws Exception {
        ServerConfig serverConfig = cached("{}", "date");
        assertEquals("{}", serverConfig.localConfig);
        assertEquals("date", serverConfig.lastModified);

        newProcess();
        // An int stored where a string is expected makes init blank both fields and clear the
        // whole preferences file.
        app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).edit().clear()
                .putInt("last_modify", 1).putString("local_config", "{}").commit();
        ServerConfig wiped = ServerConfig.getInstance();
        wiped.init(app);
        assertEquals("", wiped.lastModified);
        assertEquals("", wiped.localConfig);
        assertTrue(app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void ifModifiedSinceOnlyWithBothCached() throws Exception {
        // The header is sent only when both config and date are cached: a date alone or a config
        // alone gives a request without it.
        ServerConfig.fetchFromServer(cached("", "Tue, 15 Dec 2026 10:00:00 GMT"));
        ServerConfig.fetchFromServer(cached(blocklist(device("")), ""));
        assertEquals("[http://server-config.example/serverConfig since=null, http://server-config.example/serverConfig since=null]", requests.toString());
    }

    @Test
    public void exclusionsAllowAListedDeviceAgain() throws Exception {
        // Exclusions re-allow the listed device only when they match this runtime. The API value
        // 34 and the SDK value "2.0.9" allow it, 35 and "2.1.0" do not, and when both are given
        // both must match.
        assertFalse(supportedAfter304(blocklist(device(""))));
        assertTrue(supportedAfter304(blocklist(device(",\"ExcludeAPI\":34"))));
        assertFalse(supportedAfter304(blocklist(device(",\"ExcludeAPI\":35"))));
        assertTrue(supportedAfter304(blocklist(device(",\"ExcludeSDK\":\"2.0.9\""))));
        assertFalse(supportedAfter304(blocklist(device(",\"ExcludeSDK\":\"2.1.0\""))));
        assertFalse(supportedAfter304(blocklist(device(",\"ExcludeAPI\":34,\"ExcludeSDK\":\"2.1.0\""))));
        assertFalse(supportedAfter304(blocklist(device(",\"ExcludeAPI\":35,\"ExcludeSDK\":\"2.0.9\""))));
        assertTrue(supportedAfter304(blocklist(device(",\"ExcludeAPI\":34,\"ExcludeSDK\":\"2.0.9\""))));
        // Each of the eight 304 fetches broadcast once, whether the device ended up blocked or
        // allowed.
        assertEquals(8, broadcasts());
    }

    @Test
    public void belowMinimumApiEveryDeviceIsBlockedWithoutBroadcast() throws Exception {
        // A minimum API of 36 blocks the device even with an empty InfoList, and this path sends
        // no broadcast.
        assertFalse(supportedAfter304(blocklist("\"HWMiniSupportAPI\":36,\"InfoList\":[]")));
        assertEquals(0, broadcasts());
    }

    @Test
    public void otherStatusChangesNothingButLetsAFetchRetry() throws Exception {
        status = 500;
        ServerConfig serverConfig = cached(blocklist(device("")), "Tue, 15 Dec 2026 10:00:00 GMT");
        serverConfig.fetchConfig();
        // The fetch thread's reset only runs when the main looper idles, so this second call still
        // sees fetching set and sends no request.
        serverConfig.fetchConfig();
        awaitFetchEnd();
        assertEquals(1, requests.size());
        // A 500 keeps the device supported, sends no broadcast and keeps the cached date.
        assertTrue(ServerConfig.isSupported());
        assertEquals(0, broadcasts());
        assertEquals("Tue, 15 Dec 2026 10:00:00 GMT", serverConfig.lastModified);
        assertFalse(ServerConfig.fetching);
    }

    @Test
    public void failureResetsSoASecondFetchStarts() throws Exception {
        status = 200;
        // A 200 whose body the code does not accept as a config, held for 200 ms so the second
        // fetchConfig overlaps the first.
        body = "bm90IGVuY3J5cHRlZA==";
        delay = 200;
        ServerConfig serverConfig = cached("", "");
        serverConfig.fetchConfig();
        serverConfig.fetchConfig();
        awaitFetchEnd();
        assertEquals(1, requests.size());
        assertFalse(ServerConfig.fetching);
        assertTrue(ServerConfig.isSupported());
        assertEquals("", app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).getString("local_config", ""));

        // Once the reset has run, a new call sends a new request.
        serverConfig.fetchConfig();
        for (int i = 0; i < 300 && requests.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, requests.size());
        awaitFetchEnd();
        assertEquals("", app.getSharedPreferences("serverconfig", Context.MODE_PRIVATE).getString("last_modify", null));
    }
}
