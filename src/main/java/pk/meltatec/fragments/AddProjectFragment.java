/*
 * Provides the screen for adding, editing or deleting one profile project: a form with name, URL,
 * optional image, an association to an experience or education entry, start and end months or an
 * ongoing switch, and a description. newInstance stores the project being edited and its list
 * position in static fields, and initViews, populateFields, saveProject and onSuccess all read
 * that shared state later. The view is bound in onCreateView; onViewCreated then fills the
 * association adapter, attaches listeners and pre-fills the form. Chosen dates live as
 * DateSelection objects in the tags of the start and end views, where validateForm and saveProject
 * read them. Saving or deleting sends a request through ApiRequestTask with this fragment as
 * listener, and onSuccess tells ProfileActivity what changed before going back.
 */
package pk.meltatec.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.adapters2.AssociationAdapter;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.projectdetail.ProjectDetailResponse;
import pk.meltatec.models.projectdetail.ProjectDetailWrapper;
import pk.meltatec.models.skills.Education;
import pk.meltatec.models.skills.Experience;
import pk.meltatec.models.skills.Project;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.ImageUtils;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.SignInMarker;
import pk.meltatec.seeker.UserPreferences;

/**
 * Serves as the date listener for both date fields, with pickerTarget telling them apart, and as
 * the ResponseListener that ApiRequestTask calls with the server's reply.
 */
public class AddProjectFragment extends Fragment implements DatePickerDialog.OnDateSetListener, SignInMarker, ResponseListener {

    /**
     * Holds the same value as storagePermissionCode, so the storage permission request made from
     * showPhotoPicker is matched by the case in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 123;
    private static final String TAG = AddProjectFragment.class.getSimpleName();
    /**
     * Only while this contains "image" does a picked gallery file get stored in imagePath and
     * shown as a preview.
     */
    protected String mediaType = "image";
    /**
     * These four statics are written only by newInstance and onSuccess, so every instance of the
     * fragment sees the values from the latest newInstance call; editMode is true exactly when a
     * non-null project was passed.
     */
    private static boolean editMode;
    private static Project project;
    /**
     * An empty string means no existing server image; the remove button sets it to "" in edit mode
     * so saveProject does not send the old image URL back.
     */
    private static String projectImageUrl;
    /**
     * Passed unchanged to ProfileActivity.onProjectChanged so the host can update the right list
     * entry.
     */
    private static int projectPosition;
    /**
     * Set while a storage permission request is pending and cleared again when any permission
     * result arrives.
     */
    private boolean awaitingPermission;
    private Spinner associationSpinner;
    private EditText projectNameField;
    private Button chooseFileButton;
    private TextView chosenFileNameView;
    private EditText projectUrlField;
    private EditText projectDescriptionField;
    private RelativeLayout startYearContainer;
    private RelativeLayout endYearContainer;
    private SwitchCompat onGoingSwitch;
    private TextView startYearView;
    private TextView endYearView;
    private ImageButton removeImageButton;
    /**
     * Holds the decoded image when the gallery returns a content URI without a file path; it is
     * set to null whenever a file path is used instead, so saveProject prefers a bitmap over
     * imagePath only when both exist.
     */
    private Bitmap selectedBitmap;
    private Calendar today;
    /**
     * A working calendar reused by both date pickers and by saveProject to format timestamps, so
     * its value is only meaningful right after it is set.
     */
    private Calendar selectedDate;
    /**
     * Either "start" or "end", set just before a picker is shown so onDateSet knows which field
     * the picked date belongs to.
     */
    private String pickerTarget;
    /**
     * Takes focus when a spinner or date field is touched, pulling focus out of the text fields so
     * the keyboard can be hidden.
     */
    private EditText hiddenEditText;
    private AssociationAdapter associationAdapter;
    private UserPreferences userSession;
    private final int storagePermissionCode = 123;
    private LinearLayout mainContainer;
    /**
     * When true, onViewCreated skips populateFields and keeps what the form already holds.
     */
    private boolean prefilled;
    private ApiRequestTask apiTask;
    private SnackBar snackBar;
    private ImageView previewImage;
    String pendingPath = "";
    /**
     * Local file path of the picked gallery image; an empty string or null means no file-based
     * image is selected.
     */
    String imagePath = "";
    String imageOrientation = "0";
    String imageDisplayName = "";
    private DateSelection startDate;
    private DateSelection endDate;
    /**
     * Incremented each time an image is picked; one file pick adds two, once in onActivityResult
     * and once in showImagePreview.
     */
    Integer changeCount = 0;
    private ProfileActivity profileActivity;
    private View progressView;
    /**
     * Set to "POST" or "DELETE" just before a request is sent; onSuccess handles a delete reply
     * only when this reads "DELETE".
     */
    private String requestMethod;
    /**
     * Set in onDestroy so late server callbacks do not touch views or show messages.
     */
    private boolean destroyed;

    private ProjectDetailResponse response;

    /**
     * Rejects null or empty input, accepts anything matching Patterns.WEB_URL, and otherwise
     * accepts only strings that URLUtil.isNetworkUrl sees as http or https and that java.net.URL
     * can parse without throwing; for example, "" returns false straight away.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()){
			String urlString = url + "";
			if (URLUtil.isNetworkUrl(urlString)){
				try{
					 new URL(urlString);
					return true;
				}
				catch (Exception e){
					return false;
				}				
			}else {
				return false;
			}
		}
return true;
    }

    /**
     * Holds its inputs in static fields rather than in an arguments bundle; pass null to add a new
     * project or an existing one to edit it, and the position is echoed back to ProfileActivity
     * after a successful save or delete.
     */
    public static AddProjectFragment newInstance(Project projectToEdit, int position) {
        project = projectToEdit;
        projectImageUrl = project != null ? project.getImageUrl() : "";
        projectPosition = position;
        if (project != null) {
            editMode = true;
        } else {
            editMode = false;
        }
        return new AddProjectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the save and delete actions
        // come from.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_project_layout, container, false);
        Navigator.sendScreenView(getActivity(), "AddProjectFragment");
        // initViews must run first because applyTextGravity, showContent and the tag resets all
        // use the view fields it assigns.
        initViews(view);
        applyTextGravity();
        // Clearing both tags means validateForm finds no dates until the user picks them or
        // populateFields supplies them.
        startYearView.setTag(null);
        endYearView.setTag(null);
        showContent();
        ((HostActivity) getActivity()).updateToolbar();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the running request so it does not call back into a fragment that is no longer
        // attached.
        if (apiTask != null) {
            apiTask.stopExecution();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public void showContent() {
        // runOnUiThread lets this be called from any thread; on the main thread it runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before populateFields, which searches it for the saved
        // association, and the listeners are attached first so setChecked on the ongoing switch
        // also updates the end-date container.
        setupAdapter();
        setupListeners();
        if (project != null && !prefilled) {
            populateFields();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides every item the menu resource defines, then shows save always and delete only when
        // an existing project is being edited.
        inflater.inflate(R.menu.add_info, menu);
        for (int index = 0; index < menu.size(); index++) {
            menu.getItem(index).setVisible(false);
        }
        if (project != null) {
            menu.findItem(R.id.menu_delete).setVisible(true);
        }
        menu.findItem(R.id.menu_save).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.menu_save) {
            Navigator.hideKeyboard(getActivity());
            // A failed validation has already shown its own message and returns true to consume
            // the click; a valid form starts the save and then falls through to the superclass.
            if (validateForm()) {
                saveProject();
            } else {
                return true;
            }
        } else if (i == R.id.menu_delete) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, and only the Yes button calls deleteProject; No simply closes the
     * dialog.
     */
    private void showDeleteDialog() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final AlertDialog alertDialog = builder.create();
            builder.setTitle(getResources().getString(R.string.delete_project));
            builder.setMessage(getResources().getString(R.string.delete_project_msg));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteProject();
                    alertDialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alertDialog.dismiss();
                }
            });
            builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only a request under this code with its first permission granted opens the gallery;
            // a denial shows a message, and other codes go to the superclass.
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery(); // open gallery
                } else {
                    showMessage(getString(R.string.permission_denied_gallery));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        awaitingPermission = false;
    }

    private void openGallery() {
        // Asks for an image from external storage; request code 2 is the one onActivityResult
        // treats as a gallery result.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        galleryIntent.putExtra("image-data", true);
        startActivityForResult(galleryIntent, 2);
    }

    /**
     * Offers a single gallery button; a false return from checkAndRequestPermission is treated as
     * a request still pending, and the result then arrives in onRequestPermissionsResult.
     */
    private void showPhotoPicker(final String requiredPermission, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.upload_photo));
        builder.setMessage(getString(R.string.how_to_set_your_photo));
        builder.setPositiveButton(getString(R.string.gallery), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!Navigator.checkAndRequestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, storagePermissionCode, getString(R.string.grant_permission_storage))) {
                    awaitingPermission = true;
                } else {
                    openGallery();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are forwarded to the fragment tagged "editIntro", if
        // the activity holds one.
        if (requestCode != 2) {
            Fragment editFragment = getActivity().getSupportFragmentManager().findFragmentByTag("editIntro");
            if (editFragment != null) {
                editFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 2) {
            // A cancelled pick comes back with no data or no URI, and only shows a message.
            Uri imgUri = (data == null ? null : data.getData());
            if (imgUri == null) {
                showMessage(getString(R.string.image_not_selected));
                return;
            }
            String imgPath = null;
            String imageOrientation = null;
            try {
                // Reads the file path and the orientation from MediaStore for the returned URI;
                // either can come back null, and that decides which branch below runs.
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};

                Cursor cursor = getActivity().getContentResolver().query(imgUri, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgPath = cursor.getString(columnIndex);
                    int orientationColumnIndex = cursor.getColumnIndex(filePathColumn[1]);
                    imageOrientation = cursor.getString(orientationColumnIndex);
                } finally {
                    cursor.close();
                }
                // A real file path that is not a URL is kept in imagePath and previewed, and
                // selectedBitmap is cleared so saveProject encodes the image from this file.
                if (imgPath != null) {
                    if (imgPath != null && !URLUtil.isValidUrl(imgPath)) {
                        if (mediaType.contains("image")) {
                            this.imagePath = imgPath;
                            this.imageOrientation = imageOrientation;
                            changeCount++;
                            showImagePreview();
                        }
                        ImageUtils.resizeImageFile(imgPath, true, true);
                        selectedBitmap = null;
                    } else {
                        this.imagePath = "";
                        this.imageOrientation = "";
                        showMessage(getString(R.string.unable_to_pic));
                    }
                } else {
                    // Without a file path, a URI with an authority is read through the content
                    // resolver and decoded straight into selectedBitmap; with no authority the
                    // result is ignored.
                    if (imgUri.getAuthority() != null) {
                        InputStream is = null;
                        try {
                            chosenFileNameView.setVisibility(View.INVISIBLE);
                            previewImage.setVisibility(View.VISIBLE);
                            removeImageButton.setVisibility(View.VISIBLE);
                            is = getActivity().getContentResolver().openInputStream(imgUri);
                            selectedBitmap = BitmapFactory.decodeStream(is);
                            previewImage.setImageBitmap(selectedBitmap);
                            changeCount++;
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        return;
                    }

                }
            } catch (Exception ex) {
                showMessage(getString(R.string.facing_issues_pic));
                return;
            }


        }
    }

    /**
     * Re-reads the orientation from the file through ImageUtils, replacing the value taken from
     * the MediaStore column, then shows the picked file in the preview in place of the file-name
     * label.
     */
    private void showImagePreview() {
        if (mediaType.contains("image")) {
            String imgPath = imagePath;
            imageOrientation = ImageUtils.readOrientationDegrees(imagePath);
            chosenFileNameView.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            removeImageButton.setVisibility(View.VISIBLE);
            changeCount++;
            previewImage.setImageURI(Uri.parse(imgPath));
        }

    }

    /**
     * An empty URL field passes; any text in it must pass isValidUrl or a message is shown and
     * false is returned.
     */
    private boolean validateWebsite() {
        boolean result = true;
        if (projectUrlField.length() > 0) {
            if ((projectUrlField.getText().length() <= 0) || !isValidUrl(projectUrlField.getText().toString())) {
                showMessage(getResources().getString(R.string.validWebsiteUrl));
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds user_id, appKey and appId as query parameters and the project fields as a JSON body,
     * then sends a POST; with no network only a message is shown and nothing is sent.
     */
    private void saveProject() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            // The non-cancelable wait dialog is handed to ApiRequestTask, and the image-error path
            // below dismisses it directly.
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            dialog.setCancelable(false);
            requestMethod = "";
            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
            JSONObject jobjBody = new JSONObject();
            try {
                qparams.add(new BasicNameValuePair("user_id", userSession.getUserId()));
                qparams.add(new BasicNameValuePair("appKey", Navigator.appKey));
                qparams.add(new BasicNameValuePair("appId", Navigator.appId));
                // project_id is sent only when editing, which is how the one endpoint tells an
                // edit from an add.
                if (editMode) {
                    jobjBody.put("project_id", project.getProjectId());
                }
                jobjBody.put("lang", Navigator.getLanguageCode());
                jobjBody.put("projectName", projectNameField.getText().toString());
                // A new image is scaled to fit within 800 by 800, compressed as JPEG at quality
                // 100 and sent as Base64 text, whose DEFAULT flag inserts line breaks; any failure
                // here dismisses the dialog and stops the save.
                if ((selectedBitmap != null) || ((imagePath != null) && (!imagePath.equals("")))) {
                    try {
                        Bitmap resizedBitmap = null;
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        if (selectedBitmap != null) {
                            resizedBitmap = Navigator.scaleBitmapToFit(selectedBitmap, 800, 800);
                        } else {
                            resizedBitmap = BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), bitmapOptions);
                            resizedBitmap = Navigator.scaleBitmapToFit(resizedBitmap, 800, 800);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();
                        jobjBody.put("image", Base64.encodeToString(b, Base64.DEFAULT));
                    } catch (Exception e) {
                        dialog.dismiss();
                        showMessage(getString(R.string.facing_issues_pic));
                        return;
                    }
                } else if (editMode) {
                    if (!projectImageUrl.equals("") && (project != null) && !project.getProjectImgUrl().equals("")) {
                        jobjBody.put("project_image", project.getProjectImgUrl());
                    }
                }
                jobjBody.put("projectUrl", projectUrlField.getText().toString());
                // The association is sent as a type prefix plus id, so an experience item with id
                // "12" becomes "exp_12"; items of any other class add no association field.
                AssociationAdapter.AssociationItem selectedAssociation = associationAdapter.getItemAt(associationSpinner.getSelectedItemPosition());
                if (selectedAssociation.itemClass == Experience.class) {
                    jobjBody.put("association", "exp_" + selectedAssociation.id);
                } else if (selectedAssociation.itemClass == Education.class) {
                    jobjBody.put("association", "edu_" + selectedAssociation.id);
                }
                // The tag cast assumes validateForm has already confirmed a start date; the
                // yyyy-MM format turns March 2020 into "2020-03".
                selectedDate.setTimeInMillis(((DateSelection) startYearView.getTag()).timestamp);
                // Under Arabic the default-locale formatter can produce non-Western digits, so the
                // text is converted to Western digits before sending.
                if(Navigator.getLanguageCode().equals("ar")){
                    jobjBody.put("startDate", Navigator.toWesternDigits(dateFormat.format(selectedDate.getTime())));
                }else {
                    jobjBody.put("startDate", dateFormat.format(selectedDate.getTime()));
                }
                // An ongoing project sends onGoing "Y" instead of an end date, so the end tag is
                // read only when the switch is off.
                if (!onGoingSwitch.isChecked()) {
                    selectedDate.setTimeInMillis(((DateSelection) endYearView.getTag()).timestamp);
                    if(Navigator.getLanguageCode().equals("ar")){
                        jobjBody.put("endDate", Navigator.toWesternDigits(dateFormat.format(selectedDate.getTime())));
                    }else {
                        jobjBody.put("endDate", dateFormat.format(selectedDate.getTime()));
                    }
                } else {
                    jobjBody.put("onGoing", "Y");
                }
                jobjBody.put("description", projectDescriptionField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = getResources().getString(R.string.rest_add_edit_project);
            requestMethod = "POST";
            try {
                Navigator.HttpRequestData request = new Navigator.HttpRequestData();
                request.method = requestMethod;
                request.url = url;
                request.params = qparams;
                request.body = jobjBody;
                Navigator.currentRequestUrl = url;
                apiTask = new ApiRequestTask();
                apiTask.setDialog(dialog);
                apiTask.setListener(this);
                // The request name is the resource URL itself, the same string onSuccess compares
                // its tag with.
                apiTask.requestName = url;
                Navigator.executeRequestTask(apiTask, request);
            } catch (Exception ex) {
                showMessage(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showMessage(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Follows the same steps as saveProject but sends a DELETE whose body holds only the language
     * and project_id, so it needs project to be non-null.
     */
    private void deleteProject() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            dialog.setCancelable(false);
            requestMethod = "";
            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();
            JSONObject jobjBody = new JSONObject();
            try {
                qparams.add(new BasicNameValuePair("appKey", Navigator.appKey));
                qparams.add(new BasicNameValuePair("appId", Navigator.appId));
                qparams.add(new BasicNameValuePair("user_id", userSession.getUserId()));
                jobjBody.put("lang", Navigator.getLanguageCode());
                jobjBody.put("project_id", project.getProjectId());
            } catch (Exception e) {
            }
            String url = getResources().getString(R.string.rest_delete_project);
            requestMethod = "DELETE";
            try {
                Navigator.HttpRequestData request = new Navigator.HttpRequestData();
                request.method = requestMethod;
                request.url = url;
                request.params = qparams;
                request.body = jobjBody;
                Navigator.currentRequestUrl = url;
                apiTask = new ApiRequestTask();
                apiTask.setDialog(dialog);
                apiTask.setListener(this);
                apiTask.requestName = url;
                Navigator.executeRequestTask(apiTask, request);
            } catch (Exception ex) {
                showMessage(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showMessage(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Checks run in order: name, URL, start date set, start before now, end date set unless
     * ongoing, end not before start, then description; the first failure shows its message and
     * returns false. For example, a start of 2020-05 with an end of 2020-03 fails with the
     * valid-end-year message.
     */
    private boolean validateForm() {
        if (projectNameField.length() > 0) {
            if (validateWebsite()) {
                if ((startYearView.getTag() != null) && (((DateSelection) startYearView.getTag()).timestamp > 0)) {
                    // Compares with the current clock, so a start month that has not begun yet is
                    // rejected.
                    if (((DateSelection) startYearView.getTag()).timestamp < System.currentTimeMillis()) {
                        if (onGoingSwitch.isChecked() || (!onGoingSwitch.isChecked() && (endYearView.getTag() != null) && (((DateSelection) endYearView.getTag()).timestamp > 0))) {
                            if (onGoingSwitch.isChecked() || (!onGoingSwitch.isChecked() && (((DateSelection) endYearView.getTag()).timestamp >= ((DateSelection) startYearView.getTag()).timestamp))) {
                                if ((projectDescriptionField.getText().toString().length() > 0)) {
                                    return true;
                                } else {
                                    showMessage(getResources().getString(R.string.please_select_project_description));
                                }
                            } else {
                                showMessage(getResources().getString(R.string.please_select_valid_end_year_project));
                            }
                        } else {
                            showMessage(getResources().getString(R.string.please_select_end_year_project));
                        }
                    } else {
                        showMessage(getResources().getString(R.string.please_select_valid_start_year_project));
                    }
                } else {
                    showMessage(getResources().getString(R.string.please_select_start_year_project));
                }
            } else {
                showMessage(getResources().getString(R.string.validProjectUrl));
            }
        } else {
            showMessage(getResources().getString(R.string.please_enter_project_name));
        }
        return false;
    }

    /**
     * Hides the keyboard so the SnackBar is not covered, then shows the text with the host's
     * shared multi-line style.
     */
    private void showMessage(String msg) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(msg);
        snackBar.show();
    }


    /**
     * Registers the activity as the app context only when none has been set, sets the title from
     * editMode, and takes the SnackBar from the host, which must implement MessageDisplay.
     */
    private void initViews(View view) {
        if (Navigator.getAppContext(null) == null) {
            if (getActivity() != null) {
                Navigator.setAppContext(getActivity());
            }
        }
        snackBar = ((MessageDisplay) getActivity()).getSnackBar();
        if (editMode) {
            getActivity().setTitle(getString(R.string.edit_project));
        } else {
            getActivity().setTitle(getString(R.string.add_project));
        }
        startYearContainer = (RelativeLayout) view.findViewById(R.id.sp_start_year_container);
        endYearContainer = (RelativeLayout) view.findViewById(R.id.sp_end_year_container);
        today = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        userSession = new UserPreferences(getActivity());
        mainContainer = (LinearLayout) view.findViewById(R.id.main_container);
        associationSpinner = (Spinner) view.findViewById(R.id.spAssociatedWith);
        chooseFileButton = (Button) view.findViewById(R.id.btnChooseFile);
        chosenFileNameView = (TextView) view.findViewById(R.id.tvChosenFileName);
        projectNameField = (EditText) view.findViewById(R.id.etProjectName);
        projectUrlField = (EditText) view.findViewById(R.id.etProjectUrl);
        projectDescriptionField = (EditText) view.findViewById(R.id.etProjectDescription);
        onGoingSwitch = (SwitchCompat) view.findViewById(R.id.shOnGoing);
        previewImage = (ImageView) view.findViewById(R.id.IV_preview);
        hiddenEditText = (EditText) view.findViewById(R.id.et_hiddenEditText);
        startYearView = (TextView) view.findViewById(R.id.sp_start_year);
        removeImageButton = (ImageButton) view.findViewById(R.id.ibRemoveImage);
        removeImageButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        startYearView.setFocusable(false);
        endYearView = (TextView) view.findViewById(R.id.sp_end_year);
        progressView = view.findViewById(R.id.progressview);
    }

    /**
     * Right-aligns the text fields only for right-to-left locales, leaving the layout default
     * otherwise.
     */
    private void applyTextGravity() {
        if (Navigator.isCurrentLocaleRtl()) {
            projectNameField.setGravity(Gravity.RIGHT);
            projectUrlField.setGravity(Gravity.RIGHT);
            startYearView.setGravity(Gravity.RIGHT);
            endYearView.setGravity(Gravity.RIGHT);
            projectDescriptionField.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Builds the association choices from the profile data held by ProfileActivity, which onAttach
     * stores before this runs.
     */
    private void setupAdapter() {
        associationAdapter = new AssociationAdapter(getActivity(), profileActivity.profileData.getData().getUserExperience(), profileActivity.profileData.getData().getUserEducation());
        associationSpinner.setAdapter(associationAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProfileActivity, because setupAdapter and onSuccess use it for
        // profile data and change notices.
        profileActivity = (ProfileActivity) activity;
    }

    private void setupListeners() {
        // Hides the end-date container while the project is ongoing and shows it again when the
        // switch is turned off.
        onGoingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    endYearContainer.setVisibility(View.GONE);
                } else {
                    endYearContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        associationSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int position, long id) {
                // Returns true to the Spinner only for items whose viewType is 0.
                return (associationAdapter.getItemAt(position).viewType == 0);
            }
        });
        // On press, focus moves to the hidden field and the keyboard closes; returning false lets
        // the Spinner still handle the touch.
        associationSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hiddenEditText.requestFocus();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        chooseFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments passed here are not read by showPhotoPicker.
                showPhotoPicker("image", 0);
            }
        });
        removeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both image sources so saveProject sends no new image, and in edit mode
                // clearing projectImageUrl also keeps the old image URL from being sent back.
                selectedBitmap = null;
                imagePath = null;
                if (editMode)
                    projectImageUrl = "";
                removeImageButton.setVisibility(View.INVISIBLE);
                chosenFileNameView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
            }
        });
        // Like the spinner's touch listener, this closes the keyboard and returns false so the
        // click listener still opens the picker.
        endYearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hiddenEditText.requestFocus();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        startYearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hiddenEditText.requestFocus();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        // Starts the picker at the stored start date when one is set, otherwise at today;
        // selectedDate is reused as scratch space, so its earlier value is overwritten.
        startYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar cal = null;
                int monthNo = 0;
                int year = 0;
                int date = 0;
                if ((startYearView.getTag() != null) && (((DateSelection) startYearView.getTag()).timestamp > 0)) {
                    cal = selectedDate;
                    selectedDate.setTimeInMillis(((DateSelection) startYearView.getTag()).timestamp);
                    year = cal.get(Calendar.YEAR);
                    monthNo = cal.get(Calendar.MONTH);
                    date = cal.get(Calendar.DATE);
                } else {
                    cal = today;
                    year = cal.get(Calendar.YEAR);
                    monthNo = cal.get(Calendar.MONTH);
                    date = cal.get(Calendar.DATE);
                }
                // The picker is shown through the platform fragment manager, and pickerTarget is
                // set just after creating it so onDateSet stores the result as the start date.
                DatePickerDialog datePicker = DatePickerDialog.newInstance(AddProjectFragment.this, year, monthNo, date);
                pickerTarget = "start";
                datePicker.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
                datePicker.setTitle(getString(R.string.start_date));
                datePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        endYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = null;
                int monthNo = 0;
                int year = 0;
                int date = 0;
                // Same as the start picker, except it reads the end tag and marks the target as
                // "end".
                if ((endYearView.getTag() != null) && (((DateSelection) endYearView.getTag()).timestamp > 0)) {
                    cal = selectedDate;
                    selectedDate.setTimeInMillis(((DateSelection) endYearView.getTag()).timestamp);
                    year = cal.get(Calendar.YEAR);
                    monthNo = cal.get(Calendar.MONTH);
                    date = cal.get(Calendar.DATE);
                } else {
                    cal = today;
                    year = cal.get(Calendar.YEAR);
                    monthNo = cal.get(Calendar.MONTH);
                    date = cal.get(Calendar.DATE);
                }
                DatePickerDialog datePicker = DatePickerDialog.newInstance(AddProjectFragment.this, year, monthNo, date);
                pickerTarget = "end";
                datePicker.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
                datePicker.setTitle(getString(R.string.end_date));
                datePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });
    }
        
    /**
     * Dates go to the server at month precision; SimpleDateFormat without a locale uses the device
     * default, which is why saveProject converts digits under Arabic.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * Needs a non-null project and a ready adapter, so it is called only after setupAdapter. If no
     * experience or education item matches the saved type and id, the spinner keeps its default
     * selection.
     */
    public void populateFields() {
        projectNameField.setText(project.getProjectTitle());
        projectUrlField.setText(project.getProjectUrl());
        projectDescriptionField.setText(project.getProjectDescription());
        if (!projectImageUrl.equals("")) {
            chosenFileNameView.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            removeImageButton.setVisibility(View.VISIBLE);
            Navigator.loadImageForType(projectImageUrl, previewImage, "project");
        } else {
            chosenFileNameView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
            removeImageButton.setVisibility(View.GONE);
        }
        if (project.getAssocType().equals("exp")) {
            for (int index = 0; index < associationAdapter.getCount(); index++) {
                AssociationAdapter.AssociationItem selectedAssociation = associationAdapter.getItemAt(index);
                if ((selectedAssociation.itemClass == Experience.class) && (selectedAssociation.id.equals(project.getAssocWith()))) {
                    associationSpinner.setSelection(index);
                    break;
                }
            }
        } else if (project.getAssocType().equals("edu")) {
            for (int index = 0; index < associationAdapter.getCount(); index++) {
                AssociationAdapter.AssociationItem selectedAssociation = associationAdapter.getItemAt(index);
                if ((selectedAssociation.itemClass == Education.class) && (selectedAssociation.id.equals(project.getAssocWith()))) {
                    associationSpinner.setSelection(index);
                    break;
                }
            }
        }
        // Both dates are filled even when the project is ongoing; the end tag is simply not read
        // while the switch is on.
        onGoingSwitch.setChecked(project.isPresent());
        startDate = new DateSelection();
        startDate.displayDate = Navigator.formatMonthYear(project.getStartDate());
        startDate.timestamp = Navigator.parseDateToMillis(project.getStartDate());
        endDate = new DateSelection();
        endDate.displayDate = Navigator.formatMonthYear(project.getEndDate());
        endDate.timestamp = Navigator.parseDateToMillis(project.getEndDate());
        showStartDate(startDate);
        showEndDate(endDate);
    }

    @Override
    public void onSuccess(String responseBody, String tag, String requestTag) {
        // Responses are routed by tag, which is compared with the REST URL resource used
        // for each request.
        if (!destroyed) {
            Gson gson = new Gson();
            showContent();
            if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_add_edit_project))) {
                // The server's copy of the project replaces the static project before
                // ProfileActivity is told about the change, as "edit" or "add" depending on
                // editMode.
                response = gson.fromJson(responseBody, ProjectDetailWrapper.class).getResponse();
                project = response.getProjectDetail();
                if (editMode) {
                    profileActivity.onProjectChanged(project, projectPosition, "edit");
                } else {
                    profileActivity.onProjectChanged(project, projectPosition, "add");
                }
                showMessage(response.getMessage());
                // The activity can be gone by the time the reply arrives, so back navigation is
                // attempted only while it is still attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_delete_project))) {
                // A reply tagged for delete is handled only when the last request sent was a
                // DELETE; ProfileActivity receives the project as it was held before deletion.
                if (requestMethod.equalsIgnoreCase("DELETE")) {
                    response = new ProjectDetailResponse();
                    response = gson.fromJson(responseBody, ProjectDetailWrapper.class).getResponse();
                    profileActivity.onProjectChanged(project, projectPosition, "delete");
                    showMessage(response.getMessage());
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        if (!destroyed) {
            // Shows errMessage unless the fragment has been destroyed.
            showMessage(errMessage);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        DateSelection builtDate = new DateSelection();
        builtDate.displayDate = Navigator.formatMonthYear(year + "-" + (monthOfYear + 1));
        builtDate.timestamp = (Navigator.parseDateToMillis(year + "-" + (monthOfYear + 1)));
        Log.i(TAG, builtDate.displayDate);
        // Any target other than "start" is treated as the end date.
        if (pickerTarget.equalsIgnoreCase("start")) {
            showStartDate(builtDate);
        } else {
            showEndDate(builtDate);
        }
    }

    /**
     * Stores the selection in the view's tag as well as showing its label, because validateForm
     * and saveProject read the date from the tag and not from the text.
     */
    private void showStartDate(DateSelection selection) {
        if (!selection.equals("")) {
            startYearView.setText(selection.displayDate);
            startYearView.setTag(selection);
        }
    }

    public void showEndDate(DateSelection selection) {
        if (!selection.equals("")) {
            endYearView.setTag(selection);
            endYearView.setText(selection.displayDate);
        }
    }

    /**
     * Pairs a display label with its time in milliseconds; a timestamp above zero is what counts
     * as a chosen date.
     */
    private class DateSelection {
        String displayDate;
        long timestamp;
    }
}
