// Stand-in for com.zhangke.websocket.response.ErrorResponse (zhangke WebSocketLib, not served by any
// registry). The app only names the type; this stand-in never sends data, so it is never created.
package com.zhangke.websocket.response;

public class ErrorResponse {
}
