/*
 * Holds the server and local image and video paths for one media item; each is null until set.
 */
package pk.meltatec.models;

import com.google.gson.annotations.SerializedName;

public class MediaPaths
{
    @SerializedName( "serverImagePath" ) public String serverImagePath 	= null;
    @SerializedName( "serverVideoPath" ) public String serverVideoPath 	= null;
    @SerializedName( "localImagePath" ) public String localImagePath		= null;
    @SerializedName( "localVideoPath" ) public String localVideoPath 	= null;

    /**
     * Null and "" both count as absent; any other text counts as a server video, and hasLocalVideo
     * applies the same test to the local path.
     */
    public boolean hasServerVideo ()
    {
        return serverVideoPath != null && !serverVideoPath.equals( "" );
    }

    public boolean hasLocalVideo ()
    {
        return localVideoPath != null && !localVideoPath.equals( "" );
    }
}
