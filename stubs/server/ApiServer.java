/*
 * Stand-in for the app's API server (ad configuration and the account service), which is an
 * outside sign-in and ad service that cannot be had here. It answers on 127.0.0.1 only:
 *   java stubs/server/ApiServer.java [port] [ad config JSON file]
 * Accounts live in memory; nobody is ever made VIP, and orders are never paid.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ApiServer {
    private static final Map<Long, String[]> users = new ConcurrentHashMap<>(); // id -> openid, mobile
    private static final AtomicLong ids = new AtomicLong(1000);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        Path adConfig = Path.of(args.length > 1 ? args[1] : "stubs/server/ad_config.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, adConfig);
            } catch (RuntimeException e) {
                send(exchange, fail(e.toString()));
            }
        });
        server.start();
        System.out.println("API stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange, Path adConfig) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        long id = form.containsKey("user_id") ? Long.parseLong(form.get("user_id")) : -1;
        String[] user = users.get(id);
        switch (exchange.getRequestURI().getPath()) {
            case "/api/ad/config":
                send(exchange, Files.readString(adConfig));
                return;
            case "/api/user/login":
                if (form.get("openid") == null) {
                    send(exchange, fail("缺少openid"));
                    return;
                }
                for (Map.Entry<Long, String[]> e : users.entrySet()) {
                    if (e.getValue()[0].equals(form.get("openid"))) {
                        send(exchange, ok(userJson(e.getKey(), e.getValue())));
                        return;
                    }
                }
                long newId = ids.incrementAndGet();
                users.put(newId, new String[]{form.get("openid"), null});
                send(exchange, ok(userJson(newId, users.get(newId))));
                return;
            case "/api/user/info":
                send(exchange, user == null ? fail("用户不存在") : ok(userJson(id, user)));
                return;
            case "/api/user/bind_phone":
                if (user != null) user[1] = form.get("mobile");
                send(exchange, user == null ? fail("用户不存在") : ok(userJson(id, user)));
                return;
            case "/api/user/log_off":
                send(exchange, users.remove(id) == null ? fail("用户不存在") : ok("true"));
                return;
            case "/api/order":
                send(exchange, user == null ? fail("用户不存在") : ok("\"order-" + System.nanoTime() + "\""));
                return;
            case "/api/feedback":
                System.out.println("feedback: " + form);
                send(exchange, ok("true"));
                return;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    private static String userJson(long id, String[] user) {
        String mobile = user[1] == null ? "null" : "\"" + user[1] + "\"";
        return "{\"user_id\":" + id + ",\"user_mobile\":" + mobile
                + ",\"isVip\":false,\"isPermanentVip\":false,\"vip_close_time\":null}";
    }

    private static String ok(String data) {
        return "{\"code\":0,\"data\":" + data + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg.replace("\"", "'") + "\"}";
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
