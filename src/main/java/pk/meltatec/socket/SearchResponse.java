/*
 * Holds one suggestion reply as data wrapping a list of suggestion strings; both start empty, so
 * an unfilled reply gives no suggestions.
 */
package pk.meltatec.socket;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply of the suggestion socket: {"data": {"suggestions": [...]}}.
 */
public class SearchResponse {

    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<String> suggestions = new ArrayList<>();

        public List<String> getSuggestions() {
            return suggestions;
        }
    }
}
