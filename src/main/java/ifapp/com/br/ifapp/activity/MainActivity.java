/*
 * Builds the home screen and keeps the local database in step with the server. On creation it
 * queues four getUpdates requests, for activity types, classes, and the selected class's grade and
 * activities. Each request passes the time of the last sync stored in shared preferences, applies
 * the reply to a DAO and then records a new sync time. The type, class and activity replies delete
 * rows that carry a "deleted" member and save the rest, while the grade reply saves only its first
 * element. Every resume reloads the carousel images from the server and rebuilds the weekday tabs
 * and the activity grid from the local DAOs. The class id saved in shared preferences ties
 * together the grade and activity requests, the header labels and the settings screen that changes
 * it.
 */
package ifapp.com.br.ifapp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.adapter.ActivityAdapter;
import ifapp.com.br.ifapp.fragment.WeekDayFragment;
import ifapp.com.br.ifapp.helper.ActivityDAO;
import ifapp.com.br.ifapp.helper.ActivityTypeDAO;
import ifapp.com.br.ifapp.helper.ClassDAO;
import ifapp.com.br.ifapp.helper.GradeDAO;
import ifapp.com.br.ifapp.model.Activity;
import ifapp.com.br.ifapp.model.ActivityType;
import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Grade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also registered as the drawer's item listener, so every menu tap reaches
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private SmartTabLayout smartTabLayout;
    private ViewPager gradeViewPager;
    private ProgressBar loading;
    private TextView course;
    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    /**
     * Full image addresses for the carousel. The list is refilled on each successful image reply
     * and read by position in the carousel's view listener, so the page count set afterwards must
     * equal its size.
     */
    private List<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // This is the file SettingsActivity writes the selected class to, so both screens share
        // one class id and one set of sync dates.
        sharedPreferences = getSharedPreferences(Globals.SETTINGS_FILE, MODE_PRIVATE);
        loading = findViewById(R.id.loadingEvents);
        course = findViewById(R.id.course);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Activity cards are laid out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        smartTabLayout = findViewById(R.id.smartTabLayout);
        gradeViewPager = findViewById(R.id.gradeViewPager);

        FirebaseMessaging.getInstance().subscribeToTopic("all");
        // Each call only queues its request and returns, so the configuration dialog and menus are
        // set up before any reply is applied, and the replies may arrive in any order.
        updateDatabase();
        assureConfiguration();
        setupMenus();
    }

    private void updateDatabase() {
        updateActivityTypes();
        updateClasses();
        updateGrade();
        updateActivities();

        loading.setVisibility(View.GONE);
    }

    private void updateActivityTypes() {
        // Passes the stored date, or Globals.INITIAL_DATE before the first sync, so the request
        // asks only for types changed since then.
        Globals.IFAPP_SERVICE.getUpdates("activity_type", getLastModelUpdate(Globals.LAST_ACTIVITY_TYPE_UPDATE_KEY)).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.isSuccessful()) {
                    List<JsonObject> responseData = response.body();
                    ActivityTypeDAO dao = new ActivityTypeDAO(MainActivity.this);
                    if (response.isSuccessful()) {
                        for (int i = 0; i < responseData.size(); i++) {
                            JsonObject responseDataElement = responseData.get(i);
                            // A row with a "deleted" member is read only for its id, and the local
                            // row with that id is removed; any other row is mapped to ActivityType
                            // by Gson and saved.
                            if (responseDataElement.has("deleted")) {
                                dao.delete(responseDataElement.get("id").getAsInt());
                            }
                            else {
                                dao.save(new Gson().fromJson(responseDataElement, ActivityType.class));
                            }
                        }
                        // The date is written only after the loop finishes, so an exception in the
                        // loop leaves the old date and the same rows are requested again next
                        // time.
                        saveUpdate(Globals.LAST_ACTIVITY_TYPE_UPDATE_KEY, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // This is the only sync failure that is shown to the user. Since all four requests
                // usually fail together, one dialog covers them. A screen that was left or rotated
                // meanwhile has no window for it.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .setMessage("Houve um erro na comunicação com o servidor. Verifique " +
                                "sua conexão com a internet e tente novamente mais tarde")
                        .setTitle("Erro")
                        .show();
            }
        });
    }

    private void updateClasses() {
        // No class id is sent, because the class list is not tied to a selection.
        Globals.IFAPP_SERVICE.getUpdates("class", getLastModelUpdate(Globals.LAST_CLASS_UPDATE_KEY)).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.isSuccessful()) {
                    ClassDAO dao = new ClassDAO(MainActivity.this);
                    List<JsonObject> list = response.body();
                    for (int i = 0; i < list.size(); i++) {
                        JsonObject element = list.get(i);
                        // Uses the same deletion rule as activity types. The app's Class model is
                        // fully qualified because a bare Class would name java.lang.Class.
                        if (element.has("deleted")) dao.delete(element.get("id").getAsInt());
                        else dao.save(new Gson().fromJson(element, ifapp.com.br.ifapp.model.Class.class));
                    }
                    saveUpdate(Globals.LAST_CLASS_UPDATE_KEY, response);
                }
            }

            // A failed class sync leaves the stored classes and date unchanged, so the next start
            // asks again from the same date.
            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) { }
        });
    }

    private void updateGrade() {
        String lastGradeUpdate = getLastModelUpdate(Globals.LAST_GRADE_UPDATE_KEY);
        // This is -1 when no class has been chosen yet; the request is still sent, but its date is
        // then not stored.
        int classId = sharedPreferences.getInt(Globals.SELECTED_CLASS_KEY, -1);

        Globals.IFAPP_SERVICE.getUpdates("grade", lastGradeUpdate, classId).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.isSuccessful()) {
                    // Only the first element of the reply is used: one grade per class. An empty
                    // reply keeps the stored grade but still advances the timestamp, as long as the
                    // class asked for is still the saved one (see updateActivities).
                    if(response.body().size() != 0) {
                        JsonObject responseBody = response.body().get(0);
                        Grade grade = new Gson().fromJson(responseBody, Grade.class);
                        new GradeDAO(MainActivity.this).save(grade);
                    }
                    // contains is checked as well because getInt returns the -1 default for a
                    // missing key, which would otherwise match a request sent with -1.
                    if (sharedPreferences.contains(Globals.SELECTED_CLASS_KEY) && sharedPreferences.getInt(Globals.SELECTED_CLASS_KEY, -1) == classId) {
                        saveUpdate(Globals.LAST_GRADE_UPDATE_KEY, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("MAIN_ACTIVITY", t.getMessage());
            }
        });
    }

    private void updateActivities() {
        final String lastActivityUpdateDate = getLastModelUpdate(Globals.LAST_ACTIVITY_UPDATE_KEY);
        // Captured when the request is made, so the reply can be compared with whatever class is
        // saved by the time it arrives.
        final int classId = sharedPreferences.getInt(Globals.SELECTED_CLASS_KEY, -1);
        Globals.IFAPP_SERVICE.getUpdates("activity", lastActivityUpdateDate, classId).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.isSuccessful()) {
                    List<JsonObject> responseBody = response.body();
                    Log.i("RESPONSE", response.body().toString());
                    ActivityDAO dao = new ActivityDAO(MainActivity.this);
                    for (int i = 0; i < responseBody.size(); i++) {
                        Log.i("DELETION_REQUEST", responseBody.get(i).has("deleted") + "");
                        if (responseBody.get(i).has("deleted")) {
                            Log.i("DELETION_REQUEST", "solicitada deleção");
                            dao.delete(responseBody.get(i).get("id").getAsInt());
                        } else {
                            // Unlike the other syncs, the raw JsonObject goes to the DAO instead
                            // of a model built by Gson.
                            dao.save(responseBody.get(i));
                        }
                    }
                    // The timestamp is stored only if the class asked for is still the saved one.
                    // Otherwise a reply for class -1, or for a class changed meanwhile, would set
                    // the date, and the saved class would then miss every older activity.
                    if (sharedPreferences.contains(Globals.SELECTED_CLASS_KEY) && sharedPreferences.getInt(Globals.SELECTED_CLASS_KEY, -1) == classId) {
                        saveUpdate(Globals.LAST_ACTIVITY_UPDATE_KEY, response);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("MAIN_ACTIVITY", t.getMessage());
            }
        });
    }

    /**
     * Runs after onCreate and on each return to this screen, such as coming back from settings, so
     * the tabs and cards show what the DAOs hold at that moment; rows saved later by a sync reply
     * appear on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupCarousel();
        loadGrade();
        loadActivities();
    }

    private void loadGrade() {
        // cria uma tab para cada dia da semana
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        Grade grade = new GradeDAO(this).get();

        for (Day day : grade.getDaySet()) {
            // The fragment receives only the weekday string under the "weekDay" key, and the same
            // string is used as the tab title.
            Bundle b = new Bundler().putString("weekDay", day.getWeekDay()).get();
            creator = creator.add(day.getWeekDay(), WeekDayFragment.class, b);
        }

        // A new adapter replaces the pages on each resume; setViewPager is called after setAdapter
        // so the tab strip is built from the new pages.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        gradeViewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(gradeViewPager);
    }

    private void loadActivities() {
        // The grid is rebuilt from the local table on each resume and shows the rows in the order
        // the DAO returns them.
        List<Activity> activityList = new ActivityDAO(this).getUpcoming();
        ActivityAdapter adapter = new ActivityAdapter(this, activityList);
        recyclerView.setAdapter(adapter);
    }

    private void setupCarousel() {
        // The image list is requested on every resume and is not kept between launches.
        Globals.IFAPP_SERVICE.getAllImages().enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    // An error status skips this refill, but the carousel below is still rebuilt
                    // with the URLs from the last successful reply. Each server path is prefixed
                    // with Globals.MEDIA_URL.
                    imageUrls.clear();
                    for (String imageUrl : response.body()) {
                        imageUrls.add(Globals.MEDIA_URL + imageUrl);
                    }
                }
                CarouselView carousel = findViewById(R.id.carouselView);
                final Picasso picasso = Picasso.get();
                // Pages are inflated on demand per position, and Picasso loads each image into its
                // view asynchronously.
                carousel.setViewListener(position -> {
                    View carouselItem = getLayoutInflater().inflate(R.layout.carousel_item, null);
                    ImageView carouselItemImage = carouselItem.findViewById(R.id.imageViewCarousel);
                    picasso.load(imageUrls.get(position)).into(carouselItemImage);
                    return carouselItem;
                });
                // Set after the listener so that each page index from 0 to size minus 1 maps to an
                // entry of imageUrls; an empty list gives zero pages.
                carousel.setPageCount(imageUrls.size());
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {

            }
        });
    }

    /**
     * While no class id is saved, shows a dialog that back and outside taps cannot dismiss; its
     * only button opens settings.
     */
    private void assureConfiguration() {
        if (!sharedPreferences.contains(Globals.SELECTED_CLASS_KEY)) {
            new AlertDialog.Builder(this)
                    .setMessage("Defina seu curso nas configurações para acessar os recursos do aplicativo")
                    .setCancelable(false)
                    .setPositiveButton("Ir para configurações", (dialog, which) -> {
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Configura a toolbar, navigation drawer e os menus
     */
    private void setupMenus() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout navigationLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, navigationLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigationLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View hView = navigationView.getHeaderView(0);

        // When ClassDAO returns null for this id, as it can for -1, both labels keep their layout
        // text.
        int savedClass = sharedPreferences.getInt(Globals.SELECTED_CLASS_KEY, -1);
        if(new ClassDAO(this).get(savedClass)!=null){
            String selectedClass = new ClassDAO(this).get(savedClass).toString();
            course.setText(selectedClass);
            TextView nav_course = hView.findViewById(R.id.cursoId);
            nav_course.setText(selectedClass);
        }

    }

    /**
     * Stores, in the app's internal format, the time the reply's query ran, so the next getUpdates
     * call asks only for newer changes. That is the server's clock (its Date header) less the round
     * trip, so neither rows changed while the reply was on its way nor a device clock that differs
     * are skipped; without the header, the time the request was sent.
     */
    private void saveUpdate(String setting, Response<?> response) {
        okhttp3.Response reply = response.raw();
        Date served = reply.headers().getDate("Date");
        long roundTrip = reply.receivedResponseAtMillis() - reply.sentRequestAtMillis();
        // Example: a Date header of 10000 ms, with the request sent at 5000 and the reply received
        // at 5400, gives a round trip of 400 and a stored time of 9600. The header only has
        // whole-second precision.
        Date queried = served == null ? new Date(reply.sentRequestAtMillis()) : new Date(served.getTime() - roundTrip);
        // Written in the same format that getLastModelUpdate reads back and that is sent to
        // getUpdates.
        String date = Globals.getInternalTimedDateFormat().format(queried);
        // apply writes in the background; the new value is visible to later reads in this process
        // at once.
        sharedPreferences.edit().putString(setting, date).apply();
    }

    private String getLastModelUpdate(String setting) {
        // previne o caso onde a data de atualização não está no SharedPreferences
        // definindo uma data inicial que seja anterior a qualquer atualização
        return sharedPreferences.getString(setting, Globals.INITIAL_DATE);
    }

    /**
     * Controla o método de voltar, fechando o menu aberto
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inicia as activities de acordo com o item selecionado no menu
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each known item opens its screen on top of this one; an id that matches no branch opens
        // nothing.
        int id = item.getItemId();

        if (id == R.id.nav_inicio) {
            startActivity(new Intent(MainActivity.this, MainActivity.class));
        } else if (id == R.id.nav_calendario) {
            startActivity(new Intent(MainActivity.this, CalendarActivity.class));
        } else if (id == R.id.nav_todos) {
            startActivity(new Intent(MainActivity.this, AllEventsActivity.class));
        } else if (id == R.id.nav_config) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        } else if (id == R.id.nav_cpa) {
            startActivity(new Intent(MainActivity.this, CpaSuggestionActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }
}
