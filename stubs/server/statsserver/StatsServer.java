/*
 * A small stand-in for the app's statistics server (the app's http://203.0.113.10:9166), not the
 * real one. It answers every address the app calls, computed from the data in stats-data.json
 * (the class path resource /statsserver/stats-data.json) and from the request: logins, SIDs and
 * password changes and feedback (kept in memory), version check and package file, category lists,
 * index rows, items, search, the yearbook, and the HTML pages that the WebViews load.
 * JSON answers always come with HTTP 200: a failure is a JSON answer in the keys the screens read.
 * Start alone: java -cp <android-all jar>:<classes and stats-data.json> statsserver.StatsServer [port]
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StatsServer {
    private static final int PAGE_SIZE = 10;
    private static final String EXPIRED = "登录已失效，请重新登录";
    private static final List<String> ROUTES = Arrays.asList("Member/Public/systemLogin", "Member/Public/userLogin",
            "Member/MemCenter/myInfo", "Member/MemCenter/suggest", "Member/MemCenter/checkNew",
            "Member/MemCenter/softExplain", "Member/Index", "Member/Index/cateList", "Member/Index/cateSearch",
            "Member/Index/itemList", "Member/Index/searchList", "Member/Index/page", "Member/Index/chart",
            "Member/YearBook/searchPage", "Member/YearBook/searchResult", "Public");

    private final HttpServer http;
    private final JSONObject data;
    /** SID -> user id ("" until the user login). */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** username -> password; changes are kept here. */
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    /** Feedback received: user id and text. */
    private final List<String[]> suggestions = Collections.synchronizedList(new ArrayList<String[]>());

    private StatsServer(int port) throws Exception {
        InputStream in = StatsServer.class.getResourceAsStream("/statsserver/stats-data.json");
        data = new JSONObject(new String(read(in), "UTF-8"));
        for (JSONObject u : objects(data.getJSONArray("users"))) {
            passwords.put(u.getString("username"), u.getString("password"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Starts on 127.0.0.1 at port (0 = a free port). */
    public static StatsServer start(int port) {
        try {
            return new StatsServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("StatsServer could not start: " + e, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private void handle(HttpExchange ex) throws Exception {
        // The app appends "?SID=" or "&theight=" to addresses it is given, so everything after the
        // first '?' or '&' is the query, split at both. Later values win: path, query, body.
        String[] target = (ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())).split("[?&]", 2);
        String path = target[0].replaceAll("/+", "/").replaceFirst("^/(index\\.php/)?", "");   // "//index.php/..." too
        String[] seg = path.split("/");
        String route = seg[0].equals("Public") ? "Public"
                : seg.length >= 3 && ROUTES.contains(seg[0] + "/" + seg[1] + "/" + seg[2])
                ? seg[0] + "/" + seg[1] + "/" + seg[2] : seg[0] + (seg.length > 1 ? "/" + seg[1] : "");
        Map<String, String> p = new HashMap<String, String>();
        for (int i = route.split("/").length; i + 1 < seg.length; i += 2) {   // ThinkPHP style /key/value
            p.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
        }
        form(target.length > 1 ? target[1] : "", "[&?]", p);
        form(new String(read(ex.getRequestBody()), "UTF-8"), "&", p);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? url() : "http://" + host;
        String sid = str(p.get("SID"));
        String user = sessions.get(sid);   // null: no valid SID; "": no user login yet

        switch (!ROUTES.contains(route) ? "" : user == null && ROUTES.indexOf(route) > 1 ? "no SID" : route) {
        case "Member/Public/systemLogin":
            if (strings(data.getJSONArray("systemKeys")).contains(p.get("skey"))) {
                String newSid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(newSid, "");
                json(ex, new JSONObject().put("success", "1").put("SID", newSid));
            } else {
                json(ex, new JSONObject().put("success", "0").put("message", "系统公匙错误"));
            }
            break;
        case "Member/Public/userLogin":
            String name = str(p.get("username"));
            JSONObject u = find(objects(data.getJSONArray("users")), "username", name);
            if (user == null || u == null || !str(p.get("password")).equals(passwords.get(name))) {
                json(ex, new JSONObject().put("success", "0")
                        .put("message", user == null ? "系统验证已失效，请重新验证系统公匙" : "用户名或密码错误"));
            } else {
                sessions.put(sid, u.getString("id"));
                json(ex, new JSONObject().put("success", "1").put("userID", u.getString("id")));
            }
            break;
        case "no SID":
            if (route.equals("Member/Index/cateList")) {   // CommonListOneActivity reads "meg"
                json(ex, new JSONObject().put("success", "false").put("meg", EXPIRED));
            } else if (route.equals("Public")) {
                send(ex, 403, "text/plain; charset=utf-8", "SID required");
            } else if (route.matches(".*/(softExplain|page|chart|searchResult)")) {
                html(ex, 200, "登录已失效", "<p>" + EXPIRED + "。</p>");
            } else if (route.matches(".*/(myInfo|suggest)")) {
                json(ex, new JSONObject().put("status", "0").put("message", EXPIRED));
            } else {
                json(ex, new JSONObject().put("success", "false").put("message", EXPIRED));
            }
            break;
        case "Member/MemCenter/myInfo":
            JSONObject mine = find(objects(data.getJSONArray("users")), "id", user);
            String me = mine == null ? "" : mine.getString("username");
            String msg = user.isEmpty() ? "请先登录" : !str(p.get("oldpwd")).equals(passwords.get(me)) ? "原密码错误"
                    : str(p.get("newpwd")).isEmpty() ? "请输入新密码" : null;
            if (msg == null) {
                passwords.put(me, p.get("newpwd"));
            }
            json(ex, new JSONObject().put("status", msg == null ? "1" : "0").put("message", msg == null ? "修改成功" : msg));
            break;
        case "Member/MemCenter/suggest":
            if (str(p.get("content")).trim().isEmpty()) {
                json(ex, new JSONObject().put("status", "0").put("message", "请输入意见反馈信息"));
            } else {
                suggestions.add(new String[] {user, p.get("content")});
                json(ex, new JSONObject().put("status", "1"));
            }
            break;
        case "Member/MemCenter/checkNew":
            JSONObject v = data.getJSONObject("latest");
            json(ex, ok().put("version", v.getString("version")).put("leave", v.getString("leave"))
                    .put("msg", v.getString("msg")).put("filepath", base + "/Public/" + v.getString("file") + "?SID=" + sid));
            break;
        case "Member/MemCenter/softExplain":
            StringBuilder b = new StringBuilder("<p>最新版本：" + esc(data.getJSONObject("latest").getString("version")) + "</p>");
            for (String line : strings(data.getJSONArray("softExplain"))) {
                b.append("<p>").append(esc(line)).append("</p>");
            }
            html(ex, 200, "软件说明", b.toString());
            break;
        case "Public":
            String file = seg.length > 1 ? seg[1] : "";
            if (data.getJSONObject("files").has(file)) {
                send(ex, 200, file.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
                        Base64.getDecoder().decode(data.getJSONObject("files").getString(file)));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "no such file");
            }
            break;
        case "Member/Index/cateList":
        case "Member/Index/cateSearch":
            cateList(ex, route.endsWith("cateSearch"), p, base, sid);
            break;
        case "Member/Index": {   // the index rows of category cid
            JSONArray rows = new JSONArray();
            for (JSONObject it : items()) {
                if (it.optString("cid").equals(str(p.get("cid"))) && matches(it, p)) {
                    rows.put(new JSONObject().put("id", it.getString("id")).put("title", title(it)).put("ft", it.optString("ft")));
                }
            }
            list(ex, find(items(), "cid", str(p.get("cid"))) != null, "栏目不存在", rows, p.get("pageindex"));
            break;
        }
        case "Member/Index/itemList": {   // the items under id; "function" carries the SID for WebListActivity
            JSONArray rows = new JSONArray();
            for (JSONObject it : items()) {
                String id = it.getString("id");
                if (it.getString("pid").equals(str(p.get("id"))) && matches(it, p)) {
                    rows.put(new JSONObject().put("id", id).put("item", title(it))
                            .put("son", find(items(), "pid", id) != null ? "true" : "false").put("ft", it.optString("ft"))
                            .put("function", base + "/Member/Index/page/id/" + id + "/SID/" + sid));
                }
            }
            list(ex, find(items(), "id", str(p.get("id"))) != null, "条目不存在", rows, p.get("pageindex"));
            break;
        }
        case "Member/Index/searchList": {   // the pages (leaf items) whose title holds the keyword
            JSONArray rows = new JSONArray();
            for (JSONObject it : items()) {
                String id = it.getString("id");
                if (find(items(), "pid", id) == null && title(it).contains(str(p.get("title"))) && matches(it, p)) {
                    rows.put(new JSONObject().put("id", id).put("title", title(it))
                            .put("function", base + "/Member/Index/page/id/" + id + "/SID/" + sid));
                }
            }
            list(ex, true, "", rows, p.get("pageindex"));
            break;
        }
        case "Member/Index/page":
            page(ex, str(p.get("id")));
            break;
        case "Member/Index/chart":
            chart(ex, data.getJSONObject("charts").optJSONObject(str(p.get("id"))));
            break;
        case "Member/YearBook/searchPage":
            JSONObject y = data.getJSONObject("yearbook");
            JSONArray years = new JSONArray();
            for (JSONObject o : objects(y.getJSONArray("years"))) {
                years.put(new JSONObject().put("id", o.getString("id")).put("pid", "0").put("name", o.getString("name")));
            }
            json(ex, ok().put("years", years).put("areas", tree(y.getJSONArray("areas")))
                    .put("targets", tree(y.getJSONArray("targets"))));
            break;
        case "Member/YearBook/searchResult":
            searchResult(ex, p);
            break;
        default:
            send(ex, 404, "text/plain; charset=utf-8", "no such address: " + path);
        }
    }

    /** Category id (cateList/id/N), or the rows of all categories whose name holds key (cateSearch). */
    private void cateList(HttpExchange ex, boolean search, Map<String, String> p, String base, String sid) throws Exception {
        JSONObject cats = data.getJSONObject("categories");
        JSONObject cat = search ? null : cats.optJSONObject(str(p.get("id")));
        if (!search && cat == null) {
            json(ex, new JSONObject().put("success", "false").put("meg", "栏目不存在"));
            return;
        }
        Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
        for (Iterator<String> it = cats.keys(); it.hasNext(); ) {
            JSONObject c = cats.getJSONObject(it.next());
            for (JSONObject r : objects(c.getJSONArray("rows"))) {
                if (search ? r.getString("name").contains(str(p.get("key"))) : c == cat && matches(r, p)) {
                    rows.put(r.getString("id"), r);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : objects(page(new JSONArray(rows.values()), p.get("pageIndex")))) {
            String type = r.getString("type");
            String url = type.startsWith("list") ? "/Member/Index/cateList/id/" + r.getString("target")
                    : type.equals("doc") ? "/Member/Index/page/id/" + r.getString("id")
                    : type.equals("chart") ? "/Member/Index/chart/id/" + r.getString("target")
                    : type.equals("other1") ? "/Member/YearBook/searchPage" : "/Member/Index/cateSearch";
            list.put(new JSONObject().put("name", r.getString("name")).put("type", type).put("url", base + url)
                    .put("icon", r.optString("icon").isEmpty() ? "" : base + "/Public/" + r.getString("icon") + "?SID=" + sid)
                    .put("summary", r.optString("summary")));
        }
        JSONObject out = ok().put("title", search ? "搜索：" + str(p.get("key")) : cat.getString("title"))
                .put("paging", rows.size() > PAGE_SIZE ? "true" : "false")
                .put("arrow", search ? "true" : cat.getString("arrow")).put("list", list);
        if (cat != null && cat.has("function")) {   // the footer functions: other categories
            JSONArray f = new JSONArray();
            for (String id : strings(cat.getJSONArray("function"))) {
                f.put(new JSONObject().put("name", cats.getJSONObject(id).getString("title")).put("url", base + "/Member/Index/cateList/id/" + id));
            }
            out.put("function", f);
        }
        for (String k : new String[] {"year", "month"}) {   // the choosers, with the choices of the data
            if (cat != null && cat.has(k)) {
                out.put(k, new JSONObject(cat.getJSONObject(k).toString()).put("list", data.getJSONArray(k + "s")));
            }
        }
        json(ex, out);
    }

    /** The page of an item or of a "doc" row of a category. */
    private void page(HttpExchange ex, String id) throws Exception {
        JSONObject it = find(items(), "id", id);
        for (Iterator<String> i = data.getJSONObject("categories").keys(); it == null && i.hasNext(); ) {
            it = find(objects(data.getJSONObject("categories").getJSONObject(i.next()).getJSONArray("rows")), "id", id);
        }
        if (it == null) {
            html(ex, 404, "页面不存在", "<p>没有这个页面。</p>");
            return;
        }
        String year = field(it, "year"), month = field(it, "month");
        StringBuilder b = new StringBuilder(year.isEmpty() ? "" : "<p>" + year + "年" + (month.isEmpty() ? "" : month + "月") + "</p>");
        b.append("<p>").append(esc(it.optString("text", title(it) + "（示例数据）"))).append("</p>");
        if (it.has("table")) {
            b.append(table(it.getJSONArray("table")));
        }
        for (JSONObject c : items()) {
            if (c.getString("pid").equals(id)) {
                b.append("<p>· ").append(esc(title(c))).append("</p>");
            }
        }
        html(ex, 200, title(it), b.toString());
    }

    /** A bar chart of a chart's values. */
    private static void chart(HttpExchange ex, JSONObject c) throws Exception {
        if (c == null) {
            html(ex, 404, "页面不存在", "<p>没有这个图表。</p>");
            return;
        }
        double max = 0;
        for (String v : strings(c.getJSONArray("values"))) {
            max = Math.max(max, Double.parseDouble(v));
        }
        StringBuilder b = new StringBuilder("<p>单位：" + esc(c.getString("unit")) + "</p>");
        for (int i = 0; i < c.getJSONArray("labels").length(); i++) {
            String v = c.getJSONArray("values").getString(i);
            b.append("<div>").append(esc(c.getJSONArray("labels").getString(i)))
                    .append("<div style=\"background:#2196f3;height:18px;width:")
                    .append(Math.round(Double.parseDouble(v) * 90 / max)).append("%\"></div>").append(esc(v)).append("</div>");
        }
        html(ex, 200, c.getString("title"), b.toString());
    }

    /** The yearbook's values for the chosen years, areas and targets (comma separated ids). */
    private void searchResult(HttpExchange ex, Map<String, String> p) throws Exception {
        JSONObject y = data.getJSONObject("yearbook");
        List<String> as = Arrays.asList(str(p.get("area")).split(","));
        List<String> ts = Arrays.asList(str(p.get("target")).split(","));
        List<JSONObject> years = objects(y.getJSONArray("years"));
        List<Integer> cols = new ArrayList<Integer>();
        JSONArray head = new JSONArray().put("指标").put("地区");
        for (int i = 0; i < years.size(); i++) {
            if (Arrays.asList(str(p.get("year")).split(",")).contains(years.get(i).getString("id"))) {
                cols.add(i);
                head.put(years.get(i).getString("name"));
            }
        }
        JSONArray rows = new JSONArray().put(head);
        for (JSONObject t : objects(y.getJSONArray("targets"))) {
            JSONObject byArea = y.getJSONObject("values").optJSONObject(t.getString("id"));
            for (JSONObject a : objects(y.getJSONArray("areas"))) {
                if (ts.contains(t.getString("id")) && as.contains(a.getString("id")) && byArea != null && !cols.isEmpty()) {
                    JSONArray row = new JSONArray().put(t.getString("name") + (t.has("unit") ? "(" + t.getString("unit") + ")" : ""))
                            .put(a.getString("name"));
                    for (int c : cols) {
                        row.put(byArea.has(a.getString("id")) ? byArea.getJSONArray(a.getString("id")).optString(c, "—") : "—");
                    }
                    rows.put(row);
                }
            }
        }
        html(ex, 200, "年鉴查询结果", rows.length() == 1 ? "<p>没有符合条件的数据。</p>" : table(rows));
    }

    // ---- helpers ----

    /** An HTML table; the first row is the header. */
    private static String table(JSONArray rows) throws Exception {
        StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">");
        for (int r = 0; r < rows.length(); r++) {
            b.append("<tr>");
            for (String c : strings(rows.getJSONArray(r))) {
                b.append(r == 0 ? "<th>" : "<td>").append(esc(c)).append(r == 0 ? "</th>" : "</td>");
            }
            b.append("</tr>");
        }
        return b.append("</table>").toString();
    }

    /** Areas or targets with their level (the tree's own root is level 1, so the tops are 2). */
    private static JSONArray tree(JSONArray nodes) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject n : objects(nodes)) {
            int level = 2;
            for (JSONObject up = find(objects(nodes), "id", n.getString("pid")); up != null && level < 20; level++) {
                up = find(objects(nodes), "id", up.getString("pid"));
            }
            out.put(new JSONObject().put("id", n.getString("id")).put("pid", n.getString("pid"))
                    .put("name", n.getString("name")).put("unit", n.optString("unit")).put("level", String.valueOf(level)));
        }
        return out;
    }

    /** Whether a row or item (with the year and month of its parents) passes the year and month asked for. */
    private boolean matches(JSONObject row, Map<String, String> p) throws Exception {
        return pass(field(row, "year"), str(p.get("year")).trim())
                && pass(field(row, "month").replaceFirst("^0+", ""), str(p.get("month")).trim().replaceFirst("^0+", ""));
    }

    private static boolean pass(String have, String want) {
        return want.isEmpty() || have.isEmpty() || have.equals(want);
    }

    /** key of an item, else of its parents (chapters take the year and month of their issue). */
    private String field(JSONObject it, String key) throws Exception {
        for (int depth = 0; it != null && depth < 20; depth++) {
            if (!it.optString(key).isEmpty()) {
                return it.optString(key);
            }
            it = it.has("pid") ? find(items(), "id", it.getString("pid")) : null;
        }
        return "";
    }

    private List<JSONObject> items() throws Exception {
        return objects(data.getJSONArray("items"));
    }

    private static String title(JSONObject it) {
        return it.has("item") ? it.optString("item") : it.optString("name");
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("success", "true");
    }

    /** One page of rows, or the failure message when what was asked for does not exist. */
    private static void list(HttpExchange ex, boolean exists, String message, JSONArray rows, String pageIndex)
            throws Exception {
        json(ex, exists ? ok().put("list", page(rows, pageIndex))
                : new JSONObject().put("success", "false").put("message", message));
    }

    /**
     * Page pageIndex (from 1; below 1 or not a number is page 1) of PAGE_SIZE rows; a request that
     * names no page (WebListActivity's tabs) gets them all.
     */
    private static JSONArray page(JSONArray rows, String pageIndex) throws Exception {
        if (pageIndex == null) {
            return rows;
        }
        int n;
        try {
            n = Math.max(1, Integer.parseInt(str(pageIndex).trim()));
        } catch (NumberFormatException e) {
            n = 1;
        }
        JSONArray out = new JSONArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(rows.length(), n * PAGE_SIZE); i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> objects(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    /** Adds the form-encoded (UTF-8) pairs of s to p; later pairs win. */
    private static void form(String s, String separators, Map<String, String> p) throws Exception {
        for (String pair : s.split(separators)) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString());
    }

    private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        send(ex, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
