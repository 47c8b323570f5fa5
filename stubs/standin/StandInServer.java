// Stand-in for the servers the app calls, which can't be reached here: the task wall (api.taskwall.example:
// task list, task detail, SMS login, play/click logs, downloads), the update service (api.score-service.example)
// and WeChat login (api.gamebox.example, api.weixin.qq.com). Answers are computed from each request and the
// small data file /standin/standin.json (classpath); every download is the build's own APK archive, target/resources.ap_.
// A run starts it with StandInServer.start() (tests) or `java standin.StandInServer`, given
// -Dstandin.keystore=<PKCS12 file> -Dstandin.password=<pw> (certificate whose SAN lists those hosts);
// it serves HTTPS on port 443 of the address the hosts file (-Djdk.net.hosts.file) gives those hosts (127.0.0.1).
package standin;

import app.ads.core.SignUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static StandInServer instance;
    private static final String DOWNLOAD_APK = "target/resources.ap_";

    /** "path?k=v&k=v" (decoded query + form params) of every request, in order */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** the loaded data file; a test may change it */
    public JSONObject data;

    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> tokenOpenId = new HashMap<String, String>();
    private final Map<String, Long> tokenExpiry = new HashMap<String, Long>();
    private final Map<String, String> refreshOpenId = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                StandInServer s = new StandInServer();
                s.data = new JSONObject(new String(readAll(StandInServer.class.getResourceAsStream("/standin/standin.json")), "UTF-8"));
                s.listen();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + InetAddress.getByName("api.taskwall.example") + ":443");
        while (true) {
            Thread.sleep(60000);
        }
    }

    /** the code issued to that mobile and not used yet, null if none */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private void listen() throws Exception {
        char[] pw = System.getProperty("standin.password", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"));
        try {
            ks.load(in, pw);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.taskwall.example"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-worker");
                t.setDaemon(true);
                return t;
            }
        }));
        // the dispatcher thread takes the daemon flag of the thread that starts the server
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, String> p = new LinkedHashMap<String, String>(query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.contains("x-www-form-urlencoded")) {
                p.putAll(parse(new String(body, "UTF-8")));
            }
            StringBuilder call = new StringBuilder(path);
            String sep = "?";
            for (Map.Entry<String, String> e : p.entrySet()) {
                call.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
            calls.add(call.toString());

            if (path.startsWith("/download/")) {
                download(ex);
                return;
            }
            JSONObject answer = answer(path, query, p);
            if (answer == null) {
                send(ex, 404, "{\"status\":\"404\",\"message\":\"not found\"}");
            } else {
                send(ex, 200, answer.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "{\"status\":\"500\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> query, Map<String, String> p) throws Exception {
        if (path.equals("/api/list")) {
            if (!signOk(p, pick(p, "media_id", "user_id", "device_type"))) {
                return obj("status_code", 403, "message", "签名错误");
            }
            String type = p.get("type");
            int page = Math.max(1, toInt(p.get("page"), 1));
            int size = Math.max(1, toInt(p.get("size"), 10));
            JSONArray tasks = data.getJSONArray("tasks");
            JSONArray list = new JSONArray();
            int skip = (page - 1) * size;
            for (int i = 0; i < tasks.length() && list.length() < size; i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (type != null && !type.isEmpty() && !type.equals(task.optString("type"))) continue;
                if (skip-- > 0) continue;
                list.put(task);
            }
            return obj("status_code", 200, "message", "ok", "data", list);
        }
        if (path.equals("/index.php/tasks")) {
            if (!signOk(p, query)) return status("403", "签名错误");
            JSONObject task = task(p.get("id"));
            if (task == null) return status("404", "任务不存在");
            JSONObject advert = obj("id", task.getString("id"), "product_name", task.optString("product_name"),
                    "package_url", task.optString("package_url"), "product_icon", task.optString("product_icon"));
            if (task.has("h5_game_url")) advert.put("h5_game_url", task.getString("h5_game_url"));
            return ok(obj("advert", advert));
        }
        if (path.equals("/index.php/login/send_sms")) {
            if (!signOk(p, pick(p, "media_id"))) return status("403", "签名错误");
            String mobile = p.get("mobile");
            if (mobile == null || mobile.trim().isEmpty()) return status("1", "手机号码错误");
            smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return status("0", "验证码已发送");
        }
        if (path.equals("/index.php/login/check_sms")) {
            if (!signOk(p, pick(p, "media_id"))) return status("403", "签名错误");
            String mobile = p.get("mobile");
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(p.get("check_code"))) return status("1", "验证码错误");
            smsCodes.remove(mobile);
            return obj("status", "0", "message", "登录成功", "data", obj("mobile", mobile));
        }
        if (path.equals("/index.php/cpa/play")) {
            return signOk(p, p) ? ok(new JSONObject()) : status("403", "签名错误");
        }
        if (path.equals("/index.php/click/log") || path.equals("/api/recommends")
                || path.equals("/index.php/index/init") || path.equals("/index.php/tasks/account")) {
            return ok(new JSONObject());
        }
        if (path.equals("/index.php/score/upgrade")) {
            JSONObject update = data.getJSONObject("update");
            String latest = update.getString("latest");
            if (compareVersions(p.get("version"), latest) >= 0) return ok(obj("update", 0));
            return ok(obj("update", 1, "download_url", "https://api.taskwall.example/download/box_" + latest + ".apk",
                    "force", update.optInt("force"), "remark", update.optString("remark"), "version", latest));
        }
        if (path.equals("/games/access_token")) {
            JSONObject entry = data.getJSONObject("wechat").getJSONObject("codes").optJSONObject(String.valueOf(p.get("code")));
            if (entry == null) return obj("errcode", 40029, "errmsg", "invalid code");
            String openId = entry.getString("openid");
            String refresh = newToken("rt_");
            refreshOpenId.put(refresh, openId);
            return tokenAnswer(openId, entry.optLong("expires_in"), refresh);
        }
        // Refresh tokens here never expire and can be used any number of times, and appid and
        // grant_type are not checked. WeChat's refresh endpoint requires those parameters and
        // rejects a refresh_token older than 30 days.
        if (path.equals("/sns/oauth2/refresh_token")) {
            String refresh = p.get("refresh_token");
            String openId = refreshOpenId.get(refresh);
            if (openId == null) return obj("errcode", 40030, "errmsg", "invalid refresh_token");
            return tokenAnswer(openId, 7200, refresh);
        }
        if (path.equals("/sns/auth")) {
            String openId = p.get("openid");
            // When no openid is sent, the token check passes on expiry alone, whereas WeChat's
            // /sns/auth takes openid as a required parameter.
            return liveToken(p.get("access_token"), openId) ? obj("errcode", 0, "errmsg", "ok") : obj("errcode", 40001, "errmsg", "invalid credential");
        }
        if (path.equals("/sns/userinfo")) {
            String openId = p.get("openid");
            JSONObject user = data.getJSONObject("wechat").getJSONObject("users").optJSONObject(String.valueOf(openId));
            if (user == null || !liveToken(p.get("access_token"), openId)) return obj("errcode", 40001, "errmsg", "invalid credential");
            JSONObject answer = new JSONObject();
            // The answer has no privilege array, which WeChat's /sns/userinfo includes in its
            // reply.
            String[] keys = {"openid", "nickname", "sex", "language", "city", "province", "country", "headimgurl", "unionid"};
            for (String key : keys) {
                answer.put(key, user.opt(key));
            }
            return answer;
        }
        return null;
    }

    private JSONObject tokenAnswer(String openId, long expiresIn, String refresh) throws Exception {
        String token = newToken("at_");
        tokenOpenId.put(token, openId);
        tokenExpiry.put(token, System.currentTimeMillis() + expiresIn * 1000);
        return obj("openid", openId, "access_token", token, "expires_in", expiresIn, "refresh_token", refresh, "scope", "snsapi_userinfo");
    }

    private boolean liveToken(String token, String openId) {
        Long expiry = tokenExpiry.get(token);
        return expiry != null && System.currentTimeMillis() < expiry
                && (openId == null || openId.equals(tokenOpenId.get(token)));
    }

    private String newToken(String prefix) {
        return prefix + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private JSONObject task(String id) throws Exception {
        JSONArray tasks = data.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).optString("id").equals(id)) return tasks.getJSONObject(i);
        }
        return null;
    }

    /** sign over `signed` (without "sign") with the app key of p's media_id equals p's sign */
    private boolean signOk(Map<String, String> p, Map<String, String> signed) {
        try {
            String key = data.getJSONObject("media").optString(String.valueOf(p.get("media_id")), null);
            Map<String, String> m = new HashMap<String, String>(signed);
            m.remove("sign");
            return key != null && SignUtils.sign(m, key).equals(p.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> pick(Map<String, String> p, String... keys) {
        Map<String, String> m = new HashMap<String, String>();
        for (String key : keys) {
            m.put(key, p.get(key));
        }
        return m;
    }

    /** the APK archive DOWNLOAD_APK; honours "Range: bytes=N-" (or N-M) with 206 */
    private void download(HttpExchange ex) throws IOException {
        byte[] bytes = readAll(new FileInputStream(DOWNLOAD_APK));
        int from = 0;
        int to = bytes.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(parts[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "{\"status\":\"416\",\"message\":\"range not satisfiable\"}");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        OutputStream out = ex.getResponseBody();
        out.write(bytes, from, to - from + 1);
        out.close();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject status(String status, String message) throws Exception {
        return obj("status", status, "message", message);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return obj("status", "0", "message", "ok", "data", data);
    }

    /** negative when a is older than b, comparing dotted numbers */
    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = toInt(i < x.length ? x[i] : null, 0) - toInt(i < y.length ? y[i] : null, 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
