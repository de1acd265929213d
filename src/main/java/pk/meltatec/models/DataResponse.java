/*
 * Gson model that exposes one string read from the JSON key "data".
 */
package pk.meltatec.models;

import com.google.gson.annotations.SerializedName;

public class DataResponse
{
    @SerializedName( "data" ) 	private String data;

    public String getData ()
    {
        return data;
    }
}
