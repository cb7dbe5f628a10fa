/*
 * Shows one activity's title, formatted date and description, taken from the Serializable extra
 * "activity" that DailyEventsActivity sets. It also subscribes the device to the "all" messaging
 * topic, and any options-menu item, including the up arrow, closes the screen.
 */
package ifapp.com.br.ifapp.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.model.Activity;

public class EventDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_componente_eventos);

        FirebaseMessaging.getInstance().subscribeToTopic("all");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("IFApp - Evento");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPadrao)));

        TextView titulo = findViewById(R.id.tituloEventoId);
        TextView descricao = findViewById(R.id.descricaoEventoId);
        TextView data = findViewById(R.id.dataServidor);

        Activity activity = (Activity) getIntent().getSerializableExtra("activity");

        titulo.setText(activity.getTitle());
        data.setText(activity.getFormattedDate());
        descricao.setText(activity.getDescription());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
