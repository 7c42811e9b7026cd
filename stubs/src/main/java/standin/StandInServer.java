package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server: answers on this machine (127.0.0.1) the fusion, official and Eyou server paths that
 * the SDK calls, computed from the requests it receives. It is no copy of the real servers. Each layer's
 * paths and state (accounts, orders) live in their own routes class; a route receives the form or query
 * fields of the request and returns a String or byte[] (sent as is, byte[] honouring a Range header), a
 * {@link Reply} (status and body), or any other object, sent as JSON.
 */
public class StandInServer {

    /** One path's handler. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** The request a route sees: path, form and query fields, and headers (names in lower case). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String path, Map<String, String> params, Map<String, String> headers) {
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply with its own status code. */
    public static final class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    public final FusionRoutes fusion;
    public final FusionUpdateRoutes fusionUpdate;
    public final OfficialRoutes official;
    public final EyouRoutes eyou;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        fusion = new FusionRoutes(this);
        fusionUpdate = new FusionUpdateRoutes(this);
        official = new OfficialRoutes(this);
        eyou = new EyouRoutes(this);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the port given (0: any free port). */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            Route route = routes.get(path);
            Object result = route == null ? new Reply(404, "no route " + path)
                    : route.handle(new Request(path, params, headers));
            int status = 200;
            if (result instanceof Reply) {
                status = ((Reply) result).status;
                result = ((Reply) result).body;
            }
            byte[] body;
            if (result instanceof byte[]) {
                body = (byte[]) result;
                String range = headers.get("range");
                if (range != null && range.startsWith("bytes=")) {
                    int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                    exchange.getResponseHeaders().add("Content-Range",
                            "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    body = java.util.Arrays.copyOfRange(body, Math.min(from, body.length), body.length);
                    status = 206;
                }
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            } else {
                String text = result instanceof String ? (String) result : GSON.toJson(result);
                body = text.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
