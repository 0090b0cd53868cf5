// Backend stand-in: the app's API server on 127.0.0.1 (HTTP) plus the object-storage upload host (HTTPS).
package com.fentera.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Starts the stand-in on free loopback ports. The app reaches it through {@link #baseUrl()} (set as ServerConfig.baseUrl);
 * uploads go to https://{@link #uploadHost()}, whose certificate a test trusts through {@link #trustStore()}.
 */
public final class BackendServer {
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private final Backend backend = new Backend();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private HeldCertificate certificate;

    public synchronized BackendServer start() throws IOException {
        if (http != null) return this;
        InetSocketAddress any = new InetSocketAddress("127.0.0.1", 0);
        certificate = new HeldCertificate.Builder().commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
        HandshakeCertificates tls = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(any, 0);
        https = HttpsServer.create(any, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls.sslContext()));
        http.createContext("/", ex -> serve(ex, false));
        https.createContext("/", ex -> serve(ex, true));
        http.setExecutor(pool);
        https.setExecutor(pool);
        http.start();
        https.start();
        backend.setUrls(baseUrl(), uploadHost());
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        http = null;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** host:port of the HTTPS object-storage upload listener (the app prefixes "https://"). */
    public String uploadHost() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    /** The SMS code last sent to this phone and not yet used, or null. */
    public String smsCode(String phone) {
        return backend.smsCode(phone);
    }

    /** Marks a pay order (its uuid, or the ride order it pays) paid, as the payment provider's notice would. */
    public boolean markPaid(String orderNo) {
        return backend.markPaid(orderNo);
    }

    /** Settles every pending deposit refund with this progress (SUCCESS, FAIL or NEED_PEOPLE), as the operator would. */
    public void processRefunds(String progress) {
        backend.processRefunds(progress);
    }

    /** Issues a carrier one-key-login token for this phone, as the carrier's service would. */
    public String oneKeyToken(String phone) {
        return backend.oneKeyToken(phone);
    }

    /** Lets every access token issued so far expire (refresh tokens stay valid). */
    public void expireAccessTokens() {
        backend.expireAccessTokens();
    }

    /**
     * Writes a key store (default type, password {@link #TRUST_STORE_PASSWORD}) holding the upload host's certificate
     * and returns its path, e.g. for javax.net.ssl.trustStore.
     */
    public String trustStore() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setCertificateEntry("stub-server", certificate.certificate());
        File file = File.createTempFile("stub-server-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        return file.getAbsolutePath();
    }

    private void serve(HttpExchange ex, boolean upload) throws IOException {
        try {
            Backend.Req req = new Backend.Req();
            req.method = ex.getRequestMethod();
            // The app joins baseUrl (ending in "/") with paths that start with "/", so "//" is folded here.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            req.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
            req.raw = ex.getRequestBody().readAllBytes();
            req.token = ex.getRequestHeaders().getFirst("access_token");
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            parse(req.params, q < 0 ? null : target.substring(q + 1));
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(req.params, new String(req.raw, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                multipart(req);
            }
            Backend.Resp resp = upload ? backend.upload(req) : backend.handle(req);
            ex.getResponseHeaders().set("Content-Type", resp.type);
            boolean empty = resp.body.length == 0 || "HEAD".equals(req.method);
            ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
            if (!empty) ex.getResponseBody().write(resp.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parse(Map<String, List<String>> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Splits a multipart body at the delimiter its first line names; text parts become params, the file part is kept. */
    private static void multipart(Backend.Req req) {
        byte[] b = req.raw;
        int eol = indexOf(b, "\r\n".getBytes(), 0);
        if (eol < 0) return;
        byte[] delim = ("\r\n" + new String(b, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = eol + 2;
        while (true) {
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(), start);
            int end = indexOf(b, delim, start);
            if (headEnd < 0 || end < 0 || headEnd > end) return;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Map<String, String> d = new HashMap<>();
            for (String h : head.split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition:") && !h.toLowerCase().startsWith("content-type:")) continue;
                if (h.toLowerCase().startsWith("content-type:")) d.put("type", h.substring(13).trim());
                for (String a : h.split(";")) {
                    int eq = a.indexOf('=');
                    if (eq > 0) d.put(a.substring(0, eq).trim(), a.substring(eq + 1).trim().replace("\"", ""));
                }
            }
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, end);
            if (d.containsKey("filename")) {
                req.file = data;
                req.fileType = d.getOrDefault("type", "application/octet-stream");
            } else if (d.containsKey("name")) {
                req.params.computeIfAbsent(d.get("name"), x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
            start = end + delim.length + 2;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Runs the stand-in until the process ends and prints its base URL. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start();
        System.out.println(server.baseUrl() + " upload https://" + server.uploadHost());
        Thread.currentThread().join();
    }
}
