/*
 * Declares the Retrofit endpoints the app calls: activity lists per class, either all of them, the
 * default set, or those on a given date path segment; the class and activity-type catalogues; a
 * form-encoded suggestion post; an image list; and per-model modification feeds since a given
 * point, optionally narrowed to one class. Each method returns an unexecuted Call that the caller
 * must execute or enqueue.
 */
package ifapp.com.br.ifapp.api;

import com.google.gson.JsonObject;

import ifapp.com.br.ifapp.model.Activity;
import ifapp.com.br.ifapp.model.ActivityType;
import ifapp.com.br.ifapp.model.Class;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IFAppService {
    /**
     * The relative URL already holds a query string, and Retrofit appends the all flag after it as
     * a second parameter.
     */
    @GET("activities/class/{id}?experimental=1")
    Call<List<Activity>> retrieveActivities(@Path("id") int classId, @Query("all") boolean all);

    @GET("activities/class/{id}/{date}?experimental=1")
    Call<List<Activity>> retrieveActivities(@Path("id") int classId, @Path("date") String dateString);

    @GET("activities/class/{id}?experimental=1")
    Call<List<Activity>> retrieveActivities(@Path("id") int classId);

    @GET("class")
    Call<List<Class>> retrieveClasses();

    @GET("activity_type")
    Call<List<ActivityType>> retrieveActivityTypes();

    @FormUrlEncoded
    @POST("cpa_suggestion")
    Call<Void> sendSuggestion(@Field("title") String title, @Field("text") String text);

    @GET("images")
    Call<List<String>> getAllImages();

    @GET("modifications/{model}")
    Call<List<JsonObject>> getUpdates(@Path("model") String model, @Query("since") String since);

    /**
     * Same feed as above with an extra class query parameter, so a caller can ask only for changes
     * tied to one class.
     */
    @GET("modifications/{model}")
    Call<List<JsonObject>> getUpdates(@Path("model") String model, @Query("since") String since, @Query("class") int classId);
}
