// Stand-in for com.zhangke.websocket.WebSocketSetting (zhangke WebSocketLib, not served by any registry).
// Holds the connection settings read by WebSocketManager.
package com.zhangke.websocket;

public class WebSocketSetting {

    private String connectUrl;
    /** Connect timeout in milliseconds, 0 means the socket's default. */
    private int connectTimeout;
    /** Seconds without a pong before the connection counts as lost, 0 turns the check off. */
    private int connectionLostTimeout = 60;
    /** How many reconnect attempts follow a disconnect or a failed connect. */
    private int reconnectFrequency;
    private boolean reconnectWithNetworkChanged;

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
    }

    public void setReconnectFrequency(int reconnectFrequency) {
        this.reconnectFrequency = reconnectFrequency;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
        this.reconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }

    String getConnectUrl() {
        return connectUrl;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getConnectionLostTimeout() {
        return connectionLostTimeout;
    }

    int getReconnectFrequency() {
        return reconnectFrequency;
    }
}
