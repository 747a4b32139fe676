// Stand-in for Baidu Netdisk (百度网盘 open platform), which cannot be had: its OAuth 2.0 server
// (openapi.baidu.com), the xpan file APIs (pan.baidu.com) and the slice upload host (d.pcs.baidu.com),
// all served on one address by a plain JDK HttpServer with Gson. Point Preferences.baiduOpenApiHost,
// baiduPanHost and baiduPcsHost at getUrl(). The netdisk of its one user is the data directory it is
// given (netdisk path /apps/reader/a.json is <dataDir>/apps/reader/a.json); upload slices wait in a
// temporary directory until "create" joins them. Plain part: there is no Baidu login page, so the
// authorize call grants the scopes asked for at once and redirects to redirect_uri?code=...
// Answers: authorize, token (authorization_code and refresh_token grants), user info (nas uinfo),
// quota, file list of a directory, filemetas with dlink, precreate, superfile2 upload, create, and the
// dlink download (User-Agent pan.baidu.com, Content-Disposition attachment;filename=).
// Start: java -cp gson.jar stubs/baidu/BaiduPanStandIn.java [port] [dataDir]   (see README.md)
package baidu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BaiduPanStandIn {
    private static final long EXPIRES_IN = 30L * 24 * 3600;   // seconds, as Baidu gives
    /**
     * The quota is a fixed 2 GiB for every token, where Baidu reports the quota of the signed-in
     * account.
     */
    private static final long QUOTA = 2L * 1024 * 1024 * 1024;
    private static final int ERR_PARAM = 2, ERR_AUTH = -6, ERR_PATH = -7, ERR_EXISTS = -8, ERR_NOT_FOUND = -9;
    private static final int ERR_NO_SLICE = 31363;

    private final SecureRandom random = new SecureRandom();
    private final File dataDir;
    private final File sliceDir;
    private HttpServer http;
    private String url;

    /** A code handed out by authorize: who asked, where it went back to, which scopes. */
    private static final class Grant {
        final String clientId, redirectUri, scope;
        Grant(String clientId, String redirectUri, String scope) {
            this.clientId = clientId; this.redirectUri = redirectUri; this.scope = scope;
        }
    }

    private static final class Token {
        final String scope; final long expiresAt;
        Token(String scope, long expiresAt) { this.scope = scope; this.expiresAt = expiresAt; }
    }

    /** An upload between precreate and create. */
    private static final class Upload {
        final String path; final List<String> blockList;
        Upload(String path, List<String> blockList) { this.path = path; this.blockList = blockList; }
    }

    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Long> fsIdByPath = new ConcurrentHashMap<>();
    private final Map<Long, String> pathByFsId = new ConcurrentHashMap<>();
    private final AtomicLong nextFsId = new AtomicLong(100000);

    public BaiduPanStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        this.dataDir.mkdirs();
        this.sliceDir = Files.createTempDirectory("baidu-pan-slices").toFile();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "baidu-pan-data");
        BaiduPanStandIn server = new BaiduPanStandIn(dir).start("127.0.0.1", port);
        System.out.println("Baidu Netdisk stand-in at " + server.getUrl() + ", netdisk in " + dir.getAbsolutePath());
    }

    /** Listens on host:port (0 picks a free port). */
    public BaiduPanStandIn start(String host, int port) throws IOException {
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

    /** The local file behind a netdisk path such as /apps/reader/FileSync.json. */
    public File file(String netdiskPath) {
        return new File(dataDir, netdiskPath);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            switch (path) {
                case "/oauth/2.0/authorize": authorize(ex, q); break;
                case "/oauth/2.0/token": token(ex, q); break;
                case "/rest/2.0/xpan/nas": authorized(ex, q, "basic", () -> userInfo(q)); break;
                case "/api/quota": authorized(ex, q, "netdisk", this::quota); break;
                case "/rest/2.0/xpan/file": authorized(ex, q, "netdisk", () -> file(q)); break;
                case "/rest/2.0/xpan/multimedia": authorized(ex, q, "netdisk", () -> multimedia(q)); break;
                case "/rest/2.0/pcs/superfile2": authorized(ex, q, "netdisk", () -> superfile2(q, type, body)); break;
                case "/file": download(ex, q); break;
                default: send(ex, 404, error(ERR_PARAM, "no such API: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(ERR_PARAM, String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    // ---- OAuth ----

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.getOrDefault("redirect_uri", "");
        // Any client_id and any redirect_uri are accepted here, whereas Baidu refuses an app key
        // it has not registered and a redirect_uri that does not match the callback set for that
        // app.
        if (!"code".equals(q.get("response_type")) || q.getOrDefault("client_id", "").isEmpty() || redirect.isEmpty()) {
            send(ex, 400, oauthError("invalid_request", "response_type=code, client_id and redirect_uri are required"));
            return;
        }
        String code = hex(16);
        codes.put(code, new Grant(q.get("client_id"), redirect, String.join(" ", q.getOrDefault("scope", "basic").split("[ ,]+"))));
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        ex.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        Grant grant;
        String grantType = q.getOrDefault("grant_type", "");
        if (grantType.equals("authorization_code")) {
            // Codes here stay valid until they are exchanged, whereas Baidu's authorization codes
            // also lapse after a short time.
            grant = codes.remove(q.getOrDefault("code", ""));   // a code is good for one exchange
            if (grant == null || !grant.redirectUri.equals(q.get("redirect_uri"))) {
                send(ex, 400, oauthError("invalid_grant", "Invalid authorization code: " + q.get("code")));
                return;
            }
        } else if (grantType.equals("refresh_token")) {
            grant = refreshTokens.remove(q.getOrDefault("refresh_token", ""));
            if (grant == null) {
                send(ex, 400, oauthError("expired_token", "refresh token has been used or is invalid"));
                return;
            }
        } else {
            send(ex, 400, oauthError("unsupported_grant_type", "grant_type " + grantType));
            return;
        }
        // Only checks that some client_secret is present, whereas Baidu's token endpoint refuses a
        // secret that does not belong to the client_id.
        if (!grant.clientId.equals(q.get("client_id")) || q.getOrDefault("client_secret", "").isEmpty()) {
            send(ex, 401, oauthError("invalid_client", "unknown client or no client_secret"));
            return;
        }
        String access = "121." + hex(16), refresh = "122." + hex(16);
        accessTokens.put(access, new Token(grant.scope, System.currentTimeMillis() + EXPIRES_IN * 1000));
        refreshTokens.put(refresh, grant);
        JsonObject o = new JsonObject();
        o.addProperty("expires_in", EXPIRES_IN);
        o.addProperty("refresh_token", refresh);
        o.addProperty("access_token", access);
        o.addProperty("session_secret", "");
        o.addProperty("session_key", "");
        o.addProperty("scope", grant.scope);
        send(ex, 200, o);
    }

    private interface Api {
        JsonObject call() throws IOException;
    }

    /** Runs [api] when access_token is a live token whose scope holds [scope]; else errno -6. */
    private void authorized(HttpExchange ex, Map<String, String> q, String scope, Api api) throws IOException {
        Token t = accessTokens.get(q.getOrDefault("access_token", ""));
        if (t == null || t.expiresAt < System.currentTimeMillis() || !Arrays.asList(t.scope.split(" ")).contains(scope)) {
            send(ex, 200, error(ERR_AUTH, "access token invalid or without scope " + scope));
            return;
        }
        send(ex, 200, api.call());
    }

    private JsonObject userInfo(Map<String, String> q) {
        if (!"uinfo".equals(q.get("method"))) return error(ERR_PARAM, "method " + q.get("method"));
        JsonObject o = ok();
        // The same fixed account data goes to every caller, whereas Baidu returns the name, avatar
        // and membership of the account behind the token.
        o.addProperty("baidu_name", "reader");
        o.addProperty("netdisk_name", "reader");
        o.addProperty("avatar_url", "");
        o.addProperty("vip_type", 0);
        o.addProperty("uk", 1);
        return o;
    }

    private JsonObject quota() throws IOException {
        long used;
        try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(dataDir.toPath())) {
            used = s.map(java.nio.file.Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
        }
        JsonObject o = ok();
        o.addProperty("total", QUOTA);
        o.addProperty("used", used);
        o.addProperty("free", QUOTA - used);
        o.addProperty("expire", false);
        return o;
    }

    // ---- files ----

    private JsonObject file(Map<String, String> q) throws IOException {
        switch (q.getOrDefault("method", "")) {
            case "list": return list(q);
            case "precreate": return precreate(q);
            case "create": return create(q);
            default: return error(ERR_PARAM, "method " + q.get("method"));
        }
    }

    private JsonObject list(Map<String, String> q) throws IOException {
        File dir = local(q.getOrDefault("dir", "/"));
        if (dir == null || !dir.isDirectory()) return error(ERR_NOT_FOUND, "no such directory: " + q.get("dir"));
        File[] children = dir.listFiles();
        List<File> sorted = new ArrayList<>(children == null ? List.of() : Arrays.asList(children));
        sorted.sort((a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        if ("1".equals(q.get("folder"))) sorted.removeIf(f -> !f.isDirectory());
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "1000"));
        JsonArray list = new JsonArray();
        for (File f : sorted.subList(Math.min(start, sorted.size()), Math.min(start + limit, sorted.size()))) {
            list.add(entry(f));
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    private JsonObject precreate(Map<String, String> q) {
        String path = q.getOrDefault("path", "");
        if (local(path) == null || path.endsWith("/")) return error(ERR_PATH, "bad path: " + path);
        List<String> blocks = blockList(q.get("block_list"));
        if (blocks == null || blocks.isEmpty()) return error(ERR_PARAM, "block_list must be a JSON array of slice md5s");
        String uploadId = "N1-" + hex(12);
        uploads.put(uploadId, new Upload(path, blocks));
        new File(sliceDir, uploadId).mkdirs();
        JsonArray need = new JsonArray();
        for (int i = 0; i < blocks.size(); i++) need.add(i);
        JsonObject o = ok();
        o.addProperty("path", path);
        o.addProperty("uploadid", uploadId);
        o.addProperty("return_type", 1);
        o.add("block_list", need);
        return o;
    }

    private JsonObject superfile2(Map<String, String> q, String contentType, byte[] body) throws IOException {
        Upload upload = uploads.get(q.getOrDefault("uploadid", ""));
        if (!"upload".equals(q.get("method")) || upload == null || !upload.path.equals(q.get("path"))) {
            return pcsError(31299, "unknown uploadid or path");
        }
        int seq = Integer.parseInt(q.getOrDefault("partseq", "-1"));
        byte[] part = multipartFile(contentType, body);
        if (seq < 0 || seq >= upload.blockList.size() || part == null) return pcsError(31299, "bad partseq or no file part");
        Files.write(new File(new File(sliceDir, q.get("uploadid")), String.valueOf(seq)).toPath(), part);
        JsonObject o = new JsonObject();
        o.addProperty("md5", md5(part));
        o.addProperty("request_id", random.nextLong() & Long.MAX_VALUE);
        return o;
    }

    private JsonObject create(Map<String, String> q) throws IOException {
        String path = q.getOrDefault("path", "");
        File target = local(path);
        if (target == null || path.endsWith("/")) return error(ERR_PATH, "bad path: " + path);
        if ("1".equals(q.get("isdir"))) {
            if (target.isFile()) return error(ERR_EXISTS, "a file has that name: " + path);
            target.mkdirs();
            return entryOk(target);
        }
        String uploadId = q.getOrDefault("uploadid", "");
        Upload upload = uploads.get(uploadId);
        List<String> blocks = blockList(q.get("block_list"));
        if (upload == null || !upload.path.equals(path) || !upload.blockList.equals(blocks)) {
            return error(ERR_PARAM, "uploadid, path and block_list must match the precreate");
        }
        File slices = new File(sliceDir, uploadId);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < blocks.size(); i++) {
            File slice = new File(slices, String.valueOf(i));
            if (!slice.isFile()) return error(ERR_NO_SLICE, "slice " + i + " was not uploaded");
            byte[] bytes = Files.readAllBytes(slice.toPath());
            if (!md5(bytes).equals(blocks.get(i))) return error(ERR_NO_SLICE, "slice " + i + " md5 differs from block_list");
            joined.write(bytes);
        }
        if (joined.size() != Long.parseLong(q.getOrDefault("size", "-1"))) {
            return error(ERR_PARAM, "size " + q.get("size") + " but the slices hold " + joined.size() + " bytes");
        }
        String rtype = q.getOrDefault("rtype", "1");
        if (target.exists() && !rtype.equals("3")) {
            if (rtype.equals("0")) return error(ERR_EXISTS, "file exists: " + path);
            String name = target.getName(), stamp = new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date());
            int dot = name.lastIndexOf('.');
            target = new File(target.getParentFile(), dot > 0 ? name.substring(0, dot) + stamp + name.substring(dot) : name + stamp);
        }
        if (target.isDirectory()) return error(ERR_EXISTS, "a directory has that name: " + path);
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            joined.writeTo(out);
        }
        uploads.remove(uploadId);
        for (File f : slices.listFiles()) f.delete();
        slices.delete();
        return entryOk(target);
    }

    private JsonObject multimedia(Map<String, String> q) throws IOException {
        if (!"filemetas".equals(q.get("method"))) return error(ERR_PARAM, "method " + q.get("method"));
        JsonArray list = new JsonArray();
        for (JsonElement id : JsonParser.parseString(q.getOrDefault("fsids", "[]")).getAsJsonArray()) {
            String path = pathByFsId.get(id.getAsLong());
            File f = path == null ? null : local(path);
            if (f == null || !f.exists()) continue;
            JsonObject e = entry(f);
            e.addProperty("filename", f.getName());
            if ("1".equals(q.get("dlink")) && f.isFile()) {
                // The sign is random and download never checks it, and a dlink here never lapses,
                // whereas Baidu checks the signature of a dlink and lets it expire.
                e.addProperty("dlink", url + "/file?fid=" + id.getAsLong() + "&sign=" + hex(8));
            }
            list.add(e);
        }
        if (list.size() == 0) return error(ERR_NOT_FOUND, "no file has those fs_ids");
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    /** GET of a dlink: needs a live token and Baidu's User-Agent, answers the file as an attachment. */
    private void download(HttpExchange ex, Map<String, String> q) throws IOException {
        Token t = accessTokens.get(q.getOrDefault("access_token", ""));
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            send(ex, 403, error(ERR_AUTH, "access token invalid"));
            return;
        }
        if (!"pan.baidu.com".equals(ex.getRequestHeaders().getFirst("User-Agent"))) {
            send(ex, 403, error(31326, "User-Agent must be pan.baidu.com"));
            return;
        }
        String path = pathByFsId.get(Long.parseLong(q.getOrDefault("fid", "0")));
        File f = path == null ? null : local(path);
        if (f == null || !f.isFile()) {
            send(ex, 404, error(31066, "file does not exist"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment;filename=\"" + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8) + "\"");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    // ---- helpers ----

    /** The local file of a netdisk path, or null for a relative path or one leaving the netdisk. */
    private File local(String netdiskPath) {
        if (netdiskPath == null || !netdiskPath.startsWith("/")) return null;
        try {
            File f = new File(dataDir, netdiskPath).getCanonicalFile();
            return f.equals(dataDir) || f.getPath().startsWith(dataDir.getPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String netdiskPath(File f) {
        String rel = f.getPath().substring(dataDir.getPath().length()).replace(File.separatorChar, '/');
        return rel.isEmpty() ? "/" : rel;
    }

    private long fsId(String path) {
        return fsIdByPath.computeIfAbsent(path, p -> {
            long id = nextFsId.getAndIncrement();
            pathByFsId.put(id, p);
            return id;
        });
    }

    /** One file or directory as the list and filemetas calls give it. */
    private JsonObject entry(File f) throws IOException {
        String path = netdiskPath(f);
        long time = f.lastModified() / 1000;
        JsonObject e = new JsonObject();
        e.addProperty("fs_id", fsId(path));
        e.addProperty("path", path);
        e.addProperty("server_filename", f.getName());
        e.addProperty("isdir", f.isDirectory() ? 1 : 0);
        e.addProperty("size", f.isFile() ? f.length() : 0);
        e.addProperty("category", f.isDirectory() ? 6 : category(f.getName()));
        if (f.isFile()) e.addProperty("md5", md5(Files.readAllBytes(f.toPath())));
        e.addProperty("server_ctime", time);
        e.addProperty("server_mtime", time);
        e.addProperty("local_ctime", time);
        e.addProperty("local_mtime", time);
        return e;
    }

    private JsonObject entryOk(File f) throws IOException {
        JsonObject o = entry(f);
        o.addProperty("errno", 0);
        o.addProperty("ctime", o.get("server_ctime").getAsLong());
        o.addProperty("mtime", o.get("server_mtime").getAsLong());
        o.addProperty("name", o.get("path").getAsString());
        return o;
    }

    /** Baidu's categories: 1 video, 2 audio, 3 picture, 4 document, 5 application, 6 other, 7 torrent. */
    private static int category(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp4": case "mkv": case "avi": case "mov": return 1;
            case "mp3": case "wav": case "flac": case "m4a": return 2;
            case "jpg": case "jpeg": case "png": case "gif": case "webp": return 3;
            case "txt": case "pdf": case "doc": case "docx": case "epub": case "md": case "mobi": return 4;
            case "apk": case "exe": return 5;
            case "torrent": return 7;
            default: return 6;
        }
    }

    private static List<String> blockList(String json) {
        try {
            List<String> list = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) list.add(e.getAsString());
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The bytes of the form part named "file" of a multipart/form-data body. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || b < 0) return null;
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];   // a CRLF in front, so the first delimiter looks like the others
        data[0] = '\r'; data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) return null;
            int next = indexOf(data, delimiter, headersEnd + 4);
            if (next < 0) return null;
            String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) return Arrays.copyOfRange(data, headersEnd + 4, next);
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errno", 0);
        o.addProperty("request_id", random.nextLong() & Long.MAX_VALUE);
        return o;
    }

    private JsonObject error(int errno, String message) {
        JsonObject o = ok();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", message);
        return o;
    }

    private JsonObject pcsError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_msg", message);
        return o;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
