package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's web API, which can't be had: a small working replacement on the JDK's
 * HttpServer, on a free port of 127.0.0.1, serving under /rest/ the paths that the app's rest_*
 * string resources name. Each area's handler registers its routes in the constructor; state is
 * kept in memory in the Store. Replies are 200 with a top-level "code" ("11" on success) and "msg".
 */
public class ApiServer {

    /** The app's string resources: the rest_* paths and the app's key and id. */
    public static final String STRINGS = "src/main/res/values/strings.xml";

    public final Map<String, String> strings = readStrings(STRINGS);
    public final Store store = new Store();
    /** Routes by path; a route whose path starts a request's path also serves it (path + id). */
    private final Map<String, Route> routes = new TreeMap<>();
    private final HttpServer http;

    /** One route of the web API: the reply to a request. */
    public interface Route {
        JsonObject handle(Request request) throws Exception;
    }

    public ApiServer() throws IOException {
        // One line per area: each handler registers its routes.
        new StartupHandler(this);
        new JobsHandler(this);
        new EventsHandler(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/rest/", this::serve);
        http.start();
    }

    /** The base URL that the app's rest_* paths are appended to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves the path of the app's string resource restName (e.g. "rest_heartBeat"). */
    public void route(String restName, Route route) {
        String path = strings.get(restName);
        if (path == null) {
            throw new IllegalArgumentException("no string resource " + restName + " in " + STRINGS);
        }
        routes.put(path, route);
    }

    /** Whether the request names this app by its appKey and appId (R.string.app_key, app_id). */
    public boolean fromApp(Request request) {
        return strings.get("app_key").equals(request.param("appKey")) && strings.get("app_id").equals(request.param("appId"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/rest/".length());
        String match = null;
        for (String routePath : routes.keySet()) {
            if (path.startsWith(routePath) && (match == null || routePath.length() > match.length())) {
                match = routePath;
            }
        }
        int status = 200;
        String body;
        try {
            if (match == null) {
                status = 404;
                body = "no route for " + path;
            } else {
                String text = new String(Store.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                JsonObject json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                Request request = new Request(exchange.getRequestMethod(), path, path.substring(match.length()),
                        exchange.getRequestHeaders(), json);
                body = routes.get(match).handle(request).toString();
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
            e.printStackTrace();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> readStrings(String file) {
        Map<String, String> strings = new HashMap<>();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
                    .getElementsByTagName("string");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                strings.put(element.getAttribute("name"), element.getTextContent());
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + file, e);
        }
        return strings;
    }
}
