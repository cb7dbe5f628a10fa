/*
 * Shows a month calendar limited to a fixed date range, marks the days that have stored activities
 * with each activity's image, and opens DailyEventsActivity for the day the user taps. Activities
 * are read from ActivityDAO when the screen is created. The tapped day goes to the next screen as
 * a Date extra under "clickedDate". The screen also subscribes the device to the "all" Firebase
 * Cloud Messaging topic.
 */
package ifapp.com.br.ifapp.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.google.firebase.messaging.FirebaseMessaging;

import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.helper.ActivityDAO;
import ifapp.com.br.ifapp.model.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends AppCompatActivity {

    public List<EventDay> events = new ArrayList<>();

    private CalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        FirebaseMessaging.getInstance().subscribeToTopic("all");
        calendarView = findViewById(R.id.calendarioId);

        setupActionBar();
        setupCalendar();

        loadActivites();

        calendarView.setOnDayClickListener(eventDay -> {
            Calendar clickedDayCalendar = eventDay.getCalendar();
            Intent intent = new Intent(CalendarActivity.this, DailyEventsActivity.class);
            // Date is Serializable, so putExtra stores it and DailyEventsActivity reads it back
            // with getSerializableExtra under the same key.
            intent.putExtra("clickedDate", clickedDayCalendar.getTime());
            startActivity(intent);
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("IFApp - Calendário");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPadrao)));
    }

    /**
     * Calendar.set with year, month and day changes only those fields and keeps the current time
     * of day on both bounds.
     */
    private void setupCalendar() {
        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();

        minCalendar.set(2018, Calendar.DECEMBER, 1);
        maxCalendar.set(2020, Calendar.DECEMBER, 1);

        calendarView.setMinimumDate(minCalendar);
        calendarView.setMaximumDate(maxCalendar);
    }

    /**
     * For each activity the inner loop runs getDurationInDays() + 1 times and adds one EventDay
     * per pass, so a duration of 2 gives three entries. The whole list goes to the calendar in a
     * single setEvents call after the loop.
     */
    private void loadActivites() {
        List<Activity> activities = new ActivityDAO(this).list();
        List<EventDay> eventDays = new ArrayList<>();
        long duration;

        for (Activity activity : activities) {
            duration = activity.getDurationInDays();
            for (int i = 0; i <= duration; i++) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(activity.getStart());

                eventDays.add(new EventDay(cal, activity.getImageResource()));

                cal.add(Calendar.DAY_OF_MONTH, i);
            }
        }

        calendarView.setEvents(eventDays);
    }
}
