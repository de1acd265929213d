/*
 * Builds one multipart/form-data POST over HttpURLConnection and returns the reply's lines. The
 * constructor sets the headers and opens the request body at once, so the request is live from
 * construction. Each add method then appends one boundary-delimited part. finish() writes the
 * closing delimiter, closes the body, checks the status and reads the reply. Calls must keep that
 * order, with finish() called once, since it closes the writer that every add method shares.
 */
package pk.meltatec.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One multipart/form-data POST: text fields and Base64 chunks are written as parts, and finish()
 * sends the request and returns the reply's lines. The user is named by the user_id header.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    /**
     * Used three ways: to encode the body, to label text parts, and to decode the reply in
     * finish().
     */
    private final String charset;
    private final HttpURLConnection connection;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset, String userId) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("user_id", userId);
        // Opening the output stream starts the request, so every setRequestProperty call must come
        // before it. PrintWriter's autoflush acts only on println, printf and format, not on
        // append, which is why each add method calls flush itself.
        writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        // The empty line ends the part's headers; the value follows it and is closed by CRLF.
        writer.append(LINE_FEED).append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * A part holding Base64 text, sent as a file named after the field.
     */
    public void addChunk(String name, String base64Data) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
                .append(name).append("\"").append(LINE_FEED);
        // The header only declares Base64; base64Data is written exactly as passed, so the caller
        // must already have encoded it.
        writer.append("Content-Transfer-Encoding: base64").append(LINE_FEED);
        writer.append(LINE_FEED).append(base64Data).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request; returns the reply's lines on HTTP 200 and throws on any other status.
     */
    public List<String> finish() throws IOException {
        // The trailing "--" after the boundary marks the last part, for example "--===123===--".
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the connection's output stream, which completes the body
        // before the response is read.
        writer.close();

        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // On a non-200 status the body is left unread and the connection is released before
            // throwing.
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        List<String> response = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        try {
            // readLine drops line terminators, and an empty reply body yields an empty list.
            for (String line; (line = reader.readLine()) != null; ) {
                response.add(line);
            }
        } finally {
            // The reader and connection are released even when reading fails; in that case the
            // exception propagates and the partial list is discarded.
            reader.close();
            connection.disconnect();
        }
        return response;
    }
}
