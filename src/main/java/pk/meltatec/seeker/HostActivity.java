package pk.meltatec.seeker;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.mihnati.seeker.R;

import java.lang.reflect.Field;

import pk.meltatec.fragments.FacebookImportProfileFragment;

/**
 * Base activity that sets a serif toolbar title, passes title changes on to the action bar, and holds back a
 * dialog while instance state is saved.
 */
public class HostActivity extends android.support.v7.app.AppCompatActivity implements FacebookImportProfileFragment.OnUseFacebookProfileDecision {

    private boolean stateSaved;
    public com.rey.material.app.DialogFragment pendingDialog;
    private final static String TAG2 = HostActivity.class.getSimpleName();

  @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // update the action bar title typeface manually since for support library's action bar it's not
        // taken care of by the theme
        Field f = null;
        TextView t = null;
        // The title view is read by reflection from the field "mTitleTextView". If the field is
        // absent or cannot be accessed, the exception is swallowed and t stays null.
        try {
            f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            t = (TextView)f.get(toolbar);
        } catch ( NoSuchFieldException  | IllegalAccessException e) {
        }

        if (t != null) {
            t.setTypeface(Typeface.SERIF);
            Log.i(TAG2, "ActionBar title typeface set to serif");
        } else {
            Log.i(TAG2, "ActionBar title is null");
        }
    }

   @Override
   public void setTitle(CharSequence title) {
       super.setTitle(title);
       // When c() returns null, only the activity's own title is updated.
       if (getSupportActionBar() != null) {
           getSupportActionBar().setTitle(title);
       }
   }

   @Override
   public void setTitle(int titleId) {
       super.setTitle(titleId);
       if (getSupportActionBar() != null) {
           getSupportActionBar().setTitle(titleId);
       }
   }

   /**
    * Enables back navigation for the action bar
    */
   public void enableBackArrow() {
       updateBackArrow(true);
   }

   /**
    * Updates whether the back navigation should be enabled or not for the action bar
    *
    * @param enable Whether the back navigation should be enabled or not
    */
   public void updateBackArrow(boolean enable) {
       android.support.v7.app.ActionBar actionBar = getSupportActionBar();

       if (actionBar != null) {
           if(enable) {
               actionBar.setDisplayHomeAsUpEnabled(true);
               actionBar.setHomeButtonEnabled(true);

               // In RTL locales the drawable goes through Navigator.tintDrawable with true,
               // instead of being set by resource id.
               if(Navigator.isCurrentLocaleRtl()) {
                   actionBar.setHomeAsUpIndicator(Navigator.tintDrawable(getResources().getDrawable(R.drawable.back_arrow), true));
               } else {
                   actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
               }
           } else {
               actionBar.setDisplayHomeAsUpEnabled(false);
               actionBar.setHomeButtonEnabled(false);
           }
       }
   }

   /**
    * Called by a fragment once it is shown in this activity: the action bar gets the back arrow.
    */
   public void updateToolbar() {
      enableBackArrow();
   }

   /**
    * True when no fragment screen is stacked over the activity's own (its back stack is empty), so
    * going back would leave the activity.
    */
   public boolean isRootScreen() {
      return getSupportFragmentManager().getBackStackEntryCount() == 0;
   }

   public HostActivity getBaseActivity() {
      return this;
   }

   public HostActivity getActivity() {
      return this;
   }

   public Context getAppContext() {
      return this.getApplicationContext();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   /**
    * True from onSaveInstanceState until the next onResume. While it is true, showDialogFragment
    * stores the dialog instead of showing it.
    */
   public boolean isStateSaved() {
      return stateSaved;
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      stateSaved = true;
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onResume() {
      super.onResume();
      AppEventsLogger.activateApp(getApplication());

      // Cleared before the pending dialog is replayed, otherwise showDialogFragment would just store
      // it again.
      stateSaved = false;

      if(pendingDialog != null) {
         showDialogFragment(pendingDialog);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      AppEventsLogger.deactivateApp(getApplication());
   }

   /**
    * A null dialog clears pendingDialog. Only the latest deferred dialog is kept, and it is shown
    * on the next onResume.
    */
   protected void showDialogFragment(com.rey.material.app.DialogFragment dialog) {
      if(dialog != null && !isStateSaved()) {
         dialog.show(getSupportFragmentManager(), null);
         pendingDialog = null;
      } else {
         pendingDialog = dialog;
      }
   }

   /** FacebookImportProfileFragment's choice goes to the screen that opened it, its target. */
   @Override
   public void onProfileDecision(int decision) {
      android.support.v4.app.Fragment profile = getSupportFragmentManager().findFragmentByTag("FacebookProfile");
      if (profile != null && profile.getTargetFragment() instanceof FacebookImportProfileFragment.OnUseFacebookProfileDecision) {
         ((FacebookImportProfileFragment.OnUseFacebookProfileDecision) profile.getTargetFragment()).onProfileDecision(decision);
      }
   }
}
