// Stand-in for the app's wallpaper API server, which can't be had here.
package wallpaperserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * Serves dir/data.json through the app's form-POST API and dir/images/ as PNGs. Each start reads
 * data.json afresh; view and download counts are kept in memory by that server only.
 */
public final class WallpaperServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final List<String> STATUS_CALLS = List.of("/getwallpaperhome/", "/getwallpaperbyappid/", "/setwallpaperviewdownload/"),
            SUCCESS_CALLS = List.of("/getwallpapercategory/", "/getwallpaper/", "/getadsapp/");
    private static final Comparator<JsonObject> LATEST = Comparator.comparing((JsonObject w) -> w.get("date").getAsString()).reversed();
    private static final Comparator<JsonObject> POPULAR =
            Comparator.comparingInt((JsonObject w) -> w.get("views").getAsInt()).reversed().thenComparing(LATEST);
    private final Path dir;
    private final String token;
    private final JsonObject apps;
    private final HttpServer http;
    private final ExecutorService pool;

    private WallpaperServer(int port, Path dir) throws IOException {
        this.dir = dir;
        JsonObject root = new JsonParser().parse(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        token = root.get("token").getAsString();
        apps = root.getAsJsonObject("apps");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Listens on the loopback address; port 0 picks a free port (see port()). */
    public static WallpaperServer start(int port, Path dir) throws IOException {
        return new WallpaperServer(port, dir);
    }

    public int port() { return http.getAddress().getPort(); }

    /** The views or downloads counted so far for a wallpaper, or -1 for an unknown id. */
    public synchronized int count(String wallpaperId, String key) {
        JsonObject w = wallpaper(wallpaperId);
        return w == null ? -1 : w.get(key).getAsInt();
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        String url = System.getenv("WALLPAPER_API_URL");
        int port = url == null || url.isBlank() ? 8080 : URI.create(url.trim()).getPort();
        WallpaperServer s = start(port < 0 ? 80 : port, Paths.get("stubs/wallpaperserver"));
        System.out.println("Wallpaper API stand-in listening on http://localhost:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equals("/users.json") && method.equals("GET")) {
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                send(ex, 200, JSON, GSON.toJson(o).getBytes(UTF_8));
                return;
            }
            String name = path.startsWith("/images/") ? path.substring(8) : "";
            Path img = dir.resolve("images").resolve(name);
            if (method.equals("GET") && name.matches("[\\w-]+(\\.[\\w-]+)*") && Files.isRegularFile(img)) {
                send(ex, 200, "image/png", Files.readAllBytes(img));
                return;
            }
            JsonObject answer = null;
            if (method.equals("POST")) {
                Map<String, String> form = new HashMap<>();
                for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                    String[] p = kv.split("=", 2);
                    form.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host == null || host.isBlank() ? "localhost:" + port() : host) + "/";
                synchronized (this) { answer = api(path, form, base); }
            }
            if (answer == null) send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            else send(ex, 200, JSON, GSON.toJson(answer).getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** The answer to one API call, or null for an unknown path. */
    private JsonObject api(String path, Map<String, String> f, String base) {
        String flag = STATUS_CALLS.contains(path) ? "status" : SUCCESS_CALLS.contains(path) ? "success" : null;
        if (flag == null) return null;
        if (!token.equals(f.get("secure_token_key"))) return result(path, flag, false, "Invalid secure token key");
        JsonObject app = apps.get(f.getOrDefault("application_id", "")) instanceof JsonObject o ? o : null;
        if (app == null && !path.equals("/getwallpaper/") && !path.equals("/setwallpaperviewdownload/"))
            return result(path, flag, false, "Unknown application id");
        JsonObject r = result(path, flag, true, "Found");
        switch (path) {
            case "/getwallpaperhome/" -> {
                r.add("wallpapers", items(list(app, "wallpapers"), LATEST, base, "id", "image"));
                r.add("categories", items(list(app, "categories"), null, base, "id", "name", "icon"));
            }
            case "/getwallpapercategory/" -> r.add("data", items(list(app, "categories"), null, base, "id", "name", "image=icon"));
            case "/getwallpaper/" -> {
                List<JsonObject> in = allWallpapers();
                in.removeIf(w -> !w.get("category").getAsString().equals(f.get("category_name")));
                r.add("data", items(in, LATEST, base, "id", "image"));
            }
            case "/getwallpaperbyappid/" -> {
                String type = f.getOrDefault("type", "");
                if (!type.equals("latest") && !type.equals("popular")) return result(path, flag, false, "Unknown type: " + type);
                r.add("data", items(list(app, "wallpapers"), type.equals("latest") ? LATEST : POPULAR, base, "id", "image"));
            }
            case "/setwallpaperviewdownload/" -> {
                String action = f.getOrDefault("action_status", "");
                String key = action.equalsIgnoreCase("view") ? "views" : action.equalsIgnoreCase("download") ? "downloads" : null;
                if (key == null) return result(path, flag, false, "Unknown action_status: " + action);
                JsonObject w = wallpaper(f.get("wallpaper_id"));
                if (w == null) return result(path, flag, false, "Unknown wallpaper id");
                w.addProperty(key, w.get(key).getAsInt() + 1);
                return result(path, flag, true, "Counted one of " + key);
            }
            default -> r.add("data", items(list(app, "promoted"), null, base, "store_link", "icon"));
        }
        return r;
    }

    /** {flag, message}; a failed list call also gets its empty list(s). */
    private static JsonObject result(String path, String flag, boolean ok, String message) {
        JsonObject r = new JsonObject();
        r.addProperty(flag, String.valueOf(ok));
        r.addProperty("message", message);
        if (ok || path.equals("/setwallpaperviewdownload/")) return r;
        for (String k : path.equals("/getwallpaperhome/") ? List.of("wallpapers", "categories") : List.of("data"))
            r.add(k, new JsonArray());
        return r;
    }

    private List<JsonObject> allWallpapers() {
        List<JsonObject> out = new ArrayList<>();
        for (String id : apps.keySet()) out.addAll(list(apps.getAsJsonObject(id), "wallpapers"));
        return out;
    }

    /** The wallpaper with this id, in any application's data, or null. */
    private JsonObject wallpaper(String id) {
        for (JsonObject w : allWallpapers()) if (w.get("id").getAsString().equals(id)) return w;
        return null;
    }

    private static List<JsonObject> list(JsonObject app, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : app.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Sorts (order may be null) and copies fields ("out=in" renames); image and icon become URLs on base. */
    private static JsonArray items(List<JsonObject> list, Comparator<JsonObject> order, String base, String... fields) {
        if (order != null) list.sort(order);
        JsonArray arr = new JsonArray();
        for (JsonObject src : list) {
            JsonObject o = new JsonObject();
            for (String field : fields) {
                String out = field.split("=")[0], v = src.get(field.substring(field.indexOf('=') + 1)).getAsString();
                boolean url = (out.equals("image") || out.equals("icon")) && !v.startsWith("http");
                o.addProperty(out, url ? base + v : v);
            }
            arr.add(o);
        }
        return arr;
    }
}
