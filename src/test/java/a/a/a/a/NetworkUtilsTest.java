package a.a.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cdnbye.core.download.ProxyCacheException;
import com.cdnbye.core.utils.g;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class NetworkUtilsTest {

    @Test
    public void fetchContentInfoFollowsRedirectToRangeReply() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/b")));
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x")
                    .setHeader("Content-Range", "bytes 0-0/1048576").setHeader("Content-Type", "video/mp4"));
            g info = NetworkUtils.fetchContentInfo(server.url("/a").toString(), 1, 2000,
                    Collections.singletonMap("X-Token", "t1"));
            assertEquals(1048576L, info.contentLength);
            assertEquals("video/mp4", info.mime);
            server.takeRequest();
            RecordedRequest second = server.takeRequest();
            assertEquals("/b", second.getPath());
            assertEquals("bytes=0-0", second.getHeader("RANGE"));
            assertEquals("t1", second.getHeader("X-Token"));
        }
    }

    @Test
    public void fetchContentInfoRejectsBadReplies() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/b")));
            expectFailure(server, "Too many redirects: 1");
            server.enqueue(new MockResponse().setResponseCode(200).setBody("whole"));
            expectFailure(server, "range is not supported");
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x"));
            expectFailure(server, "Fail to fetchContentInfo: contentRange");
            server.enqueue(new MockResponse().setResponseCode(206).setBody("x").setHeader("Content-Range", "bytes 0-0/*"));
            expectFailure(server, "contentLength is not valid");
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
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d",
                NetworkUtils.hmacMd5Hex("Hi There".getBytes(StandardCharsets.US_ASCII), key));
    }

    @Test
    public void appendAndStartBuilder() {
        assertEquals("a7", NetworkUtils.append("a", 7L));
        assertEquals("abc", NetworkUtils.append("a", "b", "c"));
        assertEquals("tag:x", NetworkUtils.startBuilder("tag").append(":x").toString());
    }

}
