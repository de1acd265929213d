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
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement of the app's web API, which can't be had: a small working server on the JDK's
 * HttpServer, on a free port of 127.0.0.1, serving under /rest/ the paths that the app's rest_*
 * string resources name. Each area's handler registers its routes in the constructor; state is
 * kept in memory in the Store. Replies are 200 with a top-level "code" ("11" on success) and "msg".
 */
public class ApiServer {

    /** The app's string resources: the rest_* paths and the app's key and id. */
    public static final String STRINGS = "src/main/res/values/strings.xml";

    public final Map<String, String> strings = readStrings(STRINGS);
    public final Store store = new Store();
    /** The keyword-suggestion socket, beside the HTTP routes. */
    public final SuggestionSocket suggestions;
    /** The jobs routes, whose facet groups the start-up and account routes hand out too. */
    final JobsHandler jobs;
    /** Routes by path; a route whose path starts a request's path also serves it (path + id). */
    private final Map<String, Route> routes = new TreeMap<>();
    private final HttpServer http;

    /**
     * One route of the web API: the reply to a request, a JsonObject, or a file's bytes, whose
     * content type the request path's extension gives (e.g. a CV's ".pdf").
     */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public ApiServer() throws IOException {
        // One line per area: each handler registers its routes.
        new StartupHandler(this);
        jobs = new JobsHandler(this);
        new EventsHandler(this);
        new FeedbackHandler(this);
        new ApplyHandler(this);
        new VideoHandler(this);
        new AccountHandler(this);
        new ProfileHandler(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/rest/", this::serve);
        http.start();
        try {
            suggestions = new SuggestionSocket(store);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The base URL that the app's rest_* paths are appended to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        http.stop(0);
        try {
            suggestions.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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

    /** The reply that refuses a request not from this app or not from a signed-in user; null when it may go on. */
    public JsonObject refuseUnlessSignedIn(Request request) {
        if (!fromApp(request)) {
            return Reply.error("1", "Unknown application");
        }
        String userId = request.param("user_id");
        if (userId == null || !store.users.containsKey(userId)) {
            return Reply.error("51", "Your session has ended. Please sign in again.");
        }
        return null;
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
        String body = null;
        String type = "application/json; charset=utf-8";
        byte[] bytes = null;
        try {
            if (match == null) {
                status = 404;
                body = "no route for " + path;
            } else {
                String text = new String(Store.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                JsonObject json = contentType != null && contentType.startsWith("multipart/form-data") ? formFields(text, contentType)
                        : text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                Request request = new Request(exchange.getRequestMethod(), path, path.substring(match.length()),
                        exchange.getRequestHeaders(), json);
                Object reply = routes.get(match).handle(request);
                if (reply instanceof byte[]) {
                    bytes = (byte[]) reply;
                    type = URLConnection.guessContentTypeFromName(path);
                } else {
                    body = reply.toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
            e.printStackTrace();
        }
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? type : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A multipart/form-data body's parts as text fields by name. */
    private static JsonObject formFields(String body, String type) {
        JsonObject fields = new JsonObject();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + "boundary=".length()))) {
            int start = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (start > 0 && name > 0 && name < start) {
                String value = part.substring(start + 4);
                fields.addProperty(part.substring(name + 6, part.indexOf('"', name + 6)),
                        value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return fields;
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
