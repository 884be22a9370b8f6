// Stand-in for com.zhangke.websocket.WebSocketManager (zhangke WebSocketLib, not served by any registry).
// A working client on Java-WebSocket: start() connects to the set URL, listener callbacks run on the
// main thread, and after a disconnect or a failed connect it tries again up to setReconnectFrequency
// times (RECONNECT_DELAY apart); a successful connect resets that count.
package com.zhangke.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WebSocketManager {

    private static final String TAG = "WebSocketManager";
    private static final long RECONNECT_DELAY = 5000;

    private final WebSocketSetting setting;
    private final List<SocketListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private boolean started;
    private boolean destroyed;
    private int reconnectCount;
    private Client client;

    WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    public void addListener(SocketListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** Closes the connection for good: no more reconnects (a new init replaces this manager). */
    synchronized void destroy() {
        destroyed = true;
        if (client != null) {
            client.close();
        }
        scheduler.shutdownNow();
    }

    private synchronized void connect() {
        if (destroyed) {
            return;
        }
        URI uri;
        try {
            uri = new URI(setting.getConnectUrl());
        } catch (URISyntaxException | NullPointerException e) {
            Log.e(TAG, "bad connect url " + setting.getConnectUrl());
            deliverConnectFailed(e);
            return;
        }
        client = new Client(uri);
        client.setConnectionLostTimeout(setting.getConnectionLostTimeout());
        client.connect();
    }

    private synchronized void scheduleReconnect() {
        if (destroyed || reconnectCount >= setting.getReconnectFrequency()) {
            Log.d(TAG, "no reconnect left");
            return;
        }
        reconnectCount++;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
    }

    private synchronized void resetReconnectCount() {
        reconnectCount = 0;
    }

    /** Runs the event for every listener on the main thread. */
    private void dispatch(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SocketListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (SocketListener listener : copy) {
                    event.deliver(listener);
                }
            }
        });
    }

    private void deliverConnectFailed(final Throwable e) {
        dispatch(new Event() {
            @Override
            public void deliver(SocketListener listener) {
                listener.onConnectFailed(e);
            }
        });
    }

    private interface Event {
        void deliver(SocketListener listener);
    }

    private class Client extends WebSocketClient {

        private boolean opened;
        private Exception lastError;

        Client(URI uri) {
            super(uri, new Draft_6455(), new HashMap<String, String>(), setting.getConnectTimeout());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            resetReconnectCount();
            dispatch(new Event() {
                @Override
                public void deliver(SocketListener listener) {
                    listener.onConnected();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            dispatch(new Event() {
                @Override
                public void deliver(SocketListener listener) {
                    listener.onMessage(message, null);
                }
            });
        }

        @Override
        public void onMessage(final ByteBuffer bytes) {
            dispatch(new Event() {
                @Override
                public void deliver(SocketListener listener) {
                    listener.onMessage(bytes, null);
                }
            });
        }

        @Override
        public void onWebsocketPing(WebSocket conn, final Framedata f) {
            super.onWebsocketPing(conn, f);
            dispatch(new Event() {
                @Override
                public void deliver(SocketListener listener) {
                    listener.onPing(f);
                }
            });
        }

        @Override
        public void onWebsocketPong(WebSocket conn, final Framedata f) {
            super.onWebsocketPong(conn, f);
            dispatch(new Event() {
                @Override
                public void deliver(SocketListener listener) {
                    listener.onPong(f);
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.d(TAG, "onClose code=" + code + " reason=" + reason);
            if (opened) {
                dispatch(new Event() {
                    @Override
                    public void deliver(SocketListener listener) {
                        listener.onDisconnect();
                    }
                });
            } else {
                deliverConnectFailed(lastError != null ? lastError : new IOException(reason));
            }
            scheduleReconnect();
        }

        @Override
        public void onError(Exception ex) {
            Log.d(TAG, "onError " + ex);
            lastError = ex;
        }
    }
}
