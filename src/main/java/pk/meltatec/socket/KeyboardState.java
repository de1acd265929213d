package pk.meltatec.socket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The keyword-suggestion socket: a WebSocket (Java-WebSocket) to the suggestion endpoint, to which
 * the typed keywords are sent; the listener hears its connection and each reply. It is active from
 * its set-up until disconnect(), and paused (closed) while its screen is in the background.
 */
public class KeyboardState {

    public interface SocketListener {
        void onConnect();

        void onMessage(String message);

        void onDisconnect(int code, String reason);

        void onError(Exception e);
    }

    private final URI uri;
    private SocketListener listener;
    private WebSocketClient client;
    private boolean active = true;

    public KeyboardState(String url) {
        uri = URI.create(url);
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    /** True until disconnect(): the screen wants suggestions. */
    public boolean isActive() {
        return active;
    }

    /** True while the connection is open. */
    public synchronized boolean isShown() {
        return client != null && client.isOpen();
    }

    /** Opens the connection, unless one is open or on its way. */
    public synchronized void resume() {
        if (client != null && !client.isClosing() && !client.isClosed()) {
            return;
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        };
        client.connect();
    }

    public synchronized void pause() {
        if (client != null) {
            client.close();
        }
    }

    public void reconnect() {
        pause();
        resume();
    }

    /** Closes the connection for good. */
    public void disconnect() {
        active = false;
        pause();
    }

    /** Sends the text when connected; else connects, and the listener sends the query on connect. */
    public synchronized void send(String text) {
        if (isShown()) {
            client.send(text);
        } else if (active) {
            resume();
        }
    }
}
