/*
 * Provides static network and text helpers. fetchContentInfo probes a URL with a one-byte range
 * request and follows redirects by hand. It returns a g built from the total length in
 * Content-Range and the Content-Type, and throws ProxyCacheException when ranges are not served.
 * getIpInfo reads a JSON location record over a tightened client and maps its fields into an a_2.
 * hmacMd5Hex signs bytes with HMAC-MD5 and hex-encodes the result through toHex.
 */
package a.a.a.a;

import com.alibaba.fastjson.JSONObject;
import com.cdnbye.core.b.a_2;
import com.cdnbye.core.download.ProxyCacheException;
import com.cdnbye.core.utils.ProxyHttpHelper;
import com.cdnbye.core.utils.c;
import com.cdnbye.core.utils.d;
import com.cdnbye.core.utils.g;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    // 通过 bytes=0-0 的 Range 请求获取内容长度和 MIME 类型，并跟随重定向
    public static g fetchContentInfo(String url, int maxRedirects, int timeout, Map<String, String> headers) throws IOException {
        // redirectCount counts the hops taken so far, and urlLocal holds the URL of the current
        // hop.
        int redirectCount = 0;
        String urlLocal = url;
        boolean redirect;
        OkHttpClient httpClient;
        Response response;
        Request.Builder requestBuilder;

        OkHttpClient okHttpClient = ProxyHttpHelper.getInstance().getOkHttpClient();

        // A positive timeout gives a derived client with that many milliseconds for connect, read
        // and write; zero or a negative value keeps the shared client unchanged.
        if (timeout > 0) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            httpClient = builder.build();
        } else {
            httpClient = okHttpClient;
        }
        do {
            // The caller's headers are added again on every hop, after the range header.
            requestBuilder = new Request.Builder().url(urlLocal).method("GET", null).header("RANGE", "bytes=0-0");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet())
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            response = httpClient.newCall(requestBuilder.build()).execute();
            redirect = response.isRedirect();
            // Only the code and headers are read, so the body is closed and its connection pooled.
            response.close();
            if (redirect) {
                // A relative Location is resolved against the URL just asked.
                urlLocal = response.request().url().resolve(response.header("Location")).toString();
                redirectCount++;
            }
            // The check runs after each increment, so with maxRedirects 2 two redirects pass and
            // the third one throws.
            if (redirectCount > maxRedirects)
                throw new ProxyCacheException("Too many redirects: " + redirectCount);
        } while (redirect);

        // Only the final non-redirect response gets here; a 200 means the server ignored the
        // range.
        if (response.code() != 206) {
            throw new ProxyCacheException("range is not supported");
        }

        String contentRangeHeader = response.header("Content-Range");
        if (contentRangeHeader == null)
            throw new ProxyCacheException("Fail to fetchContentInfo: contentRange");

        // For "bytes 0-0/1048576" the split gives "bytes 0-0" and "1048576", so contentLength is
        // 1048576; a "*" total fails parseLong and is rethrown as ProxyCacheException.
        String[] parts = contentRangeHeader.split("/");
        if (parts.length != 2) {
            throw new ProxyCacheException("contentRange is not valid");
        }
        String totalLength = parts[1];
        long contentLength;
        try {
            contentLength = Long.parseLong(totalLength);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new ProxyCacheException("contentLength is not valid");
        }
        // mime is null when the server sends no Content-Type.
        String mime = response.header("Content-Type");
        return new g(contentLength, mime);

    }

    public static a_2 getIpInfo() throws IOException {
        // The 800 ms read timeout, with no retry on connection failure, keeps a slow lookup from
        // stalling the caller for long.
        OkHttpClient.Builder builder = d.a().newBuilder();
        builder.readTimeout(800, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(false);
        // The client's DNS hook is a c given the ipapi.ip system property, or a fixed default
        // address when it is unset.
        OkHttpClient httpClient = builder
                .dns(new c(System.getProperty("ipapi.ip", "203.0.113.10")))
                .build();
        Request request = new Request.Builder().url("https://pro.ip-api.com/json?fields=2181826&key=YOUR_API_KEY").build();
        Call call = httpClient.newCall(request);

        Response response = call.execute();
        String ipResponse = response.body().string();
        JSONObject jsonObject = JSONObject.parseObject(ipResponse);
        // parseObject yields null for an empty body, which is reported as no response.
        if (jsonObject == null) throw new IOException("no response");

        String continent;
        String country;
        String isp;
        String as;
        float latitude;
        float longitude;
        boolean mobile;
        // Any status other than success, compared without case, throws instead of returning
        // partial data.
        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
            continent = jsonObject.getString("continentCode");
            country = jsonObject.getString("countryCode");
            isp = jsonObject.getString("isp");
            as = jsonObject.getString("as");
            latitude = jsonObject.getFloatValue("lat");
            longitude = jsonObject.getFloatValue("lon");
            mobile = jsonObject.getBooleanValue("mobile");
            // Only the part of the first word after its first two characters is kept, so "AS64500
            // Example" gives "64500"; a first word shorter than three characters gives null.
            if (as != null) {
                String asNum = null;
                String asToken = as.split(" ")[0];
                if (asToken.length() >= 3)
                    asNum = asToken.substring(2);
                as = asNum;
            }
        } else {
            throw new IOException("status failed");
        }
        return new a_2(continent, country, isp, as, latitude, longitude, mobile);
    }

    /**
     * Checked JCE exceptions such as an unknown algorithm or a bad key are rethrown unchecked.
     * HmacMD5 yields 16 bytes, so the result is 32 hex characters.
     */
    public static String hmacMd5Hex(byte[] value, byte[] key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] digest = mac.doFinal(value);
            return toHex(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes lowercase hex with two characters per byte, so N << 1 sizes the array; the byte 0xAB
     * becomes "ab".
     */
    public static String toHex(final byte[] bytes) {

        final int N = bytes.length;
        char[] chs = new char[N << 1];

        final char[] DIGITS = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int i = 0, idx = 0; i < N; i++) {
            final byte bt = bytes[i];
            chs[idx++] = DIGITS[(bt & 0xF0) >>> 4];         // 取字节中高 4 位的数字转换
            chs[idx++] = DIGITS[bt & 0x0F];                   // 取字节中低 4 位的数字转换
        }
        return new String(chs);
    }

    /**
     * Each overload builds its result through a fresh StringBuilder, where a null String appends
     * as the text "null".
     */
    public static String append(String s1, long s2) {
        return new StringBuilder().append(s1).append(s2).toString();
    }
    public static String append(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2).toString();
    }
    public static String append(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3).toString();
    }
    /**
     * The returned builder already holds tag, and the caller keeps appending to it.
     */
    public static StringBuilder startBuilder(String tag) {
        return new StringBuilder().append(tag);
    }

}
