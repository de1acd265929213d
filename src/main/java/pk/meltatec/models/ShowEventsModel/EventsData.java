/*
 * Gson model of an event list together with the total count, kept as the unparsed string from
 * "totEvents".
 */
package pk.meltatec.models.ShowEventsModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventsData
{
    @SerializedName( "events" ) private List<Event> events;
    @SerializedName( "totEvents" ) private String totalEvents;

    public List<Event> getEvents ()
    {
        return events;
    }

    public String getTotalEvents ()
    {
        return totalEvents;
    }
}
