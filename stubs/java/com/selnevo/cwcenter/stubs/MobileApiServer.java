/*
 * Stand-in for the site's mobile API, which can't be had here. It answers the one endpoint the app
 * calls, GET /api/mobile.php?resource=..., over HTTPS on a free port of localhost, from the data
 * file stubs/site.json and the state that the requests build up.
 */
package com.selnevo.cwcenter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileApiServer {
    private final JSONObject data;
    private final Map<String, String> mobileByToken = new HashMap<>();
    private final Map<String, Integer> checksByOrder = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer httpsServer;

    /** data: the site's app settings, unread messages, balances and orders, as in stubs/site.json. */
    public MobileApiServer(JSONObject data) {
        this.data = data;
    }

    public static JSONObject readData(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/localhost.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        httpsServer = HttpsServer.create(loopback, 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        httpsServer.createContext("/api/mobile.php", this::handle);
        httpsServer.start();
    }

    public void stop() {
        httpsServer.stop(0);
    }

    /** The site address the app takes in its "site" preference. */
    public String httpsSite() {
        return "localhost:" + httpsServer.getAddress().getPort();
    }

    /** The query strings received so far, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        requests.add(rawQuery);
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(query);
            }
        } catch (JSONException e) {
            answer = error("Bad site data: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> query) throws JSONException {
        String resource = query.getOrDefault("resource", "");
        String mobile = query.getOrDefault("mobile", "");
        switch (resource) {
            case "startinformation":
                return startInformation(query.getOrDefault("apptoken", ""));
            case "updateapptoken":
                String token = query.getOrDefault("token", "");
                if (mobile.isEmpty() || token.isEmpty()) {
                    return error("mobile and token are required");
                }
                mobileByToken.put(token, mobile);
                return new JSONObject().put("status", "ok");
            case "checkmobilepayment":
                return checkPayment(mobile, query.getOrDefault("ticketorderid", ""));
            default:
                return error("Unknown resource " + resource);
        }
    }

    private JSONObject startInformation(String appToken) throws JSONException {
        JSONObject answer = new JSONObject(data.getJSONObject("settings").toString());
        String mobile = mobileByToken.get(appToken);
        if (mobile != null) {
            answer.put("Mobile", mobile);
            answer.put("UnreadMessages", data.getJSONObject("unreadMessages").optInt(mobile) > 0 ? "1" : "0");
        }
        return answer;
    }

    private JSONObject checkPayment(String mobile, String orderId) throws JSONException {
        JSONArray orders = data.getJSONArray("orders");
        JSONObject order = null;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject candidate = orders.getJSONObject(i);
            if (candidate.getString("mobile").equals(mobile) && candidate.getString("ticketorderid").equals(orderId)) {
                order = candidate;
            }
        }
        if (order == null) {
            return error("No order " + orderId + " for " + mobile);
        }
        int checks = checksByOrder.merge(orderId, 1, Integer::sum);
        if (checks <= order.optInt("pendingChecks")) {
            return new JSONObject().put("UncertainStatus", 1);
        }
        if (order.has("title")) {
            return new JSONObject().put("Title", order.getString("title")).put("Message", order.getString("message"));
        }
        // A confirmed top-up is added to the balance at its supplier once, however often it is checked.
        String supplier = order.getString("supplier");
        JSONObject balances = data.getJSONObject("balances");
        if (!balances.has(mobile)) {
            balances.put(mobile, new JSONObject());
        }
        JSONObject balance = balances.getJSONObject(mobile);
        if (!order.optBoolean("credited")) {
            balance.put(supplier, balance.optInt(supplier) + order.getInt("amount"));
            order.put("credited", true);
        }
        return new JSONObject().put("Supplier", supplier)
                .put("Amount", String.valueOf(order.getInt("amount")))
                .put("NewTotal", String.valueOf(balance.getInt(supplier)));
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
