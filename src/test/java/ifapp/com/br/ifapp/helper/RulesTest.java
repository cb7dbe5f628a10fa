/*
 * Checks, under Robolectric with the application context, the rules that activities follow when
 * they format their dates and count their days. It also checks how the DAOs store activity JSON
 * from the server, how a saved grade replaces the stored one, and what they return for ids that
 * were never stored. Host.start() runs before each test.
 */
package ifapp.com.br.ifapp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifapp.com.br.ifapp.Globals;
import ifapp.com.br.ifapp.Host;
import ifapp.com.br.ifapp.model.Activity;
import ifapp.com.br.ifapp.model.Day;
import ifapp.com.br.ifapp.model.Grade;
import ifapp.com.br.ifapp.model.Period;

import java.util.Arrays;
import java.util.Collections;

/** The rules that the screens and the sync rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Builds an activity titled "Evento" with an empty description and the number 1, parsing both
     * times with Globals.INTERNAL_DATE_FORMAT, so callers pass strings shaped like
     * 2019-03-04T00:00:00.
     */
    private static Activity activity(String start, String end) throws Exception {
        return new Activity("Evento", "", 1, Globals.INTERNAL_DATE_FORMAT.parse(start), Globals.INTERNAL_DATE_FORMAT.parse(end));
    }

    @Test
    public void formattedDateShowsTimesOffMidnightAndTheEndOnlyOnAnotherDay() throws Exception {
        // A midnight time shows only the day and month, and any other time follows its date. The
        // end is left out when it falls on the start day, so 19:00 to 21:00 on 21/10 gives "21/10
        // 19:00".
        assertEquals("04/03", activity("2019-03-04T00:00:00", "2019-03-04T00:00:00").getFormattedDate());
        assertEquals("04/03 - 06/03", activity("2019-03-04T00:00:00", "2019-03-06T00:00:00").getFormattedDate());
        assertEquals("21/10 19:00", activity("2019-10-21T19:00:00", "2019-10-21T21:00:00").getFormattedDate());
        assertEquals("21/10 19:00 - 23/10", activity("2019-10-21T19:00:00", "2019-10-23T00:00:00").getFormattedDate());
        assertEquals("21/10 19:00 - 23/10 22:00", activity("2019-10-21T19:00:00", "2019-10-23T22:00:00").getFormattedDate());
    }

    @Test
    public void durationCountsWholeDaysOnly() throws Exception {
        // Only whole 24-hour spans count. From 10:00 on the 4th to 22:00 on the 5th is 36 hours,
        // which gives 1. From 10:00 to 09:00 the next day is 23 hours, which gives 0, even though
        // the dates differ.
        assertEquals(2, activity("2019-03-04T00:00:00", "2019-03-06T00:00:00").getDurationInDays());
        assertEquals(1, activity("2019-03-04T10:00:00", "2019-03-05T22:00:00").getDurationInDays());
        assertEquals(0, activity("2019-03-04T10:00:00", "2019-03-05T09:00:00").getDurationInDays());
    }

    @Test
    public void activityFromTheServerIsSavedOncePerId() {
        ActivityDAO dao = new ActivityDAO(app);
        String json = "{\"id\": 3, \"title\": \"%s\", \"description\": \"\", \"start\": \"2019-10-21T19:00:00\","
                + " \"end\": \"2019-10-23T22:00:00\", \"activity_type\": 11}";
        // Both saves use id 3 with different titles. The test expects a single stored activity
        // holding the later title, so saving an id that already exists must update it.
        dao.save(new Gson().fromJson(String.format(json, "Semana"), JsonObject.class));
        dao.save(new Gson().fromJson(String.format(json, "Semana de Tecnologia"), JsonObject.class));

        assertEquals(1, dao.list().size());
        assertEquals("Semana de Tecnologia", dao.get(3).getTitle());
    }

    @Test
    public void savingAGradeReplacesTheWholeStoredGrade() {
        GradeDAO dao = new GradeDAO(app);
        dao.save(new Grade(Arrays.asList(new Day("Seg", Arrays.asList(
                new Period("07:30", "08:20", "Português", "Carlos Lima"))))));
        dao.save(new Grade(Arrays.asList(new Day("Ter", Collections.singletonList(
                new Period("07:30", "08:20", "Física", "Beatriz Rocha"))))));

        // The second grade has no Monday, yet getDay("Seg") is expected to return a day with no
        // periods rather than null or the old period, so saving must drop everything stored
        // before.
        assertTrue(dao.getDay("Seg").getPeriodSet().isEmpty());
        assertEquals("Física", dao.getDay("Ter").getPeriodSet().get(0).getSubject());
    }

    @Test
    public void classOrTypeThatIsNotStoredIsNull() {
        // Id 42 is never saved, and both lookups are expected to return null rather than throw.
        assertNull(new ClassDAO(app).get(42));
        assertNull(new ActivityTypeDAO(app).get(42));
    }
}
