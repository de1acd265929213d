package pk.meltatec.socket;

/**
 * What the keyword suggestions work on: the query typed last, and whether replies are shown
 * (listening) or dropped. Written on the UI thread, read on the socket's.
 */
public class KeyboardHelper {

    private volatile String query = "";
    private volatile boolean listening;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }
}
