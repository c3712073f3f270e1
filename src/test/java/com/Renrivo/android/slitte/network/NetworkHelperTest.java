/*
 * Tests NetworkHelper.POST against a local server that records each request. It checks the body
 * and headers sent, the token header when one is stored, and the 0 returned for a bad URL or no
 * active network. serve is public so the push service tests can reuse the same server.
 */
package com.Renrivo.android.slitte.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    public record Request(String path, Headers headers, String body) {
    }

    /** A server on 127.0.0.1 that answers each request with 202 and hands it to the queue. */
    public static HttpServer serve(BlockingQueue<Request> requests) throws IOException {
        // Port 0 lets the system pick a free port; setUp reads the chosen one back from the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends no body. The request is queued only after the reply, so tests
            // poll with a timeout instead of reading at once.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
            requests.add(request);
        });
        server.start();
        return server;
    }

    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        server = serve(requests);
        // Each test gets a fresh server, and so a URL on its own port.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/event";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsJsonWithUserAgentAndReturnsStatus() throws InterruptedException {
        assertEquals(202, NetworkHelper.POST(url, "{\"a\":1}"));
        Request request = requests.poll(5, TimeUnit.SECONDS);
        assertEquals("{\"a\":1}", request.body());
        assertEquals("application/json", request.headers().getFirst("Content-Type"));
        assertEquals("chayns/3 (App; 1150; 60021-08396)", request.headers().getFirst("User-Agent"));
        // No token is stored, so no Authorization header is sent.
        assertNull(request.headers().getFirst("Authorization"));
    }

    @Test
    public void signedInPostCarriesToken() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("PREF_WEB_TOKEN", "token1").commit();
        NetworkHelper.POST(url, "{}");
        // The stored token goes out as Bearer followed by the token.
        assertEquals("Bearer token1", requests.poll(5, TimeUnit.SECONDS).headers().getFirst("Authorization"));
    }

    @Test
    public void noNetworkOrErrorGivesZero() {
        // A malformed URL gives 0 instead of throwing.
        assertEquals(0, NetworkHelper.POST("no url", "{}"));

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, NetworkHelper.POST(url, "{}"));
        // With no active network, nothing reaches the server at all.
        assertTrue(requests.isEmpty());
    }
}
