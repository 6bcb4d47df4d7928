package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the app's shop server (the real one cannot be had): the JDK's HTTP server on a
 * loopback port, keeping merchants, sessions and the shop's data in memory ({@link Store}),
 * answering {@code POST /api/<method>} with {"code", "msg", "data"} (code 0 = success), receiving
 * uploads and serving them back under /files/. Each area registers its endpoints in its own class
 * (StartApi, ShopApi, MineApi, ImApi, FindApi, TopApi); seed data comes from seed-<area>.json.
 * Run alone: java -cp ... shopserver.ShopServer [port]
 */
public class ShopServer {

    /** What an endpoint does: returns the reply's data, or throws ApiError to refuse. */
    public interface Api {
        Object handle(Request r) throws Exception;
    }

    /** A route answered with its own JSON (no envelope), e.g. the WeChat stand-in addresses. */
    public interface Raw {
        JSONObject handle(Request r) throws Exception;
    }

    /** A figure of a merchant's data that another area keeps (e.g. fans_total, shop_car_num). */
    public interface Counter {
        Object count(JSONObject merchant, Request r);
    }

    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_TOKEN = 99;
    public static final String[] AREAS = {"start", "shop", "mine", "im", "find", "top"};

    private HttpServer http;
    private ExecutorService pool;
    private final Store store = new Store();
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, Raw> raws = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> resources = new ConcurrentHashMap<>();
    private final List<Consumer<JSONObject>> merchantListeners = new ArrayList<>();
    private final Map<String, Counter> counters = new ConcurrentHashMap<>();

    /** A server bound to the given loopback port (0: a free one); start() makes it answer. */
    public ShopServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        StartApi.register(this);
        ShopApi.register(this);
        MineApi.register(this);
        ImApi.register(this);
        FindApi.register(this);
        TopApi.register(this);
        for (String area : AREAS) {
            JSONObject seed = seed(area);
            if (seed != null) {
                store.load(seed);
            }
        }
        for (JSONObject m : store.table("merchant", "merchant_id").all()) {
            merchantCreated(m);
        }
    }

    public ShopServer() {
        this(0);
    }

    // ---- registration (one line a handler) ----

    /** Answers POST/GET /api/<name>. */
    public void api(String name, Api handler) {
        apis.put(name, handler);
    }

    /** Answers the path with the handler's JSON as it is. */
    public void raw(String path, Raw handler) {
        raws.put(path, handler);
    }

    /** Serves the bytes at a fixed path (e.g. /resource/open/province_data.xml), typed by the path's ending. */
    public void resource(String path, byte[] bytes) {
        resources.put(path, bytes);
    }

    /** Called with each new merchant (registered, or seeded at start), e.g. to give it its share of the seed data. */
    public void onMerchantCreated(Consumer<JSONObject> listener) {
        merchantListeners.add(listener);
    }

    /** Supplies a figure that Stat, Merchantinfo, userInfo and storyGetat report (default "0"). */
    public void counter(String name, Counter c) {
        counters.put(name, c);
    }

    /** The figure as a string, "0" when no area supplies it. */
    public String count(String name, JSONObject merchant, Request r) {
        Counter c = counters.get(name);
        return c == null ? "0" : String.valueOf(c.count(merchant, r));
    }

    // ---- state ----

    public Store store() {
        return store;
    }

    /** The last SMS code sent to the mobile, or null. */
    public String smsCode(String mobile) {
        JSONObject row = last(store.table("sms").where("mobile", mobile));
        return row == null ? null : row.getString("code");
    }

    /** The last SMS code of the type ("1" register, "2" password reset, ...) sent to the mobile, or null. */
    public String smsCode(String mobile, String type) {
        JSONObject row = last(store.table("sms").filter(r -> mobile.equals(r.getString("mobile"))
                && type.equals(r.getString("type"))));
        return row == null ? null : row.getString("code");
    }

    /** Makes a session for the merchant and returns its token. */
    public String login(JSONObject merchant) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject s = new JSONObject();
        s.put("token", token);
        s.put("merchant_id", merchant.getString("merchant_id"));
        store.table("session", "token").insert(s);
        merchant.put("token", token);
        return token;
    }

    /** The merchant of a session token, or null. */
    public JSONObject sessionMerchant(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        JSONObject s = store.table("session", "token").get(token);
        return s == null ? null : store.table("merchant", "merchant_id").get(s.getString("merchant_id"));
    }

    public void merchantCreated(JSONObject merchant) {
        for (Consumer<JSONObject> l : merchantListeners) {
            l.accept(merchant);
        }
    }

    /** Keeps the bytes (an upload) under a new name and returns their address on this server. */
    public String saveFile(String filename, byte[] bytes) {
        String name = store.newId() + "-" + (filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        publish(name, bytes);
        return fileUrl(name);
    }

    /** Serves the bytes at /files/<name>. */
    public void publish(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** The bytes kept under an address of saveFile, or null. */
    public byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    // ---- helpers for the handlers ----

    /** One page (page from 1) of the rows. */
    public static <T> List<T> page(List<T> rows, int page, int pagesize) {
        if (pagesize <= 0) {
            return new ArrayList<>(rows); // callers that send pageNumber 0 want every row
        }
        int from = Math.max(0, (page - 1) * pagesize);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pagesize)));
    }

    /** A JSONObject of keys and values (alternating). */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** A moment (epoch milliseconds) in the store's time format, as now() gives it. */
    public static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    private static JSONObject last(List<JSONObject> rows) {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    // ---- life ----

    /** Starts answering (the port is taken by the constructor). */
    public synchronized ShopServer start() {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:43127 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, guessType(path), files.get(path.substring(7)));
                return;
            }
            if (resources.containsKey(path)) {
                send(ex, 200, guessType(path), resources.get(path));
                return;
            }
            Request r = new Request(this, ex);
            Raw raw = raws.get(path);
            Api api = path.startsWith("/api/") ? apis.get(path.substring(5)) : null;
            if (raw != null) {
                sendJson(ex, 200, raw.handle(r));
            } else if (api == null) {
                sendJson(ex, 404, obj("code", 404, "msg", "没有这个接口: " + path));
            } else {
                JSONObject reply;
                try {
                    Object data = api.handle(r);
                    reply = obj("code", CODE_OK, "msg", "成功", "data", data == null ? new JSONObject() : data);
                } catch (ApiError e) {
                    reply = obj("code", e.code, "msg", e.getMessage());
                    if (e.data != null) {
                        reply.put("data", e.data);
                    }
                }
                sendJson(ex, 200, reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, obj("code", 500, "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String guessType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".xml") ? "text/xml; charset=utf-8"
                : p.endsWith(".js") ? "application/javascript; charset=utf-8"
                : p.endsWith(".html") || p.endsWith(".php") || p.startsWith("/api/") ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    /**
     * The seed of an area: the resource shopserver/seed-<area>.json, else the file of that name in
     * the folder of system property eopen.seed (default stubs/shopserver).
     */
    static JSONObject seed(String area) {
        String name = "seed-" + area + ".json";
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return JSON.parseObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
            }
            File f = new File(System.getProperty("eopen.seed", "stubs/shopserver"), name);
            return f.exists() ? JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stand-in shop server at " + s.baseUrl() + " (Ctrl-C stops it)");
    }
}
