package ifapp.com.br.ifapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.applandeo.materialcalendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.Host;
import ifapp.com.br.ifapp.R;
import ifapp.com.br.ifapp.helper.ActivityDAO;
import ifapp.com.br.ifapp.helper.ClassDAO;
import ifapp.com.br.ifapp.helper.GradeDAO;
import ifapp.com.br.ifapp.model.Activity;
import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Grade;
import ifapp.com.br.ifapp.model.Period;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityDAO activities;

    @Before
    public void setUp() {
        Host.start();
        activities = new ActivityDAO(app);
    }

    private static Date at(String date) throws Exception {
        // Throws on text that does not match the internal format, so callers declare throws
        // Exception.
        return Globals.INTERNAL_DATE_FORMAT.parse(date);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsListsClassesAndChoosingAnotherResetsClassData() throws Exception {
        new ClassDAO(app).save(new ifapp.com.br.ifapp.model.Class("Informática - 1º ano", 1));
        new ClassDAO(app).save(new ifapp.com.br.ifapp.model.Class("Edificações - 1º ano", 2));
        SharedPreferences prefs = app.getSharedPreferences("IFAppConfiguracoes", Context.MODE_PRIVATE);
        prefs.edit().putInt("class", 1).putString("lastActivityUpdate", "2019-05-01T00:00:00")
                .putString("lastGradeUpdate", "2019-05-01T00:00:00").apply();
        activities.save(new Activity(1, "Carnaval", "", 4, at("2019-03-04T00:00:00"), at("2019-03-06T00:00:00")));
        new GradeDAO(app).save(new Grade(Arrays.asList(new Day("Seg", Arrays.asList(
                new Period("07:30", "08:20", "Física", "Beatriz Rocha"))))));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner spinner = settings.findViewById(R.id.spinnerCursos);
        // Listed by name, so Edificações (id 2) comes first although it was saved second, and the
        // saved class 1 is preselected.
        assertEquals("Edificações - 1º ano", spinner.getItemAtPosition(0).toString());
        assertEquals("Informática - 1º ano", spinner.getSelectedItem().toString());
        // Opening the screen and preselecting the saved class must not clear any sync date.
        assertTrue(prefs.contains("lastActivityUpdate"));

        // Choosing another class saves its id and clears the activities, the timetable and both
        // class sync dates, so the next sync fetches the new class in full.
        spinner.setSelection(0);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, prefs.getInt("class", -1));
        assertFalse(prefs.contains("lastActivityUpdate"));
        assertFalse(prefs.contains("lastGradeUpdate"));
        assertTrue(activities.list().isEmpty());
        // The day still exists after the reset, now with an empty period list.
        assertTrue(new GradeDAO(app).getDay("Seg").getPeriodSet().isEmpty());
    }

    @Test
    public void settingsWithoutStoredClassesShowsError() {
        // No classes are stored, so the screen can offer none and raises an error dialog titled
        // Erro.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(latestDialog().isShowing());
        assertEquals("Erro", text(latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)));
    }

    @Test
    public void calendarMarksEachDayOfEachActivityAndOpensThatDay() throws Exception {
        // Carnaval spans 4 to 6 March with type 4; the lecture is a single day with type 11.
        activities.save(new Activity(1, "Carnaval", "", 4, at("2019-03-04T00:00:00"), at("2019-03-06T00:00:00")));
        activities.save(new Activity(2, "Palestra", "", 11, at("2019-03-12T19:00:00"), at("2019-03-12T21:00:00")));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ((CalendarView) calendar.findViewById(R.id.calendarioId)).setDate(at("2019-03-01T00:00:00"));
        shadowOf(getMainLooper()).idle();

        ViewPager months = calendar.findViewById(com.applandeo.materialcalendarview.R.id.calendarViewPager);
        GridView march = null;
        // Position 15 always falls inside the page's own month, after any leading days of the
        // previous month, so its date names the month the page shows.
        for (int i = 0; i < months.getChildCount(); i++) {
            GridView month = (GridView) months.getChildAt(i);
            if (Globals.INTERNAL_DATE_FORMAT.format(month.getItemAtPosition(15)).startsWith("2019-03")) {
                march = month;
            }
        }
        View fifth = null;
        for (int position = 0; position < march.getCount(); position++) {
            // The first ten characters are the date part of the internal format, for example
            // 2019-03-05.
            String day = Globals.INTERNAL_DATE_FORMAT.format(march.getItemAtPosition(position)).substring(0, 10);
            View cell = march.getChildAt(position);
            ImageView icon = cell.findViewById(com.applandeo.materialcalendarview.R.id.dayIcon);
            // Every day from 4 to 6 March carries the type 4 icon, 12 March the type 11 icon, and
            // every other cell none.
            Integer expected = Arrays.asList("2019-03-04", "2019-03-05", "2019-03-06").contains(day)
                    ? Integer.valueOf(R.drawable.dia_nao_letivo)
                    : day.equals("2019-03-12") ? Integer.valueOf(R.drawable.atividade_calendario_externo) : null;
            if (expected == null) {
                assertNull(day, icon.getDrawable());
            } else {
                assertEquals(day, (int) expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            if (day.equals("2019-03-05")) {
                fifth = cell;
            }
        }

        // 5 March is the middle day of the Carnaval range and must be passed on as clickedDate.
        march.performItemClick(fifth, march.indexOfChild(fifth), 0);
        Intent daily = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DailyEventsActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals("05/03/2019", Globals.READABLE_DATE_FORMAT.format((Date) daily.getSerializableExtra("clickedDate")));
    }

    @Test
    public void dailyEventsListsThatDaysActivitiesAndOpensOne() throws Exception {
        activities.save(new Activity(1, "Carnaval", "", 4, at("2019-03-04T00:00:00"), at("2019-03-06T00:00:00")));
        // Carnaval covers 5 March through its range and the meeting falls on that day, while the
        // lecture on the 12th must be left out.
        activities.save(new Activity(2, "Reunião de pais", "", 1, at("2019-03-05T14:00:00"), at("2019-03-05T15:00:00")));
        activities.save(new Activity(3, "Palestra", "", 11, at("2019-03-12T19:00:00"), at("2019-03-12T21:00:00")));
        Intent intent = new Intent(app, DailyEventsActivity.class).putExtra("clickedDate", at("2019-03-05T00:00:00"));
        DailyEventsActivity daily = Robolectric.buildActivity(DailyEventsActivity.class, intent).setup().get();

        assertEquals("05/03/2019", text(daily.findViewById(R.id.dataId)));
        ListView list = daily.findViewById(R.id.listViewId);
        assertEquals(2, list.getCount());
        assertEquals("Carnaval", list.getItemAtPosition(0));
        assertEquals("Reunião de pais", list.getItemAtPosition(1));

        // Position 1 is the meeting, which must open as activity id 2.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(daily).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Activity) detail.getSerializableExtra("activity")).getId());
    }

    @Test
    public void eventDetailShowsTheActivityAndUpClosesIt() throws Exception {
        Activity fair = new Activity(7, "Feira de Ciências", "No ginásio.", 1, at("2019-10-21T19:00:00"), at("2019-10-23T22:00:00"));
        Intent intent = new Intent(app, EventDetailActivity.class).putExtra("activity", fair);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();

        assertEquals("Feira de Ciências", text(detail.findViewById(R.id.tituloEventoId)));
        // Start and end are shown as day/month and hour:minute, joined by a dash.
        assertEquals("21/10 19:00 - 23/10 22:00", text(detail.findViewById(R.id.dataServidor)));
        assertEquals("No ginásio.", text(detail.findViewById(R.id.descricaoEventoId)));
        // android.R.id.home is the action bar's up arrow.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void allEventsGridShowsEveryActivityByStart() throws Exception {
        // Saved out of order, with 2030 first; the grid must order by start and keep past
        // activities.
        activities.save(new Activity(1, "Formatura", "", 1, at("2030-12-18T19:00:00"), at("2030-12-18T23:00:00")));
        activities.save(new Activity(2, "Carnaval", "", 4, at("2019-03-04T00:00:00"), at("2019-03-06T00:00:00")));
        activities.save(new Activity(3, "Palestra", "", 11, at("2019-03-12T19:00:00"), at("2019-03-12T21:00:00")));
        AllEventsActivity all = Robolectric.buildActivity(AllEventsActivity.class).setup().get();

        // The loading indicator is gone once the grid is filled from the table.
        assertEquals(View.GONE, all.findViewById(R.id.loadingEventsTodos).getVisibility());
        RecyclerView grid = all.findViewById(R.id.recyclerViewAll);
        String[] titles = new String[grid.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = text(grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textActivityTitle));
        }
        assertArrayEquals(new String[]{"Carnaval", "Palestra", "Formatura"}, titles);
    }

    @Test
    public void aboutButtonOffersAnEmailToTheDevelopers() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.button).performClick();

        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The send intent is wrapped in a chooser and carried as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"devs@school.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("E-mail de Aluno", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sua mensagem...", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Fills the form, confirms it, and returns the dialog that answers the server's reply. */
    private AlertDialog suggest(CpaSuggestionActivity cpa, String title, String text) {
        ((TextView) cpa.findViewById(R.id.textEditSuggestionTitle)).setText(title);
        ((TextView) cpa.findViewById(R.id.textEditSuggestionText)).setText(text);
        // Send first asks for confirmation, and only the positive button of that dialog posts.
        cpa.findViewById(R.id.buttonSend).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server's reply; the dialog returned is the newer one that reports it.
        Host.settle();
        return latestDialog();
    }

    @Test
    public void suggestionIsPostedAndTheFormCleared() {
        CpaSuggestionActivity cpa = Robolectric.buildActivity(CpaSuggestionActivity.class).setup().get();
        // The server keeps suggestions for the whole JVM, so the count is noted first and the new
        // entry read at that index.
        int kept = Host.SERVER.suggestions().size();

        AlertDialog answer = suggest(cpa, "Mais bancos", "No pátio, perto da cantina.");
        assertEquals("Sugestão enviada com sucesso!", text(answer.findViewById(android.R.id.message)));
        Map<String, String> posted = Host.SERVER.suggestions().get(kept);
        assertEquals("Mais bancos", posted.get("title"));
        assertEquals("No pátio, perto da cantina.", posted.get("text"));
        // A successful send empties both fields.
        assertEquals("", text(cpa.findViewById(R.id.textEditSuggestionTitle)));
        assertEquals("", text(cpa.findViewById(R.id.textEditSuggestionText)));
    }

    @Test
    public void refusedSuggestionShowsTheFailureAndKeepsTheForm() {
        CpaSuggestionActivity cpa = Robolectric.buildActivity(CpaSuggestionActivity.class).setup().get();
        int kept = Host.SERVER.suggestions().size();

        // A title of one space brings the failure message, and the server records nothing.
        AlertDialog answer = suggest(cpa, " ", "Sem título.");
        assertTrue(text(answer.findViewById(android.R.id.message)).startsWith("Não foi possível enviar a sugestão."));
        assertEquals(kept, Host.SERVER.suggestions().size());
        // After a failure the form keeps its text, so it can be sent again.
        assertEquals("Sem título.", text(cpa.findViewById(R.id.textEditSuggestionText)));
    }
}
