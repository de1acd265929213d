/*
 * Top-level Gson envelope that pairs a string status code with the event detail data; both getters
 * return the raw values, which may be null.
 */
package pk.meltatec.models.ShowEventsModel;

import com.google.gson.annotations.SerializedName;

public class EventDetailResponse
{
    @SerializedName( "code" ) private String code;
    @SerializedName( "data" ) private EventDetailData data;

    public EventDetailData getData ()
    {
        return data;
    }

    public String getCode ()
    {
        return code;
    }
}
