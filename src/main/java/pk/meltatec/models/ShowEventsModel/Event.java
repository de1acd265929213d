/*
 * Gson model of one event with its exhibiting companies, which can also travel between Android
 * components as a Parcelable. writeToParcel packs twelve fields into a string array followed by
 * the company list, and the Parcel constructor reads them back from the same positions, so both
 * sides must stay aligned. The other fields, such as description, event times, going status and
 * share text, are not written to the parcel and come back null after a round trip. Several getters
 * replace null with "" or parse a number with a fallback of 0.
 */
package pk.meltatec.models.ShowEventsModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Event implements Parcelable
{
    @SerializedName( "start_date_time" ) private String startDateTime;
    @SerializedName( "created_on" ) private String createdOn;
    @SerializedName( "email" ) private String email;
    @SerializedName( "end_date_time" ) private String endDateTime;
    @SerializedName( "event_id" ) private String eventId;
    @SerializedName( "mobile" ) private String mobile;
    @SerializedName( "title" ) private String title;
    @SerializedName( "type" ) private String type;
    @SerializedName( "venue_city" ) private String venueCity;
    @SerializedName( "venue_country" ) private String venueCountry;
    @SerializedName( "event_logo" ) private String eventLogo;
    @SerializedName( "event_venue" ) private String eventVenue;
    /**
     * Public and annotated, so Gson fills it directly; it stays null when the JSON has no
     * "exhibiting_companies" key.
     */
    @SerializedName( "exhibiting_companies" ) public List<ExhibitingCompanies> exhibitingCompanies;
    @SerializedName( "event_image" ) private String eventImage;
    @SerializedName( "description" ) private String description;
    @SerializedName( "venue_address" ) private String venueAddress;
    @SerializedName( "start_event_time" ) private String startEventTime;
    @SerializedName( "end_event_time" ) private String endEventTime;
    @SerializedName( "is_going" ) private String isGoing;
    @SerializedName( "totalGoing" ) private String totalGoing;
    @SerializedName( "shareSubject" ) private String shareSubject;
    @SerializedName( "shareMessage" ) private String shareMessage;
    @SerializedName( "jobfair_id" ) private String jobFairId;

    public String getTotalGoing ()
    {
        return totalGoing;
    }

    /**
     * Parses totalGoing as a decimal int and returns 0 on any failure: "12" gives 12, while null,
     * "" or "1,200" each throw inside parseInt and give 0.
     */
    public int getTotalGoingCount ()
    {
        int totalGoingCount = 0;
        try
        {
            totalGoingCount = Integer.parseInt( getTotalGoing() );
        }catch ( Exception ignored ){}
        
        return totalGoingCount;
    }

    public void setTotalGoing ( String totalGoing )
    {
        this.totalGoing = totalGoing;
    }

    public String getVenueAddress ()
    {
        return venueAddress;
    }

    public String getEventImage ()
    {
        return eventImage;
    }

    public String getDescription ()
    {
        return description;
    }

    public void setExhibitingCompanies ( List<ExhibitingCompanies> exhibitingCompanies )
    {
        this.exhibitingCompanies = exhibitingCompanies;
    }

    /**
     * Returns "" for null, as getEventLogo does; writeToParcel writes these substituted values.
     */
    public String getEventVenue ()
    {
        return eventVenue == null ? "" : eventVenue;
    }

    public void setEventVenue ( String eventVenue )
    {
        this.eventVenue = eventVenue;
    }

    public String getEventLogo ()
    {
        return eventLogo == null ? "" : eventLogo;
    }

    public void setEventLogo ( String eventLogo )
    {
        this.eventLogo = eventLogo;
    }

    public String getEventId ()
    {
        return eventId;
    }

    public void setEventId ( String eventId )
    {
        this.eventId = eventId;
    }

    public String getTitle ()
    {
        return title;
    }

    public void setTitle ( String title )
    {
        this.title = title;
    }

    public String getType ()
    {
        return type;
    }

    public void setType ( String type )
    {
        this.type = type;
    }

    public String getVenueCountry ()
    {
        return venueCountry;
    }

    public void setVenueCountry ( String venueCountry )
    {
        this.venueCountry = venueCountry;
    }

    public String getVenueCity ()
    {
        return venueCity;
    }

    public void setVenueCity ( String venueCity )
    {
        this.venueCity = venueCity;
    }

    public String getMobile ()
    {
        return mobile;
    }

    public void setMobile ( String mobile )
    {
        this.mobile = mobile;
    }

    public String getStartDateTime ()
    {
        return startDateTime;
    }

    public void setStartDateTime ( String startDateTime )
    {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime ()
    {
        return endDateTime;
    }

    public void setEndDateTime ( String endDateTime )
    {
        this.endDateTime = endDateTime;
    }

    public String getEmail ()
    {
        return email;
    }

    public void setEmail ( String email )
    {
        this.email = email;
    }

    public String getCreatedOn ()
    {
        return createdOn;
    }

    public void setCreatedOn ( String createdOn )
    {
        this.createdOn = createdOn;
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel ( Parcel dest, int flags )
    {
        // The order here defines the parcel layout, from startDateTime at index 0 to eventVenue at
        // index 11, matching the setters in the Parcel constructor.
        dest.writeStringArray( new String[] {
                getStartDateTime(),
                getCreatedOn(),
                getEmail(),
                getEndDateTime(),
                getEventId(),
                getMobile(),
                getTitle(),
                getType(),
                getVenueCity(),
                getVenueCountry(),
                getEventLogo(),
                getEventVenue()
        });

        // Written after the array; the Parcel constructor always installs a new ArrayList, so
        // after unparceling the list is never null.
        dest.writeList( exhibitingCompanies );
    }

    /**
     * Builds an event that carries only its id; every other field stays null.
     */
    public Event ( String eventId )
    {
        this.eventId = eventId;
    }

    public Event ( Parcel parcel )
    {
        // Sized to the twelve strings writeToParcel writes; readStringArray needs the two lengths
        // to agree.
        String[] mString = new String[12];
        parcel.readStringArray( mString );

        setStartDateTime( mString[0] );
        setCreatedOn( mString[1] );
        setEmail( mString[2] );
        setEndDateTime( mString[3] );
        setEventId( mString[4] );
        setMobile( mString[5] );
        setTitle( mString[6] );
        setType( mString[7] );
        setVenueCity( mString[8] );
        setVenueCountry( mString[9] );
        // These setters receive the "" that getEventLogo and getEventVenue put in place of null
        // when writing, so a null logo or venue comes back as "".
        setEventLogo(mString[10]);
        setEventVenue(mString[11]);

        List<ExhibitingCompanies> companies = new ArrayList<>();
        // Elements are read with the ExhibitingCompanies class loader, so each entry can be
        // rebuilt through that class's CREATOR.
        parcel.readList( companies, ExhibitingCompanies.class.getClassLoader() );
        setExhibitingCompanies( companies );
    }

    /**
     * Android uses this to rebuild an Event from a parcel and to create Event arrays of a given
     * size.
     */
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public Event createFromParcel ( Parcel source )
        {
            return new Event( source );
        }

        @Override
        public Event[] newArray ( int size )
        {
            return new Event[size];
        }
    };

    public String getIsGoing ()
    {
        return isGoing;
    }

    public void setIsGoing( String isGoing )
    {
        this.isGoing = isGoing;
    }

    public String getJobFairId ()
    {
        return jobFairId;
    }

    /**
     * The start and end event times return "" for null, unlike startDateTime and endDateTime,
     * which return the stored value even when null.
     */
    public String getStartEventTime ()
    {
        return startEventTime == null ? "" : startEventTime;
    }

    public String getEndEventTime ()
    {
        return endEventTime == null ? "" : endEventTime;
    }

    public String getShareSubject ()
    {
        return shareSubject;
    }

    public String getShareMessage ()
    {
        return shareMessage;
    }
}
