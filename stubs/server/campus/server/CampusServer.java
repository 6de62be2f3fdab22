// Stand-in for the Wisdom Campus backend server that the app talks to (login, register,
// reset password, device info, app version check and APK download). The real server is not
// available here, so this small in-memory HTTP server plays its part for tests and local runs.
package campus.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CampusServer {

    private static final String AES_KEY = "AES_KEY_16_BYTES";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String HOME_PAGE = "<html><body><h1>智慧校园</h1></body></html>";

    /** An app release the server offers for update checks and download. */
    public static class Release {
        public String id;
        public int version;
        public String versionName;
        public String fileId;
        public String updateContent;
        public int type;
        public String createTime;
        public byte[] file;

        public Release(String id, int version, String versionName, String fileId,
                       String updateContent, byte[] file) {
            this.id = id;
            this.version = version;
            this.versionName = versionName;
            this.fileId = fileId;
            this.updateContent = updateContent;
            this.type = 0;
            this.createTime = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            this.file = file;
        }
    }

    private static class Account {
        String userID;
        String mobile;
        String password;
        String userName;
        String loginName;
        int orgType;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Account> usersByMobile = new HashMap<>();
    private final Map<String, String> tokenToMobile = new HashMap<>();
    private final Map<String, Map<String, String>> deviceInfos = new HashMap<>();
    private final List<String> requestUris = new ArrayList<>();
    private final List<Release> releases;
    private final HttpServer server;
    private final ExecutorService executor;

    private CampusServer(List<Release> releases) throws IOException {
        this.releases = releases;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "campus-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static CampusServer start(Release... releases) throws IOException {
        CampusServer campusServer = new CampusServer(List.of(releases));
        campusServer.server.start();
        return campusServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state, visible to tests ----

    public synchronized void addUser(String mobile, String passwordMd5, String userName) {
        Account account = new Account();
        account.userID = newId();
        account.mobile = mobile;
        account.password = passwordMd5;
        account.userName = userName;
        account.loginName = mobile;
        account.orgType = 1;
        usersByMobile.put(mobile, account);
    }

    public synchronized Map<String, String> deviceInfo(String deviceId) {
        Map<String, String> info = deviceInfos.get(deviceId);
        return info == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(info));
    }

    public synchronized boolean hasUser(String mobile) {
        return usersByMobile.containsKey(mobile);
    }

    /** The request URIs received so far (path and query), oldest first. */
    public synchronized List<String> requestUris() {
        return new ArrayList<>(requestUris);
    }

    public synchronized String passwordOf(String mobile) {
        Account account = usersByMobile.get(mobile);
        return account == null ? null : account.password;
    }

    // ---- routing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            route(exchange, new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(exchange, 500, "Internal Server Error");
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // request parameters: the query's and those of a form body
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            query.putAll(parseQuery(body));
        }
        synchronized (this) {
            requestUris.add(exchange.getRequestURI().toString());
        }

        String downloadPrefix = "/api/app/download/";
        if (path.startsWith(downloadPrefix) && path.length() > downloadPrefix.length()) {
            if (requireMethod(exchange, "GET")) {
                download(exchange, path.substring(downloadPrefix.length()));
            }
            return;
        }
        switch (path) {
            case "/api/app/login":
                if (requireMethod(exchange, "POST")) {
                    sendJson(exchange, login(query, clientIp(exchange)));
                }
                break;
            case "/api/app/register":
                if (requireMethod(exchange, "POST")) {
                    sendJson(exchange, register(query, clientIp(exchange)));
                }
                break;
            case "/api/app/resetPassword":
                if (requireMethod(exchange, "POST")) {
                    sendJson(exchange, resetPassword(query));
                }
                break;
            case "/api/app/deviceInfoSave":
                if (requireMethod(exchange, "POST")) {
                    String token = exchange.getRequestHeaders().getFirst("accesstoken");
                    sendJson(exchange, saveDeviceInfo(token, body));
                }
                break;
            case "/api/app/appVersion":
                if (requireMethod(exchange, "GET")) {
                    sendJson(exchange, appVersion(query));
                }
                break;
            case "/app":
                if (requireMethod(exchange, "GET")) {
                    send(exchange, 200, "text/html; charset=utf-8",
                            HOME_PAGE.getBytes(StandardCharsets.UTF_8));
                }
                break;
            default:
                sendText(exchange, 404, "Not Found");
        }
    }

    // ---- endpoints ----

    private synchronized Map<String, Object> login(Map<String, String> query, String ip) {
        Account account = usersByMobile.get(query.get("mobile"));
        String password = query.get("password");
        if (account == null || password == null || !password.equalsIgnoreCase(account.password)) {
            return failure("用户名或密码错误");
        }
        String token = newId();
        tokenToMobile.put(token, account.mobile);
        return success(userData(account, ip, token));
    }

    private synchronized Map<String, Object> register(Map<String, String> query, String ip) {
        String mobile = query.get("mobile");
        if (!mobile.equals(decrypt(query.get("vCode")))) {
            return failure("验证失败");
        }
        if (usersByMobile.containsKey(mobile)) {
            return failure("该手机号已注册");
        }
        addUser(mobile, query.get("password"), mobile);
        return success(userData(usersByMobile.get(mobile), ip, null));
    }

    private synchronized Map<String, Object> resetPassword(Map<String, String> query) {
        String mobile = query.get("mobile");
        String password = query.get("password");
        if (!(mobile + password).equals(decrypt(query.get("vCode")))) {
            return failure("验证失败");
        }
        Account account = usersByMobile.get(mobile);
        if (account == null) {
            return failure("用户不存在");
        }
        account.password = password;
        return success(null);
    }

    private synchronized Map<String, Object> saveDeviceInfo(String token, String body) {
        if (token == null || !tokenToMobile.containsKey(token)) {
            return failure("未登录");
        }
        JsonObject json = gson.fromJson(body, JsonObject.class);
        String deviceId = stringField(json, "deviceId");
        Map<String, String> info = new LinkedHashMap<>();
        info.put("deviceId", deviceId);
        info.put("remark", stringField(json, "remark"));
        info.put("userId", stringField(json, "userId"));
        info.put("userName", stringField(json, "userName"));
        deviceInfos.put(deviceId, info);
        return success(null);
    }

    private synchronized Map<String, Object> appVersion(Map<String, String> query) {
        int type = Integer.parseInt(query.get("type"));
        Release newest = null;
        for (Release release : releases) {
            if (release.type == type
                    && (newest == null || release.version > newest.version)) {
                newest = release;
            }
        }
        if (newest == null) {
            return failure("暂无版本");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", newest.id);
        data.put("version", newest.version);
        data.put("versionName", newest.versionName);
        data.put("fileId", newest.fileId);
        data.put("updateContent", newest.updateContent);
        data.put("type", newest.type);
        data.put("createTime", newest.createTime);
        return success(data);
    }

    private void download(HttpExchange exchange, String fileId) throws IOException {
        Release found = null;
        synchronized (this) {
            for (Release release : releases) {
                if (fileId.equals(release.fileId) && release.file != null) {
                    found = release;
                    break;
                }
            }
        }
        if (found == null) {
            sendText(exchange, 404, "Not Found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition",
                "attachment;filename=" + fileId + ".apk");
        send(exchange, 200, APK_TYPE, found.file);
    }

    // ---- helpers ----

    private Map<String, Object> userData(Account account, String ip, String token) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("ip", ip);
        user.put("logonTime", System.currentTimeMillis());
        user.put("accesstoken", token);
        user.put("userID", account.userID);
        user.put("userName", account.userName);
        user.put("orgType", account.orgType);
        user.put("loginName", account.loginName);
        user.put("mobile", account.mobile);
        return user;
    }

    private static Map<String, Object> success(Object data) {
        return result(1, "成功", data);
    }

    private static Map<String, Object> failure(String msg) {
        return result(0, msg, null);
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    /** Decrypts a vCode made by the app's AESUtil.encrypt; null if it is not valid. */
    private static String decrypt(String vCode) {
        if (vCode == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = AES_KEY.getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(vCode));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a badly encoded parameter is left out
            }
        }
        return params;
    }

    private static String stringField(JsonObject json, String name) {
        JsonElement element = json.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static String clientIp(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean requireMethod(HttpExchange exchange, String method) throws IOException {
        if (method.equals(exchange.getRequestMethod())) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", method);
        sendText(exchange, 405, "Method Not Allowed");
        return false;
    }

    private void sendJson(HttpExchange exchange, Map<String, Object> result) throws IOException {
        send(exchange, 200, JSON_TYPE, gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text)
            throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        send(exchange, status, "text/plain; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
