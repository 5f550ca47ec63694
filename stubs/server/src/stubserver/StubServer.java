// Stand-in for the app's servers (app.example, api.example, the COS object storage, the APK download),
// served on 127.0.0.1 from stubs/server/data.json; started in-process by the tests and the start command.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String base;
    private static JsonObject data;

    // 内存里的状态
    /** Uploaded objects, by raw URL path ("/video/x.mp4"). */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Issued STS credentials, by tmpSecretId. */
    private static final Map<String, String[]> credentials = new ConcurrentHashMap<>(); // {key, token, expiredTime}
    /** Params of every accepted addVideo. */
    public static final List<Map<String, String>> videos = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Params of every record_qrcode. */
    public static final List<Map<String, String>> qrcodes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** exam_id of every ended exam. */
    public static final Set<String> endedExams = ConcurrentHashMap.newKeySet();
    /** Version getVersion answers; null = the one in data.json. */
    public static volatile String latestVersion;

    /** Starts the server once per JVM, sets System property xxzy.server and returns its base URL. */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(System.getProperty("user.dir"), "stubs/server/data.json").toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", StubServer::handle);
            // The dispatcher thread inherits daemon from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
        System.setProperty("xxzy.server", base);
        return base;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(method)) {
                putObject(ex, path, body);
                return;
            }
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                p.putAll(params(new String(body, StandardCharsets.UTF_8))); // form body, whatever Content-Type says
            }
            switch (path) {
                case "/v1/musical/getExamItems":
                    json(ex, ok(data.get("subjects")));
                    break;
                case "/v1/exam/getExamData":
                    getExamData(ex, p);
                    break;
                case "/v1/cos/getSts":
                    getSts(ex, p);
                    break;
                case "/v1/student/setPhoto": {
                    String photo = p.get("photo");
                    JsonObject d = new JsonObject();
                    d.addProperty("compareface", photo != null && objects.containsKey(rawPath(photo)));
                    json(ex, ok(d));
                    break;
                }
                case "/v1/exam/record_qrcode":
                    qrcodes.add(p);
                    json(ex, result(true, "记录成功"));
                    break;
                case "/v1/musical/addVideo":
                    if (endedExams.contains(String.valueOf(p.get("exam_id")))) {
                        json(ex, result(false, "考试已结束"));
                    } else if (p.get("path") == null || !objects.containsKey(rawPath(p.get("path")))) {
                        json(ex, result(false, "视频文件不存在"));
                    } else {
                        videos.add(p);
                        json(ex, result(true, "提交成功"));
                    }
                    break;
                case "/v1/musical/examEnd":
                    if (p.get("exam_id") == null || !endedExams.add(p.get("exam_id"))) {
                        json(ex, result(false, "考试已结束"));
                    } else {
                        json(ex, result(true, "考试结束"));
                    }
                    break;
                case "/v1/basearea/getVersion": {
                    JsonObject v = data.getAsJsonObject("version").deepCopy();
                    if (latestVersion != null) {
                        v.addProperty("version", latestVersion);
                    }
                    json(ex, ok(v));
                    break;
                }
                case "/v1/musical/getBooks":
                    getBooks(ex, p);
                    break;
                case "/v1/musical/getQuestions": {
                    JsonElement q = data.getAsJsonObject("questions").get(String.valueOf(p.get("book_id")));
                    JsonArray list = new JsonArray();
                    if (q != null) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("book_id", p.get("book_id"));
                        entry.add("question", q);
                        list.add(entry);
                    }
                    JsonObject r = result(q != null, q != null ? "" : "没有该教材");
                    r.add("data", list);
                    json(ex, r);
                    break;
                }
                default:
                    if (path.startsWith("/files/") && data.getAsJsonObject("files").has(path.substring(7))) {
                        JsonObject f = data.getAsJsonObject("files").getAsJsonObject(path.substring(7));
                        byte[] bytes = f.has("text") ? f.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
                                : Base64.getDecoder().decode(f.get("base64").getAsString());
                        send(ex, 200, f.get("type").getAsString(), bytes);
                    } else if ("GET".equals(method) && objects.containsKey(path)) {
                        send(ex, 200, "application/octet-stream", objects.get(path));
                    } else {
                        send(ex, 404, "application/json; charset=utf-8",
                                GSON.toJson(result(false, "not found: " + path)).getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The exam of the subject with special_code at level exam_level (1..level_num). */
    private static void getExamData(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject subject = null;
        for (JsonElement e : data.getAsJsonArray("subjects")) {
            if (e.getAsJsonObject().get("special_code").getAsString().equals(p.get("special_code"))) {
                subject = e.getAsJsonObject();
            }
        }
        int level = toInt(p.get("exam_level"));
        if (subject == null || level < 1 || level > subject.get("level_num").getAsInt()) {
            json(ex, result(false, "没有该考试"));
            return;
        }
        JsonObject exam = null;
        for (JsonElement e : data.getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("special_id").getAsString().equals(subject.get("id").getAsString())) {
                exam = e.getAsJsonObject().deepCopy();
            }
        }
        if (exam == null) {
            json(ex, result(false, "没有该考试"));
            return;
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("student").entrySet()) {
            exam.add(e.getKey(), e.getValue());
        }
        exam.addProperty("special_code", subject.get("special_code").getAsString());
        exam.addProperty("special_name", subject.get("special_name").getAsString());
        exam.addProperty("exam_level", level);
        exam.addProperty("level_name", level + "级");
        String examId = p.get("exam_id");
        exam.addProperty("exam_id", examId == null || examId.isEmpty() ? subject.get("exam_id").getAsString() : examId);
        exam.addProperty("exam_no", p.get("exam_no") == null ? "" : p.get("exam_no"));
        json(ex, ok(exam));
    }

    /** Fresh temporary credentials, valid for sts_seconds. */
    private static void getSts(HttpExchange ex, Map<String, String> p) throws IOException {
        long expiredTime = System.currentTimeMillis() / 1000 + data.get("sts_seconds").getAsLong();
        String id = "AKID" + hex(16);
        String key = hex(16);
        String token = hex(32);
        credentials.put(id, new String[]{key, token, String.valueOf(expiredTime)});
        JsonObject c = new JsonObject();
        c.addProperty("tmpSecretId", id);
        c.addProperty("tmpSecretKey", key);
        c.addProperty("token", token);
        JsonObject r = new JsonObject();
        r.addProperty("expiredTime", expiredTime);
        r.add("credentials", c);
        json(ex, r);
    }

    /**
     * Object upload: PUT /key with "Authorization: q-ak=<tmpSecretId>&q-signature=<hex HMAC-SHA1(tmpSecretKey,
     * "put\n" + raw path)>" and "x-cos-security-token: <token>", all issued by getSts and not expired.
     */
    private static void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        // In this stub the Authorization value carries only q-ak and q-signature, and the
        // signature is a single HMAC-SHA1 of the secret key over "put\n" plus the raw path. COS
        // also expects q-sign-algorithm, q-sign-time, q-key-time, q-header-list and
        // q-url-param-list, and it signs a hash of the canonical request with a key derived from
        // the key time.
        Map<String, String> auth = params(ex.getRequestHeaders().getFirst("Authorization"));
        String[] c = auth.get("q-ak") == null ? null : credentials.get(auth.get("q-ak"));
        String error = null;
        if (c == null) {
            error = "InvalidAccessKeyId";
        } else if (!c[1].equals(ex.getRequestHeaders().getFirst("x-cos-security-token"))) {
            error = "InvalidSecurityToken";
        } else if (!sign(c[0], "put\n" + path).equals(auth.get("q-signature"))) {
            error = "SignatureDoesNotMatch";
        } else if (System.currentTimeMillis() / 1000 > Long.parseLong(c[2])) {
            error = "ExpiredToken";
        }
        if (error != null) {
            // The error is sent as a bare code in plain text. COS returns errors as an XML Error
            // document with Code and Message elements.
            send(ex, 403, "text/plain; charset=utf-8", error.getBytes(StandardCharsets.UTF_8));
            return;
        }
        objects.put(path, body);
        // On success this stub sends an empty body and no ETag header, which COS includes in its
        // PUT Object response.
        send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
    }

    /** Textbooks of special_id at level_num: {success, message, data:[{id, title, pic}]}. */
    private static void getBooks(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            boolean atLevel = false;
            for (JsonElement level : b.getAsJsonArray("levels")) {
                atLevel |= level.getAsInt() == toInt(p.get("level_num"));
            }
            if (atLevel && b.get("special_id").getAsString().equals(p.get("special_id"))) {
                JsonObject book = new JsonObject();
                book.add("id", b.get("id"));
                book.add("title", b.get("title"));
                book.add("pic", b.get("pic"));
                list.add(book);
            }
        }
        json(ex, ok(list));
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject r = result(true, "");
        r.add("data", d);
        return r;
    }

    private static void json(HttpExchange ex, JsonObject r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8",
                GSON.toJson(r).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "a=1&b=2" (query, form body, or the upload Authorization value). */
    private static Map<String, String> params(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String rawPath(String url) {
        try {
            return URI.create(url).getRawPath();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
