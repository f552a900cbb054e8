// Stand-in for the GLive portal's servers (live.portal.example): the portal page (/glive3d/),
// scripts/settings.php, scripts/ckecklogin.php, scripts/unlock.php and the popup images their
// replies name. It answers on loopback, both on plain http (base) and on https (secureBase, a
// self-signed certificate made with the JDK's keytool, trusted by this JVM only), and sets the system
// property "glive.server" that GLLiveActivity reads for the portal's address to its http address:
// under Robolectric, httpclient's TLS socket factory is hidden by android-all's old copy of
// org.apache.http.conn.ssl.SSLSocketFactory (IncompatibleClassChangeError), so the text requests go
// over http; the image URLs in its replies are https, as downloadBitmap asks for.
package com.solsatra.android.ANMP.GloftHOHM.GLiveHTML;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Encrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GLivePortalServer {
    private static GLivePortalServer running;

    public final String base;
    public final String secureBase;
    /** Accounts the portal knows: user name -> password. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Images the server has, by name under /img/. */
    public final Set<String> images = ConcurrentHashMap.newKeySet();
    /** Trophies already unlocked, as "player/trophy". */
    public final Set<String> unlocked = ConcurrentHashMap.newKeySet();
    /** Every request's path and raw query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String portrait = "NO";
    public volatile String landscape = "YES";

    public static synchronized GLivePortalServer start() throws Exception {
        if (running == null) {
            running = new GLivePortalServer();
        }
        return running;
    }

    private GLivePortalServer() throws Exception {
        File store = File.createTempFile("glive", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "glive", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "glive-stand-in", "-keypass", "glive-stand-in").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        char[] pass = "glive-stand-in".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // this JVM's clients (HttpsURLConnection, httpclient's default socket factory) trust the certificate
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "glive-stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        secure.createContext("/", this::handle);
        secure.start();
        secureBase = "https://127.0.0.1:" + secure.getAddress().getPort();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", this::handle);
        plain.start();
        base = "http://127.0.0.1:" + plain.getAddress().getPort();
        images.add("icon.png");
        images.add("header.png");
        System.setProperty("glive.server", base);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            requests.add(path + "?" + rawQuery);
            Map<String, String> q = params(rawQuery);
            String art = "Header:" + secureBase + "/img/header.png\nIcon:" + secureBase + "/img/icon.png\n";
            byte[] body;
            String type = "text/plain";
            if (path.startsWith("/img/")) {
                String name = path.substring(5);
                if (!images.contains(name)) {
                    reply(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                body = png(name.startsWith("icon") ? 0xFFD700 : 0x202060);
                type = "image/png";
            } else if (path.equals("/scripts/settings.php")) {
                body = ("Orientation:\nPortrait:" + portrait + "\nLandscape:" + landscape + "\n" + art).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/scripts/ckecklogin.php")) {
                String user = q.get("username");
                boolean known = user != null && !user.isEmpty() && q.get("password") != null && q.get("password").equals(accounts.get(user));
                body = (known ? art + "Message: Welcome back, " + user + "!" : "0").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/scripts/unlock.php")) {
                // the game sends its parameters encrypted in data= (with enc=1)
                Map<String, String> d = "1".equals(q.get("enc")) ? params(Encrypter.decrypt(q.get("data"))) : q;
                String user = d.containsKey("username") ? d.get("username") : "";
                boolean signedIn = !user.isEmpty() && String.valueOf(d.get("password")).equals(accounts.get(user));
                String player = signedIn ? user : "hdidfv:" + d.get("hdidfv");
                String trophy = d.get("trophy");
                boolean fresh = trophy != null && trophy.matches("[0-9]+") && unlocked.add(player + "/" + trophy);
                body = (fresh ? art + "Message: Trophy " + trophy + " unlocked!" : "0").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/glive3d/")) {
                type = "text/html";
                body = "<html><head><title>Portal LIVE!</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            reply(ex, 200, type, body);
        } catch (Exception e) {
            try {
                reply(ex, 500, "text/plain", new byte[0]);
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits a query on & and the first = of each pair and URL-decodes each value, as a server does. */
    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A 4x4 solid-colour PNG. */
    private static byte[] png(int rgb) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 4; y++) {
            raw.write(0);
            for (int x = 0; x < 4; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[256];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(4).putInt(4).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
