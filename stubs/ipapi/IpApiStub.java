// A stand-in for the ip-api service, for local runs: not the real service. It answers
// GET /json over HTTPS on 127.0.0.1:443 for the caller's address, looked up in a table
// (tab-separated: address continentCode countryCode isp as lat lon mobile).
// Run: java stubs/ipapi/IpApiStub.java TABLE
// At start it makes a certificate for pro.ip-api.com with keytool and prints the path of the
// matching trust store (PKCS12, password "changeit") for the client's -Djavax.net.ssl.trustStore.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class IpApiStub {

    private static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        Map<String, String> records = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 8) continue;
            records.put(f[0], "{\"status\":\"success\",\"continentCode\":" + quote(f[1])
                    + ",\"countryCode\":" + quote(f[2]) + ",\"isp\":" + quote(f[3]) + ",\"as\":" + quote(f[4])
                    + ",\"lat\":" + Double.parseDouble(f[5]) + ",\"lon\":" + Double.parseDouble(f[6])
                    + ",\"mobile\":" + Boolean.parseBoolean(f[7]) + "}");
        }

        Path dir = Files.createTempDirectory("ipapi");
        String server = dir.resolve("server.p12").toString();
        String cert = dir.resolve("server.cer").toString();
        String trust = dir.resolve("trust.p12").toString();
        keytool("-genkeypair", "-alias", "ipapi", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=pro.ip-api.com", "-ext", "SAN=dns:pro.ip-api.com", "-keystore", server);
        keytool("-exportcert", "-alias", "ipapi", "-keystore", server, "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "ipapi", "-file", cert, "-keystore", trust);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(server)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The query string is never read, so fields and key have no effect here, whereas ip-api
        // returns only the fields named in fields.
        https.createContext("/json", exchange -> {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            // Every caller missing from the table gets this failure, while ip-api sends reserved
            // range only for reserved addresses.
            String body = records.getOrDefault(caller, "{\"status\":\"fail\",\"message\":\"reserved range\"}");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        https.start();
        System.out.println("trustStore=" + trust);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", PASSWORD));
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", args));
    }

}
