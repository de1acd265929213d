/*
 * One exhibiting company, read by Gson and passed through parcels inside an Event's list.
 * writeToParcel packs id, logo, name and job count into a four-string array, and the Parcel
 * constructor unpacks the same positions.
 */
package pk.meltatec.models.ShowEventsModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExhibitingCompanies implements Parcelable
{
    @SerializedName( "company_id" ) private String companyId;
    @SerializedName( "company_name" ) private String companyName;
    @SerializedName( "companyLogo" ) private String companyLogo;
    /**
     * The job count is kept as text from the "totJobs" key; nothing here parses it.
     */
    @SerializedName( "totJobs" ) private String totalJobs;

    public String getTotalJobs ()
    {
        return totalJobs;
    }

    public void setTotalJobs ( String totalJobs )
    {
        this.totalJobs = totalJobs;
    }

    /**
     * Leaves every field null; values come from the setters or from Gson.
     */
    public ExhibitingCompanies () { }

    public String getCompanyId ()
    {
        return companyId;
    }

    public void setCompanyId ( String companyId )
    {
        this.companyId = companyId;
    }

    public String getCompanyName ()
    {
        return companyName;
    }

    public void setCompanyName ( String companyName )
    {
        this.companyName = companyName;
    }

    public String getCompanyLogo ()
    {
        return companyLogo;
    }

    public void setCompanyLogo ( String companyLogo )
    {
        this.companyLogo = companyLogo;
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    /**
     * Expects exactly four strings in the order id, logo, name, total jobs; the array size must
     * match what writeToParcel writes.
     */
    public ExhibitingCompanies ( Parcel parcel )
    {
        String[] mString = new String[4];
        parcel.readStringArray( mString );

        setCompanyId( mString[0] );
        setCompanyLogo( mString[1] );
        setCompanyName( mString[2] );
        setTotalJobs( mString[3] );
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public ExhibitingCompanies createFromParcel ( Parcel source )
        {
            return new ExhibitingCompanies( source );
        }

        @Override
        public ExhibitingCompanies[] newArray ( int size )
        {
            return new ExhibitingCompanies[size];
        }
    };

    @Override
    public void writeToParcel ( Parcel dest, int flags )
    {
        // The order must match the Parcel constructor; logo comes before name here, unlike the
        // order the fields are declared in.
        dest.writeStringArray( new String[]{
                getCompanyId(),
                getCompanyLogo(),
                getCompanyName(),
                getTotalJobs()
        } );
    }

}
