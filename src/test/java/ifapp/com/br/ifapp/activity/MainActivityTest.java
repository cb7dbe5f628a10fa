package ifapp.com.br.ifapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.synnapps.carouselview.CarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.Host;
import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.helper.ActivityDAO;
import ifapp.com.br.ifapp.helper.ActivityTypeDAO;
import ifapp.com.br.ifapp.helper.ClassDAO;
import ifapp.com.br.ifapp.helper.GradeDAO;
import ifapp.com.br.ifapp.model.Activity;
import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Grade;
import ifapp.com.br.ifapp.model.Period;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set at construction, so it is already usable in setUp and in field-free helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.start();
        // Same file name and mode as the app, so what a test writes here is what the screens read.
        prefs = app.getSharedPreferences("IFAppConfiguracoes", Context.MODE_PRIVATE);
    }

    /**
     * setup runs create, start and resume, which fire the sync requests; Host.settle then drains
     * them and their main-looper callbacks before the caller asserts.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        return controller;
    }

    private static List<Integer> ids(List<Activity> activities) {
        return activities.stream().map(Activity::getId).collect(Collectors.toList());
    }

    /**
     * Passes when the stored timestamp, parsed with the app's internal timed format, lies within
     * one minute of now on either side, which shows the sync wrote it during this test.
     */
    private void assertSavedNow(String key) throws Exception {
        Date saved = Globals.getInternalTimedDateFormat().parse(prefs.getString(key, null));
        assertTrue(key, Math.abs(saved.getTime() - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void syncFillsTablesAndDatesClassDataOnlyOnceAClassIsSaved() throws Exception {
        launch();
        assertEquals("Dia não letivo", new ActivityTypeDAO(app).get(4).getName());
        // The expected string fixes the order Edificações (id 2) before Informática (id 1), so the
        // list is not in id order.
        assertEquals("[Edificações - 1º ano, Informática - 1º ano]", new ClassDAO(app).list().toString());
        assertTrue(new ActivityDAO(app).list().isEmpty());
        assertSavedNow("lastActivityTypeUpdate");
        assertSavedNow("lastClassUpdate");
        // No class is saved yet, so neither the grade sync nor the activity sync may stamp a date.
        assertFalse(prefs.contains("lastGradeUpdate"));
        assertFalse(prefs.contains("lastActivityUpdate"));

        // As SettingsActivity leaves it once a class is chosen.
        prefs.edit().putInt("class", 1).remove("lastGradeUpdate").apply();
        // The second launch sees class 1 and fetches that class's activities and timetable.
        launch();
        // These are the ids the server's sample data gives class 1, in this order.
        assertEquals(Arrays.asList(1, 2, 3, 6), ids(new ActivityDAO(app).list()));
        // "Ter" (Tuesday) has a first period, which shows the grade was stored day by day.
        assertEquals("Física", new GradeDAO(app).getDay("Ter").getPeriodSet().get(0).getSubject());
        assertSavedNow("lastActivityUpdate");
    }

    @Test
    public void repliesHandledLateDateTheQueryAndOnlyTheClassTheyAskedFor() throws Exception {
        // create() alone starts the requests without resume, and nothing idles the main looper, so
        // the replies arrive while their callbacks stay queued.
        Robolectric.buildActivity(MainActivity.class).create();
        Dispatcher dispatcher = ((OkHttpClient) Globals.RETROFIT.callFactory()).dispatcher();
        // Polls the dispatcher rather than the looper, so the network calls finish while none of
        // their handlers has run yet.
        while (dispatcher.runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        // Taken after the replies arrived but before they are handled; lastClassUpdate must be no
        // later than this, dated when the query ran rather than when its reply was handled.
        long arrived = System.currentTimeMillis();
        // The user chooses a class, as SettingsActivity saves it, before the replies for -1 are handled.
        prefs.edit().putInt("class", 1).remove("lastActivityUpdate").remove("lastGradeUpdate").apply();
        // Sleeps more than a second so that a stamp taken at handling time would exceed arrived
        // even though the timed format keeps whole seconds.
        Thread.sleep(1100);
        Host.settle();
        Date saved = Globals.getInternalTimedDateFormat().parse(prefs.getString("lastClassUpdate", null));
        assertTrue(saved.getTime() <= arrived);
        // The replies answered a query made with no class (-1), so they must not stamp grade or
        // activity dates for the class 1 saved in the meantime.
        assertFalse(prefs.contains("lastGradeUpdate"));
        assertFalse(prefs.contains("lastActivityUpdate"));

        // A fresh launch with class 1 must still fetch that class's timetable.
        launch();
        assertEquals("Física", new GradeDAO(app).getDay("Ter").getPeriodSet().get(0).getSubject());
    }

    @Test
    public void laterSyncRemovesDeletedItemsAndAsksOnlyForNewerChanges() {
        // A saved activity date makes this a later sync that asks only for changes after that
        // date. Only ids 3 and 6 come back, not the 1, 2, 3 and 6 that a full sync for class 1
        // gives.
        prefs.edit().putInt("class", 1).putString("lastActivityUpdate", "2019-05-01T00:00:00").apply();
        ActivityDAO dao = new ActivityDAO(app);
        // A local row that the server's changes mark as deleted, so the sync must remove it.
        dao.save(new Activity(5, "Cancelada", "", 1, new Date(), new Date()));

        launch();
        assertNull(dao.get(5));
        assertEquals(Arrays.asList(3, 6), ids(dao.list()));
    }

    @Test
    public void unreachableServerShowsErrorDialogOnlyOnAScreenStillOpen() throws Exception {
        prefs.edit().putInt("class", 1).apply();
        // The server is shared by every test in the JVM, so the finally block restarts it whatever
        // fails.
        Host.SERVER.stop();
        try {
            // A screen destroyed before its failed request is handled must raise no dialog.
            Robolectric.buildActivity(MainActivity.class).create().destroy();
            Host.settle();
            assertNull(ShadowDialog.getLatestDialog());
            launch();
        } finally {
            Host.SERVER.start();
        }
        // Read after the server is back up; the launch raised this dialog while the server was
        // down.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Erro", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void firstRunPromptOpensSettings() {
        // With no class saved, the launch raises a prompt that cannot be cancelled, leaving its
        // positive button as the way on.
        MainActivity activity = launch().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(prompt).isCancelable());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the started intent is recorded before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timetableTabsListEachDaysPeriodsInStartOrder() {
        ActivityController<MainActivity> controller = launch();
        // The grade arrives after the tabs were first made, and shows on the next resume.
        new GradeDAO(app).save(new Grade(Arrays.asList(new Day("Seg", Arrays.asList(
                new Period("09:10", "10:00", "Matemática", "Ana Souza"),
                new Period("07:30", "08:20", "Português", "Carlos Lima"))))));
        controller.pause().resume();
        Host.settle();

        SmartTabLayout tabs = controller.get().findViewById(R.id.smartTabLayout);
        ViewPager pager = controller.get().findViewById(R.id.gradeViewPager);
        FragmentPagerItemAdapter adapter = (FragmentPagerItemAdapter) pager.getAdapter();
        String[] days = {"Seg", "Ter", "Qua", "Qui", "Sex"};
        // Five pages, Monday to Friday by the tab titles, whether or not a day has any periods.
        assertEquals(days.length, adapter.getCount());
        for (int i = 0; i < days.length; i++) {
            assertEquals(days[i], ((TextView) tabs.getTabAt(i)).getText().toString());
        }

        LinearLayout monday = adapter.getPage(0).getView().findViewById(R.id.frameLinear);
        assertEquals(2, monday.getChildCount());
        // 07:30 comes first although it was saved second, so the page orders periods by start
        // time.
        assertEquals("07:30", ((TextView) monday.getChildAt(0).findViewById(R.id.textStartItem)).getText().toString());
        assertEquals("Português", ((TextView) monday.getChildAt(0).findViewById(R.id.textSubjectItem)).getText().toString());
        assertEquals("Carlos Lima", ((TextView) monday.getChildAt(0).findViewById(R.id.textTeacherItem)).getText().toString());
        assertEquals("Matemática", ((TextView) monday.getChildAt(1).findViewById(R.id.textSubjectItem)).getText().toString());

        // The pager builds only the pages near the current one, so it moves to Friday and idles
        // before reading page 4's view.
        pager.setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        LinearLayout friday = adapter.getPage(4).getView().findViewById(R.id.frameLinear);
        // A day with no periods shows a single message view in place of rows.
        assertEquals("Não há períodos cadastrados nesse dia!", ((TextView) friday.getChildAt(0)).getText().toString());
    }

    @Test
    public void upcomingGridListsFutureActivitiesAndOpensTheTappedOne() {
        ActivityDAO dao = new ActivityDAO(app);
        // One day on either side of now; only the future activity may appear in the grid.
        Date past = new Date(System.currentTimeMillis() - 86_400_000L);
        Date future = new Date(System.currentTimeMillis() + 86_400_000L);
        dao.save(new Activity(1, "Encerrada", "", 1, past, past));
        dao.save(new Activity(2, "Recesso", "Sem aulas", 4, future, future));

        MainActivity activity = launch().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The holder exists because setup has already laid out the RecyclerView.
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Recesso", ((TextView) item.findViewById(R.id.textActivityTitle)).getText().toString());
        assertEquals(dao.get(2).getFormattedDate(), ((TextView) item.findViewById(R.id.textActivityDate)).getText().toString());
        ImageView icon = item.findViewById(R.id.imageActivityType);
        // Type 4 maps to the dia_nao_letivo drawable; the shadow records which resource a drawable
        // was created from.
        assertEquals(R.drawable.dia_nao_letivo, shadowOf(icon.getDrawable()).getCreatedFromResId());

        item.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra carries the whole Activity object, read back as Serializable.
        assertEquals(2, ((Activity) detail.getSerializableExtra("activity")).getId());
    }

    @Test
    public void carouselShowsOneLoadedImagePerPath() {
        MainActivity activity = launch().get();
        CarouselView carousel = activity.findViewById(R.id.carouselView);
        ViewPager pages = (ViewPager) carousel.getChildAt(0);
        // Two pages, one for each image path in the server's data.
        assertEquals(2, pages.getAdapter().getCount());
        // The images load asynchronously, so this waits until both pages hold drawables.
        Host.idleUntil(() -> pages.getChildCount() == 2
                && ((ImageView) pages.getChildAt(0)).getDrawable() != null
                && ((ImageView) pages.getChildAt(1)).getDrawable() != null);
        // The banners are 320 pixels wide, as the stand-in server sends them.
        assertEquals(320, ((ImageView) pages.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void drawerShowsSavedClassAndOpensEachScreen() {
        prefs.edit().putInt("class", 1).apply();
        // The first launch stores the classes, so the second one can show the name for id 1.
        launch();
        // The next start of the manifest's launcher shows the class that the first one stored.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Host.settle();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals("Informática - 1º ano", ((TextView) activity.findViewById(R.id.course)).getText().toString());
        assertEquals("Informática - 1º ano",
                ((TextView) navigation.getHeaderView(0).findViewById(R.id.cursoId)).getText().toString());

        int[] items = {R.id.nav_inicio, R.id.nav_calendario, R.id.nav_todos, R.id.nav_config, R.id.nav_about, R.id.nav_cpa};
        java.lang.Class<?>[] screens = {MainActivity.class, CalendarActivity.class, AllEventsActivity.class,
                SettingsActivity.class, AboutActivity.class, CpaSuggestionActivity.class};
        // Checking the menu size ensures that no item goes untested.
        assertEquals(items.length, navigation.getMenu().size());
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back with the drawer open must close the drawer, not finish the activity.
        activity.onBackPressed();
        // The host draws no frames here: step the closing slide as a frame would.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's slide, as a drawn frame would.
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
