/*
 * A stand-in for the app's backend (the /fisher/rest/... API that UrlAPI names) and for the satellite
 * portal, for tests and local runs. Plain JDK HTTP server (com.sun.net.httpserver) bound to 127.0.0.1
 * only; state lives in memory and is seeded from stubs/server/seed.json (system property
 * "backend.seed" overrides the path). Every answer is computed from the request and that state.
 *
 * Answers: returnCode 0 = ok (with "data"), else returnCode 1 and errorMsg; internet/online and
 * internet/offline answer Code 0, else Code 1 and ResultDetail. Form fields come from the query
 * string and from x-www-form-urlencoded or multipart/form-data bodies. Traffic (type "1") is in bytes in
 * packages (MealAdapter shows lastnum / 1024 / 1024 M) and in KB in orders (BillAdapter shows proNums / 1024 M).
 *
 * As an HTTP proxy it answers only GET http://www.sina.com.cn/ with a 302 to its own /portal page,
 * whose 6th '&' field is name=<caller address> (what the app reads as the line's IP). It never
 * forwards anything off this machine.
 *
 * Run on its own: java -cp <android-all jar>:<classes> server.BackendServer [port ...]
 * (default: system property backend.port, else 18080).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final String PORTAL_HOST = "www.sina.com.cn";
    static final String REST = "/fisher/rest/";
    static final String APK_PATH = "/fisher/download/app.apk";

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final Path seedPath;

    // State, guarded by this.
    private JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(); // usernm -> live user
    private final Map<String, String> codes = new HashMap<>();           // usernm -> pending SMS code
    private final Map<String, String> resetKeys = new HashMap<>();       // usernm -> oldPasswd from findUser
    private final Map<String, String> tokens = new HashMap<>();          // token -> usernm

    private BackendServer(Path seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    // ---------------------------------------------------------------- public API

    /** Starts one server on 127.0.0.1 for each port, all sharing the same state. */
    public static BackendServer start(int... ports) {
        BackendServer b = new BackendServer(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json")));
        try {
            for (int port : ports) {
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", b::handle);
                s.setExecutor(b.pool);
                s.start();
                b.servers.add(s);
            }
        } catch (IOException e) {
            b.stop();
            throw new UncheckedIOException(e);
        }
        return b;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    /** Reloads the seed and forgets codes, reset keys and tokens. */
    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8));
            users.clear();
            JSONArray list = seed.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject u = list.getJSONObject(i);
                users.put(u.getString("usernm"), u);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedPath.toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed " + seedPath.toAbsolutePath(), e);
        }
        codes.clear();
        resetKeys.clear();
        tokens.clear();
    }

    /** The live seed (about, app {version, file}, rules, users): a change lasts until reset(). */
    public synchronized JSONObject seed() { return seed; }

    /** The pending SMS code of a user, or null. */
    public synchronized String lastCode(String usernm) { return codes.get(usernm); }

    /** The live user object (usernm, userId, person, mobile, passwd (md5), isnew, isedit, card,
     *  question, answer (md5), line {state, isbras, stateName, IP, signalState}, packages, orders). */
    public synchronized JSONObject user(String usernm) { return users.get(usernm); }

    public synchronized String passwordMd5(String usernm) { return field(usernm, "passwd"); }
    public synchronized String question(String usernm) { return field(usernm, "question"); }
    public synchronized String ip(String usernm) { JSONObject u = users.get(usernm); return u == null ? null : line(u).optString("IP"); }
    /** Online = line.isbras "0" (what NetManageFragment reads as "connected to the network"). */
    public synchronized boolean online(String usernm) { JSONObject u = users.get(usernm); return u != null && "0".equals(line(u).optString("isbras")); }

    public static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int[] ports = new int[Math.max(args.length, 1)];
        if (args.length == 0) ports[0] = Integer.parseInt(System.getProperty("backend.port", "18080"));
        for (int i = 0; i < args.length; i++) ports[i] = Integer.parseInt(args[i]);
        BackendServer b = start(ports);
        for (int p : ports) System.out.println("BackendServer listening on http://127.0.0.1:" + p + "/ (seed " + b.seedPath.toAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : hostHeader(ex).replaceFirst(":\\d+$", "");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (PORTAL_HOST.equalsIgnoreCase(host)) {
                if (path.equals("/") || path.isEmpty()) portalRedirect(ex);
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (uri.getHost() != null && !isLoopback(host)) {
                send(ex, 502, "text/plain", ("this stand-in proxies only http://" + PORTAL_HOST + "/").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/portal")) {
                Map<String, String> q = form(ex);
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>卫星接入门户</h3><p>终端地址 "
                        + esc(q.getOrDefault("wlanuserip", "")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/fisher/APP.html")) {
                send(ex, 200, "text/html; charset=utf-8", helpPage().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(APK_PATH)) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes());
            } else if (path.startsWith(REST)) {
                Map<String, String> f = form(ex);
                JSONObject answer;
                synchronized (this) { answer = api(path.substring(REST.length()), f, ex); }
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        (answer == null ? fail("接口不存在") : answer).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "application/json; charset=utf-8", fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    /** The portal: 302 to this server's /portal, 6th '&' field = name=<caller address>. */
    private void portalRedirect(HttpExchange ex) throws IOException {
        String caller = ex.getRemoteAddress().getAddress().getHostAddress();
        InetSocketAddress local = ex.getLocalAddress();
        String url = "http://" + local.getAddress().getHostAddress() + ":" + local.getPort() + "/portal"
                + "?wlanuserip=" + caller + "&wlanacname=sat-ac01&ssid=broadband&nasip=" + local.getAddress().getHostAddress()
                + "&vlan=" + (1 + random.nextInt(4000)) + "&name=" + caller + "&ts=" + System.currentTimeMillis();
        ex.getResponseHeaders().set("Location", url);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static String hostHeader(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? "" : h.trim();
    }

    private static boolean isLoopback(String host) {
        return host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost") || host.equals("[::1]") || host.equals("::1");
    }

    /** Query string plus urlencoded or multipart body fields (body wins on a clash). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        urlDecode(ex.getRequestURI().getRawQuery(), f);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) return f;
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, f);
        } else {
            urlDecode(new String(body, StandardCharsets.UTF_8), f);
        }
        return f;
    }

    private static void urlDecode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String type, Map<String, String> into) {
        String boundary = type.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
            if (!m.find() || headers.toLowerCase().contains("filename=")) continue;
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- the API (called under the lock)

    private JSONObject api(String name, Map<String, String> f, HttpExchange ex) throws JSONException {
        switch (name) {
            case "user/checkUser": {
                JSONObject u = users.get(f.getOrDefault("Usernm", "").trim());
                if (u == null) return fail("用户不存在");
                return ok(new JSONObject().put("isnew", flag(u, "isnew")).put("isedit", flag(u, "isedit")));
            }
            case "user/login": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null) return fail("用户不存在");
                String pw = f.getOrDefault("passwd", "");
                String code = codes.get(u.getString("usernm"));
                boolean byCode = u.optString("passwd").isEmpty() && code != null && code.equals(pw);
                if (!byCode && !passwordMatches(u, pw)) {
                    return fail(u.optString("passwd").isEmpty() ? (code == null ? "请先获取验证码" : "验证码错误") : "密码错误");
                }
                return ok(new JSONObject().put("userId", u.getString("userId")));
            }
            case "user/token": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null || !passwordMatches(u, f.getOrDefault("passwd", ""))
                        || !u.getString("userId").equals(f.getOrDefault("userId", ""))) {
                    String why = u == null ? "用户不存在" : "用户名或密码错误";
                    return new JSONObject().put("status", "0").put("desc", why).put("msg", why);
                }
                String token = hex(16);
                tokens.put(token, u.getString("usernm"));
                return new JSONObject().put("status", "1").put("data", token);
            }
            case "user/SMSUser": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null) return fail("用户不存在");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(u.getString("usernm"), code);
                // The code is only kept in codes, where lastCode reads it, and printed here;
                // unlike the reply's text, no message goes to the mobile.
                System.out.println("SMS code for " + u.getString("usernm") + ": " + code);
                return new JSONObject().put("returnCode", 0).put("msg", "验证码已发送至 " + mask(u.optString("mobile")));
            }
            case "user/editPasswd": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null) return fail("用户不存在");
                String usernm = u.getString("usernm"), newPw = f.getOrDefault("newPasswd", "").trim().toLowerCase();
                if (!newPw.matches("[0-9a-f]{32}")) return fail("新密码格式错误");
                if (f.containsKey("verificationCode")) {
                    String code = codes.get(usernm);
                    if (code == null || !code.equals(f.get("verificationCode").trim())) return fail("验证码错误");
                    codes.remove(usernm);
                } else if (f.containsKey("oldPasswd")) {
                    String old = f.get("oldPasswd").trim();
                    boolean byKey = !old.isEmpty() && old.equals(resetKeys.get(usernm));
                    if (!byKey && !passwordMatches(u, old)) return fail("原密码错误");
                    if (byKey) resetKeys.remove(usernm);
                } else {
                    return fail("缺少原密码或验证码");
                }
                u.put("passwd", newPw).put("isnew", "0").put("isedit", "0");
                return new JSONObject().put("returnCode", 0).put("msg", "密码修改成功");
            }
            case "user/addUser": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null) return fail("用户不存在");
                JSONObject qa = firstQa(f.get("data"));
                if (qa == null || qa.optString("question").trim().isEmpty() || qa.optString("answer").trim().isEmpty()) return fail("密保问题或答案为空");
                u.put("question", qa.optString("question").trim()).put("answer", qa.optString("answer").trim().toLowerCase());
                return new JSONObject().put("returnCode", 0).put("msg", "密保已保存");
            }
            case "user/findQUser": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null) return fail("用户不存在");
                if (u.optString("question").isEmpty()) return fail("该用户未设置密保问题");
                return ok(new JSONArray().put(new JSONObject().put("question", u.getString("question"))));
            }
            case "user/findUser": {
                JSONObject u = users.get(f.getOrDefault("usernm", ""));
                if (u == null) return fail("用户不存在");
                if (u.optString("card").isEmpty() || !u.optString("card").equalsIgnoreCase(f.getOrDefault("Cards", "").trim())) return fail("身份证号错误");
                JSONObject qa = firstQa(f.get("data"));
                if (qa == null || u.optString("answer").isEmpty() || !u.optString("answer").equalsIgnoreCase(qa.optString("answer").trim())) return fail("密保答案错误");
                String key = hex(16);
                resetKeys.put(u.getString("usernm"), key);
                return ok(new JSONObject().put("oldPasswd", key));
            }
            case "user/getUserInfo": {
                JSONObject u = session(f);
                if (u == null) return fail(sessionError(f));
                return ok(new JSONObject().put("person", u.optString("person")).put("mobile", u.optString("mobile")));
            }
            case "user/getUserState": {
                JSONObject u = session(f);
                if (u == null) return fail(sessionError(f));
                JSONObject l = line(u), d = new JSONObject();
                for (String k : new String[]{"state", "isbras", "stateName", "IP", "signalState"}) d.put(k, l.optString(k));
                return ok(d);
            }
            case "user/getShipProduct": {
                JSONObject u = session(f);
                if (u == null) return fail(sessionError(f));
                int page, length;
                try {
                    page = Integer.parseInt(f.getOrDefault("startPage", "1").trim());
                    length = Integer.parseInt(f.getOrDefault("length", "10").trim());
                } catch (NumberFormatException e) {
                    return fail("分页参数错误");
                }
                if (page < 1 || length < 1) return fail("分页参数错误");
                JSONArray all = u.optJSONArray("packages") == null ? new JSONArray() : u.getJSONArray("packages");
                JSONArray wares = new JSONArray();
                for (long i = (long) (page - 1) * length; i < Math.min(all.length(), (long) page * length); i++) wares.put(all.getJSONObject((int) i));
                // totality counts packageList's entries and every ware: MyMealFragment loads more while rows shown + packageList size < totality
                JSONArray kinds = packageKinds(all);
                return ok(new JSONObject().put("totality", all.length() + kinds.length()).put("packageList", kinds).put("waresList", wares));
            }
            case "user/getUserOrder": {
                JSONObject u = session(f);
                if (u == null) return fail(sessionError(f));
                return ok(new JSONObject().put("orderList", u.optJSONArray("orders") == null ? new JSONArray() : u.getJSONArray("orders")));
            }
            case "user/AccessRuleFind": {
                String token = ex.getRequestHeaders().getFirst("token");
                if (token != null && !token.trim().isEmpty() && !tokens.containsKey(token.trim())) return fail("登录已过期，请重新登录");
                return ok(seed.getJSONArray("rules"));
            }
            case "internet/online": {
                JSONObject u = users.get(f.getOrDefault("UserName", ""));
                if (u == null) return code("用户不存在");
                if (!passwordMatches(u, f.getOrDefault("Password", ""))) return code("密码错误");
                String ip = f.getOrDefault("Ip", "").trim();
                if (ip.isEmpty()) return code("未获取到终端IP，无法上线");
                if (rule(f.getOrDefault("AccessRuleID", "")) == null) return code("上网策略不存在");
                line(u).put("isbras", "0").put("IP", ip).put("AccessRuleID", f.get("AccessRuleID"));
                return new JSONObject().put("Code", 0);
            }
            case "internet/offline": {
                JSONObject u = users.get(f.getOrDefault("UserName", ""));
                if (u == null) return code("用户不存在");
                if (!passwordMatches(u, f.getOrDefault("Password", ""))) return code("密码错误");
                if (!"0".equals(line(u).optString("isbras"))) return code("用户未上线");
                line(u).put("isbras", "1").put("IP", "").remove("AccessRuleID");
                return new JSONObject().put("Code", 0);
            }
            case "internet/getPushInfo":
                return ok(new JSONObject().put("about", seed.optString("about")));
            case "internet/getAppVersion": {
                if (!"0".equals(f.getOrDefault("platform", "").trim())) return fail("暂无该平台的版本");
                String host = hostHeader(ex).isEmpty() ? "127.0.0.1:" + ex.getLocalAddress().getPort() : hostHeader(ex);
                return ok(new JSONObject().put("version", seed.optJSONObject("app") == null ? "" : seed.optJSONObject("app").optString("version"))
                        .put("downloadurl", "http://" + host + APK_PATH));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers (under the lock)

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("returnCode", 0).put("data", data);
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("returnCode", 1).put("errorMsg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject code(String detail) throws JSONException {
        return new JSONObject().put("Code", 1).put("ResultDetail", detail);
    }

    private static boolean passwordMatches(JSONObject u, String md5) {
        String stored = u.optString("passwd");
        return !stored.isEmpty() && stored.equalsIgnoreCase(md5.trim());
    }

    private static String flag(JSONObject u, String key) {
        return "1".equals(u.optString(key)) ? "1" : "0";
    }

    private static JSONObject line(JSONObject u) {
        JSONObject l = u.optJSONObject("line");
        if (l == null) {
            l = new JSONObject();
            try { u.put("line", l); } catch (JSONException e) { throw new IllegalStateException(e); }
        }
        return l;
    }

    /** The user named by usernm when userId is the one login handed out, else null. */
    private JSONObject session(Map<String, String> f) {
        JSONObject u = users.get(f.getOrDefault("usernm", ""));
        return u != null && u.optString("userId").equals(f.getOrDefault("userId", "")) ? u : null;
    }

    private String sessionError(Map<String, String> f) {
        return users.containsKey(f.getOrDefault("usernm", "")) ? "登录信息已失效，请重新登录" : "用户不存在";
    }

    private JSONObject rule(String id) {
        JSONArray rules = seed.optJSONArray("rules");
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject r = rules.optJSONObject(i);
            if (r != null && r.optString("AccessRuleID").equals(id.trim())) return r;
        }
        return null;
    }

    /** packageList: the user's packages summed up by kind (type 1 = traffic in M, type 2 = days). */
    private static JSONArray packageKinds(JSONArray all) throws JSONException {
        Map<String, JSONObject> kinds = new LinkedHashMap<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            String type = p.optString("type");
            JSONObject k = kinds.get(type);
            if (k == null) kinds.put(type, k = new JSONObject().put("type", type).put("typeName", "1".equals(type) ? "流量(M)" : "天数")
                    .put("count", 0).put("sumnum", 0L).put("lastnum", 0L));
            k.put("count", k.getInt("count") + 1).put("sumnum", k.getLong("sumnum") + p.optLong("sumnum"))
                    .put("lastnum", k.getLong("lastnum") + p.optLong("lastnum"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject k : kinds.values()) out.put(k);
        return out;
    }

    private static JSONObject firstQa(String data) {
        if (data == null) return null;
        try {
            String t = data.trim();
            return t.startsWith("[") ? new JSONArray(t).optJSONObject(0) : new JSONObject(t);
        } catch (JSONException e) {
            return null;
        }
    }

    private String field(String usernm, String key) {
        JSONObject u = users.get(usernm);
        return u == null ? null : u.optString(key);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private synchronized String helpPage() {
        StringBuilder rules = new StringBuilder();
        JSONArray r = seed.optJSONArray("rules");
        for (int i = 0; r != null && i < r.length(); i++) {
            JSONObject x = r.optJSONObject(i);
            rules.append("<li>").append(esc(x.optString("AccessRuleName"))).append("：").append(esc(x.optString("Summary"))).append("</li>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>使用帮助</title></head><body>"
                + "<h2>使用帮助</h2><ol><li>输入手机号，新用户通过短信验证码设置密码和密保问题。</li>"
                + "<li>在“网络”页点击“点击上网”上线，“点击断开”下线。</li><li>在“套餐”页查看剩余流量和天数，下拉刷新。</li>"
                + "<li>忘记密码可通过密保问题或短信验证码找回。</li></ol><h3>上网策略</h3><ul>" + rules + "</ul></body></html>";
    }

    /** stubs/server/app.apk (next to the seed) or system property backend.apk if present, else generated bytes. */
    private synchronized byte[] apkBytes() throws IOException {
        JSONObject app = seed.optJSONObject("app") == null ? new JSONObject() : seed.optJSONObject("app");
        String prop = System.getProperty("backend.apk");
        Path file = prop != null ? Paths.get(prop) : seedPath.toAbsolutePath().getParent().resolve(app.optString("file", "app.apk"));
        if (Files.isRegularFile(file)) return Files.readAllBytes(file);
        byte[] head = ("stand-in package, version " + app.optString("version") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[32 * 1024];
        for (int i = 0; i < out.length; i++) out[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
        return out;
    }
}
