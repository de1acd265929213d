/*
 * Switches the app between server environments and restores the stored one. A static list of
 * permitted emails is filled once when the class loads. applyEnvironment reads the stored build
 * variant, maps it to a path suffix and loads the app name and flavor URLs into Navigator's static
 * fields. switchEnvironmentFromCommand takes an "email,environment" command and checks the email
 * against the list. It then writes the chosen environment's URLs and variant to both Navigator and
 * AppSettings, shows a toast and clears the session.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class DebugEnvironmentSwitch {
	/**
	 * Filled by the static block; switchEnvironmentFromCommand accepts a command only when its
	 * first token matches an entry exactly, case included.
	 */
	private static ArrayList<String> allowedEmails = new ArrayList<String>();
	static{
		loadAllowedEmails();
	}

	/*
		Emails that are allowed to switch the server environment.
	*/
	private static void loadAllowedEmails() {
		// Clearing first means a repeated call rebuilds the list instead of adding duplicates.
		allowedEmails.clear();
		allowedEmails.add("qa.user1@mail.example");
		allowedEmails.add("qa.user2@mail.example");
	}
	
	/**
	 * Returns the text before the first comma, so "a,b" gives "a" and "a" gives "a"; null gives an
	 * empty string.
	 */
	public static String firstToken(String data){
		return (data != null && data != "") ? data.split(",")[0] : "";
	}

	/**
	 * The stored variant, with "Live" passed to getBuildVariant, picks the suffix, and both URLs
	 * handed to AppSettings are built from Navigator's format strings with that suffix.
	 */
	public static void applyEnvironment(Context context) {
		Navigator.buildVariant = AppSettings.getInstance(context).getBuildVariant("Live");

		// Live and any unrecognised variant keep an empty suffix; for example "Demoqa" gives
		// "/demo45qa".
		String appSuffix = "";
		if (Navigator.buildVariant.equals("Beta")) {
			appSuffix = "/beta45";
		}
		else if (Navigator.buildVariant.equals("Betaqa")) {
			appSuffix = "/beta45qa";
		}
		else if (Navigator.buildVariant.equals("Demo")) {
			appSuffix = "/demo45";
		}
		else if (Navigator.buildVariant.equals("Demoqa")) {
			appSuffix = "/demo45qa";
		}

		Navigator.appName = AppSettings.getInstance(context).getAppName(
				String.format(Locale.US, Navigator.secureUrlFormat, appSuffix));
		Navigator.appFlavor = AppSettings.getInstance(context).getAppFlavor(
				String.format(Locale.US, Navigator.hostUrlFormat, "", appSuffix));
	}

	// Expects "email,environment"; returns false when the command is not in that form.
	public static boolean switchEnvironmentFromCommand(final Context context, final String commandString) {
		if (commandString == null) {
			return false;
		}

		// split drops trailing empty parts, so "x@y," yields one part and "a,b,c" yields three;
		// both return false.
		String[] credentials = commandString.split(",");
		if (credentials == null || credentials.length != 2) {
			return false;
		}

		// An unknown email still counts as a handled command: it shows the generic toast, clears
		// the session and returns true.
		if (credentials[0] == null || !allowedEmails.contains(credentials[0])) {
			Toast.makeText(context, "Invalid Email or Password.", Toast.LENGTH_LONG).show();
			Navigator.clearSession(context);
			return true;
		}

		String appName;
		if ("BrandOne".equalsIgnoreCase("BrandOne")) {
			appName = "BrandOne";
		}
		else if ("BrandOne".equalsIgnoreCase("BrandTwo")) {
			appName = "BrandTwo";
		}
		else {
			appName = "BrandThree";
		}

		// Each environment writes the same three values to Navigator and AppSettings. Live fills
		// the host format with an empty first argument, the others with "sandbox".
		if (credentials[1].equalsIgnoreCase("live")) {
			Navigator.appName = String.format(Locale.US, Navigator.secureUrlFormat, "");
			Navigator.appFlavor = String.format(
					Locale.US, Navigator.hostUrlFormat, "", "");
			Navigator.buildVariant = "Live";

			AppSettings.getInstance(context).setAppName(Navigator.appName);
			AppSettings.getInstance(context).setAppFlavor(Navigator.appFlavor);
			AppSettings.getInstance(context).setBuildVariant(Navigator.buildVariant);

			Toast.makeText(context, appName + " " + Navigator.buildVariant + " " + Navigator.getVersionName(),
					Toast.LENGTH_LONG).show();
		}
		else if (credentials[1].equalsIgnoreCase("demo")) {
			Navigator.appName = String.format(Locale.US, Navigator.secureUrlFormat, "/demo45");
			Navigator.appFlavor = String.format(
					Locale.US, Navigator.hostUrlFormat, "sandbox", "/demo45");
			Navigator.buildVariant = "Demo";

			AppSettings.getInstance(context).setAppName(Navigator.appName);
			AppSettings.getInstance(context).setAppFlavor(Navigator.appFlavor);
			AppSettings.getInstance(context).setBuildVariant(Navigator.buildVariant);

			Toast.makeText(context, appName + " " + Navigator.buildVariant + " " + Navigator.getVersionName(),
					Toast.LENGTH_LONG).show();
		}
		else if (credentials[1].equalsIgnoreCase("demoqa")) {
			Navigator.appName = String.format(Locale.US, Navigator.secureUrlFormat, "/demo45qa");
			Navigator.appFlavor = String.format(Locale.US, Navigator.hostUrlFormat, "sandbox", "/demo45qa");
			Navigator.buildVariant = "Demoqa";

			AppSettings.getInstance(context).setAppName(Navigator.appName);
			AppSettings.getInstance(context).setAppFlavor(Navigator.appFlavor);
			AppSettings.getInstance(context).setBuildVariant(Navigator.buildVariant);

			Toast.makeText(context, appName + " " + Navigator.buildVariant + " " + Navigator.getVersionName(),
					Toast.LENGTH_LONG).show();
		}
		else if (credentials[1].equalsIgnoreCase("beta")) {
			Navigator.appName = String.format(Locale.US, Navigator.secureUrlFormat, "/beta45");
			Navigator.appFlavor = String.format(Locale.US, Navigator.hostUrlFormat, "sandbox", "/beta45");
			Navigator.buildVariant = "Beta";

			AppSettings.getInstance(context).setAppName(Navigator.appName);
			AppSettings.getInstance(context).setAppFlavor(Navigator.appFlavor);
			AppSettings.getInstance(context).setBuildVariant(Navigator.buildVariant);

			Toast.makeText(context, appName + " " + Navigator.buildVariant + " " + Navigator.getVersionName(),
					Toast.LENGTH_LONG).show();
		}
		else if (credentials[1].equalsIgnoreCase("betaqa")) {
			Navigator.appName = String.format(Locale.US, Navigator.secureUrlFormat, "/beta45qa");
			Navigator.appFlavor = String.format(Locale.US, Navigator.hostUrlFormat, "sandbox", "/beta45qa");
			Navigator.buildVariant = "Betaqa";

			AppSettings.getInstance(context).setAppName(Navigator.appName);
			AppSettings.getInstance(context).setAppFlavor(Navigator.appFlavor);
			AppSettings.getInstance(context).setBuildVariant(Navigator.buildVariant);

			Toast.makeText(context, appName + " " + Navigator.buildVariant + " " + Navigator.getVersionName(),
					Toast.LENGTH_LONG).show();
		}
		else {
			// An unrecognised environment name changes nothing but still falls through to the
			// session clear below.
			Toast.makeText(context, "Invalid Email or Password.", Toast.LENGTH_LONG).show();
		}

		// Reached for every accepted email, whether or not the environment name matched.
		Navigator.clearSession(context);
		return true;
	}
}
