package com.peltarix.ruanjiankv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * The host's part in tests: plays the servers the app calls on this machine (the JVM's default
 * ProxySelector routes their hosts to a local MockWebServer, whose https certificate the JVM
 * trusts), runs the main looper while the app waits and lays out lists.
 */
public final class TestHost {

    private static final List<String> HOSTS = List.of("updates.example", "app-server.example");

    /** Serves https for the app's hosts; a tunnel (CONNECT) response goes before each reply. */
    public static MockWebServer https(MockResponse... replies) throws Exception {
        MockWebServer server = new MockWebServer();
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("updates.example").build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        trust(certificate);
        for (MockResponse reply : replies) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
            server.enqueue(reply);
        }
        return route(server);
    }

    /** Serves the bytes as a file that honours Range requests, slowly enough to report progress. */
    public static MockWebServer serveFile(byte[] file) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                String end = range == null ? "" : range.replaceAll("bytes=\\d+-", "");
                int to = end.isEmpty() ? file.length - 1 : Integer.parseInt(end);
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length)
                        .setBody(new Buffer().write(file, from, to - from + 1))
                        .throttleBody(4 * 1024, 500, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        return server;
    }

    /** Routes the app's hosts to the server. */
    public static MockWebServer route(MockWebServer server) throws IOException {
        server.start();
        Proxy local = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(HOSTS.contains(uri.getHost()) ? local : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return server;
    }

    private static void trust(HeldCertificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("local", certificate.certificate());
        File file = File.createTempFile("truststore", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "local".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "local");
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lays the list out on a phone-sized screen. */
    public static void layout(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    /** The text of a view in a row, once the list is laid out. */
    public static String text(RecyclerView list, int row, int id) {
        layout(list);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
