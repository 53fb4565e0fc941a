/*
 * Stand-in for the app's backend (not available): the per-user health calls — record sets, reports,
 * archives, consultations, anti-aging plans, health care, reminders and surveys — kept in memory.
 */
package com.health.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.health.server.BackendServer.*;

/**
 * Keeps per-user health data in memory on the given BackendServer and answers its request paths:
 * routes() registers each handler with s.on, and the constructor alone registers none. Writes
 * deep-copy the posted JSON and overwrite id, userId and times with server values. Many reads sort
 * a copy of the user's lists, newest happenTime first, and some of them page the result.
 * Anti-aging plans move through status strings "1" to "7" by step, which checks the current status
 * against the allowed ones; the move to "7" sums the service prices in plan nodes 301 and 302 into
 * an order. Reminders are rebuilt on each read from the user's creation time and the shared
 * "reminders" data, with each user's reminder status kept by id.
 */
class HealthApi {

    private final BackendServer s;

    HealthApi(BackendServer s) {
        this.s = s;
    }

    /** Newest first by happenTime, then by id. */
    private static final Comparator<JsonObject> NEWEST = (a, b) -> {
        int c = Long.compare(time(str(b, "happenTime")), time(str(a, "happenTime")));
        return c != 0 ? c : byId("id").compare(a, b);
    };

    private static String normTime(String t) {
        long ms = time(t);
        return ms < 0 ? (t == null ? now() : t) : fmt(ms);
    }

    /** Stores a posted RecordSet: ids, times and owner are the server's. */
    private JsonObject fillSet(User u, JsonObject set, JsonObject old) {
        set.addProperty("id", old != null ? str(old, "id") : s.nextId());
        set.addProperty("userId", u.id);
        set.addProperty("happenTime", normTime(str(set, "happenTime")));
        set.addProperty("modifiedTime", now());
        if (str(set, "title") == null) set.add("title", s.data.getAsJsonObject("recordTitles").get(str(set, "type"))); // forms that set none
        JsonArray l = new JsonArray();
        for (JsonObject r : objs(set.get("list"))) {
            if (str(r, "id") == null || old == null || find(objs(old.get("list")), "id", str(r, "id")) == null) r.addProperty("id", s.nextId());
            r.addProperty("userId", u.id);
            r.addProperty("happenTime", str(r, "happenTime") != null ? normTime(str(r, "happenTime")) : str(set, "happenTime"));
            l.add(r);
        }
        set.add("list", l);
        u.changed = System.currentTimeMillis();
        return set;
    }

    private JsonObject fillReport(User u, JsonObject rep, String id) {
        rep.addProperty("id", id);
        rep.addProperty("userId", u.id);
        rep.addProperty("happenTime", normTime(str(rep, "happenTime")));
        rep.addProperty("modifiedTime", now());
        u.changed = System.currentTimeMillis();
        return rep;
    }

    /** A report shown as a RecordSet of type Report, as the app does. */
    private static JsonObject reportSet(JsonObject rep) {
        JsonObject set = new JsonObject(), r = new JsonObject();
        for (String k : new String[]{"id", "userId", "happenTime", "descr", "imageUrl"}) if (rep.has(k)) r.add(k, rep.get(k));
        for (String k : new String[]{"id", "userId", "happenTime", "modifiedTime"}) if (rep.has(k)) set.add(k, rep.get(k));
        set.addProperty("type", "Report");
        JsonArray l = new JsonArray();
        l.add(r);
        set.add("list", l);
        return set;
    }

    private static List<JsonObject> newestPerType(User u) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject set : sorted(u.recordSets, NEWEST)) if (!m.containsKey(str(set, "type"))) m.put(str(set, "type"), set);
        List<JsonObject> l = new ArrayList<>(m.values());
        if (!u.reports.isEmpty()) l.add(reportSet(sorted(u.reports, NEWEST).get(0)));
        return l;
    }

    static <T> List<T> sorted(List<T> l, Comparator<T> c) {
        List<T> x = new ArrayList<>(l);
        x.sort(c);
        return x;
    }

    /** Depth-first search for a node by id through list/sublist/subList children. */
    static JsonObject node(List<JsonObject> l, String id) {
        for (JsonObject o : l) {
            if (id != null && id.equals(str(o, "id"))) return o;
            for (String k : new String[]{"list", "sublist", "subList"}) {
                JsonObject n = node(objs(o.get(k)), id);
                if (n != null) return n;
            }
        }
        return null;
    }

    /** Record types of an archives menu entry ("types" in server-data.json). */
    private List<String> menuTypes(String menuId) {
        List<String> t = new ArrayList<>();
        JsonObject n = node(objs(s.arr("archivesMenus")), menuId);
        if (n != null && n.has("types")) for (JsonElement e : n.getAsJsonArray("types")) t.add(e.getAsString());
        return t;
    }

    /** Record types of a menu node and its sublist. */
    private static void allTypes(JsonObject n, List<String> out) {
        if (n.has("types")) for (JsonElement e : n.getAsJsonArray("types")) out.add(e.getAsString());
        for (JsonObject c : objs(n.get("sublist"))) allTypes(c, out);
    }

    /** 1 when an archives section (a questionnaire part, "user" = personal info) changed since startTime; abnormal: entries. */
    private static int changed(User u, String sec, String startTime) {
        if ("abnormal".equals(sec)) return since(u.archivesHistory, startTime).size();
        long t = -1;
        if ("user".equals(sec)) {
            t = u.created;
            for (JsonObject x : u.surveys) t = Math.max(t, time(str(x, "modifiedTime")));
        } else if (u.archives.has(sec)) {
            JsonElement e = u.archives.get(sec);
            t = time(str(e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject(), "modifiedTime"));
        }
        return t >= 0 && since(t, startTime) ? 1 : 0;
    }

    private JsonObject plan(User u, String id) {
        return find(u.plans, "id", id);
    }

    /** Moves a plan from one status to the next (the doctor/platform workflow). */
    private JsonObject step(Req r, String from, String to) {
        JsonObject p = plan(r.user, r.p("id"));
        if (p == null) return res(NOT_EXIST, "no such plan");
        if (!from.contains(str(p, "status"))) return res(ILLEGAL, "plan is in status " + str(p, "status"));
        p.addProperty("status", to);
        p.addProperty("modifiedTime", now());
        return ok();
    }

    /** An item's content from the user's data, by its contentType. */
    private String content(User u, JsonObject item, String planId) {
        String ct = str(item, "contentType");
        boolean isList = "List".equals(str(item, "type"));
        JsonObject a = u.archives;
        if ("MenstrualHistoryInfo".equals(ct)) return GSON.toJson(a.has("menstrual") ? a.get("menstrual") : new JsonObject());
        if ("ArchivesInfo".equals(ct)) {
            JsonObject i = a.has("info") ? a.getAsJsonObject("info").deepCopy() : new JsonObject();
            for (String k : new String[]{"diseaseSummary", "problemSummary"}) if (str(i, k) == null) i.addProperty(k, "");
            if (!isList) return GSON.toJson(i);
            JsonArray l = new JsonArray();
            if (a.has("info")) l.add(i);
            return GSON.toJson(l);
        }
        if ("Record".equals(ct)) { // the newest record of each listed code
            JsonArray l = new JsonArray();
            for (JsonElement code : item.has("codes") ? item.getAsJsonArray("codes") : new JsonArray()) {
                for (JsonObject set : sorted(u.recordSets, NEWEST)) {
                    JsonObject rec = find(objs(set.get("list")), "code", code.getAsString());
                    if (rec != null) {
                        l.add(rec);
                        break;
                    }
                }
            }
            return GSON.toJson(l);
        }
        if ("AntiAgingServiceInfo".equals(ct)) {
            JsonArray l = new JsonArray();
            for (JsonObject sv : objs(item.get("services"))) {
                JsonObject x = sv.deepCopy();
                x.addProperty("planId", planId);
                x.addProperty("userId", u.id);
                l.add(x);
            }
            return GSON.toJson(isList || l.size() == 0 ? l : l.get(0)); // an Object item holds one service
        }
        return str(item, "content");
    }

    private void fillTree(User u, List<JsonObject> nodes, String planId) {
        for (JsonObject n : nodes) {
            for (JsonObject it : objs(n.get("itemList"))) {
                String c = content(u, it, planId);
                if (c != null) it.addProperty("content", c);
                it.remove("codes");
                it.remove("services");
            }
            fillTree(u, objs(n.get("subList")), planId);
        }
    }

    /** Health-care tree nodes with the user's saved content as itemInfo. */
    private void careItems(User u, List<JsonObject> nodes, String careId) {
        for (JsonObject n : nodes) {
            String cid = str(n, "careId") != null ? str(n, "careId") : careId;
            if (cid != null) n.addProperty("careId", cid); // sub-nodes belong to their top node's care
            String c = u.careContent.get(cid + "|" + str(n, "id"));
            if (c != null) {
                JsonObject it = new JsonObject();
                it.addProperty("careId", cid);
                it.add("careName", n.get("name"));
                it.add("menuId", n.get("id"));
                it.addProperty("content", c);
                n.add("itemInfo", it);
            }
            careItems(u, objs(n.get("subList")), cid);
        }
    }

    /** BaseCategory<HealthCareInfo> for a health-care menu node. */
    private JsonObject careCategory(User u, JsonObject n) {
        JsonObject c = new JsonObject();
        c.add("id", n.get("id"));
        c.add("name", n.get("name"));
        JsonArray items = new JsonArray(), sub = new JsonArray();
        for (JsonObject i : u.careInfos) if (str(n, "id").equals(str(i, "categoryId"))) items.add(i);
        for (JsonObject ch : objs(n.get("subList"))) sub.add(careCategory(u, ch));
        c.add("list", items);
        c.add("sublist", sub);
        return c;
    }

    private static void flatMenus(List<JsonObject> nodes, int level, List<JsonObject> out) {
        for (JsonObject n : nodes) {
            JsonObject m = new JsonObject();
            for (String k : new String[]{"id", "pid", "name"}) if (n.has(k)) m.add(k, n.get(k));
            m.addProperty("level", level);
            out.add(m);
            flatMenus(objs(n.get("subList")), level + 1, out);
        }
    }

    /** Reminders of the care schedule: day offsets (or minutes) from the user's enrolment, with the user's status. */
    private List<JsonObject> reminders(User u) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(u.created);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : objs(s.arr("reminders"))) {
            String[] hm = d.has("time") ? str(d, "time").split(":") : null;
            long t = d.has("minutes") ? u.created + num(d, "minutes", 0) * 60000L
                    : c.getTimeInMillis() + num(d, "day", 0) * DAY + Integer.parseInt(hm[0]) * 3600000L + Integer.parseInt(hm[1]) * 60000L;
            JsonObject r = new JsonObject();
            r.add("id", d.get("id"));
            r.add("content", d.get("content"));
            r.addProperty("remindTime", fmt(t) + ".000"); // RemindItemView reads yyyy-MM-dd HH:mm:ss.SSS
            Integer st = u.remindStatus.get(str(d, "id"));
            r.addProperty("status", st == null ? 0 : st);
            l.add(r);
        }
        l.sort((a, b) -> Long.compare(time(str(a, "remindTime")), time(str(b, "remindTime"))));
        return l;
    }

    private static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static JsonObject section(User u, String k) {
        return info(u.archives.get(k));
    }

    void routes() {
        // ---- records and reports ----
        s.on("/record/set/add", 2, r -> {
            JsonObject set = r.obj().deepCopy();
            if (str(set, "type") == null) return res(MISSING, "type");
            r.user.recordSets.add(fillSet(r.user, set, null));
            return info(str(set, "id"));
        });
        s.on("/record/set/update", 2, r -> {
            JsonObject old = find(r.user.recordSets, "id", r.p("id"));
            if (old == null) return res(NOT_EXIST, "no such record set");
            JsonObject set = r.obj().deepCopy();
            if (str(set, "type") == null) set.add("type", old.get("type"));
            r.user.recordSets.set(r.user.recordSets.indexOf(old), fillSet(r.user, set, old));
            return ok();
        });
        s.on("/record/set/delete", 2, r -> {
            JsonObject old = find(r.user.recordSets, "id", r.p("id"));
            if (old == null) return res(NOT_EXIST, "no such record set");
            r.user.recordSets.remove(old);
            r.user.changed = System.currentTimeMillis();
            return ok();
        });
        s.on("/report/info/add", 2, r -> {
            JsonObject rep = fillReport(r.user, r.obj().deepCopy(), s.nextId());
            r.user.reports.add(rep);
            return info(str(rep, "id"));
        });
        s.on("/report/info/update", 2, r -> {
            JsonObject old = find(r.user.reports, "id", r.p("id"));
            if (old == null) return res(NOT_EXIST, "no such report");
            r.user.reports.set(r.user.reports.indexOf(old), fillReport(r.user, r.obj().deepCopy(), str(old, "id")));
            return ok();
        });
        s.on("/report/info/delete", 2, r -> {
            JsonObject old = find(r.user.reports, "id", r.p("id"));
            if (old == null) return res(NOT_EXIST, "no such report");
            r.user.reports.remove(old);
            r.user.changed = System.currentTimeMillis();
            return ok();
        });
        s.on("/health/indicators/show", 2, r -> list(newestPerType(r.user)));
        s.on("/record/set/newest/show", 2, r -> list(newestPerType(r.user)));
        s.on("/record/set/list/get", 2, r -> {
            String type = r.q("type");
            if (type == null) return res(MISSING, "type");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject set : sorted(r.user.recordSets, NEWEST)) if (type.equals(str(set, "type"))) l.add(0, set);
            return list(l);
        });
        s.on("/record/set/show/by/paging", 2, r -> {
            String type = r.q("type");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject set : sorted(r.user.recordSets, NEWEST)) if (type == null || type.equals(str(set, "type"))) l.add(set);
            return list(page(l, r.q("startIndex"), "id"));
        });
        s.on("/record/show", 2, r -> {
            String code = r.q("code");
            if (code == null) return res(MISSING, "code");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject set : sorted(r.user.recordSets, NEWEST)) {
                for (JsonObject rec : objs(set.get("list"))) if (code.equals(str(rec, "code"))) l.add(0, rec);
            }
            return list(l);
        });
        s.on("/report/show/by/paging", 2, r -> list(page(sorted(r.user.reports, NEWEST), r.q("startIndex"), "id")));

        // ---- archives (filled by the questionnaire, edited by the abnormal update) ----
        s.on("/health/archives/info/newest/get", 2, r -> section(r.user, "info"));
        s.on("/health/archives/present/history/get", 2, r -> section(r.user, "present"));
        s.on("/health/archives/personal/history/info/get", 2, r -> section(r.user, "personal"));
        s.on("/health/archives/menstrual/history/info/get", 2, r -> section(r.user, "menstrual"));
        s.on("/health/archives/birth/history/info/get", 2, r -> section(r.user, "birth"));
        s.on("/health/archives/family/history/info/get", 2, r ->
                list(objs(r.user.archives.has("family") ? r.user.archives.get("family") : new JsonArray())));
        s.on("/health/archives/summa/show", 2, r -> { // count = items changed since startTime (the index's unread marks)
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : objs(s.arr("archivesMenus"))) {
                JsonObject x = m.deepCopy();
                int count = x.has("section") ? changed(r.user, str(x, "section"), r.q("startTime")) : 0;
                x.remove("section");
                if (x.has("list")) { // only the sub-menus whose record sets changed
                    JsonArray subs = new JsonArray();
                    for (JsonObject sub : objs(x.get("list"))) {
                        List<String> types = new ArrayList<>();
                        allTypes(sub, types);
                        int n = 0;
                        for (JsonObject set : r.user.recordSets)
                            if (types.contains(str(set, "type")) && since(time(str(set, "modifiedTime")), r.q("startTime"))) n++;
                        if (n > 0) subs.add(sub);
                        count += n;
                    }
                    x.add("list", subs);
                }
                x.addProperty("count", count);
                l.add(x);
            }
            return list(l);
        });
        s.on("/health/archives/special/summa/show", 2, r -> {
            JsonObject n = node(objs(s.arr("archivesMenus")), r.q("menuId"));
            if (n == null) return res(NOT_EXIST, "no such menu");
            return list(since(s.dataTime, r.q("startTime")) ? objs(n.get("sublist")) : new ArrayList<JsonObject>());
        });
        s.on("/health/archives/record/show/by/menu", 2, r -> {
            List<String> types = menuTypes(r.q("menuId"));
            Map<String, JsonObject> days = new LinkedHashMap<>();
            for (JsonObject set : sorted(r.user.recordSets, NEWEST)) {
                if (!types.contains(str(set, "type")) || !since(time(str(set, "modifiedTime")), r.q("startTime"))) continue;
                String h = str(set, "happenTime"), day = h.length() >= 10 ? h.substring(0, 10) : h;
                JsonObject ra = days.get(day);
                if (ra == null) {
                    days.put(day, ra = new JsonObject());
                    ra.addProperty("happenTime", day);
                    ra.add("list", new JsonArray());
                }
                for (JsonObject rec : objs(set.get("list"))) ra.getAsJsonArray("list").add(rec);
            }
            return list(new ArrayList<>(days.values()));
        });
        s.on("/health/archives/image/record/last/show/by/menu", 2, r -> {
            List<String> types = menuTypes(r.q("menuId"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject set : newestPerType(r.user)) {
                if (types.contains(str(set, "type")) && since(time(str(set, "modifiedTime")), r.q("startTime"))) l.addAll(objs(set.get("list")));
            }
            return list(l);
        });
        s.on("/health/archives/abnormal/history/show", 2, r -> list(since(sorted(r.user.archivesHistory, byId("id")), r.q("startTime"))));
        s.on("/health/archives/abnormal/update", 2, r -> {
            User u = r.user;
            JsonObject a = u.archives.has("info") ? u.archives.getAsJsonObject("info").deepCopy() : new JsonObject();
            for (String k : new String[]{"diseaseSummary", "problemSummary", "healthSummary"}) if (r.obj().has(k)) a.add(k, r.obj().get(k));
            a.addProperty("id", s.nextId());
            a.addProperty("userId", u.id);
            a.addProperty("happenTime", now());
            a.addProperty("modifiedTime", now());
            u.archives.add("info", a);
            u.archivesHistory.add(a);
            return ok();
        });
        s.on("/health/archives/emr/details/get", 2, r -> list(new ArrayList<JsonObject>())); // no EMR source here

        // ---- consultations ----
        s.on("/consult/info/add", 2, r -> {
            JsonObject c = r.obj().deepCopy();
            JsonObject d = s.doctor(str(c, "specialistId"));
            if (str(c, "specialistId") == null) return res(MISSING, "specialistId");
            if (d == null || num(d, "expertFlag", 0) != 1) return res(INVALID, "no such expert");
            c.addProperty("id", s.nextId());
            c.addProperty("userId", r.user.id);
            c.addProperty("createdTime", normTime(str(c, "createdTime")));
            r.user.consults.add(c);
            double price = d.has("consultPrice") ? d.get("consultPrice").getAsDouble() : 0;
            return info(s.newOrder(r.user, "专家咨询-" + str(d, "name"), price, 1, str(c, "id"), str(d, "doctorId"), 0));
        });
        s.on("/consult/info/update", 2, r -> {
            JsonObject c = find(r.user.consults, "id", r.p("id"));
            if (c == null) return res(NOT_EXIST, "no such consultation");
            for (String k : new String[]{"title", "descr", "goals", "imageData"}) if (r.obj().has(k)) c.add(k, r.obj().get(k));
            return ok();
        });
        s.on("/consult/info/get", 2, r -> {
            JsonObject c = find(r.user.consults, "id", r.q("id"));
            return c == null ? res(NOT_EXIST, "no such consultation") : info(c);
        });
        s.on("/consult/info/get/by/discussion", 2, r -> {
            JsonObject p = find(r.user.pipes, "discussionId", r.q("discussionId"));
            JsonObject c = p == null ? null : find(r.user.consults, "id", str(p, "consultId"));
            return c == null ? res(NOT_EXIST, "no such consultation") : info(c);
        });
        s.on("/consult/pipe/add", 2, r -> {
            String cid = r.p("consultId"), did = r.p("discussionId");
            if (cid == null || did == null) return res(MISSING, "consultId, discussionId");
            JsonObject c = find(r.user.consults, "id", cid);
            if (c == null) return res(NOT_EXIST, "no such consultation");
            for (JsonObject o : r.user.orders) {
                JsonObject g = o.getAsJsonArray("orderGoodsList").get(0).getAsJsonObject();
                if (sourceType(o) == 1 && cid.equals(str(g, "sourceId")) && o.get("status").getAsInt() != 2 && o.get("status").getAsInt() != 3) {
                    return res(DENIED, "consultation not paid");
                }
            }
            JsonObject p = find(r.user.pipes, "consultId", cid);
            if (p == null) r.user.pipes.add(p = new JsonObject());
            p.addProperty("consultId", cid);
            p.addProperty("discussionId", did);
            p.add("name", r.obj().get("name"));
            p.add("imUserList", r.obj().get("imUserList"));
            JsonObject d = s.doctor(str(c, "specialistId"));
            if (d != null && d.has("portrait")) p.add("portrait", d.get("portrait"));
            p.addProperty("startTime", now());
            return ok();
        });
        s.on("/consult/pipe/show", 2, r -> list(page(sorted(r.user.pipes, byId("consultId")), r.q("startIndex"), "consultId")));
        s.on("/consult/pipe/isValid", 2, r -> info(find(r.user.pipes, "discussionId", r.q("discussionId")) != null ? 1 : 0));
        s.on("/im/discussion/valid/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : sorted(r.user.pipes, byId("consultId"))) {
                JsonObject d = new JsonObject();
                for (String k : new String[]{"discussionId", "name", "portrait"}) if (p.has(k)) d.add(k, p.get(k));
                l.add(d);
            }
            return list(l);
        });

        // ---- anti-aging plans ----
        s.on("/anti/aging/plan/add", 2, r -> {
            User u = r.user;
            if (num(u.info, "fillFlag", 0) != 1) return res(MISSING, "请先完成健康问卷");
            for (JsonObject p : u.plans) if (!"7".equals(str(p, "status"))) return info(p); // one open plan at a time
            JsonObject t = s.data.getAsJsonObject("antiAgingPlan"), p = new JsonObject();
            String id = s.nextId();
            p.addProperty("id", id);
            p.addProperty("userId", u.id);
            JsonObject d = s.assistant(u);
            if (d != null) p.add("doctorId", d.get("doctorId"));
            p.addProperty("status", "1");
            p.add("title", t.get("title"));
            p.add("descr", t.get("descr"));
            p.addProperty("createdTime", now());
            p.addProperty("modifiedTime", now());
            JsonArray tree = t.getAsJsonArray("tree").deepCopy();
            fillTree(u, objs(tree), id);
            p.add("list", tree);
            u.plans.add(p);
            return info(p);
        });
        s.on("/anti/aging/plan/get", 2, r -> {
            JsonObject p = plan(r.user, r.q("planId"));
            return p == null ? res(NOT_EXIST, "no such plan") : info(p);
        });
        s.on("/anti/aging/plan/show", 2, r -> list(sorted(r.user.plans, byId("id"))));
        s.on("/anti/aging/plan/node/data/show", 2, r -> {
            JsonObject p = plan(r.user, r.q("planId"));
            JsonObject n = p == null ? null : node(objs(p.get("list")), r.q("menuId"));
            if (n == null) return res(NOT_EXIST, "no such plan node");
            n = n.deepCopy(); // the section in full: the archives with their history
            for (JsonObject it : objs(n.get("itemList"))) {
                if ("ArchivesInfo".equals(str(it, "contentType"))) it.addProperty("content", GSON.toJson(sorted(r.user.archivesHistory, NEWEST)));
            }
            return info(n);
        });
        s.on("/anti/aging/plan/summary/update", 2, r -> {
            JsonObject p = plan(r.user, r.p("planId"));
            JsonObject n = p == null ? null : node(objs(p.get("list")), r.p("menuId"));
            if (n == null) return res(NOT_EXIST, "no such plan node");
            n.add("summary", r.obj().get("summary"));
            p.addProperty("modifiedTime", now());
            return ok();
        });
        s.on("/anti/aging/plan/service/update", 2, r -> {
            List<JsonObject> l = objs(r.body);
            JsonObject p = l.isEmpty() ? null : plan(r.user, str(l.get(0), "planId"));
            JsonObject n = p == null ? null : node(objs(p.get("list")), "302"); // special services
            if (n == null || objs(n.get("itemList")).isEmpty()) return res(NOT_EXIST, "no such plan");
            objs(n.get("itemList")).get(0).addProperty("content", GSON.toJson(r.body));
            p.addProperty("modifiedTime", now());
            return ok();
        });
        s.on("/anti/aging/plan/health/care/update", 2, r -> {
            User u = r.user;
            String careId = r.p("careId"), menuId = r.p("menuId");
            if (careId == null || menuId == null) return res(MISSING, "careId, menuId");
            String content = r.p("content") == null ? "" : r.p("content");
            u.careContent.put(careId + "|" + menuId, content);
            JsonObject i = null;
            for (JsonObject x : u.careInfos) if (careId.equals(str(x, "careId")) && menuId.equals(str(x, "categoryId"))) i = x;
            if (i == null) {
                u.careInfos.add(i = new JsonObject());
                i.addProperty("id", s.nextId());
                i.addProperty("userId", u.id);
                i.addProperty("careId", careId);
                i.addProperty("categoryId", menuId);
            }
            i.addProperty("descr", content);
            i.addProperty("status", 0);
            i.addProperty("modifiedTime", now());
            return ok();
        });
        s.on("/anti/aging/plan/health/care/info/get", 2, r -> {
            List<JsonObject> l = sorted(r.user.careInfos, byId("id"));
            return info(l.isEmpty() ? null : l.get(0));
        });
        s.on("/anti/aging/plan/health/care/menu/get", 2, r -> {
            List<JsonObject> l = objs(s.arr("healthCare").deepCopy());
            careItems(r.user, l, null);
            return list(l);
        });
        s.on("/anti/aging/plan/health/care/node/show", 2, r -> {
            List<JsonObject> l = objs(s.arr("healthCare").deepCopy());
            careItems(r.user, l, null);
            JsonObject n = node(l, r.q("menuId"));
            return n == null ? res(NOT_EXIST, "no such care node") : info(n);
        });
        s.on("/anti/aging/plan/advice/submit", 2, r -> step(r, "1", "2"));
        s.on("/anti/aging/plan/check/submit", 2, r -> step(r, "23", "4"));
        s.on("/anti/aging/plan/review/pass", 2, r -> step(r, "4", "5"));
        s.on("/anti/aging/plan/review/fail", 2, r -> step(r, "4", "3"));
        s.on("/anti/aging/plan/agree/submit", 2, r -> step(r, "5", "6"));
        s.on("/anti/aging/plan/revoke/submit", 2, r -> step(r, "6", "5"));
        s.on("/anti/aging/plan/execute/submit", 2, r -> {
            JsonObject res = step(r, "6", "7");
            if (!OK.equals(str(res, "status"))) return res;
            JsonObject p = plan(r.user, r.p("id"));
            double sum = 0; // the plan's services become an order to pay
            for (String menu : new String[]{"301", "302"}) {
                JsonObject n = node(objs(p.get("list")), menu);
                for (JsonObject it : n == null ? new ArrayList<JsonObject>() : objs(n.get("itemList"))) {
                    if (!"AntiAgingServiceInfo".equals(str(it, "contentType")) || str(it, "content") == null) continue;
                    JsonElement c = JsonParser.parseString(str(it, "content"));
                    for (JsonObject sv : c.isJsonObject() ? Collections.singletonList(c.getAsJsonObject()) : objs(c)) {
                        sum += sv.get("price").getAsDouble() * num(sv, "quantity", 1);
                    }
                }
            }
            s.newOrder(r.user, str(p, "title"), sum, 2, str(p, "id"), str(p, "doctorId"), 0);
            return ok();
        });
        s.on("/red/dot/anti/aging/plan/show", 2, r -> {
            List<String> ids = new ArrayList<>();
            for (JsonObject p : since(r.user.plans, r.q("requestTime"))) ids.add(str(p, "id"));
            return list(ids);
        });

        // ---- health care ----
        s.on("/health/care/status", 2, r -> info(!r.user.careInfos.isEmpty()));
        s.on("/health/care/category/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            flatMenus(objs(s.arr("healthCare")), 1, l);
            return list(l);
        });
        s.on("/health/care/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            JsonObject n = node(objs(s.arr("healthCare")), r.q("categoryId"));
            if (r.q("categoryId") != null && n == null) return res(NOT_EXIST, "no such category");
            for (JsonObject x : n != null ? Collections.singletonList(n) : objs(s.arr("healthCare"))) l.add(careCategory(r.user, x));
            return list(l);
        });
        s.on("/health/care/update", 2, r -> {
            for (JsonObject x : objs(r.body != null && r.body.isJsonArray() ? r.body : r.obj().get("list"))) {
                JsonObject i = find(r.user.careInfos, "id", str(x, "id"));
                if (i != null) i.addProperty("status", 1);
            }
            return ok();
        });

        // ---- reminders ----
        s.on("/remind/to/do/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : reminders(r.user)) {
                if (time(str(x, "remindTime")) < System.currentTimeMillis() + DAY && num(x, "status", 0) == 0) l.add(x);
            }
            return list(l);
        });
        s.on("/remind/future/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : reminders(r.user)) if (time(str(x, "remindTime")) >= today()) l.add(x);
            return list(l);
        });
        s.on("/remind/history/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : reminders(r.user)) if (time(str(x, "remindTime")) < today()) l.add(0, x);
            return list(page(l, r.q("startIndex"), "id"));
        });
        s.on("/remind/status/update", 2, r -> {
            String id = r.p("id");
            if (id == null) return res(MISSING, "id");
            if (find(objs(s.arr("reminders")), "id", id) == null) return res(NOT_EXIST, "no such reminder");
            int st = num(r.obj(), "status", -1);
            if (st != 0 && st != 1 && st != 3) return res(INVALID, "status");
            r.user.remindStatus.put(id, st);
            return ok();
        });

        // ---- surveys ----
        s.on("/survey/newest/show", 2, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : r.user.surveys) {
                JsonObject o = x.deepCopy();
                o.addProperty("url", "http://" + r.host + "/health/questionnaires/" + (str(o, "type").equals("2") ? "climacteric" : "info") + "-details.html");
                l.add(o);
            }
            return list(l);
        });
    }
}
