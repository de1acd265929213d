/*
 * Gson model for an event detail payload: the event under "eventDetail" and its companies under
 * "compData"; either is null if its key is missing.
 */
package pk.meltatec.models.ShowEventsModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventDetailData
{
    @SerializedName( "compData" ) private List<ExhibitingCompanies> compData;
    @SerializedName( "eventDetail" ) Event eventDetail;

    public List<ExhibitingCompanies> getCompData ()
    {
        return compData;
    }

    public Event getEventDetail ()
    {
        return eventDetail;
    }
}
