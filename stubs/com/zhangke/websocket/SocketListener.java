// Stand-in for com.zhangke.websocket.SocketListener (zhangke WebSocketLib, not served by any registry).
// Callbacks of WebSocketManager, all delivered on the Android main thread.
package com.zhangke.websocket;

import com.zhangke.websocket.response.ErrorResponse;

import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

public interface SocketListener {

    void onConnected();

    void onConnectFailed(Throwable e);

    void onDisconnect();

    /** A text message; data is always null in this stand-in. */
    <T> void onMessage(String message, T data);

    /** A binary message; data is always null in this stand-in. */
    <T> void onMessage(ByteBuffer bytes, T data);

    void onPing(Framedata framedata);

    void onPong(Framedata framedata);

    void onSendDataError(ErrorResponse errorResponse);
}
