package a.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cdnbye.core.b.a_2;
import com.cdnbye.core.download.ProxyCacheException;
import com.cdnbye.core.utils.g;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkUtilsTest {

    /**
     * One certificate shared by the trust store and every HTTPS server, so the name pro.ip-api.com
     * verifies against something the JVM trusts.
     */
    private static final HeldCertificate IP_API_CERT = new HeldCertificate.Builder()
            .addSubjectAlternativeName("pro.ip-api.com").build();

    // getIpInfo pins pro.ip-api.com to ipapi.ip and trusts the JVM's trust store, so both point
    // at a local server before any client is built.
    @BeforeClass
    public static void pointIpApiAtThisMachine() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ipapi", IP_API_CERT.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        // The default SSL context reads these properties once, when it is first created, so they
        // only take effect if no TLS connection was made earlier in this JVM.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("ipapi.ip", "127.0.0.1");
    }

    private static MockWebServer ipApiServer() throws IOException {
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(IP_API_CERT).build()
                .sslSocketFactory(), false);
        // getIpInfo's request lands on port 443; a second bind would fail while one server is
        // open, so each test closes its server through try-with-resources.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        return server;
    }

    @Test
    public void getIpInfoReadsTheServiceReply() throws Exception {
        try (MockWebServer server = ipApiServer()) {
            server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"continentCode\":\"EU\","
                    + "\"countryCode\":\"DE\",\"isp\":\"Example ISP\",\"as\":\"AS64500 Example Net\","
                    + "\"lat\":52.5,\"lon\":13.25,\"mobile\":true}"));
            a_2 info = NetworkUtils.getIpInfo();
            assertEquals("EU", info.continent);
            assertEquals("DE", info.country);
            assertEquals("Example ISP", info.isp);
            // The as value "AS64500 Example Net" comes back as "64500": the AS prefix and
            // everything after the number are dropped.
            assertEquals("64500", info.as);
            assertEquals(52.5f, info.latitude, 0f);
            assertEquals(13.25f, info.longitude, 0f);
            assertEquals(true, info.mobile);
            // The query carries a fixed fields value and the key parameter exactly as written.
            assertEquals("/json?fields=2181826&key=YOUR_API_KEY", server.takeRequest().getPath());
        }
    }

    @Test
    public void getIpInfoBranches() throws Exception {
        try (MockWebServer server = ipApiServer()) {
            server.enqueue(new MockResponse().setBody("{\"status\":\"fail\",\"message\":\"reserved range\"}"));
            try {
                NetworkUtils.getIpInfo();
                fail("expected status failed");
            } catch (IOException e) {
                // A fail status raises IOException with this fixed text; the reply's message field
                // is not part of it.
                assertEquals("status failed", e.getMessage());
            }
            server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"as\":\"AS\"}"));
            // A success reply with "AS" but no number still gives a result, with as null.
            assertNull(NetworkUtils.getIpInfo().as);
        }
    }

    @Test
    public void fetchContentInfoFollowsRedirectToRangeReply() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // A relative Location, resolved against /a to /b.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/b"));
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x")
                    .setHeader("Content-Range", "bytes 0-0/1048576").setHeader("Content-Type", "video/mp4"));
            // A redirect limit of 1 lets exactly the one 302 through, and the header map must
            // reach the redirected request too.
            g info = NetworkUtils.fetchContentInfo(server.url("/a").toString(), 1, 2000,
                    Collections.singletonMap("X-Token", "t1"));
            // The total after the slash in bytes 0-0/1048576 is the content length, not the
            // one-byte body.
            assertEquals(1048576L, info.contentLength);
            assertEquals("video/mp4", info.mime);
            server.takeRequest();
            RecordedRequest second = server.takeRequest();
            assertEquals("/b", second.getPath());
            // Only the first byte is asked for; header names match regardless of case.
            assertEquals("bytes=0-0", second.getHeader("RANGE"));
            assertEquals("t1", second.getHeader("X-Token"));
        }
    }

    @Test
    public void fetchContentInfoRejectsBadReplies() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // An absolute Location; with the limit of 0 used in expectFailure, the first redirect
            // already counts as too many.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/b")));
            expectFailure(server, "Too many redirects: 1");
            // A 200 means the server ignored the range request.
            server.enqueue(new MockResponse().setResponseCode(200).setBody("whole"));
            expectFailure(server, "range is not supported");
            // A 206 lacking Content-Range has no total to read.
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x"));
            expectFailure(server, "Fail to fetchContentInfo: contentRange");
            // An unknown total, written as *, cannot give a length.
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x").setHeader("Content-Range", "bytes 0-0/*"));
            expectFailure(server, "contentLength is not valid");
            // Each reply is closed, so the four calls share one pooled connection.
            for (int i = 0; i < 4; i++) assertEquals(i, server.takeRequest().getSequenceNumber());
        }
    }

    private static void expectFailure(MockWebServer server, String message) throws Exception {
        try {
            NetworkUtils.fetchContentInfo(server.url("/a").toString(), 0, 0, null);
            fail("expected " + message);
        } catch (ProxyCacheException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void hmacMd5HexMatchesRfc2104() {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 0x0b);
        // A fixed known-answer check: a 16-byte key of 0x0b bytes over the ASCII text, compared as
        // lowercase hex.
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d",
                NetworkUtils.hmacMd5Hex("Hi There".getBytes(StandardCharsets.US_ASCII), key));
    }

    @Test
    public void appendAndStartBuilder() {
        assertEquals("a7", NetworkUtils.append("a", 7L));
        assertEquals("abc", NetworkUtils.append("a", "b", "c"));
        // startBuilder returns a builder already holding its argument, so later appends follow it.
        assertEquals("tag:x", NetworkUtils.startBuilder("tag").append(":x").toString());
    }

}
