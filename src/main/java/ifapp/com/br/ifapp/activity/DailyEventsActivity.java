/*
 * Lists the titles of the activities for one day and opens EventDetailActivity for the title the
 * user taps. The day comes from the Date extra "clickedDate" sent by CalendarActivity. It is shown
 * as dd/MM/yyyy and also formatted with INTERNAL_DATE_FORMAT to query ActivityDAO.getAllAt. The
 * activities list and the adapter's titles are built in the same order, so one row position
 * indexes both.
 */
package ifapp.com.br.ifapp.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.helper.ActivityDAO;
import ifapp.com.br.ifapp.model.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyEventsActivity extends AppCompatActivity {

    private ListView eventsList;
    /**
     * Kept next to the adapter's plain titles so the click handler can map a row position back to
     * the full Activity object.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_dia);

        FirebaseMessaging.getInstance().subscribeToTopic("all");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("IFApp - Eventos do Dia");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPadrao)));

        Date clickedDate = (Date) getIntent().getSerializableExtra("clickedDate");
        ((TextView) findViewById(R.id.dataId)).setText(Globals.READABLE_DATE_FORMAT.format(clickedDate));

        eventsList = findViewById(R.id.listViewId);

        eventsList.setOnItemClickListener((parent, view, position, id) -> {
            Activity activity = activities.get(position);
            Intent intent = new Intent(DailyEventsActivity.this, EventDetailActivity.class);
            // The activity is sent under the key "activity", which EventDetailActivity reads back
            // with getSerializableExtra.
            intent.putExtra("activity", activity);
            startActivity(intent);
        });

        loadActivities(clickedDate);
    }

    private void loadActivities(Date day) {
        // addAll appends to the list, but it is called once per create on a fresh list, so no rows
        // repeat.
        activities.addAll(new ActivityDAO(this).getAllAt(Globals.INTERNAL_DATE_FORMAT.format(day)));
        List<String> activityTitles = new ArrayList<>();

        for (Activity activity : activities) {
            activityTitles.add(activity.getTitle());
        }

        ArrayAdapter<String> activityArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, activityTitles);

        eventsList.setAdapter(activityArrayAdapter);
    }
}
