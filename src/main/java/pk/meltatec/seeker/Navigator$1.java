/*
 * Listens to a KeyboardState socket and turns its replies into search suggestions for an EditText
 * dropdown. On connect, it resends the helper's current query if the query is not empty. Each
 * message that arrives while the helper is listening is parsed on the UI thread as SearchResponse
 * JSON, and its suggestions become a new adapter. An SSL error while the network is available
 * triggers a reconnect; any other error disconnects.
 */
package pk.meltatec.seeker;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.rey.material.widget.EditText;

import javax.net.ssl.SSLException;

import com.mihnati.seeker.R;
import pk.meltatec.socket.KeyboardHelper;
import pk.meltatec.socket.KeyboardState;
import pk.meltatec.socket.SearchResponse;

final class Navigator$1 implements KeyboardState.SocketListener {
    /**
     * A new adapter replaces this one on every message that parses.
     */
    public ArrayAdapter<String> adapter;
    final KeyboardHelper val$keyboardHelper;
    final KeyboardState val$keyboardState;
    final Activity val$activity;
    final EditText val$editText;

    Navigator$1(KeyboardHelper keyboardHelper, KeyboardState keyboardState, Activity activity, EditText editText) {
        this.val$keyboardHelper = keyboardHelper;
        this.val$keyboardState = keyboardState;
        this.val$activity = activity;
        this.val$editText = editText;
    }

    @Override
    public void onConnect() {
        Log.i(Navigator.TAG, "onConnect: ");
        // An empty query is not sent, so an empty reconnect produces no suggestions.
        if (!this.val$keyboardHelper.getQuery().equals("")) {
            this.val$keyboardState.send(this.val$keyboardHelper.getQuery());
        }

    }

    @Override
    public void onMessage(final String message) {
        // Messages that arrive while the helper is not listening are dropped without being parsed.
        if (this.val$keyboardHelper.isListening()) {
            // The widget and adapter are changed on the UI thread, since socket callbacks may
            // arrive on another thread.
            this.val$activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(Navigator.TAG, "run: message " + message);

                    try {
                        SearchResponse searchResponse = (new Gson()).fromJson(message, SearchResponse.class);
                        adapter = new ArrayAdapter(val$activity, R.layout.auto_complete_text_view_background, searchResponse.getData().getSuggestions());
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        val$editText.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The dropdown opens only when there is at least one suggestion. With zero
                        // suggestions the empty adapter is set but the dropdown is not shown.
                        if (adapter.getCount() > 0) {
                            val$editText.showDropDown();
                        }
                    } catch (Exception ignored) {
                    }

                }
            });
        }

    }

    @Override
    public void onDisconnect(int code, String reason) {
        // A disconnect is only logged here and does not reconnect.
        Log.i(Navigator.TAG, "onDisconnect: code:" + code + ", reason:" + reason);
    }

    @Override
    public void onError(Exception e) {
        Log.e(Navigator.TAG, "onError: ", e);
        // A reconnect needs both conditions, for example an SSLException while the network is up.
        // An SSL error with no network, or any other exception, closes the socket instead.
        if (e instanceof SSLException && Navigator.isNetworkAvailable(this.val$activity)) {
            Log.e(Navigator.TAG, "reConnect ");
            this.val$keyboardState.reconnect();
        } else {
            this.val$keyboardState.disconnect();
        }

    }
}
