// Stand-in for the PC receiver program (not available): the TCP server that the phone's upload
// (service/SendMsgThread, ReceiveMsgThread) sends a folder's files to. Per file the phone writes a
// JSON header {"fileInfo":"<FileInfo JSON>","dataInfo":"<UploadDataInfo JSON or null>"} (no
// framing), waits for RECEIVE_HEAD_SUCCESS, writes fileInfo.fileSize raw bytes and waits for
// RECEIVE_FILE_SUCCESS; {"end":"SEND_FILE_END"} ends a batch and the connection stays open.
// Files go to <root>/<companyName>/<parentDirName or the file's folders>/<name>.<extension>.
// Start: java -cp <class path> standin.pc.PcReceiver [root folder [port]]
package standin.pc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PcReceiver {

    static final String RECEIVE_HEAD_SUCCESS = "RECEIVE_HEAD_SUCCESS";
    static final String RECEIVE_HEAD_FAILED = "RECEIVE_HEAD_FAILED";
    static final String RECEIVE_FILE_SUCCESS = "RECEIVE_FILE_SUCCESS";
    static final String RECEIVE_FILE_FAILED = "RECEIVE_FILE_FAILED";
    static final String SEND_FILE_END = "SEND_FILE_END";

    private final File root;
    private final Gson gson = new Gson();
    private final List<File> received = new ArrayList<>();
    private final List<Socket> connections = new ArrayList<>();
    private volatile ServerSocket serverSocket;

    public PcReceiver(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "pc-received").getAbsoluteFile();
        PcReceiver receiver = new PcReceiver(root);
        receiver.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("PC receiver at 127.0.0.1:" + receiver.getPort() + " -> " + root);
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "pc-receiver");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        List<Socket> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
            connections.clear();
        }
        for (Socket socket : open) {
            socket.close();
        }
    }

    /** The files written so far, in order. */
    public List<File> received() {
        synchronized (received) {
            return new ArrayList<>(received);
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
            synchronized (connections) {
                connections.add(socket);
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "pc-receiver-connection");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** Headers and files until the phone closes the connection. */
    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String text;
            while ((text = readJsonObject(in)) != null) {
                JsonObject fileInfo;
                JsonObject dataInfo;
                try {
                    JsonObject header = gson.fromJson(text, JsonObject.class);
                    if (header.has("end") && SEND_FILE_END.equals(header.get("end").getAsString())) {
                        System.out.println("PC receiver: batch end");
                        continue;
                    }
                    fileInfo = gson.fromJson(header.get("fileInfo").getAsString(), JsonObject.class);
                    // "null" when the phone set no UploadDataInfo
                    JsonElement data = header.has("dataInfo")
                            ? gson.fromJson(header.get("dataInfo").getAsString(), JsonElement.class) : null;
                    dataInfo = data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
                    if (fileInfo == null || longOf(fileInfo, "fileSize") < 0) {
                        throw new JsonParseException("no file size");
                    }
                } catch (RuntimeException e) {
                    System.err.println("PC receiver: bad header " + text + ": " + e);
                    reply(out, RECEIVE_HEAD_FAILED);
                    continue;
                }
                reply(out, RECEIVE_HEAD_SUCCESS);
                File target = target(fileInfo, dataInfo);
                long size = longOf(fileInfo, "fileSize");
                // the phone sends the body again after RECEIVE_FILE_FAILED
                while (!receiveFile(in, target, size)) {
                    reply(out, RECEIVE_FILE_FAILED);
                }
                synchronized (received) {
                    received.add(target);
                }
                System.out.println("PC receiver: " + target + " (" + size + " bytes)");
                reply(out, RECEIVE_FILE_SUCCESS);
            }
        } catch (IOException e) {
            System.err.println("PC receiver: " + e);
        } finally {
            synchronized (connections) {
                connections.remove(socket);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * The bytes of one JSON object: skips to the first '{' and counts braces outside strings.
     * Null when the stream ends first.
     */
    private static String readJsonObject(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        int b;
        while ((b = in.read()) != -1) {
            if (depth == 0 && b != '{') {
                continue;
            }
            bytes.write(b);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (b == '\\') {
                    escaped = true;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * Reads exactly size bytes into the file. False when the file could not be written (the bytes
     * are still read to the end).
     */
    private static boolean receiveFile(InputStream in, File target, long size) throws IOException {
        FileOutputStream file = null;
        try {
            target.getParentFile().mkdirs();
            file = new FileOutputStream(target);
        } catch (IOException e) {
            System.err.println("PC receiver: cannot write " + target + ": " + e);
        }
        byte[] buffer = new byte[8192];
        long left = size;
        while (left > 0) {
            int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (len == -1) {
                if (file != null) {
                    file.close();
                }
                throw new IOException("connection ended " + left + " bytes before the end of " + target);
            }
            left -= len;
            if (file != null) {
                try {
                    file.write(buffer, 0, len);
                } catch (IOException e) {
                    System.err.println("PC receiver: cannot write " + target + ": " + e);
                    file.close();
                    file = null;
                }
            }
        }
        if (file == null) {
            return false;
        }
        file.close();
        return true;
    }

    /**
     * root/companyName/parentDirName plus the file's folders below it (or all the file's folders
     * without a parentDirName)/name with the local file's extension.
     */
    private File target(JsonObject fileInfo, JsonObject dataInfo) {
        String companyName = dataInfo == null ? "" : stringOf(dataInfo, "companyName");
        String parentDirName = dataInfo == null ? "" : stringOf(dataInfo, "parentDirName");
        File dir = companyName.isEmpty() ? root : new File(root, safe(companyName));

        List<String> folders = new ArrayList<>();
        for (String folder : stringOf(fileInfo, "pathChinessAdress").split("/")) {
            if (!folder.isEmpty()) {
                folders.add(folder);
            }
        }
        if (!parentDirName.isEmpty()) {
            int at = folders.indexOf(parentDirName);
            folders = at < 0 ? new ArrayList<String>() : folders.subList(at + 1, folders.size());
            dir = new File(dir, safe(parentDirName));
        }
        for (String folder : folders) {
            dir = new File(dir, safe(folder));
        }

        String localPath = stringOf(fileInfo, "mobilePath");
        if (localPath.isEmpty()) {
            localPath = stringOf(fileInfo, "path");
        }
        String localName = localPath.substring(localPath.lastIndexOf('/') + 1);
        int dot = localName.lastIndexOf('.');
        String extension = dot > 0 ? localName.substring(dot) : "";
        String name = stringOf(fileInfo, "name");
        if (name.isEmpty()) {
            name = localName;
        } else if (!name.toLowerCase().endsWith(extension.toLowerCase())) {
            name = name + extension;
        }
        return new File(dir, safe(name));
    }

    /** One path element: no separators, reserved or control characters, not "." or "..". */
    private static String safe(String name) {
        String safe = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        safe = safe.replaceAll("[. ]+$", "");
        return safe.isEmpty() ? "_" : safe;
    }

    private static String stringOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long longOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static void reply(OutputStream out, String token) throws IOException {
        out.write(token.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
