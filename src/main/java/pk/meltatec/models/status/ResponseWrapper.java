/*
 * Unwraps a JSON object whose status sits under a response key, parsing it into a StatusResponse.
 */
package pk.meltatec.models.status;

import com.google.gson.annotations.SerializedName;

public class ResponseWrapper {

    @SerializedName("response")
    private StatusResponse response;

    public StatusResponse getResponse() {
        return response;
    }
}
