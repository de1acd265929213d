/*
 * Gson model of a user's details and access token, all kept as strings exactly as the JSON gives
 * them.
 */
package pk.meltatec.models;

import com.google.gson.annotations.SerializedName;

/**
 * Data model class for a user.
 */
public class UserProfile
{
    @SerializedName( "firstname" )	private String firstName;
    @SerializedName( "lastname" )	private String lastName;
    @SerializedName( "email" )		private String email;
    @SerializedName( "photo" )		private String photo;
    /**
     * Stored and returned as given; nothing here checks or refreshes it.
     */
    @SerializedName( "AccessToken" )private String accessToken;
    /**
     * The JSON key "id" maps to userId; getUserId returns "" when it is null, as getEmail does,
     * while the other getters can return null.
     */
    @SerializedName( "id" )			private String userId;
    @SerializedName( "gender" )		private String gender;
    /**
     * The birth date stays the raw "dob" string; no date parsing happens here.
     */
    @SerializedName( "dob" )		private String birthDate;

    public String getBirthDate ()
    {
        return birthDate;
    }

    public void setBirthDate ( String birthDate )
    {
        this.birthDate = birthDate;
    }

    public String getGender ()
    {
        return gender;
    }

    public void setGender ( String gender )
    {
        this.gender = gender;
    }

    public String getAccessToken ()
    {
        return accessToken;
    }

    public void setAccessToken ( String accessToken )
    {
        this.accessToken = accessToken;
    }

    public String getUserId ()
    {
        return userId == null ? "" : userId;
    }

    public void setUserId ( String userId )
    {
        this.userId = userId;
    }

    public String getFirstName ()
    {
        return firstName;
    }

    public void setFirstName ( String firstName )
    {
        this.firstName = firstName;
    }

    public String getLastName ()
    {
        return lastName;
    }

    public void setLastName ( String lastName )
    {
        this.lastName = lastName;
    }

    public String getEmail ()
    {
        // Returning "" lets callers compare or display the email without a null check.
        return email == null ? "" : email;
    }

    public void setEmail ( String email )
    {
        this.email = email;
    }

    public String getPhoto ()
    {
        return photo;
    }

    public void setPhoto ( String photo )
    {
        this.photo = photo;
    }
}
