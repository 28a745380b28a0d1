/*
 * Runs an HTTP server on a free loopback port and answers every request from its public fields,
 * which callers set up beforehand and read afterwards to see what clients did. One handler takes
 * each request under the object's lock and logs it first. A status queued by fail for that exact
 * path comes next. Push and call endpoints need a signed-in session cookie, or they give 401. The
 * release endpoint describes a file newer than the versionCode asked for, or gives 204. Any
 * exception in handling becomes a bodiless 400. Call start before the app makes requests, since it
 * also sets AppConfig.apiBase to this server.
 */
package org.dorrezo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;

/**
 * Stand-in for the app's server (which cannot be had here): an in-memory HTTP server on 127.0.0.1
 * for runs and tests. It keeps what it is told (sessions, push registrations, call states, rejects,
 * which rings reached the phone, the current release and its file) and answers from that.
 * {@link #start()} also points {@code AppConfig.apiBase} at it.
 */
public final class AppServer {
    public final HttpServer http;
    public final String base;
    /** Session cookie values ("dorrezo_session") that are signed in. */
    public final Set<String> sessions = new HashSet<>();
    /** Registered push addresses, in order. */
    public final Set<String> tokens = new LinkedHashSet<>();
    /** Addresses that registrations said they replace, in order. */
    public final List<String> replaced = new ArrayList<>();
    public int unregisters;
    public boolean pushEnabled = true;
    /** Call id to its status (ringing, queued, answered, ended, missed, declined, cancelled). */
    public final Map<String, String> calls = new LinkedHashMap<>();
    /** Calls whose ring push reached the phone (it asked for their state via=fcm). */
    public final Set<String> reached = new HashSet<>();
    public final List<String> rejects = new ArrayList<>();
    /** Every request as "METHOD path?query". */
    public final List<String> requests = new ArrayList<>();
    private final Map<String, ArrayDeque<Integer>> failures = new HashMap<>();
    private int releaseCode;
    private String releaseName;
    private byte[] releaseFile;

    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server and points the app at it. */
    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        System.setProperty("dorrezo.apiBase", server.base);
        AppConfig.apiBase = server.base;
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The next requests to path answer with these statuses, one each. */
    public synchronized void fail(String path, Integer... statuses) {
        failures.computeIfAbsent(path, p -> new ArrayDeque<>()).addAll(List.of(statuses));
    }

    public synchronized void release(int versionCode, String versionName, byte[] file) {
        releaseCode = versionCode;
        releaseName = versionName;
        releaseFile = file;
    }

    /** Rings pushed that never reached the phone; confirmed once one of them is over. */
    public synchronized JSONObject reach() throws JSONException {
        int missed = 0;
        boolean confirmed = false;
        for (Map.Entry<String, String> call : calls.entrySet()) {
            if (!reached.contains(call.getKey())) {
                missed++;
                confirmed |= !call.getValue().equals("ringing") && !call.getValue().equals("queued");
            }
        }
        return new JSONObject().put("missed", missed).put("confirmed", confirmed);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        byte[] in = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] out = null;
        try {
            synchronized (this) {
                requests.add(method + " " + path + (query == null ? "" : "?" + query));
                ArrayDeque<Integer> failure = failures.get(path);
                if (failure != null && !failure.isEmpty()) {
                    status = failure.poll();
                } else if (path.startsWith("/api/push/") || path.startsWith("/api/calls/")) {
                    if (!signedIn(cookie)) {
                        status = 401;
                    } else {
                        JSONObject reply = api(method, path, query, in.length == 0 ? null : new JSONObject(new String(in, "UTF-8")));
                        if (reply == null) status = 404;
                        else out = reply.toString().getBytes("UTF-8");
                    }
                } else if (path.equals("/api/app/release") && releaseFile != null
                        && releaseCode > Integer.parseInt(param(query, "versionCode", "0"))) {
                    out = new JSONObject().put("versionCode", releaseCode).put("versionName", releaseName)
                            .put("size", releaseFile.length).put("checksum", sha256(releaseFile))
                            .put("path", "/downloads/app-" + releaseCode + ".apk").toString().getBytes("UTF-8");
                } else if (path.equals("/api/app/release")) {
                    status = 204;
                } else if (path.equals("/downloads/app-" + releaseCode + ".apk") && releaseFile != null) {
                    out = releaseFile;
                } else {
                    status = 404;
                }
            }
        } catch (Exception e) {
            status = 400;
            out = null;
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/downloads/") ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        }
        exchange.close();
    }

    private boolean signedIn(String cookie) {
        if (cookie == null) return false;
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("dorrezo_session") && sessions.contains(pair[1])) return true;
        }
        return false;
    }

    /** The push and call endpoints; null for an unknown call or path. */
    private JSONObject api(String method, String path, String query, JSONObject body) throws Exception {
        if (method.equals("POST") && path.equals("/api/push/register")) {
            String token = body == null ? "" : body.optString("token");
            if (token.isEmpty()) throw new IllegalArgumentException("no token");
            if (body.has("replaces")) replaced.add(body.getString("replaces"));
            tokens.remove(body.optString("replaces"));
            tokens.add(token);
            return new JSONObject().put("pushEnabled", pushEnabled).put("rings", reach());
        }
        if (method.equals("POST") && path.equals("/api/push/unregister")) {
            tokens.clear();
            unregisters++;
            return new JSONObject();
        }
        if (method.equals("GET") && path.equals("/api/push/reach")) {
            return new JSONObject().put("rings", reach());
        }
        String[] parts = path.split("/");
        if (parts.length != 5) return null;
        String id = URLDecoder.decode(parts[3].replace("+", "%2B"), "UTF-8");
        String callStatus = calls.get(id);
        if (callStatus == null) return null;
        if (method.equals("GET") && parts[4].equals("state")) {
            if (param(query, "via", "").equals("fcm")) reached.add(id);
        } else if (method.equals("POST") && parts[4].equals("reject")) {
            rejects.add(id);
            callStatus = "declined";
            calls.put(id, callStatus);
        } else {
            return null;
        }
        return new JSONObject().put("call", new JSONObject().put("id", id).put("status", callStatus));
    }

    private static String param(String query, String name, String fallback) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
            }
        }
        return fallback;
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
