/*
 * Stand-in for the app's backend (not available): an in-memory HTTP server that answers the REST calls
 * the app makes under /patient/app with the app's envelope, serves the questionnaire/info HTML
 * pages and takes OSS-style uploads. Reference data comes from server-data.json (system property server.data).
 */
package com.health.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    static final String OK = "E00000", UNKNOWN = "E00001", INVALID = "E00002", MISSING = "E00003",
            BAD_TOKEN = "E00005", NOT_EXIST = "E00006", ILLEGAL = "E00008", DENIED = "E00009",
            USED = "E00010", CODE_WRONG = "E34001", CODE_EXPIRED = "E34002", PHONE_USED = "E34003",
            CARD_NOT_EXIST = "E34101", NOT_PAID = "E35003";
    static final String API = "/patient/app";
    static final int PAGE = 20;
    static final long CODE_TTL = 5 * 60 * 1000L, DAY = 24 * 3600 * 1000L;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Api {
        JsonObject call(Req r) throws Exception;
    }

    /** One request: query, JSON body, the session's user. */
    static final class Req {
        String method, token, host;
        Map<String, String> q = new HashMap<>();
        JsonElement body;
        User user;

        String q(String k) {
            String v = q.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        JsonObject obj() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** A parameter from the query, else from the body. */
        String p(String k) {
            String v = q(k);
            return v != null ? v : str(obj(), k);
        }
    }

    static final class Session {
        String userId;
        JsonObject device;
    }

    static final class User {
        final String id;
        final long created = System.currentTimeMillis();
        final JsonObject info = new JsonObject(); // UserInfo
        String assistantId, imToken;
        boolean trialUsed;
        long changed = created;
        JsonObject push, answers, climactericAnswers;
        final JsonObject archives = new JsonObject();
        final List<JsonObject> recordSets = new ArrayList<>(), reports = new ArrayList<>(), consults = new ArrayList<>(),
                pipes = new ArrayList<>(), orders = new ArrayList<>(), surveys = new ArrayList<>(),
                archivesHistory = new ArrayList<>(), plans = new ArrayList<>(), careInfos = new ArrayList<>(),
                feedback = new ArrayList<>(), imHistory = new ArrayList<>();
        final Map<String, String> careContent = new HashMap<>();
        final Map<String, Integer> remindStatus = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    final JsonObject data;
    final long dataTime = System.currentTimeMillis();
    final Object lock = new Object();
    final SecureRandom rnd = new SecureRandom();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> orderOwner = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> cards = new HashMap<>();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Integer> levels = new HashMap<>();
    private final AtomicLong seq = new AtomicLong(1000);
    private final byte[] signKey = new byte[32];
    private final String partnerId;
    private int port;
    private final WebPages web;
    private HttpServer http;
    private ServerSocket oss;
    private ExecutorService pool;

    public BackendServer(int port) {
        this.port = port;
        String path = System.getProperty("server.data", "stubs/server-data.json");
        try (InputStreamReader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read server data " + path, e);
        }
        for (JsonElement d : arr("doctors")) { // doctors chat under IM id "d<doctorId>"
            JsonObject o = d.getAsJsonObject(), im = new JsonObject();
            im.addProperty("imUserId", "d" + str(o, "doctorId"));
            im.addProperty("imUserName", str(o, "name"));
            if (o.has("portrait")) im.addProperty("imPortrait", str(o, "portrait"));
            o.add("imUserInfo", im);
        }
        rnd.nextBytes(signKey);
        partnerId = String.valueOf(1000000000L + (rnd.nextLong() & 0x7fffffffL));
        web = new WebPages(this);
        routes();
        new HealthApi(this).routes();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort(); // start() after stop() comes back on the same port, data kept
        oss = new ServerSocket(oss == null ? 0 : oss.getLocalPort(), 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) web.ossPut(oss.accept());
            } catch (IOException closed) {
                // stopped
            }
        }, "backend-oss");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The port that takes OSS uploads (see WebPages.ossPut); objects are read back from getPort(). */
    public int getOssPort() {
        return oss.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            oss.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 7080);
        BackendServer s = new BackendServer(p);
        s.start();
        System.out.println("Backend stand-in on 127.0.0.1:" + s.getPort() + ", OSS uploads on port " + s.getOssPort());
    }

    // ---- test hooks (stand-ins for the SMS gateway, card issuer, payment provider and IM service) ----

    /** The code the SMS stand-in last sent to this phone (null if none). */
    public String smsCode(String phone) {
        synchronized (lock) {
            String[] c = smsCodes.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** The lifetime of the code last sent to this phone runs out (the clock moving on). */
    public void expireSmsCode(String phone) {
        synchronized (lock) {
            String[] c = smsCodes.get(phone);
            if (c != null) c[1] = String.valueOf(System.currentTimeMillis() - CODE_TTL - 1);
        }
    }

    /** Issues a VIP card: its password is checked as SHA-1 hex, it grants gradeId for days. */
    public void addVipCard(String cardId, String pwdSha1, int gradeId, int days) {
        JsonObject c = new JsonObject();
        c.addProperty("pwd", pwdSha1);
        c.addProperty("gradeId", gradeId);
        c.addProperty("days", days);
        synchronized (lock) {
            cards.put(cardId, c);
        }
    }

    /** The health manager's assessment of a record set (the doctor side): its diagReport. */
    public boolean assess(String recordSetId, String diagnostic, String suggestion) {
        synchronized (lock) {
            for (User u : users.values()) {
                JsonObject set = find(u.recordSets, "id", recordSetId);
                if (set == null) continue;
                JsonObject d = new JsonObject(), report = new JsonObject();
                d.addProperty("diagnostic", diagnostic);
                d.addProperty("suggestion", suggestion);
                JsonArray l = new JsonArray();
                l.add(d);
                report.add("diagList", l);
                set.add("diagReport", report);
                return true;
            }
            return false;
        }
    }

    /** The payment provider's notification: a pending order becomes paid. */
    public boolean markOrderPaid(String orderId) {
        synchronized (lock) {
            User u = orderOwner.get(orderId);
            JsonObject o = u == null ? null : find(u.orders, "orderId", orderId);
            if (o == null || o.get("status").getAsInt() != 1) return false;
            o.addProperty("status", 2);
            o.addProperty("payTime", now());
            JsonObject g = o.getAsJsonArray("orderGoodsList").get(0).getAsJsonObject();
            if (sourceType(o) == 3) grantVip(u, grade(str(g, "sourceId")), g.get("duration").getAsInt());
            return true;
        }
    }

    /** The IM user a token was issued to, or null: the check the IM stand-in makes on connect. */
    public String imUserIdOf(String token) {
        synchronized (lock) {
            for (User u : users.values()) if (token.equals(u.imToken)) return "u" + u.id;
            return null;
        }
    }

    /** The IM service's message routing: the message joins the history of the users it is from or to. */
    public void imMessage(String from, String to, String uid, long sentTime) {
        JsonObject m = new JsonObject();
        m.addProperty("msgUID", uid);
        m.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(sentTime));
        synchronized (lock) {
            for (User u : users.values()) if (("u" + u.id).equals(from) || ("u" + u.id).equals(to)) u.imHistory.add(m);
        }
    }

    // ---- routing ----

    /** level 0: open, 1: needs a valid token, 2: needs a logged-in user. */
    void on(String path, int level, Api a) {
        routes.put(path, a);
        levels.put(path, level);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API + "/")) {
                api(ex, path.substring(API.length()));
            } else if (!web.page(ex, path)) {
                web.oss(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Api a = routes.get(path);
        if (a == null) {
            send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = request(ex);
        JsonObject res;
        synchronized (lock) {
            Session s = r.token == null ? null : sessions.get(r.token);
            int level = levels.get(path);
            if (level >= 1 && s == null || level == 2 && s.userId == null) {
                res = res(BAD_TOKEN, "invalid token");
            } else {
                r.user = s == null || s.userId == null ? null : users.get(s.userId);
                try {
                    res = a.call(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    res = res(UNKNOWN, String.valueOf(e.getMessage()));
                }
            }
        }
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestHeaders().getFirst("Host");
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.q.put(kv.substring(0, i), pct(kv.substring(i + 1)));
            }
        }
        r.token = ex.getRequestHeaders().getFirst("eslupnek");
        if (r.token == null) r.token = r.q("eslupnek");
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            try {
                r.body = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                r.body = new JsonPrimitive(body);
            }
        }
        return r;
    }

    /** Percent-decoding only: the app sends values un-encoded, so '+' stays '+'. */
    private static String pct(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] x = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(x, 0, x.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }

    // ---- envelope and JSON helpers ----

    static JsonObject res(String status, String descr) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("descr", descr);
        return o;
    }

    static JsonObject ok() {
        return res(OK, "");
    }

    static JsonObject info(Object v) {
        JsonObject o = ok();
        if (v != null) o.add("info", v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        return o;
    }

    static JsonObject list(List<?> l) {
        JsonObject o = ok();
        o.add("list", GSON.toJsonTree(l));
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.isEmpty() ? null : s;
    }

    static int num(JsonObject o, String k, int def) {
        try {
            String s = str(o, k);
            return s == null ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject find(List<JsonObject> l, String k, String v) {
        if (v != null) for (JsonObject o : l) if (v.equals(str(o, k))) return o;
        return null;
    }

    static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    JsonArray arr(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    String nextId() {
        return String.valueOf(seq.incrementAndGet());
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- time: "yyyy-MM-dd HH:mm:ss" on the wire ----

    static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    /** Millis of a time string in any format the app sends (or epoch millis); -1 if none. */
    static long time(String s) {
        if (s == null) return -1;
        if (s.matches("\\d{10,}")) return Long.parseLong(s);
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm:ss",
                "yyyy-MM-dd HH:mm", "yyyy.MM.dd HH:mm", "yyyy-MM-dd", "yyyy.MM.dd"}) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setLenient(false);
                if (s.length() == f.length()) return p.parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }

    /** Incremental sync: changed at or after startTime (to the second); no startTime means everything. */
    static boolean since(long changed, String startTime) {
        long s = time(startTime);
        return s < 0 || changed >= s / 1000 * 1000;
    }

    static List<JsonObject> since(List<JsonObject> l, String startTime) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (since(time(str(o, "modifiedTime")), startTime)) out.add(o);
        return out;
    }

    /** Cursor paging: startIndex 0/absent = first page, else the items after the one with that id. */
    static List<JsonObject> page(List<JsonObject> sorted, String start, String key) {
        int from = 0;
        if (start != null && !"0".equals(start)) {
            from = -1;
            for (int i = 0; i < sorted.size() && from < 0; i++) if (start.equals(str(sorted.get(i), key))) from = i + 1;
            if (from < 0) { // the cursor item is gone: fall back to smaller ids
                List<JsonObject> rest = new ArrayList<>();
                for (JsonObject o : sorted) if (Long.parseLong(str(o, key)) < Long.parseLong(start)) rest.add(o);
                sorted = rest;
                from = 0;
            }
        }
        return new ArrayList<>(sorted.subList(Math.min(from, sorted.size()), Math.min(sorted.size(), from + PAGE)));
    }

    static Comparator<JsonObject> byId(String key) {
        return (a, b) -> Long.compare(Long.parseLong(str(b, key)), Long.parseLong(str(a, key)));
    }

    // ---- shared domain helpers ----

    JsonObject grade(String gradeId) {
        for (JsonObject g : objs(arr("memberGrades"))) if (str(g, "gradeId").equals(gradeId)) return g;
        return null;
    }

    JsonObject doctor(String id) {
        for (JsonObject d : objs(arr("doctors"))) if (str(d, "doctorId").equals(id)) return d;
        return null;
    }

    /** The user's health manager: the one chosen with the trial, else the first assistant. */
    JsonObject assistant(User u) {
        if (u.assistantId != null) return doctor(u.assistantId);
        for (JsonObject d : objs(arr("doctors"))) if (num(d, "expertFlag", 0) == 0) return d;
        return null;
    }

    /** Drops an expired VIP; returns the active vipInfo or null. */
    JsonObject vip(User u) {
        JsonObject v = u.info.has("vipInfo") ? u.info.getAsJsonObject("vipInfo") : null;
        if (v != null && time(str(v, "endTime")) < System.currentTimeMillis()) {
            u.info.remove("vipInfo");
            v = null;
        }
        return v;
    }

    void grantVip(User u, JsonObject grade, int days) {
        JsonObject cur = vip(u);
        long from = cur != null && str(cur, "gradeId").equals(str(grade, "gradeId"))
                ? time(str(cur, "endTime")) : System.currentTimeMillis();
        JsonObject v = new JsonObject();
        v.add("id", grade.get("gradeId")); // My VIP asks the privileges page with this id, the paywall with the grade's
        v.add("gradeId", grade.get("gradeId"));
        v.add("name", grade.get("name"));
        v.add("price", grade.get("price"));
        v.addProperty("endTime", fmt(from + days * DAY));
        u.info.add("vipInfo", v);
    }

    /** A pending order of one goods item (sourceType 1 consult, 2 anti-aging plan, 3 VIP). */
    JsonObject newOrder(User u, String title, double amount, int sourceType, String sourceId, String supplierId, int duration) {
        JsonObject g = new JsonObject(), o = new JsonObject();
        g.addProperty("goodsId", nextId());
        g.addProperty("name", title);
        g.addProperty("description", title);
        g.addProperty("duration", duration);
        g.addProperty("sourceId", sourceId);
        g.addProperty("sourceType", sourceType);
        if (supplierId != null) g.addProperty("supplierId", supplierId);
        String id = nextId();
        o.addProperty("orderId", id);
        o.addProperty("orderTime", now());
        o.addProperty("status", 1);
        o.addProperty("goodsAmount", amount);
        o.addProperty("paidAmount", amount);
        o.addProperty("title", title);
        JsonArray gl = new JsonArray();
        gl.add(g);
        o.add("orderGoodsList", gl);
        u.orders.add(o);
        orderOwner.put(id, u);
        return o;
    }

    /** OrderSignRes: the payment SDK parameters, signed with the server's key. */
    private JsonObject sign(JsonObject order, int payWay) throws Exception {
        order.addProperty("payWay", payWay);
        String nonce = hex(16), ts = String.valueOf(System.currentTimeMillis() / 1000);
        String payload = "orderId=" + str(order, "orderId") + "&amount=" + str(order, "goodsAmount")
                + "&payWay=" + payWay + "&nonceStr=" + nonce + "&timeStamp=" + ts;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
        StringBuilder sig = new StringBuilder();
        for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) sig.append(String.format("%02x", b));
        JsonObject r = ok();
        r.addProperty("orderId", str(order, "orderId"));
        r.addProperty("partnerId", partnerId);
        r.addProperty("prepayId", "prepay" + hex(12));
        r.addProperty("extend", "Sign=WXPay");
        r.addProperty("nonceStr", nonce);
        r.addProperty("timeStamp", ts);
        r.addProperty("orderSign", payWay == 1 ? payload + "&sign=" + sig : sig.toString());
        return r;
    }

    /** E00000 only for a paid order of this user. */
    private JsonObject payState(User u, String orderId) {
        if (orderId == null) return res(MISSING, "orderId");
        JsonObject o = find(u.orders, "orderId", orderId);
        if (o == null) return res(NOT_EXIST, "no such order");
        int s = o.get("status").getAsInt();
        return s == 2 || s == 3 ? ok() : res(NOT_PAID, "order not paid");
    }

    private String checkCode(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (c == null) return CODE_WRONG;
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL) return CODE_EXPIRED;
        if (!c[0].equals(code)) return CODE_WRONG;
        smsCodes.remove(phone);
        return OK;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(str(u.info, "phone"))) return u;
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private JsonObject refList(String key, String startTime) {
        return list(since(dataTime, startTime) ? objs(arr(key)) : new ArrayList<JsonObject>());
    }

    // ---- auth, system, account, user, doctors, IM, orders, VIP, news ----

    private void routes() {
        on("/oauth/token/get", 0, r -> {
            Session s = new Session();
            s.device = r.obj();
            String token = hex(16);
            sessions.put(token, s);
            return info(token);
        });
        on("/system/app/version/newest/get", 1, r -> {
            JsonObject v = data.getAsJsonObject("appVersion").deepCopy();
            String mine = r.p("version");
            boolean behind = mine != null && compareVersions(mine, str(v, "version")) < 0;
            v.addProperty("platform", num(r.obj(), "platform", 2));
            boolean unsupported = mine != null && compareVersions(mine, str(v, "minVersion")) < 0;
            v.addProperty("updateTag", unsupported ? 3 : behind ? 2 : 0);
            v.remove("minVersion");
            v.addProperty("updateUrl", "http://" + r.host + str(v, "updateUrl")); // the package this server offers
            return info(v);
        });
        on("/system/app/using/add", 1, r -> {
            Session s = sessions.get(r.token);
            s.device.addProperty("lastUse", now());
            return ok();
        });
        on("/system/feedback/add", 2, r -> {
            JsonObject f = r.body != null && r.body.isJsonObject() ? r.obj().deepCopy() : new JsonObject();
            if (r.body != null && r.body.isJsonPrimitive()) f.addProperty("content", r.body.getAsString());
            for (Map.Entry<String, String> e : r.q.entrySet()) if (!"sign".equals(e.getKey())) f.addProperty(e.getKey(), e.getValue());
            if (f.size() == 0) return res(MISSING, "feedback");
            f.addProperty("createdTime", now());
            r.user.feedback.add(f);
            return ok();
        });
        on("/param/code/show", 1, r -> refList("paramCodes", r.q("startTime")));
        on("/range/code/show", 1, r -> refList("ranges", r.q("startTime")));
        on("/param/code/show/by/type", 1, r -> {
            String type = r.q("type");
            if (type == null) return res(MISSING, "type");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : objs(arr("paramCodes"))) if (type.equals(str(p, "type"))) l.add(p);
            return list(l);
        });
        on("/symptom/info/show", 1, r -> list(objs(arr("symptoms"))));
        on("/oss/token/get", 2, r -> {
            JsonObject s = new JsonObject();
            s.addProperty("accessKeyId", "STS." + hex(8));
            s.addProperty("accessKeySecret", hex(16));
            s.addProperty("securityToken", hex(32));
            return info(s);
        });
        on("/push/client/update", 2, r -> {
            r.user.push = r.obj();
            return ok();
        });

        on("/account/code/send", 1, r -> {
            String phone = r.p("phone");
            if (phone == null) return res(MISSING, "phone");
            String code = String.format("%04d", rnd.nextInt(10000));
            smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            System.out.println("SMS to " + phone + ": " + code);
            return ok();
        });
        on("/account/login", 1, r -> {
            String phone = r.p("phone"), code = r.p("checkCode");
            if (phone == null || code == null) return res(MISSING, "phone, checkCode");
            String st = checkCode(phone, code);
            if (!OK.equals(st)) return res(st, CODE_EXPIRED.equals(st) ? "code expired" : "wrong code");
            User u = byPhone(phone);
            if (u == null) {
                u = new User(nextId());
                u.info.addProperty("userId", u.id);
                u.info.addProperty("phone", phone);
                u.info.addProperty("fillFlag", 0);
                users.put(u.id, u);
            }
            sessions.get(r.token).userId = u.id;
            return info(u.id);
        });
        on("/account/logout", 0, r -> {
            Session s = r.token == null ? null : sessions.get(r.token);
            if (s != null) s.userId = null;
            return ok();
        });
        on("/user/info/get", 2, r -> {
            User u = r.user;
            vip(u);
            JsonObject d = assistant(u);
            if (u.assistantId != null && d != null) u.info.addProperty("doctorName", str(d, "name"));
            return info(u.info);
        });
        on("/user/info/update", 2, r -> {
            JsonObject b = r.obj();
            for (String k : new String[]{"name", "gender", "signature", "birthday", "address", "idType", "idNumber",
                    "nationality", "nationStr", "educationStr", "marriageStr", "professionStr"}) {
                if (b.has(k) && !b.get(k).isJsonNull()) r.user.info.add(k, b.get(k));
            }
            return ok();
        });
        on("/user/phone/update", 2, r -> {
            String phone = r.p("phone"), code = r.p("code");
            if (phone == null || code == null) return res(MISSING, "phone, code");
            User other = byPhone(phone);
            if (other != null && other != r.user) return res(PHONE_USED, "phone in use");
            String st = checkCode(phone, code);
            if (!OK.equals(st)) return res(st, CODE_EXPIRED.equals(st) ? "code expired" : "wrong code");
            r.user.info.addProperty("phone", phone);
            return ok();
        });
        on("/user/head/portrait/update", 2, r -> {
            String p = r.p("portrait");
            if (p == null) return res(MISSING, "portrait");
            r.user.info.addProperty("portrait", p);
            return ok();
        });
        on("/risk/ten/year/get", 2, r -> {
            User u = r.user;
            JsonObject k = new JsonObject();
            k.addProperty("patientId", u.id);
            k.addProperty("isMissingBP", find(u.recordSets, "type", "BP") == null);
            k.addProperty("isMissingBF", find(u.recordSets, "type", "BF") == null);
            k.addProperty("personalInfoStatus", num(u.info, "fillFlag", 0) == 1);
            k.addProperty("currentHealthStatus", u.archives.has("present"));
            k.addProperty("lifeStyleStatus", u.archives.has("personal"));
            return info(k);
        });

        on("/doctor/assistant/get", 2, r -> info(assistant(r.user)));
        on("/doctor/specialist/show", 1, r -> doctors("1", null, null));
        on("/doctor/show", 1, r -> doctors(r.q("expertFlag"), r.q("phone"), r.q("key")));
        on("/sign/info/get", 2, r -> {
            JsonObject s = ok();
            if (r.user.assistantId != null) s.add("doctorInfo", assistant(r.user));
            JsonArray all = new JsonArray();
            for (JsonObject d : objs(arr("doctors"))) if (num(d, "expertFlag", 0) == 0) all.add(d);
            s.add("doctorList", all);
            s.add("doctorApplyList", new JsonArray());
            s.addProperty("signFlag", r.user.assistantId != null ? 1 : 0);
            return s;
        });

        on("/im/user/token/get", 2, r -> {
            User u = r.user;
            if (u.imToken == null) u.imToken = "im" + hex(16);
            JsonObject im = new JsonObject();
            im.addProperty("imToken", u.imToken);
            im.addProperty("imUserId", "u" + u.id);
            String name = str(u.info, "name");
            im.addProperty("imUserName", name != null ? name : str(u.info, "phone"));
            im.addProperty("imPortrait", u.info.has("portrait") ? str(u.info, "portrait") : ""); // the app parses it as a Uri
            return info(im);
        });
        on("/im/doctor/account/get", 2, r -> {
            JsonObject d = assistant(r.user);
            return info(d == null ? null : d.get("imUserInfo"));
        });
        on("/im/history/show", 2, r -> { // the 20 routed messages before (forward 0) or after (1) sentTime, or the newest
            long t = time(r.q("sentTime"));
            boolean later = "1".equals(r.q("forward"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : r.user.imHistory) if (t < 0 || (later ? time(str(m, "dateTime")) > t : time(str(m, "dateTime")) < t)) l.add(m);
            return list(new ArrayList<>(later ? l.subList(0, Math.min(PAGE, l.size())) : l.subList(Math.max(0, l.size() - PAGE), l.size())));
        });

        on("/order/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>(r.user.orders);
            l.sort(byId("orderId"));
            return list(page(l, r.q("startIndex"), "orderId"));
        });
        on("/order/info/cancel", 2, r -> {
            JsonObject o = find(r.user.orders, "orderId", r.p("orderId"));
            if (o == null) return res(NOT_EXIST, "no such order");
            if (o.get("status").getAsInt() != 1) return res(ILLEGAL, "order is not pending");
            o.addProperty("status", 4);
            return ok();
        });
        on("/order/info/sign", 2, r -> {
            JsonObject o = find(r.user.orders, "orderId", r.p("orderId"));
            if (o == null) return res(NOT_EXIST, "no such order");
            if (o.get("status").getAsInt() != 1) return res(ILLEGAL, "order is not pending");
            int payWay = num(r.obj(), "payWay", 0);
            if (payWay != 1 && payWay != 2) return res(INVALID, "payWay");
            return sign(o, payWay);
        });
        on("/order/pay/result/check", 2, r -> payState(r.user, r.p("orderId")));
        on("/vip/order/info/commit", 2, r -> {
            JsonObject g = objs(r.obj().get("vipOrderGoodsList")).stream().findFirst().orElse(new JsonObject());
            JsonObject gr = str(g, "gradeId") != null ? grade(str(g, "gradeId")) : null;
            for (JsonObject x : objs(arr("memberGrades"))) if (gr == null && str(x, "name").equals(str(g, "vipName"))) gr = x;
            if (gr == null || gr.get("price").getAsDouble() <= 0) return res(INVALID, "no such member grade");
            int payWay = num(r.obj(), "payWay", 1);
            JsonObject o = newOrder(r.user, str(gr, "name"), gr.get("price").getAsDouble(), 3, str(gr, "gradeId"), null,
                    num(gr, "duration", 365));
            return sign(o, payWay == 2 ? 2 : 1);
        });
        on("/vip/order/pay/result/commit", 2, r -> {
            String id = r.p("orderId");
            if (id == null) for (JsonObject o : r.user.orders) if (sourceType(o) == 3) id = str(o, "orderId"); // the latest
            return payState(r.user, id);
        });
        on("/vip/member/grade/show", 1, r -> list(objs(arr("memberGrades"))));
        on("/vip/info/get", 2, r -> info(vip(r.user)));
        on("/vip/experience/info/get", 2, r -> {
            JsonObject t = data.getAsJsonObject("trialOffer").deepCopy();
            if (r.user.assistantId != null) {
                t.addProperty("doctorId", r.user.assistantId);
                t.add("doctorName", assistant(r.user).get("name"));
            }
            return info(t);
        });
        on("/vip/experience/activate", 2, r -> {
            User u = r.user;
            if (u.trialUsed) return res(USED, "trial already used");
            String doc = r.p("doctorId");
            if (doc != null) {
                JsonObject d = doctor(doc);
                if (d == null || num(d, "expertFlag", 0) != 0) return res(INVALID, "no such health manager");
                u.assistantId = doc;
                u.info.add("doctorName", d.get("name"));
            }
            JsonObject t = data.getAsJsonObject("trialOffer");
            grantVip(u, grade(str(t, "gradeId")), num(t, "duration", 30));
            u.trialUsed = true;
            return ok();
        });
        on("/vip/card/activate", 2, r -> {
            String id = r.p("cardId"), pwd = r.p("pwd");
            if (id == null || pwd == null) return res(MISSING, "cardId, pwd");
            JsonObject c = cards.get(id);
            if (c == null || !str(c, "pwd").equalsIgnoreCase(pwd)) return res(CARD_NOT_EXIST, "no such card");
            if (c.has("usedBy")) return res(USED, "card already used");
            c.addProperty("usedBy", r.user.id);
            grantVip(r.user, grade(str(c, "gradeId")), num(c, "days", 0));
            return ok();
        });

        on("/health/news/show", 1, r -> {
            List<JsonObject> l = objs(arr("news"));
            l.sort(byId("id"));
            String start = "1".equals(r.q("forward")) ? null : r.q("startIndex");
            List<JsonObject> p = new ArrayList<>();
            for (JsonObject n : page(l, start, "id")) { // articles without their own page are served by WebPages
                p.add(n = n.deepCopy());
                if (str(n, "articleUrl") == null) n.addProperty("articleUrl", "http://" + r.host + "/health/news/article.html?id=" + str(n, "id"));
            }
            return list(p);
        });
    }

    /** The doctors of expertFlag; a search gives the phone, or a key within the name or department (duty). */
    private JsonObject doctors(String expertFlag, String phone, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : objs(arr("doctors"))) if ((expertFlag == null || expertFlag.equals(str(d, "expertFlag")))
                && (phone == null || phone.equals(str(d, "phone"))) && (key == null || str(d, "name").contains(key) || str(d, "duty").contains(key))) l.add(d);
        return list(l);
    }

    static int sourceType(JsonObject order) {
        return order.getAsJsonArray("orderGoodsList").get(0).getAsJsonObject().get("sourceType").getAsInt();
    }
}
