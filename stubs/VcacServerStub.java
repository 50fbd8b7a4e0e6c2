// Stand-in for the vCAC REST API server, which is not available here: a small in-memory
// server of JSON entities under /api/entities, enough for the README's example to run.
// Run in source-file mode on the project's classpath (see README.md):
//   java -cp "target/classes:$(cat target/classpath.txt)" stubs/VcacServerStub.java PORT

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VcacServerStub {
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Map<Long, JsonNode> entities = new LinkedHashMap<>();
    private static long nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/entities", exchange -> {
            try {
                handle(exchange, port);
            } catch (RuntimeException e) {
                send(exchange, 500, error(500, e.toString()));
            }
        });
        server.start();
        System.out.println("vCAC stand-in listening on http://127.0.0.1:" + port + "/api");
    }

    private static synchronized void handle(HttpExchange exchange, int port) throws IOException {
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            send(exchange, 401, error(401, "Authentication required"));
            return;
        }
        String method = exchange.getRequestMethod();
        String id = exchange.getRequestURI().getPath().replaceFirst("^/api/entities/?", "");
        Long key = id.matches("\\d+") ? Long.valueOf(id) : null;
        if (!id.isEmpty() && key == null) {
            send(exchange, 404, null);
        } else if (method.equals("POST") && key == null) {
            JsonNode entity = readEntity(exchange);
            if (entity != null) {
                long newId = nextId++;
                ((ObjectNode) entity).put("id", newId);
                entities.put(newId, entity);
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + "/api/entities/" + newId);
                send(exchange, 201, null);
            }
        } else if (method.equals("GET") && key == null) {
            send(exchange, 200, page(exchange.getRequestURI().getRawQuery()));
        } else if (key == null || !entities.containsKey(key)) {
            send(exchange, 404, null);
        } else if (method.equals("GET")) {
            send(exchange, 200, entities.get(key));
        } else if (method.equals("PUT")) {
            JsonNode entity = readEntity(exchange);
            if (entity != null) {
                ((ObjectNode) entity).put("id", key);
                entities.put(key, entity);
                send(exchange, 204, null);
            }
        } else if (method.equals("DELETE")) {
            entities.remove(key);
            send(exchange, 204, null);
        } else {
            send(exchange, 405, null);
        }
    }

    /** Reads a JSON object, or answers 400 and gives null. */
    private static JsonNode readEntity(HttpExchange exchange) throws IOException {
        try {
            JsonNode entity = mapper.readTree(exchange.getRequestBody());
            if (entity != null && entity.isObject()) {
                return entity;
            }
        } catch (IOException e) {
            // not JSON at all: answered below
        }
        send(exchange, 400, error(40001, "The request body is not a JSON object"));
        return null;
    }

    private static JsonNode page(String query) {
        int page = 1;
        int limit = 20;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue[0].equals("page")) {
                page = Integer.parseInt(nameValue[1]);
            } else if (nameValue[0].equals("limit")) {
                limit = Integer.parseInt(nameValue[1]);
            }
        }
        List<JsonNode> all = new ArrayList<>(entities.values());
        int from = Math.min((page - 1) * limit, all.size());
        ObjectNode result = mapper.createObjectNode();
        result.putArray("links");
        result.putArray("content").addAll(all.subList(from, Math.min(from + limit, all.size())));
        result.putObject("metadata").put("size", limit).put("totalElements", all.size())
                .put("totalPages", (all.size() + limit - 1) / limit).put("number", page).put("offset", from);
        return result;
    }

    private static JsonNode error(int code, String message) {
        ObjectNode body = mapper.createObjectNode();
        body.putArray("errors").addObject().put("code", code).put("message", message);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : mapper.writeValueAsBytes(body);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
