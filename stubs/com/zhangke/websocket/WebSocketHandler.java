// Stand-in for com.zhangke.websocket.WebSocketHandler (zhangke WebSocketLib, not served by any registry).
// Entry point that creates the WebSocketManager for a setting.
package com.zhangke.websocket;

import android.content.Context;

public class WebSocketHandler {

    private static WebSocketManager defaultManager;

    /** Creates the default manager for this setting, replacing (and closing) the previous one; call start() on it to connect. */
    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (defaultManager != null) {
            defaultManager.destroy();
        }
        defaultManager = new WebSocketManager(setting);
        return defaultManager;
    }

    /**
     * No-op in this stand-in: no network-change receiver is registered. A lost connection is
     * retried by the manager itself, setReconnectFrequency times.
     */
    public static void registerNetworkChangedReceiver(Context context) {
    }
}
