/*
 * Holds app-wide constants and the one shared network client: server addresses, preference key
 * names, date formats and a Retrofit service built once when the class loads. The Gson converter
 * parses JSON dates with the same pattern as INTERNAL_DATE_FORMAT, so server dates and locally
 * formatted strings match. The activities shown reach the server through IFAPP_SERVICE instead of
 * building their own clients.
 */
package ifapp.com.br.ifapp;

import com.google.gson.GsonBuilder;

import ifapp.com.br.ifapp.api.IFAppService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Globals {

    // Each address can be pointed elsewhere (e.g. a local server) by a system property.
    public static final String BASE_URL = System.getProperty("ifapp.baseUrl", "http://app.school.example");
    public static final String MEDIA_URL = System.getProperty("ifapp.mediaUrl", "http://media.institute.example");
    public static final String INITIAL_DATE = "2019-01-01T00:00:00-03:00";

    public static final String LAST_ACTIVITY_UPDATE_KEY = "lastActivityUpdate";
    public static final String LAST_CLASS_UPDATE_KEY = "lastClassUpdate";
    public static final String LAST_GRADE_UPDATE_KEY = "lastGradeUpdate";
    public static final String LAST_ACTIVITY_TYPE_UPDATE_KEY = "lastActivityTypeUpdate";

    public static final String SETTINGS_FILE = "IFAppConfiguracoes";
    public static final String SELECTED_CLASS_KEY = "class";

    /**
     * Both shared formatters use the device's default time zone, while getInternalTimedDateFormat
     * pins its own instance to America/Sao_Paulo.
     */
    public static final DateFormat INTERNAL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateFormat READABLE_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    public static final GsonConverterFactory GSON_ACTIVITY_CONVERTER_FACTORY =
            GsonConverterFactory.create(new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create());
    /**
     * The base URL gets "/api/" appended because Retrofit needs a base URL that ends in a slash,
     * so endpoint paths resolve under /api/.
     */
    public static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(BASE_URL + "/api/")
            .addConverterFactory(GSON_ACTIVITY_CONVERTER_FACTORY)
            .build();

    public static final IFAppService IFAPP_SERVICE = RETROFIT.create(IFAppService.class);

    /**
     * Builds a new formatter on every call, so a caller can change or use it without touching the
     * shared static instances.
     */
    public static DateFormat getInternalTimedDateFormat() {
        DateFormat retorno = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        retorno.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return retorno;
    }
}
