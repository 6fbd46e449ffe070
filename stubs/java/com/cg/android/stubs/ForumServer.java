// Stand-in for the community forum's API that community_source/CommunityManager calls: a small
// HTTP server on 127.0.0.1 answering GET .../api.php with
//  - api_m=api_init: a session (apiaccesstoken, apiclientid, apiversion, secret) as JSON;
//  - api_m=user.login (md5password, username): {"userid", "password"} for a known member with
//    that password's MD5, else {"response":{"errormessage":["badlogin"]}};
//  - api_m=Vb4_register.addmember (email, emailconfirm, password_md5, passwordconfirm_md5,
//    username): {"response":{"errormessage":["registration_complete"]}}, or ["usernametaken"].
// Signed calls carry api_sig, api_s, api_c and then the signed part of the query; the server
// checks api_sig as the code computes it: the MD5 (lower-case hex) of the signed part as sent,
// then the access token, the client id, that client's secret and the API key. A call with a
// wrong signature gets {"response":{"errormessage":["invalid_api_signature"]}}.
// Point the app at it with the system property CommunityManager.URL_PROPERTY set to url().
package com.cg.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ForumServer implements AutoCloseable {

    /** A registered member: e-mail and the MD5 of the password. */
    public static final class Member {
        public final String email;
        public final String passwordMd5;
        public final int userId;

        Member(String email, String passwordMd5, int userId) {
            this.email = email;
            this.passwordMd5 = passwordMd5;
            this.userId = userId;
        }
    }

    private final HttpServer server;
    private final String apiKey;
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    /** Starts a server on a free local port; apiKey is the key the app signs with. */
    public ForumServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::api);
        server.start();
    }

    /** The forum's base address, as the app's setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/forums/";
    }

    /** Registers a member as if signed up earlier. */
    public void addMember(String username, String email, String password) {
        members.put(username, new Member(email, md5(password), nextId.getAndIncrement()));
    }

    /** The member registered under this name, or null. */
    public Member member(String username) {
        return members.get(username);
    }

    private void api(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!exchange.getRequestURI().getPath().endsWith("/api.php") || query == null) {
            send(exchange, 404, "{}");
            return;
        }
        Map<String, String> params = parse(query);
        String method = params.get("api_m");
        if ("api_init".equals(method)) {
            String client = String.valueOf(nextId.getAndIncrement());
            String secret = "secret" + client;
            secrets.put(client, secret);
            send(exchange, 200, "{\"apiaccesstoken\":\"token" + client + "\",\"apiclientid\":\"" + client
                    + "\",\"apiversion\":7,\"secret\":\"" + secret + "\"}");
            return;
        }
        if (!signedCorrectly(query, params)) {
            send(exchange, 200, error("invalid_api_signature"));
            return;
        }
        if ("user.login".equals(method)) {
            Member member = members.get(params.getOrDefault("username", ""));
            if (member == null || !member.passwordMd5.equals(params.get("md5password"))) {
                send(exchange, 200, error("badlogin"));
            } else {
                send(exchange, 200, "{\"userid\":\"" + member.userId + "\",\"password\":\""
                        + member.passwordMd5 + "\"}");
            }
        } else if ("Vb4_register.addmember".equals(method)) {
            String username = params.getOrDefault("username", "");
            if (!"1".equals(params.get("agree")) || username.isEmpty()
                    || !params.getOrDefault("email", "").equals(params.get("emailconfirm"))
                    || !params.getOrDefault("password_md5", "").equals(params.get("passwordconfirm_md5"))) {
                send(exchange, 200, error("fieldmissing"));
            } else if (members.putIfAbsent(username, new Member(params.get("email"),
                    params.get("password_md5"), nextId.getAndIncrement())) != null) {
                send(exchange, 200, error("usernametaken"));
            } else {
                send(exchange, 200, error("registration_complete"));
            }
        } else {
            send(exchange, 200, error("invalid_method"));
        }
    }

    /** The query is "api_sig=..&api_s=..&api_c=..&" followed by the signed part. */
    private boolean signedCorrectly(String query, Map<String, String> params) {
        String prefix = "api_sig=" + params.get("api_sig") + "&api_s=" + params.get("api_s")
                + "&api_c=" + params.get("api_c") + "&";
        String secret = secrets.get(String.valueOf(params.get("api_c")));
        if (secret == null || !query.startsWith(prefix)) {
            return false;
        }
        String signed = query.substring(prefix.length());
        return md5(signed + params.get("api_s") + params.get("api_c") + secret + apiKey)
                .equals(params.get("api_sig"));
    }

    private static String error(String message) {
        return "{\"response\":{\"errormessage\":[\"" + message + "\"]}}";
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
