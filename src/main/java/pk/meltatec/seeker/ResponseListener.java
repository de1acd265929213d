/*
 * Receives ApiRequestTask results: onSuccess for codes 11 and 12, onError2 otherwise, with message
 * and code.
 */
package pk.meltatec.seeker;

public interface ResponseListener {

  void onSuccess(final String response, final String tag, final String requestTag);

  void onError2(final String response, final String tag, final String requestTag, final String errMessage, int responseCode);

}
