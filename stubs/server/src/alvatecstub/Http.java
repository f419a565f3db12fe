/*
 * Stand-in for the app's backend ("超级主机"), which cannot be had: the HTTP side, reached as the
 * app's HTTP proxy (http.proxyHost/http.proxyPort), so requests carry absolute URIs; they are
 * told apart by path. POST /api/send stands in for the SMS gateway (www.xinxinke.com): each SMS
 * is appended to the outbox file as "phone<TAB>text" and answered with the gateway's success
 * code 25010. GET /filedownload/downloadapk?filename=NAME stands in for the update download
 * host: it serves NAME from the apk folder (property alvatecstub.apk, default <dir>/apk).
 */
package alvatecstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    private Http() {
    }

    static HttpServer start(Server s, int port) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        h.createContext("/", ex -> {
            try {
                serve(s, ex);
            } catch (Exception e) {
                Server.log("http " + ex.getRequestURI() + ": " + e);
            } finally {
                ex.close();
            }
        });
        h.start();
        return h;
    }

    private static void serve(Server s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/send")) {
            sms(s, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            reply(ex, 200, "25010".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            return;
        }
        String q = ex.getRequestURI().getRawQuery();
        String name = path.equals("/filedownload/downloadapk") && q != null ? params(q).get("filename") : null;
        Path p = Paths.get(System.getProperty("alvatecstub.apk", s.dir.resolve("apk").toString())).resolve(name == null ? "" : name);
        if (name != null && !name.contains("/") && Files.isRegularFile(p))
            reply(ex, 200, Files.readAllBytes(p), "application/vnd.android.package-archive");
        else
            reply(ex, 404, new byte[0], "text/plain");
    }

    /** Form body (mobile/phone and content/text/msg); otherwise the first 11-digit number and the whole body. */
    private static void sms(Server s, String body) throws IOException {
        Map<String, String> p = params(body);
        String phone = first(p, "mobile", "phone", "mobiles", "to");
        String text = first(p, "content", "text", "msg", "message");
        Matcher m = Pattern.compile("\\d{11}").matcher(body);
        if (phone == null) phone = m.find() ? m.group() : "";
        if (text == null) text = URLDecoder.decode(body, StandardCharsets.UTF_8);
        String line = phone + "\t" + text.replaceAll("\\s+", " ") + "\n";
        synchronized (Http.class) {
            Files.write(s.outbox, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    private static Map<String, String> params(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i).toLowerCase(), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String first(Map<String, String> m, String... keys) {
        for (String k : keys) if (m.get(k) != null) return m.get(k);
        return null;
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
