/*
 * Serves an in-memory tracker model on three loopback listeners: REST on port 80 under
 * /api/v2/tracker/, socket.io chat on 9001 and a position receiver on 6055. reset reloads devices,
 * tasks and chats from tracker-seed.json and rebuilds each seeded chat message with its sender
 * record, while start creates one shared instance per JVM. route finds the device by the imei
 * parameter, read from the query or the form body, answers with 401 when it is unknown, and
 * otherwise handles login, the task list, task status updates, the chat and its pages, and posted
 * messages. Each new message, whether posted by the app or given to sendFromDispatcher, is
 * appended to the chat and pushed as a "message" event to the socket.io room named by the chat's
 * hash, which clients enter by sending a "join" event. The public accessors let tests read stored
 * task statuses and signatures, received positions and chat contents.
 */
package stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the tracking server that the app talks to, which can't be had here. It keeps its
 * state in memory, seeded from tracker-seed.json: devices (identifier -> device id), their tasks,
 * one chat per device. REST under /api/v2/tracker/ (port 80), socket.io for the chat (port 9001)
 * and a position receiver (port 6055), all on the loopback address.
 */
public class TrackerServer {

    private static final String API = "/api/v2/tracker/";
    private static final int REST_PORT = 80;
    private static final int CHAT_PORT = 9001;
    private static final int POSITIONS_PORT = 6055;
    private static final Pattern TASK_STATUS = Pattern.compile(API + "tasks/([^/]+)/status");
    private static TrackerServer sInstance;

    private final Gson mGson = new Gson();
    private final Map<String, JsonObject> mDevices = new LinkedHashMap<>();
    private final List<String> mPositions = Collections.synchronizedList(new ArrayList<>());
    private JsonObject mDispatcher;
    private int mPerPage;
    private SocketIOServer mSocketServer;

    /** Starts the stand-in once per JVM; later calls give the running one. */
    public static synchronized TrackerServer start() throws IOException {
        if (sInstance == null) {
            TrackerServer server = new TrackerServer();
            server.reset();
            server.listen();
            sInstance = server;
        }
        return sInstance;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("tracker stand-in: REST :" + REST_PORT + API + ", socket.io :" + CHAT_PORT
                + ", positions :" + POSITIONS_PORT);
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        InputStream in = TrackerServer.class.getResourceAsStream("/tracker-seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject();
        mPerPage = seed.get("per_page").getAsInt();
        mDispatcher = seed.getAsJsonObject("dispatcher");
        mDevices.clear();
        for (JsonElement element : seed.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            JsonObject chat = device.getAsJsonObject("chat");
            if (chat != null) {
                JsonArray messages = new JsonArray();
                for (JsonElement m : chat.getAsJsonArray("messages")) {
                    boolean own = m.getAsJsonObject().get("from").getAsString().equals("device");
                    messages.add(message(device, own, m.getAsJsonObject().get("content").getAsString()));
                }
                chat.add("messages", messages);
            }
            mDevices.put(device.get("identifier").getAsString(), device);
        }
        mPositions.clear();
    }

    /** The stored status of a task of a device. */
    public synchronized String taskStatus(String identifier, String taskId) {
        JsonObject task = findTask(mDevices.get(identifier), taskId);
        return task == null ? null : task.get("status").getAsString();
    }

    /** The stored signature of a task, or null. */
    public synchronized String taskSignature(String identifier, String taskId) {
        JsonObject task = findTask(mDevices.get(identifier), taskId);
        return task == null || !task.has("signature") ? null : task.get("signature").getAsString();
    }

    /** Every position received, one line each. */
    public List<String> positions() {
        synchronized (mPositions) {
            return new ArrayList<>(mPositions);
        }
    }

    /** The chat's messages, oldest first, as their contents. */
    public synchronized List<String> messages(String identifier) {
        List<String> contents = new ArrayList<>();
        for (JsonElement m : mDevices.get(identifier).getAsJsonObject("chat").getAsJsonArray("messages")) {
            contents.add(m.getAsJsonObject().get("content").getAsString());
        }
        return contents;
    }

    /** Sends a dispatcher's message to a device's chat, as the dispatcher's web page would. */
    public void sendFromDispatcher(String identifier, String content) {
        addMessage(mDevices.get(identifier), false, content);
    }

    /** How many socket.io clients have joined a device's chat room. */
    public int chatClients(String identifier) {
        return mSocketServer.getRoomOperations(chatHash(identifier)).getClients().size();
    }

    /** Closes the socket.io connections in a device's chat room, as a server going away does. */
    public void dropChatConnections(String identifier) {
        mSocketServer.getRoomOperations(chatHash(identifier)).disconnect();
    }

    private synchronized String chatHash(String identifier) {
        return mDevices.get(identifier).getAsJsonObject("chat").get("hash").getAsString();
    }

    private void listen() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();

        Configuration config = new Configuration();
        config.setHostname(loopback.getHostAddress());
        config.setPort(CHAT_PORT);
        config.getSocketConfig().setReuseAddress(true);
        mSocketServer = new SocketIOServer(config);
        mSocketServer.addEventListener("join", String.class,
                (client, room, ack) -> client.joinRoom(room));
        mSocketServer.start();

        HttpServer rest = HttpServer.create(new InetSocketAddress(loopback, REST_PORT), 0);
        rest.createContext(API, this::handleRest);
        rest.start();

        HttpServer positions = HttpServer.create(new InetSocketAddress(loopback, POSITIONS_PORT), 0);
        positions.createContext("/", this::handlePosition);
        positions.start();
    }

    private void handlePosition(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String line = "position device=" + p.get("id") + " time=" + p.get("timestamp")
                + " lat=" + p.get("lat") + " lon=" + p.get("lon") + " battery=" + p.get("batt");
        mPositions.add(line);
        System.out.println(line);
        send(exchange, 200, new JsonObject());
    }

    private void handleRest(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            send(exchange, 500, error);
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> p = params(exchange);
        JsonObject device;
        synchronized (this) {
            device = mDevices.get(p.getOrDefault("imei", ""));
        }
        JsonObject answer = new JsonObject();

        if (path.equals(API + "login") && method.equals("POST")) {
            if (device == null) {
                answer.addProperty("message", "No device with this identifier");
                send(exchange, 401, answer);
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("device_id", device.get("device_id").getAsString());
            answer.addProperty("success", true);
            answer.add("data", data);
            send(exchange, 200, answer);
            return;
        }
        if (device == null) {
            answer.addProperty("status", 0);
            answer.addProperty("message", "No device with this identifier");
            send(exchange, 401, answer);
            return;
        }

        Matcher taskStatus = TASK_STATUS.matcher(path);
        if (path.equals(API + "tasks") && method.equals("GET")) {
            answer.addProperty("status", 1);
            synchronized (this) {
                answer.add("data", device.getAsJsonArray("tasks").deepCopy());
            }
            send(exchange, 200, answer);
        } else if (taskStatus.matches() && method.equals("POST")) {
            synchronized (this) {
                JsonObject task = findTask(device, taskStatus.group(1));
                if (task == null || p.get("status") == null) {
                    answer.addProperty("status", 0);
                    send(exchange, 404, answer);
                    return;
                }
                task.addProperty("status", p.get("status"));
                if (p.containsKey("signature")) {
                    task.addProperty("signature", p.get("signature"));
                }
            }
            answer.addProperty("status", 1);
            send(exchange, 200, answer);
        } else if (path.equals(API + "chat") && method.equals("GET")) {
            answer.addProperty("status", 1);
            synchronized (this) {
                JsonObject chat = device.getAsJsonObject("chat");
                if (chat != null) {
                    JsonObject data = new JsonObject();
                    data.addProperty("id", chat.get("id").getAsString());
                    data.addProperty("hash", chat.get("hash").getAsString());
                    data.add("messages", page(nextLink(exchange, p), chat, 1));
                    answer.add("data", data);
                }
            }
            send(exchange, 200, answer);
        } else if (path.equals(API + "chat/messages") && method.equals("GET")) {
            synchronized (this) {
                JsonObject chat = device.getAsJsonObject("chat");
                int number = Integer.parseInt(p.getOrDefault("page", "1"));
                if (chat == null || number < 1) {
                    answer.addProperty("status", 0);
                    send(exchange, 404, answer);
                    return;
                }
                JsonObject page = page(nextLink(exchange, p), chat, number);
                answer.addProperty("status", 1);
                answer.add("data", page.get("data"));
                answer.add("meta", page.get("meta"));
            }
            send(exchange, 200, answer);
        } else if (path.equals(API + "chat/messages") && method.equals("POST")) {
            JsonObject chat = device.getAsJsonObject("chat");
            if (chat == null || !chat.get("id").getAsString().equals(p.get("chat_id"))
                    || p.getOrDefault("message", "").isEmpty()) {
                answer.addProperty("status", 0);
                send(exchange, 422, answer);
                return;
            }
            addMessage(device, true, p.get("message"));
            answer.addProperty("status", 1);
            send(exchange, 200, answer);
        } else {
            answer.addProperty("message", "Not found");
            send(exchange, 404, answer);
        }
    }

    /**
     * Page 1 is the newest; each page lists its messages oldest to newest. "links" is an object
     * with "next" while older pages exist, and an empty array on the last page.
     */
    private JsonObject page(String nextLink, JsonObject chat, int number) {
        JsonArray all = chat.getAsJsonArray("messages");
        int total = all.size();
        int totalPages = Math.max(1, (total + mPerPage - 1) / mPerPage);
        int end = Math.max(0, total - (number - 1) * mPerPage);
        int start = Math.max(0, end - mPerPage);
        JsonArray data = new JsonArray();
        for (int i = start; i < end; i++) {
            data.add(all.get(i).deepCopy());
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", total);
        pagination.addProperty("count", data.size());
        pagination.addProperty("per_page", mPerPage);
        pagination.addProperty("current_page", number);
        pagination.addProperty("total_pages", totalPages);
        if (number < totalPages) {
            JsonObject links = new JsonObject();
            links.addProperty("next", nextLink + (number + 1));
            pagination.add("links", links);
        } else {
            pagination.add("links", new JsonArray());
        }
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.add("meta", meta);
        return page;
    }

    private static String nextLink(HttpExchange exchange, Map<String, String> p) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + API + "chat/messages?imei="
                + URLEncoder.encode(p.get("imei"), StandardCharsets.UTF_8) + "&page=";
    }

    private void addMessage(JsonObject device, boolean own, String content) {
        JsonObject message;
        String room;
        synchronized (this) {
            JsonObject chat = device.getAsJsonObject("chat");
            message = message(device, own, content);
            chat.getAsJsonArray("messages").add(message);
            room = chat.get("hash").getAsString();
        }
        Map<String, Object> event = new HashMap<>();
        event.put("message", mGson.fromJson(message, Map.class));
        mSocketServer.getRoomOperations(room).sendEvent("message", event);
    }

    private JsonObject message(JsonObject device, boolean own, String content) {
        JsonObject chattable = new JsonObject();
        if (own) {
            chattable.addProperty("id", device.get("device_id").getAsInt());
            chattable.addProperty("email", device.get("email").getAsString());
        } else {
            chattable = mDispatcher.deepCopy();
        }
        JsonObject message = new JsonObject();
        message.addProperty("chattable_id", chattable.get("id").getAsString());
        message.add("chattable", chattable);
        message.addProperty("content", content);
        return message;
    }

    private static JsonObject findTask(JsonObject device, String taskId) {
        if (device == null) {
            return null;
        }
        for (JsonElement task : device.getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().get("id").getAsString().equals(taskId)) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String source : new String[]{query, body}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
