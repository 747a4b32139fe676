// Stand-in for the app's own backend (Preferences.serverBaseUrl, committed as http://api.example) and
// its book-upload host (Preferences.serverUploadUrl), which cannot be had. A plain JDK HttpServer
// with Gson: it keeps accounts, verification codes, reading statistics, online books with chapters,
// papers, the book-source JSON and uploaded book files in memory and under a data directory, and
// answers in the JsonData envelope {code, data, msg, count} (code 0 = success) the app parses.
// There is no SMS gateway: a verification code is printed and returned as the reply's data.
// Translation is plain: the "translated" text is the source text. Speech synthesis is plain: the
// audio is a WAV of silence, one second per 15 characters.
// It also stands in for WeChat's OAuth host (Preferences.wechatApiHost): wechatCode(user) is the code
// the WeChat app would hand the app for one WeChat user, and /sns/oauth2/access_token exchanges it, once,
// for that user's openid and a new access token. /agreement/*.html are plain agreement pages.
// Start: java -cp gson.jar stubs/server/StandInServer.java [port] [dataDir]   (see README.md)
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an in-memory HTTP backend: handle merges the URL query with a form-encoded or multipart
 * body into one parameter map, then sends the request by path to the file, chapter, account, book,
 * statistics, translation, speech, paper, upload, WeChat-token or agreement branch. Helpers such
 * as need, byId, bookById and useCode throw IllegalArgumentException on bad input, which handle
 * turns into a code -1 envelope from fail. Any other exception becomes a plain-text 500. The
 * accounts, codes, books and chapters maps are shared by all requests, and addBook and addPaper
 * fill them from main after start, so cover URLs carry the bound address.
 */
public class StandInServer {
    private static final String ACCOUNT = "/api/v1/account/pub/";
    private static final String BOOK = "/api/v1/book/pub/";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private HttpServer http;
    private String url;

    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> statistics = new ConcurrentHashMap<>();
    private final List<JsonObject> books = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, List<String[]>> chapters = new ConcurrentHashMap<>();
    private final List<JsonObject> papers = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> uploads = Collections.synchronizedList(new ArrayList<>());
    private volatile String bookSource = "[]";
    private final Map<String, String> wechatOpenIds = new ConcurrentHashMap<>();
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        dataDir.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stand-in-data");
        StandInServer server = new StandInServer(dir).start("127.0.0.1", port);
        server.addBook("The Lighthouse Keeper", "Ann Marsh", "adventure", "A keeper's year on a rock.",
                "Arrival", "The boat left her on the rock at dawn.\nGulls circled the lamp room.",
                "Winter", "Storms came every night.\nShe trimmed the wick and waited.");
        server.addBook("Salt and Iron", "Tom Reed", "history", "A mill town's first forge.",
                "The Forge", "The bellows roared.\nSparks rose over the river.");
        server.addPaper("paper", "Cream", 0xFFF3E9D2);
        server.addPaper("paper", "Mint", 0xFFD8EFE0);
        System.out.println("stand-in server at " + server.getUrl() + ", data in " + dir.getAbsolutePath());
    }

    /** Listens on host:port (0 picks a free port); the app's settings then point at getUrl(). */
    public StandInServer start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://" + host + ":" + http.getAddress().getPort();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String getUrl() {
        return url;
    }

    /** The last code sent to a phone (what the SMS would have carried). */
    public String verificationCode(String phone) {
        return codes.get(phone);
    }

    /** WeChat's part of an authorisation: a new code for a WeChat user (one openid per user), good once. */
    public String wechatCode(String user) {
        String code = java.util.UUID.randomUUID().toString().replace("-", "");
        wechatCodes.put(code, wechatOpenIds.computeIfAbsent(user, k -> "o" + md5(k.getBytes(StandardCharsets.UTF_8)).substring(0, 27)));
        return code;
    }

    public List<JsonObject> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public List<JsonObject> statistics(String accountId) {
        return statistics.getOrDefault(accountId, new ArrayList<>());
    }

    public List<JsonObject> uploads() {
        return new ArrayList<>(uploads);
    }

    public File file(String relPath) {
        return new File(dataDir, relPath);
    }

    public void setBookSource(String json) {
        bookSource = json;
    }

    /** Adds an online book (after start); chapters come as title, text pairs (one paragraph per line). */
    public synchronized int addBook(String title, String author, String type, String describe, String... chapterPairs) {
        int id = books.size() + 1;
        JsonObject book = new JsonObject();
        book.addProperty("id", id);
        book.addProperty("title", title);
        book.addProperty("author", author);
        book.addProperty("type", type);
        book.addProperty("describe", describe);
        try {
            Files.write(mkdirs(file("cover/" + id + ".png")).toPath(), png(0xFF000000 | title.hashCode()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        book.addProperty("cover", url + "/files/cover/" + id + ".png");
        book.addProperty("updateTime", System.currentTimeMillis());
        books.add(book);
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i + 1 < chapterPairs.length; i += 2) list.add(new String[]{chapterPairs[i], chapterPairs[i + 1]});
        chapters.put(id, list);
        return id;
    }

    /** Adds a downloadable background: a small solid PNG of the given ARGB colour. */
    public void addPaper(String group, String title, int argb) throws IOException {
        byte[] png = png(argb);
        String md5 = md5(png);
        Files.write(mkdirs(file("paper/" + md5 + ".png")).toPath(), png);
        JsonObject paper = new JsonObject();
        paper.addProperty("md5", md5);
        paper.addProperty("groupName", group);
        paper.addProperty("title", title);
        paper.addProperty("path", "paper/" + md5 + ".png");
        paper.addProperty("isVip", false);
        paper.addProperty("available", true);
        papers.add(paper);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, List<Part>> parts = new LinkedHashMap<>();
            if (contentType.startsWith("multipart/form-data")) {
                parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
                for (Map.Entry<String, List<Part>> e : parts.entrySet())
                    if (e.getValue().get(0).filename == null) q.put(e.getKey(), new String(e.getValue().get(0).data, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
            } else if (path.startsWith("/chapter/")) {
                String[] seg = path.substring(9).replace(".txt", "").split("/");
                List<String[]> list = chapters.get(Integer.parseInt(seg[0]));
                int index = Integer.parseInt(seg[1]);
                if (list == null || index >= list.size()) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/plain; charset=utf-8", list.get(index)[1].getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(ACCOUNT)) {
                account(ex, path.substring(ACCOUNT.length()), q, parts);
            } else if (path.startsWith(BOOK)) {
                book(ex, path.substring(BOOK.length()), q);
            } else if (path.equals("/api/v1/statistic/pub/inset")) {
                JsonArray list = JsonParser.parseString(q.get("statistics")).getAsJsonArray();
                List<JsonObject> kept = statistics.computeIfAbsent(need(q, "accountId"), k -> Collections.synchronizedList(new ArrayList<>()));
                for (JsonElement e : list) {
                    JsonObject s = e.getAsJsonObject();
                    s.remove("id");
                    kept.add(s);
                }
                ok(ex, true);
            } else if (path.equals("/api/v1/statistic/pub/timeRange")) {
                long start = Long.parseLong(need(q, "startTime")), end = Long.parseLong(need(q, "endTime"));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : statistics(need(q, "accountId"))) {
                    long t = s.get("startTime").getAsLong();
                    if (t >= start && t <= end) found.add(s);
                }
                ok(ex, found);
            } else if (path.equals("/api/v1/translation/pub/text")) {
                JsonObject t = new JsonObject();
                t.addProperty("targetText", need(q, "sourceText"));
                t.addProperty("channel", 0);
                ok(ex, t);
            } else if (path.equals("/api/v1/ai/pub/tts")) {
                tts(ex, q);
            } else if (path.equals("/api/v1/resource/pub/paper/all")) {
                ok(ex, papers);
            } else if (path.equals("/api/v1/pub/file/book/upload")) {
                upload(ex, q, parts);
            } else if (path.equals("/sns/oauth2/access_token")) {
                wechatToken(ex, q);
            } else if (path.equals("/agreement/membership.html") || path.equals("/agreement/privacy.html")) {
                String title = path.contains("privacy") ? "隐私政策" : "用户协议";
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + title + "（服务器替身提供的页面）</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                fail(ex, "未知接口: " + path);
            }
        } catch (IllegalArgumentException e) {
            fail(ex, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void account(HttpExchange ex, String op, Map<String, String> q, Map<String, List<Part>> parts) throws IOException {
        switch (op) {
            case "verificationCode": {
                String phone = need(q, "phoneNumber");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("verification code for " + phone + ": " + code);
                ok(ex, code);
                return;
            }
            case "login/phone": {
                String phone = need(q, "phoneNumber");
                JsonObject a = find("phoneNumber", phone);
                boolean byPassword = q.get("password") != null && a != null && q.get("password").equals(str(a, "password"));
                if (!byPassword) useCode(phone, q.get("verificationCode"));
                if (a == null) a = create("phoneNumber", phone);
                ok(ex, a);
                return;
            }
            case "bind/phone": {
                JsonObject a = byId(q);
                useCode(need(q, "phoneNumber"), q.get("verificationCode"));
                a.addProperty("phoneNumber", q.get("phoneNumber"));
                ok(ex, a);
                return;
            }
            case "login/qq":
            case "login/wechat": {
                String key = op.endsWith("qq") ? "openIdQQ" : "openIdWechat";
                String openId = need(q, "openId");
                need(q, "accessToken");
                JsonObject a = find(key, openId);
                ok(ex, a != null ? a : create(key, openId));
                return;
            }
            case "bind/qq":
            case "bind/wechat": {
                JsonObject a = byId(q);
                a.addProperty(op.endsWith("qq") ? "openIdQQ" : "openIdWechat", need(q, "openId"));
                ok(ex, a);
                return;
            }
            case "update/nickName": {
                JsonObject a = byId(q);
                a.addProperty("nickName", need(q, "nickName"));
                ok(ex, a);
                return;
            }
            case "update/avatar": {
                JsonObject a = byId(q);
                List<Part> files = parts.get("file");
                if (files == null) throw new IllegalArgumentException("缺少头像文件");
                Part p = files.get(0);
                String name = "avatar/" + str(a, "id") + "-" + md5(p.data) + ext(p.filename);
                File f = file(name);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), p.data);
                a.addProperty("avatar", url + "/files/" + name);
                ok(ex, a);
                return;
            }
            case "eliminate": {
                JsonObject a = byId(q);
                accounts.remove(str(a, "id"));
                statistics.remove(str(a, "id"));
                ok(ex, true);
                return;
            }
            default:
                fail(ex, "未知接口: " + op);
        }
    }

    /** WeChat's code exchange: a code from wechatCode, for an app id, gives the openid and a new token. */
    private void wechatToken(HttpExchange ex, Map<String, String> q) throws IOException {
        // Only the presence of appid is checked, any value passes, and no secret parameter is
        // read, whereas WeChat's endpoint also takes the app secret and refuses an appid or secret
        // that does not match the app.
        need(q, "appid");
        String openId = "authorization_code".equals(q.get("grant_type")) ? wechatCodes.remove(need(q, "code")) : null;
        JsonObject t = new JsonObject();
        if (openId == null) {
            t.addProperty("errcode", 40029);
            t.addProperty("errmsg", "invalid code");
        } else {
            // This reply has no refresh_token, which WeChat's reply to the same request includes
            // next to access_token, expires_in, openid and scope.
            t.addProperty("access_token", java.util.UUID.randomUUID().toString().replace("-", ""));
            t.addProperty("expires_in", 7200);
            t.addProperty("openid", openId);
            t.addProperty("scope", "snsapi_userinfo");
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(t).getBytes(StandardCharsets.UTF_8));
    }

    private void book(HttpExchange ex, String op, Map<String, String> q) throws IOException {
        switch (op) {
            case "source":
                ok(ex, bookSource);
                return;
            case "onlineBook/random": {
                List<JsonObject> all = new ArrayList<>(books);
                Collections.shuffle(all, random);
                ok(ex, all.subList(0, Math.min(all.size(), Integer.parseInt(need(q, "number")))));
                return;
            }
            case "onlineBook/search": {
                String key = need(q, "searchKey").toLowerCase(Locale.ROOT);
                String option = q.get("option");
                String[] fields = option == null ? new String[]{"title", "author", "type"}
                        : new String[]{"fictionType".equals(option) ? "type" : option};
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject b : new ArrayList<>(books))
                    for (String field : fields)
                        if (b.has(field) && str(b, field).toLowerCase(Locale.ROOT).contains(key)) {
                            found.add(b);
                            break;
                        }
                ok(ex, found);
                return;
            }
            case "onlineBook/byId":
                ok(ex, bookById(Integer.parseInt(need(q, "id"))));
                return;
            case "onlineChapter/byId": {
                int bookId = Integer.parseInt(need(q, "bookId"));
                bookById(bookId);
                List<JsonObject> list = new ArrayList<>();
                List<String[]> cs = chapters.get(bookId);
                for (int i = 0; i < cs.size(); i++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("url", url + "/chapter/" + bookId + "/" + i + ".txt");
                    c.addProperty("title", cs.get(i)[0]);
                    c.addProperty("content", url + "/chapter/" + bookId + "/" + i + ".txt");
                    c.addProperty("index", i);
                    c.addProperty("bookId", bookId);
                    list.add(c);
                }
                ok(ex, list);
                return;
            }
            default:
                fail(ex, "未知接口: " + op);
        }
    }

    private void tts(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject a = byId(Map.of("id", need(q, "accountId")));
        String content = need(q, "content");
        int rate = 16000, samples = rate * Math.max(1, content.length() / 15);
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(wav, 36 + samples * 2, 4);
        wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(wav, 16, 4); le(wav, 1, 2); le(wav, 1, 2); le(wav, rate, 4); le(wav, rate * 2, 4); le(wav, 2, 2); le(wav, 16, 2);
        wav.write("data".getBytes(StandardCharsets.US_ASCII));
        le(wav, samples * 2, 4);
        wav.write(new byte[samples * 2]);
        String textMd5 = md5(content.getBytes(StandardCharsets.UTF_8));
        String fileMd5 = md5(wav.toByteArray());
        File f = file("audio/" + fileMd5 + ".wav");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), wav.toByteArray());
        JsonObject audio = new JsonObject();
        audio.addProperty("fileMd5", fileMd5);
        audio.addProperty("textMd5", textMd5);
        audio.addProperty("text", content);
        audio.addProperty("model", q.get("modelTitle"));
        audio.addProperty("voice", q.get("voiceTitle"));
        audio.addProperty("speed", 1.0);
        audio.addProperty("path", "audio/" + fileMd5 + ".wav");
        audio.addProperty("accountId", str(a, "id"));
        audio.addProperty("createTime", System.currentTimeMillis());
        ok(ex, audio);
    }

    private void upload(HttpExchange ex, Map<String, String> q, Map<String, List<Part>> parts) throws IOException {
        JsonArray infos = JsonParser.parseString(need(q, "bookFileInfoList")).getAsJsonArray();
        int kept = 0;
        for (JsonElement e : infos) {
            JsonObject info = e.getAsJsonObject();
            String md5 = str(info, "fileMd5");
            Part book = part(parts.get("files"), md5);
            if (book == null) continue;
            if (!md5.equals(md5(book.data))) throw new IllegalArgumentException("文件校验失败: " + str(info, "fileTitle"));
            Files.write(mkdirs(file("books/" + md5)).toPath(), book.data);
            Part cover = part(parts.get("covers"), md5);
            if (cover != null) Files.write(mkdirs(file("books/" + md5 + ".cover")).toPath(), cover.data);
            info.addProperty("hasCover", cover != null);
            info.addProperty("size", book.data.length);
            uploads.add(info);
            kept++;
        }
        ok(ex, kept);
    }

    // ---- helpers ----

    private static class Part {
        String filename;
        byte[] data;
    }

    private static Part part(List<Part> list, String filename) {
        if (list != null) for (Part p : list) if (filename.equals(p.filename)) return p;
        return null;
    }

    private static byte[] png(int argb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static File mkdirs(File f) {
        f.getParentFile().mkdirs();
        return f;
    }

    private JsonObject bookById(int id) {
        if (id < 1 || id > books.size()) throw new IllegalArgumentException("书籍不存在");
        return books.get(id - 1);
    }

    private JsonObject byId(Map<String, String> q) {
        JsonObject a = accounts.get(need(q, "id"));
        if (a == null) throw new IllegalArgumentException("账户不存在");
        return a;
    }

    private JsonObject find(String key, String value) {
        for (JsonObject a : accounts.values()) if (value.equals(str(a, key))) return a;
        return null;
    }

    private JsonObject create(String key, String value) {
        String id = java.util.UUID.randomUUID().toString().replace("-", "");
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty(key, value);
        JsonObject preference = new JsonObject();
        preference.addProperty("accountId", id);
        preference.addProperty("memberStatus", 0);
        preference.addProperty("aiUsage", 0.0);
        preference.addProperty("aiQuota", 0.0);
        a.add("preference", preference);
        a.addProperty("createTime", System.currentTimeMillis());
        accounts.put(id, a);
        return a;
    }

    /** A code is good once, for the phone it was sent to. */
    private void useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new IllegalArgumentException("验证码错误");
        codes.remove(phone);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("缺少参数: " + key);
        return v;
    }

    private static String ext(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot);
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, List<Part>> parseMultipart(byte[] body, String boundary) {
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, List<Part>> parts = new LinkedHashMap<>();
        // The body starts with "--boundary"; prefixing CRLF lets every delimiter look alike.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            String name = attr(headers, "name");
            p.filename = attr(headers, "filename");
            p.data = java.util.Arrays.copyOfRange(data, headerEnd + 4, next);
            parts.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange ex, String relPath) throws IOException {
        File f = file(relPath);
        if (relPath.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = relPath.endsWith(".png") ? "image/png" : relPath.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void ok(HttpExchange ex, Object data) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("code", 0);
        env.add("data", gson.toJsonTree(data));
        env.addProperty("msg", "");
        env.addProperty("count", data instanceof List ? ((List<?>) data).size() : 0);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private void fail(HttpExchange ex, String msg) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("code", -1);
        env.addProperty("msg", msg);
        env.addProperty("count", 0);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
