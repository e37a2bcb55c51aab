// Calls the library as a user would. Run through example/run URL MESSAGE KEY.

import a.a.a.a.NetworkUtils;
import com.cdnbye.core.b.a_2;
import com.cdnbye.core.utils.g;

import java.nio.charset.StandardCharsets;

public class Example {

    public static void main(String[] args) {
        // args[1] is the message and args[2] the key; with fewer than three arguments this line
        // throws before any network call.
        System.out.println("hmac-md5: " + NetworkUtils.hmacMd5Hex(args[1].getBytes(StandardCharsets.UTF_8),
                args[2].getBytes(StandardCharsets.UTF_8)));
        try {
            // Allows at most 5 redirects and sends no extra headers.
            g info = NetworkUtils.fetchContentInfo(args[0], 5, 5000, null);
            System.out.println("content: " + info.contentLength + " bytes, " + info.mime);
        } catch (Exception e) {
            // A failure is printed and the IP lookup still runs.
            System.out.println("content: " + e.getMessage());
        }
        try {
            a_2 ip = NetworkUtils.getIpInfo();
            // as holds only the number, hence the AS put in front of it.
            System.out.println("ip info: " + ip.continent + " " + ip.country + " " + ip.isp + " AS" + ip.as
                    + " " + ip.latitude + "," + ip.longitude + " mobile=" + ip.mobile);
        } catch (Exception e) {
            System.out.println("ip info: " + e.getMessage());
        }
    }

}
