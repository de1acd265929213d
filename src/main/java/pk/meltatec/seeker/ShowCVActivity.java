/*
 * Shows the CV at the "url" extra in an embedded document viewer inside a WebView, and offers a
 * menu action that downloads the file through the system DownloadManager. A download runs from the
 * menu item through the storage-permission check, or through onRequestPermissionsResult with code
 * 12, to startCvDownload and enqueueDownload. A download-complete receiver, registered in onCreate
 * and unregistered in onDestroy, re-enables the menu item and opens PDFs in ShowPdf. The options
 * menu must be created before a download is enqueued or completes, because both steps use
 * downloadMenuItem.
 */
package pk.meltatec.seeker;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mihnati.seeker.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SnackBar;

public class ShowCVActivity extends HostActivity {

    private String viewerUrl; //store google docs viewer url
    private View progressView;
    private WebView webView;
    private SnackBar snackBar;
    /**
     * The raw CV address, kept for the download path, while viewerUrl holds the encoded viewer
     * address.
     */
    String cvUrl;
    DownloadManager downloadManager;
    /**
     * Id of the latest enqueue; the receiver checks the id carried by the broadcast instead.
     */
    long downloadId;
    private MenuItem downloadMenuItem;


    @Override
    protected void onCreate(final Bundle bundle) {
        // onSaveInstanceState always writes a value, so any recreation lands here: the app
        // restarts and this activity finishes without building its views.
        if (bundle != null) {
            super.onCreate(null);
            pk.meltatec.seeker.Navigator.restartApp(this);
            finish();
        } else {
            super.onCreate(bundle);
            setContentView(R.layout.activity_show_cv);

            //Toolbar setup
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(toolbar);
            setTitle(getString(R.string.review_your_cv));
            enableBackArrow();

            // SnackBar setup
            snackBar = (SnackBar) findViewById(R.id.main_sn);

            // Convert CV Url to Google doc viewer
            this.cvUrl = getIntent().getStringExtra("url");
            // The CV address is URL-encoded before it is appended.
            this.viewerUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(getIntent().getStringExtra("url"));

            // Return a reference to the web view and webviewer
            this.webView = (WebView) findViewById(R.id.fullscreen_content);
            progressView = findViewById(R.id.progressview);

            // JavaScript is enabled for the viewer page before the load starts.
            webView.setWebViewClient(new UrlLoadingWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(viewerUrl);

            // Show progressbar until webpage completely loaded
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The progress view is hidden and the WebView shown once a page finishes
                    // loading.
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            });

            // Instantiate Download manager and download receiver
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // Receives every download-complete broadcast on the device, not only those for
            // downloads started here.
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            // Code 12 matches the request passed from the download menu item. A grant starts the
            // download directly, without the provider-enabled check that the menu path makes.
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCvDownload();
                } else {
                    showSnackBar(getString(R.string.permission_denied_storage));
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //Display SnackBar with message

    private void showSnackBar(final String msg) {
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(msg);
        snackBar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is kept so enqueueDownload can disable it and the receiver can enable it again.
        getMenuInflater().inflate(R.menu.download_cv, menu);
        //Keep reference to download menu item
        downloadMenuItem = menu.findItem(R.id.menu_download_cv);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the home and download items; other items take the superclass result.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_download_cv:
                // Ask for the storage permission first, then make sure the download manager is enabled
                if (Navigator.checkAndRequestPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 12, getString(R.string.grant_permission_storage))) {

                    // check if download manager disabled
                    int esettings = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");

                    // Any of the three disabled states counts as disabled; the default and enabled
                    // states proceed to the download.
                    boolean isdisabled = ((esettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                            || (esettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                            || (esettings == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED));
                    if (isdisabled) {
                        // Show Dialog, and Redirect User on click - Yes

                        SimpleDialog.Builder downloadConfirmationDialogBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                            @Override
                            public void onPositiveActionClicked(DialogFragment dialog) {
                                super.onPositiveActionClicked(dialog);
                                dialog.dismiss();

                                try {
                                    // Opens the downloads provider's app-details page; if no
                                    // activity handles that, the general application settings list
                                    // opens instead.
                                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onNegativeActionClicked(DialogFragment dialog) {
                                super.onNegativeActionClicked(dialog);
                                dialog.dismiss();
                            }

                        };

                        downloadConfirmationDialogBuilder
                                .message(getString(R.string.enable_download_manager_msg))
                                .positiveAction(getString(R.string.yes_enable_it))
                                .negativeAction(getString(R.string.no));

                        DialogFragment.newInstance(downloadConfirmationDialogBuilder)
                                .show(getSupportFragmentManager(), null);

                        // Returns early, so no download starts while the dialog is up; the user
                        // has to tap the item again after enabling the provider.
                        return flag;
                    }

                    startCvDownload();

                }
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private boolean startCvDownload() {
        // Only doc, docx and pdf extensions pass, case-insensitive: "cv.PDF" passes, while
        // "cv.txt" or a null extension shows the failure message and returns false.
        if (!cvUrl.equals("")) {
            String extension = Navigator.getFileExtension(cvUrl);
            if (extension == null || (!extension.equalsIgnoreCase("doc") && !extension.equalsIgnoreCase("docx") && !extension.equalsIgnoreCase("pdf"))) {
                showSnackBar(getString(R.string.unable_to_download_cv));
                return false;

            } else {

                // The title is first name, space, last name, a dot and the extension. For example,
                // first name A and last name B with pdf give "A B.pdf", which enqueueDownload
                // turns into "A_B.pdf".
                enqueueDownload(cvUrl, UserPreferences.getInstance(this).getFirstName() + " " + UserPreferences.getInstance(this).getLastName() + "." + extension, true);
                showSnackBar(getString(R.string.cv_downloading));
            }
        } else {
            showSnackBar(getString(R.string.unable_to_download_cv));
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // On onCreate's restart path the receiver was never registered, and unregisterReceiver
        // throws for an unregistered receiver; the catch absorbs that.
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    //Download manager receiver to listen for the download to complete
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing id defaults to 0, which finds no row and so counts as a failed download.
            final Long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            // Re-enabled on every completion broadcast, whether or not the download succeeded.
            downloadMenuItem.setEnabled(true);

            // On a successful download, open the CV if it is a pdf
            if (isDownloadSuccessful(referenceId)) {
                showSnackBar(getString(R.string.cv_downloaded));

                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = downloadManager.query(q);
                String path = null;
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    //If the download is successful, open a pdf file in ShowPdf
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

                        // Only a lowercase "pdf" extension opens ShowPdf with the local file path;
                        // any other extension repeats the downloaded message.
                        if (Navigator.getFileExtension(path).equals("pdf")) {
                            Intent viewPdfIntent = new Intent(getApplicationContext(),
                                    ShowPdf.class);
                            viewPdfIntent.putExtra("pdfPath", path);
                            startActivity(viewPdfIntent);
                        } else {
                            showSnackBar(getString(R.string.cv_downloaded));
                        }
                    }
                }
                c.close();

            } else {
                showSnackBar(getString(R.string.cv_not_downloaded));
            }
        }
    };

    private boolean isDownloadSuccessful(long id) {
        // Returns true only when a row exists for the id and its status is STATUS_SUCCESSFUL; a
        // missing row or any other status gives false. The finally block closes the cursor on
        // every path.
        Log.d("download", "Checking download status for id: " + id);

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = downloadManager.query(query);
        try {
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    Log.d("", "Download not correct, status [" + status + "] reason [" + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)) + "]");
                    return false;
                }
            } else {
                return false;
            }
        } finally {
            c.close();
        }

        return true;
    }

    public void enqueueDownload(String url, String title, boolean changeExtension) {
        // Every character other than letters, digits, dot and hyphen becomes "_", for example "A
        // B.pdf" becomes "A_B.pdf". Only an empty title yields "", which falls back to "cv".
        String filename = title.replaceAll("[^a-zA-Z0-9.-]", "_");

        if (filename.equals("")) {
            filename = "cv";
        }

        // Only spaces are encoded, as %20; Uri.parse leaves every other character as given.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.replace(" ", "%20")));

        request.setTitle(filename);

        // Media scanning and the completion notification are requested only on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        }
        // The file is saved under the sanitized name in the public Downloads directory, and
        // setVisibleInDownloadsUi(false) keeps it out of the Downloads app list.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        request.setVisibleInDownloadsUi(false);

        downloadId = downloadManager.enqueue(request);

        // Disabled until the completion receiver enables it again, so a second download cannot be
        // queued in the meantime.
        downloadMenuItem.setEnabled(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarantees a non-null bundle on recreation, which sends onCreate down its restart path.
        outState.putBoolean("Boolean", true);
    }

    //make WebViewClient as an inner class
    //Don't open this URL in a browser
    private class UrlLoadingWebViewClient extends WebViewClient {
        /**
         * Loads each requested link in this same WebView and returns true to mark it handled.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //Load the URL in this WebView and report it as handled
            view.loadUrl(url);
            return true;
        }

    }
}
