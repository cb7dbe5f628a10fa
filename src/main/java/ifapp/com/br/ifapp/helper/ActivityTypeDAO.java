/*
 * Keeps activity types, an id and a name, in the local SQLite table. Reads look up a single type
 * by id. Writes insert first and switch to an update of the same id when the insert hits a
 * constraint, and saveMany applies that same path to each element in order.
 */
package ifapp.com.br.ifapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ifapp.com.br.ifapp.model.ActivityType;

import java.util.List;

public class ActivityTypeDAO implements IActivityTypeDAO {
    private Context context;
    private SQLiteDatabase write;
    private SQLiteDatabase read;

    public ActivityTypeDAO(Context context) {
        this.context = context;
        DBHelper helper = new DBHelper(context);
        this.read = helper.getReadableDatabase();
        this.write = helper.getWritableDatabase();
    }

    @Override
    public ActivityType get(int id) {

        String sql = "SELECT * FROM " + DBHelper.ACTIVITY_TYPES_TABLE + " WHERE id=?";
        // try-with-resources closes the cursor even when reading fails or the method returns
        // early.
        try (Cursor cursor = read.rawQuery(sql, new String[]{String.valueOf(id)})) {
            int nameColumnIndex = cursor.getColumnIndex("name");
            // With no matching row there is no type to read, and null is returned.
            return cursor.moveToNext() ? new ActivityType(cursor.getString(nameColumnIndex), id) : null;
        }

    }

    @Override
    public void save(ActivityType activityType) {
        ContentValues values = new ContentValues();
        values.put("id", activityType.getId());
        values.put("name", activityType.getName());

        // A duplicate primary key id raises SQLiteConstraintException, and the row is then
        // overwritten through update.
        try {
            write.insertOrThrow(DBHelper.ACTIVITY_TYPES_TABLE, null, values);
        } catch (SQLiteConstraintException exc) {
            String[] args = new String[]{values.getAsString("id")};
            write.update(DBHelper.ACTIVITY_TYPES_TABLE, values, "id=?", args);
        }
    }

    @Override
    public void saveMany(List<ActivityType> activityTypes) {
        // Each element goes through save on its own, so an existing id is updated and a new one
        // inserted; an empty list does nothing.
        for (ActivityType activityType : activityTypes) {
            this.save(activityType);
        }
    }

    @Override
    public void delete(int pk) {
        String[] args = new String[]{String.valueOf(pk)};

        try {
            // Exceptions from the delete are printed and not rethrown, so the caller never sees a
            // failure.
            write.delete(DBHelper.ACTIVITY_TYPES_TABLE, "id=?", args);
            Log.i("DATABASE", "Activity Type created successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void update(ActivityType activityType) {
    }
}
