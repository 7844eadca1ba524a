/*
 * Stand-in for the app's HTTP API server (user centre, ad switch, update info), not served: plain Java
 * on the JDK's HTTP server and Gson, listening on 127.0.0.1:18765, data in stubs/server/data. Each reply
 * is computed from the request, the data files and the state kept in memory (codes, users, tokens,
 * orders); target/api-server.log starts empty with each start. Run alone from the project root
 * after `mvn test-compile`:
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar apiserver.ApiServer
 *
 * User centre (POST, JSON body; query app_key = app code, channel, os, ct, token, sign). sign is the
 * HMAC-SHA256 (hex) of the other query parameters sorted by name as "k=v&k=v", keyed with the app key
 * of the app code in apps.json; a bad or missing sign is refused with HTTP 403.
 *   /verifycode/mobile {mobile}        makes a code, prints "code for MOBILE: CODE" (stdout and
 *                                      target/api-server.log); no SMS is sent
 *   /login {mobile, code}              checks the code, returns the user with a new token
 *   /user/info, /logout                by token
 *   /cards {type}                      products of that type (products.json)
 *   /order {bsn, price, pay_type}      order for a listed, active product at its discount price;
 *                                      prints "order SN for MOBILE: PRODUCT AMOUNT"; returns its pay info
 *   /v1.0.1/init                       door (apps.json) and a new device token
 *   /v1.0.1/version/latest             the app's latest version (versions.json)
 * AdUsing (GET): /ad/switch?p=&c= a number (ad_switch.json by package and channel, else "default":
 *   0 off, 1 CSJ, other GDT); /app/update?p=&vc= {"status": "1" if the latest code is above vc else
 *   "0", "message": the update notes}.
 * Files: GET /files/NAME from data/files.
 * Test control of the stand-in's state (not part of the app's API):
 *   POST /admin/latest?p=PACKAGE&vc=CODE&vn=NAME sets the package's latest version.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    public static final int PORT = 18765;
    private static final Path DATA = Path.of("stubs/server/data");
    private static final File LOG = new File("target/api-server.log");
    private static HttpServer server;

    private final JsonObject apps = read("apps.json").getAsJsonObject();
    private final JsonArray products = read("products.json").getAsJsonArray();
    private final JsonObject versions = read("versions.json").getAsJsonObject();
    private final JsonObject adSwitch = read("ad_switch.json").getAsJsonObject();
    private final Map<String, String> codes = new HashMap<>();      // mobile -> code
    private final Map<String, JsonObject> users = new HashMap<>();  // mobile -> user
    private final Map<String, String> tokens = new HashMap<>();     // token -> mobile, "" for a device
    private final AtomicInteger orders = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once; a bound port means it already runs (another class loader or process). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        LOG.delete();
        ApiServer api = new ApiServer();
        server.createContext("/", api::handle);
        server.start();
    }

    public static void main(String[] args) {
        start();
        System.out.println("API server on http://127.0.0.1:" + PORT + "/");
    }

    private static JsonElement read(String name) {
        try {
            return JsonParser.parseString(Files.readString(DATA.resolve(name)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized void log(String line) throws IOException {
        System.out.println(line);
        LOG.getParentFile().mkdirs();
        Files.writeString(LOG.toPath(), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.startsWith("/files/")) {
                Path file = DATA.resolve("files").resolve(path.substring(7)).normalize();
                boolean found = file.startsWith(DATA.resolve("files")) && Files.isRegularFile(file);
                send(ex, found ? 200 : 404, "application/octet-stream", found ? Files.readAllBytes(file) : new byte[0]);
                return;
            }
            switch (path) {
                case "/ad/switch":
                    send(ex, 200, "text/plain", adSwitch(q.get("p"), q.get("c")).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/app/update":
                    sendJson(ex, 200, appUpdate(q.get("p"), Integer.parseInt(q.getOrDefault("vc", "0"))));
                    return;
                case "/admin/latest":
                    JsonObject latest = versions.getAsJsonObject(q.get("p"));
                    latest.addProperty("code", Integer.parseInt(q.get("vc")));
                    latest.addProperty("version", q.get("vn"));
                    sendJson(ex, 200, latest);
                    return;
                default:
            }
            JsonObject app = apps.getAsJsonObject(q.getOrDefault("app_key", ""));
            if (app == null || !sign(q, app.get("key").getAsString()).equals(q.get("sign"))) {
                sendJson(ex, 403, reply(403, "sign error", null));
                return;
            }
            JsonObject reply = userCentre(path, q.get("token"), body, app);
            sendJson(ex, reply != null ? 200 : 404, reply != null ? reply : reply(404, "not found", null));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, reply(500, String.valueOf(e), null));
        }
    }

    private JsonObject userCentre(String path, String token, JsonObject body, JsonObject app) throws IOException {
        String mobile = body.has("mobile") ? body.get("mobile").getAsString() : "";
        JsonObject user = users.get(tokens.get(token));
        switch (path) {
            case "/verifycode/mobile": {
                if (!mobile.matches("1\\d{10}")) {
                    return reply(1, "手机号格式错误", null);
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(mobile, code);
                log("code for " + mobile + ": " + code);
                return reply(0, "ok", null);
            }
            case "/login": {
                if (!body.has("code") || !body.get("code").getAsString().equals(codes.get(mobile))) {
                    return reply(1, "验证码错误", null);
                }
                codes.remove(mobile);
                String newToken = UUID.randomUUID().toString();
                tokens.put(newToken, mobile);
                JsonObject data = users.computeIfAbsent(mobile, ApiServer::newUser).deepCopy();
                data.addProperty("token", newToken);
                return reply(0, "ok", data);
            }
            case "/logout":
                return user != null && tokens.remove(token) != null ? reply(0, "ok", null) : reply(401, "未登录", null);
            case "/user/info":
                return user != null ? reply(0, "ok", user) : reply(401, "未登录", null);
            case "/cards": {
                JsonArray list = new JsonArray();
                for (JsonElement p : products) {
                    if (p.getAsJsonObject().get("type").equals(body.get("type"))) {
                        list.add(p);
                    }
                }
                return reply(0, "ok", list);
            }
            case "/order": {
                if (user == null) {
                    return reply(401, "未登录", null);
                }
                JsonObject product = null;
                for (JsonElement p : products) {
                    if (p.getAsJsonObject().get("sn").equals(body.get("bsn")) && p.getAsJsonObject().get("active").getAsBoolean()) {
                        product = p.getAsJsonObject();
                    }
                }
                if (product == null) {
                    return reply(1, "商品不存在或已下架", null);
                }
                String sn = "O" + orders.incrementAndGet();
                long amount = product.get("discount_price").getAsLong();
                log("order " + sn + " for " + tokens.get(token) + ": " + product.get("sn").getAsString() + " " + amount);
                JsonObject data = new JsonObject();
                data.addProperty("info", "order_sn=" + sn + "&amount=" + amount + "&pay_type=" + body.get("pay_type"));
                return reply(0, "ok", data);
            }
            case "/v1.0.1/init": {
                String deviceToken = UUID.randomUUID().toString();
                tokens.put(deviceToken, "");
                JsonObject data = new JsonObject();
                data.add("door", app.get("door"));
                data.addProperty("token", deviceToken);
                return reply(0, "ok", data);
            }
            case "/v1.0.1/version/latest":
                return reply(0, "ok", versions.get(app.get("package").getAsString()));
            default:
                return null;
        }
    }

    private static JsonObject newUser(String mobile) {
        JsonObject state = new JsonObject();
        state.addProperty("key", 1);
        JsonObject vip = new JsonObject();
        vip.addProperty("begin", 0);
        vip.addProperty("end", 0);
        vip.add("state", state);
        JsonObject user = new JsonObject();
        user.addProperty("username", "用户" + mobile.substring(7));
        user.add("vip", vip);
        return user;
    }

    private String adSwitch(String pkg, String channel) {
        JsonObject byChannel = adSwitch.getAsJsonObject(pkg);
        JsonElement value = byChannel == null ? null : byChannel.has(channel) ? byChannel.get(channel) : byChannel.get("default");
        return value == null ? "0" : value.getAsString();
    }

    private JsonObject appUpdate(String pkg, int versionCode) {
        JsonObject latest = versions.getAsJsonObject(pkg);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", latest != null && latest.get("code").getAsInt() > versionCode ? "1" : "0");
        reply.addProperty("message", latest == null ? "" : latest.get("remark").getAsString().replace(";", "\n"));
        return reply;
    }

    private static String sign(Map<String, String> q, String key) throws Exception {
        String message = new TreeMap<>(q).entrySet().stream()
                .filter(e -> !e.getKey().equals("sign"))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
