/*
 * Top-level Gson envelope for an events listing: a string status code, a message and the
 * EventsData payload, each of which may be null.
 */
package pk.meltatec.models.ShowEventsModel;

import com.google.gson.annotations.SerializedName;

public class EventsResponse
{
    @SerializedName( "code" ) private String code;
    @SerializedName( "data" ) private EventsData data;
    @SerializedName( "msg" ) private String msg;

    public EventsData getData ()
    {
        return data;
    }

    public String getCode ()
    {
        return code;
    }

    public String getMsg ()
    {
        return msg;
    }
}
