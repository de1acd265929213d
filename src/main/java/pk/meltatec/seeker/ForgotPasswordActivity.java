/*
 * Sends a password-reset request for the typed email and shows the server's reply on the snackbar.
 * requestReset checks the email and the network, then builds a JSON body with the app's key, id,
 * language and the email. It hands an ApiRequestTask to Navigator, with this activity as its
 * listener and the wait dialog passed to the task. onSuccess shows the reply's message, and
 * onError2 shows the error text, or a server-unreachable message when that text is empty.
 */
package pk.meltatec.seeker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.message.Message2;

/**
 * Asks the server to send a password reset to the email (the "email" extra fills it in) and shows
 * the server's answer.
 */
public class ForgotPasswordActivity extends HostActivity implements MessageDisplay, ResponseListener {

    private EditText emailInput;
    private SnackBar snackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        enableBackArrow();
        setTitle(getString(R.string.forgot_password));
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        emailInput = (EditText) findViewById(R.id.et_email);
        // The extra fills in the field; without it the field starts empty.
        if (getIntent().getStringExtra("email") != null) {
            emailInput.setText(getIntent().getStringExtra("email"));
        }
        ((Button) findViewById(R.id.btn_reset_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an email of only spaces counts as missing.
                requestReset(emailInput.getText().toString().trim());
            }
        });
    }

    private void requestReset(String email) {
        // An empty email or no network each end in a message, and nothing is sent.
        if (email.equals("")) {
            showMessage(getString(R.string.email_missing));
        } else if (Navigator.isNetworkAvailable(this)) {
            Dialog waitDialog = Navigator.showWaitDialog(this, "");
            JSONObject json = new JSONObject();
            try {
                json.put("appKey", Navigator.appKey);
                json.put("appId", Navigator.appId);
                json.put("lang", Navigator.getLanguageCode());
                json.put("email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
            // The verb goes in endpoint and the path in method, the first of HttpRequestData's two
            // ways of naming them.
            requestData.endpoint = "POST";
            requestData.method = getString(R.string.rest_forgot_password);
            requestData.params = new ArrayList<NameValuePair>();
            requestData.body = json;
            // Kept as the path of the request sent last.
            Navigator.currentRequestUrl = requestData.method;
            ApiRequestTask task = new ApiRequestTask();
            task.setDialog(waitDialog);
            task.setListener(this);
            task.requestName = requestData.method;
            Navigator.executeRequestTask(task, requestData);
        } else {
            showMessage(getString(R.string.network_not_available));
        }
    }

    @Override
    public void onSuccess(String response, String requestName, String requestTag) {
        // The reply must parse as a Message2, and its msg is shown unchanged.
        showMessage(new Gson().fromJson(response, Message2.class).getMsg());
    }

    @Override
    public void onError2(String response, String requestName, String requestTag, String message, int code) {
        // A null or empty message falls back to the server-unreachable text.
        showMessage(message == null || message.equals("") ? getString(R.string.server_unreachable) : message);
    }

    @Override
    public SnackBar getSnackBar() {
        return snackBar;
    }

    @Override
    public void showMessage(String message) {
        Navigator.hideKeyboard(this);
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's back arrow closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
