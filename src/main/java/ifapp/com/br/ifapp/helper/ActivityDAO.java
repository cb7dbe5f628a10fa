/*
 * Stores activities in the local SQLite table and reads them back as Activity objects, ordered by
 * start date. All reads go through one query builder that takes a WHERE clause and optional bound
 * arguments. Writes come either from an Activity or from a server JsonObject; both are turned into
 * the same column values and then inserted, falling back to an update of the same id when the
 * insert hits a constraint. Dates are written and parsed with Globals.INTERNAL_DATE_FORMAT, so
 * stored text must match that format to be read back.
 */
package ifapp.com.br.ifapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonObject;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.model.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityDAO implements IActivityDAO {
    /**
     * Both handles come from the same DBHelper; reads use read and every insert, update and delete
     * uses write.
     */
    private SQLiteDatabase write;
    private SQLiteDatabase read;

    public ActivityDAO(Context context) {
        DBHelper helper = new DBHelper(context);
        this.read = helper.getReadableDatabase();
        this.write = helper.getWritableDatabase();
    }

    @Override
    public List<Activity> list() {
        // A condition that is always true lets list reuse the filtered query path unchanged.
        return retrieveWhere("1 = 1");
    }

    /**
     * The where text is pasted into the SQL as is, while args bind to its ? placeholders in order;
     * callers must keep those two in step.
     */
    private List<Activity> retrieveWhere(String where, String... args) {
        // Rows are sorted by SQLite's datetime of start_date, so every caller gets activities
        // earliest first.
        String sql = "SELECT * FROM " + DBHelper.ACTIVITIES_TABLE + " WHERE " + where + " ORDER BY datetime(start_date);";

        Cursor cursor = read.rawQuery(sql, args);
        int colId = cursor.getColumnIndex("id");
        int colTitle = cursor.getColumnIndex("title");
        int colDescription = cursor.getColumnIndex("description");
        int colStart = cursor.getColumnIndex("start_date");
        int colEnd = cursor.getColumnIndex("end_date");
        int colActivityType = cursor.getColumnIndex("activity_type");

        List<Activity> activities = new ArrayList<>();

        // A row whose date text fails to parse throws inside the try, is logged and is skipped, so
        // the list can be shorter than the row count.
        while (cursor.moveToNext()) {
            try {
                int id = cursor.getInt(colId);
                String title = cursor.getString(colTitle);
                String description = cursor.getString(colDescription);
                Date start = Globals.INTERNAL_DATE_FORMAT.parse(cursor.getString(colStart));
                Date end = Globals.INTERNAL_DATE_FORMAT.parse(cursor.getString(colEnd));
                int activityType = cursor.getInt(colActivityType);

                Activity activity = new Activity(id, title, description, activityType, start, end);
                activities.add(activity);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        cursor.close();

        return activities;
    }

    @Override
    public Activity get(int pk) {
        // The id is an int, so concatenating it yields a plain numeric condition.
        List<Activity> activities = this.retrieveWhere("id = " + pk);
        // Zero rows, or a row skipped for a bad date, gives null rather than an exception.
        if (activities.size() == 1) {
            return activities.get(0);
        }
        return null;
    }

    @Override
    public void save(Activity activity) {
        ContentValues values = mountContentValues(activity);
        insertOrUpdate(values);
    }

    /**
     * Column names here must match the Activities table created in DBHelper.
     */
    private ContentValues mountContentValues(Activity activity) {
        ContentValues values = new ContentValues();
        values.put("id", activity.getId());
        values.put("title", activity.getTitle());
        values.put("description", activity.getDescription());
        values.put("start_date", Globals.INTERNAL_DATE_FORMAT.format(activity.getStart()));
        values.put("end_date", Globals.INTERNAL_DATE_FORMAT.format(activity.getEnd()));
        values.put("activity_type", activity.getActivityType());

        return values;
    }

    @Override
    public void save(JsonObject json) {
        ContentValues values = mountContentValues(json);
        insertOrUpdate(values);
    }

    /**
     * The JSON keys start and end map to start_date and end_date; their text is stored unchanged,
     * so the server strings must already be in INTERNAL_DATE_FORMAT for retrieveWhere to parse
     * them. A missing key makes get return null and the call below throws.
     */
    private ContentValues mountContentValues(JsonObject json) {
        ContentValues values = new ContentValues();
        values.put("id", json.get("id").getAsInt());
        values.put("title", json.get("title").getAsString());
        values.put("description", json.get("description").getAsString());
        values.put("start_date", json.get("start").getAsString());
        values.put("end_date", json.get("end").getAsString());
        values.put("activity_type", json.get("activity_type").getAsInt());
        return values;
    }

    /**
     * insertOrThrow raises SQLiteConstraintException when the id already exists as primary key,
     * and that case becomes an update. Any other failure is only logged.
     */
    private void insertOrUpdate(ContentValues values) {
        try {
            insert(values);
        } catch (SQLiteConstraintException exc) {
            update(values);
        } catch (Exception exc) {
            Log.e("ACTIVITYDAO", "Error while saving activity " + values.get("title") + ": " + exc.getMessage());
        }
    }

    private void insert(ContentValues values) throws SQLiteConstraintException {
        write.insertOrThrow(DBHelper.ACTIVITIES_TABLE, null, values);
        Log.i("ACTIVITYDAO", "Activity " + values.get("title") + " created successfully!");
    }

    private void update(ContentValues values) {
        // The id from the values is used both in the new row data and as the match key, so the
        // update leaves the id unchanged.
        String[] args = new String[]{values.getAsString("id")};
        write.update(DBHelper.ACTIVITIES_TABLE, values, "id=?", args);
        Log.i("ACTIVITYDAO", "Activity " + values.get("title") + " updated successfully!");
    }

    @Override
    public void delete(int pk) {
        try {
            String[] args = new String[]{String.valueOf(pk)};
            write.delete(DBHelper.ACTIVITIES_TABLE, "id=?", args);
            Log.i("ACTIVITYDAO", "Activity " + pk + " deleted successfully");
        } catch (Exception exc) {
            Log.e("ACTIVITYDAO", exc.getMessage());
        }
    }

    @Override
    public List<Activity> getUpcoming() {
        // end_date is a TEXT column, so this compares text against datetime('now'); it selects
        // correctly only when stored dates sort as text the same way as that value.
        return retrieveWhere("(end_date > datetime('now'))");
    }

    @Override
    public void clear() {
        // Deletes every row in one call; the always-true condition needs no bound arguments.
        write.delete(DBHelper.ACTIVITIES_TABLE, "1=1", new String[0]);
        Log.i("ACTIVITYDAO", "All activities deleted!");
    }

    @Override
    public List<Activity> getAllAt(String date_str) {
        // BETWEEN is inclusive on both ends and date() drops the time, so an activity spanning
        // three days is returned for each of those days, its first and last included.
        return retrieveWhere("date(?) BETWEEN date(start_date) AND date(end_date)", String.valueOf(date_str));
    }
}
