/*
 * A stand-in for the app's backend server, for the runs here: a small HTTP server (the JDK's) that
 * keeps its users, their verification codes and their friends in memory, written from the app's
 * calls. The code it would send by text message is written to its log instead.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WayrBackend implements HttpHandler {

    private static final Map<String, WayrBackend> running = new LinkedHashMap<String, WayrBackend>();

    /** Every line the server logged, the verification codes among them. */
    public final StringBuffer log = new StringBuffer();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    private final Map<String, List<JSONObject>> friends = new LinkedHashMap<String, List<JSONObject>>();
    private final Random random = new Random();
    private int nextId = 1;

    /** Starts a server at the address of a URL such as http://127.0.0.1:8089, once per address. */
    public static synchronized WayrBackend listenAt(String url) throws IOException {
        WayrBackend backend = running.get(url);
        if (backend == null) {
            URI uri = URI.create(url);
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            backend = new WayrBackend();
            server.createContext("/api/", backend);
            server.start();
            running.put(url, backend);
            backend.log("listening at " + url);
        }
        return backend;
    }

    private void log(String line) {
        log.append(line).append('\n');
        System.out.println("[backend] " + line);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = message(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = message("Bad request: " + e.getMessage());
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException, ApiError {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/api/model/User")) {
            return login(body(exchange));
        }
        JSONObject user = users.get(exchange.getRequestHeaders().getFirst("X_UPSI_SESSION_USER_ID"));
        if (user == null) {
            throw new ApiError(401, "Please log in again");
        }
        if (method.equals("POST") && path.equals("/api/action/validatePhone")) {
            return validatePhone(user, body(exchange));
        }
        if (method.equals("PUT") && path.equals("/api/model/User/" + user.getString("_id"))) {
            return user.put("fullName", body(exchange).getString("fullName"));
        }
        if (method.equals("POST") && path.equals("/api/action/findFriends")) {
            return findFriends(user, body(exchange).getJSONArray("contacts"));
        }
        if (method.equals("GET") && path.equals("/api/model/Friend")) {
            return new JSONObject().put("friends", new JSONArray(friendsOf(user)));
        }
        if (method.equals("POST") && path.equals("/api/action/syncFriend")) {
            return syncFriend(user, body(exchange));
        }
        throw new ApiError(404, "Not found");
    }

    /** Finds or creates the user of a phone number and makes a new verification code for it. */
    private JSONObject login(JSONObject params) throws JSONException {
        String phone = params.getString("phoneNumber");
        String phoneCountry = params.getString("phoneCountry");
        JSONObject user = userWithPhone(fullPhone(phone, phoneCountry));
        if (user == null) {
            user = new JSONObject().put("_id", "u" + nextId++).put("phone", phone)
                    .put("phoneCountry", phoneCountry).put("fullName", "").put("verifiedPhone", 0);
            users.put(user.getString("_id"), user);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(user.getString("_id"), code);
        log("verification code for " + fullPhone(phone, phoneCountry) + ": " + code);
        return user;
    }

    private JSONObject validatePhone(JSONObject user, JSONObject params) throws JSONException, ApiError {
        String id = params.getString("id");
        if (!id.equals(user.getString("_id")) || !params.getString("verifyPhoneCode").equals(codes.get(id))) {
            throw new ApiError(400, "The verification code is not correct");
        }
        codes.remove(id);
        return user.put("verifiedPhone", 1);
    }

    /** Makes each contact who is a user a friend of the caller, and answers those friends. */
    private JSONObject findFriends(JSONObject user, JSONArray contacts) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            String phone = contacts.getJSONObject(i).getString("phone");
            JSONObject contactUser = userWithPhone(phone);
            if (contactUser != null && contactUser != user) {
                found.put(addFriend(user, contactUser.getString("fullName"), phone));
            }
        }
        return new JSONObject().put("friends", found);
    }

    /** Applies one friend change: add, or set mute or block to the value, or delete. */
    private JSONObject syncFriend(JSONObject user, JSONObject params) throws JSONException, ApiError {
        String phone = params.getString("friend_user_phone");
        String action = params.getString("action");
        if (action.equals("add")) {
            return addFriend(user, params.getString("friend_user_name"), phone);
        }
        JSONObject friend = friendWithPhone(user, phone);
        if (friend == null) {
            throw new ApiError(404, "No friend with the number " + phone);
        }
        if (action.equals("mute") || action.equals("block")) {
            return friend.put(action.equals("mute") ? "muted" : "blocked", params.getInt("value"));
        } else if (action.equals("delete")) {
            friendsOf(user).remove(friend);
            return friend;
        }
        throw new ApiError(400, "Unknown action " + action);
    }

    private JSONObject addFriend(JSONObject user, String name, String phone) throws JSONException {
        JSONObject friend = friendWithPhone(user, phone);
        if (friend == null) {
            JSONObject friendUser = userWithPhone(phone);
            friend = new JSONObject().put("_id", "f" + nextId++)
                    .put("friend_user_id", friendUser == null ? "" : friendUser.getString("_id"))
                    .put("friend_user_name", name).put("friend_user_phone", phone)
                    .put("muted", 0).put("blocked", 0);
            friendsOf(user).add(friend);
        }
        return friend;
    }

    public synchronized List<JSONObject> friendsOf(JSONObject user) throws JSONException {
        List<JSONObject> list = friends.get(user.getString("_id"));
        if (list == null) {
            list = new ArrayList<JSONObject>();
            friends.put(user.getString("_id"), list);
        }
        return list;
    }

    private JSONObject friendWithPhone(JSONObject user, String phone) throws JSONException {
        for (JSONObject friend : friendsOf(user)) {
            if (friend.getString("friend_user_phone").equals(phone)) {
                return friend;
            }
        }
        return null;
    }

    public synchronized JSONObject userWithPhone(String fullPhone) throws JSONException {
        for (JSONObject user : users.values()) {
            if (fullPhone(user.getString("phone"), user.getString("phoneCountry")).equals(fullPhone)) {
                return user;
            }
        }
        return null;
    }

    /** The number in international form: the dial code, then the number without its leading 0. */
    private static String fullPhone(String phone, String phoneCountry) {
        String digits = phone.replaceAll("[^0-9+]", "");
        return digits.startsWith("+") ? digits : phoneCountry + digits.replaceFirst("^0+", "");
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
