/*
 * Starts loopback HTTPS servers that use a self-signed certificate made by keytool at class setup.
 * Each test points the static host list c.a_3 at them and runs one request through a, collecting
 * the callback's result in a queue. Each server records "port uri" for every request in seen and
 * answers with a fixed two-line body and an X-Host header holding its port, so assertions can tell
 * which host answered. After each test, stop restores c.a_3 and shuts the servers down, because
 * the static list would otherwise carry into later tests.
 */
package com.tencent.liteav.txcvodplayer.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Play-info requests through a$1 against HTTPS hosts on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
// the JDK's own TLS on both ends (Conscrypt as first provider breaks the JDK's SSL socket set-up)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayInfoRequestTest {
    /**
     * Captured before any test changes the list, so stop can put it back.
     */
    private static final String[] DEFAULT_HOSTS = c.a_3;
    /**
     * Built once in selfSignedTls and shared by every host the tests start.
     */
    private static SSLContext ssl;
    private final List<HttpsServer> servers = new ArrayList<>();
    /** "port uri" of every request the hosts saw. */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void selfSignedTls() throws Exception {
        // The temp file is removed at once, so keytool creates the keystore itself and does not
        // find an empty file at that path.
        File ks = File.createTempFile("playinfo", ".p12");
        ks.delete();
        ks.deleteOnExit();
        // The SAN localhost matches the "localhost:port" names that host returns, so hostname
        // checks pass against this certificate.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "host", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret1")
                .inheritIO().start();
        // A non-zero exit stops setup here rather than at the keystore load below.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret1".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is used as the trust store, so the client trusts exactly this self-signed
        // certificate.
        trust.init(store);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // HttpsURLConnection instances created after this use the test context.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    @After
    public void stop() {
        c.a_3 = DEFAULT_HOSTS;
        for (HttpsServer server : servers) {
            server.stop(0);
        }
    }

    /** A host on loopback answering every request with {@code status}; returns "localhost:port". */
    private String host(int status) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        int port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            seen.add(port + " " + exchange.getRequestURI());
            // The tests expect this body back with a newline after each line.
            byte[] body = ("{\"host\":" + port + "}\nsecond line").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Host", String.valueOf(port));
            // Every status, 500 and 503 included, still carries the body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "localhost:" + port;
    }

    /** Requests app 1400, file f1 with a psign from {@code hosts}; returns {} on failure, else {body, headers}. */
    private Object[] request(String... hosts) throws Exception {
        c.a_3 = hosts;
        // The callback may run on another thread, and the queue hands its result back to the test
        // thread.
        BlockingQueue<Object[]> result = new LinkedBlockingQueue<>();
        new a().a(new c(new c.a(1400, "f1", "sig.1")), new a.b() {
            @Override
            public void a() {
                // An empty array marks failure, which noHostLeftCallsFailure checks through length
                // 0.
                result.add(new Object[0]);
            }

            @Override
            public void a(String body, Map<String, String> headers) {
                result.add(new Object[] {body, headers});
            }
        });
        // This returns null if no callback arrives within 30 s, and the assertions then fail with
        // NullPointerException.
        return result.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void answerReachesCallbackWithKeysInUrl() throws Exception {
        String good = host(200);
        // substring(10) drops the 10 characters of "localhost:", so "localhost:54321" gives
        // "54321".
        String port = good.substring(10);
        Object[] answer = request(good);
        assertEquals("{\"host\":" + port + "}\nsecond line\n", answer[0]);
        // The map is expected to hold the header under "X-host", not the "X-Host" the server sent.
        assertEquals(port, ((Map<?, ?>) answer[1]).get("X-host"));
        assertEquals(1, seen.size());
        // The ciphered key and IV are matched only as runs of word characters or hyphens, since
        // their values are not fixed here.
        assertTrue(seen.get(0), seen.get(0).matches(port + " /getplayinfo/v4/1400/f1\\?subversion=1&psign=sig\\.1"
                + "&cipheredOverlayKey=[\\w-]+&cipheredOverlayIv=[\\w-]+&keyId=1"));
    }

    @Test
    public void failedHostIsFollowedByNext() throws Exception {
        String bad = host(500);
        String good = host(200);
        Object[] answer = request(bad, good);
        assertEquals("{\"host\":" + good.substring(10) + "}\nsecond line\n", answer[0]);
        // One request per host, with the 500 host asked first.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).startsWith(bad.substring(10) + " "));
    }

    @Test
    public void noHostLeftCallsFailure() throws Exception {
        Object[] answer = request(host(500), host(503));
        assertEquals(0, answer.length);
        // One request reached each failing host before the failure callback.
        assertEquals(2, seen.size());
    }
}
