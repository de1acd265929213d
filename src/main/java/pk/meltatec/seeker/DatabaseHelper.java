/*
 * Makes saib.db available to SQLiteOpenHelper by copying the bundled asset into the app's
 * databases directory when the directory or the file is missing. The constructor sets the static
 * File fields that copyDatabaseFromAssets reads, so that static method can run only after an
 * instance exists. onCreate and onUpgrade are empty, so the tables come from the copied file
 * alone.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Fixed path under /data/data built from Navigator.packageName; the file name saib.db is
     * appended to it in the constructor.
     */
    private static final String databaseDirPath = "/data/data/" + Navigator.packageName + "/databases/";
    private static File databaseDir;
    private static File databaseFile;
    private static Context appContext;
    private static int databaseVersion = 1;
    private static String createCountriesTableSql = "CREATE TABLE COUNTRIES(CountryId INTEGER PRIMARY KEY, CountryName TEXT)";
    private static String insertDefaultCountrySql = "INSERT INTO COUNTRIES(CountryId , CountryName) VALUES(1,'Pakistan')";
    private static String addCountryIdToCitiesSql = "ALTER TABLE CITIES ADD COLUMN CountryId INTEGER DEFAULT 1";

    public DatabaseHelper(Context context) throws IOException {
        // Version 1 with an empty onUpgrade, so SQLiteOpenHelper never changes the schema itself.
        super(context, "saib.db", null, databaseVersion);

        appContext = context;
        databaseDir = new File(databaseDirPath);
        databaseFile = new File(databaseDirPath + "saib.db");
        copyDatabaseFromAssets(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void copyDatabaseFromAssets(Context appContext) throws IOException {
        if (!databaseDir.exists()) {
            databaseDir.mkdir();
            // The copy also runs whenever Navigator.isRefreshing is already true, overwriting an
            // existing file.
            Navigator.isRefreshing = true;
        } else if (!databaseFile.exists()) {
            Navigator.isRefreshing = true;
        }

        if (Navigator.isRefreshing) {
            InputStream inputStream = appContext.getAssets().open("saib.db");
            try {
                OutputStream outputStream = new FileOutputStream(databaseFile);
                boolean copied = false;
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }

                    outputStream.flush();
                    copied = true;
                } finally {
                    try {
                        outputStream.close();
                    } finally {
                        // A copy that fails partway deletes the partial file, so the next start
                        // sees no file and copies again.
                        if (!copied) {
                            databaseFile.delete();
                        }
                    }
                }
            } finally {
                inputStream.close();
            }
        }
    }
}
