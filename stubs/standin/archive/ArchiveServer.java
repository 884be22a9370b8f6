// Stand-in for the app's archive backend (the real server is not available): a small HTTP/1.1
// server on 127.0.0.1 with its data in memory (Store). Endpoints are routed by exact path and
// answer {"success","json","resultObj"}; other paths serve stored files (published app versions).
// The same port serves the websocket /archive/socketLoginServer?userId=&deviceId= that tells a
// device when its account has logged in on another device.
// Start: java -cp <class path> standin.archive.ArchiveServer [port [apk versionCode versionName [note]]]
package standin.archive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ArchiveServer {

    public static final String KICK_MESSAGE = "您的账号已在其它设备登录，本设备已被强制退出";
    static final String SOCKET_PATH = "/archive/socketLoginServer";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /** Writes the answers; keeps "resultObj": null. */
    private final Gson answerGson = new GsonBuilder().serializeNulls().create();
    private final Store store = new Store();
    private final Map<String, Api> routes = new ConcurrentHashMap<>();
    /** Open websockets by userId + "/" + deviceId. */
    private final Map<String, WebSocketConnection> sockets = new HashMap<>();
    private volatile ServerSocket serverSocket;

    public ArchiveServer() {
        UserApi.addRoutes(this);
        VersionApi.addRoutes(this);
        FileApi.addRoutes(this);
        PayApi.addRoutes(this);
        TaskApi.addRoutes(this);
    }

    public static void main(String[] args) throws Exception {
        ArchiveServer server = new ArchiveServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        if (args.length >= 4) {
            server.publishVersion(Integer.parseInt(args[2]), args[3], args.length > 4 ? args[4] : "",
                    Files.readAllBytes(Paths.get(args[1])));
        }
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** Serves the path (e.g. "/archive/user/checkPhone.do") with the endpoint. */
    public void route(String path, Api api) {
        routes.put(path, api);
    }

    public Store store() {
        return store;
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "archive-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        List<WebSocketConnection> open;
        synchronized (sockets) {
            open = new ArrayList<>(sockets.values());
            sockets.clear();
        }
        for (WebSocketConnection connection : open) {
            connection.close();
        }
    }

    public Store.AppVersion publishVersion(int versionCode, String versionName, String note, byte[] apk) {
        return store.publishVersion(versionCode, versionName, note, apk);
    }

    /** The SMS code last sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Sends the text to the user's open websockets of these devices. */
    void sendToDevices(String userId, Set<String> deviceIds, String text) {
        List<WebSocketConnection> targets = new ArrayList<>();
        synchronized (sockets) {
            for (String deviceId : deviceIds) {
                WebSocketConnection connection = sockets.get(userId + "/" + deviceId);
                if (connection != null) {
                    targets.add(connection);
                }
            }
        }
        for (WebSocketConnection connection : targets) {
            try {
                connection.sendText(text);
            } catch (IOException e) {
                connection.close();
            }
        }
    }

    private void accept() {
        while (true) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;     // stopped
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "archive-connection");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** One request per connection (answers say Connection: close), or a websocket. */
    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // A request body is read only when Content-Length gives its size, so a body sent with
            // chunked transfer encoding is left unread, unlike an HTTP/1.1 server, which must
            // accept chunked request bodies.
            Request request = Request.read(in);
            if (request == null) {
                return;
            }
            if (request.path.equals(SOCKET_PATH) && request.header("Upgrade").equalsIgnoreCase("websocket")) {
                openWebSocket(request, socket, in, out);
            } else {
                answer(request, out);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("archive server: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void answer(Request request, OutputStream out) throws IOException {
        Api api = routes.get(request.path);
        if (api != null) {
            JsonObject answer;
            int status = 200;
            try {
                answer = api.handle(request);
            } catch (Api.Refusal e) {
                answer = Api.fail(e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = Api.fail("服务器错误");
            }
            send(out, status, JSON_TYPE, answerGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = store.storedFile(request.path);
        if (file != null) {
            send(out, 200, "application/octet-stream", file);
        } else {
            send(out, 404, JSON_TYPE, answerGson.toJson(Api.fail("没有这个地址")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void openWebSocket(Request request, Socket socket, InputStream in, OutputStream out) throws IOException {
        String key = request.header("Sec-WebSocket-Key");
        String userId = request.param("userId");
        if (key.isEmpty() || userId.isEmpty()) {
            send(out, 400, JSON_TYPE, answerGson.toJson(Api.fail("缺少参数")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        WebSocketConnection connection = new WebSocketConnection(userId, request.param("deviceId"), socket, in, out);
        String socketKey = connection.userId + "/" + connection.deviceId;
        WebSocketConnection earlier;
        synchronized (sockets) {
            earlier = sockets.put(socketKey, connection);
        }
        if (earlier != null) {
            earlier.close();    // one connection per user and device: the newer one stays
        }
        try {
            connection.readLoop();
        } catch (IOException e) {
            // the client went away or the server stopped
        } finally {
            synchronized (sockets) {
                sockets.remove(socketKey, connection);
            }
        }
    }

    private static void send(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 400 ? "Bad Request" : "Internal Server Error";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + contentType + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
