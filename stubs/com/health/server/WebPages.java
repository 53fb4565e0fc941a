/*
 * Stand-in for the app's backend (not available): the HTML pages the app opens in its WebView (the health and
 * climacteric questionnaires with their JS bridge, licence/notice/agreement texts, VIP privileges) and an in-memory object
 * store answering the Aliyun OSS SDK's PUT/GET of /<bucket>/<key>.
 */
package com.health.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.health.server.BackendServer.*;

class WebPages {

    /** Questionnaire fields: "section.field" (the app's DTO field names), label, kind (t, a, n, d, or s:v=label|…). */
    private static final String[][] FIELDS = {
            {"user.name", "姓名", "t"}, {"user.gender", "性别", "s:1=男|2=女"}, {"user.birthday", "出生日期", "d"},
            {"user.nationStr", "民族", "t"}, {"user.educationStr", "文化程度", "t"}, {"user.marriageStr", "婚姻状况", "t"},
            {"user.professionStr", "职业", "t"}, {"archives.healthSummary", "健康概况", "a"},
            {"present.disease", "现患疾病", "a"}, {"present.gynecopathy", "妇科疾病", "a"},
            {"present.operationHistory", "手术史", "t"}, {"present.traumaHistory", "外伤史", "t"},
            {"personal.smoking", "吸烟", "t"}, {"personal.drink", "饮酒", "t"}, {"personal.dietaryHabit", "饮食习惯", "t"},
            {"personal.sleepQuality", "睡眠质量", "t"}, {"personal.exerciseType", "运动方式", "t"},
            {"personal.exerciseFrequency", "运动频率", "t"}, {"personal.livingHabit", "生活习惯", "t"},
            {"personal.hygienicHabit", "卫生习惯", "t"}, {"personal.tripMode", "出行方式", "t"},
            {"menstrual.menarcheAge", "初潮年龄", "n"}, {"menstrual.throughDays", "经期天数", "t"},
            {"menstrual.menstrualMinCycle", "最短周期(天)", "t"}, {"menstrual.menstrualMaxCycle", "最长周期(天)", "t"},
            {"menstrual.bloodVolume", "经量", "t"}, {"menstrual.dysmenorrhea", "痛经", "t"},
            {"menstrual.isMenopause", "是否绝经", "s:0=否|1=是"}, {"menstrual.menopauseAge", "绝经年龄", "t"},
            {"menstrual.lastMenstrual", "末次月经", "d"}, {"birth.deliveryNum", "分娩次数", "n"},
            {"birth.survivalNum", "存活子女数", "n"}, {"birth.abortionNum", "流产次数", "n"},
            {"birth.firstDeliveryDate", "首次分娩日期", "d"}, {"birth.lastDeliveryDate", "末次分娩日期", "d"},
            {"family.relation", "家族成员", "t"}, {"family.symptom", "家族疾病", "t"}};
    /** The climacteric questionnaire (survey type 2): each symptom's degree. */
    private static final String[][] CLIMACTERIC;
    private static final Map<String, String> SECTIONS = new LinkedHashMap<>(), CLIMACTERIC_SECTIONS = new LinkedHashMap<>();

    static {
        String[] s = {"user", "个人信息", "archives", "健康概况", "present", "健康状况", "personal", "生活习惯",
                "menstrual", "月经史", "birth", "生育史", "family", "家族史"};
        for (int i = 0; i < s.length; i += 2) SECTIONS.put(s[i], s[i + 1]);
        CLIMACTERIC_SECTIONS.put("climacteric", "更年期症状");
        String[] c = {"hotFlush", "潮热出汗", "paresthesia", "感觉异常", "insomnia", "失眠", "irritability", "易激动",
                "melancholia", "抑郁", "vertigo", "眩晕", "fatigue", "疲乏", "arthralgia", "骨关节痛", "headache", "头痛",
                "palpitation", "心悸", "formication", "皮肤蚁走感"};
        CLIMACTERIC = new String[c.length / 2][];
        for (int i = 0; i < c.length; i += 2) CLIMACTERIC[i / 2] = new String[]{"climacteric." + c[i], c[i + 1], "s:0=无|1=轻|2=中|3=重"};
    }

    private final BackendServer s;
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();

    WebPages(BackendServer s) {
        this.s = s;
    }

    /** Serves a page path; false when the path is not a page. */
    boolean page(HttpExchange ex, String path) throws IOException {
        switch (path) {
            case "/health/questionnaires/info-add.html": questionnaire(ex, "add", 1); break;
            case "/health/questionnaires/info-edit.html": questionnaire(ex, "edit", 1); break;
            case "/health/questionnaires/info-details.html": questionnaire(ex, "details", 1); break;
            case "/health/questionnaires/climacteric-add.html": questionnaire(ex, "add", 2); break;
            case "/health/questionnaires/climacteric-edit.html": questionnaire(ex, "edit", 2); break;
            case "/health/questionnaires/climacteric-details.html": questionnaire(ex, "details", 2); break;
            case "/health/questionnaires/submit": submit(ex); break;
            case "/health/user/license.html": text(ex, "license"); break;
            case "/health/user/notice.html": text(ex, "notice"); break;
            case "/health/service/agreement.html": text(ex, "agreement"); break;
            case "/health/vip/privileges.html": privileges(ex); break;
            case "/health/news/article.html": article(ex); break;
            case "/download/health-user.apk": apk(ex); break;
            default: return false;
        }
        return true;
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}fieldset{margin:0 0 10px}"
                + "label{display:block;margin:6px 0}input,select,textarea{display:block;width:100%;box-sizing:border-box}"
                + "th{text-align:left;padding-right:8px}</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        send(ex, 200, "text/html;charset=UTF-8", h.getBytes(StandardCharsets.UTF_8));
    }

    private User user(Req r) {
        synchronized (s.lock) {
            Session se = r.token == null ? null : s.sessions.get(r.token);
            return se == null || se.userId == null ? null : s.users.get(se.userId);
        }
    }

    /** A questionnaire of survey type 1 or 2: a form (add/edit) or the answers (details); the token arrives as ?eslupnek=. */
    private void questionnaire(HttpExchange ex, String mode, int type) throws IOException {
        Req r = s.request(ex);
        User u = user(r);
        String title = type == 2 ? "更年期问卷" : "健康问卷";
        if (u == null) {
            html(ex, title, "<p>登录已失效</p><script>if(window.callback&&callback.errorres)callback.errorres('E00005');</script>");
            return;
        }
        JsonObject ans;
        synchronized (s.lock) {
            JsonObject saved = type == 2 ? u.climactericAnswers : u.answers;
            ans = saved == null || "add".equals(mode) ? new JsonObject() : saved.deepCopy();
        }
        StringBuilder b = new StringBuilder(mode.equals("details") ? "" : "<form id=\"f\" onsubmit=\"return send()\">");
        for (Map.Entry<String, String> sec : (type == 2 ? CLIMACTERIC_SECTIONS : SECTIONS).entrySet()) {
            b.append(mode.equals("details") ? "<h4>" + sec.getValue() + "</h4><table>" : "<fieldset><legend>" + sec.getValue() + "</legend>");
            for (String[] f : type == 2 ? CLIMACTERIC : FIELDS) {
                if (!f[0].startsWith(sec.getKey() + ".")) continue;
                String v = str(ans, f[0]);
                if (mode.equals("details")) {
                    String shown = v;
                    if (f[2].startsWith("s:") && v != null) for (String o : f[2].substring(2).split("\\|")) if (o.startsWith(v + "=")) shown = o.substring(v.length() + 1);
                    b.append("<tr><th>").append(f[1]).append("</th><td>").append(esc(shown)).append("</td></tr>");
                    continue;
                }
                b.append("<label>").append(f[1]);
                if (f[2].startsWith("s:")) {
                    b.append("<select name=\"").append(f[0]).append("\"><option value=\"\"></option>");
                    for (String o : f[2].substring(2).split("\\|")) {
                        String[] kv = o.split("=");
                        b.append("<option value=\"").append(kv[0]).append(kv[0].equals(v) ? "\" selected>" : "\">").append(kv[1]).append("</option>");
                    }
                    b.append("</select>");
                } else if (f[2].equals("a")) {
                    b.append("<textarea name=\"").append(f[0]).append("\">").append(esc(v)).append("</textarea>");
                } else {
                    String kind = f[2].equals("n") ? "number" : f[2].equals("d") ? "date" : "text";
                    b.append("<input type=\"").append(kind).append("\" name=\"").append(f[0]).append("\" value=\"").append(esc(v)).append("\">");
                }
                b.append("</label>");
            }
            b.append(mode.equals("details") ? "</table>" : "</fieldset>");
        }
        if (!mode.equals("details")) {
            b.append("<button type=\"submit\">提交</button></form><p id=\"msg\"></p><script>")
                    .append("var MODE='").append(mode).append("',TOKEN='").append(esc(r.token)).append("',ORIG;")
                    .append("function collect(){var d={},e=document.getElementById('f').elements;")
                    .append("for(var i=0;i<e.length;i++)if(e[i].name)d[e[i].name]=e[i].value;return d;}")
                    .append("function cb(f,a){if(window.callback&&callback[f])callback[f](a);else document.getElementById('msg').textContent=a;}")
                    .append("ORIG=JSON.stringify(collect());")
                    .append("function send(){var d=JSON.stringify(collect());if(MODE=='edit'&&d==ORIG){cb('editres','UnChanged');return false;}")
                    .append("if(window.callback&&callback.startLoading)callback.startLoading();")
                    .append("var x=new XMLHttpRequest();x.open('POST','/health/questionnaires/submit?type=").append(type)
                    .append("&eslupnek='+encodeURIComponent(TOKEN));")
                    .append("x.setRequestHeader('Content-Type','application/json');")
                    .append("x.onload=function(){var r=JSON.parse(x.responseText);if(r.status=='E00005')cb('errorres','E00005');")
                    .append("else if(MODE=='edit')cb('editres',r.status);else cb('submitres',x.responseText);};")
                    .append("x.onerror=function(){cb('errorres','network');};x.send(d);return false;}</script>");
        }
        html(ex, title, b.toString());
    }

    /** Stores the questionnaire of ?type= (1 when absent); answers InfoRes<surveyId>. */
    private void submit(HttpExchange ex) throws IOException {
        Req r = s.request(ex);
        JsonObject res;
        synchronized (s.lock) {
            Session se = r.token == null ? null : s.sessions.get(r.token);
            User u = se == null || se.userId == null ? null : s.users.get(se.userId);
            res = u == null ? res(BAD_TOKEN, "invalid token") : !"POST".equals(r.method) ? res(INVALID, "POST only")
                    : "2".equals(r.q("type")) ? saveClimacteric(u, r.obj()) : save(u, r.obj());
        }
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject save(User u, JsonObject body) {
        JsonObject ans = new JsonObject();
        Map<String, JsonObject> sec = new HashMap<>();
        for (String[] f : FIELDS) {
            String v = str(body, f[0]);
            if (v == null || v.trim().isEmpty()) continue;
            ans.addProperty(f[0], v.trim());
            String[] k = f[0].split("\\.");
            JsonObject o = sec.get(k[0]);
            if (o == null) sec.put(k[0], o = new JsonObject());
            if ((f[2].equals("n") || f[0].equals("user.gender")) && v.trim().matches("\\d+")) o.addProperty(k[1], Integer.parseInt(v.trim()));
            else o.addProperty(k[1], v.trim());
        }
        String now = now(), sid = survey(u, 1, "健康问卷", now);
        u.answers = ans;
        if (sec.containsKey("user")) for (Map.Entry<String, JsonElement> e : sec.get("user").entrySet()) u.info.add(e.getKey(), e.getValue());
        for (String k : new String[]{"present", "personal", "menstrual", "birth", "family"}) {
            JsonObject o = sec.get(k);
            if (o == null) {
                u.archives.remove(k);
                continue;
            }
            JsonElement old = u.archives.get(k);
            JsonObject prev = old == null ? null : old.isJsonArray() ? old.getAsJsonArray().get(0).getAsJsonObject() : old.getAsJsonObject();
            o.addProperty("id", prev != null ? str(prev, "id") : s.nextId());
            o.addProperty("userId", u.id);
            o.addProperty("surveyId", sid);
            o.addProperty("modifiedTime", now);
            if (k.equals("family")) {
                JsonArray l = new JsonArray();
                l.add(o);
                u.archives.add(k, l);
            } else {
                u.archives.add(k, o);
            }
        }
        JsonObject a = u.archives.has("info") ? u.archives.getAsJsonObject("info").deepCopy() : new JsonObject();
        a.addProperty("id", s.nextId());
        a.addProperty("userId", u.id);
        a.addProperty("surveyId", sid);
        a.addProperty("happenTime", now);
        a.addProperty("modifiedTime", now);
        a.addProperty("healthSummary", str(ans, "archives.healthSummary"));
        a.addProperty("diseaseSummary", str(ans, "present.disease"));
        a.addProperty("completeDegree", ans.size() * 100 / FIELDS.length);
        u.archives.add("info", a);
        u.archivesHistory.add(a);
        u.info.addProperty("fillFlag", 1);
        return info(sid);
    }

    /** The user's survey of this type, made on the first submit; its modifiedTime set to {@code now}. Returns its id. */
    private String survey(User u, int type, String title, String now) {
        JsonObject survey = find(u.surveys, "type", String.valueOf(type));
        if (survey == null) {
            u.surveys.add(survey = new JsonObject());
            survey.addProperty("id", s.nextId());
            survey.addProperty("title", title);
            survey.addProperty("type", type);
        }
        survey.addProperty("modifiedTime", now);
        return str(survey, "id");
    }

    /** Stores the climacteric answers as the user's survey of type 2. */
    private JsonObject saveClimacteric(User u, JsonObject body) {
        JsonObject ans = new JsonObject();
        for (String[] f : CLIMACTERIC) {
            String v = str(body, f[0]);
            if (v != null && !v.trim().isEmpty()) ans.addProperty(f[0], v.trim());
        }
        u.climactericAnswers = ans;
        return info(survey(u, 2, "更年期问卷", now()));
    }

    private void text(HttpExchange ex, String key) throws IOException {
        JsonObject p = s.data.getAsJsonObject("pages").getAsJsonObject(key);
        StringBuilder b = new StringBuilder();
        for (String para : str(p, "text").split("\n")) b.append("<p>").append(esc(para)).append("</p>");
        html(ex, str(p, "title"), b.toString());
    }

    /** A news article: its title and summary (the stand-in has no article bodies). */
    private void article(HttpExchange ex) throws IOException {
        String id = s.request(ex).q("id");
        JsonObject n = null;
        for (JsonObject o : objs(s.arr("news"))) if (String.valueOf(id).equals(str(o, "id"))) n = o;
        html(ex, n == null ? "健康资讯" : str(n, "title"), "<p>" + (n == null ? "没有这篇文章" : esc(str(n, "description"))) + "</p>");
    }

    /** The update package that appVersion.updateUrl names (the stand-in has no build to offer: a placeholder body). */
    private void apk(HttpExchange ex) throws IOException {
        String v = str(s.data.getAsJsonObject("appVersion"), "version");
        send(ex, 200, "application/vnd.android.package-archive", ("health-user " + v).getBytes(StandardCharsets.UTF_8));
    }

    private void privileges(HttpExchange ex) throws IOException {
        String id = s.request(ex).q("vipId");
        JsonObject g = id == null ? null : s.grade(id);
        if (g == null) {
            html(ex, "会员权益", "<p>没有这个会员等级</p>");
            return;
        }
        StringBuilder b = new StringBuilder("<p>￥" + esc(str(g, "price")) + " / " + esc(str(g, "duration")) + "天</p><ul>");
        for (JsonElement e : g.has("privileges") ? g.getAsJsonArray("privileges") : new JsonArray()) b.append("<li>").append(esc(e.getAsString())).append("</li>");
        html(ex, str(g, "name"), b.append("</ul>").toString());
    }

    // ---- OSS object store: /<bucket>/<key>, or /<key> with Host bucket.host ----

    private static String ossKey(String host, String path) {
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        return host.contains(".") && !host.matches("[\\d.]+") ? "/" + host.substring(0, host.indexOf('.')) + path : path;
    }

    /**
     * No Authorization signature is checked, which OSS verifies for any bucket not open to
     * anonymous access, and any method besides PUT, GET and HEAD, DELETE included, gets 405 here
     * although OSS supports deleting objects.
     */
    void oss(HttpExchange ex, String path) throws IOException {
        String key = ossKey(ex.getRequestHeaders().getFirst("Host"), path);
        String m = ex.getRequestMethod();
        ex.getResponseHeaders().set("x-oss-request-id", s.hex(12));
        // A path naming only a bucket gets 404 here, whereas OSS answers a GET on a bucket with
        // its object listing.
        if (key.indexOf('/', 1) < 0) {
            send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(m)) {
            byte[] b = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (objects) {
                objects.put(key, b);
                types.put(key, type != null ? type : "application/octet-stream");
            }
            headers(ex, b);
            send(ex, 200, null, new byte[0]);
        } else if ("GET".equals(m) || "HEAD".equals(m)) {
            byte[] b;
            String type;
            synchronized (objects) {
                b = objects.get(key);
                type = types.get(key);
            }
            if (b == null) {
                // A missing object gets a plain-text 404, where OSS answers with an XML error body
                // whose Code is NoSuchKey.
                send(ex, 404, "text/plain", "no such object".getBytes(StandardCharsets.UTF_8));
            } else {
                headers(ex, b);
                send(ex, 200, type, b);
            }
        } else {
            send(ex, 405, "text/plain", new byte[0]);
        }
    }

    /**
     * An upload on the OSS port. The OSS SDK, given an endpoint by IP address, asks for "//key" and names the bucket
     * in the Host header; HttpServer refuses paths starting with "//", so uploads come in on a plain socket: one PUT
     * a connection.
     */
    void ossPut(Socket c) {
        // As in oss, no signature is checked and a refused request gets an empty body with the
        // status text "Error" for both 404 and 405, rather than the XML error document OSS
        // returns.
        try (Socket sock = c) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            String[] line = line(in).split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l; !(l = line(in)).isEmpty(); ) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
            byte[] b = new byte[Integer.parseInt(h.getOrDefault("content-length", "0"))];
            in.readFully(b);
            String key = ossKey(h.get("host"), line[1].replaceFirst("^/+", "/"));
            int code = !"PUT".equals(line[0]) ? 405 : key.indexOf('/', 1) < 0 ? 404 : 200;
            if (code == 200) {
                synchronized (objects) {
                    objects.put(key, b);
                    types.put(key, h.getOrDefault("content-type", "application/octet-stream"));
                }
            }
            String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
            sock.getOutputStream().write(("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\nETag: \"" + md5
                    + "\"\r\nx-oss-request-id: " + s.hex(12) + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
        return b.toString();
    }

    private static void headers(HttpExchange ex, byte[] b) {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02X", x));
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long crc = -1L; // CRC-64/ECMA-182 as OSS reports it
        for (byte x : b) {
            crc ^= x & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(~crc));
    }
}
