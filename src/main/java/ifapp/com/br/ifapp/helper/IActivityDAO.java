/*
 * Contract for activity storage: listing, lookup by id, saving from a model object or server JSON,
 * deletion, clearing, and queries for upcoming activities or those on one date.
 */
package ifapp.com.br.ifapp.helper;

import com.google.gson.JsonObject;

import ifapp.com.br.ifapp.model.Activity;

import java.util.List;

public interface IActivityDAO {
    List<Activity> list();
    Activity get(int pk);
    void save(Activity activity);
    void save(JsonObject json);
    void delete(int pk);
    List<Activity> getUpcoming();
    void clear();
    List<Activity> getAllAt(String date);
}
