// Stand-in for the app's backend server: answers the photo app's HTTP API from the JSON files in
// a data directory, keeps uploads in a temp directory, and fakes the photo repair with a simple
// per-pixel contrast/brightness change. For local development and tests only.

package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Path dataDir;
    private final Path tempDir;

    private BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.tempDir = Files.createTempDirectory("backend-stub");
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, Path dataDir) {
        try {
            return new BackendServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        File[] files = tempDir.toFile().listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        tempDir.toFile().delete();
    }

    public static void main(String[] a) {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        System.out.println(start(port, Path.of(a.length > 1 ? a[1] : "stubs/server/data")).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            switch (method + " " + path) {
                case "POST /api/login" -> sendJson(ex, login(readJson(ex)));
                case "GET /api/user/info" ->
                        sendJson(ex, ok(userObject(findAccount(ex.getRequestHeaders().getFirst("X-Username"), "guest"))));
                case "GET /api/config/app" -> sendJson(ex, ok(readData("app-config.json")));
                case "GET /api/config/common" -> sendJson(ex, ok(readData("common-config.json")));
                case "GET /api/home" -> sendJson(ex, ok(rewriteImages(readData("home.json"))));
                case "GET /api/templates" -> sendJson(ex, templates(query(ex.getRequestURI().getRawQuery())));
                case "POST /api/upload" -> sendJson(ex, upload(ex));
                case "POST /api/repair" -> sendJson(ex, repair(readJson(ex)));
                case "GET /agreement.html", "GET /policy.html" ->
                        send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(dataDir.resolve(path.substring(1))));
                default -> serveFile(ex, method.equals("GET") && path.startsWith("/files/") ? path.substring(7) : "");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject login(JsonObject body) throws IOException {
        JsonObject user = findAccount(str(body, "username"), null);
        if (user == null) return error("C1001", "用户不存在");
        if (!str(user, "password").equals(str(body, "password"))) return error("C1002", "密码错误");
        if (user.has("disabled") && user.get("disabled").getAsBoolean()) return error("C1003", "账号已被禁用");
        return ok(userObject(user));
    }

    /** The account named username, else the one named fallback (may be null). */
    private JsonObject findAccount(String username, String fallback) throws IOException {
        JsonObject found = null;
        for (JsonElement e : readData("accounts.json").getAsJsonArray()) {
            String name = str(e.getAsJsonObject(), "username");
            if (!name.isEmpty() && name.equals(username)) return e.getAsJsonObject();
            if (name.equals(fallback)) found = e.getAsJsonObject();
        }
        return found;
    }

    private static JsonObject userObject(JsonObject account) {
        boolean permanent = account.has("permanent") && account.get("permanent").getAsBoolean();
        String expireDate = str(account, "expireDate");
        JsonObject u = new JsonObject();
        u.add("id", account.get("id"));
        u.add("username", account.get("username"));
        u.addProperty("permanent", permanent);
        u.addProperty("expireDate", expireDate);
        u.addProperty("expired", !permanent && LocalDate.parse(expireDate).isBefore(LocalDate.now()));
        u.add("compareActivationVersion", account.get("compareActivationVersion"));
        u.addProperty("currentTimeMillis", System.currentTimeMillis());
        return u;
    }

    private JsonObject templates(Map<String, String> q) throws IOException {
        JsonElement all = readData("templates.json").getAsJsonObject().get(q.getOrDefault("categoryId", ""));
        JsonArray items = all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray();
        int page = Math.max(1, intParam(q.get("page"), 1));
        int size = Math.max(1, intParam(q.get("size"), 10));
        long from = (long) (page - 1) * size;
        JsonArray list = new JsonArray();
        for (long i = from; i < Math.min(items.size(), from + size); i++) list.add(items.get((int) i));
        JsonObject data = new JsonObject();
        data.add("list", rewriteImages(list));
        data.addProperty("hasMore", from + size < items.size());
        return ok(data);
    }

    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase().startsWith("multipart/form-data") || !b.find()) return error("U1001", "没有文件");
        // ISO-8859-1 maps each byte to one char, so parts can be cut out and turned back into bytes.
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            Matcher name = PART_NAME.matcher(headers), fileName = FILE_NAME.matcher(headers);
            if (!name.find() || !name.group(1).equals("file") || !fileName.find()) continue; // not the file part
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (content.isEmpty()) continue;
            String ext = fileName.group(1).substring(fileName.group(1).lastIndexOf('.') + 1);
            boolean hasExt = fileName.group(1).contains(".") && ext.matches("[A-Za-z0-9]{1,8}");
            String stored = UUID.randomUUID() + "." + (hasExt ? ext.toLowerCase() : "jpg");
            Files.write(tempDir.resolve(stored), content.getBytes(ISO_8859_1));
            return fileUrl("url", stored);
        }
        return error("U1001", "没有文件");
    }

    /**
     * Every accepted code gets the same per-channel change from adjust; the code only has to be
     * listed in repairCodes, and it names the output file.
     */
    private JsonObject repair(JsonObject body) throws IOException {
        String url = str(body, "imageUrl").replaceAll("[?#].*$", "");
        String name = url.substring(url.lastIndexOf('/') + 1);
        Path source = SAFE_NAME.matcher(name).matches() ? tempDir.resolve(name) : null;
        if (source == null || !Files.isRegularFile(source)) return error("R2001", "图片不存在");
        String code = str(body, "code");
        JsonElement codes = readData("app-config.json").getAsJsonObject().get("repairCodes");
        if (codes == null || !codes.getAsJsonArray().contains(GSON.toJsonTree(code))) return error("R2002", "不支持的功能");
        BufferedImage in = null;
        try {
            in = ImageIO.read(source.toFile());
        } catch (IOException unreadable) {
            // answered below
        }
        if (in == null) return error("R2003", "图片无法处理");
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y);
                out.setRGB(x, y, (p & 0xff000000) | adjust(p >> 16) << 16 | adjust(p >> 8) << 8 | adjust(p));
            }
        }
        String stored = UUID.randomUUID() + "_" + (code.matches("[A-Za-z0-9]+") ? code : "repair") + ".png";
        ImageIO.write(out, "png", tempDir.resolve(stored).toFile());
        return fileUrl("imageUrl", stored);
    }

    /** Raises contrast and brightness of one 8-bit channel (the low byte of c). */
    private static int adjust(int c) {
        return Math.max(0, Math.min(255, (int) Math.round(((c & 0xff) - 128) * 1.2 + 138)));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = SAFE_NAME.matcher(name).matches() ? tempDir.resolve(name) : null;
        if (file != null && !Files.isRegularFile(file)) file = dataDir.resolve("files").resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
        }
    }

    /** Makes every relative "image" value absolute against baseUrl(), at any depth. */
    private JsonElement rewriteImages(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::rewriteImages);
        if (!e.isJsonObject()) return e;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (en.getKey().equals("image") && v.isJsonPrimitive() && !v.getAsString().startsWith("http")) {
                en.setValue(GSON.toJsonTree(baseUrl() + v.getAsString()));
            } else {
                rewriteImages(v);
            }
        }
        return e;
    }

    private JsonElement readData(String file) throws IOException {
        return new JsonParser().parse(Files.readString(dataDir.resolve(file), UTF_8));
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        try {
            JsonElement e = new JsonParser().parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException bad) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int intParam(String s, int def) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : def;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) q.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        return q;
    }

    private JsonObject fileUrl(String key, String fileName) {
        JsonObject o = new JsonObject();
        o.addProperty(key, baseUrl() + "files/" + fileName);
        return ok(o);
    }

    private static JsonObject ok(JsonElement data) {
        return reply("0", "ok", data);
    }

    private static JsonObject error(String code, String msg) {
        return reply(code, msg, JsonNull.INSTANCE);
    }

    private static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
