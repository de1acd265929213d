package pk.meltatec.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.message.Message2;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.UserPreferences;

/**
 * Screen for changing the signed-in user's password. The host activity must be both a HostActivity
 * and a MessageDisplay, because it is cast to each of these.
 */
public  class ChangePasswordFragment extends Fragment implements Finishable, ResponseListener
{
	SnackBar snackBar;
	private View errorView;//container for notify message
	private ViewGroup container;//container that contains the main UI
	private EditText existingPasswordView;
	private EditText newPasswordView;
	private EditText confirmPasswordView;
	private ImageView noDataImage;//contain icon image
	private TextView noDataText1;//contain heading text
	private TextView noDataText2;//contain sub heading text
	private Button retryButton;//button to retry some action
	/**
	 * Set in onDestroy so that responses arriving later are dropped before they touch resources or
	 * the activity.
	 */
	private boolean destroyed;//object destroyed or not

	private UserPreferences userSession;
	private String existingPassword;
	private String newPassword;
	private String confirmPassword;

	private final int STATE_CONTENT 		= 0;
	private final int STATE_ERROR 			= 1;

	public ChangePasswordFragment()
	{

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}

	//sets password fields gravity for RTL languages
	private void alignFieldsForRtl()
	{
		if(Navigator.isCurrentLocaleRtl())
		{
			existingPasswordView.setGravity(Gravity.RIGHT);
			newPasswordView.setGravity(Gravity.RIGHT);
			confirmPasswordView.setGravity(Gravity.RIGHT);
		}
	}

	private void showMessage(String message)
	{
		Navigator.hideKeyboard(this.getActivity());//hide the keyboard
		snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
		snackBar.text(message);
		snackBar.show();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.change_password_layout, container, false);
		Navigator.sendScreenView(getActivity(), "ChangePasswordFragment");//track the screen view

		userSession = new UserPreferences(getContext());

		((HostActivity) getActivity()).updateToolbar();

		// Called here while the fragment is attached, so the title is set when the view is built.
		onFinish();//set the action bar title onCreateView
		// This must run before updateState and alignFieldsForRtl, because both dereference the
		// views bound here.
		bindViews(rootView);//initialize views
		updateState(STATE_CONTENT);//set visibility for views in current fragment
		alignFieldsForRtl();//set fields alignment for RTL

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		onViewsReady();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clears items added by the activity or other fragments, so this screen shows only the
		// save action.
		menu.clear();
		inflater.inflate(R.menu.save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean action;

		if(item.getItemId() == R.id.menu_save)
		{
			//validate inputs entered by user
			if(validateInputs())
				submitPasswordChange();

			// The click is consumed even when validation fails; the snackbar message is the only
			// feedback.
			action = true;
		}
		else action = super.onOptionsItemSelected(item);

		return action;
	}

	private void bindViews(View rootView)
	{
		snackBar = ((MessageDisplay)getActivity()).getSnackBar();
		container = (ViewGroup) rootView.findViewById(R.id.ll_change_password_view_container);

		existingPasswordView = (EditText) rootView.findViewById(R.id.et_existing_password);
		newPasswordView = (EditText) rootView.findViewById(R.id.et_new_password);
		confirmPasswordView = (EditText) rootView.findViewById(R.id.et_confirm_new_password);

		ViewGroup errorViewTemp = (ViewGroup) rootView.findViewById(R.id.error_view);
		// Visibility is toggled on the first child, not on the error_view wrapper itself.
		errorView = errorViewTemp.getChildAt(0);                                              //the empty view ( which contains the message and action button)

		noDataImage		= (ImageView) rootView.findViewById(R.id.noDataFound_Image);    //image icon in empty view layout
		noDataText1		= (TextView) rootView.findViewById(R.id.noDataFound_Text1);    //heading text in empty view layout
		noDataText2		= (TextView) rootView.findViewById(R.id.noDataFound_Text2);    //subheading text in empty view layout
		retryButton		= (Button) rootView.findViewById(R.id.retry);                    //action button in empty view layout
	}

	//method is called after UI views are created
	private void onViewsReady()
	{

	}

	private void updateState(int state)
	{
		switch(state)
		{
			case STATE_CONTENT:
				container.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.INVISIBLE);

				break;

			case STATE_ERROR:
				container.setVisibility(View.INVISIBLE);
				errorView.setVisibility(View.VISIBLE);

				noDataImage.setImageResource(R.drawable.network_error_icon);
				noDataText1.setText(getString(R.string.network_error_heading));
				noDataText2.setText(getString(R.string.network_error_text));
				retryButton.setText(getString(R.string.no_internet_retry_button));
				retryButton.setVisibility(View.VISIBLE);

				// The retry listener is attached only when the error state is shown.
				retryButton.setOnClickListener(this.retryListener);

				break;
		}//switch
	}

	private View.OnClickListener retryListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			updateState( STATE_CONTENT );//make UI components visible when click on retry button
			// Resends the values stored by the last successful validation; the text fields are not
			// re-read.
			submitPasswordChange();//perform password change again
		}
	};

	/**
	 * Checks run in order and stop at the first failure, so only that message is shown. Each
	 * trimmed value must be 6 to 30 characters inclusive, e.g. "  abc123  " trims to 6 and passes.
	 */
	private boolean validateInputs()
	{
		boolean validData = false;
		String message = "";

		// The trimmed values kept in these fields are what submitPasswordChange sends, so
		// surrounding spaces are never submitted.
		existingPassword = existingPasswordView.getText().toString().trim();
		newPassword = newPasswordView.getText().toString().trim();
		confirmPassword = confirmPasswordView.getText().toString().trim();

		if(existingPassword.equals("") || existingPassword.length()<6 || existingPassword.length()>30)
		{
			message = getString(R.string.valid_existing_password);
			validData = false;
		}
		else
			validData = true;
		
		if(validData)
		{
			if (newPassword.equals("") || newPassword.length()<6 || newPassword.length()>30)
			{
				message = getString(R.string.valid_password);
				validData = false;
			}
			else
				validData = true;			 
		}
		
		if(validData)
		{
			if (confirmPassword.equals("") || confirmPassword.length()<6 || confirmPassword.length()>30)
			{
				message = getString(R.string.valid_confirm_password);
				validData = false;
			}
			else
				validData = true;			
		}
		
		if(validData)
		{					 
			// A mismatch reuses the confirm-password message rather than having one of its own.
			if (!confirmPassword.equals(newPassword))
			{
				message = getString(R.string.valid_confirm_password);
				validData = false;
			}
			else
				validData = true;			
		}
		
		if(!validData)
			showMessage(message);

		return validData;
	}

	public void submitPasswordChange()
	{
		// When offline, no request is made and the retry screen is shown instead.
		if(Navigator.isNetworkAvailable(getActivity()))
		{
			Dialog dialog = Navigator.showWaitDialog(getActivity(), "");//show a wait dialog
			dialog.setCancelable(false);

			// Stays empty; all parameters travel in the JSON body.
			ArrayList<NameValuePair> nvps = new ArrayList <>();

			JSONObject postParams = new JSONObject();
			try
			{
				postParams.put("appKey", Navigator.appKey);
				postParams.put("appId", Navigator.appId);
				postParams.put("lang", Navigator.getLanguageCode());
				postParams.put("user_id", userSession.getUserId());
				postParams.put("password", existingPassword);
				postParams.put("newPass", newPassword);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			String url = getResources().getString(R.string.rest_changepwd_new);//get the url

			//make an object of ParamsWithUrl class that contains parameters for the API request
			Navigator.HttpRequestData data = new Navigator.HttpRequestData();
			data.method = "POST"; 			//request type
			data.url = url; 				//url for API request
			data.params = nvps; 				//name-value parameter set
			data.body = postParams; 		//data that contains name-value parameters

			// Records this URL as the most recent request on the shared Navigator.
			Navigator.currentRequestUrl = url;
			ApiRequestTask mApiRequestTask = new ApiRequestTask();
			mApiRequestTask.setDialog(dialog);
			mApiRequestTask.setListener(this);//assign current object as a listener for receiving the response
			mApiRequestTask.requestName = url;//send URL along with parameters
			Navigator.executeRequestTask(mApiRequestTask, data);//make an API request
		}
		else updateState(STATE_ERROR);//set an error message
	}

	//called when the response has been received successfully
	@Override
	public void onSuccess(String response, String url, String id)
	{
		if (destroyed == false)
		{
			Gson gson = new Gson();

			// Only responses for the change-password URL are handled; the match ignores case.
			if (url.equalsIgnoreCase(getResources().getString(R.string.rest_changepwd_new)))
			{
				Message2 messageBody = gson.fromJson(response, Message2.class);
				showMessage(messageBody.getMsg());
				// Leaves the screen after showing the server's message.
				getActivity().onBackPressed();//back to previous fragment
			}
		}
	}
	
	/*Handles a failed request on the basis of errorCode
	 * errorCode 0 : network error screen is shown
	 * 
	 *  */
	@Override
	public void onError2(String response, String url, String id, String errorMessage, int errorCode)
	{
		if (destroyed)
			return;
		
		if (url.equalsIgnoreCase(getResources().getString(R.string.rest_changepwd_new)))
		{
			// A non-zero code shows the server's message and keeps the form visible.
			if (errorCode!=0)
				showMessage(errorMessage);
			else
				updateState( STATE_ERROR );
		}
		
	}

	@Override
	public void onFinish()
	{
		// The null check lets this run safely while the fragment is detached.
		if(this.getActivity() != null)
			this.getActivity().setTitle(this.getString(R.string.change_password));
	}
}
