/*
 * Stores school classes, an id and a name, in the local SQLite table. Saves insert and fall back
 * to updating the same id on a constraint error. Listing returns all classes sorted by name, and
 * get looks up one by id, returning null when none matches.
 */
package ifapp.com.br.ifapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ifapp.com.br.ifapp.model.Class;

import java.util.ArrayList;
import java.util.List;

public class ClassDAO implements IClassDAO {
    private SQLiteDatabase write;
    private SQLiteDatabase read;

    public ClassDAO(Context context) {
        DBHelper helper = new DBHelper(context);
        read = helper.getReadableDatabase();
        write = helper.getWritableDatabase();
    }

    @Override
    public void save(Class classInstance) {
        ContentValues values = new ContentValues();
        values.put("id", classInstance.getId());
        values.put("name", classInstance.getName());

        // An existing id turns the insert into an update; any other exception is logged and
        // dropped, so save never throws to the caller.
        try {
            write.insertOrThrow(DBHelper.CLASSES_TABLE, null, values);
            Log.i("CLASSDAO", "Class" + values.get("name") + " added successfully!");
        } catch (SQLiteConstraintException exc) {
            String[] args = new String[]{values.getAsString("id")};
            write.update(DBHelper.CLASSES_TABLE, values, "id=?", args);
            Log.i("CLASSDAO", "Class" + values.get("name") + " updated successfully!");
        } catch (Exception exc) {
            Log.e("CLASSDAO", "Error while saving class: " + exc.getMessage());
        }
    }

    @Override
    public List<Class> list() {
        List<Class> classList = new ArrayList<>();

        // Sorting is done by SQLite on name text, so the list comes back alphabetical as SQLite
        // compares it.
        String sql = "SELECT * FROM " + DBHelper.CLASSES_TABLE + " ORDER BY name;";
        // The cursor is closed by try-with-resources even if reading a row throws.
        try (Cursor cursor = read.rawQuery(sql,null)) {

            int colId = cursor.getColumnIndex("id");
            int colNome = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                int id = cursor.getInt(colId);
                String name = cursor.getString(colNome);
                Class classInstance = new Class(name, id);
                classList.add(classInstance);
            }
        }

        return classList;
    }


    @Override
    public void saveMany(List<Class> classes) {
        // Each class is saved one at a time through the insert-or-update path; an empty list
        // writes nothing.
        for(Class classInstance : classes) {
            this.save(classInstance);
        }
    }

    @Override
    public void clear() {
        // Removes every class row in one statement; nothing is logged and errors propagate to the
        // caller.
        String sql = "DELETE FROM " + DBHelper.CLASSES_TABLE;
        write.execSQL(sql);
    }

    @Override
    public Class get(int pk) {
        Class classInstance = null;

        // pk is an int, so the concatenated condition is always a plain number.
        String sql = "SELECT * FROM " + DBHelper.CLASSES_TABLE + " WHERE id=" + pk + ";";
        try (Cursor cursor = read.rawQuery(sql, null)) {
            // Only the first matching row is read; id is the primary key, so at most one can
            // match.
            if (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                classInstance = new Class(name, pk);
            }
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }

        return classInstance;
    }

    @Override
    public void delete(int pk) {
        String[] args = new String[]{String.valueOf(pk)};
        write.delete(DBHelper.CLASSES_TABLE, "id=?", args);
    }
}
