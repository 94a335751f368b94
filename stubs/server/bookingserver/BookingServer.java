/*
 * Stand-in for the salon booking server, which can't be had here. It answers the app's calls
 * (MibetixServiceController) over HTTP on this machine, keeps accounts and sessions in memory and
 * reads its salons from salons.json beside it.
 */
package bookingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BookingServer implements HttpHandler {
    private static final String[] PROFILE_FIELDS = {"salutation", "title", "lastname", "firstname", "mobile", "phone"};

    private final JsonArray salons;
    /** accounts by e-mail, with their password and profile fields */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    /** the account of each session id */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    private BookingServer() {
        salons = new Gson().fromJson(new InputStreamReader(
                BookingServer.class.getResourceAsStream("salons.json"), StandardCharsets.UTF_8), JsonArray.class);
    }

    /** Starts a new server, with no accounts, on localhost at that port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new BookingServer());
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse((query == null ? "" : query) + "&" + body);
        JsonObject answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(1), params);
        }
        byte[] bytes = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private JsonObject answer(String call, Map<String, String> p) {
        switch (call) {
            case "saloons":
                return result(salons);
            case "saloonDetails":
                for (JsonElement salon : salons) {
                    if (salon.getAsJsonObject().get("saloonNo").getAsString().equals(p.get("saloonNo"))) {
                        JsonArray one = new JsonArray();
                        one.add(salon);
                        return result(one);
                    }
                }
                return error("Diesen Salon gibt es nicht.");
            case "register":
                return register(p);
            case "login":
                JsonObject account = accounts.get(p.get("email"));
                if (account == null || !account.get("password").getAsString().equals(p.get("password"))) {
                    return error("E-Mail-Adresse oder Passwort ist falsch.");
                }
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, account);
                JsonObject session = result(null);
                session.addProperty("session_id", sessionId);
                session.addProperty("email", p.get("email"));
                return session;
            case "account":
            case "updateProfile":
            case "updatePassword":
                return withSession(call, sessions.get(p.get("sessionId")), p);
            default:
                return null;
        }
    }

    private JsonObject register(Map<String, String> p) {
        for (String needed : new String[]{"email", "password", "firstname", "lastname"}) {
            if (isEmpty(p.get(needed))) {
                return error("Bitte füllen Sie alle Pflichtfelder aus.");
            }
        }
        if (accounts.containsKey(p.get("email"))) {
            return error("Diese E-Mail-Adresse ist bereits registriert.");
        }
        if (!p.get("password").equals(p.get("passwordCopy"))) {
            return error("Die Passwörter stimmen nicht überein.");
        }
        JsonObject account = new JsonObject();
        account.addProperty("email", p.get("email"));
        account.addProperty("password", p.get("password"));
        setProfile(account, p);
        accounts.put(p.get("email"), account);
        return result(null);
    }

    private JsonObject withSession(String call, JsonObject account, Map<String, String> p) {
        if (account == null) {
            return error("Ihre Sitzung ist abgelaufen. Bitte melden Sie sich neu an.");
        }
        if (call.equals("account")) {
            JsonObject user = account.deepCopy();
            user.remove("password");
            JsonArray one = new JsonArray();
            one.add(user);
            return result(one);
        }
        if (call.equals("updateProfile")) {
            setProfile(account, p);
            return result(null);
        }
        if (isEmpty(p.get("password"))) {
            return error("Bitte geben Sie ein Passwort ein.");
        }
        account.addProperty("password", p.get("password"));
        return result(null);
    }

    private static void setProfile(JsonObject account, Map<String, String> p) {
        for (String field : PROFILE_FIELDS) {
            account.addProperty(field, p.get(field));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject result(JsonArray childNodes) {
        JsonObject answer = new JsonObject();
        answer.addProperty("tagName", "result");
        answer.addProperty("message", "OK");
        if (childNodes != null) {
            answer.add("childNodes", childNodes);
        }
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("tagName", "error");
        answer.addProperty("message", message);
        return answer;
    }
}
