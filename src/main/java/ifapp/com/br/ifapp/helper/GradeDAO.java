/*
 * Stores the weekly timetable as flat rows of week day, start and end time, subject and teacher,
 * and rebuilds Day and Grade objects from them. Saving wipes the table first and then writes one
 * row per period, so each save replaces the whole grade. Reading a grade queries five fixed week
 * day names one by one through getDay.
 */
package ifapp.com.br.ifapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Grade;
import ifapp.com.br.ifapp.model.Period;

import java.util.ArrayList;
import java.util.List;

public class GradeDAO implements IGradeDAO {
    private SQLiteDatabase write;
    private SQLiteDatabase read;

    public GradeDAO(Context context) {
        DBHelper helper = new DBHelper(context);
        read = helper.getReadableDatabase();
        write = helper.getWritableDatabase();
    }

    @Override
    public void save(Grade grade) {
        // Clears every row before inserting, so periods from an earlier grade never mix with the
        // new one.
        write.delete(DBHelper.DAYS_TABLE, "1", null);

        for(Day day : grade.getDaySet()) {
            String weekDay = day.getWeekDay();
            // One ContentValues is reused for all periods of a day; each pass overwrites all five
            // keys, so no value leaks from the previous period.
            ContentValues values = new ContentValues();

            for(Period period : day.getPeriodSet()) {
                values.put("day", weekDay);
                values.put("start_time", period.getStart());
                values.put("end_time", period.getEnd());
                values.put("subject", period.getSubject());
                values.put("teacher", period.getTeacher());

                write.insert(DBHelper.DAYS_TABLE, null, values);
            }
        }

        Log.i("GRADEDAO", "Grade saved successfully!");
    }

    @Override
    public Grade get() {
        // Only these five labels are read, so rows stored under any other day name are never
        // returned by get.
        String[] weekDays = new String[]{"Seg", "Ter", "Qua", "Qui", "Sex"};
        List<Day> days = new ArrayList<>();

        for(String weekDay : weekDays) {
            Day day = this.getDay(weekDay);
            days.add(day);
        }
        return new Grade(days);
    }

    @Override
    public Day getDay(String weekDay) {
        // start_time is compared as text, so periods sort correctly only if times are stored in a
        // fixed-width form.
        String sql = "SELECT * FROM " + DBHelper.DAYS_TABLE + " WHERE day=? ORDER BY start_time;";
        Cursor cursor = read.rawQuery(sql, new String[]{weekDay});

        int colStartTime = cursor.getColumnIndex("start_time");
        int colEndTime = cursor.getColumnIndex("end_time");
        int colSubject = cursor.getColumnIndex("subject");
        int colTeacher = cursor.getColumnIndex("teacher");

        List<Period> periodSet = new ArrayList<>();

        while(cursor.moveToNext()) {
            String startTime = cursor.getString(colStartTime);
            String endTime = cursor.getString(colEndTime);
            String subject = cursor.getString(colSubject);
            String teacher = cursor.getString(colTeacher);
            Period period = new Period(startTime, endTime, subject, teacher);
            periodSet.add(period);
        }

        cursor.close();

        // A day with no rows still yields a Day with an empty period list, never null.
        return new Day(weekDay, periodSet);
    }

    @Override
    public void clear() {
        // Same effect as the delete at the start of save, without writing anything back.
        write.delete(DBHelper.DAYS_TABLE, "1 = 1", new String[0]);
        Log.i("GRADEDAO", "Deletou tudo");
    }
}
