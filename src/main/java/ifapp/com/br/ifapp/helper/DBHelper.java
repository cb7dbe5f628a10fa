/*
 * Opens the single app database and defines its four tables. The table name constants are
 * package-visible so the DAOs build their SQL from the same names. Each DAO creates its own helper
 * and takes its read and write handles from it.
 */
package ifapp.com.br.ifapp.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; onCreate runs only when the database is first created, so later
     * changes to the statements below reach existing databases only through onUpgrade.
     */
    private static int VERSION = 1;
    private static String DB_NAME = "IFApp_DB";
    static String ACTIVITIES_TABLE = "Activities";
    static String CLASSES_TABLE = "Classes";
    static String DAYS_TABLE = "Days";
    static String ACTIVITY_TYPES_TABLE = "ActivityTypes";


    DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createActivityTypesSQL = "CREATE TABLE IF NOT EXISTS " + ACTIVITY_TYPES_TABLE +
                "(id INTEGER PRIMARY KEY, name TEXT);";
        // Activities points at ActivityTypes by activity_type.
        String createActivitiesSQL = "CREATE TABLE IF NOT EXISTS " + ACTIVITIES_TABLE +
                "(id INTEGER PRIMARY KEY, title TEXT, description TEXT, start_date TEXT, end_date TEXT, activity_type INTEGER," +
                " FOREIGN KEY (activity_type) REFERENCES " + ACTIVITY_TYPES_TABLE + "(id));";
        String createClassesSQL = "CREATE TABLE IF NOT EXISTS " + CLASSES_TABLE +
                "(id INTEGER PRIMARY KEY, name TEXT);";
        // Days has no primary key; GradeDAO deletes all rows and reinserts the whole grade instead
        // of updating single rows.
        String createDaysSQL = "CREATE TABLE IF NOT EXISTS " + DAYS_TABLE +
                "(day TEXT, start_time TEXT, end_time TEXT, subject TEXT, teacher TEXT);";

        // Statements run in order, so a failure logs the message and leaves the tables after the
        // failing one uncreated.
        try {
            db.execSQL(createActivityTypesSQL);
            db.execSQL(createActivitiesSQL);
            db.execSQL(createClassesSQL);
            db.execSQL(createDaysSQL);
            Log.i("DATABASE", "Created Successfully");
        } catch (Exception exc) {
            Log.e("DATABASE", exc.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
