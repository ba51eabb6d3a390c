// Stand-in for the clock-in cloud (yunzhijia): an HTTP server on localhost that issues access tokens for one enterprise
// and pages the clock-ins it has been given by eid, work-date range, page number (start, from 1) and page size (limit).
package kd.bos.yzj.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class YzjCloudServer implements AutoCloseable {
    private final String eid;
    private final String secret;
    private final HttpServer server;
    private final List<Map<String, Object>> clockIns = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public YzjCloudServer(String eid, String secret) throws IOException {
        this.eid = eid;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/gateway/oauth2/token/getAccessToken", exchange -> answer(exchange, token(JSON.parseObject(body(exchange)))));
        server.createContext("/gateway/attendance-data/v1/clockIn/list", exchange -> answer(exchange, page(exchange)));
        server.start();
    }

    /** The address to give the task as its url. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** A clock-in of this enterprise: clockId, day (yyyy-MM-dd), openId, time (epoch ms), clockInSource, position, ... */
    public void give(Map<String, Object> clockIn) {
        clockIns.add(clockIn);
    }

    private Map<String, Object> token(JSONObject request) {
        Map<String, Object> answer = new HashMap<>();
        if (!eid.equals(request.getString("eid")) || !secret.equals(request.getString("secret"))) {
            answer.put("errorCode", 10000403);
            answer.put("description", "eid or secret is wrong");
            return answer;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer.put("errorCode", 0);
        answer.put("data", Map.of("accessToken", token));
        return answer;
    }

    private Map<String, Object> page(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = params(body(exchange));
        Map<String, Object> answer = new HashMap<>();
        if (!tokens.contains(query.get("accessToken"))) {
            answer.put("errorCode", 10000401);
            answer.put("error", "accessToken expired");
            return answer;
        }
        String from = form.get("workDateFrom");
        String to = form.get("workDateTo");
        List<Map<String, Object>> found = clockIns.stream().filter(c -> eid.equals(form.get("eid"))
                && from.compareTo((String) c.get("day")) <= 0 && to.compareTo((String) c.get("day")) >= 0).collect(Collectors.toList());
        int limit = Integer.parseInt(form.get("limit"));
        int first = Math.min(found.size(), (Integer.parseInt(form.get("start")) - 1) * limit);
        answer.put("errorCode", 200);
        answer.put("data", found.subList(first, Math.min(found.size(), first + limit)));
        return answer;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
