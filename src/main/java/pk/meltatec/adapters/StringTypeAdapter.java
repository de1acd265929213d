/*
 * Gson adapter for String that reads a JSON null as an empty string and writes a null value out as
 * JSON null.
 */
package pk.meltatec.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        writeString(out, value);
    }

    @Override
    public String read(JsonReader reader) throws IOException {
        return readString(reader);
    }

    public String readString(JsonReader in) throws IOException {
        // The null token is consumed with nextNull before returning so the reader moves past it;
        // callers get "" instead of null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return "";
        }
        return in.nextString();
    }

    public void writeString(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }
}
