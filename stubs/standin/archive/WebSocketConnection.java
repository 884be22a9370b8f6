// Stand-in for the app's archive backend (the real server is not available): the server side of
// one websocket (RFC 6455) on /archive/socketLoginServer. It reads the client's masked frames,
// answers ping with pong and close with close, and sends unmasked text frames.
package standin.archive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class WebSocketConnection {

    private static final int TEXT = 0x1;
    private static final int CLOSE = 0x8;
    private static final int PING = 0x9;
    private static final int PONG = 0xA;

    final String userId;
    final String deviceId;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    WebSocketConnection(String userId, String deviceId, Socket socket, InputStream in, OutputStream out) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.socket = socket;
        this.in = new DataInputStream(in);
        this.out = out;
    }

    void sendText(String text) throws IOException {
        send(TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads frames until the client closes or the connection breaks. */
    void readLoop() throws IOException {
        while (true) {
            int first = in.readUnsignedByte();
            int second = in.readUnsignedByte();
            int opcode = first & 0x0F;
            long length = second & 0x7F;
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = new byte[4];
            if ((second & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == PING) {
                send(PONG, payload);
            } else if (opcode == CLOSE) {
                // echo the status code (the first two bytes) and end the connection
                byte[] status = new byte[Math.min(2, payload.length)];
                System.arraycopy(payload, 0, status, 0, status.length);
                send(CLOSE, status);
                return;
            }
            // text, binary and pong frames carry nothing this server acts on
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One unmasked final frame. */
    private synchronized void send(int opcode, byte[] payload) throws IOException {
        byte[] head;
        if (payload.length < 126) {
            head = new byte[]{(byte) (0x80 | opcode), (byte) payload.length};
        } else if (payload.length < 65536) {
            head = new byte[]{(byte) (0x80 | opcode), 126, (byte) (payload.length >> 8), (byte) payload.length};
        } else {
            head = new byte[10];
            head[0] = (byte) (0x80 | opcode);
            head[1] = 127;
            for (int i = 0; i < 8; i++) {
                head[9 - i] = (byte) ((long) payload.length >> (8 * i));
            }
        }
        out.write(head);
        out.write(payload);
        out.flush();
    }
}
