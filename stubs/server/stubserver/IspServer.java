// Stand-in for the ISP's subscriber-management server (not available here). It is no part of the
// app: it is compiled with the tests, which start it in-process on a free loopback port. It is
// seeded from seed.json beside it, keeps its state in memory, decodes the app's payloads (Base64
// of UTF-8 JSON) and answers the endpoints of APIService that the app calls.
// By hand: java -cp <test class path> stubserver.IspServer [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class IspServer {
    private static final String PREFIX = "/admin/api/index.php/api/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, JsonObject> tokens = new HashMap<>();

    public IspServer(Path seed, int port) throws IOException {
        db = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with the seed data on a free port. */
    public static IspServer start() throws IOException {
        return new IspServer(Paths.get("stubs/server/seed.json"), 0);
    }

    public static void main(String[] args) throws IOException {
        IspServer server = new IspServer(Paths.get("stubs/server/seed.json"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ISP stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String route = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        String method = ex.getRequestMethod();
        JsonObject in = new JsonObject();
        if (method.equals("POST")) {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] json = Base64.getDecoder().decode(body.get("payload").getAsString());
            in = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (method.equals("POST") && route.equals("login")) {
            for (JsonElement m : db.getAsJsonArray("managers")) {
                JsonObject manager = m.getAsJsonObject();
                if (str(manager, "username").equals(str(in, "username")) && str(manager, "password").equals(str(in, "password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, manager);
                    send(ex, 200, obj("token", token));
                    return;
                }
            }
            send(ex, 401, answer(401, "rsp_wrong_credentials"));
            return;
        }
        if (method.equals("GET") && route.equals("resources/login")) {
            // The licence answer always refuses.
            send(ex, 200, obj("data", obj("lid", 0)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("authorization");
        JsonObject manager = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (manager == null) {
            send(ex, 401, answer(401, "rsp_unauthorized"));
            return;
        }
        String[] parts = route.split("/");
        String id = parts[parts.length - 1];
        if (method.equals("GET") && route.equals("auth")) {
            JsonObject client = new JsonObject();
            for (String key : new String[]{"firstname", "lastname", "balance", "reward_points"}) client.add(key, manager.get(key));
            JsonObject out = obj("client", client);
            out.add("permissions", manager.get("permissions"));
            send(ex, 200, out);
        } else if (method.equals("POST") && route.equals("index/user")) {
            String search = str(in, "search").toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (JsonElement s : db.getAsJsonArray("subscribers")) {
                JsonObject user = s.getAsJsonObject();
                String names = (str(user, "username") + "\n" + str(user, "firstname") + "\n" + str(user, "lastname")).toLowerCase(Locale.ROOT);
                if (str(user, "manager").equals(str(manager, "username")) && names.contains(search)) list.add(userData(user));
            }
            send(ex, 200, ok(list));
        } else if (method.equals("GET") && route.startsWith("user/overview/")) {
            JsonObject user = find("subscribers", "id", id);
            if (user == null) {
                send(ex, 404, answer(404, "rsp_user_not_found"));
                return;
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"username", "firstname", "lastname", "phone", "balance", "expiration", "last_online",
                    "remaining_rx", "remaining_tx", "remaining_rxtx"}) data.add(key, user.get(key));
            data.addProperty("status", !expired(user));
            data.addProperty("profile_name", str(profile(user), "name"));
            send(ex, 200, ok(data));
        } else if (method.equals("GET") && route.startsWith("user/activationData/")) {
            JsonObject user = find("subscribers", "id", id);
            if (user == null) {
                send(ex, 404, answer(404, "rsp_user_not_found"));
                return;
            }
            JsonObject profile = profile(user);
            JsonObject data = new JsonObject();
            data.add("username", user.get("username"));
            data.add("profile_id", profile.get("id"));
            data.add("profile_name", profile.get("name"));
            data.add("profile_description", profile.get("description"));
            data.add("manager_balance", manager.get("balance"));
            data.add("required_amount", profile.get("price"));
            data.add("required_points", profile.get("points"));
            data.add("reward_points", manager.get("reward_points"));
            send(ex, 200, ok(data));
        } else if (method.equals("GET") && route.startsWith("user/")) {
            JsonObject user = find("subscribers", "id", id);
            if (user == null) send(ex, 404, answer(404, "rsp_user_not_found"));
            else send(ex, 200, ok(userData(user)));
        } else if (method.equals("GET") && route.startsWith("list/profile/")) {
            JsonArray list = new JsonArray();
            for (JsonElement p : db.getAsJsonArray("profiles")) {
                JsonObject item = obj("id", p.getAsJsonObject().get("id"));
                item.add("name", p.getAsJsonObject().get("name"));
                list.add(item);
            }
            send(ex, 200, ok(list));
        } else if (method.equals("POST") && route.equals("user/deposit")) {
            send(ex, 200, deposit(manager, in));
        } else if (method.equals("POST") && route.equals("user/changeProfile")) {
            JsonObject user = find("subscribers", "id", str(in, "user_id"));
            JsonObject profile = find("profiles", "id", str(in, "profile_id"));
            if (user == null || profile == null) {
                send(ex, 200, answer(-1, user == null ? "rsp_user_not_found" : "rsp_profile_not_found"));
                return;
            }
            user.add("profile_id", profile.get("id"));
            send(ex, 200, answer(200, "rsp_success"));
        } else if (method.equals("POST") && route.equals("user/activate")) {
            send(ex, 200, activate(manager, in));
        } else if (method.equals("POST") && route.equals("cards/search")) {
            JsonObject card = find("cards", "pin", str(in, "keyword"));
            if (card == null) {
                send(ex, 200, answer(-1, "rsp_card_not_found"));
                return;
            }
            JsonObject data = new JsonObject();
            data.add("pin", card.get("pin"));
            data.addProperty("status", str(card, "used_by").isEmpty() ? "new" : "used");
            data.add("value", card.get("value"));
            data.add("used_by", card.get("used_by"));
            data.add("used_at", card.get("used_at"));
            send(ex, 200, ok(data));
        } else {
            send(ex, 404, answer(404, "rsp_not_found"));
        }
    }

    private JsonObject deposit(JsonObject manager, JsonObject in) {
        JsonObject user = find("subscribers", "id", str(in, "user_id"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(in, "amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (user == null || amount.signum() <= 0) {
            JsonObject out = answer(-1, user == null ? "rsp_user_not_found" : "rsp_invalid_amount");
            out.addProperty("error", user == null ? "No such user" : "The amount must be a positive number");
            return out;
        }
        BigDecimal balance = manager.get("balance").getAsBigDecimal();
        if (amount.compareTo(balance) > 0) return answer(-1, "rsp_insufficient_balance");
        manager.addProperty("balance", balance.subtract(amount));
        user.addProperty("balance", user.get("balance").getAsBigDecimal().add(amount));
        return answer(200, "rsp_success");
    }

    private JsonObject activate(JsonObject manager, JsonObject in) {
        JsonObject user = find("subscribers", "id", str(in, "user_id"));
        if (user == null) return answer(-1, "rsp_user_not_found");
        JsonObject profile = profile(user);
        String method = str(in, "method");
        if (method.equals("credit")) {
            BigDecimal balance = manager.get("balance").getAsBigDecimal();
            BigDecimal price = profile.get("price").getAsBigDecimal();
            if (price.compareTo(balance) > 0) return answer(-1, "rsp_insufficient_balance");
            manager.addProperty("balance", balance.subtract(price));
        } else if (method.equals("reward_points")) {
            long points = manager.get("reward_points").getAsLong();
            long needed = profile.get("points").getAsLong();
            if (needed > points) return answer(-1, "rsp_insufficient_points");
            manager.addProperty("reward_points", points - needed);
        } else if (method.equals("card")) {
            JsonObject card = find("cards", "pin", str(in, "pin"));
            if (card == null || !str(card, "used_by").isEmpty()) return answer(-1, "rsp_invalid_card");
            card.add("used_by", user.get("username"));
            card.addProperty("used_at", LocalDateTime.now().format(DATE));
        } else {
            return answer(-1, "rsp_invalid_method");
        }
        LocalDateTime from = expired(user) ? LocalDateTime.now() : LocalDateTime.parse(str(user, "expiration"), DATE);
        user.addProperty("expiration", from.plusDays(profile.get("days").getAsLong()).format(DATE));
        return answer(200, "rsp_success");
    }

    private JsonObject userData(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"id", "username", "firstname", "lastname", "phone", "balance", "profile_id", "expiration",
                "last_online", "online_status"}) data.add(key, user.get(key));
        data.add("profile_details", obj("name", profile(user).get("name")));
        JsonObject status = new JsonObject();
        status.addProperty("expiration", !expired(user));
        status.addProperty("traffic", user.get("remaining_rxtx").getAsLong() > 0);
        data.add("status", status);
        return data;
    }

    private boolean expired(JsonObject user) {
        return !LocalDateTime.parse(str(user, "expiration"), DATE).isAfter(LocalDateTime.now());
    }

    private JsonObject profile(JsonObject user) {
        return find("profiles", "id", str(user, "profile_id"));
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value));
        return o;
    }

    private static JsonObject answer(int status, String message) {
        JsonObject o = obj("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = answer(200, "rsp_success");
        o.add("data", data);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
