package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Replacement server (stubs/server): the keyword-suggestion WebSocket (Java-WebSocket), on a free
 * port of 127.0.0.1. Each message is the typed keyword; the reply, {"data":{"suggestions":[...]}},
 * holds the titles of the Store's jobs that contain it, at most ten.
 */
public class SuggestionSocket extends WebSocketServer {

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);

    public SuggestionSocket(Store store) throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.store = store;
        setReuseAddr(true);
        start();
        started.await();
    }

    /** The address that the app's suggestion socket connects to. */
    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/suggestions";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket connection, String keyword) {
        Set<String> titles = new LinkedHashSet<>();
        for (JsonObject job : store.jobs) {
            String title = job.get("title").getAsString();
            if (titles.size() < 10 && title.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                titles.add(title);
            }
        }
        JsonArray suggestions = new JsonArray();
        for (String title : titles) {
            suggestions.add(title);
        }
        JsonObject data = new JsonObject();
        data.add("suggestions", suggestions);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        connection.send(reply.toString());
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        started.countDown();
    }
}
