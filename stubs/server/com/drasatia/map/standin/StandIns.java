// Starts the stand-ins of the servers the app talks to, on 127.0.0.1, and points the app at them
// through the system properties that Constants reads ("map.server", "map.auth"). One port serves
// the backend's REST paths (BackendStandIn), the sign-in server's paths (AuthStandIn) and the chat
// socket (ChatStandIn), all answering from stubs/server/data.json.
package com.drasatia.map.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public final class StandIns {
    static final ObjectMapper JSON = new ObjectMapper();
    private static SocketIOServer server;

    private StandIns() {
    }

    /**
     * Starts the stand-ins once per process and returns their address.
     */
    public static synchronized String start() throws IOException {
        if (System.getProperty("map.server") != null) {
            return System.getProperty("map.server");
        }
        JsonNode data = JSON.readTree(Files.readAllBytes(Paths.get("stubs/server/data.json")));
        final AuthStandIn auth = new AuthStandIn(data);
        final BackendStandIn backend = new BackendStandIn(data, auth);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAllowCustomRequests(true);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addBefore(AUTHORIZE_HANDLER, "standins", new HttpHandler(auth, backend));
            }
        });
        ChatStandIn.attach(server);
        server.start();
        String address = "http://127.0.0.1:" + port;
        System.setProperty("map.server", address);
        System.setProperty("map.auth", address);
        return address;
    }

    /** One HTTP answer. */
    static final class Answer {
        final int status;
        final String contentType;
        final String body;
        final String location;

        Answer(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Answer json(Object body) {
            return new Answer(200, "application/json", body.toString(), null);
        }
    }

    /** A request that can't be answered: its status and reason. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    /** The request's parameters: its query and, for a form post, its body. */
    static Map<String, String> parameters(FullHttpRequest request) {
        Map<String, String> parameters = new HashMap<>();
        String body = request.content().toString(StandardCharsets.UTF_8);
        // Unlike a usual server, this decodes the body as form fields whatever the method or
        // content type, keeps only the first of repeated values, and lets a body value replace a
        // query value of the same name.
        for (String part : new String[]{request.uri(), "?" + body}) {
            for (Map.Entry<String, List<String>> entry : new QueryStringDecoder(part).parameters().entrySet()) {
                parameters.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return parameters;
    }

    /** Hands the stand-ins' paths to them and everything else on to the socket. */
    private static final class HttpHandler extends ChannelInboundHandlerAdapter {
        private final AuthStandIn auth;
        private final BackendStandIn backend;

        HttpHandler(AuthStandIn auth, BackendStandIn backend) {
            this.auth = auth;
            this.backend = backend;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            String path = new QueryStringDecoder(request.uri()).path();
            if (!path.startsWith("/auth/") && !path.startsWith("/tool_")) {
                ctx.fireChannelRead(msg);
                return;
            }
            Answer answer;
            try {
                Map<String, String> parameters = parameters(request);
                String authorization = request.headers().get(HttpHeaderNames.AUTHORIZATION);
                String method = request.method().name();
                answer = path.startsWith("/auth/") ? auth.answer(method, path, parameters, authorization)
                        : backend.answer(path, parameters, authorization);
            } catch (Failure failure) {
                answer = new Answer(failure.status, "application/json",
                        JSON.createObjectNode().put("error", failure.getMessage()).toString(), null);
            }
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            request.release();
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(answer.status), Unpooled.copiedBuffer(answer.body, StandardCharsets.UTF_8));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, answer.contentType + "; charset=utf-8");
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            if (answer.location != null) {
                response.headers().set(HttpHeaderNames.LOCATION, answer.location);
            }
            if (keepAlive) {
                response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }
}
