package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

/**
 * Replacement server (stubs/server): one request as ApiRequestTask sends it, with its params in the
 * HTTP headers and its JSON body.
 */
public class Request {

    public final String method;
    /** The path after /rest/, and what follows the route's own path (e.g. an id). */
    public final String path;
    public final String tail;
    public final Headers headers;
    /** The JSON body; empty when there is none. */
    public final JsonObject body;

    public Request(String method, String path, String tail, Headers headers, JsonObject body) {
        this.method = method;
        this.path = path;
        this.tail = tail;
        this.headers = headers;
        this.body = body;
    }

    /** A param from the headers, else from the body; null when neither has it. */
    public String param(String name) {
        String value = headers.getFirst(name);
        JsonElement element = body.get(name);
        return value != null ? value : element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
