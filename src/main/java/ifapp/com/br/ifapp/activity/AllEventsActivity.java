/*
 * Lists every stored activity in a two-column grid. onCreate sets up the action bar and the
 * RecyclerView, then reads all rows from ActivityDAO on the main thread and hands them to
 * ActivityAdapter. The progress bar is hidden right after the adapter is set.
 */
package ifapp.com.br.ifapp.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.adapter.ActivityAdapter;
import ifapp.com.br.ifapp.helper.ActivityDAO;

import java.util.Objects;

public class AllEventsActivity extends AppCompatActivity {

    private ProgressBar loading;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todos_eventos);

        setupActionBar();

        loading = findViewById(R.id.loadingEventsTodos);
        recyclerView = findViewById(R.id.recyclerViewAll);
        // setHasFixedSize tells RecyclerView that changes to the items won't resize the list
        // itself, so it can skip full relayouts.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);

        loadActivities();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        }

        actionBar.setTitle("IFApp - Todos os Eventos");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPadrao)));
    }

    /**
     * Must run after onCreate assigns recyclerView and loading, or both references are still null.
     */
    private void loadActivities() {
        recyclerView.setAdapter(new ActivityAdapter(this, new ActivityDAO(this).list()));
        loading.setVisibility(View.GONE);
    }
}
