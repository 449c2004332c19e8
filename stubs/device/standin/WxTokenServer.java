/*
 * Unlike WeChat, this server runs on the local machine and issues tokens that are computed from
 * the app id and code, not granted by WeChat.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WeChat's OAuth token server: a local HTTP server on 127.0.0.1 (a free port) serving
 * GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code. A code told to it by
 * addCode is exchanged once for a token (access_token, expires_in, refresh_token, openid, scope,
 * unionid, each derived by hashing the app id and code); a wrong app id or secret, another
 * grant_type, or an unknown or used code gets WeChat-style error JSON (errcode, errmsg), HTTP 200.
 */
public class WxTokenServer {

    public static final String PATH = "/sns/oauth2/access_token";

    private final String appId;
    private final String secret;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /** Starts serving at once; the token URL is tokenUrl(). */
    public WxTokenServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        // This serves plain HTTP on loopback, where WeChat's token endpoint is HTTPS on its own
        // host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String tokenUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** A code WeChat gave the app for one sign-in; it can be exchanged once. */
    public void addCode(String code) {
        codes.add(code);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String code = query.get("code");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!appId.equals(query.get("appid"))) {
            answer.put("errcode", 40013);
            answer.put("errmsg", "invalid appid");
        } else if (!secret.equals(query.get("secret"))) {
            answer.put("errcode", 40125);
            answer.put("errmsg", "invalid appsecret");
        } else if (!"authorization_code".equals(query.get("grant_type"))) {
            answer.put("errcode", 40002);
            answer.put("errmsg", "invalid grant_type");
        } else if (code == null || !codes.remove(code)) {
            answer.put("errcode", 40029);
            answer.put("errmsg", "invalid code");
        } else {
            answer.put("access_token", hash("access", code));
            answer.put("expires_in", 7200);
            answer.put("refresh_token", hash("refresh", code));
            answer.put("openid", hash("openid", code).substring(0, 28));
            answer.put("scope", "snsapi_userinfo");
            answer.put("unionid", hash("unionid", code).substring(0, 28));
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String hash(String kind, String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((kind + ":" + appId + ":" + code).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
