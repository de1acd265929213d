/*
 * Sends one JSON HTTP request off the UI thread and reports the outcome to a ResponseListener on
 * the UI thread. doInBackground hands the first HttpRequestData to sendRequest. sendRequest builds
 * a GET, POST, PUT or DELETE with a JSON body plus device and language headers, and runs it with
 * 30-second timeouts. It returns the body for a status-200 JSON reply and "" for other statuses or
 * non-JSON bodies. handleResponse then reads a numeric "code" and routes to onSuccess, a logout,
 * or onError2. An optional progress dialog, set before execute, cancels the task when closed and
 * is dismissed when the task ends.
 */
package pk.meltatec.seeker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.mihnati.seeker.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.utils.CancelDismissListener;
import pk.meltatec.utils.HttpDeleteWithBody;
import pk.meltatec.utils.HttpGetWithBody;

public class ApiRequestTask extends AsyncTask {
  private static final String TAG = ApiRequestTask.class.getSimpleName();

  /**
   * statusCode and reasonPhrase come from the status line in sendRequest; statusCode stays 0 if no
   * response arrived, and reasonPhrase is reset to "" on any status but 200.
   */
  public int statusCode = 0;
  public String reasonPhrase;
  public String requestName = "";
  public String requestTag;

  /**
   * Raw body of the last 200 reply; handleResponse parses this field, not its string argument.
   */
  public String responseBody;

  /**
   * responseJson is the whole parsed body; responseObject becomes its "response" object when
   * present, else a second parse of the whole body.
   */
  JSONObject responseJson;
  private JSONObject responseObject;

  /**
   * Held weakly, so the task does not keep the listener, dialog or dialog listener from being
   * collected; each getter returns null once collected or if never set.
   */
  private WeakReference<ResponseListener> listenerRef;
  private WeakReference<Dialog> dialogRef;
  private WeakReference<CancelDismissListener> dialogListenerRef;
  /**
   * True once a close has been forwarded to the dialog listener; setDialog resets it.
   */
  private boolean dialogCancelled;

  String url = "";

  @Override
  protected Object doInBackground(Object[] params) {
    // Runs on the worker thread; AsyncTask hands the returned string to onPostExecute on the UI
    // thread unless the task was cancelled.
    return sendRequests((Navigator.HttpRequestData[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    handleResponse((String) result);
  }

  private void logMessage(String tag, String message) {
  }

  private void logError(String tag, String message, Exception ex) {
  }

  /**
   * Cancels with interrupt only while RUNNING; after that AsyncTask calls onCancelled instead of
   * onPostExecute, so the listener gets no callback.
   */
  public void stopExecution() {
    logMessage(TAG, "onStopExecute: stopping");
    if (ApiRequestTask.this.getStatus() == Status.RUNNING) {
      logMessage(TAG, "onStopExecute: stop");
      ApiRequestTask.this.cancel(true);
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    dismissDialog(getDialog());
  }

  private void dismissDialog(final Dialog dialog) {
    if (dialog != null) {
      // Dismisses only a showing dialog whose owner activity is set and not finishing; a dialog
      // without an owner activity stays open.
      if (dialog.isShowing() && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
        getDialog().dismiss();
      }
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (getDialog() != null) {
      // A dialog cancel is followed by a dismiss, so this can run twice; the first run cancels the
      // task and the isCancelled check stops the second.
      final CancelDismissListener dismissListener = new CancelDismissListener() {
        @Override
        public void onDialogClosed(DialogInterface dialog, int which) {
          if (!isCancelled()) {
            if (!dialogCancelled && getDialogListener() != null) {
              getDialogListener().onDialogClosed(getDialog(), which);
            }
            dialogCancelled = true;
            cancel(true);
          }
        }
      };
      if (getDialog() != null) {
        getDialog().setOnDismissListener(dismissListener);
        getDialog().setOnCancelListener(dismissListener);
      }
    }
  }

  protected String sendRequests(final Navigator.HttpRequestData... params) {
	    String response = "";
	    try {
	      // Exceptions are swallowed and "" is returned, which handleResponse reports through
	      // onError2.
	      // Most callers set the verb in endpoint and the path in method; the others the verb in
	      // method and the path in url.
	      Navigator.HttpRequestData request = params[0];
	      // Only params[0] is sent; an empty array throws inside the try and the task yields "".
	      response = request.url == null ? this.sendRequest(request.endpoint, request.method, request.params, request.body)
	          : this.sendRequest(request.method, request.url, request.params, request.body);
	      logMessage("response: ", response);
	    } catch (Exception ex) {
	      logError(TAG, "doInBackground: ", ex);
	    }
    return response;
  }

  protected void handleResponse(final String response) {
	    super.onPostExecute(response);
	    if (!isCancelled()) {
	      int errCode = 0;
	      String errMessage = Navigator.appContext.getString(R.string.server_unreachable);
	      // An empty or null result skips parsing and becomes onError2 with "", code 0 and the
	      // server_unreachable message.
	      if (response != null && !response.equalsIgnoreCase("")) {
	        try {
	          logMessage(TAG, "onPostExecute: " + responseBody);
	          // If "code" is missing or not a number, the exception is logged and errCode stays 0,
	          // so the result goes to onError2. Example: {"response":{"code":"11","msg":"ok"}}
	          // gives 11 and onSuccess; {"code":"4","msg":"Bad"} gives onError2 with "Bad" and 4.
	          responseJson = new JSONObject(responseBody);
	          responseObject = new JSONObject(responseBody);
	          if (responseJson.has("response")) {
	            responseObject = responseJson.getJSONObject("response");

	            // msg is read before code, so a body with msg but no code still reports its own
	            // message, with code 0.
	            errMessage = responseObject.has("msg") ? responseObject.getString("msg") : Navigator.appContext
	                .getString(R.string.server_unreachable);

	            errCode = Integer.valueOf(responseObject.getString("code"));
	          } else {
	            errMessage = responseJson.has("msg") ? responseJson.getString("msg") : Navigator.appContext
	                .getString(R.string.server_unreachable);

	            errCode = Integer.valueOf(responseJson.getString("code"));
	          }
	        } catch (Exception ex) {
	          logError(this.getClass().getSimpleName(), "onPostExecute: ", ex);
	        }

	        if (errCode == 11 || errCode == 12) {
                if (getListener() != null) {
                  getListener().onSuccess(response, requestName, requestTag);
                }
            } else if (errCode == 51) {
                // code 51 logs the user out
                Navigator.logoutToLogin(Navigator.getAppContext( null ));
            } else {
                if (getListener() != null) {
                  getListener().onError2(response, requestName, requestTag, errMessage, errCode);
                }
            }
	      }
        else {
            if (getListener() != null) {
                getListener().onError2("", requestName, requestTag, errMessage, 0);
            }
	      }
	      dismissDialog(getDialog());
	    }
    }

  public String sendRequest(final String method, final String endpoint, final List<NameValuePair> headerParams,
                            final JSONObject params) throws UnsupportedEncodingException {

    url = Navigator.appName + endpoint;
    logMessage(this.getClass().getSimpleName(), "Execute: url:" + url);
    // The request and client live in Navigator's static pendingRequest and httpClient, so each
    // call overwrites what an earlier call left there; a method other than these four leaves
    // pendingRequest unchanged.
    switch (method) {
      case "GET": {
        Navigator.pendingRequest = new HttpGetWithBody(url);
        if (params != null) {
          ((HttpGetWithBody) Navigator.pendingRequest).setEntity(new StringEntity(params.toString(), "UTF-8"));
          logMessage(this.getClass().getSimpleName(), "Execute: GetParams:" + params.toString());
        }
        break;
      }
      case "POST": {
        Navigator.pendingRequest = new HttpPost(url);
        if (params != null) {
          ((HttpPost) Navigator.pendingRequest).setEntity(new StringEntity(params.toString(), "UTF-8"));
          logMessage(this.getClass().getSimpleName(), "Execute: postParams:" + params.toString());
        }
        break;
      }
      case "PUT": {
        Navigator.pendingRequest = new HttpPut(url);
        if (params != null) {
          ((HttpPut) Navigator.pendingRequest).setEntity(new StringEntity(params.toString(), "UTF-8"));
          logMessage(this.getClass().getSimpleName(), "Execute: putParams:" + params.toString());
        }
        break;
      }
      case "DELETE": {
        Navigator.pendingRequest = new HttpDeleteWithBody(url);
        if (params != null) {
          ((HttpDeleteWithBody) Navigator.pendingRequest).setEntity(new StringEntity(params.toString(), "UTF-8"));
          logMessage(this.getClass().getSimpleName(), "Execute: DeleteParams:" + params.toString());
        }
        break;
      }
    }
    // Fixed device headers go in before headerParams, and addHeader appends, so a caller header
    // with the same name is sent alongside rather than replacing it.
    Navigator.pendingRequest.addHeader("Content-Type", "application/json");
    Navigator.pendingRequest.addHeader("deviceId", Navigator.deviceId);
    Navigator.pendingRequest.addHeader("deviceMake", Build.MANUFACTURER);
    Navigator.pendingRequest.addHeader("deviceModel", Build.MODEL);
    Navigator.pendingRequest.addHeader("deviceOS", "android");
    Navigator.pendingRequest.addHeader("deviceResolution", Navigator.getScreenSize(Navigator.getAppContext( null )));
    Navigator.pendingRequest.addHeader("device_osVersion", Build.VERSION.RELEASE);
    Navigator.pendingRequest.addHeader("appVersion", Navigator.getVersionCode()+"");

      if (headerParams != null) {
      for (NameValuePair nvp : headerParams) {
        Navigator.pendingRequest.addHeader(nvp.getName(), nvp.getValue());
        logMessage(this.getClass().getSimpleName(), "Execute: Header Params: " + nvp.getName() + ":" + nvp.getValue());
      }
    }
    // lang always ends up as Navigator.getLanguageCode(); any lang from headerParams is removed
    // first.
    if (Navigator.pendingRequest.containsHeader("lang")) {
      Navigator.pendingRequest.removeHeaders("lang");
      Navigator.pendingRequest.addHeader("lang", Navigator.getLanguageCode());
    } else {
      Navigator.pendingRequest.addHeader("lang", Navigator.getLanguageCode());
    }
    Navigator.httpClient = new DefaultHttpClient();
    BasicHttpParams httpParams = new BasicHttpParams();
    // 30000 ms to connect and 30000 ms of socket inactivity; a timeout is caught below.
    HttpConnectionParams.setConnectionTimeout(httpParams, 30000); // 30 seconds
    HttpConnectionParams.setSoTimeout(httpParams, 30000);
    Navigator.httpClient = new DefaultHttpClient(httpParams);

    HttpResponse httpResponse;
    try {
      httpResponse = Navigator.httpClient.execute(Navigator.pendingRequest);
      statusCode = httpResponse.getStatusLine().getStatusCode();
      reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

      logMessage(TAG, "Execute: responseCode: " + statusCode);
      // Any status but 200, e.g. 404 or 201, drains the entity, shuts the connection manager down
      // and returns "", which handleResponse reports as onError2 with code 0.
      if (statusCode != 200) {
        logError(this.getClass().getSimpleName(), "Execute: HTTP Status code: " + statusCode, new Exception("Execute: HTTP Status code: " +
            statusCode));
        if (httpResponse.getEntity() != null) {
          httpResponse.getEntity().consumeContent();
        }
        Navigator.httpClient.getConnectionManager().shutdown();
        return reasonPhrase = "";
      }
      final HttpEntity httpResponseEntity = httpResponse.getEntity();
      if (httpResponseEntity != null) {
        responseBody = Navigator.readStream(httpResponseEntity.getContent());
        logMessage(TAG, "Execute: response: " + responseBody);
        // A 200 body that is neither a JSON object nor array comes back as "", though responseBody
        // keeps the raw text.
        return isJsonResponse(responseBody) ? responseBody : "";
      }
    } catch (final Exception ex) {
      logError(this.getClass().getSimpleName(), "Execute: ", ex);
    }
    // Reached after an exception or a 200 reply with no entity; returns whatever responseBody
    // already holds.
    return responseBody;
  }

  /**
   * Tries a JSON object, then an array: "{}" and "[1]" give true, "OK" gives false.
   */
  public boolean isJsonResponse(final String response) {
    try {
      new JSONObject(response);
    } catch (final JSONException ex) {
      try {
        new JSONArray(response);
      } catch (final JSONException ex1) {
        return false;
      }
    }
    return true;
  }

  public Dialog getDialog() {
    return dialogRef == null ? null : dialogRef.get();
  }

  public void setDialog(final Dialog dialog) {
    dialogRef = dialog == null ? null : new WeakReference<Dialog>(dialog);
    dialogCancelled = false;
  }

  public CancelDismissListener getDialogListener() {
    return dialogListenerRef == null ? null : dialogListenerRef.get();
  }

  public void setDialogListener(final CancelDismissListener dialogListener) {
    dialogListenerRef = dialogListener == null ? null : new WeakReference<CancelDismissListener>(dialogListener);
  }

  public ResponseListener getListener() {
    return listenerRef == null ? null : listenerRef.get();
  }

  public void setListener(final ResponseListener listener) {
    listenerRef = listener == null ? null : new WeakReference<ResponseListener>(listener);
  }

}
