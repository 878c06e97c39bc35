/*
 * Stand-in for the publisher's servers: the blog's RSS feed (/feed/, one post by ?name=<slug>,
 * related posts by ?related=<slug>), the custom settings and mediation config JSON of a package
 * (/custom_settings/<package name>), the geo-IP lookup of the caller's address (/geoip/) and the
 * post images (/images/<file>). Serves the files of stubs/data on localhost:8765 with the JDK's
 * HTTP server, and the same over HTTPS on localhost:8766 with the certificate stubs/data/localhost.p12;
 * tests and the start command call start() and stop() in-process, and start() makes this process
 * trust that certificate.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class StubServer {
    public static final int PORT = 8765;
    public static final int HTTPS_PORT = 8766;
    /** The key and certificate for localhost and 127.0.0.1, made once with keytool (the README gives the command). */
    private static final File KEY_STORE = new File("stubs/data/localhost.p12");
    private static final char[] KEY_STORE_PASSWORD = "stubserver".toCharArray();
    private static HttpServer server;
    private static HttpsServer httpsServer;
    private static File dataDir = new File("stubs/data");

    public static void main(String[] args) {
        start();
        System.out.println("StubServer serving " + dataDir.getAbsolutePath() + " on http://localhost:" + PORT
                + "/ and https://localhost:" + HTTPS_PORT + "/");
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(trustOwnCertificate()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        for (HttpServer each : new HttpServer[] {server, httpsServer}) {
            each.createContext("/feed/", StubServer::feed);
            each.createContext("/custom_settings/", exchange -> sendFile(exchange,
                    new File(dataDir, "custom_settings/" + lastSegment(exchange) + ".json"), "application/json; charset=UTF-8"));
            each.createContext("/geoip/", StubServer::geoIp);
            each.createContext("/images/", exchange -> sendFile(exchange,
                    new File(dataDir, "images/" + lastSegment(exchange)), URLConnection.guessContentTypeFromName(lastSegment(exchange))));
            // Each exchange on its own thread: a client that sends no HTTP (an https:// address on the
            // plain port) then holds only its own connection, not every other request.
            each.setExecutor(Executors.newCachedThreadPool());
            each.start();
        }
    }

    /**
     * An SSL context that serves the certificate of localhost.p12 and trusts it besides the JVM's
     * own CAs; it becomes this process's default, so the app's https:// requests reach the server.
     */
    private static SSLContext trustOwnCertificate() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_STORE_PASSWORD);
        TrustManagerFactory defaultTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        defaultTrust.init((KeyStore) null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", keys.getCertificate("localhost"));
        for (X509Certificate ca : ((X509TrustManager) defaultTrust.getTrustManagers()[0]).getAcceptedIssuers()) {
            trusted.setCertificateEntry(ca.getSubjectX500Principal().getName() + ca.getSerialNumber(), ca);
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            httpsServer.stop(0);
            server = null;
            httpsServer = null;
        }
    }

    /**
     * Serves the data from another directory (same layout as stubs/data) from the next request on,
     * e.g. a copy whose feed.xml has one more post.
     */
    public static void setDataDir(File dir) {
        dataDir = dir;
    }

    public static File getDataDir() {
        return dataDir;
    }

    /**
     * The whole feed, or only the post whose link ends in ?name=<slug>, or the other posts sharing
     * a category with ?related=<slug>. An unknown slug gives a feed with no items.
     */
    private static void feed(HttpExchange exchange) throws IOException {
        String xml = new String(Files.readAllBytes(new File(dataDir, "feed.xml").toPath()), StandardCharsets.UTF_8);
        Document doc = Jsoup.parse(xml, "", Parser.xmlParser());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.contains("=")) {
            String key = query.substring(0, query.indexOf('='));
            String slug = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
            Element post = null;
            for (Element item : doc.select("item")) {
                if (item.select("link").text().replaceAll("/+$", "").endsWith("/" + slug)) {
                    post = item;
                }
            }
            List<String> categories = post == null ? Collections.<String>emptyList() : post.select("category").eachText();
            for (Element item : doc.select("item")) {
                boolean keep = key.equals("name") ? item == post
                        : item != post && !Collections.disjoint(categories, item.select("category").eachText());
                if (!keep) {
                    item.remove();
                }
            }
        }
        send(exchange, 200, "application/rss+xml; charset=UTF-8", doc.outerHtml().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Looks the caller's address up in geoip.csv (address,country code,country name) and answers
     * {"country_code":"ES","country_name":"Spain"}; an address not in the table gets 404.
     */
    private static void geoIp(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        for (String line : Files.readAllLines(new File(dataDir, "geoip.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            if (fields[0].equals(address)) {
                String json = "{\"country_code\":\"" + fields[1] + "\",\"country_name\":\"" + fields[2] + "\"}";
                send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, null, new byte[0]);
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, null, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
