/*
 * Wraps the date picker dialog so that the JVM-wide default locale is English while the picker is
 * shown. onCreate saves the current default and switches it to "en", and onDismiss puts the saved
 * one back, so onCreate must have run before the dismiss. The switch is process-wide, so any other
 * code formatting dates meanwhile also sees English.
 */
package pk.meltatec.fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Locale;

public class LocaleDatePickerDialog extends DatePickerDialog{

    private Locale defaultLocale;

    public static LocaleDatePickerDialog newInstance(DatePickerDialog.OnDateSetListener callBack, int year, int month, int day) {
        LocaleDatePickerDialog ret = new LocaleDatePickerDialog();
        ret.initialize(callBack,
                year,
                month,
                day);

        return ret;
    }


    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        defaultLocale = Locale.getDefault();

        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        Locale.setDefault(defaultLocale);
        Configuration config = new Configuration();
        config.locale = defaultLocale;
    }
}
