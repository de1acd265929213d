/*
 * Lists a user's websites as rows with a title and a URL, and deletes one through a confirmation
 * dialog and a server request. The cancel button on a row opens confirmDelete; confirming calls
 * deleteWebsite, which records the index in position and starts an ApiRequestTask with this
 * adapter as the listener. When the request succeeds, onSuccess parses an ItemResponse and, on
 * code "11", removes the item at the recorded position, tells ProfileActivity and redraws. Errors
 * are shown as a toast. The activity must be a ProfileActivity, because the constructor casts it
 * to get the snack bar and the change callback.
 */
package pk.meltatec.adapters2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.models.skills.Website;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;

public class WebsiteAdapter extends BaseAdapter implements ResponseListener {
    /**
     * The caller's own list; addItem and successful deletes change it directly.
     */
    private final List<Website> items;
    private Activity activity;

    SnackBar snackBar;
    private final UserPreferences userSession;
    private String httpMethod;

    private String yearsSuffix, yearSuffix;

    ProfileActivity profileActivity;

    private pk.meltatec.models.itemresponse.ItemResponse response;

    /**
     * Index of the website whose delete is pending. deleteWebsite sets it and onSuccess reads it,
     * so it holds only the latest request's index.
     */
    private int position;
    public WebsiteAdapter(Activity activity, List<Website> items) {

        this.activity = activity;
        this.items = items;
        userSession = UserPreferences.getInstance(this.activity);

        yearSuffix = " " + this.activity.getString(R.string.year);
        yearsSuffix = " " + this.activity.getString(R.string.years);

        // Throws ClassCastException if the activity is not a ProfileActivity.
        profileActivity = (ProfileActivity) activity;

        snackBar = ((ProfileActivity) activity).getSnackBar();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public Website getItemAt(int position) {
        // Returns null when no list was given; getCount then reports zero, so no position is
        // requested.
        return items != null ? items.get(position) : null;
    }

    private void showMessage(String message)
    {
        // Hides the keyboard first so it doesn't cover the snack bar.
        Navigator.hideKeyboard(activity);
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WebsiteViewHolder viewHolder;
        final Website item = getItemAt(position);
        if (convertView == null) {
            //Create the View
            convertView = ((LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.skill_item_layout, null);

            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);

            /**
             * Set the background images depending on locale
             */
            if (Navigator.isCurrentLocaleRtl()) {
                // RTL backgrounds are set only at inflation, so recycled views keep them.
                convertView.findViewById(R.id.tv_blue_container).setBackgroundResource(R.drawable.skill_item_left_text_background_rtl);
                convertView.findViewById(R.id.tv_right).setBackgroundResource(R.drawable.skill_item_right_text_background_rtl);
            }
        } else {
            viewHolder = (WebsiteViewHolder) convertView.getTag();
        }

        //Fill the view with data
        viewHolder.leftText.setText(Html.fromHtml(item.getWebsiteTitle()));
        // The title above is parsed as HTML, so markup in it is rendered, while the URL is shown
        // as plain text.
        viewHolder.rightText.setText(item.getWebsiteUrl());

        //Set the listener for delete/cancel button
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });

        return convertView;
    }

    private void confirmDelete(final int index)
    {
        final AlertDialog.Builder dialog =new AlertDialog.Builder(activity);
        final AlertDialog alert = dialog.create();

        dialog.setTitle(activity.getResources().getString(R.string.delete_website));

        dialog.setMessage(activity.getResources().getString(R.string.delete_website_msg));

        // Yes starts the delete and No only closes the dialog; the list doesn't change until the
        // server answers.
        dialog.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteWebsite(index);
                alert.dismiss();
            }
        });
        dialog.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteWebsite(int index)
    {
        // Without a network, a message is shown and nothing is sent, so position keeps its earlier
        // value.
        if (Navigator.isNetworkAvailable(activity)) {
            position = index;
            Dialog progressDialog = Navigator.showWaitDialog(activity, "");
            // The dialog is not cancelable, so Back or a tap outside won't close it while the
            // request runs; the task receives it through setDialog.
            progressDialog.setCancelable(false);

            httpMethod = "";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
            nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
            nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            nameValuePairs.add(new BasicNameValuePair("user_id", userSession.getUserId()));
            // Read from the list at confirm time, so the id belongs to the row that was at that
            // index.
            nameValuePairs.add(new BasicNameValuePair("websiteId", items.get(index).getWebsiteId()));

            String api = activity.getResources().getString(R.string.rest_add_website);
            httpMethod = "DELETE";

            try {
                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.endpoint = httpMethod;
                requestData.method = api;
                requestData.params = nameValuePairs;
                requestData.body = null;

                // Stores the endpoint in Navigator's shared currentRequestUrl as the current
                // request.
                Navigator.currentRequestUrl = api;

                ApiRequestTask apiRequestTask = new ApiRequestTask();
                apiRequestTask.setDialog(progressDialog);
                // This adapter receives the result through onSuccess or onError2; requestName is
                // the api string that onSuccess compares against.
                apiRequestTask.setListener(this);
                apiRequestTask.requestName = api;
                Navigator.executeRequestTask(apiRequestTask, requestData);
            } catch (Exception e) {
                // Any exception while starting the request is reported as the server-unreachable
                // message.
                showMessage(activity.getResources().getString(R.string.server_unreachable));
            }
        } else {
            showMessage(activity.getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * To add new website item to list
     * @param item Website
     */
    public void addItem(Website item)
    {
        items.add(0, item);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    //For speed up the listView by avoiding findViewById() method
    private static class WebsiteViewHolder {
        public TextView leftText;

        public TextView rightText;

        public ImageButton cancelButton;
    }

    private WebsiteViewHolder createViewHolder(View view) {
        WebsiteViewHolder viewHolder = new WebsiteViewHolder();
        viewHolder.leftText = (TextView) view.findViewById(R.id.tv_left);
        viewHolder.rightText = (TextView) view.findViewById(R.id.tv_right);
        viewHolder.cancelButton = (ImageButton) view.findViewById(R.id.ib_cancel);

        return viewHolder;
    }

    @Override
    public void onSuccess(String result, String api, String tag) {
        // Only responses for the website api are handled; any others are ignored.
        if (api.equals(activity.getResources().getString(R.string.rest_add_website))) {
            Gson gson = new Gson();
            response = new pk.meltatec.models.itemresponse.ItemResponse();
            response = gson.fromJson(result, pk.meltatec.models.itemresponse.ItemResponse.class);
            // Any non-empty server message is shown, whatever the code.
            if (response.getMessage() != null && !response.getMessage().equals("")) {
                showMessage(response.getMessage());
            }
            // Code "11" is the only one treated as a successful delete: the item at the stored
            // position is removed and ProfileActivity is told "delete".
            if (response.getCode().equals("11"))
            {
                items.remove(position);
                profileActivity.onWebsiteChanged("delete");
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError2(String result, String api, String tag, String error, int responseCode) {
        // Shows the error text passed in, not the result body.
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }

}
