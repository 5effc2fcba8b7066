// Stand-in for the chat socket of the backend: "change_username" ties a socket to an email,
// "new_mesage" goes on to the socket of its "receive" as {email, message}, and "stop_share" goes on
// to the socket of its "emailTopShare".
package com.drasatia.map.standin;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ChatStandIn {
    private ChatStandIn() {
    }

    @SuppressWarnings("rawtypes")
    static void attach(SocketIOServer server) {
        final Map<String, SocketIOClient> sockets = new ConcurrentHashMap<>();
        server.addEventListener("change_username", Map.class, (client, data, ack) ->
                sockets.put(String.valueOf(data.get("email")).toLowerCase(), client));
        server.addEventListener("new_mesage", Map.class, (client, data, ack) ->
                relay(sockets, data.get("receive"), "new_mesage", data.get("email"), data.get("message")));
        server.addEventListener("stop_share", Map.class, (client, data, ack) ->
                relay(sockets, data.get("emailTopShare"), "stop_share", data.get("email"), null));
        server.addDisconnectListener(client -> sockets.values().remove(client));
    }

    private static void relay(Map<String, SocketIOClient> sockets, Object to, String event, Object from, Object message) {
        SocketIOClient target = sockets.get(String.valueOf(to).toLowerCase());
        if (target == null) {
            return;
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("email", from);
        if (message != null) {
            payload.put("message", message);
        }
        target.sendEvent(event, payload);
    }
}
